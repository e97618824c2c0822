/*
 * Runs queries through the session manager against the "argo" (profiles) and "gliders"
 * (trajectories) test datasets, and checks which features come back and what they contain. A
 * class-wide setup points ConfigDirectory at the test resources before any test runs. The run
 * helper initialises the session taken from ServiceLocator with a QueryVO and then pulls features
 * one at a time, so init must come before the pulls. The tests cover feature-level criteria,
 * record-level criteria that trim data, parameter selection, failures for unknown names, and
 * dataset metadata.
 */
package fr.lorlerex.oceanotron.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.dataset.types.FeatureType;
import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.ocsml.FeatureResponseVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronProfileFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronTrajectoryFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.Status;
import fr.lorlerex.oceanotron.valueObject.query.CriteriaSetVO;
import fr.lorlerex.oceanotron.valueObject.query.Operator;
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;
import fr.lorlerex.oceanotron.valueObject.utils.CodeVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.constellation.configuration.ConfigDirectory;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.Test;

public class SessionManagerTest {

    private static final List<String> NONE = List.of();

    /**
     * Runs once before all tests. Because the stub keeps the folder in a static field, the setting
     * holds for every test in the JVM.
     */
    @BeforeClass
    public static void config() {
        ConfigDirectory.setConfigDirectory(new File("src/test/resources/oceanotron").getAbsoluteFile());
    }

    /**
     * Builds one criterion from a name, operator and value. The value may be null, as the null
     * EQUAL case further down relies on.
     */
    private static CriteriaSetVO crit(final String name, final Operator operator, final Object value) {
        final CriteriaSetVO criterion = new CriteriaSetVO();
        criterion.setCriteriaName(name);
        criterion.setOperator(operator);
        criterion.setValue(value);
        return criterion;
    }

    private static DateTime date(final String text) {
        return new DateTime(text, DateTimeZone.UTC);
    }

    /**
     * The spatiotemporal criteria, value criteria and selected parameter names fill the first
     * three lists of the QueryVO; the fourth list is always empty here.
     */
    private static List<AbstractFeature> run(final String dataset, final List<?> spatiotemporal, final List<?> values,
            final List<String> selected) throws ManagerException {
        final SessionManager session = ServiceLocator.instance().getSessionManager();
        // Copies each argument into a new ArrayList, so the QueryVO receives mutable lists rather
        // than the immutable List.of ones. Calling init again on each run replaces the previous
        // query.
        session.init(new QueryVO(new ArrayList<>(spatiotemporal), new ArrayList<>(values), new ArrayList<>(selected), new ArrayList<>()), dataset);
        final List<AbstractFeature> features = new ArrayList<>();
        // Pulls responses until one has status COMPLETED, and never adds that final response's
        // feature. The 50-feature cap ends the loop even if COMPLETED never arrives. Example: two
        // matching features take three calls and yield a list of size 2.
        for (FeatureResponseVO r = session.getNextFeatureFromChainProcess(); r.getStatus() != Status.COMPLETED && features.size() < 50;
                r = session.getNextFeatureFromChainProcess()) {
            features.add(r.getFeature());
        }
        return features;
    }

    private static List<String> ids(final List<AbstractFeature> features) {
        return features.stream().map(AbstractFeature::getId).collect(Collectors.toList());
    }

    private static List<Object> values(final RecordVO record) {
        return record.getMeasureVOs().stream().map(MeasureVO::getValue).collect(Collectors.toList());
    }

    @Test
    public void perFeatureCriteriaKeepOrDropWholeFeatures() throws Exception {
        // The z criterion name for profiles follows the "feature.record.<code>.value" pattern,
        // which the TEMP selection in a later test also uses.
        assertEquals("feature.record.z.value", CodeVO.spatioTempCode.z.getCriteriaName(FeatureType.PROFILE));
        final String time = CodeVO.spatioTempCode.t.getCriteriaName(FeatureType.PROFILE);
        final List<AbstractFeature> after = run("argo", List.of(crit(time, Operator.GREATER_EQUAL, date("2024-01-02T00:00:00Z"))), NONE, NONE);
        assertEquals(List.of("prof2"), ids(after));
        // The time criterion keeps or drops a profile as a whole: prof2 still has all three depth
        // values (10, 20, 30).
        assertEquals(List.of(10.0, 20.0, 30.0), values(((OceanotronProfileFeatureVO) after.get(0)).getZValues()));
        // A criterion on the platform_number attribute goes in the value-criteria list, not the
        // spatiotemporal one, and selects the same single profile.
        assertEquals(List.of("prof2"), ids(run("argo", NONE, List.of(crit("feature.platform_number", Operator.EQUAL, "P2")), NONE)));
        // An EQUAL criterion with a null value filters nothing: both profiles come back.
        assertEquals(List.of("prof1", "prof2"), ids(run("argo", List.of(crit(time, Operator.EQUAL, null)), NONE, NONE)));
    }

