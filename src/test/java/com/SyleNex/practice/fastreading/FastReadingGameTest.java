/*
 * Plays the older fast-reading activity under Robolectric: one test runs a seeded level from start
 * to end, and the other calls the score feedback method directly. The full-level test seeds three
 * things: a reading speed, a lesson row worth 3 coins per question and an earlier best of 1 coin.
 * It then answers one question right and one wrong, and lets the third run out of time, advancing
 * the main looper by hand between steps. Its assertions cover the earned and missed coins, the end
 * popup text, the stored earning, the daily task, the coin stack and the replay intent.
 */
package com.SyleNex.practice.fastreading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FastReadingGameTest extends CATestCase {

    /**
     * Runs every task posted to the main looper that falls due within the given milliseconds;
     * delayed work such as question timers runs only when the test moves this clock forward.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the option view for a right or wrong answer, read from the game's correctOption
     * field; for example, correctOption 2 with right true gives (false == true), which is false,
     * so option2Text is returned.
     */
    private static TextView option(FastReadingGameOld game, boolean right) {
        boolean first = (game.correctOption == 1) == right;
        return game.findViewById(first ? R.id.option1Text : R.id.option2Text);
    }

    @Test
    public void levelIsReadAnsweredAndScored() throws Exception {
        // Seeded before the activity is built, because setup() runs onCreate straight away.
        Preferences.put(context, "USER_READING_SPEED_WMP", 240);
        // Lesson row for level 2 in the test organization; its per_question_coins of 3 is why a
        // correct answer below shows +3.
        ContentValues lesson = new ContentValues();
        lesson.put("lesson_number", 2);
        lesson.put("course_id", 0);
        lesson.put("organization", ORGANIZATION_ID);
        lesson.put("per_question_coins", 3);
        new DatabaseInterface(context).getWritableDatabase().insert(Lesson.TABLE_NAME, null, lesson);
        // Stores an earlier best of 1 coin for level 2; the end screen compares against it, so 3
        // earned against 1 gives the "higher by 2" line and 2 new coins in total.
        new DatabaseInterface(context).updateUserCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, 2, 1);
        Intent intent = new Intent(context, FastReadingGameOld.class).putExtra("fastReadingNumber", 2).putExtra("isPracticeGame", 0);
        // setup() takes the activity through create, start, resume and visible, so the start
        // popup's play button can be clicked at once.
        FastReadingGameOld game = Robolectric.buildActivity(FastReadingGameOld.class, intent).setup().get();
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        View questions = game.findViewById(R.id.questionContainer);
        // The passage is shown on timers before the questions, so the check polls with a limit of
        // 30 instead of the default.
        assertTrue(idleUntil(() -> questions.getVisibility() == View.VISIBLE, 30));
        TextView question = game.findViewById(R.id.questionText);
        assertEquals("Where does Meera work?", question.getText().toString());
        assertEquals("In a bank", option(game, true).getText().toString());

        option(game, true).performClick();
        // One correct answer at 3 coins per question.
        assertEquals(3, game.getEarnedCoins());
        assertEquals("+3", ((TextView) game.findViewById(R.id.coinImage)).getText().toString());
        // The next question appears only after posted work runs, so the check polls instead of
        // reading the text at once.
        assertTrue(idleUntil(() -> "How does she go to work?".equals(question.getText().toString())));
        option(game, false).performClick();
        assertTrue(idleUntil(() -> "What does she read on the train?".equals(question.getText().toString())));
        // The third question times out, which counts as a miss; then the level ends.
        idle(11000);
        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 20));
        // Each missed question adds its 3 coins here: one wrong answer plus one time-out gives 2 ×
        // 3 = 6.
        assertEquals(6, game.getFailedToEarnedCoins());
        assertEquals(game.getString(R.string.coins_won, 3) + "\n" + game.getString(R.string.coins_scored_higher, 2),
                ((TextView) game.findViewById(R.id.endpopupText)).getText().toString());
        // The stored earning for level 2 rises from the earlier 1 to this run's 3.
        assertEquals(3, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, 2));
        // The coin stack drops the coins beyond the earlier best of 1.
        assertEquals(View.VISIBLE, game.findViewById(R.id.coinStack1).getVisibility());
        // Total won counts only the coins above the earlier best: 3 − 1 = 2.
        assertEquals(game.getString(R.string.conversation_count_coins_won, "2"), ((TextView) game.findViewById(R.id.totalCoinsWinText)).getText().toString());
        // The daily task key is "UFRG-" followed by the level number.
        assertTrue(new DailyTask(context).isTaskCompleted("UFRG-2"));
        assertEquals("level 2 is the last", View.INVISIBLE, game.findViewById(R.id.playNextChallenge).getVisibility());

        game.findViewById(R.id.playAgainButton).performClick();
        // Robolectric records the started intent instead of launching it, so the replay target and
        // level can be read back.
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(FastReadingGameOld.class.getName(), again.getComponent().getClassName());
        assertEquals(2, again.getIntExtra("fastReadingNumber", 0));
    }

    @Test
    public void feedbackComparesWithTheBestScore() {
        Intent intent = new Intent(context, FastReadingGameOld.class).putExtra("fastReadingNumber", 1).putExtra("isPracticeGame", 1);
        FastReadingGameOld game = Robolectric.buildActivity(FastReadingGameOld.class, intent).setup().get();
        // The outcome follows the first argument against the third: 5 against 2 is higher by 3, 2
        // against 2 is equal, and 1 against 2 is lower; a third argument of -1 gives the
        // first-score message, here the 90-to-100 band with 6.
        assertEquals(game.getString(R.string.coins_scored_higher, 3), game.getScoreFeedback(5, 1, 2));
        assertEquals(game.getString(R.string.coins_scored_equal), game.getScoreFeedback(2, 4, 2));
        assertEquals(game.getString(R.string.coins_scored_lower), game.getScoreFeedback(1, 5, 2));
        assertEquals(game.getString(R.string.coins_first_score_90_to_100, 6), game.getScoreFeedback(6, 0, -1));
    }
}
