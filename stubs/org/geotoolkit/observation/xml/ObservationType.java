// Stand-in for the host's XML library (org.geotoolkit), written for this project: an O&M observation.
package org.geotoolkit.observation.xml;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.AbstractGML;
import org.geotoolkit.gml.xml.Envelope;
import org.geotoolkit.gml.xml.PropertyType;
import org.geotoolkit.gml.xml.TimeInstantType;
import org.geotoolkit.gml.xml.TimePeriodType;
import org.geotoolkit.sampling.xml.SamplingCurveType;
import org.geotoolkit.sampling.xml.SamplingPointType;
import org.geotoolkit.swe.xml.CompositePhenomenon;
import org.geotoolkit.swe.xml.DataArrayProperty;
import org.geotoolkit.swe.xml.Phenomenon;
import org.opengis.observation.Observation;
import org.opengis.observation.sampling.SamplingFeature;

@XmlRootElement(name = "Observation")
@XmlSeeAlso({Envelope.class, TimeInstantType.class, TimePeriodType.class, Phenomenon.class, CompositePhenomenon.class,
    SamplingPointType.class, SamplingCurveType.class, DataArrayProperty.class})
public class ObservationType extends AbstractGML implements Observation {

    @XmlElement(namespace = "http://www.opengis.net/gml")
    private PropertyType boundedBy;
    private PropertyType samplingTime;
    private PropertyType procedure;
    private PropertyType observedProperty;
    private PropertyType featureOfInterest;
    private PropertyType result;

    private ObservationType() {
    }

    public ObservationType(final String id, final String name, final String description, final Object samplingTime, final String procedure,
            final Phenomenon observedProperty, final SamplingFeature featureOfInterest, final DataArrayProperty result, final Envelope boundedBy) {
        super(id, name, description);
        this.boundedBy = PropertyType.of(boundedBy);
        this.samplingTime = PropertyType.of(samplingTime);
        this.procedure = PropertyType.ref(procedure);
        this.observedProperty = PropertyType.of(observedProperty);
        this.featureOfInterest = PropertyType.of(featureOfInterest);
        this.result = PropertyType.of(result);
    }

    /** Replaces the observed phenomenon by a reference to it. */
    public void setObservedPropertyReference(final String href) {
        observedProperty = PropertyType.ref(href);
    }

    /** The phenomenon, or null when only referenced. */
    public Phenomenon getObservedProperty() {
        return PropertyType.value(observedProperty);
    }
}
