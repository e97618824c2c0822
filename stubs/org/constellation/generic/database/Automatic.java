// Stand-in for the Constellation host library, written for this project: an (empty) data source configuration.
package org.constellation.generic.database;

public class Automatic {
}
