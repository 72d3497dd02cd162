package com.SyleNex.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's analytics.
 */
public class CAAnalyticsUtility {

    /**
     * Reports that the screen was shown.
     */
    public static void sendScreenName(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", bundle);
    }
}
