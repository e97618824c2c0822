/*
 * End-to-end tests of the SOS service against the test configuration. Each test builds a key-value
 * request, passes it to the shared static service and inspects the returned entity: a typed object
 * such as capabilities, SensorML or an exception report, text rendered by the response writer, a
 * file, or a download URL. Observation answers are reduced by a regex over the XML to "id=values"
 * strings so expected rows compare as plain text. The reload test swaps the configuration
 * directory and restores it in a finally block, so later tests see the original four datasets.
 */
package fr.lorlerex.oceanotron.frontdesk.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fr.lorlerex.oceanotron.events.OceanotronReloadEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.swing.SwingUtilities;
import javax.ws.rs.core.MediaType;

import org.bushe.swing.event.EventBus;
import org.constellation.configuration.ConfigDirectory;
import org.constellation.ws.KvpRequest;
import org.geotoolkit.ows.xml.ExceptionReport;
import org.geotoolkit.sml.xml.SensorML;
import org.geotoolkit.sos.xml.Capabilities;
import org.geotoolkit.sos.xml.ObservationOffering;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.nc2.NetcdfFile;

public class SOSServiceTest {

    /**
     * Absolute once, so the reload test can point elsewhere and restore exactly this directory.
     */
    private static final File CONFIG = new File("src/test/resources/oceanotron").getAbsoluteFile();

    /**
     * All eight procedures in sorted order; tests sort the service's lists before comparing
     * against it.
     */
    private static final List<String> SENSORS = List.of("argo#P1", "argo#P2", "gliders#G1", "gliders#G2",
            "moorings#M1", "moorings#M2", "stations#S1", "stations#S2");

    /**
     * Expected inline values of profile prof1: rows end with a semicolon and fields are
     * comma-separated.
     */
    private static final String PROF1 = "10.0,31.0,11.0;20.0,32.0,12.0;30.0,33.0,13.0;";

    // held strongly: the EventBus keeps weak references to its subscribers
    private static SOSService service;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void createService() throws Exception {
        service = new SOSService();
        ConfigDirectory.setConfigDirectory(CONFIG);
        // The out-of-band test polls this directory for the file the service writes.
        new File("target/test-download").mkdirs();
    }

    private static Object request(final String serviceId, final String... keyValues) {
        // Copied into a HashMap because Map.of is immutable; every request carries service=SOS
        // before the pairs are added.
        final Map<String, String> params = new HashMap<>(Map.of("service", "SOS"));
        // keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // getEntity unwraps the response; each test casts it to the type its request returns.
        return service.treatIncomingRequest(new KvpRequest(serviceId, params, "http://localhost:8080/SOS/" + serviceId)).getEntity();
    }

    private static Object getObservation(final String... keyValues) {
        // Prepends request=GetObservation to the given pairs and sends them to the default
        // service.
        return request("default", Stream.concat(Stream.of("request", "GetObservation"), Stream.of(keyValues)).toArray(String[]::new));
    }

