/*
 * Decides at launch between the home screen and a sign-in form. onCreate first asks for the
 * location and phone-state permissions if any is missing. When the stored IsLogin flag is set, it
 * then forwards straight to MenuUtamaActivity and returns before any layout is inflated. Otherwise
 * the login button sends the typed name and password as a JSON body through the inherited server
 * object, and the reply arrives in messageJson. Only a LOGIN_OK result stores the credentials,
 * profile fields and IsLogin flag, then opens the home screen.
 */
package com.braranex.xlocates;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.braranex.xlocates.util.Util;

import org.json.JSONObject;

/**
 * The launcher: a signed-in user goes straight to the home screen, anyone else gets the sign-in
 * form. Logout and a signed-out notification screen come back here.
 */
public class SplashActivity extends BaseActivity {
    /**
     * The whole array is passed to one request, so a single missing permission asks for all three
     * together.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    EditText etUserName, etPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1000; the break makes sure the request is made only once per
                // onCreate, however many permissions are missing.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1000);
                break;
            }
        }
        // requestPermissions returns at once, so a signed-in user still leaves this screen right
        // away while the permission dialog is pending.
        if (Util.getBooleanPreference(this, "IsLogin")) {
            openMenu();
            return;
        }
        // Views are looked up only on this branch, so etUserName and etPassword stay null on a
        // signed-in launch.
        setContentView(R.layout.activity_splash);
        etUserName = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        try {
            JSONObject json = new JSONObject();
            json.put("UserName", etUserName.getText().toString());
            json.put("Password", etPassword.getText().toString());
            server.setUrl("https://tracker.example/android/login");
            server.requestJSONObject(json);
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    @Override
    public void messageJson(JSONObject json) {
        // Any other Result, including a missing key, shows the server's Message and stores
        // nothing.
        if (!json.optString("Result").equals("LOGIN_OK")) {
            error(json.optString("Message"));
            return;
        }
        // The fields are read again at reply time, so they hold whatever is typed when the answer
        // arrives.
        Util.putPreference(this, "USERNAME", etUserName.getText().toString());
        Util.putPreference(this, "PASSWORD", etPassword.getText().toString());
        Util.putPreference(this, "Fullname", json.optString("Fullname"));
        Util.putPreference(this, "Type", json.optString("Type"));
        Util.putPreference(this, "Contactcs", json.optJSONArray("Contactcs").toString());
        // Written after every profile field, so the next launch skips the form only once the rest
        // is stored.
        Util.putPreference(this, "IsLogin", true);
        openMenu();
    }

    private void openMenu() {
        // Passes IsLoadData=true to the home screen; finish removes this activity, so Back does
        // not return to the form.
        startActivity(new Intent(this, MenuUtamaActivity.class).putExtra("IsLoadData", true));
        finish();
    }
}
