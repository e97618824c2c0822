/*
 * Converts Oceanotron feature value objects of four kinds (single point, point series, profile and
 * trajectory) into SOS sampling features, SOS observations and CF NetCDF files. Each observation
 * dump sorts the phenomenon names, builds a data record and a text result in which a row is a
 * block of tokens, and gathers the dates and positions into a Bound. The decimating variants first
 * pack the rows into a Number matrix and reduce it with largest-triangle-three-buckets before
 * encoding it. NetCDF output needs two phases: a write*Headers call declares the dimensions and
 * variables for one feature type and creates the file, then the matching dump*NetCDF call fills
 * one featureIndex slot per feature, one cell at a time. Dataset lookups go through the front desk
 * definition that DataSetManager registers under "SOS".
 */
package fr.lorlerex.frontdesk.sos.io;

import fr.lorlerex.oceanotron.ServiceLocator;
import fr.lorlerex.oceanotron.dataset.DefineFrontDesk;
import fr.lorlerex.oceanotron.dataset.PublishedDataSet;
import fr.lorlerex.oceanotron.manager.DataSetManager;
import fr.lorlerex.oceanotron.manager.ManagerException;
import fr.lorlerex.oceanotron.manager.SessionManager;
import fr.lorlerex.oceanotron.util.LonLatPosition;
import fr.lorlerex.oceanotron.util.LonLatPositionImpl;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;
import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronPointSeriesFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronProfileFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.OceanotronTrajectoryFeatureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordVO;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.geotoolkit.gml.xml.AbstractGeometry;
import org.geotoolkit.gml.xml.GMLXmlFactory;
import org.geotoolkit.gml.xml.LineString;
import org.geotoolkit.gml.xml.Point;
import org.geotoolkit.sos.xml.SOSXmlFactory;
import org.geotoolkit.swe.xml.AbstractDataRecord;
import org.geotoolkit.swe.xml.DataArrayProperty;
import org.geotoolkit.swe.xml.TextBlock;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opengis.geometry.DirectPosition;
import org.opengis.observation.Observation;
import org.opengis.observation.sampling.SamplingFeature;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

public class AbstractOceanotronReader {


    /**
     * Shared by the four header writers to stamp the "history" attribute. SimpleDateFormat keeps
     * mutable state and is not thread-safe, so every use below is wrapped in
     * synchronized(SIMPLE_FORMAT). It formats in the JVM's default time zone, not UTC.
     */
    private static final SimpleDateFormat SIMPLE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The "_FillValue" attribute declared in every header. The NetCDF dumps prefill their one-cell
     * buffers with it, so a cell holding it reads back as missing.
     */
    private static final double FILL_VALUE = 1.e+36;

    /**
     * log de la classe.
     */
    protected static final Log LOGGER = LogFactory.getLog(SOSObservationReader.class);

    
    /**
     * Asks the ServiceLocator singleton on every call instead of keeping a field, so each call
     * goes to whatever instance the locator currently holds.
     */
    protected SessionManager getSessionManager() {
        return ServiceLocator.instance().getSessionManager();
    }
    
    /**
     * Returns every dataset published on the "SOS" front desk. A ManagerException is logged as a
     * warning and turned into an empty array, so callers can loop over the result without a null
     * check, but they cannot tell a failed lookup from a front desk with no datasets.
     */
    protected PublishedDataSet[] getDataSets(){
        try {
            final DataSetManager manager = DataSetManager.getInstance();
            // The key "SOS" is written out here and again in getDataSet; both lookups have to name
            // the same front desk.
            final DefineFrontDesk frontDesk = manager.getFrontDesksDefinition("SOS");
            return frontDesk.getPublishedDataSet();
        } catch (ManagerException ex) {
            LOGGER.warn("Error while getting published dataset", ex);
            return new PublishedDataSet[]{};
        }
    }
    
    /**
     * Linear scan of the "SOS" datasets that returns the first one whose ref equals datasetName.
     * It returns null both when nothing matches and when the manager throws, so callers must
     * handle null; only the warning in the log tells the two cases apart.
     */
    protected PublishedDataSet getDataSet(String datasetName){
        try {
            final DataSetManager manager = DataSetManager.getInstance();
            final DefineFrontDesk frontDesk = manager.getFrontDesksDefinition("SOS");
            for (PublishedDataSet dataset : frontDesk.getPublishedDataSet()) {
                // equals is called on the dataset's ref, so the match is exact and case-sensitive,
                // and a later dataset with the same ref is never reached.
                if(dataset.getRef().equals(datasetName))
                    return dataset;
            }
            return null;
        } catch (ManagerException ex) {
            LOGGER.warn("Error while getting published dataset", ex);
            return null;
        }
    }
    
    /**
     * Builds the sampling-point feature for one profile: a point geometry from its location, the
     * observed phenomenon names, a procedure id and a time object made from the profile's single
     * time. phenNames comes from the caller and is sorted in place, so the caller's list stays
     * sorted after the call.
     */
    protected SamplingFeature dumpProfileFeatureFeature(final String datasetName,
            final OceanotronProfileFeatureVO currentFeature, final String version, List<String> phenNames) {

        final String featureID = currentFeature.getId();
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point geometry;
        // The GML version is derived from the requested SOS version so that the geometry matches
        // the schema of the response being built.
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        // A profile without a location gets a null geometry, which is passed as is to
        // buildSamplingPoint.
        if (location != null) {
            geometry  = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            geometry = null;
        }

        // Procedure id: the dataset name alone, or the name, '#', and the trimmed platform code.
        // With dataset "ds" and platform " 42 " the result is "ds#42". A code made only of spaces
        // is not empty, so it gives "ds#".
        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        // Collections.sort reorders the list it receives, not a copy, so the sort is visible to
        // the caller.
        Collections.sort(phenNames);

        // Only the date goes into this Bound; the feature's position goes in through the geometry
        // argument. getTimeObject turns the gathered dates into the version-specific time element.
        Bound db = new Bound();
        db.addDate(currentFeature.getTime());
        // The feature id is the dataset name and the feature id joined by '#', e.g. "ds#P17"; the
        // observation dumps build the same form of id.
        return Utils.buildSamplingPoint(version,
                                    datasetName + '#' + currentFeature.getId(),
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    geometry,
                                    phenNames,
                                    procedure,
                                    db.getTimeObject(version));
    }
    
    /**
     * Builds the profile observation as one result row per depth level: the z value, then each
     * phenomenon's value at the same level, with phenomena in name order. The location fills both
     * the Bound and the observation's point.
     */
    protected Observation dumpProfileFeatureObservation(final String datasetName,
            final OceanotronProfileFeatureVO currentFeature, final String version) {

        final Bound bound = new Bound();
        int count = 0;
        final String featureID = currentFeature.getId();
        final StringBuilder values = new StringBuilder();
        // The per-version text encoding supplies the token separator between values in a row and
        // the block separator that closes each row.
        final TextBlock encoding = Utils.TEXT_ENCODING.get(version);
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point point;
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        if (location != null) {
            // Ordinate 0 is given to the Bound as X and ordinate 1 as Y; the Bound is later passed
            // to buildObservation.
            bound.addXCoordinate(location.getOrdinate(0));
            bound.addYCoordinate(location.getOrdinate(1));
            point  = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            point = null;
        }
        bound.addDate(currentFeature.getTime());

        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        // The z list sets the number of rows. Each phenomenon's measure list is read at the same
        // index, so every list must hold at least as many entries as there are levels.
        List<MeasureVO> zMeasures = currentFeature.getZValues().getMeasureVOs();

        // The names are sorted once, and the data record, the phenomenon element and the value
        // columns are all built from this same order; changing the order in one place only would
        // shift values under the wrong field.
        List<String> phenNames = new ArrayList<>(currentFeature.getPhenomenonsAsMap().keySet());
        Collections.sort(phenNames);


        final List<PhenomenonUnit> phenomenons = new ArrayList<>();
        final List<List<MeasureVO>> phenMeasures = new ArrayList<>();
        for (String phenName : phenNames) {
            final String unit = currentFeature.getUnitOfMeasure(phenName);
            final Phenomenon phenomenon = currentFeature.getPhenomenonsAsMap().get(phenName);
            phenomenons.add(new PhenomenonUnit(phenomenon, unit));
            // Values are taken from getRecordVOs by the same key as the phenomenon, so each key in
            // the phenomenon map must also appear in the record map.
            final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phenName).getMeasureVOs();
            phenMeasures.add(measures);
        }
        // Field order in the profile data record follows the sorted phenomenons list, which is the
        // order in which the loop below writes the columns.
        final AbstractDataRecord datarecord = Utils.getDataRecordProfile(version, phenomenons);

        final org.geotoolkit.swe.xml.Phenomenon phenomenon = Utils.getPhenomenon(version, phenNames);

        // Trace with token separator T and block separator B, levels 5.0 and 10.0, phenomena A and
        // B: the rows are "5.0TaTbB" and "10.0Ta2Tb2B", where a, b, a2 and b2 are the measures at
        // each level.
        for (int i = 0;i < zMeasures.size();i++) {
            final MeasureVO zMeasure = zMeasures.get(i);
            values.append(zMeasure.getValue());
            // With no phenomena a row is only the z value, closed by the block separator.
            if (phenMeasures.isEmpty()) {
                values.append(encoding.getBlockSeparator());
            } else {
                values.append(encoding.getTokenSeparator());
                for (int j = 0;j< phenMeasures.size();j++) {
                    final MeasureVO measure = phenMeasures.get(j).get(i);
                    values.append(measure.getValue());
                    // The last column closes the row with the block separator; every other column
                    // is followed by the token separator.
                    if (j == phenMeasures.size() - 1) {
                        values.append(encoding.getBlockSeparator());
                    } else {
                        values.append(encoding.getTokenSeparator());
                    }
                }
            }
            // count ends equal to the number of z levels and is passed to buildDataArrayProperty
            // as the element count of the array.
            count++;
        }

