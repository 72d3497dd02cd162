/*
 * Robolectric tests of the JumbleBeeNative spelling game, where flowers show a word's letters and
 * the hive shows the word once it is spelled or missed. Each test saves words through TacoContent
 * and, where needed, lesson tasks and a homework entry, then builds the activity. It presses play
 * and taps flowers in the word's order with the helpers, and waits with idleUntil for coins, the
 * end popup, stored earnings or the server's userWords record. The play, tap, spell and hive
 * helpers read the activity's fields directly, so they need the game screen set up and a question
 * active. Frames are drawn while the clock runs, set in the @Before method and undone in the
 * @After method.
 */
package com.SyleNex.practice.taco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.sangria.SangriaGameNativeTest;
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

@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumbleBeeNativeTest extends CATestCase {

    /**
     * Key under which the first test reads the server's userWords store and the earnings queries
     * read coins.
     */
    private static final String USER = "member@acme.example";

    /**
     * Frames are drawn as on a device, as the clock goes on, so that the bees fly in their time.
     */
    @Before
    public void drawFramesInTime() {
        ShadowChoreographer.setPaused(true);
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
     * The words string holds a word and its clue split by "^": "tiger^a big cat" gives the word
     * "tiger" with the clue "a big cat", as the first test's question text check shows.
     * Organization 0 is the main course's content.
     */
    private static void saveWords(int lesson, int organization, String words) throws Exception {
        TacoContent.update(new JSONObject().put("Level", lesson).put("SpellathonWords", words), organization);
    }

    private static void play(JumbleBeeNative game) throws Exception {
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        // Waits up to 5 for the game screen to show with a question active; tap and spell rely on
        // both, so the test fails here if they never hold.
        assertTrue(idleUntil(() -> game.gameScreenLayout.getVisibility() == View.VISIBLE && game.questionActive, 5));
    }

    /**
     * Touches the enabled flower that shows the letter, as a finger does.
     */
    private static void tap(JumbleBeeNative game, char letter) {
        // Each child of flowersLayout is a RelativeLayout whose second child is the TextView that
        // shows the letter.
        for (int i = 0; i < game.letterCount; i++) {
            TextView flower = (TextView) ((RelativeLayout) game.flowersLayout.getChildAt(i)).getChildAt(1);
            // Only enabled flowers match, so a letter that occurs twice in a word can be found on
            // another flower once the first one is disabled.
            if (flower.isEnabled() && flower.getText().charAt(0) == letter) {
                // Only a down event at 0,0 is sent, with no up event; the tests depend on the
                // flower reacting to the press alone.
                flower.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                return;
            }
        }
        // Reached when no enabled flower shows the letter, for example when a word has more of one
        // letter than the flowers offer.
        throw new AssertionError("No flower shows " + letter);
    }

    private static void spell(JumbleBeeNative game) {
        String word = game.currentWord;
        // Spaces are removed first, since flowers carry only letters: "ice cream" is tapped as i,
        // c, e, c, r, e, a, m.
        for (char letter : word.replace(" ", "").toCharArray()) {
            tap(game, letter);
        }
    }

    /**
     * Returns the letters that the hive's cells show.
     */
    private static String hive(JumbleBeeNative game) {
        StringBuilder letters = new StringBuilder();
        // Both hexagon rows are read in order and joined, so a word split across the rows reads
        // back whole, such as "tiger".
        for (LinearLayout row : new LinearLayout[]{game.hexagonLayer1, game.hexagonLayer2}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                letters.append(((TextView) row.getChildAt(i)).getText());
            }
        }
        return letters.toString();
    }

    @Test
    public void practiceRoundIsSpelledMissedAndEnds() throws Exception {
        // Two words in lesson 1 of the main course; the order they are asked in is not fixed, so
        // the test reads currentWord and picks the matching clue.
        saveWords(1, 0, "tiger^a big cat");
        saveWords(2, 0, "lion^king of beasts");
        ActivityController<JumbleBeeNative> controller = Robolectric.buildActivity(JumbleBeeNative.class).setup();
        JumbleBeeNative game = controller.get();
        // Built with no extras, the game starts in practice mode.
        assertEquals(1, game.practiceMode);
        play(game);
        String first = game.currentWord;
        assertEquals(first.equals("tiger") ? "a big cat" : "king of beasts", game.questionText.getText().toString());

        spell(game);
        // In practice one correctly spelled word earns 1 coin.
        assertTrue(idleUntil(() -> game.getEarnedCoins() == 1, 5));
        assertEquals(first, hive(game));
        // After the first word the game moves to question index 1 and makes it active.
        assertTrue(idleUntil(() -> game.questionIndex == 1 && game.questionActive, 5));
        String second = game.currentWord;
        assertFalse(first.equals(second));

        // A wrong first letter forfeits the word; when time runs out, the hive shows it.
        tap(game, second.charAt(1));
        // The miss is counted as soon as the wrong letter is tapped.
        assertEquals(1, game.getFailedToEarnedCoins());
        assertTrue(idleUntil(() -> hive(game).equals(second), 12));
        // Letting the timer run out and reveal the word does not count the miss a second time.
        assertEquals("the word is missed once", 1, game.getFailedToEarnedCoins());

        assertTrue(idleUntil(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE, 8));
        // The end popup reports the one word spelled right.
        assertEquals(game.getString(R.string.jumble_bee_practice_score, 1), game.endPopupText.getText().toString());
        // Results reach the server only after the activity is torn down, so the test waits for the
        // userWords record after destroy.
        controller.pause().stop().destroy();
        assertTrue(idleUntil(() -> server.stored("userWords").optJSONObject(USER) != null));
        JSONObject words = server.stored("userWords").getJSONObject(USER);
        assertEquals("word_correct", words.getString(first));
        assertEquals("word_incorrect", words.getString(second));
    }

    /**
     * Stores the tasks of the organization's lesson in their order.
     */
    private void addTasks(int lesson, String... types) {
        // Each type is stored at its index as position, which sets the order of tasks within the
        // lesson.
        for (int i = 0; i < types.length; i++) {
            ContentValues task = new ContentValues();
            task.put("organization", ORGANIZATION_ID);
            task.put("level", lesson);
            task.put("position", i);
            task.put("type", types[i]);
            // A new DatabaseInterface is opened for every row inserted.
            new DatabaseInterface(context).getWritableDatabase().insert(LevelTask.TABLE_NAME, null, task);
        }
    }

    @Test
    public void lessonTaskPaysCoinsRecordsTheTaskAndGivesTheHomeworkBonus() throws Exception {
        // The organization's lesson sets the coins, not the main course's lesson of that number.
        SangriaGameNativeTest.addLessons(context, 0, 2, 2);
        // The organization's lesson 2 gets 5 where the main course's lesson 2 got 2; the start
        // score and earnings below expect 5, which shows the organization's lesson is read.
        SangriaGameNativeTest.addLessons(context, ORGANIZATION_ID, 2, 5);
        saveWords(2, ORGANIZATION_ID, "tiger^a big cat");
        // The Jumble Bee task sits at position 1 with the "sangria" task after it, which is what
        // the next button opens later.
        addTasks(2, "lesson", "jumblebee", "sangria");
        // The homework entry's taskType, taskNumber and organization match this game's intent,
        // which makes isHomeWork true; its bonusCoins of 4 reach the bonus earnings and the end
        // popup.
        JSONObject homework = new JSONObject().put("taskType", "2").put("organization", ORGANIZATION_ID).put("taskNumber", 2)
                .put("passingPercent", "50").put("taskCompleted", false).put("bonusCoins", 4);
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HomeWorkId", "h2").put("HW", new JSONArray().put(homework)).toString());
        Intent intent = new Intent(context, JumbleBeeNative.class).putExtra("TASK_NUMBER", 2).putExtra("organization", ORGANIZATION_ID);
        JumbleBeeNative game = Robolectric.buildActivity(JumbleBeeNative.class, intent).setup().get();
        assertTrue(game.isHomeWork());
        assertEquals(game.getString(R.string.coins_game_last_score_0, 5), game.startScoreText.getText().toString());
        play(game);

        spell(game);
        // One correctly spelled word pays the lesson's 5 coins.
        assertTrue(idleUntil(() -> game.getEarnedCoins() == 5, 5));
        assertTrue(idleUntil(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE, 10));
        // The completed-task key is the organization id followed by "T-" and the task number.
        assertTrue(new DailyTask(context).isTaskCompleted(ORGANIZATION_ID + "T-2"));
        DatabaseInterface db = new DatabaseInterface(context);
        assertEquals(5, db.getUserEarningCoins(USER, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B, 2, "7"));
        assertEquals(4, db.getUserEarningCoins(USER, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B_BONUS, 2, "7"));
        // The homework bonus is also saved as a string preference.
        assertEquals("4", Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", ""));
        // The homework entry in DAILY_HOMEWORK is rewritten with taskCompleted set to true.
        assertTrue(new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "")).getJSONArray("HW").getJSONObject(0).getBoolean("taskCompleted"));
        assertEquals("4 Coins", ((TextView) game.findViewById(R.id.bonus_score)).getText().toString());

        // Start again keeps the course; next opens the quiz that follows in the same lesson.
        game.findViewById(R.id.startAgainInQuitPopup).performClick();
        // The restart intent carries the same task number and organization.
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(2, again.getIntExtra("TASK_NUMBER", -1));
        assertEquals(ORGANIZATION_ID, again.getIntExtra("organization", -1));
        game.findViewById(R.id.playNextChallenge).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(TaskLauncher.class.getName(), next.getComponent().getClassName());
        // Next goes through TaskLauncher with type 1, staying on task number 2 of the same
        // organization.
        assertEquals(1, next.getIntExtra("TASK_TYPE", -1));
        assertEquals(2, next.getIntExtra("TASK_NUMBER", -1));
        assertEquals(ORGANIZATION_ID, next.getIntExtra("organization", -1));
    }

    @Test
    public void nextAtTheEndOfAnOrganizationsLessonOpensTheNextLesson() throws Exception {
        SangriaGameNativeTest.addLessons(context, ORGANIZATION_ID, 2, 1);
        saveWords(1, ORGANIZATION_ID, "tiger^a big cat");
        // Jumble Bee is the last task of lesson 1, and lesson 2 starts with "sangria".
        addTasks(1, "lesson", "jumblebee");
        addTasks(2, "sangria", "jumblebee");
        Intent intent = new Intent(context, JumbleBeeNative.class).putExtra("TASK_NUMBER", 1).putExtra("organization", ORGANIZATION_ID);
        JumbleBeeNative game = Robolectric.buildActivity(JumbleBeeNative.class, intent).setup().get();
        play(game);
        spell(game);
        assertTrue(idleUntil(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE, 10));

        game.findViewById(R.id.playNextChallenge).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(TaskLauncher.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("TASK_TYPE", -1));
        // With no task after Jumble Bee in lesson 1, next moves on to task number 2.
        assertEquals(2, next.getIntExtra("TASK_NUMBER", -1));
        assertEquals(ORGANIZATION_ID, next.getIntExtra("organization", -1));
    }

    @Test
    public void wordsOfAPhraseAreRecordedPastShortAndCommonOnes() throws Exception {
        JumbleBeeNative game = Robolectric.buildActivity(JumbleBeeNative.class).setup().get();
        // The common word list loads in the background; the test waits for "with" before recording
        // a phrase.
        assertTrue(idleUntil(() -> game.commonWordList.contains("with")));
        // From "ice cream with nuts", "ice" falls out as short and "with" as common, leaving
        // "cream" and "nuts".
        game.recordWordResult("ice cream with nuts", true);
        // The TreeMap sorts the keys so the map prints in a fixed order.
        assertEquals("{cream=word_correct, nuts=word_correct}", new java.util.TreeMap<>(game.wordStatuses).toString());
    }

    @Test
    public void lessonsWithoutWordsToPlay() throws Exception {
        Intent intent = new Intent(context, JumbleBeeNative.class).putExtra("TASK_NUMBER", 5);
        // Lesson 5 has no saved words, so the activity is already finishing when setup returns.
        assertTrue("no words saved: the game closes", Robolectric.buildActivity(JumbleBeeNative.class, intent).setup().get().isFinishing());

        // A homework lesson whose only word is too long for the hive ends at once, not passed.
        saveWords(3, 0, "extraordinarily^very");
        JSONObject homework = new JSONObject().put("taskType", "2").put("taskNumber", 3).put("passingPercent", "50")
                .put("taskCompleted", false).put("bonusCoins", 5);
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HomeWorkId", "h3").put("HW", new JSONArray().put(homework)).toString());
        // The same intent is reused with TASK_NUMBER replaced by 3.
        JumbleBeeNative game = Robolectric.buildActivity(JumbleBeeNative.class, intent.putExtra("TASK_NUMBER", 3)).setup().get();
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        assertTrue(idleUntil(() -> game.endPopUpLayout.getVisibility() == View.VISIBLE, 8));
        assertEquals(game.getString(R.string.homework_not_passed), game.endPopupText.getText().toString());
        // An unpassed homework stores no bonus, so the preference keeps its default.
        assertEquals("", Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", ""));
    }
}
