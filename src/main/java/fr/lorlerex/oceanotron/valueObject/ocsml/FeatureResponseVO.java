/*
 * Pairs one feature with a Status value, IN_PROGRESS or COMPLETED; both fields are fixed at
 * construction and may be null.
 */
package fr.lorlerex.oceanotron.valueObject.ocsml;

import fr.lorlerex.oceanotron.valueObject.csml.AbstractFeature;

public class FeatureResponseVO {

    private final AbstractFeature feature;
    private final Status status;

    public FeatureResponseVO(final AbstractFeature feature, final Status status) {
        this.feature = feature;
        this.status = status;
    }

    public AbstractFeature getFeature() {
        return feature;
    }

    public Status getStatus() {
        return status;
    }
}
