// Stand-in for the host's XML library (org.geotoolkit), written for this project: base of the SWE data records (a list of fields).
package org.geotoolkit.swe.xml;

import java.util.List;

import org.geotoolkit.gml.xml.AbstractGML;

public abstract class AbstractDataRecord extends AbstractGML {

    private List<AnyScalar> field;

    protected AbstractDataRecord() {
    }

    protected AbstractDataRecord(final String id, final List<AnyScalar> field) {
        super(id, null, null);
        this.field = field;
    }
}
