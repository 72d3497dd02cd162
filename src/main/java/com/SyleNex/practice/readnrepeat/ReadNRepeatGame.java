/*
 * Runs one read-and-repeat speaking round as an activity: it loads up to ten sentences for a
 * level, lets the user hold a mic button to record each one, sends the take to a scoring service
 * and shows the returned score and tips on an answer card. onCreate reads the level and mode from
 * the intent, loads the questions and sizes the views, and onStart downloads and unzips the level
 * audio when it is not on disk yet. Holding the mic starts a recorder and an amplitude poller on a
 * HandlerThread, and releasing it stops both and starts an UploadTask. The next button stores the
 * reply in the SpeakingGame table and a summary row before loadNextQuestion moves on. After the
 * last question showEndPopup weighs earnedCoins against failedCoins, saves the best score and any
 * homework bonus, and offers a summary list that SyncTask can refresh by re-uploading stored
 * takes.
 */
package com.SyleNex.practice.readnrepeat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.provider.Settings;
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

import androidx.core.content.ContextCompat;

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
import com.helloenglish.b2b.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
 * Extends CoinsAnimationActivity and overrides its coin getters; the CoinsAnimation built in
 * onCreate is given this activity, and showEndPopup asks it to draw the coin stack, score table,
 * text and buttons.
 */
public class ReadNRepeatGame extends CoinsAnimationActivity {
    /**
     * whiteCircle5 and whiteCircle6 sit on the mic button: onRmsChanged scales them with the
     * microphone level, and the drag handler moves them with the button.
     */
    View whiteCircle5;
    View whiteCircle6;
    TextView micText;
    TextView hintText;
    TextView questionTextView;
    RelativeLayout answerLayout;
    View bigCircle;
    View smallCircle;
    LinearLayout tryAgainButton;
    LinearLayout nextQuestionButton;
    LinearLayout fillColorView;
    RelativeLayout micLayout;
    ImageView processingRing;
    /**
     * Gets a 1 appended each time showNextQuestionAnimation runs; setupListeners creates the list.
     */
    ArrayList<Integer> passedQuestions;
    Typeface typeface;
    RelativeLayout exitPopupLayout;
    TextView dismissPopupText;
    Button startAgainButton;
    Button exitButton;
    ProgressBar gameProgressBar;
    /**
     * Pixel height of each audio and score tile in a summary row, set by updateSummaryList before
     * the adapter inflates rows.
     */
    int itemHeight = 0;
    MP3AudioRecorder mp3Recorder;
    WavAudioRecorder wavRecorder;
    MediaPlayer backgroundPlayer;
    /**
     * Recording time, counted in steps of 1000 ms by the record timer. finishRecording reads it to
     * turn down takes under one second, so stopRecording resets it only after that check.
     */
    int elapsedMillis=0;
    /**
     * File path of the current take, built by audioParameters and sent by UploadTask; onDestroy
     * reuses the field as a folder base.
     */
    String audioPath = null;
    float density;
    float screenWidth;
    /**
     * Index of the next question to load. loadNextQuestion increments it after loading, so while a
     * question is on screen it equals that question's 1-based position.
     */
    int questionIndex = 0;
    View recordingLayout;
    TextView timerText;
    View waveView;
    View micRedView;
    float screenHeight;
    RelativeLayout summaryScreen;
    Timer recordTimer;
    RelativeLayout micSendLayout;
    RelativeLayout recordedAudioLayout;
    RelativeLayout originalAudioLayout;
    /**
     * levelJson is the level object picked in loadQuestions, and questions is its questions array,
     * or an empty array when it has none.
     */
    JSONObject levelJson;
    JSONArray questions;
    /**
     * Zip name read from the level data; downloadSoundFiles fetches BASE_PATH plus this name.
     */
    String fileName = "";
    /**
     * Name of the question's own audio inside the unzipped level folder, from the FileName key; a
     * question without that key keeps the previous name.
     */
    String audioFileName;
    /**
     * Server id from the qid key; a question without qid keeps the previous value, and the first
     * such question keeps -1.
     */
    int questionId = -1;
    String questionText = "";
    /**
     * Raw reply of the last upload, held until the next button stores it through
     * storeSpeakingResult.
     */
    String pendingResponse;
    LinearLayout rmsLevelLayout;
    View recordingContainer;

    /**
     * One map per stored answer, with keys questionText, audioPath, status, questionId, score,
     * tips and questionColor. Rows are added on the UI thread and rewritten by SyncTask on a
     * worker thread, so both sides lock on the list.
     */
    ArrayList<HashMap<String, String>> summaryItems;
    RelativeLayout startScreenLayout;
    TextView pronunciationMaxText;
    TextView speechMaxText;
    TextView punctuationMaxText;
    TextView totalMaxText;
    TextView pronunciationScoreText;
    TextView speechScoreText;
    TextView punctuationScoreText;
    TextView totalScoreText;
    TextView answerDescriptionText;
    TextView reviewAgainText;
    ListView summaryList;
    /**
     * The single player shared by playAudioFile and playTTS; each releases it before anything new
     * plays.
     */
    MediaPlayer mediaPlayer;
    private Handler mainHandler;
    /**
     * Serial of the current question, taken from sno or else one more than the previous serial, so
     * the first question without sno gets 0. audioParameters names the take serialNumber + 1.
     */
    int serialNumber = -1;
    /**
     * Set from the isPracticeGame extra. With 0 each question is worth one coin, the
     * next-challenge button opens the next level and the daily task key starts with U; other
     * values use CoinsUtility coins and the organization or L keys.
     */
    int practiceMode = 0;
    TextView startScoreText;
    private int level = 1;

    private RelativeLayout endPopupLayout;
    /**
     * Homework bonus found by updateHomeWorkScore; showEndPopup prints it on the bonus row.
     */
    int bonusCoins =0;

    /**
     * timerHandler runs amplitudePoller on timerThread. Both are created for each take in
     * startAmplitudePolling and dropped in finishRecording.
     */
    Handler timerHandler;
    HandlerThread timerThread;

    /**
     * Divisor used to normalise the recorder amplitude
     */
    float maxAmplitude;
    Button nextChallengeButton;
    Button playAgainButton;
    Button backHomeworkButton;
    /**
     * Set from the isHomeWork extra. When true the questions come from the REPEAT_GAME_DATA
     * preference, the gameNumber, isPracticeGame and organization extras are ignored, and the end
     * screen offers the back-to-homework button.
     */
    private boolean homeworkMode = false;
    /**
     * Stops checkForPermissions from asking for the microphone again while a request is open;
     * onRequestPermissionsResult clears it.
     */
    private boolean permissionRequested;
    TextView retryUploadText;
    TextView infoText;
    TextView pendingUploadsLabel;
    ProgressBar pendingUploadsBar;
    /**
     * Lets animateGreenCircle run only on the first press for each question; loadNextQuestion
     * clears it.
     */
    boolean answerLocked = false;
    int organization = 0;
    private CoinsAnimation coinsAnimation;

    /**
     * The coins the user earned in this game
     */
    private int earnedCoins = 0;
    /**
     * The coins the user failed to earn
     */
    private int failedCoins = 0;

    /**
     * Best coins stored for this level, read once in onCreate. updateStartScore caps it at the
     * round maximum, and showEndPopup compares earnedCoins with it.
     */
    int lastHighestCoins = 0;
    TextView endPopupText;
    LinearLayout taskEndStrip;
    /**
     * When true, showEndPopup skips the homework pass check and the bonus row.
     */
    public boolean finishedFlag=false;
    /**
     * Minimum percentage of coins needed to pass the homework
     */
    int passPercent;
    DailyTask dailyTask;
    Button playButton;
    RelativeLayout progressLayout;
    ProgressBar progressBar;
    TextView progressText;
    CASoundPlayer soundPlayer;
    Bundle soundIds;
    /**
     * Each task is cancelled before a new one replaces it; downloadThread lets onStart see whether
     * a download is still running.
     */
    private SyncTask syncTask;
    private UploadTask uploadTask;
    private Thread downloadThread;

    /**
     * Chosen in onCreate from the CPU architecture: true on armeabi-v7a and arm64-v8a, which
     * record with MP3AudioRecorder, and false elsewhere, which record WAV with WavAudioRecorder.
     */
    private boolean useMp3;

    public static final String SOURCE ="game_A";
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 19877;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 19878;
    /**
     * Remote folder for the level zips; downloadSoundFiles appends fileName to it.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH+ "English-App/ReadRepeat/";
    public static final String EXT_ZIP = ".zip";
    /**
     * External storage folder for recorded takes; the level number follows it, matching the path
     * that audioParameters and onDestroy build by hand.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/HelloEnglish/ReadNRepeatGame/level";

    /**
     * Keeps stopRecording to one run per press, since a long drag and the ACTION_UP that follows
     * both call it; ACTION_DOWN clears it for the next take.
     */
    private boolean stopRequested;
    /**
     * Read by amplitudePoller on the timer thread and by the record timer task to decide whether
     * to keep running; finishRecording clears it first.
     */
    private boolean isRecording;
    /**
     * Set when the user drags the button a third of the screen to the left; finishRecording then
     * skips the upload and clears it.
     */
    private boolean cancelledRecording;
    /**
     * Target and current value for progressUpdater, which steps gameProgressBar up by one unit
     * every 10 ms until the two meet.
     */
    private int progressValue;
    private int progressBase;
    /**
     * Total score of the last scoring reply, or -1 when it had none. The next button and
     * showNextQuestionAnimation compare it with 50 to earn or miss a coin.
     */
    private int submitCount=0;

