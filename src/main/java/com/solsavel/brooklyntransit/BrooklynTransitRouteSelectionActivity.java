/*
 * Lists transit routes that match a search text, five rows at a time read from a local database,
 * and opens a detail screen for the route whose map icon is tapped after a background task loads
 * that route's schedule. Each page read passes maxpid and RouteQuery to getroutesData, then stores
 * the last row's third column back in maxpid for the next page. Rows go into the table through
 * makeRouteRow, which fills two parallel lists, icons and route strings, whose shared index maps a
 * tapped icon to its route. The options menu either toggles a slide-in fragment or runs
 * PrepareRouteData, whose finish opens the screen chosen by ActivityFlag.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BrooklynTransitRouteSelectionActivity extends Activity{

	/**
	 * Replaced on every page load and by each background task, so it holds whichever helper was
	 * made last.
	 */
	private BrooklynTransitDbUtilities dbnew;
	private Cursor currouteloc;
	private TableLayout realtimeroutetablelayout;
	private Button LoadMorebt;
	private ProgressDialog dialog;
	private BrooklynTransitGlobalVariables gvref = new BrooklynTransitGlobalVariables();
	/**
	 * Map icons in the order their rows were made; position k here matches entry k of allstrings.
	 */
	private final ArrayList<ImageView> allgetDirectionsImageViews = new ArrayList<ImageView>();
	/**
	 * Set by a map icon tap just before PrepareRouteDetailsData runs; read both in its background
	 * work and when it opens the detail screen.
	 */
	private String ExistingRouteTag;
	private String ExistingRouteName;
	/**
	 * Each entry is {route name, route tag, key as text}, added in row order.
	 */
	private ArrayList<String[]> allstrings = new ArrayList<String[]>();
	private TextView searchedittext;
	private ImageView searchimageview;
	private String RouteQuery;
	/**
	 * Zero for the first query; after a page it holds column 2 of the last row read, and the next
	 * page query gets that value.
	 */
	private int maxpid = 0;
	/**
	 * Table position of the row being added, prevtagguiindex plus the loop count; for example, the
	 * third row of the second full page goes at 5 + 2 = 7.
	 */
	private int tagguiindex = 0;
	/**
	 * Table position for the first row of the next page; it moves on only after a full page of
	 * five, e.g. from 0 to 5.
	 */
	private int prevtagguiindex = 0;
	private TextView headertextview;
	/**
	 * 0, 1 or 2; tells PrepareRouteData which screen to open when it finishes.
	 */
	private int ActivityFlag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimerouteselect_layout);
		// Both row lists start empty so that their indexes line up with the first rows from zero.
		allstrings.clear();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		allgetDirectionsImageViews.clear();
		// Null when the starting intent has no "RouteName" extra, as with the intent
		// PrepareRouteData builds for this screen; the value goes to getroutesData as it is.
		RouteQuery = getIntent().getStringExtra("RouteName");
		searchedittext = (TextView)findViewById(R.id.searchrouteeditText);
		searchedittext.setText(RouteQuery);
		searchimageview = (ImageView)findViewById(R.id.searchrouteimageView);
		headertextview = (TextView)findViewById(R.id.realtimeroutestextView);
		headertextview.setText("Route Schedule : Select Route");
		realtimeroutetablelayout = (TableLayout)findViewById(R.id.realtimeroutedettablelayout);
		// Declared outside the try so the catch can tell whether any row was made before the
		// cursor ran out.
		int k = 0;
		try
      	{
    		dbnew = new BrooklynTransitDbUtilities(this);
    		dbnew.open();
    		currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
    		currouteloc.moveToFirst();
    		
              // Reading past the last row throws, which ends the page early
              for (k = 0; k<5; k++)
              {
            	  String vroutetag = currouteloc.getString(1);
            	  String vroutename = currouteloc.getString(0);
            	  // Updated on every row, so after the loop it holds the value from the last row
            	  // shown.
            	  maxpid = currouteloc.getInt(2);
            	  tagguiindex = prevtagguiindex+k;
            	  makeRouteRow(
                                vroutetag,
                                vroutename,
                                maxpid,
                                tagguiindex
                                );
              currouteloc.moveToNext();
              }
              // Skipped when fewer than five rows exist, because the exception jumps straight to
              // the catch.
              prevtagguiindex = tagguiindex+1;
              currouteloc.close();
              dbnew.close();
      	}
      	catch (Exception e2)
      	{
      		// A short or empty page ends here, and its cursor and the database are closed as after
      		// a full one.
      		if (currouteloc != null)
      			currouteloc.close();
      		dbnew.close();
      		// Zero means the very first read failed, so the query gave no rows at all.
      		if (k == 0)
      		{
      			Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();		
      		}
      	        		
      	}
      	LoadMorebt = (Button)findViewById(R.id.loadmorerealtimeroutebutton);
      	// Each tap reads the next page from the current maxpid and appends its rows after the ones
      	// already in the table.
      	LoadMorebt.setOnClickListener(new View.OnClickListener(){
    		
          	public void onClick(View v) {
          		int k = 0;
          		try
          		{
        		dbnew = new BrooklynTransitDbUtilities(BrooklynTransitRouteSelectionActivity.this);
        		dbnew.open();
        		currouteloc = dbnew.getroutesData(maxpid,RouteQuery);
        		currouteloc.moveToFirst();
        		
      
                  for (k = 0; k<5; k++)
                  {
                	  String vroutetag = currouteloc.getString(1);
                	  String vroutename = currouteloc.getString(0);
                	  maxpid = currouteloc.getInt(2);
                	  tagguiindex = prevtagguiindex+k;
                	  
                	  makeRouteRow(
                                    vroutetag,
                                    vroutename,
                                    maxpid,
                                    tagguiindex
                                    );
                  currouteloc.moveToNext();
                  }
                  prevtagguiindex = tagguiindex+1;
                  currouteloc.close();
                  dbnew.close();
          		}
          		catch (Exception e3)
          		{
          			if (currouteloc != null)
          				currouteloc.close();
          			dbnew.close();
          			if (k == 0)
          			{
          				Toast.makeText(getApplicationContext(), "No Routes to load", Toast.LENGTH_SHORT).show();		
          			}
          		        		
          		}
    
          	}
          });
    
          // Starts a new instance of this screen with the typed text and ends this one, so the
          // list is built again from maxpid 0.
          searchimageview.setOnClickListener(new View.OnClickListener(){
    		
          	public void onClick(View v) {
          		RouteQuery = searchedittext.getText().toString();
              	Intent i = new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
              	i.putExtra("RouteName", RouteQuery);
              	startActivity(i);
      			finish();                	
    
          	}
          });
    
	}
	
	
	//This function makes each of the rows in the Routes selection screen
    private void makeRouteRow(String sroutetag,String sroutename,int pkid,int index) {
    	    	
    	// Builds one row from the row layout, inserts it into the table at index and records its
    	// icon and strings at the same list position, which the icon's click handler relies on.
    	LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    	String paddedroutename;
    	// Names shorter than 100 characters get spaces on the right up to 100; a 3-character name
    	// gains 97 spaces, and longer names are left as they are.
    	if (sroutename.length() < 100)
    		paddedroutename = new StringUtils().padRight(sroutename, 100);
    	else
    		paddedroutename = sroutename;
    	View newRouteListView = inflater.inflate ( R.layout.realtimerouteselectrow_layout, null );
    	
    	final ImageView routeimview = (ImageView)newRouteListView.findViewById(R.id.realtimerouterowimageView);
    	routeimview.setImageResource(R.drawable.routes);
    	
    	final TextView routenametv = (TextView)newRouteListView.findViewById(R.id.realtimeroutenametextView);
		routenametv.setText(paddedroutename);
		
		final ImageView routemapim = (ImageView) newRouteListView.findViewById(R.id.realtimeroutemaprowimageView);
        routemapim.setImageResource(R.drawable.routedirection);

        final ImageView routedirim = (ImageView) newRouteListView.findViewById(R.id.realtimeroutedirectionrowimageView);
        // The row's direction icon stays hidden but still takes up its space.
        routedirim.setVisibility(View.INVISIBLE);

        // Added in the same call as the allstrings entry, so both lists grow in step.
        allgetDirectionsImageViews.add(routemapim);
        
        realtimeroutetablelayout.addView(newRouteListView,index);
        
        //When the route map icon is clicked for each route
        routemapim.setOnClickListener(new View.OnClickListener(){
    		
          	public void onClick(View v) {
          		// v is the tapped icon itself; a view's findViewById returns the view itself when
          		// its own id matches.
          		ImageView im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView);
            	// The icon's position in the list is its row's position in allstrings.
            	int k = allgetDirectionsImageViews.indexOf(im);
            	String[] stemp = allstrings.get(k);
            	ExistingRouteTag = stemp[1];
            	ExistingRouteName = stemp[0];
            	PrepareRouteDetailsData prdd = new PrepareRouteDetailsData(BrooklynTransitRouteSelectionActivity.this);
            	prdd.execute();
        		
          	}
          });
        
        // The layout {name, tag, key} is what the click handler reads as stemp[0] and stemp[1].
        String[] tmp = new String[3];
		tmp[0] = sroutename;
		tmp[1] = sroutetag;
		tmp[2] = Integer.toString(pkid);
		
		allstrings.add(tmp);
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
		// Calls finish while the activity is already being destroyed.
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
		
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		// API levels above 10 get a single action bar item built in code; older ones inflate the
		// menu resource with the individual choices.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		   CreateMenu(menu);
		else
		   getMenuInflater().inflate(R.menu.actransit_menu, menu);
		
	    return true;
	}

	private void CreateMenu(Menu menu) {

		// The only item on newer systems; its selection takes the newer branch of MenuChoice,
		// which does not check the item id.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
		   mnu_exit.setIcon(R.drawable.menuicon);
		   mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
	}
	
	 @Override 
		 public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
			return MenuChoice(item);
		 }


	 private boolean MenuChoice(MenuItem item) {

			// On newer systems any item selection toggles the menu fragment.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
				{
				   // Toggles the slide-in menu fragment
				   BrooklynTransitMenuFragmentActivity menufragment = (BrooklynTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
				   // findFragmentByTag returns null when no fragment has been added, so isVisible
				   // throws and the catch adds a new fragment.
				   try {
						if (menufragment.isVisible())
						{
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
							fragmentTransaction.remove(menufragment);
							fragmentTransaction.commit();
						}
						else
						{
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
							BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
							fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
							fragmentTransaction.commit();
						}
					} catch (Exception e) {
						FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
							fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
							BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
							fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
							fragmentTransaction.commit();
					}
					return true;
				}
			else
			{
				Intent i;
		 	    switch (item.getItemId()) {
		 	    case R.id.routeschedule:
		 	    	// The route schedule choice sets flag 0, so this screen is opened again once
		 	    	// the route list is loaded.
		 	    	ActivityFlag = 0;
				
					PrepareRouteData prod = new PrepareRouteData(this);
					prod.execute();
					
		 	        return true;
		 	    case R.id.vehicletracking:
				    	ActivityFlag = 1;
					
						PrepareRouteData pd = new PrepareRouteData(this);
						pd.execute();						
		 	        return true;
		 	    case R.id.rtarrivals:
		 	    		ActivityFlag = 2;
						
						PrepareRouteData prdd = new PrepareRouteData(this);
						prdd.execute();

		 	        return true;
		 	    case R.id.managefavorites:  
					                    i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
					                    startActivity(i);
										finish();
										return true;
		 	    case R.id.viewfavorites:  
				    		            Intent viewFavoritesIntent = new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
				    		            startActivity(viewFavoritesIntent);
				    		            return true;
		 	    case R.id.setproximityalert:  
				    				        Intent alertIntent = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
				    				        startActivity(alertIntent);
					                    	finish();
					                    	return true;
		 	    case R.id.exit:
					          Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					          homeIntent.addCategory(Intent.CATEGORY_HOME);
					          homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					          startActivity(homeIntent);
					          finish();
					          // Ends the process after sending the user to the home screen.
					          System.exit(0);
					          return true;
		 	    default:
		 	        return false;
		 	    }
			}
		}
	 
	 
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			//Back key returns to the main screen
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		// Back opens the main screen and ends this one rather than returning to the
	    		// previous activity.
	    		Intent i = new Intent(this, BrooklynTransitMainActivity.class);
	    		startActivity(i);
				finish();
				return true;		    	
		    }
	    	return super.onKeyDown(keyCode, event);
		}
	 
  	/**
  	 * Refreshes the route list from the feed in the background and, on success, opens the screen
  	 * picked by ActivityFlag.
  	 */
  	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
  		private String task="Success";
  		private BrooklynTransitRouteSelectionActivity activityref;
  		
  		public PrepareRouteData(BrooklynTransitRouteSelectionActivity activityref)
  		{
  			this.activityref = activityref;
  		}
  		
  		@Override
  		  protected void onPreExecute()
  		  {
  			// The dialog is kept in the activity's field, which both task classes write to.
  			activityref.dialog = new ProgressDialog(activityref);
  			activityref.dialog.setMessage("Loading Route List..Please Wait");
  			activityref.dialog.show();
  		  }

  		  protected String doInBackground(Void... unused)
  		  {
  			
  		    try
  		    {
  		    	try
  		    	{
	  		    		dbnew = new BrooklynTransitDbUtilities(BrooklynTransitRouteSelectionActivity.this);
	  		    		// Calls RoutesWrapper with null; the helper gets the shared gvref.
	  		    		BrooklynTransitFeedUtilities rouserviceobj = new BrooklynTransitFeedUtilities(dbnew, gvref);
	    		   
	  		    		// An exception here makes the result "Failure", and onPostExecute then
	  		    		// opens no screen.
	  		    		rouserviceobj.RoutesWrapper(null);
  		    	}
  		    	catch (Exception e) {
  		    		e.printStackTrace();
  		    		task="Failure";
  		    	}
  		    }
  		    catch (Throwable t)
  		    {
  	        }
  		    return(task);
  		  }

  		  protected void onProgressUpdate(Object... item) {
  		  }

  		  protected void onPostExecute(String result)
  		  {
  		    if(activityref.dialog.isShowing())
  			{
  				activityref.dialog.dismiss();
  			}
  		    // On failure a toast is shown and the current screen stays open.
  		    if (result.equals("Failure"))
  		    {
  		    	Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
  		    	return;
  		    }

  		    // Flag 0 reopens this screen, 1 opens vehicle tracking and 2 opens real-time route
  		    // selection; any other value closes only the dialog.
  		    if (ActivityFlag == 0)
  		    {
  		    	Intent i = new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
  		    	startActivity(i);
  		    	finish();
  		    }
  		    else if (ActivityFlag == 1)
  		    {
  		    	Intent i = new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
  		    	startActivity(i);
  		    	finish();
  		    }
  		    else if (ActivityFlag == 2)
  		    {
  		    	Intent i = new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
  		    	startActivity(i);
  		    	finish();
  		    }
  		      
  		  }
  		  
  		  
  		}

  	/**
  	 * Loads the schedule for ExistingRouteTag in the background and, on success, opens the detail
  	 * screen with that route's tag and name.
  	 */
  	private class PrepareRouteDetailsData extends AsyncTask<Void, Object, String> {
  		private String task="Success";
  		private BrooklynTransitRouteSelectionActivity activityref;
  		
  		public PrepareRouteDetailsData(BrooklynTransitRouteSelectionActivity activityref)
  		{
  			this.activityref = activityref;
  		}
  		
  		@Override
  		  protected void onPreExecute()
  		  {
  			activityref.dialog = new ProgressDialog(activityref);
  			activityref.dialog.setMessage("Loading Route Schedule Details..Please Wait");
  			activityref.dialog.show();
  		  }

  		  protected String doInBackground(Void... unused)
  		  {
  			
  		    try
  		    {
  		    	try
  		    	{
  		    		BrooklynTransitFeedUtilities proutedetailsobj;
	  		    		dbnew = new BrooklynTransitDbUtilities(BrooklynTransitRouteSelectionActivity.this);
	    		    	proutedetailsobj = new BrooklynTransitFeedUtilities(dbnew, gvref);
	    		    	// Uses the tag stored by the icon tap; a second tap before this finishes
	    		    	// would overwrite the tag.
	    		    	proutedetailsobj.RoutesScheduleWrapper(ExistingRouteTag);
  		    	}
  		    	catch (Exception e) {
  		    		e.printStackTrace();
  		    		task="Failure";
  		    	}
  		    }
  		    catch (Throwable t)
  		    {
  	        }
  		    return(task);
  		  }

  		  protected void onProgressUpdate(Object... item) {
  		  }

  		  protected void onPostExecute(String result)
  		  {
  		    if(activityref.dialog.isShowing())
  			{
  				activityref.dialog.dismiss();
  			}
  			if (result.equals("Failure"))
  			{
  				Toast.makeText(getApplicationContext(), "Failed to load route schedule details", Toast.LENGTH_SHORT).show();
  				return;
  			}
  			
  			// Passes both the tag and the name so the detail screen receives the route that was
  			// tapped.
  			Intent i = new Intent("com.solsavel.BrooklynTransitRouteDetailSelectionActivity");
  			i.putExtra("RouteTag", ExistingRouteTag);
  			i.putExtra("RouteName", ExistingRouteName);
  			startActivity(i);
  			finish();	
  		      
  		  }
  		  
  		  
  		}
  	
  	private class StringUtils {

  		public String padRight(String s, int n) {
  		     // Builds a format such as "%1$-100s", which left-justifies s in a field n characters
  		     // wide and never cuts a longer string.
  		     return String.format("%1$-" + n + "s", s);  
  		}
  		
  	}

	
}
