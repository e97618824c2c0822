package fr.lorlerex.frontdesk.sos.io;

import fr.lorlerex.oceanotron.util.LonLatPosition;

import java.util.ArrayList;
import java.util.List;

import org.geotoolkit.gml.xml.Envelope;
import org.geotoolkit.gml.xml.TimeInstantType;
import org.geotoolkit.gml.xml.TimePeriodType;
import org.joda.time.DateTime;

/**
 * Time span, x/y extent and positions collected while a feature is dumped.
 */
public class Bound {

    private DateTime dateMin;

    private DateTime dateMax;

    private double xmin = Double.POSITIVE_INFINITY;

    private double xmax = Double.NEGATIVE_INFINITY;

    private double ymin = Double.POSITIVE_INFINITY;

    private double ymax = Double.NEGATIVE_INFINITY;

    private final List<LonLatPosition> positions = new ArrayList<>();

    public void addDate(final DateTime date) {
        if (dateMin == null || date.isBefore(dateMin)) {
            dateMin = date;
        }
        if (dateMax == null || date.isAfter(dateMax)) {
            dateMax = date;
        }
    }

    public void addXCoordinate(final double x) {
        xmin = Math.min(xmin, x);
        xmax = Math.max(xmax, x);
    }

    public void addYCoordinate(final double y) {
        ymin = Math.min(ymin, y);
        ymax = Math.max(ymax, y);
    }

    /**
     * Keeps the position and widens the extent with it (longitude as x, latitude as y).
     */
    public void addPosition(final LonLatPosition position) {
        positions.add(position);
        addXCoordinate(position.getLongitude());
        addYCoordinate(position.getLatitude());
    }

    public List<LonLatPosition> getPositions() {
        return positions;
    }

    /**
     * An instant for a single date, a period from the first to the last one, null without date.
     */
    public Object getTimeObject(final String version) {
        if (dateMin == null) {
            return null;
        }
        if (dateMin.isEqual(dateMax)) {
            return new TimeInstantType("time-1", dateMin.toString());
        }
        return new TimePeriodType("time-1", dateMin.toString(), dateMax.toString());
    }

    /**
     * The x/y extent, null when no coordinate was added.
     */
    public Envelope getEnvelope() {
        if (xmin > xmax) {
            return null;
        }
        return new Envelope(new double[]{xmin, ymin}, new double[]{xmax, ymax});
    }
}