    /**
     * Runs on timerThread. It reads the current recorder's amplitude, hands it to onRmsChanged on
     * the UI thread and reposts itself every 50 ms while isRecording is true. When the recorder
     * for the chosen format is null it neither reads nor reposts, which ends the loop.
     */
    private Runnable amplitudePoller = new Runnable() {
        public void run() {
            if(useMp3) {
                if (mp3Recorder != null) {
                    final long amplitude = mp3Recorder.getAmplitude();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRmsChanged(amplitude);
                        }
                    });
                    // Copied to a local first because finishRecording can null timerHandler on the
                    // UI thread between the check and the post.
                    final Handler handler = timerHandler;
                    if (isRecording && handler != null) {
                        handler.postDelayed(amplitudePoller, 50);
                    }
                }
            } else {
                if (wavRecorder != null) {
                    final long amplitude = wavRecorder.getAmplitude();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRmsChanged(amplitude);
                        }
                    });
                    final Handler handler = timerHandler;
                    if (isRecording && handler != null) {
                        handler.postDelayed(amplitudePoller, 50);
                    }
                }
            }
        }
    };
    /**
     * For position 3, updateProgress sets progressBase to 20 and progressValue to 30, so the bar
     * shows 21 through 30 over about 100 ms and the runnable stops reposting once they meet.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if ( progressBase >= progressValue) {
                return;
            }
            gameProgressBar.setProgress(++progressBase);
            mainHandler.postDelayed(progressUpdater, 10);
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
        }
    };
    /**
     * Number of passes SyncTask has slept through; after the fourth pass it stops with false.
     */
    private int retryCount=0;

    /**
     * Runs on a worker thread started by the next button. A reply that is not JSON, such as the
     * upload error or doInBackground error texts, throws in the constructor and is caught, so
     * nothing is stored; a reply without a success object is also skipped.
     */
    private void storeSpeakingResult(String response, int questionId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            try {
                if (jsonObject.has("success")) {
                    JSONObject data = jsonObject.optJSONObject("success");
                    if (data == null) {
                        return;
                    }
                    // Upserts the row for this source, level and question id, so answering the
                    // same question again overwrites the earlier row instead of adding one.
                    // SyncTask later sets the status to 1 after a successful re-upload and back to
                    // 0 on upload error.
                    SpeakingGame gameData = SpeakingGame.get(SOURCE, level, questionId);
                    if (gameData == null) {
                        gameData = new SpeakingGame();
                        gameData.status = 0;
                        gameData.level = level;
                        gameData.questionId = questionId;
                        gameData.dataSource = SOURCE;
                        gameData.serialNumber = serialNumber;
                        gameData.audioPath = audioPath;
                        gameData.response = response;
                        SpeakingGame.add(gameData);
                    } else {
                        gameData.status = 0;
                        gameData.level = level;
                        gameData.questionId = questionId;
                        gameData.dataSource = SOURCE;
                        gameData.serialNumber = serialNumber;
                        gameData.audioPath = audioPath;
                        gameData.response = response;
                        SpeakingGame.update(gameData);
                    }
                    // The summary row starts collapsed; SummaryAdapter.onItemClick flips status
                    // between close and open.
                    final HashMap<String, String> summary = new HashMap<>();
                    summary.put("questionText", questionText);
                    summary.put("audioPath", audioPath);
                    summary.put("status", "close");
                    summary.put("questionId", String.valueOf(questionId));
                    JSONObject scoreDetails = data.optJSONObject("scoreDetails");
                    if (scoreDetails != null) {
                        JSONObject totalObj = scoreDetails.optJSONObject("Total");
                        // Without scoreDetails or Total the score key is left out, and the summary
                        // row later prints null followed by a percent sign.
                        if (totalObj != null) {
                            summary.put("score", String.valueOf(totalObj.optInt("score")));
                        }
                    }
                    JSONArray tips = data.optJSONArray("tips");
                    if (tips != null) {
                        StringBuffer tipsBuffer = new StringBuffer();
                        for (int j = 0; j < tips.length(); j++) {
                            tipsBuffer.append(tips.getString(j));
                            tipsBuffer.append("\n");
                        }
                        summary.put("tips", tipsBuffer.toString());
                    }
                    // optString gives an empty string when questionHTML is missing, so
                    // questionColor is never null for rows added here.
                    String questionHtml = data.optString("questionHTML");
                    summary.put("questionColor", questionHtml);
                    // Added on the UI thread because the adapter reads the list there; the lock
                    // matches the one SyncTask takes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (summaryItems) {
                                summaryItems.add(summary);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 23 and above it asks for write storage access and returns false while the grant is
     * missing, so the caller waits for onRequestPermissionsResult. It also returns false below API
     * 23, but checkForPermissions only calls it on API 23 and above.
     */
    private boolean hasWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Reached from loadNextQuestion once no question is left.
     */
    private void hideProgressAndShowEnd() {
        gameProgressBar.setVisibility(View.GONE);
        showEndPopup();
    }

    /**
     * Fills levelJson, fileName and questions. In homework mode the whole data object is the level
     * and may carry its own level number; otherwise the level is picked by key, so level 3 reads
     * data["3"]. A parse failure leaves levelJson null, and a level without a questions array
     * finishes the activity.
     */
    private void loadQuestions() {
        String readNListenDataJson = "";

        if (homeworkMode) {
            readNListenDataJson = Preferences.get(getApplicationContext(), "REPEAT_GAME_DATA", "");
            // An empty homework preference means there is nothing to play, so the activity closes
            // with an empty question list.
            if ("".equalsIgnoreCase(readNListenDataJson)) {
                questions = new JSONArray();
                finish();
                return;
            }
        } else {
             readNListenDataJson = new FetchDataLocally().getLocalReadNListenData(getApplicationContext());

            // A non-empty READNLISTEN_JSON_DATA preference takes priority over the locally bundled
            // data.
            if (!Preferences.get(ReadNRepeatGame.this, "READNLISTEN_JSON_DATA", "").equalsIgnoreCase("")) {
                readNListenDataJson = Preferences.get(ReadNRepeatGame.this, "READNLISTEN_JSON_DATA", "");
            }
        }

        try {
            // Read data
            JSONObject dataObject = new JSONObject(readNListenDataJson);

            if (homeworkMode) {
                levelJson = dataObject.getJSONObject("data");
                if (levelJson.has("level")) {
                    level = levelJson.getInt("level");
                }
                fileName = levelJson.getString("filename");
            } else {
                levelJson = dataObject.getJSONObject("data").getJSONObject(String.valueOf(level));
                fileName = levelJson.getString("filename");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        questions = new JSONArray();

        if (levelJson != null && levelJson.has("questions")) {
            try {
                questions = levelJson.getJSONArray("questions");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finish();
            return;
        }
    }

    /**
     * Hides the answer layout and moves on to the next question.
     */
    private void hideStartScreen() {
        // answerLayout is already GONE when loadNextQuestion arrives from
        // showNextQuestionAnimation, so that call does nothing here; the animation below runs when
        // the next button closes the card.
        if(answerLayout.getVisibility()== View.VISIBLE)
        {
            ((ImageView)findViewById(R.id.cloud1)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView)findViewById(R.id.cloud2)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView)findViewById(R.id.cloud3)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView)findViewById(R.id.cloud4)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView)findViewById(R.id.cloud5)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView)findViewById(R.id.cloud1)).setAlpha(0.2f);
            ((ImageView)findViewById(R.id.cloud2)).setAlpha(0.2f);
            ((ImageView)findViewById(R.id.cloud3)).setAlpha(0.2f);
            ((ImageView)findViewById(R.id.cloud4)).setAlpha(0.2f);
            ((ImageView)findViewById(R.id.cloud5)).setAlpha(0.2f);

            // Undoes animateGreenCircle's white theme: grey clouds at 0.2 alpha, red mic text and
            // the light blue mic background.
            micText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_red));
            whiteCircle5.setVisibility(View.GONE);
            whiteCircle6.setVisibility(View.GONE);
            micSendLayout.setBackgroundResource(R.drawable.circle_light_blue);

            findViewById(R.id.blueBgGradient).setVisibility(View.GONE);
            Animation a = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.unlimited_practice_popup_out);
            a.setFillAfter(true);
            // The next question starts only after the card has finished animating out.
            a.setAnimationListener(new CAAnimationListener(){

                @Override
                public void onAnimationEnd(Animation animation) {
                    answerLayout.clearAnimation();
                    answerLayout.setVisibility(View.GONE);
                    showNextQuestionAnimation();
                }});
            answerLayout.startAnimation(a);
        }
    }

    private void animateCardSlide() {
        Animation out = new TranslateAnim(0,-screenHeight*density, 0,0);
        out.setDuration(500);
        out.setStartOffset(500);
        out.setFillAfter(true);
        out.setInterpolator(new OvershootInterpolator());

        Animation in = new TranslateAnim(0,screenHeight*density, 0,0);
        in.setDuration(500);
        in.setStartOffset(600);
        in.setFillAfter(true);
        in.setInterpolator(new OvershootInterpolator());

    }

    /**
     * A question left this way with a score under 50 adds one to failedCoins. The end screen uses
     * earned plus failed as the maximum score.
     */
    private void showNextQuestionAnimation() {
        // Uses the score of the last reply, so -1 from a failed or unscored upload also counts as
        // a miss.
        if (submitCount < 50) {
            failedCoins++;
        }
        passedQuestions.add(1);

        Animation fadeout = new AlphaAnimation(1,0);
        fadeout.setDuration(500);
        fadeout.setFillAfter(true);
        questionTextView.setVisibility(View.VISIBLE);
        questionTextView.startAnimation(fadeout);

        Animation fadeoutHint = new AlphaAnimation(1,0);
        fadeoutHint.setDuration(500);
        fadeoutHint.setFillAfter(true);
        hintText.setVisibility(View.VISIBLE);
        hintText.startAnimation(fadeoutHint);

        // The large circle's end listener drives the flow: loadNextQuestion runs after its 500 ms
        // scale-out, which is also when the small circle ends (200 ms offset plus 300 ms).
        Animation scaleOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOut.setDuration(500);
        scaleOut.setFillAfter(true);
        scaleOut.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bigCircle.clearAnimation();
                bigCircle.setVisibility(View.GONE);
                loadNextQuestion();
            }
        });
        bigCircle.startAnimation(scaleOut);
        bigCircle.setVisibility(View.VISIBLE);

        Animation scaleOut1 = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOut1.setStartOffset(200);
        scaleOut1.setDuration(300);
        scaleOut1.setFillAfter(true);
        scaleOut1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                smallCircle.clearAnimation();
                smallCircle.setVisibility(View.GONE);
            }
        });
        smallCircle.startAnimation(scaleOut1);

    }

    /**
     * Ends the current take and plays the closing animation. finishRecording stops the recorder
     * and judges the take before elapsedMillis is reset below, because it uses the elapsed time to
     * turn down takes under one second; running the reset first would drop every take.
     */
    private void stopRecording() {
        if(stopRequested){ return; }
        stopRequested = true;
        if(recordTimer != null){
            recordTimer.cancel();
            recordTimer = null;
        }
        finishRecording();
        // Resets the level circles 100 ms later, after finishRecording has stopped the poller, so
        // an amplitude update already queued on the UI thread cannot leave them enlarged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                whiteCircle5.setScaleX(1);
                whiteCircle5.setScaleY(1);
                whiteCircle6.setScaleX(1);
                whiteCircle6.setScaleY(1);
                whiteCircle5.clearAnimation();
                whiteCircle6.clearAnimation();
                whiteCircle5.setVisibility(View.GONE);
                whiteCircle6.setVisibility(View.GONE);
            }
        }, 100);

        elapsedMillis = 0;
        timerText.setText("0 sec / 10 sec");
        micRedView.clearAnimation();
        waveView.clearAnimation();
        micSendLayout.clearAnimation();

        Vibrator m = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        m.vibrate(100);
        Animation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(200);
        alphaIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        Animation scaleIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn.setDuration(100);
        scaleIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        // After 200 ms the recording strip slides out to the right while the mic button shrinks
        // from 1.5 back to 1 and travels back to its resting 5 dp right margin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                slideIn.setDuration(200);
                slideIn.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingContainer.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                    }
                });

                Animation scaleOut = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleOut.setDuration(200);
                scaleOut.setFillAfter(true);
                scaleOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                    }
                });

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) micSendLayout.getLayoutParams();

                // Moves by the drag offset still held in rightMargin minus 5 dp, so the button
                // glides back to the spot where the end listener then pins the margins and clears
                // the animation.
                Animation transAnim2 = new TranslateAnimation(0, (params1.rightMargin - (5*density)), 0, 0);
                transAnim2.setFillAfter(true);
                transAnim2.setDuration(200);
                transAnim2.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) micSendLayout.getLayoutParams();
                        params.rightMargin = (int)(5*density);
                        params.topMargin = (int)(5*density);
                        micSendLayout.requestLayout();
                        micSendLayout.clearAnimation();

                        FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) whiteCircle5.getLayoutParams();
                        params5.rightMargin = (int)(5*density);
                        whiteCircle5.requestLayout();

                        FrameLayout.LayoutParams params6 = (FrameLayout.LayoutParams) whiteCircle6.getLayoutParams();
                        params6.rightMargin = (int)(5*density);
                        whiteCircle6.requestLayout();
                    }
                });

                AnimationSet animationSet2 = new AnimationSet(true);
                animationSet2.setInterpolator(new OvershootInterpolator());
                animationSet2.addAnimation(scaleOut);
                animationSet2.addAnimation(transAnim2);

                recordingContainer.startAnimation(slideIn);
                micSendLayout.startAnimation(animationSet2);
            }
        }, 200);
    }

    /**
     * True only when filesDir/ReadRepeat/level plus the level number exists and holds at least one
     * entry; a missing, empty or unlistable folder gives false and makes onStart download the
     * level.
     */
    private boolean hasLocalLevelFiles() {
        boolean flag = false;
        String levelFilesPath = getFilesDir() + "/ReadRepeat/level" + level;
        File readNListenDir = new File(levelFilesPath);

        if (readNListenDir.exists()) {
            File[] files = readNListenDir.listFiles();
            if (files == null) {
                return false;
            } else if (files.length > 0) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Loads five clips into CASoundPlayer and keeps their ids in soundIds under string keys.
     */
    private void loadSoundEffects() {
        soundPlayer = new CASoundPlayer(this, 5);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Shown when SyncTask ends without finishing: the progress bar and label give way to the retry
     * link.
     */
    private void showUploadDone() {
        infoText.setText(getResources().getString(R.string.test_app_test_completed_text2));
        retryUploadText.setVisibility(View.VISIBLE);
        pendingUploadsBar.setVisibility(View.GONE);
        pendingUploadsLabel.setVisibility(View.GONE);
    }

    /**
     * Relaunches with the same intent, so the level, mode and homework extras carry over to a
     * fresh round.
     */
    private void restart(){
        startActivity(getIntent());
        finish();
    }

    /**
     * Only one player exists at a time, shared by the recorded, original and summary recording
     * buttons.
     * Any error is logged and nothing plays.
     */
    private void playAudioFile(String path){
        if (mediaPlayer != null){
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

    private void vibrate2() {
        Vibrator m = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        m.vibrate(100);
    }

    /**
     * Builds the path for the next take under external storage: HelloEnglish/ReadNRepeatGame/level
     * plus the level, then serialNumber + 1 with .mp3 or .wav. For level 2 and serialNumber 4 with
     * useMp3 true the take is level2/5.mp3. Retrying a question reuses that name, so the earlier
     * take is deleted first.
     */
    public void audioParameters() {
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File recordingFolder = new File(audioPath, "/HelloEnglish/ReadNRepeatGame/level"+level);
        if (!recordingFolder.exists()) {
            recordingFolder.mkdirs();
        }

        if(useMp3){
            audioPath = recordingFolder.getAbsolutePath() + "/" + (this.serialNumber+1) + ".mp3";
        } else {
            audioPath = recordingFolder.getAbsolutePath() + "/" + (this.serialNumber+1) + ".wav";
        }
        CASystemLog.logPrintln("jdoe mFileName:" + audioPath);
        File audioFile = new File(audioPath);
        if (audioFile.exists()) {
            audioFile.delete();
        }

    }
    /**
     * Wires every control of the round. It must run after onCreate has found the views and loaded
     * questions, since the play button reads questions.length(); it also creates passedQuestions.
     */
    private void setupListeners(){
        Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
        pulse.setDuration(500);
        micSendLayout.startAnimation(pulse);
        passedQuestions = new ArrayList<>();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start the round twice.
                playButton.setEnabled(false);
                // The bottom bar drops off the screen and the heading rises off the top over 600
                // ms; only the bottom bar's end listener opens the game and loads the first
                // question.
                Animation animation = new TranslateAnim(0, 0, 0, screenHeight*density);
                animation.setDuration(600);
                animation.setInterpolator(new AnticipateInterpolator());
                animation.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);
                        hintText.setText(getResources().getString(R.string.readnlisten_game_hint_text));
                        findViewById(R.id.gameLayout).setVisibility(View.VISIBLE);
                        gameProgressBar.setVisibility(View.VISIBLE);
                        gameProgressBar.setProgress(questions.length());
                        loadNextQuestion();
                    }
                });
                findViewById(R.id.startScreenBottomBar).startAnimation(animation);

                Animation animation2 = new TranslateAnim(0, 0, 0, -screenHeight*density);
                animation2.setDuration(600);
                animation2.setInterpolator(new AnticipateInterpolator());
                findViewById(R.id.headingText).startAnimation(animation2);
            }
        });

        // The empty listener makes the start screen take taps, so views behind it do not get them.
        startScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until loadNextQuestion enables it again, so one reply is stored and
                // counted once.
                nextQuestionButton.setEnabled(false);
                // Storing runs off the UI thread because it writes to the database;
                // storeSpeakingResult posts the summary row back to the UI thread.
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        storeSpeakingResult(pendingResponse, questionId);
                    }
                });
                t.start();
                // A score of 50 or more earns one coin here; lower scores are counted as misses in
                // showNextQuestionAnimation.
                if (submitCount>=50){
                    earnedCoins++;
                }

                hideStartScreen();
            }
        });

        // Sends the summary screen out to the left and brings the end popup back from the right,
        // reversing the review link's transition.
        findViewById(R.id.continueReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                out.setAnimationListener(new CAAnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.GONE);
                    }});
                summaryScreen.startAnimation(out);

                Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                in.setAnimationListener(new CAAnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopupLayout.clearAnimation();
                    }});
                endPopupLayout.startAnimation(in);
            }
        });

        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        // Start again relaunches the activity with the same extras; exit closes it with a left-in,
        // right-out transition.
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // Closes the answer card without advancing: questionIndex and the coin counts stay as they
        // are, so the user records the same sentence again and the newest reply replaces
        // pendingResponse.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(answerLayout.getVisibility()==View.VISIBLE) {
                    Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlimited_practice_popup_out);
                    a.setFillAfter(true);
                    a.setAnimationListener(new CAAnimationListener() {

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            answerLayout.clearAnimation();
                            answerLayout.setVisibility(View.GONE);
                        }
                    });
                    answerLayout.startAnimation(a);

                    animateCardSlide();

                    // Puts the mic back in its ready state with the darker background used while
                    // the blue theme is on.
                    micText.setText(getResources().getString(R.string.listennrepeat_game_hint_text1));
                    micSendLayout.setEnabled(true);
                    micSendLayout.setBackgroundResource(R.drawable.circle_light_blue_20);
                    findViewById(R.id.blueBgGradient).setVisibility(View.VISIBLE);
                }
            }
        });

        micSendLayout.setClickable(true);

        // Hold-to-record gesture: down starts a take, a leftward drag of a third of the screen
        // width cancels it, and up or a system cancel ends it. Returning true keeps every event of
        // the gesture coming to this view.
        micSendLayout.setOnTouchListener(new View.OnTouchListener() {
            private float startX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent i) {
                micSendLayout.clearAnimation();
                // The parent took over the gesture, so the take is ended as if released.
                if(i.getAction()== MotionEvent.ACTION_CANCEL){
                    micSendLayout.getParent().requestDisallowInterceptTouchEvent(false);
                    stopRecording();
                }else if(i.getAction()== MotionEvent.ACTION_UP){
                    micSendLayout.getParent().requestDisallowInterceptTouchEvent(false);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)micSendLayout.getLayoutParams();
                    // Snaps the button and its level circles back to the resting spot before
                    // ending the take.
                    param.rightMargin= (int)(5*density);
                    micSendLayout.requestLayout();

                    FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) whiteCircle5.getLayoutParams();
                    params5.leftMargin= (int)((screenWidth-80-5)*density);
                    whiteCircle5.requestLayout();

                    FrameLayout.LayoutParams params6 = (FrameLayout.LayoutParams) whiteCircle6.getLayoutParams();
                    params6.leftMargin= (int)((screenWidth-80-5)*density);
                    whiteCircle6.requestLayout();

                    // Stops only when permission is in place; without it ACTION_DOWN started no
                    // take.
                    if (checkForPermissions()) {
                        stopRecording();
                    }
                } else if(i.getAction()== MotionEvent.ACTION_DOWN){
                    // Stops the parent from taking over the drag, which would otherwise send
                    // ACTION_CANCEL in the middle of a take.
                    micSendLayout.getParent().requestDisallowInterceptTouchEvent(true);

                    startX = i.getRawX();

                    if (checkForPermissions()) {
                        // Clears the guard left by the previous take so this one can be stopped;
                        // cancelRecording also returns early while it is set.
                        stopRequested = false;
                        vibrate2();
                        // cancelRecording shows the recording strip and calls startRecording.
                        cancelRecording();
                        if(!answerLocked) {
                            answerLocked = true;
                            animateGreenCircle();
                        }
                    }
                } else if (i.getAction() == MotionEvent.ACTION_MOVE && !stopRequested) {
                    float currentX = i.getRawX();
                    // Positive when the finger has moved left of where it went down.
                    float distance = startX - currentX;

                    // screenWidth is in dp, so multiplying by density gives pixels: on a 360 dp
                    // wide screen at density 3 the threshold is 1080 / 3 = 360 px.
                    if((distance)>=screenWidth*density/3){
                        cancelledRecording = true;
                        stopRecording();
                    } else {
                        // Under the threshold the button follows the finger: its right margin
                        // equals the drag distance, and the circles' left margins shrink by the
                        // same amount from (screenWidth - 80) dp.
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)micSendLayout.getLayoutParams();
                        param.rightMargin= (int)distance;
                        micSendLayout.requestLayout();

                        FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) whiteCircle5.getLayoutParams();
                        params5.leftMargin= (int)((screenWidth-80)*density-distance);
                        whiteCircle5.requestLayout();

                        FrameLayout.LayoutParams params6 = (FrameLayout.LayoutParams) whiteCircle6.getLayoutParams();
                        params6.leftMargin= (int)((screenWidth-80)*density-distance);
                        whiteCircle6.requestLayout();
                    }
                }
                return true;
            }
        });

        retryUploadText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Dims the link while pressed; returning false lets the click listener below still fire.
        retryUploadText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE ) {
                    retryUploadText.setAlpha(0.5f);
                } else {
                    retryUploadText.setAlpha(1);
                }
                return false;
            }
        });

        retryUploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying needs a connection; it swaps the link for the progress bar and label
                // and starts SyncTask.
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    infoText.setText(getResources().getString(R.string.test_app_test_completed_text1));
                    retryUploadText.setVisibility(View.GONE);
                    pendingUploadsLabel.setVisibility(View.VISIBLE);
                    pendingUploadsBar.setVisibility(View.VISIBLE);
                    startSync();
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        recordedAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioFile(audioPath);
            }
        });

        // Plays the question's own audio from the unzipped level folder when the file is there,
        // and otherwise speaks the sentence by TTS.
        originalAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fPath = getFilesDir()+"/ReadRepeat/level"+level +"/"+audioFileName;
                if(new File(fPath).exists()) {
                    playAudioFile(fPath);
                } else {
                    playTTS(questionText);
                }
            }
        });


    }


    /**
     * Sends the game completed event to analytics.
     */
    private void sendCompletionEvent() {
        int gameNumber = level;
        // With practiceMode 0 the number is offset by 1000, so level 5 is sent as 1005; other
        // modes send 5.
        if(practiceMode == 0) {
            gameNumber += 1000;
        }

        CAAnalyticsUtility.sendEvent("Games", "ListenNRepeatGame completed", "number=" + gameNumber, gameNumber);
    }

    /**
     * Returns true only when recording can start. On API 23 and above a missing microphone grant
     * triggers one request and false; with the microphone granted the result depends on write
     * storage, which may also be requested. Below API 23 permissions are granted at install time
     * and it returns true.
     */
    public boolean checkForPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasRecordAudioPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasRecordAudioPermission != PackageManager.PERMISSION_GRANTED) {
                if(!permissionRequested) {
                    permissionRequested = true;
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
                return false;
            } else {
                return hasWriteStoragePermission();
            }
        } else {
            return true;
        }
    }

    public void checkScoreToUpdate() {
        // The previous best is read before updateScore writes, so the feedback below compares this
        // round with the old best rather than the value just saved.
        int lastHighestScore = getLastHighestScore();
        if (earnedCoins > lastHighestScore) {
            updateScore(earnedCoins);
        }

        if(homeworkMode) {
            updateHomeWorkScore();
        }

        // The popup text is the coins-won line formatted with earnedCoins, then a newline and the
        // feedback from getScoreFeedback.
        String endPopUpText = getString(R.string.coins_won);
        endPopUpText = String.format(Locale.US, endPopUpText, earnedCoins);

        String scoreFeedback = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        endPopUpText += "\n" + scoreFeedback;
        endPopupText.setText(endPopUpText);

    }

    /**
     * Shows the start-screen line about the best score. A round has at most 10 questions, each
     * worth equivalentCoins, so 8 questions at 1 coin give a maximum of 8; a best of 5 then picks
     * the any text with 8, 5 and 3 still to win.
     */
    private void updateStartScore() {
        int totalNumberOfQuestions = Math.min(10, questions.length());
        int equivalentCoins = practiceMode == 0 ? 1 : getEquivalentCoins();
        int lastHighestCoins = getLastHighestEarnedCoins();
        int maxCoinsToEarn = totalNumberOfQuestions * equivalentCoins;
        // Capping keeps the shown best at or below this round's maximum.
        int lastHighestCoinsCheckedWithMax = Math.min(maxCoinsToEarn, lastHighestCoins);

        String startScreenScoreText;
        // A stored best of -1 means none yet; a best equal to the maximum picks the max text.
        if(lastHighestCoinsCheckedWithMax <= -1) {
            // Don't have any last highest score
            startScreenScoreText = getString(R.string.coins_game_last_score_0);
            startScreenScoreText = String.format(Locale.US, startScreenScoreText, maxCoinsToEarn);
        } else if(lastHighestCoinsCheckedWithMax == maxCoinsToEarn) {
            // Have max last highest coins
            startScreenScoreText = getString(R.string.coins_game_last_score_max);
            startScreenScoreText = String.format(Locale.US, startScreenScoreText, maxCoinsToEarn);
        } else {
            //Have any other last highest coins
            startScreenScoreText = getString(R.string.coins_game_last_score_any);
            startScreenScoreText = String.format(Locale.US, startScreenScoreText, maxCoinsToEarn, lastHighestCoinsCheckedWithMax, maxCoinsToEarn - lastHighestCoinsCheckedWithMax);
        }
        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(startScreenScoreText);
    }

    /**
     * Runs on the thread started by onStart. It downloads the level zip from BASE_PATH plus
     * fileName into filesDir/ReadRepeat, reports progress on the UI thread, unzips it into the
     * level folder, deletes the zip and shows the play button. The local SOURCE hides the class
     * constant of the same name.
     */
    public void downloadSoundFiles(){
        String SOURCE = getFilesDir()+"/ReadRepeat/"+fileName;
        String DESTINATION = BASE_PATH +fileName;
        String DESTINATION_FOLDER = getFilesDir()+"/ReadRepeat/level"+level+"/";
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {

            File downloadedFile = new File(SOURCE);
            // Deletes any zip already at SOURCE before fetching.
            downloadedFile.delete();
            if(!downloadedFile.exists()) {
                URL url = new URL(DESTINATION);

                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                final int total = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(connection.getInputStream());

                File f = new File(SOURCE);
                f.getParentFile().mkdirs();
                if (!f.exists()) {
                    f.createNewFile();
                }

                output = new FileOutputStream(SOURCE);

                byte data[] = new byte[4096];
                int count = 0;
                int total_num = 0;
                // The bar counts bytes, with the reported content length as its maximum.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            progressBar.setMax(total);
                    }
                });

                while ((count = input.read(data)) > 0) {
                    // percent is bytes so far times 100 over the length in integer division:
                    // 250000 of 1000000 bytes gives 25.
                    total_num += count;
                    // publishing the progress....
                    final int percent = total_num * 100/ total;
                    final int total_num_final = total_num;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                progressBar.setProgress(Math.round(total_num_final));
                                progressText.setText(percent+"%");
                        }
                    });

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // Unzips only after the streams are flushed and closed, so the whole file is on
                // disk.
                FileUnzipper unzip = new FileUnzipper(SOURCE, DESTINATION_FOLDER, false);
                unzip.unzip();
                File f2 = new File(SOURCE);
                f2.delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            playButton.setEnabled(true);
                            Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                            pulse.setDuration(500);
                            findViewById(R.id.startScreenBottomBar).startAnimation(pulse);
                        } catch (Exception e){
                        }
                    }
                });

            }
        } catch (Throwable e) {
            // Any failure, including a lost connection, is only logged in debug mode; the progress
            // screen stays, and onStart tries again while the level folder is still empty.
            if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException e) {
            }
            try {
                if (input != null) input.close();
            } catch (IOException e) {
            }
            if (connection != null) connection.disconnect();
        }

    }

    /**
     * Used after a denial the user chose not to be asked again about. The button opens this app's
     * details page in system settings, or the general apps list when no handler exists for that
     * page, and then finishes the activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPermissionSettingsDialog(int message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);

                }
                finish();
            }
        });
        builder.create();
        // Shows only while the activity is alive, since a dialog on a destroyed activity cannot be
        // shown.
        if(!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Floods the screen with the blue gradient at the first press on a question. fillColorView is
     * sized to twice the screen height in pixels and shifted left by half and up by a quarter of
     * the screen height. When the 300 ms scale ends the fill is hidden, and the static gradient,
     * white clouds at 0.1 alpha and white mic text take its place.
     */
    private void animateGreenCircle() {
        micSendLayout.setBackgroundResource(R.drawable.circle_light_blue_20);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fillColorView.getLayoutParams();
        layoutParams.width = (int)(screenHeight*density*2);
        layoutParams.height = (int)(screenHeight*density*2);
        layoutParams.leftMargin = -(int)(screenHeight*density*2/4);
        layoutParams.topMargin = -(int)(screenHeight*density*2/8);
        fillColorView.setLayoutParams(layoutParams);
        fillColorView.setBackgroundResource(R.drawable.readnrepeat_light_blue_circle_bg_gradient);

        // The pivot sits 10 / (2 * screenHeight) before the centre on both axes: on a 640 dp
        // screen that is 0.5 - 10 / 1280, about 0.492 of the view's size.
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f-10.0f/(screenHeight*2), Animation.RELATIVE_TO_SELF, 0.5f-10.0f/(screenHeight*2));
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(new CAAnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                fillColorView.clearAnimation();
                fillColorView.setVisibility(View.GONE);

                findViewById(R.id.blueBgGradient).setVisibility(View.VISIBLE);

                ((ImageView)findViewById(R.id.cloud1)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView)findViewById(R.id.cloud2)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView)findViewById(R.id.cloud3)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView)findViewById(R.id.cloud4)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView)findViewById(R.id.cloud5)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView)findViewById(R.id.cloud1)).setAlpha(0.1f);
                ((ImageView)findViewById(R.id.cloud2)).setAlpha(0.1f);
                ((ImageView)findViewById(R.id.cloud3)).setAlpha(0.1f);
                ((ImageView)findViewById(R.id.cloud4)).setAlpha(0.1f);
                ((ImageView)findViewById(R.id.cloud5)).setAlpha(0.1f);

                micText.setTextColor(Color.parseColor("#ffffff"));


            }
        });
        fillColorView.startAnimation(animation);

    }

    /**
     * Ends the round after 10 questions or when the list runs out, whichever comes first.
     * Otherwise it reads the question at questionIndex, updates the text, ids and file name,
     * increments questionIndex and readies the mic. A malformed entry is logged, and the previous
     * question's values stay on screen while the index still moves on.
     */
    private void loadNextQuestion() {
        if (questionIndex >= 10 || questionIndex == questions.length()) {
            hideProgressAndShowEnd();
            return;
        }

        // Ten units per question, so the fourth question animates the bar from 30 to 40.
        updateProgress(questionIndex+1);
        try {
            JSONObject jsonObject = questions.getJSONObject(questionIndex);
            questionText = jsonObject.getString("Question_text");

            if (jsonObject.has("sno")) {
                serialNumber = jsonObject.optInt("sno");
            } else {
                // Without sno the serial continues from the previous one.
                serialNumber++;
            }

            if (jsonObject.has("qid")) {
                questionId = jsonObject.optInt("qid");
            }

            // A question without FileName keeps the previous audioFileName, and the original-audio
            // button then looks for that file.
            if (jsonObject.has("FileName")) {
                audioFileName = jsonObject.optString("FileName");
            }
            questionTextView.setText(questionText);

            TextView questionTextInAnswer = (TextView) findViewById(R.id.questiontextInAnswer);
            questionTextInAnswer.setText(questionText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hideStartScreen();
        questionIndex++;
        answerLocked = false;
        micText.setText(getResources().getString(R.string.listennrepeat_game_hint_text1));
        micSendLayout.setEnabled(true);

        tryAgainButton.setVisibility(View.VISIBLE);
        tryAgainButton.setEnabled(true);
        nextQuestionButton.setEnabled(true);

        Animation fadein = new AlphaAnimation(0,1);
        fadein.setDuration(500);
        fadein.setFillAfter(true);
        questionTextView.setVisibility(View.VISIBLE);
        questionTextView.startAnimation(fadein);

        Animation fadeinHint = new AlphaAnimation(0,1);
        fadeinHint.setDuration(500);
        fadeinHint.setFillAfter(true);
        hintText.setVisibility(View.VISIBLE);
        hintText.startAnimation(fadeinHint);

    }

    /**
     * The base class gets 0 here; the homework bonus is shown through bonusCoins in showEndPopup
     * instead.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    /**
     * Coins per correct answer: 1 when practiceMode is 0, otherwise the CoinsUtility value for the
     * Lesson at this level.
     */
    public int getEquivalentCoins() {
        if(practiceMode == 0) {
            return 1;
        } else {
            return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(level)}, true);
        }
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }

    /**
     * Get the highest score for this unit of the User
     *
     * @return -1 or highest coins
     */
    public int getLastHighestScore() {
        // The user id is the stored email, else the GCM registration id, else a fixed fallback
        // text; updateScore and saveEarnedCoins look it up the same way, so all three read and
        // write the same earnings row.
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));

        // Get the database interface instance
        DatabaseInterface databaseInterface = new DatabaseInterface(this);

        return databaseInterface.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, level);
    }

    /**
     * Picks the end-screen feedback by comparing this round with the stored best. A lower result
     * gets the lower text, an equal one the equal text with the coin count, and a higher one the
     * gain.
     */
    public String getScoreFeedback(int earnedCoins, int failedCoins, int lastHighestScore) {
        String scoreFeedback;
        // With no best yet (-1) this branch always runs, since earnedCoins is never below -1.
        if (earnedCoins >= lastHighestScore) {
            if(lastHighestScore == -1) {
                int givenAnswer = earnedCoins * 100;
                int maxPossible = failedCoins + earnedCoins;
                try {
                    int percentage = givenAnswer / maxPossible;
                } catch (Throwable t) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(t);
                    else
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + t.getClass() + "&msg=" + t.getMessage() + "&localizedMsg=" + t.getLocalizedMessage());
                }
                // The band follows the share of questions won: 7 earned and 3 failed give 700 / 10
                // = 70, the 30 to 89 band, and a round with no answers counts as 0.
                int percentage = maxPossible == 0 ? 0 : givenAnswer / maxPossible;

                if (percentage < 30) {
                    scoreFeedback = getString(R.string.coins_first_score_0_to_29);
                } else if (percentage < 90) {
                    scoreFeedback = getString(R.string.coins_first_score_30_to_89);
                } else {
                    scoreFeedback = getString(R.string.coins_first_score_90_to_100);
                }
                scoreFeedback = String.format(Locale.US, scoreFeedback, earnedCoins);
            } else if (earnedCoins == lastHighestScore) {
                scoreFeedback = getString(R.string.coins_scored_equal);
                scoreFeedback = String.format(Locale.US, scoreFeedback, earnedCoins);
            } else {
                scoreFeedback = getString(R.string.coins_scored_higher);
                // The argument is the gain over the previous best, e.g. 3 for best 5 and 8 earned.
                scoreFeedback = String.format(Locale.US, scoreFeedback, earnedCoins - lastHighestScore);
            }
        } else {
            scoreFeedback = getString(R.string.coins_scored_lower);
        }
        return scoreFeedback;
    }

    /**
     * Starts a take on ACTION_DOWN: shows the recording strip, starts the recorder and, 200 ms
     * later, slides the strip in and grows the mic button to 1.5 times its size.
     */
    private void cancelRecording() {
        if(stopRequested){ return; }
        micSendLayout.clearAnimation();
        recordingLayout.clearAnimation();
        recordingContainer.clearAnimation();

        recordingLayout.setVisibility(View.VISIBLE);
        recordingContainer.setVisibility(View.GONE);
        try {
            // If the recorder throws IllegalStateException the take is finished at once; with no
            // elapsed time that shows Try again instead of uploading.
            startRecording();
        } catch(IllegalStateException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);

            finishRecording();
        }
        Animation alphaOut = new AlphaAnimation(1.0f, 0.0f);
        alphaOut.setDuration(200);
        alphaOut.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        Animation scaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOut.setDuration(100);
        scaleOut.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });

        Vibrator m = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        m.vibrate(100);
        micSendLayout.clearAnimation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                slideIn.setDuration(200);
                slideIn.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingContainer.setVisibility(View.VISIBLE);
                    }
                });

                Animation scaleIn = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleIn.setInterpolator(new OvershootInterpolator(1));
                scaleIn.setDuration(200);
                scaleIn.setFillAfter(true);

                recordingContainer.startAnimation(slideIn);
                micSendLayout.startAnimation(scaleIn);
            }
        }, 200);
    }

    /**
     * Explains why a permission is needed after a denial that can still be asked again. The button
     * only closes the dialog, and the next mic press asks again because permissionRequested has
     * been cleared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showRationaleDialog(int message) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        if(!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Reports false to the base class in every mode, homework included.
     */
    @Override
    public boolean isHomeWork() {
        return false;
    }

    /**
     * Starts a 16000 Hz recorder for the current take along with its timer and animations.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startRecording(){

        // Returns without recording when the button is not in touch mode, as under keyboard or
        // trackball input.
        if(!micSendLayout.isInTouchMode()){ return; }

        isRecording = true;

        micText.setText("Recording...");
        micLayout.setBackgroundResource(R.drawable.circle_red);

        // audioParameters must run first so the recorder gets the fresh path and the old file for
        // this serial is gone.
        audioParameters();
        if(!useMp3) {
            wavRecorder = new WavAudioRecorder(audioPath, 16000);
            wavRecorder.start();
        } else {
            mp3Recorder = new MP3AudioRecorder(audioPath, 16000);
            mp3Recorder.start();
        }
        startAmplitudePolling();
        // Cancels a timer left from an earlier take so only one counts.
        if(recordTimer != null){
            recordTimer.cancel();
            recordTimer = null;
        }
        recordTimer = new Timer();
        elapsedMillis=0;
        timerText.setText("0 sec / 10 sec");
        // After a one-second delay the task adds 1000 ms each second while the strip is shown and
        // recording continues, and cancels itself otherwise; the label update is posted to the UI
        // thread because Timer runs on its own thread.
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (recordingLayout.getVisibility()==View.VISIBLE && isRecording) {
                    elapsedMillis += 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerText.setText(elapsedMillis / 1000+" sec / 10 sec");
                        }
                    });
                } else {
                    cancel();
                }
            }
        }, 1000, 1000);

        // The wave slides in from the right every 1.5 s and the red mic fades in and out endlessly
        // until stopRecording clears both.
        Animation a = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );
        a.setDuration(1500);
        a.setStartTime(1000);
        a.setStartOffset(300);
        a.setRepeatCount(Animation.INFINITE);
        waveView.startAnimation(a);

        Animation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setStartTime(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        micRedView.startAnimation(alphaAnimation);
    }
    /**
     * Each take gets its own HandlerThread so the 50 ms amplitude reads stay off the UI thread;
     * finishRecording quits it.
     */
    private void startAmplitudePolling(){

        timerThread = new HandlerThread("testTimeHandlerThread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
        timerHandler.post(amplitudePoller);
    }
    /**
     * Stops polling and the recorder, then decides what happens to the take. isRecording is
     * cleared first so the poller and the record timer task stop rescheduling themselves.
     */
    private void finishRecording(){
        isRecording = false;
        micText.setText("Recorded");
        micLayout.setBackgroundResource(R.drawable.circle_grey);

        try {
            if(timerHandler != null) {
                timerHandler.removeCallbacks(amplitudePoller);
                timerHandler = null;
            }
            if(timerThread != null) {
                timerThread.quit();
                timerThread = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        if(!useMp3) {
            if(wavRecorder != null) {
                wavRecorder.stop();
            }
        } else {
            if(mp3Recorder != null) {
                mp3Recorder.stop();
            }
        }

        whiteCircle5.setVisibility(View.GONE);
        whiteCircle6.setVisibility(View.GONE);

        // A take dragged to cancel, or shorter than one timer tick (elapsedMillis under 1000),
        // only shows Try again; any other take is uploaded.
        if (cancelledRecording || elapsedMillis<1000) {
            micText.setText("Try again");
            micSendLayout.setEnabled(true);
        } else {
            uploadRecording();
        }
        cancelledRecording = false;
    }

    /**
     * Uploads the finished take when online; offline it only shows a toast and the mic keeps its
     * Recorded text.
     */
    private void uploadRecording() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            {
                if(uploadTask !=null)
                {
                    // A cancelled AsyncTask skips onPostExecute, so only the newest upload sets
                    // pendingResponse and the score card.
                    uploadTask.cancel(true);
                }
                Animation a = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate);
                processingRing.startAnimation(a);
                processingRing.setVisibility(View.VISIBLE);
                micSendLayout.setBackgroundResource(R.drawable.circle_grey);
                uploadTask = new UploadTask();
                uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            CAUtility.showToast(getString(R.string.network_error_1));
        }
    }

    /**
     * Sets the tile height to a third of the screen width less 48 dp, in pixels: 360 dp at density
     * 3 gives (312 * 3) / 3 = 312 px. The adapter is created once and only refreshed after that.
     */
    private void updateSummaryList() {
        itemHeight = (int) ((screenWidth - 48) * density / 3);

        SummaryAdapter mAdapter = (SummaryAdapter) summaryList.getAdapter();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new SummaryAdapter();
            summaryList.setAdapter(mAdapter);
            summaryList.setOnItemClickListener(mAdapter);
        }
    }

    /**
     * Marks the daily task for this level. The key is URNRG- plus the level when practiceMode is
     * 0, else the organization number plus RNRG- for a non-zero organization, else LRNRG-;
     * organization 12 at level 4 gives 12RNRG-4.
     */
    private void updateCompletedTask() {
        if (practiceMode == 0) {
            dailyTask.updateCompletedTask("URNRG-" + level);
        } else {
            if (organization != 0) {
                dailyTask.updateCompletedTask(organization + "RNRG-" + level);
            } else {
                dailyTask.updateCompletedTask("LRNRG-" + level);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    /**
     * Back toggles the exit popup instead of closing the activity; leaving goes through the
     * popup's exit button.
     */
    @Override
    public void onBackPressed() {
        if(exitPopupLayout.getVisibility()==View.VISIBLE) {
            exitPopupLayout.setVisibility(View.GONE);
        } else {
            exitPopupLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Order matters here: views are found first, the intent extras then set level and modes, and
     * loadQuestions and the stored best must come before updateStartScore and setupListeners,
     * which read questions and lastHighestCoins.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_readnrepeat_game);
        final String cpuArch = CAUtility.getCPUArch();
        // The MP3 recorder is used on these two ARM architectures and WAV on any other.
        if("armeabi-v7a".equalsIgnoreCase(cpuArch) || "arm64-v8a".equalsIgnoreCase(cpuArch)) {
            useMp3 = true;
        } else {
            useMp3 = false;
        }

        // Locks the orientation the activity started in, so rotating the device mid-round does not
        // recreate the activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // screenHeight and screenWidth are kept in dp; layout code multiplies them by density to
        // get pixels.
        screenHeight = metrics.heightPixels / density;
        screenWidth = metrics.widthPixels / density;
        startScreenLayout=(RelativeLayout)findViewById(R.id.startScreenLayout);
        playButton=(Button)findViewById(R.id.playButtonInStartPopup);
        progressLayout=(RelativeLayout)findViewById(R.id.progressLayout);
        progressBar=(ProgressBar)findViewById(com.facebook.login.R.id.progress_bar);
        progressText=(TextView)findViewById(R.id.progress_text);
        hintText = (TextView) findViewById(R.id.hintText);
        questionTextView = (TextView) findViewById(R.id.questionTextView);
        startScoreText = (TextView) findViewById(R.id.startScoreText);
        answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
        bigCircle = (View) findViewById(R.id.bigCircle);
        smallCircle = (View) findViewById(R.id.smallCircle);

        tryAgainButton = (LinearLayout) findViewById(R.id.tryAgainButton);
        nextQuestionButton = (LinearLayout) findViewById(R.id.nextQuestionButton);
        fillColorView = (LinearLayout) findViewById(R.id.fillColorView);
        micLayout=(RelativeLayout)findViewById(R.id.micLayout);
        micText = (TextView) findViewById(R.id.mic_text);
        rmsLevelLayout = (LinearLayout) findViewById(R.id.rmsLevel);
        processingRing = (ImageView) findViewById(R.id.processingRing);

        whiteCircle5=(View)findViewById(R.id.whiteCircle5);
        whiteCircle6=(View)findViewById(R.id.whiteCircle6);

        recordingLayout = (View) findViewById(R.id.recording_layout);
        recordingContainer = (View) findViewById(R.id.recording_layout_container);
        timerText = (TextView) findViewById(R.id.recording_timer_text);
        waveView = (View) findViewById(R.id.wave);
        micRedView = (View) findViewById(R.id.mic_red);
        micSendLayout = (RelativeLayout) findViewById(R.id.bTextMessageSend);
        maxAmplitude = 65524f;

        // bigCircle is a square (screenWidth + 50) dp wide, centred across by the -25 dp margin,
        // with a top margin of (screenHeight - screenWidth - 310) / 2 dp: on a 360 x 640 dp screen
        // it is 410 dp wide with a top margin of -15 dp.
        FrameLayout.LayoutParams rightLay = (FrameLayout.LayoutParams) bigCircle.getLayoutParams();
        rightLay.width = (int)((screenWidth+50)*density);
        rightLay.height = (int)((screenWidth+50)*density);
        rightLay.leftMargin = (int)(-25*density);
        rightLay.topMargin = (int)((screenHeight-screenWidth-50-260)*density/2);
        bigCircle.setLayoutParams(rightLay);

        summaryScreen = (RelativeLayout) findViewById(R.id.summaryScreen);
        summaryList = (ListView) findViewById(R.id.summaryList);

        reviewAgainText = (TextView) findViewById(R.id.reviewAgain);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        startAgainButton = (Button) findViewById(R.id.startAgainInQuitPopup);
        exitButton = (Button) findViewById(R.id.exitInQuitPopup);
        answerDescriptionText = (TextView) findViewById(R.id.answerDescription);
        pronunciationMaxText = (TextView) findViewById(R.id.pronunciationMax);
        speechMaxText = (TextView) findViewById(R.id.speechMax);
        punctuationMaxText = (TextView) findViewById(R.id.punctuationMax);
        totalMaxText = (TextView) findViewById(R.id.totalMax);
        pronunciationScoreText = (TextView) findViewById(R.id.pronunciationScore);
        speechScoreText = (TextView) findViewById(R.id.speechScore);
        punctuationScoreText = (TextView) findViewById(R.id.punctuationScore);
        totalScoreText = (TextView) findViewById(R.id.totalScore);
        gameProgressBar = (ProgressBar) findViewById(R.id.game_progress);
        mainHandler = new Handler();
        recordedAudioLayout = (RelativeLayout) findViewById(R.id.recordedAudio);
        originalAudioLayout = (RelativeLayout) findViewById(R.id.originalAudio);
        dailyTask = new DailyTask(this, Defaults.getInstance(this));
        Bundle b = getIntent().getExtras();
        // Without extras the game plays level 1 with practiceMode 0 outside homework.
        if (b != null) {
            if (b.containsKey("isHomeWork")) {
                homeworkMode = b.getBoolean("isHomeWork");
            }

            if (!homeworkMode) {
                if (b.containsKey("gameNumber")) {
                    level = b.getInt("gameNumber");
                }

                if (b.containsKey("isPracticeGame")) {
                    practiceMode = b.getInt("isPracticeGame");
                }

                if (b.containsKey("organization")) {
                    organization = b.getInt("organization");
                }
            }
        }

        nextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        backHomeworkButton = (Button) findViewById(R.id.backtoHomework);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopupLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);


        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        playButton.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);
        playAgainButton.setTypeface(typeface);
        backHomeworkButton.setTypeface(typeface);
        reviewAgainText.setTypeface(typeface);
        reviewAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        endPopupText.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);
        hintText.setTypeface(typeface);

        pendingUploadsBar = (ProgressBar) findViewById(R.id.pending_uploads);
        pendingUploadsLabel = (TextView) findViewById(R.id.pending_uploads_label2);
        infoText = (TextView) findViewById(R.id.information);
        retryUploadText = (TextView) findViewById(R.id.tryUploadAgain);

        TextView headingText = (TextView) findViewById(R.id.headingText);
        headingText.setTypeface(typeface);

        TextView startScoreText = (TextView) findViewById(R.id.startScoreText);
        startScoreText.setTypeface(typeface);

        TextView introText = (TextView) findViewById(R.id.introText);
        introText.setTypeface(typeface);

        micText.setTypeface(typeface);
        hintText.setTypeface(typeface);

        questionTextView.setTypeface(typeface);
        startScoreText.setTypeface(typeface);


        TextView textView = (TextView) findViewById(R.id.slide_to_cancel_text);
        textView.setTypeface(typeface);
        TextView textView1 = (TextView) findViewById(R.id.recording_timer_text);
        textView1.setTypeface(typeface);
        TextView textView2 = (TextView) findViewById(R.id.questiontextInAnswer);
        textView2.setTypeface(typeface);
        textView2 = (TextView) findViewById(R.id.answerDescription);
        textView2.setTypeface(typeface);

        textView2 = (TextView) findViewById(R.id.introText);
        textView2.setTypeface(typeface);


        playButton.setTypeface(typeface);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.answerLayoutInnerContainer), typeface);

        // Circles 1 to 4 are 0.9, 0.7, 0.5 and 0.3 of the screen height wide, with top margins of
        // 0.05, 0.15, 0.25 and 0.35.
        final View whiteCircle1 = (View)findViewById(R.id.whiteCircle1);
        final View whiteCircle2 = (View)findViewById(R.id.whiteCircle2);
        final View whiteCircle3 = (View)findViewById(R.id.whiteCircle3);
        final View whiteCircle4 = (View)findViewById(R.id.whiteCircle4);
        whiteCircle5 = (View)findViewById(R.id.whiteCircle5);
        whiteCircle6 = (View)findViewById(R.id.whiteCircle6);

        // Each top margin plus half the size is 0.5 of the screen height, so all four circles
        // share a centre at mid-height, and the negative left margin of half the size puts that
        // centre on the left edge.
        FrameLayout.LayoutParams rightLay1 = (FrameLayout.LayoutParams) whiteCircle1.getLayoutParams();
        rightLay1.width = (int)(screenHeight*density*0.9);
        rightLay1.height = (int)(screenHeight*density*0.9);
        rightLay1.topMargin = (int)(screenHeight*density*0.05);
        rightLay1.leftMargin = (int)(-(screenHeight)*density*0.9/2);
        whiteCircle1.setLayoutParams(rightLay1);
        FrameLayout.LayoutParams rightLay2 = (FrameLayout.LayoutParams) whiteCircle2.getLayoutParams();
        rightLay2.width = (int)(screenHeight*density*0.7);
        rightLay2.height = (int)(screenHeight*density*0.7);
        rightLay2.topMargin = (int)(screenHeight*density*0.15);
        rightLay2.leftMargin = (int)(-(screenHeight)*density*0.7/2);
        whiteCircle2.setLayoutParams(rightLay2);
        FrameLayout.LayoutParams rightLay3 = (FrameLayout.LayoutParams) whiteCircle3.getLayoutParams();
        rightLay3.width = (int)(screenHeight*density*0.5);
        rightLay3.height = (int)(screenHeight*density*0.5);
        rightLay3.topMargin = (int)(screenHeight*density*0.25);
        rightLay3.leftMargin = (int)(-(screenHeight)*density*0.5/2);
        whiteCircle3.setLayoutParams(rightLay3);
        FrameLayout.LayoutParams rightLay4 = (FrameLayout.LayoutParams) whiteCircle4.getLayoutParams();
        rightLay4.width = (int)(screenHeight*density*0.3);
        rightLay4.height = (int)(screenHeight*density*0.3);
        rightLay4.topMargin = (int)(screenHeight*density*0.35);
        rightLay4.leftMargin = (int)(-(screenHeight)*density*0.3/2);
        whiteCircle4.setLayoutParams(rightLay4);
        FrameLayout.LayoutParams rightLay5 = (FrameLayout.LayoutParams) whiteCircle5.getLayoutParams();
        // Circles 5 and 6 start (screenHeight - 140) dp down and (screenWidth - 85) dp across, the
        // same left position the ACTION_UP handler restores.
        rightLay5.topMargin = (int)((screenHeight-140)*density);
        rightLay5.leftMargin = (int)(((screenWidth-80-5)*density));
        whiteCircle5.setLayoutParams(rightLay5);
        FrameLayout.LayoutParams rightLay6 = (FrameLayout.LayoutParams) whiteCircle6.getLayoutParams();
        rightLay6.topMargin = (int)((screenHeight-140)*density);
        rightLay6.leftMargin = (int)(((screenWidth-80-5)*density));
        whiteCircle6.setLayoutParams(rightLay6);

        coinsAnimation = new CoinsAnimation(this, this);
        // The coin animation uses the same per-question value as updateStartScore.
        if(practiceMode == 0) {
            coinsAnimation.updateEquivalentCoins(1);
        } else {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }

        loadQuestions();
        // Set last highest coins
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        lastHighestCoins = dbInterface.getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, level);

        updateStartScore();
        setupListeners();
        loadSoundEffects();

        // Created after setupListeners, which reaches the list only from clicks and tasks that
        // come later.
        summaryItems = new ArrayList<>();

        try {
            CAAnalyticsUtility.sendScreenName(this, "ReadNRepeatGame - "+level+" - "+Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Deletes this level's takes, releases the sound pool, coin animation and media player, and
     * stops the amplitude poller.
     */
    @Override
    public void onDestroy() {
        if(soundPlayer != null) {
            soundPlayer.release();
        }

        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File recordingFolder = new File(audioPath, "/HelloEnglish/ReadNRepeatGame/level"+level);

        if(recordingFolder.isDirectory())
        {
            String[] children = recordingFolder.list();
            if(children != null) {
                for (int i = 0; i < children.length; i++) {
                    // Only names without an underscore are deleted, which covers every take named
                    // by audioParameters, such as 5.mp3.
                    if (children[i].indexOf("_") == -1) {
                        new File(recordingFolder, children[i]).delete();
                    }
                }
            }
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
        try {
            if(timerHandler != null) {
                timerHandler.removeCallbacks(amplitudePoller);
                timerHandler = null;
            }
            if(mediaPlayer!=null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    /**
     * Clears permissionRequested so the next mic press may ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A microphone grant moves straight on to the write storage check; a denial shows the
        // rationale while Android still allows asking, and the settings dialog once it does not. A
        // write storage grant needs no action.
        permissionRequested = false;
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                if(grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    hasWriteStoragePermission();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        showRationaleDialog(R.string.perm_microphone_why_we_need_message);
                    } else {
                        showPermissionSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                    }
                }
                break;
            }
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS: {
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                    } else {
                        showPermissionSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Runs on the UI thread for each amplitude sample. scale is the amplitude over maxAmplitude,
     * so 32762 gives 0.5, the inner circle scales to 1.5 and the outer to 2.0; the outer always
     * stays 0.5 larger.
     */
    public void onRmsChanged(long norm) {
        rmsLevelLayout.setVisibility(View.VISIBLE);
        float scale = norm / maxAmplitude;
        whiteCircle5.setVisibility(View.VISIBLE);
        whiteCircle6.setVisibility(View.VISIBLE);
        whiteCircle5.setScaleX(1+scale);
        whiteCircle5.setScaleY(1+scale);
        whiteCircle6.setScaleX(1.5f+scale);
        whiteCircle6.setScaleY(1.5f+scale);
    }

    /**
     * Runs every time the activity becomes visible. When the level files are missing and no download
     * is running, the download starts on a new thread.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (hasLocalLevelFiles()) {

            progressLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            try {
                playButton.setEnabled(true);
                Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                pulse.setDuration(500);
                findViewById(R.id.startScreenBottomBar).startAnimation(pulse);
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if (downloadThread == null || !downloadThread.isAlive()) {
            // The alive check keeps a return to the activity during a download from starting a
            // second one.
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadSoundFiles();
                }
            });
            t.start();
            downloadThread = t;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Writes earnedCoins as the new best for this level when it beats the stored value; the user
     * id is looked up as in getLastHighestScore.
     */
    private void saveEarnedCoins() {
        // Get the database interface instance
        DatabaseInterface databaseInterface = new DatabaseInterface(this);

        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int lastHighestScore = databaseInterface.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, level);

        if (earnedCoins > lastHighestScore) {
            databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, level, earnedCoins);
        }
    }

    /**
     * Stops any word being spoken and any file playing before speaking, so the two never overlap.
     */
    private void playTTS(final String word) {
        CATTSUtility.stopSpeakingLearningLanguageWords();

        if (mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        CATTSUtility.speakLearningLanguageWord(word);
    }

    /**
     * Sends the current recording for scoring. doInBackground returns the server body or an error
     * text, and onPostExecute resets the mic button for another try and shows a scored reply on
     * the answer card.
     */
    public class UploadTask extends AsyncTask<Void, String, String>
    {

        /**
         * Shows the submitting text and disables the mic until onPostExecute enables it again.
         */
        @Override
        public void onPreExecute()
        {
            micText.setText("Submitting ...");
            micSendLayout.setEnabled(false);
        }

        @Override
        public String doInBackground(Void... params)
        {
            try {
                {
                    // A missing, empty or literal null path returns a fixed error text;
                    // showScoreCard then fails to parse it and returns -1.
                    if(audioPath != null && !"null".equals(audioPath) && !audioPath.isEmpty()) {
                        if (audioPath != null && !audioPath.isEmpty()) {
                            return uploadAudioFile(audioPath, questionId);
                        }
                    }
                    return "doInBackground error";
                }
            } catch (Throwable t) {
                t.printStackTrace();
                return "doInBackground error:" + t.getLocalizedMessage();
            }
        }

        @Override
        public void onPostExecute(String result)
        {
            // The green background shows once scoring has finished, whether or not the reply held
            // a score.
            micLayout.setBackgroundResource(R.drawable.circle_green);

            processingRing.clearAnimation();
            processingRing.setVisibility(View.GONE);
            micText.setText("Try again");
            micSendLayout.setEnabled(true);
            // The next button stores this reply and earns a coin for a score of 50 or more.
            pendingResponse = result;
            submitCount = showScoreCard(result);
        }
    }

    /**
     * Shows the scoring reply on the answer card: the total score, the tips and the sentence as
     * the service marked it. Returns the total score, or -1 for a reply without one (an upload
     * error), which leaves the card hidden.
     */
    private int showScoreCard(String response) {
        try {
            // getJSONObject and getInt throw when success, scoreDetails, Total or score is
            // missing, and each case ends in the catch; tips and questionHTML are optional.
            JSONObject success = new JSONObject(response).getJSONObject("success");
            int score = success.getJSONObject("scoreDetails").getJSONObject("Total").getInt("score");
            totalScoreText.setText(String.valueOf(score));
            JSONArray tips = success.optJSONArray("tips");
            StringBuilder tipsText = new StringBuilder();
            for (int i = 0; tips != null && i < tips.length(); i++) {
                tipsText.append(tips.getString(i)).append("\n");
            }
            answerDescriptionText.setText(tipsText.toString().trim());
            if (CAUtility.isValidString(success.optString("questionHTML"))) {
                ((TextView) findViewById(R.id.questiontextInAnswer)).setText(CAUtility.htmlToText(success.getString("questionHTML")));
            }
            answerLayout.setVisibility(View.VISIBLE);
            return score;
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return -1;
        }
    }

    /**
     * Posts the take as multipart form data to the scoring service and returns the body with its
     * lines joined, or upload error on a bad URL or any I/O failure, a missing file included.
     * dialog carries questionIndex, which loadNextQuestion has already advanced, so the first
     * question sends 1.
     */
    private String uploadAudioFile(String audioFilePath, int questionId) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        BufferedReader in = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024 * 1024;

        String email = UserEarning.getUserId(getApplicationContext());
        String dialog = String.valueOf(questionIndex);
        String requestAccent = "uk";
        String requestLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY", "not available");
        String state = Preferences.get(getApplicationContext(), "LOCATION_STATE", "not available");
        String country = Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", "not available");
        String appVersion = CAUtility.getAppVersionName(getApplicationContext());
        String fromAvataar = Preferences.get(getApplicationContext(), "FROM_AVATARS", "avataar_profile");
        String avataarGender = "male";

        // The gender is female only when a chosen avatar name contains avatar_f; the default
        // avataar_profile and any other name give male.
        if (!"avataar_profile".equals(fromAvataar) && fromAvataar.contains("avatar_f")) {
            avataarGender = "female";
        }

        FileInputStream fileInputStream = null;
        String url = Defaults.serverUrl("https://speech-scoring.example/test");

        String existingFileName = audioFilePath;

        try {
            // open a URL connection to the Servlet
            File file = new File(existingFileName);
            fileInputStream = new FileInputStream(file);
            URL myurl = new URL(url);
            connection = (HttpURLConnection) myurl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Waits up to 30 seconds for the reply, after which the read throws and the method
            // returns the error text.
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream(connection.getOutputStream());
            // Each field is written as --boundary, its Content-Disposition line, a blank line and
            // the value, each ending in CRLF; the body ends with --boundary--.
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"audioFile\";filename=\""
                    + file.getName() + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            // create a buffer of maximum size
            bytesAvailable = fileInputStream.available();

            // available() sizes each chunk, capped at 1 MB; the loop reads until a read returns 0
            // or less.
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            // read file and write it into form...
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            fileInputStream.close();

            outputStream.writeBytes(lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"level\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(level + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"questionId\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(questionId + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"dataSource\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(SOURCE + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"accent\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(requestAccent + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"dialog\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(dialog + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"gender\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(avataarGender + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"language\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(requestLanguage + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"city\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(city + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"state\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(state + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"country\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(country + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"appversion\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(appVersion + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"samplerate\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            // Sends the same 16000 Hz the recorders were created with.
            outputStream.writeBytes(16000 + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"email\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(email + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();
            outputStream.close();

            in = new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream()));
            String decodedString;
            StringBuilder responseBuilder = new StringBuilder();
            // readLine drops the line breaks, so a reply over several lines is joined into one
            // string.
            while ((decodedString = in.readLine()) != null) {
                responseBuilder.append(decodedString);
            }
            in.close();
            String response = responseBuilder.toString();
            return response;
        } catch (MalformedURLException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);

            return "upload error";
        } catch (IOException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);

            return "upload error";
        } finally {
            // Each close sits in its own try because any of these objects may still be null when
            // the failure came early.
            try {
                fileInputStream.close();
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }
            try {
                connection.disconnect();
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }

            try {
                outputStream.close(); // close the streams //
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }

            try {
                in.close();
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * Cancels a sync still running before starting a new one on the thread pool.
     */
    private void startSync() {
        if (syncTask != null) {
            syncTask.cancel(true);
        }

        syncTask = new SyncTask();
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends the round. Coins, the completion event, the best score and the daily task are all saved
     * before any animation starts. The blue strip then drops in over 300 ms, waits a second, grows
     * to full screen height over 300 ms and gives way to the coin table, the text and the buttons.
     */
    @Override
    public void showEndPopup(){
        micSendLayout.setVisibility(View.GONE);
        micText.setVisibility(View.GONE);

        sendCompletionEvent();
        checkScoreToUpdate();
        saveEarnedCoins();
        updateCompletedTask();

        stopBackgroundSound();
        // The strip starts getY() minus one screen height in pixels from its laid-out place and
        // settles there with an overshoot.
        Animation a = new TranslateAnimation(0, 0, taskEndStrip.getY()-(screenHeight*density), 0);
        a.setStartOffset(0);
        a.setDuration(300);
        a.setFillAfter(true);
        a.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(a);
        taskEndStrip.setVisibility(View.VISIBLE);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Animates the strip's layout height from its current value to the screen height
                // in pixels.
                ValueAnimator mAnimator = ValueAnimator.ofInt(taskEndStrip.getHeight(), (int)(screenHeight*density));
                mAnimator.setDuration(300);
                mAnimator.setStartDelay(1000);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();

                        taskEndStrip.getLayoutParams().height = val;
                        taskEndStrip.requestLayout();

                        // Alpha rises from 0.8 toward 1 as the strip grows: at half the screen
                        // height it is 0.2 * 0.5 + 0.8 = 0.9.
                        taskEndStrip.setAlpha(((0.2f))*val/(screenHeight*density)+0.8f);
                    }
                });

                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // maxScore is every question counted, won or missed.
                        int score = getEarnedCoins();
                        int maxScore = getFailedToEarnedCoins() + score;

                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);

                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        // Homework rounds offer going back; other rounds offer the next challenge
                        // and play again.
                        if(homeworkMode) {
                            coinsAnimation.showEndPopUpNextChallengeButton(backHomeworkButton);
                        } else {
                            coinsAnimation.showEndPopUpNextChallengeButton(nextChallengeButton);
                            coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        }
                        if(homeworkMode && !finishedFlag){
                        // score * 100 / maxScore is the whole percent of questions won: 6 of 8
                        // gives 75, which is compared with passPercent.
                        if((score*100)/maxScore < passPercent){
                            coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                            endPopupText.setText("You didn't pass the homework");
                        } else {
                            if(homeworkMode && !finishedFlag) {
                                LinearLayout bonusTableRow = (LinearLayout) findViewById(R.id.bonusTableRow);
                                bonusTableRow.setVisibility(View.VISIBLE);
                                TextView bonus_score = (TextView) findViewById(R.id.bonus_score);
                                bonus_score.setText(bonusCoins + " Coins");

                            }

                            endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));

                        }
                        }
                        endPopupLayout.setVisibility(View.VISIBLE);

                        endPopupLayout.setVisibility(View.VISIBLE);

                        final int[] practiceBonusCoins = {1, 20, 27, 34, 37, 40, 43, 47, 50, 52, 65};

                        if(earnedCoins - lastHighestCoins > 0
                                && earnedCoins <= 11
                                && earnedCoins > 0
                                ) {
                            int practiceBonus = practiceBonusCoins[earnedCoins - 1];
                        }
                    }
                });
                mAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Review opens the summary list from the left and sends the end popup out to the right;
        // continueReport reverses this.
        reviewAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation inLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                inLeft.setAnimationListener(new CAAnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.VISIBLE);
                    }});
                updateSummaryList();
                summaryScreen.setVisibility(View.VISIBLE);
                summaryScreen.startAnimation(inLeft);

                Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                out.setAnimationListener(new CAAnimationListener(){

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopupLayout.clearAnimation();
                    }});
                endPopupLayout.startAnimation(out);

            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restart();
            }
        });

        backHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With practiceMode 0 the next challenge opens this game at level + 1; other modes
                // call onBackPressed, which shows the exit popup.
                if(practiceMode == 0) {
                    Bundle b = new Bundle();
                    b.putInt("gameNumber", level + 1);
                    b.putInt("isPracticeGame", practiceMode);

                    Intent intent = new Intent(ReadNRepeatGame.this, ReadNRepeatGame.class);
                    //Intent is used to switch from one activity to another.

                    intent.putExtras(b);
                    startActivity(intent);                   //start the brand new activity
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Pauses rather than releases; onPause releases the player.
     */
    public void stopBackgroundSound(){
        if(backgroundPlayer!=null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /**
     * Credits the homework bonus once. It reads DAILY_HOMEWORK as an object with HomeWorkId and an
     * HW task list, and looks for a task with taskType 26 whose taskNumber is this level and which
     * is not completed yet; this only applies when practiceMode is 0. With the default "[]" the
     * JSONObject constructor throws and the catch leaves everything unchanged.
     */
    public void updateHomeWorkScore(){
        String userId = UserEarning.getUserId(this);
        int score = getEarnedCoins();
        int maxScore = score + getFailedToEarnedCoins();
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        String homeWorkCache = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        try {
            JSONObject data = new JSONObject(homeWorkCache);
            String homeWorkId = data.getString("HomeWorkId");

            JSONArray homeWorkTaskList = data.getJSONArray("HW");
            for(int i=0; i<homeWorkTaskList.length(); i++) {
                // When the round's percent reaches passPercent and the task has a positive bonus,
                // the bonus is written to the earnings table, added to DAILY_HOMEWORK_BONUS_EARNED
                // and the task saved as completed, so a replay does not pay it again.
                if(Integer.valueOf(homeWorkTaskList.getJSONObject(i).getString("taskType")) == 26) {
                    if (practiceMode == 0 && level == homeWorkTaskList.getJSONObject(i).getInt("taskNumber") && !homeWorkTaskList.getJSONObject(i).getBoolean("taskCompleted")) {
                        //submit homework score if pass
                        if ((score * 100) / maxScore >= passPercent) {
                            if (homeWorkTaskList.getJSONObject(i).getInt("bonusCoins") > 0) {
                                bonusCoins = homeWorkTaskList.getJSONObject(i).getInt("bonusCoins");
                                dbInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME_BONUS, level, homeWorkTaskList.getJSONObject(i).getInt("bonusCoins"), homeWorkId);
                                int bonusCoinsEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                bonusCoinsEarned += homeWorkTaskList.getJSONObject(i).getInt("bonusCoins");

                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusCoinsEarned));
                                data.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", data.toString());
                            }else{
                                // A task without a positive bonus is not marked completed.
                                bonusCoins =0;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the target to ten units per question and starts progressUpdater ten below it; a
     * position of 0 or less does nothing.
     */
    public void updateProgress(int position){
        if(position > 0){
            progressValue = position*10;
            progressBase = progressValue-10;
            mainHandler.post(progressUpdater);
        }
    }

    /**
     * Update the coins earned for the user
     *
     * @param score The new score of the User
     */
    public void updateScore(int score) {
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));

        // Get the database interface instance
        DatabaseInterface databaseInterface = new DatabaseInterface(this);

        databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, level, score);
    }

    /**
     * Re-uploads stored answers, then refreshes the summary rows from the stored replies. Each
     * pass uploads every row that getAllNotSubmitted returns and sleeps 200 ms. It returns true
     * only when a pass starts with nothing unsubmitted or unsynced, and false when offline or
     * after the fourth pass, so at most four passes run.
     */
    public class SyncTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... arg0) {

            if (isCancelled()) {
                return false;
            }

            // Offline at the start ends at once with false, which brings back the retry link.
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                return false;
            }
            retryCount=0;

            int count = 0;

            while (CAUtility.isConnectedToInternet(getApplicationContext())) {

                final ArrayList<SpeakingGame> dataNotSubmittedToServer = SpeakingGame.getAllNotSubmitted(SOURCE);

                if (dataNotSubmittedToServer.size() == 0) {
                    //Update local summary list
                    final ArrayList<SpeakingGame> dataNotSync = SpeakingGame.getAllNotSync(SOURCE);

                    // Rewrites score, tips and questionColor of each summary row from its stored
                    // reply, holding the list lock because the UI thread adds rows to it.
                    if (dataNotSync.size() == 0) {
                        if (summaryItems != null) {
                            synchronized (summaryItems) {
                            for (int i=0; i<summaryItems.size(); i++) {
                                HashMap<String, String> summary = summaryItems.get(i);
                                int questionId = Integer.valueOf(summary.get("questionId"));
                                SpeakingGame gameData = SpeakingGame.get(SOURCE, level, questionId);
                                if (gameData != null) {
                                    String response = gameData.response;
                                    if (CAUtility.isValidString(response)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);

                                            if (jsonObject.has("success")) {
                                                JSONObject data = jsonObject.getJSONObject("success");
                                                // These calls throw when scoreDetails, Total or
                                                // questionHTML is missing. The exception is caught
                                                // below, and the rest of that row keeps its old
                                                // values. Missing tips leave the tips empty.
                                                summary.put("score", String.valueOf(data.getJSONObject("scoreDetails").getJSONObject("Total").optInt("score")));
                                                JSONArray tips = data.optJSONArray("tips");
                                                StringBuffer tipsBuffer = new StringBuffer();
                                                for (int j=0; tips != null && j<tips.length(); j++) {
                                                    tipsBuffer.append(tips.getString(j));
                                                    tipsBuffer.append("\n");
                                                }
                                                summary.put("tips", tipsBuffer.toString());
                                                String questionHtml = data.getString("questionHTML");
                                                summary.put("questionColor", questionHtml);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            }
                        }

                        return true;
                    } else {
                        // Rows that are submitted but not yet synced only set the progress bar;
                        // the upload loop below then has nothing to send and the pass ends with
                        // the sleep.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pendingUploadsBar.setMax(dataNotSync.size());
                                pendingUploadsLabel.setText("0%");
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingUploadsBar.setMax(dataNotSubmittedToServer.size());
                            pendingUploadsLabel.setText("0%");
                        }
                    });
                }

                // A lost connection in the middle of a pass ends the sync with false.
                for (int i = 0; i < dataNotSubmittedToServer.size(); i++) {
                    if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                        return false;
                    }

                    final SpeakingGame dataToUpload = dataNotSubmittedToServer.get(i);

                    String response = uploadSpeakingGame(dataToUpload);
                    // An upload error keeps the row at 0 so a later pass or sync retries it; any
                    // other reply marks it 1 and stores that reply.
                    if ("upload error".equalsIgnoreCase(response)) {
                        //Network Error
                        dataToUpload.status = 0;
                        SpeakingGame.update(dataToUpload);
                    } else {
                        dataToUpload.status = 1;
                        dataToUpload.response = response;
                        SpeakingGame.update(dataToUpload);

                        // In the first pass, the second success out of four rows shows 50%.
                        final int finalI = ++count;
                        final int percent = finalI * 100 / dataNotSubmittedToServer.size();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pendingUploadsLabel.setText(percent+"%");
                            }
                        });
                    }
                }
                // Counts the pass; after the fourth, the loop ends with false even if rows remain.
                try {
                    Thread.sleep(200);
                    retryCount++;
                    if(retryCount>3){
                        //Terminate the flow
                        return false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean syncComplete) {
            // True shows 100% and refreshes the list; false brings back the retry link.
            if (syncComplete) {
                pendingUploadsLabel.setText("100%");
                updateSummaryList();
            } else {
                showUploadDone();
            }
        }
    }

    /**
     * Builds the same multipart request as uploadAudioFile from a stored row: the file, level,
     * question id, source and serial come from the row, dialog carries the stored serial number
     * rather than questionIndex, and no accent field is sent. Returns the joined reply or upload
     * error, the text SyncTask checks for.
     */
    private String uploadSpeakingGame(SpeakingGame speakingGame) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        BufferedReader in = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary =  "*****";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1024 * 1024;

        String existingFileName = speakingGame.audioPath;
        String email = UserEarning.getUserId(getApplicationContext());
        int level = speakingGame.level;
        int questionId = speakingGame.questionId;
        String dataSource = speakingGame.dataSource;
        int serialNumber = speakingGame.serialNumber;
        String requestLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY", "not available");
        String state = Preferences.get(getApplicationContext(), "LOCATION_STATE", "not available");
        String country = Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", "not available");
        String appVersion = CAUtility.getAppVersionName(getApplicationContext());
        String fromAvataar = Preferences.get(getApplicationContext(), "FROM_AVATARS", "avataar_profile");
        String avataarGender = "male";

        if (!"avataar_profile".equals(fromAvataar) && fromAvataar.contains("avatar_f")) {
            avataarGender = "female";
        }

        FileInputStream fileInputStream = null;
        String url = Defaults.serverUrl("https://speech-scoring.example/test");

        try {
            // open a URL connection to the Servlet
            File file = new File(existingFileName);
            fileInputStream = new FileInputStream(file);
            URL myurl = new URL(url);
            connection = (HttpURLConnection) myurl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            outputStream = new DataOutputStream(connection.getOutputStream());
            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"audioFile\";filename=\""
                    + file.getName() + "\"" + lineEnd);
            outputStream.writeBytes(lineEnd);

            // create a buffer of maximum size
            bytesAvailable = fileInputStream.available();

            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            // read file and write it into form...
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }

            fileInputStream.close();

            outputStream.writeBytes(lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"level\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(level + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"questionId\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(questionId + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"dataSource\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(dataSource + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"dialog\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(serialNumber + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"gender\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(avataarGender + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"language\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(requestLanguage + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"city\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(city + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"state\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(state + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"country\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(country + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"appversion\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(appVersion + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"samplerate\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(16000 + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            outputStream.writeBytes("Content-Disposition: form-data; name=\"email\"" + lineEnd);
            outputStream.writeBytes(lineEnd);
            outputStream.writeBytes(email + lineEnd);

            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            outputStream.flush();
            outputStream.close();

            in = new BufferedReader(
                    new InputStreamReader(
                            connection.getInputStream()));
            String decodedString;
            StringBuilder responseBuilder = new StringBuilder();
            while ((decodedString = in.readLine()) != null) {
                responseBuilder.append(decodedString);
            }
            in.close();
            String response = responseBuilder.toString();
            return response;
        } catch (MalformedURLException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);

            return "upload error";
        } catch (IOException e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);

            return "upload error";
        } finally {
            try {
                connection.disconnect();
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }

            try {
                outputStream.close(); // close the streams //
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }

            try {
                in.close();
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }

            try {
                fileInputStream.close();
            } catch (Throwable t) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * Holds one summary row's views in the row's tag, so recycled rows skip findViewById.
     */
    public class SummaryViewHolder {
        TextView titleText;
        TextView questionTextView;
        TextView tipsText;
        TextView audioScoreText;
        ImageView expandButton;
        LinearLayout detailLayout;
        RelativeLayout recordedAudioLayout;
        RelativeLayout originalAudioLayout;
        RelativeLayout scoreLayout;
    }

    /**
     * Reads summaryItems directly, so adding or changing rows only needs notifyDataSetChanged; a
     * click on a row toggles its details open or closed.
     */
    public class SummaryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return summaryItems.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return summaryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SummaryViewHolder holder = null;
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_item, parent, false);
                holder = new SummaryViewHolder();
                holder.titleText = (TextView) convertView.findViewById(com.razorpay.R.id.title);
                holder.expandButton = (ImageView) convertView.findViewById(R.id.expandButton);
                holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.detailLayout);
                holder.recordedAudioLayout = (RelativeLayout) convertView.findViewById(R.id.recordedAudio);
                holder.originalAudioLayout = (RelativeLayout) convertView.findViewById(R.id.originalAudio);
                holder.audioScoreText = (TextView) convertView.findViewById(R.id.audioScore);
                holder.questionTextView = (TextView) convertView.findViewById(R.id.questionText);
                holder.scoreLayout = (RelativeLayout) convertView.findViewById(R.id.scoreLayout);
                holder.tipsText = (TextView) convertView.findViewById(R.id.tips);
                // Tile heights come from itemHeight, which updateSummaryList sets before the
                // adapter exists; rows are sized only when first inflated, and recycled rows keep
                // that size.
                holder.recordedAudioLayout.getLayoutParams().height = itemHeight;
                holder.originalAudioLayout.getLayoutParams().height = itemHeight;
                holder.scoreLayout.getLayoutParams().height = itemHeight;
                convertView.setTag(holder);
            } else {
                holder = (SummaryViewHolder) convertView.getTag();
            }
            final HashMap<String, String> item = getItem(position);
            holder.titleText.setText(item.get("questionText"));
            // String.valueOf turns a missing questionColor into the text null before the HTML is
            // converted.
            holder.questionTextView.setText(CAUtility.htmlToText(String.valueOf(item.get("questionColor"))));
            holder.tipsText.setText(item.get("tips"));
            holder.audioScoreText.setText(item.get("score")+"%");
            // Listeners are set on every bind, since a recycled view still carries the previous
            // row's item.
            holder.recordedAudioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudioFile(item.get("audioPath"));
                }
            });
            holder.originalAudioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playTTS(item.get("questionText"));
                }
            });
            // The empty listener makes the open detail area take taps, so tapping inside it does
            // not collapse the row.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            if ("close".equalsIgnoreCase(item.get("status"))) {
                holder.detailLayout.setVisibility(View.GONE);
                holder.expandButton.setRotation(0);
            } else {
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.expandButton.setRotation(180);

            }
            return convertView;
        }

        /**
         * Flips status between close and open and redraws; getView reads it to show the details
         * and turn the arrow 180 degrees.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> summary = getItem(position);
            if ("close".equalsIgnoreCase(summary.get("status"))) {
                summary.put("status", "open");
            } else {
                summary.put("status", "close");
            }
            notifyDataSetChanged();
        }
    }
}
