// Stand-in for the SOS host library (org.constellation), written for this project: a filter that also reads the selected results.
package org.constellation.sos.io;

import java.util.List;

import org.constellation.ws.CstlServiceException;
import org.opengis.observation.Observation;

public interface ObservationFilterReader extends ObservationFilter {

    void setResponseFormat(String responseFormat);

    void setDecimation(String algorithm);

    List<Observation> getObservationTemplates() throws CstlServiceException;

    List<Observation> getObservations(String version) throws CstlServiceException;

    String getResults() throws CstlServiceException;

    Object getOutOfBandResults(String version, String serviceURL, boolean async) throws CstlServiceException;
}
