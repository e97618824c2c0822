/*
 * Turns SOS filter calls into per-dataset query criteria, then runs them through a session manager
 * to build O&M observations, sampling features, or NetCDF, XML or JSON result files. The setter
 * methods fill maps keyed by dataset name: procedures, offerings, observed properties, time and
 * bounding box. One of the init methods must run first, because it creates the shared query object
 * that the read methods later fill. getObservations, filterFeatures and buildNetCDFResult each
 * walk the dataset names, copy that dataset's criteria into the query, and re-initialise the
 * manager once per platform criterion. Each then pulls features until the manager reports
 * COMPLETED. getOutOfBandResults either writes NetCDF at once, or registers a download name,
 * writes the file on a background thread and returns a download URL.
 */
package fr.lorlerex.frontdesk.sos.io;

import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.dataset.types.FeatureType;
import fr.lorlerex.oceanotron.frontdesk.sos.SOSResponseWriter;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.metadata.DataSetFeatureCollectionMetadataVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureResponseVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointSeriesFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronProfileFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronTrajectoryFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.Status;
import fr.lorlerex.oceanotron.valueObject.query.CriteriaSetVO;
import fr.lorlerex.oceanotron.valueObject.query.Operator;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;
import fr.lorlerex.oceanotron.valueObject.utils.CodeVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamWriter;

import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;
import org.constellation.sos.io.ObservationFilterReader;
import org.constellation.sos.io.ObservationResult;
import org.constellation.sos.ws.Normalizer;
import org.constellation.ws.CstlServiceException;
import org.geotoolkit.gml.xml.Envelope;
import org.geotoolkit.sos.xml.ObservationOffering;
import org.geotoolkit.sos.xml.ResponseModeType;
import org.geotoolkit.sos.xml.SOSMarshallerPool;
import org.geotoolkit.sos.xml.SOSXmlFactory;
import org.opengis.observation.Observation;
import org.opengis.observation.ObservationCollection;
import org.opengis.observation.sampling.SamplingFeature;
import org.opengis.temporal.Instant;
import org.opengis.temporal.Period;

import ucar.nc2.FileWriter2;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.write.Nc4Chunking;
import ucar.nc2.write.Nc4ChunkingDefault;

/**
 * getDataSets, getDataSet, getSessionManager, LOGGER and the dump and header-writing helpers are
 * not declared here, so they come from the inherited types. State collected by the setters stays
 * in the instance across calls, and the init methods replace only the query (and, for
 * feature-of-interest, the offerings).
 */
public class SOSObservationFilterReader extends AbstractOceanotronReader implements ObservationFilterReader {

    /**
     * Stored by setLoglevel and carried over by the clone constructor.
     */
    private Level logLevel;

    /**
     * Created by the init methods and then mutated by each read method before every manager.init
     * call. Calling a read method before any init method leaves it null.
     */
    private QueryVO query;

   /**
    * The list of dataset used in the query.
    */
    private List<String> datasetNames = new ArrayList<String>();

   /**
    * The list of phenomenon used in the query.
    */
    private final List<String> currentPhenomenons = new ArrayList<String>();

    /**
     * Time and bounding-box criteria per dataset name, appended by the setTime* and setBoundingBox
     * methods. Repeated setter calls add more criteria rather than replacing the old ones.
     */
    private final Map<String, List<CriteriaSetVO>> spatiotemporalCriteria = new HashMap<String, List<CriteriaSetVO>>();

    /**
     * One EQUAL criterion on feature.platform_number per "dataset#platform" procedure. Each entry
     * for a dataset causes a separate manager.init pass in the read methods.
     */
    private final Map<String, List<CriteriaSetVO>> platformCriterias      = new HashMap<String, List<CriteriaSetVO>>();

    /**
     * Names of the parameters to select, per dataset, filled by setObservedProperties. Calling it
     * twice adds the same names again.
     */
    private final Map<String, List<String>> parameterCriterias      = new HashMap<String, List<String>>();

    /**
     * Maps a phenomenon standard name to its short name, merged from every dataset's metadata at
     * construction; a later dataset overwrites an earlier one's entry for the same key. A standard
     * name missing from the map concatenates as "null" in the record parameter name built in
     * setObservedProperties.
     */
    private final Map<String, String> standardName2shortName      = new HashMap<String, String>();

    /**
     * Tested with contains() in the asynchronous branch of getOutOfBandResults, in the order JSON,
     * XML, NetCDF, so a string matching several picks the first.
     */
    private String currentResponseFormat;

    /**
    * Path to folder where Netcdf file can been written.
    */
    private final File dataRepository;

    /**
     * Filled only by initFilterGetFeatureOfInterest and read only by containsPhenomen.
     */
    private final List<ObservationOffering> offerings = new ArrayList<ObservationOffering>();

    /**
     * Set once initFilterGetFeatureOfInterest runs and not reset by this class. While true,
     * setObservedProperties stops selecting per-phenomenon value parameters.
     */
    private boolean getFOI = false;

    /**
     * Expected as "name;count". getObservations parses the part after the first ';' as the point
     * count, for example "alg;250" gives 250, and switches to the decimating dump methods whenever
     * this is non-null.
     */
    private String decimation = null;

    /**
     * Cap on feature fetches in filterFeatures. It is read from the max_feature property and
     * defaults to 100.
     */
    private final int MAX_FEATURE;

