package com.SyleNex.lessons.quiz;

import android.content.Context;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

/**
 * The results of the test-outs: the level the initial test-out placed the user at, and the
 * lessons that the test-outs unlocked.
 */
public class CAQuizUtility {

    /**
     * Makes the folder that the test-outs' files are unpacked into, "<files>/Downloadable
     * Lessons", before a test starts.
     */
    public static void initQuizUtility(Context context) {
        new File(context.getFilesDir(), "Downloadable Lessons").mkdirs();
    }

    /**
     * Returns the level the initial test-out placed the user at (pref TESTOUT_LEVEL), 0 if none.
     */
    public static int getTestOutLevel(Context context) {
        return Preferences.get(context, "TESTOUT_LEVEL", 0);
    }

    /**
     * Returns the lessons up to the level the initial test-out placed the user at.
     */
    public static JSONArray getInitialTestoutUnlockedLessons(Context context) {
        JSONArray lessons = new JSONArray();
        for (int lesson = 1; lesson <= getTestOutLevel(context); lesson++) {
            lessons.put(lesson);
        }
        return lessons;
    }

    /**
     * Returns the lessons that the test-outs within levels unlocked (pref
     * IN_LEVEL_TESTOUT_UNLOCKED_LESSONS).
     */
    public static JSONArray getInLevelTestoutUnlockedLessons(Context context) {
        try {
            return new JSONArray(Preferences.get(context, "IN_LEVEL_TESTOUT_UNLOCKED_LESSONS", "[]"));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return new JSONArray();
        }
    }
}
