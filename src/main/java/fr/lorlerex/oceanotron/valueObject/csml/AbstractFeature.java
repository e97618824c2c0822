/*
 * Base for feature value objects built from rows that map column names to values. The constructor
 * turns each phenomenon into a record of its short-name column and stores it under its standard
 * name, so these records are built once, eagerly. Single-valued attributes such as id, name,
 * platform and location are read from the first row only. Subclasses call record and first for the
 * axes their feature type exposes.
 */
package fr.lorlerex.oceanotron.valueObject.csml;

import fr.lorlerex.oceanotron.valueObject.ocsml.MeasureVO;
import fr.lorlerex.oceanotron.valueObject.ocsml.RecordVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.sis.geometry.DirectPosition2D;
import org.opengis.geometry.DirectPosition;

/**
 * A feature built from its CSV rows (column name to value). The phenomena, their records and
 * units are keyed by standard name; the subclasses expose the axes their type has.
 */
public abstract class AbstractFeature {

    /**
     * Stored as passed, without a copy; subclasses read it to build further records.
     */
    protected final List<Map<String, Object>> rows;
    private final Map<String, Phenomenon> phenomenons;
    /**
     * One record per phenomenon, filled in the constructor and keyed like the phenomenons map.
     */
    private final Map<String, RecordVO> recordVOs = new HashMap<>();

    protected AbstractFeature(final List<Map<String, Object>> rows, final Map<String, Phenomenon> phenomenons) {
        this.rows = rows;
        this.phenomenons = phenomenons;
        // A column that no row holds still gives a record of the row count, with every measure
        // holding null.
        for (Phenomenon phenomenon : phenomenons.values()) {
            recordVOs.put(phenomenon.getStandardName(), record(phenomenon.getShortName()));
        }
    }

    /**
     * The values of one column, one measure a row.
     */
    protected RecordVO record(final String column) {
        // Measures follow row order, so index i of every record refers to the same row.
        final List<MeasureVO> measures = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            measures.add(new MeasureVO(row.get(column)));
        }
        return new RecordVO(measures);
    }

    /**
     * An empty row list throws IndexOutOfBoundsException here.
     */
    protected Object first(final String column) {
        return rows.get(0).get(column);
    }

    protected DirectPosition location() {
        // Longitude becomes x and latitude y; a missing column throws NullPointerException on
        // unboxing, a non-Double value ClassCastException.
        return new DirectPosition2D((Double) first("longitude"), (Double) first("latitude"));
    }

    public String getId() {
        return (String) first("id");
    }

    public String getName() {
        return (String) first("name");
    }

    public String getDescription() {
        return (String) first("description");
    }

    public String getPlatformCode() {
        return (String) first("platform");
    }

    public Map<String, Phenomenon> getPhenomenonsAsMap() {
        return phenomenons;
    }

    public Map<String, RecordVO> getRecordVOs() {
        return recordVOs;
    }

    /**
     * The key is the standard name, not the short column name; an unknown name gives null.
     */
    public String getUnitOfMeasure(final String name) {
        final Phenomenon phenomenon = phenomenons.get(name);
        return phenomenon == null ? null : phenomenon.getUnit();
    }
}
