// Stand-in for the host's XML library (org.geotoolkit), written for this project: base of the GML geometries.
package org.geotoolkit.gml.xml;

import java.util.List;
import java.util.stream.IntStream;

import org.opengis.geometry.DirectPosition;

public abstract class AbstractGeometry extends AbstractGML {

    protected AbstractGeometry() {
    }

    protected AbstractGeometry(final String id) {
        super(id, null, null);
    }

    /** The ordinates of the positions, one after the other. */
    static List<Double> ordinates(final List<DirectPosition> positions) {
        return positions.stream().flatMap(p -> IntStream.range(0, p.getDimension()).mapToObj(p::getOrdinate)).toList();
    }
}
