/*
 * Shows vehicles grouped by division and subdivision, building each list item from a JSON object
 * parsed with Gson into a Response and expanded into nested header, subdivision and vehicle views.
 * Header clicks hide or show the nested lists and store the state in the parsed Response's
 * collspan flag. A tap on a vehicle row posts a history record through SendHistoryORder and then
 * starts DetailVehicleViewPictureActivity, passing the vehicle's data as Intent extras. The
 * adapter is the ConnectionEvent of its own ConnectionServer, so replies to that post come back to
 * messageServer, which parses them for messageJson or routes errors to error. getView always
 * passes a null convertView, so every item is inflated and bound afresh.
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

import com.braranex.xlocates.DetailVehicleViewPictureActivity;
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
 * BaseAdapter over a JSONArray of division objects that also receives replies from the
 * ConnectionServer it creates.
 */
public class VehicleAdapterviewpicture extends BaseAdapter implements ConnectionEvent{

    /**
     * Codes from Vehicle.getStColor() mapped to badge backgrounds below; a code outside 0 to 3
     * keeps the background set by the active check.
     */
    private final int DRIVE = 0;
    private final int IDLE = 1;
    private final int STOP = 2;
    private final int FANOFF = 3;

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller: add writes into the same array, and refreshData stores the given
     * array itself.
     */
    private JSONArray mList;
    /**
     * Affects only clear(); add and refreshData always call notifyDataSetChanged.
     */
    private boolean mNotifyOnChange;
    /**
     * Set to a fresh random UUID on every vehicle tap and passed on as the uniqueUUID extra.
     */
    private String uniqueUUID;
    private ConnectionServer server;
    private PoiMapListener listener;

