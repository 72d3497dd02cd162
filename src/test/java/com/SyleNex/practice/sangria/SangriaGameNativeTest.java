/*
 * Robolectric tests of the Sangria word game activity, drawn with native graphics and real draw
 * traversals so that its timed animations advance only as the clock moves. The static helpers set
 * up data the way a course download would: `saveWords` stores a lesson's question words through
 * `SangriaContent`, and `addLessons` inserts lesson rows that carry the per-question coins. `play`
 * clicks play and waits for the first question, and `option` finds the right or wrong button from
 * the game's `correctOption`. The tests cover a practice round with a right answer and a timeout,
 * quitting during the wait after an answer, a homework lesson that pays coins, records the task
 * and adds a bonus, rounds with no words, and the feedback text that compares a score with the
 * best.
 */
package com.SyleNex.practice.sangria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed 411x891 dp xxhdpi screen gives the game's layout and animations the same sizes on each
 * run.
 */
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SangriaGameNativeTest extends CATestCase {

    /**
     * Frames are drawn as on a device, as the clock goes on, so that the tea falls in its time.
     */
    @Before
    public void drawFramesInTime() {
        // With the choreographer paused, frame callbacks wait for the looper clock to reach their
        // time instead of running at once, so the tea falls at its real pace.
        ShadowChoreographer.setPaused(true);
        // Real draw traversals make views go through their drawing pass, which the drawn
        // animations rely on.
        ShadowView.setUseRealDrawTraversals(true);
    }

    /**
     * Real draw traversals are a setting of the whole sandbox: later tests get the default back.
     */
    @After
    public void drawFramesAsUsual() {
        ShadowView.setUseRealDrawTraversals(false);
    }

    /**
     * The wrong options are derived from the right answer, so all three differ; "puppy" gives "not
     * puppy" and "never puppy".
     */
    private static JSONObject word(String question, String right) throws Exception {
        return new JSONObject().put("question", question).put("rightAnswer", right)
                .put("worngAnswer1", "not " + right).put("worngAnswer2", "never " + right);
    }

    /**
     * Saves the lesson's words for the organization's course, as the course download does.
     */
    public static void saveWords(int lesson, int organization, JSONObject... words) throws Exception {
        // The words go under "SangriaWords" in an object that names the lesson as "Level"; the
        // organization is passed separately.
        SangriaContent.update(new JSONObject().put("Level", lesson).put("SangriaWords", new JSONArray(words)), organization);
    }

    /**
     * Adds lessons 1..count of course 0 of the organization, each right answer worth the coins.
     */
    public static void addLessons(Context context, int organization, int count, int coins) {
        // Lessons are numbered from 1 up to `count` inclusive, all in course 0.
        for (int i = 1; i <= count; i++) {
            ContentValues lesson = new ContentValues();
            lesson.put("lesson_number", i);
            lesson.put("course_id", 0);
            lesson.put("organization", organization);
            lesson.put("per_question_coins", coins);
            // Rows are inserted straight into the lesson table, bypassing any download code.
            new DatabaseInterface(context).getWritableDatabase().insert(Lesson.TABLE_NAME, null, lesson);
        }
    }

    private static TextView text(SangriaGameNative game, int id) {
        return game.findViewById(id);
    }

    /**
     * Clicks play and waits for the kettle and the glass, until the first question shows.
     */
    private static void play(SangriaGameNative game) throws Exception {
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        // The first question counts as index 1, and its text being non-empty shows the
        // kettle-and-glass intro has finished; the intro can take up to 15.
        assertTrue(idleUntil(() -> game.questionIndex == 1 && text(game, R.id.questionText).length() > 0, 15));
    }

    private static Button option(SangriaGameNative game, boolean right) {
        // `correctOption == 1` means option1 is right. For example, with `correctOption` 2 and
        // `right` false, the comparison is false == false, so the wrong answer is option1.
        boolean first = (game.correctOption == 1) == right;
        return game.findViewById(first ? R.id.option1 : R.id.option2);
    }

    @Test
    public void practiceRoundIsAnsweredTimedOutAndEnds() throws Exception {
        saveWords(1, 0, word("A young dog", "puppy"));
        saveWords(2, 0, word("A baby cat", "kitten"));
        List<Intent> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("ACTION_REFRESH_LIST"));
        // Started without extras, the activity runs as practice, `gameType` 1.
        SangriaGameNative game = Robolectric.buildActivity(SangriaGameNative.class).setup().get();
        assertEquals(1, game.gameType);
        play(game);
        // The question order is not fixed, so the second question is worked out from whichever
        // came first.
        String first = text(game, R.id.questionText).getText().toString();

        option(game, true).performClick();
        // In practice each right answer is worth one coin.
        assertEquals(1, game.getEarnedCoins());
        assertTrue(idleUntil(() -> game.questionIndex == 2, 5));
        String second = first.equals("A young dog") ? "A baby cat" : "A young dog";
        assertEquals(second, text(game, R.id.questionText).getText().toString());
        // The tea runs out: the answer card shows the question with its right answer.
        View answerCard = game.findViewById(R.id.answerLayout);
        // No option is clicked, so the test waits up to 12 for the timer to show the answer card.
        assertTrue(idleUntil(() -> answerCard.getVisibility() == View.VISIBLE, 12));
        assertEquals(second, text(game, R.id.questionInAnswerLayout).getText().toString());
        assertEquals(second.equals("A baby cat") ? "kitten" : "puppy", text(game, R.id.answerInAnswerLayout).getText().toString());
        assertEquals("a timeout is a miss", 1, game.getFailedToEarnedCoins());

        game.findViewById(R.id.continueInAnswerLayout).performClick();
        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 5));
        assertEquals(game.getString(R.string.sangriaWinMessage), text(game, R.id.endpopupText).getText().toString());
        // By the end, exactly one list-refresh broadcast has been sent locally.
        assertEquals(1, refreshes.size());
        // Practice has no next lesson: next closes the game instead of opening task -1.
        idleUntil(() -> game.findViewById(R.id.playNextChallenge).isEnabled(), 5);
        game.findViewById(R.id.playNextChallenge).performClick();
        assertTrue(game.isFinishing());
        // No activity is started, so no task is opened for a lesson number of -1.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void quittingRightAfterACorrectAnswerStartsNoNextQuestion() throws Exception {
        saveWords(1, 0, word("A young dog", "puppy"));
        saveWords(2, 0, word("A baby cat", "kitten"));
        // The controller is kept so the activity can be torn down in the middle of the game.
        ActivityController<SangriaGameNative> controller = Robolectric.buildActivity(SangriaGameNative.class).setup();
        SangriaGameNative game = controller.get();
        play(game);
        option(game, true).performClick();
        // The activity is destroyed while the step to the next question is still pending after the
        // right answer.
        controller.pause().stop().destroy();
        // The real sleep lets any timer thread fire, and idling the main looper then runs anything
        // it posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, game.questionIndex);
        // After teardown the question index is unchanged and the animation timer is cleared.
        assertNull(game.animationTimer);
    }

    @Test
    public void lessonTaskPaysCoinsRecordsTheTaskAndGivesTheHomeworkBonus() throws Exception {
        // The main course's lessons, and the signed-in organization's, whose lessons set the coins.
        addLessons(context, 0, 3, 1);
        // The signed-in organization's lessons pay 3 coins a question against the main course's 1,
        // and the assertions below show the 3 applies.
        addLessons(context, ORGANIZATION_ID, 3, 3);
        // Lesson 2 gets two words, so the task is out of 2 × 3 = 6 coins.
        saveWords(2, 0, word("Opposite of hot", "cold"), word("Opposite of big", "small"));
        // The first entry is this task's; the other one's pass percent must not count.
        JSONArray homework = new JSONArray()
                .put(new JSONObject().put("taskType", "1").put("taskNumber", 2).put("passingPercent", "50").put("taskCompleted", false).put("bonusCoins", 5))
                .put(new JSONObject().put("taskType", "2").put("taskNumber", 2).put("passingPercent", "100").put("taskCompleted", false).put("bonusCoins", 9));
        // Homework is kept in preferences as a JSON string, with the homework id at the top and
        // one entry per task under "HW".
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HomeWorkId", "h1").put("HW", homework).toString());
        // `TASK_NUMBER` marks this as a lesson task for lesson 2; the intent carries no homework
        // flag.
        Intent intent = new Intent(context, SangriaGameNative.class).putExtra("TASK_NUMBER", 2).putExtra("organization", 0);
        SangriaGameNative game = Robolectric.buildActivity(SangriaGameNative.class, intent).setup().get();
        assertTrue(game.isHomeWork());
        // The start popup shows the lesson's total, 6 coins.
        assertEquals(game.getString(R.string.coins_game_last_score_0, 6), text(game, R.id.startScoreText).getText().toString());
        play(game);

        option(game, true).performClick();
        // The right answer earns the signed-in organization's 3 coins.
        assertEquals(3, game.getEarnedCoins());
        assertTrue(idleUntil(() -> game.questionIndex == 2, 5));
        option(game, false).performClick();
        // The wrong answer loses that question's 3 coins and brings up the answer card.
        assertEquals(3, game.getFailedToEarnedCoins());
        View answerCard = game.findViewById(R.id.answerLayout);
        assertTrue(idleUntil(() -> answerCard.getVisibility() == View.VISIBLE, 5));
        game.findViewById(R.id.continueInAnswerLayout).performClick();

        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 8));
        // The lesson task's key is "S-" followed by the lesson number.
        assertTrue(new DailyTask(context).isTaskCompleted("S-2"));
        assertEquals(3, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_SANGRIA, 2));
        // A score of 3 out of 6 is exactly 50%, which meets the first entry's pass percent of
        // "50", so its 5 bonus coins are stored under homework id "h1"; the other entry's 100
        // doesn't apply.
        assertEquals(5, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS, 2, "h1"));
        // The bonus earned is also kept in preferences as a string.
        assertEquals("5", Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", ""));
        JSONObject entry = new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "")).getJSONArray("HW").getJSONObject(0);
        assertTrue(entry.getBoolean("taskCompleted"));
        // The end popup shows the bonus as "5 Coins".
        assertEquals("5 Coins", text(game, R.id.bonus_score).getText().toString());

        // Next: the spelling bee of the same lesson, through the task launcher.
        game.findViewById(R.id.playNextChallenge).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(TaskLauncher.class.getName(), next.getComponent().getClassName());
        // The next task goes through the task launcher as task type 2 for the same lesson 2 and
        // organization 0.
        assertEquals(2, next.getIntExtra("TASK_TYPE", -1));
        assertEquals(2, next.getIntExtra("TASK_NUMBER", -1));
        assertEquals(0, next.getIntExtra("organization", -1));
    }

    @Test
    public void roundsWithoutWords() throws Exception {
        Intent lesson = new Intent(context, SangriaGameNative.class).putExtra("TASK_NUMBER", 4);
        // Lesson 4 has neither words nor lesson rows, so the lesson activity closes during
        // `setup()`.
        assertTrue("no words saved: the lesson closes", Robolectric.buildActivity(SangriaGameNative.class, lesson).setup().get().isFinishing());

        // A practice round with no saved words still starts, but goes straight to the end popup.
        SangriaGameNative game = Robolectric.buildActivity(SangriaGameNative.class).setup().get();
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 10));
        // No question was ever shown, so the index stays 0.
        assertEquals(0, game.questionIndex);
    }

    @Test
    public void feedbackComparesWithTheBestScore() {
        SangriaGameNative game = Robolectric.buildActivity(SangriaGameNative.class).setup().get();
        // A best of -1 counts as a first play, and gets the first-score text with the score 6.
        assertEquals(game.getString(R.string.coins_first_score_30_to_89, 6), game.getScoreFeedback(6, 3, -1));
        // Against a best of 4, the score of 6 is higher by 6 - 4 = 2.
        assertEquals(game.getString(R.string.coins_scored_higher, 2), game.getScoreFeedback(6, 3, 4));
        // When the score equals the best, a second argument of 0 picks the max-score wording; 3
        // picks the plain equal wording.
        assertEquals(game.getString(R.string.coins_scored_equal_max), game.getScoreFeedback(6, 0, 6));
        assertEquals(game.getString(R.string.coins_scored_equal), game.getScoreFeedback(6, 3, 6));
        assertEquals(game.getString(R.string.coins_scored_lower), game.getScoreFeedback(3, 6, 6));
    }
}
