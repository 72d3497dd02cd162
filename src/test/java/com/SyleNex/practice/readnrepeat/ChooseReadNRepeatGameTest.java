/*
 * Checks the Read n Repeat level list: the bundled levels and their done marks, the server list
 * synced by a download service, pull to refresh, opening a level, and refusal to refresh offline.
 * The screen enqueues the sync as a JobIntentService job. The test waits for that job, cancels it
 * and calls the service's onHandleWork itself. The service's result broadcasts are collected in
 * syncReports in order, and the stored list is read back from preferences.
 */
package com.SyleNex.practice.readnrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class ChooseReadNRepeatGameTest extends CATestCase {

    /**
     * Every sync result broadcast, in order of arrival; index 0 is the first service run of a
     * test.
     */
    private final List<Intent> syncReports = new ArrayList<>();

    /**
     * JobIntentService keeps the job scheduler of the first app it met; each test has its own.
     */
    @Before
    public void forgetEnqueuers() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // Registered before any screen or service starts, so no report is missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncReports.add(intent);
            }
        }, new IntentFilter(ChooseReadNRepeatGame.SYNC_BOOK_DETAILS_ACTION));
    }

    /**
     * Runs the level list's sync that the screen enqueued, as the system runs a scheduled job.
     */
    private void runSync() throws Exception {
        // Waits for the screen's job, then cancels it, so the next call waits for a new job
        // instead of passing at once on this one. The service then runs on the test thread.
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty()));
        scheduler.cancelAll();
        Robolectric.buildService(ReadNRepeatGameDownloadService.class).create().get().onHandleWork(new Intent());
    }

    /**
     * getView with no view to reuse builds a fresh row, so its mark shows the task state at the
     * moment of the call.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void levelsShowWithTheirMarksRefreshAndOpen() throws Exception {
        // Level 1's task is done, so its row shows the done icon while level 2 shows the
        // pronunciation icon.
        new DailyTask(context).updateCompletedTask("URNRG-1");
        ChooseReadNRepeatGame screen = Robolectric.buildActivity(ChooseReadNRepeatGame.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        // The levels that ship with the app, until the server's list comes.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("At the café", title(list, 0));
        assertEquals(R.drawable.ic_done_white_24dp, shadowOf(((android.widget.ImageView) row(list, 0).findViewById(R.id.task_image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_pronunciation_icon, shadowOf(((android.widget.ImageView) row(list, 1).findViewById(R.id.task_image)).getDrawable()).getCreatedFromResId());

        runSync();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3));
        assertEquals("At work", title(list, 2));
        SwipeRefreshLayout pull = screen.findViewById(R.id.pullToRefresh);
        // Once the sync ends, the refresh spinner is off.
        assertFalse(pull.isRefreshing());

        // Pulling fetches the list again: a level added on the server shows.
        server.stored("readNListenGames").getJSONObject("english").getJSONObject("data")
                .put("10", new JSONObject().put("Title", "On the phone").put("filename", "level10.zip"));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The pull reached the listener through its private field, and the level added as "10"
        // shows after this sync as the fourth row.
        runSync();
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 4));
        assertEquals("On the phone", title(list, 3));
        // A level's mark is that of its ID.
        new DailyTask(context).updateCompletedTask("URNRG-10");
        // Marking URNRG-10 changes the fourth row, so marks follow a level's id, not its position.
        assertEquals(R.drawable.ic_done_white_24dp, shadowOf(((android.widget.ImageView) row(list, 3).findViewById(R.id.task_image)).getDrawable()).getCreatedFromResId());

        // Tapping the second row opens level 2 with isPracticeGame 0.
        list.performItemClick(row(list, 1), 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReadNRepeatGame.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("gameNumber", 0));
        assertEquals(0, open.getIntExtra("isPracticeGame", -1));
    }

    @Test
    public void theServiceStoresTheLevelListAndReports() throws Exception {
        // Run directly, the service asks for the english list, stores the answer under
        // READNLISTEN_JSON_DATA and reports success.
        Robolectric.buildService(ReadNRepeatGameDownloadService.class).create().get().onHandleWork(new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("english", server.lastRequest("getReadNListenGameList").getString("language"));
        assertEquals("At work", new JSONObject(Preferences.get(context, "READNLISTEN_JSON_DATA", "")).getJSONObject("data").getJSONObject("3").getString("Title"));
        assertTrue(syncReports.get(0).getBooleanExtra("success", false));

        // Signed out, nothing is asked for: the list stays and the sync reports a failure.
        Preferences.put(context, "ORGANIZATION_ID", 0);
        // Defaults are reloaded so the service sees the organization id now set to 0.
        com.SyleNex.settings.defaults.Defaults.initInstance(context);
        // With the server's list gone, a stored entry holding "At work" can only be the earlier
        // one.
        server.stored("readNListenGames").remove("english");
        Robolectric.buildService(ReadNRepeatGameDownloadService.class).create().get().onHandleWork(new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(syncReports.get(1).getBooleanExtra("success", true));
        assertTrue(Preferences.get(context, "READNLISTEN_JSON_DATA", "").contains("At work"));
    }

    @Test
    public void offlineRefreshIsRefused() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh tap gets a network error toast and queues no sync
        // job.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ChooseReadNRepeatGame screen = Robolectric.buildActivity(ChooseReadNRepeatGame.class).setup().get();
        screen.findViewById(R.id.refreshIcon).performClick();
        assertEquals(screen.getString(R.string.network_error_1), ShadowToast.getTextOfLatestToast());
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }
}
