/*
 * Reads the route's distinct direction titles and adds a clickable row for each. A click starts
 * the stop list for that route and direction and finishes this screen. RouteTag and RouteName come
 * from the intent and are passed on unchanged.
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Lists the directions of one route, as RouteConfigWrapperTerse stored them; a direction's row opens
 * its stops.
 */
public class BrooklynTransitRealTimeDirectionActivity extends BrooklynTransitMenuActivity {

	/**
	 * Kept in fields so that the row click listeners, which run after onCreate, can pass them on.
	 */
	private String RouteTag, RouteName;
	/**
	 * Assigned in onCreate before any makeDirectionRow call, because each call adds its row here.
	 */
	private TableLayout directiontablelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		RouteTag = getIntent().getStringExtra("RouteTag");
		RouteName = getIntent().getStringExtra("RouteName");

		((TextView) findViewById(R.id.realtimeroutestextView)).setText("Directions for Route : " + RouteName);
		// The route list's layout serves here without its search bar and Load More: a route has few
		// directions.
		findViewById(R.id.searchroutebar).setVisibility(View.GONE);
		findViewById(R.id.loadmorerealtimeroutebutton).setVisibility(View.GONE);
		directiontablelayout = (TableLayout) findViewById(R.id.realtimeroutedettablelayout);

		BrooklynTransitDbUtilities dbnew = new BrooklynTransitDbUtilities(this);
		dbnew.open();
		// Gives one row per title in feed order; an empty cursor leaves the table empty and shows
		// no message.
		Cursor curdirections = dbnew.getrouteDirections(RouteTag);
		for (curdirections.moveToFirst(); !curdirections.isAfterLast(); curdirections.moveToNext())
			makeDirectionRow(curdirections.getString(0));
		curdirections.close();
		dbnew.close();
	}

	/**
	 * direction is final because the anonymous listener captures it, so every row starts the stop
	 * list with its own title.
	 */
	private void makeDirectionRow(final String direction) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the row's root layout parameters are dropped and the
		// table supplies its own when the row is added.
		View row = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
		((ImageView) row.findViewById(R.id.realtimerouterowimageView)).setImageResource(R.drawable.routes);
		((TextView) row.findViewById(R.id.realtimeroutenametextView)).setText(direction);
		// Only the map icon is hidden; the direction icon stays visible on these rows.
		row.findViewById(R.id.realtimeroutemaprowimageView).setVisibility(View.GONE);
		row.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No BrowseStopQuery is put, unlike the arrivals screen's Back, so the stop list
				// starts without the search extra.
				Intent i = new Intent("com.solsavel.BrooklynTransitLoadStopsActivity");
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", direction);
				startActivity(i);
				// This screen is finished once the stop list has started, so it is not left under
				// it.
				finish();
			}
		});
		directiontablelayout.addView(row);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the real-time route list.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Starts the route list by its action with no extras, then finishes this screen.
			startActivity(new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity"));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
