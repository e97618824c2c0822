// Stand-in for GeoAPI's pending sampling interfaces, written for this project: a feature of interest.
package org.opengis.observation.sampling;

public interface SamplingFeature {
}
