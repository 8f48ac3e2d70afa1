/*
 * Shows the stored contacts in a vertical RecyclerView, and both the header area and the title
 * text close the screen. setData reads the JSON text saved under "Contactcs", converts it with
 * Gson into a list of ContactModel, and gives that list to ContactItemAdapter.
 */
package com.braranex.xlocates;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braranex.xlocates.adapter.ContactItemAdapter;
import com.braranex.xlocates.model.ContactModel;
import com.braranex.xlocates.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity2 extends AppCompatActivity {

    LinearLayout ll_header;
    RecyclerView rec_message;
    TextView txt_message;
    ContactItemAdapter contactAdapter;
    List<ContactModel> contactModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message2);
        rec_message = (RecyclerView) findViewById(R.id.rec_message);
        rec_message.setLayoutManager(new LinearLayoutManager(this));
        ll_header = (LinearLayout) findViewById(R.id.headerLeftLL);
        txt_message = (TextView) findViewById(R.id.appname);

        ll_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setData();
    }

    void setData(){
        String contact = Util.getStringPreferenceList(this, "Contactcs");
        // A missing preference (null) gives an empty list, so the adapter never receives null from
        // this branch.
        if (contact != null) {
            Gson gson = new Gson();
            // TypeToken keeps the generic List<ContactModel> type that a plain class literal would
            // lose to erasure, so Gson builds ContactModel objects instead of maps.
            java.lang.reflect.Type type = new TypeToken<List<ContactModel>>(){}.getType();
            contactModelList = gson.fromJson(contact, type);
        } else {
            contactModelList = new ArrayList<>();
        }

        contactAdapter = new ContactItemAdapter(contactModelList, MessageActivity2.this);
        rec_message.setAdapter(contactAdapter);
    }
}