    /**
     * Requires the dataRepository property and throws without it. For every published dataset, it
     * runs the manager with an empty query to read the phenomenon metadata into
     * standardName2shortName. A dataset whose metadata read fails is logged and skipped rather
     * than failing construction. A non-numeric max_feature makes Integer.parseInt throw
     * NumberFormatException out of the constructor.
     */
    public SOSObservationFilterReader(final Map<String, Object> properties) throws CstlServiceException {
        super();
        final String dataRepositoryPath = (String) properties.get("dataRepository");
        if (dataRepositoryPath == null) {
            throw new CstlServiceException("missing dataRepository property");
        }
        this.dataRepository = new File(dataRepositoryPath);

        final PublishedDataSet[] datasets = getDataSets();
        final SessionManager manager = getSessionManager();
        for (PublishedDataSet dataset : datasets) {
            try {
                // Four empty criteria lists give the manager an unconstrained query for this
                // dataset before its metadata is requested.
                QueryVO emptyQuery = new QueryVO(new ArrayList<CriteriaSetVO>(),
                        new ArrayList<CriteriaSetVO>(),
                        new ArrayList<CriteriaSetVO>(),
                        new ArrayList<CriteriaSetVO>());
                manager.init(emptyQuery, dataset.getRef());
                DataSetFeatureCollectionMetadataVO dataSetMetadata = manager.getDataSetFeaturesCollectionMetadatas(dataset.getRef());
                final Map<String, Phenomenon> phenomenonMap = dataSetMetadata.getPhenomenonsAsMap();
                for (Map.Entry<String, Phenomenon> phenomenonEntry : phenomenonMap.entrySet()) {
                    standardName2shortName.put(phenomenonEntry.getKey(), phenomenonEntry.getValue().getShortName());
                }
            } catch (Exception ex) {
                LOGGER.warn("Error while reading dataset metadata for dataset:" + dataset.getRef(), ex);
            }
        }
        
        final String maxFeature = (String) properties.get("max_feature");
        if (maxFeature != null) {
            MAX_FEATURE = Integer.parseInt(maxFeature);
        } else {
            MAX_FEATURE = 100;
        }
        LOGGER.info("Max feature is set to " + MAX_FEATURE);
    }

    /**
     * Clone constructor.
     */
    public SOSObservationFilterReader(final SOSObservationFilterReader filterReader) {
        super();
        datasetNames     = new ArrayList<String>();
        this.logLevel    = filterReader.logLevel;
        this.dataRepository = filterReader.dataRepository;
        this.MAX_FEATURE = filterReader.MAX_FEATURE;
        spatiotemporalCriteria.clear();
        platformCriterias.clear();
        standardName2shortName.putAll(filterReader.standardName2shortName);
        currentPhenomenons.clear();
        offerings.clear();
    }

    @Override
    public void initFilterObservation(final ResponseModeType requestMode, final QName resultModel) throws CstlServiceException {
        // Only resets the query; the response mode and result model are not used, and criteria
        // gathered by earlier setter calls stay in the maps.
        query = new QueryVO(new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>());
    }

    @Override
    public void initFilterGetResult(String procedure, final QName resultModel) throws CstlServiceException {
        // Resets the query only; the procedure and result model arguments are not used.
        query = new QueryVO(new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>());
    }

    @Override
    public void initFilterGetFeatureOfInterest(final List<ObservationOffering> offerings) throws CstlServiceException {
        // Besides a fresh query, it replaces the stored offerings, which containsPhenomen later
        // checks. It also switches on the flag that keeps phenomenon value parameters out of the
        // selection.
        query = new QueryVO(new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>(),
                            new ArrayList<CriteriaSetVO>());
        this.offerings.clear();
        this.offerings.addAll(offerings);
        getFOI = true;
    }

    @Override
    public void setResponseFormat(final String responseFormat) {
        currentResponseFormat = responseFormat;
    }

    @Override
    public boolean computeCollectionBound() {
        // Always false, so this reader never computes a collection envelope itself.
        return false;
    }

    @Override
    public Envelope getCollectionBoundingShape() {
        throw new UnsupportedOperationException("Not supported in this implementation.");
    }

    /**
     * Each procedure is split at its first '#'. For example, "ds1#6901234" adds dataset "ds1" and
     * an EQUAL criterion feature.platform_number = "6901234". A procedure without '#' names a
     * whole dataset, which adds no platform criterion, so every platform is read. Dataset names
     * are de-duplicated; platform criteria are not. The offerings argument is ignored.
     */
    @Override
    public void setProcedure(final List<String> procedures, final List<ObservationOffering> offerings) throws CstlServiceException {
        for (final String procedure : procedures) {
            final int separatorPos = procedure.indexOf('#');
            if (separatorPos != -1) {
                final String dataset = procedure.substring(0, separatorPos);
                if (!datasetNames.contains(dataset)) {
                    datasetNames.add(dataset);
                }
                final String platform = procedure.substring(separatorPos + 1);
                final CriteriaSetVO platCriteriaSetVO = new CriteriaSetVO();
                platCriteriaSetVO.setOperator(Operator.EQUAL);
                platCriteriaSetVO.setCriteriaName("feature.platform_number");
                platCriteriaSetVO.setValue(platform);
                putPlatformCriteria(dataset, platCriteriaSetVO);
            } else {
                if (!datasetNames.contains(procedure)) {
                    datasetNames.add(procedure);
                }
            }
        }
    }

