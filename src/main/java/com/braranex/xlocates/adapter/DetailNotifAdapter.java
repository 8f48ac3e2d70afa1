/*
 * Lists alert records (Notificats) in item_notification rows, each with a map button that opens
 * the alert's latitude and longitude in a maps activity. Whenever a new row is inflated, getView
 * also asks the system LocationManager for GPS and network updates into one shared listener, which
 * keeps the latest fix in the location field. removeLocationUpdates unregisters that listener, so
 * the owning screen must call it when it is destroyed. A Type preference of "1" hides each row's
 * speed block.
 */
package com.braranex.xlocates.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranex.xlocates.R;
import com.braranex.xlocates.model.Notificats;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DetailNotifAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list; rows read it on every bind and on every map tap.
     */
    List<Notificats> itemList;
    private LocationManager locationManager;
    private Location location;
    private Context mContext;

    public DetailNotifAdapter(Context c, ArrayList<Notificats> itemList){

        this.mContext = c;
        this.itemList = itemList;

    }


    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each record's getId, so they follow the record rather than its
        // position.
        return itemList.get(position).getId();
    }

    /**
     * The same listener instance is registered for both providers, so location holds whichever
     * provider's fix arrived last.
     */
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

    /**
     * Stops the location updates that getView asked for; the screen showing this list calls it when
     * it is destroyed.
     */
    public void removeLocationUpdates() {
        // locationManager is set only once getView has inflated a row, so a call before any row is
        // shown does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // inflate the layout
        if(convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_notification, parent, false);
            // Updates are requested each time a row is inflated, not once per adapter; 0 ms and 0
            // m ask the provider for every fix it reports.
            locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            try {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }catch (Exception e){
               // A missing location permission (SecurityException) or an absent provider lands
               // here and shows as a toast, and the row is still built.
               Util.Toast(mContext,e.getMessage());
            }

            holder.btnmap = (ImageButton) convertView.findViewById(R.id.map);
            holder.alertSid = (TextView) convertView.findViewById(R.id.alertSid);
            holder.vechileSid = (TextView) convertView.findViewById(R.id.vechileSid);
            holder.alertType = (TextView) convertView.findViewById(R.id.alertType);
            holder.alertTime = (TextView) convertView.findViewById(R.id.alertTime);
            holder.kab = (TextView) convertView.findViewById(R.id.kab);
            holder.kec = (TextView) convertView.findViewById(R.id.kec);
            holder.lokasi = (TextView) convertView.findViewById(R.id.lokasi);
            holder.layoutSpeed = (LinearLayout) convertView.findViewById(R.id.layout_speed);
            holder.speed = (TextView) convertView.findViewById(R.id.speed);
            holder.alertCell = (TextView) convertView.findViewById(R.id.alertCell);
            holder.alertValue = (TextView) convertView.findViewById(R.id.alertValue);
            holder.alertStatus = (TextView) convertView.findViewById(R.id.alertStatus);

            // The holder is stored on the row so recycled rows reuse the looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // bound on every call so a recycled row opens its current item
        holder.btnmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the coordinates as "lat,lon"; for example -6.2 and 106.8 give the query
                // q=-6.2,106.8.
                String destination= itemList.get(position).getALERT_LAT()+","+itemList.get(position).getALERT_LON();
                String uri = "http://maps.google.com/maps/?q=" + destination ;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // setClassName pins the intent to one maps activity; startActivity throws
                // ActivityNotFoundException when that activity is not installed.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                mContext.startActivity(intent);

            }
        });

        holder.alertSid.setText(itemList.get(position).getALERT_SID());
        holder.vechileSid.setText(itemList.get(position).getVEHICLE_SID());
        holder.alertType.setText(itemList.get(position).getALERT_TYPE());
        holder.alertTime.setText(itemList.get(position).getALERT_TIME());
        holder.kab.setText(itemList.get(position).getKABUPATEN());
        holder.kec.setText(itemList.get(position).getKECAMATAN());
        holder.lokasi.setText(itemList.get(position).getLOKASI());
        // Only the value "1" hides the speed block; the speed text is still set below either way.
        if(Util.getStringPreference(mContext,"Type").equals("1")){
           holder.layoutSpeed.setVisibility(View.GONE);
        }
        holder.speed.setText(itemList.get(position).getSPEED());
        holder.alertCell.setText(itemList.get(position).getALERT_CELL());
        holder.alertValue.setText(itemList.get(position).getALERT_VALUE());
        holder.alertStatus.setText(itemList.get(position).getALERT_STATUS());

        return convertView;

    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * Holds one row's looked-up views; it is created once per inflated row and read back from the
     * tag on reuse.
     */
    private static class ViewHolder {

    TextView alertSid,vechileSid,alertType,alertTime,kab,kec,
                lokasi,speed,alertCell,alertValue,alertStatus;
        LinearLayout layoutSpeed;
    ImageButton btnmap;
    }
}
