/*
 * Drives the vehicle screens after sign-in against TrackingServer and compares what is shown with
 * the server's fixed data. It covers the pool and polygon tabs with their folding headers, status
 * badges and refresh, screen recreation, search, and the detail screen with its history posts. It
 * also covers the password-checked commands, the link and Add POI actions, and the SOS list.
 * Expected rows are kept as flattened lists of visible texts in layout order. Helpers wait on the
 * main looper until an adapter reaches a row count, lay the rows out, collect text views
 * recursively and count server requests by path.
 */
package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braranex.xlocates.stub.TrackingServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The vehicle jobs: lists by pool and polygon, search, detail, commands and SOS. */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    /**
     * The first pool row fully unfolded: the division, then each sub-division. Under each
     * sub-division, every vehicle's badge letter, plate, location and last update.
     */
    private static final List<String> JAKARTA = List.of("Operasional Jakarta",
            "Armada Kirim", "B", "B 1234 XY", "Jl. Jend. Sudirman No. 5", "2024-05-20 08:15:00",
            "B", "B 9012 KLM", "Kebayoran Baru Jakarta Selatan", "2024-05-20 08:10:30",
            "Armada Proyek", "B", "B 3456 TUV", "Jl. Raya Bekasi KM 18", "2024-05-19 17:45:12");
    /**
     * The same division cut down to the one vehicle that both the search by its digits and the SOS
     * list show.
     */
    private static final List<String> SOS_ONLY = List.of("Operasional Jakarta",
            "Armada Kirim", "B", "B 9012 KLM", "Kebayoran Baru Jakarta Selatan", "2024-05-20 08:10:30");
    /**
     * Adds the geofence name between the sub-division and the vehicle, which is how the polygon
     * tab groups it.
     */
    private static final List<String> BANDUNG_BY_GEOFENCE = List.of("Cabang Bandung",
            "Distribusi", "Gudang Gedebage", "D", "D 4455 AB", "Jl. Asia Afrika No. 8", "2024-05-20 07:58:41");

    @Before
    public void setUp() {
        Screens.freshServer();
    }

    @After
    public void tearDown() {
        Screens.assertHttpsOnly();
    }

    @Test
    public void vehicleListShowsThePoolThenTheGeofencesAndRefreshesTheShownTab() {
        ListVehicleActivity vehicles = openVehicles();
        // The pool tab loads when the screen opens, and two division rows are expected.
        List<View> pool = rows(listOf(vehicles.fragmentVehicle), 2);
        assertEquals(JAKARTA, texts(pool.get(0)));
        assertEquals(List.of("Cabang Bandung", "Distribusi", "D", "D 4455 AB", "Jl. Asia Afrika No. 8",
                "2024-05-20 07:58:41"), texts(pool.get(1)));
        // Badges are compared by the drawable resource they were created from, one state for each
        // of the four vehicles.
        assertEquals(R.drawable.badge_circle_vehicle_drive, badge(pool.get(0), "B 1234 XY"));
        assertEquals(R.drawable.badge_circle_vehicle_idle, badge(pool.get(0), "B 9012 KLM"));
        assertEquals(R.drawable.badge_circle_vehicle_stop, badge(pool.get(0), "B 3456 TUV"));
        assertEquals(R.drawable.badge_circle_vehicle_fanoff, badge(pool.get(1), "D 4455 AB"));
        // The plate of the vehicle with the stop badge is drawn red.
        assertEquals(vehicles.getResources().getColor(R.color.red), plate(pool.get(0), "B 3456 TUV").getCurrentTextColor());
        // Geofence data is not fetched until the polygon tab is shown.
        assertEquals(0, requests("getvehiclegeofs"));

        vehicles.tabLayout.getTabAt(1).select();
        ListView polygon = listOf(vehicles.fragmentPolygon);
        List<View> geofences = rows(polygon, 2);
        // In the Jakarta row, the geofence name appears under the first sub-division only. The
        // second sub-division shows its header with no vehicles under it.
        assertEquals(List.of("Operasional Jakarta", "Armada Kirim", "Pool Tanah Abang",
                "B", "B 1234 XY", "Jl. Jend. Sudirman No. 5", "2024-05-20 08:15:00",
                "B", "B 9012 KLM", "Kebayoran Baru Jakarta Selatan", "2024-05-20 08:10:30", "Armada Proyek"),
                texts(geofences.get(0)));
        assertEquals(BANDUNG_BY_GEOFENCE, texts(geofences.get(1)));

        // Switching away and back must not fetch again, so the refresh below makes the second and
        // last geofence request.
        vehicles.tabLayout.getTabAt(0).select();
        vehicles.tabLayout.getTabAt(1).select();
        ListAdapter shown = polygon.getAdapter();
        // headerRight2LL refreshes only the shown tab. In this test, vehicles are fetched once in
        // total and geofences twice.
        vehicles.findViewById(R.id.headerRight2LL).performClick();
        Screens.await(() -> polygon.getAdapter() != shown);
        assertEquals(BANDUNG_BY_GEOFENCE, texts(rows(polygon, 2).get(1)));
        assertEquals(2, requests("getvehiclegeofs"));
        assertEquals(1, requests("getVehicle/"));
    }

    @Test
    public void vehicleListsShowAgainWhenTheirScreenIsRecreated() {
        Screens.signIn("budi", "rahasia123");
        // Built without an intent right after sign-in, so the screen starts from the stored
        // session alone.
        ActivityController<ListVehicleActivity> screen = Robolectric.buildActivity(ListVehicleActivity.class).setup();
        screen.get().tabLayout.getTabAt(1).select();
        rows(listOf(screen.get().fragmentPolygon), 2);
        // recreate destroys and rebuilds the activity. Both fragments must then fill their lists
        // again.
        ListVehicleActivity vehicles = screen.recreate().get();
        assertEquals(JAKARTA, texts(rows(listOf(vehicles.fragmentVehicle), 2).get(0)));
        assertEquals(BANDUNG_BY_GEOFENCE, texts(rows(listOf(vehicles.fragmentPolygon), 2).get(1)));

        ActivityController<SosActivity> sos = Robolectric.buildActivity(SosActivity.class).setup();
        // This first rows call only waits for the first load, so recreation happens after the list
        // has been filled.
        rows(listOf(sos.get().fragmentListVehicle), 1);
        assertEquals(List.of(SOS_ONLY), rowTexts(listOf(sos.recreate().get().fragmentListVehicle), 1));
        ActivityController<ListvehiclebypoolActivity> pictures = Robolectric.buildActivity(ListvehiclebypoolActivity.class).setup();
        rows(listOf(pictures.get().fragmentListVehicleViewPicture), 2);
        // The view-picture list only needs its two rows back after recreation.
        rows(listOf(pictures.recreate().get().fragmentListVehicleViewPicture), 2);
    }

    @Test
    public void anAssetWithNoNumberIsListedByPoolAndByPolygon() {
        // This account's drawer has Asset instead of Vehicle, and Asset opens the same list
        // screen.
        ListVehicleActivity assets = Screens.fromDrawer(Screens.signIn("sari", "aset2024"), "Asset", ListVehicleActivity.class);
        // A vehicle with no number shows empty badge and plate texts but keeps its location and
        // time.
        List<String> blank = List.of("", "", "Kawasan Industri Rungkut Blok D", "2024-05-20 06:05:00");
        assertEquals(blank, texts(vehicleRow(rows(listOf(assets.fragmentVehicle), 1).get(0), "")));
        assets.tabLayout.getTabAt(1).select();
        assertEquals(blank, texts(vehicleRow(rows(listOf(assets.fragmentPolygon), 1).get(0), "")));
    }

    @Test
    public void tappingAHeaderFoldsAndUnfoldsItsRows() {
        // Rows are laid-out child views, so their visibility changes after taps can be read
        // directly.
        View jakarta = rows(listOf(openVehicles().fragmentVehicle), 2).get(0);
        tapHeader(jakarta, "Operasional Jakarta");
        // Folding the division hides everything except its own name.
        assertEquals(List.of("Operasional Jakarta"), texts(jakarta));
        tapHeader(jakarta, "Operasional Jakarta");
        assertEquals(JAKARTA, texts(jakarta));

        tapHeader(jakarta, "Armada Kirim");
        // Folding a sub-division hides only its vehicles, and the other sub-division stays open.
        assertEquals(List.of("Operasional Jakarta", "Armada Kirim",
                "Armada Proyek", "B", "B 3456 TUV", "Jl. Raya Bekasi KM 18", "2024-05-19 17:45:12"), texts(jakarta));
        tapHeader(jakarta, "Armada Kirim");
        assertEquals(JAKARTA, texts(jakarta));
    }

    @Test
    public void searchFromThePoolTabShowsTheMatchingPlatesOnly() {
        ListVehicleActivity vehicles = openVehicles();
        vehicles.findViewById(R.id.headerRight1LL).performClick();
        SearchVechileActivity search = Screens.next(vehicles, SearchVechileActivity.class);
        ListView found = search.findViewById(R.id.list);
        // Before anything is typed, the search screen lists both pool division rows.
        rows(found, 2);

        assertEquals(List.of(SOS_ONLY), rowTexts(Screens.search(search, "9012"), 1));
        // A query that matches nothing must still replace the adapter, because Screens.search
        // waits on that. The new list then has zero rows.
        assertEquals(List.of(), rowTexts(Screens.search(search, "Z 0000"), 0));
    }

    @Test
    public void searchFromThePolygonTabShowsTheMatchingPlateUnderItsGeofence() {
        ListVehicleActivity vehicles = openVehicles();
        vehicles.tabLayout.getTabAt(1).select();
        vehicles.findViewById(R.id.headerRight1LL).performClick();
        SearchVechileActivity search = Screens.next(vehicles, SearchVechileActivity.class);
        rows(search.findViewById(R.id.list), 2);

        // Searched from the polygon tab, the result is grouped under its geofence.
        assertEquals(List.of(BANDUNG_BY_GEOFENCE), rowTexts(Screens.search(search, "4455"), 1));
    }

    @Test
    public void tappingAVehicleOpensItsDetailAndHomeClosesItAfterPostingTheHistory() {
        DetailVehicleActivity detail = openDetail("B 1234 XY");
        // Opening the detail posts a history entry of type 0 over https.
        Screens.await(() -> TrackingServer.historyPosts.size() == 1);
        assertEquals("https", TrackingServer.historyPosts.get(0).get("Scheme"));
        assertEquals("0", TrackingServer.historyPosts.get(0).get("HistoryType"));
        assertEquals("B 1234 XY", ((TextView) detail.findViewById(R.id.Nopol)).getText().toString());
        assertEquals("Jl. Jend. Sudirman No. 5", ((TextView) detail.findViewById(R.id.Location)).getText().toString());
        assertEquals("2024-05-20 08:15:00", ((TextView) detail.findViewById(R.id.LastUpdate)).getText().toString());
        RecyclerView engine = detail.findViewById(R.id.rec_content);
        assertEquals(List.of("Engine", "On", "Door", "Closed", "Fuel", "62%", "Start", "06:30"), texts(engine));
        // The first two cells share a top and the third sits lower, so the grid places two cells
        // per row.
        assertEquals(engine.getChildAt(0).getTop(), engine.getChildAt(1).getTop());
        assertTrue(engine.getChildAt(2).getTop() > engine.getChildAt(0).getTop());

        detail.findViewById(R.id.map).performClick();
        assertEquals("http://maps.google.com/maps/?q=-6.2088,106.8456",
                shadowOf(detail).getNextStartedActivity().getDataString());

        // Home does not finish at once: the closing history of type 1 is posted first, and only
        // then does the screen finish.
        detail.findViewById(R.id.home).performClick();
        assertFalse(detail.isFinishing());
        Screens.await(detail::isFinishing);
        Map<String, String> leaving = TrackingServer.historyPosts.get(TrackingServer.historyPosts.size() - 1);
        assertEquals("1001", leaving.get("VehicleId"));
        assertEquals("1", leaving.get("HistoryType"));
        assertEquals("budi", leaving.get("AccountId"));
    }

    @Test
    public void polygonTapPostsTheHistoryOverHttpsAndBackPostsItsEnd() {
        ListVehicleActivity vehicles = openVehicles();
        vehicles.tabLayout.getTabAt(1).select();
        View bandung = rows(listOf(vehicles.fragmentPolygon), 2).get(1);
        // vehicleRow climbs from the plate text up to its LayoutVehicleList, the view that takes
        // the click.
        vehicleRow(bandung, "D 4455 AB").performClick();
        DetailVehicleActivity detail = Screens.next(vehicles, DetailVehicleActivity.class);
        assertEquals("D 4455 AB", ((TextView) detail.findViewById(R.id.Nopol)).getText().toString());
        Screens.await(() -> TrackingServer.historyPosts.size() == 1);
        assertEquals("1004", TrackingServer.historyPosts.get(0).get("VehicleId"));
        assertEquals("0", TrackingServer.historyPosts.get(0).get("HistoryType"));
        assertEquals("https", TrackingServer.historyPosts.get(0).get("Scheme"));

        // Back posts the closing entry, type 1, as the second history post, and finishes the
        // screen.
        detail.onBackPressed();
        Screens.await(() -> TrackingServer.historyPosts.size() == 2);
        assertEquals("1", TrackingServer.historyPosts.get(1).get("HistoryType"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aCommandAsksForThePasswordAndShowsTheServersAnswer() {
        DetailVehicleActivity detail = openDetail("B 1234 XY");
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("Matikan Mesin", "Hidupkan Mesin", "Lacak di Peta", "Add POI"), titles);

        // Items are triggered by id: 0 and 1 are the first two commands, 2 is the link and 9 is
        // Add POI.
        menu.performIdentifierAction(0, 0);
        // answerTo types into the password dialog and returns the message that the server's answer
        // produces.
        assertEquals("Command ENGINE OFF sent to B 1234 XY", answerTo("rahasia123"));
        assertEquals(Map.of("UserName", "budi", "VehicleID", "1001", "Nopol", "B 1234 XY", "Type", "ENGINE OFF",
                "Header", "RELAY", "Param", "1"), TrackingServer.commands.get(0));
        // The password typed into the command dialog must not appear in any log line.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("rahasia123")));

        menu.performIdentifierAction(1, 0);
        // With a wrong password, no second command is recorded on the server.
        assertEquals("Wrong password", answerTo("salah"));
        assertEquals(1, TrackingServer.commands.size());
    }

    @Test
    public void linkCommandOpensItsPageAndAddPoiTakesTheVehiclesPlace() {
        DetailVehicleActivity detail = openDetail("B 1234 XY");
        Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(2, 0);
        WebViewActivity page = Screens.next(detail, WebViewActivity.class);
        // The link command opens its page in WebViewActivity, with the address passed as the url
        // extra.
        assertEquals("https://fleet-tracker.example/track/1001", page.getIntent().getStringExtra("url"));

        menu.performIdentifierAction(9, 0);
        Intent addPoi = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddPoiActivity.class.getName(), addPoi.getComponent().getClassName());
        // The Lat and Lot extras carry the vehicle's coordinates as strings, and Lokasi carries
        // its location text.
        assertEquals("-6.2088", addPoi.getStringExtra("Lat"));
        assertEquals("106.8456", addPoi.getStringExtra("Lot"));
        assertEquals("Jl. Jend. Sudirman No. 5", addPoi.getStringExtra("Lokasi"));
        // Neither the link nor Add POI posts a command.
        assertTrue(TrackingServer.commands.isEmpty());
    }

    @Test
    public void sosListsTheVehiclesMarkedSosAndRefreshes() {
        SosActivity sos = Screens.fromDrawer(Screens.signIn("budi", "rahasia123"), "SOS", SosActivity.class);
        assertEquals("SOS", ((TextView) sos.findViewById(R.id.txt_title)).getText().toString());
        ListView list = sos.findViewById(R.id.list);
        assertEquals(List.of(SOS_ONLY), rowTexts(list, 1));

        ListAdapter shown = list.getAdapter();
        // Refresh installs a new adapter, and the wait compares adapters by identity.
        sos.findViewById(R.id.headerRight2LL).performClick();
        Screens.await(() -> list.getAdapter() != shown);
        assertEquals(List.of(SOS_ONLY), rowTexts(list, 1));
        // One request is made when the screen opens and one more for the refresh.
        assertEquals(2, requests("getVehiclesos"));
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static ListVehicleActivity openVehicles() {
        return Screens.fromDrawer(Screens.signIn("budi", "rahasia123"), "Vehicle", ListVehicleActivity.class);
    }

    private static DetailVehicleActivity openDetail(String plate) {
        ListVehicleActivity vehicles = openVehicles();
        vehicleRow(rows(listOf(vehicles.fragmentVehicle), 2).get(0), plate).performClick();
        DetailVehicleActivity detail = Screens.next(vehicles, DetailVehicleActivity.class);
        // A condition that is already true still makes Screens.await idle the main looper once.
        Screens.await(() -> true); // lets the toolbar build the options menu
        return detail;
    }

    private static ListView listOf(Fragment tab) {
        return tab.getView().findViewById(R.id.list);
    }

    /** Waits for the list to hold the given number of rows, then lays it out tall enough for all. */
    private static List<View> rows(ListView list, int count) {
        // Waits for the exact count. More or fewer rows than expected time out after 15 s.
        Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Without this the ListView has no child views, since nothing has measured it, and
        // getChildAt would find nothing.
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<List<String>> rowTexts(ListView list, int count) {
        List<List<String>> texts = new ArrayList<>();
        for (View row : rows(list, count)) {
            texts.add(texts(row));
        }
        return texts;
    }

    private static String answerTo(String password) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog is the password dialog. The latest AlertDialog is remembered so the
        // answer dialog can be told apart from it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout content = dialog.findViewById(R.id.dialog_content_layout);
        ((EditText) content.getChildAt(content.getChildCount() - 1)).setText(password);
        dialog.findViewById(R.id.bmessageDialogYes).performClick();
        // Waits for a new AlertDialog to appear, then Screens.dialogMessage waits for it to show.
        Screens.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return Screens.dialogMessage();
    }

    private static int requests(String path) {
        int count = 0;
        for (String request : TrackingServer.requests) {
            // Matches substrings. For example, "getVehicle/" with its slash counts neither
            // getVehiclesos nor getvehiclegeofs.
            count += request.contains(path) ? 1 : 0;
        }
        return count;
    }

    private static TextView plate(View row, String plate) {
        for (TextView text : textViews(row)) {
            // Plates are found by the SubDivisionNameItem id and exact text, including the empty
            // text of an unnumbered asset.
            if (text.getId() == R.id.SubDivisionNameItem && text.getText().toString().equals(plate)) {
                return text;
            }
        }
        throw new AssertionError("no vehicle " + plate);
    }

    private static View vehicleRow(View row, String plate) {
        View view = plate(row, plate);
        // Climbs parents up to the vehicle's own LayoutVehicleList, which holds that vehicle's
        // badge and takes its clicks.
        while (view.getId() != R.id.LayoutVehicleList) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static int badge(View row, String plate) {
        TextView badge = vehicleRow(row, plate).findViewById(R.id.SubDivName);
        // getCreatedFromResId returns the resource id the background was inflated from, so it can
        // be compared with R.drawable constants.
        return shadowOf(badge.getBackground()).getCreatedFromResId();
    }

    /** Taps the header that shows the given name. */
    private static void tapHeader(View row, String name) {
        for (TextView text : textViews(row)) {
            if (text.getText().toString().equals(name)) {
                ((View) text.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no header " + name);
    }

    private static List<TextView> textViews(View view) {
        // Unlike texts, this includes hidden views, so a plate can be found even inside a folded
        // row.
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The texts shown under the view, leaving out what is hidden. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // A hidden view removes its whole subtree from the result, which is how folding shows up
        // in the assertions.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
