// Stand-in for the SOS host library (org.constellation), written for this project: reads the SOS offerings.
package org.constellation.sos.io;

import java.util.List;

import org.constellation.ws.CstlServiceException;
import org.geotoolkit.sos.xml.ObservationOffering;

public interface ObservationReader {

    List<ObservationOffering> getObservationOfferings(String version) throws CstlServiceException;

    void destroy();
}
