package com.braranex.xlocates.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranex.xlocates.DetailNotifActivity;
import com.braranex.xlocates.R;
import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.database.Notifs;
import com.braranex.xlocates.model.NotifHeader;
import com.google.gson.Gson;

import java.util.List;

/**
 * Shows one collapsible header per category string and, inside it, every notification that
 * DatabaseHandler.getNotifByCat returns for that category. Each getView call inflates a fresh
 * header, queries the database for the category's list and unread count, and appends one child row
 * per notification to the header's LayoutNotifChild container. Expansion state is kept in the
 * collapses array, indexed by header position, so a header that is rebuilt after scrolling or a
 * data change opens the way the user left it. Tapping a child row sends its record to
 * updateNotifis with "NOL" as the second argument and opens DetailNotifActivity with its ID.
 */
public class NotifAdapters extends BaseAdapter {

	Context mContext;
	private LayoutInflater mInflater;

	/**
	 * One flag per header, sized once from the header list in the constructor. False, the default,
	 * means collapsed; true means expanded.
	 */
	boolean[] collapses;
	List<String> header;
	Gson gson = new Gson();
	/**
	 * Used while building rows; the child click handlers create their own DatabaseHandler instead.
	 */
	DatabaseHandler db;

	public NotifAdapters(List<String> headers, Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		header = headers;
		collapses = new boolean[header.size()];
		db = new DatabaseHandler(context);

	}

	@Override
	public int getCount() {
		return header.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns an empty NotifHeader instead of a String, so callers
		// cannot count on a single return type.
		try {
			return header.get(position);
		} catch (Exception e) {
			return new NotifHeader();
		}
	}

	@Override
	public long getItemId(int position) {
		return header.hashCode();
	}

	public View getView(final int position, View view, final ViewGroup parent) {
		return getItemView(view, parent, header.get(position), position);
	}

