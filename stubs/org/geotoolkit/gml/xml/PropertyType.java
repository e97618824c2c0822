// Stand-in for the host's XML library (org.geotoolkit), written for this project: a GML property, holding an inline object or an xlink:href reference.
package org.geotoolkit.gml.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;

public class PropertyType {

    @XmlAttribute(namespace = "http://www.w3.org/1999/xlink")
    private String href;
    // written under its own root element name, so no xsi:type is needed
    @XmlAnyElement(lax = true)
    private Object value;

    protected PropertyType() {
    }

    protected PropertyType(final String href, final Object value) {
        this.href = href;
        this.value = value;
    }

    /** An inline property, or null for a null value. */
    public static PropertyType of(final Object value) {
        return value == null ? null : new PropertyType(null, value);
    }

    /** A reference property, or null for a null href. */
    public static PropertyType ref(final String href) {
        return href == null ? null : new PropertyType(href, null);
    }

    public static List<PropertyType> ofAll(final List<?> values) {
        return values.stream().map(PropertyType::of).toList();
    }

    public static List<PropertyType> refs(final List<String> hrefs) {
        return hrefs.stream().map(PropertyType::ref).toList();
    }

    @SuppressWarnings("unchecked")
    public static <T> T value(final PropertyType property) {
        return property == null ? null : (T) property.value;
    }

    public static <T> List<T> values(final List<PropertyType> properties) {
        return properties.stream().map(PropertyType::<T>value).toList();
    }
}
