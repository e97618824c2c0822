// Stand-in for GeoAPI's pending temporal interfaces, written for this project: an instant.
package org.opengis.temporal;

public interface Instant {

    Position getPosition();
}
