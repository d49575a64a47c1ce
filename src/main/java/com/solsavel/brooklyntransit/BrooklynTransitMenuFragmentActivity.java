/*
 * Shows a slide-in menu of seven text items, each of which either starts another screen through an
 * intent action string or runs PrepareRouteData. The schedule, vehicle-tracking and real-time
 * items first set ActivityFlag to 0, 1 or 2 and then start that task. The task shows a progress
 * dialog, loads the route list on a background thread through
 * BrooklynTransitFeedUtilities.RoutesWrapper, and then opens the screen ActivityFlag selects. The
 * task reads the fragment's ActivityFlag, dialog and dbnew fields, so those values are shared
 * between the click handlers and the running task.
 */
package com.solsavel.brooklyntransit;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class BrooklynTransitMenuFragmentActivity extends Fragment{
	
	private TextView RouteSchedules;
	private TextView  ProximityAlert;
	private TextView  MapViewbt;
	private TextView  ManageFavLoc;
	private TextView  VehicleTracking;	
	private TextView  SelRoutes;
    private TextView  Exit;
    	
	private BrooklynTransitDbUtilities dbnew;
	private ProgressDialog dialog;
	
	/**
	 * Handed to BrooklynTransitFeedUtilities together with the database helper each time routes
	 * are loaded.
	 */
	private BrooklynTransitGlobalVariables gvref=new BrooklynTransitGlobalVariables();
	
	/**
	 * Read only in onPostExecute, when the task ends, not when it starts: 0 opens route selection,
	 * 1 opens vehicle tracking and 2 opens real-time route selection.
	 */
	private int ActivityFlag=0;
	
	
	
	 @Override
	 public View  onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		 View v = inflater.inflate(
		            R.layout.menufragment_layout, container, false);
		 
		 SelRoutes=(TextView)v.findViewById(R.id.realtimearrivaltextView);
		    SelRoutes.setOnClickListener(new View.OnClickListener(){
	    			
	    			@Override
	    			public void onClick(View v)
	    			{
					ActivityFlag=2;
					PrepareRouteData prd =new PrepareRouteData(BrooklynTransitMenuFragmentActivity.this);
	    			prd.execute();	
	    			}
		    });
		    
		    ManageFavLoc=(TextView)v.findViewById(R.id.managefavoritelocationtextView);
		    ManageFavLoc.setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v)
    			{
				Intent i = new Intent("com.solsavel.BrooklynTransitManageFavoriteLocationsActivity");
				startActivity(i);
				// Finishing the host activity takes it off the back stack, whereas the map item
				// below leaves it in place so Back returns to it.
				getActivity().finish();
    			}
	    });
	    
	    MapViewbt=(TextView)v.findViewById(R.id.viewfavoritelocationstextView);
	    MapViewbt.setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v)
    			{
    				Intent i = new Intent("com.solsavel.BrooklynTransitDisplayMapActivity");
    				startActivity(i);	
    			}
	    });
	    
	    
	    ProximityAlert =(TextView)v.findViewById(R.id.setproximityalerttextView);
	    ProximityAlert.setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v)
    			{
	    		Intent i = new Intent("com.solsavel.BrooklynTransitSelectAlertLocationActivity");
			startActivity(i);
			getActivity().finish();
    			}
	    });
	    
	    RouteSchedules=(TextView)v.findViewById(R.id.routescheduletextView);
	    RouteSchedules.setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v)
    			{
		    		ActivityFlag=0;
		    		PrepareRouteData prd =new PrepareRouteData(BrooklynTransitMenuFragmentActivity.this);
				prd.execute();			
    			}
	    });
	    
	    VehicleTracking=(TextView)v.findViewById(R.id.vehicletrackingtextView);
	    VehicleTracking.setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    			public void onClick(View v)
    			{
    				ActivityFlag=1;
    				PrepareRouteData prd =new PrepareRouteData(BrooklynTransitMenuFragmentActivity.this);
	    			prd.execute();	
    			}
	    });
	    
	    Exit =(TextView)v.findViewById(R.id.exittextView);
	    Exit.setOnClickListener(new View.OnClickListener(){
    			
    			@Override
    				public void onClick(View v)
    				{
				    // Brings up the home screen, finishes the host activity and then ends the
				    // whole process with System.exit(0).
				    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				    homeIntent.addCategory( Intent.CATEGORY_HOME );
				    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    startActivity(homeIntent);
				    getActivity().finish();
				    System.exit(0);
    				}
	    });
	      
		 
		 return v;
	 }
	 
	 private class PrepareRouteData extends AsyncTask<Void,Object,String>{
		 
		 private String task="Success";
		 
		 private BrooklynTransitMenuFragmentActivity activityref;
		    
		
		 public PrepareRouteData(BrooklynTransitMenuFragmentActivity activityref){
	        	
	        	 this.activityref=activityref;  
	        	 
	    	}
		 
			@Override
	    	protected void onPreExecute()
	    	{ 	    		 		    		
	    		 // The dialog is kept in the fragment's field so onPostExecute can dismiss it, and
	    		 // it uses the host activity as its context.
	    		 activityref.dialog=new ProgressDialog(getActivity());
	    		 activityref.dialog.setMessage("Loading Route List..Please Wait");
	    		 activityref.dialog.show();
	    	}	
		 
	    	 @Override
	    	 protected String doInBackground(Void... params) {
	    		 
	    		 try{
	    			 					
	    			 	// A new database helper is built on the worker thread for every run and
	    			 	// stored in the fragment's dbnew field.
	    			 	dbnew=new BrooklynTransitDbUtilities(getActivity());
	    			 	BrooklynTransitFeedUtilities feedutilitiesnew = new BrooklynTransitFeedUtilities(dbnew,gvref);
	    				// A failure makes the result "Failure", and onPostExecute then says so and
	    				// opens no screen.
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
	    	     		 
				// The dismissal runs before the failure check, so the dialog closes on both
				// outcomes.
				if(activityref.dialog.isShowing())
				{
					activityref.dialog.dismiss();
				}
				if(result.equals("Failure"))
				{
					Toast.makeText(getActivity(),"Failed to load route list",Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Any ActivityFlag other than 0, 1 or 2 opens nothing and leaves the host activity
				// running.
				if(ActivityFlag==0)
				{
					Intent i = new Intent("com.solsavel.BrooklynTransitRouteSelectionActivity");
					startActivity(i);
					getActivity().finish();
				}else if(ActivityFlag==1)
				{
					Intent i = new Intent("com.solsavel.BrooklynTransitVehicleTrackActivity");
					startActivity(i);	
					getActivity().finish();
				}else if(ActivityFlag==2)
				{					
					Intent i = new Intent("com.solsavel.BrooklynTransitRealTimeRouteSelectionActivity");
					startActivity(i);
					getActivity().finish();
				}
	    	}
			 
	    }
	 
	 @Override
	  public void onDestroy()
	  {
	        super.onDestroy();        
	  }
	  
	
	  @Override
	    public void onStop() {
	        super.onStop();  
	  }

	
}
