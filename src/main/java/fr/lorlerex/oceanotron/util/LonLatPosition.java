/*
 * Read-only access to a point's longitude and latitude as two doubles.
 */
package fr.lorlerex.oceanotron.util;

public interface LonLatPosition {

    double getLongitude();

    double getLatitude();
}
