// Stand-in for the host's XML library (org.geotoolkit), written for this project: the OWS exception codes.
package org.geotoolkit.ows.xml;

public enum OWSExceptionCode {
    OPERATION_NOT_SUPPORTED("OperationNotSupported"),
    MISSING_PARAMETER_VALUE("MissingParameterValue"),
    INVALID_PARAMETER_VALUE("InvalidParameterValue"),
    NO_APPLICABLE_CODE("NoApplicableCode");

    private final String value;

    OWSExceptionCode(final String value) {
        this.value = value;
    }

    /** The OWS text of the code. */
    public String value() {
        return value;
    }
}
