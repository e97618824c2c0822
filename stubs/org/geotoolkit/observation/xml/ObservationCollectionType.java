// Stand-in for the host's XML library (org.geotoolkit), written for this project: an O&M observation collection.
package org.geotoolkit.observation.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.AbstractGML;
import org.geotoolkit.gml.xml.Envelope;
import org.geotoolkit.gml.xml.PropertyType;
import org.opengis.observation.Observation;
import org.opengis.observation.ObservationCollection;

@XmlRootElement(name = "ObservationCollection")
@XmlSeeAlso({ObservationType.class, Envelope.class})
public class ObservationCollectionType extends AbstractGML implements ObservationCollection {

    @XmlElement(namespace = "http://www.opengis.net/gml")
    private PropertyType boundedBy;
    private List<PropertyType> member;

    private ObservationCollectionType() {
    }

    public ObservationCollectionType(final String id, final Envelope boundedBy, final List<Observation> members) {
        super(id, null, null);
        this.boundedBy = PropertyType.of(boundedBy);
        member = PropertyType.ofAll(members);
    }

    @Override
    public List<Observation> getMember() {
        return PropertyType.values(member);
    }
}
