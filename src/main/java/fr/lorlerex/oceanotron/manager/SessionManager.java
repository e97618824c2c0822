/*
 * Serves the features of one dataset in two steps. First, init reads the dataset's CSV, groups the
 * rows into features by id, filters them against the query and stores the features that survive.
 * Then getNextFeatureFromChainProcess returns those stored features one per call. The feature list
 * and the cursor are instance state, so a new init discards the previous results and restarts the
 * cursor. The metadata request reads the file on its own and leaves that state untouched.
 */
package fr.lorlerex.oceanotron.manager;

import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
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
import fr.lorlerex.oceanotron.valueObject.query.QueryVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * One session: init selects the features of a dataset that pass a query, then
 * getNextFeatureFromChainProcess hands them one by one.
 */
public class SessionManager {

    /**
     * Axis names that may appear in a selected-parameter entry without being phenomena. They are
     * ignored so they never narrow the phenomenon selection.
     */
    private static final List<String> AXES = List.of("longitude", "latitude", "z", "time");

    private final List<AbstractFeature> features = new ArrayList<>();

    /**
     * Index of the next feature to hand out. init resets it to 0.
     */
    private int next;

    public void init(final QueryVO query, final String dataset) throws ManagerException {
        final PublishedDataSet ds = DataSetManager.getInstance().getDataSet(dataset);
        // Spatiotemporal criteria and value criteria are merged into one list, in that order, and
        // filter applies them in sequence.
        final List<CriteriaSetVO> criteria = new ArrayList<>(query.getSpatiotemporalCriteria());
        criteria.addAll(query.getValuesMeasuresCriteria());
        // Clearing happens before the file is read, so a failed read leaves the session empty
        // rather than holding features from an earlier query.
        features.clear();
        next = 0;
        // The phenomenon selection is computed once and shared by every feature built below.
        final Map<String, Phenomenon> phenomenons = select(ds.getPhenomenons(), query.getSelectedParametersCriteria());
        for (List<Map<String, Object>> rows : read(ds)) {
            final List<Map<String, Object>> kept = filter(rows, criteria);
            // A feature is dropped when its rows all fail the record criteria or when a
            // feature-level criterion rejects it.
            if (!kept.isEmpty()) {
                // Each dataset type maps to its own feature class. The switch expression has no
                // default, so a new FeatureType constant must be added here.
                features.add(switch (ds.getType()) {
                    case POINT -> new OceanotronPointFeatureVO(kept, phenomenons);
                    case PROFILE -> new OceanotronProfileFeatureVO(kept, phenomenons);
                    case POINTSERIES -> new OceanotronPointSeriesFeatureVO(kept, phenomenons);
                    case TRAJECTORY -> new OceanotronTrajectoryFeatureVO(kept, phenomenons);
                });
            }
        }
    }

    public FeatureResponseVO getNextFeatureFromChainProcess() throws ManagerException {
        // The post-increment returns the current feature and then advances the cursor. With two
        // features, successive calls give IN_PROGRESS, IN_PROGRESS, then COMPLETED with a null
        // feature on every later call.
        if (next < features.size()) {
            return new FeatureResponseVO(features.get(next++), Status.IN_PROGRESS);
        }
        return new FeatureResponseVO(null, Status.COMPLETED);
    }

    /**
     * Distinct platform codes in file order (null once when a feature has none), and all the
     * dataset's phenomena.
     */
    public DataSetFeatureCollectionMetadataVO getDataSetFeaturesCollectionMetadatas(final String dataset) throws ManagerException {
        final PublishedDataSet ds = DataSetManager.getInstance().getDataSet(dataset);
        final List<String> platforms = new ArrayList<>();
        for (List<Map<String, Object>> rows : read(ds)) {
            // Only the first row of each feature is read, so a feature's platform is taken from
            // that row.
            final String platform = (String) rows.get(0).get("platform");
            if (!platforms.contains(platform)) {
                platforms.add(platform);
            }
        }
        // The phenomenon map is copied, so changes made through the metadata do not reach the
        // dataset definition.
        return new DataSetFeatureCollectionMetadataVO(platforms, new LinkedHashMap<>(ds.getPhenomenons()));
    }

