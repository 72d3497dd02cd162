/*
 * Exercises the record-feedback screens. It covers the question list built from server rows,
 * recording and submitting an answer, downloading a submitted answer that is missing on the
 * device, and replaying a reviewed answer that pauses at each timed comment. Setup grants the
 * recording and storage permissions and makes every media source report a 5000 ms duration with no
 * preparation delay. Teardown clears ShadowMediaPlayer's static state so that provider does not
 * leak into other tests. Files are checked both at the server's copy (served) and at the app's
 * copy under external storage (local).
 */
package com.SyleNex.course.advanced;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.recordfeedback.CARecordFeedbackActivity;
import com.SyleNex.course.advanced.recordfeedback.CARecordReviewedActivity;
import com.SyleNex.course.advanced.recordfeedback.CARecordSubmitActivity;
import com.SyleNex.database.entity.RecordFeedback;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RecordFeedbackTest extends CATestCase {
    private static final String USER = "member@acme.example";
    /**
     * Plain ASCII bytes, compared byte for byte with both the served copy and the local copy.
     */
    private static final byte[] RECORDING = "recorded answer".getBytes(StandardCharsets.US_ASCII);

    @Before
    public void allowRecording() {
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
    }

    @After
    public void forgetMedia() {
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Saves a row for task "1" through RecordFeedback.update so the screens find it in the
     * database. As the tests below use it, status 0 is unanswered, 1 is submitted and 2 is
     * reviewed.
     */
    private static RecordFeedback record(int question, int status, String comments) {
        RecordFeedback record = new RecordFeedback();
        record.setQuestionId("1");
        record.setQuestionNumber(question);
        record.setDescription("Question text " + question);
        record.setStatus(status);
        record.setComments(comments);
        RecordFeedback.update(record);
        return record;
    }

    /** The served copy of the user's answer to the question of task 1. */
    private static File served(int question) {
        // The path is made of the title, the user's address, the task id 1 and
        // audio_<question>.mp3, so the submit test can read exactly the uploaded answer.
        return new File(server.getDataDir(), "files/language-practice/Interview/RecordFeedBack/" + USER + "/1/audio_" + question + ".mp3");
    }

    /** The app's own copy of the answer: the recordings folder lies under external storage. */
    private static File local(int question) {
        // The filter finds whichever folder under external storage contains a RecordFeedback
        // directory, so the folder name itself never has to be spelled out. The result is null
        // until the app has created that folder, for example before the first recording.
        File[] roots = Environment.getExternalStorageDirectory().listFiles((dir, name) -> new File(dir, name + "/RecordFeedback").isDirectory());
        return roots == null || roots.length == 0 ? null : new File(roots[0], "RecordFeedback/1/audio_" + question + ".mp3");
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the object's exact
     * class, so a field inherited from a superclass would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void listsTheQuestionsWithTheirServerStatusAndOpensThem() throws Exception {
        // The first row is reviewed and carries a timed comment and a creation time; the second
        // row gives only ID and QUESTION_NUMBER.
        server.stored("recordFeedback").put(USER, new JSONArray()
                .put(new JSONObject().put("ID", "1").put("QUESTION_NUMBER", "1").put("STATUS", "reviewed").put("PATH", "p")
                        .put("COMMENTS", "[{\"time\":1000,\"comment\":\"Slow down\"}]").put("CREATED_AT", "2024-01-02 10:00:00"))
                .put(new JSONObject().put("ID", "1").put("QUESTION_NUMBER", "2")));
        Intent intent = new Intent().putExtra("recordId", "1").putExtra("title", "Interview").putExtra("organization", ORGANIZATION_ID);
        CARecordFeedbackActivity screen = Robolectric.buildActivity(CARecordFeedbackActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.questionList);
        // The adapter is set only after the server rows have been fetched, so the test waits for
        // it before counting.
        assertTrue(idleUntil(() -> list.getAdapter() != null));

        // This flag records that the server rows were inserted into the local table.
        assertTrue(Preferences.get(context, "IS_RECORD_FEEDBACK_INSERT", false));
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Question1", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());
        // An unanswered question shows "?" in its badge, while the reviewed one shows its image.
        assertEquals("?", ((TextView) second.findViewById(R.id.imagetext)).getText().toString());
        assertTrue(((TextView) second.findViewById(R.id.description)).getText().length() > 0);
        // The second server row names no status, path or date: it keeps none of the first row's.
        RecordFeedback reviewed = RecordFeedback.get("1", "1");
        RecordFeedback unanswered = RecordFeedback.get("1", "2");
        assertEquals(2, reviewed.getStatus());
        // CREATED_AT is reformatted as day, month name and year.
        assertEquals("2 January 2024", reviewed.getDate());
        assertEquals(0, unanswered.getStatus());
        assertEquals("", unanswered.path);

        // Clicking the unanswered question opens the submit screen with isSubmitted false;
        // clicking the reviewed one opens the review screen.
        list.performItemClick(second, 1, 0);
        Intent submit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CARecordSubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("2", submit.getStringExtra("questionId"));
        assertFalse(submit.getBooleanExtra("isSubmitted", true));
        list.performItemClick(first, 0, 0);
        Intent review = shadowOf(screen).getNextStartedActivity();
        assertEquals(CARecordReviewedActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1", review.getStringExtra("questionId"));
    }

    @Test
    public void recordsListensAndSubmitsAnAnswer() throws Exception {
        record(2, 0, null);
        // The homework holds one task of type 17 worth 5 bonus coins. Submitting the answer must
        // mark it completed and set the earned bonus to "5".
        Preferences.put(context, "DAILY_HOMEWORK", "{\"HW\":[{\"taskType\":\"17\",\"taskNumber\":1,\"bonusCoins\":5,\"taskCompleted\":false}]}");
        Intent intent = new Intent().putExtra("questionId", "2").putExtra("recordId", "1").putExtra("isSubmitted", false)
                .putExtra("organization", ORGANIZATION_ID).putExtra("questionDescription", "Question text 2");
        CARecordSubmitActivity screen = Robolectric.buildActivity(CARecordSubmitActivity.class, intent).setup().get();
        TextView submit = screen.findViewById(R.id.submit);

        // The first click on submit starts recording and disables submit until the recording
        // stops.
        submit.performClick();
        assertFalse(submit.isEnabled());
        File recording = local(2);
        assertNotNull(recording);
        // Robolectric records no real audio, so the test writes the bytes into the path the app
        // created before try_again stops the recording and re-enables submit.
        Files.write(recording.toPath(), RECORDING);
        screen.findViewById(R.id.try_again).performClick();
        assertTrue(submit.isEnabled());

        // player is private and is reached by reflection. The shadow player does not prepare on
        // its own, so onPrepared is invoked by hand before play.
        MediaPlayer player = (MediaPlayer) field(screen, "player");
        shadowOf(player).getOnPreparedListener().onPrepared(player);
        screen.findViewById(R.id.playButton).performClick();
        idleUntil(() -> false, 1);
        assertTrue(player.isPlaying());
        // The seek bar's maximum equals the 5000 ms duration that setup gave every media source.
        assertEquals(5000, ((SeekBar) screen.findViewById(R.id.seekBar)).getMax());

        submit.performClick();
        // The second click uploads the recording; the local status turning to 1 marks the end of
        // the upload, after which the server's copy and stored row can be checked.
        assertTrue(idleUntil(() -> RecordFeedback.get("1", "2").getStatus() == 1));
        assertArrayEquals(RECORDING, Files.readAllBytes(served(2).toPath()));
        JSONObject saved = server.stored("recordFeedback").getJSONArray(USER).getJSONObject(0);
        assertEquals("submitted", saved.getString("STATUS"));
        assertEquals("2", saved.getString("QUESTION_NUMBER"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("5", Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", "0"));
        assertTrue(Preferences.get(context, "DAILY_HOMEWORK", "").contains("\"taskCompleted\":true"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.speakerLayout).getVisibility());
    }

    @Test
    public void recordAgainAfterDecliningToQuitRecordsInsteadOfLeaving() {
        Intent intent = new Intent().putExtra("questionId", "2").putExtra("recordId", "1").putExtra("isSubmitted", false)
                .putExtra("organization", ORGANIZATION_ID).putExtra("questionDescription", "Question text 2");
        CARecordSubmitActivity screen = Robolectric.buildActivity(CARecordSubmitActivity.class, intent).setup().get();
        TextView tryAgain = screen.findViewById(R.id.try_again);
        screen.findViewById(R.id.submit).performClick();
        // The recording is started and stopped once, so the back press meets a finished recording.
        tryAgain.performClick();

        screen.onBackPressed();
        screen.findViewById(R.id.noInQuitPopup).performClick();
        tryAgain.performClick();
        // After quitting was declined, try_again brings up the same popup buttons, and yes there
        // must start a new recording, shown by the record_stop label, rather than finish the
        // screen.
        screen.findViewById(R.id.yesInQuitPopup).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.record_stop), tryAgain.getText().toString());
    }

    @Test
    public void aSubmittedAnswerMissingOnTheDeviceIsDownloaded() throws Exception {
        // Only the server holds this answer, so opening the submitted question has to download it
        // to the local path.
        served(1).getParentFile().mkdirs();
        Files.write(served(1).toPath(), RECORDING);
        Intent intent = new Intent().putExtra("questionId", "1").putExtra("recordId", "1").putExtra("isSubmitted", true)
                .putExtra("submit_date", "2 January 2024");
        CARecordSubmitActivity screen = Robolectric.buildActivity(CARecordSubmitActivity.class, intent).setup().get();

        // Waiting for the full length, not just for the file to exist, avoids reading a partly
        // written download.
        assertTrue(idleUntil(() -> local(1) != null && local(1).length() == RECORDING.length));
        assertArrayEquals(RECORDING, Files.readAllBytes(local(1).toPath()));
        idleUntil(() -> false, 1);
        // The loading layout is hidden once the download has been handled.
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());
        // The submit_date extra is shown as given, after "Submitted on".
        assertEquals("Submitted on 2 January 2024", ((TextView) screen.findViewById(R.id.submitStatus)).getText().toString());
    }

    @Test
    public void replaysAReviewedAnswerStoppingAtEachComment() throws Exception {
        // Two comments are timed at 1000 and 3000 ms; the third entry carries feedback and no
        // time.
        record(1, 2, "[{\"time\":1000,\"comment\":\"Slow down\"},{\"time\":3000,\"comment\":\"Good ending\"},{\"feedback\":\"Well done\"}]");
        served(1).getParentFile().mkdirs();
        Files.write(served(1).toPath(), RECORDING);
        // An empty copy, as an earlier open without a connection leaves it, is downloaded again.
        File empty = new File(Environment.getExternalStorageDirectory(), "HelloEnglish/RecordFeedback/1/audio_1.mp3");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        Intent intent = new Intent().putExtra("questionId", "1").putExtra("recordId", "1");
        CARecordReviewedActivity screen = Robolectric.buildActivity(CARecordReviewedActivity.class, intent).setup().get();
        // The download writes into the existing empty file, so its length growing to the
        // recording's size shows that it was replaced.
        assertTrue(idleUntil(() -> empty.length() == RECORDING.length));
        assertTrue(idleUntil(() -> screen.mediaPlayer != null));
        // The shadow player does not prepare by itself, so the test calls onPrepared directly.
        screen.onPrepared(screen.mediaPlayer);
        TextView comment = screen.findViewById(R.id.commentText);
        TextView title = screen.findViewById(R.id.commentTitle);

        screen.findViewById(R.id.playButton).performClick();
        // Playback must pause at the first comment's 1000 ms mark and show the comments area,
        // which may take up to 5 idle rounds.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.commentsArea).getVisibility() == View.VISIBLE, 5));
        assertFalse(screen.mediaPlayer.isPlaying());
        assertEquals("Slow down", comment.getText().toString());
        assertEquals("Comment 1", title.getText().toString());

        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        // next jumps to the second comment and seeks to its 3000 ms; previous goes back to the
        // first one and its 1000 ms.
        screen.findViewById(R.id.next).performClick();
        assertEquals("Good ending", comment.getText().toString());
        assertEquals(3000, seekBar.getProgress());
        screen.findViewById(R.id.previous).performClick();
        assertEquals("Slow down", comment.getText().toString());
        assertEquals(1000, seekBar.getProgress());

        // A user move to 3500 ms lies past the second comment's 3000 ms, so the title switches to
        // Comment 2.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3500, true);
        assertEquals("Comment 2", title.getText().toString());
    }
}
