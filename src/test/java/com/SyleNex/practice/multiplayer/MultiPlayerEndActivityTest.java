/*
 * Drives the match results screen through Robolectric and checks what it shows and what it starts.
 * The intents it gets are shaped like those the matchmaking and match screens send. Each test
 * builds the screen with start, which adds both player names, and random fills in the extras of a
 * finished random match. Coin credits are read back by summing the multiplayer rows of the
 * earnings table, and those checks go through idleUntil since the rows may land after setup
 * returns. The fake server's stored tables seed challenges and are changed during a test to turn a
 * reminder into a final result.
 */
package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.CATestCase;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The results of a match: win, loss, tie and their turn, the coins, the answer summary, the
 * reminder, rematch and the next game with its ticket check.
 */
public class MultiPlayerEndActivityTest extends CATestCase {

    /**
     * Runs before each test: stores this user's hello code ME1, which the reminder test expects as
     * the challenge sender, and a non-empty avatar preference.
     */
    @Before
    public void seedUser() {
        Preferences.put(context, "USER_HELLO_CODE", "ME1");
        Preferences.put(context, "FROM_AVATARS", "x");
        // Robolectric's media player needs media info for every data source it is given; this
        // provider answers any source with 600000 ms of duration and no preparation delay, so
        // sounds the screen plays can load.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /**
     * Adds the names Asha for this user and Ravi for the opponent, points the caller's intent at
     * the results screen and runs it through create, start and resume; the intent is changed in
     * place.
     */
    private MultiPlayerEndActivity start(Intent intent) {
        intent.setClass(context, MultiPlayerEndActivity.class).putExtra("myName", "Asha").putExtra("playerName", "Ravi");
        return Robolectric.buildActivity(MultiPlayerEndActivity.class, intent).setup().get();
    }

    /**
     * Extras of a finished random quizathon match: the two scores, a coin ceiling given as the
     * string "50", two won tickets, opponent OP1 and game id g1. A later putExtra on the result
     * replaces any of these, as the loss test does with gameType.
     */
    private static Intent random(long myCoins, long playerCoins) {
        return new Intent().putExtra("myCoins", myCoins).putExtra("playerCoins", playerCoins).putExtra("gameType", "quizathon")
                .putExtra("status", "completed").putExtra("isRandom", true).putExtra("wonTicket", 2).putExtra("coinsMaxValue", "50")
                .putExtra("toHelloCode", "OP1").putExtra("id", "g1");
    }

    /**
     * The cast fails if the id names a view that is not a TextView.
     */
    private static String text(MultiPlayerEndActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Totals the coins of every earnings row credited for a multiplayer game. When no such row
     * exists SUM yields NULL, which the cursor reads as 0, so a test can check that nothing was
     * credited.
     */
    private int multiplayerCoins() {
        Cursor cursor = new DatabaseInterface(context).getReadableDatabase().rawQuery("select sum(coins) from " + UserEarning.TABLE_NAME
                + " where earned_via = ?", new String[] {UserEarning.EarnedVia.MULTIPLAYER_GAME.name()});
        cursor.moveToFirst();
        int coins = cursor.getInt(0);
        cursor.close();
        return coins;
    }

    @Test
    public void winCreditsTheCappedScoreAndShowsTheSummary() throws Exception {
        // Win, 80 against 50. The second summary entry has only a question and coins, so the rows
        // must build without the answer fields.
        MultiPlayerEndActivity activity = start(random(80, 50).putExtra("responseArray",
                "[{\"question\":\"q\",\"your\":\"a\",\"opponent\":\"b\",\"right\":\"a\",\"coins\":\"10\"},{\"question\":\"r\",\"coins\":\"0\"}]"));
        assertEquals("You won!", text(activity, R.id.resultText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myCrown).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.endPopUpLayout).getVisibility());
        // Here and in the tie below the credit is half the score: 80 gives 40, 50 gives 25.
        assertEquals(40, activity.getEarnedCoins());
        // The earnings row is awaited rather than read once, since it may be written after setup.
        assertTrue(idleUntil(() -> multiplayerCoins() == 40));
        ViewGroup summary = activity.findViewById(R.id.summaryTable);
        assertEquals(2, summary.getChildCount());
        // Coin counts read "coin" in the singular even for 10.
        assertEquals("10 coin", ((TextView) summary.getChildAt(0).findViewById(R.id.coins)).getText().toString());
        assertEquals("0 coin", ((TextView) summary.getChildAt(1).findViewById(R.id.coins)).getText().toString());
        assertEquals("Opponent : ", ((TextView) summary.getChildAt(0).findViewById(R.id.word2)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rematchLayout).getVisibility());
    }

    @Test
    public void lossCreditsNothingAndATieCreditsLikeAWin() throws Exception {
        // Loss, 30 against 50, in a spellathon game: the opponent's crown and the bottom layout
        // show and nothing is credited.
        MultiPlayerEndActivity activity = start(random(30, 50).putExtra("gameType", "spellathon"));
        assertEquals("You lose!", text(activity, R.id.resultText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerCrown).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(0, activity.getEarnedCoins());

        // Tie on a second screen, 50 against 50: it credits 25, and the table sum is exactly 25
        // because the loss above wrote no row.
        activity = start(random(50, 50));
        assertEquals("It's a tie!", text(activity, R.id.resultText));
        assertEquals(25, activity.getEarnedCoins());
        assertTrue(idleUntil(() -> multiplayerCoins() == 25));
    }

    @Test
    public void nextGameAndRematchCheckTheTickets() throws Exception {
        MultiPlayerEndActivity activity = start(random(30, 50));
        // The ticket count arrives after setup, so it is awaited; the rematch entry reads 1.
        assertTrue(idleUntil(() -> activity.availableTickets == 5));
        assertEquals("1", text(activity, R.id.reMatchEntry));
        // The suggested opponents open as cards, and a card's play comes back as a broadcast.
        ViewGroup opponents = activity.findViewById(R.id.opponentListLayout);
        // The suggested opponents fill in after setup, so the test waits for both cards.
        assertTrue(idleUntil(() -> opponents.getChildCount() == 2));
        opponents.getChildAt(0).findViewById(R.id.rowImage).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // opened after it.
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPlayerDetailsActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("end", cards.getStringExtra("callFrom"));
        // Both suggestions are saved under a key built from the caller "end" and the game type.
        assertEquals(2, ((java.util.List<?>) CAUtility.getObject(context, "opponentRecentList_end_quizathon")).size());
        // sendBroadcastSync delivers on this thread at once, so the play request is handled before
        // the next check.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(MultiPlayerEndActivity.PLAY_OPPONENT).putExtra("helloCode", "FR1"));
        assertEquals("FR1", shadowOf(activity).getNextStartedActivity().getStringExtra("toHelloCode"));

        // Next game: a new random match that carries the two won tickets along.
        activity.findViewById(R.id.opponentBottomLayout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiPlayerInitiateActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isRandom", false));
        assertEquals(2, started.getIntExtra("wonTicket", 0));

        // Rematch with the random opponent: the same opponent OP1 and game id g1 are passed on,
        // with isRandomOpponent set.
        activity.findViewById(R.id.rematchLayout).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("isRandomOpponent", false));
        assertEquals("OP1", started.getStringExtra("toHelloCode"));
        assertEquals("g1", started.getStringExtra("id"));

        // After setTicketValue(true, 0, 2, 1), the next-game tap is refused: a toast asks for
        // tickets, the buy-ticket item shows and no screen opens.
        activity.setTicketValue(true, 0, 2, 1);
        activity.findViewById(R.id.opponentBottomLayout).performClick();
        assertEquals("Not enough tickets, Please buy more tickets", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.buyGameTicket.isVisible());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theirTurnRemindsThenShowsTheRealResult() throws Exception {
        // Challenge 77 from ME1 to FR1 has only the sender's score of 40, so the friend has not
        // played yet.
        server.stored("multiplayerChallenges").put("77", new JSONObject().put("from", "ME1").put("to", "FR1").put("gameType", "quizathon")
                .put("content_id", "q1").put("createdAt", "2026-12-15 10:00:00").put("fromScore", "40"));
        MultiPlayerEndActivity activity = start(new Intent().putExtra("myCoins", 40L).putExtra("gameType", "quizathon")
                .putExtra("status", "pending_opponent").putExtra("isFriendChallenge", true).putExtra("challengeId", "77")
                .putExtra("toHelloCode", "FR1"));
        assertEquals("Their turn!", text(activity, R.id.resultText));
        assertEquals(View.VISIBLE, activity.remindButton.getVisibility());
        // With no opponent score, the reminder shares a link: the started intent is a chooser
        // wrapping an ACTION_SEND. Its text, once URI-decoded, holds the game type, the challenge
        // id and the sender code.
        activity.remindButton.performClick();
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(android.net.Uri.decode(shared.getStringExtra(Intent.EXTRA_TEXT)).contains("/quizathon/77/ME1"));

        // Once the server holds the friend's 30, a second tap shows the final result instead of
        // sharing. 40 against 30 is a win, yet this path credits no multiplayer coins.
        server.stored("multiplayerChallenges").getJSONObject("77").put("toScore", "30");
        activity.remindButton.performClick();
        assertTrue(idleUntil(() -> text(activity, R.id.resultText).equals("You won!")));
        assertEquals("30", text(activity, R.id.resultPlayerCoins));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rematchLayout).getVisibility());
        assertEquals(0, multiplayerCoins());

        // A friend's rematch goes through the rematch link.
        activity.findViewById(R.id.rematchLayout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewDeeplinkUtility.class.getName(), started.getComponent().getClassName());
        assertEquals("https://game.example/multiplayer/quizathon/rematch/FR1", started.getStringExtra("url"));
    }

    @Test
    public void homeworkBonusIsCreditedOnce() throws Exception {
        // Today's homework has one task with 10 bonus coins, which the first win marks completed.
        Preferences.put(context, "DAILY_HOMEWORK", "{\"HomeWorkId\":\"hw1\",\"HW\":[{\"taskType\":\"45\",\"taskNumber\":1,"
                + "\"taskCompleted\":false,\"bonusCoins\":10}]}");
        start(random(80, 50));
        assertTrue(idleUntil(() -> Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", "0").equals("10")));
        assertTrue(new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "")).getJSONArray("HW").getJSONObject(0).getBoolean("taskCompleted"));
        // A second win credits its 40 again, making 80 in the table, but the bonus stays at 10
        // because the task is already completed.
        start(random(80, 50));
        assertTrue(idleUntil(() -> multiplayerCoins() == 80));
        assertEquals("10", Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", "0"));
    }
}
