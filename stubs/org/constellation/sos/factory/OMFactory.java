// Stand-in for the SOS host library (org.constellation), written for this project: factory of the observation components.
package org.constellation.sos.factory;

import java.util.Map;

import org.constellation.configuration.DataSourceType;
import org.constellation.generic.database.Automatic;
import org.constellation.sos.io.ObservationFilter;
import org.constellation.sos.io.ObservationReader;
import org.constellation.sos.io.ObservationWriter;
import org.constellation.ws.CstlServiceException;

public interface OMFactory {

    boolean factoryMatchType(DataSourceType dst);

    ObservationFilter getObservationFilter(DataSourceType dst, Automatic config, Map<String, Object> parameters) throws CstlServiceException;

    ObservationFilter cloneObservationFilter(ObservationFilter filter) throws CstlServiceException;

    ObservationReader getObservationReader(DataSourceType dst, Automatic config, Map<String, Object> parameters) throws CstlServiceException;

    ObservationWriter getObservationWriter(DataSourceType dst, Automatic config, Map<String, Object> parameters) throws CstlServiceException;
}
