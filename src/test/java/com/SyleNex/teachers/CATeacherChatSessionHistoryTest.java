/*
 * Checks the screen that lists a user's past teacher sessions. The screen enqueues a
 * JobIntentService fetch, and runFetch runs that work by hand once the job is scheduled. The
 * fetched rows must reach the list, whether the screen is showing or stopped when the fetch ends.
 * Topic names come from the local topics table, and each row opens its session. The setup stores
 * one topic before each test, because the expected row titles depend on it.
 */
package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.CATestCase;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatTeacherTopicsDB;
import com.helloenglish.b2b.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The list of past teacher sessions: fetched from the server, shown by topic and local time, and
 * a tap opens the session.
 */
public class CATeacherChatSessionHistoryTest extends CATestCase {

    @Before
    public void forgetEnqueuers() throws Exception {
        // The work-enqueuer map is static, so an enqueuer cached by an earlier test would
        // otherwise be reused here; clearing it makes the next enqueue build one for this test's
        // context.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        // Topic 3 is stored as "Interview", so the session on topic 3 shows that name and the
        // other session, whose topic is not stored, falls back to "Teacher Session".
        // CONFLICT_REPLACE keeps the insert from failing if the row is already there.
        ContentValues topic = new ContentValues();
        topic.put("topic_id", 3);
        topic.put("data", "{\"topicName\":\"Interview\"}");
        new DatabaseInterface(context).getWritableDatabase().insertWithOnConflict(ChatTeacherTopicsDB.TABLE_NAME, null, topic, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs the fetch the screen enqueued, as the system runs a scheduled job.
     */
    private void runFetch() throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Waits until the screen has scheduled its job, then cancels it so the work runs exactly
        // once, by hand below.
        assertTrue(idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty()));
        scheduler.cancelAll();
        JobIntentService service = Robolectric.buildService(FetchOldSessionsHistory.class).create().get();
        // onHandleWork is protected, so it is reached by reflection; invoking the base declaration
        // still runs FetchOldSessionsHistory's override by virtual dispatch.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pastSessionsAreFetchedListedAndOpened() throws Exception {
        CATeacherChatSessionHistory screen = Robolectric.buildActivity(CATeacherChatSessionHistory.class).setup().get();
        ListView list = screen.findViewById(R.id.sessionHistoryList);
        runFetch();
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // The request must carry the signed-in user's email.
        assertEquals("member@acme.example", server.lastRequest("getUserSessionHistory").getString("email"));

        // The latest first; a topic not stored is a plain teacher session.
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("Teacher Session", text(latest, R.id.sessionName));
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("Interview", text(first, R.id.sessionName));
        // Times come from the server in GMT and are shown in the device's zone, so the expected
        // text is worked out the same way; in a GMT+5:30 zone it reads "2024-01-02 15:30:00".
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(local.format(gmt.parse("2024-01-02 10:00:00")), text(first, R.id.sessionDate));

        // Position 1 is the "Interview" row; opening it must pass the session id, the teacher's
        // name and the old-session flag.
        list.performItemClick(first, 1, 1);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CAChatWithTeachers.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("sessionId", 0));
        assertEquals("Ravi", opened.getStringExtra("name"));
        assertTrue(opened.getBooleanExtra("isOldSession", false));
    }

    @Test
    public void aFetchThatEndsWhileTheScreenIsStoppedIsListedOnReturn() throws Exception {
        ActivityController<CATeacherChatSessionHistory> controller =
                Robolectric.buildActivity(CATeacherChatSessionHistory.class).setup();
        ListView list = controller.get().findViewById(R.id.sessionHistoryList);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty()));
        // The screen is stopped before the fetch runs, so the result arrives while it is not
        // showing.
        controller.pause().stop();
        runFetch();
        // No second fetch is run after the return, so the two rows can only come from the fetch
        // that ended while the screen was stopped.
        controller.restart().start().resume();
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
    }

    @Test
    public void offlineAndFailedFetchesAreTold() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline from the first moment the screen
        // starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CATeacherChatSessionHistory screen = Robolectric.buildActivity(CATeacherChatSessionHistory.class).setup().get();
        assertTrue(idleUntil(() -> "Check your internet connection and refresh this list.".equals(ShadowToast.getTextOfLatestToast())));
        screen.findViewById(R.id.refreshIcon).performClick();
        assertEquals(context.getString(R.string.network_error_1), ShadowToast.getTextOfLatestToast());

        // Sends the same local broadcast as a failed fetch, with the "error" message, so the
        // screen's failure toast can be checked without a server fault.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(CATeacherChatSessionHistory.SYNC_CHATSESSION_ACTION).putExtra("message", "error"));
        assertTrue(idleUntil(() -> "Unable to connect to Hello-English server.".equals(ShadowToast.getTextOfLatestToast())));
    }
}
