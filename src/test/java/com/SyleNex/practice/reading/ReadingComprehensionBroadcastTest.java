/*
 * Plays a reading quiz that arrives as a message, given as JSON in the conv_data extra with a
 * passage, per-question coins and three questions. It checks the passage, pausing, per-question
 * scoring, the earnings row recorded for the message id and the end table. The answer helper of
 * the level-based reading test is reused to wait for a question and tap a right or wrong option. A
 * second test shows that the screen closes when started without a message.
 */
package com.SyleNex.practice.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Runs on a 411 by 891 dp screen at xxhdpi density.
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReadingComprehensionBroadcastTest extends CATestCase {

    @Test
    public void messageRoundEarnsTheMessagesCoins() throws Exception {
        JSONArray questions = new JSONArray();
        // Each question has one right answer and the same two wrong ones.
        for (String[] q : new String[][]{{"Who runs the shop?", "Ramesh"}, {"What does it sell?", "Books"}, {"When does it close?", "At nine"}}) {
            questions.put(new JSONObject().put("question", q[0]).put("rightAnswer", q[1]).put("wrongAnswer1", "Nobody").put("wrongAnswer2", "Never"));
        }
        // Every right answer is worth the message's 50 coins, so three questions give a table
        // maximum of 150.
        String message = new JSONObject().put("equivalentCoins", 50).put("RCText", "Ramesh runs a book shop. It closes at nine.").put("Questions", questions).toString();
        Intent intent = new Intent(context, ReadingComprehensionBroadcast.class).putExtra("conv_data", message).putExtra("msg_id", "m2");
        ReadingComprehensionBroadcast game = Robolectric.buildActivity(ReadingComprehensionBroadcast.class, intent).setup().get();
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        assertEquals("Ramesh runs a book shop. It closes at nine.", ((TextView) game.findViewById(R.id.rcText)).getText().toString());
        // A pause before any question is open resumes with no countdown.
        game.findViewById(R.id.pauseButton).performClick();
        game.findViewById(R.id.resumeButton).performClick();
        assertTrue(idleUntil(() -> game.findViewById(R.id.pausedScreen).getVisibility() != View.VISIBLE));
        // The pause and resume before any question leave no timer made.
        assertNull(game.gameTimer);

        game.findViewById(R.id.question1).performClick();
        // One right answer adds the whole 50 at once.
        ReadingComprehensionTest.answer(game, "Who runs the shop?", "Ramesh", true);
        assertEquals("50", ((TextView) game.findViewById(R.id.scoreText)).getText().toString());
        // The second question's time runs out; the third is answered wrong.
        TextView question = game.findViewById(R.id.questionText);
        // The second question is never answered, so the test waits, with a limit of 30, for its
        // time to run out and the third to show.
        assertTrue(idleUntil(() -> "When does it close?".equals(question.getText().toString()), 30));
        ReadingComprehensionTest.answer(game, "When does it close?", "At nine", false);
        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 15));
        // Only the first answer earned, so 50 coins are recorded against message id m2.
        assertEquals(50, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.QUIZ_RESPONSE_READING_COMP, 0, "m2"));
        // The table's maximum counts every question's coins, the timed-out one too.
        assertEquals("150 coins", ((TextView) game.findViewById(R.id.max_score)).getText().toString());
    }

    @Test
    public void withoutAMessageTheScreenCloses() {
        // Built with no extras, the screen finishes during setup.
        ReadingComprehensionBroadcast game = Robolectric.buildActivity(ReadingComprehensionBroadcast.class).setup().get();
        assertTrue(game.isFinishing());
    }
}
