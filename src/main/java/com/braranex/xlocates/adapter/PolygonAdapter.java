/*
 * Shows a list whose rows are nested trees: Gson parses each JSONArray entry into a Response
 * holding subdivisions, which hold geofences, which hold vehicles. getItemView inflates a view for
 * each level, nests them in LinearLayouts, and gives each level a click toggle that shows or hides
 * its children. Tapping a vehicle first posts a history record through the ConnectionServer
 * created in the constructor, then opens DetailVehicleActivity with the vehicle's data as Intent
 * extras. The server's replies come back through the ConnectionEvent callbacks, which surface only
 * failures, as toasts.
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
import com.braranex.xlocates.model.Geofence;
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

public class PolygonAdapter extends BaseAdapter implements ConnectionEvent {

	private Context context;
	private JSONArray mList;
	private LayoutInflater mInflater;
	private ConnectionServer server;
	/**
	 * A new value is made on each vehicle tap and passed to the detail screen; the field keeps
	 * only the latest one.
	 */
	private String uniqueUUID;

	/**
	 * These match the values getStColor returns and choose the background of the vehicle's badge.
	 */
	private final int DRIVE = 0;
	private final int IDLE = 1;
	private final int STOP = 2;
	private final int FANOFF = 3;

	private boolean mNotifyOnChange;
	private PoiMapListener listener;

	/**
	 * Sets whether {@link #add} and {@link #clear()} call notifyDataSetChanged().
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	public PolygonAdapter(Context context, JSONArray list, PoiMapListener listener) {
		this.context = context;
		this.listener = listener;
		this.mInflater = LayoutInflater.from(context);
		mList = list;

		// The adapter registers itself as the server's ConnectionEvent, so the replies to
		// SendHistoryOrder are handled by messageServer and error below.
		server = new ConnectionServer(context);
		server.addConnectionEvent(this);
	}


	public void add(JSONObject object) {
		mList.put(object);
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	/**
	 * Swaps the backing array without calling notifyDataSetChanged, whatever mNotifyOnChange is
	 * set to, so the list shows the new rows only once something else notifies it.
	 */
	public void refreshData(JSONArray array) {
		this.mList = array;
	}


	@Override
	public int getCount() {
		return mList.length();
	}

	@Override
	public JSONObject getItem(int position) {
		try {
			return mList.getJSONObject(position);
		} catch (Exception e){
			return new JSONObject();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No row is reused here, so each call parses the JSON again and rebuilds the whole tree;
		// the work grows with the number of vehicles in the division.
		return getItemView(null, parent, getItem(position));
	}

	// Builds the nested division, subdivision, geofence and vehicle views anew for every row.
	private View getItemView(View convertView, ViewGroup parrent, final JSONObject json){

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_vehicle_comdivision, parrent, false);
			// Gson maps the row's JSON onto a Response built for this call, and its getters feed
			// every level below.
			final Response comDivision = new Gson().fromJson(json.toString(), Response.class);
			TextView comdivisionname = (TextView) convertView.findViewById(R.id.ComDivisionName);
			comdivisionname.setText(comDivision.getDivisionName());

			final LinearLayout LayoutComSubDivisionName = (LinearLayout) convertView.findViewById(R.id.LayoutDivisionName);
			// The collapse flag decides whether the subdivision container starts hidden; the same
			// division-level flag is read again for the geofence and vehicle containers below.
			if (comDivision.isCollspan())
			LayoutComSubDivisionName.setVisibility(View.GONE);

			final View.OnClickListener comdivisionHandler = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visibility, not the flag, decides the direction: a visible container is
					// hidden and its arrow set to collapse_up, a gone one is shown with
					// collapse_down, and an INVISIBLE one matches neither branch and stays as it
					// is.
					if (LayoutComSubDivisionName.getVisibility() == View.VISIBLE) {
						try {
							comDivision.setCollspan(true);
						}catch (Exception e){}
						LayoutComSubDivisionName.setVisibility(View.GONE);
						ImageView img = (ImageView) v.findViewById(R.id.collapse);
						img.setImageResource(R.drawable.collapse_up);
					} else if (LayoutComSubDivisionName.getVisibility()  == View.GONE) {
						try {
							comDivision.setCollspan(false);
						}catch (Exception e){}
						LayoutComSubDivisionName.setVisibility(View.VISIBLE);
						ImageView img = (ImageView) v.findViewById(R.id.collapse);
						img.setImageResource(R.drawable.collapse_down);
					}
				}
			};
			convertView.findViewById(R.id.LayoutComDivisionName).setOnClickListener(comdivisionHandler);
			for (int s=0;s< comDivision.getSubDivisions().size();s++){

				final SubDivision subDivision = comDivision.getSubDivisions().get(s);
				View convertView1 = mInflater.inflate(R.layout.item_vehicle_division, null, false);

				TextView divisionname = (TextView) convertView1.findViewById(R.id.DivisionName);
				divisionname.setText(subDivision.getSubDivisionName());

				final LinearLayout LayoutDivisionName = (LinearLayout) convertView1.findViewById(R.id.LayoutSubDivisionName);
				if (comDivision.isCollspan())
					LayoutDivisionName.setVisibility(View.GONE);

				final View.OnClickListener divisionHandler = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (LayoutDivisionName.getVisibility() == View.VISIBLE) {
							try {
								comDivision.setCollspan(true);
							}catch (Exception e){}
							LayoutDivisionName.setVisibility(View.GONE);
							ImageView img = (ImageView) v.findViewById(R.id.collapse);
							img.setImageResource(R.drawable.collapse_up);
						} else if (LayoutDivisionName.getVisibility()  == View.GONE) {
							try {
								comDivision.setCollspan(false);
							}catch (Exception e){}
							LayoutDivisionName.setVisibility(View.VISIBLE);
							ImageView img = (ImageView) v.findViewById(R.id.collapse);
							img.setImageResource(R.drawable.collapse_down);
						}
					}
				};
				convertView1.findViewById(R.id.LayoutDivisionName).setOnClickListener(divisionHandler);

				for (int g=0;g< subDivision.getGeofences().size();g++){

					final Geofence geofence = subDivision.getGeofences().get(g);
					View convertView2 = mInflater.inflate(R.layout.item_vehicle_subdivision, null, false);

					TextView subdivisionname = (TextView) convertView2.findViewById(R.id.SubDivisionName);
					subdivisionname.setText(geofence.getGeofence());

					final LinearLayout LayoutVehicleLists = (LinearLayout) convertView2.findViewById(R.id.LayoutVehicleList);
					if (comDivision.isCollspan())
						LayoutVehicleLists.setVisibility(View.GONE);

					final View.OnClickListener geofenceHandler = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (LayoutVehicleLists.getVisibility() == View.VISIBLE) {
								LayoutVehicleLists.setVisibility(View.GONE);
								try {
									comDivision.setCollspan(true);
								}catch (Exception e){}
								ImageView img = (ImageView) v.findViewById(R.id.collapse);
								img.setImageResource(R.drawable.collapse_up);
							} else if (LayoutVehicleLists.getVisibility()  == View.GONE) {
								try {
									comDivision.setCollspan(false);
								}catch (Exception e){}
								LayoutVehicleLists.setVisibility(View.VISIBLE);
								ImageView img = (ImageView) v.findViewById(R.id.collapse);
								img.setImageResource(R.drawable.collapse_down);
							}
						}
					};
					convertView2.findViewById(R.id.LayoutSubDivisionName).setOnClickListener(geofenceHandler);

					//put child
					for (int c=0;c<geofence.getVehicles().size();c++){
						final Vehicle vehicle = geofence.getVehicles().get(c);
						View convertView3 = mInflater.inflate(R.layout.item_vehicle_subdivision_item, null, false);

						// The badge text is the first character of the trimmed plate, or empty for
						// a blank plate, e.g. " AB 12" gives "A".
						String etn = vehicle.getNopol().trim();
						String nopol = etn.isEmpty() ? "" : etn.substring(0,1);

						TextView pv = (TextView) convertView3.findViewById(R.id.SubDivName);
						// stActive 0 picks the inactive badge and red text; any other value picks
						// the active badge and white text.
						if (vehicle.getStActive() == 0){
							pv.setBackgroundResource(R.drawable.badge_circle_vechile);
							pv.setTextColor(context.getResources().getColor(R.color.red));
						}else
						{
							pv.setBackgroundResource(R.drawable.badge_circle_vechile_active);
							pv.setTextColor(context.getResources().getColor(android.R.color.white));
						}
						// The status color then replaces that background: stColor 2 shows the stop
						// badge while the text color from stActive stays, and values outside 0 to
						// 3 keep the background chosen from stActive.
						switch (vehicle.getStColor())
						{
							case DRIVE:
								pv.setBackgroundResource(R.drawable.badge_circle_vehicle_drive);
								break;
							case IDLE:
								pv.setBackgroundResource(R.drawable.badge_circle_vehicle_idle);
								break;
							case STOP:
								pv.setBackgroundResource(R.drawable.badge_circle_vehicle_stop);
								break;
							case FANOFF:
								pv.setBackgroundResource(R.drawable.badge_circle_vehicle_fanoff);
								break;
						}

						pv.setText(nopol);

						String loc = vehicle.getLocation();
						// Placeholder locations such as "-()" or an empty string fall back to the
						// kecamatan and kabupaten joined by one space.
						if (loc.equals("--") || loc.equals("-") ||loc.equals("")||loc.equals("-()")||loc.equals("--()")||loc.equals("()")){
							String location = vehicle.getKecamatan() + " "+vehicle.getKabupaten();
							TextView views = (TextView) convertView3.findViewById(R.id.SubDivisionNameItemLocation);
							views.setText(location);
						} else {
							TextView views = (TextView) convertView3.findViewById(R.id.SubDivisionNameItemLocation);
							views.setText(loc);
						}

						TextView pc = (TextView) convertView3.findViewById(R.id.SubDivisionNameItem);
						pc.setText(vehicle.getNopol());
						// Only stActive 0 and 1 recolor the plate; any other value keeps the
						// layout's default color.
						if (vehicle.getStActive() == 0) {
							pc.setTextColor(context.getResources().getColor(R.color.red));
						} else if (vehicle.getStActive() == 1) {
							pc.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
						}

						TextView pd = (TextView) convertView3.findViewById(R.id.SubDivisionNamepoi);
						pd.setText(vehicle.getLastUpdate());

						convertView3.findViewById(R.id.LayoutVehicleList).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, DetailVehicleActivity.class);
								try {

									// SendHistoryOrder runs before any extras are added; if
									// anything in this block throws, the remaining extras are
									// skipped but the activity still starts.
									uniqueUUID = UUID.randomUUID().toString();
									SendHistoryOrder(vehicle);
									i.putExtra("vehicleid", vehicle.getVehicleID());
									i.putExtra("nopol", vehicle.getNopol());
									i.putExtra("LastUpdate", vehicle.getLastUpdate());
									i.putExtra("LastSpeed", vehicle.getLastSpeed());
									i.putExtra("stactive", vehicle.getStActive());

									i.putExtra("locationw", vehicle.getLocation());
									i.putExtra("Kecamatan", vehicle.getKecamatan());
									i.putExtra("Kabupaten", vehicle.getKabupaten());
									i.putExtra("LastLat", vehicle.getLastLat());
									i.putExtra("LastLon", vehicle.getLastLon());
									i.putExtra("uniqueUUID", uniqueUUID);
									i.putExtra("imei", Util.getIMEI(context));
									// Engines go out as a count plus one string per index, e.g.
									// two engines give enginelength 2, enginez0 and enginez1, each
									// formatted as "key : value".
									i.putExtra("enginelength", vehicle.getStEngines().size());
									for (int i1 = 0; i1 < vehicle.getStEngines().size(); i1++){
										StEngine stEngine = vehicle.getStEngines().get(i1);
										String engine = stEngine.getKey()+" : "+stEngine.getValue();
										i.putExtra("enginez"+i1, engine);
									}
									// Each command is sent as a four-element String array, in the
									// order type, caption, header, param, under command0, command1
									// and so on, with command_count holding how many there are.
									i.putExtra("command_count",vehicle.getCommands().size());
									for (int i1 = 0; i1 < vehicle.getCommands().size(); i1++){
										Command command = vehicle.getCommands().get(i1);
										String[] commandSend = {command.getType(), command.getCaption(), command.getHeader(), command.getParam()};
										i.putExtra("command"+i1, commandSend);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								context.startActivity(i);
							}
						});

						// Each level is filled before it is attached to its parent: vehicles go
						// into the geofence, the geofence into the subdivision, and the
						// subdivision into the division.
						LayoutVehicleLists.addView(convertView3);
					}
					LayoutDivisionName.addView(convertView2);
				}

				LayoutComSubDivisionName.addView(convertView1);
			}
		}
		return convertView;
	}

	private String getFirstNoWhiteSpace(int start, int end, String text) {
		String ft = text.substring(start, end);
		if (ft.equals(" ")) {
			getFirstNoWhiteSpace(start+1, end+1, text);
		}
		return ft;
	}

	public void messageJson(JSONObject json) {
		try {

			// Any Result other than INSERT_OK shows a plain FAILED toast; a reply without Result
			// throws and is reported through error with the exception text.
			if (!json.getString("Result").equals("INSERT_OK")) {
				Toast.makeText(context.getApplicationContext(), "FAILED", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			error(e.getMessage());
		}
	}

	@Override
	public void error(String error) {
		// Failures from the server, from parsing and from messageJson all end here as a short
		// toast that starts with FAILED.
		Toast.makeText(context.getApplicationContext(), "FAILED"+" "+error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void messageServer(String message) {
		try {
			// A reply that is not a valid JSON object is reported through error instead of
			// propagating.
			messageJson(new JSONObject(message));
		} catch (Exception e) {
			error(e.getMessage());
		}
	}


	public void SendHistoryOrder(Vehicle vehicle){
		// HistoryDate is the time of the tap as formatted by Util.FormatDate, and HistoryType is
		// sent as the string "0".
		Calendar c = Calendar.getInstance();
		JSONObject obj = new JSONObject();
		try {
			obj.put("VehicleId",vehicle.getVehicleID());
			obj.put("HistoryDate",Util.FormatDate(c.getTime()));
			obj.put("HistoryType","0");
			obj.put("DeviceImei",Util.getIMEI(context));
			obj.put("AccountId",Util.getStringPreference(context, "USERNAME"));
		} catch (JSONException e) {
			// A failed put only prints the trace; the request still goes out with the fields set
			// before the failure.
			e.printStackTrace();
		}
		server.setUrl("https://tracker.example/android/postHistoryMonitoring");
		server.requestJSONObject(obj);
	}


	public void clear() {
		// As in add, notification depends on mNotifyOnChange; assigning a new array leaves the
		// array that was passed in, or given to refreshData, as it was.
		mList = new JSONArray();
		if (mNotifyOnChange) notifyDataSetChanged();
	}
}
