package fr.lorlerex.oceanotron.valueObject.ocsml;

/**
 * One value: Double, DateTime or LonLatPosition.
 */
public class MeasureVO {

    private final Object value;

    public MeasureVO(final Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
