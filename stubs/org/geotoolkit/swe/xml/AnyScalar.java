// Stand-in for the host's XML library (org.geotoolkit), written for this project: a field of a data record (swe:Time or swe:Quantity).
package org.geotoolkit.swe.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class AnyScalar {

    @XmlAttribute
    private String name;
    @XmlElement(name = "Time")
    private Component time;
    @XmlElement(name = "Quantity")
    private Component quantity;

    private AnyScalar() {
    }

    public AnyScalar(final String name, final String definition, final String uom, final boolean time) {
        this.name = name;
        if (time) {
            this.time = new Component(definition, null);
        } else {
            quantity = new Component(definition, new Uom(uom));
        }
    }

    private static final class Component {
        @XmlAttribute
        private String definition;
        private Uom uom;

        private Component() {
        }

        private Component(final String definition, final Uom uom) {
            this.definition = definition;
            this.uom = uom;
        }
    }

    private static final class Uom {
        @XmlAttribute
        private String code;

        private Uom() {
        }

        private Uom(final String code) {
            this.code = code;
        }
    }
}
