/*
 * Lists points of interest (Pois) in item_poi rows showing name, address, type, phone and
 * description, each with a map button that opens the point's latitude and longitude in a maps
 * activity. Each newly inflated row also asks LocationManager for GPS and network updates into one
 * shared listener, which stores the latest fix in location. removeLocationUpdates undoes those
 * requests and is meant to be called by the owning screen.
 */
package com.braranex.xlocates.adapter;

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
import android.widget.TextView;

import com.braranex.xlocates.R;
import com.braranex.xlocates.model.Pois;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DetailPOIAdapter extends BaseAdapter{

    /**
     * The constructor stores the caller's list; bind calls and map taps read it at the given
     * position.
     */
    List<Pois> itemList;
    private LocationManager locationManager;
    private Location location;
    private Context mContext;

    public DetailPOIAdapter(Context c, ArrayList<Pois> itemList){

        this.mContext = c;
        this.itemList = itemList;

    }


    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each Pois record's getId, not from its position.
        return itemList.get(position).getId();
    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {

            // Both providers feed this one listener, so location holds the most recent fix from
            // either.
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
     * Holds the position of the most recent getView call; it is -1 until a row is bound.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // inflate the layout
        if(convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_poi, parent, false);
            // Location updates are requested per inflated row, not once per adapter; 0 ms and 0 m
            // ask for every fix the provider reports.
            locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }catch (Exception e){
                // A missing permission or an absent provider ends up here and is shown as a toast,
                // and the row is still built.
                Util.Toast(mContext,e.getMessage());
            }

            holder.btnmap = (ImageButton) convertView.findViewById(R.id.map);
            holder.PoiName = (TextView) convertView.findViewById(R.id.PoiName);
            holder.PoiAddress = (TextView) convertView.findViewById(R.id.PoiAddress);
            holder.PoiType = (TextView) convertView.findViewById(R.id.PoiType);
            holder.PoiPhone = (TextView) convertView.findViewById(R.id.PoiPhone);
            holder.PoiDesc = (TextView) convertView.findViewById(R.id.PoiDesc);

            // Storing the holder on the tag lets the else branch reuse these views for recycled
            // rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        lastPosition=position;

        // bound on every call so a recycled row opens its current item
        holder.btnmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The coordinates join as "lat,lon", e.g. -6.2 and 106.8 become q=-6.2,106.8 in
                // the maps URL.
                String destination= itemList.get(position).getLatitude()+","+itemList.get(position).getLongitude();
                String uri = "http://maps.google.com/maps/?q=" + destination ;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Pins the intent to one maps activity, so startActivity throws
                // ActivityNotFoundException when it is not installed.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                mContext.startActivity(intent);

            }
        });

        holder.PoiName.setText(itemList.get(position).getPoiName());
        holder.PoiAddress.setText(itemList.get(position).getPoiAddress());
        holder.PoiType.setText(itemList.get(position).getPoiType());
        holder.PoiPhone.setText(itemList.get(position).getPoiPhone());
        holder.PoiDesc.setText(itemList.get(position).getPoiDesc());

        return convertView;

    }

    /**
     * Stops the location updates that the rows asked for; the screen calls it when it is destroyed.
     */
    public void removeLocationUpdates() {
        // Does nothing until a row has been inflated, because locationManager is assigned in
        // getView.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * Caches one row's views; it is made once per inflated row and found again through the tag.
     */
    private static class ViewHolder {

        TextView PoiName,PoiAddress,PoiType,PoiPhone,PoiDesc;
        ImageButton btnmap;
    }
}
