// Stand-in for the Constellation host library, written for this project: one result of a result filter.
package org.constellation.sos.io;

public interface ObservationResult {
}
