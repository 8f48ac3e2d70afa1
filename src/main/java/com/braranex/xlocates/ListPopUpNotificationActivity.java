/*
 * Shows the user's notification categories from a local database and refreshes them from a
 * tracking server. On start, and when the header's success button is tapped, a progress dialog is
 * shown and getalamat downloads a JSON array of categories on a worker thread. The parsing and the
 * database merge then run back on the UI thread, and load rebinds the list when they finish. load
 * is also called directly, so stored data appears at once, and again on every resume. The dialog
 * field, the db field and the shared lists in Constants are state carried across these steps, and
 * the merge step caps a category at ten stored notifications.
 */
package com.braranex.xlocates;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braranex.xlocates.adapter.NotifAdapters;
import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.database.Notifs;
import com.braranex.xlocates.model.NotifHeader;
import com.braranex.xlocates.util.Constants;
import com.braranex.xlocates.util.RequestNotifs;
import com.braranex.xlocates.util.Util;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;

public class ListPopUpNotificationActivity extends BaseActivity {
    /**
     * Set when the activity is constructed and used as the Context for preferences, dialogs,
     * database handlers and the adapter, including from the worker threads.
     */
    Context context = ListPopUpNotificationActivity.this;
    ListView notifOrderLV;
    /**
     * Filled by load with every stored notification, although the adapter is given only
     * headerList.
     */
    List<Notifs> notifsList;
    List<String> headerList;
    /**
     * Holds the last server response decoded by Gson and is overwritten by whichever fetch parses
     * last.
     */
    NotifHeader[] notifHeaders;
    /**
     * Replaced on each refresh, so the fetch threads dismiss whichever dialog this field holds at
     * the moment their callback runs.
     */
    private ProgressDialog progressDialog;

