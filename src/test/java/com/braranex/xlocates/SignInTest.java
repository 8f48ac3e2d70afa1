package com.braranex.xlocates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.braranex.xlocates.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals("0", Util.getStringPreference(context, "Type"));
        assertTrue(Util.getStringPreferenceList(context, "Contactcs").contains("numberWA"));
    }

    @Test
    public void wrongPasswordOrNoNameIsRefused() {
        String[][] attempts = {{"budi", "salah", "Wrong user name or password"}, {"", "rahasia123", "User name is empty"}};
        for (String[] attempt : attempts) {
            SplashActivity splash = Screens.submitSignIn(attempt[0], attempt[1]);
            assertEquals(attempt[2], Screens.dialogMessage());
            assertFalse(splash.isFinishing());
            assertFalse(Util.getBooleanPreference(context, "IsLogin"));
        }
    }
}
