/*
 * Main menu screen. On creation it shows the app version and, on Android 10 and above, a device
 * code, starts XLocatesService if needed, and builds a navigation drawer whose entries open other
 * screens or log out. When started with the IsLoadData extra, a LoadData task fetches POI types
 * first and then calls setDataPie. setDataPie sends the chart request through the inherited
 * server, and messageServer parses the reply and passes it to setToPie, which appends pie charts
 * to chartLayout. updateUI rebuilds the drawer on every onStart and onResume so its badges show
 * the idName count kept in the preferences file named by the MyPrefsFile preference.
 */
package com.braranex.xlocates;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.braranex.xlocates.adapter.MenuHomeAdapter;
import com.braranex.xlocates.connection.ConnectionEvent;
import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.model.ChartData;
import com.braranex.xlocates.model.MenuUtamaModel;
import com.braranex.xlocates.model.Message;
import com.braranex.xlocates.model.Series;
import com.braranex.xlocates.util.CustomFormatter;
import com.braranex.xlocates.util.SingletonRequest;
import com.braranex.xlocates.util.Util;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own drawer click listener and as the ConnectionEvent receiver, so the reply to the
 * chart request is handled by messageServer in this class.
 */
public class MenuUtamaActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ConnectionEvent {

    RelativeLayout mDrawerView;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private MenuHomeAdapter adapter;

    TextView appname,txtVersi,txt_code;
    ImageView home;

    int count = 0;

    LinearLayout chartLayout;
    private ImageButton btnRefreshChart;
    private SingletonRequest request;

    private ProgressDialog progressDialog;
    /**
     * Label for drawer entry id 1, fixed in onCreate from the Type preference; it must be assigned
     * before setUpDrawer runs, because the drawer reads it.
     */
    private String CAPT;


    Fragment fragment = null;

    /**
     * Copy of the idName badge count, refreshed by updateUI and carried across recreation under
     * NOTIFICATION_COUNT.
     */
    int mNotificationCount;

    static final String NOTIFICATION_COUNT = "notificationCount";

    /* Tag for logging */
    private static final String TAG = "BANANEALARM";


    PendingIntent pendingIntent;

    /* Alarm manager */
    public AlarmManager alarmManager;

    Intent alarmIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Restore members from SavedInstanceState
         */
        if (savedInstanceState != null) {
            // The restored value does not last long, because onStart calls updateUI, which reads
            // the preference again and replaces it.
            mNotificationCount = savedInstanceState.getInt(NOTIFICATION_COUNT);
        }


        request = SingletonRequest.getInstance(this);


        setContentView(R.layout.activity_menu_utama);
        Log.d("IMEI",Util.getIMEI(MenuUtamaActivity.this));

        home = (ImageView) this.findViewById(R.id.home);
        home.setOnClickListener(homeOnclickListener);

        appname= (TextView) this.findViewById(R.id.appname);
        txtVersi= (TextView) this.findViewById(R.id.txt_versi);
        txt_code= (TextView) this.findViewById(R.id.txt_code);
        chartLayout = (LinearLayout) this.findViewById(R.id.layout_chart);
        btnRefreshChart = (ImageButton) this.findViewById(R.id.btn_refresh_chart);

        try {
            // The label keeps its layout text and gets a space plus versionName appended; if the
            // package lookup fails, only the stack trace is printed and the label is left
            // unchanged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersi.setText(txtVersi.getText().toString()+" "+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The code label is shown only on API 29 (Q) and higher, with Util.getIMEI appended to its
        // text; on lower versions it is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            txt_code.setVisibility(View.VISIBLE);
            txt_code.setText(txt_code.getText().toString()+" "+Util.getIMEI(MenuUtamaActivity.this));
        }else{
            txt_code.setVisibility(View.GONE);
        }

        btnRefreshChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old charts are removed first, because setToPie only appends, so a refresh would
                // otherwise stack a second set below the first.
                chartLayout.removeAllViews();
                setDataPie();
            }
        });

        // A Type of "0" gives "Vehicle"; any other value gives "Asset".
        if (Util.getStringPreference(this, "Type").equals("0")) {
            CAPT = "Vehicle";
        }else{
            CAPT = "Asset";
        }


        /**
         * Starts XLocatesService if it is not already running
         */
        setAlarm();


        // Must come after the CAPT assignment, since the drawer's id 1 entry uses CAPT as its
        // label.
        setUpDrawer();

        LinearLayout headerLeftLL = (LinearLayout) findViewById(R.id.headerLeftLL);
        headerLeftLL.setOnClickListener(homeOnclickListener);

        // Without this extra no chart is requested on creation, and charts only appear after the
        // refresh button is tapped.
        boolean loadGPS = getIntent().getBooleanExtra("IsLoadData", false);
        if (loadGPS) {
            new LoadData(MenuUtamaActivity.this).execute();
        }
    }

