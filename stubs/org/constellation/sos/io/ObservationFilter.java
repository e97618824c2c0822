// Stand-in for the SOS host library (org.constellation), written for this project: builds the selection of a SOS request.
package org.constellation.sos.io;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.namespace.QName;

import org.constellation.ws.CstlServiceException;
import org.geotoolkit.gml.xml.Envelope;
import org.geotoolkit.sos.xml.ObservationOffering;
import org.geotoolkit.sos.xml.ResponseModeType;
import org.opengis.observation.sampling.SamplingFeature;

public interface ObservationFilter {

    void initFilterObservation(ResponseModeType requestMode, QName resultModel) throws CstlServiceException;

    void initFilterGetResult(String procedure, QName resultModel) throws CstlServiceException;

    void initFilterGetFeatureOfInterest(List<ObservationOffering> offerings) throws CstlServiceException;

    void setProcedure(List<String> procedures, List<ObservationOffering> offerings) throws CstlServiceException;

    void setObservedProperties(List<String> phenomenons);

    void setFeatureOfInterest(List<String> foi);

    void setTimeEquals(Object time) throws CstlServiceException;

    void setTimeBefore(Object time) throws CstlServiceException;

    void setTimeAfter(Object time) throws CstlServiceException;

    void setTimeDuring(Object time) throws CstlServiceException;

    void setTimeLatest() throws CstlServiceException;

    void setTimeFirst() throws CstlServiceException;

    void setBoundingBox(Envelope env) throws CstlServiceException;

    void setOfferings(List<ObservationOffering> offerings) throws CstlServiceException;

    void setResultEquals(String paramURN, String value) throws CstlServiceException;

    List<String> supportedQueryableResultProperties();

    List<ObservationResult> filterResult() throws CstlServiceException;

    Set<String> filterObservation() throws CstlServiceException;

    List<SamplingFeature> filterFeatures(String version) throws CstlServiceException;

    void refresh() throws CstlServiceException;

    boolean computeCollectionBound();

    Envelope getCollectionBoundingShape();

    boolean isBoundedObservation();

    boolean isDefaultTemplateTime();

    String getInfos();

    void setLoglevel(Level level);
}
