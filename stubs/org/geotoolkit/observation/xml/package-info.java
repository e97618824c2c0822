// Stand-in for the host's XML library (org.geotoolkit), written for this project: O&M objects (JAXB, namespace om).
@XmlSchema(namespace = "http://www.opengis.net/om/1.0", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
    @XmlNs(prefix = "om", namespaceURI = "http://www.opengis.net/om/1.0")})
@XmlAccessorType(XmlAccessType.FIELD)
package org.geotoolkit.observation.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
