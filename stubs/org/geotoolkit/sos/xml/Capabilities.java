// Stand-in for the host's XML library (org.geotoolkit), written for this project: the SOS capabilities document (offerings and procedures).
package org.geotoolkit.sos.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Capabilities")
public class Capabilities {

    @XmlAttribute
    private String version;
    @XmlElementWrapper(name = "Contents")
    @XmlElement(name = "ObservationOffering")
    private List<ObservationOffering> offerings;
    @XmlElement(name = "procedure")
    private List<String> procedures;

    private Capabilities() {
    }

    public Capabilities(final String version, final List<ObservationOffering> offerings, final Collection<String> procedures) {
        this.version = version;
        this.offerings = offerings;
        this.procedures = new ArrayList<>(procedures);
    }

    public List<ObservationOffering> getOfferings() {
        return offerings;
    }

    public List<String> getProcedures() {
        return procedures;
    }
}
