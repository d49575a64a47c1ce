/*
 * Lets the user name a map position and store it as a favorite location. onCreate reads latitude
 * and longitude from the launching Intent and wires the save button. On a click, the button checks
 * that the name is not empty and rejects 0,0, then counts stored favorites with that name through
 * the database helper and inserts only when that count is zero. The options menu toggles a
 * slide-in menu fragment on newer platform versions; on older ones it dispatches menu items to
 * other screens. Three of those items first store the target screen in ActivityFlag, then run
 * PrepareRouteData, whose onPostExecute reads the flag after the route list loads.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class BrooklynTransitSaveFavoriteLocationActivity extends Activity {

	/**
	 * Position to save, read from the "FavoriteLatitude" and "FavoriteLongitude" extras.
	 */
	private float latitude;
	private float longitude;
	private TextView FavName;

	private Button Savebt;
	private String FavNameValue;
	
	// Selects the activity started once the route data is loaded
	private int ActivityFlag=0;
	
	// Progress Dialog object
			private ProgressDialog dialog;
			
			// DB Object
			private BrooklynTransitDbUtilities dbnew;
			
			/**
			 * Passed together with dbnew to BrooklynTransitFeedUtilities when PrepareRouteData
			 * loads the route list.
			 */
			private BrooklynTransitGlobalVariables gvref=new BrooklynTransitGlobalVariables();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savefavorite_location);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// getFloatExtra falls back to 0 when an extra is missing, so an Intent without coordinates
		// ends at the "Not a valid location" toast.
		latitude=getIntent().getFloatExtra("FavoriteLatitude", 0);
		longitude=getIntent().getFloatExtra("FavoriteLongitude", 0);
		
		FavName=(TextView)findViewById(R.id.FavNameedittext);
		
		
		Savebt=(Button)findViewById(R.id.favsavebutton);
		Savebt.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// The name is read at click time rather than in onCreate, so text typed after the
				// screen opens is what gets saved.
				FavNameValue=FavName.getText().toString();
				
				// The test compares against "" without trimming, so an empty field gets the "enter
				// a name" toast while a name of only spaces passes.
				if(FavNameValue!=null&&!FavNameValue.equalsIgnoreCase(""))
				{
					// Only a location at 0,0 is rejected
					if(!(latitude==0&&longitude==0)){	
					
				 // Open DB Connection
				int stopcount=0;
		      // stopcount starts at 0, so if the count query throws, the inner catch leaves it at
		      // 0 and the code goes on to the insert branch.
		      try 
		      {
					// This local helper shadows the dbnew field; it is the object used for both
					// the count and the insert.
					BrooklynTransitDbUtilities dbnew=new BrooklynTransitDbUtilities(BrooklynTransitSaveFavoriteLocationActivity.this);			
					
					try
					{
					 // Open the Database
					
						dbnew.open();
				          // Count the favorite locations with this name
				         Cursor curstopexistscount=dbnew.getCountFavoriteLocationByName(FavNameValue);
				         // The cursor is read as one row whose column 0 holds the count, so it
				         // must be moved to the first row before getInt(0).
				         curstopexistscount.moveToFirst();
				         stopcount=curstopexistscount.getInt(0);
		    	         curstopexistscount.close();
		    	         
		    	         dbnew.close();
						
					}
					catch(Exception e)
				    {
				    	e.printStackTrace();
				    }
				  
				// Check here if Stopname already exists. If it does throw an error. If not , write it to database
		      if(stopcount>0)
		      {
		    	  
		    	  // A count above zero means a favorite with this name is already stored, and
		    	  // nothing is written.
		    	  Toast.makeText(getApplicationContext(), "Stopname already exists.Please enter a new name", Toast.LENGTH_SHORT).show();
		      }
		      else
		      {
					
						// Reached only when stopcount is 0; an exception here or while building
						// the dialog falls to the outer catch and shows "Failed to save".
						dbnew.insertFavoriteLocation(FavNameValue, latitude, longitude);
					
						AlertDialog.Builder alertDialog;
						 // The activity is not finished after a save, and OK only cancels the
						 // dialog, so the user stays on this screen and can save again.
						 alertDialog =  new AlertDialog.Builder(BrooklynTransitSaveFavoriteLocationActivity.this); 
					     alertDialog.setTitle("Favorite Location");  
					     alertDialog.setMessage("Favorite Location saved successfully.");  

					     alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
					     public void onClick(DialogInterface dialog, int which) {
					     dialog.cancel();
					     return;
					    }
					     });
					      
					    alertDialog.create().show();
				}
					
		 }
					  catch(Exception e)
						   {
						   // Covers failures in creating the helper, in the insert and in showing
						   // the confirmation.
						   Toast.makeText(getApplicationContext(), "Failed to save", Toast.LENGTH_LONG).show();  
						  e.printStackTrace(); 
						   
						   }
						
				} 
				
		else
				{
			// The message echoes the rejected values; for a missing position it reads "latitude:
			// 0.0 and longitude: 0.0".
			Toast.makeText(getApplicationContext(), "Not a valid location.Cannot save with latitude: "+latitude+ " and longitude: "+longitude, Toast.LENGTH_LONG).show();  	
				}
					
				}
				else
				{
				Toast.makeText(getApplicationContext(), "Please enter a name for the favorite location", Toast.LENGTH_LONG).show();
				}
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
		
		// Above API level 10 (GINGERBREAD_MR1), the menu holds one runtime item that opens the
		// menu fragment; at level 10 and below, the XML resource supplies the separate items
		// handled by MenuChoice's switch.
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
		  
		  
		    // Item id 0 is shown as an action-bar icon; on these versions MenuChoice ignores which
		    // item was chosen.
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
			
			// The fragment is found by the same "MENU_FRAGMENT" tag used when adding it, so a
			// second tap finds and removes the fragment added by the first.
			BrooklynTransitMenuFragmentActivity menufragment=(BrooklynTransitMenuFragmentActivity)( getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT"));				
			
				
					try
					{
						
					// When no fragment carries the tag, menufragment is null and this call throws;
					// the catch then adds a new menu fragment, which is how the first tap opens
					// it.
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
						    // Placed over android.R.id.content, the root view of the activity's
						    // content.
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
			return true;
		}
		
		else
		{
		
		switch (item.getItemId()) {
			case R.id.exit: {
				// Exit goes to the home screen, finishes this activity and ends the process with
				// System.exit(0).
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
					
					
					 // The flag must be set before execute, because onPostExecute reads it to
					 // choose the screen: 1 for vehicle tracking, 0 for route selection, 2 for
					 // real-time route selection.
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
					    // finish() drops this screen, whereas the viewfavorites case below starts
					    // the map without finishing and leaves this screen on the back stack.
					    finish();
					    return true;
					 }
			 
			 case R.id.viewfavorites:
				 {
					    // Call DisplayMapActivity
					   
					   Intent mapIntent = new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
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
		
	// Reached on older versions for item ids the switch does not match, so the framework can
	// handle them.
	return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			
			// Back opens the main activity explicitly and finishes this one, instead of popping to
			// whatever screen was below it.
			Intent i = new Intent(this,BrooklynTransitMainActivity.class);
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
	 * Loads the route list off the UI thread behind a progress dialog, then opens the screen named
	 * by the outer ActivityFlag.
	 */
	private class PrepareRouteData extends AsyncTask< Void, Object, String> {
			
			/**
			 * Holds the activity whose dialog field this task creates in onPreExecute and
			 * dismisses in onPostExecute.
			 */
			private BrooklynTransitSaveFavoriteLocationActivity activityref;
			/**
			 * "Failure" when the route list could not be loaded; onPostExecute then opens no screen.
			 */
			private String task="Success";
			
			
		
			
			public  PrepareRouteData(BrooklynTransitSaveFavoriteLocationActivity activityref)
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
					 // Sets the outer dbnew field; the helper and gvref are handed to the feed
					 // loader. An Error caught by the outer Throwable handler leaves task at
					 // "Success".
					 dbnew=new BrooklynTransitDbUtilities(BrooklynTransitSaveFavoriteLocationActivity.this);
				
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
				      // Any result other than "Failure" goes on to open a screen.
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
						    // Finishing after the start removes this screen from the back stack;
						    // the other two branches below do the same.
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
