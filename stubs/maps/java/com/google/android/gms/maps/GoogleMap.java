/*
 * Stand-in for the Google Maps Android API v2 (see MapFragment): keeps what the screen added as
 * lines of text and shows them in the map fragment's view.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

	private final StringBuilder shown = new StringBuilder();
	private TextView view;

	/**
	 * Returns void here, unlike the library, whose addMarker returns a Marker.
	 */
	public void addMarker(MarkerOptions options) {
		show("Marker: " + options.getTitle() + " at " + options.getPosition());
	}

	public void addPolyline(PolylineOptions options) {
		show("Line: " + options.getPoints().size() + " points");
	}

	public void moveCamera(CameraUpdate update) {
		show("Camera: " + update);
	}

	void attach(TextView view) {
		this.view = view;
		view.setText(shown);
	}

	private void show(String line) {
		shown.append(line).append('\n');
		if (view != null)
			view.setText(shown);
	}
}
