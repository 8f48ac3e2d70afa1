/*
 * Exercises the POI screens against TrackingServer: the POI list and its search, the detail row
 * with its map link, and adding a POI from the list, from a vehicle's menu, or without a name.
 * Each test starts from freshly reset server data with location permission granted. Each test ends
 * by checking that no request went over plain http. Helpers sign in, wait for the POI types saved
 * at sign-in, open screens through the drawer, render list rows into strings, type into fields,
 * push a location fix through the shadow LocationManager and press a dialog's OK button.
 */
package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranex.xlocates.stub.TrackingServer;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PoiTest {
    /**
     * The Robolectric application, used for permission grants, preferences and the location
     * service in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Starts TrackingServer if needed and resets its data, so counts asserted on its POI and
        // request lists start from the same state in each test.
        Screens.freshServer();
        // What the user answers to the location permissions that the sign-in screen asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, and fails it if any recorded request used plain
        // http.
        Screens.assertHttpsOnly();
    }

    @Test
    public void listShowsEachPoiAndItsAddButtonOpensAddPoi() {
        ListPoiActivity list = openPoiList();
        assertEquals(List.of("K | Kantor Pusat | Kantor | Jl. Jend. Sudirman No. 1, Jakarta",
                "S | SPBU Cikini | SPBU | Jl. Cikini Raya No. 60, Jakarta"), rows(list));

        // headerRight1LL is the list's add button. Screens.next asserts that the started intent
        // targets AddPoiActivity and then builds that activity.
        list.findViewById(R.id.headerRight1LL).performClick();
        Screens.next(list, AddPoiActivity.class);
    }

    @Test
    public void searchFiltersByNameAndClosingBringsBackTheFullList() {
        ListPoiActivity list = openPoiList();
        EditText search = list.findViewById(R.id.et_search);
        View clear = list.findViewById(R.id.search_clear_btn);

        // Opening search swaps the header bar for the search toolbar.
        list.findViewById(R.id.img_search).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.search_toolbar).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.headerLL).getVisibility());

        // Matching ignores case: the lower-case "spbu" keeps only the SPBU row.
        search.setText("spbu");
        assertEquals(List.of("S | SPBU Cikini | SPBU | Jl. Cikini Raya No. 60, Jakarta"), rows(list));
        assertEquals(View.VISIBLE, clear.getVisibility());

        // The clear button empties the field and hides itself, and the list goes back to both
        // rows.
        clear.performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(2, rows(list).size());

        search.setText("pusat");
        assertEquals(1, rows(list).size());
        // Deleting the text with the keyboard shows every POI again.
        search.setText("");
        assertEquals(2, rows(list).size());
        search.setText("pusat");
        // Closing the search while text is still typed must restore the full list as well as hide
        // the toolbar.
        list.findViewById(R.id.search_close_btn).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.search_toolbar).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.headerLL).getVisibility());
        assertEquals(2, rows(list).size());
    }

    @Test
    public void tappingAPoiShowsItsDetailAndTheMapButtonAsksForItsCoordinates() {
        ListPoiActivity list = openPoiList();
        // The click is made on the row's LayoutPOIList view, which is what starts the detail
        // screen.
        row(list, 0).findViewById(R.id.LayoutPOIList).performClick();
        DetailPOIActivity detail = Screens.next(list, DetailPOIActivity.class);

        ListView lv = detail.findViewById(R.id.list);
        // The detail shows its POI as the first row of a ListView, built here directly through the
        // adapter.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Kantor Pusat", text(row, R.id.PoiName));
        assertEquals("Jl. Jend. Sudirman No. 1, Jakarta", text(row, R.id.PoiAddress));
        assertEquals("Kantor", text(row, R.id.PoiType));
        assertEquals("021-5550101", text(row, R.id.PoiPhone));
        assertEquals("Kantor utama", text(row, R.id.PoiDesc));

        row.findViewById(R.id.map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The coordinates come from the POI with four decimals each. The intent is pinned to one
        // maps package rather than left to a chooser.
        assertEquals("http://maps.google.com/maps/?q=-6.2100,106.8200", map.getDataString());
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());

        // Closing the detail ends the location updates that its row asked for.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Counts the listeners before destroying, so listeners still held by other screens are
        // tolerated. Only the detail's own listener must go.
        int listening = shadowOf(locations).getLocationUpdateListeners().size();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);
        assertEquals(listening - 1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void poiAddedFromThePoiScreenTakesThePhonesPositionAndIsListedOnRefresh() {
        ListPoiActivity list = openPoiList();
        list.findViewById(R.id.headerRight1LL).performClick();
        AddPoiActivity add = Screens.next(list, AddPoiActivity.class);
        // The spinner lists the three types stored at sign-in. Index 2, picked below, is Gudang,
        // which the saved message confirms.
        assertEquals(List.of("Kantor", "SPBU", "Gudang"), Screens.poiTypes(add));

        // The fix must arrive after the add screen has registered its listener and before saving,
        // so the POI takes these coordinates.
        phoneIsAt(-6.5, 106.9);
        type(add, R.id.PoiName, "Bengkel Jaya");
        type(add, R.id.PoiAddress, "Jl. Salemba 3");
        type(add, R.id.PoiPhone, "021-7770001");
        type(add, R.id.PoiDesc, "Servis rutin");
        ((Spinner) add.findViewById(R.id.PoiType)).setSelection(2);
        add.findViewById(R.id.headerRight1LL).performClick();

        assertEquals("POI Bengkel Jaya saved as Gudang", Screens.dialogMessage());
        // The newest entry in TrackingServer.pois is the one just posted. Its coordinates arrive
        // as strings.
        Map<String, String> saved = TrackingServer.pois.get(TrackingServer.pois.size() - 1);
        assertEquals("-6.5", saved.get("Latitude"));
        assertEquals("106.9", saved.get("Longitude"));
        // Confirming the success dialog is what finishes the add screen.
        ok();
        assertTrue(add.isFinishing());

        // headerRight2LL refreshes the list, and the new POI appears as the third row once the
        // server answers.
        list.findViewById(R.id.headerRight2LL).performClick();
        Screens.await(() -> rows(list).size() == 3);
        assertEquals("B | Bengkel Jaya | Gudang | Jl. Salemba 3", rows(list).get(2));
    }

    @Test
    public void poiAddedFromAVehicleTakesItsAddressAndBothItsCoordinates() {
        // The user denied location at sign-in; a POI from a vehicle needs none.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AddPoiActivity add = openAddPoiFromFirstVehicle();
        // The address field arrives already filled from the vehicle's location.
        assertEquals("Jl. Jend. Sudirman No. 5", ((EditText) add.findViewById(R.id.PoiAddress)).getText().toString());

        type(add, R.id.PoiName, "Kafé Sudirman"); // an accented name reaches the server as typed
        add.findViewById(R.id.headerRight1LL).performClick();

        // No type is chosen, so the spinner's first type, Kantor, is what gets saved.
        assertEquals("POI Kafé Sudirman saved as Kantor", Screens.dialogMessage());
        Map<String, String> saved = TrackingServer.pois.get(TrackingServer.pois.size() - 1);
        assertEquals("Kafé Sudirman", saved.get("PoiName"));
        // The latitude and longitude are the vehicle's, passed on by the detail screen.
        assertEquals("-6.2088", saved.get("Latitude"));
        assertEquals("106.8456", saved.get("Longitude"));
    }

    @Test
    public void aPoiWithoutANameIsNotSaved() {
        ListPoiActivity list = openPoiList();
        list.findViewById(R.id.headerRight1LL).performClick();
        AddPoiActivity add = Screens.next(list, AddPoiActivity.class);
        type(add, R.id.PoiAddress, "Jl. Salemba 3");

        // An empty name is stopped on the phone.
        add.findViewById(R.id.headerRight1LL).performClick();
        // With only the address typed, the phone refuses the save and sends nothing. This is why
        // only one postpoi request is counted at the end.
        assertEquals("Nama dan alamat harus diisi ", Screens.dialogMessage());
        ok();

        // A name of spaces gets past the phone and is refused by the server.
        phoneIsAt(-6.5, 106.9);
        // Three spaces pass the phone's empty check, but the server refuses them and the screen
        // stays open.
        type(add, R.id.PoiName, "   ");
        add.findViewById(R.id.headerRight1LL).performClick();
        assertEquals("Data gagal disimpan!", Screens.dialogMessage());
        assertFalse(add.isFinishing());
        // The reset server still holds three POIs, and exactly one postpoi request was made: the
        // one with the spaces.
        assertEquals(3, TrackingServer.pois.size());
        assertEquals(1, TrackingServer.requests.stream().filter(r -> r.endsWith("/android/postpoi")).count());
    }

    private ListPoiActivity openPoiList() {
        ListPoiActivity list = fromDrawer(Screens.signIn("budi", "rahasia123"), "POI", ListPoiActivity.class);
        // Waits until both POIs from the server are shown before any test touches the list.
        Screens.await(() -> rows(list).size() == 2);
        return list;
    }

    /** Sign in, the drawer's Vehicle entry, the first vehicle (B 1234 XY), then its Add POI menu item. */
    private AddPoiActivity openAddPoiFromFirstVehicle() {
        ListVehicleActivity vehicles = fromDrawer(Screens.signIn("budi", "rahasia123"), "Vehicle",
                ListVehicleActivity.class);
        // getNewJSONArray stays null until the vehicle list has arrived, so the fragment's rows
        // can only be built after that.
        Screens.await(() -> vehicles.getNewJSONArray() != null);
        ListView divisions = vehicles.fragmentVehicle.listView;
        // The first division row is built through the adapter. Its first sub-division view holds
        // the first vehicle view.
        View division = divisions.getAdapter().getView(0, null, divisions);
        View subDivision = ((ViewGroup) division.findViewById(R.id.LayoutSubDivisionName)).getChildAt(0);
        View vehicle = ((ViewGroup) subDivision.findViewById(R.id.LayoutVehicleList)).getChildAt(0);
        assertEquals("B 1234 XY", text(vehicle, R.id.SubDivisionNameItem));
        // The click goes to the vehicle view's inner LayoutVehicleList, which is what starts the
        // detail screen.
        vehicle.findViewById(R.id.LayoutVehicleList).performClick();

        DetailVehicleActivity detail = Screens.next(vehicles, DetailVehicleActivity.class);
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, so the Add POI
        // item can be selected by its title.
        Menu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals("Add POI")) {
                detail.onOptionsItemSelected(menu.getItem(i));
            }
        }
        return Screens.next(detail, AddPoiActivity.class);
    }

    /** Waits for the POI types stored at sign-in, then taps the named drawer entry. */
    private <T extends Activity> T fromDrawer(MenuUtamaActivity home, String entry, Class<T> type) {
        // Re-checks the preference on every looper pass, within the 15-second limit of
        // Screens.await.
        Screens.await(() -> !Util.getStringPreference(app, "POITYPE").isEmpty());
        return Screens.fromDrawer(home, entry, type);
    }

    private static View row(ListPoiActivity list, int position) {
        ListView lv = list.findViewById(R.id.list);
        // Passing no convert view makes the adapter build a new row each time, reflecting its
        // current data.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Each row as "initial | name | type | address". */
    private static List<String> rows(ListPoiActivity list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) list.findViewById(R.id.list)).getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.add(text(row, R.id.SubDivName) + " | " + text(row, R.id.SubDivisionNameItem) + " | "
                    + text(row, R.id.SubDivisionNamepoi) + " | " + text(row, R.id.SubDivisionNameItemLocation));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // row has no such id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The phone's location provider reports a new fix, which reaches the screen's listener. */
    private void phoneIsAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper delivers the fix to the screen's listener before the next step
        // reads the position.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok() {
        // Presses the latest alert's positive button, then idles so its click handler, such as
        // finishing the screen, runs at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