    private static String text(final Object entity, final MediaType type) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes the entity with SOSResponseWriter in the given media type; generic type,
        // annotations and headers are passed as null.
        new SOSResponseWriter().writeTo(entity, entity.getClass(), null, null, type, null, out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** "observationId=rows|..." of the inline XML answer, or the report's message. */
    private static String rows(final String... keyValues) throws IOException {
        final Object entity = getObservation(keyValues);
        // A report is returned as its message, so a test compares either outcome with one string.
        if (entity instanceof ExceptionReport) {
            return message(entity);
        }
        // DOTALL lets .*? cross lines between an observation's id and its values; being lazy, it
        // stops at the first swe:values after each id, so each observation pairs with its own
        // values.
        final Matcher m = Pattern.compile("om:Observation gml:id=\"([^\"]+)\".*?<swe:values>([^<]*)<", Pattern.DOTALL)
                .matcher(text(entity, MediaType.TEXT_XML_TYPE));
        final StringJoiner rows = new StringJoiner("|");
        // Observations join with "|", for example two series give
        // "moorings#ser1=...;|moorings#ser2=...;".
        while (m.find()) {
            rows.add(m.group(1) + '=' + m.group(2));
        }
        return rows.toString();
    }

    private static String message(final Object entity) {
        // Any entity other than an ExceptionReport throws ClassCastException here.
        return ((ExceptionReport) entity).getMessage();
    }

    private static Capabilities capabilities(final String serviceId) {
        // Throws ClassCastException if the service answers with an exception report instead.
        return (Capabilities) request(serviceId, "request", "GetCapabilities");
    }

    private static List<String> sorted(final Stream<String> names) {
        // Sorting makes comparisons independent of the order in which the service lists
        // procedures.
        return names.sorted().collect(Collectors.toList());
    }

    // the EventBus delivers on the Swing event thread: wait until it has run the restart
    private static void reload() throws Exception {
        EventBus.publish(new OceanotronReloadEvent());
        // An empty task queued after the publish runs only once the earlier handler has finished,
        // so this call blocks until the restart is done.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void getCapabilitiesListsOfferingsAndSensors() {
        final Capabilities caps = capabilities("default");
        // Offerings keep the configured dataset order, not alphabetical order.
        assertEquals(List.of("argo", "moorings", "gliders", "stations"), caps.getOfferings().stream().map(ObservationOffering::getId).collect(Collectors.toList()));
        assertEquals(List.of("argo#P1", "argo#P2"), caps.getOfferings().get(0).getProcedures());
        // All offerings' procedures together equal the full sorted list, so each sensor appears in
        // exactly one offering.
        assertEquals(SENSORS, sorted(caps.getOfferings().stream().flatMap(o -> o.getProcedures().stream())));
        for (final ObservationOffering offering : caps.getOfferings()) {
            // Every dataset reports the same two properties, in this order.
            assertEquals(List.of("sea_water_salinity", "sea_water_temperature"), offering.getObservedProperties());
        }
        assertEquals(SENSORS, sorted(caps.getProcedures().stream()));
    }

    @Test
    public void describeSensorAnswersTheSystemOrRefusesAnUnknownId() {
        assertEquals("argo#P1", ((SensorML) request("default", "request", "DescribeSensor", "procedure", "argo#P1")).getMember().getId());
        // An unknown sensor in a known dataset is refused with InvalidParameterValue, located at
        // the procedure parameter.
        final ExceptionReport report = (ExceptionReport) request("default", "request", "DescribeSensor", "procedure", "argo#P9");
        assertEquals("InvalidParameterValue", report.getCode());
        assertEquals("procedure", report.getLocator());
    }

    @Test
    public void profileRowsByPlatformDepthBoxAndProperty() throws IOException {
        assertEquals("argo#prof1=" + PROF1, rows("procedure", "argo#P1"));
        // Six numbers add a depth range to the box: only the middle row, at z 20, lies between 15
        // and 25.
        assertEquals("argo#prof1=20.0,32.0,12.0;", rows("offering", "argo", "bbox", "-15,30,0,60,15,25"));
        // Selecting one property drops the other value column; z stays first in each row.
        assertEquals("argo#prof1=10.0,11.0;20.0,12.0;30.0,13.0;", rows("procedure", "argo#P1", "observedProperty", "sea_water_temperature"));
    }

    @Test
    public void timeSeriesRowsByEventTime() throws IOException {
        // TM_After includes the bound instant itself, and a series with no rows after it is left
        // out entirely.
        assertEquals("moorings#ser1=2024-02-05T00:00:00.000Z,38.0,18.0;2024-02-06T00:00:00.000Z,39.0,19.0;",
                rows("offering", "moorings", "eventTime", "TM_After:2024-02-05T00:00:00Z"));
        // TM_Before a noon instant keeps only each series' first, midnight row.
        assertEquals("moorings#ser1=2024-02-01T00:00:00.000Z,34.0,14.0;|moorings#ser2=2024-02-01T00:00:00.000Z,44.0,24.0;",
                rows("offering", "moorings", "eventTime", "TM_Before:2024-02-01T12:00:00Z"));
        // A plain start/end period includes both ends, giving two rows for each series.
        assertEquals("moorings#ser1=2024-02-02T00:00:00.000Z,35.0,15.0;2024-02-03T00:00:00.000Z,36.0,16.0;"
                + "|moorings#ser2=2024-02-02T00:00:00.000Z,45.0,25.0;2024-02-03T00:00:00.000Z,46.0,26.0;",
                rows("offering", "moorings", "eventTime", "2024-02-02T00:00:00Z/2024-02-03T00:00:00Z"));
    }

    @Test
    public void trajectoryPointsInsideTheBox() throws IOException {
        // Only the trajectory points whose position lies in the box are kept, not the whole
        // trajectory.
        assertEquals("gliders#traj1=2024-03-01T00:00:00.000Z,41.0,1.0,10.0,37.0,17.0;2024-03-01T01:00:00.000Z,42.0,2.0,20.0,38.0,18.0;",
                rows("offering", "gliders", "bbox", "0,40,2.5,50"));
    }

    @Test
    public void pointsOfADatasetAndOfOneTime() throws IOException {
        final String st1 = "stations#st1=2024-04-01T00:00:00.000Z,30.5,10.5;";
        // A bare dataset name as procedure selects all its stations, each point as a separate
        // observation.
        assertEquals(st1 + "|stations#st2=2024-04-02T00:00:00.000Z,40.5,20.5;", rows("procedure", "stations"));
        // A single instant matches only the point at exactly that time.
        assertEquals(st1, rows("procedure", "stations", "eventTime", "2024-04-01T00:00:00Z"));
    }

    @Test
    public void decimationKeepsTheEndsAndTheSpike() throws IOException {
        // LTTB;3 cuts ser1 from six rows to three: both ends plus the 60.0 spike; ser2 already has
        // three rows and comes back unchanged.
        assertEquals("moorings#ser1=2024-02-01T00:00:00.000Z,34.0,14.0;2024-02-04T00:00:00.000Z,60.0,17.0;2024-02-06T00:00:00.000Z,39.0,19.0;"
                + "|moorings#ser2=2024-02-01T00:00:00.000Z,44.0,24.0;2024-02-02T00:00:00.000Z,45.0,25.0;2024-02-03T00:00:00.000Z,46.0,26.0;",
                rows("offering", "moorings", "decimation", "LTTB;3"));
    }

    @Test
    public void jsonAnswer() throws IOException {
        final String json = text(getObservation("procedure", "argo#P1", "responseFormat", "application/json"), MediaType.APPLICATION_JSON_TYPE);
        // The JSON form uses dotted names where the XML uses prefixes, and carries the same values
        // string.
        assertTrue(json, json.startsWith("{\"om.ObservationCollection\""));
        assertTrue(json, json.contains("\"swe.values\":\"" + PROF1 + '"'));
    }

    @Test
    public void netcdfFileOrZipOfFiles() throws Exception {
        // One dataset comes back as a single NetCDF file, which the test deletes afterward.
        final File nc = (File) getObservation("responseFormat", "application/netcdf", "offering", "argo");
        try (NetcdfFile file = NetcdfFile.open(nc.getPath())) {
            final Array temp = file.findVariable("TEMP").read();
            assertEquals(22.0, temp.getDouble(temp.getIndex().set(1, 1)), 0);
            final ArrayChar ids = (ArrayChar) file.findVariable("profile").read();
            assertEquals("prof1", ids.getString(0));
            assertEquals("prof2", ids.getString(1));
            // Every variable named in TEMP's coordinates attribute must exist in the file, so
            // readers can resolve it.
            for (String name : file.findVariable("TEMP").findAttribute("coordinates").getStringValue().split(" ")) {
                assertNotNull(name, file.findVariable(name));
            }
        } finally {
            nc.delete();
        }
        final File points = (File) getObservation("responseFormat", "application/netcdf", "offering", "stations");
        try (NetcdfFile file = NetcdfFile.open(points.getPath())) {
            // The point dataset holds its identifiers in obs rather than in profile.
            final ArrayChar ids = (ArrayChar) file.findVariable("obs").read();
            assertEquals("st2", ids.getString(1));
            assertEquals(20.5, file.findVariable("TEMP").read().getDouble(1), 0);
            assertEquals(2.0, file.findVariable("zLevel").read().getDouble(1), 0);
        } finally {
            points.delete();
        }
        // Two datasets in one request yield a zip holding exactly two .nc entries and nothing
        // else.
        final File zip = (File) getObservation("responseFormat", "application/netcdf", "procedure", "argo,moorings");
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(2, z.stream().filter(e -> e.getName().endsWith(".nc")).count());
            assertEquals(2, z.size());
        } finally {
            zip.delete();
        }
    }

