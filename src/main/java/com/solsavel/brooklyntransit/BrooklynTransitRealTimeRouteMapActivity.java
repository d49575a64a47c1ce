/*
 * Draws only what the database already holds: the route's path points, then its stops, then, when
 * VehicleTracking is true, its vehicles. A caller must therefore store those rows before starting
 * the map. One connection serves all three cursors and is closed at the end.
 */
package com.solsavel.brooklyntransit;

import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Draws a route on a map: a line through each of its stored paths and a marker per stored stop.
 * Started by vehicle tracking (VehicleTracking true), it also marks the route's stored vehicles.
 */
public class BrooklynTransitRealTimeRouteMapActivity extends BrooklynTransitMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routemap_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String RouteTag = getIntent().getStringExtra("RouteTag");
		GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		BrooklynTransitDbUtilities dbnew = new BrooklynTransitDbUtilities(this);
		dbnew.open();
		Cursor curpoints = dbnew.getroutePoints(RouteTag);
		// path is the line being built and pathindex its index. -1 matches no stored index, so the
		// first point always starts a line.
		PolylineOptions path = null;
		int pathindex = -1;
		for (curpoints.moveToFirst(); !curpoints.isAfterLast(); curpoints.moveToNext()) {
			// A new path index starts a new line.
			if (curpoints.getInt(0) != pathindex) {
				// A line is added only when its path ends, so each polyline is handed to the map
				// with all its points.
				if (path != null)
					map.addPolyline(path);
				path = new PolylineOptions();
				pathindex = curpoints.getInt(0);
			}
			path.add(new LatLng(curpoints.getFloat(1), curpoints.getFloat(2)));
		}
		// The last path has no later change of index, so it is added here; path stays null when no
		// points are stored.
		if (path != null)
			map.addPolyline(path);
		curpoints.close();

		Cursor curstops = dbnew.getrouteStops(RouteTag);
		for (curstops.moveToFirst(); !curstops.isAfterLast(); curstops.moveToNext()) {
			LatLng position = new LatLng(curstops.getFloat(1), curstops.getFloat(2));
			map.addMarker(new MarkerOptions().position(position).title(curstops.getString(0)));
			// The camera centres at zoom 13 on the first stop in feed order; with no stops it
			// stays where the map started.
			if (curstops.isFirst())
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
		}
		curstops.close();

		// Vehicles get default markers as well, told apart from stops only by the title "Vehicle
		// <id>", for example "Vehicle 1234".
		if (getIntent().getBooleanExtra("VehicleTracking", false)) {
			Cursor curvehicles = dbnew.getVehicles(RouteTag);
			for (curvehicles.moveToFirst(); !curvehicles.isAfterLast(); curvehicles.moveToNext())
				map.addMarker(new MarkerOptions().position(new LatLng(curvehicles.getFloat(1), curvehicles.getFloat(2)))
						.title("Vehicle " + curvehicles.getString(0)));
			curvehicles.close();
		}
		dbnew.close();
	}
}
