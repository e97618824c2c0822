// Stand-in for the process API of the host's XML library (org.geotoolkit), written for this project: the failure of a process.
package org.geotoolkit.process;

public class ProcessException extends Exception {

    public ProcessException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
