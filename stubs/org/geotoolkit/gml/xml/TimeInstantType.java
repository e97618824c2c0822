// Stand-in for the host's XML library (org.geotoolkit), written for this project: a GML time instant.
package org.geotoolkit.gml.xml;

import javax.xml.bind.annotation.XmlRootElement;

import org.opengis.temporal.Instant;
import org.opengis.temporal.Position;

@XmlRootElement(name = "TimeInstant")
public class TimeInstantType extends AbstractGML implements Instant {

    private TimePositionType timePosition;

    private TimeInstantType() {
    }

    public TimeInstantType(final String id, final String isoText) {
        super(id, null, null);
        timePosition = new TimePositionType(isoText);
    }

    @Override
    public Position getPosition() {
        return timePosition;
    }
}
