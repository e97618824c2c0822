// Stand-in for the host's XML library (org.geotoolkit), written for this project: a phenomenon made of several phenomena.
package org.geotoolkit.swe.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.geotoolkit.gml.xml.PropertyType;

@XmlRootElement(name = "CompositePhenomenon")
public class CompositePhenomenon extends Phenomenon {

    private List<PropertyType> component;

    private CompositePhenomenon() {
    }

    public CompositePhenomenon(final String id, final String name, final List<Phenomenon> components) {
        super(id, name);
        component = PropertyType.ofAll(components);
    }

    public List<Phenomenon> getComponent() {
        return PropertyType.values(component);
    }
}
