/*
 * Builds a fixed list of one stop's predicted arrivals from the predictions table, one row per
 * stored prediction in the order getPredictions returns them. The route tag, name, direction and
 * stop search arrive as intent extras. They are kept only so that Back can start the stop list
 * again with them. The stop tag and title are used once and not kept.
 */
package com.solsavel.brooklyntransit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the predicted arrivals at one stop of a route, as PredictionsWrapper stored them.
 */
public class BrooklynTransitArrivalsActivity extends BrooklynTransitMenuActivity {

	/**
	 * Kept from the starting intent for onKeyDown; StopQuery is the stop list's search text, which
	 * arrives and leaves as the BrowseStopQuery extra.
	 */
	private String RouteTag, RouteName, RouteDirection, StopQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");
		RouteDirection = getIntent().getStringExtra("RouteDirection");
		StopQuery = getIntent().getStringExtra("BrowseStopQuery");
		String ArrivalStopTag = getIntent().getStringExtra("ArrivalStopTag");
		String ArrivalStopTitle = getIntent().getStringExtra("ArrivalStopTitle");

		((TextView) findViewById(R.id.realtimeroutestextView)).setText("Arrivals at Stop : " + ArrivalStopTitle + "\nRoute : " + RouteName);
		// The shared route-select layout is reused, and its search bar and Load More button have
		// nothing to do on a fixed list of predictions.
		findViewById(R.id.searchroutebar).setVisibility(View.GONE);
		findViewById(R.id.loadmorerealtimeroutebutton).setVisibility(View.GONE);
		TableLayout arrivaltablelayout = (TableLayout) findViewById(R.id.realtimeroutedettablelayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BrooklynTransitDbUtilities dbnew = new BrooklynTransitDbUtilities(this);
		dbnew.open();
		Cursor curpredictions = dbnew.getPredictions(RouteTag, ArrivalStopTag);
		// Each cursor row (0 direction, 1 minutes, 2 vehicle) becomes one table row; for example
		// ("Northbound", 4, "1234") reads "Northbound : 4 minutes (Vehicle 1234)".
		for (curpredictions.moveToFirst(); !curpredictions.isAfterLast(); curpredictions.moveToNext()) {
			View row = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
			((ImageView) row.findViewById(R.id.realtimerouterowimageView)).setImageResource(R.drawable.routes);
			((TextView) row.findViewById(R.id.realtimeroutenametextView)).setText(curpredictions.getString(0) + " : "
					+ curpredictions.getInt(1) + " minutes (Vehicle " + curpredictions.getString(2) + ")");
			// Both icons are hidden here, unlike on the direction list, where only the map icon is
			// hidden.
			row.findViewById(R.id.realtimeroutemaprowimageView).setVisibility(View.GONE);
			row.findViewById(R.id.realtimeroutedirectionrowimageView).setVisibility(View.GONE);
			arrivaltablelayout.addView(row);
		}
		// An empty cursor adds no rows, so this toast is the only sign that no predictions are
		// stored for the stop.
		if (curpredictions.getCount() == 0)
			Toast.makeText(getApplicationContext(), "No arrival predictions", Toast.LENGTH_SHORT).show();
		// The cursor is closed before the database because it reads through that connection.
		curpredictions.close();
		dbnew.close();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the stops of the route and direction, with the same search.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() below removes this screen, so the new stop list takes its place instead of
			// being stacked on top of it.
			Intent i = new Intent("com.solsavel.BrooklynTransitLoadStopsActivity");
			i.putExtra("RouteTag", RouteTag);
			i.putExtra("RouteName", RouteName);
			i.putExtra("RouteDirection", RouteDirection);
			i.putExtra("BrowseStopQuery", StopQuery);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
