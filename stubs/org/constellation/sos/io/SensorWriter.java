// Stand-in for the Constellation host library, written for this project: writes sensors (unused here).
package org.constellation.sos.io;

public interface SensorWriter {
}
