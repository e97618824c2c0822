package fr.lorlerex.frontdesk.sos.io;

import fr.lorlerex.frontdesk.sos.io.AbstractOceanotronReader.PhenomenonUnit;
import fr.lorlerex.oceanotron.util.LonLatPosition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.sis.geometry.DirectPosition2D;
import org.geotoolkit.gml.xml.AbstractGeometry;
import org.geotoolkit.gml.xml.GMLXmlFactory;
import org.geotoolkit.gml.xml.LineString;
import org.geotoolkit.gml.xml.Point;
import org.geotoolkit.observation.xml.ObservationType;
import org.geotoolkit.sampling.xml.SamplingCurveType;
import org.geotoolkit.sampling.xml.SamplingPointType;
import org.geotoolkit.sml.xml.AbstractSensorML;
import org.geotoolkit.sml.xml.SensorML;
import org.geotoolkit.sml.xml.SystemType;
import org.geotoolkit.sos.xml.SOSXmlFactory;
import org.geotoolkit.swe.xml.AbstractDataRecord;
import org.geotoolkit.swe.xml.AnyScalar;
import org.geotoolkit.swe.xml.CompositePhenomenon;
import org.geotoolkit.swe.xml.DataArrayProperty;
import org.geotoolkit.swe.xml.Phenomenon;
import org.geotoolkit.swe.xml.SimpleDataRecord;
import org.geotoolkit.swe.xml.TextBlock;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opengis.geometry.DirectPosition;
import org.opengis.observation.Observation;
import org.opengis.observation.sampling.SamplingFeature;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFileWriter;

/**
 * Builders of the SOS objects (sensors, features, observations, data records) and NetCDF helpers
 * shared by the readers.
 */
public final class Utils {

    /**
     * Text encoding of the observation results, per SOS version: ',' between values, ';' after
     * each row, '.' as decimal separator.
     */
    public static final Map<String, TextBlock> TEXT_ENCODING = Map.of(
            "1.0.0", new TextBlock("encoding-1", ",", ";", "."),
            "2.0.0", new TextBlock("encoding-1", ",", ";", "."));

    // Leading fields of the data records, in the order the dump methods write the rows.
    private static final AnyScalar TIME = new AnyScalar("time", "http://www.opengis.net/def/property/OGC/0/SamplingTime", null, true);
    private static final AnyScalar LATITUDE = new AnyScalar("latitude", "latitude", "degrees_north", false);
    private static final AnyScalar LONGITUDE = new AnyScalar("longitude", "longitude", "degrees_east", false);
    private static final AnyScalar Z = new AnyScalar("z", "zLevel", "dbar", false);

    private Utils() {
    }

    /**
     * One SensorML system a procedure, keyed by the procedure.
     */
    public static Map<String, AbstractSensorML> buildSensor(final String datasetName, final List<String> procedures) {
        final Map<String, AbstractSensorML> sensors = new HashMap<>();
        for (String procedure : procedures) {
            // "ds#P1" is platform P1, a procedure without '#' names the whole dataset.
            final String platform = procedure.substring(procedure.indexOf('#') + 1);
            sensors.put(procedure, new SensorML(new SystemType(procedure, procedure, "Platform " + platform + " of dataset " + datasetName)));
        }
        return sensors;
    }

    public static SamplingFeature buildSamplingPoint(final String version, final String id, final String name, final String description,
            final String sampledFeature, final Point geometry, final List<String> phenNames, final String procedure, final Object time) {
        return new SamplingPointType(id, name, description, sampledFeature, geometry, phenNames, procedure, time);
    }

    public static SamplingFeature buildSamplingCurve(final String version, final String id, final String name, final String description,
            final String sampledFeature, final LineString geometry, final List<String> phenNames, final String procedure, final Object time) {
        return new SamplingCurveType(id, name, description, sampledFeature, geometry, phenNames, procedure, time);
    }

