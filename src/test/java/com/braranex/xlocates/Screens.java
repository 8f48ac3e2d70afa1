package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.braranex.xlocates.model.ComboModel;
import com.braranex.xlocates.model.MenuUtamaModel;
import com.braranex.xlocates.stub.TrackingServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: drives the app as a user would, against the stand-in server.
 */
public class Screens {
    /** Starts the stand-in server once and gives it fresh data. */
    public static void freshServer() {
        // start is called before every test but starts the server only once. reset gives it fresh
        // data each time.
        TrackingServer.start();
        TrackingServer.reset();
    }

    /** Fails if the app sent any request to the server over plain http. */
    public static void assertHttpsOnly() {
        for (String request : TrackingServer.requests) {
            if (request.contains(" http://")) {
                throw new AssertionError("plain http: " + request);
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void await(BooleanSupplier condition) {
        // The limit is 15000 ms, counted from the first call.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper runs before each check, so callbacks posted from background threads are
            // handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause gives background threads, such as the server and the app's
                // connections, time to answer between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the user name and password into the sign-in form and presses the button. */
    public static SplashActivity submitSignIn(String userName, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.et_username)).setText(userName);
        ((EditText) splash.findViewById(R.id.et_password)).setText(password);
        splash.findViewById(R.id.btn_login).performClick();
        return splash;
    }

    /** Signs in and opens the home screen that the sign-in starts. */
    public static MenuUtamaActivity signIn(String userName, String password) {
        SplashActivity splash = submitSignIn(userName, password);
        // The splash finishes only after a successful sign-in has started the home screen.
        await(splash::isFinishing);
        return next(splash, MenuUtamaActivity.class);
    }

    /** Taps the home screen's drawer entry of that name and opens the screen it starts. */
    public static <T extends Activity> T fromDrawer(MenuUtamaActivity home, String entry, Class<T> type) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((MenuUtamaModel) drawer.getAdapter().getItem(i)).menu.equals(entry)) {
                // No row view is passed; the position and the id are both the index.
                drawer.performItemClick(null, i, i);
                return next(home, type);
            }
        }
        throw new AssertionError("no drawer entry " + entry);
    }

    /** Types the query into the search screen's field and waits for the list that the search gives. */
    public static ListView search(SearchVechileActivity search, String query) {
        ListView found = search.findViewById(R.id.list);
        ListAdapter before = found.getAdapter();
        ((EditText) search.findViewById(R.id.searchET)).setText(query);
        // A search result replaces the adapter instead of changing it, so a new adapter instance
        // marks a finished search.
        await(() -> found.getAdapter() != before);
        return found;
    }

    /** The POI type names that the add-POI screen's spinner lists. */
    public static List<String> poiTypes(AddPoiActivity add) {
        Spinner types = add.findViewById(R.id.PoiType);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            names.add(((ComboModel) types.getAdapter().getItem(i)).text);
        }
        return names;
    }

    /** Opens the activity that the given one started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent out of the queue, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is passed on, so the new screen gets the extras it was started with.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for an alert dialog other than a progress dialog to show, and gives its message. */
    public static String dialogMessage() {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A ProgressDialog is also an AlertDialog. It is skipped so the wait doesn't end while
            // a request is still running.
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
