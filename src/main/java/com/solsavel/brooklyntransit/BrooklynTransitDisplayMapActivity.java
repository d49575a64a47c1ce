/*
 * Reads every favorite location by passing 0 as maxpid and puts a marker titled with its name at
 * each one. The camera is centred at zoom 13 on the first location, the one with the lowest id.
 */
package com.solsavel.brooklyntransit;

import android.database.Cursor;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows the saved favorite locations on a map, one marker each, with the camera on the first.
 */
public class BrooklynTransitDisplayMapActivity extends BrooklynTransitMenuActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routemap_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GoogleMap map = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

		BrooklynTransitDbUtilities dbnew = new BrooklynTransitDbUtilities(this);
		dbnew.open();
		Cursor curfavloc = dbnew.getFavoriteLocation(0);
		for (curfavloc.moveToFirst(); !curfavloc.isAfterLast(); curfavloc.moveToNext()) {
			// Columns 2 and 3 hold latitude and longitude, column 1 the name, following
			// getFavoriteLocation's column order.
			LatLng position = new LatLng(curfavloc.getFloat(2), curfavloc.getFloat(3));
			map.addMarker(new MarkerOptions().position(position).title(curfavloc.getString(1)));
			// isFirst is true only on the first row, so the camera moves once, to the lowest id.
			if (curfavloc.isFirst())
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 13));
		}
		// With no stored locations the map gets no markers and the camera stays where it started;
		// the toast explains the empty map.
		if (curfavloc.getCount() == 0)
			Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
		curfavloc.close();
		dbnew.close();
	}
}
