// Stand-in for the host's XML library (org.geotoolkit), written for this project: a GML envelope (lower and upper corners).
package org.geotoolkit.gml.xml;

import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Envelope")
public class Envelope {

    @XmlList
    private List<Double> lowerCorner;
    @XmlList
    private List<Double> upperCorner;

    private Envelope() {
    }

    public Envelope(final double[] lower, final double[] upper) {
        lowerCorner = Arrays.stream(lower).boxed().toList();
        upperCorner = Arrays.stream(upper).boxed().toList();
    }

    public int getDimension() {
        return lowerCorner.size();
    }

    /**
     * Past the last dimension this stub gives NaN; GeoAPI envelopes throw
     * IndexOutOfBoundsException instead.
     */
    public double getMinimum(final int dim) {
        return dim < getDimension() ? lowerCorner.get(dim) : Double.NaN;
    }

    public double getMaximum(final int dim) {
        return dim < getDimension() ? upperCorner.get(dim) : Double.NaN;
    }
}
