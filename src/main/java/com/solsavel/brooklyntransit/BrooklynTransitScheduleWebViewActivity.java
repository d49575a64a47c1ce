/*
 * Shows a route's schedule as an HTML page in a landscape WebView. onCreate takes the markup from
 * the "HTMLCalendar" extra and keeps RouteName and RouteTag only so that Back can reopen route
 * detail selection for the same route. Menu handling matches the favorite-location screen. On
 * newer platform versions, the single menu item toggles a tagged menu fragment. On older ones,
 * items either navigate directly or first store a target in ActivityFlag and run PrepareRouteData,
 * whose onPostExecute opens that target once the route list has loaded.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

public class BrooklynTransitScheduleWebViewActivity extends Activity {

	/**
	 * Schedule markup from the launching Intent; null if the extra is absent.
	 */
	private String htmlcontent=null;
	
	/**
	 * Not used for display; passed back unchanged when the Back key reopens route detail
	 * selection.
	 */
	private String RouteName,RouteTag;
	
	/**
	 * MIME type and character encoding passed to loadDataWithBaseURL along with the markup.
	 */
	final String MimeType="text/html";
    final String Encoding="UTF-8";
    
 // Selects the activity started once the route data is loaded
 	private int ActivityFlag=0;
 	
 	// Progress Dialog object
 		private ProgressDialog dialog;
 		
 		// DB Object
 		private BrooklynTransitDbUtilities dbnew;
 		
 		/**
 		 * Passed together with dbnew to BrooklynTransitFeedUtilities when PrepareRouteData loads
 		 * the route list.
 		 */
 		private BrooklynTransitGlobalVariables gvref=new BrooklynTransitGlobalVariables();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedulewebview_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Get Route Name From Intent
		RouteName=getIntent().getStringExtra("RouteName");
		
		// Get RouteTag from Intent
		
		RouteTag=getIntent().getStringExtra("RouteTag");
				
		// Get Route Html Content From Intent
		
		htmlcontent=getIntent().getStringExtra("HTMLCalendar");
		
		WebView wv=(WebView)findViewById(R.id.ScheduleWebView);
		
		// Built-in zoom controls let the user zoom the schedule page inside the WebView.
		wv.getSettings().setBuiltInZoomControls(true);
		// The page comes straight from the string in memory rather than from a URL, with an empty
		// base URL and history URL.
		wv.loadDataWithBaseURL("",htmlcontent, MimeType, Encoding, "");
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

