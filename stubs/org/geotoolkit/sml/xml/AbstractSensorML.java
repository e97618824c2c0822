// Stand-in for the host's XML library (org.geotoolkit), written for this project: base of the SensorML documents.
package org.geotoolkit.sml.xml;

public abstract class AbstractSensorML {
}
