/*
 * Checks the hub's leaderboard panel against a fake server seeded with the user and six other
 * players in the same city. The city cut returns five top rows, and the user's own row is added as
 * a sixth. openBoard builds the hub, opens the panel and waits until two leaderboard requests have
 * been sent and six rows are drawn, then lets 600 ms pass. The tests then switch point mode, place
 * and week, follow a row to a profile, share the board as an image and check the empty state.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/**
 * The leaderboard panel of the challenge hub: rows of a place and time, total and average
 * points, view all and sharing the board.
 */
public class LeaderBoardTest extends CATestCase {
    /**
     * Set by openBoard and by the empty-state test, so that helpers and assertions share the same
     * hub.
     */
    private ChallengesDetailActivity hub;

    @Before
    public void seedBoard() throws Exception {
        Preferences.put(context, "USER_HELLO_CODE", "ME1");
        Preferences.put(context, "LOCATION_CITY", "Pune");
        JSONObject users = server.stored("multiplayerUsers");
        users.put("ME1", new JSONObject().put("name", "asha k").put("city", "Pune").put("country", "India").put("totalScore", "80").put("averageScore", "8"));
        // Players P1 to P6 get totals from 1000 down to 500 and averages from 100 down to 50; for
        // example, i = 1 gives 1100 − 100 = 1000 and 110 − 10 = 100. The user's total of 80 is
        // below them all.
        for (int i = 1; i <= 6; i++) {
            users.put("P" + i, new JSONObject().put("name", "player" + i).put("city", "Pune").put("totalScore", String.valueOf(1100 - i * 100))
                    .put("averageScore", String.valueOf(110 - i * 10)));
        }
    }

    /**
     * Counts only leaderboard requests; the stream runs inside a block synchronized on the list
     * itself, guarding the read against any writer that holds the same lock.
     */
    private long boardRequests() {
        synchronized (server.requests) {
            return server.requests.stream().filter(r -> r.optString("action").equals("getMultiplayerGameLeaderboardTopView")).count();
        }
    }

    private ViewGroup openBoard() throws InterruptedException {
        hub = Robolectric.buildActivity(ChallengesDetailActivity.class,
                new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon")).setup().get();
        hub.findViewById(R.id.leaderBoardLayout).performClick();
        ViewGroup rows = hub.findViewById(R.id.leaderBoardList);
        assertTrue(idleUntil(() -> boardRequests() == 2 && rows.getChildCount() == 6));
        // Lets 600 ms of delayed main-thread work finish before the row views are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void boardShowsThePlacesTopRowsAndMine() throws Exception {
        ViewGroup rows = openBoard();
        JSONObject request = server.lastRequest("getMultiplayerGameLeaderboardTopView");
        // Opening the board defaults to the city cut, this week and a limit of 5 top rows.
        assertEquals("city", request.getString("cut"));
        assertEquals("this_week", request.getString("time"));
        assertEquals("5", request.getString("limit"));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.leaderBoardMainLayout).getVisibility());
        assertEquals("1,000 points", text(rows.getChildAt(0), R.id.points));
        assertEquals("#1", text(rows.getChildAt(0), R.id.userRank));
        // The sixth row is the user's own: it has a divider shown above it, a highlighted
        // background and the server's rank of #8.
        View mine = rows.getChildAt(5);
        assertEquals("Asha", text(mine, R.id.name));
        assertEquals("#8", text(mine, R.id.rank));
        assertEquals("Pune, India", text(mine, R.id.location));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.listDivider).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(4).findViewById(R.id.listDivider).getVisibility());
        // The cast assumes the row's background is a plain color drawable.
        assertEquals(ContextCompat.getColor(context, R.color.white_alpha_20), ((ColorDrawable) mine.getBackground()).getColor());

        // Average points come from the same answer.
        hub.findViewById(R.id.averagePoints).performClick();
        // Average points are drawn from the answer already received; the request count stays at 2.
        assertEquals("100 points", text(rows.getChildAt(0), R.id.points));
        assertEquals(2, boardRequests());

        rows.getChildAt(0).performClick();
        Intent profile = shadowOf(hub).getNextStartedActivity();
        assertEquals(UserPublicProfile.class.getName(), profile.getComponent().getClassName());
        // The first row is P1, the highest total, and tapping it opens that player's profile.
        assertEquals("P1", profile.getStringExtra("helloCode"));

        hub.findViewById(R.id.viewAll).performClick();
        Intent all = shadowOf(hub).getNextStartedActivity();
        assertEquals(MultiPlayerLeaderBoardActivity.class.getName(), all.getComponent().getClassName());
        // View all passes on the point mode currently chosen, which is average after the earlier
        // click.
        assertEquals("average", all.getStringExtra("pointMode"));

        hub.findViewById(R.id.global).performClick();
        assertTrue(idleUntil(() -> boardRequests() == 3));
        // Switching to global sends a third request, with the cut set to all.
        assertEquals("all", server.lastRequest("getMultiplayerGameLeaderboardTopView").getString("cut"));

        // Another time loads once its tab has slid in.
        hub.findViewById(R.id.lastWeekLayout).performClick();
        // The request for another week is sent only after the tab's slide, so the clock is
        // advanced before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(idleUntil(() -> boardRequests() == 4));
        assertEquals("last_week", server.lastRequest("getMultiplayerGameLeaderboardTopView").getString("time"));
    }

    @Test
    public void shareWritesTheBoardImageAndSendsIt() throws Exception {
        openBoard();
        hub.findViewById(R.id.shareIcon).performClick();
        // The board is written as a PNG under the app's files directory before it is shared.
        File image = new File(hub.getFilesDir(), "shareImage/images/leaderBoard.png");
        assertTrue(image.length() > 0);
        // The started intent is a chooser; the share intent itself is its EXTRA_INTENT.
        Intent share = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // The first 31 characters are the content scheme and the app's provider authority, so the
        // image goes out as a content URI and not as a file path.
        assertEquals("content://com.helloenglish.b2b/", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(0, 31));
        // The rank of 8 and the city come from the server's answer and the seeded preference.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I am ranked 8 in Pune on the Quizathon leaderboard"));
    }

    @Test
    public void emptyPlaceShowsTheNoItemLayout() throws Exception {
        // A city with no players and no row for the user leaves the board with nothing to list.
        Preferences.put(context, "LOCATION_CITY", "Nowhere");
        server.stored("multiplayerUsers").remove("ME1");
        hub = Robolectric.buildActivity(ChallengesDetailActivity.class,
                new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "quizathon")).setup().get();
        assertTrue(idleUntil(() -> hub.findViewById(R.id.noItemLayout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, hub.findViewById(R.id.leaderBoardListLayout).getVisibility());
    }
}
