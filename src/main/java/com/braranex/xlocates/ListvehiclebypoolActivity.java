/*
 * Shows a list of vehicles or assets in a one-page view pager and keeps the device's latest
 * location fix for map requests. Pressing refresh, or calling loadData, sends a per-user request
 * through the inherited server object. messageServer parses a reply into the shared list array and
 * asks the pager fragment to refresh, and getNewJSONArray hands out that same array. PencarianData
 * filters list by plate text into the adapter, and mapEvent opens a vehicle's last position in
 * Google Maps. The location listener registered in onCreate is removed in onDestroy.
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

public class ListvehiclebypoolActivity extends BaseActivity implements PoiMapListener {

	/**
	 * Division tree from the last parsed reply: each element has DivisionID, DivisionName and a
	 * SubDivision array whose entries hold a Vehicle array. It stays null until a reply parses.
	 */
	private JSONArray list;
	private VehicleAdapter adapter;
	private Context context;
	private LocationManager locationManager;
	/**
	 * Latest fix from either provider; mapEvent refuses to open the map while this is still null.
	 */
	private Location location;
	private String CAPT;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    FragmentListVehicleViewPicture fragmentListVehicleViewPicture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listvehiclebypool);
		context = this;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// A minimum time and distance of 0 ask for every update. Both providers feed the same
			// listener, so location holds whichever fix arrived last. Any exception here, such as
			// a SecurityException without location permission, is only shown as a toast, and the
			// screen still opens.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		} catch (Exception e) {
			Util.Toast(ListvehiclebypoolActivity.this, e.getMessage());
		}

		// A Type preference of "0" gives the caption "Vehicle"; any other value gives "Asset".
		if (Util.getStringPreference(this, "Type").equals("0"))
			CAPT = "Vehicle";
		else
			CAPT = "Asset";

        viewPager = (ViewPager) findViewById(R.id.viewpager_vehicle);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        fragmentListVehicleViewPicture = FragmentListVehicleViewPicture.newInstance();
        // after a restart the pager shows the fragment the fragment manager restored
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentListVehicleViewPicture) fragmentListVehicleViewPicture = (FragmentListVehicleViewPicture) fragment;
        }
        // Only one page is added, so with Type "0" the pager's single title reads "Vehicle By
        // Pool".
        pagerAdapter.addFragment(fragmentListVehicleViewPicture, CAPT +" By Pool");
        viewPager.setAdapter(pagerAdapter);

        final LinearLayout refresh = (LinearLayout) findViewById(R.id.headerRight2LL);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh always requests from offset 0.
                load(0);
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.headerLeftLL);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout search = (LinearLayout) findViewById(R.id.headerRight1LL);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, SearchVechileActivity.class);
                i.putExtra("SEARCH_TYPE", 1);
                i.putExtra("ACTIVITY", 3);
                startActivity(i);
            }
        });
	}
 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate; without this, the location manager would
		// keep calling into a destroyed activity.
		locationManager.removeUpdates(locationListener);
	}

	/**
	 * Rebuilds the adapter contents from list, keeping only vehicles whose Nopol matches query.
	 */
	class PencarianData extends AsyncTask<Void, Void, String> {

		private String query;
		private ProgressDialog progressDialog;

		/**
		 * Constructing the task immediately shows a non-cancelable progress dialog, so it must be
		 * built on the UI thread; onPostExecute dismisses it.
		 */
		public PencarianData(Context context, String query) {
			this.query = query;
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Pencarian Data...");
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String message = null;
			try {
				// With no reply parsed yet, nothing is cleared or added, and onPostExecute only
				// notifies the adapter.
				if (list != null) {
					adapter.clear();

					// A null, empty or whitespace-only query copies every division unchanged.
					if (query != null && !query.trim().equals("")) {
						for (int x=0;x<list.length();x++){
							JSONArray _Sub=new JSONArray();
							JSONObject divisi 		= list.getJSONObject(x);
							JSONArray Sub 			= divisi.getJSONArray("SubDivision");

							for (int y=0;y<Sub.length();y++) {
								JSONArray vehicles = new JSONArray();
								JSONObject Subdiv = Sub.getJSONObject(y);
								JSONArray vehicle = Subdiv.getJSONArray("Vehicle");

								for (int v = 0; v < vehicle.length(); v++) {
									JSONObject vh = vehicle.getJSONObject(v);
									// Both sides are trimmed and lower-cased before a substring
									// match, so query " ab " matches Nopol "XAB 123".
									if (vh.getString("Nopol").trim().toLowerCase().indexOf(query.trim().toLowerCase())!=-1)
										vehicles.put(vh);
								}

								// Subdivisions with no matching vehicle are dropped, and a
								// division is added only if at least one subdivision survives, so
								// the filtered tree has no empty groups.
								if (vehicles.length() > 0) {
									JSONObject subDivisi 	= new JSONObject();
									subDivisi.put("SubDivisionID", Subdiv.getString("SubDivisionID"));
									subDivisi.put("SubDivisionName",Subdiv.getString("SubDivisionName"));
									subDivisi.put("Vehicle",vehicles);
									_Sub.put(subDivisi);
								}
							}
							if (_Sub.length()>0) {
								JSONObject d = new JSONObject();
								d.put("DivisionID",divisi.getString("DivisionID"));
								d.put("DivisionName",divisi.getString("DivisionName"));
								d.put("SubDivision",_Sub);
								adapter.add(d);
							}
						}
					} else {
						for (int i = 0; i < list.length(); i++) {
							JSONObject object = list.getJSONObject(i);
							adapter.add(object);
						}
					}
				}
			} catch (Exception e) {
				// A JSON error stops filtering partway, leaving the adapter holding only the
				// divisions added before it.
				message = e.getMessage();
			}
			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
			super.onPostExecute(message);
		}
	}

	// LOCATION LISTENER
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			location = loc;
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public void messageServer(String message) {
		try {
			// The reply must be a JSON array. If parsing fails, list keeps its old value, the
			// fragment is not refreshed, and the message goes to error.
			list = new JSONArray(message);//Vehicle
            Log.i("ONPAGE","REFRESH VEHICLE CALLED");
            fragmentListVehicleViewPicture.refresh();
		} catch (Exception e) {
			error(e.getMessage());
		}
	}

	@Override
	public	void 		loadData(int start)	{
		load(start);
	}

    private void load(int start){
        try {
            // The URL ends with the USERNAME preference, so each request is tied to the signed-in
            // user.
            server.setUrl("https://x-locate.example/android/getVehicle/userid/" + Util.getStringPreference(this,"USERNAME"));
            server.requestJSONObject(null);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

	@Override
	public void mapEvent(JSONObject object) {
		try {
			// The map shows the vehicle's LastLat and LastLon, not the device location. location
			// only gates the call, so nothing opens until a first fix has arrived.
			if (location != null) {
				final String geo = "http://maps.google.com/maps/?q=" + object.getString("LastLat") + "," + object.getString("LastLon");
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geo));
				// Pinning the Google Maps activity means a device without that app throws
				// ActivityNotFoundException, which the catch below reports through error.
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				startActivity(intent);
			} else
				info("Lokasi anda belum ditemukan!");
		} catch (Exception e) {
			error(e.getMessage());
		}
	}

	@Override
	public	JSONArray getNewJSONArray() {
		// Returns the field itself, so a caller holding this array keeps the old data after
		// messageServer assigns a new one.
		return list;
	}

	class ViewPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * items and titles are parallel lists that addFragment keeps the same length. getCount
		 * uses items, so getPageTitle has a title for every position the pager asks for.
		 */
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
}
