package com.SyleNex.common;

import android.content.Context;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;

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

    /**
     * Returns the coins that one right answer of the item earns: for {"Lesson", n} the
     * per-question coins of lesson n of the signed-in organization's course. With atLeastOne, an
     * item that names no coins earns 1.
     */
    public static int getEquivalentCoins(Context context, String[] item, boolean atLeastOne) {
        int coins = 0;
        if ("Lesson".equals(item[0])) {
            Defaults defaults = Defaults.getInstance(context);
            int organization = defaults.organizationId;
            Lesson lesson = Lesson.get(Integer.parseInt(item[1]), CAAdvancedCourses.isAdvanceCourse(organization)
                    ? CAAdvancedCourses.getCourseId(organization) : defaults.courseId, organization);
            if (lesson != null) {
                coins = lesson.getPerQuestionCoins();
            }
        }
        return atLeastOne ? Math.max(coins, 1) : coins;
    }
}
