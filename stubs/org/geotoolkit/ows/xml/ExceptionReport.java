// Stand-in for the host's XML library (org.geotoolkit), written for this project: an OWS exception report.
package org.geotoolkit.ows.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ExceptionReport")
public class ExceptionReport {

    @XmlAttribute
    private String version;
    /**
     * Holds a single Exception, unlike the OWS schema and its library class, where a report
     * carries a list of them.
     */
    @XmlElement(name = "Exception")
    private ExceptionType exception;

    private ExceptionReport() {
    }

    public ExceptionReport(final String message, final String code, final String locator, final String version) {
        this.version = version;
        exception = new ExceptionType();
        exception.text = message;
        exception.exceptionCode = code;
        exception.locator = locator;
    }

    public String getMessage() {
        return exception.text;
    }

    public String getCode() {
        return exception.exceptionCode;
    }

    public String getLocator() {
        return exception.locator;
    }

    private static final class ExceptionType {
        @XmlAttribute
        private String exceptionCode;
        @XmlAttribute
        private String locator;
        @XmlElement(name = "ExceptionText")
        private String text;
    }
}
