// Stand-in for the host's XML library (org.geotoolkit), written for this project: sampling features (JAXB, namespace sa).
@XmlSchema(namespace = "http://www.opengis.net/sampling/1.0", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
    @XmlNs(prefix = "sa", namespaceURI = "http://www.opengis.net/sampling/1.0")})
@XmlAccessorType(XmlAccessType.FIELD)
package org.geotoolkit.sampling.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
