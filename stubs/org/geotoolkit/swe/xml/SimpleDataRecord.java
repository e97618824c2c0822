// Stand-in for the host's XML library (org.geotoolkit), written for this project: a SWE simple data record.
package org.geotoolkit.swe.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SimpleDataRecord")
public class SimpleDataRecord extends AbstractDataRecord {

    private SimpleDataRecord() {
    }

    public SimpleDataRecord(final String id, final List<AnyScalar> fields) {
        super(id, fields);
    }
}
