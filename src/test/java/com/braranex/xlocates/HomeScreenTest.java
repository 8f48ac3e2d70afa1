/*
 * Checks the home screen after Screens.signIn: the two pie charts and their refresh, the header
 * labels, opening and closing the drawer, each drawer entry's target screen with the badge reset,
 * and both answers to the logout dialog. setUp resets the tracking server. tearDown runs the HTTPS
 * check and destroys any XLocatesService a test built. The logout tests first store one alert and
 * one header, so the Yes path can be seen to clear them.
 */
package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.braranex.xlocates.database.DatabaseHandler;
import com.braranex.xlocates.database.Notifs;
import com.braranex.xlocates.model.MenuUtamaModel;
import com.braranex.xlocates.stub.TrackingServer;
import com.braranex.xlocates.util.Util;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by signInWithStoredNotifications; tearDown destroys it.
     */
    private ServiceController<XLocatesService> service;

    @Before
    public void setUp() {
        Screens.freshServer();
    }

    @After
    public void tearDown() {
        Screens.assertHttpsOnly();
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void chartsShowTheStandInCountsAndRefreshLoadsThemAgain() {
        MenuUtamaActivity home = Screens.signIn("budi", "rahasia123");
        LinearLayout charts = home.findViewById(R.id.layout_chart);
        // The charts appear after a network reply, so the test waits for both children.
        Screens.await(() -> charts.getChildCount() == 2);
        assertTrue(Util.getStringPreference(app, "POITYPE").contains("\"PoiName\":\"Gudang\""));
        // budi's four vehicles: StColor 0, 1, 2 and 3; doors Closed, Open, Closed, Open.
        assertEquals("Vehicle Status Drive=1 Idle=1 Stop=1 Fan Off=1", slices(charts.getChildAt(0)));
        assertEquals("Door Status Open=2 Closed=2", slices(charts.getChildAt(1)));
        // CustomFormatter is built with the total 4: 50 prints as 50.0 %, and 50 × 4 / 100 = 2
        // gives (2/4).
        assertEquals("50.0 % (2/4)", ((PieChart) charts.getChildAt(1)).getData().getValueFormatter()
                .getFormattedValue(50f));

        home.findViewById(R.id.btn_refresh_chart).performClick();
        // Refresh clears the charts at once, before the new data arrives.
        assertEquals(0, charts.getChildCount());
        Screens.await(() -> charts.getChildCount() == 2);
        assertEquals("Door Status Open=2 Closed=2", slices(charts.getChildAt(1)));
        // Two chart requests in all: one at sign-in and one from refresh.
        assertEquals(2, TrackingServer.requests.stream()
                .filter(r -> r.equals("GET https://tracker.example/android/getVehicleChart/userid/budi")).count());
    }

    @Test
    public void headerShowsVersionDeviceCodeAndFullname() {
        // Sets the Android id that getIMEI reads on Q and above, which the header then shows after
        // "Kode".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        MenuUtamaActivity home = Screens.signIn("sari", "aset2024");
        assertEquals("Versi 1.0", ((TextView) home.findViewById(R.id.txt_versi)).getText().toString());
        TextView code = home.findViewById(R.id.txt_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals("Kode a1b2c3d4", code.getText().toString());
        assertEquals("Sari Wulandari", ((TextView) home.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void homeIconAndHeaderOpenAndCloseTheDrawer() {
        MenuUtamaActivity home = Screens.signIn("budi", "rahasia123");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View drawerView = home.findViewById(R.id.drawer_view);
        // Each click starts a slide animation, so settle runs it before the drawer state is read.
        home.findViewById(R.id.home).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(drawerView));
        home.findViewById(R.id.headerLeftLL).performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(drawerView));
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndNotificationClearsTheBadge() {
        // The badge is seeded with 3 before sign-in, so the Notification entry can be checked and
        // then seen reset.
        badge().edit().putInt("idName", 3).commit();
        MenuUtamaActivity home = Screens.signIn("pantau", "YOUR_PASSWORD");
        ListView list = home.findViewById(R.id.left_drawer);
        Map<String, Class<?>> screens = Map.of("Vehicle", ListVehicleActivity.class, "POI", ListPoiActivity.class,
                "Notification", ListPopUpNotificationActivity.class, "Message", MessageActivity2.class,
                "View Picture", ListvehiclebypoolActivity.class, "SOS", SosActivity.class);
        List<String> opened = new ArrayList<>();
        // Entries missing from the map, such as Log Out, are skipped so no dialog opens mid-loop.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MenuUtamaModel item = (MenuUtamaModel) list.getAdapter().getItem(i);
            if (!screens.containsKey(item.menu)) {
                continue;
            }
            if (item.menu.equals("Notification")) {
                assertEquals("3", item.menu2);
            }
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent next = shadowOf(home).getNextStartedActivity();
            // The entry name is the assertion message, so a failure names the entry.
            assertEquals(item.menu, screens.get(item.menu).getName(), next.getComponent().getClassName());
            opened.add(item.menu);
        }
        // All six mapped entries must be in this account's drawer.
        assertEquals(6, opened.size());
        // A default of -1 tells a reset to 0 apart from a missing key.
        assertEquals(0, badge().getInt("idName", -1));
    }

    @Test
    public void logOutYesClearsTheStoresAndReturnsToTheSignInForm() {
        MenuUtamaActivity home = signInWithStoredNotifications();
        logOutAndAnswer(home, R.id.bmessageDialogYes);

        // After Yes, the alert and header tables are empty, the login flag is off, the service is
        // stopped and the sign-in form shows.
        DatabaseHandler database = new DatabaseHandler(app);
        assertTrue(database.getAllNotifs().isEmpty());
        assertTrue(database.getAllHeader().isEmpty());
        assertFalse(Util.getBooleanPreference(app, "IsLogin"));
        assertEquals(XLocatesService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
        SplashActivity splash = Screens.next(home, SplashActivity.class);
        // SplashActivity stays open and shows the form because IsLogin is now false.
        assertFalse(splash.isFinishing());
        assertNotNull(splash.findViewById(R.id.et_username));
    }

    @Test
    public void logOutNoKeepsTheUserIn() {
        MenuUtamaActivity home = signInWithStoredNotifications();
        logOutAndAnswer(home, R.id.bmessageDialogNo);

        // No keeps the one stored alert and the login flag, and stops no service.
        assertEquals(1, new DatabaseHandler(app).getAllNotifs().size());
        assertTrue(Util.getBooleanPreference(app, "IsLogin"));
        assertNull(shadowOf(app).getNextStoppedService());
        assertFalse(home.isFinishing());
    }

    /** Signs in, runs the service the home screen starts, and stores one notification. */
    private MenuUtamaActivity signInWithStoredNotifications() {
        MenuUtamaActivity home = Screens.signIn("budi", "rahasia123");
        LinearLayout charts = home.findViewById(R.id.layout_chart);
        Screens.await(() -> charts.getChildCount() == 2);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(XLocatesService.class.getName(), started.getComponent().getClassName());
        // Created without startCommand, so the one alert added by hand below is the only one
        // stored.
        service = Robolectric.buildService(XLocatesService.class, started).create();
        DatabaseHandler database = new DatabaseHandler(app);
        database.addHeader("ALERT SPEED");
        database.addNotifs(new Notifs(1, "SATU", "5001", "B 1234 XY", "ALERT SPEED", "2024-05-20 07:30:00",
                "Jakarta Pusat", "Menteng", "Jl. M.H. Thamrin", "92", "-6.1951", "106.8230", "51011", "92 km/h", "1"));
        return home;
    }

    private static void logOutAndAnswer(MenuUtamaActivity home, int button) {
        ListView list = home.findViewById(R.id.left_drawer);
        // Log Out is expected as the last drawer entry.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Log Out", ((MenuUtamaModel) list.getAdapter().getItem(last)).menu);
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ingin Logout dari X-locate?",
                ((TextView) dialog.findViewById(R.id.tvmessagedialogtext)).getText().toString());
        dialog.findViewById(button).performClick();
        // Either button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The preferences where the home screen keeps the notification badge count. */
    private SharedPreferences badge() {
        return app.getSharedPreferences(Util.getStringPreference(app, "MyPrefsFile"), 0);
    }

    /** Runs the drawer's slide animation to its end. */
    private static void settle(DrawerLayout drawer) {
        // Twenty steps of 50 ms give the animation one simulated second; computeScroll after each
        // step moves the drawer on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private static String slices(View chart) {
        PieData data = ((PieChart) chart).getData();
        // Starts from the center text, then appends " label=value" per slice with the value
        // rounded, e.g. " Open=2 Closed=2".
        StringBuilder text = new StringBuilder(((PieChart) chart).getCenterText());
        for (int i = 0; i < data.getDataSet().getEntryCount(); i++) {
            text.append(' ').append(data.getDataSet().getEntryForIndex(i).getLabel()).append('=')
                    .append(Math.round(data.getDataSet().getEntryForIndex(i).getValue()));
        }
        return text.toString();
    }
}
