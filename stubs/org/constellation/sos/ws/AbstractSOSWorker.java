// Stand-in for the SOS host library (org.constellation), written for this project: the SOS worker answering the KVP operations.
package org.constellation.sos.ws;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.function.Predicate;

import org.constellation.configuration.DataSourceType;
import org.constellation.generic.database.Automatic;
import org.constellation.metadata.io.MetadataIoException;
import org.constellation.sos.factory.OMFactory;
import org.constellation.sos.factory.SMLFactory;
import org.constellation.sos.io.ObservationFilter;
import org.constellation.sos.io.ObservationFilterReader;
import org.constellation.sos.io.ObservationReader;
import org.constellation.sos.io.SensorReader;
import org.constellation.ws.CstlServiceException;
import org.constellation.ws.KvpRequest;
import org.geotoolkit.gml.xml.Envelope;
import org.geotoolkit.gml.xml.TimeInstantType;
import org.geotoolkit.gml.xml.TimePeriodType;
import org.geotoolkit.ows.xml.OWSExceptionCode;
import org.geotoolkit.sampling.xml.FeatureCollectionType;
import org.geotoolkit.sos.xml.Capabilities;
import org.geotoolkit.sos.xml.ObservationOffering;
import org.geotoolkit.sos.xml.ResponseModeType;
import org.geotoolkit.sos.xml.SOSXmlFactory;

public abstract class AbstractSOSWorker {

    private final OMFactory omFactory;

    // cloned for each request
    private final ObservationFilter filterTemplate;

    private final ObservationReader observationReader;

    private final SensorReader sensorReader;

