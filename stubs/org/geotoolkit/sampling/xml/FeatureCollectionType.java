// Stand-in for the host's XML library (org.geotoolkit), written for this project: a collection of sampling features (gml:FeatureCollection).
package org.geotoolkit.sampling.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.AbstractGML;
import org.geotoolkit.gml.xml.PropertyType;
import org.opengis.observation.sampling.SamplingFeature;

@XmlRootElement(name = "FeatureCollection", namespace = "http://www.opengis.net/gml")
@XmlSeeAlso({SamplingPointType.class, SamplingCurveType.class})
public class FeatureCollectionType extends AbstractGML {

    @XmlElement(namespace = "http://www.opengis.net/gml")
    private List<PropertyType> featureMember;

    private FeatureCollectionType() {
    }

    public FeatureCollectionType(final String id, final List<SamplingFeature> members) {
        super(id, null, null);
        featureMember = PropertyType.ofAll(members);
    }
}
