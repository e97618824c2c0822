/*
 * Holds a dataset's platform code list and its phenomena map as passed, without copies, so callers
 * share both objects.
 */
package fr.lorlerex.oceanotron.valueObject.metadata;

import fr.lorlerex.oceanotron.valueObject.csml.Phenomenon;

import java.util.List;
import java.util.Map;

/**
 * A dataset's platform codes and phenomena (keyed by standard name).
 */
public class DataSetFeatureCollectionMetadataVO {

    private final List<String> platforms;
    private final Map<String, Phenomenon> phenomenons;

    public DataSetFeatureCollectionMetadataVO(final List<String> platforms, final Map<String, Phenomenon> phenomenons) {
        this.platforms = platforms;
        this.phenomenons = phenomenons;
    }

    public List<String> getPlatforms() {
        return platforms;
    }

    /**
     * Keyed by standard name, like the phenomenon maps features are built from.
     */
    public Map<String, Phenomenon> getPhenomenonsAsMap() {
        return phenomenons;
    }
}
