package com.braranex.xlocates.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranex.xlocates.DetailNotifActivity;
import com.braranex.xlocates.R;
import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.model.Notificats;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders one notification row per Notificats item from the item_notif_division layout; the second
 * line shows only the vehicle SID. getItemId returns the record's own id. Any exception while
 * filling a row is caught and shown as a toast with its message. Tapping a row passes the record
 * to updateNotifis with "NOL" as the second argument, then opens DetailNotifActivity with the id.
 */
public class NotifOrderAdapter extends BaseAdapter {

	
	// Declare Variables
	private Context mContext;
	List<Notificats> itemList = new ArrayList<Notificats>();

	public NotifOrderAdapter(Context context, ArrayList<Notificats> itemname
			) {
		mContext = context;
		this.itemList = itemname;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// A position past the end of the list throws rather than returning a default.
		return itemList.get(position).getId();
	}

	public View getView(final int position, View view, final ViewGroup parent) {

		LayoutInflater inflater;
		// Rows are filled only when inflated, so a recycled view is not used: every row is built
		// anew with the content and click target of its own item.
		view = null;
		// Always true after the reset above, so the whole row is built on every call.
		if (view == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_notif_division, parent, false);

			// Every read of the item happens inside the try, so a null field or a short alert type
			// stops filling partway. The toast shows the error, and the partly filled view is
			// still returned.
			try {
				
				TextView tvNew = (TextView) view.findViewById(R.id.tvNew);
				// The "new" marker is shown only when the news value equals "SATU".
				if(itemList.get(position).getNews().equals("SATU")){
					tvNew.setVisibility(View.VISIBLE);
				}else{
					tvNew.setVisibility(View.GONE);
				}
				String alertType = itemList.get(position).getALERT_TYPE();
				// The code is characters 6 and 7 of the alert type; "ALERT POWER" is rewritten
				// first so that it gives "PW" instead of "PO".
				if (alertType.equals("ALERT POWER")) {
					alertType = "ALERT PWER";
				}
				// two-letter code taken from the alert type
				String code = alertType.substring(6, 8);

				TextView SubDivName = (TextView) view
						.findViewById(R.id.SubDivName);
				// Capture position and set results to the TextViews
				SubDivName.setText(code);

				TextView SubDivisionNameItem = (TextView) view
						.findViewById(R.id.SubDivisionNameItem);
				// Capture position and set results to the TextViews
				SubDivisionNameItem.setText(itemList.get(position).getVEHICLE_SID());

				TextView SubDivisionNameItemLocation = (TextView) view
						.findViewById(R.id.SubDivisionNameItemLocation);
				String lokasi= itemList.get(position).getLOKASI();
				// Placeholder locations ("--", "-", "", "-()", "--()", "()") are replaced by
				// getKECAMATAN and getKABUPATEN joined with a space.
				if(lokasi.equals("--")||lokasi.equals("-")||lokasi.equals("")||lokasi.equals("-()")||lokasi.equals("--()")||lokasi.equals("()")){
					lokasi= itemList.get(position).getKECAMATAN() + " "
			                + itemList.get(position).getKABUPATEN();
				}
				SubDivisionNameItemLocation.setText(lokasi);

				TextView SubDivisionNamepoi = (TextView) view
						.findViewById(R.id.SubDivisionNamepoi);
				// Capture position and set results to the TextViews
				SubDivisionNamepoi.setText(itemList.get(position).getALERT_TYPE());

				LinearLayout v1 = (LinearLayout) view
						.findViewById(R.id.LayoutNotifList);

				v1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v1) {
						DatabaseHandler db = new DatabaseHandler(mContext);

						   // position is the item this row was built for.
						   db.updateNotifis(itemList.get(position).getId(), "NOL",
						   itemList.get(position).getALERT_SID(),
						   itemList.get(position).getVEHICLE_SID(),
						   itemList.get(position).getALERT_TYPE(),
						   itemList.get(position).getALERT_TIME(),
						   itemList.get(position).getKABUPATEN(),
						   itemList.get(position).getKECAMATAN(),
						   itemList.get(position).getLOKASI(),
						   itemList.get(position).getSPEED(),
						   itemList.get(position).getALERT_LAT(),
						   itemList.get(position).getALERT_LON(),
						   itemList.get(position).getALERT_CELL(),
						   itemList.get(position).getALERT_VALUE(),
						   itemList.get(position).getALERT_STATUS());
						 

						Intent i = new Intent(mContext, DetailNotifActivity.class);
						i.putExtra("id", itemList.get(position).getId());
						mContext.startActivity(i);
					}
				});

			} catch (Exception e) {
				Util.Toast(mContext,
						e.getMessage());
			}
		}
		return view;
	}



}
