// Stand-in for GeoAPI's pending observation interfaces, written for this project: an O&M observation.
package org.opengis.observation;

public interface Observation {
}
