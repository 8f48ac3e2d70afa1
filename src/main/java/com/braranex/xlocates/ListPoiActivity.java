/*
 * Shows the signed-in user's points of interest in a list with a live name search. load() asks the
 * shared server helper for the user's list. messageServer() parses the reply into the raw list
 * field and fills the main adapter with the entries that have a name. Opening search swaps the
 * header for a search bar, and each text change rebuilds a second adapter from the raw list.
 * Closing search puts the main adapter back on the list view.
 */
package com.braranex.xlocates;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.braranex.xlocates.adapter.PoiAdapter;
import com.braranex.xlocates.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class ListPoiActivity extends BaseActivity {
    /**
     * adapter holds every named entry from the last reply, adapterSearch holds the current search
     * hits, and the list view shows one or the other.
     */
    private PoiAdapter adapter,adapterSearch;

    /**
     * Raw parsed reply, null until the first reply arrives; searches filter this list rather than
     * sending new requests.
     */
    private JSONArray list;

    private Context context;

    ListView listView;

    RelativeLayout mainHeader, searchToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_poi);
        context=this;
        // Both adapters start empty so the list can be on screen before the first reply fills it.
        adapter= new PoiAdapter(this, new JSONArray());
        adapterSearch= new PoiAdapter(this,new JSONArray());
        listView = findViewById(R.id.list);
        listView.setAdapter(adapter);
        load();

        mainHeader=findViewById(R.id.headerLL);
        searchToolbar=findViewById(R.id.search_toolbar);

        ImageView btnHeaderR2 = findViewById(R.id.headerRight2LL);
        btnHeaderR2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load();
            }
        });

        ImageView buttonBack = findViewById(R.id.home);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        ImageView btnHeaderR1 = findViewById(R.id.headerRight1LL);
        btnHeaderR1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, AddPoiActivity.class));
            }
        });

        final EditText etSearch  = (EditText) findViewById(R.id.et_search);
        ImageView btnSearch  = (ImageView) findViewById(R.id.img_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToolbar.setVisibility(View.VISIBLE);
                mainHeader.setVisibility(View.GONE);
                etSearch.requestFocus();
                // SHOW_IMPLICIT only hints that the keyboard should open; the field is focused
                // first so the keyboard has a view to type into.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        final ImageView imgClear  = (ImageView) findViewById(R.id.search_clear_btn);
        ImageView imCloseSearch  = (ImageView) findViewById(R.id.search_close_btn);
        imCloseSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainHeader.setVisibility(View.VISIBLE);
                searchToolbar.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the field's window token before the full adapter
                // is restored; the typed text is kept, so reopening search shows the old text over
                // the full list until the text changes again.
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                listView.setAdapter(adapter);
                listView.invalidate();

            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field hides the clear button and still searches with an empty query,
                // which matches every named entry, so the search adapter then lists all of them.
                if(editable.toString().equals("")){
                    imgClear.setVisibility(View.GONE);
                    searhPOI("");
                }else{
                    imgClear.setVisibility(View.VISIBLE);
                    searhPOI(editable.toString());
                }
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                searhPOI("");
            }
        });

    }

    /**
     * Rebuilds adapterSearch from the raw list and shows it; does nothing while the list is null
     * or empty, leaving the current adapter on screen. Matching is a case-insensitive substring
     * test: query "gate" matches "Main Gate" because "MAIN GATE" contains "GATE".
     */
    private void searhPOI(String query) {
        if(list!=null&&list.length()>0) {
            adapterSearch.clear();
            for (int i = 0; i < list.length(); i++) {
                try {
                    String poiName = list.getJSONObject(i).getString("PoiName");
                    // Entries with an empty name are skipped here as in messageServer, so both
                    // adapters hold the same set for an empty query.
                    if (!poiName.isEmpty()) {
                        if (poiName.toUpperCase().contains(query.toUpperCase())) {
                            adapterSearch.add(list.getJSONObject(i));
                        }
                    }
                    adapterSearch.notifyDataSetChanged();
                    listView.setAdapter(adapterSearch);
                    listView.invalidate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void load() {
        try {
            // The list is requested for the user name kept in preferences; a failure building or
            // sending the request is reported through error().
            server.setUrl("https://fleet-tracker.example/android/getPoi/User/"+ Util.getStringPreference(this, "USERNAME"));
            server.requestJSONObject(null);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    @Override
    public void messageServer(String response) {
        try {
            // Parsed before clear() runs, so a reply that is not a JSON array is reported through
            // error() and the adapter keeps its old rows.
            this.list = new JSONArray(response);
            adapter.clear();
            for (int i=0;i<list.length();i++){
                // The raw list keeps nameless entries; only the adapter drops them.
                if (!list.getJSONObject(i).getString("PoiName").isEmpty()){
                    adapter.add(list.getJSONObject(i));
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            error(e.getMessage());
        }
    }
}
