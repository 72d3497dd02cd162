/*
 * Puts a hidden full-screen panel over the activity's content view and, on fetchTournamentData,
 * loads the game's tournaments in a background task, fills the panel with one row per tournament
 * and then shows it. The panel's Close button hides it again, and isVisible lets the host check
 * whether it is open. Each row hands its tournament's JSON to the challenge hub, which opens that
 * tournament's board.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * The open tournaments of a game on the challenge hub (getTournaments). A tap on one opens its
 * leaderboard (the hub's showTournamentLeaderBoard), from which the user joins it.
 */
public class TournamentGame {
    public Activity activity;
    public String gameType;
    public View panel;

    public TournamentGame(Activity activity, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
        // The panel starts GONE, so building this object shows nothing until a fetch succeeds.
        panel = MultiplayerRows.addPanel(activity, (ViewGroup) activity.findViewById(android.R.id.content));
        ((TextView) panel.findViewById(R.id.panelTitle)).setText("Tournaments");
        ((TextView) panel.findViewById(R.id.panelAction)).setText("Close");
        panel.findViewById(R.id.panelAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLayout();
            }
        });
    }

    /**
     * Each call starts a new task; the panel becomes visible only when an answer arrives in
     * onPostExecute.
     */
    public void fetchTournamentData() {
        new TournamentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    public void hideLayout() {
        panel.setVisibility(View.GONE);
    }

    public class TournamentsTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        public JSONArray doInBackground(Void... voids) {
            JSONObject answer = MultiplayerServer.answer(activity, CAServerInterface.PHP_ACTION_GET_TOURNAMENTS, gameType);
            return answer == null ? null : answer.optJSONArray("success");
        }

        @Override
        public void onPostExecute(JSONArray tournaments) {
            // Hidden before the null check, so the hub's progress bar also goes away on a network
            // error.
            if (activity instanceof ChallengesDetailActivity) {
                ((ChallengesDetailActivity) activity).hideProgressBar();
            }
            // A null here means no answer, an answer that is not JSON, or one without a "success"
            // array; the panel keeps its earlier rows and visibility.
            if (tournaments == null) {
                CAUtility.showToast(activity, activity.getString(R.string.network_error_1));
                return;
            }
            LinearLayout list = (LinearLayout) panel.findViewById(R.id.panelRows);
            // Cleared first so that a repeated fetch replaces the rows instead of appending
            // duplicates.
            list.removeAllViews();
            for (int i = 0; i < tournaments.length(); i++) {
                // Final so that the click listener can capture it, which ties each row to its own
                // tournament.
                final JSONObject tournament = tournaments.optJSONObject(i);
                // For example, an entry of "5" shows as the detail "Entry 5".
                MultiplayerRows.addRow(activity, list, tournament.optString("title"), "Entry " + tournament.optString("entry"), "Open", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity instanceof ChallengesDetailActivity) {
                            ((ChallengesDetailActivity) activity).showTournamentLeaderBoard(tournament);
                        }
                    }
                });
            }
            panel.setVisibility(View.VISIBLE);
        }
    }
}
