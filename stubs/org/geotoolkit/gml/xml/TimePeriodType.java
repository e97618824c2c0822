// Stand-in for the host's XML library (org.geotoolkit), written for this project: a GML time period.
package org.geotoolkit.gml.xml;

import javax.xml.bind.annotation.XmlRootElement;

import org.opengis.temporal.Period;

@XmlRootElement(name = "TimePeriod")
public class TimePeriodType extends AbstractGML implements Period {

    private TimePositionType beginPosition;
    private TimePositionType endPosition;

    private TimePeriodType() {
    }

    public TimePeriodType(final String id, final String beginIso, final String endIso) {
        super(id, null, null);
        beginPosition = new TimePositionType(beginIso);
        endPosition = new TimePositionType(endIso);
    }

    @Override
    public TimeInstantType getBeginning() {
        return new TimeInstantType(null, beginPosition.getDateTime());
    }

    @Override
    public TimeInstantType getEnding() {
        return new TimeInstantType(null, endPosition.getDateTime());
    }
}
