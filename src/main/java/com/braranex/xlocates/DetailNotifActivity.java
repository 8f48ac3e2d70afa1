/*
 * Shows one stored notif in detail. onCreate reads the "id" extra, loads that row through
 * DatabaseHandler, copies its fields into a Notificats and hands that single item to a
 * DetailNotifAdapter list. Tapping the header closes the screen, and onDestroy makes the adapter
 * stop its location updates before the activity goes away.
 */
package com.braranex.xlocates;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braranex.xlocates.adapter.DetailNotifAdapter;
import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.database.Notifs;
import com.braranex.xlocates.model.Notificats;

import java.util.ArrayList;

public class DetailNotifActivity extends BaseActivity {
	
	String KEY;
	
	Context context;
	
	ListView notifOrderLV;
	
	DatabaseHandler db;
	
	Notifs notifs;
	
	Bundle extras;
	
	DetailNotifAdapter adapter;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_detail_notif);
	        context = this;
	        
	        
	      //Get ID from intent
	        
	        int ID = 0;
	        
	        extras = getIntent().getExtras();
	        
	        // The launching intent must carry extras, because getExtras returns null otherwise;
	        // getInt gives 0 when the "id" key is absent.
	        ID = extras.getInt("id");
	        
	        LinearLayout headerLeftLL = (LinearLayout) findViewById(R.id.headerLeftLL);
			headerLeftLL.setOnClickListener(new View.OnClickListener() {
		    	
		    	
		        @Override
		        public void onClick(View arg0) {
		        	finish();

		        }
		    });
			
			db = new DatabaseHandler(this);
			
			// The fields below are read straight from this result, so the id must name a stored
			// notif.
			notifs = db.getNotifById(ID);
			
			ArrayList<Notificats> notif = new ArrayList<Notificats>();
			
				int id = notifs.getID();
				String alert_SID =notifs.getALERT_SID();
				String news = notifs.getNews();
				String vehicle_SID = notifs.getVEHICLE_SID();
				String alert_TYPE = notifs.getALERT_TYPE();
				String aLERT_TIME = notifs.getALERT_TIME();
				String kABUPATEN = notifs.getKABUPATEN();
				String kECAMATAN = notifs.getKECAMATAN();
				String lOKASI = notifs.getLOKASI();
				String sPEED = notifs.getSPEED();
				String aLERT_LAT = notifs.getALERT_LAT();
				String aLERT_LON = notifs.getALERT_LON();
				String aLERT_CELL = notifs.getALERT_CELL();
				String aLERT_VALUE = notifs.getALERT_VALUE();
				String aLERT_STATUS = notifs.getALERT_STATUS();
							
				// The constructor takes news before alert_SID, unlike the order in which the
				// getters were called above.
				Notificats myNotif = new Notificats(context, id, news, alert_SID, vehicle_SID, alert_TYPE, aLERT_TIME, kABUPATEN, kECAMATAN, lOKASI, sPEED, aLERT_LAT, aLERT_LON, aLERT_CELL, aLERT_VALUE, aLERT_STATUS);
				
				notif.add(myNotif);
			
			ListView lv = (ListView) findViewById(R.id.list);
			adapter = new DetailNotifAdapter(context, notif);
			lv.setAdapter(adapter);		
	        
	    }

	 @Override
	    protected void onDestroy() {
	        // adapter is created in onCreate, so it exists here whenever onCreate completed.
	        adapter.removeLocationUpdates();
	        super.onDestroy();
	    }
}
