/*
 * Drives the quiz start confirmation screen under Robolectric and checks what it prepares before
 * it hands over to the quiz. Each test builds the screen through start, presses its start button,
 * and then uses openedQuiz to wait for the started quiz activity, check that the screen finished,
 * and read back the test-out it passed on. The cases cover a test-out written from the app's own
 * package with no server request, one downloaded from the test server (or failing to download),
 * the proctoring permission sequence, and a lesson test-out that first unzips lesson folders.
 * Preferences, files under the files directory, the static packageStatus list and server.requests
 * carry state between steps.
 */
package com.SyleNex.lessons.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CAQuizConfirmStartTest extends CATestCase {

    private CAQuizConfirmStart start(Testout quiz) {
        // The test-out travels as the "quiz" extra with IS_STARTING_QUIZ set to true; setup() runs
        // create, start and resume, so the views exist before any click.
        Intent intent = new Intent(context, CAQuizConfirmStart.class).putExtra("quiz", quiz).putExtra("IS_STARTING_QUIZ", true);
        return Robolectric.buildActivity(CAQuizConfirmStart.class, intent).setup().get();
    }

    /**
     * Waits for the quiz screen that the start opened and returns the test-out it was given.
     */
    private Testout openedQuiz(CAQuizConfirmStart screen) throws InterruptedException {
        // Preparation runs asynchronously, so this idles until an activity is queued; peeking
        // leaves the intent in the queue for getNextStartedActivity below to take.
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CAQuiz.class.getName(), next.getComponent().getClassName());
        // The confirmation screen must already be finishing once it has started the quiz.
        assertTrue(screen.isFinishing());
        return next.getParcelableExtra("quiz");
    }

    private void learn(String toLanguage) {
        // Defaults is re-initialised after storing the target language, so the screen resolves the
        // new pair; the tests below then expect files named after it, such as
        // english_to_tamil_testout.zip.
        Preferences.put(context, "TO_LANGUAGE", toLanguage);
        Defaults.initInstance(context);
    }

    @Test
    public void startingTheInitialTestoutUnpacksItsAssetAndOpensTheQuiz() throws Exception {
        CAQuizConfirmStart screen = start(new Testout(0, 0, -1, 0, 0));
        // When the screen is launched to start a quiz, the bottom bar stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.bottombarLayout).getVisibility());
        screen.findViewById(R.id.startTest).performClick();
        // The click shows the progress layout at once, before the asynchronous preparation ends.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_layout).getVisibility());

        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null));
        // The starting flag is forwarded to the quiz screen; it is peeked here because openedQuiz
        // consumes the intent.
        assertTrue(shadowOf(screen).peekNextStartedActivity().getBooleanExtra("IS_STARTING_QUIZ", false));
        Testout quiz = openedQuiz(screen);
        assertEquals(2, quiz.slides.length());
        assertEquals("goes", quiz.slides.getJSONObject(0).getString("answer"));
        // The JSON is written under "Downloadable Lessons", and the test server saw no request, so
        // the two slides did not come from a download.
        assertTrue(new File(context.getFilesDir(), "Downloadable Lessons/english_to_hindi_testout.json").isFile());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aPairWithoutAssetIsDownloadedAndAFailedDownloadCloses() throws Exception {
        // For Tamil the test-out comes from the test server as a zip, which is kept on disk and
        // yields three slides.
        learn("tamil");
        CAQuizConfirmStart screen = start(new Testout(0, 0, -1, 0, 0));
        screen.findViewById(R.id.startTest).performClick();
        assertEquals(3, openedQuiz(screen).slides.length());
        assertTrue(new File(context.getFilesDir(), "Downloadable Lessons/english_to_tamil_testout.zip").isFile());

        // For Marathi the download fails: the screen finishes itself, shows the network failure
        // toast and starts no quiz.
        learn("marathi");
        CAQuizConfirmStart failing = start(new Testout(0, 0, -1, 0, 0));
        failing.findViewById(R.id.startTest).performClick();
        assertTrue(idleUntil(failing::isFinishing));
        // The toast can post after the screen finishes, so the test waits for it; this wait is not
        // asserted, and the assertEquals below does the checking.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.downloadable_lesson_download_failed_network), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(failing).getNextStartedActivity());
    }

    @Test
    public void proctoringAsksCameraThenStorageBeforeStarting() throws Exception {
        // With TEST_PROCTORING set, a start asks for camera, then read storage, then write
        // storage, one permission at a time.
        Preferences.put(context, "TEST_PROCTORING", true);
        CAQuizConfirmStart screen = start(new Testout(0, 0, -1, 0, 0));
        screen.findViewById(R.id.startTest).performClick();
        String[] steps = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] codes = {CAQuizConfirmStart.REQUEST_CODE_ASK_CAMERA_PERMISSIONS, CAQuizConfirmStart.REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS,
                CAQuizConfirmStart.REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS};
        // Each round checks that the last request was for the expected permission and that the
        // progress layout stays hidden while waiting, then grants it and delivers the result with
        // its matching request code, as the system would.
        for (int i = 0; i < steps.length; i++) {
            assertEquals(steps[i], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(View.GONE, screen.findViewById(R.id.progress_layout).getVisibility());
            shadowOf(screen.getApplication()).grantPermissions(steps[i]);
            screen.onRequestPermissionsResult(codes[i], new String[]{steps[i]}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Preparation begins only after the third grant.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_layout).getVisibility());
        // The queue is emptied so that openedQuiz sees only the quiz activity started after the
        // grants.
        shadowOf(screen).clearNextStartedActivities();
        assertEquals(2, openedQuiz(screen).slides.length());

        // A denied camera, asked not to be asked again, sends the user to the app's settings.
        shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CAQuizConfirmStart denied = start(new Testout(0, 0, -1, 0, 0));
        denied.findViewById(R.id.startTest).performClick();
        denied.onRequestPermissionsResult(codes[0], new String[]{steps[0]}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is answered with a dialog carrying the go-to-settings message; its positive
        // button opens the app's details settings and finishes the screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.perm_camera_go_to_settings_message), shadowOf(dialog).getMessage().toString());
        shadowOf(denied).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(denied::isFinishing));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(denied).getNextStartedActivity().getAction());
    }

    @Test
    public void aLessonTestoutUnzipsItsLessonsFirst() throws Exception {
        // packageStatus is static and outlives a test, so it is cleared before its entries are
        // counted below.
        NewMainActivity.packageStatus.clear();
        File lessons = new File(context.getFilesDir(), "Downloadable Lessons");
        lessons.mkdirs();
        // Builds lessons_1_25.zip holding lesson_3 to lesson_5, each with a one-slide slides.json
        // whose question names its lesson.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(lessons, "lessons_1_25.zip")))) {
            for (int lesson = 3; lesson <= 5; lesson++) {
                zip.putNextEntry(new ZipEntry("lesson_" + lesson + "/slides.json"));
                zip.write(("[{\"question\":\"Lesson " + lesson + "\"}]").getBytes(StandardCharsets.UTF_8));
            }
        }
        // The expected result is two slides, the second being lesson_4's question, so this
        // test-out takes its slides from the third and fourth lessons.
        CAQuizConfirmStart screen = start(new Testout(9, 3, 4, 0, ORGANIZATION_ID));
        Button startButton = screen.findViewById(R.id.startTest);
        startButton.performClick();
        // While the zip is unpacked, the button reads "Preparing test..." and is disabled.
        assertEquals("Preparing test...", startButton.getText().toString());
        assertFalse(startButton.isEnabled());

        Testout quiz = openedQuiz(screen);
        assertEquals(2, quiz.slides.length());
        assertEquals("Lesson 4", quiz.slides.getJSONObject(1).getString("question"));
        // The unzip adds one packageStatus entry whose startIndex 1 and endIndex 25 match the
        // range in the zip's name; lesson_5 is extracted as well, so the whole archive is
        // unpacked.
        HashMap<String, Integer> status = NewMainActivity.packageStatus.get(0);
        assertEquals(Integer.valueOf(1), status.get("startIndex"));
        assertEquals(Integer.valueOf(25), status.get("endIndex"));
        assertTrue(new File(lessons, "lesson_5").isDirectory());

        // Lessons already unzipped open the quiz at once.
        CAQuizConfirmStart again = start(new Testout(9, 5, 5, 0, ORGANIZATION_ID));
        // lesson_5 is already on disk, so the quiz opens with its single slide and packageStatus
        // keeps one entry, showing no second unzip.
        again.findViewById(R.id.startTest).performClick();
        assertEquals(1, openedQuiz(again).slides.length());
        assertEquals(1, NewMainActivity.packageStatus.size());
    }
}
