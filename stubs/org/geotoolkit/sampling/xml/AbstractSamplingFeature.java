// Stand-in for the host's XML library (org.geotoolkit), written for this project: base of the sampling features.
package org.geotoolkit.sampling.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.AbstractGML;
import org.geotoolkit.gml.xml.PropertyType;
import org.geotoolkit.gml.xml.TimeInstantType;
import org.geotoolkit.gml.xml.TimePeriodType;
import org.opengis.observation.sampling.SamplingFeature;

@XmlSeeAlso({TimeInstantType.class, TimePeriodType.class})
public abstract class AbstractSamplingFeature extends AbstractGML implements SamplingFeature {

    private PropertyType sampledFeature;
    private List<PropertyType> observedProperty;
    private PropertyType procedure;
    private PropertyType samplingTime;

    protected AbstractSamplingFeature() {
    }

    protected AbstractSamplingFeature(final String id, final String name, final String description, final String sampledFeature,
            final List<String> observedProperties, final String procedure, final Object time) {
        super(id, name, description);
        this.sampledFeature = PropertyType.ref(sampledFeature);
        observedProperty = PropertyType.refs(observedProperties);
        this.procedure = PropertyType.ref(procedure);
        samplingTime = PropertyType.of(time);
    }
}