    @Test
    public void perRecordCriteriaTrimEveryListAndDropEmptyFeatures() throws Exception {
        // These are record-level criteria (longitude >= 2.0 and time <= 02:00), which keep only
        // the records that satisfy both.
        final List<AbstractFeature> features = run("gliders", List.of(
                crit(CodeVO.spatioTempCode.x.getCriteriaName(FeatureType.TRAJECTORY), Operator.GREATER_EQUAL, 2.0),
                crit(CodeVO.spatioTempCode.t.getCriteriaName(FeatureType.TRAJECTORY), Operator.LESS_EQUAL, date("2024-03-01T02:00:00Z"))),
                NONE, NONE);
        // Only traj1 remains, so a trajectory left with no matching record is dropped.
        assertEquals(List.of("traj1"), ids(features));
        final OceanotronTrajectoryFeatureVO traj = (OceanotronTrajectoryFeatureVO) features.get(0);
        // Time, location, depth and temperature are all trimmed to the same two records. Example:
        // 01:00 and 02:00 pair with longitudes 2.0 and 3.0, depths 20 and 30, and temperatures 18
        // and 19.
        assertEquals(List.of(date("2024-03-01T01:00:00Z"), date("2024-03-01T02:00:00Z")), values(traj.getTimeValues()));
        assertEquals(List.of("2.0,42.0", "3.0,43.0"), traj.getLocationValues().getMeasureVOs().stream()
                .map(m -> ((LonLatPosition) m.getValue()).getLongitude() + "," + ((LonLatPosition) m.getValue()).getLatitude())
                .collect(Collectors.toList()));
        assertEquals(List.of(20.0, 30.0), values(traj.getZValues()));
        assertEquals(List.of(18.0, 19.0), values(traj.getRecordVOs().get("sea_water_temperature")));
    }

    @Test
    public void selectedParametersRestrictPhenomena() throws Exception {
        // Selects x, y, t and the platform_number attribute but no phenomenon. With that selection
        // both phenomena stay in the phenomenon map and in the records.
        final List<String> selected = new ArrayList<>();
        for (CodeVO.spatioTempCode code : List.of(CodeVO.spatioTempCode.x, CodeVO.spatioTempCode.y, CodeVO.spatioTempCode.t)) {
            selected.add(code.getCriteriaName(FeatureType.TRAJECTORY));
        }
        selected.add(CodeVO.getFeatureCoreAttributeCriteriaName("platform_number"));
        final Set<String> both = Set.of("sea_water_temperature", "sea_water_salinity");
        AbstractFeature feature = run("gliders", NONE, NONE, selected).get(0);
        assertEquals(both, feature.getPhenomenonsAsMap().keySet());
        assertEquals(both, feature.getRecordVOs().keySet());
        // Adding the TEMP record parameter narrows both the phenomenon map and the records to
        // sea_water_temperature only.
        selected.add("feature.record.TEMP.value");
        feature = run("gliders", NONE, NONE, selected).get(0);
        assertEquals(Set.of("sea_water_temperature"), feature.getPhenomenonsAsMap().keySet());
        assertEquals(Set.of("sea_water_temperature"), feature.getRecordVOs().keySet());
    }

    @Test
    public void unknownDatasetOrFrontDeskFails() {
        try {
            run("nope", NONE, NONE, NONE);
            fail();
        } catch (ManagerException expected) {
        }
        try {
            DataSetManager.getInstance().getFrontDesksDefinition("WFS");
            fail();
        } catch (ManagerException expected) {
        }
    }

    @Test
    public void metadataListsDistinctPlatformsAndPhenomena() throws Exception {
        // The metadata comes straight from the session manager without any query. It lists each
        // platform once, in order P1 then P2, along with both phenomena of the argo dataset.
        final var metadata = ServiceLocator.instance().getSessionManager().getDataSetFeaturesCollectionMetadatas("argo");
        assertEquals(List.of("P1", "P2"), metadata.getPlatforms());
        assertEquals(Set.of("sea_water_temperature", "sea_water_salinity"), metadata.getPhenomenonsAsMap().keySet());
    }
}
