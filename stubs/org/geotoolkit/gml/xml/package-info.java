// Stand-in for the host's XML library (org.geotoolkit), written for this project: GML objects (JAXB, namespace gml).
@XmlSchema(namespace = "http://www.opengis.net/gml", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
    @XmlNs(prefix = "gml", namespaceURI = "http://www.opengis.net/gml"),
    @XmlNs(prefix = "xlink", namespaceURI = "http://www.w3.org/1999/xlink")})
@XmlAccessorType(XmlAccessType.FIELD)
package org.geotoolkit.gml.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
