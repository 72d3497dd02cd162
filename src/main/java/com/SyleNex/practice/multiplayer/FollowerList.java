/*
 * loadFriendList runs FriendListTask, which fetches the friend list for gameType off the main
 * thread. On the main thread the task replaces the rows in followerListLayout, and each row holds
 * a map of five fields that its tap hands to challengeFriend. registerReceiver and
 * unRegisterReceiver share the isRegistered flag, so repeated calls act only once. While the
 * receiver is registered, each sync broadcast starts a fresh load. gameType and isTextColorChange
 * have to be set before a load, because both the request and the row colouring read them.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The user's friends to challenge, listed in the host's followerListLayout (the challenge hub's
 * friend sheet, the results screen, the friend picker). A tap on a friend hands its name,
 * helloCode, city, country and image to the host's challengeFriend. While registered, a data sync
 * reloads the list.
 */
public class FollowerList {
    public Activity activity;
    public String gameType;
    /**
     * True where the invite-by-share row sits beside the list (the challenge hub).
     */
    public boolean isWhatsApp;
    /**
     * True on the multiplayer screens, whose quizathon theme colours the rows' text.
     */
    public boolean isTextColorChange;
    /**
     * Set only by registerReceiver and cleared only by unRegisterReceiver, so the receiver is
     * never added twice.
     */
    public boolean isRegistered;

    /**
     * Every broadcast on the data-sync action reloads the whole list.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadFriendList();
        }
    };

    public FollowerList(Activity activity) {
        this.activity = activity;
    }

    public void loadFriendList() {
        new FriendListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void registerReceiver() {
        if (!isRegistered) {
            // Registered with LocalBroadcastManager, so it only hears broadcasts sent inside the
            // app's process.
            LocalBroadcastManager.getInstance(activity).registerReceiver(syncReceiver, new IntentFilter("com.SyleNex.CityFragment.DataSync"));
            isRegistered = true;
        }
    }

    public void unRegisterReceiver() {
        if (isRegistered) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(syncReceiver);
            isRegistered = false;
        }
    }

    /**
     * Hands the friend to the host that challenges it.
     */
    public void challengeFriend(HashMap<String, String> friend) {
        // Hosts other than these three activities ignore the tap.
        if (activity instanceof ChallengesDetailActivity) {
            ((ChallengesDetailActivity) activity).challengeFriend(friend);
        } else if (activity instanceof MultiPlayerEndActivity) {
            ((MultiPlayerEndActivity) activity).challengeFriend(friend);
        } else if (activity instanceof SelectFriendActivity) {
            ((SelectFriendActivity) activity).challengeFriend(friend);
        }
    }

    public class FriendListTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        public JSONArray doInBackground(Void... voids) {
            JSONObject answer = MultiplayerServer.answer(activity, CAServerInterface.PHP_ACTION_GET_FRIEND_LIST, gameType);
            // A null answer or a missing "success" array gives null, so the rows are kept.
            return answer == null ? null : answer.optJSONArray("success");
        }

        @Override
        public void onPostExecute(JSONArray friends) {
            LinearLayout list = (LinearLayout) activity.findViewById(R.id.followerListLayout);
            // After a failed load or once the activity is destroyed, the rows on screen stay as
            // they are.
            if (friends == null || CAUtility.isActivityDestroyed(activity)) {
                return;
            }
            // Cleared first, so a reload started by a sync replaces the rows and does not add to
            // them.
            list.removeAllViews();
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                final HashMap<String, String> details = new HashMap<>();
                // Fields the friend lacks become empty strings, so a missing city leaves the
                // subtitle blank.
                for (String key : new String[] {"name", "helloCode", "city", "country", "image"}) {
                    details.put(key, friend.optString(key));
                }
                String name = CAUtility.isValidString(details.get("name")) ? CAUtility.toCamelCase(details.get("name")) : "User";
                View row = MultiplayerRows.addRow(activity, list, name, details.get("city"), "Challenge", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        challengeFriend(details);
                    }
                });
                // Only when both hold does the title turn blue; "spellathon", for example, keeps
                // the default colour. The game type is compared without regard to case.
                if (isTextColorChange && "quizathon".equalsIgnoreCase(gameType)) {
                    ((TextView) row.findViewById(R.id.rowTitle)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
                }
            }
        }
    }
}
