// Stand-in for the SOS host library (org.constellation), written for this project: shortens repeated observed properties to references.
package org.constellation.sos.ws;

import java.util.HashSet;
import java.util.Set;

import org.geotoolkit.observation.xml.ObservationType;
import org.geotoolkit.swe.xml.Phenomenon;
import org.opengis.observation.Observation;
import org.opengis.observation.ObservationCollection;

public final class Normalizer {

    public static ObservationCollection normalizeDocument(final String version, final ObservationCollection collection) {
        // the first observation of a phenomenon keeps it whole, the later ones only refer to it
        final Set<String> written = new HashSet<>();
        for (final Observation member : collection.getMember()) {
            if (member instanceof ObservationType observation) {
                final Phenomenon phenomenon = observation.getObservedProperty();
                if (phenomenon != null && !written.add(phenomenon.getId())) {
                    observation.setObservedPropertyReference(phenomenon.getId());
                }
            }
        }
        return collection;
    }
}
