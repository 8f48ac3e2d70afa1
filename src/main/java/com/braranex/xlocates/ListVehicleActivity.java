/*
 * Shows the user's vehicles or assets in two tabs, one grouped by pool and one by polygon, and
 * feeds both tab fragments through the PoiMapListener methods. Requests from the refresh button
 * and from loadData() both go through load(), which keeps one server request in flight and
 * remembers the last page asked for meanwhile. When a reply arrives, messageServer() stores it in
 * list and refreshes the fragment of the page that asked, and getNewJSONArray() hands that list
 * out. The reply handler and error() both release the pending slot and then start any waiting
 * request.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.braranex.xlocates.adapter.PoiMapListener;
import com.braranex.xlocates.adapter.VehicleAdapter;
import com.braranex.xlocates.util.Util;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListVehicleActivity extends BaseActivity implements PoiMapListener {
    private VehicleAdapter adapter;

    private JSONArray list;

    private Context context;

    FragmentListVehicle fragmentVehicle;
    FragmentListPolygon fragmentPolygon;
    TabLayout tabLayout;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;

    private LocationManager locationManager;

    /**
     * Latest fix from either provider, null until the first update arrives; mapEvent only checks
     * that one is set.
     */
    private Location location;

    /**
     * Each update overwrites the stored fix; the other callbacks do nothing.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            ListVehicleActivity.this.location=location;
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
    /**
     * Caption picked in onCreate from the Type preference and used for the title and both tab
     * titles.
     */
    private String CAPT;
    // 1 = pool page, 2 = polygon page
    private int ONPAGE= 1;
    /**
     * Becomes 1 once the polygon data has first been requested and is never reset.
     */
    private int COUNT=0;
    // page whose list request is pending (0 = none) and page asked for meanwhile: the server
    // connection carries one request at a time
    private int LOADING=0;
    /**
     * Only the latest waiting page is kept: asking for page 1 and then page 2 while a request is
     * pending leaves WAITING at 2, and page 1 is not loaded.
     */
    private int WAITING=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_vehicle);
        context = this;

        //GPS
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Requested without a permission check: if the GPS request throws, the network request
            // is skipped, the message is toasted, and location stays null, so mapEvent only shows
            // an info message.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this.locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this.locationListener);
        }catch (Exception e){
            Util.Toast(this,e.getMessage());
        }

        // Type "0" gives the Vehicle caption; any other value gives Asset.
        if ((Util.getStringPreference(this, "Type")).equals("0")){
            CAPT="Vehicle";
        }else {
            CAPT="Asset";
        }
        TextView title = findViewById(R.id.txt_title);
        title.setText(CAPT.toUpperCase());

        //TAB
        viewPager = (ViewPager) findViewById(R.id.viewpager_vehicle);
        tabLayout = findViewById(R.id.tab_layout);

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Fresh fragments are made first so the pager always has both; the loop below swaps in any
        // restored ones.
        fragmentPolygon = FragmentListPolygon.newInstance();
        fragmentVehicle = FragmentListVehicle.newInstance();
        // after a restart the pager shows the fragments the fragment manager restored
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentListPolygon) fragmentPolygon = (FragmentListPolygon) fragment;
            if (fragment instanceof FragmentListVehicle) fragmentVehicle = (FragmentListVehicle) fragment;
        }
        // The order of addFragment sets tab positions: 0 is the pool tab and 1 the polygon tab,
        // which onPageSelected maps to ONPAGE 1 and 2.
        pagerAdapter.addFragment(fragmentVehicle,CAPT+ " By Pool");
        pagerAdapter.addFragment(fragmentPolygon,CAPT+ " By Polygon");

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {


            }

            @Override
            public void onPageSelected(int i) {
                if(i==0){
                    ONPAGE=1;
                }else{

                    ONPAGE=2;
                    // polygon data is loaded only the first time its page is shown
                    if(COUNT==0) {
                        fragmentPolygon.loadData();
                        COUNT++;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        LinearLayout hd2 = (LinearLayout) findViewById(R.id.headerRight2LL);
        hd2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads only the data of the visible page.
                load(0);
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
                Intent i=new Intent(context, SearchVechileActivity.class);
                // Both extras carry the current page value, 1 for pool or 2 for polygon.
                i.putExtra("SEARCH_TYPE",ONPAGE);
                i.putExtra("ACTIVITY",ONPAGE);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops updates so the listener, which writes into this activity, gets no fixes after it
        // is destroyed.
        this.locationManager.removeUpdates(locationListener);
    }

    /**
     * Example: with a pool request pending and the polygon tab shown, refresh sets WAITING to 2
     * and returns; when the pool reply arrives, loadWaiting calls load(2). For a page other than 1
     * or 2, no URL is set here before the request is sent.
     */
    private void load(int SEARCH_TYPE) {
        // 0 (the refresh button) loads the page shown
        int page = SEARCH_TYPE == 0 ? ONPAGE : SEARCH_TYPE;
        if (LOADING != 0) {
            WAITING = page;
            return;
        }
        // Marked before the request is sent, so the reply or an error can tell which page asked.
        LOADING = page;
        try {
            if(page==1)
            server.setUrl("https://fleet-tracker.example/android/getVehicle/userid/"+ Util.getStringPreference(this, "USERNAME"));
            else if (page==2)
                server.setUrl("https://fleet-tracker.example/android/getvehiclegeofs/userid/"+ Util.getStringPreference(this, "USERNAME"));

            server.requestJSONObject(null);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    @Override
    public void messageServer(String response) {
        // The slot is cleared before parsing, so if parsing fails, error() sees LOADING as 0 and
        // does not start the waiting page; loadWaiting below then starts it exactly once.
        int page = LOADING;
        LOADING = 0;
        try {
            // list is replaced only when the reply parses, so on failure the fragments keep
            // reading the previous list.
            this.list = new JSONArray(response);
            // Any page other than 1, including 0 when no request was pending, refreshes the
            // polygon fragment.
            if(page==1){
                Log.i("ONPAGE","REFRESH VEHICLE CALLED");
                fragmentVehicle.refresh();
            }else {
                Log.i("ONPAGE","REFRESH POLYGON CALLED");
                fragmentPolygon.refresh();
            }

        } catch (Exception e) {
            error(e.getMessage());
        }
        loadWaiting();
    }

    /**
     * Also covers failures caught in load() itself: LOADING is already set there, so the slot is
     * released and a waiting page is not held behind a request that never went out.
     */
    @Override
    public void error(String message) {
        super.error(message);
        if (LOADING != 0) {
            LOADING = 0;
            loadWaiting();
        }
    }

    /**
     * WAITING is cleared before load runs so the page is not queued a second time.
     */
    private void loadWaiting() {
        if (WAITING != 0) {
            int page = WAITING;
            WAITING = 0;
            load(page);
        }
    }

    @Override
    public void mapEvent(JSONObject data) {
        try {
            if (location!=null) {
                // The map query uses the item's LastLat and LastLon; the device fix only has to
                // exist.
                String uri = "http://maps.google.com/maps/?q=" + data.getString("LastLat") + "," + data.getString("LastLon");
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }else
                info("Lokasi anda belum ditemukan!");
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    @Override
    public JSONArray getNewJSONArray() {
        return list;
    }

    @Override
    public void loadData(int SEARCH_TYPE) {
        this.load(SEARCH_TYPE);
    }

    /**
     * Same Nopol search as in ListPolygonActivity but over Division, SubDivision and Vehicle
     * levels with no geofence level; each SubDivision copy keeps its ID, name and matching
     * vehicles, and empty levels are dropped.
     */
    class PencarianData extends AsyncTask<Void, Void, String> {
        private String query;
        private ProgressDialog progressDialog;
        public PencarianData(Context context, String query){
            this.query=query;
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Pencarian Data...");
            progressDialog.show();
        }
        @Override
        protected String doInBackground(Void... params) {
            try {
                if (list != null) {
                    adapter.clear();
                    if (query == null || query.trim().equals("")) { //untuk pencarian empty string
                        for (int x = 0; x < list.length(); x++) { //untuk pencarian empty string
                            JSONObject daftarPolygon = list.getJSONObject(x);
                            adapter.add(daftarPolygon); //add the whole list
                        }
                    } else {
                        for (int x = 0; x < list.length(); x++) {
                            JSONArray subDivision=new JSONArray();
                            JSONObject DEVISION_ITEM = list.getJSONObject(x);
                            JSONArray array = DEVISION_ITEM.getJSONArray("SubDivision");
                            for (int y = 0; y < array.length(); y++) {
                                JSONArray fence=new JSONArray();
                                JSONObject SUBDEVISION_ITEM = array.getJSONObject(y);
                                JSONArray array_vehicle=SUBDEVISION_ITEM.getJSONArray("Vehicle");

                                for (int i1=0;i1<array_vehicle.length();i1++){
                                    JSONObject vehicle_item=array_vehicle.getJSONObject(i1);
                                    String nopol = vehicle_item.getString("Nopol");
                                    // Trimmed, lower-cased substring test: query "AB" matches
                                    // Nopol " ab 9 " because "ab 9" contains "ab".
                                    if (nopol.trim().toLowerCase().indexOf(query.trim().toLowerCase()) != -1) {
                                        fence.put(vehicle_item);
                                    }

                                }

                                if(fence.length()>0){
                                    JSONObject geo = new JSONObject();
                                    geo.put("SubDivisionID",SUBDEVISION_ITEM.getString("SubDivisionID"));
                                    geo.put("SubDivisionName",SUBDEVISION_ITEM.getString("SubDivisionName"));
                                    geo.put("Vehicle",fence);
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
                // Any missing key stops the whole search; divisions already added stay, and the
                // message is not displayed.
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

    /**
     * Keeps the tab fragments and titles in two lists that addFragment fills in step, so position
     * i has the fragment and the title added i-th; getCount follows the fragment list.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<Fragment> items= new ArrayList<>();
        ArrayList<String> titles= new ArrayList<>();

        public void addFragment(Fragment item, String title){
            items.add(item);
            titles.add(title);
        }

        public ViewPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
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
