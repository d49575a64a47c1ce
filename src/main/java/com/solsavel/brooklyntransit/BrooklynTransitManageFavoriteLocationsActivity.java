/*
 * Lists saved favorite locations in batches of five rows, lets the user delete one row or every
 * checked row, and sends menu choices on to other screens. onCreate and the load-more button read
 * the next batch from the database, using maxpid, the id of the last row read. They append the
 * rows through makeFavoriteLocationRow, which keeps allgetDeleteButtons, allgetSelectcb and
 * allstrings aligned by index. Deletes run in PrepareTaskData while the click handler waits on
 * preptaskflag, then the activity restarts itself with the same search text so the list is
 * rebuilt. Above API level 10 the options menu toggles a menu fragment; older devices use an
 * inflated menu whose route choices first run PrepareRouteData and then open the screen picked by
 * ActivityFlag.
 */
package com.solsavel.brooklyntransit;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Each instance shows the results of one query; a new search, the manage-favorites menu choice or
 * any delete replaces it with a fresh instance whose lists and paging state start empty.
 */
public class BrooklynTransitManageFavoriteLocationsActivity extends Activity {
	
	/**
	 * The cursor and helper are opened for each batch and closed at its end or in its catch block;
	 * both background tasks also reassign dbnew.
	 */
	private Cursor curfavloc ;
	private BrooklynTransitDbUtilities dbnew = null;
	/**
	 * Shared by the delete handlers and PrepareRouteData; onPostExecute dismisses whichever dialog
	 * was assigned last.
	 */
	private ProgressDialog dialog;
	
	private Button LoadMorebt,deleteSelBT;
	/**
	 * Entry i of each of these three lists belongs to the i-th row added, because
	 * makeFavoriteLocationRow appends to all three in one call; the delete paths find a row's data
	 * by indexOf on the first two and rely on this alignment.
	 */
	private final ArrayList<Button> allgetDeleteButtons = new ArrayList<Button>();
	private final ArrayList<CheckBox> allgetSelectcb = new ArrayList<CheckBox>();
	/**
	 * Each entry is {name, latitude, longitude, primary key} as strings; the delete paths parse
	 * the key at index 3 back into an int.
	 */
	private ArrayList<String[]> allstrings=new ArrayList<String[]>(); 
	/**
	 * preptaskflag is set to 1 only at the end of PrepareTaskData.doInBackground and is never
	 * reset. A fresh activity instance after each restart starts again at 0. It is volatile so
	 * that the click handlers' wait sees the background thread's write.
	 */
	private volatile int preptaskflag=0;
	/**
	 * Key of the row whose delete button was tapped, read by PrepareTaskData when tasktypeflag is
	 * 2.
	 */
	private int SelId;
	/**
	 * maxpid is the id of the last row read and is passed to the next query. tagguiindex is the
	 * table position of the row being added, and prevtagguiindex is where the next batch starts.
	 * Example: a full first batch uses positions 0 to 4 and leaves prevtagguiindex at 5, so the
	 * next batch fills 5 to 9.
	 */
	private int maxpid= 0,tagguiindex=0,prevtagguiindex=0;
	private int tasktypeflag=1; //1-loading,2-delete single,3-delete all selected
	private String FavQuery;
	private TextView headertextview;
	private TextView searchedittext;
	private CheckBox cbselectall;
	private TableLayout favtablelayout;
	private ImageView searchimageview;
	
	private int ActivityFlag = 0; //0-routeschedule,1-vehicletrack,2-rtarrivals
	
