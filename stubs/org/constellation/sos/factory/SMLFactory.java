// Stand-in for the SOS host library (org.constellation), written for this project: factory of the sensor components.
package org.constellation.sos.factory;

import java.util.Map;

import org.constellation.configuration.DataSourceType;
import org.constellation.generic.database.Automatic;
import org.constellation.metadata.io.MetadataIoException;
import org.constellation.sos.io.SensorReader;
import org.constellation.sos.io.SensorWriter;

public interface SMLFactory {

    boolean factoryMatchType(DataSourceType dst);

    SensorReader getSensorReader(DataSourceType dst, Automatic config, Map<String, Object> parameters) throws MetadataIoException;

    SensorWriter getSensorWriter(DataSourceType dst, Automatic config, Map<String, Object> parameters) throws MetadataIoException;
}
