// Stand-in for the SOS host library (org.constellation), written for this project: the name of a data source kind.
package org.constellation.configuration;

public class DataSourceType {

    private final String name;

    public DataSourceType(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
