/*
 * Shows a paged list of bus routes matching a search string from the launching intent, reading
 * five rows per page from the local database and adding each as a table row with a route map icon
 * and a directions icon. Clicking an icon finds that row's route name and tag by its position in
 * parallel lists and starts a background task that loads route data, then opens the map or
 * direction screen. The search icon restarts this screen with new text. The options menu toggles a
 * slide-in menu fragment on newer devices, or opens other screens on older ones, some after
 * loading the route list. Back opens the main activity.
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

public class BrooklynTransitRealTimeRouteSelectionActivity extends Activity{
	
	/**
	 * One instance, handed to every BrooklynTransitFeedUtilities that the three background tasks
	 * build.
	 */
	private BrooklynTransitGlobalVariables gvref=new BrooklynTransitGlobalVariables();
	private TextView searchedittext;
	/**
	 * Comes from the "RouteName" extra and is reused unchanged for every page; it changes only
	 * just before the search icon restarts the screen.
	 */
	private String RouteQuery;
	private ImageView searchimageview;
	private TextView headertextview;
	/**
	 * Set by MenuChoice just before a PrepareRouteData runs and read in its onPostExecute: 0 opens
	 * route selection, 1 vehicle tracking, 2 this screen again.
	 */
	private int ActivityFlag=0;
	/**
	 * Each task's onPreExecute replaces this, so it holds only the dialog of the task started
	 * last.
	 */
	private ProgressDialog dialog;
	private TableLayout realtimeroutetablelayout;
	/**
	 * This list, allgetDirectionsImageViews and allstrings are parallel. Entry n of each belongs
	 * to the same row because makeRouteRow appends to all three once per row.
	 */
	private final ArrayList<ImageView> allgetRouteMapImageViews = new ArrayList<ImageView>();
	private final ArrayList<ImageView> allgetDirectionsImageViews = new ArrayList<ImageView>();
	/**
	 * Cursor for the page being read; it is closed at the end of every page, on both the normal
	 * path and the exception path.
	 */
	private Cursor currouteloc;
	/**
	 * This field and ExistingRouteName are set by a row click just before a task starts. The task
	 * reads them when it runs, not a copy, so they reflect the last row clicked.
	 */
	private String ExistingRouteTag;
	private String ExistingRouteName;
	private Button LoadMorebt;
	/**
	 * Each entry is {name, tag, primary key as a string}, so slot 0 is the name and slot 1 the
	 * tag.
	 */
	private ArrayList<String[]> allstrings=new ArrayList<String[]>();
	private	 BrooklynTransitDbUtilities dbnew;
	/**
	 * Column 2 of the last row read, starting at 0, and passed to getroutesData for the next page.
	 * After rows with keys 3, 7, 9, 12 and 15, it is 15 and Load More queries with 15.
	 */
	private int maxpid=0;
	/**
	 * Position in the table where the current row goes. A full first page uses 0 to 4 and sets
	 * prevtagguiindex to 5, so a full second page goes at 5 to 9.
	 */
	private int tagguiindex=0;
	private int prevtagguiindex=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.realtimerouteselect_layout);
		allstrings.clear();
		
		// Locks this screen to portrait and keeps the display on while it is shown.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		

		// All three parallel lists start empty, so table row n lines up with entry n of each.
		allgetRouteMapImageViews.clear();
		allgetDirectionsImageViews.clear();
		
		// Null when the extra is absent, as when PrepareRouteData restarts this screen, and then
		// passed as-is to getroutesData.
		RouteQuery=this.getIntent().getStringExtra("RouteName");
		
		searchedittext =(TextView)findViewById(R.id.searchrouteeditText);
		searchedittext.setText(RouteQuery);
		
		searchimageview=(ImageView)findViewById(R.id.searchrouteimageView);
	
		headertextview=(TextView)findViewById(R.id.realtimeroutestextView);
		headertextview.setText("Real Time Arrivals : Select Route");
		
		realtimeroutetablelayout=(TableLayout)findViewById(R.id.realtimeroutedettablelayout);
		
		// Declared outside the try so the catch can tell whether any row was read before the
		// exception.
		int k = 0;
		String vroutetag;
		String vroutename;
		
		try
		{
			dbnew=new BrooklynTransitDbUtilities(BrooklynTransitRealTimeRouteSelectionActivity.this);
			
			dbnew.open();
		
			
			currouteloc=dbnew.getroutesData(maxpid,RouteQuery);
			// On an empty cursor this leaves no valid row, so the first getString throws with k
			// still 0, and the catch shows the "No Routes to load" toast.
			currouteloc.moveToFirst();
			
			
			// Load the next page of five routes; running past the cursor end throws and ends the page
			for(k=0;k<5;k++)
        	{
        		
        			// Column 0 is the name, 1 the tag and 2 the primary key.
        			vroutetag=currouteloc.getString(1);
        			vroutename=currouteloc.getString(0);
        			maxpid = currouteloc.getInt(2);
        			tagguiindex=prevtagguiindex+k;
        			makeRouteRow(vroutetag,vroutename,maxpid,tagguiindex);
        			
        			
        			currouteloc.moveToNext();
		
        	
        	}
			// Reached only when all five rows were read; a short page leaves the loop through the
			// catch instead.
			prevtagguiindex=tagguiindex+1;
			currouteloc.close();
			dbnew.close();
			
        	
		}
		catch(Exception e)
		{
			// A short or empty page ends here, and its cursor and the database are closed as after
			// a full one.
			if(currouteloc!=null)
				currouteloc.close();
			dbnew.close();
 	       // Only a page with no rows gets a message; a partial page ends with no toast.
 	       if(k==0)
 	       { 
 	    	   Toast.makeText(getApplicationContext(),
 			       		"No Routes to load",
 			       		Toast.LENGTH_SHORT).show();
 	       }
		}
		
		LoadMorebt=(Button)findViewById(R.id.loadmorerealtimeroutebutton);
		
		// Load More repeats the paging above, continuing from the maxpid and prevtagguiindex left
		// by the previous page, with a new database helper each time.
		LoadMorebt.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				int k = 0;
				String vroutetag;
				String vroutename;
				
				try
				{
					 dbnew=new BrooklynTransitDbUtilities(BrooklynTransitRealTimeRouteSelectionActivity.this);
					
					dbnew.open();
				
					
					currouteloc=dbnew.getroutesData(maxpid,RouteQuery);
					currouteloc.moveToFirst();
					
					for(k=0;k<5;k++)
		        	{
		        		
		        			vroutetag=currouteloc.getString(1);
		        			vroutename=currouteloc.getString(0);
		        			maxpid = currouteloc.getInt(2);
		        			tagguiindex=prevtagguiindex+k;
		        			makeRouteRow(vroutetag,vroutename,maxpid,tagguiindex);
		        			
		        			
		        			currouteloc.moveToNext();
				
		        	
		        	}
					
					prevtagguiindex=tagguiindex+1;
		        	currouteloc.close();
					dbnew.close();
				}
			catch(Exception e)
			{
				if(currouteloc!=null)
					currouteloc.close();
				dbnew.close();
	 	       if(k==0)
	 	       {
	 	    	   Toast.makeText(getApplicationContext(),
	 			       		"No Routes to load",
	 			       		Toast.LENGTH_SHORT).show();
	 	       }
			}
			
		}
		
	});
		
		searchimageview.setOnClickListener( new OnClickListener(){

			public void onClick(View arg0) {
				
				
				// Reads the current text, which the user may have changed from the initial query.
				RouteQuery=searchedittext.getText().toString();
				
				// Starts a new instance of this screen by action string with the new RouteName and
				// finishes this one. The new instance starts paging again from maxpid 0.
				Intent i=new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
 			    i.putExtra("RouteName",RouteQuery);
 			    startActivity(i);
 			    finish();
				
			}
			
		});
	
		
	}  
	

	
	/**
	 * Inflates one row, fills its name, adds its two icons to the parallel lists, inserts it at
	 * position index and registers click listeners. The allstrings entry is appended last, and the
	 * listeners look up their row by position only when clicked.
	 */
	private void makeRouteRow(String sroutetag,String sroutename,int pkid, int index) {

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String paddedroutename; 
		
		// Names shorter than 100 characters are padded with trailing spaces to 100, so "B41"
		// becomes "B41" plus 97 spaces; longer names are used unchanged.
		if (sroutename.length() < 100)
		{
			
			paddedroutename = new StringUtils().padRight(sroutename, 100);
		}
		else
		{
			
			paddedroutename=sroutename;
			
		}
		
		View newRouteListView = inflater.inflate(R.layout.realtimerouteselectrow_layout, null);
	
		final ImageView im=(ImageView)newRouteListView.findViewById(R.id.realtimerouterowimageView);
		im.setImageResource(R.drawable.routes);

		
		TextView routenametv=(TextView)newRouteListView.findViewById(R.id.realtimeroutenametextView);
		
		routenametv.setText(paddedroutename);
		
		ImageView routemapim=(ImageView)newRouteListView.findViewById(R.id.realtimeroutemaprowimageView);
		// Appended in the same call as the allstrings entry below, so index k in either icon list
		// and in allstrings is the same row.
		allgetRouteMapImageViews.add(routemapim);
		
		ImageView getDirectionim=(ImageView)newRouteListView.findViewById(R.id.realtimeroutedirectionrowimageView);
		allgetDirectionsImageViews.add(getDirectionim);
		
		realtimeroutetablelayout.addView(newRouteListView,index);
		
		routemapim.setOnClickListener( new OnClickListener(){

			public void onClick(View v){
				
				// Lookup on a view checks the view itself first, and the clicked icon has this id,
				// so im is the clicked view.
				ImageView im = (ImageView)v.findViewById(R.id.realtimeroutemaprowimageView); 
				
				// ImageView uses identity equality, so indexOf gives the row position: a click in
				// the second row gives k = 1 and allstrings.get(1).
				int k = allgetRouteMapImageViews.indexOf(im);
				
				String[] stemp = allstrings.get(k);
				
				ExistingRouteTag=stemp[1];
				ExistingRouteName=stemp[0];
				
				PrepareRouteMapData prmd = new PrepareRouteMapData(BrooklynTransitRealTimeRouteSelectionActivity.this);
				prmd.execute();
								
				
			}
			
		});
		
		getDirectionim.setOnClickListener( new OnClickListener(){

			public void onClick(View v) {
				
				ImageView im = (ImageView)v.findViewById(R.id.realtimeroutedirectionrowimageView); 
				int k = allgetDirectionsImageViews.indexOf(im);
				
				String[] stemp = allstrings.get(k);
				
				ExistingRouteTag=stemp[1];
				ExistingRouteName=stemp[0]; 
				
				PrepareDirectionData prdd=new PrepareDirectionData(BrooklynTransitRealTimeRouteSelectionActivity.this);
				prdd.execute();
				
			}
				
		});
		
		// Stored after the listeners are registered; the primary key is kept as a string in slot
		// 2.
		String[] tmp={sroutename,sroutetag,Integer.toString(pkid)};
		allstrings.add(tmp);

}
	
    private class StringUtils 
    {
    public String padRight(String text, int width) 
    {
    // For width 100 the pattern becomes "%1$-100s", which left-justifies text and pads it with
    // spaces to at least 100 characters.
    return String.format("%1$-"+width+"s", text);
    }
    
    }
	
    /**
     * Loads the terse route configuration for ExistingRouteTag off the UI thread behind a progress
     * dialog, then opens the direction screen with the tag and name and finishes this screen.
     */
    private class PrepareDirectionData extends AsyncTask<Void, Object , String>
    {
    	private BrooklynTransitRealTimeRouteSelectionActivity activityref;
    	/**
    	 * Stays "Success" unless the inner catch sets "Failure"; onPostExecute decides on this
    	 * string alone.
    	 */
    	private String task = "Success";
    
    	public PrepareDirectionData(BrooklynTransitRealTimeRouteSelectionActivity activityref) {
	         this.activityref = activityref;
	    }
    
    	@Override
        protected void onPreExecute() {
    	
    		// Stored on the activity field so onPostExecute can dismiss the same dialog.
    		activityref.dialog = new ProgressDialog(activityref);
    		activityref.dialog.setMessage("Loading Route Details..Please Wait");
    		activityref.dialog.show();
              
     }
	     
    	@Override
    	protected String doInBackground(Void... params) {
    	
    		try{
    		// An exception makes the result "Failure", and onPostExecute then says so and opens no
    		// screen.
    		try
	   		 {
    		
    		 // Replaces the activity's dbnew with a new helper that is handed to the feed
    		 // utilities.
    		 dbnew=new BrooklynTransitDbUtilities(BrooklynTransitRealTimeRouteSelectionActivity.this);
    		 BrooklynTransitFeedUtilities prealtimetrackobj = new BrooklynTransitFeedUtilities(dbnew,gvref); 
             prealtimetrackobj.RouteConfigWrapperTerse(ExistingRouteTag);
    		
	        }
	   		 
	   		 catch (Exception e) 
	   		 
	   	     {
	         e.printStackTrace();
	         task = "Failure";
	   	     }
    		} catch (Throwable e) {
		        
		     } 
    		
    		// An Error that is not an Exception lands in the outer catch and leaves task as
    		// "Success", so onPostExecute goes on to open the next screen.
    		return task;
    }
    
    @Override
    protected void onProgressUpdate(Object... params) {          
	    }
    
    @Override
    protected void onPostExecute(String result) {
    	
        // Dismissed only if still showing; then a failure toasts and returns before any screen
        // starts.
        if (activityref.dialog.isShowing()) {
        	activityref.dialog.dismiss();
        }	
        
        if (result.equals("Failure")) {
        	Toast.makeText(getApplicationContext(), "Failed to load route details", Toast.LENGTH_SHORT).show();
        	return;
        }
        Intent i=new Intent("com.solsavel.BrooklynTransitRealTimeDirectionActivity");
		i.putExtra("RouteTag",ExistingRouteTag);
	    i.putExtra("RouteName",ExistingRouteName);
	    BrooklynTransitRealTimeRouteSelectionActivity.this.startActivity(i);
	    // Finishing here takes this list off the back stack.
	    finish();
	    
    
    }
   
    }
    
    
    /**
     * Works like PrepareDirectionData but calls RouteConfigWrapper and opens the route map screen
     * with only the tag.
     */
    private class PrepareRouteMapData extends AsyncTask<Void, Object , String>
    {
    	private BrooklynTransitRealTimeRouteSelectionActivity activityref;
    	private String task = "Success";
    
    	public PrepareRouteMapData(BrooklynTransitRealTimeRouteSelectionActivity activityref) {
	         this.activityref = activityref;
	    }
    
    	@Override
        protected void onPreExecute() {
    	
    		// The dialog goes on the shared activity field, as in the other tasks, so
    		// onPostExecute dismisses it.
    		activityref.dialog = new ProgressDialog(activityref);
    		activityref.dialog.setMessage("Drawing Route Map..Please Wait");
    		activityref.dialog.show();
              
     }
	     
    	@Override
    	protected String doInBackground(Void... params) {
    	
    		try{
    		try
	   		 {
    		
    		 dbnew=new BrooklynTransitDbUtilities(BrooklynTransitRealTimeRouteSelectionActivity.this);
    		 BrooklynTransitFeedUtilities prealtimetrackobj = new BrooklynTransitFeedUtilities(dbnew,gvref); 
             // On an exception the result becomes "Failure", and onPostExecute shows the failure
             // toast and opens no map.
             prealtimetrackobj.RouteConfigWrapper(ExistingRouteTag);
    		
	        }
	   		 
	   		 catch (Exception e) 
	   		 
	   	     {
	         e.printStackTrace();
	         task = "Failure";
	   	     }
    		} catch (Throwable e) {
		        
		     } 
    		
    		return task;
    }
    
    @Override
    protected void onProgressUpdate(Object... params) {          
	    }
    
    @Override
    protected void onPostExecute(String result) {
    	
        if (activityref.dialog.isShowing()) {
        	activityref.dialog.dismiss();
        }	
        
        if (result.equals("Failure")) {
        	Toast.makeText(getApplicationContext(), "Failed to draw route map", Toast.LENGTH_SHORT).show();
        	return;
        }
        Intent i=new Intent("com.solsavel.BrooklynTransitRealTimeRouteMapActivity");
 		i.putExtra("RouteTag",ExistingRouteTag);
	    // No finish here, so this list stays on the back stack and shows again after the map
	    // screen.
	    BrooklynTransitRealTimeRouteSelectionActivity.this.startActivity(i);
    
    }
   
    }
    
    /**
     * These lifecycle overrides only delegate to the superclass; the paging state lives in the
     * fields above.
     */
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
   
	   
	   @Override public boolean onCreateOptionsMenu(Menu menu)
	    {
	        super.onCreateOptionsMenu(menu);
	        
	        // Devices above API 10 use the slide-in menu fragment instead of the classic options menu
	        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
	        {
	               
	              CreateMenu(menu);
	              
	        }
	        else
	        {
	            MenuInflater menuinflate = this.getMenuInflater();
	            menuinflate.inflate(R.menu.actransit_menu, menu);
	        }
	        
	               
	        // Returning true lets the menu show.
	        return true;
	    }
	      
	  /**
	   * Adds one always-visible item with id 0. Selecting it reaches MenuChoice, which on these
	   * devices toggles the fragment whatever the item id.
	   */
	  private void CreateMenu(Menu menu)
	  {
	      MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
	      {
	             
	              mnu_exit.setIcon(R.drawable.menuicon);
	              mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	           
	      }
	      
	  
	  }
	  
	  
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	       
	        return MenuChoice(item);
	 
	 }
	 
	   /**
	    * On newer devices any item toggles the slide-in menu fragment; on older ones the item id
	    * picks a screen or task. An unknown id returns false.
	    */
	   private boolean MenuChoice(MenuItem item)
	    {
	     
	            boolean returnval = true;
	           
	         if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
	         {
	               
	              // Null before the fragment is first added; isVisible then throws, and the catch
	              // adds the fragment. So the first tap adds it, and a later tap removes it while
	              // it is visible.
	              BrooklynTransitMenuFragmentActivity menufragment = (BrooklynTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	        try 
	         {
	        	 
	            if(menufragment.isVisible())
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
	               // Added over the whole content area under the tag looked up above, so the next
	               // tap finds it.
	               fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
	               fragmentTransaction.commit();
	                
	               
	            }
	         }
	         catch (Exception e) 
	          {
	            
              FragmentManager fragmentManager = getFragmentManager();
	          FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	          fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
	          BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
	          fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
	          fragmentTransaction.commit();  
	          }
	               
	         }
	         else 
	         {
	       
	       switch (item.getItemId()) 
	        {
	      
	          case R.id.rtarrivals:
	        	
	        			// Once the route list loads, this restarts this screen.
	        			ActivityFlag=2;
		        	  	PrepareRouteData prdd=new PrepareRouteData(this);
	    			  	prdd.execute();
	        			returnval = true;
	        			break;
	        					     
	           
	            case R.id.managefavorites:
	            	
	              Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
	              startActivity(i);
	              // Finishing here, unlike view favorites, drops this screen from the back stack.
	              finish();
	              returnval = true;
	           
	              break;
	            
	            case R.id.viewfavorites:
	            	
	              Intent mapIntent = new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
	              startActivity(mapIntent);
	              
	              returnval = true;
	              
	              break;
	              
	             case R.id.setproximityalert:
	            	
	              Intent alertIntent = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
	              startActivity(alertIntent);
	              finish();
	              returnval = true;
	              
	              break;
	              
	              
	            case R.id.routeschedule:
	            	
	        			  ActivityFlag=0;
	        			  PrepareRouteData prod=new PrepareRouteData(this);
	        			  prod.execute();
	              
	              returnval = true;
	              
	              break;
	              
	              
	            case R.id.vehicletracking:
	        			ActivityFlag=1;
	        			PrepareRouteData pd=new PrepareRouteData(this);
	        			pd.execute();
	              
	              returnval = true;
	              
	              break;
	              
	            case R.id.exit:
	            	
	              // Opens the home screen, finishes this activity, then System.exit(0) ends the
	              // whole process.
	              Intent homeIntent = new Intent(Intent.ACTION_MAIN);
	              homeIntent.addCategory( Intent.CATEGORY_HOME );
	              homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              startActivity(homeIntent);
	              finish();
	              System.exit(0);

	              returnval = true;
	              
	              break;
	              
	            default:
	        
	            // False lets the platform handle items this switch does not know.
	            returnval = false;
	              
	        }
	       
	         }
	       
	       return returnval;
	 }
	        
	  
	  
        /**
         * Loads the route list off the UI thread via RoutesWrapper(null) behind a progress dialog,
         * then opens the screen chosen by ActivityFlag.
         */
        private class PrepareRouteData extends AsyncTask<Void, Object , String>
       {
       	private BrooklynTransitRealTimeRouteSelectionActivity activityref;
       	private String task = "Success";
       
       	public PrepareRouteData(BrooklynTransitRealTimeRouteSelectionActivity activityref) {
   	         this.activityref = activityref;
   	    }
       
       	@Override
           protected void onPreExecute() {
       	
       		// Shown before the load; onPostExecute dismisses it through the same activity field.
       		activityref.dialog = new ProgressDialog(activityref);
       		activityref.dialog.setMessage("Loading Route List..Please Wait");
       		activityref.dialog.show();
                 
        }
   	     
       	@Override
       	protected String doInBackground(Void... params) {
       	
       		try{
       		try
   		   		 {
       		
       	     dbnew=new BrooklynTransitDbUtilities(BrooklynTransitRealTimeRouteSelectionActivity.this);
       	    
       		 BrooklynTransitFeedUtilities prealtimetrackobj = new BrooklynTransitFeedUtilities(dbnew,gvref); 
             // An exception here makes the result "Failure", as in the other tasks, and no
             // screen opens.
             prealtimetrackobj.RoutesWrapper(null);
       		
   	        }
   		   		 
   		   		 catch (Exception e) 
   		   		 
   		   	     {
   		         e.printStackTrace();
   		         task = "Failure";
   		   	     }
       		} catch (Throwable e) {
   		        
   		     } 
       		
       		return task;
       }
       
       @Override
       protected void onProgressUpdate(Object... params) {          
   	    }
       
       @Override
       protected void onPostExecute(String result) {
       	
           if (activityref.dialog.isShowing()) {
           	activityref.dialog.dismiss();
           }	
           
           // A failed load toasts and returns, so the screen chosen by ActivityFlag never opens.
           if (result.equals("Failure")) {
           	Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
           	return;
           }
           // ActivityFlag is read when the task finishes; only 0, 1 and 2 are ever assigned, each
           // in MenuChoice just before execute.
           if(ActivityFlag==0)
           {
           		Intent i=new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
   	            startActivity(i);
   	            finish();
   	          
   	          
   			 
           }
           else if(ActivityFlag==1)
           {
        	      
           		Intent i=new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
        	    startActivity(i);
        	    finish();
        	      
           }
           else if(ActivityFlag==2)
           {
        	     // Started without a RouteName extra, so the new instance's RouteQuery is null.
        	     Intent i=new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
    			 startActivity(i);
    			 finish();
        	     
           }
       
       }
      
       }
        
        /**
         * Back opens the main activity explicitly and finishes this one instead of returning to
         * whatever launched it; other keys get default handling.
         */
        @Override  
        public boolean onKeyDown(int keyCode, KeyEvent event) {
         
        	boolean returnval;
         if (keyCode == KeyEvent.KEYCODE_BACK) 
            
         { 
            Intent i=new Intent(BrooklynTransitRealTimeRouteSelectionActivity.this,BrooklynTransitMainActivity.class);
            startActivity(i);	  
            finish();
            returnval=true;
         } 
         else
         {
         	returnval=super.onKeyDown(keyCode, event);
         
         } 
       
        return returnval;

        } 
	  
}
