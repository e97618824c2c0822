// Stand-in for the host's XML library (org.geotoolkit), written for this project: a SensorML system.
package org.geotoolkit.sml.xml;

import javax.xml.bind.annotation.XmlRootElement;

import org.geotoolkit.gml.xml.AbstractGML;

@XmlRootElement(name = "System")
public class SystemType extends AbstractGML {

    private SystemType() {
    }

    public SystemType(final String id, final String name, final String description) {
        super(id, name, description);
    }
}
