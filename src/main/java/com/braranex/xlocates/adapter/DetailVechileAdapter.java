/*
 * Lists vehicles (Vechiles) in item_vehicle rows showing plate, location, kecamatan, kabupaten,
 * last speed, last update time and one text line per engine entry, with a map button that opens
 * the last latitude and longitude in a maps activity. The plate colour depends on whether the
 * vehicle is active. Each newly inflated row also asks LocationManager for GPS and network updates
 * into one shared listener that stores the latest fix in location. Unlike the other detail
 * adapters here, this class has no method that removes those updates.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranex.xlocates.R;
import com.braranex.xlocates.model.Vechiles;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;

public class DetailVechileAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list, and every bind and map tap reads from it.
     */
    List<Vechiles> itemList;
    private LocationManager locationManager;
    private Location location;
    private Context mContext;

    public DetailVechileAdapter(Context c, ArrayList<Vechiles> itemList){

        this.mContext = c;
        this.itemList = itemList;

    }


    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each vehicle's getId, so they follow the record and not its position.
        return itemList.get(position).getId();
    }

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {

            // One listener serves both providers, so location is whichever fix arrived last.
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
     * Holds the position of the most recent getView call; it is -1 until the first bind.
     */
    private int lastPosition = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // inflate the layout
        if(convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_vehicle, parent, false);
            // Updates are requested each time a row is inflated; 0 ms and 0 m ask for every fix
            // the provider reports.
            locationManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }catch (Exception e){
                // A missing permission or an absent provider shows up here as a toast, and the row
                // is still built.
                Util.Toast(mContext,e.getMessage());
            }

            holder.btnmap = (ImageButton) convertView.findViewById(R.id.map);
            holder.Nopol = (TextView) convertView.findViewById(R.id.Nopol);
            holder.Location = (TextView) convertView.findViewById(R.id.Location);
            holder.Kecamatan = (TextView) convertView.findViewById(R.id.Kecamatan);
            holder.Kabupaten = (TextView) convertView.findViewById(R.id.Kabupaten);
            holder.LastSpeed = (TextView) convertView.findViewById(R.id.LastSpeed);
            holder.LastUpdate = (TextView) convertView.findViewById(R.id.LastUpdate);
            holder.LayoutEngine = (LinearLayout) convertView.findViewById(R.id.LayoutEngine);

            // Stores the holder on the row so recycled rows take the else branch and skip
            // findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        lastPosition=position;

        // bound on every call so a recycled row opens its current item
        holder.btnmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The last known coordinates join as "lat,lon", e.g. -6.2 and 106.8 give
                // q=-6.2,106.8.
                String destination= itemList.get(position).getLastLat()+","+itemList.get(position).getLastLon();
                String uri = "http://maps.google.com/maps/?q=" + destination ;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Pins the intent to one maps activity; startActivity throws
                // ActivityNotFoundException when that activity is absent.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                mContext.startActivity(intent);

            }
        });

        holder.Nopol.setText(itemList.get(position).getnopol());

        // Inactive (0) and other vehicles get different plate colours.
        if(itemList.get(position).getStActive()==0){
            // Both branches set a colour, so a recycled row never keeps the previous vehicle's
            // plate colour.
            holder.Nopol.setTextColor(mContext.getResources().getColor(R.color.login_btn_unpress_1));
        }else{
            holder.Nopol.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        }

        holder.Location.setText(itemList.get(position).getLokation());
        holder.Kecamatan.setText(itemList.get(position).getKecamatan());
        holder.Kabupaten.setText(itemList.get(position).getKabupaten());
        // Appending "" makes the speed a String; if getLastSpeed returns an int, setText(int)
        // would read it as a resource id.
        holder.LastSpeed.setText(itemList.get(position).getLastSpeed()+"");
        holder.LastUpdate.setText(itemList.get(position).getLastUpdate());

        // Each engine string becomes its own line below; an empty list leaves the engine layout
        // empty.
        ArrayList<String> engines = itemList.get(position).getengine();

        // LayoutEngine is cleared first, so a recycled row shows only this item's engine lines.
        holder.LayoutEngine.removeAllViews();
        for (int i=0;i<engines.size();i++){
            TextView txtEngine = new TextView(mContext);
            // Each line is a new TextView built in code with black text, so it does not pick up
            // the styles of the row layout.
            txtEngine.setTextColor(mContext.getResources().getColor(android.R.color.black));
            txtEngine.setText(engines.get(i));
            holder.LayoutEngine.addView(txtEngine);
        }

        return convertView;

    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * Caches one vehicle row's views, including the engine container that getView refills on every
     * bind.
     */
    private static class ViewHolder {

        TextView Nopol, Location, Kecamatan, Kabupaten,
                LastSpeed, LastUpdate;
        LinearLayout LayoutEngine;
        ImageButton btnmap;
    }
}
