// Stand-in for the SOS host library (org.constellation), written for this project: reads the SensorML descriptions.
package org.constellation.sos.io;

import java.util.Collection;

import org.constellation.ws.CstlServiceException;
import org.geotoolkit.sml.xml.AbstractSensorML;

public interface SensorReader {

    AbstractSensorML getSensor(String id) throws CstlServiceException;

    Collection<String> getSensorNames() throws CstlServiceException;

    String getInfos();

    void removeFromCache(String id);

    void destroy();
}
