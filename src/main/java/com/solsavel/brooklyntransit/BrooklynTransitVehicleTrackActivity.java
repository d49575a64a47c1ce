/*
 * Lists routes in pages of five, optionally filtered by a search, for choosing a route whose
 * vehicles to track. Each row's map icon starts a PrepareVehicleData task. On a background thread,
 * behind a progress dialog, that task fetches the route's configuration and then its vehicle
 * locations. On success it opens the route map with VehicleTracking set. The fetches go through a
 * BrooklynTransitFeedUtilities built on this screen's gvref and a new database helper. Searching
 * restarts the screen with the new query, and Back goes to the main screen.
 */
package com.solsavel.brooklyntransit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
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
 * Lists the routes five at a time; a route's map icon loads its configuration and its vehicles'
 * positions from the feed, then shows them on the route map.
 */
public class BrooklynTransitVehicleTrackActivity extends BrooklynTransitMenuActivity {

	/**
	 * Handed to every feed object this screen builds, so all PrepareVehicleData runs share one
	 * instance.
	 */
	private BrooklynTransitGlobalVariables gvref = new BrooklynTransitGlobalVariables();
	/**
	 * Kept in a field so onPostExecute can dismiss the dialog that onPreExecute showed.
	 */
	private ProgressDialog dialog;
	private String RouteQuery;
	private TableLayout routetablelayout;
	/** The id of the last row shown, where the next page starts. */
	private int maxpid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Passed to getroutesData as it is, null included, when no search was given.
		RouteQuery = getIntent().getStringExtra("RouteName");
		final TextView searchedittext = (TextView) findViewById(R.id.searchrouteeditText);
		searchedittext.setText(RouteQuery);
		((TextView) findViewById(R.id.realtimeroutestextView)).setText("Vehicle Tracking : Select Route");
		routetablelayout = (TableLayout) findViewById(R.id.realtimeroutedettablelayout);
		LoadRoutes();

		findViewById(R.id.loadmorerealtimeroutebutton).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LoadRoutes();
			}
		});
		findViewById(R.id.searchrouteimageView).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
				i.putExtra("RouteName", searchedittext.getText().toString());
				startActivity(i);
				finish();
			}
		});
	}

	/** Adds the next five routes after maxpid that match the search. */
	private void LoadRoutes() {
		BrooklynTransitDbUtilities dbnew = new BrooklynTransitDbUtilities(this);
		dbnew.open();
		// Unlike the favorites screens, the query is passed whether or not it is empty; maxpid
		// lets later pages continue after the last row shown.
		Cursor currouteloc = dbnew.getroutesData(maxpid, RouteQuery);
		if (currouteloc.getCount() == 0)
			Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();
		// At most five rows are added per call, however many the cursor holds.
		for (currouteloc.moveToFirst(); !currouteloc.isAfterLast() && currouteloc.getPosition() < 5; currouteloc.moveToNext()) {
			// Column 2 is the paging id, column 1 the tag used with the feed and column 0 the name
			// shown; maxpid becomes the id of the last row added.
			maxpid = currouteloc.getInt(2);
			makeRouteRow(currouteloc.getString(1), currouteloc.getString(0));
		}
		currouteloc.close();
		dbnew.close();
	}

	private void makeRouteRow(final String routetag, String routename) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
		((ImageView) row.findViewById(R.id.realtimerouterowimageView)).setImageResource(R.drawable.routes);
		((TextView) row.findViewById(R.id.realtimeroutenametextView)).setText(routename);
		// INVISIBLE rather than GONE, so the icon keeps its space and the map icon stays in place
		// in the row.
		row.findViewById(R.id.realtimeroutedirectionrowimageView).setVisibility(View.INVISIBLE);
		row.findViewById(R.id.realtimeroutemaprowimageView).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new task on every tap, since an AsyncTask instance can be executed only once.
				new PrepareVehicleData().execute(routetag);
			}
		});
		routetablelayout.addView(row);
	}

	/** Loads the route's configuration and vehicle positions behind a progress dialog, then opens the map. */
	private class PrepareVehicleData extends AsyncTask<String, Object, String> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is up before any network
			// work starts.
			dialog = new ProgressDialog(BrooklynTransitVehicleTrackActivity.this);
			dialog.setMessage("Loading Vehicle Locations..Please Wait");
			dialog.show();
		}

		/** The route's tag, or null when the feed could not be read: then no map opens. */
		@Override
		protected String doInBackground(String... routetag) {
			try {
				// A separate database helper for this task, apart from the one that LoadRoutes
				// opens and closes.
				BrooklynTransitFeedUtilities feedobj = new BrooklynTransitFeedUtilities(
						new BrooklynTransitDbUtilities(BrooklynTransitVehicleTrackActivity.this), gvref);
				// The configuration is loaded before the vehicle locations for the same tag.
				feedobj.RouteConfigWrapper(routetag[0]);
				feedobj.VehicleLocationsWrapper(routetag[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return routetag[0];
		}

		@Override
		protected void onPostExecute(String routetag) {
			// Checked first so a dialog that is already gone is not dismissed again.
			if (dialog.isShowing())
				dialog.dismiss();
			if (routetag == null) {
				Toast.makeText(getApplicationContext(), "Failed to load vehicle locations", Toast.LENGTH_SHORT).show();
				return;
			}
			// Unlike the search and Back actions, this does not finish the screen, so it stays on
			// the back stack under the map.
			Intent i = new Intent("com.solsavel.BrooklynTransitRealTimeRouteMapActivity");
			i.putExtra("RouteTag", routetag);
			i.putExtra("VehicleTracking", true);
			startActivity(i);
		}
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
