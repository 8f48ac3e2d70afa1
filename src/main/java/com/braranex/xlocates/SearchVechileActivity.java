/*
 * Shows a searchable list of vehicles, or of vehicles grouped by geofence, fetched from a server,
 * and filters it live as the user types. onCreate reads the SEARCH_TYPE and ACTIVITY extras,
 * starts location updates and calls load(). The reply arrives in messageServer and is kept in list
 * as the unfiltered tree of divisions and subdivisions. Each text change starts one of three
 * AsyncTasks, chosen by those extras, which builds a filtered copy of list by case-insensitive
 * substring match on each vehicle's "Nopol" and then sets a fresh adapter on the UI thread.
 * Adapters get this activity as their PoiMapListener, and mapEvent opens an item's last position
 * in the maps app once a device location fix exists.
 */
package com.braranex.xlocates;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braranex.xlocates.adapter.PoiMapListener;
import com.braranex.xlocates.adapter.PolygonAdapter;
import com.braranex.xlocates.adapter.VehicleAdapter;
import com.braranex.xlocates.adapter.VehicleAdapterviewpicture;
import com.braranex.xlocates.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVechileActivity extends BaseActivity implements PoiMapListener{
    private EditText searchET;
    private Context context;
    private LocationManager locationManager;
	/**
	 * Latest fix from either provider. It stays null until the first callback, and mapEvent
	 * refuses to open the map while it is null.
	 */
	private Location location;
	/**
	 * Unfiltered server reply, an array of divisions, replaced on each messageServer. Search tasks
	 * always filter from this, so each new query starts from the full data, not from the previous
	 * result.
	 */
	private JSONArray list;
	private ListView listView;
	private VehicleAdapter adapter;
	private VehicleAdapterviewpicture adapterviewpicture;
	private PolygonAdapter polygonAdapter;
	/**
	 * 1 selects the vehicle endpoint, hint, adapters and search tasks. Any other value, including
	 * the 0 read when the extra is absent, selects the geofence (polygon) path.
	 */
	private int SEARCH_TYPE;
	/**
	 * Only consulted when SEARCH_TYPE is 1: value 3 picks the picture adapter and
	 * PencarianDataPicture; anything else picks the plain VehicleAdapter and PencarianData.
	 */
	private int ACTIVITY;

	/**
	 * Only the newest fix is kept; provider enable, disable and status events are ignored.
	 */
	private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            SearchVechileActivity.this.location = location;
        }
        public void onProviderDisabled(String arg0) {}
        public void onProviderEnabled(String arg0) {}
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_vechile);        
        context = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
        	// Zero minimum time and distance ask for every update. Both providers feed the same
        	// listener, so whichever reports last sets location. A failure here, for example a
        	// SecurityException when location permission is missing, is shown as a toast rather
        	// than ending onCreate.
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0f, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0l, 0f, locationListener);
        } catch(Exception e) {
        	Util.Toast(this, e.getMessage());
        }   
        
        // getExtras() must not be null, so the launching intent has to carry extras. Missing keys
        // read as 0: SosActivity's search intent sets only SEARCH_TYPE=1, so ACTIVITY is 0 and the
        // plain vehicle path is used.
        SEARCH_TYPE = getIntent().getExtras().getInt("SEARCH_TYPE");
        ACTIVITY = getIntent().getExtras().getInt("ACTIVITY");
        
        listView = (ListView)findViewById(R.id.list);
        
        // The request is asynchronous. The list stays empty until messageServer runs, and a search
        // typed before then finds list null and changes nothing.
        load();

        ((LinearLayout)findViewById(R.id.headerLeftLL)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        searchET = (EditText)findViewById(R.id.searchET);
        
        if (SEARCH_TYPE == 1) {
        	searchET.setHint("Search Vehicle");
        } else {
        	searchET.setHint("Search Asset");
        }
        
        searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (SEARCH_TYPE == 1) {
					if(ACTIVITY == 3) {
						PencarianDataPicture pencarianDataPicture = new PencarianDataPicture(context, searchET.getText().toString());
						pencarianDataPicture.execute();
					} else {
						PencarianData pencarianData = new PencarianData(context, searchET.getText().toString());
						pencarianData.execute();
					}
				} else {
					PencarianDataPolygon pencarianDataPolygon = new PencarianDataPolygon(context, searchET.getText().toString());
					pencarianDataPolygon.execute();
				}
			}
		});
    }
    
    @Override
    protected void onDestroy() { 
      super.onDestroy();
      // Stops both providers so the listener no longer receives fixes once the activity is gone.
      locationManager.removeUpdates(locationListener);  
    }
    
    /**
     * Chooses the endpoint by SEARCH_TYPE and appends the stored USERNAME preference. server comes
     * from BaseActivity and delivers its reply through messageServer; a failure to start the
     * request is reported through error.
     */
    private void load() {
		try{
			if (SEARCH_TYPE == 1) {
				server.setUrl("https://fleettrack.example/android/getVehicle/userid/"+Util.getStringPreference(this, "USERNAME"));
			} else {
				server.setUrl("https://fleettrack.example/android/getvehiclegeofs/userid/"+Util.getStringPreference(this, "USERNAME"));
			}
			server.requestJSONObject(null);
		}catch(Exception e){
			error(e.getMessage());
		}
	}
    
	@Override
	public void messageServer(String json) {
		try{
    
			list = new JSONArray(json);
			// Despite the tag, the whole raw reply is logged, not its size.
			Log.i("JSONARRAY SIZE", json);
			if (SEARCH_TYPE == 1) {
				listView.invalidate();
				if(ACTIVITY == 3) {
					adapterviewpicture = new VehicleAdapterviewpicture(this, list, this);
					listView.setAdapter(adapterviewpicture);
				} else {
					adapter = new VehicleAdapter(this, list, this);
					listView.setAdapter(adapter);
				}
			} else {
				listView.invalidate();
				polygonAdapter = new PolygonAdapter(this, list, this);
				listView.setAdapter(polygonAdapter);
			}
    
		}catch(Exception e){
			e.printStackTrace();
			error(e.getMessage());
		}
	}

	//LISTENER
	@Override
	public void mapEvent(JSONObject obj) {
		try{
			
			if(location != null){
		       String url = "http://maps.google.com/maps/?q="+ obj.getString("LastLat") +","+ obj.getString("LastLon");
			   Intent navigation = new Intent(Intent.ACTION_VIEW, 
					   Uri.parse(url)); 
			   // Targets the Google Maps activity by class name. If that app is absent,
			   // startActivity throws, and the catch below passes the message to error.
			   navigation.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"); 
			   startActivity(navigation); 
		   }else{
			   info("Lokasi anda belum ditemukan!");
		   }
		
		}catch(Exception e){
			
			error(e.getMessage());
		}
		
	}

	/**
	 * Filters vehicles for the plain VehicleAdapter. The constructor shows a non-cancelable
	 * progress dialog, so the task must be created on the UI thread, and only onPostExecute
	 * dismisses it.
	 */
	class PencarianData extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private String query;

        public PencarianData(Context context, String query) {
            this.query = query;

            progressDialog = new ProgressDialog(context, R.style.StyledDialog);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pencarian Data...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Result protocol for onPostExecute: null when list is not loaded, "error" on any
            // exception, the whole list for a blank query, or otherwise the pruned tree.
            JSONArray temp = new JSONArray();
            String output = null;
            
            try {
            	if(list != null){   
            		// Empties the adapter set in messageServer; onPostExecute then replaces the
            		// adapter with a new one built from the result.
            		adapter.clear();
            		// A null, empty or all-space query skips filtering and returns the full list
            		// unchanged.
            		if(query != null && !query.trim().equals("")){
            			for(int i = 0;i < list.length() ; i++){	            		
            				JSONArray subdiv = new JSONArray();
            				JSONObject division = list.getJSONObject(i);
            				JSONArray arraySubdiv = division.getJSONArray("SubDivision");
            				for(int j = 0; j < arraySubdiv.length(); j++){
            					JSONArray vehicle = new JSONArray();
            					JSONObject subdivision = arraySubdiv.getJSONObject(j);
            					JSONArray vehicles = subdivision.getJSONArray("Vehicle");
            					for(int k = 0; k < vehicles.length(); k++){
            						JSONObject data = vehicles.getJSONObject(k);
            						// Both sides are trimmed and lower-cased before the substring
            						// test. For example, query " B12 " becomes "b12" and matches
            						// Nopol "XB123" ("xb123"). A vehicle without Nopol throws, and
            						// the whole search then yields "error".
            						if(data.getString("Nopol").trim().toLowerCase().indexOf(query.trim().toLowerCase()) != -1){
            							vehicle.put(data);
            						}
            					}
            					// Subdivisions with no matching vehicle are dropped, and a
            					// division is kept only if at least one subdivision survives. The
            					// result holds only paths that lead to matches.
            					if(vehicle.length() > 0){
            						// Only the ID, the name and the filtered Vehicle array are
            						// copied into the new node. Other keys of the source
            						// subdivision are not carried over, while the matched vehicle
            						// objects are kept whole.
            						JSONObject vehicleArr = new JSONObject();
            						vehicleArr.put("SubDivisionID", subdivision.getString("SubDivisionID"));
            						vehicleArr.put("SubDivisionName", subdivision.getString("SubDivisionName"));
            						vehicleArr.put("Vehicle", vehicle);
            						subdiv.put(vehicleArr);
            					}
            				}
            				if(subdiv.length() > 0){
            					JSONObject subdivisionArr = new JSONObject();
            					subdivisionArr.put("DivisionID", division.getString("DivisionID"));
            					subdivisionArr.put("DivisionName", division.getString("DivisionName"));
            					subdivisionArr.put("SubDivision", subdiv);
            					temp.put(subdivisionArr);
            				}
            			}
            			output = temp.toString();
            		}else{
            			output = list.toString();
            		}
            	}
                       
            } catch (Exception e) {
            	e.printStackTrace();
                output = "error";
            }
            return output;
        }

        @Override
        protected void onPostExecute(String json) {          
            // Dismissed before any check, so the dialog closes on every outcome. A null or "error"
            // result leaves the current list on screen.
            progressDialog.dismiss();
            // null when the vehicle list has not been loaded yet
            if(json != null && !json.equals("error")){
				try {
					JSONArray jsonArray = new JSONArray(json);
					listView.invalidate();
					VehicleAdapter vehicleAdapter = new VehicleAdapter(SearchVechileActivity.this, jsonArray, SearchVechileActivity.this);
					listView.setAdapter(vehicleAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}                
            }
            super.onPostExecute(json);
        }
	}
	
	/**
	 * Same filter as PencarianData, but it clears the picture adapter and installs a new
	 * VehicleAdapterviewpicture. It is used when SEARCH_TYPE is 1 and ACTIVITY is 3.
	 */
	class PencarianDataPicture extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private String query;

        public PencarianDataPicture(Context context, String query) {
            this.query = query;

            progressDialog = new ProgressDialog(context, R.style.StyledDialog);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pencarian Data...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONArray temp = new JSONArray();
            String output = null;
            
            try {
            	if(list != null){   
            		// This is the adapter messageServer created for the ACTIVITY 3 case.
            		adapterviewpicture.clear();
            		if(query != null && !query.trim().equals("")){
            			for(int i = 0;i < list.length() ; i++){	            		
            				JSONArray subdiv = new JSONArray();
            				JSONObject division = list.getJSONObject(i);
            				JSONArray arraySubdiv = division.getJSONArray("SubDivision");
            				for(int j = 0; j < arraySubdiv.length(); j++){
            					JSONArray vehicle = new JSONArray();
            					JSONObject subdivision = arraySubdiv.getJSONObject(j);
            					JSONArray vehicles = subdivision.getJSONArray("Vehicle");
            					for(int k = 0; k < vehicles.length(); k++){
            						JSONObject data = vehicles.getJSONObject(k);
            						// Same trimmed, case-insensitive substring match on Nopol as
            						// in PencarianData.
            						if(data.getString("Nopol").trim().toLowerCase().indexOf(query.trim().toLowerCase()) != -1){
            							vehicle.put(data);
            						}
            					}
            					if(vehicle.length() > 0){
            						JSONObject vehicleArr = new JSONObject();
            						vehicleArr.put("SubDivisionID", subdivision.getString("SubDivisionID"));
            						vehicleArr.put("SubDivisionName", subdivision.getString("SubDivisionName"));
            						vehicleArr.put("Vehicle", vehicle);
            						subdiv.put(vehicleArr);
            					}
            				}
            				if(subdiv.length() > 0){
            					JSONObject subdivisionArr = new JSONObject();
            					subdivisionArr.put("DivisionID", division.getString("DivisionID"));
            					subdivisionArr.put("DivisionName", division.getString("DivisionName"));
            					subdivisionArr.put("SubDivision", subdiv);
            					temp.put(subdivisionArr);
            				}
            			}
            			output = temp.toString();
            		}else{
            			output = list.toString();
            		}
            	}
                       
            } catch (Exception e) {
            	e.printStackTrace();
                output = "error";
            }
            return output;
        }

        @Override
        protected void onPostExecute(String json) {          
            progressDialog.dismiss();
            // null when the vehicle list has not been loaded yet
            if(json != null && !json.equals("error")){
				try {
					JSONArray jsonArray = new JSONArray(json);
					listView.invalidate();
					VehicleAdapterviewpicture pictureAdapter = new VehicleAdapterviewpicture(SearchVechileActivity.this, jsonArray, SearchVechileActivity.this);
					listView.setAdapter(pictureAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}                
            }
            super.onPostExecute(json);
        }
	}
	
	/**
	 * Filters the geofence tree, one level deeper than the vehicle tasks: division, then
	 * subdivision, then Geofence, then Vehicle. Its dialog uses the default style.
	 */
	class PencarianDataPolygon extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private String query;

        public PencarianDataPolygon(Context context, String query) {
            this.query = query;

            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pencarian Data...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONArray temp = new JSONArray();
            String output = null;
            
            try {
            	if(list != null){   
            		polygonAdapter.clear();
            		if(query != null && !query.trim().equals("")){
            			for(int i = 0;i < list.length() ; i++){	            		
            				JSONArray subdiv = new JSONArray();
            				JSONObject division = list.getJSONObject(i);
            				JSONArray arraySubdiv = division.getJSONArray("SubDivision");
            				for(int j = 0; j < arraySubdiv.length(); j++){
            					JSONArray vehicle = new JSONArray();
            					JSONObject subdivision = arraySubdiv.getJSONObject(j);
            					// Despite the variable name, these entries are geofences, each
            					// holding its own Vehicle array.
            					JSONArray vehicles = subdivision.getJSONArray("Geofence");
            					for(int k = 0; k < vehicles.length(); k++){
            						JSONArray vehicleList = new JSONArray();
            						JSONObject vehicleData = vehicles.getJSONObject(k);
            						JSONArray vehicleArray = vehicleData.getJSONArray("Vehicle");
            						for(int l = 0; l < vehicleArray.length(); l++){	            	
            							JSONObject data = vehicleArray.getJSONObject(l);
            							if(data.getString("Nopol").trim().toLowerCase().indexOf(query.trim().toLowerCase()) != -1){
            								vehicleList.put(data);
            							}
            						}
            						// A geofence is kept only with at least one match, and is
            						// rebuilt with just GeofenceName and the matched vehicles.
            						// Empty subdivisions and divisions are then pruned as in the
            						// vehicle tasks.
            						if(vehicleList.length() > 0){
            							JSONObject vehicleAdd =  new JSONObject();
            							vehicleAdd.put("GeofenceName", vehicleData.getString("GeofenceName"));
                						vehicleAdd.put("Vehicle", vehicleList);
                						vehicle.put(vehicleAdd);
                					}
            					}
            					if(vehicle.length() > 0){
            						JSONObject vehicleArr = new JSONObject();
            						vehicleArr.put("SubDivisionID", subdivision.getString("SubDivisionID"));
            						vehicleArr.put("SubDivisionName", subdivision.getString("SubDivisionName"));
            						vehicleArr.put("Geofence", vehicle);
            						subdiv.put(vehicleArr);
            					}
            				}
            				if(subdiv.length() > 0){
            					JSONObject subdivisionArr = new JSONObject();
            					subdivisionArr.put("DivisionID", division.getString("DivisionID"));
            					subdivisionArr.put("DivisionName", division.getString("DivisionName"));
            					subdivisionArr.put("SubDivision", subdiv);
            					temp.put(subdivisionArr);
            				}
            			}
            			output = temp.toString();
            		}else{
            			output = list.toString();
            		}
            	}
                       
            } catch (Exception e) {
            	e.printStackTrace();
                output = "error";
            }
            return output;
        }

        @Override
        protected void onPostExecute(String json) {          
            // As in the other tasks, a null or "error" result keeps the current adapter.
            progressDialog.dismiss();
            // null when the vehicle list has not been loaded yet
            if(json != null && !json.equals("error")){
				try {
					JSONArray jsonArray = new JSONArray(json);
					listView.invalidate();
					PolygonAdapter polygonAdapter = new PolygonAdapter(SearchVechileActivity.this, jsonArray, SearchVechileActivity.this);
					listView.setAdapter(polygonAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}                
            }
        }
	}

	/**
	 * There is no paging here: the offset is ignored, and getNewJSONArray returns null instead of
	 * the loaded list.
	 */
	@Override
	public void loadData(int offset) {
	}

	@Override
	public JSONArray getNewJSONArray() {
		return null;
	}
}
