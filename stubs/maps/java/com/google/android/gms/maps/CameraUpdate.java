/* Stand-in for the Google Maps Android API v2 (see MapFragment): where the camera is moved. */
package com.google.android.gms.maps;

public final class CameraUpdate {

	private final String description;

	CameraUpdate(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
