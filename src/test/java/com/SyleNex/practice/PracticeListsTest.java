/*
 * Exercises the article, audio and video lists, whose rows arrive through a background sync run as
 * a JobIntentService. syncedList starts a list; runSync then waits for the enqueued job, cancels
 * it in the scheduler, and calls the service's onHandleWork directly, and the test idles until the
 * adapter holds the expected number of rows. The helpers row, text, choose and click render rows,
 * read their texts, drive the settings dialog's sort or filter list and click rows; the started
 * intents are then checked. Some tests edit the server fixtures before syncing, and the static
 * enqueuer map of JobIntentService is cleared before each test.
 */
package com.SyleNex.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.CATestCase;
import com.SyleNex.practice.articemeaning.ArticleDownloadService;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.practice.articemeaning.ChooseArticle;
import com.SyleNex.practice.audios.AudioDetails;
import com.SyleNex.practice.audios.AudioDownloadService;
import com.SyleNex.practice.audios.AudioList;
import com.SyleNex.practice.videos.VideoDetails;
import com.SyleNex.practice.videos.VideoDetailsNew;
import com.SyleNex.practice.videos.VideoDownloadService;
import com.SyleNex.practice.videos.VideoList;
import com.helloenglish.b2b.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PracticeListsTest extends CATestCase {

    /**
     * JobIntentService keeps the job scheduler of the first app it met; each test has its own.
     */
    @Before
    public void forgetEnqueuers() throws Exception {
        // The map is private and static, so it is reached by reflection; once it is empty, the
        // next enqueue creates an enqueuer bound to this test's context and scheduler.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    private JobScheduler scheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * Runs the work that the list enqueued, as the system runs a scheduled job.
     */
    private void runSync(Class<? extends JobIntentService> service) throws Exception {
        // The test waits until the list has scheduled its job; cancelling it keeps the scheduler
        // from running it as well, so the work runs once, here.
        assertTrue(idleUntil(() -> !scheduler().getAllPendingJobs().isEmpty()));
        scheduler().cancelAll();
        // create() runs the service's onCreate before the work; onHandleWork is protected, so it
        // is called through reflection, with an empty intent.
        JobIntentService instance = Robolectric.buildService(service).create().get();
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(instance, new Intent());
    }

    /**
     * Starts the list, lets its first sync fetch the server's rows, and waits until they show.
     */
    private <T extends Activity> T syncedList(Class<T> screen, Class<? extends JobIntentService> service, int listId, int rows) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        runSync(service);
        ListView list = activity.findViewById(listId);
        // The adapter may be set or replaced only after the sync reports back, so the condition
        // checks that it exists and that it holds rows rows.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows));
        return activity;
    }

    private static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // A null convertView renders the row afresh from the adapter's current data, so texts read
        // after a sort or filter reflect the new order.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Chooses the option of the settings dialog's sort (or filter) list and submits it.
     */
    private static void choose(Activity screen, boolean filter, int option) {
        // Opens the settings dialog, switches to the sort or filter tab, clicks the option-th
        // child of that list in display order, and submits.
        screen.findViewById(R.id.settingIcon).performClick();
        screen.findViewById(filter ? R.id.filterByButton : R.id.sortByButton).performClick();
        ((ViewGroup) screen.findViewById(filter ? R.id.filterByList : R.id.sortByList)).getChildAt(option).performClick();
        screen.findViewById(R.id.submitDialog).performClick();
    }

    private static void click(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        // The position also serves as the row id.
        list.performItemClick(row(screen, listId, position), position, position);
    }

    @Test
    public void articlesAreSyncedShownFilteredAndOpened() throws Exception {
        // The article fixture holds three rows, and the default order puts "Five habits of good
        // listeners" first.
        ChooseArticle screen = syncedList(ChooseArticle.class, ArticleDownloadService.class, R.id.choose_article_list, 3);
        View newest = row(screen, R.id.choose_article_list, 0);
        assertEquals("Five habits of good listeners", text(newest, R.id.articleTitle));
        assertEquals("12 coins", text(newest, R.id.coins));
        assertEquals("Moderate", text(newest, R.id.difficultyLevel));
        assertEquals("How to write a polite e-mail", text(row(screen, R.id.choose_article_list, 1), R.id.articleTitle));

        ListView list = screen.findViewById(R.id.choose_article_list);
        // Sort option 1 puts "How to write a polite e-mail" first and "Speaking in meetings"
        // third.
        choose(screen, false, 1);
        assertTrue(idleUntil(() -> text(row(screen, R.id.choose_article_list, 0), R.id.articleTitle).equals("How to write a polite e-mail")));
        assertEquals("Speaking in meetings", text(row(screen, R.id.choose_article_list, 2), R.id.articleTitle));

        // Filter option 2 leaves a single article, "Speaking in meetings"; list still refers to
        // the same ListView, whose adapter count drops to 1.
        choose(screen, true, 2);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("Speaking in meetings", text(row(screen, R.id.choose_article_list, 0), R.id.articleTitle));

        click(screen, R.id.choose_article_list, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ArticleMeaning.class.getName(), open.getComponent().getClassName());
        // The article id travels as the string "13", with callingfrom set to 1.
        assertEquals("13", open.getStringExtra("articleId"));
        assertEquals(1, open.getIntExtra("callingfrom", 0));
    }

    @Test
    public void audiosAreSyncedShownAndOpened() throws Exception {
        AudioList screen = syncedList(AudioList.class, AudioDownloadService.class, R.id.audio_list, 2);
        View newest = row(screen, R.id.audio_list, 0);
        assertEquals("Ordering food", text(newest, R.id.audioTitle));
        assertEquals("6 coins", text(newest, R.id.coins));
        // The subscription status mark is hidden on the first audio row and shown on the second.
        assertEquals(View.GONE, newest.findViewById(R.id.subs_status).getVisibility());
        assertEquals(View.VISIBLE, row(screen, R.id.audio_list, 1).findViewById(R.id.subs_status).getVisibility());

        click(screen, R.id.audio_list, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AudioDetails.class.getName(), open.getComponent().getClassName());
        // The audio key travels as the string "21", and isMainAudio is true.
        assertEquals("21", open.getStringExtra("KEY"));
        assertTrue(open.getBooleanExtra("isMainAudio", false));

        // Sort option 1 puts "At the railway station" first.
        choose(screen, false, 1);
        assertTrue(idleUntil(() -> text(row(screen, R.id.audio_list, 0), R.id.audioTitle).equals("At the railway station")));
    }

    @Test
    public void videosOpenByTheirKindAndRefreshByPulling() throws Exception {
        VideoList screen = syncedList(VideoList.class, VideoDownloadService.class, R.id.video_list, 2);
        assertEquals("Job interview tips", text(row(screen, R.id.video_list, 0), R.id.videoTitle));
        click(screen, R.id.video_list, 0);
        // The first video opens VideoDetails and the second VideoDetailsNew, so the details screen
        // depends on the row; the second also carries KEY "31" and shouldTrack "1".
        assertEquals(VideoDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.video_list, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoDetailsNew.class.getName(), open.getComponent().getClassName());
        assertEquals("31", open.getStringExtra("KEY"));
        assertEquals("1", open.getStringExtra("shouldTrack"));

        // Pull-to-refresh fetches again: a new video on the server shows.
        org.json.JSONObject video = new org.json.JSONObject().put("id", "33").put("title", "Small talk").put("date", "2026-12-10 11:00:00")
                .put("language", "english").put("coins", "1").put("status", 0).put("difficulty", "Easy").put("isYoutubeLink", "0")
                .put("imageName", "video_33.png").put("path", "p.mp4").put("content", "").put("source", "Studio")
                .put("questionCount", "3").put("wordCount", "90");
        // Adding to the stored array makes the next sync return three videos.
        serverVideos().put(video);
        SwipeRefreshLayout pull = screen.findViewById(R.id.pullToRefresh);
        // The refresh listener sits in the private mListener field of SwipeRefreshLayout; it is
        // called directly, as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh enqueues another sync job, which is run here like the first one.
        runSync(VideoDownloadService.class);
        ListView list = screen.findViewById(R.id.video_list);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3));
        // The new video shows first in the default order.
        assertEquals("Small talk", text(row(screen, R.id.video_list, 0), R.id.videoTitle));

        // Sort option 1 moves "Job interview tips" to the last of the three rows.
        choose(screen, false, 1);
        assertTrue(idleUntil(() -> text(row(screen, R.id.video_list, 2), R.id.videoTitle).equals("Job interview tips")));
    }

    @Test
    public void rowsWithADateOfAnotherFormatShowWithoutTime() throws Exception {
        // These dates carry no time of day, and the affected rows must then show an empty time.
        server.storedArray("articles").getJSONObject(0).put("date", "2026-12-01");
        serverVideos().getJSONObject(0).put("date", "2026-12-03");
        ChooseArticle articles = syncedList(ChooseArticle.class, ArticleDownloadService.class, R.id.choose_article_list, 3);
        assertEquals("", timeOf(articles, R.id.choose_article_list, R.id.articleTitle, "How to write a polite e-mail"));
        VideoList videos = syncedList(VideoList.class, VideoDownloadService.class, R.id.video_list, 2);
        assertEquals("", timeOf(videos, R.id.video_list, R.id.videoTitle, "Introducing yourself"));
    }

    /**
     * Scans the rows for the title and returns that row's time text, or null when no row has the
     * title, which then fails the caller's assertEquals.
     */
    private static String timeOf(Activity screen, int listId, int titleId, String title) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(text(row(screen, listId, i), titleId))) {
                return text(row(screen, listId, i), R.id.time);
            }
        }
        return null;
    }

    private org.json.JSONArray serverVideos() {
        return server.storedArray("videos");
    }

    @Test
    public void offlineAndFailedRefreshesAreReported() throws Exception {
        AudioList screen = syncedList(AudioList.class, AudioDownloadService.class, R.id.audio_list, 2);
        // A "failed" message on SYNC_AUDIO_ACTION brings an "Unable to connect" toast;
        // String.valueOf turns a missing toast into "null" so the wait does not throw.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AudioList.SYNC_AUDIO_ACTION).putExtra("message", "failed"));
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unable to connect")));

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the refresh icon shows network_error_1 at once and schedules no
        // sync job.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.findViewById(R.id.refreshIcon).performClick();
        assertEquals(screen.getString(R.string.network_error_1), ShadowToast.getTextOfLatestToast());
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
    }
}
