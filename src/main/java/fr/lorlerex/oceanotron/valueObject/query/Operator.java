/*
 * The three comparisons a criterion can use: equal, at most, at least.
 */
package fr.lorlerex.oceanotron.valueObject.query;

public enum Operator {
    EQUAL, LESS_EQUAL, GREATER_EQUAL
}
