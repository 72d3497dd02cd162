package com.SyleNex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.SyleNex.common.CAApplication;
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

    /**
     * Reports that the screen was shown, under the given name.
     */
    public static void sendScreenName(Activity activity, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", bundle);
    }

    public static void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, 0);
    }

    /**
     * Reports an event of the category with its action, label and value.
     */
    public static void sendEvent(String category, String action, String label, long value) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putLong("value", value);
        FirebaseAnalytics.getInstance(CAApplication.getApplication()).logEvent(category, bundle);
    }

    /**
     * Reports an event of the category with its action, label and the source the user came from
     * (e.g. the install's UTM source).
     */
    public static void sendEvent(String category, String action, String label, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        bundle.putString("source", source);
        FirebaseAnalytics.getInstance(CAApplication.getApplication()).logEvent(category, bundle);
    }

    /**
     * Reports a step of the user's funnel: the event with its value ("Yes,<time ms>").
     */
    public static void addFunnelEvents(Context context, String userId, String event, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("value", value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /**
     * Sends the funnel events that wait to be sent. Analytics takes each event as it comes, so
     * none wait.
     */
    public static void startServiceForAnalyticsEvents(Context context) {
    }
}
