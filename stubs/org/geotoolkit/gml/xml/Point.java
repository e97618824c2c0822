// Stand-in for the host's XML library (org.geotoolkit), written for this project: a GML point (gml:pos).
package org.geotoolkit.gml.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;

import org.opengis.geometry.DirectPosition;

@XmlRootElement(name = "Point")
public class Point extends AbstractGeometry {

    @XmlList
    private List<Double> pos;

    private Point() {
    }

    public Point(final String id, final DirectPosition pos) {
        super(id);
        this.pos = ordinates(List.of(pos));
    }
}
