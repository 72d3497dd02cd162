/*
 * Runs as queued background work. It asks the server for the session history of the current user
 * id, stores each returned session, and then always sends one local broadcast with a message. The
 * message is "Success", "empty" or "error", and the history screen listens for it.
 */
package com.SyleNex.teachers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the user's past teacher sessions from the server into TeacherSessionInfo, then tells
 * CATeacherChatSessionHistory with the local broadcast SYNC_CHATSESSION_ACTION: message "Success"
 * (sessions stored), "empty" (the server has none) or the failure.
 */
public class FetchOldSessionsHistory extends JobIntentService {

    private static final String TAG = "FetchOldSessions";
    /**
     * JobIntentService needs this id to stay the same for every enqueue of this class.
     */
    private static final int JOB_ID = 1301;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, FetchOldSessionsHistory.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String message;
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), CAServerInterface.PHP_ACTION_GET_USER_SESSION_HISTORY, params);
            // getJSONArray throws when "success" is missing or is not an array, and that case ends
            // in "error".
            JSONArray sessions = new JSONObject(response).getJSONArray("success");
            for (int i = 0; i < sessions.length(); i++) {
                // If storing fails partway through, the sessions already stored stay stored, yet
                // the message becomes "error".
                TeacherSessionInfo.store(null, sessions.getJSONObject(i));
            }
            // An empty array gives "empty". Three sessions give "Success".
            message = sessions.length() > 0 ? "Success" : "empty";
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            message = "error";
        }
        CALogUtility.d(TAG, "session history: " + message);
        // The broadcast is sent on every path, failure included, so the listener always gets an
        // answer.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                new Intent(CATeacherChatSessionHistory.SYNC_CHATSESSION_ACTION).putExtra("message", message));
    }
}
