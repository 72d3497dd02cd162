package com.SyleNex.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class CAActivity extends AppCompatActivity {

    /**
     * Runs the work on a new thread, off the UI thread.
     */
    public void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
}
