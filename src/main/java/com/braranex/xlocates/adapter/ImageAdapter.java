package com.braranex.xlocates.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braranex.xlocates.FotoActivity;
import com.braranex.xlocates.R;
import com.braranex.xlocates.connection.ConnectionEvent;
import com.braranex.xlocates.connection.ConnectionServer;
import com.braranex.xlocates.model.ResponImage;
import com.braranex.xlocates.model.Vehicle;
import com.braranex.xlocates.util.Util;
import com.google.gson.Gson;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over a JSONArray of photo records; it also posts history requests to the server and
 * receives the replies as a ConnectionEvent listener.
 */
public class ImageAdapter extends BaseAdapter implements ConnectionEvent {
	// ArrayAdapter is for simple array type data
	// BaseAdapter is a superclass for any custom ListAdapter

	private JSONArray mList;
	private boolean mNotifyOnChange;

	private LayoutInflater mInflater;
	private String uniqueUUID;
	private final int DRIVE = 0;
	private final int IDLE = 1;
	private final int STOP = 2;
	private final int FANOFF = 3;

	private android.content.Context context;
	private PoiMapListener listener;

	private ConnectionServer server;

	public ImageAdapter(android.content.Context context,
			JSONArray objects, PoiMapListener listener) {

		this.context = context;
		this.listener = listener;
		mInflater = LayoutInflater.from(context);
		this.mList = objects;
		server = new ConnectionServer(context);
		// Registering here means every reply to this adapter's requests comes back through
		// messageServer on this instance.
		server.addConnectionEvent(this);
	}

	/**
	 * Control whether {@link #clear} automatically calls
	 * {@link #notifyDataSetChanged}. If set to false, caller must manually call
	 * notifyDataSetChanged() to have the changes reflected in the attached
	 * view. The default is false.
	 * 
	 * @param notifyOnChange
	 *            if true, clearing the list will automatically call
	 *            {@link #notifyDataSetChanged}
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
		this.mNotifyOnChange = notifyOnChange;
	}

	/**
	 * Adds the specified object at the end of the array.
	 * 
	 * @param object
	 *            The object to add at the end of the array.
	 */
	public void add(JSONObject object) {
		mList.put(object);
		// Unlike clear, add always notifies, whatever setNotifyOnChange was given.
		notifyDataSetChanged();
	}

	public void refreshData(JSONArray data) {
		// The caller's array is kept as is, not copied, so later changes the caller makes to it
		// show up here.
		mList = data;
		notifyDataSetChanged();
	}

	/**
	 * Returns the number of items in the array.
	 * 
	 * @return The number of items in the array.
	 */
	public int getCount() {
		return mList.length();
	}

	/**
	 * Returns the item associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item to return.
	 * @return The item associated with the specified position.
	 */
	public JSONObject getItem(int position) {
		try {
			return mList.getJSONObject(position);
		} catch (Exception e) {
			// An out-of-range or non-object entry yields an empty object, so getView still gets a
			// non-null record.
			return new JSONObject();
		}
	}

	/**
	 * Removes all items from the list.
	 */
	public void clear() {
		// A fresh array is assigned, so an array passed in earlier by the caller is left
		// unchanged.
		mList = new JSONArray();
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getItemView(null, parent, getItem(position));

	}

	private View getItemView(View convertView, ViewGroup parent, JSONObject data) {
		View v = convertView;
		// getView passes no convertView, so every row is inflated and filled with its own record.
		if (convertView == null) {
			v = mInflater.inflate(R.layout.item_image, parent, false);

			Gson g = new Gson();
			final ResponImage respon = g.fromJson(data.toString(),
					ResponImage.class);

			TextView SubDivisionNameItem = (TextView) v
					.findViewById(R.id.SubDivisionNameItem);
			TextView image = (TextView) v.findViewById(R.id.image);
			TextView lokasi = (TextView) v.findViewById(R.id.lokasi);

			// the photo arrives as a Base64 string
			byte[] imageBytes = Base64.decode(respon.getWP_IMAGE(), Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not a decodable image.
			Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0,
					imageBytes.length);
			image.setBackground(new BitmapDrawable(context.getResources(),
					decodedImage));

			LinearLayout LayoutSubDivisionName = (LinearLayout) v
					.findViewById(R.id.LayoutSubDivisionName);

			SubDivisionNameItem.setText(respon.getLastUpdate());

			lokasi.setText(respon.getLocation());
			v.findViewById(R.id.LayoutVehicleList)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v1) {
							Intent i = new Intent(
									context,
									FotoActivity.class);
							// The full Base64 string is passed in the intent extra, so its size
							// grows with the photo.
							i.putExtra("Photo", respon.getWP_IMAGE());
							context.startActivity(i);
						}
					});
		}

		return v;
	}

	/**
	 * Returns the one-character substring at start; the result of the recursive call is discarded.
	 */
	private String getFirstNoWhiteSpace(int start, int last, String recipient) {
		String str = recipient.substring(start, last);
		if (str.equals(" ")) {
			getFirstNoWhiteSpace(start + 1, last + 1, recipient);
		}
		return str;
	}

	public void messageJson(JSONObject json) {
		try {
			// getString throws when "Result" is absent, which ends up in error() as a failure
			// toast.
			String result = json.getString("Result");
			if (result.equals("INSERT_OK")) {

			} else {
				Toast.makeText(context.getApplicationContext(), "FAILED",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			error(e.getMessage());
		}

	}

	@Override
	public void error(String error) {
		Toast.makeText(context.getApplicationContext(), "FAILED " + error,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void messageServer(String message) {
		try {
			JSONObject json = new JSONObject(message);
			messageJson(json);
		} catch (Exception ex) {
			error(ex.getMessage());
		}
	}

	/**
	 * Posts a history entry for the vehicle, stamped with the current time, device IMEI and the
	 * stored USERNAME preference.
	 */
	public void SendHistoryORder(Vehicle orders) {
		Calendar cal = Calendar.getInstance();
		JSONObject js = new JSONObject();
		try {
			js.put("VehicleId", orders.getVehicleID());
			js.put("HistoryDate", Util.FormatDate(cal.getTime()));
			js.put("HistoryType", "0");
			js.put("DeviceImei", Util.getIMEI(context));
			js.put("AccountId",
					Util.getStringPreference(context, "USERNAME"));

		} catch (JSONException e) {
			// If a put fails, the request is still sent with whatever fields were already set.
			e.printStackTrace();
		}
		server.setUrl("https://tracker.example/android/postHistoryMonitoring");
		server.requestJSONObject(js);
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}
}