/**
 * Sends the chart request for the stored USERNAME; nothing is returned here, and this class
 * receives the reply in messageServer. Exceptions thrown while building or sending the request go
 * to error.
 */
private void setDataPie(){
    Log.d("Called in first time","Called");
    try {
        server.setUrl("https://tracker.example/android/getVehicleChart/userid/" + Util.getStringPreference(this,"USERNAME"));
        Log.wtf("URL Chart","https://tracker.example/android/getVehicleChart/userid/" + Util.getStringPreference(this,"USERNAME"));
        server.requestJSONObject(null);
    } catch (Exception e) {
        e.printStackTrace();
        error(e.getMessage());
    }
}

    /**
     * Relies on the service's static isRunning flag, so calling this on every onCreate starts the
     * service only while that flag is false.
     */
    public void setAlarm() {

        if(!XLocatesService.isRunning) {
            startService(new Intent(this, XLocatesService.class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The count is written before super so that it is in the bundle that onCreate reads back.
        savedInstanceState.putInt(NOTIFICATION_COUNT, mNotificationCount);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("BANANEALARM", "onNewIntent(), intent = " + intent);
        if (intent.getExtras() != null)
        Log.i("BANANEALARM", "in onNewIntent = " + intent.getExtras().getString("test"));
        super.onNewIntent(intent);
        // setIntent makes getIntent in onResume return this newer intent and its extras instead of
        // the one that launched the activity.
        setIntent(intent);
    }

    @Override
    public void messageServer(String message) {
        try {
            // The reply must be a JSON array of chart objects. A parse failure, or any exception
            // thrown by setToPie, is passed to error instead of escaping.
            JSONArray msgJson = new JSONArray(message);
            Log.i("---cek----",String.valueOf(msgJson));
            setToPie(msgJson);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }


    /**
     * Gson maps the array onto ChartData[]. Each element becomes one pie chart, appended to
     * chartLayout in array order, and each of its series becomes a slice labelled by name and
     * coloured from its colour string.
     */
    public void setToPie(JSONArray jsonArray){
        Gson gson = new Gson();
         ChartData[] chartDatass = gson.fromJson(jsonArray.toString(),ChartData[].class);


        for (int i = 0;i<chartDatass.length;i++){
            // "Door Status" and all other titles currently get identical chart settings; the
            // branch only separates them by title.
            if (chartDatass[i].getTitle().equals("Door Status")){
                PieChart chart = new PieChart(getApplicationContext());
                chart.setBackgroundResource(android.R.color.white);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,600);
                params.setMargins(0, 20, 0, 20);
                chart.setLayoutParams(params);
                // Replaces the plain white background set a few lines above.
                chart.setBackgroundResource(R.drawable.bg_chart);
                chart.getDescription().setEnabled(false);
                chart.setExtraOffsets(0, 0, 0, 0);
                chart.setDragDecelerationFrictionCoef(0.95f);
                chart.setCenterText(chartDatass[i].getTitle());
                chart.setDrawHoleEnabled(true);
                // In percent mode the library converts each slice value into its share of the
                // total before the formatter sees it.
                chart.setUsePercentValues(true);
                chart.setTransparentCircleColor(Color.WHITE);
                // Both radii are percentages of the pie radius, so a 58% hole inside a 61%
                // translucent circle leaves a 3% ring.
                chart.setHoleRadius(58f);
                chart.setTransparentCircleRadius(61f);
                chart.setDrawCenterText(true);
                chart.setRotationAngle(0);
                chart.setRotationEnabled(true);
                chart.setHighlightPerTapEnabled(true);

                // The chart is added to the layout before it has data; setData and invalidate
                // below fill it in.
                chartLayout.addView(chart);

                List<Series> listSeries = chartDatass[i].getSerie();
                ArrayList<PieEntry> entries = new ArrayList<>();
                int sum = 0;
                // Sized to the series count and indexed like entries, so slice j is drawn with
                // colors[j].
                int[] colors = new int[listSeries.size()];
                for (int j=0;j<listSeries.size();j++){
                    Series s = listSeries.get(j);
                    entries.add(new PieEntry(s.getValue(), s.getName()));
                    // Each series name becomes a preference key that holds its colour string; when
                    // two series share a name, the colour written last is kept.
                    Util.putPreference(MenuUtamaActivity.this, s.getName(), s.getColor());

                    // Color.parseColor throws IllegalArgumentException on an unrecognised string,
                    // which stops the whole loop; charts already added stay in chartLayout.
                    colors[j] = Color.parseColor(s.getColor());
                    // The raw total is given to CustomFormatter; for example, series values 3 and
                    // 1 give a sum of 4.
                    sum = sum + s.getValue();
                }

                PieDataSet dataSet = new PieDataSet(entries, chartDatass[i].getTitle());

                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);
                dataSet.setColors(colors);
                dataSet.setValueLinePart1OffsetPercentage(80.f);
                dataSet.setValueLinePart1Length(0.2f);
                dataSet.setValueLinePart2Length(0.4f);
                // Values are drawn outside the slices, with a two-part leader line that starts at
                // 80% of the slice radius.
                dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                PieData data = new PieData(dataSet);
                data.setValueFormatter(new CustomFormatter(sum));
                data.setValueTextSize(12f);
                data.setValueTextColor(Color.BLACK);

                chart.setData(data);
                // Clears any highlighted slice before the chart is redrawn.
                chart.highlightValues(null);
                chart.invalidate();
            }else{
                // Builds the chart the same way as the Door Status branch, for every other title.
                PieChart chart = new PieChart(getApplicationContext());
                chart.setBackgroundResource(android.R.color.white);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,600);
                params.setMargins(0, 20, 0, 20);
                chart.setLayoutParams(params);
                chart.setBackgroundResource(R.drawable.bg_chart);
                chart.getDescription().setEnabled(false);
                chart.setExtraOffsets(0, 0, 0, 0);
                chart.setDragDecelerationFrictionCoef(0.95f);
                chart.setCenterText(chartDatass[i].getTitle());
                chart.setDrawHoleEnabled(true);
                chart.setUsePercentValues(true);
                chart.setTransparentCircleColor(Color.WHITE);
                chart.setHoleRadius(58f);
                chart.setTransparentCircleRadius(61f);
                chart.setDrawCenterText(true);
                chart.setRotationAngle(0);
                chart.setRotationEnabled(true);
                chart.setHighlightPerTapEnabled(true);

                chartLayout.addView(chart);

                List<Series> listSeries = chartDatass[i].getSerie();
                ArrayList<PieEntry> entries = new ArrayList<>();
                int sum = 0;
                int[] colors = new int[listSeries.size()];
                for (int j=0;j<listSeries.size();j++){
                    Series s = listSeries.get(j);
                    entries.add(new PieEntry(s.getValue(), s.getName()));
                    Util.putPreference(MenuUtamaActivity.this, s.getName(), s.getColor());

                    colors[j] = Color.parseColor(s.getColor());
                    sum = sum + s.getValue();
                }

                PieDataSet dataSet = new PieDataSet(entries, chartDatass[i].getTitle());

                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);
                dataSet.setColors(colors);
                dataSet.setValueLinePart1OffsetPercentage(80.f);
                dataSet.setValueLinePart1Length(0.2f);
                dataSet.setValueLinePart2Length(0.4f);
                dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
                PieData data = new PieData(dataSet);
                data.setValueFormatter(new CustomFormatter(sum));
                data.setValueTextSize(12f);
                data.setValueTextColor(Color.BLACK);

                chart.setData(data);
                chart.highlightValues(null);
                chart.invalidate();

            }
        }
    }



    /**
     * Fills the drawer. onItemClick chooses the action by each item's id, not its position, so the
     * optional id 6 entry can move the later rows without changing what they do. Both the
     * Notification and Message badges show the same idName count.
     */
    private void setUpDrawer() {

        String MyPREFERENCES = Util.getStringPreference(this, "MyPrefsFile");
        SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        int index = preferences.getInt("idName", 0);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = (RelativeLayout) findViewById(R.id.drawer_view);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        adapter = new MenuHomeAdapter(this, new ArrayList<MenuUtamaModel>());
        adapter.setNotifyOnChange(true);
        // Id 0 is a header row; onItemClick has no case for it, so tapping it only closes the
        // drawer.
        adapter.add(new MenuUtamaModel(0, "Xlocate Menu"));

        if (Util.getStringPreference(this, "Type").equals("0")) {
            adapter.add(new MenuUtamaModel(1, CAPT,
                    getResources().getDrawable(R.drawable.ic_local_shipping_black_24dp)));
        }else{
            adapter.add(new MenuUtamaModel(1, CAPT,
                    getResources().getDrawable(R.drawable.ic_account_balance_black_24dp)));
        }
        adapter.add(new MenuUtamaModel(2, "POI",
                getResources().getDrawable(R.drawable.ic_pin_drop_black_24dp)));
        adapter.add(new MenuUtamaModel(3, "Notification", String.valueOf(index),
                getResources().getDrawable(R.drawable.ic_priority_high_black_24dp)));
        adapter.add(new MenuUtamaModel(5, "Message", String.valueOf(index),
                getResources().getDrawable(R.drawable.ic_message_black_24dp)));

        // "View Picture" (id 6) is added only when the stored PASSWORD preference equals this
        // exact literal.
        if (Util.getStringPreference(this,"PASSWORD").equals("YOUR_PASSWORD")) {
            adapter.add(new MenuUtamaModel(6, "View Picture",
                    getResources().getDrawable(R.drawable.viewphoto)));
        }

        adapter.add(new MenuUtamaModel(7, "SOS",
                getResources().getDrawable(R.drawable.img_sos)));
        // Log Out has id 4 but is added last, after SOS (id 7), so it ends up at the bottom.
        adapter.add(new MenuUtamaModel(4, "Log Out",
                getResources().getDrawable(R.drawable.ic_power_settings_new_black_24dp)));

        TextView txtUsername = (TextView) findViewById(R.id.text);
        txtUsername.setText(Util.getStringPreference(this, "Fullname"));
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuUtamaModel item = adapter.getItem(position);

        if (item.id == 1) {
            startActivity(new Intent(this, ListVehicleActivity.class));
        } else if (item.id == 2) {
            startActivity(new Intent(this, ListPoiActivity.class));
        } else if (item.id == 3) {

            String MyPREFERENCES = Util.getStringPreference(this, "MyPrefsFile");
            SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Opening the notification list resets the stored count to 0 first. commit writes
            // synchronously, so updateUI reads 0 when the user comes back.
            editor.putInt("idName", 0);
            editor.commit();
            startActivity(new Intent(this, ListPopUpNotificationActivity.class));

        } else if (item.id == 4) {
            infologout();

        } else if (item.id == 5) {
            startActivity(new Intent(this, MessageActivity2.class));
        }else if (item.id == 6) {
            startActivity(new Intent(this, ListvehiclebypoolActivity.class));
        }else if (item.id == 7) {
            startActivity(new Intent(this, SosActivity.class));
        }

        // The drawer closes after every tap, including the header row and ids that have no action.
        mDrawerLayout.closeDrawer(mDrawerView);

    }

    /**
     * Asks for confirmation in a yes/no dialog. Only the Yes button calls logout; No, or a back
     * press (the dialog is cancelable), just dismisses it.
     */
    private void infologout(){
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_yesnodialog);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).setText("Ingin Logout dari X-locate?");

        Button dialogButtonOK = (Button) dialog.findViewById(R.id.bmessageDialogYes);
        dialogButtonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logout();
            }
        });
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Clears local data in a fixed order: Realm Message objects, the notification tables, the
     * badge count and login flags. It then stops the service and opens SplashActivity, and
     * finishing this activity keeps Back from returning to the menu.
     */
    private void logout() {

        Realm realm = Realm.getDefaultInstance();

        // executeTransaction commits the delete, or cancels the transaction if execute throws.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(Message.class).findAll().deleteAllFromRealm();
            }
        });

        DatabaseHandler database = new DatabaseHandler(MenuUtamaActivity.this);
        database.deleteAllNotifs(null);
        database.deleteAllHeaderNotifs(null);

        String MyPREFERENCES = Util.getStringPreference(this, "MyPrefsFile");
        SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("idName", 0);
        editor.commit();

        Util.putPreference(this, "IsLogin", false);
        Util.putPreference(this, "smack_isconnected", false);

        // Closes the Realm instance opened at the start of this method; every getDefaultInstance
        // call needs a matching close.
        realm.close();


        if(XLocatesService.isRunning) {
            stopService(new Intent(this, XLocatesService.class));
        }

        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    public void cancelNotifications() {
        Log.i("BANANEALARM", "All notifications cancelled.");
    }


    /**
     * Replaces the drawer adapter with a fresh one that carries the current idName count, and
     * copies that count into mNotificationCount. The entries mirror setUpDrawer, so any change to
     * the menu has to be made in both methods. mDrawerList must already be set by setUpDrawer.
     */
    public void updateUI() {
        adapter.clear();
        String MyPREFERENCES = Util.getStringPreference(this, "MyPrefsFile");
        SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        int index = preferences.getInt("idName", 0);
        mNotificationCount = index;
        adapter = new MenuHomeAdapter(this, new ArrayList<MenuUtamaModel>());
        adapter.setNotifyOnChange(true);
        adapter.add(new MenuUtamaModel(0, "Xlocate Menu"));
        if (Util.getStringPreference(this, "Type").equals("0")) {
            adapter.add(new MenuUtamaModel(1, CAPT,
                    getResources().getDrawable(R.drawable.ic_local_shipping_black_24dp)));
        }else{
            adapter.add(new MenuUtamaModel(1, CAPT,
                    getResources().getDrawable(R.drawable.ic_account_balance_black_24dp)));
        }
        adapter.add(new MenuUtamaModel(2, "POI",
                getResources().getDrawable(R.drawable.ic_pin_drop_black_24dp)));
        adapter.add(new MenuUtamaModel(3, "Notification", String.valueOf(index),
                getResources().getDrawable(R.drawable.ic_priority_high_black_24dp)));
        adapter.add(new MenuUtamaModel(5, "Message", String.valueOf(index),
                getResources().getDrawable(R.drawable.ic_message_black_24dp)));

        if (Util.getStringPreference(this,"PASSWORD").equals("YOUR_PASSWORD")) {
            adapter.add(new MenuUtamaModel(6, "View Picture",
                    getResources().getDrawable(R.drawable.viewphoto)));
        }

        adapter.add(new MenuUtamaModel(7, "SOS",
                getResources().getDrawable(R.drawable.img_sos)));

        adapter.add(new MenuUtamaModel(4, "Log Out",
                getResources().getDrawable(R.drawable.ic_power_settings_new_black_24dp)));
        mDrawerList.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        // Rebuilds the drawer every time the screen comes back to the foreground, so a count
        // changed elsewhere shows up in the badges.
        super.onResume();
            if (getIntent().getExtras() != null) {
                Log.i("BANANEALARM", "extras: " + getIntent().getExtras());
                updateUI();
            }
            updateUI();
    }


    @Override
    protected void onStart() {
        // onStart always follows onCreate, so setUpDrawer has already set mDrawerList by the time
        // updateUI uses it.
        super.onStart();
        updateUI();
    }

    private int getInterval() {
        // 180000 ms is 3 minutes.
        return 180000;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    class LoadData extends AsyncTask<Void, Void, String> {

        private Context context;

        /**
         * The progress dialog is shown when the task is constructed, before execute, and stays up
         * until onPostExecute dismisses it. Because it is kept in the activity's progressDialog
         * field, each new LoadData replaces the previous reference.
         */
        public LoadData(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading Data...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String msg;
            try {

                server.setUrl("https://tracker.example/android/getpoitype/userid/" + Util.getStringPreference(context,"USERNAME"));

                msg = server.requestJSONObjectNonThread(null);
                Util.putPreference(context, "POITYPE", msg);
            } catch (Exception e) {
                msg = e.getMessage();
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // Back on the main thread, it dismisses the dialog and only then requests charts, so
            // the POI type fetch always finishes first; the returned msg is never examined.
            progressDialog.dismiss();
            setDataPie();
            super.onPostExecute(msg);
        }
    }


    /**
     * Used by both the home icon and the header area, it opens the drawer if it is closed and
     * closes it if it is open.
     */
    View.OnClickListener homeOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                mDrawerLayout.closeDrawer(mDrawerView);


            } else {
                mDrawerLayout.openDrawer(mDrawerView);
            }
        }
    };
}
