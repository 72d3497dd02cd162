/*
 * Shows one tournament's ranked players and a countdown in a panel from MultiplayerRows.addPanel.
 * The two public constructors choose where the panel lives and then fetch. BoardTask loads the
 * board in the background, rebuilds the rows and restarts the countdown from the answer's
 * timeLeft. On the results screen it also passes the tournament's id, entry, lobby size and rank
 * to the host, then calls leaderBoardLoaded. The tick runnable posts itself to the main looper
 * once a second until the time runs out, and stopTimer cancels it.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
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
 * The leaderboard of a tournament (getMultiplayerGameLeaderboard with its tournamentId): its
 * players by rank and the time left. On the challenge hub it opens over the screen, with "Join"
 * (entry tickets checked by the hub). On the results screen it fills tournamentLeaderBoardLayout
 * and tells the screen the tournament's id, entry, lobby size and the user's rank.
 */
public class TournamentLeaderboard {
    public Activity activity;
    public String gameType;
    public String tournamentId;
    public int entry;
    public View panel;
    /**
     * The end time in epoch milliseconds, reset from timeLeft on every board load and read by
     * tick.
     */
    public long endsAt;
    public Handler timer = new Handler(Looper.getMainLooper());
    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For example, 3,725,000 ms remaining gives left 3725, which shows as "Ends in
            // 01:02:05". A past end time clamps to 0 and shows 00:00:00.
            long left = Math.max(0, endsAt - System.currentTimeMillis()) / 1000;
            ((TextView) panel.findViewById(R.id.panelTimer)).setText(String.format(java.util.Locale.US, "Ends in %02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
            // The loop reschedules itself only while time remains, so it ends on its own at zero.
            if (left > 0) {
                timer.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The hub's board of the tournament chosen in TournamentGame.
     */
    public TournamentLeaderboard(Activity activity, String gameType, JSONObject tournament) {
        // Here the panel covers the whole screen and stays hidden until the hub calls showLayout.
        this(activity, gameType, MultiplayerRows.addPanel(activity, (ViewGroup) activity.findViewById(android.R.id.content)));
        tournamentId = tournament.optString("id");
        // This is 0 when the tournament has no entry; a loaded board can replace it.
        entry = tournament.optInt("entry");
        ((TextView) panel.findViewById(R.id.panelTitle)).setText(tournament.optString("title"));
        ((TextView) panel.findViewById(R.id.panelAction)).setText("Join");
        panel.findViewById(R.id.panelAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
        fetchLeaderBoard();
    }

    /**
     * The results screen's board of the tournament just played.
     */
    public TournamentLeaderboard(Activity activity, String gameType, boolean isResult) {
        // Here the panel sits inside tournamentLeaderBoardLayout and is shown at once. The
        // activity must be a MultiPlayerEndActivity, or the cast below throws.
        this(activity, gameType, MultiplayerRows.addPanel(activity, (ViewGroup) activity.findViewById(R.id.tournamentLeaderBoardLayout)));
        panel.setVisibility(View.VISIBLE);
        // It must be set before fetchLeaderBoard, because BoardTask sends it to the backend.
        tournamentId = ((MultiPlayerEndActivity) activity).tournamentId;
        fetchLeaderBoard();
    }

    /**
     * It only stores the fields. The panel must not be null, because every other method uses it.
     */
    private TournamentLeaderboard(Activity activity, String gameType, View panel) {
        this.activity = activity;
        this.gameType = gameType;
        this.panel = panel;
    }

    public void showLayout() {
        panel.setVisibility(View.VISIBLE);
    }

    public void hideLayout() {
        panel.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return panel.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the join button where the host has its own.
     */
    public void hideBottom() {
        panel.findViewById(R.id.panelAction).setVisibility(View.GONE);
    }

    /**
     * For example, with entry 5 and tickets 12 the detail reads "Entry 5 tickets, you have 12". It
     * uses the current entry, which may already be the board's value.
     */
    public void setTicketValues(int tickets) {
        ((TextView) panel.findViewById(R.id.panelDetail)).setText("Entry " + entry + " tickets, you have " + tickets);
    }

    /**
     * Removes the pending tick so that the countdown stops updating.
     */
    public void stopTimer() {
        timer.removeCallbacks(tick);
    }

    public void fetchLeaderBoard() {
        new BoardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Nothing happens unless the host is the hub and checkForAvailableTicket(entry) returns true.
     * Then it starts a random tournament match and closes the panel.
     */
    public final void join() {
        if (activity instanceof ChallengesDetailActivity && ((ChallengesDetailActivity) activity).checkForAvailableTicket(entry)) {
            Intent intent = new Intent(activity, MultiPlayerInitiateActivity.class);
            intent.putExtra("gameType", gameType);
            intent.putExtra("isRandom", true);
            intent.putExtra("isTournament", true);
            intent.putExtra("tournamentId", tournamentId);
            activity.startActivity(intent);
            hideLayout();
        }
    }

    public class BoardTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        public JSONObject doInBackground(Void... voids) {
            JSONObject answer = MultiplayerServer.answer(activity, CAServerInterface.PHP_ACTION_GET_MULTIPLAYER_GAME_LEADERBOARD, gameType, "tournamentId", tournamentId);
            return answer == null ? null : answer.optJSONObject("success");
        }

        @Override
        public void onPostExecute(JSONObject board) {
            // The result is dropped when there is no answer or the screen is already destroyed, so
            // a finished activity's views are left alone.
            if (board == null || CAUtility.isActivityDestroyed(activity)) {
                return;
            }
            // The current entry is kept when the answer has no "entry".
            entry = board.optInt("entry", entry);
            LinearLayout list = (LinearLayout) panel.findViewById(R.id.panelRows);
            list.removeAllViews();
            JSONArray rows = board.optJSONArray("rows");
            // A missing "rows" array leaves the list empty instead of failing.
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                // For example, rank 1 with score 40 gives "#1 Name" and "40 points". These rows
                // have no action word and no click listener.
                MultiplayerRows.addRow(activity, list, "#" + row.optString("rank") + " " + CAUtility.toCamelCase(row.optString("name")),
                        row.optString("score") + " points", "", null);
            }
            // timeLeft is in seconds. For example, 90 sets endsAt to now plus 90,000 ms.
            endsAt = System.currentTimeMillis() + board.optLong("timeLeft") * 1000;
            // Stopping before tick.run keeps repeated loads from stacking several loops that each
            // post once a second.
            stopTimer();
            tick.run();
            // The setters run before leaderBoardLoaded, so the host already holds the values when
            // it is notified.
            if (activity instanceof MultiPlayerEndActivity) {
                MultiPlayerEndActivity host = (MultiPlayerEndActivity) activity;
                host.setTournamentId(board.optString("tournamentId"));
                host.setTournamentEntry(entry);
                host.setLobbySize(board.optString("lobbySize"));
                host.setMyRank(board.optString("myRank"));
                host.leaderBoardLoaded();
            }
        }
    }
}
