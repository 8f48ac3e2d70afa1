/*
 * Lists vehicles for the picture screens through a VehicleAdapterviewpicture, using the same
 * layout as the plain vehicle list. The host activity must implement PoiMapListener, because
 * onAttach casts it. Creating the view installs an empty adapter and asks the host to load page 1.
 * refresh pulls the host's array through getNewJSONArray and installs a new adapter. Both need the
 * listener, which is cleared on detach.
 */
package com.braranex.xlocates;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.braranex.xlocates.adapter.PoiMapListener;
import com.braranex.xlocates.adapter.VehicleAdapterviewpicture;

import org.json.JSONArray;

public class FragmentListVehicleViewPicture extends Fragment {

    /**
     * newInstance sets no arguments, so these keys find nothing and the fields stay null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ListView listView;
    VehicleAdapterviewpicture adapter;
    PoiMapListener listener;

    private String mParam1;
    private String mParam2;

    public FragmentListVehicleViewPicture() {

    }

    public static FragmentListVehicleViewPicture newInstance() {
        FragmentListVehicleViewPicture fragment = new FragmentListVehicleViewPicture();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the plain vehicle list layout, so the list must keep the same id there.
        View view = inflater.inflate(R.layout.fragment_list_vehicle, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        adapter = new VehicleAdapterviewpicture(getActivity(), new JSONArray(), listener);
        listView.setAdapter(adapter);
        // Loading starts as soon as the view exists, with page 1.
        listener.loadData(1);
        return view;
    }

    public void loadData () {
        listener.loadData(1);
    }

    public void refresh() {
        // The returned array becomes the whole list; this fragment keeps no earlier rows.
        JSONArray jsonArray = listener.getNewJSONArray();

        listView.invalidate();
        adapter = new VehicleAdapterviewpicture(getActivity(), jsonArray, listener);
        listView.setAdapter(adapter);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (PoiMapListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
