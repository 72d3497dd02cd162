/*
 * Drives the matchmaking screen against the fake server and checks which screen it opens and with
 * which extras. It opens a match for random, preset and friend opponents, or the results when both
 * sides of a challenge have played. When no opponent or friend can be had, it shows a toast and
 * finishes. Two longer tests go on to run the match screen from the started intent, answer by
 * tapping option texts, and pass its results intent to the results screen. Frames are paused for
 * every test, so waits go through nextStarted or idleUntil, which advance the main looper.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Pre-game matchmaking: random, preset and friend opponents, and opening an existing challenge.
 */
public class MultiPlayerInitiateActivityTest extends CATestCase {

    @Before
    public void seedUser() {
        // The stored city and country become the "Pune, India" location line checked by the first
        // test.
        Preferences.put(context, "USER_HELLO_CODE", "ME1");
        Preferences.put(context, "USER_FIRSTNAME", "asha k");
        Preferences.put(context, "FROM_AVATARS", "x");
        Preferences.put(context, "LOCATION_CITY", "Pune");
        Preferences.put(context, "LOCATION_COUNTRY", "India");
        // The map's avatars follow each other without end: frames come only when the test idles.
        ShadowChoreographer.setPaused(true);
        // Every data source gets 600000 ms of media info, so Robolectric's media player can load
        // the screen's sounds.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * The choreographer pause is a static setting, so it is lifted after each test rather than
     * carried into the next.
     */
    @After
    public void restoreFrames() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * Runs the matchmaking screen with the caller's extras through create, start and resume.
     */
    private MultiPlayerInitiateActivity start(Intent intent) {
        intent.setClass(context, MultiPlayerInitiateActivity.class);
        return Robolectric.buildActivity(MultiPlayerInitiateActivity.class, intent).setup().get();
    }

    /**
     * Idles through the screen's timers until it opens its next screen.
     */
    private static Intent nextStarted(MultiPlayerInitiateActivity activity) throws InterruptedException {
        // At most 80 rounds, each sleeping 50 ms of real time so background work can move, then
        // advancing the main looper by 250 ms. That allows about 20 s of screen time, and the
        // method returns null if nothing opened in that span.
        for (int i = 0; i < 80 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void randomOpponentFoundOpensTheMatchWithTheGameData() throws Exception {
        // Random opponent with two won tickets: the match opens with both names, opponent OP1, the
        // tickets, and game data holding at least one question.
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isRandom", true)
                .putExtra("gameType", "quizathon").putExtra("wonTicket", 2));
        assertEquals("Pune, India", ((TextView) activity.findViewById(R.id.myLocation)).getText().toString());
        Intent game = nextStarted(activity);
        assertEquals(MultiPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("Ravi", game.getStringExtra("playerName"));
        assertEquals("Asha", game.getStringExtra("myName"));
        assertEquals("OP1", game.getStringExtra("toHelloCode"));
        assertEquals(2, game.getIntExtra("wonTicket", 0));
        assertTrue(new JSONObject(game.getStringExtra("mainJson")).getJSONArray("questions").length() > 0);
        // The opponent card's average comes from the server answer, and the request carried this
        // user's code ME1.
        assertEquals("Avg points: 55", ((TextView) activity.findViewById(R.id.friendRank)).getText().toString());
        assertEquals("ME1", server.lastRequest("getMultiplayerGameData").getString("helloCode"));
    }

    @Test
    public void serverErrorShowsItsTextAndCloses() throws Exception {
        // With both users removed from the server, no opponent can be matched.
        server.stored("multiplayerUsers").remove("OP1");
        server.stored("multiplayerUsers").remove("FR1");
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isRandom", true).putExtra("gameType", "quizathon"));
        // The screen shows the server's text as a toast and finishes.
        assertTrue(idleUntil(activity::isFinishing, 15));
        assertEquals("No opponent available, Please try again after sometime", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetOpponentSendsTheirCode() throws Exception {
        // Rematch against a given opponent: the request names FR1 as opponent and the old game id
        // g0 as rematch, and sends is_max_coin_user as "1".
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isRandom", true).putExtra("isRandomOpponent", true)
                .putExtra("toHelloCode", "FR1").putExtra("name", "Meera").putExtra("image", "").putExtra("id", "g0")
                .putExtra("gameType", "quizathon"));
        Intent game = nextStarted(activity);
        assertEquals(MultiPlayerActivity.class.getName(), game.getComponent().getClassName());
        JSONObject request = server.lastRequest("getMultiplayerGameData");
        assertEquals("FR1", request.getString("opponent_helloCode"));
        assertEquals("g0", request.getString("rematch"));
        assertEquals("1", request.getString("is_max_coin_user"));
    }

    @Test
    public void friendChallengeIsCreatedAndOpensTheMatch() throws Exception {
        // Friend challenge: the server stores challenge "1" from ME1 to FR1. The match opens with
        // that id and a pending_opponent status, the status the results screen answers with "Their
        // turn!".
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isFriendChallenge", true).putExtra("toHelloCode", "FR1")
                .putExtra("name", "Meera").putExtra("type", "friend").putExtra("isSinglePlayer", true).putExtra("gameType", "quizathon"));
        Intent game = nextStarted(activity);
        assertEquals(MultiPlayerActivity.class.getName(), game.getComponent().getClassName());
        JSONObject challenge = server.stored("multiplayerChallenges").getJSONObject("1");
        assertEquals("ME1", challenge.getString("from"));
        assertEquals("FR1", challenge.getString("to"));
        assertEquals("1", game.getStringExtra("challengeId"));
        assertEquals("pending_opponent", game.getStringExtra("status"));
        assertEquals("Waiting to join", ((TextView) activity.findViewById(R.id.friendStatus)).getText().toString());
        // The list is saved on its own thread once the match opens.
        assertTrue(idleUntil(() -> CAUtility.getObject(context, "gameRecentList") != null));
        // Unchecked cast of the stored object to a list of codes, with FR1 at index 0.
        ArrayList<String> recent = (ArrayList<String>) CAUtility.getObject(context, "gameRecentList");
        assertEquals("FR1", recent.get(0));
    }

    @Test
    public void failedFriendChallengeClosesWithoutAMatch() throws Exception {
        // An unknown friend code makes the challenge fail: a toast, a finish and no match started.
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isFriendChallenge", true).putExtra("toHelloCode", "NOBODY")
                .putExtra("name", "Nobody").putExtra("type", "friend").putExtra("gameType", "quizathon"));
        assertTrue(idleUntil(activity::isFinishing, 15));
        assertEquals("This friend can't be challenged", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void finishedChallengeOpensTheResultsWithBothScores() throws Exception {
        // Both scores are stored, so opening challenge 77 skips the match and goes to the results.
        // ME1 sent it, so fromScore 40 becomes myCoins and toScore 30 becomes playerCoins.
        server.stored("multiplayerChallenges").put("77", new JSONObject().put("from", "ME1").put("to", "FR1").put("gameType", "quizathon")
                .put("content_id", "q1").put("createdAt", "2026-12-14 10:00:00").put("fromScore", "40").put("toScore", "30"));
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isFriendChallenge", true).putExtra("challengeId", "77")
                .putExtra("gameType", "quizathon"));
        Intent results = nextStarted(activity);
        assertEquals(MultiPlayerEndActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(40L, results.getLongExtra("myCoins", 0));
        assertEquals(30L, results.getLongExtra("playerCoins", 0));
        assertEquals("completed", results.getStringExtra("status"));
        assertEquals("FR1", results.getStringExtra("toHelloCode"));
    }

    /**
     * Taps the option that shows the text.
     */
    private static void tap(MultiPlayerActivity match, String option) {
        // Clicks every option whose text equals the given one; if none matches, nothing is
        // clicked.
        for (int id : new int[] {R.id.gameOption1, R.id.gameOption2, R.id.gameOption3, R.id.gameOption4}) {
            if (option.equals(((TextView) match.findViewById(id)).getText().toString())) {
                match.findViewById(id).performClick();
            }
        }
    }

    @Test
    public void randomMatchIsPlayedSavedAndOpensTheResults() throws Exception {
        // A random match played through: first answer right, second wrong, third left to run out.
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isRandom", true)
                .putExtra("gameType", "quizathon").putExtra("wonTicket", 2));
        MultiPlayerActivity match = Robolectric.buildActivity(MultiPlayerActivity.class, nextStarted(activity)).setup().get();
        assertEquals("Pick the opposite of 'hot'", ((TextView) match.findViewById(R.id.gameQuestion)).getText().toString());
        tap(match, "cold");
        tap(match, "childs");
        // Only the first answer scored, so the running score is 10.
        assertEquals("10", ((TextView) match.findViewById(R.id.gameMyCoins)).getText().toString());
        // The last question's ten seconds run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(idleUntil(() -> shadowOf(match).peekNextStartedActivity() != null));
        Intent results = shadowOf(match).getNextStartedActivity();
        assertEquals(MultiPlayerEndActivity.class.getName(), results.getComponent().getClassName());
        // The opponent's recorded answers are all right in time: 10 + 20 + 30.
        assertEquals(10L, results.getLongExtra("myCoins", 0));
        assertEquals(60L, results.getLongExtra("playerCoins", 0));
        // The coin ceiling passed on equals the opponent's 60.
        assertEquals("60", results.getStringExtra("coinsMaxValue"));
        // The summary keeps both sides' answers per question. The wrong "childs" scored 0 against
        // the opponent's "children", and the timed-out third answer is empty.
        JSONArray summary = new JSONArray(results.getStringExtra("responseArray"));
        assertEquals("childs", summary.getJSONObject(1).getString("your"));
        assertEquals("children", summary.getJSONObject(1).getString("opponent"));
        assertEquals("0", summary.getJSONObject(1).getString("coins"));
        assertEquals("", summary.getJSONObject(2).getString("your"));
        // The played game is saved on the server under the id passed to the results, with score 10
        // and each response keyed by question; the user's total becomes "10".
        JSONObject play = server.stored("multiplayerGames").getJSONObject(results.getStringExtra("id")).getJSONObject("play");
        assertEquals(10, play.getInt("score"));
        assertEquals("childs", play.getJSONObject("time").getJSONObject("q1_2").getString("response"));
        assertEquals("10", server.stored("multiplayerUsers").getJSONObject("ME1").getString("totalScore"));

        // The results intent runs unchanged: 10 against 60 is a loss, with one summary row per
        // question.
        MultiPlayerEndActivity end = Robolectric.buildActivity(MultiPlayerEndActivity.class, results).setup().get();
        assertEquals("You lose!", ((TextView) end.findViewById(R.id.resultText)).getText().toString());
        assertEquals(3, ((ViewGroup) end.findViewById(R.id.summaryTable)).getChildCount());
        // The results' back closes the match under them.
        end.onBackPressed();
        // A second of looper time lets the match close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(match.isFinishing());
    }

    @Test
    public void challengeReceivedIsPlayedAndCompletedWithTheSendersScore() throws Exception {
        // Here FR1 sent the challenge with 20, so the user plays as the receiver.
        server.stored("multiplayerChallenges").put("77", new JSONObject().put("from", "FR1").put("to", "ME1").put("gameType", "quizathon")
                .put("content_id", "q1").put("createdAt", "2026-12-14 10:00:00").put("fromScore", "20"));
        MultiPlayerInitiateActivity activity = start(new Intent().putExtra("isFriendChallenge", true).putExtra("challengeId", "77")
                .putExtra("gameType", "quizathon"));
        MultiPlayerActivity match = Robolectric.buildActivity(MultiPlayerActivity.class, nextStarted(activity)).setup().get();
        tap(match, "cold");
        tap(match, "children");
        tap(match, "went");
        assertTrue(idleUntil(() -> shadowOf(match).peekNextStartedActivity() != null));
        Intent results = shadowOf(match).getNextStartedActivity();
        // All three answers right give 60 as myCoins and the sender's stored 20 as playerCoins.
        // The server stores 60 as toScore, which completes the challenge.
        assertEquals(60L, results.getLongExtra("myCoins", 0));
        assertEquals(20L, results.getLongExtra("playerCoins", 0));
        assertEquals("completed", results.getStringExtra("status"));
        assertEquals("60", server.stored("multiplayerChallenges").getJSONObject("77").getString("toScore"));
    }
}
