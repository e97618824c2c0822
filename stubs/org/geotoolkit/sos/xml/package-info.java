// Stand-in for the host's XML library (org.geotoolkit), written for this project: SOS objects (JAXB, namespace sos).
@XmlSchema(namespace = "http://www.opengis.net/sos/1.0", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
    @XmlNs(prefix = "sos", namespaceURI = "http://www.opengis.net/sos/1.0")})
@XmlAccessorType(XmlAccessType.FIELD)
package org.geotoolkit.sos.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
