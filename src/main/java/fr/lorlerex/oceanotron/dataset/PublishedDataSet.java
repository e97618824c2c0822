/*
 * Holds, in final fields set once by the constructor, one dataset definition. The ref is used both
 * as the dataset's name and as its lookup key. The feature type decides which feature class
 * SessionManager builds. The file is the CSV data, and the phenomenon map is returned by its
 * getter as it was given.
 */
package fr.lorlerex.oceanotron.dataset;

import fr.lorlerex.oceanotron.dataset.types.FeatureType;
import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.io.File;
import java.util.Map;

/**
 * One dataset of datasets.properties: its CSV file and its phenomena keyed by standard name.
 */
public class PublishedDataSet {

    private final String ref;
    private final FeatureType type;
    private final File file;
    private final Map<String, Phenomenon> phenomenons;

    public PublishedDataSet(final String ref, final FeatureType type, final File file, final Map<String, Phenomenon> phenomenons) {
        this.ref = ref;
        this.type = type;
        this.file = file;
        this.phenomenons = phenomenons;
    }

    public String getRef() {
        return ref;
    }

    public FeatureType getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    public Map<String, Phenomenon> getPhenomenons() {
        return phenomenons;
    }
}
