// Stand-in for the SOS host library (org.constellation), written for this project: a service error carrying its OWS code and locator.
package org.constellation.ws;

import org.geotoolkit.ows.xml.OWSExceptionCode;

public class CstlServiceException extends Exception {

    private final OWSExceptionCode exceptionCode;

    private final String locator;

    public CstlServiceException(final String message) {
        this(message, OWSExceptionCode.NO_APPLICABLE_CODE, null);
    }

    public CstlServiceException(final String message, final OWSExceptionCode code, final String locator) {
        super(message);
        this.exceptionCode = code;
        this.locator = locator;
    }

    public CstlServiceException(final Exception cause) {
        super(cause.getMessage(), cause);
        this.exceptionCode = OWSExceptionCode.NO_APPLICABLE_CODE;
        this.locator = null;
    }

    public OWSExceptionCode getExceptionCode() {
        return exceptionCode;
    }

    public String getLocator() {
        return locator;
    }
}
