/*
 * Robolectric tests that drive the read-and-repeat speaking game activity from its start popup,
 * through the question loop and score card, to the end popup. Most tests start the activity with
 * `start()`, click play, and then handle each question the same way: set the inherited `speaking`
 * flag, hold the mic with `holdMic`, read the card with `scoreCard`, and click next. After that
 * they check the fake server's recorded requests and stored arrays, the database earnings and the
 * daily task. `playLevel` wraps that loop for tests that only need a finished level. The other
 * tests cover reviewing answers and re-sending a failed upload, too-short or offline recordings,
 * recording on an x86_64 ABI, and a homework launch that lacks its data.
 */
package com.SyleNex.practice.readnrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.SpeakingGameTestCase;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ReadNRepeatGameTest extends SpeakingGameTestCase {

    /**
     * Plays the level to its end popup, speaking the questions given as true and keeping silent
     * at the others; returns the game.
     */
    private ReadNRepeatGame playLevel(int level, boolean... voices) throws Exception {
        ReadNRepeatGame game = start(ReadNRepeatGame.class, level);
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        for (boolean voice : voices) {
            // Waits for a clean question screen, with the previous answer card hidden and the game
            // layout shown; holding the mic earlier could land on the card still on screen.
            assertTrue(idleUntil(() -> game.findViewById(R.id.answerLayout).getVisibility() != View.VISIBLE
                    && game.findViewById(R.id.gameLayout).getVisibility() == View.VISIBLE));
            // The flag is set before each `holdMic`, so each question gets its own spoken or
            // silent answer, in the order of the varargs.
            speaking = voice;
            holdMic(game, 1);
            scoreCard(game);
            // After the last question this click leads to the end popup instead of a new question,
            // which is awaited below.
            game.findViewById(R.id.nextQuestionButton).performClick();
        }
        View endPopup = game.findViewById(R.id.endPopUpLayout);
        // The end popup gets the longer limit of 15 passed to `idleUntil`, as reaching it takes
        // more steps than one question.
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 15));
        return game;
    }

    @Test
    public void sentencesAreReadAloudScoredAndTheLevelEnds() throws Exception {
        ReadNRepeatGame game = start(ReadNRepeatGame.class, 1);
        // Opening level 1 already leaves the level's audio in the files dir, here checked by the
        // second sentence's wav.
        assertTrue(new File(context.getFilesDir(), "ReadRepeat/level1/2.wav").isFile());
        // Formatted with 2, the two coins of this two-question level, as the end-popup comment
        // below counts them.
        assertEquals(game.getString(R.string.coins_game_last_score_0, 2), text(game, R.id.startScoreText));
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        assertTrue(idleUntil(() -> game.findViewById(R.id.gameLayout).getVisibility() == View.VISIBLE));
        assertEquals("I would like a cup of tea.", text(game, R.id.questionTextView));

        speaking = true;
        holdMic(game, 1);
        // Right after the mic is released, and before the score arrives, the mic label reads
        // "Submitting ...".
        assertEquals("Submitting ...", text(game, R.id.mic_text));
        int score = scoreCard(game);
        assertTrue(score >= 50);
        // The upload names the first question by its id 101 and tags its source as game_A.
        JSONObject upload = server.lastRequest("upload");
        assertEquals("101", upload.getString("questionId"));
        assertEquals("game_A", upload.getString("dataSource"));
        // The score on the card is the one the server stored first in `speechScores`.
        assertEquals(score, server.storedArray("speechScores").getJSONObject(0).getInt("score"));
        assertEquals("I would like a cup of tea.", text(game, R.id.questiontextInAnswer));
        assertEquals("Clear and steady: well done.", text(game, R.id.answerDescription));

        game.findViewById(R.id.nextQuestionButton).performClick();
        assertTrue(idleUntil(() -> "Could I have the bill, please?".equals(text(game, R.id.questionTextView))));
        speaking = false;
        holdMic(game, 1);
        // A silent answer is scored 0, so this question's coin is lost.
        assertEquals(0, scoreCard(game));
        game.findViewById(R.id.nextQuestionButton).performClick();

        View endPopup = game.findViewById(R.id.endPopUpLayout);
        assertTrue(idleUntil(() -> endPopup.getVisibility() == View.VISIBLE, 15));
        // One coin of two: the first-play text of 50 %.
        assertEquals(game.getString(R.string.coins_won, 1) + "\n" + game.getString(R.string.coins_first_score_30_to_89, 1),
                text(game, R.id.endpopupText));
        // The one lost coin is the silent question's, so one coin earned and one failed add up to
        // the level's two.
        assertEquals(1, game.getFailedToEarnedCoins());
        // Earnings are stored per user, game and level, here 1 coin for level 1.
        assertEquals(1, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, 1));
        // The daily task key is the game's prefix followed by the level, so level 1 gives
        // "URNRG-1".
        assertTrue(new DailyTask(context).isTaskCompleted("URNRG-1"));
        assertEquals(2, SpeakingGame.getAllNotSubmitted(ReadNRepeatGame.SOURCE).size());
        // A later, better game tells the gain over the best.
        assertEquals(game.getString(R.string.coins_scored_higher, 1), game.getScoreFeedback(2, 0, 1));
    }

    @Test
    public void answersAreReviewedAndAFailedUploadIsSentAgain() throws Exception {
        // Level 2 is played with both questions spoken, so both have recordings to review and
        // re-send.
        ReadNRepeatGame game = playLevel(2, true, true);
        game.findViewById(R.id.reviewAgain).performClick();
        ListView summary = game.findViewById(R.id.summaryList);
        // The summary list is filled asynchronously, so the test waits for an adapter with exactly
        // two rows, one per question.
        assertTrue(idleUntil(() -> summary.getAdapter() != null && summary.getAdapter().getCount() == 2));
        // Passing a null `convertView` makes the adapter build row 0 afresh, outside any on-screen
        // layout.
        View row = summary.getAdapter().getView(0, null, summary);
        assertEquals("My name is Asha.", ((android.widget.TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("My name is Asha.", ((android.widget.TextView) row.findViewById(R.id.questionText)).getText().toString());
        // The original sentence is spoken once the speech engine is up.
        row.findViewById(R.id.originalAudio).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report initialisation on its own; firing `onInit` with
        // SUCCESS here lets the pending sentence be spoken.
        org.robolectric.Shadows.shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("My name is Asha.", org.robolectric.Shadows.shadowOf(speech).getLastSpokenText());

        // The first recording can't be read, so its upload fails and stays to be sent.
        SpeakingGame first = SpeakingGame.get(ReadNRepeatGame.SOURCE, 2, 201);
        // The first answer's recording is moved aside so the re-upload can't read it.
        File recording = new File(first.audioPath);
        File away = new File(recording.getPath() + ".away");
        assertTrue(recording.renameTo(away));
        game.findViewById(R.id.tryUploadAgain).performClick();
        // While the uploads run, the information text shows the first completion text.
        assertEquals(game.getString(R.string.test_app_test_completed_text1), text(game, R.id.information));
        assertTrue(idleUntil(() -> game.findViewById(R.id.tryUploadAgain).getVisibility() == View.VISIBLE));
        // When the run ends with a failure, the retry button comes back and the text switches to
        // the second completion text.
        assertEquals(game.getString(R.string.test_app_test_completed_text2), text(game, R.id.information));
        // Status 0 marks the question whose upload failed; status 1 marks question 202, which went
        // through.
        assertEquals(0, SpeakingGame.get(ReadNRepeatGame.SOURCE, 2, 201).status);
        assertEquals(1, SpeakingGame.get(ReadNRepeatGame.SOURCE, 2, 202).status);

        // With the recording restored, the second retry is expected to succeed.
        assertTrue(away.renameTo(recording));
        // The stored count is taken before the retry so that exactly one new upload can be
        // checked.
        int uploads = server.storedArray("speechScores").length();
        game.findViewById(R.id.tryUploadAgain).performClick();
        // The pending-uploads progress label reaching "100%" marks the end of the retry.
        assertTrue(idleUntil(() -> "100%".equals(text(game, R.id.pending_uploads_label2))));
        assertEquals(1, SpeakingGame.get(ReadNRepeatGame.SOURCE, 2, 201).status);
        assertTrue(SpeakingGame.getAllNotSync(ReadNRepeatGame.SOURCE).isEmpty());
        // The re-upload names the question by its serial number.
        assertEquals(uploads + 1, server.storedArray("speechScores").length());
        // The first question's serial number is 0, so the re-upload sends "0" as `dialog`.
        assertEquals("0", server.lastRequest("upload").getString("dialog"));
    }

    @Test
    public void shortOrOfflineRecordingsAreNotSent() throws Exception {
        ReadNRepeatGame game = start(ReadNRepeatGame.class, 1);
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        assertTrue(idleUntil(() -> game.findViewById(R.id.gameLayout).getVisibility() == View.VISIBLE));
        // Holding the mic with 0 gives a recording too short to send, and the label asks the
        // player to try again.
        holdMic(game, 0);
        assertEquals("Try again", text(game, R.id.mic_text));
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the game's connectivity check.
        org.robolectric.Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        holdMic(game, 1);
        // The offline attempt only shows the network-error toast, and no upload request reaches
        // the server.
        assertEquals(game.getString(R.string.network_error_1), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("upload"));
    }

    @Test
    public void otherProcessorsRecordWav() throws Exception {
        // Reporting only an x86_64 ABI sends recording down the path that writes a wav file.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        ReadNRepeatGame game = start(ReadNRepeatGame.class, 1);
        game.findViewById(R.id.playButtonInStartPopup).performClick();
        assertTrue(idleUntil(() -> game.findViewById(R.id.gameLayout).getVisibility() == View.VISIBLE));
        speaking = true;
        holdMic(game, 1);
        assertTrue(scoreCard(game) >= 50);
        // The stored upload's file is the first question's wav, named by its serial starting at 1.
        assertEquals("1.wav", server.storedArray("speechScores").getJSONObject(0).getString("file"));
    }

    @Test
    public void homeworkWithoutItsDataCloses() {
        // The intent asks for homework but carries no homework data, so the activity closes itself
        // during `setup()`.
        Intent intent = new Intent(context, ReadNRepeatGame.class).putExtra("gameNumber", 1)
                .putExtra("isPracticeGame", 0).putExtra("organization", 0).putExtra("isHomeWork", true);
        assertTrue(Robolectric.buildActivity(ReadNRepeatGame.class, intent).setup().get().isFinishing());
    }
}
