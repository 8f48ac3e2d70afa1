/*
 * Shows one point of interest whose details come entirely from the launching intent. onCreate
 * builds a single Pois with id 0 from seven string extras and shows it through a DetailPOIAdapter
 * list. Tapping the header closes the screen, and onDestroy stops the adapter's location updates.
 */
package com.braranex.xlocates;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braranex.xlocates.adapter.DetailPOIAdapter;
import com.braranex.xlocates.model.Pois;

import java.util.ArrayList;

public class DetailPOIActivity extends BaseActivity {
	
	Context context;

	Bundle extras;

	DetailPOIAdapter mAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_poi);
        
        context = this;
        
        ArrayList<Pois> poi = new ArrayList<Pois>();
    	
		// The intent must carry extras; any missing key yields a null string, which is passed on
		// to Pois as it is.
		extras = getIntent().getExtras();
		
		
		String PoiName = extras.getString("PoiName");
		String PoiAddress = extras.getString("PoiAddress");
		String PoiType = extras.getString("PoiType");
		String PoiPhone = extras.getString("PoiPhone");
		String PoiDesc = extras.getString("PoiDesc");
		String Latitude = extras.getString("Latitude");
		String Longitude = extras.getString("Longitude");
		
		
		Pois pois = new Pois(context, 0, PoiName, PoiAddress, PoiType, PoiPhone, PoiDesc, Latitude, Longitude);
			
			poi.add(pois);
			
		 ListView lv = (ListView) findViewById(R.id.list);
         
	        mAdapter = new DetailPOIAdapter(context, poi);
	        
	        lv.setAdapter(mAdapter);
        
	        LinearLayout headerLeftLL = (LinearLayout) findViewById(R.id.headerLeftLL);
	        headerLeftLL.setOnClickListener(new View.OnClickListener() {
	        	
	        	
	            @Override
	            public void onClick(View arg0) {
	            	finish();

	            }
	        });
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates are stopped after super.onDestroy returns; mAdapter is always set by
		// onCreate.
		mAdapter.removeLocationUpdates();
	}
	
}
