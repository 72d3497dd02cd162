package com.SyleNex.user.progress;

import android.content.Context;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's progress in the course: how many tasks were completed on each day. Kept in the
 * preferences, per course.
 */
public class UserProgressData {

    private final Context context;
    private final String key;

    private UserProgressData(Context context, Defaults defaults) {
        this.context = context.getApplicationContext();
        this.key = "USER_PROGRESS_" + defaults.fromLanguage + "_to_" + defaults.toLanguage;
    }

    /**
     * Returns the progress of the course that defaults name.
     */
    public static UserProgressData getInstance(Context context, Defaults defaults) {
        return new UserProgressData(context, defaults);
    }

    /**
     * Counts a completed task on today's date.
     */
    public void updateTaskCompleteion(String task) {
        try {
            JSONObject progress = new JSONObject(Preferences.get(context, key, "{}"));
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            progress.put(today, progress.optInt(today) + 1);
            Preferences.put(context, key, progress.toString());
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
