// Stand-in for the host's XML library (org.geotoolkit), written for this project: builds GML geometries (one model for every GML version).
package org.geotoolkit.gml.xml;

import java.util.List;

import org.opengis.geometry.DirectPosition;

public final class GMLXmlFactory {

    private GMLXmlFactory() {
    }

    public static Point buildPoint(final String gmlVersion, final String id, final DirectPosition pos) {
        return new Point(id, pos);
    }

    public static LineString buildLineString(final String gmlVersion, final String id, final List<DirectPosition> positions) {
        return new LineString(id, positions);
    }
}