    /**
     * Assigned by load. getalamat's UI callback relies on it being set, and this holds because
     * onCreate calls load before that posted callback can run on the UI thread.
     */
    DatabaseHandler db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Users who are not logged in are sent to SplashActivity, and the return stops onCreate
        // before the layout is set or any network request starts.
        if (!Util.getBooleanPreference(context, "IsLogin")) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_list_pop_up_notification);

        // SUCCESS HEADER ACTION
        LinearLayout success = (LinearLayout) findViewById(R.id.headerRight2LL);
        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preferences file name is itself read from a string preference, and idName in
                // that file is reset to 0 before the reload.
                SharedPreferences.Editor idName = getSharedPreferences(Util.getStringPreference(context, "MyPrefsFile"), Context.MODE_PRIVATE).edit();
                idName.putInt("idName", 0);
                // commit writes synchronously, so the reset is saved before the refresh begins.
                idName.commit();

                // A new dialog is created on each tap, and the fetch started below dismisses this
                // one.
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(5);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Loading Data...");
                progressDialog.show();

                // getalamat only starts a thread and returns, so load first shows what is already
                // stored, and the fetch calls load again once its merge is done.
                getalamat();
                load();
            }
        });


        // BACK HEADER ACTION
        LinearLayout headerLeftLL = (LinearLayout) findViewById(R.id.headerLeftLL);
        headerLeftLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        notifOrderLV = (ListView) findViewById(R.id.notifOrderLV);
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(5);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading Data...");
        // The dialog cannot be cancelled and stays up until a fetch path dismisses it, which
        // happens on empty, failed and parsed responses alike.
        progressDialog.show();

        // Same pairing as the refresh button: the stored list appears immediately and is redrawn
        // after the server reply has been merged.
        getalamat();
        load();

    }

    /**
     * Fetches by username alone and does the parsing and the database work on the worker thread
     * itself. Headers are re-added in response order, and the choice between replacing and merging
     * depends on the total count across all categories, not on each category.
     */
    private void getalamatWithoutImei() {
        try {
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    try {
                        // The path ends with the stored username and carries no IMEI.
                        String QUERY_URL = "https://tracking-host.example/android/getNotif/User/" + Util.getStringPreference(context, "USERNAME");
                        HttpGet hhtpGet = new HttpGet(QUERY_URL);
                        HttpClient client = new DefaultHttpClient();
                        // The 20000 ms limit bounds only the connection attempt, not the time
                        // spent reading the response.
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000); //Timeout Limit
                        HttpResponse response;
                        StringBuilder stringBuilder = new StringBuilder();

                        if (!hhtpGet.isAborted()) {
                            response = client.execute(hhtpGet);
                            HttpEntity entity = response.getEntity();
                            InputStream stream = entity.getContent();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                            }
                            String arrResult = stringBuilder.toString();
                            // An empty body or the literal text null means there is nothing new,
                            // so the dialog is closed and stored data is left unchanged.
                            if (arrResult.equals("") || arrResult.equals("null")) {
                                progressDialog.dismiss();
                            } else {
                                try {
                                    progressDialog.dismiss();
                                    JSONArray jArray = new JSONArray(arrResult);
                                    Gson gson = new Gson();
                                    notifHeaders = gson.fromJson(jArray.toString(), NotifHeader[].class);
                                    // This is the total number of notifications across all
                                    // categories, and it decides below whether to replace or to
                                    // merge.
                                    int countNotif = 0;
                                    for (NotifHeader x : notifHeaders) {
                                        countNotif += x.getNotifs().size();
                                    }
                                    // This is called before any header is added, so the headers
                                    // added in the loop follow the order of the response.
                                    db.deleteAllHeaderNotifs(null);

                                    for (int i = 0; i < notifHeaders.length; i++) {
                                        List<Notifs> arrNotifs = notifHeaders[i].getNotifs();
                                        Log.i("tesnotif", String.valueOf(notifHeaders.length));
                                        db.addHeader(notifHeaders[i].getNotifName());
                                        DatabaseHandler databaseHand = new DatabaseHandler(context);
                                        // Replacement happens when exactly ten notifications
                                        // arrived in total or when nothing is stored yet. For
                                        // example, 4 in one category and 6 in another give 10, so
                                        // each category in turn wipes and replaces the stored
                                        // list, and after the loop only the second category's six
                                        // remain.
                                        if (countNotif == 10 || databaseHand.getAllNotifs().size() == 0) {
                                            // replace the stored notifications with this category's list
                                            databaseHand.deleteAllNotifs(null);
                                            for (int j = 0; j < arrNotifs.size(); j++) {
                                                Notifs arrNotif = arrNotifs.get(j);
                                                // Each row's ID is its position, 0 to n-1, in this
                                                // category's list.
                                                Notifs notifs = new Notifs(j, "SATU", arrNotif.getALERT_SID(), arrNotif.getVEHICLE_SID(),
                                                        arrNotif.getALERT_TYPE(), arrNotif.getALERT_TIME(), arrNotif.getKABUPATEN(), arrNotif.getKECAMATAN(), arrNotif.getLOKASI(), arrNotif.getSPEED(),
                                                        arrNotif.getALERT_LAT(), arrNotif.getALERT_LON(), arrNotif.getALERT_CELL(), arrNotif.getALERT_VALUE(), arrNotif.getALERT_STATUS());
                                                databaseHand.addNotifs(notifs);
                                            }
                                        } else {
                                            // The shared Constants lists are emptied so the merge
                                            // queue starts with this category only.
                                            Constants.RequestNotif.clear();
                                            Constants.RequestNotifHeader.clear();
                                            // Incoming notifications are queued first, so they are
                                            // the ones kept when the total is capped below.
                                            for (int j = 0; j < arrNotifs.size(); j++) {
                                                Notifs arrNotif = arrNotifs.get(j);
                                                RequestNotifs requestNotif = new RequestNotifs();
                                                requestNotif.ID = j;
                                                requestNotif.NEWSTEXT = "SATU";
                                                requestNotif.ALERT_SID = arrNotif.getALERT_SID();
                                                requestNotif.VEHICLE_SID = arrNotif.getVEHICLE_SID();
                                                requestNotif.ALERT_TYPE = arrNotif.getALERT_TYPE();
                                                requestNotif.ALERT_TIME = arrNotif.getALERT_TIME();

                                                requestNotif.KABUPATEN = arrNotif.getKABUPATEN();
                                                requestNotif.KECAMATAN = arrNotif.getKECAMATAN();
                                                requestNotif.LOKASI = arrNotif.getLOKASI();
                                                requestNotif.SPEED = arrNotif.getSPEED();

                                                requestNotif.ALERT_LAT = arrNotif.getALERT_LAT();
                                                requestNotif.ALERT_LON = arrNotif.getALERT_LON();
                                                requestNotif.ALERT_CELL = arrNotif.getALERT_CELL();
                                                requestNotif.ALERT_VALUE = arrNotif.getALERT_VALUE();
                                                requestNotif.ALERT_STATUS = arrNotif.getALERT_STATUS();
                                                Constants.RequestNotif.add(requestNotif);
                                            }

                                            // Stored notifications are queued after the incoming
                                            // ones, and stored headers are copied into
                                            // RequestNotifHeader.
                                            List<Notifs> arrDBNotif = databaseHand.getAllNotifs();
                                            List<String> arrDBHeader = databaseHand.getAllHeader();
                                            for (String header : arrDBHeader) {
                                                Constants.RequestNotifHeader.add(header);
                                            }
                                            for (Notifs dbNotif : arrDBNotif) {
                                                RequestNotifs requestNotif = new RequestNotifs();
                                                requestNotif.NEWSTEXT = "SATU";
                                                requestNotif.ALERT_SID = dbNotif.getALERT_SID();
                                                requestNotif.VEHICLE_SID = dbNotif.getVEHICLE_SID();
                                                requestNotif.ALERT_TYPE = dbNotif.getALERT_TYPE();
                                                requestNotif.ALERT_TIME = dbNotif.getALERT_TIME();

                                                requestNotif.KABUPATEN = dbNotif.getKABUPATEN();
                                                requestNotif.KECAMATAN = dbNotif.getKECAMATAN();
                                                requestNotif.LOKASI = dbNotif.getLOKASI();
                                                requestNotif.SPEED = dbNotif.getSPEED();

                                                requestNotif.ALERT_LAT = dbNotif.getALERT_LAT();
                                                requestNotif.ALERT_LON = dbNotif.getALERT_LON();
                                                requestNotif.ALERT_CELL = dbNotif.getALERT_CELL();
                                                requestNotif.ALERT_VALUE = dbNotif.getALERT_VALUE();
                                                requestNotif.ALERT_STATUS = dbNotif.getALERT_STATUS();
                                                Constants.RequestNotif.add(requestNotif);
                                            }
                                            // All stored notifications are removed and rebuilt
                                            // from the merged queue.
                                            databaseHand.deleteAllNotifs(null);

                                            for (int j = 0; j < Constants.RequestNotif.size(); j++) {
                                                RequestNotifs RN = Constants.RequestNotif.get(j);
                                                // The stored count is queried on each pass, and
                                                // inserting stops once ten rows exist. For example,
                                                // 3 incoming and 9 stored give 12 queued items, of
                                                // which the 3 new ones and the first 7 stored are
                                                // kept.
                                                if (databaseHand.getAllNotifs().size() != 10) {
                                                    Notifs notifs = new Notifs(j, RN.NEWSTEXT, RN.ALERT_SID, RN.VEHICLE_SID,
                                                            RN.ALERT_TYPE, RN.ALERT_TIME, RN.KABUPATEN, RN.KECAMATAN, RN.LOKASI, RN.SPEED,
                                                            RN.ALERT_LAT, RN.ALERT_LON, RN.ALERT_CELL, RN.ALERT_VALUE, RN.ALERT_STATUS);
                                                    databaseHand.addNotifs(notifs);
                                                }
                                            }
                                        }
                                    }
                                    // Rebinds the list from the database after every category has
                                    // been processed.
                                    load();
                                } catch (JSONException e) {
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        // Any failure while requesting or reading closes the dialog and leaves the
                        // stored data untouched.
                        progressDialog.dismiss();
                    }
                    // Pairs with Looper.prepare so this thread keeps processing its own message
                    // queue.
                    Looper.loop(); //Loop in the message queue
                }
            };
            t.start();
        } catch (Exception e) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens a fresh DatabaseHandler into db, reads all notifications and headers, and builds a new
     * NotifAdapters from the header names only. Each call therefore redraws the list entirely from
     * what is stored.
     */
    private void load() {
        db = new DatabaseHandler(this);
        notifsList = db.getAllNotifs();
        headerList = db.getAllHeader();
        notifOrderLV.setAdapter(new NotifAdapters(headerList, context));
    }

    /**
     * Fetches by username and device IMEI on a worker thread that only downloads the text. Parsing
     * and all database changes are posted to the UI thread with runOnUiThread, and load is called
     * there once they finish. Categories are handled one by one, each keyed by the ALERT_TYPE of
     * its first notification.
     */
    private void getalamat() {
        try {
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread
                    try {
                        String IMEI = Util.getIMEI(context);
                        // Both the stored username and the IMEI form the request path.
                        String QUERY_URL = "https://tracking-host.example/android/getNotifs/User/" + Util.getStringPreference(context, "USERNAME") + "/" + IMEI;
                        HttpClient client = new DefaultHttpClient();
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000); //Timeout Limit
                        HttpGet hhtpGet = new HttpGet(QUERY_URL);

                        StringBuilder stringBuilder = new StringBuilder();
                        if (!hhtpGet.isAborted()) {
                            HttpResponse response = client.execute(hhtpGet);
                            HttpEntity entity = response.getEntity();
                            InputStream stream = entity.getContent();
                            String line = null;
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                            try {
                                while ((line = reader.readLine()) != null) {
                                    stringBuilder.append(line);
                                }
                            } finally {
                                // The finally block closes the reader and shuts down the client's
                                // connection manager, even if reading fails, before the body is
                                // used.
                                reader.close();
                                client.getConnectionManager().shutdown();
                            }
                            // Declared final so the runnables below can capture it.
                            final String arrResult = stringBuilder.toString();
                            // For an empty or null body only the dialog closes, and the list keeps
                            // showing stored data.
                            if (arrResult.equals("") || arrResult.equals("null")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressDialog.dismiss();


                                            // A body that is not a JSON array throws
                                            // JSONException, which is handled below. The parsed
                                            // array is turned back into text for Gson to map onto
                                            // NotifHeader objects.
                                            JSONArray jArray = new JSONArray(arrResult);
                                            Gson gson = new Gson();
                                            notifHeaders = gson.fromJson(jArray.toString(), NotifHeader[].class);
                                            // The total across categories is only logged on this
                                            // path.
                                            int countNotif = 0;
                                            for (NotifHeader x : notifHeaders) {
                                                countNotif += x.getNotifs().size();
                                            }
                                            Log.i("tesnotif", String.valueOf(jArray.length()));
                                            Log.d("Count Notif", countNotif + "");
                                            for (int i = 0; i < notifHeaders.length; i++) {
                                                List<Notifs> arrNotifs = notifHeaders[i].getNotifs();

                                                // A category with exactly ten items is replaced
                                                // outright. Its stored notifications and header,
                                                // found by the first item's ALERT_TYPE, are deleted,
                                                // and then the header name and all ten items are
                                                // added.
                                                if (arrNotifs.size() == 10) {
                                                    Log.d("Count = 10", "Get in");
                                                    db.deleteNotifByCat(arrNotifs.get(0).getALERT_TYPE());
                                                    db.deleteHeaderByCat(arrNotifs.get(0).getALERT_TYPE());
                                                    db.addHeader(notifHeaders[i].getNotifName());
                                                    for (int j = 0; j < arrNotifs.size(); j++) {
                                                        Notifs arrNotif = arrNotifs.get(j);
                                                        Log.d("ALERT TYPE", arrNotif.getALERT_TYPE());
                                                        // Every row gets a new ID from getRandomID, in the
                                                        // range 1 to 100.
                                                        Notifs notifs = new Notifs(getRandomID(), "SATU", arrNotif.getALERT_SID(), arrNotif.getVEHICLE_SID(),
                                                                arrNotif.getALERT_TYPE(), arrNotif.getALERT_TIME(), arrNotif.getKABUPATEN(), arrNotif.getKECAMATAN(), arrNotif.getLOKASI(), arrNotif.getSPEED(),
                                                                arrNotif.getALERT_LAT(), arrNotif.getALERT_LON(), arrNotif.getALERT_CELL(), arrNotif.getALERT_VALUE(), arrNotif.getALERT_STATUS());
                                                        db.addNotifs(notifs);
                                                    }
                                                } else if (arrNotifs.size() > 0) { // an empty category has nothing to store
                                                    Log.d("Count < 10", "Get in");
                                                    // This branch works through its own handler, while
                                                    // the ten-item branch uses the db field.
                                                    DatabaseHandler dbHand = new DatabaseHandler(context);

                                                    // A category with no stored header simply has its
                                                    // header added.
                                                    if (dbHand.getHeaderByCat(arrNotifs.get(0).getALERT_TYPE()) == null) {
                                                        dbHand.addHeader(notifHeaders[i].getNotifName());
                                                    } else {
                                                        // rebuild the header list with this category first, skipping consecutive duplicates
                                                        String currentCat = "";
                                                        Constants.RequestNotifHeader.clear();
                                                        List<String> arrHeader = dbHand.getAllHeader();

                                                        // The incoming category name goes first, followed by
                                                        // every stored header, and the list is written back
                                                        // in that order. For example, stored B, A with
                                                        // incoming B gives B, B, A, which is written as B,
                                                        // A.
                                                        Constants.RequestNotifHeader.add(notifHeaders[i].getNotifName());
                                                        for (String header : arrHeader) {
                                                            Constants.RequestNotifHeader.add(header);
                                                        }
                                                        dbHand.deleteAllHeaderNotifs(null);
                                                        for (String header : Constants.RequestNotifHeader) {
                                                            if (!currentCat.equals(header)) {
                                                                dbHand.addHeader(header);
                                                            }
                                                            currentCat = header;
                                                        }
                                                    }
                                                    // Whether this category already has stored rows
                                                    // decides between a plain insert and a merge.
                                                    List<Notifs> l = dbHand.getNotifByCat(arrNotifs.get(0).getALERT_TYPE());
                                                    // With nothing stored for the category, every
                                                    // incoming item is inserted as it is, with no cap
                                                    // applied.
                                                    if (l.size() == 0) {
                                                        Log.d("db Notif = 0", "Get in");

                                                        for (int j = 0; j < arrNotifs.size(); j++) {
                                                            Notifs arrNotif = arrNotifs.get(j);
                                                            Notifs strdNotif = new Notifs(getRandomID(), "SATU", arrNotif.getALERT_SID(), arrNotif.getVEHICLE_SID(),
                                                                    arrNotif.getALERT_TYPE(), arrNotif.getALERT_TIME(), arrNotif.getKABUPATEN(), arrNotif.getKECAMATAN(), arrNotif.getLOKASI(), arrNotif.getSPEED(),
                                                                    arrNotif.getALERT_LAT(), arrNotif.getALERT_LON(), arrNotif.getALERT_CELL(), arrNotif.getALERT_VALUE(), arrNotif.getALERT_STATUS());
                                                            dbHand.addNotifs(strdNotif);
                                                        }
                                                    } else {
                                                        Log.d("db Notif > 0", "Get in");


                                                        // Incoming items are queued first in
                                                        // Constants.RequestNotif, followed by the stored
                                                        // rows of the same category.
                                                        Constants.RequestNotif.clear();
                                                        for (int j = 0; j < arrNotifs.size(); j++) {
                                                            Notifs arrNotif1 = arrNotifs.get(j);
                                                            Log.d("ALERT TYPE", arrNotif1.getALERT_TYPE());
                                                            RequestNotifs requestNotif = new RequestNotifs();
                                                            requestNotif.ID = getRandomID();
                                                            requestNotif.NEWSTEXT = "SATU";
                                                            requestNotif.ALERT_SID = arrNotif1.getALERT_SID();
                                                            requestNotif.VEHICLE_SID = arrNotif1.getVEHICLE_SID();
                                                            requestNotif.ALERT_TYPE = arrNotif1.getALERT_TYPE();
                                                            requestNotif.ALERT_TIME = arrNotif1.getALERT_TIME();

                                                            requestNotif.KABUPATEN = arrNotif1.getKABUPATEN();
                                                            requestNotif.KECAMATAN = arrNotif1.getKECAMATAN();
                                                            requestNotif.LOKASI = arrNotif1.getLOKASI();
                                                            requestNotif.SPEED = arrNotif1.getSPEED();

                                                            requestNotif.ALERT_LAT = arrNotif1.getALERT_LAT();
                                                            requestNotif.ALERT_LON = arrNotif1.getALERT_LON();
                                                            requestNotif.ALERT_CELL = arrNotif1.getALERT_CELL();
                                                            requestNotif.ALERT_VALUE = arrNotif1.getALERT_VALUE();
                                                            requestNotif.ALERT_STATUS = arrNotif1.getALERT_STATUS();
                                                            Constants.RequestNotif.add(requestNotif);
                                                        }

                                                        List<Notifs> arrDBNotif = dbHand.getNotifByCat(arrNotifs.get(0).getALERT_TYPE());

                                                        for (Notifs dbNotif : arrDBNotif) {
                                                            RequestNotifs requestNotif = new RequestNotifs();
                                                            requestNotif.ID = dbNotif.getID();
                                                            requestNotif.NEWSTEXT = "SATU";
                                                            requestNotif.ALERT_SID = dbNotif.getALERT_SID();
                                                            requestNotif.VEHICLE_SID = dbNotif.getVEHICLE_SID();
                                                            requestNotif.ALERT_TYPE = dbNotif.getALERT_TYPE();
                                                            requestNotif.ALERT_TIME = dbNotif.getALERT_TIME();

                                                            requestNotif.KABUPATEN = dbNotif.getKABUPATEN();
                                                            requestNotif.KECAMATAN = dbNotif.getKECAMATAN();
                                                            requestNotif.LOKASI = dbNotif.getLOKASI();
                                                            requestNotif.SPEED = dbNotif.getSPEED();

                                                            requestNotif.ALERT_LAT = dbNotif.getALERT_LAT();
                                                            requestNotif.ALERT_LON = dbNotif.getALERT_LON();
                                                            requestNotif.ALERT_CELL = dbNotif.getALERT_CELL();
                                                            requestNotif.ALERT_VALUE = dbNotif.getALERT_VALUE();
                                                            requestNotif.ALERT_STATUS = dbNotif.getALERT_STATUS();
                                                            Constants.RequestNotif.add(requestNotif);
                                                        }


                                                        // The category's stored rows are deleted and rebuilt
                                                        // from the merged queue.
                                                        dbHand.deleteNotifByCat(arrNotifs.get(0).getALERT_TYPE());

                                                        for (int j = 0; j < Constants.RequestNotif.size(); j++) {
                                                            RequestNotifs arraRN = Constants.RequestNotif.get(j);
                                                            // Adding stops once the category holds ten rows,
                                                            // newest first. For example, 4 incoming and 8 stored
                                                            // give 12 queued items, and the 4 new ones plus the
                                                            // first 6 stored remain. The queued IDs are not
                                                            // reused, because each row gets a fresh random ID.
                                                            if (dbHand.getNotifByCat(arrNotifs.get(0).getALERT_TYPE()).size() != 10) {
                                                                Notifs notifs = new Notifs(getRandomID(), arraRN.NEWSTEXT, arraRN.ALERT_SID, arraRN.VEHICLE_SID,
                                                                        arraRN.ALERT_TYPE, arraRN.ALERT_TIME, arraRN.KABUPATEN, arraRN.KECAMATAN,
                                                                        arraRN.LOKASI, arraRN.SPEED, arraRN.ALERT_LAT, arraRN.ALERT_LON, arraRN.ALERT_CELL,
                                                                        arraRN.ALERT_VALUE, arraRN.ALERT_STATUS);
                                                                dbHand.addNotifs(notifs);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Redraws the list after all categories have been
                                            // merged.
                                            load();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A body that is not a JSON array is reported through
                                            // error with the parser's message, and the dialog has
                                            // already been dismissed above.
                                            error(e.getMessage());
                                        }
                                    }
                                });
                            }
                        } else {
                            // An aborted request only closes the dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception from building or sending the request, or from reading the
                        // response, is reported on the UI thread after the dialog is closed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                error(e.getMessage());
                            }
                        });

                    }

                    Looper.myLooper().quitSafely(); // so the loop below ends once the queue is handled
                    Looper.loop(); //Loop in the message queue
                }
            };
            t.start();
        } catch (Exception e) {
            // If creating or starting the thread throws, the dialog is still closed on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * nextInt(100) yields 0 to 99, so the result lies in 1 to 100. A new Random is created on each
     * call, and values can repeat across rows.
     */
    public int getRandomID() {
        Random r = new Random();
        return r.nextInt(100) + 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume -----> ", "Called");
        // This also runs right after onCreate and each time the activity returns to the
        // foreground, so rows saved elsewhere show up without a new fetch.
        load();
    }
}
