package com.SyleNex.analytics;

import android.os.Bundle;

import com.SyleNex.common.CAApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Tracks the app's product events.
 */
public class CAMixPanel {

    /**
     * Tracks the event with one property.
     */
    public static void track(String event, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        FirebaseAnalytics.getInstance(CAApplication.getApplication()).logEvent(event, bundle);
    }
}
