/*
 * loadFriendList runs OpponentListTask off the main thread. The task fetches one page of players
 * and copies eight fields of each into a map. It saves that list under a key built from callFrom
 * and gameType, then rebuilds the rows on the main thread. The rows list keeps the views in list
 * order, so a row's index is the card position that openCards sends and that onActivityReenter
 * scrolls back to. callFrom has to be set before loadFriendList, because the saved key and the
 * cards' extra both read it.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list of suggested opponents, shown in the host's opponentListLayout. It saves the list as
 * "opponentRecentList_<callFrom>_<gameType>", which MultiPlayerDetailsActivity shows as cards. A
 * tap on an opponent's picture opens those cards at its position; a tap on "Play" hands the
 * opponent to the host's playOpponent.
 */
public class FindOpponent {
    public Activity activity;
    public String gameType;
    /**
     * "challengeDetails" on the challenge hub, "end" on the results screen.
     */
    public String callFrom;
    /**
     * Rebuilt on each load in the order of the fetched list, so rows.get(i) is the row of card i.
     */
    public ArrayList<View> rows = new ArrayList<>();

    public FindOpponent(Activity activity, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
    }

    /**
     * Returns the transition name of the opponent card at the position, shared by the list and
     * the cards of MultiPlayerDetailsActivity.
     */
    public static String transitionName(int position) {
        // For example, position 2 gives "opponent_2". The card fragment sets the same name on its
        // card, so the scene transition pairs the picture with the card.
        return "opponent_" + position;
    }

    /**
     * Loads the page of suggestions ("0" for the first).
     */
    public void loadFriendList(String page) {
        // The page string is the task's only argument and is read as page[0].
        new OpponentListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, page);
    }

    /**
     * Back from the cards: the list scrolls to the card that was shown last.
     */
    public void onActivityReenter(Intent data) {
        // No result data came back with the return, so the list keeps its scroll position.
        if (data == null) {
            return;
        }
        // Defaults to the first row when the extra is absent.
        int position = data.getIntExtra("extra_current_item_position", 0);
        // A position outside the rows built so far is ignored, for example 5 when three rows
        // exist.
        if (position >= 0 && position < rows.size()) {
            // The rectangle covers the whole row, so the scrolling parent brings all of it on
            // screen.
            rows.get(position).requestRectangleOnScreen(new android.graphics.Rect(0, 0, rows.get(position).getWidth(), rows.get(position).getHeight()));
        }
    }

    public void playOpponent(HashMap<String, String> opponent) {
        // Hosts other than these two activities ignore the tap.
        if (activity instanceof ChallengesDetailActivity) {
            ((ChallengesDetailActivity) activity).playOpponent(opponent);
        } else if (activity instanceof MultiPlayerEndActivity) {
            ((MultiPlayerEndActivity) activity).playOpponent(opponent);
        }
    }

    public void openCards(View image, int position) {
        Intent intent = new Intent(activity, MultiPlayerDetailsActivity.class);
        // callFrom and gameType are the parts of the saved list's key, so the cards screen can
        // find the same list and card.
        intent.putExtra("extra_current_item_position", position);
        intent.putExtra("callFrom", callFrom);
        intent.putExtra("gameType", gameType);
        // The tapped picture is named just before the transition starts, so it matches the card of
        // that position.
        image.setTransitionName(transitionName(position));
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, image, transitionName(position)).toBundle());
    }

    public class OpponentListTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        public ArrayList<HashMap<String, String>> doInBackground(String... page) {
            try {
                // A null answer or a missing "success" array throws here, and the catch below
                // turns either into a null result.
                JSONObject response = MultiplayerServer.answer(activity, CAServerInterface.PHP_ACTION_GET_MULTIPLAYER_GAME_PALYERS, gameType, "page", page[0]);
                JSONArray players = response.getJSONArray("success");
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                for (int i = 0; i < players.length(); i++) {
                    HashMap<String, String> player = new HashMap<>();
                    // Keys the player lacks become empty strings.
                    for (String key : new String[] {"name", "image", "helloCode", "averageScore", "totalScore", "city", "country", "wonPer"}) {
                        player.put(key, players.getJSONObject(i).optString(key));
                    }
                    list.add(player);
                }
                // Saved before returning, so the cards show the same page that the rows list.
                CAUtility.saveObject(activity, list, "opponentRecentList_" + callFrom + "_" + gameType);
                return list;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Null after any failure, and onPostExecute then leaves the current rows as they are.
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<HashMap<String, String>> opponents) {
            LinearLayout list = (LinearLayout) activity.findViewById(R.id.opponentListLayout);
            // No rows are rebuilt for a failed load or for an activity that is already destroyed.
            if (opponents == null || CAUtility.isActivityDestroyed(activity)) {
                return;
            }
            // The views and the rows list are cleared together so that indices keep matching card
            // positions.
            list.removeAllViews();
            rows.clear();
            for (int i = 0; i < opponents.size(); i++) {
                final HashMap<String, String> opponent = opponents.get(i);
                final int position = i;
                // A blank name shows as "User".
                String name = CAUtility.isValidString(opponent.get("name")) ? CAUtility.toCamelCase(opponent.get("name")) : "User";
                final View row = MultiplayerRows.addRow(activity, list, name, "Avg points: " + opponent.get("averageScore"), "Play", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playOpponent(opponent);
                    }
                });
                // A tap on the picture opens the cards, while the row's "Play" button challenges
                // the opponent.
                row.findViewById(R.id.rowImage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCards(v, position);
                    }
                });
                rows.add(row);
            }
        }
    }
}
