// Stand-in for the host's XML library (org.geotoolkit), written for this project: the SOS response modes.
package org.geotoolkit.sos.xml;

public enum ResponseModeType {
    INLINE("inline"), OUT_OF_BAND("out-of-band");

    private final String value;

    ResponseModeType(final String value) {
        this.value = value;
    }

    public static ResponseModeType fromValue(final String value) {
        for (final ResponseModeType mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
