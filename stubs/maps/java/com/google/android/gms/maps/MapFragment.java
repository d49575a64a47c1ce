/*
 * Stand-in for the Google Maps Android API v2, which no registry here serves. It draws no map: its
 * view lists, as plain text, what the screen added to the map (markers with their titles and
 * positions, lines with their number of points, the camera's place). Only the members the app
 * calls are here.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	/**
	 * Never gives null here, unlike the library, where getMap can return null.
	 */
	public final GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(inflater.getContext());
		text.setPadding(16, 16, 16, 16);
		map.attach(text);
		ScrollView view = new ScrollView(inflater.getContext());
		view.addView(text);
		return view;
	}
}
