/*
 * Tests the SOS data source factory against the test configuration directory: type matching
 * regardless of case, which sensor reader the parameters select, and creating then cloning an
 * observation filter. The class-level setup points the configuration at
 * src/test/resources/oceanotron and creates the download directory before any test runs, since the
 * filter test uses that directory.
 */
package fr.lorlerex.frontdesk.sos.io;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.constellation.configuration.ConfigDirectory;
import org.constellation.configuration.DataSourceType;
import org.constellation.sos.io.ObservationFilter;
import org.constellation.ws.CstlServiceException;
import org.junit.BeforeClass;
import org.junit.Test;

public class SOSFactoryTest {

    /**
     * A fresh factory per test instance; the tests share only the static configuration.
     */
    private final SOSFactory factory = new SOSFactory();

    @BeforeClass
    public static void config() {
        ConfigDirectory.setConfigDirectory(new File("src/test/resources/oceanotron").getAbsoluteFile());
        new File("target/test-download").mkdirs();
    }

    @Test
    public void matchesOceanotronInAnyCase() {
        assertTrue(factory.factoryMatchType(new DataSourceType("oceanotron")));
        assertTrue(factory.factoryMatchType(new DataSourceType("OceanoTRON")));
        assertFalse(factory.factoryMatchType(new DataSourceType("filesystem")));
    }

    @Test
    public void createsFiltersAndSensorReaders() throws Exception {
        final Map<String, Object> params = new HashMap<>();
        try {
            // Without a dataRepository parameter, creating a filter must fail with
            // CstlServiceException.
            factory.getObservationFilter(null, null, params);
            fail();
        } catch (CstlServiceException expected) {
        }
        // With no sensors entry the SensorML reader is chosen; "none" switches to the empty
        // reader.
        assertTrue(factory.getSensorReader(null, null, params) instanceof SMLReader);
        params.put("sensors", "none");
        assertTrue(factory.getSensorReader(null, null, params) instanceof SOSEmptySensorReader);
        // Once the repository points at the directory made in setup, filter creation succeeds.
        params.put("dataRepository", "target/test-download");
        final ObservationFilter filter = factory.getObservationFilter(null, null, params);
        // The clone must be a distinct object of the filter-reader type.
        final ObservationFilter clone = factory.cloneObservationFilter(filter);
        assertTrue(clone instanceof SOSObservationFilterReader);
        assertNotSame(filter, clone);
    }
}
