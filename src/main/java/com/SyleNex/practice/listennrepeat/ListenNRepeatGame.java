package com.SyleNex.practice.listennrepeat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.MP3AudioRecorder;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.common.views.WavAudioRecorder;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the Listen & Repeat practice game.
 */
public class ListenNRepeatGame extends CoinsAnimationActivity {

    public static final String EXT_ZIP = ".zip";
    /**
     * Request code passed to requestPermissions for the microphone in checkForPermissions and
     * matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 19877;
    /**
     * Request code for the external-storage write permission; onRequestPermissionsResult tells the
     * two requests apart by it, and any other code goes to the superclass.
     */
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 19878;
    /**
     * Tag stored on every SpeakingGame row this screen writes, sent as the dataSource form field,
     * and used by UploadAllTask to select only this game's pending rows.
     */
    public static final String SOURCE = "game_B";
    /**
     * Prefix of the download address; downloadSoundFiles appends the level's zip fileName to it.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/ListenRepeat/";
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HelloEnglish/ListenNRepeatGame/level";

    /**
     * Outer pulse circle around the mic. onRmsChanged scales it by 1.5 plus the level, and the
     * touch listener moves its left margin with the finger during a slide.
     */
    public View whiteCircle6;
    /**
     * Press-and-hold target for recording. Its right margin follows the finger while sliding, and
     * disabling it also stops its touch listener from being called.
     */
    public RelativeLayout recordButton;
    public ListView summaryList;
    public View waveView;
    /**
     * One map per question closed with the next button, with the keys questionText, audioPath,
     * status, questionId, score, tips and questionColor. Items are added on the UI thread and
     * rewritten by UploadAllTask on a worker thread, so both sides lock on the list itself.
     */
    public ArrayList<HashMap<String, String>> summaryItems;
    public View micRedView;
    /**
     * At most one upload-all run is kept here; uploadPending cancels the old one before starting a
     * new one.
     */
    public UploadAllTask uploadAllTask;
    public TextView recordingTimerText;
    /**
     * Looper thread on which amplitudeRunnable polls the recorder. startAmplitudeUpdates creates a
     * new one for each take, and stopAudioRecorder quits it and clears the field.
     */
    public HandlerThread handlerThreadRecording;
    public View recordingLayout;
    /**
     * Handler bound to handlerThreadRecording. amplitudeRunnable only reschedules itself while
     * this is non-null, so clearing it ends the polling loop.
     */
    public Handler recordingHandler;
    public View recordingLayoutContainer;
    /**
     * One-second ticker that drives the "N sec / 10 sec" label; it is replaced on every start and
     * cancelled in stopRecording.
     */
    public Timer recordingTimer;
    /**
     * The single player used for recorded or level audio. Every playback path stops and releases
     * the old instance first, and onStop releases it too.
     */
    public MediaPlayer mediaPlayer;
    public MP3AudioRecorder mp3Recorder;
    public WavAudioRecorder wavRecorder;
    /**
     * Sentence of the current question, taken from "Question_text"; it is spoken, shown in two
     * places and copied into the summary item when saved.
     */
    public String questionText;
    /**
     * Divisor that turns a raw recorder amplitude into a scale increment in onRmsChanged; onCreate
     * sets it.
     */
    public float maxAmplitude;
    public TextView answerDescription;
    public Timer sessionTimer;
    public TextView pronunciationMaxText;
    public RelativeLayout exitPopupLayout;
    public TextView speechMaxText;
    public TextView dismissPopupText;
    public TextView punctuationMaxText;
    public Button startAgainButton;
    public TextView totalMaxText;
    public Button exitButton;
    public TextView pronunciationScoreText;
    public RelativeLayout summaryScreen;
    public TextView speechScoreText;
    public TextView reviewAgainText;
    public TextView punctuationScoreText;
    public TextView startScoreText;
    public TextView totalScoreText;
    /**
     * Raw reply of the latest SubmitTask, kept until the next button hands it to saveResponse.
     */
    public String lastResponse;
    public CASoundPlayer soundPlayer;
    public ProgressBar gameProgressBar;
    /**
     * Maps the names "coin_sound", "quiz_wrong", "trumpet", "tap_low" and "slide_transition" to
     * the ids soundPlayer returned in loadSounds.
     */
    public Bundle soundIds;
    /**
     * JSON object for the level being played, set by loadGameData; it stays null when the data
     * cannot be parsed, which makes loadGameData finish the activity.
     */
    public JSONObject levelData;
    /**
     * "FileName" of the current question. The original-audio button looks it up inside the
     * unzipped level folder and falls back to speech when the file is missing.
     */
    public String questionAudioFile;
    /**
     * Question objects of the level. Only the first ten are played, and loadGameData leaves an
     * empty array instead of null when data is missing, because showStartScore reads its length.
     */
    public JSONArray questions;
    public RelativeLayout recordedAudioLayout;
    public RelativeLayout originalAudioLayout;
    /**
     * Pixels per dp; every layout size in this class is worked out in dp and multiplied by this.
     */
    public float density;
    public RelativeLayout endPopUpLayout;
    /**
     * Current unit of the game progress bar, advanced one step at a time by progressUpdater up to
     * progressTo.
     */
    public int progressFrom;
    /**
     * Screen height in dp, from the display metrics divided by density; it sizes the background
     * circles and the slide distances.
     */
    public float screenHeightDp;
    public Button nextChallengeButton;
    /**
     * Target unit of the game progress bar; updateProgress sets it to ten times the question
     * number.
     */
    public int progressTo;
    /**
     * Screen width in dp; it sizes the decorative circles and places the mic pulse circles, and a
     * third of it in pixels is the slide-to-cancel distance.
     */
    public float screenWidthDp;
    public Button playAgainButton;
    public Handler progressHandler;
    public RelativeLayout startScreenLayout;
    public Button backToHomeworkButton;
    public Button playButton;
    public TextView endPopUpText;
    public RelativeLayout progressLayout;
    public LinearLayout taskEndStrip;
    /**
     * True between startAudioRecorder and stopAudioRecorder. amplitudeRunnable and the seconds
     * timer keep running only while it is set.
     */
    public boolean recording;
    public ProgressBar progressBar;
    public CoinsAnimation coinsAnimation;
    /**
     * Set when a stop begins so that later stop requests in the same gesture are ignored, for
     * example a slide-cancel followed by ACTION_UP; ACTION_DOWN clears it before the next take.
     */
    public boolean stopping;
    public TextView progressText;
    /**
     * Set when the finger slides a third of the screen to the left. stopAudioRecorder reads it to
     * skip submitting the take and then resets it.
     */
    public boolean slideCancelled;
    public RelativeLayout listenIconLayout;
    /**
     * Keeps the microphone request from being repeated on every touch while one is still open;
     * onRequestPermissionsResult clears it.
     */
    public boolean permissionRequested;
    public TextView hintText;
    public TextView listenCountText;
    public TextView hintText1;
    public DailyTask dailyTask;
    public TextView questionTextView;
    public Typeface typeface;
    /**
     * Gets one entry, the value 1, for each question closed through markQuestionSkipped;
     * setListeners creates it.
     */
    public ArrayList<Integer> answerResults;
    public View bigCircle;
    public View smallCircle;
    /**
     * Stopped and released on pause and paused by stopBackgroundSound, in both cases only when it
     * is playing.
     */
    public MediaPlayer backgroundPlayer;
    public RelativeLayout answerLayout;
    public LinearLayout tryAgainButton;
    public LinearLayout nextQuestionButton;
    public RelativeLayout micLayout;
    public TextView micText;
    public LinearLayout rmsLevel;
    public TextView informationText;
    public ImageView processingRing;
    public TextView tryUploadAgainText;
    /**
     * Only one submission runs at a time: submitAnswer cancels the previous task before it starts
     * a new one.
     */
    public SubmitTask submitTask;
    /**
     * Worker thread running downloadSoundFiles. onStart checks whether it is still alive so that
     * returning to the screen does not start a second download.
     */
    public Thread downloadThread;
    public ProgressBar pendingUploadsBar;
    public View whiteCircle5;
    public TextView pendingUploadsLabel;
    /**
     * How many times the current question has been played, from 0 to 2; nextQuestion resets it and
     * then plays the sentence once by itself.
     */
    public int listenCount = 0;
    /**
     * Time recorded so far, counted in whole seconds by the timer (1000 per tick).
     * stopAudioRecorder needs at least 1000 to submit, and stopRecording resets it only after that
     * check.
     */
    public int recordingMillis = 0;
    /**
     * File of the current take. audioParameters sets it, for example level 3 with serialNumber 4
     * gives ".../level3/5.wav", and it is later used for upload, replay and the saved row.
     */
    public String uploadAudioPath = null;
    /**
     * Index of the next question to load; nextQuestion increments it after loading, so during a
     * question it is one-based and is sent as the "dialog" form field.
     */
    public int questionIndex = 0;
    /**
     * Name of the level's audio zip, read from the level data and used for both the download
     * address and the local file.
     */
    public String fileName = "";
    /**
     * Zero or non-zero. It chooses the coin rate, the daily-task key, the analytics event number
     * and what the next-challenge button does.
     */
    public int isPracticeGame = 0;
    /**
     * Level number. It comes from the intent extras, or from the homework data, which can override
     * it.
     */
    public int gameNumber = 1;
    /**
     * Coins earned in this run: one for each question whose last scored reply reached 50 before
     * the next button was pressed.
     */
    public int score = 0;
    /**
     * One is added for every question closed through markQuestionSkipped() with a score under 50.
     */
    public int failedCoins = 0;
    /**
     * Best earlier coin count for this level, read in onCreate; the start text and the end-strip
     * code compare against it.
     */
    public int lastHighestEarnedCoins = 0;
    /**
     * Non-zero values prefix the daily-task key written by updateDailyTask.
     */
    public int organization = 0;
    /**
     * Switches the level data to the "REPEAT_GAME_DATA" preference and the end popup to homework
     * buttons and the pass check.
     */
    public boolean isHomework = false;
    /**
     * While false, the end popup checks the homework pass percentage.
     */
    public boolean homeworkPassedFlag = false;
    /**
     * Bonus coins granted by updateHomeWorkScore, shown in the bonus row of the end popup.
     */
    public int bonusDisplayCoins = 0;
    /**
     * Pass mark in percent, compared against earned coins times 100 divided by all closed
     * questions.
     */
    public int passScorePercent = 0;
    /**
     * Height in pixels of the three blocks in each summary row: the screen width less 48 dp,
     * divided by 3; a 360 dp screen at density 2 gives 624 / 3 = 208.
     */
    public int summaryHeight = 0;

