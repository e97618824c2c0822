/*
 * Immutable description of one measured parameter: the column that holds its values in a feature's
 * rows, the standard name used as map key, and its unit string.
 */
package fr.lorlerex.oceanotron.valueObject.csml;

/**
 * A measured parameter: its CSV column (short name), standard name and unit.
 */
public class Phenomenon {

    private final String shortName;
    private final String standardName;
    private final String unit;

    public Phenomenon(final String shortName, final String standardName, final String unit) {
        this.shortName = shortName;
        this.standardName = standardName;
        this.unit = unit;
    }

    public String getShortName() {
        return shortName;
    }

    public String getStandardName() {
        return standardName;
    }

    public String getUnit() {
        return unit;
    }
}
