/*
 * Renders vehicles grouped by division: each list item is a JSON object that getItemView parses
 * with Gson into a Response and expands into a nested tree of a division header, one collapsible
 * block per SubDivision, and one row per Vehicle with a status badge, plate, location and last
 * update. The division and subdivision headers switch their child lists between VISIBLE and GONE
 * and record the state in the parsed Response's collspan flag. Tapping a vehicle row first posts a
 * history record through the adapter's ConnectionServer via SendHistoryORder, then opens
 * DetailVehicleActivity with the vehicle's fields packed into Intent extras. Server replies are
 * parsed in messageServer and checked in messageJson, with failures shown through error.
 */
package com.braranex.xlocates.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braranex.xlocates.DetailVehicleActivity;
import com.braranex.xlocates.R;
import com.braranex.xlocates.connection.ConnectionEvent;
import com.braranex.xlocates.connection.ConnectionServer;
import com.braranex.xlocates.model.Command;
import com.braranex.xlocates.model.Response;
import com.braranex.xlocates.model.StEngine;
import com.braranex.xlocates.model.SubDivision;
import com.braranex.xlocates.model.Vehicle;
import com.braranex.xlocates.util.Util;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseAdapter whose items are JSONObjects held in mList; it also acts as the ConnectionEvent for
 * the ConnectionServer it creates.
 */
public class VehicleAdapter extends BaseAdapter implements ConnectionEvent{

    /**
     * Values of Vehicle.getStColor() that choose a badge background; any other value leaves the
     * background picked from getStActive().
     */
    private final int DRIVE = 0;
    private final int IDLE = 1;
    private final int STOP = 2;
    private final int FANOFF = 3;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference: add appends to the caller's array, and refreshData swaps in the new array
     * without copying it.
     */
    private JSONArray mList;
    /**
     * Read only by clear(); add and refreshData refresh the list whatever its value.
     */
    private boolean mNotifyOnChange;
    /**
     * Regenerated on each vehicle tap and sent as the uniqueUUID extra; the latest value stays
     * here afterwards.
     */
    private String uniqueUUID;
    private ConnectionServer server;
    private PoiMapListener listener;

