/*
 * A RecyclerView adapter that always reports zero items, so RecyclerView never asks it to create
 * or bind a view holder. Its holder class and create and bind methods carry no view logic.
 */
package com.braranex.xlocates.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DetailHeaderAdapter extends RecyclerView.Adapter<DetailHeaderAdapter.DetailHeaderViewHolder>{


    class DetailHeaderViewHolder extends RecyclerView.ViewHolder{

        public DetailHeaderViewHolder(View itemView){
            super(itemView);
        }
    }

    public DetailHeaderAdapter(){
    }

    @NonNull
    @Override
    public DetailHeaderAdapter.DetailHeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull DetailHeaderAdapter.DetailHeaderViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // With a count of zero, onCreateViewHolder and onBindViewHolder are never reached.
        return 0;
    }

}
