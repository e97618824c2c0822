// Stand-in for GeoAPI's pending observation interfaces, written for this project: a collection of observations.
package org.opengis.observation;

import java.util.List;

public interface ObservationCollection {

    List<Observation> getMember();
}
