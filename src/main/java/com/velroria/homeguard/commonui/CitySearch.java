/*
 * Activity for choosing a city, either by a typed name or by the device's current location. A
 * typed name, after a Korean city name is mapped to its English counterpart, is searched on a
 * CitySearchTask, and the results fill the list. The location path registers for GPS and network
 * fixes, and a ReverseGeocodeTask turns a fix into a locality name offered in a confirmation
 * dialog. Both tasks share progressDialog and hasResults with the activity, and onPause, onDestroy
 * and stopLocationUpdates cancel pending work.
 */
package com.velroria.homeguard.commonui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velroria.homeguard.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CitySearch extends Activity {
	LocationManager locationManager;
	List<String> cityCodes;
	List<String> cityNames;
	/**
	 * Parallel arrays from resources: koreanNames[i] and englishNames[i] name the same city, so
	 * both must keep the same length and order.
	 */
	String koreanNames[];
	String englishNames[];
	ListView listView;
	/**
	 * One field serves both the location and the search progress dialogs; whichever path finishes
	 * dismisses the one that is showing.
	 */
	ProgressDialog progressDialog;
	CitySearchTask searchTask;
	ReverseGeocodeTask geocodeTask;
	/**
	 * False when the list shows only the no-data placeholder, true when it holds search results.
	 */
	boolean hasResults;
	private DialogInterface.OnCancelListener cancelListener = new SearchCancelListener(this);
	
	LocationListener locationListener = new LocationUpdateListener(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_search);
        
        final EditText editSearch = findViewById(R.id.edit_search);
        final Button btnSearch = findViewById(R.id.btn_search_ok);
        editSearch.setSingleLine(true);
        
        listView = findViewById(R.id.list_search);
        listView.setOnItemClickListener(new ItemClickListener(this));
       
        Resources res = getResources();
        koreanNames = res.getStringArray(R.array.city_names_ko);
        englishNames = res.getStringArray(R.array.city_names_en);
       
        btnSearch.setOnClickListener(new SearchInputClickListener(this, editSearch));
        
        ImageButton btnCurrent = findViewById(R.id.btn_current);
        btnCurrent.setOnClickListener(new SearchResetClickListener(this));
    }
    
    /**
     * Dialog id 0 is the location failure alert, shown when there is no LocationManager or when
     * reverse geocoding finds no locality.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
        	String errorTitle, errorMessage;
    	    errorTitle = getString(R.string.current_location_fail_title);
    	    errorMessage = getString(R.string.failed_to_get_city_name);

        	AlertDialog.Builder builder = new AlertDialog.Builder(CitySearch.this);
            builder.setTitle(errorTitle).setMessage(errorMessage)
            .setCancelable(false).setPositiveButton(R.string.common_btn_done, 
            		new DialogCancelClickListener(CitySearch.this))
            .setOnCancelListener(new DialogCancelListener(CitySearch.this));
            return builder.create();
        default:
        	return super.onCreateDialog(id);
        }
    }
    
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
    
    /**
     * The progress dialog here is cancelable, and cancelling it runs cancelListener; the dialog in
     * CitySearchTask is not cancelable.
     */
    final void startLocationSearch() {
	    progressDialog = ProgressDialog.show(this, "", 
	    		getString(R.string.find_location), true, true);
	    progressDialog.setOnCancelListener(cancelListener);
        requestLocation();
    }
    
    /**
     * Rewrites entries in place when they end in ", South Korea" and their leading part matches an
     * English name, ignoring case. For example, "Busan, South Korea" becomes koreanNames[j] plus
     * ", 대한민국" when englishNames[j] is "Busan". The inner loop does not stop early, so the last
     * match wins.
     */
    private void translateToKorean(List<String> names) {
    	for (int i = 0; i < names.size(); i++) {
    		String name = names.get(i);
    		int index = name.indexOf(", South Korea");
    		// Requiring index > 0 skips a string that is only the suffix, so enName is never
    		// empty.
    		if(index > 0) {
    			String enName = name.substring(0, index);
    			for (int j = 0; j < englishNames.length; j++) {
	    			if (englishNames[j].equalsIgnoreCase(enName)) {
	    				names.set(i, koreanNames[j]+ ", 대한민국");
	    			}
    			}
    		}
    	}
    }
    
    final void searchCity() {
    	EditText editSearch = findViewById(R.id.edit_search);
        String cityName = editSearch.getText().toString();
        
        // If the city name is Korean, replace it with its English name
        for (int i = 0; i < koreanNames.length; i++) {
        	// The first case-insensitive match wins; a name with no match is searched exactly as
        	// typed.
        	if (koreanNames[i].equalsIgnoreCase(cityName)) {
        		cityName = englishNames[i];
        		break;
        	}
        }
        
    	// A new task is made for each search, because an AsyncTask can be executed only once.
    	searchTask = new CitySearchTask();
    	searchTask.execute(cityName);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean consumed = true;
    	switch (keyCode) {
    	// Enter starts a search when the key is released and is consumed; all other keys go to the
    	// default handling.
    	case KeyEvent.KEYCODE_ENTER:
    		searchCity();
    		break;
    	default:
    		consumed = super.onKeyUp(keyCode, event);
    	}
    	
    	return consumed;
    }
    
    @Override
    protected void onPause() {
    	// Cancels background work and dismisses the dialog; location updates stay registered until
    	// onDestroy or stopLocationUpdates.
    	if (geocodeTask != null) {
    		geocodeTask.cancel(true);
    		geocodeTask = null;
    	}
    	if (searchTask != null) {
    		searchTask.cancel(true);
    	}
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	
    	super.onPause();
    	
    }
    
    @Override
    protected void onDestroy() {
    	if (geocodeTask != null) {
    		geocodeTask.cancel(true);
    		geocodeTask = null;
    	 }
    	if (searchTask != null) {
    		searchTask.cancel(true);
    	}
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    		progressDialog = null;
    	}
    	stopLocationUpdates();
    	super.onDestroy();
    }
    
    /**
     * Both steps check for null first, so this can run before any location search has started.
     */
    final void stopLocationUpdates() {
    	if(locationManager != null) {
			locationManager.removeUpdates(locationListener);
    	}
    	if (geocodeTask != null) {
    		geocodeTask.cancel(true);
    		geocodeTask = null;
    	 }
    }
    
    private void requestLocation() {
    	if (locationManager == null) {
    		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	}
    	if (locationManager != null) {
            // Both providers use 0 ms and 0 m minimums, so locationListener receives every fix
            // from either source until removeUpdates is called.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener);
    	} else {
    		showDialog(0);
    	}
    }
    
    private String reverseGeocode(double lat, double lng) {
    	// Asks for at most one address, in English. Null comes back when there is no address or
    	// the lookup throws IOException, and getLocality itself may also give null.
    	Geocoder geo = new Geocoder(getApplicationContext(), Locale.ENGLISH);
    	String locality = null;

       	try {
        	List<Address> results = geo.getFromLocation(lat, lng, 1);
        	if (results.size() > 0) {
	        	locality = results.get(0).getLocality();
    		} else {
    			return null;
    		}
    	} catch (IOException e) {
        	return null;
    	}  
    	
    	return locality;
    }
    
    // Show search progress dialog and perform search in background thread
  	class CitySearchTask extends AsyncTask<String, Void, CitySearchResults> {

  		@Override
  		protected void onPreExecute() {
  			// The user cannot cancel this dialog; it stays until onPostExecute or onPause
  			// dismisses it.
  			progressDialog = ProgressDialog.show(CitySearch.this, "", 
  					getString(R.string.searching), true, false);
  		}
  		
  		// Call on background thread
  		@Override
  		protected CitySearchResults doInBackground(String... params) {
  			return searchInBackground(params);
  		}
  		
  		// Call on UI thread
  		@Override
  		protected void onPostExecute(CitySearchResults results) {
  			showSearchResult(results);
  		}
  		
  		protected CitySearchResults searchInBackground(String... params) {

  		    String cityName = params[0];
  	    	
  		    return new CitySearcher().searchCities(cityName);
  		}
  		
  		protected void showSearchResult(CitySearchResults results) {
  			if (progressDialog != null) {
  				progressDialog.dismiss();
  			}
  			// A null result replaces the list with a single no-data row.
  			if (results == null) {
  				hasResults = false;
  				ArrayList list = new ArrayList();
  				list.add(getString(R.string.no_data));
  				listView.setAdapter(new ArrayAdapter(CitySearch.this, 
  					        android.R.layout.simple_list_item_1, list));	
  			} else {
  				hasResults = true;
  				cityNames = results.getNames();
  				cityCodes = results.getCodes();
  				
  				// If user's language is korean, translate to korean
  				if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
  					// Rewrites cityNames in place, so the list shows the translated names while
  					// cityCodes is left unchanged.
  					translateToKorean(cityNames);
  				}
  			
  				listView.setAdapter(new ArrayAdapter(CitySearch.this, 
  				        android.R.layout.simple_list_item_1, cityNames));
  			}
  		}
  	}
  	
    // Perform reverse geocoding in background and show the result
  	class ReverseGeocodeTask extends AsyncTask<Double, Void, String> {
  		final CitySearch citySearch = CitySearch.this;

  		// Call on background thread
  		@Override
  		protected String doInBackground(Double... params) {
  			return geocodeInBackground(params);
  		}
  		
  		// Call on UI thread
  		@Override
  		protected void onPostExecute(String address) {
  			showLocationResult(address);
  		}
  		
  		
  		protected String geocodeInBackground(Double... params) {
  			double lat, lng;
  			String loc = null;
  			
  			// Expects exactly latitude and then longitude; any other count yields null and takes
  			// the failure path.
  			if (params.length == 2) {
  				lat = params[0].doubleValue();
  				lng = params[1].doubleValue();
  				loc = reverseGeocode(lat, lng);
  			}
  		    
  		    return loc;
  		}
  		
  		protected void showLocationResult(String address) {
  			if (progressDialog != null) {
  				progressDialog.dismiss();
  			}
  			if (address == null) {
  				hasResults = false;
  				ArrayList list = new ArrayList();
  				list.add(getString(R.string.no_data));
  				listView.setAdapter(new ArrayAdapter(CitySearch.this, 
  					        android.R.layout.simple_list_item_1, list));
      			
  			    // A null locality ends in the same failure alert as a missing location service.
  			    showDialog(0);
  			} else {
  				// The found locality is offered in a non-cancelable dialog with done and cancel
  				// buttons.
  				AlertDialog.Builder builder = new AlertDialog.Builder(CitySearch.this);
  				builder.setTitle(getString(R.string.current_location_title))
  					.setMessage(getString(R.string.found_location).concat(address))
  					.setCancelable(false)
  					.setPositiveButton(R.string.common_btn_done, 
  		            new CityExecuteClickListener(this, address))
  		            .setNegativeButton(R.string.common_btn_cancel,
  		            new DismissClickListener(this));
  				
  				builder.create().show();
  				
  			}
  			
  			// Drops the task reference once the result is shown; cancel has no effect on an
  			// AsyncTask that has already finished.
  			if (geocodeTask != null) {
  				geocodeTask.cancel(true);
  				geocodeTask = null;
  			}
  		}
  	}
}
