// Stand-in for the SOS host library (org.constellation), written for this project: an (empty) data source configuration.
package org.constellation.generic.database;

public class Automatic {
}
