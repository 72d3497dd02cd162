package com.SyleNex.common.server;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches a practice list (articles, audios, videos) from the server, stores its rows in the
 * list's table and tells the list by a local broadcast, extra "message": "Success" when rows
 * came, "empty" when none came, "failed" when the server could not be read.
 */
public abstract class CAContentSyncService extends JobIntentService {

    private static final String TAG = "CAContentSyncService";

    private final String actionName;
    private final String tableName;
    private final String broadcastAction;

    protected CAContentSyncService(String actionName, String tableName, String broadcastAction) {
        this.actionName = actionName;
        this.tableName = tableName;
        this.broadcastAction = broadcastAction;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String message;
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("language", Defaults.getInstance(this).fromLanguage));
            String response = CAServerInterface.callPHPActionSync(this, actionName, parameters);
            JSONArray rows = new JSONObject(response).getJSONArray("success");
            new DatabaseInterface(this).storeContentRows(tableName, rows);
            message = rows.length() > 0 ? "Success" : "empty";
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            message = "failed";
        }
        CALogUtility.d(TAG, actionName + ": " + message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(broadcastAction).putExtra("message", message));
    }
}