    @Override
    public void setObservedProperties(final List<String> phenomenons) {
        // When no dataset has been chosen yet, the criteria go to every published dataset, but
        // datasetNames itself stays empty. To restrict the datasets, call setProcedure or
        // setOfferings first.
        final List<String> names;
        if (datasetNames.isEmpty()) {
            names = new ArrayList<String>();
            for (PublishedDataSet dataset : getDataSets()) {
                names.add(dataset.getRef());
            }
        } else {
            names = datasetNames;
        }
        for (final String datasetName : names) {
            final PublishedDataSet dataset = getDataSet(datasetName);
            // An unknown name here is only logged and skipped, unlike the time and bounding-box
            // setters, which throw.
            if (dataset == null) {
                LOGGER.warn("Unknow dataset: " + datasetName);
                continue;
            }
            final FeatureType featureType = dataset.getType();
            // Every dataset always selects x, y, t and the platform_number, name, description and
            // id attributes, whatever phenomena were asked for.
            putParameterCriteria(datasetName, CodeVO.spatioTempCode.x.getCriteriaName(featureType));
            putParameterCriteria(datasetName, CodeVO.spatioTempCode.y.getCriteriaName(featureType));
            putParameterCriteria(datasetName, CodeVO.spatioTempCode.t.getCriteriaName(featureType));
            putParameterCriteria(datasetName, CodeVO.getFeatureCoreAttributeCriteriaName("platform_number"));
            putParameterCriteria(datasetName, CodeVO.getFeatureCoreAttributeCriteriaName("name"));
            putParameterCriteria(datasetName, CodeVO.getFeatureCoreAttributeCriteriaName("description"));
            putParameterCriteria(datasetName, CodeVO.getFeatureCoreAttributeCriteriaName("id"));

            if (phenomenons != null) {
                for (final String param : phenomenons) {
                    // Phenomena are added once per dataset in the loop, so 3 datasets and 2
                    // phenomena store 6 entries. containsPhenomen only tests membership, so the
                    // repeats do not change its result.
                    currentPhenomenons.add(param);
                    if (!getFOI) {
                        // Builds a value parameter name from the short name, for example standard
                        // name S with short name s gives "feature.record.s.value".
                        putParameterCriteria(datasetName, "feature.record." + standardName2shortName.get(param) + ".value");
                    }
                }
            }
        }
    }

    @Override
    public void setFeatureOfInterest(final List<String> foi) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Creates the dataset's list on first use and then appends the criterion to it.
     */
    private void putPlatformCriteria(final String datasetName, final CriteriaSetVO criteria) {
        List<CriteriaSetVO> crit = platformCriterias.get(datasetName);
        if (crit == null) {
            crit = new ArrayList<CriteriaSetVO>();
            platformCriterias.put(datasetName, crit);
        }
        crit.add(criteria);
    }

    /**
     * With no platform criteria it returns a one-element list holding null. The read loops
     * therefore still make a single pass, which they run without a platform filter.
     */
    private List<CriteriaSetVO> getPlatformCriteria(final String datasetName) {
        List<CriteriaSetVO> crit = platformCriterias.get(datasetName);
        if (crit == null || crit.isEmpty()) {
            crit = new ArrayList<CriteriaSetVO>();
            crit.add(null);
        }
        return crit;
    }

    private void putSpatiotemporalCriteria(final String datasetName, final CriteriaSetVO criteria) {
        List<CriteriaSetVO> crit = spatiotemporalCriteria.get(datasetName);
        if (crit == null) {
            crit = new ArrayList<CriteriaSetVO>();
            spatiotemporalCriteria.put(datasetName, crit);
        }
        crit.add(criteria);
    }

    /**
     * Returns a copy, so later changes to the map do not alter the list already set on the query.
     */
    private List<String> getParameterCriteria(final String datasetName) {
        List<String> crit = parameterCriterias.get(datasetName);
        if (crit == null) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(crit);
    }

    private void putParameterCriteria(final String datasetName, final String parameter) {
        List<String> crit = parameterCriterias.get(datasetName);
        if (crit == null) {
            crit = new ArrayList<String>();
            parameterCriterias.put(datasetName, crit);
        }
        crit.add(parameter);
    }

    /**
     * Unlike getParameterCriteria, it returns the stored list itself, so the query and the map
     * share the same list object.
     */
    private List<CriteriaSetVO> getSpatiotemporalCriteria(final String datasetName) {
        List<CriteriaSetVO> crit = spatiotemporalCriteria.get(datasetName);
        if (crit == null) {
            return new ArrayList<CriteriaSetVO>();
        }
        return crit;
    }

