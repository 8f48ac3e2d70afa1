/*
 * Backs an Android list of points of interest held in a JSONArray, one row per JSON object.
 * getView fetches the object through getItem and hands it to getItemView. getItemView reuses a
 * row's cached TextViews through a ViewHolder tag, fills in the name's initial, type, name and
 * address, and wires a click that opens DetailPOIActivity with the POI's fields as Intent extras.
 * add and clear change the backing array, and they refresh the list only after
 * setNotifyOnChange(true).
 */
package com.braranex.xlocates.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranex.xlocates.DetailPOIActivity;
import com.braranex.xlocates.R;
import com.braranex.xlocates.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Holds the caller's array itself, so add writes into it until clear swaps in a new, empty
	 * array.
	 */
	private JSONArray mList;
	private LayoutInflater mInflater;
	String poiname,poiaddress,poitype,poiphone,poidesc;
	/**
	 * Defaults to false, so add and clear leave the list unrefreshed until setNotifyOnChange(true)
	 * is called.
	 */
	private boolean mNotifyOnChange;

	/**
	 * Sets whether {@link #add} and {@link #clear()} call notifyDataSetChanged().
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	public PoiAdapter( Context context, JSONArray list) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		mList = list;
	}

	// Removes all elements from the list.
	public void clear() {
		// Assigning a new array rather than emptying the old one leaves the caller's original
		// JSONArray untouched.
		mList = new JSONArray();
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	public void add(JSONObject object) {
		mList.put(object);
		if (mNotifyOnChange) notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// An index out of range or an entry that is not an object yields an empty JSONObject;
		// getItemView then fails its first getString and shows the error dialog.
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
		return getItemView(convertView, parent, getItem(position));
	}

	private View getItemView(View convertView, ViewGroup parrent, final JSONObject json){
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_poi_division, parrent, false);
			holder = new ViewHolder();
			holder.SubDivName = (TextView) convertView.findViewById(R.id.SubDivName);
			holder.SubDivisionNamepoi = (TextView) convertView.findViewById(R.id.SubDivisionNamepoi);
			holder.SubDivisionNameItem = (TextView) convertView.findViewById(R.id.SubDivisionNameItem);
			holder.LayoutPOI = (LinearLayout) convertView.findViewById(R.id.LayoutPOIList);
			holder.SubDivisionNameItemLocation = (TextView) convertView.findViewById(R.id.SubDivisionNameItemLocation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Trimming first makes the badge show the first visible character, e.g. "  Cafe" gives
			// "C"; an empty or blank name throws in substring and lands in the catch below.
			String name = json.getString("PoiName").trim();
			String initial = name.substring(0, 1);

			holder.SubDivName.setText(initial);
			holder.SubDivisionNamepoi.setText(json.getString("PoiType"));
			holder.SubDivisionNameItem.setText(json.getString("PoiName"));

			// getString throws when the key is absent, so only a present but empty address falls
			// back to "No Address".
			if (json.getString("PoiAddress").isEmpty()) {
				poiaddress = "No Address";
			}else{
				poiaddress = json.getString("PoiAddress");
			}

			holder.SubDivisionNameItemLocation.setText(poiaddress);

			// The listener is set again on every bind, so a recycled row opens the POI it
			// currently shows through the captured json.
			holder.LayoutPOI.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, DetailPOIActivity.class);
					// A missing key stops adding extras at that key, but the activity is still
					// started with the extras put before it.
					try {
						i.putExtra("PoiName", json.getString("PoiName"));
						i.putExtra("PoiAddress", json.getString("PoiAddress"));
						i.putExtra("PoiType", json.getString("PoiType"));
						i.putExtra("PoiPhone", json.getString("PoiPhone"));
						i.putExtra("PoiDesc", json.getString("PoiDesc"));
						i.putExtra("Latitude", json.getString("Latitude"));
						i.putExtra("Longitude", json.getString("Longitude"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					context.startActivity(i);

				}
			});
			return convertView;
		} catch (
				Exception e) {
			// On any failure an error dialog shows the exception message, and the row is returned
			// with whatever text it already had.
			e.printStackTrace();
			Util.showDialogError(context, e.getMessage());
		}
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout LayoutPOI;
		TextView SubDivName,SubDivisionNamepoi,SubDivisionNameItem,SubDivisionNameItemLocation;
	}

	private String getFirstNoWhiteSpace(int start, int end, String text) {
		String ft = text.substring(start, end);
		Log.d("Full", text);
		Log.d("First", ft);
		if (ft.equals(" ")) {
			getFirstNoWhiteSpace(start+1, end+1, text);
		}
		return ft;

	}
}
