/*
 * A feature whose location and time come from the first row, while z and each phenomenon record
 * vary per row.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.opengis.geometry.DirectPosition;

/**
 * A vertical profile: one place and time, values along z.
 */
public class OceanotronProfileFeatureVO extends AbstractFeature {

    public OceanotronProfileFeatureVO(final List<Map<String, Object>> rows, final Map<String, Phenomenon> phenomenons) {
        super(rows, phenomenons);
    }

    public DirectPosition getLocation() {
        return location();
    }

    public DateTime getTime() {
        return (DateTime) first("time");
    }

    public RecordVO getZValues() {
        // Rebuilt on every call from the same rows, so index i of the z record matches index i of
        // each phenomenon record.
        return record("z");
    }
}
