/*
 * Polls the server for new alerts when the service starts while the user is logged in, and mirrors
 * them into the local database one category at a time. onHandleIntent hands off to getalamat,
 * whose worker thread fetches a JSON array of headers. Each header carries a list of notifs, and
 * the first notif's ALERT_TYPE names the category. Each category is either replaced wholesale,
 * added fresh, or merged with its stored rows up to ten, and its header list is rebuilt; callnoti
 * then plays a sound, vibrates and posts a notification. The worker shares the context and
 * totalNotif fields with callnoti, and both are set before callnoti runs.
 */
package com.braranex.xlocates;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;

public class AlarmService extends IntentService {
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	/**
	 * Fixed id, so each callnoti call replaces the previous notification instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;
	private static final String TAG = "BANANEALARM";
	 /**
	  * Number of headers in the last parsed response. It is set before the per-category loop and
	  * read by callnoti to decide whether to alert and what count to show.
	  */
	 private int totalNotif;
	
	public AlarmService() {
		super("AlarmService");
	}
	 /**
	  * Application context taken in onHandleIntent before the worker starts; callnoti reads it
	  * from the worker thread.
	  */
	 Context context;
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			return super.onStartCommand(intent, flags, startId);
		}

  
	@Override
  protected void onHandleIntent(Intent intent) {
    Log.i(TAG, "Alarm Service has started.");
    context=this.getApplicationContext();
    // Nothing is fetched unless the IsLogin preference is true; callnoti checks the same flag
    // again before alerting.
    if(Util.getBooleanPreference(context, "IsLogin")){
    
    getalamat(context);
    
    }

  }
  
  /**
   * Does the network work on a new thread, so onHandleIntent returns before the request finishes.
   * Its looper is quit once the work is done, so Looper.loop returns and the thread ends.
   */
  private void getalamat(final Context context){
		try {
			 Thread thread = new Thread(){

		    	@Override
		    	public void run(){
		    		Looper.prepare();
		    		try{
		    			
		    			String 	alamaturl="";
		    	      	String imei=Util.getIMEI(context);
		    	    	Log.d("IMEI", imei);
		    	        // The request path is built from the stored USERNAME preference followed
		    	        // by the device IMEI.
		    	        alamaturl="https://tracker.example/android/getNotifs/User/"+Util.getStringPreference(context, "USERNAME")+"/"+imei;
		    	        HttpGet httpget = new HttpGet(alamaturl);
		    	        HttpClient httpclient = new DefaultHttpClient();
		    	        HttpResponse resp;
		    				// Connect timeout of 20000 ms, that is 20 seconds.
		    				int timeoutConnection = 20000;
		    				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), timeoutConnection);
		    	        // A request object that was just built has not been aborted, so the else
		    	        // branch runs and executes it.
		    	        if (httpget.isAborted()){
		    	        	
		    	        	getalamat(context);
		    	        }else{
		    		        resp = httpclient.execute(httpget);
		    		        StringBuilder sb = new StringBuilder();
		    		        InputStream inps = resp.getEntity().getContent();
		    		        BufferedReader rd = new BufferedReader(new InputStreamReader(inps));
		    		        String line;
		    		        
		    		        // readLine strips line breaks, so the body is joined into a single
		    		        // line; JSON parsing does not need them.
		    		        while ((line = rd.readLine()) != null){
		    		        	sb.append(line);
		    		        }
		    		        String respon=sb.toString();
		    		        rd.close();
		    		        // The connection manager is shut down only after the whole body has
		    		        // been read, which releases the client's connections.
		    		        httpclient.getConnectionManager().shutdown();
		    		        
		    		        // An empty body or the literal text "null" means nothing new; the
		    		        // next start of this service asks again.
		    		        if(!respon.equals("")&&!respon.equals("null")){
		    		        	
		    		        		try {
										// A body that is not a JSON array throws JSONException
										// here, before any preference or database write. The
										// exception is only printed below.
										JSONArray jArray = new JSONArray(respon);
										
										// The preference file's own name is read from the
										// MyPrefsFile2 string preference. idName2 gets the number
										// of headers, for example 3 for a three-element array.
										SharedPreferences prefs1 = getSharedPreferences(
												Util.getStringPreference(context, "MyPrefsFile2")
												, Context.MODE_PRIVATE);
										SharedPreferences.Editor state = prefs1.edit();
										state.putInt("idName2", jArray.length());
										state.commit();
										
										totalNotif=jArray.length();
										Log.i("tesnotif", String.valueOf(jArray.length()));
										
										 // Gson maps the same array text into NotifHeader objects,
										 // one per element, in response order.
										 NotifHeader[] response = new Gson().fromJson(jArray.toString(), NotifHeader[].class);
								            
								            // Each list is touched before any database write. A
								            // header whose notif list is missing therefore raises
								            // a NullPointerException, which the outer catch
								            // absorbs, so nothing from this response is stored.
								            for(NotifHeader o : response){
								            	o.getNotifs().size();
								            }
								            
								            DatabaseHandler db = new DatabaseHandler(context);
		    		        		
		    		        		// Categories are processed in response order. inote.get(0)
		    		        		// supplies the category, so an empty notif list throws; the
		    		        		// outer catch then skips that header and all after it, while
		    		        		// keeping what earlier headers wrote.
		    		        		for(int x=0; x < response.length; x++){
		    		        			
		    		        			List<Notifs> inote = response[x].getNotifs();
		    		        			
		    		        			/*
		    		        			 * Check Notif
		    		        			 */
		    		        			
		    		        			
		    		        			if(inote.size()==10){
		    		        				Log.d("Count = 10", "Get in");
		    		        				//Update Database
		    		        				db.deleteNotifByCat(inote.get(0).getALERT_TYPE());
		    		        				db.deleteHeaderByCat(inote.get(0).getALERT_TYPE());
		    		        				
		    		        				db.addHeader(response[x].getNotifName());
		    		        				
		    		        				for (int y=0; y< inote.size(); y++){
		    		        					
		    		        					Notifs note = inote.get(y);
		    		        					
		    		        					Log.d("ALERT TYPE", note.getALERT_TYPE());
		    		        					
		    		        					// Every stored copy gets a fresh id from getRandomID
		    		        					// and NEWSTEXT "SATU", not the server's values.
		    		        					db.addNotifs(new Notifs(getRandomID(), "SATU", note.getALERT_SID(),note.getVEHICLE_SID(),note.getALERT_TYPE(),note.getALERT_TIME(),note.getKABUPATEN(),
							    		    				note.getKECAMATAN(),note.getLOKASI(),note.getSPEED(),note.getALERT_LAT(),note.getALERT_LON(),
							    		    				note.getALERT_CELL(),note.getALERT_VALUE(),note.getALERT_STATUS()));
		    		        				}
		    		        				
		    		        				// Called once per category, so a response with three
		    		        				// headers alerts three times.
		    		        				callnoti();
		    		        			}else{
		    		        				
		    		        				Log.d("Count < 10", "Get in");
		    		        				// With fewer than ten notifs, a category that has no
		    		        				// stored header simply gains one. Otherwise all
		    		        				// headers are rebuilt with this one first.
		    		        				if(db.getHeaderByCat(inote.get(0).getALERT_TYPE())  == null){
		    		        					
		    		        					//Add Header
		    		        					db.addHeader(response[x].getNotifName());	    		        					
		    		        					
		    		        				}else{
		    		        					
		    		        					// RequestNotifHeader is a shared static list. It is
		    		        					// cleared before each rebuild so that entries from
		    		        					// an earlier category do not leak in.
		    		        					Constants.RequestNotifHeader.clear();
		    		        					
		    		        					List<String> getHeader = db.getAllHeader();
		    		        					
		    		        					String currentCat = "";
		    		        					
		    		        					// The incoming header's name goes first, then every
		    		        					// stored header in getAllHeader order. For example,
		    		        					// stored B, A plus incoming A gives A, B, A, which
		    		        					// is re-added as A, B.
		    		        					Constants.RequestNotifHeader.add(response[x].getNotifName()); 
	    		        						
		    		        					for(String header : getHeader){
		    		        						Constants.RequestNotifHeader.add(header);
		    		        					}
		    		        					
		    		        					/*
		    		        					 * Delete All Header & Notif
		    		        					 */
		    		        					
		    		        					db.deleteAllHeaderNotifs(null);
		    		        					
		    		        					/*
		    		        					 * Add Headers again, skipping consecutive duplicates
		    		        					 */
		    		        					for(String header : Constants.RequestNotifHeader){
		    		        						// This drops only neighbouring duplicates; a later
		    		        						// repeat, as in "A","B","A", is refused by the header
		    		        						// table's primary key, so each type is stored once.
		    		        						if(!currentCat.equals(header)){
			    		        						db.addHeader(header);
			    		        					}
		    		        						
		    		        						currentCat = header;
		    		        					}
		    		        					
		    		        				}
		    		        				
		    		        				//check if db have notif
		    		        				
		    		        				List<Notifs> mynotifs = db.getNotifByCat(inote.get(0).getALERT_TYPE());
		    		        				
		    		        				// Checked after the header rebuild, which deletes only
		    		        				// headers (deleteAllHeaderNotifs), so stored notifs stay.
		    		        				if(mynotifs.size() == 0){
		    		        					// With no stored notifs in the category, the
		    		        					// incoming ones (fewer than ten) are inserted as
		    		        					// they are, each with a fresh id.
		    		        					Log.d("db Notif = 0", "Get in");
		    		        					/*
		    		        					 * If Db has no notif of this category, just add
		    		        					 */
		    		        					
		    		        					for (int y=0; y< inote.size(); y++){
		    		        						
		    		        						Notifs note = inote.get(y);
		    		        						
		    		        						Notifs notifss = new Notifs(getRandomID(), "SATU", note.getALERT_SID(),note.getVEHICLE_SID(),note.getALERT_TYPE(),note.getALERT_TIME(),note.getKABUPATEN(),
							    		    				note.getKECAMATAN(),note.getLOKASI(),note.getSPEED(),note.getALERT_LAT(),note.getALERT_LON(),
							    		    				note.getALERT_CELL(),note.getALERT_VALUE(),note.getALERT_STATUS());
		    		        						
		    		        						db.addNotifs(notifss);

		    		        					}
		    		        					
		    		        					
		    		        				}else{
		    		        					Log.d("db Notif > 0", "Get in");
		    		        					/*
		    		        					 * If Db notif > 0 - merge new and stored notifs, keep at most 10
		    		        					 */
		    		        					
		    		        					Constants.RequestNotif.clear();
		    		        					
		    		        					// Incoming notifs go into the shared RequestNotif
		    		        					// list first, so they are the ones kept when the
		    		        					// merged list is cut to ten.
		    		        					for (int y=0; y< inote.size(); y++){
		    		        						
		    		        						Notifs note = inote.get(y);
		    		        						
		    		        						Log.d("ALERT TYPE", note.getALERT_TYPE());
		    		        						
		    		        						RequestNotifs myNotifs = new RequestNotifs();
		    		        						
		    		        						myNotifs.ID = getRandomID();
		    		        						myNotifs.NEWSTEXT = "SATU";
		    		        						myNotifs.ALERT_SID = note.getALERT_SID();
		    		        						myNotifs.VEHICLE_SID = note.getVEHICLE_SID();
		    		        						myNotifs.ALERT_TYPE = note.getALERT_TYPE();
		    		        						myNotifs.ALERT_TIME = note.getALERT_TIME();
		    		        						myNotifs.KABUPATEN = note.getKABUPATEN();
		    		        						myNotifs.KECAMATAN = note.getKECAMATAN();
		    		        						myNotifs.LOKASI = note.getLOKASI();
		    		        						myNotifs.SPEED = note.getSPEED();
		    		        						myNotifs.ALERT_LAT = note.getALERT_LAT();
		    		        						myNotifs.ALERT_LON = note.getALERT_LON();
		    		        						myNotifs.ALERT_CELL = note.getALERT_CELL();
		    		        						myNotifs.ALERT_VALUE = note.getALERT_VALUE();
		    		        						myNotifs.ALERT_STATUS = note.getALERT_STATUS();
		    		        						
		    		        						Constants.RequestNotif.add(myNotifs);

		    		        					}
		    		        					
		    		        					// Stored notifs of the category are appended after
		    		        					// the incoming ones, in the order getNotifByCat
		    		        					// returns them.
		    		        					for(Notifs addOldRequest: db.getNotifByCat(inote.get(0).getALERT_TYPE())){
		    		        						
		    		        						RequestNotifs myNotifs = new RequestNotifs();
		    		        						
		    		        						myNotifs.ID = addOldRequest.getID();
		    		        						myNotifs.NEWSTEXT = "SATU";
		    		        						myNotifs.ALERT_SID = addOldRequest.getALERT_SID();
		    		        						myNotifs.VEHICLE_SID = addOldRequest.getVEHICLE_SID();
		    		        						myNotifs.ALERT_TYPE = addOldRequest.getALERT_TYPE();
		    		        						myNotifs.ALERT_TIME = addOldRequest.getALERT_TIME();
		    		        						myNotifs.KABUPATEN = addOldRequest.getKABUPATEN();
		    		        						myNotifs.KECAMATAN = addOldRequest.getKECAMATAN();
		    		        						myNotifs.LOKASI = addOldRequest.getLOKASI();
		    		        						myNotifs.SPEED = addOldRequest.getSPEED();
		    		        						myNotifs.ALERT_LAT = addOldRequest.getALERT_LAT();
		    		        						myNotifs.ALERT_LON = addOldRequest.getALERT_LON();
		    		        						myNotifs.ALERT_CELL = addOldRequest.getALERT_CELL();
		    		        						myNotifs.ALERT_VALUE = addOldRequest.getALERT_VALUE();
		    		        						myNotifs.ALERT_STATUS = addOldRequest.getALERT_STATUS();
		    		        						
		    		        						Constants.RequestNotif.add(myNotifs);
		    		        					}
		    		        					

		    		        					//Delete All row by Category ( ALERT_TYPE )
		    		        					db.deleteNotifByCat(inote.get(0).getALERT_TYPE());
		    		        					
		    		        					// Once the category is emptied, the merged list is
		    		        					// reinserted until the category holds ten. For
		    		        					// example, 4 incoming and 8 stored make 12 entries;
		    		        					// the 4 new and the first 6 stored go back, and the
		    		        					// last 2 are dropped.
		    		        					for(int z = 0; z < Constants.RequestNotif.size(); z++){
		    		        					
		    		        						RequestNotifs myNotifs = Constants.RequestNotif.get(z);
		    		        						
		    		        						// The count is re-read from the database on every
		    		        						// pass, so inserts stop as soon as ten rows exist.
		    		        						int countNotifDB = db.getNotifByCat(inote.get(0).getALERT_TYPE()).size();
		    		        						
		    		        						if(countNotifDB != 10){
		    		        						
		    		        							// Each entry gets yet another new id here, so the id
		    		        							// copied from an old stored row is not reused.
		    		        							db.addNotifs(new Notifs(getRandomID(), myNotifs.NEWSTEXT,
		    		        								myNotifs.ALERT_SID, myNotifs.VEHICLE_SID,
		    		        								myNotifs.ALERT_TYPE, myNotifs.ALERT_TIME,
		    		        								myNotifs.KABUPATEN, myNotifs.KECAMATAN,
		    		        								myNotifs.LOKASI, myNotifs.SPEED,
		    		        								myNotifs.ALERT_LAT, myNotifs.ALERT_LON,
		    		        								myNotifs.ALERT_CELL, myNotifs.ALERT_VALUE,
		    		        								myNotifs.ALERT_STATUS));
		    		        						}
		    		        					
		    		        					}
		    		        					
		    		        					
		    		        				}
		    		        				
		    		        				// Runs for every category in this branch, including
		    		        				// one that only gained a header.
		    		        				callnoti();
		    		        				
		    		        			}
		    		        			
		    		        		}
		    		        		
								} catch (JSONException e) {
									e.printStackTrace();
								}
		    		        		
		    		        	
		    		        }
		    		        
		    		       
	    		        }
	    		        
		    		        
		    		}catch(Exception e){
	    		       	// other failures are ignored
	    		    }
		    		
		    		Looper.myLooper().quitSafely();
		    		Looper.loop();

		    	}

		    };

		    thread.start(); 
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
	}
  
  /**
   * Returns a value from 1 to 100: nextInt(100) gives 0 to 99, and one is added. A new Random is
   * built on each call.
   */
  public int getRandomID(){
	  Random rand = new Random(); 
	  return rand.nextInt(100) + 1;
  }



      /**
       * Alerts for the current response only while the user is still logged in and totalNotif is
       * above zero.
       */
      private void callnoti(){
			if(Util.getBooleanPreference(context, "IsLogin")){
        		
        	
				if(totalNotif > 0){
        		MediaPlayer s =  MediaPlayer.create(this, R.raw.hits1v);
                	s.start();
        	// The preference file's name again comes from a preference, here MyPrefsFile. idName
        	// counts alerts and stops at 10: 9 becomes 10, and 10 stays 10.
        	SharedPreferences prefs = getSharedPreferences(
					Util.getStringPreference(AlarmService.this, "MyPrefsFile")
					, Context.MODE_PRIVATE);
			
            int idName = prefs.getInt("idName", 0); //0 is the default value
            if(idName != 10){
            	idName = idName+ 1;
            }
            
            SharedPreferences.Editor state = prefs.edit();
			state.putInt("idName", idName);
			state.commit();
        	 
        	notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		
             // Tapping the notification opens ListPopUpNotificationActivity; the bundle carries
             // only a placeholder "test" extra.
             Intent mIntent = new Intent(this, ListPopUpNotificationActivity.class);
             
             Bundle bundle = new Bundle();
             
             bundle.putString("test", "test");

             mIntent.putExtras(bundle);
             
             // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
             // replaces its extras each time.
             pendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
             
             Resources resources = this.getResources();
             NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
             
             // The content text is totalNotif followed by the subject string, for example "3 "
             // plus the subject for a three-header response. It counts headers, not individual
             // notifs.
             builder.setContentIntent(pendingIntent)
                     .setSmallIcon(R.mipmap.ic_launcher)
                     .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                     .setTicker(resources.getString(R.string.notification_title)) // shown briefly when the notification arrives
                     .setAutoCancel(true)
                     .setContentTitle(resources.getString(R.string.notification_title)) // This is the title text when pulled down
                     .setContentText(totalNotif+" "+resources.getString(R.string.notification_subject)); // subtitle text of this notification item
    		
             notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
             notificationManager.notify(NOTIFICATION_ID, builder.build());
    		
             Log.i(TAG, "Notifications sent.");
             ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
        		
        	}
        		
			}
    	
    }
}
