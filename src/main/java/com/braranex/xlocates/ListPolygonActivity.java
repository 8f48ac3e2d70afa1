/*
 * Lists the user's divisions with their geofences and vehicles from the server, and can open a map
 * at an item's last reported position. onCreate starts location updates when a location permission
 * is granted, wires the header buttons and calls load(). messageServer() parses the reply into the
 * list field and puts every entry into the adapter. mapEvent() only goes on once the listener has
 * stored some device fix. The nested PencarianData task filters the same list by the Nopol field
 * and rebuilds the adapter from pruned copies.
 */
package com.braranex.xlocates;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.braranex.xlocates.adapter.PolygonAdapter;
import com.braranex.xlocates.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListPolygonActivity extends BaseActivity {
    private PolygonAdapter adapter;

    private JSONArray list;

    private Context context;

    private LocationManager locationManager;

    /**
     * Latest fix from either provider, null until the first update arrives.
     */
    private Location location;

    /**
     * Each update replaces the stored fix, so the newest reading wins whichever provider sent it;
     * the status callbacks do nothing.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ListPolygonActivity.this.location=location;
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list_polygon);
        context = this;

        //GPS
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Updates are requested only when fine or coarse permission is already granted;
            // otherwise location stays null and mapEvent only shows an info message.
            if (ActivityCompat.checkSelfPermission(ListPolygonActivity.this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    ||
                    ActivityCompat.checkSelfPermission(ListPolygonActivity.this,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Time and distance thresholds of 0 ask for every update. If this first request
                // throws, the network request below is skipped and the message is toasted.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
            }
        }catch (Exception e){
            Util.Toast(this,e.getMessage());
        }


        final ListView listView = (ListView) findViewById(R.id.list);
        // Starts empty so the list is on screen before the reply fills it.
        adapter = new PolygonAdapter(this, new JSONArray(), null);
        listView.setAdapter(adapter);
        load();

        LinearLayout hd2 = (LinearLayout) findViewById(R.id.headerRight2LL);
        hd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load();
            }
        });

        LinearLayout hd = (LinearLayout) findViewById(R.id.headerLeftLL);
        hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout hd1 = (LinearLayout) findViewById(R.id.headerRight1LL);
        hd1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search type 2 is the polygon search, the same value ListVehicleActivity sends
                // from its polygon tab.
                startActivity(new Intent(context, SearchVechileActivity.class).putExtra("SEARCH_TYPE", 2));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates so the listener, which writes into this activity, receives no more fixes
        // once it is destroyed.
        this.locationManager.removeUpdates(locationListener);
    }

    private void load() {
        try {
            server.setUrl("https://fleet-tracker.example/android/getvehiclegeofs/userid/"+ Util.getStringPreference(this, "USERNAME"));
            server.requestJSONObject(null);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    @Override
    public void messageServer(String response) {
        try {
            // Parsed before clear() runs, so a reply that is not a JSON array is reported through
            // error() and the old rows stay.
            this.list = new JSONArray(response);
            Log.i("---cek----",String.valueOf(this.list));
            adapter.clear();
            // Every entry is added without filtering.
            for (int x = 0; x < list.length(); x++) {
                adapter.add(list.getJSONObject(x));
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            error(e.getMessage());
        }
    }
    public void mapEvent(JSONObject data) {
        try {
            // The map query uses the item's LastLat and LastLon, not the device fix; the fix only
            // has to exist.
            if (location!=null) {
                String uri = "http://maps.google.com/maps/?q=" + data.getString("LastLat") + "," + data.getString("LastLon");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // Targets one maps activity by class name; if it cannot be started, the exception
                // reaches the catch below and is reported through error().
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }else
                info("Lokasi anda belum ditemukan!");
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    /**
     * Runs a Nopol search over the loaded list: the constructor shows a non-cancelable progress
     * dialog on the calling thread, doInBackground rebuilds the adapter, and onPostExecute closes
     * the dialog and refreshes the view.
     */
    class PencarianData extends AsyncTask<Void, Void, String> {
        private String query;
        private ProgressDialog progressDialog;
        public PencarianData(Context context, String query){
            this.query=query;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(5);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pencarian Data...");
            progressDialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                // With no list loaded nothing changes and the task only closes its dialog.
                if (list != null) {
                    adapter.clear();
                    if (query == null || query.trim().equals("")) { //untuk pencarian empty string
                        for (int x = 0; x < list.length(); x++) { //untuk pencarian empty string
                            JSONObject daftarPolygon = list.getJSONObject(x);
                            adapter.add(daftarPolygon); //add the whole list
                        }
                    } else {
                        // Walks the Division, SubDivision, Geofence and Vehicle levels and builds
                        // pruned copies that keep only each level's ID and name fields plus the
                        // matches. A level left empty is dropped, so a division appears only if at
                        // least one vehicle under it matched.
                        for (int x = 0; x < list.length(); x++) {
                            JSONArray subDivision=new JSONArray();
                            JSONObject DEVISION_ITEM = list.getJSONObject(x);
                            JSONArray array = DEVISION_ITEM.getJSONArray("SubDivision");
                            for (int y = 0; y < array.length(); y++) {
                                JSONArray fence=new JSONArray();
                                JSONObject SUBDEVISION_ITEM = array.getJSONObject(y);
                                JSONArray array_geofencing=SUBDEVISION_ITEM.getJSONArray("Geofence");
                                for (int i1=0;i1<array_geofencing.length();i1++){
                                    JSONArray vehicle=new JSONArray();
                                    JSONObject GEOFENCE_ITEM=array_geofencing.getJSONObject(i1);
                                    JSONArray array_vehicle=GEOFENCE_ITEM.getJSONArray("Vehicle");
                                    for (int i2=0;i2<array_vehicle.length();i2++){
                                        JSONObject vehicle_item=array_vehicle.getJSONObject(i2);
                                        String nopol = vehicle_item.getString("Nopol");
                                        // Case-insensitive substring match after trimming: query "
                                        // b 12 " becomes "b 12" and matches Nopol "B 1234 XY"
                                        // because "b 1234 xy" contains it.
                                        if (nopol.trim().toLowerCase().indexOf(query.trim().toLowerCase()) != -1) {
                                            vehicle.put(vehicle_item);
                                        }
                                    }
                                    if(vehicle.length()>0){
                                    JSONObject poly = new JSONObject();
                                    poly.put("GeofenceName",GEOFENCE_ITEM.getString("GeofenceName"));
                                    poly.put("Vehicle",vehicle);
                                    fence.put(poly);
                                    }
                                }
                                if(fence.length()>0){
                                    JSONObject geo = new JSONObject();
                                    geo.put("SubDivisionID",SUBDEVISION_ITEM.getString("SubDivisionID"));
                                    geo.put("SubDivisionName",SUBDEVISION_ITEM.getString("SubDivisionName"));
                                    geo.put("Geofence",fence);
                                    subDivision.put(geo);
                                }
                            }

                                if(subDivision.length()>0){
                                    JSONObject div = new JSONObject();
                                    div.put("DivisionID",DEVISION_ITEM.getString("DivisionID"));
                                    div.put("DivisionName",DEVISION_ITEM.getString("DivisionName"));
                                    div.put("SubDivision",subDivision);
                                    adapter.add(div);
                                }
                        }
                    }
                }
            }catch (Exception e){
                // A missing key or wrong type anywhere stops the whole search, and divisions
                // already added stay in the adapter; onPostExecute does not display the returned
                // message.
                return e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String test) {
            progressDialog.dismiss();
            adapter.notifyDataSetChanged();
            super.onPostExecute(test);
        }
    }
}
