// Stand-in for the host's XML library (org.geotoolkit), written for this project: a sampling curve.
package org.geotoolkit.sampling.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.LineString;
import org.geotoolkit.gml.xml.PropertyType;

@XmlRootElement(name = "SamplingCurve")
@XmlSeeAlso(LineString.class)
public class SamplingCurveType extends AbstractSamplingFeature {

    private PropertyType shape;

    private SamplingCurveType() {
    }

    public SamplingCurveType(final String id, final String name, final String description, final String sampledFeature, final LineString shape,
            final List<String> observedProperties, final String procedure, final Object time) {
        super(id, name, description, sampledFeature, observedProperties, procedure, time);
        this.shape = PropertyType.of(shape);
    }
}
