/*
 * Immutable longitude and latitude pair, fixed at construction and returned unchanged, with no
 * range check or normalisation.
 */
package fr.lorlerex.oceanotron.util;

public class LonLatPositionImpl implements LonLatPosition {

    private final double longitude;
    private final double latitude;

    /**
     * Argument order is longitude first, then latitude.
     */
    public LonLatPositionImpl(final double longitude, final double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }
}
