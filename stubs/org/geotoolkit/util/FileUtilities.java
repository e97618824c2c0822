// Stand-in for the utilities of the host's XML library (org.geotoolkit), written for this project: reads a whole stream as text.
package org.geotoolkit.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtilities {

    private FileUtilities() {
    }

    /** Reads the stream as UTF-8 text, then closes it. */
    public static String getStringFromStream(final InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
