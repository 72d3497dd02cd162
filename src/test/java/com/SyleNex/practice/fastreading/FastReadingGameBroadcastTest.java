/*
 * Plays the broadcast fast-reading game from a conversation message and checks the coins it
 * awards. message() builds the payload: one passage whose three questions each have a right and a
 * wrong answer, worth 50 equivalentCoins. The test launches with that payload and a message id and
 * title, checks that one 'loaded' event was logged, answers two questions right and one wrong, and
 * then checks the completion listener, the stored earning and the end score table. The completion
 * listener is static, so it is reset after each test.
 */
package com.SyleNex.practice.fastreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The qualifiers fix screen size and density for the layouts this test reads.
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FastReadingGameBroadcastTest extends CATestCase {

    static String message() throws Exception {
        JSONArray questions = new JSONArray()
                .put(new JSONObject().put("question", "Who sells tea?").put("rightAnswer", "Asha").put("wrongAnswer1", "Kiran"))
                .put(new JSONObject().put("question", "Where is the stall?").put("rightAnswer", "At the station").put("wrongAnswer1", "At the bank"))
                .put(new JSONObject().put("question", "When does it open?").put("rightAnswer", "At five").put("wrongAnswer1", "At eight"));
        JSONObject passage = new JSONObject().put("RCText", "Asha sells tea at the station. Her stall opens at five.").put("Questions", questions);
        // 50 coins per question is consistent with the later checks: three questions give the 150
        // maximum, and two right answers give the 100 won.
        return new JSONObject().put("equivalentCoins", 50).put("data", new JSONArray().put(passage)).toString();
    }

    @After
    public void forgetListener() {
        // The listener is static, so clearing it keeps it from reaching other tests.
        CoinsAnimationActivity.setOnGameCompletedListener(null);
    }

    private static View option(FastReadingGameBroadcast game, boolean right) {
        // Picks option1 when its correctness matches right; for example, with correctOptionIndex 2
        // and right false, (false == false) is true and option1, the wrong one, is returned.
        boolean first = (game.correctOptionIndex == 1) == right;
        return game.findViewById(first ? R.id.option1Text : R.id.option2Text);
    }

    @Test
    public void messageGameEarnsTheMessagesCoinsAndTellsTheListener() throws Exception {
        final Object[] completed = new Object[2];
        CoinsAnimationActivity.setOnGameCompletedListener((coins, messageId) -> {
            completed[0] = coins;
            completed[1] = messageId;
        });
        Preferences.put(context, "USER_READING_SPEED_WMP", 230);
        Intent intent = new Intent(context, FastReadingGameBroadcast.class).putExtra("conv_data", message())
                .putExtra("msg_id", "m1").putExtra("msg_title", "Tea time");
        FastReadingGameBroadcast game = Robolectric.buildActivity(FastReadingGameBroadcast.class, intent).setup().get();
        assertEquals("Tea time", ((TextView) game.findViewById(R.id.broadcastTitle)).getText().toString());
        // Loading the game logs exactly one AppEvent row with action 'loaded'.
        Cursor events = new DatabaseInterface(context).getReadableDatabase().query(AppEvent.TABLE_NAME, null, "action='loaded'", null, null, null, null);
        assertEquals(1, events.getCount());
        events.close();

        game.findViewById(R.id.playButtonInStartPopup).performClick();
        View questions = game.findViewById(R.id.questionContainer);
        // The questions appear only after the passage has been shown, so this wait allows up to
        // 30.
        assertTrue(idleUntil(() -> questions.getVisibility() == View.VISIBLE, 30));
        TextView question = game.findViewById(R.id.questionText);
        option(game, true).performClick();
        assertTrue(idleUntil(() -> "Where is the stall?".equals(question.getText().toString())));
        option(game, true).performClick();
        assertTrue(idleUntil(() -> "When does it open?".equals(question.getText().toString())));
        option(game, false).performClick();
        // completed is filled by the listener, which runs only when the game ends, after the third
        // answer.
        assertTrue(idleUntil(() -> completed[0] != null, 20));
        assertEquals(100, completed[0]);
        assertEquals("m1", completed[1]);
        // The 100 coins are also stored as an earning under QUIZ_RESPONSE_SPEED_READING for the
        // message id m1.
        assertEquals(100, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.QUIZ_RESPONSE_SPEED_READING, 0, "m1"));

        // The coin animation's end score table shows the game's numbers.
        View table = game.findViewById(R.id.endScoreTable);
        assertTrue(idleUntil(() -> table.getVisibility() == View.VISIBLE, 20));
        // Three more seconds on the main looper let the score animation settle before its texts
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // These read: a maximum of 3 × 50 = 150, a current score of 100, a last best of 0, an
        // improvement of 100 − 0 = 100, and the won text built from "100".
        assertEquals("150 coins", ((TextView) game.findViewById(R.id.max_score)).getText().toString());
        assertEquals("100 coins", ((TextView) game.findViewById(R.id.current_score)).getText().toString());
        assertEquals(game.getString(R.string.coins_last_best_prefix) + "0 coins", ((TextView) game.findViewById(R.id.last_best_score)).getText().toString());
        assertEquals("100 coins", ((TextView) game.findViewById(R.id.improved_score)).getText().toString());
        assertEquals(game.getString(R.string.conversation_count_coins_won, "100"), ((TextView) game.findViewById(R.id.totalCoinsWinText)).getText().toString());
    }
}
