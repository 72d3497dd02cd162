package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.os.AsyncTask;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the backend for the games' attributes, among them their prices
 * ({"prices": {"<gameType>": {"won", "entry"}, "tournament": {...}}}), and hands them to the
 * challenge hub's getPrices.
 */
public class MultiplayerAttributes extends AsyncTask<Void, Void, JSONObject> {
    public Activity activity;
    public String gameType;

    public MultiplayerAttributes(Activity activity, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public JSONObject doInBackground(Void... voids) {
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("games", "true"));
            parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(activity)));
            parameters.add(new CAServerParameter("gameType", gameType));
            return new JSONObject(CAServerInterface.callPHPActionSync(activity, CAServerInterface.PHP_ACTION_GET_TOURNAMENTS_ATTR, parameters)).getJSONObject("success");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(JSONObject attributes) {
        if (attributes != null && activity instanceof ChallengesDetailActivity) {
            ((ChallengesDetailActivity) activity).getPrices(attributes);
        }
    }
}