    /**
     * The observation and its feature of interest (a sampling curve for a line, a sampling point
     * otherwise), both on the time of the bound. The envelope comes from the bound too.
     */
    public static Observation buildObservation(final String version, final String id, final String name, final String description,
            final String sampledFeature, final Phenomenon phenomenon, final String procedure, final DataArrayProperty result,
            final Bound bound, final AbstractGeometry geometry) {
        final Object time = bound.getTimeObject(version);
        final List<String> phenNames = new ArrayList<>();
        if (phenomenon instanceof CompositePhenomenon) {
            for (Phenomenon component : ((CompositePhenomenon) phenomenon).getComponent()) {
                phenNames.add(component.getName());
            }
        } else {
            phenNames.add(phenomenon.getName());
        }
        final SamplingFeature feature;
        if (geometry instanceof LineString) {
            feature = buildSamplingCurve(version, id, name, description, sampledFeature, (LineString) geometry, phenNames, procedure, time);
        } else {
            feature = buildSamplingPoint(version, id, name, description, sampledFeature, (Point) geometry, phenNames, procedure, time);
        }
        return new ObservationType(id, name, description, time, procedure, phenomenon, feature, result, bound.getEnvelope());
    }

    /**
     * Rows: z, then the phenomena.
     */
    public static AbstractDataRecord getDataRecordProfile(final String version, final List<PhenomenonUnit> phenomenons) {
        return buildDataRecord(phenomenons, Z);
    }

    /**
     * Rows: time, then the phenomena.
     */
    public static AbstractDataRecord getDataRecordTimeSeries(final String version, final List<PhenomenonUnit> phenomenons) {
        return buildDataRecord(phenomenons, TIME);
    }

    /**
     * Rows: time, latitude, longitude, z, then the phenomena.
     */
    public static AbstractDataRecord getDataRecordTrajectory(final String version, final List<PhenomenonUnit> phenomenons) {
        return buildDataRecord(phenomenons, TIME, LATITUDE, LONGITUDE, Z);
    }

    private static AbstractDataRecord buildDataRecord(final List<PhenomenonUnit> phenomenons, final AnyScalar... axes) {
        final List<AnyScalar> fields = new ArrayList<>(Arrays.asList(axes));
        for (PhenomenonUnit phenomenon : phenomenons) {
            fields.add(new AnyScalar(phenomenon.phenomenon.getShortName(), phenomenon.phenomenon.getStandardName(), phenomenon.unit, false));
        }
        return new SimpleDataRecord("dataRecord-1", fields);
    }

    /**
     * The observed phenomenon, or a composite of them when there are several (or none).
     */
    public static Phenomenon getPhenomenon(final String version, final List<String> phenNames) {
        if (phenNames.size() == 1) {
            return new Phenomenon(phenNames.get(0), phenNames.get(0));
        }
        final List<Phenomenon> components = new ArrayList<>();
        for (String phenName : phenNames) {
            components.add(new Phenomenon(phenName, phenName));
        }
        return new CompositePhenomenon("composite-phenomenon", "composite-phenomenon", components);
    }

    /**
     * Longitude as x, latitude as y.
     */
    public static LineString buildLineString(final String version, final List<LonLatPosition> positions) {
        final List<DirectPosition> points = new ArrayList<>();
        for (LonLatPosition position : positions) {
            points.add(new DirectPosition2D(position.getLongitude(), position.getLatitude()));
        }
        return GMLXmlFactory.buildLineString(SOSXmlFactory.getGMLVersion(version), "line-1", points);
    }

    public static AbstractGeometry buildCurve(final String version, final List<LonLatPosition> positions) {
        return buildLineString(version, positions);
    }

    /**
     * Writes the characters of value in row 0 of the array.
     */
    public static void fillCharArray(final ArrayChar.D2 array, final String value) {
        for (int i = 0; i < value.length(); i++) {
            array.set(0, i, value.charAt(i));
        }
    }

    public static void write(final NetcdfFileWriter writer, final String varName, final int[] origin, final Array data)
            throws IOException, InvalidRangeException {
        writer.write(writer.findVariable(varName), origin, data);
    }

    /**
     * ISO-8601 text as a UTC date; text without an offset is read as UTC.
     */
    public static DateTime getDate(final String iso) {
        return new DateTime(iso, DateTimeZone.UTC);
    }
}
