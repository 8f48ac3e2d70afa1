/*
 * Shows a vehicle's pictures in a list, read from the same intent extras as the detail screen.
 * onCreate installs an empty ImageAdapter and calls loadData, which starts a getfoto task. The
 * task shows a progress dialog that cannot be cancelled and fetches the image list for the current
 * username and vehicle id on a background thread. Back on the main thread it parses the reply as a
 * JSON array and replaces the adapter. If parsing fails, the task shows an error and the empty
 * list stays.
 */
package com.braranex.xlocates;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braranex.xlocates.adapter.ImageAdapter;
import com.braranex.xlocates.adapter.PoiMapListener;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailVehicleViewPictureActivity extends BaseActivity implements PoiMapListener {

    String VehicleId, UUID, lastLat, lastLot, locationText, IMEI;

    private ProgressDialog progressDialog;

    ImageButton imgMap;
    TextView txtLastUpdate, txtLocation, txtTitle, txtNopol, txtTitleNumber;
    Bundle extras;
    Context context;
    private String CAPT;
    ListView listView;
    ImageAdapter adapter;
    RecyclerView recContent;
    /**
     * Starts at 0 and is never changed in this class.
     */
    int sendData = 0;

    PoiMapListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_vehicle_view_picture);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        extras = getIntent().getExtras();
        VehicleId = extras.getString("vehicleid");
        String Nopol = extras.getString("nopol");
        int stActive = extras.getInt("stactive");
        String locationw = extras.getString("locationw");
        locationText = extras.getString("locationw");
        String Kecamatan = extras.getString("Kecamatan");
        String Kabupaten = extras.getString("Kabupaten");
        float LastSpeed = extras.getFloat("LastSpeed");
        String LastUpdate = extras.getString("LastUpdate");
        final float LastLat = extras.getFloat("LastLat");
        final float LastLon = extras.getFloat("LastLon");
        lastLat = String.valueOf(extras.getFloat("LastLat"));
        lastLot = String.valueOf(extras.getFloat("LastLon"));
        UUID = extras.getString("uniqueUUID");
        IMEI = extras.getString("imei");

        listView = (ListView) findViewById(R.id.list);
        // An empty array gives the list a valid adapter before any data arrives.
        adapter = new ImageAdapter(this, new JSONArray(), listener);
        listView.setAdapter(adapter);
        // loadData ignores its page argument, so every call starts a new getfoto task for the same
        // request.
        loadData(1);


        int engine_length = extras.getInt("enginelength");
        List<String> listData = new ArrayList<String>();
        for(int i=0; i< engine_length; i++){
            String enginez = extras.getString("enginez"+i);
            listData.add(i,enginez);
        }


        ImageView imgBack = (ImageView) findViewById(R.id.home);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the home image only closes the screen; it sends no request.
                finish();
            }
        });
    }

    public void getfotgo (){
        server.requestJSONObject(null);
    }


    @Override
    public void loadData(int page) {
        getfoto fotoTask = new getfoto(this);
        fotoTask.execute((Void) null);
    }

    /**
     * Has no effect on this screen.
     */
    @Override
    public void mapEvent(JSONObject object) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The constructor runs on the caller's thread and stores its dialog in the activity's
     * progressDialog field. onPostExecute dismisses whatever that field holds, so a second task
     * started before the first finishes replaces the reference.
     */
    class getfoto extends AsyncTask<Void, Void, String> {
        private Context context;

        public getfoto(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Data...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The URL path ends with the username preference and VehicleId.
            // requestJSONObjectNonThread returns the reply text directly, and it is called here on
            // the task's background thread. If it throws, the exception message becomes the
            // result. That text, or a null message, then fails the JSON parse and leads to the
            // error path.
            String result;
            try {
                server
                        .setUrl( "https://fleet-server.example/android/getVehicleimage/"
                                + Util.getStringPreference(getApplicationContext(), "USERNAME") + "/"+ VehicleId);
                result = server.requestJSONObjectNonThread(null);
            } catch (Exception e) {
                result = e.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final String message) {
            // The dialog is dismissed before parsing, so it closes on both success and failure.
            progressDialog.dismiss();
            Log.i("---cek----", String.valueOf(message));
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(message);
            } catch (Exception e) {
                e.printStackTrace();
                error("Data gagal dimuat!");
                return;
            }
            listView.invalidate();
            // Builds a new adapter over the received array instead of changing the existing one.
            adapter = new ImageAdapter(context, jsonArray, listener);
            listView.setAdapter(adapter);
            super.onPostExecute(message);
        }
    }

    @Override
    public JSONArray getNewJSONArray() {
        return null;
    }
}
