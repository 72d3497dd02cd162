package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Analytics, which the registry does not serve: it keeps the events it is
 * given in memory and sends nothing.
 */
public final class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /**
     * The events logged so far, as (name, parameters).
     */
    public final List<Object[]> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Object[]{name, params});
    }
}
