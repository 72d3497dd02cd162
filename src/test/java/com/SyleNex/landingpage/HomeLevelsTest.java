/*
 * Seeds the Lesson and LevelTask tables, and the organization's lesson files, then starts
 * NewMainActivity and checks its level rows and level popup. Tapping a row plays a chain of
 * animations that reveal the card and its three task tiles. The tests run that chain by hand with
 * finishAnimation and by idling the main looper. Tile taps are judged by the intents they start,
 * which are followed one hop further through TaskLauncher for the built-in games. Homework stored
 * under "DAILY_HOMEWORK" makes the screen launch its first uncompleted task after a delay.
 */
package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.practice.fastreading.FastReadingGameOld;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.practice.videos.VideoDetailsNew;
import com.SyleNex.settings.CommonPDFWebViewActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/**
 * The home screen's levels, their popups and task tiles, and the stored homework's opener.
 */
public class HomeLevelsTest extends CATestCase {

    /**
     * Inserts one downloaded level for the current default course. The lesson number is the
     * level's day, and each question is worth 2 coins.
     */
    private void addLesson(int day, int organization, String title) {
        ContentValues lesson = new ContentValues();
        lesson.put("lesson_number", day);
        lesson.put("course_id", Defaults.getInstance(context).courseId);
        lesson.put("organization", organization);
        lesson.put("title", title);
        lesson.put("downloaded", 1);
        lesson.put("per_question_coins", 2);
        new DatabaseInterface(context).getWritableDatabase().insert(Lesson.TABLE_NAME, null, lesson);
    }

    /**
     * Adds an organization task for a level. Its position picks the popup tile it fills, and its
     * type (for example "video" or "pdf") picks the screen the tile opens.
     */
    private void addLevelTask(int day, int position, String type) {
        ContentValues task = new ContentValues();
        task.put("organization", ORGANIZATION_ID);
        task.put("level", day);
        task.put("position", position);
        task.put("type", type);
        new DatabaseInterface(context).getWritableDatabase().insert(LevelTask.TABLE_NAME, null, task);
    }

    private NewMainActivity startHome() {
        return Robolectric.buildActivity(NewMainActivity.class, new Intent()).setup().get();
    }

    private static ViewGroup rows(NewMainActivity home) {
        return home.findViewById(R.id.lessonRows);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs the view's animation from its start to its end, as drawing frames would.
     */
    private static void finishAnimation(View view) {
        // The first call starts the animation at the current time. The second lands 60 seconds
        // later, past its duration, so the animation ends and its end callbacks run, which is what
        // advances the chain. A view with no animation is left as it is.
        Animation animation = view.getAnimation();
        if (animation != null) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            Transformation transformation = new Transformation();
            animation.getTransformation(now, transformation);
            animation.getTransformation(now + 60000, transformation);
        }
    }

