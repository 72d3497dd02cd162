package com.SyleNex.purchase;

import android.content.Context;

/**
 * Stand-in for the app's store billing, which is not rebuilt here.
 */
public class CAPurchases {

    /**
     * Returns the billing public key. The stand-in has only a test key, so payments made with it
     * are marked as test payments.
     */
    public static String getPublicKey(Context context) {
        return "test";
    }
}
