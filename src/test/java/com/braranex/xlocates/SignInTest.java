/*
 * Signs in through the real form against TrackingServer. A correct password opens the home screen
 * and stores the session preferences. A wrong password or an empty name shows an error and leaves
 * the session unset. Pressing back during the request cancels it with a single message. Each test
 * resets the server first and checks afterwards that only https was used.
 */
package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.braranex.xlocates.stub.TrackingServer;
import com.braranex.xlocates.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.freshServer();
    }

    @After
    public void tearDown() {
        Screens.assertHttpsOnly();
    }

    @Test
    public void rightPasswordLandsOnTheHomeScreen() {
        MenuUtamaActivity home = Screens.signIn("budi", "rahasia123");
        assertEquals("Budi Santoso", ((TextView) home.findViewById(R.id.text)).getText().toString());
        assertTrue(Util.getBooleanPreference(context, "IsLogin"));
        assertEquals("budi", Util.getStringPreference(context, "USERNAME"));
        assertEquals("rahasia123", Util.getStringPreference(context, "PASSWORD"));
        // Type "0" is the account kind whose drawer shows Vehicle and View Picture.
        assertEquals("0", Util.getStringPreference(context, "Type"));
        // Contactcs is stored as a list, and only its containing numberWA is checked.
        assertTrue(Util.getStringPreferenceList(context, "Contactcs").contains("numberWA"));
    }

    @Test
    public void wrongPasswordOrNoNameIsRefused() {
        // Each row holds the user name, the password and the expected error text.
        String[][] attempts = {{"budi", "salah", "Wrong user name or password"}, {"", "rahasia123", "User name is empty"}};
        for (String[] attempt : attempts) {
            SplashActivity splash = Screens.submitSignIn(attempt[0], attempt[1]);
            assertEquals(attempt[2], Screens.dialogMessage());
            assertFalse(splash.isFinishing());
            // A refused attempt must leave IsLogin unset, otherwise the next launch would skip the
            // form.
            assertFalse(Util.getBooleanPreference(context, "IsLogin"));
        }
    }

    @Test
    public void backWhileSigningInCancelsItWithOneMessage() throws InterruptedException {
        SplashActivity splash;
        synchronized (TrackingServer.class) { // the server holds its answer while the test holds this lock
            splash = Screens.submitSignIn("budi", "rahasia123");
            // The thread named tracking-server being BLOCKED on the lock shows the request has
            // reached the server before back is pressed.
            Screens.await(() -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("tracking-server") && t.getState() == Thread.State.BLOCKED));
            ((ProgressDialog) ShadowDialog.getLatestDialog()).onKeyDown(KeyEvent.KEYCODE_BACK,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Joins the app's connection threads, up to 5 s each, while the lock is still held, so
            // their cancelled work ends before the server can answer.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith("com.braranex.xlocates.connection.ConnectionServer$")) {
                    t.join(5000);
                }
            }
        }
        assertEquals("Cancel Connection", Screens.dialogMessage());
        // Exactly one non-progress dialog must have been shown: the cancel message, with no second
        // error when the held request finally ends.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
        assertFalse(splash.isFinishing());
    }
}
