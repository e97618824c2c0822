/*
 * Kinds of feature a dataset holds; SessionManager builds one feature class per kind.
 */
package fr.lorlerex.oceanotron.dataset.types;

public enum FeatureType {
    TRAJECTORY, POINTSERIES, PROFILE, POINT
}