    /**
     * Taps the row and runs the lesson-card chain until the popup's tiles are in.
     */
    private static void openPopup(NewMainActivity home, int index) {
        View row = rows(home).getChildAt(index);
        // The row's animation has to end first. The 100 ms idle then runs the step it posts,
        // before the card, name and description animations are finished in that order.
        row.performClick();
        finishAnimation(row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : new int[]{R.id.lessonCard, R.id.lessonCardName, R.id.lessonCardDescription}) {
            finishAnimation(home.findViewById(id));
        }
        ViewGroup tiles = home.findViewById(R.id.taskTiles);
        // The popup always has three tile children, and each has its own entrance animation.
        for (int i = 0; i < 3; i++) {
            finishAnimation(tiles.getChildAt(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when the tap starts no activity, as on a locked level.
     */
    private Intent tapTile(NewMainActivity home, int tileId) {
        home.findViewById(tileId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeListsTheLevelsAndALevelOpensItsPopupWithItsTasks() {
        addLesson(1, ORGANIZATION_ID, "Greetings");
        addLesson(2, ORGANIZATION_ID, "Numbers");
        NewMainActivity home = startHome();
        // One row per lesson. A row shows the lesson title as its name and "Level N" as its
        // description, with N taken from the lesson number.
        assertEquals(2, rows(home).getChildCount());
        assertEquals("Greetings", text(rows(home).getChildAt(0), R.id.name));
        assertEquals("Level 2", text(rows(home).getChildAt(1), R.id.description));

        // Opening the popup hides the level list and shows the card. Here the lock stays hidden
        // because the organization's levels are not locked.
        openPopup(home, 1);
        assertEquals(View.GONE, home.findViewById(R.id.lessonList).getVisibility());
        assertEquals("Numbers", text(home.getWindow().getDecorView(), R.id.lessonCardName));
        assertEquals("Level 2", text(home.getWindow().getDecorView(), R.id.lessonCardDescription));
        assertEquals(View.VISIBLE, home.findViewById(R.id.taskTiles).getVisibility());
        // Without LevelTask rows, the tiles fall back to Lesson, Word quiz and Spelling bee.
        assertEquals("Lesson", text(home.getWindow().getDecorView(), R.id.taskTile1));
        assertEquals("Word quiz", text(home.getWindow().getDecorView(), R.id.taskTile2));
        assertEquals("Spelling bee", text(home.getWindow().getDecorView(), R.id.taskTile3));
        assertEquals(View.VISIBLE, home.findViewById(R.id.popupClose).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lockLayout).getVisibility());

        home.findViewById(R.id.popupClose).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lessonList).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.levelPopup).getVisibility());
    }

    @Test
    public void aLockedLevelShowsTheLockAndOpensNoTask() {
        // A user of no organization takes the app's course, whose levels unlock one by one.
        Preferences.put(context, "ORGANIZATION_ID", 0);
        // Defaults is rebuilt so that it picks up the organization change. The lesson is stored
        // under organization 0 to match the course this gives.
        Defaults.initInstance(context);
        addLesson(1, 0, "Greetings");
        NewMainActivity home = startHome();
        // A locked level gets "(locked)" added to its description. In the popup, the lock shows,
        // the card stays invisible and no tile starts anything.
        assertEquals("Level 1 (locked)", text(rows(home).getChildAt(0), R.id.description));
        openPopup(home, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.lockLayout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lockText).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.lessonCard).getVisibility());
        assertNull(tapTile(home, R.id.taskTile1));
    }

