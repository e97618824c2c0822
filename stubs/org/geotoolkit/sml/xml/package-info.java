// Stand-in for the host's XML library (org.geotoolkit), written for this project: SensorML objects (JAXB, namespace sml).
@XmlSchema(namespace = "http://www.opengis.net/sensorML/1.0.1", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
    @XmlNs(prefix = "sml", namespaceURI = "http://www.opengis.net/sensorML/1.0.1")})
@XmlAccessorType(XmlAccessType.FIELD)
package org.geotoolkit.sml.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
