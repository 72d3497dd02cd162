/*
 * Sets up the Defaults instance, then opens the home screen and closes itself, so the launcher
 * never stays on screen.
 */
package com.SyleNex.japanese.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;

/**
 * The launcher: reads the stored user state and opens the home screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Defaults.initInstance(this);
        Intent intent = new Intent(this, NewMainActivity.class);
        // Together these flags clear the existing task, so the home screen becomes its root and
        // Back leaves the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
