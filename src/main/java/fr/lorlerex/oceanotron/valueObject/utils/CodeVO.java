/*
 * Builds criteria names for the four spatiotemporal axes: an axis that varies within the given
 * feature type gets the record form, any other axis the core-attribute form.
 */
package fr.lorlerex.oceanotron.valueObject.utils;

import fr.lorlerex.oceanotron.dataset.types.FeatureType;

import java.util.Arrays;
import java.util.List;

/**
 * Criteria names: "feature.<attribute>" for what is one value a feature,
 * "feature.record.<axis>.value" for an axis that varies inside the feature.
 */
public final class CodeVO {

    public enum spatioTempCode {
        /**
         * Longitude and latitude vary only inside trajectories; other types hold one position.
         */
        x("longitude", FeatureType.TRAJECTORY),
        y("latitude", FeatureType.TRAJECTORY),
        z("z", FeatureType.TRAJECTORY, FeatureType.PROFILE),
        t("time", FeatureType.TRAJECTORY, FeatureType.POINTSERIES);

        private final String axis;
        private final List<FeatureType> varying;

        spatioTempCode(final String axis, final FeatureType... varying) {
            this.axis = axis;
            this.varying = Arrays.asList(varying);
        }

        public String getCriteriaName(final FeatureType type) {
            // For example z with PROFILE gives "feature.record.z.value", while z with POINTSERIES
            // gives "feature.z".
            return varying.contains(type) ? "feature.record." + axis + ".value" : getFeatureCoreAttributeCriteriaName(axis);
        }
    }

    public static String getFeatureCoreAttributeCriteriaName(final String name) {
        return "feature." + name;
    }
}
