/*
 * Factory for data sources whose type name matches the string checked in factoryMatchType,
 * ignoring case. It hands out observation filters, observation readers and sensor readers,
 * choosing a reader that describes no sensors when the parameters ask for none.
 */
package fr.lorlerex.frontdesk.sos.io;

import java.util.Map;

import org.constellation.configuration.DataSourceType;
import org.constellation.generic.database.Automatic;
import org.constellation.metadata.io.MetadataIoException;
import org.constellation.sos.factory.OMFactory;
import org.constellation.sos.factory.SMLFactory;
import org.constellation.sos.io.ObservationFilter;
import org.constellation.sos.io.ObservationReader;
import org.constellation.sos.io.ObservationWriter;
import org.constellation.sos.io.SensorReader;
import org.constellation.sos.io.SensorWriter;
import org.constellation.ws.CstlServiceException;

public class SOSFactory implements OMFactory, SMLFactory {

    @Override
    public boolean factoryMatchType(DataSourceType dst) {
        return "oceanotron".equalsIgnoreCase(dst.getName());
    }

    @Override
    public ObservationFilter getObservationFilter(DataSourceType dst, Automatic atmtc, Map<String, Object> parameters) throws CstlServiceException {
        return new SOSObservationFilterReader(parameters);
    }
    
    @Override
    public ObservationFilter cloneObservationFilter(ObservationFilter of) throws CstlServiceException {
        // Copies an existing filter through its copy constructor; a filter of any other class
        // makes this cast throw ClassCastException.
        return new SOSObservationFilterReader((SOSObservationFilterReader) of);
    }

    @Override
    public ObservationReader getObservationReader(DataSourceType dst, Automatic atmtc, Map<String, Object> parameters) throws CstlServiceException {
        return new SOSObservationReader();
    }

    @Override
    public ObservationWriter getObservationWriter(DataSourceType dst, Automatic atmtc, Map<String, Object> parameters) throws CstlServiceException {
        return null;
    }

    /**
     * Any other value of "sensors", including an absent key, yields the full reader.
     */
    @Override
    public SensorReader getSensorReader(DataSourceType dst, Automatic atmtc, Map<String, Object> map) throws MetadataIoException {
        // A service configured with "sensors=none" describes no sensor.
        if ("none".equals(map.get("sensors"))) {
            return new SOSEmptySensorReader();
        }
        // Each call makes a new reader, so every call repeats the full sensor build over all
        // datasets in its constructor.
        return new SMLReader();
    }

    @Override
    public SensorWriter getSensorWriter(DataSourceType dst, Automatic atmtc, Map<String, Object> map) throws MetadataIoException {
        return null;
    }

}
