/*
 * Robolectric tests of CAAllCourseDownloadService, run by calling onHandleWork directly on a
 * service built by Robolectric. The service reports through local broadcasts on
 * "com.download.event", whose "event" extras the @Before receiver appends in arrival order. The
 * run helper clears the list, handles one course and waits until the course leaves the static
 * courseList, then idles a further moment for late broadcasts. Tests check the event order, files
 * under "Downloadable Lessons/12", stored lesson and content rows, and the per-file versions kept
 * in preferences.
 */
package com.SyleNex.premium.allcourses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Lesson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 1: a course's content is downloaded by CAAllCourseDownloadService.
 */
public class CourseDownloadTest extends CATestCase {

    /**
     * Filled by the receiver in broadcast order; run clears it before each download.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void listen() {
        // courseList is static and outlives a test, so it is emptied first.
        CAAllCourseDownloadService.courseList.clear();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent.getStringExtra("event"));
            }
        }, new IntentFilter("com.download.event"));
    }

    /**
     * Returns a course of organization 7 as the course list stores it.
     */
    static AllCourses course(String name, int status) {
        // The status passed in decides the case: 1 lets the service fetch files, 0 gets only the
        // lesson index, as the locked-course test shows. courseId 12 names the download folder.
        AllCourses course = new AllCourses();
        course.courseName = name;
        course.courseTitle = "Grammar";
        course.courseId = 12;
        course.organisationId = ORGANIZATION_ID;
        course.courseFromLanguage = "English";
        course.courseToLanguage = "Hindi";
        course.courseStatus = status;
        course.paymentFlag = "2";
        course.coursePrice = "499";
        course.courseCurrency = "INR";
        course.courseInternationalPrice = "9";
        course.courseInternationalCurrency = "$";
        // The course is stored before it is returned, so the service finds it by name and
        // PremiumCourseScreensTest can reuse it.
        AllCourses.update(course);
        return course;
    }

    private void run(String courseName) throws Exception {
        events.clear();
        Robolectric.buildService(CAAllCourseDownloadService.class).create().get()
                .onHandleWork(new Intent().putExtra("courseName", courseName));
        // The service takes the course out of courseList when it is done, which marks the end of
        // the run.
        assertTrue(idleUntil(() -> !CAAllCourseDownloadService.courseList.contains(courseName)));
        // The condition never holds, so this only lets broadcasts still queued arrive before the
        // events are read.
        idleUntil(() -> false, 1);
    }

    private static int rows(String table) {
        // Counts only rows of ORGANIZATION_ID; the table name is joined into the SQL and is passed
        // only as a fixed name here.
        Cursor cursor = new DatabaseInterface(com.SyleNex.common.CAApplication.getApplication()).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM " + table + " WHERE organization=?", new String[]{String.valueOf(ORGANIZATION_ID)});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void downloadsNewerFilesOnceAndStoresThem() throws Exception {
        course("grammar", 1);
        run("grammar");
        // The first run broadcasts "stopDownload", then "start", then at least one "progress", and
        // ends with "finish".
        assertEquals("stopDownload", events.get(0));
        assertEquals("start", events.get(1));
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(events.contains("progress"));
        File folder = new File(context.getFilesDir(), "Downloadable Lessons/12");
        assertTrue(new File(folder, "Audio/a1.mp3").isFile());
        assertTrue(new File(folder, "english_to_hindi_audio.json").isFile());
        assertEquals(2, Lesson.getNumberOfLessons(12, ORGANIZATION_ID));
        assertEquals("Verbs", Lesson.get(2, 12, ORGANIZATION_ID).getLessonTitle());
        assertEquals(1, rows("SangriaContent"));
        assertEquals(1, rows("TacoContent"));
        JSONObject versions = new JSONObject(Preferences.get(context, "PREMIUM_COURESE_VERSION", "")).getJSONObject("grammar");
        // The stored version of a1.mp3 is what makes the second run find nothing newer.
        assertEquals(1, versions.getJSONObject("audio_files").getInt("a1.mp3"));

        // Nothing is newer on a second run.
        run("grammar");
        assertFalse(events.isEmpty());
        for (String event : events) {
            assertEquals("stopDownload", event);
        }
    }

    @Test
    public void aCourseAlreadyDownloadingAnswersInProgress() throws Exception {
        course("grammar", 1);
        // Marking the course as downloading makes the service answer "inProgress" and create no
        // folder.
        CAAllCourseDownloadService.courseList.add("grammar");
        Robolectric.buildService(CAAllCourseDownloadService.class).create().get()
                .onHandleWork(new Intent().putExtra("courseName", "grammar"));
        idleUntil(() -> !events.isEmpty());
        assertEquals("inProgress", events.get(0));
        assertFalse(new File(context.getFilesDir(), "Downloadable Lessons/12").exists());
    }

    @Test
    public void aLockedCourseGetsOnlyItsIndex() throws Exception {
        course("grammar", 0);
        run("grammar");
        assertEquals(java.util.Collections.singletonList("stopDownload"), events);
        assertEquals(2, Lesson.getNumberOfLessons(12, ORGANIZATION_ID));
        assertFalse(new File(context.getFilesDir(), "Downloadable Lessons/12/Audio/a1.mp3").exists());
    }

    @Test
    public void aMissingVersionsFileIsAnIndexError() throws Exception {
        course("unknown", 1);
        run("unknown");
        // The course name "unknown" has no versions file, so the last event is "indexError".
        assertEquals("indexError", events.get(events.size() - 1));
    }

    @Test
    public void aVersionsFileWithoutConversationFilesDownloadsTheRestAndFreesTheCourse() throws Exception {
        // The versions file of "idioms" has no conversation_files group.
        course("idioms", 1);
        run("idioms");
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(new File(context.getFilesDir(), "Downloadable Lessons/12/english_to_hindi_audio.json").isFile());
        // The course leaves courseList even though one group of its versions file is absent.
        assertFalse(CAAllCourseDownloadService.courseList.contains("idioms"));
    }

    @Test
    public void theConversationAndPronunciationZipsAreFetchedOnlyWhenNewer() throws Exception {
        course("phrases", 1);
        run("phrases");
        // Since run clears the events, only the second run's broadcasts are checked: that run
        // still starts a download and ends with "finish", while the third run starts none.
        run("phrases");
        assertTrue(events.contains("start"));
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(new File(context.getFilesDir(), "Downloadable Lessons/12/Conversation/c1.txt").isFile());
        assertTrue(new File(context.getFilesDir(), "Downloadable Lessons/12/Pronunciation/p1.txt").isFile());
        run("phrases");
        assertFalse(events.contains("start"));
    }
}
