/*
 * Lists the stops of one route and direction, read from the local database five at a time, and
 * lets the user set a proximity alert, fetch arrivals, draw the route map, search stops or move to
 * other screens. onCreate and the Load More button run the same paging loop, which hands each row
 * to makeStopRow. makeStopRow adds the row view and appends to three lists kept in step, so a
 * button's position in its list finds that row's data. maxpid and prevtagguiindex carry the paging
 * position from one page to the next. The three AsyncTasks share the activity's dialog field, do
 * their feed work off the UI thread and open the next screen only on success.
 */
package com.solsavel.brooklyntransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BrooklynTransitLoadStopsActivity extends Activity{
	
	/*0 is routeschedule
	 * 1 is vehicletrackingschedule
	 * 2 is realtimeschedule*/
	private TextView searchedittext,headertextview;
	private ImageView searchimageview,RouteMapbt;
	private Button LoadMorebt;
	/**
	 * Cursor for the current page; it is reassigned on each page and closed in both the normal and
	 * the exception path.
	 */
	private Cursor curstoploc;
	/**
	 * ArrivalStopTag and ArrivalStopTitle are set by an arrivals button just before
	 * PrepareArrivalData runs, and that task reads them from its background and post-execute
	 * steps.
	 */
	private String RouteTag,RouteName,RouteDirection,StopQuery,ArrivalStopTag,ArrivalStopTitle;
	private TableLayout stoptablelayout;
	/**
	 * The alert buttons, the arrival buttons and allstrings grow together in makeStopRow, one
	 * entry each per row, so the same index picks the same stop in all three.
	 */
	private final ArrayList<ImageView> allsetAlertImageViews=new ArrayList<ImageView>();
	private final ArrayList<ImageView> allgetArrivalsImageViews=new ArrayList<ImageView>();
	private ArrayList<String []> allstrings=new ArrayList<String[]>();
	/**
	 * maxpid holds column 0 of the last row read and is passed to the next page's query;
	 * tagguiindex is the table position of the row being added, and prevtagguiindex is the
	 * position where the next page starts.
	 */
	private int maxpid=0,tagguiindex=0,prevtagguiindex=0;
	/**
	 * Reassigned both by the paging code and by every background task.
	 */
	private BrooklynTransitDbUtilities dbnew;
	private BrooklynTransitGlobalVariables gvref=new BrooklynTransitGlobalVariables();
	/**
	 * Set by the menu before PrepareRouteData runs; that task's onPostExecute picks the screen to
	 * open from it, using the values listed in the comment above.
	 */
	private int ActivityFlag=0;
	/**
	 * Created in each task's onPreExecute and dismissed in its onPostExecute; a later task
	 * replaces the reference.
	 */
	private ProgressDialog dialog;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stoplocations_layout);
		allstrings.clear();
		// The screen stays in portrait and keeps the display on while it is shown.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		RouteTag=this.getIntent().getStringExtra("RouteTag");
		RouteName=this.getIntent().getStringExtra("RouteName");
		RouteDirection=this.getIntent().getStringExtra("RouteDirection");
		StopQuery=this.getIntent().getStringExtra("BrowseStopQuery");
		
		allsetAlertImageViews.clear();
		allgetArrivalsImageViews.clear();
		searchedittext=(TextView)findViewById(R.id.searchstoploceditText);
		searchedittext.setText(StopQuery);
		searchimageview=(ImageView)findViewById(R.id.searchstopimageView);
		headertextview=(TextView)findViewById(R.id.stoplocationstextView);
		headertextview.setText("Stops for Route : "+RouteName+" and Direction : "+RouteDirection);
		
		
		
		stoptablelayout=(TableLayout)findViewById(R.id.stoplocdettablelayout);
		int k=0;
		String vroutetag,vstoptag,vstoptitle,vdirectiontitle,vstopid;
		float vlatitude,vlongitude;
		
		//getting the route config details from the databases
		try
		{
			
			
			dbnew=new BrooklynTransitDbUtilities(this);
			dbnew.open();
			// A missing or empty query is passed to the database as null rather than as text.
			if(StopQuery!=null&&!StopQuery.equalsIgnoreCase(""))
			{
				curstoploc=dbnew.getrouteConfigDetail(RouteTag, RouteDirection, maxpid, StopQuery);
			}
			else
			{
				curstoploc=dbnew.getrouteConfigDetail(RouteTag, RouteDirection, maxpid, null);
			}
			curstoploc.moveToFirst();
			// Reads up to five rows. Moving past the last row makes the next getString throw,
			// which ends the page in the catch below. With three rows k stops at 3, with none it
			// stops at 0, and only k of 0 shows the toast.
			for(k=0;k<5;k++)
			{
				vroutetag=curstoploc.getString(1);
				vdirectiontitle=curstoploc.getString(2);
				vstoptag=curstoploc.getString(3);
				vstoptitle=curstoploc.getString(4);
				vstopid=curstoploc.getString(5);
				vlatitude=curstoploc.getFloat(6);
				vlongitude=curstoploc.getFloat(7);
				maxpid=curstoploc.getInt(0);
				// Worked example: the first page adds rows at positions 0 to 4 and sets
				// prevtagguiindex to 5, so the next full page adds rows 5 to 9 below them.
				tagguiindex=prevtagguiindex+k;
				makeStopRow(vroutetag, vdirectiontitle, vstoptag, vstoptitle, vstopid, vlatitude, vlongitude,maxpid, tagguiindex);
				curstoploc.moveToNext();
			}
			prevtagguiindex=tagguiindex+1;
			curstoploc.close();
			
			
			dbnew.close();
						
		}
		catch(Exception e)
		{
			// A short or empty page ends here, and its cursor and the database are closed as after
			// a full one.
			if(curstoploc!=null)
				curstoploc.close();
			dbnew.close();
			if(k==0)
			{
				Toast.makeText(getApplicationContext(), "No Stop Locations to load", Toast.LENGTH_SHORT).show();
			}
		}
 

		// Search starts a fresh instance of this screen with the typed query and finishes this
		// one, so paging restarts from maxpid 0 with an empty table.
		searchimageview.setOnClickListener(new OnClickListener(){
			/**
			 * Method creates a new intent and passes the searchquery for display
			 */
			public void onClick(View arg0)
			{
				StopQuery=searchedittext.getText().toString();
				Intent i=new Intent("com.solsavel.BrooklynTransitLoadStopsActivity");
				i.putExtra("BrowseStopQuery", StopQuery);
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", RouteDirection);
				startActivity(i);
				finish();
			}
		});
		
		LoadMorebt=(Button)findViewById(R.id.loadmorestopbutton);
		// Load More repeats the onCreate paging loop, continuing from the current maxpid and
		// prevtagguiindex, and appends the next five rows.
		LoadMorebt.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0)
			{
				int k=0;
				String vroutetag,vstoptag,vstoptitle,vdirectiontitle,vstopid;
				float vlatitude,vlongitude;
				
				try
				{
								
					
					dbnew=new BrooklynTransitDbUtilities(BrooklynTransitLoadStopsActivity.this);
					dbnew.open();
					if(StopQuery!=null&&!StopQuery.equalsIgnoreCase(""))
					{
						curstoploc=dbnew.getrouteConfigDetail(RouteTag, RouteDirection, maxpid, StopQuery);
					}
					else
					{
						curstoploc=dbnew.getrouteConfigDetail(RouteTag, RouteDirection, maxpid, null);
					}
					curstoploc.moveToFirst();
					for(k=0;k<5;k++)
					{
						vroutetag=curstoploc.getString(1);
						vdirectiontitle=curstoploc.getString(2);
						vstoptag=curstoploc.getString(3);
						vstoptitle=curstoploc.getString(4);
						vstopid=curstoploc.getString(5);
						vlatitude=curstoploc.getFloat(6);
						vlongitude=curstoploc.getFloat(7);
						maxpid=curstoploc.getInt(0);
						tagguiindex=prevtagguiindex+k;
						makeStopRow(vroutetag, vdirectiontitle, vstoptag, vstoptitle, vstopid, vlatitude, vlongitude, maxpid, tagguiindex);
						curstoploc.moveToNext();
					}
					prevtagguiindex=tagguiindex+1;
					curstoploc.close();
					
					
					dbnew.close();
								
				}
				catch(Exception e)
				{
					if(curstoploc!=null)
						curstoploc.close();
					dbnew.close();
					if(k==0)
					{
						Toast.makeText(getApplicationContext(), "No Stop Locations to load", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		RouteMapbt=(ImageView)findViewById(R.id.stopmapimageview);
		RouteMapbt.setOnClickListener(new OnClickListener(){
			/**
			 * Method creates an asynctask object to download the route config information from the feed
			 */
			public void onClick(View arg0)
			{
				// The map screen opens only after the point data for RouteTag has been fetched.
				PrepareRouteMapData prmd=new PrepareRouteMapData(BrooklynTransitLoadStopsActivity.this);
				prmd.execute();
			}
		});
		
    }
	/**
	 * Method adds a new Row to the TableLayout in the view using the information passed to it
	 */
	private void makeStopRow(String sroutetag,String sdirectiontitle,String sstoptag,String sstoptitle,String sstopid,float slatitude,float slongitude,int pkid,int index){
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View newStopLoclistView;
		ImageView setAlertbt,getArrivalbt;
		StringUtils su;
		String paddedstoptitle;
		// Titles shorter than 100 characters are left-justified and padded with spaces to exactly
		// 100, so a 7-character title gains 93 trailing spaces. Longer titles are used unchanged.
		if(sstoptitle.length()<100)
		{
			su=new StringUtils();
			paddedstoptitle=su.padRight(sstoptitle, 100);
		}
		else
		{
			paddedstoptitle=sstoptitle;
		}
		// Inflated without a parent; addView below then places the row at position index in the
		// table.
		newStopLoclistView=inflater.inflate(R.layout.stoplocationsrow_layout, null);
		ImageView imgview=(ImageView)newStopLoclistView.findViewById(R.id.stoprowimageView);
		imgview.setImageResource(R.drawable.busstopsicon);
		TextView stopnametv=(TextView)newStopLoclistView.findViewById(R.id.stopnametextView);
		stopnametv.setText(paddedstoptitle);
		
		setAlertbt=(ImageView)newStopLoclistView.findViewById(R.id.stopalertimageView);
		// allstrings gets this row's data only at the end of the method, but the handlers run
		// later on a click, when both lists already hold the row.
		allsetAlertImageViews.add(setAlertbt);
		getArrivalbt=(ImageView)newStopLoclistView.findViewById(R.id.viewarrivalsimageView);
		allgetArrivalsImageViews.add(getArrivalbt);
		
		stoptablelayout.addView(newStopLoclistView,index);
		setAlertbt.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				float vlatitude,vlongitude;
				int vid;
				String routeTag,directionTitle,stopTag,vstoptitle, stopId;
				// v is the clicked alert view itself, so findViewById on its own id returns v.
				// indexOf then gives its row number, which is also the row's place in allstrings.
				ImageView bt=(ImageView)v.findViewById(R.id.stopalertimageView);
				int k=allsetAlertImageViews.indexOf(bt);
				String[] stemp=allstrings.get(k);
				routeTag=stemp[0];
				directionTitle=stemp[1];
				stopTag=stemp[2];
				vstoptitle=stemp[3];
				stopId=stemp[4];
				// Latitude, longitude and key were stored as strings in stopRow and are parsed
				// back here.
				vlatitude=Float.parseFloat(stemp[5]);
				vlongitude=Float.parseFloat(stemp[6]);
				vid=Integer.parseInt(stemp[7]);
				// The alert screen gets the route, the query and ActivityFlag 1 along with the
				// stop's title, position and key, and then this screen finishes.
				Intent i=new Intent("com.solsavel.BrooklynTransitProximityAlertActivity");
				i.putExtra("BrowseStopQuery", StopQuery);
				i.putExtra("RouteDirection", RouteDirection);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("ActivityFlag", 1);
				i.putExtra("StopName", vstoptitle);
				i.putExtra("Latitude", vlatitude);
				i.putExtra("Longitude", vlongitude);
				i.putExtra("PKID", vid);
				startActivity(i);
				finish();
				
			}
		});
		getArrivalbt.setOnClickListener(new OnClickListener(){

			public void onClick(View v)
			{
				ImageView bt=(ImageView)v.findViewById(R.id.viewarrivalsimageView);
				int k=allgetArrivalsImageViews.indexOf(bt);
				String[] stemp=allstrings.get(k);
				// Both fields must be set before execute, because the task's background and
				// post-execute steps read them.
				ArrivalStopTag=stemp[2];
				ArrivalStopTitle=stemp[3];
				PrepareArrivalData prd=new PrepareArrivalData(BrooklynTransitLoadStopsActivity.this);
				prd.execute();
			}
		});
		// Field order is route tag, direction, stop tag, stop title, stop id, latitude, longitude
		// and key; the click handlers read these positions 0 to 7.
		String[] stopRow={sroutetag,sdirectiontitle,sstoptag,sstoptitle,sstopid,Float.toString(slatitude),Float.toString(slongitude),Integer.toString(pkid)};
		allstrings.add(stopRow);
	}
	
	/**
	 * Holds the padding helper used by makeStopRow.
	 */
	private class StringUtils{
		 
	    public String padRight(String s, int n) {
	     // Builds a format such as %1$-100s, whose minus flag left-justifies s in a field n
	     // characters wide; a string already n characters or longer comes back unchanged.
	     return String.format("%1$-" + n + "s", s);  
	   } 
	}
	
	/**
	 * Async task that fetches the arrival predictions for the selected stop and then opens the arrivals screen
	 */
	private class PrepareArrivalData extends AsyncTask<Void,Object,String>{
		private BrooklynTransitLoadStopsActivity activityref;
		/**
		 * Set to Failure by the inner catch; onPostExecute compares the result against that text.
		 */
		private String task="Success";
		
		public PrepareArrivalData(BrooklynTransitLoadStopsActivity activityref)
		{
			this.activityref=activityref;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the dialog is visible during the
			// fetch.
			this.activityref.dialog=new ProgressDialog(this.activityref);
			this.activityref.dialog.setMessage("Loading Arrivals Data..Please Wait");
			this.activityref.dialog.show();
		}
		
		@Override
  	  	protected String doInBackground(Void... params) {
			// A failed fetch returns "Failure", and onPostExecute then says so and keeps this
			// screen instead of opening the arrivals screen.
			try{
				try
				{
					dbnew=new BrooklynTransitDbUtilities(BrooklynTransitLoadStopsActivity.this);
					// The feed utilities get the database helper and the shared globals;
					// PredictionsWrapper receives the route and the stop chosen by the arrivals
					// button.
					BrooklynTransitFeedUtilities parrivalfeedobj=new BrooklynTransitFeedUtilities(dbnew,gvref);
					parrivalfeedobj.PredictionsWrapper(RouteTag, ArrivalStopTag, RouteName, ArrivalStopTitle);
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
  	  	
  	  	protected void onProgressUpdate(Object... params)
  	  	{
  		  	
  	  			
  	  	}
		
  	 	protected void onPostExecute(String result) {
  	 		// Dismissed before the result is checked, so the dialog closes on both success and
  	 		// failure.
  	 		if (this.activityref.dialog.isShowing()) {
				this.activityref.dialog.dismiss();
			}
  	   	 	if(result.equals("Failure"))
  	   	 	{
  	   	 		Toast.makeText(getApplicationContext(), "Failed to load arrivals data", Toast.LENGTH_SHORT).show();
  	   	 		return;
  	   	 	}
  	   	 	// On success the arrivals screen gets the route, the stop and the query, and this
  	   	 	// screen finishes.
  	   	 	Intent i=new Intent("com.solsavel.BrooklynTransitArrivalsActivity");
  	   	 	i.putExtra("RouteTag", RouteTag);
  	   	 	i.putExtra("RouteName", RouteName);
  	   	 	i.putExtra("ArrivalStopTag", ArrivalStopTag);
  	   	 	i.putExtra("ArrivalStopTitle", ArrivalStopTitle);
  	   	 	i.putExtra("RouteDirection", RouteDirection);
  	   	 	i.putExtra("BrowseStopQuery", StopQuery);
  	   	 	startActivity(i);
  	   	 	finish();
  	     
  	     }

	}
	/**
	 * Fetches the route list on a background thread after a menu choice, then opens the screen
	 * chosen by ActivityFlag.
	 */
	private class PrepareRouteData extends AsyncTask<Void,Object,String>{
		
		private BrooklynTransitLoadStopsActivity activityref;
		private String task="Success";
		
		public PrepareRouteData(BrooklynTransitLoadStopsActivity activityref)
		{
			this.activityref=activityref;
		}
		
		@Override
		protected void onPreExecute()
		{
			this.activityref.dialog=new ProgressDialog(this.activityref);
			this.activityref.dialog.setMessage("Loading Route List..Please Wait");
			this.activityref.dialog.show();
		}
		
		@Override
  	  	protected String doInBackground(Void... params) {
			// A failure returns "Failure" here too, and onPostExecute then opens no screen.
			try{
				try
				{
					dbnew=new BrooklynTransitDbUtilities(BrooklynTransitLoadStopsActivity.this);
					BrooklynTransitFeedUtilities pfeedobj=new BrooklynTransitFeedUtilities(dbnew,gvref);
					pfeedobj.RoutesWrapper(null);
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
  	  	
  	  	protected void onProgressUpdate(Object... params)
  	  	{
  		  	
  	  			
  	  	}
		
  	 	protected void onPostExecute(String result) {
  	 		if (this.activityref.dialog.isShowing()) {
				this.activityref.dialog.dismiss();
			}
  	   	 	if(result.equals("Failure"))
  	   	 	{
  	   	 		Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
  	   	 		return;
  	   	 	}
  	   	 	Intent i;
  	   	 	// Flags 0, 1 and 2 open the screens named by these three intents and finish this one;
  	   	 	// any other value opens nothing and leaves this screen in place.
  	   	 	if(ActivityFlag==0)
  	   	 	{
  	   	 		i=new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
  	   	 		startActivity(i);
  	   	 		finish();
  	   	 	}
  	   	 	else if(ActivityFlag==1)
  	   	 	{
  	   	 		i=new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
  	   	 		startActivity(i);
  	   	 		finish();
  	   	 	}
  	   	 	else if(ActivityFlag==2)
  	   	 	{
  	   	 		i=new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
  	   	 		startActivity(i);
  	   	 		finish();
  	   	 	}

  	     }

	}
	/**
	 * Fetches the route's map points on a background thread when the map button is clicked, then
	 * opens the route map screen.
	 */
	private class PrepareRouteMapData extends AsyncTask<Void,Object,String>{

		private BrooklynTransitLoadStopsActivity activityref;
		private String task="Success";
		
		public PrepareRouteMapData(BrooklynTransitLoadStopsActivity activityref)
		{
			this.activityref=activityref;
		}
		
		@Override
		protected void onPreExecute()
		{
			this.activityref.dialog=new ProgressDialog(this.activityref);
			this.activityref.dialog.setMessage("Drawing Route Map..Please Wait");
			this.activityref.dialog.show();
		}
		
		@Override
  	  	protected String doInBackground(Void... params) {
			try{
				try
				{
					dbnew=new BrooklynTransitDbUtilities(BrooklynTransitLoadStopsActivity.this);
					BrooklynTransitFeedUtilities prealtimetrackobj=new BrooklynTransitFeedUtilities(dbnew,gvref);
					prealtimetrackobj.RouteConfigWrapperOnlyPoint(RouteTag);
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
  	  	
  	  	protected void onProgressUpdate(Object... params)
  	  	{
  		  	
  	  			
  	  	}
		
  	 	protected void onPostExecute(String result) {
  	 		if (this.activityref.dialog.isShowing()) {
				this.activityref.dialog.dismiss();
			}
  	 		if(result.equals("Failure"))
  	 		{
  	 			Toast.makeText(getApplicationContext(), "Failed to draw route map", Toast.LENGTH_SHORT).show();
  	 			return;
  	 		}
  	 		// Unlike the other tasks, this one does not finish, so the stop list stays behind the
  	 		// map screen.
  	 		Intent i=new Intent("com.solsavel.BrooklynTransitRealTimeRouteMapActivity");
  	 		i.putExtra("RouteTag", RouteTag);
  	 		startActivity(i);
  	     }

	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		finish();
	}
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	super.onCreateOptionsMenu(menu);
    	// On API 11 and later the menu is a single always-shown action item. On older versions the
    	// XML menu is inflated and each of its items is handled in MenuChoice.
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
       	{ 
       		CreateMenu(menu);
       	}
		else
		{
			MenuInflater mi=getMenuInflater();
	    	mi.inflate(R.menu.actransit_menu, menu);
		}
    	return true;
    }
    
    
   private void CreateMenu(Menu menu)
	{
		// Group, id and order are all 0.
		MenuItem mnu_exit = menu.add(0,0,0,"Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
   	  
   	  return MenuChoice(item);
     
   }
   private boolean MenuChoice(MenuItem item)
   {
	   boolean returnval=false;
	   // On API 11 and later any item toggles the slide-in menu fragment rather than acting on
	   // that item.
	   if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
	   	{ 
		   BrooklynTransitMenuFragmentActivity menufragment=(BrooklynTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag(
		    	    "MENU_FRAGMENT");
		   try{
			   // When no fragment has the tag, menufragment is null and isVisible throws; the
			   // catch below then adds the fragment, which is how the first click opens it.
			   if (menufragment.isVisible()) {
				    FragmentManager fragmentManager=getFragmentManager();
				    FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}
			   else
			   {
				   FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					BrooklynTransitMenuFragmentActivity menufragmt=new BrooklynTransitMenuFragmentActivity();
					// Added over the whole content area under MENU_FRAGMENT so that the next click
					// can find it and remove it.
					fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
			   }
		   }
		   catch(Exception e)
		   {
			   FragmentManager fragmentManager=getFragmentManager();
				FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				BrooklynTransitMenuFragmentActivity menufragmt=new BrooklynTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
				fragmentTransaction.commit();
		   }
		   returnval=true;
	   	}
		else
		{
		   switch (item.getItemId())
		   {
		   
		   case R.id.setproximityalert:
		   {
			Intent proximityAlertIntent=new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
			startActivity(proximityAlertIntent);
			finish();
			returnval=true;
			break;
		   }
		   case R.id.managefavorites:
		   {
			 Intent i=new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
			 startActivity(i);
			 finish();
			 returnval=true;
			 break;
		   }
		   case R.id.routeschedule:
		   {
			 // Each of the three route items sets ActivityFlag before starting PrepareRouteData,
			 // because that task's onPostExecute reads the flag.
			 ActivityFlag=0;
			 PrepareRouteData prod=new PrepareRouteData(BrooklynTransitLoadStopsActivity.this);
			 prod.execute();
			 returnval=true;
			 break;
		   }
		   case R.id.viewfavorites:
		   {
			   // This screen is not finished here, so it stays on the back stack.
			   Intent viewFavoritesIntent=new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
			   startActivity(viewFavoritesIntent);
			   returnval=true;
			   break;
		   }
		   case R.id.vehicletracking:
		   {
			   ActivityFlag=1;
			   PrepareRouteData pd=new PrepareRouteData(BrooklynTransitLoadStopsActivity.this);
			   pd.execute();
			   returnval=true;
			   break;
			   
		   }
		   case R.id.rtarrivals:
		   {
			   ActivityFlag=2;
			   PrepareRouteData prdd=new PrepareRouteData(BrooklynTransitLoadStopsActivity.this);
			   prdd.execute();
			   returnval=true;
			   break;
		   }
		   case R.id.exit:
		   {
				
				Intent homeIntent=new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				// System.exit ends the process after the home screen is requested, so the lines
				// after it are not reached.
				System.exit(0);
				returnval=true;
				break;
		   }
		   }
		}
	return returnval;
   }
   
   @Override
   public boolean onKeyDown(int keyCode,KeyEvent event)
   {
	   boolean retvalue=true;
	   
	   Intent i;
	   // Back opens the direction screen for this route and finishes this one instead of popping
	   // the back stack. All other keys get default handling.
	   if(keyCode==KeyEvent.KEYCODE_BACK)
	   {
		   i=new Intent("com.solsavel.BrooklynTransitRealTimeDirectionActivity");
		   i.putExtra("RouteTag", RouteTag);
		   i.putExtra("RouteName", RouteName);
		   startActivity(i);
		   finish();
	   }
	   else
	   {
		   retvalue=super.onKeyDown(keyCode, event);
	   }
	   return retvalue;
   }
}
