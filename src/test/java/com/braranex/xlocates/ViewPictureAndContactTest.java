/*
 * Robolectric tests that drive the app's screens through the Screens helper against the stubbed
 * TrackingServer, covering the View Picture pool list, its refresh and search, the per-vehicle
 * picture list, the full picture, a load error, keeping the POI types after viewing pictures, and
 * the WhatsApp contact link. Each test signs in, opens a screen from the drawer, taps rows found
 * by id and then checks either the requests and posts the server recorded or the next activity
 * that was started. setUp calls Screens.freshServer before every test and tearDown calls
 * Screens.assertHttpsOnly after every test. The private helpers find rows by walking view trees
 * recursively by id, because list rows are built straight from the adapter rather than read from
 * the screen.
 */
package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braranex.xlocates.stub.TrackingServer;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPictureAndContactTest {

    @Before
    public void setUp() {
        Screens.freshServer();
    }

    @After
    public void tearDown() {
        // JUnit runs an @After method even when the test body has thrown, so this check follows
        // every test.
        Screens.assertHttpsOnly();
    }

    @Test
    public void viewPictureListsRefreshesAndSearchesThePoolAndATapRecordsTheViewAndOpensThePictures() {
        ListvehiclebypoolActivity pool = openViewPicture();
        ListView list = pool.findViewById(R.id.list);
        assertEquals(List.of("L 7788 CD"), texts(list.getAdapter().getView(0, null, list), R.id.SubDivisionNameItem));
        // The count is taken before the refresh tap, so the await below waits for exactly one more
        // matching request, the one caused by headerRight2LL.
        long loads = vehicleLoads();
        pool.findViewById(R.id.headerRight2LL).performClick();
        Screens.await(() -> vehicleLoads() == loads + 1);

        tapVehicle(list, "L 7788 CD");
        // The wait ends only once exactly one history post is recorded, so get(0) is the post made
        // by this tap.
        Screens.await(() -> TrackingServer.historyPosts.size() == 1);
        assertEquals("3001", TrackingServer.historyPosts.get(0).get("VehicleId"));
        assertEquals("pantau", TrackingServer.historyPosts.get(0).get("AccountId"));
        DetailVehicleViewPictureActivity detail = Screens.next(pool, DetailVehicleViewPictureActivity.class);
        assertEquals("3001", detail.getIntent().getStringExtra("vehicleid"));

        pool.findViewById(R.id.headerRight1LL).performClick();
        SearchVechileActivity search = Screens.next(pool, SearchVechileActivity.class);
        ListView found = search.findViewById(R.id.list);
        // Searching before the search screen has set its adapter would leave nothing to count, so
        // the test waits for the adapter first.
        Screens.await(() -> found.getAdapter() != null);
        assertEquals(0, Screens.search(search, "B 12").getAdapter().getCount());
        // "l 77" matches "L 7788 CD" even though the case differs, while "B 12" matches nothing.
        assertEquals(1, Screens.search(search, "l 77").getAdapter().getCount());
        tapVehicle(found, "L 7788 CD");
        Screens.next(search, DetailVehicleViewPictureActivity.class);
    }

    @Test
    public void picturesShowTimeAndPlaceAndATapShowsThePictureWhole() {
        DetailVehicleViewPictureActivity detail = openPictures(Screens.signIn("pantau", "YOUR_PASSWORD"));
        ListView list = detail.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Index 1 is the second of the two pictures that openPictures waited for.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2024-05-20 08:19:30", ((TextView) row.findViewById(R.id.SubDivisionNameItem)).getText().toString());
        assertEquals("Jl. Ahmad Yani No. 100", ((TextView) row.findViewById(R.id.lokasi)).getText().toString());

        row.findViewById(R.id.LayoutVehicleList).performClick();
        FotoActivity foto = Screens.next(detail, FotoActivity.class);
        BitmapDrawable picture = (BitmapDrawable) foto.findViewById(R.id.imageView).getBackground();
        assertEquals(64, picture.getBitmap().getWidth());
        assertEquals(48, picture.getBitmap().getHeight());
    }

    @Test
    public void picturesThatCannotBeLoadedGiveAnError() {
        ListvehiclebypoolActivity pool = openViewPicture();
        // The server is stopped only after the pool list has loaded, so the only load that fails
        // is the detail screen's picture request.
        TrackingServer.stop();
        tapVehicle(pool.findViewById(R.id.list), "L 7788 CD");
        Screens.next(pool, DetailVehicleViewPictureActivity.class);
        assertEquals("Data gagal dimuat!", Screens.dialogMessage());
    }

    @Test
    public void viewingPicturesKeepsThePoiTypesOfSignIn() {
        MenuUtamaActivity home = Screens.signIn("pantau", "YOUR_PASSWORD");
        // This waits until sign-in has stored a non-empty POITYPE preference, so the later check
        // shows that the picture screens left it in place.
        Screens.await(() -> !Util.getStringPreference(home, "POITYPE").isEmpty());
        openPictures(home);

        ListPoiActivity pois = Screens.fromDrawer(home, "POI", ListPoiActivity.class);
        pois.findViewById(R.id.headerRight1LL).performClick();
        AddPoiActivity add = Screens.next(pois, AddPoiActivity.class);
        assertEquals(List.of("Kantor", "SPBU", "Gudang"), Screens.poiTypes(add));
    }

    @Test
    public void contactsOfSignInAreListedAndWhatsappGetsTheNumberAndAGreeting() {
        MenuUtamaActivity home = Screens.signIn("budi", "rahasia123");
        MessageActivity2 message = Screens.fromDrawer(home, "Message", MessageActivity2.class);
        RecyclerView contacts = message.findViewById(R.id.rec_message);
        Screens.await(() -> contacts.getChildCount() == 2);
        View second = contacts.getChildAt(1);
        assertEquals("Agus (CS Bandung)", ((TextView) second.findViewById(R.id.txt_csName)).getText().toString());

        while (shadowOf(message).getNextStartedActivity() != null) {
            // drops what sign-in started (its permission request)
        }
        second.findViewById(R.id.LL_contactWA).performClick();
        // No activity handles the link yet, so the click starts nothing.
        assertNull(shadowOf(message).getNextStartedActivity());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        // An implicit VIEW intent resolves only to an activity whose filter has the DEFAULT
        // category and the whatsapp scheme, so this registers such a filter for the com.whatsapp
        // activity.
        shadowOf(message.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("whatsapp");
        shadowOf(message.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        second.findViewById(R.id.LL_contactWA).performClick();
        Intent chat = shadowOf(message).getNextStartedActivity();
        Uri uri = chat.getData();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("6281322223333", uri.getQueryParameter("phone"));
        assertEquals("Hai Agus (CS Bandung), Saya BUDI Ingin Menanyakan Perihal", uri.getQueryParameter("text"));
    }

    private static long vehicleLoads() {
        // Every recorded request that contains the path is counted, including the load made when
        // the pool screen opened.
        return TrackingServer.requests.stream().filter(r -> r.contains("/getVehicle/userid/pantau")).count();
    }

    private static ListvehiclebypoolActivity openViewPicture() {
        return openViewPicture(Screens.signIn("pantau", "YOUR_PASSWORD"));
    }

    private static ListvehiclebypoolActivity openViewPicture(MenuUtamaActivity home) {
        ListvehiclebypoolActivity pool = Screens.fromDrawer(home, "View Picture", ListvehiclebypoolActivity.class);
        // The screen may not have built its list or adapter yet, so each part is null-checked, and
        // the wait ends when the adapter has exactly one row.
        Screens.await(() -> {
            ListView list = pool.findViewById(R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        return pool;
    }

    private static DetailVehicleViewPictureActivity openPictures(MenuUtamaActivity home) {
        ListvehiclebypoolActivity pool = openViewPicture(home);
        ListView list = pool.findViewById(R.id.list);
        tapVehicle(list, "L 7788 CD");
        DetailVehicleViewPictureActivity detail = Screens.next(pool, DetailVehicleViewPictureActivity.class);
        ListView pictures = detail.findViewById(R.id.list);
        // The wait ends when the detail screen's adapter has both pictures.
        Screens.await(() -> pictures.getAdapter().getCount() == 2);
        return detail;
    }

    /** Taps the vehicle row with the given plate in the first division of the list. */
    private static void tapVehicle(ListView list, String nopol) {
        // Row 0 is built anew from the adapter with no convertView, so its clicks go to the
        // listeners the adapter set on the row's views.
        View division = list.getAdapter().getView(0, null, list);
        for (View plate : views(division, R.id.SubDivisionNameItem)) {
            if (((TextView) plate).getText().toString().equals(nopol)) {
                View row = plate;
                // The walk climbs from the plate's TextView to its enclosing LayoutVehicleList,
                // the view that carries the click; a plate with no such ancestor would reach a
                // null parent and fail.
                while (row.getId() != R.id.LayoutVehicleList) {
                    row = (View) row.getParent();
                }
                row.performClick();
                return;
            }
        }
        // Reaching here means no plate text in the first division equals nopol exactly, and the
        // test fails.
        throw new AssertionError("no vehicle " + nopol);
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, id)) {
            // Every view matched by id is cast to TextView, so a non-text view with that id throws
            // ClassCastException.
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /**
     * The search is depth-first with the root checked before its children. For root A with id 7
     * and children B (id 7) and C, searching for id 7 gives [A, B].
     */
    private static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }
}