    @Test
    public void outOfBandAnswersAUrlThenWritesTheFile() throws Exception {
        // In out-of-band mode the answer is a URL string returned at once, and the file is written
        // afterward.
        final String url = (String) getObservation("procedure", "argo#P1", "responseMode", "out-of-band", "responseFormat", "text/xml");
        final String prefix = "http://localhost:8080/download/";
        // The file name starts with the dataset name and ends with the format's extension.
        assertTrue(url, url.startsWith(prefix + "argo-") && url.endsWith(".xml"));
        final Path file = new File("target/test-download", url.substring(prefix.length())).toPath();
        String content = "";
        // Polls up to 100 times at 100 ms, about ten seconds, until the closing tag shows the file
        // is complete.
        for (int i = 0; i < 100 && !content.contains("</om:ObservationCollection>"); i++) {
            Thread.sleep(100);
            content = Files.exists(file) ? Files.readString(file) : "";
        }
        assertTrue(content, content.contains("</om:ObservationCollection>") && content.contains(PROF1));
        Files.delete(file);
    }

    @Test
    public void featuresOfInterestInTheBoxAndTheFetchLimit() throws IOException {
        // Only features with a position in this four-number box are listed, one each from three
        // datasets.
        final String xml = text(request("default", "request", "GetFeatureOfInterest", "bbox", "-35,25,2.5,45"), MediaType.TEXT_XML_TYPE);
        final Matcher m = Pattern.compile("<sa:(Sampling\\w+) gml:id=\"([^\"]+)\"").matcher(xml);
        final StringJoiner features = new StringJoiner(" ");
        while (m.find()) {
            features.add(m.group(1) + ':' + m.group(2));
        }
        // Fixed-position features are SamplingPoint; the trajectory is a SamplingCurve.
        assertEquals("SamplingPoint:argo#prof1 SamplingPoint:moorings#ser1 SamplingCurve:gliders#traj1", features.toString());
        // The curve's positions appear as one space-separated list, two numbers per point.
        assertTrue(xml, xml.contains("1.0 41.0 2.0 42.0<"));
        // The small service limits how many features it fetches, so an unfiltered request is
        // refused; narrowing to one procedure stays under the limit.
        assertTrue(message(request("small", "request", "GetFeatureOfInterest")).startsWith("Too many results"));
        assertTrue(text(request("small", "request", "GetFeatureOfInterest", "procedure", "stations#S1"), MediaType.TEXT_XML_TYPE).contains("gml:id=\"stations#st1\""));
    }