public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		
		// Above API level 10 (GINGERBREAD_MR1), one runtime item opens the menu fragment; at level
		// 10 and below, the XML menu supplies the items handled by MenuChoice's switch.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	    	  //Create Menu at runtime
	    	  CreateMenu(menu);
	    	  }
	    	  else
	    	  {
	    		  // Create Menu from Menu Resource
	    	  MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);
	    	  }
		
		return true;
	}
	
	private void CreateMenu(Menu menu) {
		  
		  
		    // Item id 0 shown as an action-bar icon; on these versions MenuChoice does not look at
		    // the item id.
		    MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		    {
		    mnu_exit.setIcon(R.drawable.menuicon);
		    mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		    }
		    
		    
		  
		  }
	
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item); 
	}

	private boolean MenuChoice(MenuItem item) {
		
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{

			
			// Found by the "MENU_FRAGMENT" tag that the add calls below also use, so alternate
			// taps remove and add the fragment.
			BrooklynTransitMenuFragmentActivity menufragment=(BrooklynTransitMenuFragmentActivity)( getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT"));				
			
				
					try
					{
						
					// With no tagged fragment, menufragment is null and this call throws; the
					// catch adds the fragment, which opens the menu on the first tap.
					if(menufragment.isVisible())
					{
								    FragmentManager fragmentManager = getFragmentManager();
								    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
									         R.anim.slide_out_right );
								    fragmentTransaction.remove(menufragment);
								    fragmentTransaction.commit();
					}
					else
					{
						    FragmentManager fragmentManager = getFragmentManager();
						    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
							         R.anim.slide_out_right);
						    BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
						    fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
						    fragmentTransaction.commit();
					}
					
					}
					catch(Exception e)
					{
						FragmentManager fragmentManager = getFragmentManager();
					    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
						         R.anim.slide_out_right);
					    BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
					    fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT");
					    fragmentTransaction.commit();
					}
			// On newer versions every tap is reported as handled.
			return true;
		}
		
		else
		{
		
		switch (item.getItemId()) {
		case R.id.exit: {
			// Exit goes to the home screen, finishes and ends the process with System.exit(0).
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory( Intent.CATEGORY_HOME );
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			finish();
			System.exit(0);
			return true;
		}
		
		 case R.id.vehicletracking:
			 {
				
				
				 // Set before execute because onPostExecute reads it: 1 opens vehicle tracking, 0
				 // route selection, 2 real-time route selection.
				 ActivityFlag=1;
				 
				 
				 PrepareRouteData pd = new PrepareRouteData(this);
				 pd.execute();
				 
				
				
				return true;
				}
		
		 
		
		 case R.id.routeschedule:
			 {
				
				
				 ActivityFlag=0;
				 
				 
				 PrepareRouteData prod = new PrepareRouteData(this);
					prod.execute();
				 
				
				
				return true;
				}
		 
		 case R.id.setproximityalert:
			 {
				    // Call SelectAlertLocation Activity
				    Intent alertIntent = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
				    startActivity(alertIntent);
				    finish();
				    return true;
				 }
		 
		 case R.id.viewfavorites:
			 {
				    // Call DisplayMapActivity
				   
				   Intent mapIntent = new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
				   // Unlike the other direct cases, this one does not finish, so this screen stays
				   // below the map on the back stack.
				   startActivity(mapIntent);
				   return true;
				 }
		 
		 case R.id.managefavorites:
			 {
				    //Call Manage Favorite Locations Activity
				   
				   Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
				   startActivity(i);
				   finish();
				   return true;
				 }
		
		 case R.id.rtarrivals:
			 {
				
			 
			 
			 ActivityFlag=2; 
			 
			 PrepareRouteData prdd = new PrepareRouteData(this);
			 prdd.execute();
				
			
			
			return true;
			}
		 }
		}
	// Reached on older versions when no case matches the item id.
	return false;
	}
	
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			
			// RouteName and RouteTag from onCreate are sent back so the detail screen reopens for
			// the same route.
			Intent i = new Intent("com.solsavel.BrooklynTransitRouteDetailSelectionActivity");
			i.putExtra("RouteName", RouteName);
			i.putExtra("RouteTag", RouteTag);
			startActivity(i);
			finish();
				return true;
			
			
		}
		else
		{
		return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Loads the route list in the background behind a progress dialog, then opens the screen that
	 * the outer ActivityFlag selects.
	 */
	private class PrepareRouteData extends AsyncTask< Void, Object, String> {
			
			private BrooklynTransitScheduleWebViewActivity activityref;
			private String task="Success";
			
			
		
			
			public  PrepareRouteData(BrooklynTransitScheduleWebViewActivity activityref)
			{
				this.activityref=activityref;
			}
			
			protected void onPreExecute()
			  {
					
					
					 // Show ProgressDialog
					 activityref.dialog=new ProgressDialog(activityref);
					
					 activityref.dialog.setMessage("Loading Route List..Please Wait");
					 activityref.dialog.show();
					  
					
			  }
			
			
			protected String doInBackground(Void... voidobjects)
			{
				// A failed load makes the result "Failure", and onPostExecute then says so and
				// opens no screen.
				try
				{
					BrooklynTransitFeedUtilities feedutils=null;
					try
					{
					 // Sets the outer dbnew field; an Error caught by the outer Throwable handler
					 // leaves task at "Success".
					 dbnew=new BrooklynTransitDbUtilities(BrooklynTransitScheduleWebViewActivity.this);
				
						 feedutils=new BrooklynTransitFeedUtilities(dbnew,	 gvref);
						
						// Load the route list
						 feedutils.RoutesWrapper(null);
						 
					}
					catch(Exception e)
					{
						e.printStackTrace();
						task="Failure";
					}
					
				}
				catch(Throwable t)
				{
					
				}
				
			return task;
				
			}
			
			protected void onProgressUpdate(Object... voidobj)
	  	  	  {
	  	  	  
	  	  	  }
			
				protected void onPostExecute(String result)
				{
					

					 //Dismiss Progress Dialog
				      if (activityref.dialog.isShowing()) {
				       activityref.dialog.dismiss();
					      }
				      // Only the exact string "Failure" stops navigation here.
				      if(result.equals("Failure"))
				      {
				    	  Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
				    	  return;
				      }
				      //Start the activity selected by the flag
					  
					  if(ActivityFlag==0)
					  {
							//Call Route Selection Activity
						    
						    Intent i = new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
						    startActivity(i);
						    // Finishing after starting the next screen removes this one from the
						    // back stack, as in the other two branches.
						    finish();
					  }
					  else if(ActivityFlag==1)
					  {
					  
						//Call Vehicle Tracking Activity
						    Intent i = new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
						    startActivity(i);
						    finish();
					  }
					  else if(ActivityFlag==2)
					  {
					  
						//Call Real Time Route Selection Activity
						    Intent i = new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
						    startActivity(i);
						    finish();
					  }
					 
				}
				
	}

}
