// Stand-in for the host's XML library (org.geotoolkit), written for this project: a sampling point.
package org.geotoolkit.sampling.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.Point;
import org.geotoolkit.gml.xml.PropertyType;

@XmlRootElement(name = "SamplingPoint")
@XmlSeeAlso(Point.class)
public class SamplingPointType extends AbstractSamplingFeature {

    private PropertyType position;

    private SamplingPointType() {
    }

    public SamplingPointType(final String id, final String name, final String description, final String sampledFeature, final Point position,
            final List<String> observedProperties, final String procedure, final Object time) {
        super(id, name, description, sampledFeature, observedProperties, procedure, time);
        this.position = PropertyType.of(position);
    }
}