    @Test
    public void reloadRestartsTheWorkersOnTheNewConfiguration() throws Exception {
        final Path dir = tmp.getRoot().toPath();
        // Copies the configuration into a temporary folder so the datasets file can be edited
        // without touching the test resources; skip(1) drops the root, and walk lists each
        // directory before its files.
        try (Stream<Path> files = Files.walk(CONFIG.toPath()).skip(1)) {
            for (final Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, dir.resolve(CONFIG.toPath().relativize(p).toString()));
            }
        }
        ConfigDirectory.setConfigDirectory(dir.toFile());
        try {
            final Path datasets = dir.resolve("datasets.properties");
            // Leaves only argo in the frontdesk.SOS list.
            Files.writeString(datasets, Files.readString(datasets).replace("frontdesk.SOS=argo,moorings,gliders,stations", "frontdesk.SOS=argo"));
            // Before the reload the running service still reports all eight sensors: editing the
            // file alone changes nothing.
            assertEquals(SENSORS, sorted(capabilities("default").getProcedures().stream()));
            reload();
            final Capabilities caps = capabilities("default");
            assertEquals(List.of("argo#P1", "argo#P2"), sorted(caps.getProcedures().stream()));
            assertEquals(1, caps.getOfferings().size());
        } finally {
            // Restores the original directory and reloads again, so later tests see all four
            // datasets even when an assertion failed.
            ConfigDirectory.setConfigDirectory(CONFIG);
            reload();
        }
    }

    @Test
    public void emptySensorReader() {
        // The nosensor service uses the empty sensor reader: DescribeSensor is refused as an
        // unsupported operation and capabilities list no procedures.
        final ExceptionReport report = (ExceptionReport) request("nosensor", "request", "DescribeSensor", "procedure", "argo#P1");
        assertEquals("OperationNotSupported", report.getCode());
        assertEquals("request", report.getLocator());
        assertTrue(capabilities("nosensor").getProcedures().isEmpty());
    }

    @Test
    public void unsupportedFiltersAndEmptyResultsAnswerReports() {
        // A filter the service cannot handle comes back as a report message rather than an
        // exception.
        assertEquals("time during is not supported for time instant.", message(getObservation("offering", "moorings", "eventTime", "TM_During:2024-02-01T00:00:00Z")));
        assertEquals("time equals is not yet supported for time period.",
                message(getObservation("offering", "moorings", "eventTime", "TM_Equals:2024-02-01T00:00:00Z/2024-02-02T00:00:00Z")));
        // An unknown dataset prefix in the procedure is reported by name.
        assertEquals("Unknow dataset: nowhere", message(getObservation("procedure", "nowhere#X", "eventTime", "2024-01-01T00:00:00Z")));
        // A NetCDF request that matches nothing gives a report, not an empty file.
        assertEquals("no features matching the criteria.",
                message(getObservation("responseFormat", "application/netcdf", "offering", "argo", "eventTime", "2000-01-01T00:00:00Z")));
    }
}
