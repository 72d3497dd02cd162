/*
 * Pulls broadcasts in queued work. getNotificationFromServer puts the type in an intent and
 * enqueues it. onHandleWork then makes a synchronous server call with that type and feeds each
 * returned broadcast to CAChatGeneral.processRegularMessage, in the way a received push is fed.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pulls the broadcast messages of a type (wod, wod_example, thematic) from the server and takes
 * each in as a chat push.
 */
public class PullNotificationService extends JobIntentService {

    private static final String TAG = "PullNotificationService";

    /**
     * Asks the server, in the background, for the broadcasts of the type.
     */
    public static void getNotificationFromServer(Context context, String type) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // Job id 1104 keeps this work apart from the other chat job services in the package (1101
        // to 1103).
        enqueueWork(context, PullNotificationService.class, 1104, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String type = intent.getStringExtra("type");
        ArrayList<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("type", type));
        try {
            String response = CAServerInterface.callPHPActionSync(this, CAServerInterface.PHP_ACTION_GET_PULL_NOTIFICATION, parameters);
            // A response without a success array gives null, which the loop treats as zero
            // broadcasts.
            JSONArray broadcasts = new JSONObject(response).optJSONArray("success");
            for (int i = 0; broadcasts != null && i < broadcasts.length(); i++) {
                JSONObject push = broadcasts.getJSONObject(i);
                // The flag goes into the push object itself, so it travels with the push handed on
                // below.
                push.put("isPullNotification", true);
                // The time passed is the moment of pulling, not a time read from the broadcast.
                // Missing nt, nm, cn or ct become empty strings through optString, while a missing
                // id makes getString throw.
                CAChatGeneral.processRegularMessage(this, push.getString("id"), push, System.currentTimeMillis(),
                        push.optString("nt"), push.optString("nm"), null, false, push.optString("cn"), push.optString("ct"), TAG);
            }
            CALogUtility.d(TAG, type + ": " + (broadcasts == null ? 0 : broadcasts.length()));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
