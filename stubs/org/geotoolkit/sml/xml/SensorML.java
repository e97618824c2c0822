// Stand-in for the host's XML library (org.geotoolkit), written for this project: a SensorML document describing one system.
package org.geotoolkit.sml.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.PropertyType;

@XmlRootElement(name = "SensorML")
@XmlSeeAlso(SystemType.class)
public class SensorML extends AbstractSensorML {

    @XmlAttribute
    private String version = "1.0.1";
    private PropertyType member;

    private SensorML() {
    }

    public SensorML(final SystemType system) {
        member = PropertyType.of(system);
    }

    public SystemType getMember() {
        return PropertyType.value(member);
    }
}
