/*
 * Wraps android.util.Log at debug, info and error level, writing only while
 * CAUtility.isDebugModeOn is set.
 */
package com.SyleNex.common;

import android.util.Log;

/**
 * Logs only while debug mode is on.
 */
public class CALogUtility {

    public static void d(String tag, String message) {
        if (CAUtility.isDebugModeOn) {
            // String.valueOf turns a null message into "null", since Log rejects a null message.
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void i(String tag, String message) {
        if (CAUtility.isDebugModeOn) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (CAUtility.isDebugModeOn) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
