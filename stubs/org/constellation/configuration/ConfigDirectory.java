// Stand-in for the SOS host library (org.constellation), written for this project: holds the configuration folder.
package org.constellation.configuration;

import java.io.File;

public final class ConfigDirectory {

    private static volatile File configDirectory;

    public static void setConfigDirectory(final File directory) {
        configDirectory = directory;
    }

    public static File getConfigDirectory() {
        return configDirectory;
    }
}
