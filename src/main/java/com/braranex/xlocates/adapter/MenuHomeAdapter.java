package com.braranex.xlocates.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranex.xlocates.R;
import com.braranex.xlocates.model.MenuUtamaModel;

import java.util.List;

/**
 * Drawer menu adapter; item.id picks the row kind: 0 is a group header, 3 is an entry with a count
 * badge, any other value is a plain entry.
 */
public class MenuHomeAdapter extends BaseAdapter {
	// ArrayAdapter is for simple array type data
	// BaseAdapter is a superclass for any custom ListAdapter

	private List<MenuUtamaModel> mList;
	private boolean mNotifyOnChange;

	private LayoutInflater mInflater;

	/**
	 * Constructor for ListAdapter
	 * 
	 * @param context
	 *            Context
	 */

	public MenuHomeAdapter(android.content.Context context,
			List<MenuUtamaModel> objects) {

		mInflater = LayoutInflater.from(context);
		// The caller's list is kept as is, so clear, add, insert and remove also change the
		// caller's list.
		mList = objects;
	}

	/**
	 * Control whether methods that change the list ({@link #add},
	 * {@link #insert}, {@link #remove}, {@link #clear}) automatically call
	 * {@link #notifyDataSetChanged}. If set to false, caller must manually call
	 * notifyDataSetChanged() to have the changes reflected in the attached
	 * view. The default is false.
	 * 
	 * @param notifyOnChange
	 *            if true, modifications to the list will automatically call
	 *            {@link #notifyDataSetChanged}
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
		this.mNotifyOnChange = notifyOnChange;
	}

	/**
	 * Removes all items from the list.
	 */
	public void clear() {
		mList.clear();
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Removes the specified object from the array.
	 * 
	 * @param object
	 *            The object to remove.
	 */
	public void remove(MenuUtamaModel object) {
		// No notification is sent when the object was not in the list.
		if (mList.remove(object)) {
			if (mNotifyOnChange)
				notifyDataSetChanged();
		}
	}

	/**
	 * Inserts the specified object at the specified index in the array.
	 * 
	 * @param object
	 *            The object to insert into the array.
	 * @param index
	 *            The index at which the object must be inserted.
	 */
	public void insert(MenuUtamaModel object, int index) {
		// Throws IndexOutOfBoundsException unless 0 <= index <= getCount().
		mList.add(index, object);
		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Adds the specified object at the end of the array.
	 * 
	 * @param object
	 *            The object to add at the end of the array.
	 */
	public void add(MenuUtamaModel object) {
		mList.add(object);

		if (mNotifyOnChange)
			notifyDataSetChanged();
	}

	/**
	 * Returns the number of items in the array.
	 * 
	 * @return The number of items in the array.
	 */
	public int getCount() {
		return mList.size();
	}

	/**
	 * Returns the item associated with the specified position in the list.
	 * 
	 * @param position
	 *            The position of the item to return.
	 * @return The item associated with the specified position.
	 */
	public MenuUtamaModel getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Returns the position of the specified item in the array.
	 * 
	 * @param item
	 *            The item to retrieve the position of.
	 * @return The position of the specified item.
	 */
	public int getPosition(MenuUtamaModel item) {
		return mList.indexOf(item);
	}

	/*
	 * @return false if item is a section header view in ListView, true if item
	 * is a content view in ListView
	 */
	@Override
	public boolean isEnabled(int position) {
		// Group headers (id 0) cannot be selected; every other row can.
		return getItem(position).id == 0 ? false : true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuUtamaModel item = getItem(position);
		// convertView is never reused; every row is inflated anew, so the two item layouts cannot
		// be handed a view of the wrong kind.
		return item.id == 0 ? getItemView(convertView, parent, item)
				: item.id == 3 ? getSection2View(convertView, parent, item)
						: getSectionView(convertView, parent, item);
	}

	private View getItemView(View convertView, ViewGroup parent,
			MenuUtamaModel data) {
		View v = mInflater.inflate(R.layout.drawer_group_menu, parent, false);

		if (v != null) {
			TextView org_name = (TextView) v.findViewById(R.id.group);
			org_name.setText(data.menu);
		}

		return v;
	}

	private View getSectionView(View convertView, ViewGroup parent,
			MenuUtamaModel data) {
		View v = mInflater.inflate(R.layout.drawer_item_menu_utama, parent,
				false);

		if (v != null) {
			TextView org_name = (TextView) v.findViewById(R.id.text);
			org_name.setText(data.menu);

			ImageView image = (ImageView) v.findViewById(R.id.image);
			if (data.drawable != null) {

				image.setImageDrawable(data.drawable);
			} else {
				image.setVisibility(View.GONE);
			}

		}

		return v;
	}

	private View getSection2View(View convertView, ViewGroup parent,
			MenuUtamaModel data) {
		View v = mInflater.inflate(R.layout.drawer_item_menu_utama, parent,
				false);

		if (v != null) {
			TextView org_name = (TextView) v.findViewById(R.id.text);
			org_name.setText(data.menu);

			TextView count = (TextView) v.findViewById(R.id.text2);
			// menu2 must hold an integer string; null or non-numeric text throws
			// NumberFormatException while the row is built.
			if (Integer.parseInt(data.menu2) != 0) {
				count.setVisibility(View.VISIBLE);
			} else {
				count.setVisibility(View.GONE);
			}

			ImageView image = (ImageView) v.findViewById(R.id.image);
			// Counts of 10 or more show as "9+"; for example 12 shows "9+" and 7 shows "7". A
			// count of 0 hides the badge.
			if (Integer.parseInt(data.menu2) >= 10) {
				count.setText("9+");
			} else {
				count.setText(data.menu2);
			}
			if (data.drawable != null) {
				image.setImageDrawable(data.drawable);
			} else {
				image.setVisibility(View.GONE);
			}

		}

		return v;
	}

	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}
}
