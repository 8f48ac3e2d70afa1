/*
 * Shows a list of "header:value" strings as two-column rows, splitting each string into the header
 * and value TextViews of item_detail. The list is kept by reference, and its size sets the row
 * count.
 */
package com.braranex.xlocates.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braranex.xlocates.R;

import java.util.ArrayList;

public class DetailContentAdapter extends RecyclerView.Adapter<DetailContentAdapter.DetailContentViewHolder>{

  ArrayList<String> Values;

    class DetailContentViewHolder extends RecyclerView.ViewHolder{
      TextView txtHeader,txtValue;
        public DetailContentViewHolder(View itemView){
            super(itemView);
            txtHeader = itemView.findViewById(R.id.txt_header);
            txtValue = itemView.findViewById(R.id.txt_value);
        }
    }

    public DetailContentAdapter(ArrayList<String> Values){
    this.Values=Values;
    }

    @NonNull
    @Override
    public DetailContentAdapter.DetailContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail,parent,false);
        return new DetailContentAdapter.DetailContentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailContentAdapter.DetailContentViewHolder holder, int position) {
        // Splits on the first colon only, so "Time:10:30" shows "10:30" as its value.
        String[] val= Values.get(position).split(":", 2);
        try {
            holder.txtHeader.setText(val[0]);
            // A string with no colon gives a one-element array, so val[1] throws; the catch logs
            // it and the row's value keeps whatever text the recycled view last showed.
            holder.txtValue.setText(val[1]);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reads the held list directly, so items the caller adds appear only after the caller
        // notifies the adapter.
        return Values.size();
    }

}
