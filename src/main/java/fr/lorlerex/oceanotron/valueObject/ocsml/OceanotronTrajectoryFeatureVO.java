/*
 * A feature in which time, position and z each have one measure per row, index-aligned with the
 * phenomenon records; unlike the other feature types it has no single location.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.util.LonLatPositionImpl;
import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A trajectory: time, position and z vary together.
 */
public class OceanotronTrajectoryFeatureVO extends AbstractFeature {

    public OceanotronTrajectoryFeatureVO(final List<Map<String, Object>> rows, final Map<String, Phenomenon> phenomenons) {
        super(rows, phenomenons);
    }

    public RecordVO getTimeValues() {
        return record("time");
    }

    /**
     * LonLatPosition values.
     */
    public RecordVO getLocationValues() {
        // A new list on each call, one position per row in row order.
        final List<MeasureVO> measures = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            // Both columns must hold non-null Double values: unboxing a null throws
            // NullPointerException, another type ClassCastException.
            measures.add(new MeasureVO(new LonLatPositionImpl((Double) row.get("longitude"), (Double) row.get("latitude"))));
        }
        return new RecordVO(measures);
    }

    public RecordVO getZValues() {
        return record("z");
    }
}
