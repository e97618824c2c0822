// Stand-in for the host's XML library (org.geotoolkit), written for this project: an observed phenomenon.
package org.geotoolkit.swe.xml;

import javax.xml.bind.annotation.XmlRootElement;

import org.geotoolkit.gml.xml.AbstractGML;

@XmlRootElement(name = "Phenomenon")
public class Phenomenon extends AbstractGML {

    protected Phenomenon() {
    }

    public Phenomenon(final String id, final String name) {
        super(id, name, null);
    }
}
