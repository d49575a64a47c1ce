/*
 * Runs the home screen. It loads the route list in the background, then a worker thread walks the
 * routes every eight seconds, builds a bulletin for each one and passes it to a main-thread
 * Handler that shows it on the message board. The gvref object carries the route and message data,
 * and its InitializeMessage field steers the thread: 0 waits for the route load, 1 cycles, 2
 * stops. onStop and onDestroy set it to 2, and onRestart starts again from 0. Menu choices open
 * other screens, and a one-shot location request feeds the save-favorite screen.
 */
package com.solsavel.brooklyntransit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class BrooklynTransitMainActivity extends Activity{
	
	/**
	 * Each activity instance creates its own holder; the worker thread, both AsyncTasks and the
	 * feed utilities all read and write it.
	 */
	private BrooklynTransitGlobalVariables gvref = new BrooklynTransitGlobalVariables();
	private BrooklynTransitDbUtilities dbnew;
	private ProgressDialog dialog;
	private ProgressDialog prgdialog;
	/**
	 * Set to 1 only after the user accepts the disclaimer; MyLocationListener ignores fixes while
	 * it is 0.
	 */
	private int savefavlocationflag=0;
	private Criteria criteria;
	private LocationManager lm;
	private String ServiceProvider;
	private float favlatitude,favlongitude;
	/**
	 * Chooses the screen PrepareRouteData opens: 0 route schedule, 1 vehicle tracking, 2 real-time
	 * arrivals. It is read in onPostExecute, so the last menu choice made before the load finishes
	 * wins.
	 */
	private int ActivityFlag = 0;
	private ImageView RateApp,SaveCurrentLoc;
	LocationListener locationListener;
	private boolean alarmDReminderEvents;
	/**
	 * RouteTag, RouteName and BulletinBody are written on the worker thread and read on the main
	 * thread through the Handler.
	 */
	private String RouteTag;
	private String RouteName;
	private Thread updateUIThread;
	private Runnable updateUIRunnable;
	private String BulletinBody;
	private TextView tvfiller1,tvfiller;
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);    	
    	this.setContentView(R.layout.actransit_main_layout);
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// The reset to 0 makes the check below always true, so every onCreate starts a route load;
    	// the worker loop waits until that load's onPostExecute sets 1.
    	gvref.InitializeMessage = 0;
		if(gvref.InitializeMessage == 0)
		{
			PrepareMessageRoutes pmr=new PrepareMessageRoutes(BrooklynTransitMainActivity.this);
		    pmr.execute();
		}
		tvfiller1 = (TextView)findViewById(R.id.textViewfiller1);
		tvfiller1.setText(Html.fromHtml("<u>Message Board</u>"));
		tvfiller = (TextView)findViewById(R.id.textViewfiller2);
		lm=(LocationManager)getSystemService(LOCATION_SERVICE);
		locationListener=new MyLocationListener(); 
		criteria=new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		// With enabledOnly set to true this returns null when no matching provider is enabled; the
		// save-location click checks for that. It is resolved only once, here.
		ServiceProvider=lm.getBestProvider(criteria, true);
		// Runs on the main thread, so only this handler touches the TextView; the worker thread
		// just posts empty message 0 after each bulletin is built.
		final Handler handler = new Handler() {
            public @SuppressLint("HandlerLeak") void handleMessage(Message message) {
            	try{
            	    // An empty message leaves the previous bulletin on screen. Any exception here
            	    // is printed and swallowed.
            	    if(!gvref.MessageText.equalsIgnoreCase("") && gvref.MessageText != null)
                	{

            	      SetMessageBody(tvfiller);
                	} 	      
            	}catch(Exception e){
            		e.printStackTrace();   	
            	}           		
            }
      };
       
      // cycles through the routes, showing each route's message every 8 seconds
      updateUIThread = new Thread( updateUIRunnable = new Runnable(){
          public void run() {
          // While InitializeMessage is 0 the loop keeps spinning without work. Once it is 1, each
          // pass reads every route and then starts over, until the state becomes 2 or the thread
          // is interrupted.
          while(gvref.InitializeMessage < 2 && !Thread.currentThread().isInterrupted()){

        	  if(gvref.InitializeMessage == 1 && !Thread.currentThread().isInterrupted()){ 
        		  // A new database helper is opened for each full pass and closed after the cursor
        		  // is used up.
        		  BrooklynTransitDbUtilities dbobj = new BrooklynTransitDbUtilities(BrooklynTransitMainActivity.this);
        		  dbobj.open();
        		  Cursor curroutes = dbobj.getroutesData(0,null);
        		  curroutes.moveToFirst();
        		  // Column 1 of each row is read as the route tag and column 0 as the name. With 0
        		  // rows the pass ends at once and the outer loop opens the database again.
        		  for(int i = 0;i < curroutes.getCount();i++){
        			  try {
    				    // The delay comes before the first route as well, so the first bulletin
    				    // appears about eight seconds after the routes load; with 10 routes a full
    				    // cycle takes about 80 seconds.
    				    TimeUnit.SECONDS.sleep(8);
    				    RouteTag = curroutes.getString(1);
    				    RouteName = curroutes.getString(0);
        		        PrepareMessageBody();
        		        if(!Thread.currentThread().isInterrupted()){        		        	
        		        	handler.sendEmptyMessage(0);      			
    				    }
        		        curroutes.moveToNext();
    		          } catch (InterruptedException e) {
    		        	// sleep clears the interrupt flag when it throws, so setting it again is
    		        	// what lets the while condition see the interrupt and end the loop.
    		        	dbobj.close();
    			        e.printStackTrace();
    			        Thread.currentThread().interrupt();
    		          }
        		  }
        		  curroutes.close();
        		  dbobj.close();
        	  }        	      	  
          }        	
          // Drops any update still queued, so no bulletin reaches the TextView after the loop has
          // ended.
          handler.removeCallbacksAndMessages(null);
       }

        });
      updateUIThread.start();
		RateApp=(ImageView)findViewById(R.id.rateimageView);
    	// The Yes button opens the app's store listing with ACTION_VIEW; No only closes the
    	// dialog.
    	RateApp.setOnClickListener(new View.OnClickListener() {
    		
			public void onClick(View v) {
				String RatingText ="Thank you for rating the app.\nDo you want to continue ?";
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrooklynTransitMainActivity.this);
				alertDialog.setTitle("Rate App");
	            alertDialog.setMessage(RatingText);
	            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solsavel.brooklyntransit&hl=en"));
	            startActivity(i);
	            }
	            });
	            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            }
	            });
	            alertDialog.create().show();
			}
		});
    	
    	SaveCurrentLoc=(ImageView)findViewById(R.id.savecurrentlocationView);
    	SaveCurrentLoc.setOnClickListener(new View.OnClickListener() {
    		
			public void onClick(View v) {
				String DisclaimerText ="Application user will have full privileges for saving and managing geo locations of his or her favorite places.Therefore, user will be solely accountable for the confidentiality and maintenance of such data.Under no circumstances, can any third party or the developer, be held responsible for any damage arising out of theft or loss of such geo location data.";
				if(ServiceProvider!=null){					
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(BrooklynTransitMainActivity.this);
					alertDialog.setTitle("DISCLAIMER:Save Current Location");
		            alertDialog.setMessage(DisclaimerText);
		            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            prgdialog = new ProgressDialog(BrooklynTransitMainActivity.this);
		            prgdialog.setMessage("Acquiring Geo Location..Please Wait");
		            prgdialog.show();
		            // The flag has to be set before the request starts, or the listener would
		            // discard the fix.
		            savefavlocationflag=1;
		            // Asks for one fix and delivers it on the main looper. onPause removes the
		            // listener, so leaving the screen before a fix arrives cancels it.
		            lm.requestSingleUpdate(ServiceProvider, locationListener, null);
		            }
		            });
		            alertDialog.create().show();					
				}
				else{
					Toast.makeText(getApplicationContext(), "No services active to acquire geo location",Toast.LENGTH_SHORT).show();
				}
				
			}
		});
    	Intent intent2 = new Intent("com.solsavel.BrooklynTransitDReminderNotificationReceiver");
    	// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the alarm below is
    	// registered only when none is already pending.
    	alarmDReminderEvents = (PendingIntent.getBroadcast(BrooklynTransitMainActivity.this, 0, intent2, PendingIntent.FLAG_NO_CREATE) != null);       
    	if(!alarmDReminderEvents){ 
    	AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        int alarmType = AlarmManager.RTC_WAKEUP;
        long timeOrLengthOfWait = 30000;
        String ALARM_ACTION1 = "com.solsavel.BrooklynTransitDReminderNotificationReceiver";
        Intent intentToFire = new Intent(ALARM_ACTION1);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intentToFire, 0);
	    // Under RTC_WAKEUP the first argument is an absolute wall-clock time, so 30000 ms after
	    // the epoch is already past and the first broadcast goes out at once; after that it
	    // repeats about every 30 seconds.
	    alarmManager.setRepeating(alarmType, timeOrLengthOfWait, timeOrLengthOfWait, alarmIntent);
    	}
    }
    
    public void onResume(){
    	super.onResume();
 
    }
    
    public void onRestart(){
    	super.onRestart();
    	// onStop ended the message thread: as in onCreate, the routes are loaded again and a new
    	// thread cycles through them.
    	gvref.InitializeMessage = 0;
    	new PrepareMessageRoutes(BrooklynTransitMainActivity.this).execute();
    	updateUIThread = new Thread(updateUIRunnable);
    	updateUIThread.start();
    }
    
    public void onPause(){
    	super.onPause();    	 
    	// Stops any pending single location request while the screen is not in the foreground.
    	lm.removeUpdates(locationListener);

    }

    public void onDestroy(){
    	super.onDestroy();
    	lm.removeUpdates(locationListener);
    	// State 2 ends the worker loop even if the interrupt arrives while the thread is not
    	// sleeping.
    	gvref.InitializeMessage = 2;
    	try{
    		if(updateUIThread!=null){
        		updateUIThread.interrupt();
        	}   		
    	}catch(Exception e){}
    	finish();
    }
    
    public void onStop(){
    	super.onStop();
    	lm.removeUpdates(locationListener);
    	// onRestart relies on this: it resets the state and starts a new thread with the same
    	// Runnable.
    	gvref.InitializeMessage = 2;
    	try{
    		if(updateUIThread!=null){
        		updateUIThread.interrupt();
        	}    		
    	}catch(Exception e){}
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// API levels above 10 get a single always-shown action bar icon; older ones inflate the
		// full XML menu.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			CreateMenu(menu);
		}
		else{
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);	
		}
		return true;
	}
	
	/*add the menu icon to the ActionBar; it toggles the menu fragment */
	private void CreateMenu(Menu menu) {
	    // Any tap on this item reaches MenuChoice, which toggles the menu fragment whatever the
	    // item id.
	    MenuItem mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
	    mnu_icon.setIcon(R.drawable.menuicon);
	    mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	/*Handle the action bar item selection*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}
		
	private boolean MenuChoice(MenuItem item) {
			boolean handled = false;

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				// The result is null the first time, when no fragment with this tag exists.
				BrooklynTransitMenuFragmentActivity menufragment = (BrooklynTransitMenuFragmentActivity)this.getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
				try
				{
				  // A visible fragment is removed and any other found one leads to a new one being
				  // added, both with the same slide animations.
				  if( menufragment.isVisible() ) 
				  {
				    // remove the fragment from layout
				    FragmentManager fragmentManager = this.getFragmentManager(); 
				    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); //sliding in/out animation
				    fragmentTransaction.remove(menufragment); //remove the fragment
				    fragmentTransaction.commit();

				  }
				  else 
				  {
				    // Add the fragment to layout
					  FragmentManager fragmentManager = this.getFragmentManager(); 
					  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					  fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); //sliding in/out animation
					  BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();					 
					  fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					  fragmentTransaction.commit();

				  }
				}
				catch(Exception ex)
				{
					  // On the first tap menufragment is null and isVisible throws, so this block
					  // is the path that first adds the fragment.
					  FragmentManager fragmentManager = this.getFragmentManager(); 
					  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					  fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right); //sliding in/out animation
					  BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();					 
					  fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					  fragmentTransaction.commit();
				}
				handled = true;
			}
			else{
				Intent i;
				switch (item.getItemId()) {
				
				case (R.id.routeschedule):{
					// Each of the three route-based choices sets ActivityFlag and loads the route
					// list first; the target screen opens only after a load that succeeds.
					ActivityFlag = 0;
		        	PrepareRouteData prod=new PrepareRouteData(BrooklynTransitMainActivity.this);
		            prod.execute();		              
					handled = true;
					break;
				}
				case (R.id.vehicletracking):{
					ActivityFlag=1;
					PrepareRouteData pd=new PrepareRouteData(BrooklynTransitMainActivity.this);
					pd.execute();	            
					handled = true;
					break;
				}
				
				case (R.id.rtarrivals):{
					ActivityFlag=2;
					PrepareRouteData prdd=new PrepareRouteData(BrooklynTransitMainActivity.this);
					prdd.execute();	            
					handled = true;
					break;
				}
				
				case (R.id.managefavorites):{
				    i=new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
					startActivity(i);
					// Closing this screen means it is created again when the user comes back,
					// which restarts the route load and message cycle.
					finish();
					handled = true;
					break;
				}
	            case (R.id.viewfavorites):{
	                Intent viewIntent=new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
	                startActivity(viewIntent);
	                handled=true;
	                break;
	            }
	            
	            case (R.id.setproximityalert):{
	                Intent alertIntent=new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
	                startActivity(alertIntent);
	                finish();
	                handled=true;
	                break;
	            }
	            
				case (R.id.exit):{
					// Sends the user to the home screen, finishes this activity and then ends the
					// process.
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	                homeIntent.addCategory(Intent.CATEGORY_HOME);
	                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(homeIntent);
	                finish();
	                System.exit(0);
				    handled = true;
					break;
				}
				}
			}
			return handled;
	}
    
    @Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key means the back button never leaves this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * Loads the route list behind a progress dialog, then opens the screen chosen by ActivityFlag
     * and finishes this one.
     */
    private class PrepareRouteData extends AsyncTask<Void, Object, String>
	{
		private BrooklynTransitMainActivity activityref;
		  
		private String task="Success";
	    public PrepareRouteData(BrooklynTransitMainActivity activityref)
	    {
		   this.activityref=activityref;
	    }
	    
	    protected void onPreExecute()
	    {
	    	// The dialog is stored on the activity so onPostExecute can dismiss it.
	    	activityref.dialog=new ProgressDialog(activityref);
		    activityref.dialog.setMessage("Loading Route List..Please Wait");
		    activityref.dialog.show();
	    }
	      
	    protected String doInBackground(Void... params)
	    {
	    	try{
				try{
					 dbnew=new BrooklynTransitDbUtilities(BrooklynTransitMainActivity.this);
					 // Passing null appears to request all routes; it reuses the helper stored in
					 // the shared dbnew field.
					 new BrooklynTransitFeedUtilities(dbnew,gvref).RoutesWrapper(null);
				}catch(Exception e){
					e.printStackTrace();
					// onPostExecute then closes the dialog, says so and opens no screen.
					this.task = "Failure";
					}
				}catch(Throwable t){}
					// Only an Exception turns the result into Failure; a Throwable caught by the
					// outer block leaves it as Success.
					return this.task;
	     }
	   
	    protected void onProgressUpdate(Object... params)
	    {
	    	
	    }
	    protected void onPostExecute(String result)
	    {
	    	if(activityref.dialog.isShowing()){activityref.dialog.dismiss();}
	      // On Failure the dialog is already dismissed, so the user stays on this screen with a
	      // toast.
	      if(result.equals("Failure")){
	    	Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
	    	return;
	      }
	      
	      // Any value other than 0, 1 or 2 opens nothing and keeps this screen.
	      if(ActivityFlag == 0)
	      {
		    Intent i;
		    i=new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
		    startActivity(i);
		    finish();
	      }
	      else if(ActivityFlag == 1){
	    	Intent i = new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
    		startActivity(i);
    		finish();
	      }
	      else if(ActivityFlag == 2){
		    Intent i = new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
    		startActivity(i);
    		finish();
	      }
	     }
	   } 
        
    /**
     * Does the same route load as PrepareRouteData, but without UI, and always reports Success.
     */
    private class PrepareMessageRoutes extends AsyncTask<Void, Object, String>
	{
		private BrooklynTransitMainActivity activityref;
		  
		private String task="Success";
	    public PrepareMessageRoutes(BrooklynTransitMainActivity activityref)
	    {
		   this.activityref=activityref;
	    }
	    
	    protected void onPreExecute()
	    {
	  
	    }
	      
	    protected String doInBackground(Void... params)
	    {
	    	try{
				try{
					 dbnew=new BrooklynTransitDbUtilities(BrooklynTransitMainActivity.this);
					 new BrooklynTransitFeedUtilities(dbnew,gvref).RoutesWrapper(null);
				}catch(Exception e){
					e.printStackTrace();
					}
				}catch(Throwable t){}
					return this.task;
	     }
	   
	    protected void onProgressUpdate(Object... params)
	    {
	    	
	    }
	    protected void onPostExecute(String result)
	    {
	    	// Sets 1 even if the load failed, which starts the worker thread cycling over whatever
	    	// routes the database holds.
	    	gvref.InitializeMessage = 1;
	     }
	   } 
    
    private class MyLocationListener implements LocationListener{
    	public void onLocationChanged(Location loc)
    	{
    		try{
    			// A fix that arrives when no save was requested is ignored.
    			if(loc!=null && savefavlocationflag!=0)
    			{
    				if(prgdialog.isShowing())
    	    		{
    					prgdialog.dismiss();
    	    		}
    				favlatitude=(float)loc.getLatitude();
    			    favlongitude=(float)loc.getLongitude();
    			    // A position of exactly 0,0 is treated as a failed fix and is not saved.
    			    if(favlatitude == 0 && favlongitude == 0){
    			    	Toast.makeText(getApplicationContext(), "Could not acquire geo location.Position cannot be saved.",Toast.LENGTH_LONG).show();
    			    }
    			    else{
    			    	// The coordinates go to the save screen as float extras; this activity
    			    	// stays open.
    			    	Intent i=new Intent("com.solsavel.BrooklynTransitSaveFavoriteLocationActivity");
        			    i.putExtra("FavoriteLatitude",favlatitude);
        			    i.putExtra("FavoriteLongitude",favlongitude);
        			    startActivity(i);
    			    }
    			        
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    			    
    	}
    	public void onProviderDisabled(String provider){}
    	public void onProviderEnabled(String provider){}
    	public void onStatusChanged(String provider, int status, Bundle extras){}
    }
    
    /**
     * Runs on the worker thread for the current RouteTag and stores the result in BulletinBody for
     * SetMessageBody to show.
     */
    public void PrepareMessageBody(){
    	try{
    		String StopsList = "";
    	    dbnew =  new BrooklynTransitDbUtilities(this);  
			BrooklynTransitFeedUtilities proutefeedobj = new BrooklynTransitFeedUtilities(dbnew,gvref);
			// The message text, stop list and stop count are read from gvref after this call, so
			// the bulletin depends on this call having set them for RouteTag.
			proutefeedobj.MessagesRoutesWrapper(RouteTag);
			// Stops are joined one per line; for stops A and B this gives "A\nB\n".
			for (int i = 0;i<gvref.messagestopslist.size();i++){
							 StopsList += gvref.messagestopslist.get(i) + "\n";		
			}
			// For route name B41 with text Detour and those two stops, the result is "Route Name :
			// B41\n\nDetour\n\nAffected Stops : \n\nA\nB\n".
			BulletinBody = "Route Name : " + RouteName + "\n\n" + gvref.MessageText;
			// The stop section depends on MessagesStopsListCount and not on the list size; with a
			// count of 0 it is left out.
			if(gvref.MessagesStopsListCount > 0){
				BulletinBody +="\n\n" + "Affected Stops : " + "\n\n" + StopsList;
			}
		}catch(Exception e){
		e.printStackTrace();
		}
    	
    }
    
    /**
     * Called from the Handler on the main thread; exceptions are printed and leave the old text in
     * place.
     */
    public void SetMessageBody(TextView tv){
    	try{
 		   tv.setText(BulletinBody);
 		   }catch(Exception e){
  		  e.printStackTrace();
  	      }
    }
}
