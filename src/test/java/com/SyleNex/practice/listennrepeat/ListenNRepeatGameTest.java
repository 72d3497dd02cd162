/*
 * Plays level 1 of the listen-and-repeat game under Robolectric, driving the text-to-speech engine
 * by hand through its shadow. Recognition, uploads and the helpers start, holdMic, scoreCard and
 * text come from the speaking base test case and its fake server. The first test hears and repeats
 * two sentences, once with speech and once silent. It then checks the score cards, the end popup,
 * the stored coins, the daily task and the pending-upload review. The second test checks that a
 * homework launch without its data closes during setup.
 */
package com.SyleNex.practice.listennrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.SpeakingGameTestCase;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

public class ListenNRepeatGameTest extends SpeakingGameTestCase {

    @Test
    public void sentencesAreHeardRepeatedScoredAndTheLevelEnds() throws Exception {
        // start comes from the base class and opens this game class at level 1.
        ListenNRepeatGame game = start(ListenNRepeatGame.class, 1);
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        View mic = game.findViewById(R.id.bTextMessageSend);
        assertTrue(idleUntil(() -> game.findViewById(R.id.gameLayout).getVisibility() == View.VISIBLE));
        assertEquals("Listen 1/2", text(game, R.id.listenCount));
        // The mic stays off until the sentence has been spoken.
        assertFalse(mic.isEnabled());

        // The speech engine comes up and speaks the sentence; the mic opens when it is done.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises itself, so the test calls onInit with SUCCESS; the
        // first sentence is spoken only after that.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("See you tomorrow.", shadowOf(speech).getLastSpokenText());
        assertTrue(idleUntil(mic::isEnabled));
        assertEquals(game.getString(R.string.listennrepeat_game_hint_text_repeat_audio), text(game, R.id.hintText));

        // The base class's fake recogniser reads this flag; when it is true, holding the mic
        // captures speech, and the card is expected to score at least 50.
        speaking = true;
        holdMic(game, 1);
        assertTrue(scoreCard(game) >= 50);
        // Each answer upload is tagged with dataSource game_B.
        assertEquals("game_B", server.lastRequest("upload").getString("dataSource"));
        assertEquals("See you tomorrow.", text(game, R.id.questiontextInAnswer));
        game.findViewById(R.id.nextQuestionButton).performClick();

        // Speaking the next sentence and reopening the mic both happen in posted work, so a single
        // condition waits for both.
        assertTrue(idleUntil(() -> "Thank you very much.".equals(shadowOf(speech).getLastSpokenText()) && mic.isEnabled()));
        // A second listen is allowed, a third is not.
        game.findViewById(R.id.listenIconLayout).performClick();
        // This click goes past the limit, so the counter stays at 2/2.
        game.findViewById(R.id.listenIconLayout).performClick();
        assertEquals("Listen 2/2", text(game, R.id.listenCount));
        assertTrue(idleUntil(mic::isEnabled));
        speaking = false;
        holdMic(game, 1);
        // With speaking false the recording holds no speech and scores 0.
        assertEquals(0, scoreCard(game));
        game.findViewById(R.id.nextQuestionButton).performClick();

        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 15));
        // One coin is won, and with no earlier best the end popup adds a first-score line from the
        // 30-to-89 band.
        assertEquals(game.getString(R.string.coins_won, 1) + "\n" + game.getString(R.string.coins_first_score_30_to_89, 1),
                text(game, R.id.endpopupText));
        assertEquals(1, game.getFailedToEarnedCoins());
        // Compares the first argument with the third: 2 against 1 is higher by 1.
        assertEquals(game.getString(R.string.coins_scored_higher, 1), game.getScoreFeedback(2, 0, 1));
        assertEquals(1, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME, 1));
        assertTrue(new DailyTask(context).isTaskCompleted("ULNRG-1"));
        // Both answers stay marked not submitted until the review sends them.
        assertEquals(2, SpeakingGame.getAllNotSubmitted(ListenNRepeatGame.SOURCE).size());

        // The review lists both answers; sending them marks them sent.
        game.findViewById(R.id.reviewAgain).performClick();
        game.findViewById(R.id.tryUploadAgain).performClick();
        // The pending-upload label reaching 100% shows that the send has finished.
        assertTrue(idleUntil(() -> "100%".equals(text(game, R.id.pending_uploads_label2))));
        assertTrue(SpeakingGame.getAllNotSync(ListenNRepeatGame.SOURCE).isEmpty());
        assertEquals(2, ((android.widget.ListView) game.findViewById(R.id.summaryList)).getAdapter().getCount());
    }

    @Test
    public void homeworkWithoutItsDataCloses() {
        // isHomeWork is true, but no homework data is supplied, so the activity is expected to be
        // finishing by the end of setup.
        Intent intent = new Intent(context, ListenNRepeatGame.class).putExtra("gameNumber", 1)
                .putExtra("isPracticeGame", 0).putExtra("organization", 0).putExtra("isHomeWork", true);
        assertTrue(Robolectric.buildActivity(ListenNRepeatGame.class, intent).setup().get().isFinishing());
    }
}
