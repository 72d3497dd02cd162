package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.os.AsyncTask;

import com.SyleNex.common.server.CAServerInterface;

import org.json.JSONObject;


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
        JSONObject answer = MultiplayerServer.answer(activity, CAServerInterface.PHP_ACTION_GET_TOURNAMENTS_ATTR, gameType);
        return answer == null ? null : answer.optJSONObject("success");
    }

    @Override
    public void onPostExecute(JSONObject attributes) {
        if (attributes != null && activity instanceof ChallengesDetailActivity) {
            ((ChallengesDetailActivity) activity).getPrices(attributes);
        }
    }
}
