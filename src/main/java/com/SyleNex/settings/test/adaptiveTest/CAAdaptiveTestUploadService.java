/*
 * Runs as queued background work that uploads the saved adaptive-test responses. It sends the
 * user's hello code and the responses to the server, then records in a preference whether the
 * server accepted them.
 */
package com.SyleNex.settings.test.adaptiveTest;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the adaptive test's answers, which the test saved under "responseArray", to the server;
 * pref IS_INITIAL_TEST_DATA_UPLOADED turns true once the server has them.
 */
public class CAAdaptiveTestUploadService extends JobIntentService {

    private static final String TAG = "CAAdaptiveTestUpload";

    /**
     * JobIntentService needs the same job id on every enqueue for this class.
     */
    private static final int JOB_ID = 1201;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, CAAdaptiveTestUploadService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // When nothing is saved under "responseArray", nothing is sent and the preference is left
        // as it was.
        Object responses = CAUtility.getObject(this, "responseArray");
        if (responses == null) {
            return;
        }
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(this)));
            parameters.add(new CAServerParameter("responses", responses.toString()));
            String response = CAServerInterface.callPHPActionSyncPost(this, CAServerInterface.PHP_ACTION_SAVE_INITIAL_TEST_RESPONSE, parameters);
            // A reply with a "success" key stores true. A reply without one stores false.
            boolean uploaded = new JSONObject(response).has("success");
            Preferences.put(this, "IS_INITIAL_TEST_DATA_UPLOADED", uploaded);
            CALogUtility.d(TAG, "Uploaded: " + uploaded);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
