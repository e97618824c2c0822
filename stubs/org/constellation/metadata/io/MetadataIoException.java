// Stand-in for the SOS host library (org.constellation), written for this project: an error of a metadata (sensor) reader.
package org.constellation.metadata.io;

public class MetadataIoException extends Exception {
}
