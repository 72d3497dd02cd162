/*
 * Exercises wrapperUtility.launchTask, which maps a task type, number and organization to a
 * screen, and checks the next intent started from a host activity. For an organization's course,
 * the per-level data is read from JSON files under Downloadable Lessons/<organization>, named by
 * the course's from and to languages and the kind of content, so the tests write those files
 * first. With organization 0, a stored video row decides between the video screen and its download
 * screen. When data is missing, launchTask may open a download screen, open the screen with blank
 * fields, or finish the host, depending on the type.
 */
package com.SyleNex.tasks.testout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;

import com.SyleNex.CATestCase;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.practice.adjectivegame.AdjectiveGame;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.practice.audios.AudioDetails;
import com.SyleNex.practice.audios.AudioForIdDownloadService;
import com.SyleNex.practice.fastreading.FastReadingGameOld;
import com.SyleNex.practice.flipgame.FlipGame;
import com.SyleNex.practice.multiplayer.FetchTournamentDetails;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleMeaningNew;
import com.SyleNex.practice.pronunciation.DownloadPronunciationActivity;
import com.SyleNex.practice.pronunciation.PronunciationGame;
import com.SyleNex.practice.speaknlearn.ChatBotWrapper;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.practice.speaknlearn.ConversationWrapper;
import com.SyleNex.practice.succinct.SuccinctGame;
import com.SyleNex.practice.swf.FlashVideo;
import com.SyleNex.practice.taco.JumblePicture;
import com.SyleNex.practice.videos.DownloadVideoForId;
import com.SyleNex.practice.videos.VideoDetails;
import com.SyleNex.practice.videos.VideoDetailsNew;
import com.SyleNex.practice.wordofthedaygame.WordOfTheDayGame;
import com.SyleNex.settings.rateapp.RateApp;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.settings.test.adaptiveTest.CAAdaptiveTestActivity;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.UpdateAppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * wrapperUtility.launchTask as callers use it, grouped by what it decides.
 */
public class wrapperUtilityTest extends CATestCase {

    /**
     * RateApp only serves as a running activity for launchTask to start from and to finish.
     */
    private Activity host() {
        return Robolectric.buildActivity(RateApp.class).setup().get();
    }

