/*
 * Fetches the Read N Repeat game list from the server in the background and saves it in
 * preferences under the key the list screen reads. Every run ends with a local broadcast on the
 * list screen's sync action, carrying a "success" flag.
 */
package com.SyleNex.practice.readnrepeat;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReadNRepeatGameDownloadService extends JobIntentService {


    public DatabaseInterface databaseInterface;
    public ReadNRepeatGameDownloadService() {
        super();
        databaseInterface = new DatabaseInterface(getBaseContext());
    }

    public static void enqueueWork(Context context, Intent work) {
        // Every enqueue for this service uses the same job ID, as JobIntentService requires for
        // one class.
        enqueueWork(context, ReadNRepeatGameDownloadService.class, 1067, work);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleWork(Intent intent) {
        Intent resultIntent = new Intent(ChooseReadNRepeatGame.SYNC_BOOK_DETAILS_ACTION);
        try{
            ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();

            // Requests the game list for the user's source language, lower-cased.
            nameValuePairs.add(new CAServerParameter("games", "true"));
            nameValuePairs.add(new CAServerParameter("language", Defaults.getInstance(this).fromLanguage.toLowerCase()));

            String response = CAServerInterface.callPHPActionSync(this, "getReadNListenGameList", nameValuePairs);

            JSONObject jsonObject = new JSONObject(response);
            // The data is stored only when "success" holds an object; otherwise the run still
            // reports success and the screen re-reads the older data.
            if (jsonObject.has("success") && jsonObject.get("success") instanceof JSONObject) {
                Preferences.put(this, "READNLISTEN_JSON_DATA", (jsonObject.getJSONObject("success")).toString());
            }
            resultIntent.putExtra("success", true);
        }catch (Throwable t){
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
            // Any failure, such as a network or JSON parse error, reports false.
            resultIntent.putExtra("success", false);
        }
        // Always sent, so the screen can stop its refresh indicators.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
