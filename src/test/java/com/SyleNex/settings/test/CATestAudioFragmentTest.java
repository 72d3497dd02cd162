/*
 * Plays the paid listening test under Robolectric and checks its audio page and the answers it
 * records. The media player reports a length of 65000 ms for every source it opens, and each
 * source is recorded. This lets the test check that the downloaded listening file is played first
 * and that the length shows as 01:05. Helpers read view text and collect the visible option rows
 * among the ten fixed ids. The activity's answers map stays null after one question is answered,
 * and holds both answers, keyed a1 and a2, once the second is answered.
 */
package com.SyleNex.settings.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CATestAudioFragmentTest extends CATestCase {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * An option row is a ViewGroup whose child 0 is the radio icon and child 1 the label; a row
     * with another layout makes this cast fail.
     */
    private static String optionText(View row) {
        return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
    }

    /**
     * Returns the option rows of the question that are shown.
     */
    private static List<View> shownOptions(View question) {
        List<View> rows = new ArrayList<>();
        // Only rows at VISIBLE count, so GONE and INVISIBLE rows are both skipped, and the list
        // keeps the order of these ids.
        int[] ids = {R.id.option1, R.id.option2, R.id.option3, R.id.option4, R.id.option5, R.id.option6, R.id.option7, R.id.option8, R.id.option9, R.id.option10};
        for (int id : ids) {
            if (question.findViewById(id).getVisibility() == View.VISIBLE) {
                rows.add(question.findViewById(id));
            }
        }
        return rows;
    }

    @Test
    public void thePaidTestPlaysItsAudioAndTakesTheAnswers() throws Exception {
        List<DataSource> sources = new ArrayList<>();
        // The provider is asked once per data source handed to a player, so sources keeps the
        // order in which files were opened; MediaInfo(65000, 0) means 65 s of audio and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(65000, 0);
        });
        PaidTestStartActivity test = Robolectric.buildActivity(PaidTestStartActivity.class).setup().get();
        // The total time is filled in asynchronously once the page knows the duration, so the wait
        // ends on non-empty text rather than on the view merely existing.
        assertTrue(idleUntil(() -> test.findViewById(R.id.total_time) != null && text(test.getWindow().getDecorView(), R.id.total_time).length() > 0));
        assertEquals("english", server.lastRequest("getTestData").getString("language"));
        File audio = new File(test.getFilesDir(), "HelloEnglish/AudioTest/listening_1.wav");
        assertTrue(audio.isFile());
        assertEquals(DataSource.toDataSource(audio.getAbsolutePath()), sources.get(0));

        CATestAudioFragment page = (CATestAudioFragment) test.getSupportFragmentManager().findFragmentById(R.id.container);
        View root = page.getView();
        assertEquals("01:05", text(root, R.id.total_time));
        assertTrue(page.mediaPlayer.isPlaying());

        // Play toggles pause; a drag of the bar seeks.
        root.findViewById(R.id.play_layout).performClick();
        assertFalse(page.mediaPlayer.isPlaying());
        SeekBar seekBar = root.findViewById(R.id.seekBar);
        // The listener is called directly with fromUser true, as a drag would call it; 30000 ms is
        // 30 s, shown as 00:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        assertTrue(idleUntil(() -> "00:30".equals(text(root, R.id.current_time))));
        assertEquals(30000, seekBar.getProgress());
        root.findViewById(R.id.play_layout).performClick();
        assertTrue(page.mediaPlayer.isPlaying());

        ViewGroup questions = root.findViewById(R.id.questionList);
        assertEquals(2, questions.getChildCount());
        View first = questions.getChildAt(0);
        View second = questions.getChildAt(1);
        assertEquals("1. Where does the speaker work?", text(first, R.id.questionText));
        assertEquals(3, shownOptions(first).size());
        assertEquals(3, shownOptions(second).size());

        View chosen = shownOptions(first).get(2);
        chosen.performClick();
        String firstAnswer = optionText(chosen);
        // Selecting a row repaints it with the hover color and swaps its icon to the checked
        // drawable.
        assertEquals(test.getColor(R.color.ca_yellow_hover), ((android.graphics.drawable.ColorDrawable) chosen.getBackground()).getColor());
        assertEquals(R.drawable.ic_radio_button_checked_green_24dp, shadowOf(((ImageView) ((ViewGroup) chosen).getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertNull(test.answers);

        // Choosing again replaces the answer of the question.
        shownOptions(second).get(0).performClick();
        shownOptions(second).get(1).performClick();
        String secondAnswer = optionText(shownOptions(second).get(1));
        // Two entries, not three: the second tap on question two replaced its first choice.
        assertEquals(2, test.answers.size());
        assertEquals(firstAnswer, test.answers.get("a1"));
        assertEquals(secondAnswer, test.answers.get("a2"));
    }
}
