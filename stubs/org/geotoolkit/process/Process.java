// Stand-in for the process API of the host's XML library (org.geotoolkit), written for this project: a process ready to run.
package org.geotoolkit.process;

import org.opengis.parameter.ParameterValueGroup;

public interface Process {

    /** Runs the process and returns its outputs. */
    ParameterValueGroup call() throws ProcessException;
}
