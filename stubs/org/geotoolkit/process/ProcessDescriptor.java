// Stand-in for the process API of the host's XML library (org.geotoolkit), written for this project: describes a process and creates it.
package org.geotoolkit.process;

import org.opengis.parameter.ParameterDescriptorGroup;
import org.opengis.parameter.ParameterValueGroup;

public interface ProcessDescriptor {

    ParameterDescriptorGroup getInputDescriptor();

    ParameterDescriptorGroup getOutputDescriptor();

    Process createProcess(ParameterValueGroup input);
}
