package com.SyleNex.landingpage;

import com.SyleNex.common.CALogUtility;

/**
 * Opens a task of the stored homework.
 */
public class HomeworkNew {

    private static final String TAG = "HomeworkNew";

    /**
     * Opens the homework's task that the ids name.
     */
    public static void openHomeWorkTask(int homeworkId, int lessonId, int unitId, int sectionId) {
        CALogUtility.d(TAG, "openHomeWorkTask " + homeworkId + " " + lessonId + " " + unitId + " " + sectionId);
    }
}