    private Intent launch(Activity host, int taskType, int taskNumber, int organization) {
        // The fixed arguments show up in some intents, 5 as coinCount and "title" as taskTitle;
        // getNextStartedActivity gives null when launchTask started nothing.
        wrapperUtility.launchTask(host, taskType, taskNumber, organization, 0, false, false, "", "title", 5, 0, null, 0);
        return shadowOf(host).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private void writeCourseFile(int organization, String name, JSONObject content) throws IOException {
        // Course files live in one folder per organization id inside the app's files dir, and
        // mkdirs creates it on first use.
        File folder = new File(context.getFilesDir(), "Downloadable Lessons/" + organization);
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, name))) {
            out.write(content.toString());
        }
    }

    @Test
    public void eachTaskTypeOpensItsScreen() throws Exception {
        Activity host = host();
        // Each pair is a task type and the screen it must open, with task number 1 and
        // organization 0; types 0, 1, 2 and 36 all go through TaskLauncher.
        Object[][] cases = {
                {0, TaskLauncher.class}, {1, TaskLauncher.class}, {2, TaskLauncher.class}, {36, TaskLauncher.class},
                {10, FlipGame.class}, {32, FlipGame.class}, {11, FlashVideo.class}, {13, SuccinctGame.class},
                {23, AdjectiveGame.class}, {30, WordOfTheDayGame.class}, {33, JumblePicture.class},
                {6, NewsArticleMeaningNew.class}, {43, ChatBotWrapper.class}, {3, ConversationWrapper.class},
                {45, FetchTournamentDetails.class}, {46, FetchTournamentDetails.class}, {22, FastReadingGameOld.class},
        };
        for (Object[] c : cases) {
            Intent intent = launch(host, (Integer) c[0], 1, 0);
            assertEquals("type " + c[0], ((Class<?>) c[1]).getName(), screen(intent));
        }
        Intent lesson = launch(host, 1, 4, ORGANIZATION_ID);
        // Type 1 passes its type and organization to TaskLauncher, while type 36 sends
        // organization 0 even when one is given.
        assertEquals(1, lesson.getIntExtra("TASK_TYPE", -1));
        assertEquals(ORGANIZATION_ID, lesson.getIntExtra("organization", 0));
        assertEquals(0, launch(host, 36, 4, ORGANIZATION_ID).getIntExtra("organization", -1));
        assertEquals(5, launch(host, 6, 4, 0).getIntExtra("coinCount", 0));
        // Type 46 passes its type on to the tournament screen, which types 45 and 46 share; fast
        // reading gets the task number and a non-empty JSON array of data.
        assertEquals(46, launch(host, 46, 1, 0).getIntExtra("type", 0));
        Intent fastReading = launch(host, 22, 1, 0);
        assertEquals(1, fastReading.getIntExtra("fastReadingNumber", 0));
        assertTrue(new JSONArray(fastReading.getStringExtra("data")).length() > 0);

        // The adaptive test is started with CLEAR_TOP, and the paid test with openHome set.
        Intent test = launch(host, 38, 1, 0);
        assertEquals(CAAdaptiveTestActivity.class.getName(), screen(test));
        assertTrue((test.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Intent paid = launch(host, 28, 1, 0);
        assertEquals(PaidTestStartActivity.class.getName(), screen(paid));
        assertTrue(paid.getBooleanExtra("openHome", false));

        ContentValues conversation = new ContentValues();
        conversation.put("id", 5);
        conversation.put("converData", "{\"lines\":[]}");
        // Type 21 looks up the task number as the id of a custom conversation row and hands that
        // row's converData on as the conversation.
        new DatabaseInterface(context).getWritableDatabase().insert(CustomConversationDB.TABLE_NAME, null, conversation);
        Intent custom = launch(host, 21, 5, 0);
        assertEquals(ConversationGame1.class.getName(), screen(custom));
        assertEquals("{\"lines\":[]}", custom.getStringExtra("conversation"));
        assertTrue(custom.getBooleanExtra("isCustomConversation", false));
    }

    @Test
    public void unknownTaskTypeAsksToUpdateTheApp() {
        // An unknown type, here 99, sends the user to update the app.
        assertEquals(UpdateAppActivity.class.getName(), screen(launch(host(), 99, 1, 0)));
    }

    @Test
    public void organizationCoursesReadTheirPerLevelData() throws Exception {
        // Each file maps a level number, as a string key, to that level's data; the pronunciation
        // file nests its levels under data.
        writeCourseFile(ORGANIZATION_ID, "english_to_hindi_articles.json", new JSONObject().put("2", new JSONObject()
                .put("id", "81").put("title", "A letter").put("category", "Work").put("coin", "3")));
        writeCourseFile(ORGANIZATION_ID, "english_to_hindi_audios.json", new JSONObject().put("2", new JSONObject()
                .put("title", "A call").put("coin", "6").put("question", "Who calls?")));
        writeCourseFile(ORGANIZATION_ID, "english_to_hindi_chatbot.json", new JSONObject().put("2", new JSONObject().put("id", 44)));
        writeCourseFile(ORGANIZATION_ID, "english_to_hindi_pronunciation.json", new JSONObject().put("data", new JSONObject().put("2", new JSONObject())));
        Activity host = host();

        Intent article = launch(host, 4, 2, ORGANIZATION_ID);
        assertEquals(ArticleMeaning.class.getName(), screen(article));
        // Article fields from the file go through as strings, and the level is passed as the
        // string 2 in levlNum.
        assertEquals("81", article.getStringExtra("articleId"));
        assertEquals("A letter", article.getStringExtra("title"));
        assertEquals("3", article.getStringExtra("coins"));
        assertEquals("2", article.getStringExtra("levlNum"));

        Intent audio = launch(host, 9, 2, ORGANIZATION_ID);
        assertEquals(AudioDetails.class.getName(), screen(audio));
        assertEquals("6", audio.getStringExtra("coins"));
        assertEquals("Who calls?", audio.getStringExtra("question"));

        // The chatbot id comes from the file as an int; pronunciation level 2 is in the file and
        // opens the game, while level 3 isn't and opens the download screen with its number.
        assertEquals(44, launch(host, 43, 2, ORGANIZATION_ID).getIntExtra("id", 0));
        assertEquals(PronunciationGame.class.getName(), screen(launch(host, 14, 2, ORGANIZATION_ID)));
        Intent download = launch(host, 14, 3, ORGANIZATION_ID);
        assertEquals(DownloadPronunciationActivity.class.getName(), screen(download));
        assertEquals(3, download.getIntExtra("pronunciationId", 0));

        // A level without its video or audio entry still opens their screens.
        Intent noVideo = launch(host, 8, 3, ORGANIZATION_ID);
        // With no video entry for level 3, the level number itself is passed as KEY; the missing
        // audio entry gives an empty title.
        assertEquals(VideoDetailsNew.class.getName(), screen(noVideo));
        assertEquals("3", noVideo.getStringExtra("KEY"));
        Intent noAudio = launch(host, 9, 3, ORGANIZATION_ID);
        assertEquals(AudioDetails.class.getName(), screen(noAudio));
        assertEquals("", noAudio.getStringExtra("title"));

        // A level without its article closes the caller.
        assertNull(launch(host, 4, 3, ORGANIZATION_ID));
        assertTrue(host.isFinishing());
    }

    @Test
    public void missingVideoOrAudioFallsBackToItsDownloadScreen() throws Exception {
        Activity host = host();
        // With organization 0 and no stored video 12, the download screen gets the id and the task
        // title; audio 13 likewise goes to its download service.
        Intent video = launch(host, 8, 12, 0);
        assertEquals(DownloadVideoForId.class.getName(), screen(video));
        assertEquals(12, video.getIntExtra("videoId", 0));
        assertEquals("title", video.getStringExtra("taskTitle"));
        Intent audio = launch(host, 9, 13, 0);
        assertEquals(AudioForIdDownloadService.class.getName(), screen(audio));
        assertEquals(13, audio.getIntExtra("audioId", 0));

        // Once a row with id 12 is stored, the same launch opens the video details with the stored
        // title.
        new DatabaseInterface(context).storeContentRows(DatabaseInterface.VIDEOS_TABLE, new JSONArray().put(new JSONObject()
                .put("id", "12").put("title", "Interview").put("coins", "2").put("path", "p").put("source", "yt").put("isYoutubeLink", "1")));
        Intent stored = launch(host, 8, 12, 0);
        assertEquals(VideoDetails.class.getName(), screen(stored));
        assertEquals("Interview", stored.getStringExtra("title"));
        Intent blankArticle = launch(host, 4, 15, 0);
        assertEquals(ArticleMeaning.class.getName(), screen(blankArticle));
        // An article with no stored data still opens, with the number as its id and an empty
        // title.
        assertEquals("15", blankArticle.getStringExtra("articleId"));
        assertEquals("", blankArticle.getStringExtra("title"));
    }

    @Test
    public void conversationJsonIsReadFromTheCourseFileAndMarksOfflineData() throws Exception {
        writeCourseFile(ORGANIZATION_ID, "english_to_hindi_conversation.json", new JSONObject()
                .put("3", new JSONObject().put("x", 1)).put("offline", true));
        // The level-3 entry comes back with the file's top-level offline value added to it, and
        // the static isOffline flag is set; a missing level gives {}.
        assertEquals(new JSONObject().put("x", 1).put("offline", true).toString(), wrapperUtility.getConversationJson(context, 3, ORGANIZATION_ID));
        assertTrue(wrapperUtility.isOffline);
        assertEquals("{}", wrapperUtility.getConversationJson(context, 4, ORGANIZATION_ID));
        // A course without the file is not offline.
        assertEquals("{}", wrapperUtility.getConversationJson(context, 3, ORGANIZATION_ID + 1));
        // isOffline is static and overwritten by each read, so a later read for another
        // organization clears it.
        assertFalse(wrapperUtility.isOffline);

        Activity host = host();
        // Type 12 passes the level's JSON to ConversationWrapper and finishes the host.
        Intent conversation = launch(host, 12, 3, ORGANIZATION_ID);
        assertEquals(ConversationWrapper.class.getName(), screen(conversation));
        assertEquals("{\"x\":1,\"offline\":true}", conversation.getStringExtra("conversationData"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void advancedCourseConversationOpensTheConversationGame() throws Exception {
        PremiumCourse course = new PremiumCourse();
        course.organisationId = 9;
        course.courseId = 31;
        course.courseFromLanguage = "English";
        course.courseToLanguage = "Hindi";
        PremiumCourse.add(course);
        // For an advanced course, the file name uses the course's languages as given,
        // English_to_Hindi, and levels are array entries matched by their Level string rather than
        // object keys.
        writeCourseFile(9, "English_to_Hindi_conversation.json", new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("Level", "1").put("x", 1)).put(new JSONObject().put("Level", "2").put("x", 2))));
        Intent game = launch(host(), 3, 2, 9);
        assertEquals(ConversationGame1.class.getName(), screen(game));
        assertEquals(2, new JSONObject(game.getStringExtra("conversation")).getInt("x"));
        assertFalse(game.getBooleanExtra("isOfflineConversation", true));
        // A level missing from the advanced file gives null, unlike the {} of an organization
        // course.
        assertNull(wrapperUtility.getConversationJson(context, 5, 9));
    }

    @Test
    public void newsFeedImagePathNamesTheTypeAndNumber() {
        // The path is the files dir, Newsfeed, the type, then type_number.webp, so video and 12
        // give Newsfeed/video/video_12.webp.
        assertEquals(context.getFilesDir() + "/Newsfeed/video/video_12.webp", wrapperUtility.makeImagePathOfNewsFeed(context, "video", 12));
    }
}
