/*
 * Two states of a feature response: in progress or completed.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

public enum Status {
    IN_PROGRESS, COMPLETED
}
