/*
 * Lets the user set a proximity alert for one stop, whose name, latitude and longitude arrive as
 * intent extras. On Save, the typed radius is parsed and location updates are requested from the
 * best enabled provider. A row is then inserted in the proximity-alert table, and the highest row
 * id becomes the alert's id. That id is used for a broadcast PendingIntent registered with
 * LocationManager.addProximityAlert. The options menu toggles the shared menu fragment on API 11
 * and later; on older versions it offers the same items itself, using a local PrepareRouteData
 * that matches the fragment's. The Back key returns to the screen chosen by ActivityFlag, a field
 * that menu choices can also overwrite.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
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
import android.widget.EditText;
import android.widget.Toast;

public class BrooklynTransitProximityAlertActivity extends Activity {
	private EditText Radiuset;
	private Button savebt;
	private String radiusetvalue;
	
	private Criteria criteria;
	private LocationManager lm;
	private String ServiceProvider;
	private MyLocationListener locationListener;
	
	private String kstopname;
	private float klat;
	private float klon;
	private int kpid;
	/**
	 * Set from the "ActivityFlag" extra, defaulting to 0. onKeyDown reads it as the previous
	 * screen (0 is alert location selection, 1 is the stop list), while the older menu path
	 * overwrites it with 0, 1 or 2 for PrepareRouteData.
	 */
	private int ActivityFlag;
	
	private String RouteTag;
	private String RouteName;
	private String RouteDirection;
	private String FavQuery;
	private String StopQuery;
		
	private BrooklynTransitDbUtilities dbnew;
	private ProgressDialog dialog;
	
	private BrooklynTransitGlobalVariables gvref = new BrooklynTransitGlobalVariables();
	/**
	 * The highest id in the proximity-alert table, read right after this alert's row is inserted.
	 * It is passed to the receiver as "proximityid" and used as the PendingIntent request code.
	 */
	private int proximitynotificationid;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.proximityalert_layout);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		 // FavQuery, StopQuery and the route extras are not used here; they are only passed back
		 // when Back is pressed.
		 FavQuery =getIntent().getStringExtra("BrowseFavQuery");
		 kstopname =getIntent().getStringExtra("StopName");
		 // A missing extra gives 0 for the coordinate, so the alert would be centred at 0,0.
		 klat =getIntent().getFloatExtra("Latitude",0);  
		 klon =getIntent().getFloatExtra("Longitude",0);  
		 kpid=getIntent().getIntExtra("PKID",0);
		 ActivityFlag = getIntent().getIntExtra("ActivityFlag",0);
		 RouteTag = getIntent().getStringExtra("RouteTag");
		 RouteName = getIntent().getStringExtra("RouteName");
		 RouteDirection = getIntent().getStringExtra("RouteDirection");
		 StopQuery = getIntent().getStringExtra("BrowseStopQuery");
		 
		 Radiuset=(EditText)findViewById(R.id.paradiusedittext);
		 savebt=(Button)findViewById(R.id.pasavebutton);
		 
		 savebt.setOnClickListener(new View.OnClickListener(){
				
    			@Override
    				public void onClick(View v)
    				{
    				setProximityAlert();
    				}
	    });
		 
		 
	}
	
	 private void setProximityAlert()
	 {
		 radiusetvalue=Radiuset.getText().toString();	
			
		 // An empty field skips all location and database work and only shows the radius prompt.
		 if(radiusetvalue!=null && !(radiusetvalue.equalsIgnoreCase("")))	
		 {		 
		  try{	
			  // Non-numeric input such as "abc", a decimal such as "1.5" or a value beyond int
			  // range throws NumberFormatException, which the catch below turns into the failure
			  // toast before anything is registered.
			  int radiusinint =Integer.parseInt(radiusetvalue);
			  
			  lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	
			  // One listener for the screen: a later alert's request replaces its registration, and
			  // onDestroy removes it.
			  if(locationListener==null)
				  locationListener = new MyLocationListener();
			  criteria=new Criteria();		
			  criteria.setAccuracy(Criteria.ACCURACY_FINE);		
			  criteria.setPowerRequirement(Criteria.POWER_LOW);		
			  criteria.setAltitudeRequired(false);		
			  criteria.setBearingRequired(false);		
			  criteria.setSpeedRequired(false);		
			  criteria.setCostAllowed(true);			
			
			  // With enabledOnly set to true, this returns null when no matching provider is
			  // enabled, and the request below then throws into the catch.
			  ServiceProvider = lm.getBestProvider(criteria,true);		
		
		     // Updates are requested at most every 60000 ms (one minute) or 10 metres of movement;
		     // the listener ignores every callback.
		     lm.requestLocationUpdates(ServiceProvider,60000,10,
		       			locationListener);
		     
		     BrooklynTransitDbUtilities dbnew = new BrooklynTransitDbUtilities(this);
		     dbnew.insertProximityAlertRow(kstopname);
		     dbnew.open();
		     // The row inserted just above should be the newest, so the first column of the first
		     // cursor row gives its id.
		     Cursor curmaxid=dbnew.getmaxidProximityAlert();
		     curmaxid.moveToFirst();
		     proximitynotificationid=curmaxid.getInt(0);
		     
		     curmaxid.close();
	    	 dbnew.close();
		     
		     Intent intent = new Intent("com.solsavel.BrooklynTransitProximityIntentReceiver");  
		     intent.putExtra("StopName",kstopname);
		     intent.putExtra("proximityid",proximitynotificationid);
		     // The alert's id is its request code, so each alert has its own PendingIntent and an
		     // earlier alert at another stop stays set.
		     PendingIntent proximityIntent = PendingIntent.getBroadcast(this,proximitynotificationid,intent,PendingIntent.FLAG_CANCEL_CURRENT);
		     // The radius is in metres and the expiration is 14400000 ms, which is 14400000 /
		     // 3600000 = 4 hours, after which LocationManager drops the alert.
		     lm.addProximityAlert(klat, klon, radiusinint, 14400000, proximityIntent);
		     
		     Toast.makeText(getApplicationContext(),"Proximity Alert successfully set for Stop : "+kstopname,Toast.LENGTH_LONG).show();
		  }catch(Exception e)
	    		 {
	    			
			      Toast.makeText(getApplicationContext(),"Failed to set proximity alert",Toast.LENGTH_SHORT).show();
			      e.printStackTrace();
	    		 }

		 }else
		 {
			  Toast.makeText(getApplicationContext(),"Please enter a radius",Toast.LENGTH_SHORT).show();
		 }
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
			// lm stays null until Save reaches the location step, and it is set in the same run as
			// locationListener, so the removal only happens once both exist. The proximity alert
			// itself is not removed here and remains until it expires.
			if(lm!=null)
				lm.removeUpdates(locationListener);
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
		// Versions above GINGERBREAD_MR1 (API 11 and later) get a single action-bar item that
		// toggles the menu fragment; older versions inflate the full XML menu.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
		{	 	
			 CreateMenu(menu);			   
		 }else
		 {
			 MenuInflater inflater = getMenuInflater();
		     inflater.inflate(R.menu.actransit_menu, menu);
		 }
		
	     return true;   
	
	}
	
	  private void CreateMenu(Menu menu)   
	  {    
		  // On the newer path, MenuChoice ignores the item id, so this item and any other item all
		  // toggle the fragment.
		  MenuItem mnu_exit = menu.add(0, 0, 0,"Item_Exit");
		  mnu_exit.setIcon(R.drawable.menuicon);
		  mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS );		   
	  }   
	
	  @Override   
	  public boolean onOptionsItemSelected(MenuItem item) {	    	
		  return MenuChoice(item);
	  }   

	 
	  private boolean MenuChoice(MenuItem item) {		
		  boolean handled=false;
		  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			 {
					// When no fragment carries the tag, this lookup yields null and the isVisible
					// call below throws into the catch.
					BrooklynTransitMenuFragmentActivity menufragment = (BrooklynTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
					try{
					// A visible fragment is removed; one that is attached but not visible gets
					// another fragment added under the same tag.
					if(menufragment.isVisible())
					{
						
						FragmentManager fragmentManager = getFragmentManager();
			            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			            fragmentTransaction.remove(menufragment);
			            fragmentTransaction.commit();
					}else
					{
						FragmentManager fragmentManager = getFragmentManager();
			            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			            BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
			            // Adding to android.R.id.content places the menu over this screen's whole
			            // content area.
			            fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
			            fragmentTransaction.commit();  
					}
					}catch(Exception e)
					{
						// No menu fragment attached yet: add a new one
						FragmentManager fragmentManager = getFragmentManager();
			            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			            BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
			            fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
			            fragmentTransaction.commit();  
					}
					
					
					handled=true; 
			 
			 }else
			 {
				 // These items mirror the fragment's own menu and reuse ActivityFlag values 0, 1
				 // and 2 for the route-loading screens.
				 switch (item.getItemId())
				 {		
				 case R.id.rtarrivals:   
					 	ActivityFlag=2;
						PrepareRouteData prdd =new PrepareRouteData(this);
						prdd.execute();	   
						handled=true;   			
						break;
				 case R.id.managefavorites:   
						Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
						startActivity(i);
						finish();
						handled=true;   			
						break;
				 case R.id.viewfavorites:		   
						Intent mapIntent = new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
						startActivity(mapIntent);	
						handled=true;   			
						break;
				 case R.id.setproximityalert:   
			    			Intent alertIntent = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
							startActivity(alertIntent);
							finish();
							handled=true;   			
							break;
			    			
			    		case R.id.routeschedule:   
			    				ActivityFlag=0;
			    				PrepareRouteData prod =new PrepareRouteData(this);
								prod.execute();
								handled=true;   			
								break;
			    		case R.id.vehicletracking:   
			    			ActivityFlag=1;
							PrepareRouteData pd =new PrepareRouteData(this);
							pd.execute();	
							handled=true;   			
							break;
			    		case R.id.exit:   
			    			    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			    			    homeIntent.addCategory( Intent.CATEGORY_HOME );
			    			    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			    startActivity(homeIntent);
			    			    finish();
			    			    System.exit(0);
			    			    handled=true;   			
			    				break;
				 
				 }
			 }
		     return handled;   
  }
	  
	  /**
	   * Works like the fragment's task, but uses this activity as the context and finishes this
	   * activity once it opens the next screen.
	   */
	  private class PrepareRouteData extends AsyncTask<Void,Object,String>{
		 
		 private String task="Success";
		 
		 private BrooklynTransitProximityAlertActivity activityref;
		    
		
		 public PrepareRouteData(BrooklynTransitProximityAlertActivity activityref){
	        	
	        	 this.activityref=activityref;  
	        	 
	    	}
		 
			@Override
	    	protected void onPreExecute()
	    	{ 	    		 		    		
	    		 activityref.dialog=new ProgressDialog(activityref);
	    		 activityref.dialog.setMessage("Loading Route List..Please Wait");
	    		 activityref.dialog.show();
	    	}	
		 
	    	 @Override
	    	 protected String doInBackground(Void... params) {
	    		 
	    		 try{
	    			 					
	    			 	// The helper is stored in this activity's dbnew field, separate from the
	    			 	// local helper used in setProximityAlert.
	    			 	dbnew=new BrooklynTransitDbUtilities(BrooklynTransitProximityAlertActivity.this);
	    			 	BrooklynTransitFeedUtilities feedutilitiesnew = new BrooklynTransitFeedUtilities(dbnew,gvref);
	    				feedutilitiesnew.RoutesWrapper(null);
	    			 
	    		 }catch(Exception e)
	    		 {
	    			 e.printStackTrace();
	    			 task="Failure";
	    		 }
	    		
				return task;
	        }
	       	    	
			
	    	
			@Override
	        protected void onProgressUpdate(Object... params) {
				
	        }
	    	 
			
			@Override
	        protected void onPostExecute(final String result) {
	    	     		 
				if(activityref.dialog.isShowing())
				{
					activityref.dialog.dismiss();
				}
				if(result.equals("Failure"))
				{
					Toast.makeText(getApplicationContext(),"Failed to load route list",Toast.LENGTH_SHORT).show();
					return;
				}
				
				// If ActivityFlag is outside 0 to 2, no screen is opened and this activity stays.
				if(ActivityFlag==0)
				{
					Intent i = new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}else if(ActivityFlag==1)
				{
					Intent i = new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
					startActivity(i);
					finish();
				}else if(ActivityFlag==2)
				{					
					Intent i = new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
					startActivity(i);
					finish();
				}
	    	}
			 
	    }
	  
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	            
			 boolean flag=true;		
			// Back is always consumed: for example, with ActivityFlag 2 neither branch runs, true
			// is returned and the screen stays.
			if (keyCode == KeyEvent.KEYCODE_BACK) { 
				
			    if(ActivityFlag==0)
			    {		    	
			    	Intent i = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
					i.putExtra("BrowseFavQuery",FavQuery);	
					startActivity(i);	
					finish();
					flag=true;
			    }else if(ActivityFlag==1)
			    {
			    	// Returns to the stop list with the route tag, name, direction and stop query
			    	// it was opened with.
			    	Intent i = new Intent("com.solsavel.BrooklynTransitLoadStopsActivity");		
					i.putExtra("BrowseStopQuery",StopQuery);
					i.putExtra("RouteTag",RouteTag);
					i.putExtra("RouteName",RouteName);
					i.putExtra("RouteDirection",RouteDirection);		
					startActivity(i);
					finish();
					flag=true;
			    }	
			}else{
				// Every key other than Back gets the platform's default handling.
				flag=super.onKeyDown(keyCode, event);
	        }
			
			return flag;
	 }
	 
	
	/**
	 * Every callback is empty; the listener exists only so requestLocationUpdates has a listener
	 * to register and onDestroy has one to remove.
	 */
	private class MyLocationListener implements LocationListener		
	 {		
	   		
	  @Override		
	  public void onLocationChanged(Location loc)		
	  {		   			
	  }		
	 		
	  @Override		
	  public void onProviderDisabled(String arg0)		
	  {		
		  			
	  }		
	 		
	  @Override		
	  public void onProviderEnabled(String arg0)		
	  {		
		  			
	  }		
	 		
	  @Override		
	  public void onStatusChanged(String arg0,int status, Bundle bundle)		
	  {		  		
		 			
	  }		
	 		 		
	 }
}
