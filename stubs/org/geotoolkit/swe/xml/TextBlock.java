// Stand-in for the host's XML library (org.geotoolkit), written for this project: the SWE text encoding of a data array.
package org.geotoolkit.swe.xml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "TextBlock")
public class TextBlock {

    @XmlAttribute
    private String id;
    @XmlAttribute
    private String tokenSeparator;
    @XmlAttribute
    private String blockSeparator;
    @XmlAttribute
    private String decimalSeparator;

    private TextBlock() {
    }

    public TextBlock(final String id, final String tokenSeparator, final String blockSeparator, final String decimalSeparator) {
        this.id = id;
        this.tokenSeparator = tokenSeparator;
        this.blockSeparator = blockSeparator;
        this.decimalSeparator = decimalSeparator;
    }

    public String getTokenSeparator() {
        return tokenSeparator;
    }

    public String getBlockSeparator() {
        return blockSeparator;
    }
}