	/**
	 * Handed to the feed helper that PrepareRouteData builds.
	 */
	private BrooklynTransitGlobalVariables gvref = new BrooklynTransitGlobalVariables();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managefavlocations_layout);
        allstrings.clear();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep screen on
        // A missing or empty extra selects the unfiltered query below instead of the name search.
        FavQuery =  getIntent().getStringExtra("BrowseFavQuery");
        allgetDeleteButtons.clear();
        allgetSelectcb.clear();
        searchedittext = (TextView) this.findViewById(R.id.searchfavloceditText); 
        searchedittext.setText(FavQuery);
        searchimageview = (ImageView) this.findViewById(R.id.searchimageView);
        cbselectall = (CheckBox) this.findViewById(R.id.favlocselectallcheckBox);
        headertextview = (TextView) this.findViewById(R.id.favlocationstextView);
        headertextview.setText("Favorite Locations");
        favtablelayout = (TableLayout)findViewById(R.id.favlocdettablelayout);
		// loaded holds the loop index reached before a read failed, so it stays 0 only when the
		// very first row could not be read; that case alone shows the empty-list toast.
		int loaded=0;
    	try {
    		dbnew = new BrooklynTransitDbUtilities(this);
        	dbnew.open();
        	if(FavQuery!=null && !FavQuery.equalsIgnoreCase(""))
        		curfavloc = dbnew.getFavoriteLocationByName(FavQuery,maxpid);
        	else
        		curfavloc = dbnew.getFavoriteLocation(maxpid);
        	curfavloc.moveToFirst(); 
        	// The loop always tries five rows. When the cursor holds fewer, reading past the last
        	// row throws and the catch block ends the batch. Column 0 is the key, 1 the name, and
        	// 2 and 3 the latitude and longitude.
        	for(int k=0;k<5;k++){
        		loaded =k;
        		String vfavname = curfavloc.getString(1);
        		float vlatitude = curfavloc.getFloat(2);
        		float vlongitude = curfavloc.getFloat(3);
        		maxpid = curfavloc.getInt(0);
        		tagguiindex = prevtagguiindex+k; 
        		makeFavoriteLocationRow(vfavname,vlatitude,vlongitude,maxpid,tagguiindex);
        		curfavloc.moveToNext();	    		            		    			
        	}
		    // The next batch starts one position past the last row placed.
		    prevtagguiindex = tagguiindex+1;
		    curfavloc.close();
        	dbnew.close();
    	}
        catch(Exception e){
    		// A short or empty batch ends here, and its cursor and the database are closed as after
    		// a full one.
    		if(curfavloc!=null)
    			curfavloc.close();
    		dbnew.close();
    		if(loaded==0){
    			Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
    		}
        }
        
        // Searching restarts this activity through its action string with the typed text as the
        // query, so paging and the row lists start over.
        searchimageview.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
        		FavQuery = searchedittext.getText().toString();
				Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
				i.putExtra("BrowseFavQuery", FavQuery);
				startActivity(i);
				finish();
			}
		});    
        
        // Copies the header box's new state onto every row checkbox listed so far, including rows
        // added by load more.
        cbselectall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				if(cbselectall.isChecked()){				
					for(CheckBox getcbselect:allgetSelectcb){	    				
		    			getcbselect.setChecked(true);
		    		}
				}
				else{				
					for(CheckBox getcbselect:allgetSelectcb){	    				
		    			getcbselect.setChecked(false);
		    		}
				}
			}
		});
        
        deleteSelBT = (Button)this.findViewById(R.id.deleteselectbutton);
        deleteSelBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {	
				int spins = 0;
             	dialog = new ProgressDialog(BrooklynTransitManageFavoriteLocationsActivity.this);
    	    	dialog.setMessage("Deleting Favorites..Please Wait");
    	    	dialog.show();
   	    		// 3 tells PrepareTaskData to delete every row whose checkbox is checked.
   	    		tasktypeflag = 3;      	    		
   	    		PrepareTaskData ptd = new PrepareTaskData(BrooklynTransitManageFavoriteLocationsActivity.this);
        		ptd.execute();    
        		// Keeps the UI thread in this loop until doInBackground sets preptaskflag to 1, so
        		// the restart below comes only after the deletes have run.
        		while(preptaskflag == 0)
        			spins += 1;
    			// Restarting with the same query rebuilds the list from the database, so deleted
    			// rows are gone and the parallel lists start empty.
    			Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
    			i.putExtra("BrowseFavQuery", FavQuery);
        		startActivity(i);
         		finish();
			}
		});	   
        
        LoadMorebt = (Button)this.findViewById(R.id.loadmorefavbutton);
        // Loads the five rows after maxpid with the same steps as onCreate and appends them below
        // those already shown; if no further row exists, only the toast appears.
        LoadMorebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int loaded=0;
		    	try {
		    		dbnew = new BrooklynTransitDbUtilities(BrooklynTransitManageFavoriteLocationsActivity.this);
		        	dbnew.open();
		        	if(FavQuery!=null && !FavQuery.equalsIgnoreCase(""))
		        		curfavloc = dbnew.getFavoriteLocationByName(FavQuery,maxpid);
		        	else
		        		curfavloc = dbnew.getFavoriteLocation(maxpid);
		        	curfavloc.moveToFirst(); 
		        	for(int k=0;k<5;k++){
		        		loaded =k;
		        		String vfavname = curfavloc.getString(1);
		        		float vlatitude = curfavloc.getFloat(2);
		        		float vlongitude = curfavloc.getFloat(3);
		        		maxpid = curfavloc.getInt(0);
		        		tagguiindex = prevtagguiindex+k; 
		        		makeFavoriteLocationRow(vfavname,vlatitude,vlongitude,maxpid,tagguiindex);
		        		curfavloc.moveToNext();	    		            		    			
		        	}
				    prevtagguiindex = tagguiindex+1;
				    curfavloc.close();
		        	dbnew.close();
		    	}
		        catch(Exception e){
		    		if(curfavloc!=null)
		    			curfavloc.close();
		    		dbnew.close();
		    		if(loaded==0){
		    			Toast.makeText(getApplicationContext(), "No Favorite Locations to load", Toast.LENGTH_SHORT).show();
		    		}
		        }
			}
		});
    }
    
