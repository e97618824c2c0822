// Stand-in for the process API of the host's XML library (org.geotoolkit), written for this project: base of the process descriptors (the input and output groups).
package org.geotoolkit.process;

import java.util.List;

import org.apache.sis.parameter.ParameterBuilder;
import org.opengis.parameter.GeneralParameterDescriptor;
import org.opengis.parameter.ParameterDescriptor;
import org.opengis.parameter.ParameterDescriptorGroup;

public abstract class AbstractProcessDescriptor implements ProcessDescriptor {

    private final ParameterDescriptorGroup input;
    private final ParameterDescriptorGroup output;

    protected AbstractProcessDescriptor(final List<ParameterDescriptor<?>> inputs, final List<ParameterDescriptor<?>> outputs) {
        input = new ParameterBuilder().addName("input").createGroup(inputs.toArray(GeneralParameterDescriptor[]::new));
        output = new ParameterBuilder().addName("output").createGroup(outputs.toArray(GeneralParameterDescriptor[]::new));
    }

    /** A mandatory parameter of the given name and value class. */
    protected static <T> ParameterDescriptor<T> parameter(final String name, final Class<T> type) {
        return new ParameterBuilder().addName(name).setRequired(true).create(type, null);
    }

    @Override
    public ParameterDescriptorGroup getInputDescriptor() {
        return input;
    }

    @Override
    public ParameterDescriptorGroup getOutputDescriptor() {
        return output;
    }
}
