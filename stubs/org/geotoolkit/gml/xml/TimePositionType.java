// Stand-in for the host's XML library (org.geotoolkit), written for this project: a GML time position (ISO-8601 text).
package org.geotoolkit.gml.xml;

import javax.xml.bind.annotation.XmlValue;

import org.opengis.temporal.Position;

public class TimePositionType implements Position {

    @XmlValue
    private String value;

    private TimePositionType() {
    }

    public TimePositionType(final String isoText) {
        value = isoText;
    }

    @Override
    public String getDateTime() {
        return value;
    }
}