    protected AbstractSOSWorker(final String id, final File serviceDirectory) throws CstlServiceException {
        final File configFile = new File(new File(serviceDirectory, id), "config.properties");
        if (!configFile.isFile()) {
            throw new CstlServiceException("The service " + id + " is not configured", OWSExceptionCode.NO_APPLICABLE_CODE, null);
        }
        final Properties config = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        } catch (IOException ex) {
            throw new CstlServiceException(ex);
        }
        final Map<String, Object> parameters = new HashMap<>();
        for (final String name : config.stringPropertyNames()) {
            parameters.put(name, config.getProperty(name));
        }
        final DataSourceType omType = new DataSourceType((String) parameters.remove("observation.type"));
        final DataSourceType smlType = new DataSourceType((String) parameters.remove("sensor.type"));
        final Automatic automatic = new Automatic();
        omFactory = findFactory(OMFactory.class, f -> f.factoryMatchType(omType));
        final SMLFactory smlFactory = findFactory(SMLFactory.class, f -> f.factoryMatchType(smlType));
        filterTemplate = omFactory.getObservationFilter(omType, automatic, parameters);
        observationReader = omFactory.getObservationReader(omType, automatic, parameters);
        try {
            sensorReader = smlFactory.getSensorReader(smlType, automatic, parameters);
        } catch (MetadataIoException ex) {
            throw new CstlServiceException(ex);
        }
    }

    private static <T> T findFactory(final Class<T> type, final Predicate<T> matches) throws CstlServiceException {
        for (final T factory : ServiceLoader.load(type, type.getClassLoader())) {
            if (matches.test(factory)) {
                return factory;
            }
        }
        throw new CstlServiceException("No " + type.getSimpleName() + " for the configured data source type");
    }

    public Object treat(final KvpRequest request) throws CstlServiceException {
        final String operation = required(request, "request");
        final String version = Objects.requireNonNullElse(request.getParameter("version"), "1.0.0");
        if (!version.equals("1.0.0") && !version.equals("2.0.0")) {
            throw invalid("The version " + version + " is not supported", "version");
        }
        return switch (operation) {
            case "GetCapabilities" -> new Capabilities(version, observationReader.getObservationOfferings(version), sensorReader.getSensorNames());
            case "DescribeSensor" -> sensorReader.getSensor(required(request, "procedure"));
            case "GetObservation" -> getObservation(request, version);
            case "GetFeatureOfInterest" -> getFeatureOfInterest(request, version);
            // Requests for any operation other than these four are rejected here. Constellation's
            // SOS worker also answers GetResult and transactional operations such as
            // RegisterSensor and InsertObservation.
            default -> throw new CstlServiceException("The operation " + operation + " is not supported", OWSExceptionCode.OPERATION_NOT_SUPPORTED, "request");
        };
    }

    private Object getObservation(final KvpRequest request, final String version) throws CstlServiceException {
        final ObservationFilterReader filter = (ObservationFilterReader) omFactory.cloneObservationFilter(filterTemplate);
        final ResponseModeType mode;
        try {
            mode = ResponseModeType.fromValue(Objects.requireNonNullElse(request.getParameter("responseMode"), "inline"));
        } catch (IllegalArgumentException ex) {
            throw invalid("Unknown response mode", "responseMode");
        }
        final String responseFormat = Objects.requireNonNullElse(request.getParameter("responseFormat"), "text/xml");
        filter.initFilterObservation(mode, null);
        applyParameters(filter, request, observationReader.getObservationOfferings(version), true);
        filter.setResponseFormat(responseFormat);
        final String decimation = request.getParameter("decimation");
        if (decimation != null) {
            filter.setDecimation(decimation);
        }
        final String serviceURL = request.getRequestURL();
        if (mode == ResponseModeType.OUT_OF_BAND) {
            return filter.getOutOfBandResults(version, serviceURL, true);
        }
        if (responseFormat.contains("application/netcdf")) {
            return filter.getOutOfBandResults(version, serviceURL, false);
        }
        return Normalizer.normalizeDocument(version, SOSXmlFactory.buildGetObservationResponse(version, "collection-1", null, filter.getObservations(version)));
    }

    private Object getFeatureOfInterest(final KvpRequest request, final String version) throws CstlServiceException {
        final ObservationFilterReader filter = (ObservationFilterReader) omFactory.cloneObservationFilter(filterTemplate);
        final List<ObservationOffering> offerings = observationReader.getObservationOfferings(version);
        filter.initFilterGetFeatureOfInterest(offerings);
        applyParameters(filter, request, offerings, false);
        return new FeatureCollectionType("foi-collection", filter.filterFeatures(version));
    }

    // procedure, offering (GetObservation only), observedProperty, eventTime, bbox: in that order
    private static void applyParameters(final ObservationFilter filter, final KvpRequest request,
            final List<ObservationOffering> offerings, final boolean withOffering) throws CstlServiceException {
        final String procedure = request.getParameter("procedure");
        if (procedure != null) {
            filter.setProcedure(Arrays.asList(procedure.split(",")), offerings);
        }
        final String offering = request.getParameter("offering");
        if (withOffering && offering != null) {
            final List<ObservationOffering> selected = new ArrayList<>();
            for (final String offeringId : offering.split(",")) {
                selected.add(offerings.stream().filter(o -> o.getId().equals(offeringId)).findFirst()
                        .orElseThrow(() -> invalid("Unknown offering: " + offeringId, "offering")));
            }
            filter.setOfferings(selected);
        }
        final String observedProperty = request.getParameter("observedProperty");
        if (observedProperty != null) {
            filter.setObservedProperties(Arrays.asList(observedProperty.split(",")));
        }
        final String eventTime = request.getParameter("eventTime");
        if (eventTime != null) {
            applyTime(filter, eventTime);
        }
        final String bbox = request.getParameter("bbox");
        if (bbox != null) {
            filter.setBoundingBox(parseBbox(bbox));
        }
    }

    private static void applyTime(final ObservationFilter filter, final String eventTime) throws CstlServiceException {
        // optional "TM_<operator>:" prefix, then T or T1/T2
        final int colon = eventTime.indexOf(':');
        final boolean prefixed = eventTime.startsWith("TM_") && colon > 0;
        final String value = prefixed ? eventTime.substring(colon + 1) : eventTime;
        final int slash = value.indexOf('/');
        final Object time = slash < 0 ? new TimeInstantType("time-1", value)
                                      : new TimePeriodType("time-1", value.substring(0, slash), value.substring(slash + 1));
        final String operator = prefixed ? eventTime.substring(0, colon) : (slash < 0 ? "TM_Equals" : "TM_During");
        switch (operator) {
            case "TM_Before" -> filter.setTimeBefore(time);
            case "TM_After" -> filter.setTimeAfter(time);
            case "TM_Equals" -> filter.setTimeEquals(time);
            case "TM_During" -> filter.setTimeDuring(time);
            default -> throw invalid("Unknown time operator: " + operator, "eventTime");
        }
    }

    private static Envelope parseBbox(final String bbox) throws CstlServiceException {
        // minLon,minLat,maxLon,maxLat[,minZ,maxZ]
        final String[] values = bbox.split(",");
        if (values.length != 4 && values.length != 6) {
            throw invalid("The bbox needs 4 or 6 values", "bbox");
        }
        final int[] lowerIndex = {0, 1, 4};
        final int[] upperIndex = {2, 3, 5};
        final double[] lower = new double[values.length / 2];
        final double[] upper = new double[lower.length];
        try {
            for (int i = 0; i < lower.length; i++) {
                lower[i] = Double.parseDouble(values[lowerIndex[i]]);
                upper[i] = Double.parseDouble(values[upperIndex[i]]);
            }
        } catch (NumberFormatException ex) {
            throw invalid("The bbox holds a value that is not a number", "bbox");
        }
        return new Envelope(lower, upper);
    }

    private static String required(final KvpRequest request, final String name) throws CstlServiceException {
        final String value = request.getParameter(name);
        if (value == null) {
            throw new CstlServiceException("The parameter " + name + " must be specified", OWSExceptionCode.MISSING_PARAMETER_VALUE, name);
        }
        return value;
    }

    private static CstlServiceException invalid(final String message, final String locator) {
        return new CstlServiceException(message, OWSExceptionCode.INVALID_PARAMETER_VALUE, locator);
    }

    public void destroy() {
        observationReader.destroy();
        sensorReader.destroy();
    }
}
