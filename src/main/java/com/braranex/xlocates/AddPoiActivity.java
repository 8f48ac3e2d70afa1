/*
 * Lets the user create a point of interest and send it as JSON to a remote endpoint. An intent
 * extra picks one of two modes. In vehicle mode the coordinates and address come from the intent.
 * Otherwise it asks Play Services to check the device location settings, listens to the GPS and
 * network providers, and keeps the newest fix. The POI-type spinner is filled from a JSON list
 * kept in preferences. The header buttons either close the screen or run save(), and a JSON reply
 * whose Result is INSERT_OK shows the server's message and closes the screen.
 */
package com.braranex.xlocates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.braranex.xlocates.adapter.ComboAdapter;
import com.braranex.xlocates.model.ComboModel;
import com.braranex.xlocates.util.OkListener;
import com.braranex.xlocates.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPoiActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener
{
	private ComboAdapter adapter;
	private Context context;
	private LocationManager locationManager;
	
	/**
	 * Newest fix written by locationListener and read by save(). It stays null until a provider
	 * reports, so in GPS mode saving is refused until then.
	 */
	private Location location;
	/**
	 * Raw coordinate strings from the intent extras in vehicle mode, sent to the server unchanged
	 * without parsing.
	 */
	String lastLat;
	String lastLong;
	String Lokasi;
	
	LocationRequest mLocationRequestHigh;
    private GoogleApiClient mGoogleApiClient;
    private static final int GPS_ENABLE_REQUEST = 0x1001;
    
    private AlertDialog mGPSDialog;
    private boolean isAddPOIbasedVehicle; //if true, gps will no active
    private boolean isGPSon;
	EditText PoiName, PoiAddress, PoiPhone, PoiDesc;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_poi);
		context			= this;
		
		// A true "isDetail" extra selects vehicle mode, and then no GoogleApiClient is built.
		isAddPOIbasedVehicle = this.getIntent().getBooleanExtra("isDetail", false);
		if(mGoogleApiClient == null && isAddPOIbasedVehicle == false) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
			mGoogleApiClient.connect();
			
	        // High-accuracy request with a 30 second interval and a 5 second fastest interval. It
	        // is used only to check the device settings; the fixes themselves come from
	        // LocationManager below.
	        LocationRequest locationRequest = LocationRequest.create();
	        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	        locationRequest.setInterval(30 * 1000);
	        locationRequest.setFastestInterval(5 * 1000);
	        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
	            .addLocationRequest(locationRequest);
	
			// lets the settings dialog be shown even if location was switched off before
			builder.setAlwaysShow(true);
	
			PendingResult<LocationSettingsResult> result =
			        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			    @Override
			    public void onResult(LocationSettingsResult result) {
			        final Status status = result.getStatus();
			        final LocationSettingsStates state = result.getLocationSettingsStates();
			        // SUCCESS needs no action. RESOLUTION_REQUIRED opens the system dialog, and
			        // any other status code is ignored.
			        switch (status.getStatusCode()) {
			            case LocationSettingsStatusCodes.SUCCESS:
			                break;
			            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
			                try {
			                    // Show the dialog by calling startResolutionForResult(), and check the result
			                    // in onActivityResult().
			                    status.startResolutionForResult(AddPoiActivity.this, 1000);
			                } catch (IntentSender.SendIntentException e) {
			                }
			
			                break;
			        }
			    }
			});
		}
		
		// Spinner choices come from the cached POI-type list. If parsing fails, the list holds
		// whatever was read before the failure.
		adapter  		= new ComboAdapter (context,getListPoiType());
		adapter.setNotifyOnChange(true);
		Spinner s = (Spinner) findViewById(R.id.PoiType);
	    s.setAdapter(adapter);
	    
	    locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		    try {
				// Updates are registered only if fine or coarse permission is already granted.
				// Without either, location stays null and GPS-mode saves are blocked.
				if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
								== PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
								== PackageManager.PERMISSION_GRANTED) {
				// A zero minimum time and zero minimum distance pass on every fix. GPS and network
				// both feed the same listener, so whichever reports last wins.
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,
		                                   0,
		                                   0,
		                                   locationListener);
				
				locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,
                        0,
                        0,
                        locationListener);
				}
		    }
			 catch (Exception ex) {
				 Util.Toast(this, ex.getMessage());
			 }
	    ((LinearLayout) findViewById(R.id.headerLeftLL)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	    ((LinearLayout) findViewById(R.id.headerRight1LL)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					 save();
			}
		});
	    this.PoiName    	= (EditText)findViewById(R.id.PoiName);
	    this.PoiAddress 	= (EditText)findViewById(R.id.PoiAddress);
	    this.PoiPhone 		= (EditText)findViewById(R.id.PoiPhone);
	    this.PoiDesc		= (EditText)findViewById(R.id.PoiDesc);
	    
	    // The intent's "Lot" extra holds the longitude, paired with "Lat".
	    if(isAddPOIbasedVehicle){
			lastLat = this.getIntent().getStringExtra("Lat");
			lastLong = this.getIntent().getStringExtra("Lot");
			Lokasi  = this.getIntent().getStringExtra("Lokasi");
			PoiAddress.setText(Lokasi);

	    }
	    else
	    	PoiAddress.setText(null);
	}
	    
	    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters both provider subscriptions made in onCreate, so the activity stops
		// receiving fixes after it is destroyed.
		locationManager.removeUpdates(locationListener);
		
	}
	
	/**
	 * The provider enable and disable toasts appear only in GPS mode and only for the GPS
	 * provider.
	 */
	private LocationListener locationListener=new LocationListener() {
		public void onLocationChanged(Location location) {
			AddPoiActivity.this.location = location;
		}
		public void onProviderDisabled(String provider) {
			if(!isAddPOIbasedVehicle)
				if(provider.equals(LocationManager.GPS_PROVIDER))
					Toast.makeText(context, "Nyalakan GPS Anda untuk Add POI", Toast.LENGTH_SHORT).show();
		}
		public void onProviderEnabled(String provider) {
			if(!isAddPOIbasedVehicle)
				if(provider.equals(LocationManager.GPS_PROVIDER))
					Toast.makeText(context, "Service GPS sudah menyala", Toast.LENGTH_SHORT).show();
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Parses the "POITYPE" preference as an array of objects with PoiId and PoiName. For example,
	 * [{"PoiId":"3","PoiName":"Hotel"}] gives one ComboModel("3","Hotel").
	 */
	private List<ComboModel> getListPoiType() {
		List<ComboModel> rows 	= new ArrayList<ComboModel>();
        String listPoiType  	= Util.getStringPreference(this, "POITYPE");
        try {
	        JSONArray rs = new JSONArray(listPoiType);
	        for(int i=0; i<rs.length();i++) {
	        	 JSONObject obj = rs.getJSONObject(i);
	        	 rows.add(new ComboModel(obj.getString("PoiId"), obj.getString("PoiName")));
	        }
        }
        catch(Exception ex) {
        	// A missing key or malformed JSON stops the loop. The error is reported, and the rows
        	// parsed so far are still returned.
        	error(ex.getMessage());
        }
		return rows;
	}

	private void save() 
	{
		try {
			// The checks run in order: name, then address, then a fix in GPS mode only. Vehicle
			// mode skips the location check because its coordinates come from the intent.
			if(((EditText)findViewById(R.id.PoiName)).getText().length()==0)
				info("Nama dan alamat harus diisi ");
			else if(((EditText)findViewById(R.id.PoiAddress)).getText().length()==0)
				info("Nama dan alamat harus diisi ");
			else if(!isAddPOIbasedVehicle && location==null)
				info("Nyalakan GPS anda untuk menambahkan POI");
			else {
				JSONObject json = new JSONObject();
				json.put("PoiName"		, ((EditText)findViewById(R.id.PoiName)).getText().toString());
				json.put("PoiAddress"	, ((EditText)findViewById(R.id.PoiAddress)).getText().toString());
				json.put("PoiPhone"		, ((EditText)findViewById(R.id.PoiPhone)).getText().toString());
				json.put("PoiDesc", ((EditText)findViewById(R.id.PoiDesc)).getText().toString());
				json.put("PoiType"		, ((Spinner) findViewById(R.id.PoiType)).getSelectedItem().toString());
				json.put("UserID"		, Util.getStringPreference(this, "USERNAME"));
				// Vehicle mode sends the intent strings. GPS mode sends numeric values from the
				// latest fix.
				if(isAddPOIbasedVehicle){
					json.put("GeoLong"		, lastLong);
					json.put("GeoLat"		, lastLat);
				}
				else{
					// The null branch cannot be reached here because the check above already
					// requires a fix in this mode.
					json.put("GeoLong"		, location==null?0:location.getLongitude());
					json.put("GeoLat"		, location==null?0:location.getLatitude());
				}
				// The URL is set before each request, and the reply is handled by messageJson.
				server.setUrl("https://poi-server.example/android/postpoi");
				server.requestJSONObject(json);
			}
		} catch(Exception ex) {
			error(ex.getMessage());
		}
	}

	@Override
	public void messageJson(JSONObject json) {
		try {
			// Only a Result of exactly INSERT_OK counts as success. The screen closes when the
			// user confirms the dialog. A missing Result key throws and is reported through
			// error().
			if(json.getString("Result").equals("INSERT_OK")) {
				Util.okeDialog(this, "Info", json.getString("Message"), new OkListener() {
					@Override
					public void onDialogOk() {
						finish();
					}
				});
			} else {
				info("Data gagal disimpan!");	
			}
		} catch(Exception ex) {
			error(ex.getMessage());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try{
			// Pairs with the disconnect in onStop, so the client reconnects each time the activity
			// becomes visible.
			mGoogleApiClient.connect();
		}
		catch (Exception e) {
		e.printStackTrace();
		}


	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Matches the request code passed to startResolutionForResult in onCreate.
		case 1000:
		if (resultCode == Activity.RESULT_OK) {
		String result=data.getStringExtra("result");
		// Reconnects after the user accepts the location-settings dialog.
		mGoogleApiClient.connect();
		Log.w(result, " HASIL");

		} else if (resultCode == Activity.RESULT_CANCELED) {

		Toast.makeText( context,  "Nyalakan GPS anda untuk menambahkan POI", Toast.LENGTH_SHORT).show();
		}
		break;
		default:
		break;
		}
	}
	/**
	 * These empty bodies exist only to satisfy the GoogleApiClient callback interfaces. Connection
	 * state is not used anywhere else.
	 */
	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
}
