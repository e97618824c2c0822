// Stand-in for the host's XML library (org.geotoolkit), written for this project: a SWE data array (count, record type, encoding, encoded values).
package org.geotoolkit.swe.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import org.geotoolkit.gml.xml.AbstractGML;
import org.geotoolkit.gml.xml.PropertyType;

@XmlRootElement(name = "DataArray")
@XmlSeeAlso({DataArrayProperty.Count.class, SimpleDataRecord.class, TextBlock.class})
public class DataArrayProperty extends AbstractGML {

    private PropertyType elementCount;
    private ElementType elementType;
    private PropertyType encoding;
    private String values;

    private DataArrayProperty() {
    }

    public DataArrayProperty(final String id, final int count, final String elementName, final AbstractDataRecord record,
            final TextBlock encoding, final String values) {
        super(id, null, null);
        elementCount = PropertyType.of(new Count(count));
        elementType = new ElementType(elementName, record);
        this.encoding = PropertyType.of(encoding);
        this.values = values;
    }

    @XmlRootElement(name = "Count")
    static final class Count {
        private int value;

        private Count() {
        }

        private Count(final int value) {
            this.value = value;
        }
    }

    /** The record type, with its name. */
    private static final class ElementType extends PropertyType {
        @XmlAttribute
        private String name;

        private ElementType() {
        }

        private ElementType(final String name, final AbstractDataRecord record) {
            super(null, record);
            this.name = name;
        }
    }
}
