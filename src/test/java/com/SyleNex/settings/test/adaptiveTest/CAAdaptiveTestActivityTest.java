/*
 * Walks the adaptive placement test through its question pages, its end screen and the upload of
 * the answers. Each question is a CAAdaptiveFragment in the container, and tapping an option
 * replaces it with the next page until CAAdaptiveEndScreen shows the starting lesson and a score
 * range. The answers go up through a JobIntentService whose scheduled job the test runs by hand,
 * so the server's stored responses can be checked at once. Other tests cover the wrong-answer
 * branch, quitting through the confirm dialog, the fall back to the regular test-out and the score
 * to lesson table.
 */
package com.SyleNex.settings.test.adaptiveTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.quiz.CAQuizConfirmStart;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CAAdaptiveTestActivityTest extends CATestCase {

    @Before
    public void forgetEnqueuers() throws Exception {
        // JobIntentService caches an enqueuer per component in this private static map; clearing
        // it before each test keeps an enqueuer made in an earlier test from being reused.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Runs the upload that the test enqueued, as the system runs a scheduled job.
     */
    private void runUpload() throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Waits until the enqueued upload has reached the scheduler, then cancels every pending
        // job so that only the direct call below runs the work.
        assertTrue(idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty()));
        scheduler.cancelAll();
        JobIntentService service = Robolectric.buildService(CAAdaptiveTestUploadService.class).create().get();
        // onHandleWork is protected, so it is reached by reflection and run on a freshly created
        // service with an empty Intent.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }

    private static Fragment shown(CAAdaptiveTestActivity test) {
        return test.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Waits for the question and returns its text.
     */
    private static String question(CAAdaptiveTestActivity test) throws InterruptedException {
        // The fragment can sit in the container before its view is created, so both are waited
        // for.
        assertTrue(idleUntil(() -> shown(test) instanceof CAAdaptiveFragment && shown(test).getView() != null));
        return ((TextView) shown(test).getView().findViewById(R.id.questionText)).getText().toString();
    }

    /**
     * Taps the option of the question on screen that has the text, and waits for the next page.
     */
    private static void answer(CAAdaptiveTestActivity test, String option) throws InterruptedException {
        // The current page is kept so the wait after the tap ends only once a different fragment
        // has replaced it; an option text that matches nothing fails the test.
        Fragment page = shown(test);
        ViewGroup options = page.getView().findViewById(R.id.optionList);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i)).getText().toString().equals(option)) {
                options.getChildAt(i).performClick();
                assertTrue(idleUntil(() -> shown(test) != page));
                return;
            }
        }
        throw new AssertionError("No option " + option);
    }

    private JSONArray uploadedAnswers() {
        // optJSONArray gives null when nothing has been uploaded for that user.
        return server.stored("initialTestResponses").optJSONArray("member@acme.example");
    }

    @Test
    public void theTestWalksTheGraphToItsEndAndUploadsTheAnswers() throws Exception {
        ActivityController<CAAdaptiveTestActivity> controller = Robolectric.buildActivity(CAAdaptiveTestActivity.class).setup();
        CAAdaptiveTestActivity test = controller.get();
        assertEquals("She ___ to work every day.", question(test));
        // The right answer leads to the second question.
        answer(test, "goes");
        assertEquals("I have lived here ___ 2015.", question(test));

        // Turned, the screen keeps its place without loading the test again.
        controller.recreate();
        test = controller.get();
        // The question survives recreation, and the single getInitialTestJSON request counted
        // below shows the test data was not fetched a second time.
        assertEquals("I have lived here ___ 2015.", question(test));
        answer(test, "for");

        // The lambda needs an effectively final variable, and test was reassigned after recreate.
        CAAdaptiveTestActivity ended = test;
        assertTrue(idleUntil(() -> shown(ended) instanceof CAAdaptiveEndScreen && shown(ended).getView() != null));
        View end = shown(test).getView();
        // A low score of 63 falls in the 63 to 69 band of getLessonLevel, which gives lesson 176.
        assertEquals("You start from lesson 176", ((TextView) end.findViewById(R.id.levelText)).getText().toString());
        assertEquals("Your score: 63 - 70", ((TextView) end.findViewById(R.id.scoreText)).getText().toString());
        assertEquals(View.GONE, test.findViewById(R.id.backIcon).getVisibility());
        assertEquals(1, server.requests.stream().filter(r -> "getInitialTestJSON".equals(r.optString("action"))).count());

        runUpload();
        JSONArray answers = uploadedAnswers();
        // One entry per answered question, in order: the first right ("1"), the second wrong ("0")
        // with the chosen text.
        assertEquals(2, answers.length());
        assertEquals("Q1", answers.getJSONObject(0).getString("questionId"));
        assertEquals("1", answers.getJSONObject(0).getString("isCorrect"));
        assertEquals("for", answers.getJSONObject(1).getString("userResponse"));
        assertEquals("0", answers.getJSONObject(1).getString("isCorrect"));
        assertEquals("48", answers.getJSONObject(1).getString("low"));
        assertTrue(Preferences.get(context, "IS_INITIAL_TEST_DATA_UPLOADED", false));

        // On the end screen back goes straight home without a dialog, starting a cleared task, and
        // marks the quick info as seen.
        test.onBackPressed();
        Intent home = shadowOf(test).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertFalse(Preferences.get(context, "HAVE_NOT_SEEN_QUICK_INFO", true));
    }

    @Test
    public void aWrongAnswerTakesTheOtherBranch() throws Exception {
        CAAdaptiveTestActivity test = Robolectric.buildActivity(CAAdaptiveTestActivity.class).setup().get();
        question(test);
        // The wrong answer leads to a different second question, and this path ends at lesson 1
        // with a score range of 0 - 32.
        answer(test, "go");
        assertEquals("This is ___ apple.", question(test));
        answer(test, "the");
        assertTrue(idleUntil(() -> shown(test) instanceof CAAdaptiveEndScreen && shown(test).getView() != null));
        assertEquals("You start from lesson 1", ((TextView) shown(test).getView().findViewById(R.id.levelText)).getText().toString());
        assertEquals("Your score: 0 - 32", ((TextView) shown(test).getView().findViewById(R.id.scoreText)).getText().toString());
    }

    @Test
    public void quittingAsksThenUploadsTheAnswersSoFarAndGoesHome() throws Exception {
        CAAdaptiveTestActivity test = Robolectric.buildActivity(CAAdaptiveTestActivity.class).setup().get();
        question(test);
        answer(test, "goes");
        question(test);

        // Back during the questions asks first; the negative button only closes the dialog and
        // starts nothing.
        test.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.test_end_warning), ((TextView) dialog.findViewById(R.id.titleText)).getText().toString());
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(test).getNextStartedActivity());

        test.onBackPressed();
        // Confirming goes home, sends a RegistrationBroadcast marked as coming from the quit
        // popup, and uploads only the one answer given so far.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent home = shadowOf(test).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        List<Intent> broadcasts = shadowOf(test.getApplication()).getBroadcastIntents();
        Intent refresh = broadcasts.get(broadcasts.size() - 1);
        assertEquals(RegistrationBroadcast.class.getName(), refresh.getComponent().getClassName());
        assertEquals("CAQuizQuitPopup", refresh.getStringExtra("CallFrom"));
        runUpload();
        assertEquals(1, uploadedAnswers().length());
    }

    /**
     * Starts the test and returns the regular test-out start it fell back to.
     */
    private Intent fallback() throws InterruptedException {
        // Falling back means the activity finishes itself and starts CAQuizConfirmStart with
        // IS_STARTING_QUIZ, FLAG_ACTIVITY_CLEAR_TOP and a Testout whose id is 0.
        CAAdaptiveTestActivity test = Robolectric.buildActivity(CAAdaptiveTestActivity.class).setup().get();
        assertTrue(idleUntil(test::isFinishing));
        Intent start = shadowOf(test).getNextStartedActivity();
        assertEquals(CAQuizConfirmStart.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("IS_STARTING_QUIZ", false));
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Testout quiz = start.getParcelableExtra("quiz");
        assertEquals(0, quiz.getId());
        return start;
    }

    @Test
    public void offlineOrWithoutATestItFallsBackToTheTestout() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored; with a null active network the
        // activity falls back without sending any request.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fallback();
        assertTrue(server.requests.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Preferences.put(context, "FROM_LANGUAGE", "tamil");
        // Defaults is initialized again after the preference change, and the load request carries
        // the from-language as User_Lang before the test falls back.
        Defaults.initInstance(context);
        fallback();
        assertEquals("tamil", server.lastRequest("getInitialTestJSON").getString("User_Lang"));

        // A failed load: the server can't be reached without an organization.
        Preferences.put(context, "ORGANIZATION_ID", 0);
        Defaults.initInstance(context);
        fallback();
    }

    @Test
    public void theLowScorePicksTheLessonLevel() {
        // Built with new, outside any lifecycle, since only getLessonLevel is called.
        CAAdaptiveTestActivity test = new CAAdaptiveTestActivity();
        // Each score is paired with its expected lesson: bands start at 32 (51), 48 (126), 63
        // (176), 70 (251) and 79 (326), each start inclusive as 31.9 against 32 shows, and
        // anything below 32, including -1, gives lesson 1.
        float[] scores = {0, 31.9f, 32, 47.5f, 48, 62, 63, 69, 70, 78, 79, 100, -1};
        int[] levels = {1, 1, 51, 51, 126, 126, 176, 176, 251, 251, 326, 326, 1};
        for (int i = 0; i < scores.length; i++) {
            assertEquals("score " + scores[i], levels[i], test.getLessonLevel(scores[i]));
        }
    }
}
