// Stand-in for GeoAPI's pending temporal interfaces, written for this project: a position in time.
package org.opengis.temporal;

public interface Position {

    /** The position as ISO-8601 text. */
    String getDateTime();
}
