package com.SyleNex.common;

import android.content.Context;

import com.SyleNex.common.preferences.Preferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's coins and what they unlock.
 */
public class CoinsUtility {

    /**
     * Returns the numbers of the lessons that the user unlocked with coins (pref FREE_LESSONS).
     */
    public static JSONArray getFreeLessons(Context context) {
        try {
            return new JSONArray(Preferences.get(context, "FREE_LESSONS", "[]"));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return new JSONArray();
        }
    }
}
