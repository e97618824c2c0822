// Stand-in for the Geotoolkit process API, written for this project: the failure of a process.
package org.geotoolkit.process;

public class ProcessException extends Exception {

    public ProcessException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
