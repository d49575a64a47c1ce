/*
 * Shows a screen where the user picks a direction, a service class and a schedule class for one
 * route, then builds that route's schedule as HTML and opens it in another screen. onCreate fills
 * each of the three spinners from a count query and a list query keyed by RouteTag. Each spinner's
 * listener writes its pick into an Existing* field, and PrepareRouteDetailsSelectionData later
 * reads those fields in the background to fetch and format the schedule. The options menu either
 * toggles a menu fragment or, on older platforms, opens other screens. Three of those menu paths
 * first reload the route list through PrepareRouteData, which uses ActivityFlag to choose the next
 * screen. Both tasks share the single dialog field.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class BrooklynTransitRouteDetailSelectionActivity extends Activity {

	/**
	 * The progress dialog of whichever task started last: each task's onPreExecute replaces it,
	 * and each onPostExecute dismisses whatever it holds at that moment.
	 */
	private ProgressDialog dialog;
	private BrooklynTransitDbUtilities dbnew;
	/**
	 * Passed to every BrooklynTransitFeedUtilities object the two background tasks create.
	 */
	private BrooklynTransitGlobalVariables gvref = new BrooklynTransitGlobalVariables();
	private Spinner routeDirectionSpinner, routeScheduleClassSpinner,
			routeServiceClassSpinner;
	/**
	 * Each array holds one column of the rows read from the database, and the count beside it
	 * gives its size; when a count is zero the array is never created and stays null.
	 */
	private String[] jDirection;
	private int jDirectionCount;
	private String[] jServiceClass;
	private int jServiceClassCount;
	private String[] jScheduleClass;
	private int jScheduleClassCount;
	/**
	 * One position shared by all three spinner listeners, so it holds the last pick made in any
	 * spinner. onCreate itself never changes it, so each initial selection below takes element 0.
	 */
	private int index = 0;
	/**
	 * These three fields are the current selections that PrepareRouteDetailsSelectionData passes
	 * to the feed calls; each stays null if its list is empty.
	 */
	private String ExistingDirection;
	private String ExistingScheduleClass;
	private String ExistingServiceClass;
	private TextView routenametv;
	private Button GetSchedulebt;
	private String RouteName, RouteTag;
	/**
	 * Chooses the screen PrepareRouteData opens: 0 route selection, 1 vehicle tracking, 2
	 * real-time route selection. MenuChoice sets it just before starting the task.
	 */
	private int ActivityFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.routedetailselect_layout);
		// The orientation is locked to portrait, so a rotation does not recreate the activity
		// while a task is running.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// keeps the screen on until observer turns the screen off manually
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// receive the route name and route tag from the intent
		RouteName = getIntent().getStringExtra("RouteName");
		RouteTag = getIntent().getStringExtra("RouteTag");
		routenametv = (TextView) findViewById(R.id.RouteNametextView);
		// String concatenation turns a missing extra into the text "null" rather than failing.
		routenametv.setText("Route Name : " + RouteName);

		// spinner code to select direction
		routeDirectionSpinner = (Spinner) findViewById(R.id.Routedirectionspinner);
		// This one helper is opened and closed around every query below; each cursor is closed
		// before the helper is.
		BrooklynTransitDbUtilities dbobj = new BrooklynTransitDbUtilities(this);
		dbobj.open();
		Cursor curdirectioncount = dbobj
				.getroutesscheduleDirectionCount(RouteTag);
		// The count query returns a single row, and its first column sizes the array. For example,
		// a route with two directions gives 2, and the loop below then reads two rows.
		curdirectioncount.moveToFirst();
		jDirectionCount = curdirectioncount.getInt(0);
		curdirectioncount.close();
		dbobj.close();
		// With a zero count the spinner gets no adapter, and ExistingDirection keeps its null
		// value.
		if (jDirectionCount > 0) {
			dbobj.open();
			Cursor curdirectionname = dbobj.getroutesscheduleDirection(RouteTag);
			curdirectionname.moveToFirst();
			jDirection = new String[jDirectionCount];
			// The loop runs exactly the counted number of times, taking column 0 of each row and
			// moving the cursor forward one row at a time.
			for (int i = 0; i < jDirectionCount; i++) {
				jDirection[i] = curdirectionname.getString(0);
				curdirectionname.moveToNext();
			}
			curdirectionname.close();
			dbobj.close();
			ArrayAdapter<String> directionadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item,jDirection);
			routeDirectionSpinner.setAdapter(directionadapter);
			// set the initial ExistingDirection

			ExistingDirection = jDirection[index];

		}
		routeDirectionSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// The selected position maps straight into jDirection, because the adapter
						// was built from that same array in the same order.
						index = arg0.getSelectedItemPosition();
						ExistingDirection = jDirection[index];

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// spinner code to select service class
		routeServiceClassSpinner = (Spinner) findViewById(R.id.Routeserviceclassspinner);

		// The same count-then-list pattern as for directions, here for service classes.
		dbobj.open();
		Cursor curserviceclasscount = dbobj
				.getroutesscheduleServiceClassCount(RouteTag);
		curserviceclasscount.moveToFirst();
		jServiceClassCount = curserviceclasscount.getInt(0);
		curserviceclasscount.close();
		dbobj.close();

		if (jServiceClassCount > 0) {
			dbobj.open();
			Cursor curserviceclass = dbobj
					.getroutesscheduleServiceClass( RouteTag);
			curserviceclass.moveToFirst();
			jServiceClass = new String[jServiceClassCount];
			for (int j = 0; j < jServiceClassCount; j++) {
				jServiceClass[j] = curserviceclass.getString(0);
				curserviceclass.moveToNext();
			}
			curserviceclass.close();
			dbobj.close();
			ArrayAdapter<String> serviceclassadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, jServiceClass);
			routeServiceClassSpinner.setAdapter(serviceclassadapter);
			// set the initial ExistingServiceClass

			ExistingServiceClass = jServiceClass[index];

		}
		routeServiceClassSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						index = arg0.getSelectedItemPosition();
						ExistingServiceClass = jServiceClass[index];

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// spinner code to select route schedule class
		routeScheduleClassSpinner = (Spinner) findViewById(R.id.Routescheduleclassspinner);
		// The same pattern again, for schedule classes.
		dbobj.open();
		Cursor curscheduleclasscount = dbobj
				.getroutesscheduleClassCount( RouteTag);
		curscheduleclasscount.moveToFirst();
		jScheduleClassCount = curscheduleclasscount.getInt(0);
		curscheduleclasscount.close();
		dbobj.close();

		if (jScheduleClassCount > 0) {
			dbobj.open();
			Cursor curscheduleclass = dbobj.getroutesscheduleClass(RouteTag);
			curscheduleclass.moveToFirst();
			jScheduleClass = new String[jScheduleClassCount];
			for (int k = 0; k < jScheduleClassCount; k++) {
				jScheduleClass[k] = curscheduleclass.getString(0);
				curscheduleclass.moveToNext();
			}
			curscheduleclass.close();
			dbobj.close();
			ArrayAdapter<String> scheduleclassadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, jScheduleClass);
			routeScheduleClassSpinner.setAdapter(scheduleclassadapter);
			// set the initial ExistingScheduleClass

			ExistingScheduleClass = jScheduleClass[index];

		}
		routeScheduleClassSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						index = arg0.getSelectedItemPosition();
						ExistingScheduleClass = jScheduleClass[index];

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		
		GetSchedulebt = (Button) findViewById(R.id.buttonroutedetailscalendar);
		// Each tap starts a new task and shows a new progress dialog. A tap while a dialog still
		// shows starts none, so no dialog is left without the task that dismisses it.
		GetSchedulebt.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					return;

				// Each tap creates a new task object, because an AsyncTask instance can only be
				// executed once.
				PrepareRouteDetailsSelectionData prdd = new PrepareRouteDetailsSelectionData(
						BrooklynTransitRouteDetailSelectionActivity.this);
				prdd.execute();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calling finish here changes nothing, because the activity is already being destroyed.
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Menu Related Functions
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Platforms newer than API level 10 get one action-bar item added in code. Older ones
		// inflate the XML menu, whose item ids MenuChoice switches on.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			CreateMenu(menu);
		} else {
			MenuInflater menuinf = getMenuInflater();
			menuinf.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	private void CreateMenu(Menu menu) {

		// Its id is never checked: on newer platforms MenuChoice toggles the menu fragment
		// whatever item is tapped.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");

		mnu_exit.setIcon(R.drawable.menuicon);

		mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}

	/* Handles item selections */

	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	private boolean MenuChoice(MenuItem item) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// When no fragment with this tag exists, the lookup returns null and isVisible throws
			// a NullPointerException. The catch below handles that by adding the fragment, so the
			// first tap opens the menu.
			BrooklynTransitMenuFragmentActivity menufragment = (BrooklynTransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			try {

				// A visible menu is removed and a hidden one is replaced by a new instance. Both
				// use the same slide animation and the same tag, so the next lookup finds the
				// newest one.
				if (menufragment.isVisible()) {

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);

					fragmentTransaction.commit();

				} else {

					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
					BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt,
							"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}

			} catch (Exception e) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
				BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,
						"MENU_FRAGMENT");
				fragmentTransaction.commit();
			}
			return true;
		} else {
			// Older platforms act on the inflated item id.
			switch (item.getItemId()) {
			case R.id.exit:
				// Goes to the home screen, finishes this activity and then ends the whole process
				// with System.exit.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				System.exit(0);
				return true;
			case R.id.viewfavorites:
				Intent mapIntent = new Intent(
						"com.solsavel.BrooklynTransitDisplayMapActivity");
				// Unlike the other navigation cases this one does not finish, so this screen stays
				// underneath the map.
				startActivity(mapIntent);
				return true;
			case R.id.managefavorites:
				Intent i = new Intent(
						"com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				return true;
			case R.id.routeschedule:
				// Each of these three cases sets ActivityFlag before starting the task, because
				// onPostExecute reads the flag only after the route list has loaded.
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(BrooklynTransitRouteDetailSelectionActivity.this);
				prod.execute();
				return true;
			case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(BrooklynTransitRouteDetailSelectionActivity.this);
				pd.execute();
				return true;
			case R.id.rtarrivals:
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(BrooklynTransitRouteDetailSelectionActivity.this);
				prdd.execute();
				return true;
			case R.id.setproximityalert:
				Intent alertIntent = new Intent(
						"com.solsavel.BrooklynTransitSelectAlertLocationActivity");
				startActivity(alertIntent);
				finish();
				return true;
			}
			// Ids not handled here return false, so the platform's default handling can run.
			return false;
		}
	}

	// Back key returns to the route selection screen
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back does not just pop the stack; it explicitly starts the route selection screen and
		// finishes this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(
					"com.solsavel.BrooklynTransitRouteSelectionActivity");
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// AsyncTask Classes

	// Loads the route list before switching screens
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

		/**
		 * Starts as "Success" and becomes "Failure" only in the inner catch. A Throwable that is
		 * not an Exception reaches the outer catch instead and leaves "Success".
		 */
		private String task = "Success";
		private BrooklynTransitRouteDetailSelectionActivity activityref;

		/*------ Initialize activity reference  --*/

		public PrepareRouteData(
				BrooklynTransitRouteDetailSelectionActivity activityref) {
			this.activityref = activityref;
		}

		/*-- Executes on progress once the Async task has been started  --*/

		protected void onPreExecute() {

			// This overwrites the shared dialog field, replacing any dialog a schedule task stored
			// there.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}

		/*-- called by publish progress  --*/
		protected void onProgressUpdate(Object... items) {

		}

		/*-- Performs Background task --*/
		public String doInBackground(Void... params) {
			// A failure makes the result "Failure", and onPostExecute then opens no screen.
			try {

				try {
					// This also assigns the activity's dbnew field, which the schedule task
					// overwrites in the same way.
					dbnew = new BrooklynTransitDbUtilities(
							BrooklynTransitRouteDetailSelectionActivity.this);

					BrooklynTransitFeedUtilities prouteobj = new BrooklynTransitFeedUtilities(
							dbnew, gvref);
					prouteobj.RoutesWrapper(null);

				}

				catch (Exception e) {
					e.printStackTrace();
					task = "Failure";
				}

			} catch (Throwable e) {

			}

			return task;
		}

		/*--
		 * called at end of background process, finish activity and initialize
		 * intent to diplay next screen
		 * --*/
		protected void onPostExecute(String result) {

			// The dialog is dismissed before the result is checked, so it closes on failure too.
			if (activityref.dialog.isShowing())
				activityref.dialog.dismiss();
			if (result.equals("Failure")) {
				Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
				return;
			}

			// A flag value other than 0, 1 or 2 opens nothing, and the user stays on this screen
			// with the dialog closed.
			if (ActivityFlag == 0) {
				Intent i = new Intent(
						"com.solsavel.BrooklynTransitRouteSelectionActivity");
				startActivity(i);
				finish();

			} 
			else if (ActivityFlag == 1) {
				Intent i = new Intent(
						"com.solsavel.BrooklynTransitVehicleTrackActivity");
				startActivity(i);
				finish();

			}
			else if (ActivityFlag == 2) {
				Intent i = new Intent(
						"com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();

			}
			

		}
	}

	/**
	 * Fetches the schedule for the current selections off the main thread, then hands the
	 * resulting HTML to the web view screen.
	 */
	private class PrepareRouteDetailsSelectionData extends
			AsyncTask<Void, Object, String> {

		private String task = "Success";
		/**
		 * Stays null unless Preparehtmlschedule returns. On failure no intent is built, so a null
		 * value is never sent.
		 */
		private String htmlcontent = null;
		private BrooklynTransitRouteDetailSelectionActivity activityref;

		/*------ Initialize activity reference  --*/

		public PrepareRouteDetailsSelectionData(
				BrooklynTransitRouteDetailSelectionActivity activityref) {
			this.activityref = activityref;
		}

		/*-- Executes on progress once the Async task has been started  --*/

		protected void onPreExecute() {

			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Schedule Calendar..Please Wait");
			activityref.dialog.show();
		}

		/*-- called by publish progress  --*/
		protected void onProgressUpdate(Object... items) {

		}

		/*-- Performs Background task --*/
		public String doInBackground(Void... params) {
			// A failure makes the result "Failure", and onPostExecute then says so and keeps this
			// screen instead of opening the web view without a schedule.
			try {

				try {
					dbnew = new BrooklynTransitDbUtilities(
							BrooklynTransitRouteDetailSelectionActivity.this);

					BrooklynTransitFeedUtilities proutedetailsobj = new BrooklynTransitFeedUtilities(
							dbnew, gvref);
					// The Existing* fields are read when this call runs on the background thread,
					// not when the task was created. The schedule is loaded first, and the HTML is
					// then built from the same four values plus RouteName.
					proutedetailsobj.RoutesScheduleWrapper(RouteTag, ExistingDirection,
							ExistingServiceClass, ExistingScheduleClass);

					htmlcontent = proutedetailsobj.Preparehtmlschedule(RouteName, RouteTag, ExistingDirection, ExistingServiceClass, ExistingScheduleClass);

				}

				catch (Exception e) {
					e.printStackTrace();
					task = "Failure";
				}

			} catch (Throwable e) {

			}

			return task;
		}

		/*--
		 * called at end of background process, finish activity and initialize
		 * intent to diplay next screen
		 * --*/
		protected void onPostExecute(String result) {

			// dialog is a single field that both tasks overwrite. This dismisses whichever dialog
			// was created last, which is this task's: the button starts no task while one shows.
			if (activityref.dialog.isShowing())
				activityref.dialog.dismiss();
			if (result.equals("Failure")) {
				Toast.makeText(getApplicationContext(), "Failed to load schedule calendar", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent i = new Intent(
					"com.solsavel.BrooklynTransitScheduleWebViewActivity");
			// The extras are keyed by plain strings, so renaming a key here needs the same rename
			// wherever the extras are read.
			i.putExtra("HTMLCalendar", htmlcontent);
			i.putExtra("RouteName", RouteName);
			i.putExtra("RouteTag", RouteTag);
			startActivity(i);
			// Finishing removes this screen from the back stack, so backing out of the web view
			// does not return here.
			finish();

		}
	}
}
