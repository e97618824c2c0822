// Stand-in for the host's XML library (org.geotoolkit), written for this project: a GML line string (gml:posList).
package org.geotoolkit.gml.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;

import org.opengis.geometry.DirectPosition;

@XmlRootElement(name = "LineString")
public class LineString extends AbstractGeometry {

    @XmlList
    private List<Double> posList;

    private LineString() {
    }

    public LineString(final String id, final List<DirectPosition> positions) {
        super(id);
        posList = ordinates(positions);
    }
}
