/*
 * A feature built from only the first of the given rows, exposing its location, time and z as
 * single values read from that row.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.opengis.geometry.DirectPosition;

/**
 * One measurement: a single row.
 */
public class OceanotronPointFeatureVO extends AbstractFeature {

    public OceanotronPointFeatureVO(final List<Map<String, Object>> rows, final Map<String, Phenomenon> phenomenons) {
        // subList keeps only row 0, so each phenomenon record holds exactly one measure; an empty
        // list throws IndexOutOfBoundsException.
        super(rows.subList(0, 1), phenomenons);
    }

    public DirectPosition getLocation() {
        return location();
    }

    public DateTime getTime() {
        return (DateTime) first("time");
    }

    public Double getZ() {
        return (Double) first("z");
    }
}
