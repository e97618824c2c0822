// Stand-in for the Geotoolkit XML library, written for this project: base of the SensorML documents.
package org.geotoolkit.sml.xml;

public abstract class AbstractSensorML {
}
