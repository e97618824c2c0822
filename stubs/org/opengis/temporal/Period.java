// Stand-in for GeoAPI's pending temporal interfaces, written for this project: a period between two instants.
package org.opengis.temporal;

public interface Period {

    Instant getBeginning();

    Instant getEnding();
}
