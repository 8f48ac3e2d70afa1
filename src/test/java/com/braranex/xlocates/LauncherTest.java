/*
 * Checks where the launcher sends the user using stored preferences alone. With no saved sign-in,
 * the splash screen stays open and shows its user name and password fields. With IsLogin set, it
 * starts the home screen straight away, and the drawer entries depend on the stored Type. signIn
 * writes the preferences before each activity is built, because the screens read them when they
 * are created.
 */
package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.braranex.xlocates.model.MenuUtamaModel;
import com.braranex.xlocates.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void signedOutShowsTheSignInForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.et_username));
        assertNotNull(splash.findViewById(R.id.et_password));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void signedInLandsOnTheHomeScreenWithItsDrawer() {
        // Type "1" gives the drawer an Asset entry. The second half uses Type "0" and expects
        // Vehicle and View Picture instead, with the shared entries in the same order.
        signIn("1", "secret");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MenuUtamaActivity.class.getName(), next.getComponent().getClassName());
        MenuUtamaActivity home = Robolectric.buildActivity(MenuUtamaActivity.class, next).setup().get();
        assertEquals(List.of("Xlocate Menu", "Asset", "POI", "Notification", "Message", "SOS", "Log Out"), drawer(home));

        signIn("0", "YOUR_PASSWORD");
        // Built without the splash's intent, so the drawer can only come from the preferences just
        // overwritten.
        home = Robolectric.buildActivity(MenuUtamaActivity.class).setup().get();
        assertEquals(List.of("Xlocate Menu", "Vehicle", "POI", "Notification", "Message", "View Picture", "SOS",
                "Log Out"), drawer(home));
    }

    private static void signIn(String type, String password) {
        Util.putPreference(RuntimeEnvironment.getApplication(), "Type", type);
        Util.putPreference(RuntimeEnvironment.getApplication(), "PASSWORD", password);
        Util.putPreference(RuntimeEnvironment.getApplication(), "IsLogin", true);
    }

    private static List<String> drawer(MenuUtamaActivity home) {
        ListView list = home.findViewById(R.id.left_drawer);
        List<String> names = new ArrayList<>();
        // Reads the adapter's items rather than the ListView's children, so every entry counts
        // even if it was never laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MenuUtamaModel) list.getAdapter().getItem(i)).menu);
        }
        return names;
    }
}
