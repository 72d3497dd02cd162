package com.SyleNex.practice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.tts.CATTSUtility;
import com.helloenglish.b2b.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the speaking games' tests share: a microphone that hears a voice or silence in real time,
 * the permissions, a fresh text-to-speech binding, and the user's press on the mic.
 */
public abstract class SpeakingGameTestCase extends CATestCase {

    /**
     * Whether the microphone hears a voice (a 250 Hz tone) or silence.
     */
    protected volatile boolean speaking;

    @Before
    public void setUpMicrophone() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(CATTSUtility.class, "textToSpeech", null);
        ReflectionHelpers.setStaticField(CATTSUtility.class, "ready", false);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean isBlocking) {
                // A microphone gives its samples in real time: 16000 a second.
                try {
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    samples[offset + i] = (short) (speaking ? ((i / 32) % 2 == 0 ? 8000 : -8000) : 0);
                }
                return size;
            }
        });
    }

    /**
     * Starts the game at the level as the chooser does and waits until its audio is there and
     * play shows.
     */
    protected <T extends Activity> T start(Class<T> game, int level) throws InterruptedException {
        Intent intent = new Intent(context, game).putExtra("gameNumber", level).putExtra("isPracticeGame", 0)
                .putExtra("organization", 0).putExtra("isHomeWork", false);
        T activity = Robolectric.buildActivity(game, intent).setup().get();
        View play = activity.findViewById(R.id.playButtonInStartPopup);
        assertTrue(idleUntil(() -> play.getVisibility() == View.VISIBLE));
        // A finger on the screen puts the window in touch mode.
        activity.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);
        return activity;
    }

    /**
     * Holds the mic for the seconds (on the recording timer), then lets go.
     */
    protected static void holdMic(Activity game, int seconds) throws InterruptedException {
        View mic = game.findViewById(R.id.bTextMessageSend);
        TextView timer = game.findViewById(R.id.recording_timer_text);
        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (seconds > 0) {
            assertTrue(idleUntil(() -> timer.getText().toString().equals(seconds + " sec / 10 sec")));
        }
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * Waits until the answer card shows and returns its total score.
     */
    protected static int scoreCard(Activity game) throws InterruptedException {
        View card = game.findViewById(R.id.answerLayout);
        assertTrue(idleUntil(() -> card.getVisibility() == View.VISIBLE));
        return Integer.parseInt(text(game, R.id.totalScore));
    }

    protected static String text(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