	private View getItemView(View convertView, ViewGroup parent,
			String division, final int position) {
		// Rows are never recycled: every call rebuilds the header and all of its children from
		// scratch.
		View itemView = mInflater.inflate(R.layout.item_header_notif, parent,
				false);

		if (itemView != null) {

			TextView alertTypeText = (TextView) itemView
					.findViewById(R.id.ComDivisionName);
			alertTypeText.setText(division);

			RelativeLayout headerLayout = (RelativeLayout) itemView
					.findViewById(R.id.LayoutComDivisionName);
			final LinearLayout LayoutNotifChild = (LinearLayout) itemView
					.findViewById(R.id.LayoutNotifChild);
			// Children start hidden unless this header was last left expanded.
			if (!collapses[position]) {
				LayoutNotifChild.setVisibility(View.GONE);
			}

			// tapping the header expands or collapses its notification list
			itemView.findViewById(R.id.LayoutComDivisionName)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Current visibility decides the direction of the toggle. The arrow
							// icon is changed only on a tap, and collapses records the new state
							// for the next rebuild. A container that is INVISIBLE matches neither
							// branch, so the tap does nothing.
							if (LayoutNotifChild.getVisibility() == View.VISIBLE) {
								collapses[position] = false;
								LayoutNotifChild.setVisibility(View.GONE);
								ImageView collaps = (ImageView) v
										.findViewById(R.id.collapse);
								collaps.setImageResource(R.drawable.collapse_down);
							} else if (LayoutNotifChild.getVisibility() == View.GONE) {
								collapses[position] = true;
								LayoutNotifChild.setVisibility(View.VISIBLE);
								ImageView collaps = (ImageView) v
										.findViewById(R.id.collapse);
								collaps.setImageResource(R.drawable.collapse_up);
							}
						}
					});

			// Queried on every getView, so the children and both counts reflect the database at
			// render time.
			final List<Notifs> notifs = db.getNotifByCat(division);
			TextView count_notif_unread = (TextView) itemView
					.findViewById(R.id.count_notif_unread);
			count_notif_unread.setText("(" + String.valueOf(db.getUnreadNotif(division)) + ")");
			// A category with no notifications hides its header layout, but the row is still
			// returned and still counted by getCount.
			if (notifs.size() == 0) {
				headerLayout.setVisibility(View.GONE);
			} else {
				headerLayout.setVisibility(View.VISIBLE);
			}
			TextView count_notif = (TextView) itemView
					.findViewById(R.id.count_notif);
			count_notif.setText(String.valueOf(notifs.size()));

			for (int i = 0; i < notifs.size(); i++) {

				final Notifs notif = notifs.get(i);
				View notifs_list = mInflater.inflate(
						R.layout.item_notif_division, null, false);

				TextView tvNew = (TextView) notifs_list.findViewById(R.id.tvNew);
				if(notifs.get(i).getNews().equals("SATU")){
					tvNew.setVisibility(View.VISIBLE);
				}else{
					tvNew.setVisibility(View.GONE);
				}
				
				// The two-letter code is characters 6 and 7 of the alert type, with "ALERT POWER"
				// rewritten so that it gives "PW". A type shorter than eight characters throws.
				String alertType = notifs.get(i).getALERT_TYPE();
				if (alertType.equals("ALERT POWER")) {
					alertType = "ALERT PWER";
				}
				// two-letter code taken from the alert type
				String code = alertType.substring(6, 8);

				TextView SubDivName = (TextView) notifs_list
						.findViewById(R.id.SubDivName);
				// Capture position and set results to the TextViews
				SubDivName.setText(code);

				TextView SubDivisionNameItem = (TextView) notifs_list
						.findViewById(R.id.SubDivisionNameItem);
				// Capture position and set results to the TextViews
				SubDivisionNameItem
						.setText(notifs.get(i).getVEHICLE_SID() + " - "
								+ notifs.get(i).getALERT_TIME());

				TextView SubDivisionNameItemLocation = (TextView) notifs_list
						.findViewById(R.id.SubDivisionNameItemLocation);
				String lokasi = notifs.get(i).getLOKASI();
				// Placeholder locations fall back to getKECAMATAN and getKABUPATEN joined with a
				// space.
				if (lokasi.equals("--") || lokasi.equals("-")
						|| lokasi.equals("") || lokasi.equals("-()")
						|| lokasi.equals("--()") || lokasi.equals("()")) {
					lokasi = notifs.get(i).getKECAMATAN() + " "
							+ notifs.get(i).getKABUPATEN();
				}
				SubDivisionNameItemLocation.setText(lokasi);

				TextView SubDivisionNamepoi = (TextView) notifs_list
						.findViewById(R.id.SubDivisionNamepoi);
				// Capture position and set results to the TextViews
				SubDivisionNamepoi.setText(notifs.get(i).getALERT_TYPE());

				LinearLayout v1 = (LinearLayout) notifs_list
						.findViewById(R.id.LayoutNotifList);

				v1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v1) {
						// The listener uses the captured notif rather than an index, so it always
						// acts on the record this child row was built from.
						DatabaseHandler db = new DatabaseHandler(mContext);

						db.updateNotifis(notif.getID(), "NOL", notif.getALERT_SID(),
								notif.getVEHICLE_SID(), notif.getALERT_TYPE(),
								notif.getALERT_TIME(), notif.getKABUPATEN(),
								notif.getKECAMATAN(), notif.getLOKASI(),
								notif.getSPEED(), notif.getALERT_LAT(),
								notif.getALERT_LON(), notif.getALERT_CELL(),
								notif.getALERT_VALUE(), notif.getALERT_STATUS());

						Intent i = new Intent(mContext, DetailNotifActivity.class);
						i.putExtra("id", notif.getID());
						mContext.startActivity(i);
					}
				});

				// Children go into the container that was just inflated, so they do not pile up
				// across rebuilds.
				LayoutNotifChild.addView(notifs_list);
			}
		}

		return itemView;
	}

}
