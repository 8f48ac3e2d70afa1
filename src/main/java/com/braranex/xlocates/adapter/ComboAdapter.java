/*
 * Backs a list or spinner with a mutable list of ComboModel items, showing each item's text in one
 * TextView inflated from item_combo. The constructor keeps the caller's list reference, so clear,
 * remove, insert and add change that list too. Each of them calls notifyDataSetChanged only after
 * setNotifyOnChange(true), because mNotifyOnChange starts false.
 */
package com.braranex.xlocates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braranex.xlocates.R;
import com.braranex.xlocates.model.ComboModel;

import java.util.List;

public class ComboAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ComboModel> mList;
    /**
     * False until setNotifyOnChange is called, so by default the list changes silently and the
     * caller must refresh the view itself.
     */
    private boolean mNotifyOnChange;

    public ComboAdapter(Context context, List<ComboModel> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void setNotifyOnChange(boolean nNotify) {
        mNotifyOnChange = nNotify;
    }

    public void clear() {
        mList.clear();
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void remove(ComboModel data) {
        // Notifies only when an equal item was found and removed; a missing item leaves the list
        // and the views untouched.
        if (mList.remove(data))
            if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void insert(ComboModel data, int index) {
        // List.add(index, ...) throws IndexOutOfBoundsException for an index below 0 or above
        // getCount().
        mList.add(index, data);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public void add(ComboModel data) {
        mList.add(data);
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    public int getPosition(ComboModel data) {
        // Returns -1 when no equal item is in the list, as List.indexOf does.
        return mList.indexOf(data);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ComboModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so an item's id shifts after an insert or removal before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ComboModel item = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_combo, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.text);
            // The holder rides on the row's tag, so a recycled row skips findViewById on later
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(item.text);
        return convertView;
    }

    static class ViewHolder {
        TextView text;
    }

}