    public VehicleAdapterviewpicture(Context ctx, JSONArray data, PoiMapListener callback) {
        context = ctx;
        listener = callback;
        mInflater = LayoutInflater.from(ctx);
        mList = data;
        server = new ConnectionServer(context);
        // Lets the server deliver its reply or failure to messageServer and error on this adapter.
        server.addConnectionEvent(this);
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    /**
     * Adds the object as the last item and refreshes at once, whatever mNotifyOnChange holds.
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
     * A bad index or a non-object entry returns an empty JSONObject, so callers never see the
     * exception.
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

    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(null, parent, getItem(position));
    }

    /**
     * Builds the division row anew; getView passes no recycled view, since one would come back as
     * is and keep the division it was first built with.
     */
    private View getItemView(View convertView, ViewGroup parent, JSONObject data) {
        // A non-null view skips all binding below and is returned exactly as passed.
        if (convertView != null) {
            return convertView;
        }

        final View view = mInflater.inflate(R.layout.item_vehicle_division, parent, false);
        // Each build parses its own Response, so collapse changes made by the click handlers stay
        // on this copy and are not written back into mList's JSON.
        final Response response = new Gson().fromJson(data.toString(), Response.class);
        ((TextView) view.findViewById(R.id.DivisionName)).setText(response.getDivisionName());

        final LinearLayout LayoutSubDivisionName = ((LinearLayout) view.findViewById(R.id.LayoutSubDivisionName));
        // collspan true in the JSON hides the subdivisions from the start; false keeps the
        // layout's default visibility.
        if(response.isCollspan()){
            LayoutSubDivisionName.setVisibility(View.GONE);
        }
        // Switches between VISIBLE and GONE only, updating the flag and swapping the arrow found
        // in the clicked header: collapse_up for hidden, collapse_down for shown.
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
            // One subdivision view is inflated per SubDivision and appended to
            // LayoutSubDivisionName after its vehicles are filled in.
            final View viewSubivis = mInflater.inflate(R.layout.item_vehicle_subdivision, null, false);
            ((TextView) viewSubivis.findViewById(R.id.SubDivisionName)).setText(subDivision.getSubDivisionName());
            final LinearLayout LayoutVehicleList = ((LinearLayout) viewSubivis.findViewById(R.id.LayoutVehicleList));
            // The division flag also hides every vehicle list, so a division stored as collapsed
            // opens with all its subdivisions folded.
            if(response.isCollspan()){
                LayoutVehicleList.setVisibility(View.GONE);
            }
            // This handler writes the same division-level collspan flag as the division header, so
            // the most recent tap at either level sets it.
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
                // Badge shows the first character of the trimmed plate, or nothing for an empty
                // plate.
                String nopol = vehicle.getNopol().trim().isEmpty() ? "" : vehicle.getNopol().trim().substring(0,1);
                TextView subDivNam = (TextView) viewSubivisDetail.findViewById(R.id.SubDivName);
                // The badge first gets a background and text color from the active state; a
                // matching stColor then swaps only the background. With stActive 1 and stColor 2,
                // the badge has the stop background and white text.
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
                // Placeholder values like "-", "-()" or "" are replaced by Kecamatan and Kabupaten
                // joined with a space, so Kecamatan X and Kabupaten Y give "X Y".
                if(locationA.equals("--")||locationA.equals("-")||locationA.equals("")||locationA.equals("-()")||locationA.equals("--()")||locationA.equals("()")){
                    locationA = locationB;

                }
                ((TextView) viewSubivisDetail.findViewById(R.id.SubDivisionNameItemLocation)).setText(locationA);
                TextView NopolVehic = ((TextView) viewSubivisDetail.findViewById(R.id.SubDivisionNameItem));
                NopolVehic.setText(vehicle.getNopol());
                // Inactive vehicles show a red plate, matching the badge text; active ones use
                // login_btn_unpress_1.
                if (vehicle.getStActive() == 0) {
                    NopolVehic.setTextColor(context.getResources().getColor(R.color.red));
                }else{
                    NopolVehic.setTextColor(context.getResources().getColor(R.color.login_btn_unpress_1));
                }

                ((TextView) viewSubivisDetail.findViewById(R.id.SubDivisionNamepoi)).setText(vehicle.getLastUpdate());
                // R.id.LayoutVehicleList is searched inside the vehicle item here, so the click
                // area is the row itself and not the subdivision list of the same id.
                viewSubivisDetail.findViewById(R.id.LayoutVehicleList).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View detailVehicle) {
                        Intent intent = new Intent(context, DetailVehicleViewPictureActivity.class);
						// The history record is posted before the Intent is built and started; any
						// reply is handled later by messageServer.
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
						// enginelength gives the number of engine extras; each enginezN holds
						// "key:value", so one engine with key k and value v yields enginez0 =
						// "k:v".
						intent.putExtra("enginelength", vehicle.getStEngines().size());
						for (int c = 0; c < vehicle.getStEngines().size(); c++) {
							StEngine stengine = vehicle.getStEngines().get(c);
							String EnginKey = stengine.getKey() + ":" + stengine.getValue();
							intent.putExtra("enginez" + c, EnginKey);
					    }
						// command_count gives the number of command extras; each commandN is an
						// array of type, caption, header and param in that order.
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
     * Swaps in a new empty array and leaves the caller's array untouched; the view refreshes only
     * when setNotifyOnChange(true) was set.
     */
    public void clear() {
        mList = new JSONArray();
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * INSERT_OK produces no message; any other Result shows FAILED, and a reply without Result
     * throws JSONException, handed to error with its message.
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
        // The message is appended after FAILED; a null message appears as "FAILED null".
        Toast.makeText(context.getApplicationContext(), "FAILED " + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void messageServer(String message) {
        // Text that does not parse as JSON is sent to error, so messageJson only sees parsed
        // objects.
        JSONObject data = null;
        try {
            data = new JSONObject(message);
            messageJson(data);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    /**
     * Fills the history record with the vehicle id, the current time formatted by Util.FormatDate,
     * HistoryType "0", the device IMEI and the USERNAME preference. A JSONException only prints
     * its stack trace, and the object is posted with whatever fields were set.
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

		// The URL is set on the shared server right before each post, so this request goes to the
		// history endpoint.
		this.server.setUrl("https://fleet-tracker.example/android/postHistoryMonitoring");
		this.server.requestJSONObject(data);
	}

}