/**
 * Inflates one row, inserts it into the table at index, and appends its delete button, checkbox
 * and values to the three parallel lists at the same position. The row's delete handler finds its
 * data through that shared position.
 */
private void makeFavoriteLocationRow(String favname, float latitude,float longitude,int pkid,int index) {
        
        String jlatitude = "Latitude : "+Float.toString(latitude);
        String jlongitude = "Longitude : "+Float.toString(longitude);
        String paddedfavname = null;
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Names shorter than 100 characters are padded with trailing spaces to exactly 100; for
        // example "Home" becomes "Home" followed by 96 spaces. Longer names are shown unchanged.
        if(favname.length()<100)
        	paddedfavname = (new StringUtils()).padRight(favname,100);
        else
        	paddedfavname = favname;
        // With no parent given, the row's root layout attributes are not applied here; the table
        // supplies layout parameters when addView attaches the row.
        final View newFavLoclistView = inflater.inflate(R.layout.favlocationsrow_layout, null);
        TextView favlocnametv = (TextView)newFavLoclistView.findViewById(R.id.favlocnametextView);
        favlocnametv.setText(paddedfavname);
        TextView favlocdesctv = (TextView)newFavLoclistView.findViewById(R.id.favlocdesctextView);
        favlocdesctv.setText(jlatitude+"\n"+jlongitude);
        Button getDeletebt = (Button)newFavLoclistView.findViewById(R.id.favlocdelete);
        allgetDeleteButtons.add(getDeletebt);
        CheckBox getcbselect = (CheckBox)newFavLoclistView.findViewById(R.id.getfavloc);
        allgetSelectcb.add(getcbselect);
        favtablelayout.addView(newFavLoclistView,index);
        getDeletebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
             	int spins = 0;
             	dialog = new ProgressDialog(BrooklynTransitManageFavoriteLocationsActivity.this);
    	    	dialog.setMessage("Deleting Favorites..Please Wait");
    	    	dialog.show();
    	    	// findViewById on the button itself returns that button, since a view matches its
    	    	// own id. indexOf then gives the row's position, which also indexes allstrings.
    	    	Button bt = (Button)v.findViewById(R.id.favlocdelete);
    	    	int k =allgetDeleteButtons.indexOf(bt);          		
        		String[] stemp =allstrings.get(k);          		
        		// The fourth stored string is the row's primary key.
        		SelId =Integer.parseInt(stemp[3]);
        		tasktypeflag = 2;
        		PrepareTaskData ptd = new PrepareTaskData(BrooklynTransitManageFavoriteLocationsActivity.this);
        		ptd.execute();
        		// Same wait as the delete-selected handler: the restart follows only once the
        		// single delete has finished.
        		while(preptaskflag == 0)
        			spins += 1;
    			Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
    			i.putExtra("BrowseFavQuery", FavQuery);
        		startActivity(i);
         		finish();
        		
			}
		});
		// Stores the unpadded name with the values shown.
		String[] tmp =new String[]{favname,Float.toString(latitude),
				Float.toString(longitude),Integer.toString(pkid)};
        allstrings.add(tmp);
            
    }

	private class StringUtils{
	    
	    public String padRight(String s, int n) {
	        // "%1$-Ns" left-aligns s in a field of n characters and fills the right with spaces; a
	        // string of n or more characters comes back unchanged.
	        return String.format("%1$-"+n+"s", s); 
	    }
	}
	
	public void onResume() {
		super.onResume(); // Always call the superclass method first
	}
    
	public void onPause(){
        super.onPause();
    }
    
    public void onDestroy() {
        super.onDestroy();
        finish();
    }
    
    public void onStop(){
        super.onStop();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
  
    //create options menu
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Above API level 10 (GINGERBREAD_MR1) one action-bar item is built in code. Otherwise the
    	// menu resource is inflated and MenuChoice handles its items in the switch.
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
    		CreateMenu(menu);
    	else{
    		MenuInflater menuInflater = getMenuInflater();
    	    menuInflater.inflate(R.menu.actransit_menu, menu);
    	}    	
		return true;
	}
    
    @SuppressLint("NewApi")
	private void CreateMenu(Menu menu)
    {
        // Group 0, id 0, order 0. On these devices MenuChoice ignores which item was picked, so
        // this item only toggles the menu fragment.
        MenuItem mnu_exit = menu.add(0,0, 0, "Item_Exit");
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
    	boolean ret;
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
    		// findFragmentByTag returns null when no fragment carries the tag. Calling isVisible
    		// on null then throws, and the catch block adds a new fragment, so a press with none
    		// present shows the menu.
    		BrooklynTransitMenuFragmentActivity menufragment = (BrooklynTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
    		try {
    			if(menufragment.isVisible()){
    				FragmentManager fragmentManager = getFragmentManager();
    				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
    				fragmentTransaction.remove(menufragment);
    				fragmentTransaction.commit();
    			}
    			else{
    				FragmentManager fragmentManager = getFragmentManager();
    				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
    				BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
    				fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
			        fragmentTransaction.commit();
    			}
    		}
    		catch(Exception e){
    			FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				BrooklynTransitMenuFragmentActivity menufragmt = new BrooklynTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
		        fragmentTransaction.commit();
    		}
            
			ret = true;
    	}
    	else{
    		 switch (item.getItemId()){
			    	// The three route choices set ActivityFlag and run PrepareRouteData, whose
			    	// onPostExecute opens the matching screen only if that task succeeds.
			    	case R.id.rtarrivals:		    		
			    		ActivityFlag = 2;
			    		PrepareRouteData prepRouteTask = new PrepareRouteData(this);
			    		prepRouteTask.execute();	    		    		
			    		ret = true;
			    		break;	    
			    	case R.id.managefavorites:		    		    		
			    		// Reopens this screen with no query, so the full unfiltered list is shown.
			    		Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
						startActivity(i);
						finish();
			    		ret = true;
			    		break;
			    	case R.id.viewfavorites:		    		
			    		Intent viewIntent = new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
						startActivity(viewIntent);
			    		ret = true;
			    		break;	
			    	case R.id.setproximityalert:		    		
			    		Intent alertIntent = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
						startActivity(alertIntent);
							finish();
			    		ret = true;
			    		break;
			    	case R.id.routeschedule:		    		
			    		ActivityFlag = 0;
			    		PrepareRouteData prepRouteTask2 = new PrepareRouteData(this);
			    		prepRouteTask2.execute();	    		    		
			    		ret = true;
			    		break;
			    	case R.id.vehicletracking:		    		
			    		ActivityFlag = 1;
			    		PrepareRouteData prepRouteTask3 = new PrepareRouteData(this);
			    		prepRouteTask3.execute();	    		    		
			    		ret = true;
			    		break;
			    	case R.id.exit:		    		
			    		// Sends the user to the home screen, finishes this activity, and then ends
			    		// the whole process through System.exit(0).
			    		Intent homeIntent = new Intent(Intent.ACTION_MAIN);   
				        homeIntent.addCategory(Intent.CATEGORY_HOME);  
				        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				        startActivity(homeIntent);
				        finish();
				        System.exit(0);
			    		ret = true;
			    		break;
			        default:
			            ret = false;
			            break;
			 }
    	}
		return ret;
    } 
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back always opens the main activity and finishes this one, in place of the default back
      // behaviour; other keys get the default handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
      		Intent i = new Intent(this,BrooklynTransitMainActivity.class);
		    startActivity(i);
	        finish();
	        return true;
      }
      return super.onKeyDown(keyCode, event);
    }
    
    
  //prep route data
    private class PrepareRouteData extends AsyncTask<Void, Object, String> {

    	/**
    	 * Used to build the progress dialog on the UI thread before the background work starts.
    	 */
    	private BrooklynTransitManageFavoriteLocationsActivity activityref ;
    	private String task = "Success";
    	
    	public PrepareRouteData(BrooklynTransitManageFavoriteLocationsActivity activityref){
    		this.activityref = activityref;
    	}
    	
    	@Override
	    protected void onPreExecute() {
	    	dialog = new ProgressDialog(activityref);
	    	dialog.setMessage("Loading Route List..Please Wait");
	    	dialog.show();
	    }
	    @Override
	    protected String doInBackground(Void... args) {
	    	// A failed refresh returns "Failure", and onPostExecute then says so and opens no screen.
	    	try{
	    		try {
	    			dbnew = new BrooklynTransitDbUtilities(BrooklynTransitManageFavoriteLocationsActivity.this);
	                BrooklynTransitFeedUtilities feedutils = new BrooklynTransitFeedUtilities(dbnew,gvref);
	                feedutils.RoutesWrapper(null);	        	
	            } catch (Exception e) {
	               	e.printStackTrace();
	               	task = "Failure";
	            }
	        } catch (Throwable e) {
	        }                     
	        return task;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Object... progress) {
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	if(dialog.isShowing())
	        	dialog.dismiss();
	    	if(result.equals("Failure")){
	    		Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	// ActivityFlag was set in MenuChoice before the task started. Each known value opens
	    	// its screen and finishes this one; any other value leaves this screen open.
	    	if(ActivityFlag==0){
	    		Intent i = new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
	    		startActivity(i);
				finish();
			}
	    	else if(ActivityFlag==1){
	    		Intent i = new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
	    		startActivity(i);
				finish();
	    	}
	    	else if(ActivityFlag==2){
	    		Intent i = new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
	    		startActivity(i);
				finish();
	    	}
			
	    }   	
    }//prep route data completed
    
    
  //prep data
    private class PrepareTaskData extends AsyncTask<Void, Object, String> {
    	
    	/**
    	 * Nothing here changes task, so doInBackground always returns "Success".
    	 */
    	private String task = "Success";
    	private BrooklynTransitManageFavoriteLocationsActivity activityref ;
    	
    	public PrepareTaskData(BrooklynTransitManageFavoriteLocationsActivity activityref){
    		this.activityref = activityref;
    	}
	    protected String doInBackground(Void... args) {
	        
	        try {
	        	try {
	        		
	        		// With tasktypeflag 1 nothing happens; 2 deletes the single key in SelId; 3
	        		// deletes every checked row.
	        		dbnew = new BrooklynTransitDbUtilities(BrooklynTransitManageFavoriteLocationsActivity.this);
	        		
	        		if(tasktypeflag==1){
	        			
	        		}
	        		else if(tasktypeflag==2){
	        			
	        			dbnew.deleteFavoriteLocation(SelId);
	        			publishProgress("Favorite Location deleted successfully");
	        		}
	        		else if(tasktypeflag==3){
	        			// Runs on the background thread and reads checkbox states the user set
	        			// before the task began; indexOf maps each checked box to its row in
	        			// allstrings.
	        			for(CheckBox cb:allgetSelectcb){	    	    				
		    				if(cb.isChecked()){
		    					int k =allgetSelectcb.indexOf(cb);	    					
			    				String[] stemp =allstrings.get(k);	
			    				int pkid =Integer.parseInt(stemp[3]);		    								
		    					dbnew.deleteFavoriteLocation(pkid);		    					
		    				}
	  	            	}
	        			publishProgress("Favorite Locations deleted successfully");
	        		}
	        		
	        	} 
	            catch (Exception e) {
	               	// A failure is only printed. preptaskflag is still set below, so the waiting
	               	// click handler goes on to restart the activity in every case.
	               	e.printStackTrace();
	            }
	        } catch (Throwable e) {
	        }
	        // This write ends the wait loop in the click handler, so it must come after all
	        // deletes.
	        preptaskflag = 1;
	        return task;
	    }
	    
	    // A toast may only be shown from the UI thread, so the delete's confirmation comes here.
	    protected void onProgressUpdate(Object... progress) {
	    	Toast.makeText(activityref, (String) progress[0], Toast.LENGTH_SHORT).show();
	    }
	    @Override
	    protected void onPostExecute(String result) {
	    	// The shared dialog is dismissed only if it is still on screen.
	    	if(dialog.isShowing())
	        	dialog.dismiss();	    		    	
	    }  
    }//prep data completed
    
}
