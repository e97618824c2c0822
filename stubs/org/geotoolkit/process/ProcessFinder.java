// Stand-in for the process API of the host's XML library (org.geotoolkit), written for this project: finds a process descriptor by authority and code.
package org.geotoolkit.process;

import org.constellation.process.service.RestartDescriptor;
import org.geotoolkit.process.io.UnpackFileDescriptor;
import org.opengis.util.NoSuchIdentifierException;

public final class ProcessFinder {

    private ProcessFinder() {
    }

    public static ProcessDescriptor getProcessDescriptor(final String authority, final String code) throws NoSuchIdentifierException {
        final String id = authority + ':' + code;
        switch (id) {
            case "io:unpackFile":
                return UnpackFileDescriptor.INSTANCE;
            case "constellation:service.restart":
                return RestartDescriptor.INSTANCE;
            default:
                throw new NoSuchIdentifierException("No such process: " + id, id);
        }
    }
}
