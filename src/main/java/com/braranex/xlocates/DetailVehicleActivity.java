/*
 * Shows the details of one vehicle or asset from the launching intent's extras: its number, last
 * location text, last update time and a two-column grid of "enginez" strings. The options menu is
 * built from "command" string arrays in the intent plus a fixed "Add POI" item. Choosing a command
 * either opens a web view or asks for a password and posts a RequestAction as JSON. Leaving the
 * screen posts a history-monitoring record. sendData records which of the two requests went out
 * last, and messageServer reads it to decide how to handle the reply.
 */
package com.braranex.xlocates;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braranex.xlocates.adapter.DetailContentAdapter;
import com.braranex.xlocates.model.CommandRequest;
import com.braranex.xlocates.model.RequestAction;
import com.braranex.xlocates.model.ResultAction;
import com.braranex.xlocates.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailVehicleActivity extends BaseActivity {

    /**
     * lastLat and lastLot hold the coordinates as text for AddPoiActivity. locationText repeats
     * the "locationw" extra, and IMEI goes into the history record.
     */
    String VehicleId, UUID, lastLat, lastLot, locationText, IMEI;

    ImageButton imgMap;
    TextView txtLastUpdate, txtLocation, txtTitle, txtNopol, txtTitleNumber;
    RecyclerView recContent;
    Bundle extras;
    Context context;
    /**
     * Either "Vehicle" or "Asset", set from the "Type" preference and used upper-cased in the
     * title.
     */
    private String CAPT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_vehicle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        context = this;
        txtTitleNumber = (TextView) findViewById(R.id.txt_title_number);
        String vT = Util.getStringPreference(this, "Type");
        // Only the exact string "0" selects the vehicle captions; any other stored value gives the
        // asset captions.
        if (vT.equals("0")) {
            CAPT = "Vehicle";
            txtTitleNumber.setText("Nomor Polisi");
        } else {
            CAPT = "Asset";
            txtTitleNumber.setText("Nomor Asset");
        }


        txtLocation = (TextView) findViewById(R.id.Location);
        txtLastUpdate = (TextView) findViewById(R.id.LastUpdate);
        txtNopol = (TextView) findViewById(R.id.Nopol);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        recContent = (RecyclerView) findViewById(R.id.rec_content);
        imgMap = (ImageButton)findViewById(R.id.map);

        // For example, a vehicle gives "DETAIL VEHICLE".
        txtTitle.setText("DETAIL " + CAPT.toUpperCase());

        // The intent must carry extras. A missing string key reads as null, and a missing int or
        // float key reads as 0.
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
        // The final float copies are captured by the map click listener. The string forms below
        // turn, for example, 1.5f into "1.5".
        final float LastLat = extras.getFloat("LastLat");
        final float LastLon = extras.getFloat("LastLon");
        lastLat = String.valueOf(extras.getFloat("LastLat"));
        lastLot = String.valueOf(extras.getFloat("LastLon"));
        UUID = extras.getString("uniqueUUID");
        IMEI = extras.getString("imei");

        txtLocation.setText(locationw);
        txtLastUpdate.setText(LastUpdate);
        txtNopol.setText(Nopol);

        imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is latitude then longitude, comma separated. For example, -6.2 and
                // 106.8 give q=-6.2,106.8.
                String GMap = "http://maps.google.com/maps/?q=" + LastLat + "," + LastLon;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(GMap));
                // Pinning the class name sends the view to that maps activity instead of letting
                // the system choose a handler.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

        // Reads "enginez0" through "enginez(n-1)". A count of 0 or a missing count gives an empty
        // grid. add(i, ...) appends in order because the list size always equals i at that point.
        int engine_length = extras.getInt("enginelength");
        ArrayList<String> listData = new ArrayList<String>();
        for(int i=0; i< engine_length; i++){
            String enginez = extras.getString("enginez"+i);
            listData.add(i,enginez);
        }
        final DetailContentAdapter adapter=new DetailContentAdapter(listData);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recContent.setLayoutManager(layoutManager);
        recContent.setAdapter(adapter);

        ImageView imgBack = (ImageView) findViewById(R.id.home);
        // The home image does not close the screen directly. It posts the history record, and the
        // screen closes through messageServer when the reply result is INSERT_OK.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTransaction();
            }
        });
    }

    // 1 = command request pending, 2 = history monitoring request pending
    int sendData;
    /**
     * Each "command"+i array supplies its label at index 1. The item gets id i and order i in
     * group 1, so an item id is also the index of its extra. For example, a count of 3 gives ids
     * 0, 1 and 2, plus the fixed id 9 in group 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int command_count = getIntent().getIntExtra("command_count", 0);
        if (command_count > 0)
            for (int i = 0; i < command_count; i++) {
                String[] command = getIntent().getStringArrayExtra("command" + i);
                menu.add(1, i, i, command[1]);
        }
        menu.add(2, 9, 9, "Add POI");
        return true;
    }

    /**
     * Sets sendData to 1 before the request so that the reply is read as a command result. Gson
     * turns the RequestAction into text, which is re-parsed into the JSONObject the server call
     * takes. Only the command part is logged, not the password. Any failure is shown through
     * error().
     */
    public void sendAction(final RequestAction params) {
        sendData = 1;
        Gson gson = new Gson();
        String json = gson.toJson(params);
        JSONObject jsonObject;
        Log.d("JSON", gson.toJson(params.getCommand()));
        try {
            jsonObject = new JSONObject(json);
            server.setUrl("https://fleet-server.example/android/postCommand");
            server.requestJSONObject(jsonObject);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    /**
     * Sets sendData to 2 so that messageServer checks the reply for INSERT_OK. HistoryDate is the
     * current time formatted by Util.FormatDate, and HistoryType is fixed at "1". A JSONException
     * is only printed, and whatever fields were added are still sent.
     */
    public void sendTransaction(){
        sendData = 2;
        JSONObject params = new JSONObject();
        Calendar cal = Calendar.getInstance();

        try {
            params.put("VehicleId", VehicleId);
            params.put("HistoryDate", Util.FormatDate(cal.getTime()));
            params.put("HistoryType", "1");
            params.put("DeviceImei", IMEI);
            params.put("AccountId", Util.getStringPreference(getApplicationContext(), "USERNAME"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w("JSON : ", params.toString());
        // The URL is set on the shared server object before each request, so setUrl has to come
        // first.
        server.setUrl("https://fleet-server.example/android/postHistoryMonitoring");
        server.requestJSONObject(params);
    }

    /**
     * Both branches parse the reply as a ResultAction. A command reply is shown through info(). A
     * history reply finishes the screen only when the result equals INSERT_OK, ignoring case, so
     * any other result leaves the screen open. While sendData is still 0, only the superclass
     * handling runs.
     */
    @Override
    public void messageServer(String message) {
        super.messageServer(message);
        Gson gson = new Gson();
        if (sendData == 1) {
            ResultAction resultAction = gson.fromJson(message, ResultAction.class);
            info(resultAction.getMessage());
        } else if(sendData == 2){
            ResultAction resultAction = gson.fromJson(message, ResultAction.class);
            Log.w("Respon", resultAction.toString());
            if(resultAction.getResult().equalsIgnoreCase("INSERT_OK")){
                finisAction();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int command_count = getIntent().getIntExtra("command_count", 0);
        // The item id is used as the index of the "command"+i extra. In that array, index 0 is the
        // command code, index 2 is the URL for link entries, and indices 2 and 3 are the values a
        // CommandRequest carries.
        final String[] command = getIntent().getStringArrayExtra("command" + item.getItemId());
        // Id 9 is checked before the command array is used.
        if (item.getItemId() == 9){
            Intent a = new Intent(DetailVehicleActivity.this, AddPoiActivity.class);

            a.putExtra("Lat", lastLat);
            a.putExtra("Lot", lastLot);
            // The "Lokasi" extra is added only when there is location text.
            if (!locationText.equalsIgnoreCase("")) {
                a.putExtra("Lokasi", locationText);
            }
            a.putExtra("isDetail", true);
            startActivity(a);
            return true;
        }
        // Any command code containing "LINK" opens the web view instead of the password dialog.
        if (command[0].contains("LINK")) {
            Intent intent = new Intent(DetailVehicleActivity.this, WebViewActivity.class);
            intent.putExtra("url", command[2]);
            Log.d("link", command[2]);
            startActivity(intent);
        } else {
            // The password field is built in code and added to the dialog layout's content
            // container, between the layout's yes and no buttons.
            final Dialog dialog = new Dialog(DetailVehicleActivity.this, R.style.FullHeightDialog);
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(R.layout.custom_richcontentdialog, null, false);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(20, 10, 20, 10);
            final EditText etPasswd = new EditText(getApplicationContext());
            // Combining the text class with the password variation masks the typed characters.
            etPasswd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            etPasswd.setLayoutParams(lparams);
            etPasswd.setTextColor(getResources().getColor(android.R.color.black));
            etPasswd.setHint("Insert password here");
            LinearLayout linearLayout = view.findViewById(R.id.dialog_content_layout);
            linearLayout.addView(etPasswd);
            view.findViewById(R.id.bmessageDialogYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty password shows a field error and keeps the dialog open. Otherwise
                    // the stored USERNAME preference, the typed password and the chosen command
                    // are sent, and the dialog closes.
                    if (etPasswd.getText().toString().equalsIgnoreCase("")) {
                        etPasswd.setError("Please insert your password");
                    } else {
                        RequestAction params = new RequestAction(Util.getStringPreference(getApplicationContext(), "USERNAME"),
                                etPasswd.getText().toString(),
                                new CommandRequest(VehicleId, command[0], command[2], command[3]));
                        sendAction(params);
                        dialog.dismiss();
                    }
                }
            });
            view.findViewById(R.id.bmessageDialogNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.show();
        }
        // Every selection reports true, so the event is treated as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass back handling and posts the same history record as the home
        // image.
        sendTransaction();
    }
}
