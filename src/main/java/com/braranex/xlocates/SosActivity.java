/*
 * Shows the SOS vehicle list as a single ViewPager page holding a FragmentListVehicle. Data is
 * fetched only when load runs, either from the header refresh control or through loadData.
 * messageServer stores the parsed array in list and asks the fragment to refresh, and
 * getNewJSONArray hands that array out. Location updates only gate mapEvent, which opens an item's
 * last position in the maps app.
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
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.braranex.xlocates.adapter.PoiMapListener;
import com.braranex.xlocates.adapter.VehicleAdapter;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SosActivity extends BaseActivity implements PoiMapListener{
	private Context context;
    private LocationManager locationManager;
	/**
	 * Latest fix from either provider. It is null until the first callback, and mapEvent refuses
	 * to open the map while it is null.
	 */
	private Location location;
	/**
	 * Latest parsed reply. It stays null until the first response, which is what getNewJSONArray
	 * returns before then.
	 */
	private JSONArray list;
	private VehicleAdapter adapter;
	private String CAPT;
	FragmentListVehicle fragmentListVehicle;
	ViewPager viewPager;
	ViewPagerAdapter pagerAdapter;
	
	private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            SosActivity.this.location = location;
        }
        public void onProviderDisabled(String arg0) {}
        public void onProviderEnabled(String arg0) {}
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listvehiclebypool);        
        context = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
        	// Zero time and distance thresholds request every update. A failure such as missing
        	// permission is shown as a toast instead of ending onCreate.
        	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0l, 0f, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0l, 0f, locationListener);
        } catch(Exception e) {
        	Util.Toast(this, e.getMessage());
        }
        
        if (Util.getStringPreference(this, "Type").equals("0")) {
			CAPT = "Vehicle";
		} else {
			CAPT = "Asset";
		}
        CAPT = "SOS";
        ((TextView)findViewById(R.id.txt_title)).setText(CAPT.toUpperCase());
        viewPager = (ViewPager) findViewById(R.id.viewpager_vehicle);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        fragmentListVehicle = FragmentListVehicle.newInstance();
        // after a restart the pager shows the fragment the fragment manager restored
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentListVehicle) fragmentListVehicle = (FragmentListVehicle) fragment;
        }
        // There is only one page, titled from CAPT plus " By Pool".
        pagerAdapter.addFragment(fragmentListVehicle, CAPT + " By Pool");
		viewPager.setAdapter(pagerAdapter);
        
        LinearLayout headerRight2LL = (LinearLayout)findViewById(R.id.headerRight2LL);
        headerRight2LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offset 0 is passed, but load does not use it.
				load(0);
			}
		});
        
        ((LinearLayout)findViewById(R.id.headerLeftLL)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        LinearLayout searchLL = (LinearLayout)findViewById(R.id.headerRight1LL);
        // The control is hidden. If it were shown, its intent would set only SEARCH_TYPE=1, so the
        // search screen would read ACTIVITY as 0 and use the plain vehicle adapter.
        searchLL.setVisibility(View.GONE);
        searchLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent( context, SearchVechileActivity.class);
	        	intent.putExtra("SEARCH_TYPE", 1);
		        startActivity(intent);
			}
		});
    }
    
    @Override
    protected void onDestroy() { 
      super.onDestroy();
      locationManager.removeUpdates(locationListener);  
    }
    
    /**
     * The offset has no effect on the request, which always asks for the full SOS list for the
     * stored USERNAME.
     */
    private void load(int offset) {
		try{
			server.setUrl("https://fleettrack.example/android/getVehiclesos/userid/"+Util.getStringPreference(this, "USERNAME"));
			server.requestJSONObject(null);
		}catch(Exception e){
			error(e.getMessage());
		}
	}
    
	@Override
	public void messageServer(String json) {
		try{
    
			list = new JSONArray(json);
			Log.i("ONPAGE", "REFRESH VEHICLE CALLED");
			fragmentListVehicle.refresh();
		}catch(Exception e){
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
	 * Unlike the search tasks elsewhere, this one adds matches straight into adapter and returns
	 * null on success or the exception message on failure. A blank query re-adds every division
	 * unfiltered.
	 */
	class PencarianData extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog;
        private String query;

        public PencarianData(Context context, String query) {
            this.query = query;

            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pencarian Data...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
        	String result = null;
            try {
            	if(list != null){   
            		adapter.clear();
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
            						// Trimmed, case-insensitive substring match on Nopol.
            						// Subdivisions and divisions without matches are pruned below.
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
            					adapter.add(subdivisionArr);
            				}
            			}
            		}else{
            			for(int i = 0;i < list.length() ; i++){	
            				JSONObject division = list.getJSONObject(i);            	
            				adapter.add(division);
            			}
            		}
            	}
                       
            } catch (Exception e) {
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String json) {          
            progressDialog.dismiss();            
            // Whether the search succeeded or failed, the adapter is told its data changed.
            adapter.notifyDataSetChanged();
            super.onPostExecute(json);
        }
	}

    /**
     * items and titles are parallel lists that addFragment keeps aligned by index. Pages are added
     * before setAdapter in onCreate; adding one after that would need notifyDataSetChanged before
     * the pager sees it.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
		ArrayList<Fragment> items = new ArrayList<Fragment>();
		ArrayList<String> titles = new ArrayList<String>();

		public void addFragment(Fragment fragment, String title) {
			items.add(fragment);
			titles.add(title);
		}

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return items.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}
	}
	/**
	 * Returns the array set by messageServer, or null before the first reply.
	 */
	@Override
	public JSONArray getNewJSONArray() {
		return list;
	}

	@Override
	public void loadData(int offset) {
		load(offset);
		
	}
}