    @Override
    public void setTimeEquals(final Object time) throws CstlServiceException {
        final List<String> names;
        if (datasetNames.isEmpty()) {
            names = new ArrayList<String>();
            for (PublishedDataSet dataset : getDataSets()) {
                names.add(dataset.getRef());
            }
        } else {
            names = datasetNames;
        }
        for (final String datasetName : names) {
            final PublishedDataSet dataset = getDataSet(datasetName);
            if (dataset == null) {
                // Throws on the first unknown dataset. Criteria already added for earlier datasets
                // in this loop stay in the map.
                throw new CstlServiceException("Unknow dataset: " + datasetName);
            }
            final FeatureType featureType = dataset.getType();
            final CriteriaSetVO timeCriteriaSetVO = new CriteriaSetVO();
            timeCriteriaSetVO.setOperator(Operator.EQUAL);
            timeCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.t.getCriteriaName(featureType));
            if (time instanceof Period) {
                throw new CstlServiceException("time equals is not yet supported for time period.");
            } else if (time instanceof Instant) {
                final Instant ti = (Instant) time;
                timeCriteriaSetVO.setValue(Utils.getDate(ti.getPosition().getDateTime()));
            }
            putSpatiotemporalCriteria(datasetName, timeCriteriaSetVO);
        }
    }

    @Override
    public void setTimeBefore(final Object time) throws CstlServiceException {
        final List<String> names;
        if (datasetNames.isEmpty()) {
            names = new ArrayList<String>();
            for (PublishedDataSet dataset : getDataSets()) {
                names.add(dataset.getRef());
            }
        } else {
            names = datasetNames;
        }
        for (final String datasetName : names) {
            final PublishedDataSet dataset = getDataSet(datasetName);
            if (dataset == null) {
                throw new CstlServiceException("Unknow dataset: " + datasetName);
            }
            final FeatureType featureType = dataset.getType();

            final CriteriaSetVO timeCriteriaSetVO = new CriteriaSetVO();
            timeCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
            timeCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.t.getCriteriaName(featureType));
            if (time instanceof Period) {
                final Period tp = (Period) time;
                timeCriteriaSetVO.setValue(Utils.getDate(tp.getBeginning().getPosition().getDateTime()));
            } else if (time instanceof Instant) {
                final Instant ti = (Instant) time;
                timeCriteriaSetVO.setValue(Utils.getDate(ti.getPosition().getDateTime()));
            }
            putSpatiotemporalCriteria(datasetName, timeCriteriaSetVO);
        }
    }

    @Override
    public void setTimeAfter(final Object time) throws CstlServiceException {
        final List<String> names;
        if (datasetNames.isEmpty()) {
            names = new ArrayList<String>();
            for (PublishedDataSet dataset : getDataSets()) {
                names.add(dataset.getRef());
            }
        } else {
            names = datasetNames;
        }
        for (final String datasetName : names) {
            final PublishedDataSet dataset = getDataSet(datasetName);
            if (dataset == null) {
                throw new CstlServiceException("Unknow dataset: " + datasetName);
            }
            final FeatureType featureType = dataset.getType();
            final CriteriaSetVO timeCriteriaSetVO = new CriteriaSetVO();
            timeCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
            timeCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.t.getCriteriaName(featureType));
            if (time instanceof Period) {
                final Period tp = (Period) time;
                timeCriteriaSetVO.setValue(Utils.getDate(tp.getEnding().getPosition().getDateTime()));
            } else if (time instanceof Instant) {
                final Instant ti = (Instant) time;
                timeCriteriaSetVO.setValue(Utils.getDate(ti.getPosition().getDateTime()));
            }
            putSpatiotemporalCriteria(datasetName, timeCriteriaSetVO);
        }
    }

    @Override
    public void setTimeDuring(final Object time) throws CstlServiceException {
        final List<String> names;
        if (datasetNames.isEmpty()) {
            names = new ArrayList<String>();
            for (PublishedDataSet dataset : getDataSets()) {
                names.add(dataset.getRef());
            }
        } else {
            names = datasetNames;
        }
        for (final String datasetName : names) {
            final CriteriaSetVO timeMinCriteriaSetVO = new CriteriaSetVO();
            final CriteriaSetVO timeMaxCriteriaSetVO = new CriteriaSetVO();
            final PublishedDataSet dataset = getDataSet(datasetName);
            if (dataset == null) {
                throw new CstlServiceException("Unknow dataset: " + datasetName);
            }
            final FeatureType featureType = dataset.getType();
            timeMinCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.t.getCriteriaName(featureType));
            timeMaxCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.t.getCriteriaName(featureType));
            timeMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
            timeMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);

            if (time instanceof Period) {
                final Period tp = (Period) time;
                timeMinCriteriaSetVO.setValue(Utils.getDate(tp.getBeginning().getPosition().getDateTime()));
                timeMaxCriteriaSetVO.setValue(Utils.getDate(tp.getEnding().getPosition().getDateTime()));
                putSpatiotemporalCriteria(datasetName, timeMinCriteriaSetVO);
                putSpatiotemporalCriteria(datasetName, timeMaxCriteriaSetVO);
            } else if (time instanceof Instant) {
                throw new CstlServiceException("time during is not supported for time instant.");
            } else {
                throw new CstlServiceException("unsupported time Object.");
            }
        }
    }

    @Override
    public void setTimeLatest() throws CstlServiceException {
        throw new UnsupportedOperationException("Time latest Not supported in this implementation.");
    }

    @Override
    public void setTimeFirst() throws CstlServiceException {
        throw new UnsupportedOperationException("Time latest Not supported in this implementation.");
    }

    @Override
    public void setBoundingBox(final Envelope env) throws CstlServiceException {
        final List<String> names;
        if (datasetNames.isEmpty()) {
            names = new ArrayList<String>();
            for (PublishedDataSet dataset : getDataSets()) {
                names.add(dataset.getRef());
            }
        } else {
            names = datasetNames;
        }
        for (final String datasetName : names) {
            final CriteriaSetVO lonMinCriteriaSetVO = new CriteriaSetVO();
            final CriteriaSetVO lonMaxCriteriaSetVO = new CriteriaSetVO();
            final CriteriaSetVO latMinCriteriaSetVO = new CriteriaSetVO();
            final CriteriaSetVO latMaxCriteriaSetVO = new CriteriaSetVO();
            final CriteriaSetVO zMinCriteriaSetVO   = new CriteriaSetVO();
            final CriteriaSetVO zMaxCriteriaSetVO   = new CriteriaSetVO();
            final PublishedDataSet dataset = getDataSet(datasetName);
            if (dataset == null) {
                throw new CstlServiceException("Unknow dataset: " + datasetName);
            }
            final FeatureType featureType = dataset.getType();
            lonMinCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.x.getCriteriaName(featureType));
            lonMaxCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.x.getCriteriaName(featureType));
            latMinCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.y.getCriteriaName(featureType));
            latMaxCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.y.getCriteriaName(featureType));
            zMinCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.z.getCriteriaName(featureType));
            zMaxCriteriaSetVO.setCriteriaName(CodeVO.spatioTempCode.z.getCriteriaName(featureType));

            lonMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
            lonMinCriteriaSetVO.setValue(env.getMinimum(0));
            putSpatiotemporalCriteria(datasetName, lonMinCriteriaSetVO);
            lonMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
            lonMaxCriteriaSetVO.setValue(env.getMaximum(0));
            putSpatiotemporalCriteria(datasetName, lonMaxCriteriaSetVO);
            latMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
            latMinCriteriaSetVO.setValue(env.getMinimum(1));
            putSpatiotemporalCriteria(datasetName, latMinCriteriaSetVO);
            latMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
            latMaxCriteriaSetVO.setValue(env.getMaximum(1));
            putSpatiotemporalCriteria(datasetName, latMaxCriteriaSetVO);

            if (org.constellation.sos.ws.Utils.isCompleteEnvelope3D(env)) {
                zMinCriteriaSetVO.setOperator(Operator.GREATER_EQUAL);
                zMinCriteriaSetVO.setValue(env.getMinimum(2));
                putSpatiotemporalCriteria(datasetName, zMinCriteriaSetVO);
                zMaxCriteriaSetVO.setOperator(Operator.LESS_EQUAL);
                zMaxCriteriaSetVO.setValue(env.getMaximum(2));
                putSpatiotemporalCriteria(datasetName, zMaxCriteriaSetVO);
            }
        }
    }

    @Override
    public void setOfferings(final List<ObservationOffering> offerings) throws CstlServiceException {
        for (ObservationOffering offering : offerings) {
            if (!datasetNames.contains(offering.getId())) {
                datasetNames.add(offering.getId());
            }
        }
    }

    @Override
    public void setResultEquals(final String paramURN, final String value) throws CstlServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<String> supportedQueryableResultProperties() {
        // Always empty, so no result property is advertised as queryable.
        return new ArrayList<String>();
    }

    @Override
    public List<ObservationResult> filterResult() throws CstlServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Set<String> filterObservation() throws CstlServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void refresh() throws CstlServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Observation> getObservationTemplates() throws CstlServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Observation> getObservations(final String version) throws CstlServiceException {

        final List<Observation> observations = new ArrayList<Observation>();

        //cas where pas de procedure
        if (datasetNames.isEmpty()) {
            for (PublishedDataSet dataset : getDataSets()) {
                datasetNames.add(dataset.getRef());
            }
        }

        String algorithm = null;
        Integer ptValue = null;
        // Only the count after the first ';' is used. A value with no ';' makes substring(0, -1)
        // throw StringIndexOutOfBoundsException before the try block, so it is not wrapped in
        // CstlServiceException.
        if (decimation != null) {
            final int separator = decimation.indexOf(';');
            algorithm           = decimation.substring(0, separator);
            final String nbPtValue  = decimation.substring(separator + 1, decimation.length());
            ptValue             = Integer.parseInt(nbPtValue);

        }

        final SessionManager manager = getSessionManager();

        try {
            for (String datasetName : datasetNames) {
                //1 - prepare CriteriaSet for this dataset
                query.setSpatiotemporalCriteria(getSpatiotemporalCriteria(datasetName));
                query.setSelectedParametersCriteria(getParameterCriteria(datasetName));
                final List<CriteriaSetVO> platforms = getPlatformCriteria(datasetName);

                //2 - browse platforms
                for (CriteriaSetVO platform : platforms) {

                    //1 - prepare CriteriaSet for this dataset
                    if (platform != null) {
                        // One pass per platform criterion; the null entry from getPlatformCriteria
                        // clears the values-measures criteria instead.
                        query.setValuesMeasuresCriteria(Arrays.asList(platform));
                    } else {
                        query.setValuesMeasuresCriteria(new ArrayList<CriteriaSetVO>());
                    }
                    manager.init(query, datasetName);
                    final PublishedDataSet dataset = getDataSet(datasetName);
                    if (dataset == null) {
                        throw new CstlServiceException("Unknow dataset: " + datasetName);
                    }
                    final String featureType = dataset.getType().toString();

                    //getFed each new feature as a CSML Feature
                    FeatureResponseVO currentFeatureResponse = null;
                    AbstractFeature currentFeature;
                    // Features are converted only while the status is not COMPLETED. The response
                    // that carries COMPLETED ends the loop, and its feature, if any, is not
                    // converted.
                    do {
                        currentFeatureResponse = manager.getNextFeatureFromChainProcess();
                        currentFeature         = currentFeatureResponse.getFeature();

                        if (!Status.COMPLETED.equals(currentFeatureResponse.getStatus())) {
                            if (FeatureType.TRAJECTORY.toString().equals(featureType)) {
                                if (decimation != null) {
                                    observations.add(dumpTrajectoryFeatureObservationDecimate(datasetName, (OceanotronTrajectoryFeatureVO) currentFeature, version, ptValue));
                                } else {
                                    observations.add(dumpTrajectoryFeatureObservation(datasetName, (OceanotronTrajectoryFeatureVO) currentFeature, version));
                                }
                            } else if (FeatureType.POINTSERIES.toString().equals(featureType)) {
                                if (decimation != null) {
                                    observations.add(dumpPointSeriesFeatureObservationDecimate(datasetName, (OceanotronPointSeriesFeatureVO) currentFeature, version, ptValue));
                                } else {
                                    observations.add(dumpPointSeriesFeatureObservation(datasetName, (OceanotronPointSeriesFeatureVO) currentFeature, version));
                                }

                            } else if (FeatureType.PROFILE.toString().equals(featureType)) {
                                if (decimation != null) {
                                    observations.add(dumpProfileFeatureObservationDecimate(datasetName, (OceanotronProfileFeatureVO) currentFeature, version, ptValue));
                                } else {
                                    observations.add(dumpProfileFeatureObservation(datasetName, (OceanotronProfileFeatureVO) currentFeature, version));
                                }
                            } else if (FeatureType.POINT.toString().equals(featureType)) {
                                // Point datasets have no decimating variant, so decimation does
                                // not affect them.
                                observations.add(dumpPointFeatureObservation(datasetName, (OceanotronPointFeatureVO) currentFeature, version));
                            } else {
                                throw new CstlServiceException("Unexpected dataset type:" + featureType);
                            }
                        }
                    } while (!Status.COMPLETED.equals(currentFeatureResponse.getStatus()));
                }
            }
            return observations;
        } catch(Exception ex) {
            // Any failure, including a CstlServiceException raised inside, is wrapped in a new
            // CstlServiceException.
            throw new CstlServiceException(ex);
        }
    }

    @Override
    public String getResults() throws CstlServiceException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object getOutOfBandResults(final String version, final String serviceURL, boolean async) throws CstlServiceException {

        if (datasetNames.isEmpty()) {
             for (PublishedDataSet dataset : getDataSets()) {
                datasetNames.add(dataset.getRef());
            }
        }
        for (final String datasetName : datasetNames) {
            if (getDataSet(datasetName) == null) {
                throw new CstlServiceException("Unknow dataset: " + datasetName);
            }
        }
        if (!async) {
            List<String> fileNames = new ArrayList<String>();
            for (final String datasetName : datasetNames) {
                // One NetCDF file per dataset, named repository/dataset-UUID.nc, with names in the
                // same order as datasetNames, which buildNetCDFResult relies on.
                fileNames.add(dataRepository.getPath() + '/' + datasetName + '-' + UUID.randomUUID().toString() + ".nc");
            }
            final List<File> files = buildNetCDFResult(fileNames);
            if (files.size() > 1) {
                // Several files are zipped into UUID.zip, a relative path, so it resolves against
                // the process working directory and not the data repository.
                File file = new File(UUID.randomUUID().toString() + ".zip");
                try {
                    ZipUtils.compressFiles(files, file);
                    return file;
                } catch (IOException ex) {
                    throw new CstlServiceException(ex);
                }
            } else {
                return files.get(0);
            }


        } else {

            //put the file into tje download queue
            final String dataName;
            // setResponseFormat must have been called; with a null format, contains() throws a
            // NullPointerException here.
            if (currentResponseFormat.contains("application/json")) {
                if (datasetNames.size() > 1) {
                    dataName = UUID.randomUUID().toString() + ".js";
                } else {
                    dataName = datasetNames.get(0) + '-' + UUID.randomUUID().toString() + ".js";
                }

            } else if (currentResponseFormat.contains("text/xml")) {
                if (datasetNames.size() > 1) {
                    dataName = UUID.randomUUID().toString() + ".xml";
                } else {
                    dataName = datasetNames.get(0) + '-' + UUID.randomUUID().toString() + ".xml";
                }

            } else if (currentResponseFormat.contains("application/netcdf")) {
                // Several datasets give a .zip name; a single dataset gives dataset-UUID.nc. The
                // background thread writes to exactly this name, so both sides must stay in step.
                if (datasetNames.size() > 1) {
                    dataName = UUID.randomUUID().toString() + ".zip";
                } else {
                    dataName = datasetNames.get(0) + '-' + UUID.randomUUID().toString() + ".nc";
                }

            } else {
                throw new CstlServiceException("unexpected output format");
            }
            // The name is registered before the thread starts, so a client can ask for it while
            // the file is still being written.
            DownloadManager.putFile(dataName);

            //launch an asynchronous job
            final Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        if (currentResponseFormat.contains("application/json")) {
                            //write in the server filesystem
                            final String fileName = dataRepository.getPath() + '/' + dataName;
                            // get the O&M models
                            final List<Observation> obs = getObservations(version);
                            //marshall the objet then write the file
                            ObservationCollection ocResponse = SOSXmlFactory.buildGetObservationResponse(version, "collection-1", null, obs);
                            ocResponse = Normalizer.normalizeDocument(version, ocResponse);
                            Marshaller m = SOSMarshallerPool.getInstance().acquireMarshaller();
                            //trasnform the xml tree into json and write it
                            final Configuration config       = new Configuration(SOSResponseWriter.XML_TO_JSON_NAMESPACES);
                            final MappedNamespaceConvention con = new MappedNamespaceConvention(config);
                            final File file = new File(fileName);
                            final Writer writer = new OutputStreamWriter(new FileOutputStream(file));
                            XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);
                            try {
                                m.marshal(ocResponse, xmlStreamWriter);
                            } finally {
                                // The writer is closed before the marshaller goes back to the
                                // pool, whether marshal succeeds or throws.
                                writer.close();
                                SOSMarshallerPool.getInstance().release(m);
                            }

                        } else if (currentResponseFormat.contains("text/xml")) {
                            //write in the server filesystem
                            final String fileName = dataRepository.getPath() + '/' + dataName;
                            // get the O&M models
                            final List<Observation> obs = getObservations(version);
                            //marshall the object then write the file
                            ObservationCollection ocResponse = SOSXmlFactory.buildGetObservationResponse(version, "collection-1", null, obs);
                            ocResponse = Normalizer.normalizeDocument(version, ocResponse);
                            Marshaller m = SOSMarshallerPool.getInstance().acquireMarshaller();
                            final File file = new File(fileName);
                            // The XML path marshals straight to the file, with no intermediate
                            // writer.
                            m.marshal(ocResponse, file);
                            SOSMarshallerPool.getInstance().release(m);

                        } else if (currentResponseFormat.contains("application/netcdf")) {
                            final List<String> fileNames = new ArrayList<String>();
                            // For several datasets, each gets its own UUID-named .nc file and they
                            // are then zipped into dataName. A single dataset is written directly
                            // to dataName, which was already given the .nc extension.
                            if (datasetNames.size() > 1) {
                                for (final String datasetName : datasetNames) {
                                    fileNames.add(dataRepository.getPath() + '/' + datasetName + '-' + UUID.randomUUID().toString() + ".nc");
                                }
                            } else {
                               fileNames.add(dataRepository.getPath() + '/' + dataName);
                            }
                            final List<File> files = buildNetCDFResult(fileNames);
                            if (files.size() > 1) {
                                File file = new File(dataRepository.getPath() + '/' + dataName);
                                ZipUtils.compressFiles(files, file);
                            }
                        } else {
                            throw new CstlServiceException("unexpected output format");
                        }
                        //mark download as finished
                        DownloadManager.finishFile(dataName);

                    } catch(CstlServiceException ex) {
                        LOGGER.error("error in asynchronous getObservation", ex);
                        DownloadManager.errorFile(dataName);

                    } catch(JAXBException ex) {
                        LOGGER.error("JAXB error in asynchronous getObservation", ex);
                        DownloadManager.errorFile(dataName);

                    } catch(IOException ex) {
                        LOGGER.error("IO error in asynchronous getObservation", ex);
                        DownloadManager.errorFile(dataName);

                    } catch(RuntimeException ex) {
                        LOGGER.error("error in asynchronous getObservation", ex);
                        DownloadManager.errorFile(dataName);
                    }
                }
            };
            t.start();
            // Strips the last two path segments of the service URL. For example, ".../ws/sos/inst"
            // becomes ".../ws", and the result is ".../ws/download/" plus the file name.
            String url = serviceURL.substring(0, serviceURL.lastIndexOf('/'));
            url = url.substring(0, url.lastIndexOf('/'));
            url = url + "/download/";
            return url + dataName;
        }
    }

    /**
     * Writes one NetCDF4 file per dataset, with default chunking, at the name with the same index
     * in fileNames. The phenomenon list comes from the first non-null feature, and the
     * type-specific headers are written just before the first feature is dumped. A dataset that
     * matches no feature makes the whole call fail.
     */
    private List<File> buildNetCDFResult(final List<String> fileNames) throws CstlServiceException {
        final SessionManager manager = getSessionManager();
        final List<File> response = new ArrayList<File>();
        NetcdfFileWriter writer = null;
        File file = null;
        try {
            int i = 0;
            for (final String datasetName : datasetNames) {
                //0 - find dataset type
                final PublishedDataSet dataset = getDataSet(datasetName);
                if (dataset == null) {
                    throw new CstlServiceException("Unknow dataset: " + datasetName);
                }
                final String featureType      = dataset.getType().toString();
                final Nc4Chunking chunker = new Nc4ChunkingDefault();
                file                          = new File(fileNames.get(i));

                writer = new FileWriter2(null, file.getPath(), NetcdfFileWriter.Version.netcdf4, chunker).getNetcdfFileWriter();

                //getFed each new feature as a CSML Feature
                FeatureResponseVO currentFeatureResponse;
                AbstractFeature currentFeature;
                final List<PhenomenonUnit> phenomenons = new ArrayList<PhenomenonUnit>();
                // featureCount is shared across all platform passes for a dataset. Headers are
                // therefore written once per file, and feature indices keep counting up across
                // platforms instead of restarting.
                int featureCount = 0;
                boolean hasData = false;
                //2 - prepare CriteriaSet for this dataset
                query.setSpatiotemporalCriteria(getSpatiotemporalCriteria(datasetName));
                query.setSelectedParametersCriteria(getParameterCriteria(datasetName));
                final List<CriteriaSetVO> platforms = getPlatformCriteria(datasetName);

                for (CriteriaSetVO platform : platforms) {

                    //1 - prepare CriteriaSet for this dataset
                    if (platform != null) {
                        query.setValuesMeasuresCriteria(Arrays.asList(platform));
                    } else {
                        query.setValuesMeasuresCriteria(new ArrayList<CriteriaSetVO>());
                    }
                    manager.init(query, datasetName);

                    do {
                        currentFeatureResponse = manager.getNextFeatureFromChainProcess();
                        currentFeature         = currentFeatureResponse.getFeature();
                        // A null feature is skipped without counting. A non-null feature is
                        // counted even when it arrives with COMPLETED status and is not dumped.
                        if (currentFeature != null) {
                            hasData = true;
                            if (featureCount == 0) {
                                //4.1 - get phenomenons
                                final Map<String, Phenomenon> phens = currentFeature.getPhenomenonsAsMap();
                                for (final Phenomenon p : phens.values()) {
                                    final String unit = currentFeature.getUnitOfMeasure(p.getStandardName());
                                    phenomenons.add(new PhenomenonUnit(p, unit));
                                }
                            }
                            if (!Status.COMPLETED.equals(currentFeatureResponse.getStatus())) {
                                if (FeatureType.TRAJECTORY.toString().equals(featureType)) {
                                    if (featureCount == 0) {
                                        writeNetCDFTrajectoryHeaders(writer, datasetName, phenomenons);
                                    }
                                    dumpTrajectoryFeatureNetCDF(writer, featureCount, (OceanotronTrajectoryFeatureVO) currentFeature);


                                } else if (FeatureType.POINTSERIES.toString().equals(featureType)) {
                                    if (featureCount == 0) {
                                        writeNetCDFTimeSerieHeaders(writer, datasetName, phenomenons);
                                    }
                                    dumpPointSeriesFeatureNetCDF(writer, featureCount, (OceanotronPointSeriesFeatureVO) currentFeature);


                                } else if (FeatureType.PROFILE.toString().equals(featureType)) {
                                    if (featureCount == 0) {
                                        writeNetCDFProfileHeaders(writer, datasetName, phenomenons);
                                    }
                                    dumpProfileFeatureNetCDF(writer, featureCount, (OceanotronProfileFeatureVO) currentFeature);


                                } else if (FeatureType.POINT.toString().equals(featureType)) {
                                    if (featureCount == 0) {
                                        writeNetCDFPointHeaders(writer, datasetName, phenomenons);
                                    }
                                    dumpPointFeatureNetCDF(writer, featureCount, (OceanotronPointFeatureVO) currentFeature);


                                } else {
                                    throw new CstlServiceException("Unexpected dataset type:" + featureType);
                                }
                            }
                            featureCount++;
                        }
                    } while (!Status.COMPLETED.equals(currentFeatureResponse.getStatus()));
                }
                if (!hasData) {
                    // This throw lands in the catch below, which also removes the file.
                    writer.abort();
                    throw new CstlServiceException("no features matching the criteria.");
                } else {
                    writer.close();
                    // Clearing the writer after close stops the catch block from aborting a writer
                    // that is already closed.
                    writer = null;
                    response.add(file);
                }
                // Keeps the index into fileNames aligned with the current dataset.
                i++;
            }
            return response;
        } catch(Exception ex) {
            // The file being written, if any, is aborted and removed, so no partial file is left.
            if (writer != null) {
                try {
                    writer.abort();
                } catch (IOException e) {
                    LOGGER.error("error while aborting the netcdf writer", e);
                }
                // Only the file of the current dataset is removed. Files of earlier datasets that
                // were already closed stay on disk.
                file.delete();
            }
            throw new CstlServiceException(ex);
        }
    }

    @Override
    public boolean isBoundedObservation() {
        // Always true for this reader.
        return true;
    }

    @Override
    public boolean isDefaultTemplateTime() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getInfos() {
        return "Ocenotron O&M 2 Filter Reader 1.3.6";
    }

    @Override
    public void setLoglevel(final Level level) {
        this.logLevel = level;
    }

    @Override
    public List<SamplingFeature> filterFeatures(final String version) throws CstlServiceException {

        final List<SamplingFeature> features = new ArrayList<SamplingFeature>();

        //cas where pas de procedure
        if (datasetNames.isEmpty()) {
            for (PublishedDataSet dataset : getDataSets()) {
                datasetNames.add(dataset.getRef());
            }
        }

        final SessionManager manager = getSessionManager();

        try {
            int cpt = 0;
            for (final String datasetName : datasetNames) {
                // With phenomena requested, only datasets matched by containsPhenomen are read.
                if (!containsPhenomen(datasetName)) {
                    continue;
                }

                //1 - prepare CriteriaSet for this dataset
                query.setSpatiotemporalCriteria(getSpatiotemporalCriteria(datasetName));
                query.setSelectedParametersCriteria(getParameterCriteria(datasetName));
                final List<CriteriaSetVO> platforms = getPlatformCriteria(datasetName);

                //2 - browse platforms
                for (CriteriaSetVO platform : platforms) {

                    //1 - prepare CriteriaSet for this dataset
                    if (platform != null) {
                        query.setValuesMeasuresCriteria(Arrays.asList(platform));
                    } else {
                        query.setValuesMeasuresCriteria(new ArrayList<CriteriaSetVO>());
                    }
                    manager.init(query, datasetName);
                    // Every phenomenon name from the dataset metadata is attached to each feature,
                    // not only the requested ones.
                    final List<String> phenNames = new ArrayList<String>( manager.getDataSetFeaturesCollectionMetadatas(datasetName).getPhenomenonsAsMap().keySet());

                    final PublishedDataSet dataset = getDataSet(datasetName);
                    if (dataset == null) {
                        throw new CstlServiceException("Unknow dataset: " + datasetName);
                    }
                    final String featureType = dataset.getType().toString();

                    //getFed each new feature as a CSML Feature
                    FeatureResponseVO currentFeatureResponse = null;
                    AbstractFeature currentFeature;
                    do {
                        // The check runs before each fetch, and cpt counts every fetch, including
                        // the final COMPLETED one of each pass. With the default of 100 and a
                        // single pass, 100 features plus the completion response fit. A 101st
                        // feature is fetched, but the next check then throws.
                        if (cpt > MAX_FEATURE) {
                            throw new CstlServiceException("Too many results, please add a filter to the request");
                        }
                        currentFeatureResponse = manager.getNextFeatureFromChainProcess();
                        currentFeature         = currentFeatureResponse.getFeature();
                        if (!Status.COMPLETED.equals(currentFeatureResponse.getStatus())) {
                            if (FeatureType.TRAJECTORY.toString().equals(featureType)) {
                                features.add(dumpTrajectoryFeatureFeature(datasetName, (OceanotronTrajectoryFeatureVO) currentFeature, version, phenNames));
                            } else if (FeatureType.POINTSERIES.toString().equals(featureType)) {
                                features.add(dumpPointSeriesFeatureFeature(datasetName, (OceanotronPointSeriesFeatureVO) currentFeature, version, phenNames));
                            } else if (FeatureType.PROFILE.toString().equals(featureType)) {
                                features.add(dumpProfileFeatureFeature(datasetName, (OceanotronProfileFeatureVO) currentFeature, version, phenNames));
                            } else if (FeatureType.POINT.toString().equals(featureType)) {
                                features.add(dumpPointFeatureFeature(datasetName, (OceanotronPointFeatureVO) currentFeature, version, phenNames));
                            } else {
                                throw new CstlServiceException("Unexpected dataset type:" + featureType);
                            }
                        }
                        cpt++;
                    } while (!Status.COMPLETED.equals(currentFeatureResponse.getStatus()));
                }
            }
            // The logged number is the fetch count, which includes one completion response per
            // platform pass.
            LOGGER.info(cpt + " features returned");
            return features;
        } catch(Exception ex) {
            throw new CstlServiceException(ex);
        }
    }
    
     /**
      * Returns true when no phenomenon was requested. Otherwise, it looks for a stored offering
      * whose id equals the name and whose observed properties contain any requested phenomenon. If
      * no offerings were stored and phenomena were requested, every dataset gets false.
      */
     private boolean containsPhenomen(final String offeringName) {
        if (currentPhenomenons.isEmpty()) {
            return true;
        }
        for (ObservationOffering offering : offerings) {
            if (offering.getId().equals(offeringName)) {
                for (String phenomenon : currentPhenomenons) {
                    if (offering.getObservedProperties().contains(phenomenon)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setDecimation(final String algorithm) {
        // Any non-null value makes getObservations parse it and use the decimating dump methods.
        decimation = algorithm;
    }
}
