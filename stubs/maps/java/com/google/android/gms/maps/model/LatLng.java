/* Stand-in for the Google Maps Android API v2 (see MapFragment): a position in degrees. */
package com.google.android.gms.maps.model;

import java.util.Locale;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	/**
	 * Stores degrees unclamped, while the library clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.format(Locale.ROOT, "%.5f, %.5f", latitude, longitude);
	}
}
