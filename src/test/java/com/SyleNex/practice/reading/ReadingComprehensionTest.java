/*
 * Plays the level-based reading comprehension game and checks the passage, pausing, per-answer
 * scoring and the end text. It also checks the coins recorded against an earlier best and the
 * daily task mark. start opens a level in a given mode and taps play. The answer helper, shared
 * with the message version of the game, waits until a question and its enabled options show, taps
 * a right or wrong option, then waits for the next question or the end popup.
 */
package com.SyleNex.practice.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReadingComprehensionTest extends CATestCase {

    /**
     * Returns the first of the three buttons whose text equals the given text when right is true,
     * or differs from it when right is false, which picks a wrong option. Returns null if none
     * fits, for example before the options are filled.
     */
    private static Button option(android.app.Activity game, String text, boolean right) {
        for (int id : new int[]{R.id.option1, R.id.option2, R.id.option3}) {
            Button option = game.findViewById(id);
            if (option.getText().toString().equals(text) == right) {
                return option;
            }
        }
        return null;
    }

    /**
     * Answers the question that shows once its options are up, and waits until it is taken away.
     */
    static void answer(android.app.Activity game, String question, String rightAnswer, boolean right) throws Exception {
        TextView questionText = game.findViewById(R.id.questionText);
        // The options can be filled or enabled after the question text changes, so both are
        // awaited before tapping.
        assertTrue(idleUntil(() -> question.equals(questionText.getText().toString()) && option(game, rightAnswer, true) != null
                && option(game, rightAnswer, true).isEnabled()));
        option(game, rightAnswer, right).performClick();
        // On the last question the text may stay the same, so the end popup showing also ends the
        // wait.
        assertTrue(idleUntil(() -> !question.equals(questionText.getText().toString())
                || game.findViewById(R.id.endPopUpLayout).getVisibility() == View.VISIBLE, 15));
    }

    /**
     * rcNumber selects the level and isPracticeGame the mode.
     */
    private ReadingComprehension start(int level, int mode) {
        Intent intent = new Intent(context, ReadingComprehension.class).putExtra("rcNumber", level).putExtra("isPracticeGame", mode);
        ReadingComprehension game = Robolectric.buildActivity(ReadingComprehension.class, intent).setup().get();
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        return game;
    }

    @Test
    public void levelIsReadQuestionsAnsweredAndScored() throws Exception {
        // Records an earlier result of 1 for level 1, so the coins won later count only what goes
        // beyond it.
        new DatabaseInterface(context).updateUserCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_RC, 1, 1);
        ReadingComprehension game = start(1, 1);
        TextView passage = game.findViewById(R.id.rcText);
        assertTrue(passage.getText().toString().startsWith("Sunita wants to learn to swim."));

        game.findViewById(R.id.pauseButton).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.pausedScreen).getVisibility());
        game.findViewById(R.id.resumeButton).performClick();
        assertTrue(idleUntil(() -> game.findViewById(R.id.pausedScreen).getVisibility() != View.VISIBLE));

        game.findViewById(R.id.question1).performClick();
        // Right, wrong, right: two coins at one per right answer.
        answer(game, "What does Sunita want to learn?", "To swim", true);
        assertEquals("1", ((TextView) game.findViewById(R.id.scoreText)).getText().toString());
        answer(game, "Who takes her to the pool?", "Her father", false);
        answer(game, "What will she do next month?", "Swim in a race", true);

        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 15));
        // The end text says 2 coins were won, 1 more than the earlier best.
        assertEquals(game.getString(R.string.coins_won, 2) + "\n" + game.getString(R.string.coins_scored_higher, 1),
                ((TextView) game.findViewById(R.id.endpopupText)).getText().toString());
        assertEquals(2, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_RC, 1));
        // The one wrong answer is the coin failed to earn.
        assertEquals(1, game.getFailedToEarnedCoins());
        // The coins won are those beyond the earlier best of 1.
        TextView coinsWon = game.findViewById(R.id.totalCoinsWinText);
        assertTrue(idleUntil(() -> game.getString(R.string.conversation_count_coins_won, "1").equals(coinsWon.getText().toString())));
        // Finishing the level marks its daily task LRC-1.
        assertTrue(new DailyTask(context).isTaskCompleted("LRC-1"));
    }

    @Test
    public void unlimitedModeCountsOneCoinPerAnswer() throws Exception {
        // A lesson row for level 2 of this organization sets 5 coins per question.
        ContentValues lesson = new ContentValues();
        lesson.put("lesson_number", 2);
        lesson.put("course_id", 0);
        lesson.put("organization", ORGANIZATION_ID);
        lesson.put("per_question_coins", 5);
        new DatabaseInterface(context).getWritableDatabase().insert(Lesson.TABLE_NAME, null, lesson);
        // Mode 0 still scores one coin per right answer, not the row's 5.
        ReadingComprehension game = start(2, 0);
        game.findViewById(R.id.question1).performClick();
        answer(game, "Where is the garden?", "On the roof", true);
        assertEquals("1", ((TextView) game.findViewById(R.id.scoreText)).getText().toString());
        assertEquals(1, game.getEarnedCoins());
    }
}
