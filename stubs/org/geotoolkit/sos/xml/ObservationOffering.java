// Stand-in for the host's XML library (org.geotoolkit), written for this project: an SOS observation offering.
package org.geotoolkit.sos.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.geotoolkit.gml.xml.AbstractGML;

public class ObservationOffering extends AbstractGML {

    @XmlElement(name = "procedure")
    private List<String> procedures;
    @XmlElement(name = "observedProperty")
    private List<String> observedProperties;

    private ObservationOffering() {
    }

    public ObservationOffering(final String id, final List<String> procedures, final List<String> observedProperties) {
        super(id, null, null);
        this.procedures = procedures;
        this.observedProperties = observedProperties;
    }

    public List<String> getProcedures() {
        return procedures;
    }

    public List<String> getObservedProperties() {
        return observedProperties;
    }
}
