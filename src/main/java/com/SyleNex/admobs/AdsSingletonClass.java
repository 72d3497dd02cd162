package com.SyleNex.admobs;

import android.content.Context;

import com.SyleNex.common.CALogUtility;

/**
 * Stand-in for the interstitial ads service, which can't be had here: an ad is never filled, so
 * preparing one loads nothing and showing one shows nothing.
 */
public class AdsSingletonClass {

    private static final String TAG = "AdsSingletonClass";

    /**
     * Prepares the interstitial ad of the key for the feature; no ad ever fills.
     */
    public static void initializeAd(Context context, String key, String feature) {
        CALogUtility.d(TAG, "initializeAd " + key + " " + feature + ": no fill");
    }

    /**
     * Shows the prepared interstitial ad of the key; as none fills, nothing shows.
     */
    public static void showAD(Context context, String key) {
        CALogUtility.d(TAG, "showAD " + key + ": no fill");
    }
}
