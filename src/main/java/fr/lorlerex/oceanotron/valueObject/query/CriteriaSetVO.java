/*
 * Mutable bean holding one filter condition: a criteria name, an operator and a value, each null
 * until set.
 */
package fr.lorlerex.oceanotron.valueObject.query;

/**
 * One criterion: "<criteria name> <operator> <value>"; a null value restricts nothing.
 */
public class CriteriaSetVO {

    private String criteriaName;
    private Operator operator;
    /**
     * Untyped: the setter accepts any object, so each reader must cast to the type it expects.
     */
    private Object value;

    public String getCriteriaName() {
        return criteriaName;
    }

    public void setCriteriaName(final String criteriaName) {
        this.criteriaName = criteriaName;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(final Operator operator) {
        this.operator = operator;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(final Object value) {
        this.value = value;
    }
}
