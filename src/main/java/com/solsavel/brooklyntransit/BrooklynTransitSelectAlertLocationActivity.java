/*
 * Shows the stored favorite locations in pages of five, optionally filtered by a name search, so
 * one can be picked as the target of a proximity alert. onCreate reuses the manage-favorites
 * layout, hides its delete controls and loads the first page. The load-more button calls
 * LoadFavorites again, which continues after maxpid. Searching restarts this screen with the new
 * query and finishes the current one, so the table and maxpid start fresh. A row's alert icon
 * passes the location and the current query to the alert screen.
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
import android.widget.Toast;

/**
 * Lists the favorite locations five at a time, as the manage-favorites screen does; a row's alert
 * icon opens the proximity alert screen for that location.
 */
public class BrooklynTransitSelectAlertLocationActivity extends BrooklynTransitMenuActivity {

	private String FavQuery;
	private TableLayout favtablelayout;
	/** The id of the last row shown, where the next page starts. */
	private int maxpid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managefavlocations_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// May be null when the screen is started without a search; LoadFavorites then uses the
		// unfiltered query.
		FavQuery = getIntent().getStringExtra("BrowseFavQuery");
		final TextView searchedittext = (TextView) findViewById(R.id.searchfavloceditText);
		searchedittext.setText(FavQuery);
		((TextView) findViewById(R.id.favlocationstextView)).setText("Set Proximity Alert : Select Location");
		// Nothing is deleted here.
		findViewById(R.id.favlocselectallcheckBox).setVisibility(View.GONE);
		findViewById(R.id.deleteselectbutton).setVisibility(View.GONE);
		favtablelayout = (TableLayout) findViewById(R.id.favlocdettablelayout);
		LoadFavorites();

		findViewById(R.id.searchimageView).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The query travels as an extra, so the new instance shows it in the search box
				// and filters its first page with it.
				Intent i = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
				i.putExtra("BrowseFavQuery", searchedittext.getText().toString());
				startActivity(i);
				finish();
			}
		});
		findViewById(R.id.loadmorefavbutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoadFavorites();
			}
		});
	}

	/** Adds the next five favorite locations after maxpid that match the search. */
	private void LoadFavorites() {
		BrooklynTransitDbUtilities dbnew = new BrooklynTransitDbUtilities(this);
		dbnew.open();
		Cursor curfavloc;
		// An empty search counts as none; only a non-empty query goes to the name lookup.
		if (FavQuery != null && !FavQuery.equalsIgnoreCase(""))
			curfavloc = dbnew.getFavoriteLocationByName(FavQuery, maxpid);
		else
			curfavloc = dbnew.getFavoriteLocation(maxpid);
		// An empty cursor still reaches the loop, which adds nothing and leaves maxpid as it was,
		// so another press repeats the same query.
		if (curfavloc.getCount() == 0)
			Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
		// At most five rows are taken even if the cursor holds more; with six favorites the first
		// call adds five and the next adds the sixth.
		for (curfavloc.moveToFirst(); !curfavloc.isAfterLast() && curfavloc.getPosition() < 5; curfavloc.moveToNext()) {
			// Columns are id, name, latitude and longitude; maxpid ends as the id of the last row
			// added, which the next call passes to the query.
			maxpid = curfavloc.getInt(0);
			makeLocationRow(curfavloc.getString(1), curfavloc.getFloat(2), curfavloc.getFloat(3), maxpid);
		}
		curfavloc.close();
		dbnew.close();
	}

	private void makeLocationRow(final String name, final float latitude, final float longitude, final int pkid) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.stoplocationsrow_layout, null);
		((ImageView) row.findViewById(R.id.stoprowimageView)).setImageResource(R.drawable.busstopsicon);
		((TextView) row.findViewById(R.id.stopnametextView)).setText(name + "\nLatitude : " + latitude + "\nLongitude : " + longitude);
		// The arrivals icon is removed, leaving the alert icon as the row's only action.
		row.findViewById(R.id.viewarrivalsimageView).setVisibility(View.GONE);
		row.findViewById(R.id.stopalertimageView).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.BrooklynTransitProximityAlertActivity");
				i.putExtra("ActivityFlag", 0);
				i.putExtra("StopName", name);
				i.putExtra("Latitude", latitude);
				i.putExtra("Longitude", longitude);
				i.putExtra("PKID", pkid);
				// The search is carried along so that returning from the alert screen rebuilds
				// this list with the same filter.
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				// This instance ends here, so coming back goes through a new one built from the
				// extras above.
				finish();
			}
		});
		favtablelayout.addView(row);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the main screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, BrooklynTransitMainActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