    // Polls the active recorder for its amplitude while recording
    public Runnable amplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            // useMp3 picks which recorder to read. The amplitude is read on the recording thread,
            // and only the view update is posted to the UI thread.
            if (useMp3) {
                if (mp3Recorder != null) {
                    final long amplitude = mp3Recorder.getAmplitude();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRmsChanged(amplitude);
                        }
                    });
                    // The field is copied into a local first because stopAudioRecorder clears it
                    // from the UI thread. Rescheduling every 50 ms continues only while both
                    // recording and the handler remain.
                    Handler handler = recordingHandler;
                    if (recording && handler != null) {
                        handler.postDelayed(amplitudeRunnable, 50L);
                    }
                }
            } else if (wavRecorder != null) {
                final long amplitude = wavRecorder.getAmplitude();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRmsChanged(amplitude);
                    }
                });
                // Same reschedule rule as the MP3 branch; when neither recorder exists the loop
                // ends without posting again.
                Handler handler = recordingHandler;
                if (recording && handler != null) {
                    handler.postDelayed(amplitudeRunnable, 50L);
                }
            }
        }
    };
    /**
     * Chosen in onCreate from the CPU architecture. It selects the recorder class and whether
     * takes are saved as .mp3 or .wav.
     */
    public boolean useMp3 = false;
    /**
     * "qid" of the current question, or -1 until a question supplies one. It is the key of the
     * stored SpeakingGame row and is sent with each upload.
     */
    public int questionId = -1;
    /**
     * "sno" of the current question when present, otherwise the previous value plus one. The take
     * is saved as this plus one, so starting from -1 a question without "sno" becomes 0 and
     * records to "1.wav".
     */
    public int serialNumber = -1;
    /**
     * Total score of the latest scored reply, or -1 for a reply without one. The next button
     * awards a coin at 50 or more, and markQuestionSkipped counts anything under 50, -1 included,
     * as failed.
     */
    public int lastScore = 0;
    /**
     * Advances the game bar one unit every 10 ms and stops once progressFrom reaches progressTo. A
     * 10-unit segment therefore takes about 100 ms.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (progressFrom >= progressTo) {
                return;
            }
            gameProgressBar.setProgress(++progressFrom);
            progressHandler.postDelayed(progressUpdater, 10L);
        }
    };
    /**
     * Starts the shared mediaPlayer once its preparation is reported.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            mediaPlayer.start();
        }
    };
    /**
     * Counts passes of UploadAllTask's loop; more than three ends the run as failed.
     */
    public int uploadRetryCount = 0;

    /**
     * Called on a worker thread by the next button because it writes the database. It parses the
     * reply, stores it in the SpeakingGame row for SOURCE, level and question (inserting or
     * updating), and queues a summary item. A reply that is not JSON, such as "upload error",
     * throws here and is only printed, so neither a row nor a summary item is created; a reply
     * without "success" is skipped as well.
     */
    public final void saveResponse(String response, int questionId) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("success")) {
                JSONObject success = object.optJSONObject("success");
                if (success != null) {
                    SpeakingGame game = SpeakingGame.get(SOURCE, gameNumber, questionId);
                    if (game == null) {
                        SpeakingGame newGame = new SpeakingGame();
                        // Status 0 is the value UploadAllTask writes after a failed upload; it
                        // writes 1 after a successful one.
                        newGame.status = 0;
                        newGame.level = gameNumber;
                        newGame.questionId = questionId;
                        newGame.dataSource = SOURCE;
                        newGame.serialNumber = serialNumber;
                        newGame.audioPath = uploadAudioPath;
                        newGame.response = response;
                        SpeakingGame.add(newGame);
                    } else {
                        game.status = 0;
                        game.level = gameNumber;
                        game.questionId = questionId;
                        game.dataSource = SOURCE;
                        game.serialNumber = serialNumber;
                        game.audioPath = uploadAudioPath;
                        game.response = response;
                        SpeakingGame.update(game);
                    }
                    // The item starts with status "close", so its row in the summary is collapsed
                    // until tapped.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("questionText", questionText);
                    map.put("audioPath", uploadAudioPath);
                    map.put("status", "close");
                    map.put("questionId", String.valueOf(questionId));
                    // "score" is set only when scoreDetails.Total exists, so a reply without it
                    // leaves the key absent.
                    JSONObject scoreDetails = success.optJSONObject("scoreDetails");
                    if (scoreDetails != null) {
                        JSONObject total = scoreDetails.optJSONObject("Total");
                        if (total != null) {
                            map.put("score", String.valueOf(total.optInt("score")));
                        }
                    }
                    JSONArray tips = success.optJSONArray("tips");
                    if (tips != null) {
                        // Each tip is followed by a newline, so three tips give three lines with a
                        // trailing newline.
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < tips.length(); i++) {
                            buffer.append(tips.getString(i));
                            buffer.append("\n");
                        }
                        map.put("tips", buffer.toString());
                    }
                    map.put("questionColor", success.optString("questionHTML"));
                    final HashMap<String, String> item = map;
                    // The add is posted to the UI thread, and it locks the list because
                    // UploadAllTask may be walking it on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (summaryItems) {
                                summaryItems.add(item);
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above it asks for the write permission when it is missing and returns false,
     * or returns true when granted. Below 23 it returns false without asking; checkForPermissions
     * does not call it there.
     */
    public final boolean checkWritePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
                return false;
            }
            return true;
        }
        return false;
    }

    public final void finishGame() {
        // Hides the bar before the end sequence so it does not show behind the end strip.
        gameProgressBar.setVisibility(View.GONE);
        showEndPopup();
    }

    /**
     * Homework reads its JSON from the "REPEAT_GAME_DATA" preference and finishes at once when
     * that is empty. Otherwise it uses the bundled local data, replaced by the
     * "READNLISTEN_JSON_DATA" preference whenever that is non-empty. Homework data is {"data":
     * {level, filename, questions}}, while practice data is keyed by level number under "data". A
     * parse failure or missing "questions" finishes the activity.
     */
    public final void loadGameData() {
        String data;
        if (isHomework) {
            data = Preferences.get(getApplicationContext(), "REPEAT_GAME_DATA", "");
            if ("".equalsIgnoreCase(data)) {
                // questions is set before finish() because onCreate keeps running afterwards and
                // showStartScore reads questions.length().
                questions = new JSONArray();
                finish();
                return;
            }
        } else {
            data = new FetchDataLocally().getLocalListennRepeatData(getApplicationContext());
            if (!Preferences.get(this, "READNLISTEN_JSON_DATA", "").equalsIgnoreCase("")) {
                data = Preferences.get(this, "READNLISTEN_JSON_DATA", "");
            }
        }
        try {
            JSONObject object = new JSONObject(data);
            if (isHomework) {
                levelData = object.getJSONObject("data");
                // Homework data may carry its own level, which then replaces the one from the
                // intent.
                if (levelData.has("level")) {
                    gameNumber = levelData.getInt("level");
                }
                fileName = levelData.getString("filename");
            } else {
                levelData = object.getJSONObject("data").getJSONObject(String.valueOf(gameNumber));
                fileName = levelData.getString("filename");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty array is set first so the field is never null, even if "questions" fails to
        // parse.
        questions = new JSONArray();
        if (levelData != null && levelData.has("questions")) {
            try {
                questions = levelData.getJSONArray("questions");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Reached when levelData is null, because of a parse failure, or has no questions.
        finish();
    }

    /**
     * Does nothing unless the answer card is showing. When it is, the card animates out, and
     * markQuestionSkipped runs only after the animation ends, so advancing waits for the card to
     * be gone. nextQuestion calls this too, and since the card is normally hidden by then, that
     * call does nothing.
     */
    public final void hideAnswerLayout() {
        if (answerLayout.getVisibility() == View.VISIBLE) {
            whiteCircle5.setVisibility(View.GONE);
            whiteCircle6.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    com.helloenglish.b2b.R.anim.unlimited_practice_popup_out);
            animation.setFillAfter(true);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    answerLayout.clearAnimation();
                    answerLayout.setVisibility(View.GONE);
                    markQuestionSkipped();
                }
            });
            answerLayout.startAnimation(animation);
        }
    }

    public final void prepareSlideAnimations() {
        Animation slideOut = new TranslateAnim(0.0F, -screenHeightDp * density, 0.0F, 0.0F);
        slideOut.setDuration(500L);
        slideOut.setStartOffset(500L);
        slideOut.setFillAfter(true);
        slideOut.setInterpolator(new OvershootInterpolator());
        Animation slideIn = new TranslateAnim(0.0F, screenHeightDp * density, 0.0F, 0.0F);
        slideIn.setDuration(500L);
        slideIn.setStartOffset(600L);
        slideIn.setFillAfter(true);
        slideIn.setInterpolator(new OvershootInterpolator());
    }

    /**
     * Counts a question scored under 50 toward failedCoins and records a 1 in answerResults. It
     * shrinks the circles and moves to the next question when the big circle's animation ends.
     */
    public final void markQuestionSkipped() {
        // A question is counted as failed when its last score is under 50; a question that never
        // got a scored reply has lastScore -1 and is counted as well.
        if (lastScore < 50) {
            failedCoins++;
        }
        // The value is 1 whatever the score was.
        answerResults.add(Integer.valueOf(1));
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(500L);
        fadeOut.setFillAfter(true);
        Animation hintFadeOut = new AlphaAnimation(1.0F, 0.0F);
        hintFadeOut.setDuration(500L);
        hintFadeOut.setFillAfter(true);
        hintText.setVisibility(View.VISIBLE);
        hintText.startAnimation(hintFadeOut);
        // Shrinks toward the view's centre (pivot 0.5, 0.5) over 500 ms; its end listener is what
        // calls nextQuestion.
        Animation bigCircleShrink = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        bigCircleShrink.setDuration(500L);
        bigCircleShrink.setFillAfter(true);
        bigCircleShrink.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bigCircle.clearAnimation();
                bigCircle.setVisibility(View.GONE);
                nextQuestion();
            }
        });
        bigCircle.startAnimation(bigCircleShrink);
        bigCircle.setVisibility(View.GONE);
        Animation smallCircleShrink = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // Starts 200 ms later and takes 300 ms, so the small circle finishes at the same 500 ms as
        // the big one.
        smallCircleShrink.setStartOffset(200L);
        smallCircleShrink.setDuration(300L);
        smallCircleShrink.setFillAfter(true);
        smallCircleShrink.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                smallCircle.clearAnimation();
                smallCircle.setVisibility(View.GONE);
            }
        });
        smallCircle.startAnimation(smallCircleShrink);
    }

    /**
     * Ignored while a stop is already in progress. It cancels the seconds timer, then stops the
     * recorder, which decides whether to submit, and then resets the visuals: the pulse circles
     * after 100 ms, and after 200 ms the recording strip slides out while the button shrinks from
     * 1.5x and moves back to its resting margin.
     */
    public final void stopRecording() {
        if (stopping) {
            return;
        }
        stopping = true;
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        // Must run before recordingMillis is reset below, because stopAudioRecorder checks it for
        // the one-second minimum.
        stopAudioRecorder();
        // amplitudeRunnable may still have a UI update queued that would show and scale the
        // circles again; resetting them 100 ms later runs after such a post.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                whiteCircle5.setScaleX(1.0F);
                whiteCircle5.setScaleY(1.0F);
                whiteCircle6.setScaleX(1.0F);
                whiteCircle6.setScaleY(1.0F);
                whiteCircle5.clearAnimation();
                whiteCircle6.clearAnimation();
                whiteCircle5.setVisibility(View.GONE);
                whiteCircle6.setVisibility(View.GONE);
            }
        }, 100L);
        recordingMillis = 0;
        // Puts the label back to its zero state for the next take.
        recordingTimerText.setText("0 sec / 10 sec");
        micRedView.clearAnimation();
        waveView.clearAnimation();
        recordButton.clearAnimation();
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
        Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setDuration(200L);
        fadeIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        Animation scaleIn = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleIn.setDuration(100L);
        scaleIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                        Animation.RELATIVE_TO_SELF, 0.0F);
                slideOut.setDuration(200L);
                slideOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                    }
                });
                Animation shrink = new ScaleAnimation(1.5F, 1.0F, 1.5F, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                shrink.setDuration(200L);
                shrink.setFillAfter(true);
                shrink.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                // The button's right margin still holds the slide distance from the last
                // ACTION_MOVE.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                // Moves the button right by that margin less 5 dp, for example a 120 px margin at
                // density 2 gives 110 px, so it appears back at rest; the end listener then sets
                // the real margins to 5 dp and clears the translation.
                Animation moveBack = new TranslateAnimation(0.0F,
                        layoutParams.rightMargin - density * 5.0F, 0.0F, 0.0F);
                moveBack.setFillAfter(true);
                moveBack.setDuration(200L);
                moveBack.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                        buttonParams.rightMargin = (int) (density * 5.0F);
                        buttonParams.topMargin = (int) (density * 5.0F);
                        recordButton.requestLayout();
                        recordButton.clearAnimation();
                        ((FrameLayout.LayoutParams) whiteCircle5.getLayoutParams()).rightMargin = (int) (density * 5.0F);
                        whiteCircle5.requestLayout();
                        ((FrameLayout.LayoutParams) whiteCircle6.getLayoutParams()).rightMargin = (int) (density * 5.0F);
                        whiteCircle6.requestLayout();
                    }
                });
                // true shares the set's overshoot interpolator between the shrink and the move.
                AnimationSet set = new AnimationSet(true);
                set.setInterpolator(new OvershootInterpolator());
                set.addAnimation(shrink);
                set.addAnimation(moveBack);
                recordingLayoutContainer.startAnimation(slideOut);
                recordButton.startAnimation(set);
            }
        }, 200L);
    }

    /**
     * Counts the audio as present when the level folder exists and lists at least one entry; a
     * folder that cannot be listed counts as missing.
     */
    public final boolean isAudioDownloaded() {
        String path = getFilesDir() + "/ListenRepeat/level" + gameNumber;
        File folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files == null) {
                return false;
            }
            if (files.length > 0) {
                return true;
            }
        }
        return false;
    }

    public final void loadSounds() {
        // A sound pool of 5 streams; each load result is kept in soundIds under a short name.
        soundPlayer = new CASoundPlayer(this, 5);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(com.helloenglish.b2b.R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(com.helloenglish.b2b.R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(com.helloenglish.b2b.R.raw.trumpet, 1));
        soundIds.putInt("tap_low", soundPlayer.load(com.helloenglish.b2b.R.raw.tap_low1, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(com.helloenglish.b2b.R.raw.slide_transition, 1));
    }

    /**
     * Builds the level's recording folder under external storage, creating it when needed, and
     * names the take after serialNumber + 1 with an .mp3 or .wav extension. An older file of the
     * same name is deleted first, so a retry on the same question overwrites the previous take.
     */
    public void audioParameters() {
        uploadAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(uploadAudioPath, "/HelloEnglish/ListenNRepeatGame/level" + gameNumber);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (useMp3) {
            uploadAudioPath = folder.getAbsolutePath() + "/" + (serialNumber + 1) + ".mp3";
        } else {
            uploadAudioPath = folder.getAbsolutePath() + "/" + (serialNumber + 1) + ".wav";
        }
        File audioFile = new File(uploadAudioPath);
        if (audioFile.exists()) {
            audioFile.delete();
        }
    }

    /**
     * Swaps the upload progress for the retry link after UploadAllTask fails.
     */
    public final void showUploadFailed() {
        informationText.setText(getResources().getString(com.helloenglish.b2b.R.string.test_app_test_completed_text2));
        tryUploadAgainText.setVisibility(View.VISIBLE);
        pendingUploadsBar.setVisibility(View.GONE);
        pendingUploadsLabel.setVisibility(View.GONE);
    }

    /**
     * Called when the spoken sentence finishes. It undoes the greyed-out state nextQuestion set
     * and pulses the button to invite recording.
     */
    public final void enableMicButton() {
        recordButton.setEnabled(true);
        recordButton.setAlpha(1.0F);
        recordButton.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_white);
        micText.setAlpha(1.0F);
        hintText.setText(getResources().getString(com.helloenglish.b2b.R.string.listennrepeat_game_hint_text_repeat_audio));
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.pulse);
        animation.setDuration(500L);
        recordButton.startAnimation(animation);
    }

    /**
     * Below API 23 it returns true. Otherwise it returns false while the microphone is missing,
     * asking only once until the result comes back, and once the microphone is granted it asks for
     * write storage through checkWritePermission. The touch listener starts or stops a take only
     * when this returns true.
     */
    public boolean checkForPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                if (!permissionRequested) {
                    permissionRequested = true;
                    requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, REQUEST_CODE_ASK_PERMISSIONS);
                }
                return false;
            }
            return checkWritePermission();
        }
        return true;
    }

    /**
     * Stores score as the new best when it beats the stored one, applies homework rewards, and
     * writes the end text: the coins-won line followed by the feedback from getScoreFeedback. For
     * homework, showEndPopup may overwrite this text later.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore = getLastHighestScore();
        if (score > lastHighestScore) {
            updateScore(score);
        }
        if (isHomework) {
            updateHomeWorkScore();
        }
        String coinsWon = getString(com.helloenglish.b2b.R.string.coins_won);
        String coinsText = String.format(Locale.US, coinsWon, Integer.valueOf(score));
        String scoreFeedback = getScoreFeedback(score, failedCoins, lastHighestScore);
        endPopUpText.setText(coinsText + "\n" + scoreFeedback);
    }

    /**
     * Relaunches with the same intent, so the extras and level stay the same and every field
     * starts fresh.
     */
    public final void restartGame() {
        startActivity(getIntent());
        finish();
    }

    /**
     * Runs on downloadThread. It deletes any stale zip, streams the download in 4 KB chunks while
     * posting byte progress and a percentage to the UI, for example 8192 of 40960 bytes shows 20%,
     * then unzips into the level folder, deletes the zip and shows the play button. Any failure is
     * only logged in debug mode and leaves the progress layout on screen.
     */
    public void downloadSoundFiles() {
        String zipPath = getFilesDir() + "/ListenRepeat/" + fileName;
        String zipUrl = BASE_PATH + fileName;
        String savePath = getFilesDir() + "/ListenRepeat/level" + gameNumber + "/";
        BufferedInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File file = new File(zipPath);
            file.delete();
            // delete() runs just before this, so the download branch is skipped only when the old
            // file could not be removed.
            if (!file.exists()) {
                URLConnection connection = (HttpURLConnection) new URL(zipUrl).openConnection();
                connection.connect();
                inputStream = new BufferedInputStream(connection.getInputStream());
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    file.createNewFile();
                }
                outputStream = new FileOutputStream(file);
                final int contentLength = connection.getContentLength();
                // Progress views are updated through runOnUiThread because this method runs on a
                // worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMax(contentLength);
                    }
                });
                byte[] buffer = new byte[4096];
                int total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    total += read;
                    outputStream.write(buffer, 0, read);
                    final int percent = total * 100 / contentLength;
                    final int downloaded = total;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(Math.round(downloaded));
                            progressText.setText(percent + "%");
                        }
                    });
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // The zip is extracted into "level<gameNumber>/", the folder isAudioDownloaded
                // checks on the next start.
                new FileUnzipper(zipPath, savePath, false).unzip();
                file.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            playButton.setEnabled(true);
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                                    com.helloenglish.b2b.R.anim.pulse);
                            animation.setDuration(500L);
                            findViewById(com.helloenglish.b2b.R.id.startScreenBottomBar).startAnimation(animation);
                        } catch (Exception e) {
                        }
                    }
                });
                // Returns after success; the finally block still runs and closes the streams
                // again, and closing them twice has no further effect.
                return;
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Stops speech and any earlier player so only one source sounds, then prepares the file
     * synchronously. Errors are only printed, and the new player stays in mediaPlayer.
     */
    public final void playAudio(String path) {
        CATTSUtility.stopSpeakingLearningLanguageWords();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(preparedListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void vibrate() {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
    }

    /**
     * Binds every game-screen control. It must run after onCreate has looked up the views, and it
     * creates answerResults, which markQuestionSkipped appends to.
     */
    public final void setListeners() {
        Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.pulse);
        pulse.setDuration(500L);
        listenIconLayout.startAnimation(pulse);
        answerResults = new ArrayList<>();
        listenIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The question audio can be listened to at most twice
                if (listenCount >= 2) {
                    return;
                }
                listenCount++;
                // Shown as "Listen 1/2" after the first play and "Listen 2/2" after the second.
                listenCountText.setText("Listen " + listenCount + "/2");
                // After the second play the icon's parent is dimmed to show there are no listens
                // left.
                if (listenCount >= 2) {
                    ((RelativeLayout) listenIconLayout.getParent()).setAlpha(0.3F);
                }
                listenIconLayout.clearAnimation();
                // Plays the sentence by speech; its completion callback in playTTS is what enables
                // the mic.
                playTTS(questionTextView.getText().toString());
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start the game twice.
                playButton.setEnabled(false);
                Animation slideDown = new TranslateAnim(0.0F, 0.0F, 0.0F, screenHeightDp * density);
                slideDown.setDuration(600L);
                slideDown.setInterpolator(new AnticipateInterpolator());
                slideDown.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);
                        hintText.setText(getResources().getString(com.helloenglish.b2b.R.string.listennrepeat_game_hint_text));
                        findViewById(com.helloenglish.b2b.R.id.gameLayout).setVisibility(View.VISIBLE);
                        gameProgressBar.setVisibility(View.VISIBLE);
                        // The first nextQuestion then calls updateProgress(1), which sets
                        // progressFrom to 0 and animates the bar from there.
                        gameProgressBar.setProgress(questions.length());
                        nextQuestion();
                    }
                });
                findViewById(com.helloenglish.b2b.R.id.startScreenBottomBar).startAnimation(slideDown);
                Animation slideUp = new TranslateAnim(0.0F, 0.0F, 0.0F, -screenHeightDp * density);
                slideUp.setDuration(600L);
                slideUp.setInterpolator(new AnticipateInterpolator());
                findViewById(com.helloenglish.b2b.R.id.headingText).startAnimation(slideUp);
            }
        });
        // The empty listener makes the start screen clickable, so taps on it are consumed and do
        // not reach the game views underneath.
        startScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so a double tap cannot award the coin twice or save twice; nextQuestion
                // enables it again.
                nextQuestionButton.setEnabled(false);
                // The answer earns one coin when its last score is 50 or more.
                if (lastScore >= 50) {
                    score += 1;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread because saveResponse writes to the database.
                        saveResponse(lastResponse, questionId);
                    }
                }).start();
                // Hides the card; when its animation ends, markQuestionSkipped records the result
                // and advances to the next question.
                hideAnswerLayout();
            }
        });
        // Leaves the summary: the summary slides out to the left while the end popup slides in
        // from the right.
        findViewById(com.helloenglish.b2b.R.id.continueReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation leftOut = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.left_out);
                leftOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.GONE);
                    }
                });
                summaryScreen.startAnimation(leftOut);
                Animation rightIn = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.right_in);
                rightIn.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(rightIn);
            }
        });
        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(com.helloenglish.b2b.R.anim.left_in, com.helloenglish.b2b.R.anim.right_out);
            }
        });
        // Closes the answer card without recording a result, so the same question stays and can be
        // recorded again. lastScore and lastResponse keep the old reply until a new one arrives,
        // and listenCount is not reset.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (answerLayout.getVisibility() == View.VISIBLE) {
                    Animation popupOut = AnimationUtils.loadAnimation(getApplicationContext(),
                            com.helloenglish.b2b.R.anim.unlimited_practice_popup_out);
                    popupOut.setFillAfter(true);
                    popupOut.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            answerLayout.clearAnimation();
                            answerLayout.setVisibility(View.GONE);
                        }
                    });
                    answerLayout.startAnimation(popupOut);
                    prepareSlideAnimations();
                    micText.setText(getResources().getString(com.helloenglish.b2b.R.string.listennrepeat_game_hint_text1));
                    recordButton.setEnabled(true);
                    recordButton.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_white);
                }
            }
        });
        recordButton.setClickable(true);
        // Handles the press-hold-slide gesture on the mic. Because Android only calls a touch
        // listener on an enabled view, disabling recordButton elsewhere also stops this listener.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            // Raw X of the finger at ACTION_DOWN, the anchor for measuring the slide.
            public float downX = 0.0F;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every event stops the pulse and hides the secondary hint, whichever action it
                // is.
                recordButton.clearAnimation();
                hintText1.setVisibility(View.GONE);
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Gives touch handling back to the parent once the gesture ends.
                    recordButton.getParent().requestDisallowInterceptTouchEvent(false);
                    stopRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // On release the button returns to a 5 dp right margin and the pulse circles
                    // to screen width less 85 dp, and only then does the take stop.
                    recordButton.getParent().requestDisallowInterceptTouchEvent(false);
                    ((RelativeLayout.LayoutParams) recordButton.getLayoutParams()).rightMargin = (int) (density * 5.0F);
                    recordButton.requestLayout();
                    ((FrameLayout.LayoutParams) whiteCircle5.getLayoutParams()).leftMargin = (int) ((screenWidthDp - 80.0F - 5.0F) * density);
                    whiteCircle5.requestLayout();
                    ((FrameLayout.LayoutParams) whiteCircle6.getLayoutParams()).leftMargin = (int) ((screenWidthDp - 80.0F - 5.0F) * density);
                    whiteCircle6.requestLayout();
                    if (checkForPermissions()) {
                        stopRecording();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Keeps a scrolling parent from taking over the gesture while the finger
                    // slides.
                    recordButton.getParent().requestDisallowInterceptTouchEvent(true);
                    downX = event.getRawX();
                    // When a permission is still missing, the take is not started and the request
                    // or dialog flow runs instead.
                    if (checkForPermissions()) {
                        stopping = false;
                        vibrate();
                        startRecording();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && !stopping) {
                    // Sliding left far enough cancels the recording
                    float rawX = event.getRawX();
                    // Positive when the finger has moved left. On a 360 dp wide screen at density
                    // 3 the cancel threshold is 1080 / 3 = 360 px.
                    float distance = downX - rawX;
                    // Crossing the threshold marks the take as cancelled and stops it; the
                    // stopping flag then makes the later ACTION_UP's stop do nothing.
                    if (distance >= screenWidthDp * density / 3.0F) {
                        slideCancelled = true;
                        stopRecording();
                    } else {
                        ((RelativeLayout.LayoutParams) recordButton.getLayoutParams()).rightMargin = (int) distance;
                        recordButton.requestLayout();
                        ((FrameLayout.LayoutParams) whiteCircle5.getLayoutParams()).leftMargin = (int) ((screenWidthDp - 80.0F) * density - distance);
                        whiteCircle5.requestLayout();
                        ((FrameLayout.LayoutParams) whiteCircle6.getLayoutParams()).leftMargin = (int) ((screenWidthDp - 80.0F) * density - distance);
                        whiteCircle6.requestLayout();
                    }
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });
        tryUploadAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry is started only when a connection is available; offline it just shows a
                // toast and leaves the retry link visible.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    informationText.setText(getResources().getString(com.helloenglish.b2b.R.string.test_app_test_completed_text1));
                    tryUploadAgainText.setVisibility(View.GONE);
                    pendingUploadsLabel.setVisibility(View.VISIBLE);
                    pendingUploadsBar.setVisibility(View.VISIBLE);
                    uploadPending();
                } else {
                    CAUtility.showToast(getString(com.helloenglish.b2b.R.string.network_error_1));
                }
            }
        });
        recordedAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replays the latest take from uploadAudioPath.
                playAudio(uploadAudioPath);
            }
        });
        originalAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The question's own audio lives in the unzipped level folder; without it, the
                // sentence is spoken by speech after any player has been stopped.
                String path = getFilesDir() + "/ListenRepeat/level" + gameNumber + "/" + questionAudioFile;
                if (new File(path).exists()) {
                    playAudio(path);
                } else {
                    CATTSUtility.stopSpeakingLearningLanguageWords();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    CATTSUtility.speakLearningLanguageWord(questionText);
                }
            }
        });
    }

    /**
     * This game grants no bonus coins through this hook.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    /**
     * score is the coin count earned in this run.
     */
    @Override
    public int getEarnedCoins() {
        return score;
    }

    /**
     * Practice games with isPracticeGame 0 earn one coin per question; others use the rate
     * CoinsUtility gives for the lesson of this level.
     */
    public int getEquivalentCoins() {
        if (isPracticeGame == 0) {
            return 1;
        }
        return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(gameNumber)}, true);
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    /**
     * The user is keyed by the stored email, or by the registration id when there is no email, or
     * by a fixed fallback string when neither exists. It returns the coins stored for this game
     * and level.
     */
    public int getLastHighestScore() {
        String userId = Preferences.get(this, "USER_EMAIL",
                Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        return new DatabaseInterface(this)
                .getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME, gameNumber);
    }

    /**
     * Returns the "lower" text when coins is under the earlier best. When the best is -1, it picks
     * one of three texts by coins × 100 / (failed + coins), with 0 when both are 0. Otherwise it
     * uses the "equal" text, or the "higher" text with the gain as argument.
     */
    public String getScoreFeedback(int coins, int failed, int lastHighestScore) {
        String feedback;
        if (coins >= lastHighestScore) {
            if (lastHighestScore == -1) {
                int scaledCoins = coins * 100;
                int total = failed + coins;
                try {
                    int percent = scaledCoins / total;
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception",
                                "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex="
                                + String.valueOf(e.getClass()) + "&msg=" + e.getMessage() + "&localizedMsg="
                                + e.getLocalizedMessage());
                    }
                }
                // For example 7 coins with 3 failed gives 700 / 10 = 70, which falls in the 30–89
                // band.
                int percent;
                if (total == 0) {
                    percent = 0;
                } else {
                    percent = scaledCoins / total;
                }
                // Bands: under 30, 30 to 89, and 90 or more.
                String format = percent < 30 ? getString(com.helloenglish.b2b.R.string.coins_first_score_0_to_29)
                        : percent < 90 ? getString(com.helloenglish.b2b.R.string.coins_first_score_30_to_89)
                        : getString(com.helloenglish.b2b.R.string.coins_first_score_90_to_100);
                feedback = String.format(Locale.US, format, Integer.valueOf(coins));
            } else if (coins == lastHighestScore) {
                String format = getString(com.helloenglish.b2b.R.string.coins_scored_equal);
                feedback = String.format(Locale.US, format, Integer.valueOf(coins));
            } else {
                String format = getString(com.helloenglish.b2b.R.string.coins_scored_higher);
                // The argument is the gain over the previous best.
                feedback = String.format(Locale.US, format, Integer.valueOf(coins - lastHighestScore));
            }
        } else {
            feedback = getString(com.helloenglish.b2b.R.string.coins_scored_lower);
        }
        return feedback;
    }

    /**
     * Practice games with isPracticeGame 0 report the level plus 1000, so level 4 becomes 1004,
     * keeping them apart from lesson levels in the same event.
     */
    public final void sendCompletedEvent() {
        int eventNumber = gameNumber;
        if (isPracticeGame == 0) {
            eventNumber += 1000;
        }
        CAAnalyticsUtility.sendEvent("Games", "ListenNRepeatGame completed", "number=" + eventNumber, eventNumber);
    }

    /**
     * The most coins possible is min(10, questions) × coin rate, and the earlier best is capped at
     * it. With 10 questions at rate 1 and a best of 6, the text gets 10, 6 and 4 left to win. A
     * best of -1 or less uses the first-play text, and a best equal to the maximum uses the
     * full-marks text. It relies on onCreate having set lastHighestEarnedCoins first.
     */
    public final void showStartScore() {
        int questionCount = Math.min(10, questions.length());
        int coinsPerQuestion = isPracticeGame == 0 ? 1 : getEquivalentCoins();
        int lastHighest = getLastHighestEarnedCoins();
        int maxCoins = questionCount * coinsPerQuestion;
        int lastCoins = Math.min(maxCoins, lastHighest);
        String text;
        if (lastCoins <= -1) {
            String format = getString(com.helloenglish.b2b.R.string.coins_game_last_score_0);
            text = String.format(Locale.US, format, Integer.valueOf(maxCoins));
        } else if (lastCoins == maxCoins) {
            String format = getString(com.helloenglish.b2b.R.string.coins_game_last_score_max);
            text = String.format(Locale.US, format, Integer.valueOf(maxCoins));
        } else {
            String format = getString(com.helloenglish.b2b.R.string.coins_game_last_score_any);
            text = String.format(Locale.US, format, Integer.valueOf(maxCoins), Integer.valueOf(lastCoins),
                    Integer.valueOf(maxCoins - lastCoins));
        }
        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(text);
    }

    /**
     * Always false; the homework behaviour in this activity is driven by the isHomework field, not
     * by this method.
     */
    @Override
    public boolean isHomeWork() {
        return false;
    }

    /**
     * Shown when the user has refused a permission without a rationale. Accepting opens this app's
     * details screen in system settings, falls back to the application list if that screen cannot
     * be opened, and then closes the game. The dialog cannot be cancelled and is not shown once
     * the activity is destroyed.
     */
    @TargetApi(21)
    public final void showSettingsDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(com.helloenglish.b2b.R.string.unlock_confirm_accept,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
                    startActivity(intent);
                }
                finish();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Plays at most ten questions: with 7 questions it loads indices 0 to 6 and calls finishGame
     * at index 7, and with 15 it stops at 10. It animates the bar to the new question, loads its
     * text, serial number, id and audio name, resets the listen count, greys out the mic until the
     * sentence has been spoken, and plays the sentence by triggering the listen icon.
     */
    public final void nextQuestion() {
        if (questionIndex < 10 && questionIndex != questions.length()) {
            updateProgress(questionIndex + 1);
            try {
                // A missing "Question_text" throws and is only printed; the rest of the setup then
                // runs with the previous question's values.
                JSONObject jsonObject = questions.getJSONObject(questionIndex);
                questionText = jsonObject.getString("Question_text");
                questionTextView.setText(questionText);
                ((TextView) findViewById(com.helloenglish.b2b.R.id.questiontextInAnswer)).setText(questionText);
                if (jsonObject.has("sno")) {
                    serialNumber = jsonObject.optInt("sno");
                } else {
                    serialNumber++;
                }
                if (jsonObject.has("qid")) {
                    questionId = jsonObject.optInt("qid");
                }
                if (jsonObject.has("FileName")) {
                    questionAudioFile = jsonObject.optString("FileName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The card is normally already hidden here, so this call does nothing.
            hideAnswerLayout();
            questionIndex++;
            micText.setText(getResources().getString(com.helloenglish.b2b.R.string.listennrepeat_game_hint_text1));
            // The button is enabled here, but it ends up disabled further down until the speech
            // has finished.
            recordButton.setEnabled(true);
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setEnabled(true);
            nextQuestionButton.setEnabled(true);
            listenCount = 0;
            listenCountText.setText("Listen " + listenCount + "/2");
            Animation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(500L);
            fadeIn.setFillAfter(true);
            Animation hintFadeIn = new AlphaAnimation(0.0F, 1.0F);
            hintFadeIn.setDuration(500L);
            hintFadeIn.setFillAfter(true);
            hintText.setVisibility(View.VISIBLE);
            hintText.startAnimation(hintFadeIn);
            Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.pulse);
            pulse.setDuration(500L);
            listenIconLayout.startAnimation(pulse);
            // Disabled until playTTS reports the sentence done, so the learner cannot record over
            // the audio.
            recordButton.setEnabled(false);
            recordButton.setAlpha(0.3F);
            micText.setAlpha(0.3F);
            recordButton.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_grey);
            ((RelativeLayout) listenIconLayout.getParent()).setAlpha(1.0F);
            hintText.setText(getResources().getString(com.helloenglish.b2b.R.string.listennrepeat_game_hint_text));
            // callOnClick runs the listener without click sound or accessibility events. Either
            // call counts the first listen, so listenCount becomes 1.
            if (Build.VERSION.SDK_INT >= 15) {
                listenIconLayout.callOnClick();
            } else {
                listenIconLayout.performClick();
            }
            return;
        }
        finishGame();
    }

    /**
     * Ignored while a stop is in progress. It shows the recording layout, keeping its sliding
     * container hidden until the slide-in starts, and starts the recorder; if the recorder throws
     * IllegalStateException it is stopped at once, and with under a second recorded that path asks
     * to try again. After 200 ms the container slides in from the right and the button grows to
     * 1.5x.
     */
    public final void startRecording() {
        if (stopping) {
            return;
        }
        recordButton.clearAnimation();
        recordingLayout.clearAnimation();
        recordingLayoutContainer.clearAnimation();
        recordingLayout.setVisibility(View.VISIBLE);
        recordingLayoutContainer.setVisibility(View.GONE);
        try {
            startAudioRecorder();
        } catch (IllegalStateException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            stopAudioRecorder();
        }
        Animation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        fadeOut.setDuration(200L);
        fadeOut.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        Animation scaleOut = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleOut.setDuration(100L);
        scaleOut.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
        recordButton.clearAnimation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F,
                        Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                        Animation.RELATIVE_TO_SELF, 0.0F);
                slideIn.setDuration(200L);
                slideIn.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.VISIBLE);
                    }
                });
                Animation grow = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                grow.setInterpolator(new OvershootInterpolator(1.0F));
                grow.setDuration(200L);
                // fillAfter keeps the button at 1.5x until stopRecording's shrink brings it back.
                grow.setFillAfter(true);
                recordingLayoutContainer.startAnimation(slideIn);
                recordButton.startAnimation(grow);
            }
        }, 200L);
    }

    /**
     * Explains why a permission is needed after a refusal where a rationale may be shown; OK only
     * closes it, and the next touch asks again.
     */
    @TargetApi(21)
    public final void showPermissionDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(com.helloenglish.b2b.R.string.unlock_confirm_accept,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Prepares the output file, starts the WAV or MP3 recorder at 16000 Hz, the rate also sent as
     * "samplerate" in the upload, starts amplitude polling, and sets recording. The seconds timer
     * starts 1 s later and ticks every second while the recording layout is visible and recording
     * is set; otherwise it cancels itself.
     */
    @TargetApi(16)
    public final void startAudioRecorder() {
        micText.setText("Recording...");
        micLayout.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_red);
        audioParameters();
        if (!useMp3) {
            // The file must exist by name before this, which is why audioParameters runs first.
            wavRecorder = new WavAudioRecorder(uploadAudioPath, 16000);
            wavRecorder.start();
        } else {
            mp3Recorder = new MP3AudioRecorder(uploadAudioPath, 16000);
            mp3Recorder.start();
        }
        startAmplitudeUpdates();
        recording = true;
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        recordingTimer = new Timer();
        recordingMillis = 0;
        recordingTimerText.setText("0 sec / 10 sec");
        recordingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recordingLayout.getVisibility() == View.VISIBLE && recording) {
                    // The timer runs on its own thread, so only the label update is posted to the
                    // UI thread.
                    recordingMillis += 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String timerText = recordingMillis / 1000 + " sec / 10 sec";
                            recordingTimerText.setText(timerText);
                        }
                    });
                } else {
                    cancel();
                }
            }
        }, 1000L, 1000L);
        // Slides the wave from the parent's right edge to its left every 1.5 s, repeating until
        // stopRecording clears it.
        Animation waveAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F,
                Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        waveAnimation.setDuration(1500L);
        waveAnimation.setStartTime(1000L);
        waveAnimation.setStartOffset(300L);
        waveAnimation.setRepeatCount(Animation.INFINITE);
        waveView.startAnimation(waveAnimation);
        // Repeating fade-in of the red mic dot, which makes it blink while recording.
        Animation blink = new AlphaAnimation(0.0F, 1.0F);
        blink.setDuration(500L);
        blink.setFillAfter(true);
        blink.setStartOffset(500L);
        blink.setStartTime(1000L);
        blink.setRepeatCount(Animation.INFINITE);
        micRedView.startAnimation(blink);
    }

    /**
     * A fresh looper thread each time, since stopAudioRecorder quits the previous one; the first
     * amplitude read is posted immediately.
     */
    public final void startAmplitudeUpdates() {
        handlerThreadRecording = new HandlerThread("testTimeHandlerThread");
        handlerThreadRecording.start();
        recordingHandler = new Handler(handlerThreadRecording.getLooper());
        recordingHandler.post(amplitudeRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Back does not leave the game; it shows or hides the exit popup, and leaving goes through
     * that popup's exit button.
     */
    @Override
    public void onBackPressed() {
        if (exitPopupLayout.getVisibility() == View.VISIBLE) {
            exitPopupLayout.setVisibility(View.GONE);
        } else {
            exitPopupLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.helloenglish.b2b.R.layout.activity_listennrepeat_game);
        // MP3 recording is only used on ARM CPUs
        String cpuArch = CAUtility.getCPUArch();
        if (!"armeabi-v7a".equalsIgnoreCase(cpuArch) && !"arm64-v8a".equalsIgnoreCase(cpuArch)) {
            useMp3 = false;
        } else {
            useMp3 = true;
        }
        // Locks the screen to whichever orientation it is in now, so rotation cannot recreate the
        // activity in the middle of a game.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        density = getResources().getDisplayMetrics().density;
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        // Both sizes are turned into dp so the layout maths below works in dp and is multiplied by
        // density where pixels are needed.
        float heightPixels = metrics.heightPixels;
        screenHeightDp = heightPixels / density;
        screenWidthDp = metrics.widthPixels / density;
        startScreenLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.startScreenLayout);
        playButton = (Button) findViewById(com.helloenglish.b2b.R.id.playButtonInStartPopup);
        progressLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.progressLayout);
        progressBar = (ProgressBar) findViewById(com.facebook.login.R.id.progress_bar);
        progressText = (TextView) findViewById(com.helloenglish.b2b.R.id.progress_text);
        listenIconLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.listenIconLayout);
        hintText = (TextView) findViewById(com.helloenglish.b2b.R.id.hintText);
        listenCountText = (TextView) findViewById(com.helloenglish.b2b.R.id.listenCount);
        hintText1 = (TextView) findViewById(com.helloenglish.b2b.R.id.hintText1);
        questionTextView = (TextView) findViewById(com.helloenglish.b2b.R.id.questionTextView);
        startScoreText = (TextView) findViewById(com.helloenglish.b2b.R.id.startScoreText);
        answerLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.answerLayout);
        bigCircle = findViewById(com.helloenglish.b2b.R.id.bigCircle);
        smallCircle = findViewById(com.helloenglish.b2b.R.id.smallCircle);
        tryAgainButton = (LinearLayout) findViewById(com.helloenglish.b2b.R.id.tryAgainButton);
        nextQuestionButton = (LinearLayout) findViewById(com.helloenglish.b2b.R.id.nextQuestionButton);
        micLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.micLayout);
        micText = (TextView) findViewById(com.helloenglish.b2b.R.id.mic_text);
        rmsLevel = (LinearLayout) findViewById(com.helloenglish.b2b.R.id.rmsLevel);
        processingRing = (ImageView) findViewById(com.helloenglish.b2b.R.id.processingRing);
        whiteCircle5 = findViewById(com.helloenglish.b2b.R.id.whiteCircle5);
        whiteCircle6 = findViewById(com.helloenglish.b2b.R.id.whiteCircle6);
        recordingLayout = findViewById(com.helloenglish.b2b.R.id.recording_layout);
        recordingLayoutContainer = findViewById(com.helloenglish.b2b.R.id.recording_layout_container);
        recordingTimerText = (TextView) findViewById(com.helloenglish.b2b.R.id.recording_timer_text);
        waveView = findViewById(com.helloenglish.b2b.R.id.wave);
        micRedView = findViewById(com.helloenglish.b2b.R.id.mic_red);
        recordButton = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.bTextMessageSend);
        pendingUploadsBar = (ProgressBar) findViewById(com.helloenglish.b2b.R.id.pending_uploads);
        pendingUploadsLabel = (TextView) findViewById(com.helloenglish.b2b.R.id.pending_uploads_label2);
        informationText = (TextView) findViewById(com.helloenglish.b2b.R.id.information);
        tryUploadAgainText = (TextView) findViewById(com.helloenglish.b2b.R.id.tryUploadAgain);
        summaryList = (ListView) findViewById(com.helloenglish.b2b.R.id.summaryList);
        answerDescription = (TextView) findViewById(com.helloenglish.b2b.R.id.answerDescription);
        pronunciationMaxText = (TextView) findViewById(com.helloenglish.b2b.R.id.pronunciationMax);
        speechMaxText = (TextView) findViewById(com.helloenglish.b2b.R.id.speechMax);
        punctuationMaxText = (TextView) findViewById(com.helloenglish.b2b.R.id.punctuationMax);
        totalMaxText = (TextView) findViewById(com.helloenglish.b2b.R.id.totalMax);
        pronunciationScoreText = (TextView) findViewById(com.helloenglish.b2b.R.id.pronunciationScore);
        speechScoreText = (TextView) findViewById(com.helloenglish.b2b.R.id.speechScore);
        punctuationScoreText = (TextView) findViewById(com.helloenglish.b2b.R.id.punctuationScore);
        totalScoreText = (TextView) findViewById(com.helloenglish.b2b.R.id.totalScore);
        gameProgressBar = (ProgressBar) findViewById(com.helloenglish.b2b.R.id.game_progress);
        this.progressHandler = new Handler();
        recordedAudioLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.recordedAudio);
        originalAudioLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.originalAudio);
        maxAmplitude = 65524.0F;
        // The big circle is the screen width plus 50 dp and overhangs both sides by 25 dp. Its top
        // centres it in the height left after 260 dp; on 360×640 dp that is (640 − 410 − 260) / 2
        // = −15 dp.
        FrameLayout.LayoutParams bigCircleParams = (FrameLayout.LayoutParams) bigCircle.getLayoutParams();
        bigCircleParams.width = (int) ((screenWidthDp + 50.0F) * density);
        bigCircleParams.height = (int) ((screenWidthDp + 50.0F) * density);
        bigCircleParams.leftMargin = (int) (-25.0F * density);
        bigCircleParams.topMargin = (int) ((screenHeightDp - screenWidthDp - 50.0F - 260.0F) * density / 2.0F);
        bigCircle.setLayoutParams(bigCircleParams);
        summaryScreen = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.summaryScreen);
        reviewAgainText = (TextView) findViewById(com.helloenglish.b2b.R.id.reviewAgain);
        exitPopupLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(com.helloenglish.b2b.R.id.dismis_popup);
        startAgainButton = (Button) findViewById(com.helloenglish.b2b.R.id.startAgainInQuitPopup);
        exitButton = (Button) findViewById(com.helloenglish.b2b.R.id.exitInQuitPopup);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        // With isHomework set, the level and practice extras are ignored, because homework data
        // supplies its own level in loadGameData.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("isHomeWork")) {
                isHomework = extras.getBoolean("isHomeWork");
            }
            if (!isHomework) {
                if (extras.containsKey("gameNumber")) {
                    gameNumber = extras.getInt("gameNumber");
                }
                if (extras.containsKey("isPracticeGame")) {
                    isPracticeGame = extras.getInt("isPracticeGame");
                }
                if (extras.containsKey("organization")) {
                    organization = extras.getInt("organization");
                }
            }
        }
        nextChallengeButton = (Button) findViewById(com.helloenglish.b2b.R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(com.helloenglish.b2b.R.id.playAgainButton);
        backToHomeworkButton = (Button) findViewById(com.helloenglish.b2b.R.id.backtoHomework);
        endPopUpText = (TextView) findViewById(com.helloenglish.b2b.R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(com.helloenglish.b2b.R.id.endPopUpLayout);
        taskEndStrip = (LinearLayout) findViewById(com.helloenglish.b2b.R.id.taskEndBlueStrip);
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        playButton.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);
        playAgainButton.setTypeface(typeface);
        backToHomeworkButton.setTypeface(typeface);
        reviewAgainText.setTypeface(typeface);
        reviewAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        endPopUpText.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);
        hintText.setTypeface(typeface);
        ((TextView) findViewById(com.helloenglish.b2b.R.id.headingText)).setTypeface(typeface);
        ((TextView) findViewById(com.helloenglish.b2b.R.id.startScoreText)).setTypeface(typeface);
        ((TextView) findViewById(com.helloenglish.b2b.R.id.introText)).setTypeface(typeface);
        micText.setTypeface(typeface);
        hintText.setTypeface(typeface);
        hintText1.setTypeface(typeface);
        questionTextView.setTypeface(typeface);
        startScoreText.setTypeface(typeface);
        ((TextView) findViewById(com.helloenglish.b2b.R.id.slide_to_cancel_text)).setTypeface(typeface);
        ((TextView) findViewById(com.helloenglish.b2b.R.id.recording_timer_text)).setTypeface(typeface);
        ((TextView) findViewById(com.helloenglish.b2b.R.id.questiontextInAnswer)).setTypeface(typeface);
        answerDescription.setTypeface(typeface);
        ((TextView) findViewById(com.helloenglish.b2b.R.id.introText)).setTypeface(typeface);
        playButton.setTypeface(typeface);
        CAUtility.setFontToAllTextView(this, findViewById(com.helloenglish.b2b.R.id.answerLayoutInnerContainer), typeface);
        View whiteCircle1 = findViewById(com.helloenglish.b2b.R.id.whiteCircle1);
        View whiteCircle2 = findViewById(com.helloenglish.b2b.R.id.whiteCircle2);
        View whiteCircle3 = findViewById(com.helloenglish.b2b.R.id.whiteCircle3);
        View whiteCircle4 = findViewById(com.helloenglish.b2b.R.id.whiteCircle4);
        whiteCircle5 = findViewById(com.helloenglish.b2b.R.id.whiteCircle5);
        whiteCircle6 = findViewById(com.helloenglish.b2b.R.id.whiteCircle6);
        // Concentric background circles sized relative to the screen height
        FrameLayout.LayoutParams circleParams1 = (FrameLayout.LayoutParams) whiteCircle1.getLayoutParams();
        // Each of the four circles takes a fraction f of the screen height as its size, a top of
        // (1 − f) / 2 of the height, and a left of −f / 2 of it, so they are vertically centred
        // with their centres on the left edge. With f = 0.9 and 640 dp that is 576 dp wide, 32 dp
        // down and 288 dp to the left.
        double heightPx1 = screenHeightDp * density;
        circleParams1.width = (int) (heightPx1 * 0.9);
        circleParams1.height = (int) (heightPx1 * 0.9);
        circleParams1.topMargin = (int) (heightPx1 * 0.05);
        double negativeHeightPx1 = -screenHeightDp * density;
        circleParams1.leftMargin = (int) (negativeHeightPx1 * 0.9 / 2.0);
        whiteCircle1.setLayoutParams(circleParams1);
        FrameLayout.LayoutParams circleParams2 = (FrameLayout.LayoutParams) whiteCircle2.getLayoutParams();
        double heightPx2 = screenHeightDp * density;
        circleParams2.width = (int) (heightPx2 * 0.7);
        circleParams2.height = (int) (heightPx2 * 0.7);
        circleParams2.topMargin = (int) (heightPx2 * 0.15);
        double negativeHeightPx2 = -screenHeightDp * density;
        circleParams2.leftMargin = (int) (negativeHeightPx2 * 0.7 / 2.0);
        whiteCircle2.setLayoutParams(circleParams2);
        FrameLayout.LayoutParams circleParams3 = (FrameLayout.LayoutParams) whiteCircle3.getLayoutParams();
        double heightPx3 = screenHeightDp * density;
        circleParams3.width = (int) (heightPx3 * 0.5);
        circleParams3.height = (int) (heightPx3 * 0.5);
        circleParams3.topMargin = (int) (heightPx3 * 0.25);
        double negativeHeightPx3 = -screenHeightDp * density;
        circleParams3.leftMargin = (int) (negativeHeightPx3 * 0.5 / 2.0);
        whiteCircle3.setLayoutParams(circleParams3);
        FrameLayout.LayoutParams circleParams4 = (FrameLayout.LayoutParams) whiteCircle4.getLayoutParams();
        double heightPx4 = screenHeightDp * density;
        circleParams4.width = (int) (heightPx4 * 0.3);
        circleParams4.height = (int) (heightPx4 * 0.3);
        circleParams4.topMargin = (int) (heightPx4 * 0.35);
        double negativeHeightPx4 = -screenHeightDp * density;
        circleParams4.leftMargin = (int) (negativeHeightPx4 * 0.3 / 2.0);
        whiteCircle4.setLayoutParams(circleParams4);
        FrameLayout.LayoutParams circleParams5 = (FrameLayout.LayoutParams) whiteCircle5.getLayoutParams();
        // Both pulse circles sit 140 dp above the bottom and 85 dp in from the right, at the mic
        // button's resting place; the touch listener moves them from here.
        circleParams5.topMargin = (int) ((screenHeightDp - 140.0F) * density);
        circleParams5.leftMargin = (int) ((screenWidthDp - 80.0F - 5.0F) * density);
        whiteCircle5.setLayoutParams(circleParams5);
        FrameLayout.LayoutParams circleParams6 = (FrameLayout.LayoutParams) whiteCircle6.getLayoutParams();
        circleParams6.topMargin = (int) ((screenHeightDp - 140.0F) * density);
        circleParams6.leftMargin = (int) ((screenWidthDp - 80.0F - 5.0F) * density);
        whiteCircle6.setLayoutParams(circleParams6);
        ViewGroup circleContainer = (FrameLayout) findViewById(com.helloenglish.b2b.R.id.MultiCircleContainer);
        // Three groups of four decorative circles
        for (int i = 0; i < 12; i++) {
            View circle = new View(this);
            circle.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_white_05);
            circleContainer.addView(circle);
            FrameLayout.LayoutParams circleParams = (FrameLayout.LayoutParams) circle.getLayoutParams();
            if (i < 4) {
                // In the first group each circle is 35 dp smaller than the one before and 17.5 dp
                // further in, so they nest around one centre. On a 360 dp screen the sizes are
                // 252, 217, 182 and 147 dp at 5, 22.5, 40 and 57.5 dp.
                int step = i * 50;
                double size = (screenWidthDp - step) * density;
                circleParams.width = (int) (size * 0.7);
                circleParams.height = (int) (size * 0.7);
                double margin = step * 0.7 / 2.0 + 5.0;
                circleParams.topMargin = (int) (density * margin);
                circleParams.leftMargin = (int) (margin * density);
            } else if (i >= 4 && i < 8) {
                // The second group nests the same way at 0.4 scale, from a point 0.8 of the width
                // down and half the width across, drawn at 70% opacity.
                int step = (i - 4) * 50;
                double size = (screenWidthDp - step) * density;
                circleParams.width = (int) (size * 0.4);
                circleParams.height = (int) (size * 0.4);
                double offset = step * 0.4 / 2.0;
                circleParams.topMargin = (int) ((screenWidthDp * 0.8 + offset) * density);
                circleParams.leftMargin = (int) ((screenWidthDp * 0.5 + offset) * density);
                circle.setAlpha(0.7F);
            } else if (i >= 8) {
                // The third group nests at 0.3 scale, 1.1 widths down near the left edge, at 50%
                // opacity.
                int step = (i - 8) * 50;
                double size = (screenWidthDp - step) * density;
                circleParams.width = (int) (size * 0.3);
                circleParams.height = (int) (size * 0.3);
                double offset = step * 0.3 / 2.0;
                circleParams.topMargin = (int) ((screenWidthDp * 1.1 + offset) * density);
                circleParams.leftMargin = (int) ((offset + 5.0) * density);
                circle.setAlpha(0.5F);
            }
            circle.setLayoutParams(circleParams);
        }
        coinsAnimation = new CoinsAnimation(this, this);
        // The coin animation is given the same per-question rate that getEquivalentCoins returns.
        if (isPracticeGame == 0) {
            coinsAnimation.updateEquivalentCoins(1);
        } else {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }
        loadGameData();
        // The best earlier score for this level feeds the start-screen text and the end-of-game
        // comparison. It is read after loadGameData(), which may set the level.
        lastHighestEarnedCoins = new DatabaseInterface(this)
                .getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME, gameNumber);
        // The order below matters: showStartScore needs the questions and best score loaded above,
        // setListeners creates answerResults, and summaryItems must exist before the first
        // next-button press.
        showStartScore();
        setListeners();
        loadSounds();
        summaryItems = new ArrayList<>();
        try {
            CAAnalyticsUtility.sendScreenName(this,
                    "ListenNRepeatGame - " + gameNumber + " - " + Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        // Deletes this level's take files whose names contain no underscore, which covers every
        // name audioParameters creates, such as "5.wav"; names with an underscore are kept.
        uploadAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(uploadAudioPath, "/HelloEnglish/ListenNRepeatGame/level" + gameNumber);
        if (folder.isDirectory()) {
            String[] names = folder.list();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    if (names[i].indexOf("_") == -1) {
                        new File(folder, names[i]).delete();
                    }
                }
            }
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
        try {
            if (sessionTimer != null) {
                sessionTimer.cancel();
                sessionTimer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a player that is currently playing is released here; a paused one is kept.
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result ends the pending request, so the next touch may ask again.
        permissionRequested = false;
        if (requestCode != REQUEST_CODE_ASK_PERMISSIONS) {
            if (requestCode != REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    showPermissionDialog(com.helloenglish.b2b.R.string.perm_writeexternal_why_we_need_message);
                } else {
                    showSettingsDialog(com.helloenglish.b2b.R.string.perm_writeexternal_go_to_settings_message);
                }
            }
        } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkWritePermission();
        } else if (shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
            showPermissionDialog(com.helloenglish.b2b.R.string.perm_microphone_why_we_need_message);
        } else {
            showSettingsDialog(com.helloenglish.b2b.R.string.perm_microphone_go_to_settings_message);
        }
    }

    /**
     * Maps the amplitude to a fraction of maxAmplitude and grows both pulse circles by it. An
     * amplitude of 32762 gives 0.5, so the inner circle scales to 1.5 and the outer to 2.0.
     */
    public void onRmsChanged(long rms) {
        rmsLevel.setVisibility(View.VISIBLE);
        float level = rms / maxAmplitude;
        whiteCircle5.setVisibility(View.VISIBLE);
        whiteCircle6.setVisibility(View.VISIBLE);
        float innerScale = 1.0F + level;
        whiteCircle5.setScaleX(innerScale);
        whiteCircle5.setScaleY(innerScale);
        float outerScale = level + 1.5F;
        whiteCircle6.setScaleX(outerScale);
        whiteCircle6.setScaleY(outerScale);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Audio that is already there shows the play button at once. Otherwise the download runs
        // off the UI thread, because it uses blocking network calls; one still running from an
        // earlier start is left to finish.
        if (isAudioDownloaded()) {
            progressLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            try {
                playButton.setEnabled(true);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        com.helloenglish.b2b.R.anim.pulse);
                animation.setDuration(500L);
                findViewById(com.helloenglish.b2b.R.id.startScreenBottomBar).startAnimation(animation);
            } catch (Exception e) {
            }
        } else if (downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadSoundFiles();
                }
            });
            downloadThread.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Speech and playback are stopped whenever the screen goes to the background.
            CATTSUtility.stopSpeakingLearningLanguageWords();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clearing recording first stops amplitudeRunnable from rescheduling itself; the pending poll
     * is removed and the looper thread ended before the recorder stops. The take is then submitted
     * or refused, and slideCancelled is cleared for the next gesture.
     */
    public final void stopAudioRecorder() {
        recording = false;
        micText.setText("Recorded");
        micLayout.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_grey);
        try {
            if (recordingHandler != null) {
                recordingHandler.removeCallbacks(amplitudeRunnable);
                recordingHandler = null;
            }
            if (handlerThreadRecording != null) {
                handlerThreadRecording.quit();
                handlerThreadRecording = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!useMp3) {
            if (wavRecorder != null) {
                wavRecorder.stop();
            }
        } else {
            if (mp3Recorder != null) {
                mp3Recorder.stop();
            }
        }
        whiteCircle5.setVisibility(View.GONE);
        whiteCircle6.setVisibility(View.GONE);
        // Only recordings of at least one second that were not slid away are submitted
        if (!slideCancelled && recordingMillis >= 1000) {
            submitAnswer();
        } else {
            // Too short or slid away: the mic is offered again without an upload.
            micText.setText("Try again");
            recordButton.setEnabled(true);
        }
        slideCancelled = false;
    }

    /**
     * The completion listener is replaced on each call. Its callback posts to the UI thread
     * because enableMicButton changes views.
     */
    public final void playTTS(String text) {
        CATTSUtility.setOnUtteranceProgressListener(new CAUtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                CASystemLog.logPrintln("tester utteranceId:" + utteranceId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableMicButton();
                    }
                });
            }
        });
        CATTSUtility.speakLearningLanguageWord(text);
    }

    /**
     * Online, it cancels any earlier submission, spins the processing ring, greys the mic, and
     * locks the listen icon if listens are left, so the sentence cannot be replayed during
     * scoring. The upload runs on the thread-pool executor. Offline, it only shows a toast.
     */
    public final void submitAnswer() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (submitTask != null) {
                submitTask.cancel(true);
            }
            Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.rotate);
            processingRing.startAnimation(rotate);
            processingRing.setVisibility(View.VISIBLE);
            recordButton.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_grey);
            if (listenCount < 2) {
                ((RelativeLayout) listenIconLayout.getParent()).setAlpha(0.3F);
                listenIconLayout.setEnabled(false);
            }
            submitTask = new SubmitTask();
            submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            CAUtility.showToast(getString(com.helloenglish.b2b.R.string.network_error_1));
        }
    }

    /**
     * Sets the row height before the adapter creates any rows, since getView reads summaryHeight
     * only when it inflates a new row. An existing adapter is refreshed, otherwise one is created
     * and also used as the click listener.
     */
    public final void showSummary() {
        summaryHeight = (int) ((screenWidthDp - 48.0F) * density / 3.0F);
        SummaryListAdapter adapter = (SummaryListAdapter) summaryList.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            SummaryListAdapter newAdapter = new SummaryListAdapter();
            summaryList.setAdapter(newAdapter);
            summaryList.setOnItemClickListener(newAdapter);
        }
    }

    /**
     * Keys: "ULNRG-<level>" for isPracticeGame 0, "<organization>LNRG-<level>" when an
     * organization is set (12 and level 3 give "12LNRG-3"), and "LLNRG-<level>" otherwise.
     */
    public final void updateDailyTask() {
        if (isPracticeGame == 0) {
            dailyTask.updateCompletedTask("ULNRG-" + gameNumber);
        } else if (organization != 0) {
            dailyTask.updateCompletedTask(organization + "LNRG-" + gameNumber);
        } else {
            dailyTask.updateCompletedTask("LLNRG-" + gameNumber);
        }
    }

    @Override
    public void showEndPopup() {
        // The game controls are hidden so only the end sequence shows.
        recordButton.setVisibility(View.GONE);
        micText.setVisibility(View.GONE);
        listenIconLayout.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        listenCountText.setVisibility(View.GONE);
        // Scores, coins and the daily task are stored before any animation, so they are saved even
        // if the user leaves during the strip.
        sendCompletedEvent();
        checkScoreToUpdate();
        updateUserCoins();
        updateDailyTask();
        stopBackgroundSound();
        // The strip drops from above the screen to its place over 300 ms.
        Animation stripIn = new TranslateAnimation(0.0F, 0.0F, taskEndStrip.getY() - screenHeightDp * density, 0.0F);
        stripIn.setStartOffset(0L);
        stripIn.setDuration(300L);
        stripIn.setFillAfter(true);
        stripIn.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(stripIn);
        taskEndStrip.setVisibility(View.VISIBLE);
        stripIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // One second after the drop, the strip grows to full screen height over 300 ms.
                // Its opacity rises with its height as 0.8 + 0.2 × height / screen height, so
                // halfway it is 0.9 and at full height 1.0.
                ValueAnimator animator = ValueAnimator.ofInt(taskEndStrip.getHeight(),
                        (int) (screenHeightDp * density));
                animator.setDuration(300L);
                animator.setStartDelay(1000L);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int height = (Integer) valueAnimator.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = height;
                        taskEndStrip.requestLayout();
                        taskEndStrip.setAlpha(height * 0.2F / (screenHeightDp * density) + 0.8F);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Earned plus failed coins is the number of questions played and is used
                        // as the pass-ratio denominator.
                        int earnedCoins = getEarnedCoins();
                        int totalCoins = getFailedToEarnedCoins() + earnedCoins;
                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0L);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopUpText);
                        if (isHomework) {
                            coinsAnimation.showEndPopUpNextChallengeButton(backToHomeworkButton);
                        } else {
                            coinsAnimation.showEndPopUpNextChallengeButton(nextChallengeButton);
                            coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        }
                        // For example 6 earned of 10 played gives 60%. Under passScorePercent, the
                        // play-again button and a failure text are shown; otherwise the bonus row
                        // and the homework coins text, which replace the text from
                        // checkScoreToUpdate.
                        if (isHomework && !homeworkPassedFlag) {
                            if (earnedCoins * 100 / totalCoins < passScorePercent) {
                                coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                                endPopUpText.setText("You didn't pass the homework");
                            } else {
                                if (isHomework && !homeworkPassedFlag) {
                                    ((LinearLayout) findViewById(com.helloenglish.b2b.R.id.bonusTableRow))
                                            .setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(com.helloenglish.b2b.R.id.bonus_score))
                                            .setText(bonusDisplayCoins + " Coins");
                                }
                                endPopUpText.setText(String.format(Locale.US,
                                        getResources().getString(com.helloenglish.b2b.R.string.coins_home_work),
                                        Integer.valueOf(coinsAnimation.improvedScoreWithBonus)));
                            }
                        }
                        endPopUpLayout.setVisibility(View.VISIBLE);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                        int[] milestones = {1, 20, 27, 34, 37, 40, 43, 47, 50, 52, 65};
                        if (score - lastHighestEarnedCoins > 0 && score <= 11 && score > 0) {
                            int milestone = milestones[score - 1];
                        }
                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Opening the report fills or refreshes the summary list, slides it in from the left and
        // moves the end popup out to the right.
        reviewAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation leftIn = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.left_in);
                leftIn.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.VISIBLE);
                    }
                });
                showSummary();
                summaryScreen.setVisibility(View.VISIBLE);
                summaryScreen.startAnimation(leftIn);
                Animation rightOut = AnimationUtils.loadAnimation(getApplicationContext(), com.helloenglish.b2b.R.anim.right_out);
                rightOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(rightOut);
            }
        });
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
            }
        });
        backToHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Practice games with isPracticeGame 0 open the next level in a new activity and close
        // this one. Other games call onBackPressed, which shows the exit popup.
        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPracticeGame == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("gameNumber", gameNumber + 1);
                    bundle.putInt("isPracticeGame", isPracticeGame);
                    Intent intent = new Intent(ListenNRepeatGame.this, ListenNRepeatGame.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(com.helloenglish.b2b.R.anim.right_in, com.helloenglish.b2b.R.anim.left_out);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Pauses rather than releases, unlike onPause.
     */
    public void stopBackgroundSound() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /**
     * Writes score as this level's coins only when it beats what is stored, using the same user-id
     * fallback chain as getLastHighestScore.
     */
    public final void updateUserCoins() {
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        String userId = Preferences.get(this, "USER_EMAIL",
                Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        UserEarning.EarnedVia via = UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME;
        int userEarningCoins = databaseInterface.getUserEarningCoins(userId, via, gameNumber);
        if (score > userEarningCoins) {
            databaseInterface.updateUserCoins(userId, via, gameNumber, score);
        }
    }

    // Posts the recording as multipart form data and returns the server response
    public final String uploadAudio(String audioPath, int questionId) {
        // Gender is "female" only when the stored avatar is not the default and contains
        // "avatar_f"; otherwise it is "male".
        String userId = UserEarning.getUserId(getApplicationContext());
        // questionIndex has already been incremented for the current question, so the first
        // question is sent as 1.
        int dialog = questionIndex;
        String fromLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY", "not available");
        String state = Preferences.get(getApplicationContext(), "LOCATION_STATE", "not available");
        String country = Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", "not available");
        String appVersionName = CAUtility.getAppVersionName(getApplicationContext());
        String avatar = Preferences.get(getApplicationContext(), "FROM_AVATARS", "avataar_profile");
        String gender = !"avataar_profile".equals(avatar) && avatar.contains("avatar_f") ? "female" : "male";
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        DataOutputStream stream = null;
        FileInputStream fileStream = null;
        try {
            File file = new File(audioPath);
            fileStream = new FileInputStream(file);
            connection = (HttpURLConnection) new URL(Defaults.serverUrl("https://speech-api.example/test")).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // A 30-second read timeout; a timeout is an IOException and gives "upload error".
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Each part is opened with "--" and the boundary, and the last boundary line ends with
            // "--". The file part comes first, followed by the text fields.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            stream = new DataOutputStream(connection.getOutputStream());
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"audioFile\";filename=\"" + file.getName() + "\"\r\n");
            stream.writeBytes("\r\n");
            // Reads in chunks of at most 1 MB, sized by what the stream reports as available.
            int bufferSize = Math.min(fileStream.available(), 1048576);
            byte[] buffer = new byte[bufferSize];
            for (int read = fileStream.read(buffer, 0, bufferSize); read > 0; read = fileStream.read(buffer, 0, bufferSize)) {
                stream.write(buffer, 0, bufferSize);
                bufferSize = Math.min(fileStream.available(), 1048576);
            }
            fileStream.close();
            stream.writeBytes("\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"level\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(gameNumber + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"questionId\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(questionId + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"accent\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes("uk" + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"dataSource\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(SOURCE + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"dialog\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(dialog + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"gender\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(gender + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"language\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(fromLanguage + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"city\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(city + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"state\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(state + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"country\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(country + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"appversion\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(appVersionName + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"samplerate\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes("16000" + "\r\n");
            stream.writeBytes("--" + "*****" + "\r\n");
            stream.writeBytes("Content-Disposition: form-data; name=\"email\"" + "\r\n");
            stream.writeBytes("\r\n");
            stream.writeBytes(userId + "\r\n");
            stream.writeBytes("--" + "*****" + "--" + "\r\n");
            stream.flush();
            stream.close();
            // The reply lines are concatenated with no separators, so the result is one JSON
            // string when the server sends JSON.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } catch (MalformedURLException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            // Callers compare against this exact text: UploadAllTask to keep a row pending, and
            // showScoreCard, which returns -1 because it is not JSON.
            return "upload error";
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return "upload error";
        } finally {
            // Each close is tried on its own, and failures are only logged in debug mode.
            try {
                connection.disconnect();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            try {
                stream.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            try {
                reader.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            try {
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Reads the "DAILY_HOMEWORK" JSON. For each task of type 27, for a practice game with
     * isPracticeGame 0, matching this level, not yet completed and at or above the pass
     * percentage, it grants the task's bonus when that is positive: the bonus is credited in the
     * database under the homework id, added to the running bonus preference, and the task is
     * marked complete and saved. With 10 earned and 0 failed the ratio is 100%. When the stored
     * value is not an object, such as the "[]" default, parsing throws and nothing changes.
     */
    public void updateHomeWorkScore() {
        String userId = UserEarning.getUserId(this);
        int earnedCoins = getEarnedCoins();
        int totalCoins = earnedCoins + getFailedToEarnedCoins();
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        String homework = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        try {
            JSONObject object = new JSONObject(homework);
            String homeWorkId = object.getString("HomeWorkId");
            JSONArray jsonArray = object.getJSONArray("HW");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (Integer.valueOf(jsonArray.getJSONObject(i).getString("taskType")).intValue() == 27 && isPracticeGame == 0
                        && gameNumber == jsonArray.getJSONObject(i).getInt("taskNumber")
                        && !jsonArray.getJSONObject(i).getBoolean("taskCompleted") && earnedCoins * 100 / totalCoins >= passScorePercent) {
                    if (jsonArray.getJSONObject(i).getInt("bonusCoins") > 0) {
                        bonusDisplayCoins = jsonArray.getJSONObject(i).getInt("bonusCoins");
                        databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME_BONUS, gameNumber,
                                jsonArray.getJSONObject(i).getInt("bonusCoins"), homeWorkId);
                        int bonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED",
                                "0")).intValue() + jsonArray.getJSONObject(i).getInt("bonusCoins");
                        Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned));
                        object.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                        Preferences.put(getBaseContext(), "DAILY_HOMEWORK", object.toString());
                    } else {
                        bonusDisplayCoins = 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Question 3 gives an animation from unit 20 to 30; progress 0 or less does nothing.
     */
    public void updateProgress(int progress) {
        if (progress > 0) {
            progressTo = progress * 10;
            progressFrom = progressTo - 10;
            progressHandler.post(progressUpdater);
        }
    }

    /**
     * Stores the coins under the same user id that getLastHighestScore reads, so the next
     * comparison sees this value.
     */
    public void updateScore(int coins) {
        String userId = Preferences.get(this, "USER_EMAIL",
                Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        new DatabaseInterface(this).updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME, gameNumber, coins);
    }

    /**
     * Shows the scoring reply on the answer card: the total score, the tips and the sentence as
     * the service marked it. Returns the total score, or -1 for a reply without one (an upload
     * error), which leaves the card hidden.
     */
    public final int showScoreCard(String response) {
        try {
            JSONObject success = new JSONObject(response).getJSONObject("success");
            int total = success.getJSONObject("scoreDetails").getJSONObject("Total").getInt("score");
            totalScoreText.setText(String.valueOf(total));
            JSONArray tips = success.optJSONArray("tips");
            StringBuilder tipsText = new StringBuilder();
            for (int i = 0; tips != null && i < tips.length(); i++) {
                tipsText.append(tips.getString(i)).append("\n");
            }
            // trim drops the newline after the last tip.
            answerDescription.setText(tipsText.toString().trim());
            // The service's marked-up sentence replaces the plain question text only when it is a
            // valid string.
            if (CAUtility.isValidString(success.optString("questionHTML"))) {
                ((TextView) findViewById(com.helloenglish.b2b.R.id.questiontextInAnswer))
                        .setText(CAUtility.htmlToText(success.getString("questionHTML")));
            }
            answerLayout.setVisibility(View.VISIBLE);
            return total;
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return -1;
        }
    }

    /**
     * Only one bulk upload runs at a time; a retry cancels the previous one.
     */
    public final void uploadPending() {
        if (uploadAllTask != null) {
            uploadAllTask.cancel(true);
        }
        uploadAllTask = new UploadAllTask();
        uploadAllTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Uploads the current recording. Whatever the result, onPostExecute turns the mic green,
     * re-enables it and restores listening, unless both listens are used; a scored reply shows on
     * the answer card.
     */
    public class SubmitTask extends AsyncTask<Void, String, String> {
        @Override
        public String doInBackground(Void... params) {
            try {
                if (uploadAudioPath != null
                        && !"null".equals(uploadAudioPath)
                        && !uploadAudioPath.isEmpty()
                        && uploadAudioPath != null
                        && !uploadAudioPath.isEmpty()) {
                    return uploadAudio(uploadAudioPath, questionId);
                }
                return "doInBackground error";
            } catch (Throwable e) {
                e.printStackTrace();
                return "doInBackground error:" + e.getLocalizedMessage();
            }
        }

        @Override
        public void onPostExecute(String result) {
            micLayout.setBackgroundResource(com.helloenglish.b2b.R.drawable.circle_green);
            processingRing.clearAnimation();
            processingRing.setVisibility(View.GONE);
            if (listenCount < 2) {
                ((RelativeLayout) listenIconLayout.getParent()).setAlpha(1.0F);
                listenIconLayout.setEnabled(true);
            }
            micText.setText("Try again");
            recordButton.setEnabled(true);
            // The next button stores this reply and earns a coin for a score of 50 or more.
            lastResponse = result;
            lastScore = showScoreCard(result);
        }

        @Override
        public void onPreExecute() {
            // The mic stays disabled until onPostExecute enables it again.
            micText.setText("Submitting ...");
            recordButton.setEnabled(false);
        }
    }

    /**
     * Uploads every stored take for SOURCE that is still pending, looping while online. Each pass
     * marks rows 1 with the reply or 0 on failure, and a pass that leaves work sleeps 200 ms and
     * counts a retry. The run succeeds only when nothing is left unsubmitted or unsynced, after
     * the summary items have been refreshed from the stored replies. It fails when offline, when
     * cancelled before starting, or after more than three passes.
     */
    public class UploadAllTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return Boolean.FALSE;
            }
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                return Boolean.FALSE;
            }
            uploadRetryCount = 0;
            int uploadedCount = 0;
            while (CAUtility.isConnectedToInternet(getApplicationContext())) {
                final ArrayList notSubmitted = SpeakingGame.getAllNotSubmitted(SOURCE);
                if (notSubmitted.size() == 0) {
                    final ArrayList notSynced = SpeakingGame.getAllNotSync(SOURCE);
                    if (notSynced.size() == 0) {
                        // Everything is uploaded: refresh the summary entries from the stored responses
                        if (summaryItems != null) {
                            synchronized (summaryItems) {
                            for (int i = 0; i < summaryItems.size(); i++) {
                                HashMap<String, String> map = summaryItems.get(i);
                                int itemQuestionId = Integer.valueOf(map.get("questionId"));
                                SpeakingGame game = SpeakingGame.get(SOURCE, gameNumber, itemQuestionId);
                                if (game != null) {
                                    String response = game.response;
                                    if (CAUtility.isValidString(response)) {
                                        try {
                                            JSONObject object = new JSONObject(response);
                                            if (object.has("success")) {
                                                JSONObject success = object.getJSONObject("success");
                                                map.put("score",
                                                        String.valueOf(success.getJSONObject("scoreDetails")
                                                        .getJSONObject("Total").optInt("score")));
                                                JSONArray tips = success.optJSONArray("tips");
                                                StringBuffer buffer = new StringBuffer();
                                                for (int j = 0; tips != null && j < tips.length(); j++) {
                                                    buffer.append(tips.getString(j));
                                                    buffer.append("\n");
                                                }
                                                map.put("tips", buffer.toString());
                                                map.put("questionColor", success.getString("questionHTML"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            }
                        }
                        return Boolean.TRUE;
                    }
                    // With no unsubmitted rows but some unsynced ones, the loop below has nothing
                    // to upload, so the run only ends through the retry limit.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingUploadsBar.setMax(notSynced.size());
                            pendingUploadsLabel.setText("0%");
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingUploadsBar.setMax(notSubmitted.size());
                            pendingUploadsLabel.setText("0%");
                        }
                    });
                }
                for (int i = 0; i < notSubmitted.size(); i++) {
                    if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                        return Boolean.FALSE;
                    }
                    SpeakingGame game = (SpeakingGame) notSubmitted.get(i);
                    String response = uploadAudio(game.audioPath, game.questionId);
                    if ("upload error".equalsIgnoreCase(response)) {
                        game.status = 0;
                        SpeakingGame.update(game);
                    } else {
                        game.status = 1;
                        game.response = response;
                        SpeakingGame.update(game);
                        uploadedCount++;
                        // The percentage counts successes against this pass's list, for example 2
                        // of 5 gives 40%.
                        final int percent = uploadedCount * 100 / notSubmitted.size();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pendingUploadsLabel.setText(percent + "%");
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(200L);
                    uploadRetryCount++;
                    if (uploadRetryCount > 3) {
                        return Boolean.FALSE;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return Boolean.FALSE;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // On success the summary is shown with the refreshed scores; on failure the retry link
            // appears.
            if (success) {
                pendingUploadsLabel.setText("100%");
                showSummary();
            } else {
                showUploadFailed();
            }
        }
    }

    /**
     * Lists the saved questions from summaryItems. Tapping a row switches its status between
     * "close" and "open", and getView shows the details only for open rows.
     */
    public class SummaryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public HashMap<String, String> getItem(int position) {
            return summaryItems.get(position);
        }

        /**
         * Works like the activity's playAudio: speech and any earlier player are stopped before
         * the file is prepared.
         */
        public final void playRecordedAudio(String path) {
            CATTSUtility.stopSpeakingLearningLanguageWords();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(preparedListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The sentence is always spoken by speech; the audio path argument is not used.
         */
        public final void speakQuestion(String text, String audioPath) {
            CATTSUtility.stopSpeakingLearningLanguageWords();
            CATTSUtility.speakLearningLanguageWord(text.toString());
        }

        @Override
        public int getCount() {
            return summaryItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row identity is by position only.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so the views are looked up and sized only once per inflated row
            // and kept in a ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(com.helloenglish.b2b.R.layout.summary_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(com.razorpay.R.id.title);
                holder.expandButton = (ImageView) convertView.findViewById(com.helloenglish.b2b.R.id.expandButton);
                holder.detailLayout = (LinearLayout) convertView.findViewById(com.helloenglish.b2b.R.id.detailLayout);
                holder.recordedAudio = (RelativeLayout) convertView.findViewById(com.helloenglish.b2b.R.id.recordedAudio);
                holder.originalAudio = (RelativeLayout) convertView.findViewById(com.helloenglish.b2b.R.id.originalAudio);
                holder.audioScore = (TextView) convertView.findViewById(com.helloenglish.b2b.R.id.audioScore);
                holder.questionText = (TextView) convertView.findViewById(com.helloenglish.b2b.R.id.questionText);
                holder.scoreLayout = (RelativeLayout) convertView.findViewById(com.helloenglish.b2b.R.id.scoreLayout);
                holder.tips = (TextView) convertView.findViewById(com.helloenglish.b2b.R.id.tips);
                // All three blocks get the same height, which showSummary computed.
                holder.recordedAudio.getLayoutParams().height = summaryHeight;
                holder.originalAudio.getLayoutParams().height = summaryHeight;
                holder.scoreLayout.getLayoutParams().height = summaryHeight;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, String> item = getItem(position);
            holder.title.setText(item.get("questionText"));
            holder.questionText.setText(item.get("questionColor"));
            holder.tips.setText(item.get("tips"));
            holder.audioScore.setText(item.get("score") + "%");
            // Listeners are bound again on every call because a recycled row may now show a
            // different item.
            holder.recordedAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playRecordedAudio(item.get("audioPath"));
                }
            });
            holder.originalAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speakQuestion(item.get("questionText"), item.get("audioPath"));
                }
            });
            // The empty listener makes the detail area consume its taps, so tapping inside it does
            // not reach onItemClick and collapse the row.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // Collapsed rows hide the details and point the arrow down; open rows rotate it by
            // 180°.
            if ("close".equalsIgnoreCase(item.get("status"))) {
                holder.detailLayout.setVisibility(View.GONE);
                holder.expandButton.setRotation(0.0F);
            } else {
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.expandButton.setRotation(180.0F);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            HashMap<String, String> item = getItem(position);
            if ("close".equalsIgnoreCase(item.get("status"))) {
                item.put("status", "open");
            } else {
                item.put("status", "close");
            }
            // The status is written into the shared map itself, so the state survives scrolling
            // and refreshes.
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one summary row's views so that getView does not search the layout again when a row is
     * recycled.
     */
    public class ViewHolder {
        public TextView title;
        public ImageView expandButton;
        public LinearLayout detailLayout;
        public RelativeLayout recordedAudio;
        public RelativeLayout originalAudio;
        public RelativeLayout scoreLayout;
        public TextView questionText;
        public TextView tips;
        public TextView audioScore;
    }
}
