/*
 * A feature whose location and z come from the first row, while time, like each phenomenon record,
 * has one measure per row.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.util.List;
import java.util.Map;

import org.opengis.geometry.DirectPosition;

/**
 * A time series: one place and depth, values along time.
 */
public class OceanotronPointSeriesFeatureVO extends AbstractFeature {

    public OceanotronPointSeriesFeatureVO(final List<Map<String, Object>> rows, final Map<String, Phenomenon> phenomenons) {
        super(rows, phenomenons);
    }

    public DirectPosition getLocation() {
        return location();
    }

    public Double getZ() {
        return (Double) first("z");
    }

    public RecordVO getTimeValues() {
        // Built anew on each call, not cached; stays index-aligned with the phenomenon records
        // because both walk rows in order.
        return record("time");
    }
}