        // Every observation from this class uses the array id "array-1" and the "SimpleDataArray"
        // name; only the record, the count and the values differ.
        final DataArrayProperty result = SOSXmlFactory.buildDataArrayProperty(version, "array-1", count, "SimpleDataArray", datarecord, encoding, values.toString());

        return Utils.buildObservation(version,
                                    datasetName + '#' + featureID,
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    phenomenon,
                                    procedure,
                                    result,
                                    bound,
                                    point);

    }
    
    /**
     * Same output as dumpProfileFeatureObservation, except that the rows are first reduced toward
     * nbPoint with largest-triangle-three-buckets. The rows are gathered as a Number matrix so
     * that the downsampler can treat them as numeric points before they are turned into text.
     */
    protected Observation dumpProfileFeatureObservationDecimate(final String datasetName, final OceanotronProfileFeatureVO currentFeature, final String version, final int nbPoint) {

        final Bound bound = new Bound();
        int count = 0;
        final String featureID = currentFeature.getId();
        final StringBuilder values = new StringBuilder();
        final TextBlock encoding = Utils.TEXT_ENCODING.get(version);
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point point;
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        if (location != null) {
            bound.addXCoordinate(location.getOrdinate(0));
            bound.addYCoordinate(location.getOrdinate(1));
            // Like the full variant, the point and the Bound coordinates come only from the
            // feature location; decimation does not touch them.
            point = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            point = null;
        }
        bound.addDate(currentFeature.getTime());

        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        final List<MeasureVO> zMeasures = currentFeature.getZValues().getMeasureVOs();

        List<String> phenNames = new ArrayList<>(currentFeature.getPhenomenonsAsMap().keySet());
        Collections.sort(phenNames);

        final List<PhenomenonUnit> phenomenons = new ArrayList<>();
        final List<List<MeasureVO>> phenMeasures = new ArrayList<>();
        for (String phenName : phenNames) {
            final String unit = currentFeature.getUnitOfMeasure(phenName);
            final Phenomenon phenomenon = currentFeature.getPhenomenonsAsMap().get(phenName);
            phenomenons.add(new PhenomenonUnit(phenomenon, unit));
            final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phenName).getMeasureVOs();
            phenMeasures.add(measures);
        }
        // The data record is built from all sorted phenomena, so after decimation the column count
        // must still match the record.
        AbstractDataRecord datarecord = Utils.getDataRecordProfile(version, phenomenons);

        final org.geotoolkit.swe.xml.Phenomenon phenomenon = Utils.getPhenomenon(version, phenNames);

        // Matrix layout: column 0 holds z and column j+1 holds the j-th phenomenon in sorted
        // order. With 3 levels and 2 phenomena it is 3 by 3.
        Number[][] data = new Number[zMeasures.size()][phenMeasures.size() + 1];
        for (int i = 0;i < zMeasures.size();i++) {
            final MeasureVO zMeasure = zMeasures.get(i);
            // The casts need every z and phenomenon value to be a Number; any other type throws
            // ClassCastException here.
            data[i][0] = (Number)zMeasure.getValue();
            for (int j = 0;j< phenMeasures.size();j++) {
                final MeasureVO measure = phenMeasures.get(j).get(i);
                data[i][j + 1] = (Number)measure.getValue();
            }
        }

        // With no phenomenon the rows are kept as they are: the matrix then has only the z column.
        if (!phenMeasures.isEmpty()) {
            // The returned matrix replaces data; the number of rows afterward is whatever
            // DownSampleImpl returns, and the encoding loop reads lengths from data itself.
            data = DownSampleImpl.largestTriangleThreeBuckets(data, nbPoint);
        }

        // Rows are written from the matrix, not from the MeasureVO lists, so the text reflects
        // only the rows kept.
        for (int i = 0;i < data.length;i++) {
            values.append(data[i][0]);
            // A row of length 1 holds only z, the case where the matrix was never downsampled
            // because there were no phenomena.
            if (data[i].length == 1) {
                values.append(encoding.getBlockSeparator());
            } else {
                values.append(encoding.getTokenSeparator());
                for (int j = 1;j< data[i].length;j++) {
                    values.append(data[i][j]);
                    if (j == data[i].length - 1) {
                        values.append(encoding.getBlockSeparator());
                    } else {
                        values.append(encoding.getTokenSeparator());
                    }
                }
            }
            // count is the number of rows after reduction, so the array declares exactly the rows
            // written.
            count++;
        }

        final DataArrayProperty result = SOSXmlFactory.buildDataArrayProperty(version, "array-1", count, "SimpleDataArray", datarecord, encoding, values.toString());

        return Utils.buildObservation(version,
                                    datasetName + '#' + featureID,
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    phenomenon,
                                    procedure,
                                    result,
                                    bound,
                                    point);

    }

    /**
     * Builds the sampling-point feature for a single point observation, the same way as the
     * profile variant: point geometry from the location, the procedure id, and a time from the
     * point's one time value. The caller's phenNames list is sorted in place.
     */
    protected SamplingFeature dumpPointFeatureFeature(final String datasetName,
            OceanotronPointFeatureVO currentFeature, final String version, List<String> phenNames) {

        final String featureID = currentFeature.getId();
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point geometry;
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        if (location != null) {
            geometry  = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            geometry = null;
        }

        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        // In-place sort of the caller's list, as in the other feature builders.
        Collections.sort(phenNames);

        Bound db = new Bound();
        // The Bound holds only this point's single time, so the time object describes that one
        // time.
        db.addDate(currentFeature.getTime());
        return Utils.buildSamplingPoint(version,
                                    datasetName + '#' + currentFeature.getId(),
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    geometry,
                                    phenNames,
                                    procedure,
                                    db.getTimeObject(version));
    }
    
    /**
     * Point observation: a single row, the point's time then the first measure of each
     * phenomenon, as the time-series data record lists them. count is incremented once.
     */
    protected Observation dumpPointFeatureObservation(final String datasetName,
            OceanotronPointFeatureVO currentFeature, final String version) {

        // Bound for the observation: X and Y from the location, if there is one, and the point's
        // time.
        final Bound db = new Bound();
        int count = 0;
        final String featureID = currentFeature.getId();
        StringBuilder values = new StringBuilder();
        TextBlock encoding = Utils.TEXT_ENCODING.get(version);
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point point;
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        if (location != null) {
            // Ordinate 0 goes to X and ordinate 1 to Y, as in the other point-based dumps.
            db.addXCoordinate(location.getOrdinate(0));
            db.addYCoordinate(location.getOrdinate(1));
            point  = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            point = null;
        }
        db.addDate(currentFeature.getTime());

        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        // Sorted names keep the values in the same order as the fields of the time-series record
        // built below.
        List<String> phenNames = new ArrayList<>(currentFeature.getPhenomenonsAsMap().keySet());
        Collections.sort(phenNames);

        final List<PhenomenonUnit> phenomenons = new ArrayList<>();
        final List<List<MeasureVO>> phenMeasures = new ArrayList<>();
        for (String phenName : phenNames) {
            final String unit = currentFeature.getUnitOfMeasure(phenName);
            final Phenomenon phenomenon = currentFeature.getPhenomenonsAsMap().get(phenName);
            phenomenons.add(new PhenomenonUnit(phenomenon, unit));
            final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phenName).getMeasureVOs();
            phenMeasures.add(measures);
        }

        // A point observation uses the time-series record because its single row has the same
        // shape: a time, then one value per phenomenon.
        AbstractDataRecord datarecord = Utils.getDataRecordTimeSeries(version, phenomenons);

        final org.geotoolkit.swe.xml.Phenomenon phenomenon = Utils.getPhenomenon(version, phenNames);

        // The time is converted to UTC before it is appended, so the text carries the same instant
        // whatever zone the feature's time had.
        values.append(currentFeature.getTime().toDateTime(DateTimeZone.UTC)).append(encoding.getTokenSeparator());
        for (int j = 0;j< phenMeasures.size();j++) {
            // Only index 0 of each measure list is read, so each phenomenon needs at least one
            // measure and any further ones are ignored.
            MeasureVO measure = phenMeasures.get(j).get(0);
            values.append(measure.getValue());
            if (j == phenMeasures.size() - 1) {
                values.append(encoding.getBlockSeparator());
            } else {
                values.append(encoding.getTokenSeparator());
            }
        }
        count++;

        final DataArrayProperty result = SOSXmlFactory.buildDataArrayProperty(version, "array-1", count, "SimpleDataArray", datarecord, encoding, values.toString());

        return Utils.buildObservation(version,
                                    datasetName + '#' + featureID,
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    phenomenon,
                                    procedure,
                                    result,
                                    db,
                                    point);
    }

    /**
     * Builds the sampling-curve feature for a trajectory: its geometry is a LineString through
     * every position in time-list order, and its time comes from all of the trajectory's dates.
     */
    protected SamplingFeature dumpTrajectoryFeatureFeature(final String datasetName,
            OceanotronTrajectoryFeatureVO currentFeature, final String version, List<String> phenNames) {

        Bound db = new Bound();
        final String featureID = currentFeature.getId();
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        // The time and location lists are parallel: entry i of each describes the same fix, and
        // the loop below indexes the location list by the time list's index.
        List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
        List<MeasureVO> lMeasures = currentFeature.getLocationValues().getMeasureVOs();
        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        // In-place sort of the caller's list, as in the other feature builders.
        Collections.sort(phenNames);

        for (int i = 0;i < tMeasures.size();i++) {
            MeasureVO tMeasure = tMeasures.get(i);
            // Each time value must be a Joda DateTime; it is moved to UTC before it goes into the
            // Bound.
            DateTime date = ((DateTime)tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
            db.addDate(date);

            MeasureVO lMeasure = lMeasures.get(i);
            LonLatPosition pos = (LonLatPosition) lMeasure.getValue();
            // Positions pile up in the Bound in loop order, and getPositions below hands them back
            // for the line geometry.
            db.addPosition(pos);
        }

        // The curve follows the fixes in the order of the time list; the list is not sorted here.
        final LineString geometry = Utils.buildLineString(version, db.getPositions());

        return Utils.buildSamplingCurve(version,
                                    datasetName + '#' + currentFeature.getId(),
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    geometry,
                                    phenNames,
                                    procedure,
                                    db.getTimeObject(version));

    }
    
    /**
     * Builds the trajectory observation with one row per fix: UTC time, latitude, longitude, z,
     * then each phenomenon in name order. Each fix's date and position are added to the Bound, and
     * the positions also become the curve geometry.
     */
    protected Observation dumpTrajectoryFeatureObservation(final String datasetName,
            OceanotronTrajectoryFeatureVO currentFeature, final String version) {

        final Bound db = new Bound();
        int count = 0;
        final String featureID = currentFeature.getId();
        StringBuilder values = new StringBuilder();
        TextBlock encoding = Utils.TEXT_ENCODING.get(version);
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
        List<MeasureVO> lMeasures = currentFeature.getLocationValues().getMeasureVOs();
        // The z list is read at the same index as the time list, so it must be at least as long.
        List<MeasureVO> zMeasures = currentFeature.getZValues().getMeasureVOs();
        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }

        List<String> phenNames = new ArrayList<>(currentFeature.getPhenomenonsAsMap().keySet());
        Collections.sort(phenNames);

        final List<PhenomenonUnit> phenomenons = new ArrayList<>();
        final List<List<MeasureVO>> phenMeasures = new ArrayList<>();
        for (String phenName : phenNames) {
            final String unit = currentFeature.getUnitOfMeasure(phenName);
            final Phenomenon phenomenon = currentFeature.getPhenomenonsAsMap().get(phenName);
            phenomenons.add(new PhenomenonUnit(phenomenon, unit));
            final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phenName).getMeasureVOs();
            phenMeasures.add(measures);
        }

        // The trajectory record is built from the sorted phenomenons, to match the column order
        // written in the loop.
        final AbstractDataRecord datarecord = Utils.getDataRecordTrajectory(version, phenomenons);
        final org.geotoolkit.swe.xml.Phenomenon phenomenon = Utils.getPhenomenon(version, phenNames);


        for (int i = 0;i < tMeasures.size();i++) {
            MeasureVO tMeasure = tMeasures.get(i);
            DateTime date = ((DateTime)tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
            db.addDate(date);
            // The time token is the DateTime in UTC as text, followed by a token separator.
            values.append(date).append(encoding.getTokenSeparator());

            MeasureVO lMeasure = lMeasures.get(i);
            LonLatPosition pos = (LonLatPosition)lMeasure.getValue();
            db.addPosition(pos);
            // Latitude is written before longitude in each row; the decimating variant keeps this
            // order.
            values.append(pos.getLatitude()).append(encoding.getTokenSeparator());
            values.append(pos.getLongitude()).append(encoding.getTokenSeparator());

            MeasureVO zMeasure = zMeasures.get(i);
            values.append(zMeasure.getValue());

            // Without phenomena the row ends after z; otherwise a token separator comes first,
            // then the phenomenon columns.
            if (phenMeasures.isEmpty()) {
                values.append(encoding.getBlockSeparator());
            } else {
                values.append(encoding.getTokenSeparator());
                for (int j = 0;j< phenMeasures.size();j++) {
                    MeasureVO measure = phenMeasures.get(j).get(i);
                    values.append(measure.getValue());
                    if (j == phenMeasures.size() - 1) {
                        values.append(encoding.getBlockSeparator());
                    } else {
                        values.append(encoding.getTokenSeparator());
                    }
                }
            }
            count++;
        }
        // The curve is built from every position gathered in the loop, so it has one vertex per
        // row of the result.
        final AbstractGeometry geometry = Utils.buildCurve(version, db.getPositions());
        final DataArrayProperty result = SOSXmlFactory.buildDataArrayProperty(version, "array-1", count, "SimpleDataArray", datarecord, encoding, values.toString());

        return Utils.buildObservation(version,
                                    datasetName + '#' + featureID,
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    phenomenon,
                                    procedure,
                                    result,
                                    db,
                                    geometry);
    }
    
    /**
     * Trajectory observation reduced toward nbPoint rows. Time, latitude, longitude and z are all
     * packed as numeric columns so that the downsampler keeps whole fixes together, and positions
     * and the Bound are rebuilt only from the rows it keeps.
     */
    protected Observation dumpTrajectoryFeatureObservationDecimate(final String datasetName, final OceanotronTrajectoryFeatureVO currentFeature, final String version, final int nbPoint) {

        final Bound db = new Bound();
        int count = 0;
        final String featureID = currentFeature.getId();
        StringBuilder values = new StringBuilder();
        TextBlock encoding = Utils.TEXT_ENCODING.get(version);
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
        final List<MeasureVO> lMeasures = currentFeature.getLocationValues().getMeasureVOs();
        final List<MeasureVO> zMeasures = currentFeature.getZValues().getMeasureVOs();
        final String plaformCode = currentFeature.getPlatformCode();
        final String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }

        final List<String> phenNames = new ArrayList<>(currentFeature.getPhenomenonsAsMap().keySet());
        Collections.sort(phenNames);

        final List<PhenomenonUnit> phenomenons = new ArrayList<>();
        final List<List<MeasureVO>> phenMeasures = new ArrayList<>();
        for (String phenName : phenNames) {
            final String unit = currentFeature.getUnitOfMeasure(phenName);
            final Phenomenon phenomenon = currentFeature.getPhenomenonsAsMap().get(phenName);
            phenomenons.add(new PhenomenonUnit(phenomenon, unit));
            final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phenName).getMeasureVOs();
            phenMeasures.add(measures);
        }

        final AbstractDataRecord datarecord = Utils.getDataRecordTrajectory(version, phenomenons);
        final org.geotoolkit.swe.xml.Phenomenon phenomenon = Utils.getPhenomenon(version, phenNames);

        // Matrix layout: 0 time in epoch milliseconds, 1 latitude, 2 longitude, 3 z, then 4 onward
        // the phenomena in sorted order. With 2 phenomena each row has 6 cells.
        Number[][] data = new Number[tMeasures.size()][phenMeasures.size() + 4];

        for (int i = 0;i < tMeasures.size();i++) {
            final MeasureVO tMeasure = tMeasures.get(i);
            final DateTime date = ((DateTime) tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
            // Time is stored as epoch milliseconds so that it can be downsampled as a number and
            // turned back into a DateTime afterward.
            data[i][0] = date.getMillis();

            MeasureVO lMeasure = lMeasures.get(i);
            LonLatPosition pos = (LonLatPosition)lMeasure.getValue();
            data[i][1] = pos.getLatitude();
            data[i][2] = pos.getLongitude();

            MeasureVO zMeasure = zMeasures.get(i);
            // The z value must be a Number for this cast; the latitude and longitude come straight
            // from the LonLatPosition.
            data[i][3] = (Number)zMeasure.getValue();

            for (int j = 0;j< phenMeasures.size();j++) {
                MeasureVO measure = phenMeasures.get(j).get(i);
                data[i][j + 4] = (Number)measure.getValue();
            }
        }

        // With no phenomena every fix is kept.
        if (!phenMeasures.isEmpty()) {
            data = DownSampleImpl.largestTriangleThreeBuckets(data, nbPoint);
        }

        for (int i = 0;i < data.length;i++) {
            // The milliseconds are turned back into a UTC DateTime, giving the same instant that
            // was stored in column 0.
            final DateTime date = new DateTime(data[i][0], DateTimeZone.UTC);
            db.addDate(date);
            values.append(date).append(encoding.getTokenSeparator());

            // LonLatPositionImpl gets column 2 (longitude) first and column 1 (latitude) second,
            // and both cells must still be Double for the casts.
            final LonLatPosition pos = new LonLatPositionImpl((Double)data[i][2], (Double)data[i][1]);
            db.addPosition(pos);
            values.append(pos.getLatitude()).append(encoding.getTokenSeparator());
            values.append(pos.getLongitude()).append(encoding.getTokenSeparator());

            values.append(data[i][3]);

            // A row of length 4 has time, latitude, longitude and z only, the case with no
            // phenomena.
            if (data[i].length == 4) {
                values.append(encoding.getBlockSeparator());
            } else {
                values.append(encoding.getTokenSeparator());
                for (int j = 4;j< data[i].length;j++) {
                    values.append(data[i][j]);
                    if (j == data[i].length - 1) {
                        values.append(encoding.getBlockSeparator());
                    } else {
                        values.append(encoding.getTokenSeparator());
                    }
                }
            }
            count++;
        }
        // The curve is built from the kept rows only, so its vertex count equals count.
        final AbstractGeometry geometry = Utils.buildCurve(version, db.getPositions());
        final DataArrayProperty result = SOSXmlFactory.buildDataArrayProperty(version, "array-1", count, "SimpleDataArray", datarecord, encoding, values.toString());

        return Utils.buildObservation(version,
                                    datasetName + '#' + featureID,
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    phenomenon,
                                    procedure,
                                    result,
                                    db,
                                    geometry);
    }
    
    /**
     * Builds the sampling-point feature for a fixed station's time series: the point geometry
     * comes from the station location and the time object spans every time value. The caller's
     * phenNames list is sorted in place.
     */
    protected SamplingFeature dumpPointSeriesFeatureFeature(final String datasetName,
            OceanotronPointSeriesFeatureVO currentFeature, final String version, List<String> phenNames) {

        Bound db = new Bound();
        final String featureID = currentFeature.getId();
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point geometry;
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        if (location != null) {
            geometry  = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            geometry = null;
        }

        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
        // In-place sort of the caller's list, as in the other feature builders.
        Collections.sort(phenNames);

        // Every time value must be a DateTime. All of them go into the Bound, so the time object
        // covers the whole series and not just one time.
        for (int i = 0;i < tMeasures.size();i++) {
            MeasureVO tMeasure = tMeasures.get(i);
            DateTime date = ((DateTime)tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
            db.addDate(date);
        }

        return Utils.buildSamplingPoint(version,
                                    datasetName + '#' + currentFeature.getId(),
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    geometry,
                                    phenNames,
                                    procedure,
                                    db.getTimeObject(version));
    }


    /**
     * Builds the station time-series observation with one row per time step: the UTC time, then
     * each phenomenon's value at that step in name order. Position comes only from the station
     * location, never from the rows.
     */
    protected Observation dumpPointSeriesFeatureObservation(final String datasetName,
            OceanotronPointSeriesFeatureVO currentFeature, final String version) {

        final Bound db = new Bound();
        int count = 0;
        final String featureID = currentFeature.getId();
        final StringBuilder values = new StringBuilder();
        final TextBlock encoding = Utils.TEXT_ENCODING.get(version);
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point point;
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        if (location != null) {
            db.addXCoordinate(location.getOrdinate(0));
            db.addYCoordinate(location.getOrdinate(1));
            point  = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            point = null;
        }
        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        // The time list sets the number of rows; each phenomenon's measure list is read at the
        // same index and must be at least as long.
        List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
        List<String> phenNames = new ArrayList<>(currentFeature.getPhenomenonsAsMap().keySet());
        Collections.sort(phenNames);

        final List<PhenomenonUnit> phenomenons = new ArrayList<>();
        final List<List<MeasureVO>> phenMeasures = new ArrayList<>();
        for (String phenName : phenNames) {
            final String unit = currentFeature.getUnitOfMeasure(phenName);
            final Phenomenon phenomenon = currentFeature.getPhenomenonsAsMap().get(phenName);
            phenomenons.add(new PhenomenonUnit(phenomenon, unit));
            final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phenName).getMeasureVOs();
            phenMeasures.add(measures);
        }

        // The time-series record lists the time field and then the phenomena, in the same order as
        // the values in each row.
        final AbstractDataRecord datarecord = Utils.getDataRecordTimeSeries(version, phenomenons);

        final org.geotoolkit.swe.xml.Phenomenon phenomenon = Utils.getPhenomenon(version, phenNames);


        // Trace with token separator T and block separator B and one phenomenon A: two steps give
        // "t1Ta1B" and "t2Ta2B", where t1 and t2 are the times in UTC and a1 and a2 the values.
        for (int i = 0;i < tMeasures.size();i++) {
            MeasureVO tMeasure = tMeasures.get(i);
            DateTime date = ((DateTime)tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
            db.addDate(date);
            values.append(date);

            // With no phenomena a row is the time alone, closed by the block separator.
            if (phenMeasures.isEmpty()) {
                values.append(encoding.getBlockSeparator());
            } else {
                values.append(encoding.getTokenSeparator());
                for (int j = 0;j< phenMeasures.size();j++) {
                    MeasureVO measure = phenMeasures.get(j).get(i);
                    values.append(measure.getValue());
                    if (j == phenMeasures.size() - 1) {
                        values.append(encoding.getBlockSeparator());
                    } else {    
                        values.append(encoding.getTokenSeparator());
                    }
                }
            }
            count++;
        }

        final DataArrayProperty result = SOSXmlFactory.buildDataArrayProperty(version, "array-1", count, "SimpleDataArray", datarecord, encoding, values.toString());

        return Utils.buildObservation(version,
                                    datasetName + '#' + featureID,
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    phenomenon,
                                    procedure,
                                    result,
                                    db,
                                    point);
    }

    /**
     * Station time series reduced toward nbPoint rows. Time is packed as epoch milliseconds next
     * to the phenomenon values, downsampled, then turned back into UTC DateTimes for both the
     * Bound and the text.
     */
    protected Observation dumpPointSeriesFeatureObservationDecimate(final String datasetName, final OceanotronPointSeriesFeatureVO currentFeature, final String version, final int nbPoint) {

        final Bound db = new Bound();
        int count = 0;
        final String featureID = currentFeature.getId();
        StringBuilder values = new StringBuilder();
        TextBlock encoding = Utils.TEXT_ENCODING.get(version);
        LOGGER.debug("id: " + featureID);
        LOGGER.debug("platform code: " + currentFeature.getPlatformCode());

        final Point point;
        final String gmlVersion = SOSXmlFactory.getGMLVersion(version);

        DirectPosition location = currentFeature.getLocation();
        if (location != null) {
            db.addXCoordinate(location.getOrdinate(0));
            db.addYCoordinate(location.getOrdinate(1));
            point = GMLXmlFactory.buildPoint(gmlVersion, "SamplingPoint", location);
        } else {
            point = null;
        }
        String plaformCode = currentFeature.getPlatformCode();
        String procedure;
        if (plaformCode == null || plaformCode.isEmpty()) {
            procedure = datasetName;
        } else {
            procedure = datasetName + '#' + plaformCode.trim();
        }
        List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
        List<String> phenNames = new ArrayList<>(currentFeature.getPhenomenonsAsMap().keySet());
        Collections.sort(phenNames);

        final List<PhenomenonUnit> phenomenons = new ArrayList<>();
        final List<List<MeasureVO>> phenMeasures = new ArrayList<>();
        for (String phenName : phenNames) {
            final String unit = currentFeature.getUnitOfMeasure(phenName);
            final Phenomenon phenomenon = currentFeature.getPhenomenonsAsMap().get(phenName);
            phenomenons.add(new PhenomenonUnit(phenomenon, unit));
            final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phenName).getMeasureVOs();
            phenMeasures.add(measures);
        }

        final AbstractDataRecord datarecord = Utils.getDataRecordTimeSeries(version, phenomenons);

        final org.geotoolkit.swe.xml.Phenomenon phenomenon = Utils.getPhenomenon(version, phenNames);

        // Matrix layout: column 0 holds the epoch milliseconds and column j+1 the j-th phenomenon
        // in sorted order.
        Number[][] data = new Number[tMeasures.size()][phenMeasures.size() + 1];

        for (int i = 0;i < tMeasures.size();i++) {
            MeasureVO tMeasure = tMeasures.get(i);
            DateTime date = ((DateTime)tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
            // getMillis gives a long, which is boxed into the Number cell; it is turned back into
            // a DateTime after downsampling.
            data[i][0] = date.getMillis();

            for (int j = 0;j< phenMeasures.size();j++) {
                MeasureVO measure = phenMeasures.get(j).get(i);
                // Phenomenon values must be Numbers for this cast.
                data[i][j + 1] = (Number)measure.getValue();
            }
        }

        // Decimation needs at least one value column next to time; a time-only series keeps every
        // row.
        if (!phenMeasures.isEmpty()) {
            data = DownSampleImpl.largestTriangleThreeBuckets(data, nbPoint);
        }

        for (int i = 0;i < data.length;i++) {
            // The DateTime is rebuilt in UTC from the stored milliseconds; only the rows kept add
            // dates to the Bound.
            final DateTime date = new DateTime(data[i][0], DateTimeZone.UTC);
            db.addDate(date);
            values.append(date);

            // A row of length 1 is the time alone, the case with no phenomena.
            if (data[i].length == 1) {
                values.append(encoding.getBlockSeparator());
            } else {
                values.append(encoding.getTokenSeparator());
                for (int j = 1;j< data[i].length;j++) {
                    values.append(data[i][j]);
                    if (j == data[i].length - 1) {
                        values.append(encoding.getBlockSeparator());
                    } else {    
                        values.append(encoding.getTokenSeparator());
                    }
                }
            }
            count++;
        }

        final DataArrayProperty result = SOSXmlFactory.buildDataArrayProperty(version, "array-1", count, "SimpleDataArray", datarecord, encoding, values.toString());

        return Utils.buildObservation(version,
                                    datasetName + '#' + featureID,
                                    currentFeature.getName(),
                                    currentFeature.getDescription(),
                                    null,
                                    phenomenon,
                                    procedure,
                                    result,
                                    db,
                                    point);
    }
    
    /**
     * Pairs a phenomenon with its unit. The observation dumps pass lists of these to the Utils
     * record builders, and the header writers turn each one into a NetCDF variable named by the
     * short name, with the unit as "units" and the standard name as "long_name".
     */
    public static class PhenomenonUnit {
        
        public final Phenomenon phenomenon;
        public final String unit;

        public PhenomenonUnit(Phenomenon phenomenon, String unit) {
            this.phenomenon = phenomenon;
            this.unit = unit;
        }
    }


    /**
     * Writes one time series as slot featureIndex of a file prepared by
     * writeNetCDFTimeSerieHeaders. The id, position and zLevel are written once on the station
     * dimension, then time and every phenomenon at (time index, featureIndex) for each time step.
     * Always returns null. IOException and InvalidRangeException are logged and passed on to the
     * caller.
     */
    protected Observation dumpPointSeriesFeatureNetCDF(final NetcdfFileWriter writer, final int featureIndex, final OceanotronPointSeriesFeatureVO currentFeature) throws IOException, InvalidRangeException {

        // Both catches log and rethrow the same exception, so callers still see the failure.
        try {

            /**
             * We need to fill these informations :
             *  - timeserie
             *  - latitude
             *  - longitude
             *  - zLevel
             *  - time
             *  - serie
             */

            final String featureID = currentFeature.getId();
            // The id goes in as a 1 by id-length char block placed at row featureIndex, column 0
            // of the (station, str_len) variable.
            final ArrayChar.D2 pData = new ArrayChar.D2(1, featureID.length());
            Utils.fillCharArray(pData, currentFeature.getId());
            Utils.write(writer, "timeserie", new int[]{featureIndex, 0}, pData);

            // If the station has no location, both arrays keep Java's default of 0.0 and that
            // value is what gets written.
            final double[] latitudes = new double[1];
            final double[] longitudes = new double[1];
            final DirectPosition location = currentFeature.getLocation();
            if (location != null) {
                // Ordinate 1 goes to latitude and ordinate 0 to longitude, the same axis use as
                // the Bound in the observation dumps.
                latitudes[0] = location.getOrdinate(1);
                longitudes[0] = location.getOrdinate(0);
            }
            Utils.write(writer, "latitude", new int[]{featureIndex}, Array.factory(latitudes));
            Utils.write(writer, "longitude", new int[]{featureIndex}, Array.factory(longitudes));

            // The Double is unboxed when the array is built, so the feature must carry a z value
            // here.
            final Double z = currentFeature.getZ();
            final double[] zs = new double[]{z};
            Utils.write(writer, "zLevel", new int[]{featureIndex}, Array.factory(zs));

            // One entry per phenomenon pairs the measure list with a 1 by 1 buffer that is reused
            // for every time step, so no array is created inside the time loop.
            final List<PhenomenonNCStructure> records = new ArrayList<>();
            final Map<String, Phenomenon> phens = currentFeature.getPhenomenonsAsMap();
            // Entries are visited in map order; the order does not matter here because each value
            // is written to the variable that bears its short name.
            for (Map.Entry<String, Phenomenon> phen : phens.entrySet()) {
                final Phenomenon phenomenon = phen.getValue();
                final ArrayDouble.D2 tempData = new ArrayDouble.D2(1,1);
                // The buffer starts at the fill value, though the loop replaces it with the
                // measure before the first write.
                tempData.set(0,0, FILL_VALUE);
                final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phen.getKey()).getMeasureVOs();
                records.add(new PhenomenonNCStructure(phenomenon.getShortName(), tempData, measures));
            }

            final List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
            // One int cell reused for every time step, matching the INT type that the header gives
            // to "time".
            final ArrayInt.D2 timeData = new ArrayInt.D2(1, 1);
            int count = 0;
            for (int i = 0;i < tMeasures.size();i++) {
                final MeasureVO tMeasure = tMeasures.get(i);
                DateTime date = ((DateTime)tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
                // The origin follows the header's (time, station) dimension order: row count is
                // the time step and column featureIndex is this station.
                int[] origin = new int[]{count, featureIndex};
                // Milliseconds become whole seconds by integer division, matching the "seconds
                // since 1970-01-01" units; 90,500 ms becomes 90.
                timeData.set(0, 0, (int)(date.getMillis() / 1000));
                Utils.write(writer, "time", origin, timeData);

                for (PhenomenonNCStructure record : records) {
                    // Measures are read at the time index, so each phenomenon's list must be at
                    // least as long as the time list.
                    MeasureVO measure = record.measures.get(i);
                    ArrayDouble.D2 tempData = (ArrayDouble.D2) record.array;
                    // The value is cast to Double, so non-Double measures throw
                    // ClassCastException.
                    tempData.set(0, 0, (Double) measure.getValue());
                    Utils.write(writer, record.shortName, origin, tempData);
                }
                count++;
            }
        } catch (IOException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        } catch (InvalidRangeException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        }
        // No observation object is built; the output is the data written to the file.
        return null;
    }

    /**
     * Writes one trajectory as slot featureIndex of a file prepared by
     * writeNetCDFTrajectoryHeaders. Everything except the id is per observation at (observation
     * index, featureIndex), so time, latitude, longitude, zLevel and the phenomena are written
     * once per time step. Returns null and passes on I/O and range errors, like the series variant.
     */
    protected Observation dumpTrajectoryFeatureNetCDF(final NetcdfFileWriter writer, final int featureIndex, final OceanotronTrajectoryFeatureVO currentFeature) throws IOException, InvalidRangeException {

        try {
            /**
             * We need to fill these informations :
             *  - trajectory
             *  - latitude
             *  - longitude
             *  - zLevel
             *  - time
             *  - phenomenons
             */

            final String featureID = currentFeature.getId();
            // The id is written as a 1 by id-length char block at row featureIndex of the
            // (trajectory, str_len) variable.
            final ArrayChar.D2 pData = new ArrayChar.D2(1, featureID.length());
            Utils.fillCharArray(pData, currentFeature.getId());
            Utils.write(writer, "trajectory", new int[]{featureIndex, 0}, pData);

            // The time, location and z lists are parallel; entry i of each is read together in the
            // loop below.
            final List<MeasureVO> tMeasures = currentFeature.getTimeValues().getMeasureVOs();
            final List<MeasureVO> lMeasures = currentFeature.getLocationValues().getMeasureVOs();
            final List<MeasureVO> zMeasures = currentFeature.getZValues().getMeasureVOs();

            final List<PhenomenonNCStructure> records = new ArrayList<>();
            final Map<String, Phenomenon> phens = currentFeature.getPhenomenonsAsMap();
            for (Map.Entry<String, Phenomenon> phen : phens.entrySet()) {
                final Phenomenon phenomenon = phen.getValue();
                final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phen.getKey()).getMeasureVOs();
                final ArrayDouble.D2 tempData = new ArrayDouble.D2(1,1);
                // The phenomenon buffer starts at the fill value, then each step sets it to the
                // measure before writing it.
                tempData.set(0,0, FILL_VALUE);
                records.add(new PhenomenonNCStructure(phenomenon.getShortName(), tempData, measures));
            }

            // Four reusable one-cell buffers for the per-fix coordinates, created once so the loop
            // only sets their cell and writes it.
            final ArrayInt.D2 timeData = new ArrayInt.D2(1, 1);
            final ArrayDouble.D2 latData = new ArrayDouble.D2(1, 1);
            final ArrayDouble.D2 lonData = new ArrayDouble.D2(1, 1);
            final ArrayDouble.D2 zData = new ArrayDouble.D2(1, 1);
            // zData starts at the fill value; each step then overwrites it with the fix's z.
            zData.set(0, 0, FILL_VALUE);
            int count = 0;
            for (int i = 0;i < tMeasures.size();i++) {
                final MeasureVO tMeasure = tMeasures.get(i);
                DateTime date = ((DateTime)tMeasure.getValue()).toDateTime(DateTimeZone.UTC);
                // The origin follows the header's (obs, trajectory) order: row count is the fix
                // index and column featureIndex is this trajectory.
                int[] origin = new int[]{count, featureIndex};
                // Seconds since epoch by integer division of the milliseconds, as in the station
                // variant.
                timeData.set(0, 0, (int)(date.getMillis() / 1000));
                Utils.write(writer, "time", origin, timeData);

                final MeasureVO lMeasure = lMeasures.get(i);
                // Each location value must be a LonLatPosition; latitude and longitude are written
                // into their own variables at the same origin.
                final LonLatPosition pos = (LonLatPosition) lMeasure.getValue();

                latData.set(0, 0, pos.getLatitude());
                lonData.set(0, 0, pos.getLongitude());
                Utils.write(writer, "latitude", origin, latData);
                Utils.write(writer, "longitude", origin, lonData);

                MeasureVO zMeasure = zMeasures.get(i);
                // z must be a Double for this cast and unboxing.
                zData.set(0, 0, (Double) zMeasure.getValue());
                Utils.write(writer, "zLevel", origin, zData);


                for (PhenomenonNCStructure record : records) {
                    // Each phenomenon's measures are read at the fix index and must cover every
                    // fix.
                    MeasureVO measure = record.measures.get(i);
                    ArrayDouble.D2 tempData = (ArrayDouble.D2) record.array;
                    tempData.set(0, 0, (Double) measure.getValue());
                    Utils.write(writer, record.shortName, origin, tempData);
                }

                count++;
            }
        } catch (IOException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        } catch (InvalidRangeException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        }
        return null;
    }

    /**
     * Writes one profile into slot featureIndex of a file prepared by writeNetCDFProfileHeaders.
     * The id, position and the single time go on the profile dimension, then each level's z and
     * phenomenon values go at (level index, featureIndex). It always returns null; IOException and
     * InvalidRangeException are logged and rethrown.
     */
    protected Observation dumpProfileFeatureNetCDF(final NetcdfFileWriter writer, final int featureIndex, final OceanotronProfileFeatureVO currentFeature) throws IOException, InvalidRangeException {
        try {
            /**
             * We need to fill these informations :
             *  - profile
             *  - latitude
             *  - longitude
             *  - time
             *  - zLevel
             *  - phenomenons
             */

            final String featureID = currentFeature.getId();
            final ArrayChar.D2 pData = new ArrayChar.D2(1, featureID.length());
            Utils.fillCharArray(pData, currentFeature.getId());
            // The id goes in as a 1 by id-length char block at row featureIndex of the (profile,
            // str_len) variable.
            Utils.write(writer, "profile", new int[]{featureIndex, 0}, pData);

            final double[] latitudes = new double[1];
            final double[] longitudes = new double[1];
            final DirectPosition location = currentFeature.getLocation();
            // Without a location, latitude and longitude are written as the arrays' default 0.0.
            if (location != null) {
                latitudes[0] = location.getOrdinate(1);
                longitudes[0] = location.getOrdinate(0);
            }
            Utils.write(writer, "latitude", new int[]{featureIndex}, Array.factory(latitudes));
            Utils.write(writer, "longitude", new int[]{featureIndex}, Array.factory(longitudes));

            // A profile has one time, written once on the profile dimension and not per level.
            final DateTime date = currentFeature.getTime().toDateTime(DateTimeZone.UTC);
            // Milliseconds become whole seconds by integer division, e.g. 7,999 ms becomes 7.
            final int[] times = new int[]{(int)(date.getMillis() / 1000)};
            Utils.write(writer, "time", new int[]{featureIndex}, Array.factory(times));

            final List<PhenomenonNCStructure> records = new ArrayList<>();
            final List<MeasureVO> zMeasures = currentFeature.getZValues().getMeasureVOs();

            final Map<String, Phenomenon> phens = currentFeature.getPhenomenonsAsMap();
            for (Map.Entry<String, Phenomenon> phen : phens.entrySet()) {
                final Phenomenon phenomenon = phen.getValue();
                final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phen.getKey()).getMeasureVOs();
                final ArrayDouble.D2 tempData = new ArrayDouble.D2(1,1);
                // The phenomenon buffer is filled with the fill value first, then set to each
                // level's measure before it is written.
                tempData.set(0,0, FILL_VALUE);
                records.add(new PhenomenonNCStructure(phenomenon.getShortName(), tempData, measures));
            }

            final ArrayDouble.D2 zData = new ArrayDouble.D2(1, 1);
            // One origin array serves every write in the loop: index 1 stays fixed at featureIndex
            // and index 0 is set to the level for each iteration.
            int[] origin = new int[]{0, featureIndex};
            int count = 0;
            // The z list sets the number of levels, and each phenomenon list is read at the same
            // index.
            for (int i = 0;i < zMeasures.size();i++) {
                MeasureVO zMeasure = zMeasures.get(i);
                origin[0] = count;
                // The z value must be a Double for this cast and unboxing.
                zData.set(0, 0, (Double) zMeasure.getValue());
                Utils.write(writer, "zLevel", origin, zData);


                for (PhenomenonNCStructure record : records) {
                    MeasureVO measure = record.measures.get(i);
                    ArrayDouble.D2 tempData = (ArrayDouble.D2) record.array;
                    tempData.set(0, 0, (Double) measure.getValue());
                    Utils.write(writer, record.shortName, origin, tempData);
                }

                count++;
            }
        } catch (IOException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        } catch (InvalidRangeException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        }
        return null;
    }

    /**
     * Writes one point into slot featureIndex of a file prepared by writeNetCDFPointHeaders. Every
     * variable there is one-dimensional on obs, so the id, position, time, z and each phenomenon's
     * first measure are each written once at featureIndex. It always returns null; I/O and range
     * errors are logged and rethrown.
     */
    protected Observation dumpPointFeatureNetCDF(final NetcdfFileWriter writer, final int featureIndex, final OceanotronPointFeatureVO currentFeature) throws IOException, InvalidRangeException {
        try {
            /**
             * We need to fill these informations :
             *  - obs
             *  - latitude
             *  - longitude
             *  - time
             *  - zLevel
             *  - phenomenons
             */

            final String featureID = currentFeature.getId();
            final ArrayChar.D2 pData = new ArrayChar.D2(1, featureID.length());
            Utils.fillCharArray(pData, currentFeature.getId());
            // The id goes into the "obs" char variable at row featureIndex, column 0.
            Utils.write(writer, "obs", new int[]{featureIndex, 0}, pData);

            final double[] latitudes = new double[1];
            final double[] longitudes = new double[1];
            final DirectPosition location = currentFeature.getLocation();
            // Ordinate 1 goes to latitude and ordinate 0 to longitude; with no location both stay
            // 0.0.
            if (location != null) {
                latitudes[0] = location.getOrdinate(1);
                longitudes[0] = location.getOrdinate(0);
            }
            Utils.write(writer, "latitude", new int[]{featureIndex}, Array.factory(latitudes));
            Utils.write(writer, "longitude", new int[]{featureIndex}, Array.factory(longitudes));

            final DateTime date = currentFeature.getTime().toDateTime(DateTimeZone.UTC);
            // Seconds since epoch by integer division of the milliseconds, written as a single
            // cell at featureIndex.
            final int[] times = new int[]{(int)(date.getMillis() / 1000)};
            Utils.write(writer, "time", new int[]{featureIndex}, Array.factory(times));

            // getZ is unboxed into the array, so the point must have a z value.
            final Double z = currentFeature.getZ();
            final double[] zs = new double[]{z};
            Utils.write(writer, "zLevel", new int[]{featureIndex}, Array.factory(zs));


            final List<PhenomenonNCStructure> records = new ArrayList<>();
            final Map<String, Phenomenon> phens = currentFeature.getPhenomenonsAsMap();
            for (Map.Entry<String, Phenomenon> phen : phens.entrySet()) {
                final Phenomenon phenomenon = phen.getValue();
                final List<MeasureVO> measures = currentFeature.getRecordVOs().get(phen.getKey()).getMeasureVOs();
                // A 1-D, one-cell buffer, because point phenomenon variables are declared on the
                // obs dimension alone.
                final ArrayDouble.D1 tempData = new ArrayDouble.D1(1);
                tempData.set(0, FILL_VALUE);
                records.add(new PhenomenonNCStructure(phenomenon.getShortName(), tempData, measures));
            }

            for (PhenomenonNCStructure record : records) {
                // Only the first measure of each phenomenon is written, the same value the point
                // observation dump uses.
                MeasureVO measure = record.measures.get(0);
                ArrayDouble.D1 tempData = (ArrayDouble.D1) record.array;
                tempData.set(0, (Double)measure.getValue());
                // The origin is just featureIndex, matching the single obs dimension.
                Utils.write(writer, record.shortName, new int[]{featureIndex}, tempData);
            }

        } catch (IOException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        } catch (InvalidRangeException ex) {
            LOGGER.error("error while initalizing netcdf writer", ex);
            throw ex;
        }
        return null;
    }
    
    /**
     * Per-phenomenon working state for the NetCDF dumps: the NetCDF variable name (the phenomenon
     * short name), a reusable one-cell buffer whose rank matches that variable, and the measures
     * to write into it.
     */
    private static class PhenomenonNCStructure { 
        
        public List<MeasureVO> measures;
        
        public Array array;

        public String shortName;

        public PhenomenonNCStructure(String sn, Array array, List<MeasureVO> measures) {
            this.array = array;
            this.measures = measures;
            this.shortName = sn;
        }
    }
    
     /**
     * Prepare nc file for trajectory dataset.
     *
     * @param writer
     * @param datasetName
     * @param phenomenons
     * @throws IOException
     * @throws InvalidRangeException
     */
    protected void writeNetCDFTrajectoryHeaders(final NetcdfFileWriter writer, final String datasetName, final List<PhenomenonUnit> phenomenons) throws IOException, InvalidRangeException {
        // Must run before dumpTrajectoryFeatureNetCDF on the same writer: it adds every attribute,
        // dimension and variable, then calls create(), after which the definitions can no longer
        // change. A null group means the attributes go on the root group.
        writer.addGroupAttribute(null, new Attribute("Conventions", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("Metadata_Conventions", "Unidata Dataset Discovery v1.0"));
        writer.addGroupAttribute(null, new Attribute("featureType", "trajectory"));
        writer.addGroupAttribute(null, new Attribute("cdm_data_type", "Trajectory"));
        writer.addGroupAttribute(null, new Attribute("nodc_template_version", "NODC_NetCDF_Trajectory_Template_v1.0"));
        writer.addGroupAttribute(null, new Attribute("standard_name_vocabulary", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("title", datasetName));
        String history;
        // Synchronized because SIMPLE_FORMAT is a shared static SimpleDateFormat.
        synchronized (SIMPLE_FORMAT){
            // The history text is the current day as yyyy-MM-dd followed by " : NetCDF file
            // created".
            history = SIMPLE_FORMAT.format(new Date(System.currentTimeMillis())) + " : NetCDF file created";
        }
        writer.addGroupAttribute(null, new Attribute("history", history));

        // add the dimension for trajectory
        Dimension trajectoryDim = writer.addUnlimitedDimension("trajectory");

        // add the dimension for String lenght
        Dimension stringDim = writer.addUnlimitedDimension("str_len");

        // add the dimension for observation
        Dimension obsDim = writer.addUnlimitedDimension("obs");

        // trajectory
        final Variable trajVar = writer.addVariable(null, "trajectory", DataType.CHAR, Arrays.asList(trajectoryDim, stringDim));
        // The id variable spans (trajectory, str_len); the dump writes each trajectory's id at row
        // featureIndex.
        writer.addVariableAttribute(trajVar, new Attribute("long_name", "Unique identifier for each feature instance"));
        writer.addVariableAttribute(trajVar, new Attribute("cf_role", "trajectory_id"));

        // Order (obs, trajectory) matters: the dump's origin {count, featureIndex} puts the fix
        // index first and the trajectory slot second.
        List<Dimension> dims = new ArrayList<Dimension>(2);
        dims.add(obsDim);
        dims.add(trajectoryDim);

        // latitude
        final Variable latVar = writer.addVariable(null, "latitude", DataType.DOUBLE, dims);
        writer.addVariableAttribute(latVar, new Attribute("standard_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("long_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("units", "degrees_north"));
        writer.addVariableAttribute(latVar, new Attribute("axis", "Y"));
        // The fill value marks cells never written, e.g. fixes beyond a shorter trajectory's end
        // in a column sized by a longer one.
        writer.addVariableAttribute(latVar, new Attribute("_FillValue", FILL_VALUE));

        // longitude
        final Variable lonVar = writer.addVariable(null, "longitude", DataType.DOUBLE, dims);
        writer.addVariableAttribute(lonVar, new Attribute("standard_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("long_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("units", "degrees_east"));
        writer.addVariableAttribute(lonVar, new Attribute("axis", "X"));
        writer.addVariableAttribute(lonVar, new Attribute("_FillValue", FILL_VALUE));

        // time
        final Variable timeVar = writer.addVariable(null, "time", DataType.INT, dims);
        // Time is INT whole seconds, matching the dump's division of milliseconds by 1000; unlike
        // the other coordinate variables, it gets no _FillValue.
        writer.addVariableAttribute(timeVar, new Attribute("standard_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("long_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("units", "seconds since 1970-01-01 00:00:00 utc"));
        writer.addVariableAttribute(timeVar, new Attribute("calendar", "gregorian"));
        writer.addVariableAttribute(timeVar, new Attribute("axis", "T"));

        // zLevel
        final Variable zVar = writer.addVariable(null, "zLevel", DataType.DOUBLE, dims);
        writer.addVariableAttribute(zVar, new Attribute("standard_name", "zLevel"));
        writer.addVariableAttribute(zVar, new Attribute("long_name", "zLevel"));
        // z is declared in dbar, and every z coordinate variable in this class uses the same
        // units.
        writer.addVariableAttribute(zVar, new Attribute("units", "dbar"));
        writer.addVariableAttribute(zVar, new Attribute("axis", "Z"));
        writer.addVariableAttribute(zVar, new Attribute("_FillValue", FILL_VALUE));


        // phenomenons
        for (PhenomenonUnit phenomenon : phenomenons) {
            // Variables are named by the phenomenon short name, and the dump methods write to
            // getShortName(), so both have to name the same variable.
            final Variable phenVar = writer.addVariable(null, phenomenon.phenomenon.getShortName(), DataType.DOUBLE, dims);
            writer.addVariableAttribute(phenVar, new Attribute("units", phenomenon.unit));
            writer.addVariableAttribute(phenVar, new Attribute("long_name", phenomenon.phenomenon.getStandardName()));
            // Phenomenon variables carry both a NaN missing_value and the fill value, and they
            // list time, latitude, longitude and zLevel as their coordinates.
            writer.addVariableAttribute(phenVar, new Attribute("missing_value", Double.NaN));
            writer.addVariableAttribute(phenVar, new Attribute("_FillValue", FILL_VALUE));
            writer.addVariableAttribute(phenVar, new Attribute("coordinates", "time latitude longitude zLevel"));
        }

        // create the file
        writer.create();
    }
    
     /**
     * Prepare nc file for timeSeries dataset.
     *
     * @param writer
     * @param datasetName
     * @param phenomenons
     * @throws IOException
     * @throws InvalidRangeException
     */
    protected void writeNetCDFTimeSerieHeaders(final NetcdfFileWriter writer, final String datasetName, final List<PhenomenonUnit> phenomenons) throws IOException, InvalidRangeException {
        // Must run before dumpPointSeriesFeatureNetCDF on the same writer; ends with create().
        // Lays out an orthogonal station grid: id, position and z per station, with time and
        // phenomena on (time, station).
        writer.addGroupAttribute(null, new Attribute("Conventions", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("Metadata_Conventions", "Unidata Dataset Discovery v1.0"));
        writer.addGroupAttribute(null, new Attribute("featureType", "timeSeries"));
        writer.addGroupAttribute(null, new Attribute("cdm_data_type", "Station"));
        writer.addGroupAttribute(null, new Attribute("nodc_template_version", "NODC_NetCDF_TimeSeries_Orthogonal_Template_v1.0"));
        writer.addGroupAttribute(null, new Attribute("standard_name_vocabulary", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("title", datasetName));
        String history;
        synchronized (SIMPLE_FORMAT){
            history = SIMPLE_FORMAT.format(new Date(System.currentTimeMillis())) + " : NetCDF file created";
        }
        writer.addGroupAttribute(null, new Attribute("history", history));

        // add the dimension for stations
        Dimension stationDim = writer.addUnlimitedDimension("station");

        // add the dimension for String lenght
        Dimension stringDim = writer.addUnlimitedDimension("str_len");

        // station
        final Variable tsVar = writer.addVariable(null, "timeserie", DataType.CHAR, Arrays.asList(stationDim, stringDim));
        // The id variable spans (station, str_len) and carries the "timeseries_id" role.
        writer.addVariableAttribute(tsVar, new Attribute("long_name", "Unique identifier for each feature instance"));
        writer.addVariableAttribute(tsVar, new Attribute("cf_role", "timeseries_id"));

        // latitude
        final Variable latVar = writer.addVariable(null, "latitude", DataType.DOUBLE, Arrays.asList(stationDim));
        // Latitude, longitude and zLevel are declared on the station dimension only, which is why
        // the series dump writes each of them once at featureIndex.
        writer.addVariableAttribute(latVar, new Attribute("standard_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("long_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("units", "degrees_north"));
        writer.addVariableAttribute(latVar, new Attribute("axis", "Y"));
        writer.addVariableAttribute(latVar, new Attribute("_FillValue", FILL_VALUE));

        // longitude
        final Variable lonVar = writer.addVariable(null, "longitude", DataType.DOUBLE, Arrays.asList(stationDim));
        writer.addVariableAttribute(lonVar, new Attribute("standard_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("long_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("units", "degrees_east"));
        writer.addVariableAttribute(lonVar, new Attribute("axis", "X"));
        writer.addVariableAttribute(lonVar, new Attribute("_FillValue", FILL_VALUE));

        // zLevel
        final Variable zVar = writer.addVariable(null, "zLevel", DataType.DOUBLE, Arrays.asList(stationDim));
        // zLevel is a single value per station here, taken from the feature's getZ in the dump.
        writer.addVariableAttribute(zVar, new Attribute("standard_name", "zLevel"));
        writer.addVariableAttribute(zVar, new Attribute("long_name", "zLevel"));
        writer.addVariableAttribute(zVar, new Attribute("units", "dbar"));
        writer.addVariableAttribute(zVar, new Attribute("axis", "Z"));
        writer.addVariableAttribute(zVar, new Attribute("_FillValue", FILL_VALUE));

        // add the dimension for time
        Dimension timeDim = writer.addUnlimitedDimension("time");

        // Order (time, station) matches the dump's origin {time index, featureIndex}.
        List<Dimension> dims = new ArrayList<Dimension>(2);
        dims.add(timeDim);
        dims.add(stationDim);

        // time
        final Variable timeVar = writer.addVariable(null, "time", DataType.INT, dims);
        // Time is declared on (time, station), so each station has its own time column and no
        // shared time axis is needed.
        writer.addVariableAttribute(timeVar, new Attribute("standard_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("long_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("units", "seconds since 1970-01-01 00:00:00 utc"));
        writer.addVariableAttribute(timeVar, new Attribute("calendar", "gregorian"));
        writer.addVariableAttribute(timeVar, new Attribute("axis", "T"));

        for (PhenomenonUnit phenomenon : phenomenons) {
            // Each phenomenon variable shares the (time, station) grid with time and has to carry
            // the same short name that the dump writes to.
            final Variable phenVar = writer.addVariable(null, phenomenon.phenomenon.getShortName(), DataType.DOUBLE, dims);
            writer.addVariableAttribute(phenVar, new Attribute("units", phenomenon.unit));
            writer.addVariableAttribute(phenVar, new Attribute("long_name", phenomenon.phenomenon.getStandardName()));
            writer.addVariableAttribute(phenVar, new Attribute("missing_value", Double.NaN));
            writer.addVariableAttribute(phenVar, new Attribute("_FillValue", FILL_VALUE));
            writer.addVariableAttribute(phenVar, new Attribute("coordinates", "time latitude longitude zLevel"));
        }

        // create the file
        writer.create();
    }
    
    /**
     * Prepare nc file for profile dataset.
     *
     * @param writer
     * @param datasetName
     * @param phenomenons
     * @throws IOException
     * @throws InvalidRangeException
     */
    protected void writeNetCDFProfileHeaders(final NetcdfFileWriter writer, final String datasetName, final List<PhenomenonUnit> phenomenons) throws IOException, InvalidRangeException {
        // Must run before dumpProfileFeatureNetCDF on the same writer; ends with create(). Id,
        // position and time are per profile, while z and the phenomena sit on (zLevel, profile).
        writer.addGroupAttribute(null, new Attribute("Conventions", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("Metadata_Conventions", "Unidata Dataset Discovery v1.0"));
        writer.addGroupAttribute(null, new Attribute("featureType", "profile"));
        writer.addGroupAttribute(null, new Attribute("cdm_data_type", "Profile"));
        writer.addGroupAttribute(null, new Attribute("nodc_template_version", "NODC_NetCDF_Profile_Orthogonal_Template_v1.0"));
        writer.addGroupAttribute(null, new Attribute("standard_name_vocabulary", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("title", datasetName));
        String history;
        synchronized (SIMPLE_FORMAT){
            history = SIMPLE_FORMAT.format(new Date(System.currentTimeMillis())) + " : NetCDF file created";
        }
        writer.addGroupAttribute(null, new Attribute("history", history));

        // add the dimension for profiles
        Dimension profileDim = writer.addUnlimitedDimension("profile");

        // add the dimension for String lenght
        Dimension stringDim = writer.addUnlimitedDimension("str_len");

        // profile
        final Variable profileVar = writer.addVariable(null, "profile", DataType.CHAR, Arrays.asList(profileDim, stringDim));
        // The id variable spans (profile, str_len) with the "profile_id" role.
        writer.addVariableAttribute(profileVar, new Attribute("long_name", "Unique identifier for each feature instance"));
        writer.addVariableAttribute(profileVar, new Attribute("cf_role", "profile_id"));

        // latitude
        final Variable latVar = writer.addVariable(null, "latitude", DataType.DOUBLE, Arrays.asList(profileDim));
        writer.addVariableAttribute(latVar, new Attribute("standard_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("long_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("units", "degrees_north"));
        writer.addVariableAttribute(latVar, new Attribute("axis", "Y"));
        writer.addVariableAttribute(latVar, new Attribute("_FillValue", FILL_VALUE));

        // longitude
        final Variable lonVar = writer.addVariable(null, "longitude", DataType.DOUBLE, Arrays.asList(profileDim));
        writer.addVariableAttribute(lonVar, new Attribute("standard_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("long_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("units", "degrees_east"));
        writer.addVariableAttribute(lonVar, new Attribute("axis", "X"));
        writer.addVariableAttribute(lonVar, new Attribute("_FillValue", FILL_VALUE));

        // time
        final Variable timeVar = writer.addVariable(null, "time", DataType.INT, Arrays.asList(profileDim));
        // Time is declared on the profile dimension alone, so each profile has exactly one time.
        writer.addVariableAttribute(timeVar, new Attribute("standard_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("long_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("units", "seconds since 1970-01-01 00:00:00 utc"));
        writer.addVariableAttribute(timeVar, new Attribute("calendar", "gregorian"));
        writer.addVariableAttribute(timeVar, new Attribute("axis", "T"));

        // add the dimension for zLevel
        Dimension zDim = writer.addUnlimitedDimension("zLevel");

        // Order (zLevel, profile) matches the profile dump's origin {level index, featureIndex}.
        List<Dimension> dims = new ArrayList<Dimension>(2);
        dims.add(zDim);
        dims.add(profileDim);

        // zLevel
        final Variable zVar = writer.addVariable(null, "zLevel", DataType.DOUBLE, dims);
        writer.addVariableAttribute(zVar, new Attribute("standard_name", "zLevel"));
        writer.addVariableAttribute(zVar, new Attribute("long_name", "zLevel"));
        writer.addVariableAttribute(zVar, new Attribute("units", "dbar"));
        writer.addVariableAttribute(zVar, new Attribute("axis", "Z"));
        writer.addVariableAttribute(zVar, new Attribute("_FillValue", FILL_VALUE));
        // "positive" = "down" declares that z grows with depth, in line with the dbar units.
        writer.addVariableAttribute(zVar, new Attribute("positive", "down"));

        for (PhenomenonUnit phenomenon : phenomenons) {
            // Phenomenon variables share the (zLevel, profile) grid, so value i of a profile sits
            // beside its z at level i.
            final Variable phenVar = writer.addVariable(null, phenomenon.phenomenon.getShortName(), DataType.DOUBLE, dims);
            writer.addVariableAttribute(phenVar, new Attribute("units", phenomenon.unit));
            writer.addVariableAttribute(phenVar, new Attribute("long_name", phenomenon.phenomenon.getStandardName()));
            writer.addVariableAttribute(phenVar, new Attribute("missing_value", Double.NaN));
            writer.addVariableAttribute(phenVar, new Attribute("_FillValue", FILL_VALUE));
            writer.addVariableAttribute(phenVar, new Attribute("coordinates", "time latitude longitude zLevel"));
        }

        // create the file
        writer.create();
    }
    
     /**
     * Prepare nc file for point dataset.
     *
     * @param writer
     * @param datasetName
     * @param phenomenons
     * @throws IOException
     * @throws InvalidRangeException
     */
    protected void writeNetCDFPointHeaders(final NetcdfFileWriter writer, final String datasetName, final List<PhenomenonUnit> phenomenons) throws IOException, InvalidRangeException {
        // Must run before dumpPointFeatureNetCDF on the same writer; ends with create(). Every
        // variable, the id included, is indexed by the single obs dimension, one slot per point.
        writer.addGroupAttribute(null, new Attribute("Conventions", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("Metadata_Conventions", "Unidata Dataset Discovery v1.0"));
        writer.addGroupAttribute(null, new Attribute("featureType", "point"));
        writer.addGroupAttribute(null, new Attribute("cdm_data_type", "Point"));
        writer.addGroupAttribute(null, new Attribute("nodc_template_version", "NODC_Point_Template_v1.0"));
        writer.addGroupAttribute(null, new Attribute("standard_name_vocabulary", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("title", datasetName));
        String history;
        synchronized (SIMPLE_FORMAT){
            history = SIMPLE_FORMAT.format(new Date(System.currentTimeMillis())) + " : NetCDF file created";
        }
        writer.addGroupAttribute(null, new Attribute("history", history));

        // add the dimension for String lenght
        Dimension stringDim = writer.addUnlimitedDimension("str_len");

        // add the dimension for observation
        Dimension obsDim = writer.addUnlimitedDimension("obs");

        // obs
        final Variable obsVar = writer.addVariable(null, "obs", DataType.CHAR, Arrays.asList(obsDim, stringDim));
        // The id variable spans (obs, str_len) with the "point_id" role.
        writer.addVariableAttribute(obsVar, new Attribute("long_name", "Unique identifier for each feature instance"));
        writer.addVariableAttribute(obsVar, new Attribute("cf_role", "point_id"));

        // One dimension only: each point fills exactly one obs slot in every variable.
        List<Dimension> dims = new ArrayList<Dimension>(1);
        dims.add(obsDim);

        // latitude
        final Variable latVar = writer.addVariable(null, "latitude", DataType.DOUBLE, dims);
        writer.addVariableAttribute(latVar, new Attribute("standard_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("long_name", "latitude"));
        writer.addVariableAttribute(latVar, new Attribute("units", "degrees_north"));
        writer.addVariableAttribute(latVar, new Attribute("axis", "Y"));
        writer.addVariableAttribute(latVar, new Attribute("_FillValue", FILL_VALUE));

        // longitude
        final Variable lonVar = writer.addVariable(null, "longitude", DataType.DOUBLE, dims);
        writer.addVariableAttribute(lonVar, new Attribute("standard_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("long_name", "longitude"));
        writer.addVariableAttribute(lonVar, new Attribute("units", "degrees_east"));
        writer.addVariableAttribute(lonVar, new Attribute("axis", "X"));
        writer.addVariableAttribute(lonVar, new Attribute("_FillValue", FILL_VALUE));

        // time
        final Variable timeVar = writer.addVariable(null, "time", DataType.INT, dims);
        writer.addVariableAttribute(timeVar, new Attribute("standard_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("long_name", "time"));
        writer.addVariableAttribute(timeVar, new Attribute("units", "seconds since 1970-01-01 00:00:00 utc"));
        writer.addVariableAttribute(timeVar, new Attribute("calendar", "gregorian"));
        writer.addVariableAttribute(timeVar, new Attribute("axis", "T"));


        // zLevel
        final Variable zVar = writer.addVariable(null, "zLevel", DataType.DOUBLE, dims);
        writer.addVariableAttribute(zVar, new Attribute("standard_name", "zLevel"));
        writer.addVariableAttribute(zVar, new Attribute("long_name", "zLevel"));
        writer.addVariableAttribute(zVar, new Attribute("units", "dbar"));
        writer.addVariableAttribute(zVar, new Attribute("axis", "Z"));
        writer.addVariableAttribute(zVar, new Attribute("_FillValue", FILL_VALUE));



        // phenomenons
        for (PhenomenonUnit phenomenon : phenomenons) {
            // Phenomenon variables are one-dimensional here, which is why the point dump uses 1-D
            // buffers for them.
            final Variable phenVar = writer.addVariable(null, phenomenon.phenomenon.getShortName(), DataType.DOUBLE, dims);
            writer.addVariableAttribute(phenVar, new Attribute("units", phenomenon.unit));
            writer.addVariableAttribute(phenVar, new Attribute("long_name", phenomenon.phenomenon.getStandardName()));
            writer.addVariableAttribute(phenVar, new Attribute("missing_value", Double.NaN));
            writer.addVariableAttribute(phenVar, new Attribute("_FillValue", FILL_VALUE));
            writer.addVariableAttribute(phenVar, new Attribute("coordinates", "time latitude longitude zLevel"));
        }

        // create the file
        writer.create();
    }
    
    /**
     * Prints a Number matrix to standard output under a "MATRIX:" line, one line per row with each
     * cell in brackets; a row {1, 2.5} prints as [1][2.5].
     */
    private void printMatrix(final Number[][] matrix){
        System.out.println("MATRIX:");
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                System.out.print("[" + matrix[i][j] + "]");
            }
            System.out.print("\n");
        }
    }
}
