// Stand-in for the SOS host library (org.constellation), written for this project: envelope helper of the SOS worker.
package org.constellation.sos.ws;

import org.geotoolkit.gml.xml.Envelope;

public final class Utils {

    public static boolean isCompleteEnvelope3D(final Envelope env) {
        return env.getDimension() >= 3 && !Double.isNaN(env.getMinimum(2)) && !Double.isNaN(env.getMaximum(2));
    }
}
