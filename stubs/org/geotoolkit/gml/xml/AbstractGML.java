// Stand-in for the host's XML library (org.geotoolkit), written for this project: base of the GML objects (gml:id, gml:name, gml:description).
package org.geotoolkit.gml.xml;

import javax.xml.bind.annotation.XmlAttribute;

public abstract class AbstractGML {

    @XmlAttribute(namespace = "http://www.opengis.net/gml")
    private String id;
    private String name;
    private String description;

    protected AbstractGML() {
    }

    protected AbstractGML(final String id, final String name, final String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
