/*
 * Runs in the background to poll a tracking server once a minute for alert notifications and to
 * relay chat messages from bound screens. Each poll fetches alert headers for the saved user and
 * device id, merges their alerts into a local database with at most ten per alert type, and then
 * plays a sound, posts a notification and vibrates. Chat messages arrive as Messenger messages,
 * are posted with Volley, and the outcome is reported back to the first registered reply
 * Messenger. onCreate must run before anything else because it builds the Messenger list, request
 * queue, Realm instance and timer. onStartCommand starts the timer once, and onDestroy tears
 * everything down.
 */
package com.braranex.xlocates;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.database.Notifs;
import com.braranex.xlocates.model.NotifHeader;
import com.braranex.xlocates.util.Constants;
import com.braranex.xlocates.util.LocalBinder;
import com.braranex.xlocates.util.RequestNotifs;
import com.braranex.xlocates.util.SingletonRequest;
import com.braranex.xlocates.util.Util;
import com.google.gson.Gson;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLocatesService extends Service{
	/**
	 * Reply Messengers registered with ATTACH_ROOM and created in onCreate. Every status reply
	 * goes to index 0 only, and when the list is empty the reply is dropped.
	 */
	ArrayList<Messenger> mRoom;
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Number of headers in the latest poll response. callnoti uses it as its gate and shows it in
	 * the notification text.
	 */
	private int totalNotif;
	private static final String TAG = "BANANEALARM";
    private NotificationManager notificationManager;
    private PendingIntent pendingIntent;
    private Timer timerMessage;
    private Timer timerNotif;
    /**
     * Set on the first onStartCommand, so later start requests don't schedule a second periodic
     * task on timerNotif.
     */
    private boolean notifScheduled;
    public SingletonRequest request;
    /**
     * Static lifecycle flags that other classes can read without binding. binderAvailable is true
     * between onBind and onUnbind, and isRunning is true between onCreate and onDestroy.
     */
    public static boolean binderAvailable,isRunning;
    Realm realmService;

    public static final int ATTACHING_NEW_MESSAGE = 294;

    /**
     * Message.what codes shared with clients. MESSAGE_SENDING serves both ways: a client sends it
     * to ask for a send, and the service sends it back to the room to announce the pending
     * message.
     */
    public static final int MESSAGE_SENDING = 289;
    public static final int MESSAGE_SENT = 290;
    public static final int MESSAGE_NOT_SENT = 293;
    public static final int ATTACH_ROOM = 291;
    public static final int DETACH_ROOM = 292;
    public static final int UPDATE_LOCAL_SIZE = 295;
    /**
     * The Handler is built during field initialisation, so it uses the looper of the thread that
     * constructs the service.
     */
    Messenger messenger = new Messenger(new MessageHandler());
    class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ATTACH_ROOM:
                    Log.wtf("ATTACH ROOM","ROOM HAS BEEN ATTACHED");
                    mRoom.add(msg.replyTo);
                    break;
                case DETACH_ROOM:
                    // Messenger equality compares the underlying binder, so a client can detach
                    // with a new Messenger that wraps the same handler.
                    mRoom.remove(msg.replyTo);
                    break;
                // Expects the keys message, user and tempID in the Bundle. tempID is the client's
                // placeholder id, echoed in every reply so the client can match results to the
                // message it shows.
                case MESSAGE_SENDING:
                    Bundle data = msg.getData();
                    String content = data.getString("message");
                    String user = data.getString("user");
                    int tempID = data.getInt("tempID");
                    sendMsg(content,user,tempID);
                    break;
                // Only stores the client's local size in IS_FIRST; onDestroy resets it.
                case UPDATE_LOCAL_SIZE:
                    Bundle data2 = msg.getData();
                    int size = data2.getInt("size");
                    IS_FIRST = size;
                    break;
            }
        }
    }

    /**
     * First tells the room the message is pending, then posts it. A reply whose Exception.Result
     * is INSERT_OK produces MESSAGE_SENT with the server MessageID. Any other result, or a Volley
     * error, produces MESSAGE_NOT_SENT.
     */
    private void sendMsg(String message, String user, final int tempID){
        initSendingMessage(tempID,message,0);
        JSONObject obj = new JSONObject();
        try {
            obj.put("MessageUser", user);
            obj.put("MessageType", 0);
            // The content is URL-encoded before it goes into the JSON, so "hi there" is sent as
            // "hi+there".
            obj.put("MessageContent",URLEncoder.encode(message, "UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://tracker.example/android/postMessage";
        // With a non-null body, this Volley constructor sends a POST.
        JsonObjectRequest req = new JsonObjectRequest(url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // The nested Exception object decides success. If the response can't
                            // be parsed as expected, the JSONException is only printed and the
                            // client gets neither SENT nor NOT_SENT.
                            if(response.getJSONObject("Exception").getString("Result").equals("INSERT_OK")){
                                if(mRoom.size()>0){
                                    Bundle data = new Bundle();
                                    data.putInt("tempID",tempID);
                                    data.putInt("ID", response.getInt("MessageID"));
                                    Message msg = Message.obtain(null, MESSAGE_SENT);
                                    msg.setData(data);
                                    try {
                                        mRoom.get(0).send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                messageNotSent(tempID);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures land here and are reported the same way as a rejected
                // insert.
                messageNotSent(tempID);
            }
        });
        request.addToRequestQueue(req);
    }
    private void messageNotSent(int tempID){
        if(mRoom.size()>0){
            Bundle data = new Bundle();
            data.putInt("tempID",tempID);
            Message msg = Message.obtain(null, MESSAGE_NOT_SENT);
            msg.setData(data);
            try {
                mRoom.get(0).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Echoes the content and type back so the room can show a pending entry before the server
     * answers. sendMsg always passes type 0.
     */
    private void initSendingMessage(int tempID,String message, int messageType){
        if(mRoom.size()>0){
            Bundle data = new Bundle();
            data.putInt("tempID",tempID);
            data.putString("content",message);
            data.putInt("type",messageType);
            Message msg = Message.obtain(null, MESSAGE_SENDING);
            msg.setData(data);
            try {
                mRoom.get(0).send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the size last sent with UPDATE_LOCAL_SIZE; onDestroy sets it back to 0.
     */
    private int IS_FIRST = 0;

	@Override
	public IBinder onBind(Intent arg0) {
        binderAvailable = true;
		return new LocalBinder<XLocatesService>(XLocatesService.this);
	}

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("UNBIND INSERVICE", "CALLED");
        binderAvailable = false;
        return super.onUnbind(intent);
    }

    public void closeDialog(){

    }
	   
	@Override
	public void onCreate() {
		super.onCreate();
        isRunning = true;
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        request = SingletonRequest.getInstance(this);
        mRoom = new ArrayList<Messenger>();
        // Held for the whole life of the service and closed in onDestroy.
        realmService = Realm.getDefaultInstance();
        // The Timer's own background thread runs every poll, which keeps the blocking HTTP call in
        // getalamat off the main thread.
        timerNotif = new Timer("Notification");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 1);
        Log.wtf("alarmTime", "" + cal.getTimeInMillis());
        if (!notifScheduled) {
            notifScheduled = true;
            // First poll after 1 s, then every 60000 ms. Timer.schedule with a period uses fixed
            // delay, so a slow poll pushes the next one back instead of overlapping it.
            timerNotif.schedule(getNotif(),1000, 60000L);
        }
		return super.onStartCommand(intent, flags, startId);
	}

    TimerTask getNotif(){
        return new TimerTask() {
            public void run() {
                getalamat(XLocatesService.this);
            }
        };
    }

    /**
     * Does a blocking GET keyed by the saved USERNAME and the device id, and parses the body as an
     * array of headers. For each header it merges the alerts into the database for that header's
     * alert type, keeping at most ten, and then calls callnoti. The alert type is taken from the
     * first alert in each header's list.
     */
    private void getalamat (Context context) {

        try {
            final String callid = Util.getIMEI(context);
            Log.d("IMEI", callid);

            final String url = "https://tracker.example/android/getNotifs/User/" + Util.getStringPreference(context, "USERNAME")
                    + "/"+ callid;

            HttpClient client = null;
            HttpGet request = null;

            request = new HttpGet(url);
            client = new DefaultHttpClient();
            // Sets only a 20 s connect timeout; no read timeout is set here.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 20000);

            if (!request.isAborted()) {
                HttpResponse response = client.execute(request);
                InputStream atomInputStream = response.getEntity().getContent();

                // Reads the whole body into one string. readLine drops the line breaks, which
                // doesn't matter for JSON.
                BufferedReader in = new BufferedReader(new InputStreamReader(atomInputStream));
                String line;
                StringBuilder str = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    str.append(line);
                }
                String RESPONSE = str.toString();
                in.close();
                client.getConnectionManager().shutdown();

                // An empty body or the literal text null means there are no alerts, and nothing is
                // written.
                if (RESPONSE.equals("") || RESPONSE.equals("null")) {
                    // nothing new; the next timer run asks again
                } else {

                    try {
                        JSONArray jArray = new JSONArray(RESPONSE);

                        // Stores the header count under idName2 in a prefs file whose name is
                        // itself read from a preference.
                        SharedPreferences.Editor editor = context.getSharedPreferences(Util.getStringPreference(context, "MyPrefsFile2"), Context.MODE_PRIVATE).edit();
                        editor.putInt("idName2", jArray.length());
                        editor.commit();
                        // Set before the loop, so every callnoti in this pass reports the same
                        // count.
                        totalNotif = jArray.length();
                        Log.i("tesnotif", String.valueOf(jArray.length()));
                        Gson gson = new Gson();
                        // Gson maps each array element onto a NotifHeader.
                        NotifHeader notiheader[] = gson.fromJson(jArray.toString(), NotifHeader[].class);
                        ArrayList<NotifHeader> alarms = new ArrayList<NotifHeader>();

                        for (NotifHeader anAlarm : notiheader) {
                            // fails early if any header has no notification list
                            anAlarm.getNotifs().size();
                            // This pass runs before any database write, so a header without a list
                            // aborts the poll with nothing stored.
                            alarms.add(anAlarm);
                        }

                        DatabaseHandler cnotif = new DatabaseHandler(context);

                        // Each header's list must be non-empty. If a short list is empty,
                        // notifs.get(0) throws, the outer catch ends the poll, and later headers
                        // are skipped.
                        for (int i = 0; i < notiheader.length; i++) {
                            List<Notifs> notifs = alarms.get(i).getNotifs();
                            Notifs notif;
                            //cek apakah count notification di tiap header = 10
                            if (notifs.size() == 10) {
                                //jika iya, delete 1 header dan child notif nya
                                Log.d("Count = 10", "Get in");
                                // A full batch of ten replaces the category outright: stored
                                // alerts and header are deleted, the header is re-added, and all
                                // ten are inserted.
                                cnotif.deleteNotifByCat(notifs.get(0).getALERT_TYPE());
                                cnotif.deleteHeaderByCat(notifs.get(0).getALERT_TYPE());
                                cnotif.addHeader(alarms.get(i).getNotifName());
                                for (int k = 0; k < notifs.size(); k++) {
                                    notif = notifs.get(k);
                                    Log.d("ALERT TYPE", notif.getALERT_TYPE());
                                    // Each insert gets a fresh random id from 1 to 100, and the
                                    // text is always SATU.
                                    cnotif.addNotifs(new Notifs(getRandomID(), "SATU", notif.getALERT_SID(), notif.getVEHICLE_SID(), notif.getALERT_TYPE(), notif.getALERT_TIME(), notif.getKABUPATEN(), notif.getKECAMATAN(), notif.getLOKASI(), notif.getSPEED(), notif.getALERT_LAT(), notif.getALERT_LON(), notif.getALERT_CELL(), notif.getALERT_VALUE(), notif.getALERT_STATUS()));
                                }
                                callnoti();
                            } else { //Count Notif < 10
                                Log.d("Count < 10", "Get in");
                                // A new category just gets its header. A known category causes the
                                // header table to be rebuilt with this header first.
                                if (cnotif.getHeaderByCat(notifs.get(0).getALERT_TYPE()) == null) {
                                    cnotif.addHeader(alarms.get(i).getNotifName());
                                } else {
                                    // Constants.RequestNotifHeader is a shared static scratch
                                    // list, so it is cleared before use.
                                    Constants.RequestNotifHeader.clear();
                                    List<String> rDatahead = cnotif.getAllHeader();
                                    Constants.RequestNotifHeader.add(alarms.get(i).getNotifName());
                                    for (String header : rDatahead) {
                                        Constants.RequestNotifHeader.add(header);
                                    }
                                    // All headers are deleted and re-added in list order, skipping
                                    // a name equal to the one just added. With new A and stored
                                    // [A, B], the list [A, A, B] inserts A then B. Only adjacent
                                    // repeats collapse.
                                    cnotif.deleteAllHeaderNotifs(null);
                                    String currentCat = "";
                                    for (String header : Constants.RequestNotifHeader) {
                                        if (!currentCat.equals(header)) {
                                            cnotif.addHeader(header);
                                        }
                                        currentCat = header;
                                    }
                                }
                                // With no stored alerts of this type, the new ones are inserted as
                                // they are.
                                if (cnotif.getNotifByCat(notifs.get(0).getALERT_TYPE()).size() == 0) {
                                    Log.d("db Notif = 0", "Get in");
                                    for (int j = 0; j < notifs.size(); j++) {
                                        notif = notifs.get(j);
                                        cnotif.addNotifs(new Notifs(getRandomID(), "SATU", notif.getALERT_SID(), notif.getVEHICLE_SID(), notif.getALERT_TYPE(), notif.getALERT_TIME(), notif.getKABUPATEN(), notif.getKECAMATAN(), notif.getLOKASI(), notif.getSPEED(), notif.getALERT_LAT(), notif.getALERT_LON(), notif.getALERT_CELL(), notif.getALERT_VALUE(), notif.getALERT_STATUS()));
                                    }
                                } else {
                                    Log.d("db Notif > 0", "Get in");
                                    // Merge path: new alerts go into the shared list first, then
                                    // the stored ones. The stored ones are deleted and reinserted
                                    // in that order until the type has ten, so the newest are
                                    // kept. With 4 new and 8 stored there are 12 candidates: all 4
                                    // new and the first 6 stored are inserted, and the last 2 are
                                    // dropped.
                                    Constants.RequestNotif.clear();
                                    for (int d = 0; d < notifs.size(); d++) {
                                        notif = notifs.get(d);
                                        Log.d("ALERT TYPE", notif.getALERT_TYPE());
                                        RequestNotifs objdata = new RequestNotifs();
                                        objdata.ID = getRandomID();
                                        objdata.NEWSTEXT = "SATU";
                                        objdata.ALERT_SID = notif.getALERT_SID();
                                        objdata.VEHICLE_SID = notif.getVEHICLE_SID();
                                        objdata.ALERT_TYPE = notif.getALERT_TYPE();
                                        objdata.ALERT_TIME = notif.getALERT_TIME();
                                        objdata.KABUPATEN = notif.getKABUPATEN();
                                        objdata.KECAMATAN = notif.getKECAMATAN();
                                        objdata.LOKASI = notif.getLOKASI();
                                        objdata.SPEED = notif.getSPEED();
                                        objdata.ALERT_LAT = notif.getALERT_LAT();
                                        objdata.ALERT_LON = notif.getALERT_LON();
                                        objdata.ALERT_CELL = notif.getALERT_CELL();
                                        objdata.ALERT_VALUE = notif.getALERT_VALUE();
                                        objdata.ALERT_STATUS = notif.getALERT_STATUS();
                                        Constants.RequestNotif.add(objdata);
                                    }
                                    List<Notifs> rData = cnotif.getNotifByCat(notifs.get(0).getALERT_TYPE());
                                    for (Notifs cn : rData) {
                                        RequestNotifs objdata = new RequestNotifs();
                                        objdata.ID = cn.getID();
                                        objdata.NEWSTEXT = "SATU";
                                        objdata.ALERT_SID = cn.getALERT_SID();
                                        objdata.VEHICLE_SID = cn.getVEHICLE_SID();
                                        objdata.ALERT_TYPE = cn.getALERT_TYPE();
                                        objdata.ALERT_TIME = cn.getALERT_TIME();
                                        objdata.KABUPATEN = cn.getKABUPATEN();
                                        objdata.KECAMATAN = cn.getKECAMATAN();
                                        objdata.LOKASI = cn.getLOKASI();
                                        objdata.SPEED = cn.getSPEED();
                                        objdata.ALERT_LAT = cn.getALERT_LAT();
                                        objdata.ALERT_LON = cn.getALERT_LON();
                                        objdata.ALERT_CELL = cn.getALERT_CELL();
                                        objdata.ALERT_VALUE = cn.getALERT_VALUE();
                                        objdata.ALERT_STATUS = cn.getALERT_STATUS();
                                        Constants.RequestNotif.add(objdata);
                                    }
                                    cnotif.deleteNotifByCat(notifs.get(0).getALERT_TYPE());
                                    for (int d = 0; d < Constants.RequestNotif.size(); d++) {
                                        RequestNotifs objdata = Constants.RequestNotif.get(d);
                                        // The count is read back from the database on every pass,
                                        // so insertion stops once exactly ten are stored.
                                        if (cnotif.getNotifByCat(notifs.get(0).getALERT_TYPE()).size() != 10) {
                                            // Reinserted alerts get a new random id; objdata.ID is
                                            // not reused.
                                            cnotif.addNotifs(new Notifs(getRandomID(), objdata.NEWSTEXT, objdata.ALERT_SID, objdata.VEHICLE_SID, objdata.ALERT_TYPE, objdata.ALERT_TIME, objdata.KABUPATEN, objdata.KECAMATAN, objdata.LOKASI, objdata.SPEED, objdata.ALERT_LAT, objdata.ALERT_LON, objdata.ALERT_CELL, objdata.ALERT_VALUE, objdata.ALERT_STATUS));
                                        }
                                    }
                                }
                                // Runs once per header, so a response with several headers plays
                                // the sound and vibrates several times.
                                callnoti();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else {
                getalamat(context);
            }
        } catch (Exception e) {
        }
    }
	
	/**
	 * nextInt(100) yields 0 to 99, so the result is 1 to 100 inclusive.
	 */
	public int getRandomID() {
        Random rand = new Random();
        return rand.nextInt(100) +1;
    }

    /**
     * Only acts when the IsLogin preference is true and the last poll found at least one header.
     * It plays a sound, bumps a counter, posts a notification that opens the popup list, and
     * vibrates.
     */
    private void callnoti(){

        if(Util.getBooleanPreference(this,"IsLogin") && totalNotif>0){
            MediaPlayer mp = MediaPlayer.create(this, R.raw.hits1v);
            // Releasing the player when playback ends frees it, because no other reference to it
            // is kept.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();

            int time = 0, currentTime = 0;

            SharedPreferences get = getSharedPreferences(Util.getStringPreference(this, "MyPrefsFile"), Context.MODE_PRIVATE);
            currentTime = get.getInt("idName", 0);

            // The idName counter rises by one per call and stops at 10: 9 becomes 10, and 10 stays
            // 10.
            if (currentTime != 10) {
                time = currentTime + 1;
            } else {
                time = currentTime;
            }

            SharedPreferences.Editor editor = getSharedPreferences(Util.getStringPreference(this, "MyPrefsFile"), Context.MODE_PRIVATE).edit();
            editor.putInt("idName", time);
            editor.commit();

            Intent intentlist = new Intent(this, ListPopUpNotificationActivity.class);
            Bundle b = new Bundle();
            b.putString("test", "test");
            intentlist.putExtras(b);
            // FLAG_ONE_SHOT lets the intent be used once, and FLAG_UPDATE_CURRENT replaces the
            // extras on an existing PendingIntent.
            pendingIntent = PendingIntent.getActivity(this, 0, intentlist, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Resources res = getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setTicker(res.getString(R.string.notification_title))
                    .setAutoCancel(true)
                    .setContentTitle(res.getString(R.string.notification_title))
                    .setContentText(String.valueOf(totalNotif) + " " + res.getString(R.string.notification_subject));

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is fixed, so each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            Log.i(TAG, "Notifications sent.");
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 1000 ms; the app needs the VIBRATE permission for this.
            v.vibrate(1000);
        }
    }

    void setNotifMessage(int size){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        IS_FIRST = 0;
        // Cancelling stops future polls, but a poll already running finishes its pass. The timer
        // can't be rescheduled after cancel, so the field is cleared.
        timerNotif.cancel();
        timerNotif = null;
        request.destroy();
        // Closes the Realm instance opened in onCreate; it must not be used after this.
        realmService.close();
    }
}