    public VehicleAdapter(Context ctx, JSONArray data, PoiMapListener callback) {
        context = ctx;
        listener = callback;
        mInflater = LayoutInflater.from(ctx);
        mList = data;
        server = new ConnectionServer(context);
        // Registering this adapter lets the server report back through messageServer and error.
        server.addConnectionEvent(this);
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    /**
     * Appends to the end of mList and always refreshes, ignoring mNotifyOnChange.
     */
    public void add(JSONObject position) {
        mList.put(position);
        notifyDataSetChanged();
    }

    public void refreshData(JSONArray data) {
        mList = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mList.length();
    }

    /**
     * An index out of range or an entry that is not a JSON object yields an empty JSONObject
     * instead of an exception.
     */
    public JSONObject getItem(int position) {
        try{
            return mList.getJSONObject(position);
        }catch (Exception e){

        }
        return new JSONObject();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The recycled convertView is forwarded, but getItemView inflates a new tree each time, so
     * every call rebuilds the whole division from its JSON.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(convertView, parent, getItem(position));
    }

    private View getItemView(View convertView, ViewGroup parent, JSONObject data) {
        final View view = mInflater.inflate(R.layout.item_vehicle_division, parent, false);
        // Parsed anew on every getView; the collapse flag set by the click handlers lives on this
        // Response only, while mList keeps the JSON text that the next rebuild parses again.
        final Response response = new Gson().fromJson(data.toString(), Response.class);
        ((TextView) view.findViewById(R.id.DivisionName)).setText(response.getDivisionName());

        final LinearLayout LayoutSubDivisionName = ((LinearLayout) view.findViewById(R.id.LayoutSubDivisionName));
        // A stored collspan of true starts the division collapsed; otherwise the layout's own
        // visibility applies.
        if(response.isCollspan()){
            LayoutSubDivisionName.setVisibility(View.GONE);
        }
        // Toggles only between VISIBLE and GONE; the arrow is looked up inside the clicked header
        // and shows collapse_up when hidden and collapse_down when shown.
        view.findViewById(R.id.LayoutDivisionName).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View collapse) {
                if(LayoutSubDivisionName.getVisibility() == View.VISIBLE){
                    response.setCollspan(true);
                    LayoutSubDivisionName.setVisibility(View.GONE);
                    ImageView imageView = ((ImageView) collapse.findViewById(R.id.collapse));
                    imageView.setImageResource(R.drawable.collapse_up);
                }else if(LayoutSubDivisionName.getVisibility() == View.GONE){
                    response.setCollspan(false);
                    LayoutSubDivisionName.setVisibility(View.VISIBLE);
                    ImageView imageView = ((ImageView) collapse.findViewById(R.id.collapse));
                    imageView.setImageResource(R.drawable.collapse_down);
                }
            }
        });

        int lengthofdivision = response.getSubDivisions().size();
        for (int a = 0; a < lengthofdivision; a++) {
            final SubDivision subDivision = response.getSubDivisions().get(a);
            // Each subdivision block is added to LayoutSubDivisionName at the end of its pass, so
            // blocks appear in list order.
            final View viewSubivis = mInflater.inflate(R.layout.item_vehicle_subdivision, null, false);
            ((TextView) viewSubivis.findViewById(R.id.SubDivisionName)).setText(subDivision.getSubDivisionName());
            final LinearLayout LayoutVehicleList = ((LinearLayout) viewSubivis.findViewById(R.id.LayoutVehicleList));
            // The same division-level flag also hides each subdivision's vehicle list, so a
            // collapsed division opens with its subdivisions collapsed too.
            if(response.isCollspan()){
                LayoutVehicleList.setVisibility(View.GONE);
            }
            // Collapsing a subdivision writes the division-wide collspan flag, so the last header
            // tapped decides that flag for the whole Response.
            viewSubivis.findViewById(R.id.LayoutSubDivisionName).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View collapseSub) {
                    if(LayoutVehicleList.getVisibility() == View.VISIBLE){
                        LayoutVehicleList.setVisibility(View.GONE);
                        response.setCollspan(true);
                        ImageView imageView = ((ImageView) collapseSub.findViewById(R.id.collapse));
                        imageView.setImageResource(R.drawable.collapse_up);
                    }else if(LayoutVehicleList.getVisibility() == View.GONE){
                        response.setCollspan(false);
                        LayoutVehicleList.setVisibility(View.VISIBLE);
                        ImageView imageView = ((ImageView) collapseSub.findViewById(R.id.collapse));
                        imageView.setImageResource(R.drawable.collapse_down);
                    }
                }
            });

            int lengthofsubdivision = subDivision.getVehicles().size();
            for (int b = 0; b < lengthofsubdivision; b++) {
                final Vehicle vehicle = subDivision.getVehicles().get(b);
                final View viewSubivisDetail = mInflater.inflate(R.layout.item_vehicle_subdivision_item, null, false);
                // Badge text is the first character of the trimmed plate; an empty or all-space
                // plate gives an empty badge.
                String nopol = vehicle.getNopol().trim().isEmpty() ? "" : vehicle.getNopol().trim().substring(0,1);
                TextView subDivNam = (TextView) viewSubivisDetail.findViewById(R.id.SubDivName);
                // Active state sets a default badge and text color first; the stColor chain below
                // may replace the background but not the color. For example, stActive 0 with
                // stColor 1 gives the idle background with red text.
                if (vehicle.getStActive() == 0) {
                    subDivNam.setBackgroundResource(R.drawable.badge_circle_vechile);
                    subDivNam.setTextColor(context.getResources().getColor(R.color.red));
                }else{
                    subDivNam.setBackgroundResource(R.drawable.badge_circle_vechile_active);
                    subDivNam.setTextColor(context.getResources().getColor(android.R.color.white));
                }
                if(vehicle.getStColor() == DRIVE){
                    subDivNam.setBackgroundResource(R.drawable.badge_circle_vehicle_drive);
                }else if(vehicle.getStColor() == IDLE){
                    subDivNam.setBackgroundResource(R.drawable.badge_circle_vehicle_idle);
                }else if(vehicle.getStColor() == STOP){
                    subDivNam.setBackgroundResource(R.drawable.badge_circle_vehicle_stop);
                }else if(vehicle.getStColor() == FANOFF){
                    subDivNam.setBackgroundResource(R.drawable.badge_circle_vehicle_fanoff);
                }
                subDivNam.setText(nopol);
                String locationA = vehicle.getLocation();
                String locationB = vehicle.getKecamatan()+" "+ vehicle.getKabupaten();
                // Placeholder locations such as "-", "--()" or an empty string fall back to the
                // two region fields joined by a space; a location "()" with Kecamatan A and
                // Kabupaten B shows "A B".
                if(locationA.equals("--")||locationA.equals("-")||locationA.equals("")||locationA.equals("-()")||locationA.equals("--()")||locationA.equals("()")){
                    locationA = locationB;

                }
                ((TextView) viewSubivisDetail.findViewById(R.id.SubDivisionNameItemLocation)).setText(locationA);
                TextView NopolVehic = ((TextView) viewSubivisDetail.findViewById(R.id.SubDivisionNameItem));
                NopolVehic.setText(vehicle.getNopol());
                // The plate text follows the same active rule as the badge, using
                // login_btn_unpress_1 for active vehicles.
                if (vehicle.getStActive() == 0) {
                    NopolVehic.setTextColor(context.getResources().getColor(R.color.red));
                }else{
                    NopolVehic.setTextColor(context.getResources().getColor(R.color.login_btn_unpress_1));
                }

                ((TextView) viewSubivisDetail.findViewById(R.id.SubDivisionNamepoi)).setText(vehicle.getLastUpdate());
                // This R.id.LayoutVehicleList is looked up inside the vehicle item, so the
                // listener covers that single row, not the subdivision's list that shares the id.
                viewSubivisDetail.findViewById(R.id.LayoutVehicleList).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View detailVehicle) {
						Intent intent = new Intent(context, DetailVehicleActivity.class);
						// The history post is issued before the Intent is filled and started; its
						// reply is handled in messageServer, not here.
						SendHistoryORder(vehicle);
						uniqueUUID = UUID.randomUUID().toString();
						intent.putExtra("vehicleid", vehicle.getVehicleID());
						intent.putExtra("nopol", vehicle.getNopol());
						intent.putExtra("LastUpdate", vehicle.getLastUpdate());
						intent.putExtra("LastSpeed", vehicle.getLastSpeed());
						intent.putExtra("stactive", vehicle.getStActive());
                        intent.putExtra("locationw", vehicle.getLocation());
                        intent.putExtra("Kecamatan", vehicle.getKecamatan());
                        intent.putExtra("Kabupaten", vehicle.getKabupaten());
						intent.putExtra("LastLat",vehicle.getLastLat() );
						intent.putExtra("LastLon",vehicle.getLastLon());
                        intent.putExtra("uniqueUUID",uniqueUUID);
                        intent.putExtra("imei", Util.getIMEI(context));
						// Engines are flattened: enginelength holds the count and enginez0 to
						// enginez(n-1) hold "key:value" strings, so two engines give enginez0 and
						// enginez1; the receiver must read the count first.
						intent.putExtra("enginelength", vehicle.getStEngines().size());
						for (int c = 0; c < vehicle.getStEngines().size(); c++) {
							StEngine stengine = vehicle.getStEngines().get(c);
							String EnginKey = stengine.getKey() + ":" + stengine.getValue();
							intent.putExtra("enginez" + c, EnginKey);
					    }
						// Commands follow the same pattern: command_count, then command0 onward,
						// each a four-element array ordered type, caption, header, param.
						intent.putExtra("command_count", vehicle.getCommands().size());
						for (int c = 0; c < vehicle.getCommands().size(); c++) {
							Command command = vehicle.getCommands().get(c);
							String[] array = {command.getType(), command.getCaption(), command.getHeader(), command.getParam()};
							intent.putExtra("command" + c, array);
						}
                        context.startActivity(intent);
					}
                });
                LayoutVehicleList.addView(viewSubivisDetail);
            }
            LayoutSubDivisionName.addView(viewSubivis);
        }

        return view;
    }

    private String getFirstNoWhiteSpace(int startIndex, int endIndex, String parents){
        String firstChar = parents.substring(startIndex, endIndex);
        if(firstChar.equals(" ")){
            getFirstNoWhiteSpace(startIndex + 1, endIndex + 1, parents);
        }
        return firstChar;
    }

    /**
     * Replaces the backing array instead of emptying it, so the caller's original array keeps its
     * items; the list refreshes only after setNotifyOnChange(true).
     */
    public void clear() {
        mList = new JSONArray();
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Only a Result of INSERT_OK stays silent; any other value shows FAILED, and a missing Result
     * key raises JSONException, which goes to error with its message.
     */
    public void messageJson(JSONObject data) {
        try {
            if(!data.getString("Result").equals("INSERT_OK")){
                Toast.makeText(context.getApplicationContext(), "FAILED", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    @Override
    public void error(String message) {
        // Prefixes FAILED to the message; a null message shows as "FAILED null" through string
        // concatenation.
        Toast.makeText(context.getApplicationContext(), "FAILED " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void messageServer(String message) {
        // A reply that is not valid JSON goes to error and never reaches messageJson.
        JSONObject data = null;
        try {
            data = new JSONObject(message);
            messageJson(data);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    /**
     * Builds the history record from the current time, the device IMEI and the stored USERNAME
     * preference, with HistoryType as the string "0". If a put fails, the stack trace is printed
     * and the partly filled object is still sent.
     */
    public void SendHistoryORder(Vehicle vehiclez) {
		Calendar HistoryMonitoringstart = Calendar.getInstance();
		JSONObject data = new JSONObject();
		try {
			data.put("VehicleId", vehiclez.getVehicleID());
			data.put("HistoryDate", Util.FormatDate(HistoryMonitoringstart.getTime()));
			data.put("HistoryType","0");
			data.put("DeviceImei", Util.getIMEI(context));
			data.put("AccountId", Util.getStringPreference(context, "USERNAME"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The shared server's URL is set just before each request, so this post goes to the
		// history endpoint.
		this.server.setUrl("https://fleet-tracker.example/android/postHistoryMonitoring");
		this.server.requestJSONObject(data);
	}

}
