package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.os.AsyncTask;

import com.SyleNex.common.server.CAServerInterface;

import org.json.JSONObject;


/**
 * Asks the backend for the user's game tickets and this game's ticket prices, and hands them to
 * the host's setTicketValue(loaded, tickets, won per game, entry per game). Until then the host's
 * values are reset to "not loaded".
 */
public class TicketSummary extends AsyncTask<Void, Void, JSONObject> {
    public Activity activity;
    public String gameType;

    public TicketSummary(Activity activity, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
        if (activity instanceof ChallengesDetailActivity) {
            ((ChallengesDetailActivity) activity).resetTicketValue();
        } else if (activity instanceof MultiPlayerEndActivity) {
            ((MultiPlayerEndActivity) activity).resetTicketValue();
        }
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public JSONObject doInBackground(Void... voids) {
        JSONObject answer = MultiplayerServer.answer(activity, CAServerInterface.PHP_ACTION_GET_USER_TICKET_SUMMARY, gameType);
        return answer == null ? null : answer.optJSONObject("success");
    }

    @Override
    public void onPostExecute(JSONObject summary) {
        boolean loaded = summary != null;
        int tickets = loaded ? summary.optInt("tickets") : 0;
        int won = loaded ? summary.optInt("won") : 0;
        int entry = loaded ? summary.optInt("entry") : 0;
        if (activity instanceof ChallengesDetailActivity) {
            ((ChallengesDetailActivity) activity).setTicketValue(loaded, tickets, won, entry);
        } else if (activity instanceof MultiPlayerEndActivity) {
            ((MultiPlayerEndActivity) activity).setTicketValue(loaded, tickets, won, entry);
        }
    }
}
