package com.SyleNex.landingpage;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.testout.wrapperUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a task of the stored homework.
 */
public class HomeworkNew {

    private static final String TAG = "HomeworkNew";

    /**
     * Opens the homework's task that the ids name, from the home screen that is showing, through
     * the task launcher: the task at sectionId in the stored homework (pref DAILY_HOMEWORK) whose
     * HomeWorkId is homeworkId, with lessonId as its task number and unitId as its task type.
     * Opens nothing when no home screen shows or the stored homework has no such task.
     */
    public static void openHomeWorkTask(int homeworkId, int lessonId, int unitId, int sectionId) {
        CALogUtility.d(TAG, "openHomeWorkTask " + homeworkId + " " + lessonId + " " + unitId + " " + sectionId);
        NewMainActivity activity = NewMainActivity.getShownActivity();
        if (activity == null || CAUtility.isActivityDestroyed(activity)) {
            return;
        }
        try {
            JSONObject homework = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK", "{}"));
            JSONObject task = homework.optInt("HomeWorkId") == homeworkId && homework.has("HW")
                    ? homework.getJSONArray("HW").optJSONObject(sectionId) : null;
            if (task == null || task.optInt("taskNumber") != lessonId || task.optInt("taskType") != unitId) {
                CALogUtility.d(TAG, "No such homework task");
                return;
            }
            int organization = task.optInt("organization", Defaults.getInstance(activity).organizationId);
            wrapperUtility.launchTask(activity, unitId, lessonId, organization, 0, false, false, "", "", 0, 0, null, 0);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
