/*
 * Collects static helpers used by activities and services. Every preference read and write goes
 * through prefs, which opens one private file via the application context, so all callers see the
 * same values; writes use commit. The dialog helpers all go through showDialog, whose OK button
 * dismisses the dialog and then calls an optional OkListener. getIMEI returns a device identifier
 * and never returns null.
 */
package com.braranex.xlocates.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: one SharedPreferences file that activities and services share, the device
 * id, date formatting and the plain dialogs.
 */
public class Util {
    private static final String PREFS = "xlocates";

    private static SharedPreferences prefs(Context context) {
        // The application context makes the file the same no matter which component calls.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "", so callers can compare without a null check.
     */
    public static String getStringPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * A missing key gives null: the caller tells "never stored" apart from a stored list.
     */
    public static String getStringPreferenceList(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putPreference(Context context, String key, String value) {
        // commit writes synchronously, so a read right after, even from another component, sees
        // the new value.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * From API 29 apps can't read the IMEI, so the Android id stands in for it there.
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } else {
                id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return id == null ? "" : id;
    }

    public static String FormatDate(Date date) {
        // A new SimpleDateFormat per call, since instances can't be shared across threads; HH
        // gives 24-hour time in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    public static void Toast(Context context, String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showDialogError(Context context, String message) {
        showDialog(context, "Error", message, null);
    }

    public static void showDialogInfo(Context context, String message) {
        showDialog(context, "Info", message, null);
    }

    /**
     * Same dialog as the others, but with a caller-given title and a listener run after OK.
     */
    public static void okeDialog(Context context, String title, String message, final OkListener listener) {
        showDialog(context, title, message, listener);
    }

    private static void showDialog(Context context, String title, String message, final OkListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The error and info dialogs pass null, so for them OK only dismisses.
                        if (listener != null) {
                            listener.onDialogOk();
                        }
                    }
                })
                .show();
    }
}
