// Stand-in for the SOS host library (org.constellation), written for this project: the constellation:service.restart process.
package org.constellation.process.service;

import java.io.File;

import org.apache.sis.parameter.ParameterBuilder;
import org.constellation.ws.CstlServiceException;
import org.constellation.ws.WorkerRegistry;
import org.geotoolkit.process.Process;
import org.geotoolkit.process.ProcessDescriptor;
import org.geotoolkit.process.ProcessException;
import org.opengis.parameter.GeneralParameterDescriptor;
import org.opengis.parameter.ParameterDescriptorGroup;
import org.opengis.parameter.ParameterValueGroup;

public final class RestartDescriptor implements ProcessDescriptor {

    private static final ParameterBuilder BUILDER = new ParameterBuilder();

    private static final ParameterDescriptorGroup INPUT = group("input",
            BUILDER.addName("service_type").create(String.class, null),
            BUILDER.addName("identifier").create(String.class, null),
            BUILDER.addName("close").create(Boolean.class, null),
            BUILDER.addName("serviceDirectory").create(File.class, null));

    private static final ParameterDescriptorGroup OUTPUT = group("output");

    public static final RestartDescriptor INSTANCE = new RestartDescriptor();

    private RestartDescriptor() {
    }

    // the parameters are built first, so the builder holds only the group name here
    private static ParameterDescriptorGroup group(final String name, final GeneralParameterDescriptor... parameters) {
        return BUILDER.addName(name).createGroup(parameters);
    }

    @Override
    public ParameterDescriptorGroup getInputDescriptor() {
        return INPUT;
    }

    @Override
    public ParameterDescriptorGroup getOutputDescriptor() {
        return OUTPUT;
    }

    @Override
    public Process createProcess(final ParameterValueGroup input) {
        return () -> {
            try {
                WorkerRegistry.restart((String) input.parameter("service_type").getValue(),
                        (String) input.parameter("identifier").getValue(),
                        Boolean.TRUE.equals(input.parameter("close").getValue()),
                        (File) input.parameter("serviceDirectory").getValue());
            } catch (CstlServiceException | RuntimeException ex) {
                throw new ProcessException(ex.getMessage(), ex);
            }
            return OUTPUT.createValue();
        };
    }
}