    /**
     * Only the phenomena named by "feature.record.<SHORT>.value" entries, or all when none is.
     */
    private static Map<String, Phenomenon> select(final Map<String, Phenomenon> all, final List<String> parameters) {
        final List<String> names = new ArrayList<>();
        for (String parameter : parameters) {
            if (parameter.startsWith("feature.record.") && parameter.endsWith(".value")) {
                // 15 and 6 are the lengths of "feature.record." and ".value", so
                // "feature.record.TEMP.value" yields TEMP.
                final String name = parameter.substring(15, parameter.length() - 6);
                if (!AXES.contains(name)) {
                    names.add(name);
                }
            }
        }
        final Map<String, Phenomenon> selected = new LinkedHashMap<>(all);
        if (!names.isEmpty()) {
            // Matching uses the short name while the map stays keyed by standard name. For
            // example, selecting TEMP keeps the entry sea_water_temperature. If no name matches
            // any phenomenon, the result is empty rather than all phenomena.
            selected.values().removeIf(p -> !names.contains(p.getShortName()));
        }
        return selected;
    }

    /**
     * "feature.<column>" tests the feature's first row and drops the whole feature when it fails;
     * "feature.record.<column>.value" keeps the rows that pass.
     */
    private static List<Map<String, Object>> filter(final List<Map<String, Object>> rows, final List<CriteriaSetVO> criteria) {
        List<Map<String, Object>> kept = rows;
        for (CriteriaSetVO criterion : criteria) {
            // Criteria without a value are skipped, so they drop neither rows nor features.
            if (criterion.getValue() == null) {
                continue;
            }
            // Criterion names carry the "feature." prefix, which is cut off to leave either a
            // column name or a "record.<column>.value" path.
            final String name = criterion.getCriteriaName().substring("feature.".length());
            if (name.startsWith("record.")) {
                // 7 and 6 are the lengths of "record." and ".value", so "record.z.value" tests
                // column z.
                final String column = name.substring(7, name.length() - 6);
                // Each record criterion narrows the rows left by the previous ones, so all of them
                // must pass for a row to stay.
                kept = kept.stream().filter(row -> passes(row.get(column), criterion)).toList();
            } else if (!passes(rows.get(0).get("platform_number".equals(name) ? "platform" : name), criterion)) {
                // One failing feature-level criterion rejects the whole feature, whatever rows
                // were kept so far. That test reads the unfiltered first row, and a criterion
                // named platform_number is looked up in the platform column.
                return List.of();
            }
        }
        return kept;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean passes(final Object value, final CriteriaSetVO criterion) {
        // A missing or empty cell is stored as null and never passes any criterion.
        if (value == null) {
            return false;
        }
        // The cell and the criterion value must be comparable with each other, such as Double with
        // Double or DateTime with DateTime. The cell is compared against the criterion value.
        final int comparison = ((Comparable) value).compareTo(criterion.getValue());
        switch (criterion.getOperator()) {
            case EQUAL:
                return comparison == 0;
            case LESS_EQUAL:
                return comparison <= 0;
            // Every operator other than EQUAL and LESS_EQUAL is treated as greater-or-equal. For
            // example, a cell of 12.0 against a criterion of 10.0 passes.
            default:
                return comparison >= 0;
        }
    }

    /**
     * The CSV rows as column name to value (time DateTime UTC, numbers Double, empty null, text
     * trimmed), consecutive rows of one id grouped as a feature.
     */
    private static List<List<Map<String, Object>>> read(final PublishedDataSet ds) throws ManagerException {
        final List<List<Map<String, Object>>> groups = new ArrayList<>();
        try (BufferedReader in = Files.newBufferedReader(ds.getFile().toPath())) {
            // The first line is the header. Its names become the row keys, and each name's
            // position decides how its cells are parsed.
            final String[] header = in.readLine().split(",");
            List<Map<String, Object>> group = null;
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                // The -1 limit keeps trailing empty cells, so a row ending in "," still has a cell
                // for its last column.
                final String[] cells = line.split(",", -1);
                final Map<String, Object> row = new HashMap<>();
                for (int i = 0; i < header.length; i++) {
                    // Parsing goes by position, not by header name: indexes 0 to 3 stay text,
                    // index 4 becomes a DateTime and index 5 onward becomes a Double. Reordered
                    // columns therefore get the parser of their new position.
                    final String cell = cells[i].trim();
                    // id, name, description, platform, time, then longitude, latitude, z and the phenomena
                    row.put(header[i].trim(), cell.isEmpty() ? null : i < 4 ? cell : i == 4 ? new DateTime(cell, DateTimeZone.UTC) : Double.valueOf(cell));
                }
                // A new group starts whenever a row's id differs from the first row of the current
                // group. Rows of one id separated by another id therefore become two features.
                if (group == null || !group.get(0).get("id").equals(row.get("id"))) {
                    group = new ArrayList<>();
                    groups.add(group);
                }
                group.add(row);
            }
        } catch (IOException ex) {
            // Any error reading the file, a missing file included, is reported with the dataset
            // reference in the message.
            throw new ManagerException("Unable to read dataset " + ds.getRef(), ex);
        }
        return groups;
    }
}
