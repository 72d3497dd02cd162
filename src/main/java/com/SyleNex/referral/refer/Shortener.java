package com.SyleNex.referral.refer;

import com.SyleNex.common.CALogUtility;

/**
 * Stand-in for the link-shortening service, which can't be had here: it shortens nothing and
 * gives the link back as it is.
 */
public class Shortener {

    private static final String TAG = "Shortener";

    /**
     * Returns the short form of the link; here the link itself.
     */
    public static String getShortenURL(String longUrl) {
        CALogUtility.d(TAG, "Link kept as it is: " + longUrl);
        return longUrl;
    }
}
