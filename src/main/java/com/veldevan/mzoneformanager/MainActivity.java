/*
 * Hosts the home page fragment and swaps in report or map fragments when HomeFragment reports a
 * page selection. If the layout has a reports container, the chosen page goes beside the menu.
 * Otherwise it replaces the home page, with a back stack entry and an Up button. currentActionMenu
 * picks which menu resource is inflated, and isMapOpen with the screen orientation sets the side
 * menu width. Both survive recreation through the saved state bundle. Menu actions mostly
 * broadcast intents for the open fragments to act on.
 */
package com.veldevan.mzoneformanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;

public class MainActivity extends Activity implements HomeFragment.OnPageSelectedListener {

	private HomeFragment homeFragment;
	private Fragment currentFragment;
	private View reportsFragmentContainer;
	private View mainMenu;
	/**
	 * Menu resource inflated on every menu rebuild; it is R.menu.main only while the home page is
	 * showing.
	 */
	private int currentActionMenu = R.menu.main;
	/**
	 * True only while the map page is the selected page; it narrows the side menu.
	 */
	private boolean isMapOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_main);
	    
	    //Get references to our containers
	    reportsFragmentContainer = findViewById(R.id.reports_fragment_container);
	    mainMenu = findViewById(R.id.main_menu);
	    
	    //Set up containers and restore our previous state
	    if (savedInstanceState != null) {
	    	// Restored before resizeMainMenu because the width it picks depends on this flag.
	    	isMapOpen = savedInstanceState.getBoolean("isMapOpen", false);
	    }
	    
	    resizeMainMenu();
	    
	    if (savedInstanceState != null) {
	        //The activity was previously running and so restore the selected page
	    	currentActionMenu = savedInstanceState.getInt("currentActionMenu");
	    	
	    	if(currentActionMenu != R.menu.main && reportsFragmentContainer == null) {
	    		//We aren't on the main page and "reports fragment container" was not found, so make sure "up" button exists
	    		getActionBar().setDisplayHomeAsUpEnabled(true);
	    	}
            
	    	setTitle(savedInstanceState.getCharSequence("activityTitle"));
	    } 
	    else {
	        //The activity was not previously running and so create the dashboard fragment
	        if (findViewById(R.id.fragment_container) != null) {
	        	homeFragment = new HomeFragment();

                // Only on a fresh start: on recreation the fragment manager restores earlier
                // fragments itself, so adding here again would stack a second home page.
                getFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).commit();
	        }
	    }
	}
	  
	@Override
	public void onSaveInstanceState(Bundle saveInstanceState) {
	    super.onSaveInstanceState(saveInstanceState);
	    
	    //Save any data that we will need for later in onCreate
	    saveInstanceState.putSerializable("currentActionMenu", currentActionMenu);
	    saveInstanceState.putCharSequence("activityTitle", getTitle());
	    saveInstanceState.putBoolean("isMapOpen", isMapOpen);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(currentActionMenu, menu);
	    
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onCreateOptionsMenu inflates only once, so clearing and reinflating here lets
		// invalidateMenu switch the action bar to whatever currentActionMenu now holds.
		menu.clear();
		getMenuInflater().inflate(currentActionMenu, menu);
		
		return true;
	}
	
	//Handles clicks on the home page menu (eg switching reports and so on)
	@Override
	public void onPageSelected(ApplicationPage applicationPage) {    
	    //Create the main fragment object based on which button was pushed
		isMapOpen = false;
	    switch(applicationPage) {
	    	case VEHICLE_UTILIZATION:
	    		currentFragment = new VehicleUtilizationFragment();
	    		
	    		// In the two-pane layout the title is left alone, since the home menu stays
	    		// visible next to the report.
	    		if(reportsFragmentContainer == null) {
		    		setTitle(getString(R.string.title_vehicle_utilization));
	    		}

	    		currentActionMenu = R.menu.reports;
	    		break;
	    	case FUEL_CONSUMPTION:
	    		currentFragment = new FuelConsumptionFragment();
	    		if(reportsFragmentContainer == null) {
		    		setTitle(getString(R.string.title_fuel_consumption));
	    		}
	    		currentActionMenu = R.menu.reports;
	    		break;
	    	case MAP:
	    		currentFragment = new LocationFragment();
	    		if(reportsFragmentContainer == null) {
		    		setTitle(getString(R.string.title_map));
	    		}
	    		currentActionMenu = R.menu.map;
	    		isMapOpen = true;
	    		break;
	    	// Any page other than the three above opens the favourite reports.
	    	default:
	    		currentFragment = new FavouriteReportsFragment();
	    		if(reportsFragmentContainer == null) {
		    		setTitle(getString(R.string.title_favourite_reports));
	    		}
	    		currentActionMenu = R.menu.favourite_reports;
	    		break;
	    }
	    
	    //Add the fragment to the reports container
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        
        if(reportsFragmentContainer != null) {
	        //If we have a reports container, use the two pane layout by putting the reports in the proper container
	        transaction.replace(R.id.reports_fragment_container, currentFragment);
        }
        else {
        	//If we do not have a reports container, load the reports as a single page
	        transaction.replace(R.id.fragment_container, currentFragment);
	        
	        //Show the "Up" button and set the back stack so that it returns us to the home screen
	        ActionBar actionBar = getActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        transaction.addToBackStack(null);
        }
        
        // Commit the transaction
        transaction.commit();
        
        //Refresh the menu for this page
        invalidateMenu();
        // Called after isMapOpen changes so the side menu narrows for the map and widens again for
        // other pages.
        resizeMainMenu();
	}
	
	//Narrow main menu in portrait or when the map is open, wide otherwise
	private void resizeMainMenu() {
		if(mainMenu != null) {
			int orientation = this.getResources().getConfiguration().orientation;
			// Widths are in dp and scaled by density; at density 2.0 the wide menu becomes 440 px
			// and the narrow one 104 px.
			int width = 220;
			
			if (orientation == Configuration.ORIENTATION_PORTRAIT || isMapOpen) {
			    width = 52;
			}
			
			width = (int)(width * getResources().getDisplayMetrics().density);
			
			mainMenu.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	private void invalidateMenu() {
		invalidateOptionsMenu();
	}
	
	//If the user uses the system back button (or swipe) make sure to update menu
	@Override
	public void onBackPressed() {
		// After the framework pops the back stack, the home state is restored: no Up button, the
		// app title and the main menu. This happens whether or not a page was open.
		super.onBackPressed();
		
		//Hide the "up" button
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		setTitle(getString(R.string.app_name));
		
		currentActionMenu = R.menu.main;
		invalidateMenu();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    	switch (item.getItemId()) {
	    	case android.R.id.home:
	    		//If the "up" button is pressed, return to the home screen
	    		getFragmentManager().popBackStack();

	    		ActionBar actionBar = getActionBar();
	    			actionBar.setDisplayHomeAsUpEnabled(false);
		    		setTitle(getString(R.string.app_name));
		    		currentActionMenu = R.menu.main;
	    			invalidateMenu();
	    		return true;
	    		
	    	case R.id.action_refresh_reports:
	        	//Notify the user that the reports are updating
	        	Toast.makeText(getBaseContext(), R.string.updating_reports, Toast.LENGTH_SHORT).show();
	        	
	        	Intent updateIntent = new Intent(Constants.INTENT_UPDATE_REPORT);
	        	// false tells receivers the report parameters are unchanged, so this is a plain
	        	// refresh.
	        	updateIntent.putExtra(Constants.EXTRA_PARAMETERS_CHANGED, false);
	        	sendBroadcast(updateIntent);
	    		return true;

	    	case R.id.action_account_settings:
	    		//Launch the account settings activity
	    		Intent intent = new Intent(getBaseContext(), AccountSettingsActivity.class);
	    		startActivity(intent);

	    		return true;
	    		
	    	case R.id.action_map_type:
	    		//Toggle between normal and hybrid map
	    		int newMapType = GoogleMap.MAP_TYPE_NORMAL;
	    		
	    		if (MyApplication.getInstance().getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
	    			newMapType = GoogleMap.MAP_TYPE_HYBRID; 
	    		}
	    		
	    		MyApplication.getInstance().setMapType(newMapType);

				Intent changeMapTypeIntent = new Intent(Constants.INTENT_CHANGE_MAP_TYPE);
				changeMapTypeIntent.putExtra(Constants.EXTRA_MAP_TYPE, newMapType);
	    		sendBroadcast(changeMapTypeIntent);
	    		return true;	

			case R.id.action_refresh_map:
				Intent refreshIntent = new Intent(Constants.INTENT_UPDATE_REPORT);
				// Reuses the report update intent but asks receivers to clear the map first.
				refreshIntent.putExtra(Constants.EXTRA_CLEAR_MAP, true);
				sendBroadcast(refreshIntent);
	    		return true;	
			
	    	default:
	    		// Returning false lets the framework handle items this activity does not know.
	    		return false;
	    }
	}
}
