/*
 * Shows one RecyclerView row per ContactModel with its customer ID and name, and turns a tap on
 * the row's chat area into a WhatsApp send intent. onBindViewHolder wires that click to
 * ChatWhatsapp with the row's name and number. ChatWhatsapp strips the number, builds a greeting
 * that includes the USERNAME preference in upper case, and starts the intent only if some activity
 * resolves it. addItems appends to the list given to the constructor and redraws every row.
 */
package com.braranex.xlocates.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braranex.xlocates.R;
import com.braranex.xlocates.model.ContactModel;
import com.braranex.xlocates.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ContactItemAdapter extends RecyclerView.Adapter<ContactItemAdapter.ContactItem> {
  /**
   * The empty list is replaced by the constructor's argument, so addItems appends to the caller's
   * list.
   */
  private List<ContactModel> contactModels = new ArrayList<>();
  private Context mContext;

    class ContactItem extends RecyclerView.ViewHolder{
        TextView csHeader,csName;
        LinearLayout llChatWA,llCall;
        public ContactItem(View itemView){
            super(itemView);
            csHeader = itemView.findViewById(R.id.txt_csHeader);
            csName = itemView.findViewById(R.id.txt_csName);
            llChatWA = itemView.findViewById(R.id.LL_contactWA);
            llCall = itemView.findViewById(R.id.LL_image);
        }
    }

    public ContactItemAdapter(List<ContactModel> contactModels, Context context){
        this.contactModels=contactModels;
        this.mContext=context;
    }

    @NonNull
    @Override
    public ContactItemAdapter.ContactItem onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_contact,parent,false);
        return new ContactItem(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactItemAdapter.ContactItem holder, int position) {
        // The header shows the customer ID and the name line shows the contact name, both read
        // from the item at this position.
        holder.csHeader.setText(contactModels.get(position).getCustomerID());
        holder.csName.setText(contactModels.get(position).getCSName());
        holder.llChatWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatWhatsapp(contactModels.get(position).getCSName(),contactModels.get(position).getNumberWA());
            }
        });
    }

    @Override
    public int getItemCount() {
        return contactModels.size();
    }

    public void addItems(List<ContactModel> contactModels){
        // notifyDataSetChanged rebinds every row, not only the appended range.
        this.contactModels.addAll(contactModels);
        notifyDataSetChanged();
    }

    public void ChatWhatsapp(String csName, String nomorWA){
        String number = nomorWA;
        String name= csName;
        // Removing "+", spaces and dashes turns e.g. "+62 812-345" into "62812345", the
        // digits-only form put into the phone parameter.
        number= number.replace("+","");
        number= number.replace(" ","");
        number= number.replace("-","");
        String topcontact = "Hai " + name + ", Saya " + Util.getStringPreference(this.mContext,
                    "USERNAME").toUpperCase() + " Ingin Menanyakan Perihal";
        try {
            PackageManager packageManager = this.mContext.getPackageManager();
            Intent i = new Intent(Intent.ACTION_VIEW);
            // URL-encoding the greeting keeps its spaces and commas from breaking the query
            // string; an exception anywhere in this block is caught below and shown as a short
            // toast.
            String url = "whatsapp://send?phone="+ number +"&text=" + URLEncoder.encode(topcontact, "UTF-8");
            // Limiting the intent to package com.whatsapp makes resolveActivity return null when
            // that app is absent; in that case nothing starts and no toast is shown.
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                this.mContext.startActivity(i);
            }
        } catch (Exception e){
            Toast.makeText(this.mContext, "Anda Tidak memiliki WA /n", Toast.LENGTH_SHORT).show();
        }
    }
}
