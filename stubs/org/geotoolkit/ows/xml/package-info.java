// Stand-in for the host's XML library (org.geotoolkit), written for this project: OWS objects (JAXB, namespace ows).
@XmlSchema(namespace = "http://www.opengis.net/ows/1.1", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
    @XmlNs(prefix = "ows", namespaceURI = "http://www.opengis.net/ows/1.1")})
@XmlAccessorType(XmlAccessType.FIELD)
package org.geotoolkit.ows.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
