// Stand-in for the SOS host library (org.constellation), written for this project: one result of a result filter.
package org.constellation.sos.io;

public interface ObservationResult {
}
