// Stand-in for the SOS host library (org.constellation), written for this project: writes sensors (unused here).
package org.constellation.sos.io;

public interface SensorWriter {
}
