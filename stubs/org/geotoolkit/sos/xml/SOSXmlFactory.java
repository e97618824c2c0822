// Stand-in for the host's XML library (org.geotoolkit), written for this project: builds the SOS answers (one model for SOS 1.0.0 and 2.0.0).
package org.geotoolkit.sos.xml;

import java.util.List;

import org.geotoolkit.gml.xml.Envelope;
import org.geotoolkit.observation.xml.ObservationCollectionType;
import org.geotoolkit.swe.xml.AbstractDataRecord;
import org.geotoolkit.swe.xml.DataArrayProperty;
import org.geotoolkit.swe.xml.TextBlock;
import org.opengis.observation.Observation;
import org.opengis.observation.ObservationCollection;

public final class SOSXmlFactory {

    private SOSXmlFactory() {
    }

    public static String getGMLVersion(final String version) {
        return "2.0.0".equals(version) ? "3.2.1" : "3.1.1";
    }

    /**
     * Both builders ignore version and return one model for any version, where the library builds
     * separate classes for SOS 1.0.0 and 2.0.0.
     */
    public static DataArrayProperty buildDataArrayProperty(final String version, final String id, final int count, final String elementName,
            final AbstractDataRecord record, final TextBlock encoding, final String values) {
        return new DataArrayProperty(id, count, elementName, record, encoding, values);
    }

    public static ObservationCollection buildGetObservationResponse(final String version, final String id, final Envelope bounds,
            final List<Observation> observations) {
        return new ObservationCollectionType(id, bounds, observations);
    }
}