    @Test
    public void taskTilesOpenTheLessonQuizAndSpellingBeeGames() {
        addLesson(1, ORGANIZATION_ID, "Greetings");
        NewMainActivity home = startHome();
        openPopup(home, 0);
        // Tile i starts TaskLauncher with TASK_TYPE i: 0 for the lesson, 1 for the word quiz and 2
        // for the spelling bee. TaskLauncher then starts the matching game with the same task
        // number.
        Class<?>[] games = {CALesson.class, SangriaGameNative.class, JumbleBeeNative.class};
        int[] tiles = {R.id.taskTile1, R.id.taskTile2, R.id.taskTile3};
        for (int i = 0; i < 3; i++) {
            Intent launch = tapTile(home, tiles[i]);
            assertEquals(TaskLauncher.class.getName(), launch.getComponent().getClassName());
            assertEquals(i, launch.getIntExtra("TASK_TYPE", -1));
            assertEquals(1, launch.getIntExtra("TASK_NUMBER", 0));
            assertEquals(ORGANIZATION_ID, launch.getIntExtra("organization", 0));
            // The launcher is built from the tile's intent so the test can see the game it starts
            // next.
            TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, launch).setup().get();
            Intent game = shadowOf(launcher).getNextStartedActivity();
            assertEquals(games[i].getName(), game.getComponent().getClassName());
            assertEquals(1, game.getIntExtra("TASK_NUMBER", 0));
        }
    }

    @Test
    public void organizationTaskTilesOpenTheirScreensWithTheLevelsData() throws Exception {
        addLesson(1, ORGANIZATION_ID, "Travel");
        // Level 1 has a video at position 1 and a PDF at position 2. With nothing at position 3,
        // the third tile is invisible.
        addLevelTask(1, 1, "video");
        addLevelTask(1, 2, "pdf");
        // The screen reads the organization's video and PDF data from these files, with entries
        // keyed by the level number as a string.
        File folder = new File(context.getFilesDir(), "Downloadable Lessons/" + ORGANIZATION_ID);
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, "english_to_hindi_videos.json"))) {
            out.write(new JSONObject().put("1", new JSONObject().put("title", "At the airport").put("coin", "4")
                    .put("path", "airport.mp4").put("source", "s3")).toString());
        }
        try (FileWriter out = new FileWriter(new File(folder, "english_to_hindi_pdf.json"))) {
            out.write(new JSONObject().put("1", new JSONObject().put("path", "tickets.pdf")).toString());
        }
        NewMainActivity home = startHome();
        openPopup(home, 0);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.taskTile3).getVisibility());

        Intent video = tapTile(home, R.id.taskTile1);
        assertEquals(VideoDetailsNew.class.getName(), video.getComponent().getClassName());
        assertEquals("At the airport", video.getStringExtra("title"));
        // The video entry's "coin" value "4" is passed as "coins", and KEY carries the level key
        // "1".
        assertEquals("4", video.getStringExtra("coins"));
        assertEquals("1", video.getStringExtra("KEY"));

        Intent pdf = tapTile(home, R.id.taskTile2);
        assertEquals(CommonPDFWebViewActivity.class.getName(), pdf.getComponent().getClassName());
        // The PDF URL joins the organization folder, a PDF subfolder and the entry's path. The 7
        // is the ORGANIZATION_ID used to name the folder.
        assertTrue(pdf.getStringExtra("url").endsWith("/Downloadable Lessons/7/PDF/tickets.pdf"));
        assertEquals("1", pdf.getStringExtra("pdfLevel"));
    }

    @Test
    public void storedHomeworkOpensItsTaskAfterTheDelayAndTheBarHidesTwoSecondsLater() throws Exception {
        // The first task is already completed, so the screen picks the second one. Its type "22"
        // with number 2 opens FastReadingGameOld with fastReadingNumber 2.
        JSONArray tasks = new JSONArray()
                .put(new JSONObject().put("taskType", "1").put("taskNumber", 2).put("taskCompleted", true))
                .put(new JSONObject().put("taskType", "22").put("taskNumber", 2).put("taskCompleted", false));
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HomeWorkId", 31).put("HW", tasks).toString());
        NewMainActivity home = startHome();
        View bar = home.findViewById(R.id.homeworkLayout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Nothing starts at once; the homework task opens only after a delay.
        assertNull(shadowOf(home).peekNextStartedActivity());

        assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5));
        Intent game = shadowOf(home).getNextStartedActivity();
        assertEquals(FastReadingGameOld.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("fastReadingNumber", 0));
        assertEquals(0, game.getIntExtra("isPracticeGame", -1));
        assertTrue(game.hasExtra("data"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The homework bar stays visible when the game starts and becomes invisible 2000 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void completedHomeworkOpensNothing() throws Exception {
        // With every task completed, the homework bar is gone and no launch is scheduled.
        JSONArray tasks = new JSONArray().put(new JSONObject().put("taskType", "1").put("taskNumber", 2).put("taskCompleted", true));
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HomeWorkId", 31).put("HW", tasks).toString());
        NewMainActivity home = startHome();
        assertEquals(View.GONE, home.findViewById(R.id.homeworkLayout).getVisibility());
        // Waiting past HOMEWORK_OPEN_DELAY and then idling gives any delayed launch a chance to
        // run. None does, and the screen does not finish.
        Thread.sleep(NewMainActivity.HOMEWORK_OPEN_DELAY + 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
    }
}
