package com.SyleNex.landingpage;

import com.SyleNex.common.CALogUtility;

/**
 * The details of a lesson: its tasks and which of them are done. A game that completes a task
 * calls refresh() so that the lesson's details are read again.
 */
public class LessonDetails {

    private static final String TAG = "LessonDetails";

    /**
     * Asks the lesson details on show to read the completed tasks again. No screen of this build
     * shows them, so only the request is logged.
     */
    public static void refresh() {
        CALogUtility.d(TAG, "refresh");
    }
}
