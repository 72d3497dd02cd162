/*
 * Runs a timed spelling game: each question shows a meaning, and the player taps shuffled letter
 * flowers in word order while bees carry each correct letter to hexagon slots. onCreate loads
 * lesson or practice words, setTacoWords parses them, and the play button leads through
 * runStartIntro to loadQuestion, which later starts the countdown. Taps go through
 * letterTouchListener and onLetterTapped; checkNextQuestion scores a finished word, while a
 * timeout goes through runBeeFlyAway to stopAllTimers, which reveals it. After at most 10
 * questions showFinalResults shows the end strip. Question state is shared between UI callbacks
 * and java.util.Timer threads, which mostly post back with runOnUiThread.
 */
package com.SyleNex.practice.taco;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CoinsAnimationActivity and overrides its coin getters, isHomeWork and showEndPopup with
 * this game's own totals and end screen; getEquivalentCoins gives the per-word coin value that
 * every scoring step uses.
 */
public class JumbleBeeNative extends CoinsAnimationActivity {

    // ========== Data ==========
    public int taskNumber = -1;
    /**
     * Lesson JSON, loaded in onCreate only when the TASK_NUMBER extra is above 0; taskNumber keeps
     * -1 when no TASK_NUMBER extra is given. setTacoWords reads its SpellathonWords string, and
     * uses userTacoData instead while this stays null.
     */
    public JSONObject tacoObject;
    /**
     * Raw practice word list read from the user's local data when no TASK_NUMBER extra is present;
     * parsed the same way as a lesson's SpellathonWords.
     */
    public String userTacoData;
    /**
     * Word list text: items separated by '^', alternating a word to spell and its meaning.
     */
    public String spellathonWords;
    /**
     * Parsed questions; each inner list holds the lowercase word at index 0, which is spelled into
     * the hexagons, and its meaning at index 1, which is shown as the prompt.
     */
    public ArrayList<ArrayList<String>> wordPairs;
    /**
     * Course id from the intent, 0 when absent; 0, an advanced course and any other value each
     * pick a different earnings key, task id format and next-challenge path.
     */
    public int organization;
    /**
     * 0 for a lesson, 1 for practice; lesson mode adds getEquivalentCoins to earnedCoins per word,
     * shows the coins hint and saves completion and best score at the end, while practice adds 1
     * to earnedCoins per word.
     */
    public int practiceMode;
    /**
     * Set in onCreate when DAILY_HOMEWORK lists this task; makes checkScoreToUpdate run
     * updateHomeWorkScore.
     */
    public boolean isHomeworkFlag = false;
    /**
     * Copied in onCreate from the matching homework entry's taskCompleted value.
     */
    public boolean homeworkCompleted = false;
    /**
     * Minimum score percent, read from the homework entry, that updateHomeWorkScore requires
     * before paying a bonus.
     */
    public int passingPercent;
    /**
     * Bonus paid by updateHomeWorkScore for this round, 0 otherwise; returned through
     * getBonusCoins.
     */
    public int bonusCoins = 0;
    /**
     * Best earlier coins for this task, read in onCreate; -1 is treated as no earlier score by
     * showCoinsHint and getScoreFeedback. It is not changed when a new best is saved, so the end
     * feedback compares against the value from the start of the game.
     */
    public int lastHighestCoins;

    // ========== Timer constants ==========
    public int questionDuration = 5000;
    /**
     * Evaluated once from questionDuration's initial 5000, giving 3000; startQuestionTimer
     * recomputes both per question, with the warning starting 2000 ms before the end.
     */
    public int warningTime = questionDuration - 2000;

    // ========== Timer state ==========
    public int elapsedMs = 0;
    /**
     * Which of the two warning colours the blink task shows next; toggled every 100 ms once
     * blinking starts.
     */
    public int blinkState = 0;
    /**
     * Set true when a question's countdown starts and set false only by the timeout task, which
     * acts just while it is still true; checkNextQuestion also reads it to decide whether to
     * retry.
     */
    public boolean timerRunning = false;
    /**
     * Per-question java.util.Timer objects, each running its tasks on its own background thread:
     * timeoutTimer fires once at the end of the countdown, while tickTimer and blinkTimer repeat
     * until cancelled in checkNextQuestion, stopAllTimers or onDestroy.
     */
    public Timer tickTimer, timeoutTimer, blinkTimer;
    /**
     * Downward-moving time bar animation; paused when a word is finished, paused and cancelled on
     * timeout.
     */
    public TranslateAnim timerAnim;

    // ========== Score tracking ==========
    public int earnedCoins = 0;
    /**
     * Coins missed this round: a word's getEquivalentCoins value is added once, on its first wrong
     * tap or, if there was none, when the timeout reveals it. Together with earnedCoins it forms
     * the total used for percentages.
     */
    public int failedCoins = 0;

    // ========== Layout references ==========
    public RelativeLayout startScreenLayout, gameScreenLayout;
    public Button playButton, nextChallengeButton, playAgainButton, homeworkButton;
    public Button startAgainButton, exitButton;
    public TextView questionText, startScoreText, endPopupText;
    public LinearLayout hexagonLayer1, hexagonLayer2;
    public RelativeLayout beeLayer, flyingFlowerLayer, endPopUpLayout, hexagonLayers;
    public FrameLayout flowersLayout;
    public ImageView leaveImage, yellowArrow, sadMonster;
    public LinearLayout taskEndStrip, questionTimerLayout;
    public RelativeLayout exitPopupLayout;
    public TextView dismissPopupText;

    // ========== Screen metrics ==========
    public float popupHeight = 0;
    /**
     * Screen size in dp, from the default display's pixel size divided by density; multiplying
     * back by density gives pixels for margins and animation distances.
     */
    public float screenHeightDp = 0, density = 0, screenWidthDp = 0;

    // ========== Game state ==========
    public int beeCount = 14;
    /**
     * 0 until the user has tapped any flower, mirroring the JUMBLE_BEE_FIRST_TIME_FLAG preference;
     * the tutorial arrow is shown only while it is 0.
     */
    public int firstTimeFlag = 0;
    /**
     * Index of the current pair in wordPairs; the game ends when it reaches the number of pairs or
     * 10.
     */
    public int questionIndex = 0;
    /**
     * Position in currentWord, spaces included, of the character the next tap must match; reaches
     * wordLength once the word is complete.
     */
    public int letterIndex = 0;
    /**
     * Length of currentWord with spaces; letterCount is the length without them and is the number
     * of flowers shown. For "ice cream" they are 9 and 8.
     */
    public int wordLength = 0;
    public int letterCount = 0;
    /**
     * The word to spell, as stored in wordPairs; currentWordNoSpaces supplies the flower letters.
     */
    public String currentWord = "";
    public String currentWordNoSpaces = "";
    /**
     * True until the first wrong tap on the current word; decides whether the word earns coins or
     * adds to failedCoins.
     */
    public boolean firstAttempt = false;
    /**
     * Gate checked first in onLetterTapped; loadQuestion and checkNextQuestion set it true.
     */
    public boolean inputEnabled = false;
    /**
     * Start offset in ms for the flowers' entry animation.
     */
    public int animationDelay = 2000;
    /**
     * True while the current word can still be scored; cleared by completion in checkNextQuestion
     * or by the timeout, so a word is scored only once.
     */
    public boolean questionActive = false;

    // ========== Sound ==========
    public CASoundPlayer soundPlayer;
    /**
     * Maps the sound names to the ids returned by soundPlayer.load, which the play methods look
     * up.
     */
    public Bundle soundIds;
    /**
     * Looping ambient player; stopBackgroundSound releases it and sets it to null, so
     * startBackgroundSound builds a new one.
     */
    public MediaPlayer backgroundPlayer;
    /**
     * From IS_BG_SOUND_ON; gates the sound effects and the ambient loop. ttsEnabled, from
     * IS_TTS_SOUND_ON, gates speaking the finished word.
     */
    public boolean soundEnabled = true;
    public boolean ttsEnabled = true;

    // ========== Bitmap refs ==========
    public Bitmap leavesBitmap;

    // ========== Coins ==========
    public CoinsAnimation coinsAnimation;
    /**
     * Coins per correct word for this lesson, asked from CoinsUtility on each call with the key
     * "Lesson" and the task number.
     */
    public int getEquivalentCoins() {
        return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(taskNumber)}, true);
    }
    /**
     * These overrides hand the base class this game's running totals; getLastHighestEarnedCoins
     * returns the best read at start.
     */
    @Override
    public int getBonusCoins() {
        return bonusCoins;
    }
    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }
    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }
    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }
    @Override
    public boolean isHomeWork() {
        return isHomeworkFlag;
    }

    // ========== Bee / Flower animation views ==========
    public ArrayList<View> beeViews;
    /**
     * Fourteen hidden views added to flyingFlowerLayer by buildBeesAndFlowers.
     */
    public ArrayList<View> flyingTextViews;
    /**
     * One flag per character of the current word, spaces included, set true when the letter at
     * that position is tapped correctly.
     */
    public ArrayList<Boolean> letterCorrectFlags;

    // ========== Firebase analytics ==========
    public FirebaseAnalytics analytics;

    // ================================================================
    //  LIFECYCLE
    // ================================================================

    /**
     * Initialize activity, views, sounds and analytics
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Intent extras choose the lesson or practice data before the views are found, and a
        // lesson with no local data finishes the activity before anything else is set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jumble_bee_native);

        analytics = FirebaseAnalytics.getInstance(this.getApplicationContext());

        // Screen density
        Display display = getWindowManager().getDefaultDisplay();
        // For example 1080 px wide at density 3.0 gives screenWidthDp 360.
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        density = getResources().getDisplayMetrics().density;
        screenHeightDp = ((float) dm.heightPixels) / density;
        screenWidthDp = ((float) dm.widthPixels) / density;

        // Database
        DatabaseInterface databaseInterface = new DatabaseInterface(this);

        // Extras
        Bundle bundle = getIntent().getExtras();
        // organization stays 0 when the extra is missing.
        if (bundle != null && bundle.containsKey("organization")) {
            organization = bundle.getInt("organization", 0);
        }
        // A TASK_NUMBER extra means a lesson game; without it the game runs in practice mode on
        // the user's own word data.
        if (bundle != null && bundle.containsKey("TASK_NUMBER")) {
            taskNumber = bundle.getInt("TASK_NUMBER");

            if (taskNumber > 0) {
                // A lesson with no local data has no words to play, so the activity closes at
                // once.
                tacoObject = databaseInterface.getLocalLessonTacoObject(taskNumber, organization);
                if (tacoObject == null) {
                    finish();
                    return;
                }
                practiceMode = 0;
            }

            // Tags crash reports with the game type and lesson; onDestroy removes the Lesson entry
            // again.
            ACRA.getErrorReporter().putCustomData("Game", "Task");
            ACRA.getErrorReporter().putCustomData("Lesson", (taskNumber + ""));
        } else {
            ACRA.getErrorReporter().putCustomData("Game", "Practice");
            userTacoData = databaseInterface.getLocalUserTacoObject(organization);
            practiceMode = 1;
        }

        // ========== Firebase Analytics: Started ==========
        try {
            // The Firebase start event is logged as soon as the activity is created, while
            // sendJumbleBeeStartedEvent runs only once the play button's animation ends.
            if (analytics != null) {
                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("id", String.valueOf(taskNumber));
                firebaseBundle.putString("org", String.valueOf(organization));
                analytics.logEvent("JumblebeeStarted", firebaseBundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Last highest coins
        String currentUserEmailId = UserEarning.getUserId(this);
        // Reads the best earlier coins under one of three earnings keys: advanced courses use
        // PRACTICE_JUMBLE_BEE with the course id, other courses PRACTICE_JUMBLE_BEE_B2B with it,
        // and organization 0 PRACTICE_JUMBLE_BEE without one. updateScore writes under the same
        // choice, so a saved best is found here next time.
        if (organization != 0) {
            if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                lastHighestCoins = databaseInterface.getUserEarningCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE, taskNumber, "" + organization);
            } else {
                lastHighestCoins = databaseInterface.getUserEarningCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B, taskNumber, "" + organization);
            }
        } else {
            lastHighestCoins = databaseInterface.getUserEarningCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE, taskNumber);
        }

        // Find views
        startScreenLayout = (RelativeLayout) findViewById(R.id.startScreenLayout);
        playButton = (Button) findViewById(R.id.playButtonInStartPopup);
        gameScreenLayout = (RelativeLayout) findViewById(R.id.gameScreenLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        hexagonLayers = (RelativeLayout) findViewById(R.id.hexagonLayers);
        hexagonLayer1 = (LinearLayout) findViewById(R.id.hexagonLayer1);
        hexagonLayer2 = (LinearLayout) findViewById(R.id.hexagonLayer2);
        beeLayer = (RelativeLayout) findViewById(R.id.beeLayer);
        flyingFlowerLayer = (RelativeLayout) findViewById(R.id.flyingFlowerLayer);
        flowersLayout = (FrameLayout) findViewById(R.id.flowersLayout);
        leaveImage = (ImageView) findViewById(R.id.leave1);
        yellowArrow = (ImageView) findViewById(R.id.yellowArrow);
        startScoreText = (TextView) findViewById(R.id.startScoreText);
        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        sadMonster = (ImageView) findViewById(R.id.sadMonster);
        nextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);
        homeworkButton = (Button) findViewById(R.id.backtoHomework);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        startAgainButton = (Button) findViewById(R.id.startAgainInQuitPopup);
        exitButton = (Button) findViewById(R.id.exitInQuitPopup);

        // Typefaces
        Typeface tfRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface tfBold = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        playButton.setTypeface(tfRegular);
        questionText.setTypeface(tfBold);

        // Coins animation
        coinsAnimation = new CoinsAnimation(this, this);
        // The coins animation shows the lesson's per-word value, or 1 in practice, matching what
        // checkNextQuestion adds to earnedCoins.
        if (practiceMode == 0) {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        } else {
            coinsAnimation.updateEquivalentCoins(1);
        }

        // Homework check
        try {
            // Marks the game as homework when a DAILY_HOMEWORK entry has taskType "2", this
            // organization (0 when the entry has none) and this task number; a later matching
            // entry overwrites an earlier one's values. With the default "{}" there is no HW
            // array, so getJSONArray throws, the catch ends the check and the game is not
            // homework.
            JSONObject dailyHomework = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray taskArray = dailyHomework.getJSONArray("HW");
            for (int j = 0; j < taskArray.length(); j++) {
                int homeworkContentType = Integer.valueOf(taskArray.getJSONObject(j).getString("taskType"));
                int homeworkOrg = taskArray.getJSONObject(j).optInt("organization", 0);
                if (homeworkContentType == 2 && homeworkOrg == organization && taskNumber == taskArray.getJSONObject(j).getInt("taskNumber")) {
                    passingPercent = Integer.valueOf(taskArray.getJSONObject(j).getString("passingPercent"));
                    isHomeworkFlag = true;
                    homeworkCompleted = taskArray.getJSONObject(j).getBoolean("taskCompleted");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialize
        firstTimeFlag = getNewUserPreference();
        // Setup order: the arrow flag is read first, sounds are loaded before anything can play,
        // bees and flowers are built before loadQuestion indexes them, and setTacoWords fills
        // wordPairs before showCoinsHint counts it.
        showSoundWarnings();
        initSounds();
        buildBeesAndFlowers();
        setupClickListeners();
        setTacoWords();
        if (practiceMode == 0)
            showCoinsHint();
        applyTabletSizing();

        // Ads
        boolean isDay0 = CAUtility.isADayZeroUser(this.getApplicationContext());
        // The ad unit chosen here by day-0 and week-0 status is the same one finish() later shows.
        boolean isWeek0 = CAUtility.isAWeekZeroUser(this.getApplicationContext());
        if (isDay0) {
            AdsSingletonClass.initializeAd(getApplicationContext(), "day0_unit_other", "jumblebee");
        } else if (isWeek0) {
            AdsSingletonClass.initializeAd(getApplicationContext(), "week0_unit_other", "jumblebee");
        } else {
            AdsSingletonClass.initializeAd(getApplicationContext(), "interstitial_jumblebee_exit", "jumblebee");
        }

        // Logging
        Bundle bundleLog = new Bundle();
        bundleLog.putInt("levelNumber", taskNumber);
        CAUtility.appEventsLogger("JumbleBee_started", bundleLog);
        try {
            CAAnalyticsUtility.sendScreenName(this, "JumbleBeeNative - " + taskNumber + " - " + Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Word statuses
        wordStatuses = new HashMap<String, String>();
        // wordStatuses collects per-word results for onDestroy to send. commonWordList is filled
        // on a background thread with lowercased, trimmed common words, matching the lowercase
        // words recordWordResult looks up.
        commonWordList = new ArrayList<String>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String word : CAUtility.commonWords) {
                        commonWordList.add(word.toLowerCase().trim());
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Release sounds, timers and the leaves bitmap, then send the word results
     */
    @Override
    public void onDestroy() {
        // The releases sit in try blocks that swallow exceptions, so a field still null, such as a
        // timer when no question was started, ends only its own block.
        super.onDestroy();
        ACRA.getErrorReporter().removeCustomData("Lesson");
        try {
            soundIds.clear();
            soundPlayer.release();
        } catch (Exception e) {
        }
        try {
            coinsAnimation.onDestroy();
            timeoutTimer.cancel();
        } catch (Exception e) {
        }
        try {
            blinkTimer.cancel();
            blinkTimer = null;
        } catch (Exception e) {
        }
        try {
            tickTimer.cancel();
            if (leavesBitmap != null && !leavesBitmap.isRecycled()) {
                leavesBitmap.recycle();
            }
        } catch (Exception e) {
        }

        // Sends every word result gathered by recordWordResult during this game from a background
        // runnable.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                CALogUtility.i("WordList", "wordListData = " + wordStatuses);
                CAUtility.sendWordListToServer(getApplicationContext(), wordStatuses);
            }
        });
    }

    /**
     * Stop background sound while paused
     */
    @Override
    public void onPause() {
        super.onPause();
        // Releasing the player here means onResume finds it null and starts a fresh one.
        stopBackgroundSound();
    }

    /**
     * Restart background sound if it is enabled and not playing
     */
    @Override
    public void onResume() {
        super.onResume();

        if (soundEnabled) {
            // Starting runs on a new thread because MediaPlayer.prepare() loads the asset
            // synchronously.
            if (backgroundPlayer == null || backgroundPlayer != null && !backgroundPlayer.isPlaying()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startBackgroundSound();
                    }
                }).start();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Close the game from the start screen, otherwise toggle the exit popup
     */
    @Override
    public void onBackPressed() {
        // From the start screen, back leaves the game; during play it only shows or hides the exit
        // popup, whose buttons restart or exit.
        if (startScreenLayout.getVisibility() == View.VISIBLE) {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            if (exitPopupLayout.getVisibility() == View.VISIBLE) {
                exitPopupLayout.setVisibility(View.GONE);
            } else {
                exitPopupLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show an ad shortly after the activity closes
     */
    @Override
    public void finish() {
        super.finish();
        // Every exit path in this class calls finish(), so each one schedules the interstitial 300
        // ms later on the main looper, with the same unit rule as onCreate.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                //Show ADS
                boolean isDay0 = CAUtility.isADayZeroUser(getApplicationContext());
                boolean isWeek0 = CAUtility.isAWeekZeroUser(getApplicationContext());
                if (isDay0) {
                    AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
                } else if (isWeek0) {
                    AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
                } else {
                    AdsSingletonClass.showAD(getApplicationContext(), "interstitial_jumblebee_exit");
                }
            }
        }, 300);
    }

    // ================================================================
    //  SOUND MANAGEMENT
    // ================================================================

    /**
     * Show warnings about disabled sound settings and store the settings
     */
    public final void showSoundWarnings() {
        // Both preferences default to on. The toast lists a line for each setting that is off plus
        // the common reminder, for example three lines when both are off, and is not shown when
        // both are on.
        boolean isBgSoundOn = Preferences.get(this, "IS_BG_SOUND_ON", true);
        String soundMessage = "";
        if (!isBgSoundOn) {
            soundMessage += "" + getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);
        }
        boolean isTtsSoundOn = Preferences.get(this, "IS_TTS_SOUND_ON", true);
        if (!isTtsSoundOn) {
            if (soundMessage.equalsIgnoreCase(""))
                soundMessage += "" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            else
                soundMessage += "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
        }
        if (!soundMessage.equalsIgnoreCase("")) {
            soundMessage += "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast toast = Toast.makeText(getApplicationContext(), soundMessage, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface mTypeface = Defaults.getSpecialLanguageTypeface(this);
            if(mTypeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), mTypeface);
            }
            toast.show();
        }
        soundEnabled = isBgSoundOn;
        ttsEnabled = isTtsSoundOn;
    }

    /**
     * Set up sound effect resources
     */
    public final void initSounds() {
        // The ids returned by load are kept under fixed names so the play methods can find them.
        soundPlayer = new CASoundPlayer(this, 3);
        soundIds = new Bundle();
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("positive_tap", soundPlayer.load(R.raw.positive_tap, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
    }

    /**
     * Begin background ambient sound playback
     */
    public void startBackgroundSound() {
        try {
            // An existing player is reused, and if it is already playing nothing is opened again;
            // the asset descriptor is closed once playback has started.
            if (backgroundPlayer == null) {
                backgroundPlayer = new MediaPlayer();
            }
            if (!backgroundPlayer.isPlaying()) {
                AssetFileDescriptor afd = this.getAssets().openFd("sound/bumble_ambience.mp3");
                backgroundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                backgroundPlayer.prepare();
                backgroundPlayer.setLooping(true);
                backgroundPlayer.start();
                afd.close();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Stop and release background sound player
     */
    public void stopBackgroundSound() {
        try {
            // A released MediaPlayer cannot be used again, so the field is set to null for
            // startBackgroundSound to replace it.
            if (backgroundPlayer != null) {
                if (backgroundPlayer.isPlaying()) {
                    backgroundPlayer.stop();
                }
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Play positive tap sound effect if sound is enabled
     */
    public void playCorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("positive_tap"));
        }
    }

    /**
     * Play sound effect for incorrect answer if sound is enabled
     */
    public void playIncorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }

    /**
     * Play victory trumpet sound effect if sound is enabled
     */
    public void playTrumpetSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("trumpet"));
        }
    }

    /**
     * Handle Text-to-Speech for the current word
     * @param word Word to be spoken
     */
    public void playTTS(String word) {
        // Called from checkNextQuestion when a word is completed.
        if (ttsEnabled) {
            CATTSUtility.speakLearningLanguageWord(word);
        }
    }

    // ================================================================
    //  TABLET / ORIENTATION SIZING
    // ================================================================

    /**
     * Enlarge buttons, hexagons and leaves on tablets
     */
    public final void applyTabletSizing() {
        // On tablets only: the buttons, the sad monster, both hexagon rows and each of their seven
        // hexagons get fixed dp sizes.
        if (CAUtility.isTablet(this)) {
            CAUtility.setViewHeightWidth(this, playButton, 80 * density, 400 * density, 1.0f);
            CAUtility.setViewHeightWidth(this, nextChallengeButton, 80 * density, 400 * density, 1.0f);
            CAUtility.setViewHeightWidth(this, playAgainButton, 80 * density, 400 * density, 1.0f);
            CAUtility.setViewHeightWidth(this, sadMonster, 200 * density, 200 * density, 1.5f);
            CAUtility.setViewHeight(this, hexagonLayer1, 55 * density, 1.5f);
            CAUtility.setViewHeight(this, hexagonLayer2, 55 * density, 1.5f);
            for (int eachHexagon = 0; eachHexagon < 7; eachHexagon++) {
                CAUtility.setViewHeightWidth(this, (TextView) hexagonLayer1.getChildAt(eachHexagon), 46 * density, 40 * density, 1.5f);
                CAUtility.setViewHeightWidth(this, (TextView) hexagonLayer2.getChildAt(eachHexagon), 46 * density, 40 * density, 1.5f);
            }
            CAUtility.setViewTopMargin(this, hexagonLayer2, -28, 1.5f);
            CAUtility.setViewLeftMargin(this, hexagonLayer2, 28, 1.5f);

            //Leaf Image in layout
            int leaveHeight = (int) (566 * screenWidthDp * density * 0.60 / 720);
            // Leaf height is 566/720 of 60% of the screen width in pixels; for example 800 dp at
            // density 2 gives 754 px, above the 500 px limit, so it is applied. Smaller results
            // keep the layout's height.
            if (leaveHeight > 250 * density) {
                CAUtility.setViewHeight(this, leaveImage, leaveHeight, 1.5f);
            }
        }
    }

    /**
     * Create the bee, flying text and flower views and place the flowers
     */
    public final void buildBeesAndFlowers() {
        // measure(0, 0) asks for an unconstrained measure of the hexagon rows before the first
        // layout pass.
        hexagonLayers.measure(0, 0);

        // beeViews
        beeViews = new ArrayList<View>();
        // One bee per hexagon slot, added in order so beeViews.get(i) is the bee for character i
        // of the word; each starts hidden, 150 dp from the top.
        for (int c = 1; c <= beeCount; c++) {
            View newView = LayoutInflater.from(this).inflate(R.layout.bee, beeLayer, false);
            newView.setTag("bee" + c);
            beeLayer.addView(newView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newView.getLayoutParams();
            layoutParams.topMargin = (int) (150 * density);
            newView.setLayoutParams(layoutParams);
            newView.setVisibility(View.INVISIBLE);
            beeViews.add(newView);
        }

        // flyingTextViews
        flyingTextViews = new ArrayList<View>();
        // Fourteen flying text views, tagged and hidden, are added to flyingFlowerLayer, which is
        // then made visible.
        for (int c = 1; c <= 14; c++) {
            View newView = LayoutInflater.from(this).inflate(R.layout.jumble_flying_text, flyingFlowerLayer, false);
            newView.setTag("flyingFlowerText" + c);
            newView.setVisibility(View.GONE);
            flyingFlowerLayer.addView(newView);
            flyingTextViews.add(newView);
        }
        flyingFlowerLayer.setVisibility(View.VISIBLE);

        // flowers
        int noOfFlowers = 10;
        // Each flower is inserted at index 0, so the children end in reverse order: child 0 is
        // flower 10 and child 9 is flower 1. loadQuestion and the touch listener address flowers
        // by child index, so the first shuffled letter sits at flower 10's position, and in the
        // FrameLayout later children such as flower 1 draw on top. The number text set here is
        // replaced by a letter in loadQuestion.
        for (int c = 1; c <= noOfFlowers; c++) {
            View newView = LayoutInflater.from(this).inflate(R.layout.jumble_flower, flowersLayout, false);
            newView.setTag("flower" + c);
            newView.setVisibility(View.INVISIBLE);
            flowersLayout.addView(newView, 0);
            TextView flower = (TextView) newView.findViewById(R.id.flower);
            flower.setText(c + "");
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) newView.getLayoutParams();
            // Fixed positions: tops in dp, lefts mostly as fractions of the screen width in
            // pixels. Flower 3 is placed 110 dp from the right edge, for example leftMargin 250 dp
            // on a 360 dp screen.
            if (c == 10) {
                lp.topMargin = (int) (60 * density);
                lp.leftMargin = (int) (0.28 * screenWidthDp * density);
            } else if (c == 9) {
                lp.topMargin = (int) (90 * density);
                lp.leftMargin = (int) (0.05 * screenWidthDp * density);
            } else if (c == 8) {
                lp.topMargin = (int) (90 * density);
                lp.leftMargin = (int) (0.5 * screenWidthDp * density);
            } else if (c == 7) {
                lp.topMargin = (int) (130 * density);
                lp.leftMargin = (int) (0.25 * screenWidthDp * density);
            } else if (c == 6) {
                lp.topMargin = (int) (10 * density);
                lp.leftMargin = (int) (0.42 * screenWidthDp * density);
            } else if (c == 5) {
                lp.topMargin = (int) (160 * density);
                lp.leftMargin = (int) (0.46 * screenWidthDp * density);
            } else if (c == 4) {
                lp.topMargin = (int) (10 * density);
                lp.leftMargin = (int) (0.1 * screenWidthDp * density);
            } else if (c == 3) {
                lp.topMargin = (int) (35 * density);
                lp.leftMargin = (int) ((screenWidthDp - 110) * density);
            } else if (c == 2) {
                lp.topMargin = (int) (160 * density);
                lp.leftMargin = (int) (0 * screenWidthDp * density);
            } else if (c == 1) {
                lp.topMargin = (int) (150 * density);
                lp.leftMargin = (int) (0.71 * screenWidthDp * density);
            }
            newView.setLayoutParams(lp);
        }

        if (CAUtility.isTablet(getApplicationContext())) {
            CAUtility.setViewHeightWidth(getApplicationContext(), yellowArrow, 46 * density, 48 * density, 1.5f);
        }
    }

    /**
     * Configure click listeners for the start screen and exit popup buttons
     * Set the next button text depending on the organization
     */
    public final void setupClickListeners() {
        // Courses show a next-unit label and organization 0 a next-challenge label;
        // playNextChallenge branches on the same split.
        if (organization != 0) {
            nextChallengeButton.setText(getString(R.string.take_next_unit));
        } else {
            nextChallengeButton.setText(getString(R.string.take_next_challenge));
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start screen moves up by its Y minus 1.3 screen heights, for example Y 0 on
                // a 640 dp screen at density 2 gives -1664 px, taking it fully off screen; the
                // anticipate interpolator first dips it the other way a little.
                double startMargin = startScreenLayout.getY();
                double animDistance = startMargin - screenHeightDp * density * 1.3;
                TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0, (float) animDistance);
                slideUp.setStartOffset(0);
                slideUp.setDuration(500);
                slideUp.setFillAfter(true);
                slideUp.setInterpolator(new AnticipateInterpolator());
                slideUp.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // fillAfter keeps the moved image, so the animation is cleared before
                        // hiding; only then does the game screen appear and runStartIntro load the
                        // first question.
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);
                        gameScreenLayout.setVisibility(View.VISIBLE);
                        runStartIntro();
                    }
                });
                startScreenLayout.startAnimation(slideUp);
            }
        });

        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        // Restart and exit come from the popup that onBackPressed opens during play.
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartActivity();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }

    /**
     * Display visual hint about earning coins based on performance
     */
    public final void showCoinsHint() {
        // Only lesson games show this. Play is capped at 10 questions, so at most 10 words count
        // toward the possible coins.
        int totalQuestions = wordPairs.size();
        if (totalQuestions > 10)
            totalQuestions = 10;

        // Example: 12 pairs at 5 coins give 50 possible; a best of 30 picks the general message
        // with 50, 30 and the 20 still to win, a best of -1 the first-game message, and a best at
        // or above 50 the maximum message.
        int possibleCoins = totalQuestions * getEquivalentCoins();
        int lastScore = getLastHighestEarnedCoins();
        if (lastScore > possibleCoins)
            lastScore = possibleCoins;

        String hintMessage;
        if (lastScore <= -1) {
            hintMessage = getString(R.string.coins_game_last_score_0);
            hintMessage = String.format(Locale.US, hintMessage, possibleCoins);
        } else if (lastScore == possibleCoins) {
            hintMessage = getString(R.string.coins_game_last_score_max);
            hintMessage = String.format(Locale.US, hintMessage, possibleCoins);
        } else {
            hintMessage = getString(R.string.coins_game_last_score_any);
            hintMessage = String.format(Locale.US, hintMessage,
                    possibleCoins, lastScore, possibleCoins - lastScore);
        }

        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(hintMessage);
    }

    /**
     * Compare current earned coins with previous best score
     * Update score if current performance is better
     */
    public void checkScoreToUpdate() {
        // Run only in lesson mode from showEndPopup. The best is saved only when strictly beaten,
        // and the feedback compares against the best from the start of the game.
        int lastHighestScore = getLastHighestScore();
        int currentScore = earnedCoins;
        if (currentScore > lastHighestScore) {
            updateScore(currentScore);
        }
        // Homework scoring runs before the text is set and may set bonusCoins.
        if(isHomeworkFlag){
            updateHomeWorkScore();
        }
        // The popup text is the coins-won line followed by the feedback line.
        String resultMessage = getString(R.string.coins_won);
        resultMessage = String.format(Locale.US, resultMessage, earnedCoins);
        String feedback = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        endPopupText.setText(resultMessage + "\n" + feedback);
    }

    /**
     * Save the new highest score for this task
     */
    public void updateScore(int score) {
        // Only lesson tasks above 0 are saved, under the same key choice onCreate uses to read the
        // best.
        String currentUserEmailId = UserEarning.getUserId(this);
        DatabaseInterface db = new DatabaseInterface(this);
        if (taskNumber > 0) {
            if (organization != 0) {
                if (CAAdvancedCourses.isAdvanceCourse(organization))
                    db.updateUserCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE, taskNumber, score, organization + "");
                else
                    db.updateUserCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B, taskNumber, score, organization + "");
            } else {
                db.updateUserCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE, taskNumber, score);
            }
        }
    }

    /**
     * Highest coins earned earlier for this task, read from the DB on start.
     */
    public int getLastHighestScore() {
        return lastHighestCoins;
    }

    /**
     * Get the message to be shown to the user based on scored earned.
     */
    public String getScoreFeedback(int earnedCoins, int failToEarnedCoins, int lastHighestCoins) {
        // The parameters share names with the fields earnedCoins and lastHighestCoins and hide
        // them here. A best of -1 gives a first-score message by percentage, an equal score an
        // equal message, a higher score the gain, and a lower score a lower message.
        String feedback = "";

        if (earnedCoins >= lastHighestCoins) {
            // For a first score the percentage picks the band: 7 earned and 3 missed give 70, the
            // 30 to 89 message.
            if (lastHighestCoins == -1) {
                // First Score Message
                if (earnedCoins + failToEarnedCoins == 0) {
                    // Total coins are 0, which is some error. So handle appropriately.
                    try {
                        // A zero total is reported as an error event with the counters; a failure
                        // to send is ignored.
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(getApplicationContext(), "GCM_REG_ID", "") + "email=USER_EMAIL&activity=JumbleBeeNative&model=" + Build.MODEL + "&manufacturer=" + Build.MANUFACTURER + "&mlevel=" + taskNumber + "&isPractice=" + practiceMode + "&earnedCoins=" + earnedCoins + "&failedToEarnCoins=" + failToEarnedCoins + "&questionCounter=" + questionIndex);
                    } catch (Exception e) {
                    }

                    // The fallback keeps the division below from being by zero: with questions
                    // played the missed coins become questionIndex times the per-word value, with
                    // none played 1, and the last check sets 1 if the total is still 0.
                    if (earnedCoins == 0 && failToEarnedCoins == 0 && questionIndex > 0) {
                        failToEarnedCoins = questionIndex * getEquivalentCoins();
                    } else if (questionIndex == 0) {
                        failToEarnedCoins = 1;
                    }
                    if (earnedCoins + failToEarnedCoins == 0) {
                        failToEarnedCoins = 1;
                    }
                }
                int percent = earnedCoins * 100 / (earnedCoins + failToEarnedCoins);
                feedback = getString(R.string.coins_first_score_0_to_29);
                if (percent < 30) {
                    // Score is from 0 to 29.
                    feedback = getString(R.string.coins_first_score_0_to_29);
                } else if (percent < 90) {
                    // Score is from 30 to 89.
                    feedback = getString(R.string.coins_first_score_30_to_89);
                } else {
                    // Score is from 90 to 100.
                    feedback = getString(R.string.coins_first_score_90_to_100);
                }
                feedback = String.format(Locale.US, feedback, earnedCoins);
            } else if (earnedCoins == lastHighestCoins) {
                // Last highest score and current coins are equal
                feedback = getString(R.string.coins_scored_equal);
                // earnedCoins equals the total only when failToEarnedCoins is 0, so an equal best
                // that is also a round with nothing missed gets the max message.
                if (earnedCoins == earnedCoins + failToEarnedCoins) {
                    // Last highest score and current coins are equal and are max possible
                    feedback = getString(R.string.coins_scored_equal_max);
                }
            } else {
                // Greater Score Message
                feedback = getString(R.string.coins_scored_higher);
                feedback = String.format(Locale.US, feedback, (earnedCoins - lastHighestCoins));
            }
        } else {
            // Lesser Score Message
            feedback = getString(R.string.coins_scored_lower);
        }

        return feedback;
    }

    /**
     * Begin the game sequence after the start screen slides away
     * Show yellow arrow to guide a first-time user after initial delay
     */
    public final void runStartIntro() {
        // Runs once the start screen has slid away; the started event, bee slide and leaves
        // animation are only scheduled, so loadQuestion follows at once.
        sendJumbleBeeStartedEvent();
        slideInStartScreen();
        // Throwable is caught, so an Error raised while loading the leaves image, not only an
        // Exception, leaves the game running.
        try {
            animateLeaves();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        loadQuestion();

        // After 5 s the arrow appears only if firstTimeFlag is still 0 at that time; a tap before
        // then updates the flag and suppresses it.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (firstTimeFlag == 0) {
                            showYellowArrow();
                        }
                    }
                });
            }
        }, 5000);


    }

    /**
     * Slide the bee layer in from the side
     */
    public final void slideInStartScreen() {
        // The bee layer moves in from 150 dp to the right after 1300 ms. The listener is attached
        // right after startAnimation and still gets onAnimationStart, since the animation begins
        // on a later frame; that is what makes the layer visible.
        Animation slideIn = new TranslateAnimation(150 * density, 0, 0, 0);
        slideIn.setStartOffset(1300);
        slideIn.setDuration(100);
        slideIn.setFillAfter(true);
        slideIn.setInterpolator(new OvershootInterpolator());
        beeLayer.startAnimation(slideIn);
        slideIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                beeLayer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Draw attention to the first flower with an animated arrow pointing to it
     * Shown when user needs guidance on starting the word construction
     */
    public final void showYellowArrow() {
        // Child 0 of flowersLayout is the flower numbered 10, which also holds the first of the
        // shuffled letters. The arrow goes 70 dp below that flower's top plus the container's Y
        // and 35 dp right of its left edge, then bobs 20 dp up and down forever until a tap clears
        // it.
        RelativeLayout flower1Layout = (RelativeLayout) flowersLayout.getChildAt(0);
        int flower1Yfromparent = (int) (flower1Layout.getTop() + flowersLayout.getY());
        int flower1Xfromparent = (int) (flower1Layout.getLeft() + 35 * density);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) yellowArrow.getLayoutParams();
        layoutParams.topMargin = (int) (flower1Yfromparent+70*density);
        layoutParams.leftMargin = flower1Xfromparent;
        yellowArrow.setLayoutParams(layoutParams);
        yellowArrow.setVisibility(View.VISIBLE);

        Animation slideDown = new TranslateAnimation(0, 0, 0, 20 * density);
        slideDown.setStartOffset(0);
        slideDown.setDuration(500);
        slideDown.setFillAfter(true);
        slideDown.setRepeatCount(Animation.INFINITE);
        slideDown.setRepeatMode(Animation.REVERSE);
        slideDown.setInterpolator(new LinearInterpolator());
        yellowArrow.startAnimation(slideDown);
    }

    /**
     * Animate leaf image with growing effect at game start
     */
    public final void animateLeaves() {
        // Tablets use the drawable as is; phones get a bitmap scaled to 250 dp tall, rounded, kept
        // in leavesBitmap so onDestroy can recycle it.
        if (CAUtility.isTablet(getApplicationContext())) {
            leaveImage.setImageResource(R.drawable.leaves_new);
        } else {
            leavesBitmap = CAUtility.getScaleBitmap(getResources(), R.drawable.leaves_new, 0, (int) ((250 * density) + 0.5));
            leaveImage.setImageBitmap(leavesBitmap);
        }
        // The leaves rise from their own height below to 25 dp below their place while fading in,
        // starting 1400 ms after the animation starts, which is itself posted 100 ms later.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setStartOffset(1400);
        animSet.setDuration(500);
        animSet.setFillAfter(true);
        animSet.setInterpolator(new OvershootInterpolator());
        float leaveImageHeight = (250 * density);
        if (CAUtility.isTablet(getApplicationContext())) {
            leaveImageHeight = ((566 * screenWidthDp) * density) / 720;
        }
        animSet.addAnimation(new TranslateAnimation(0, 0, leaveImageHeight, 25 * density));
        animSet.addAnimation(new AlphaAnimation(0, 1));

        final AnimationSet finalAnimSet = animSet;
        // delay leaf animation for 100ms
        leaveImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                leaveImage.startAnimation(finalAnimSet);
                leaveImage.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * Set up and display question with its word pairs and flowers,
     * or end the game when no question is left
     */
    public final void loadQuestion() {
        // Per-question flags are reset first: the index points at the first character, the next
        // wrong tap will cost coins, and taps are accepted.
        letterIndex = 0;
        firstAttempt = true;
        inputEnabled = true;
        questionActive = true;

        // Ends after the last pair, or after 10 questions even when more pairs exist.
        if (questionIndex >= wordPairs.size() || questionIndex >= 10) {
            showFinalResults();
            return;
        }

        // For "ice cream": wordLength 9, letterCount 8 and currentWordNoSpaces "icecream".
        wordLength = wordPairs.get(questionIndex).get(0).length();
        letterCount = wordPairs.get(questionIndex).get(0).replaceAll("[ ]", "").length();
        currentWord = wordPairs.get(questionIndex).get(0);
        currentWordNoSpaces = wordPairs.get(questionIndex).get(0).replaceAll("[ ]", "");
        questionText.setText(wordPairs.get(questionIndex).get(1));

        animateQuestionFlip();

        // hide second hexagon row if word is 7 letters or less
        if (wordLength <= 7) {
            hexagonLayer2.setVisibility(View.GONE);
        } else {
            hexagonLayer2.setVisibility(View.VISIBLE);
        }

        // Hidden until animateTitleFlip's rotation starts and makes the rows visible.
        hexagonLayers.setVisibility(View.INVISIBLE);

        // reset all hexagons
        for (int c = 1; c <= beeCount; c++) {
            // Slots 1 to 7 are in the first row, 8 to 14 are children 0 to 6 of the second. Each
            // is cleared and set back to the plain hexagon, undoing the green reveal of
            // stopAllTimers; a space keeps an invisible slot so words stay apart, and slots past
            // the word are GONE in the first row but INVISIBLE in the second.
            if (c <= 7) {
                TextView letter = (TextView) hexagonLayer1.getChildAt(c - 1);
                letter.setText("");
                letter.clearAnimation();
                letter.setBackgroundResource(R.drawable.hexagon);
                if (c <= wordLength) {
                    letter.setVisibility(View.VISIBLE);
                    if (String.valueOf(currentWord.charAt(c - 1)).equalsIgnoreCase(" ")) {
                        letter.setVisibility(View.INVISIBLE);
                    }
                } else {
                    letter.setVisibility(View.GONE);
                }
            } else {
                TextView letter = (TextView) hexagonLayer2.getChildAt(c - 7 - 1);
                letter.setText("");
                letter.clearAnimation();
                letter.setBackgroundResource(R.drawable.hexagon);
                if (c <= wordLength) {
                    letter.setVisibility(View.VISIBLE);
                    if (String.valueOf(currentWord.charAt(c - 1)).equalsIgnoreCase(" ")) {
                        letter.setVisibility(View.INVISIBLE);
                    }
                } else {
                    letter.setVisibility(View.INVISIBLE);
                }
            }
        }

        animateTitleFlip();

        // shuffle flower letters
        ArrayList<Integer> shuffledRandoms = new ArrayList<Integer>();
        // Flower c gets the letter at a shuffled position of the word without spaces; for "bee"
        // the order [3, 1, 2] puts e, b, e on children 0, 1, 2. Repeated letters are
        // interchangeable, since taps are checked by character.
        for (int c = 1; c <= letterCount; c++) {
            shuffledRandoms.add(c);
        }
        Collections.shuffle(shuffledRandoms);
        for (int c = 1; c <= letterCount; c++) {
            RelativeLayout flowerTextLayout = (RelativeLayout) flowersLayout.getChildAt(c - 1);
            TextView flower = (TextView) flowerTextLayout.getChildAt(1);
            flower.setText(currentWordNoSpaces.charAt(shuffledRandoms.get(c - 1) - 1) + "");
            flowerTextLayout.setVisibility(View.VISIBLE);
            animateFlowerIn((View) flowerTextLayout, c);
            // Setting a click listener makes the flower clickable; taps themselves are taken by
            // the touch listener. setEnabled(true) undoes the disabling done by correct taps and
            // by the timeout of the previous question.
            flower.setOnClickListener(emptyClickListener);
            flower.setOnTouchListener(letterTouchListener);
            flower.setEnabled(true);
        }

        // New flags for every character, spaces included; the bees for letter positions are hidden
        // and the first bee is shown.
        letterCorrectFlags = new ArrayList<Boolean>();
        for (int c = 1; c <= wordLength; c++) {
            if (!String.valueOf(currentWord.charAt(c - 1)).equalsIgnoreCase(" ")) {
                beeViews.get(c - 1).setVisibility(View.INVISIBLE);
            }
            letterCorrectFlags.add(false);
        }

        beeViews.get(0).setVisibility(View.VISIBLE);
        // Set after this question's flowers started their entry animations, so it takes effect
        // from the next question: the first question's flowers wait the initial 2000 ms, later
        // ones 1300 ms.
        animationDelay = 1300;
        pulseCurrentLetter();

        // The countdown starts 2 s after the question appears, on the UI thread.
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startQuestionTimer();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Display final results and completion screen with score
     */
    public final void showFinalResults() {
        // Reached from loadQuestion once no question is left; lesson results are saved inside
        // showEndPopup.
        showEndPopup();
        sendJumbleBeeCompletedEvent();
    }

    /**
     * Flip in the hexagon rows
     */
    public final void animateTitleFlip() {
        // The hexagon rows turn from edge-on (90 degrees around Y) to face the user while fading
        // in over 1000 ms, after a 300 ms delay and with a bounce interpolator.
        AnimatorSet rotateAnim = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(hexagonLayers, "rotationY", 90, 0);
        objectAnimator1.setDuration(1000);
        rotateAnim.play(objectAnimator1);
        rotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hexagonLayers.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        AnimatorSet alphaAnim = new AnimatorSet();
        ValueAnimator alphaValueAnimator = ObjectAnimator.ofFloat(hexagonLayers, "alpha", 0, 1);
        alphaValueAnimator.setDuration(1000);
        alphaAnim.play(alphaValueAnimator);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.setStartDelay(300);
        finalSet.setInterpolator(new BounceInterpolator());
        finalSet.playTogether(rotateAnim, alphaAnim);
        finalSet.start();
    }

    // ================================================================
    //  QUESTION / GAME LOGIC
    // ================================================================

    /**
     * Animate flower element appearing with rotation effect
     * @param view Flower view element to animate
     * @param flowerNumber Index of flower for delay timing
     */
    public final void animateFlowerIn(final View view, final int flowerNumber) {
        // Flowers spin in from -180 degrees around a point 55 dp into the view while fading in,
        // after animationDelay; when done, the endless sway of startFlowerSpin replaces this
        // animation.
        view.measure(0, 0);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setStartOffset(animationDelay);
        animSet.setDuration(1000);
        animSet.setFillAfter(true);
        animSet.addAnimation(new RotateAnimation(-180, 0, 55 * density, 55 * density));
        animSet.addAnimation(new AlphaAnimation(0, 1));
        animSet.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startFlowerSpin(view, flowerNumber);
            }
        });
        view.startAnimation(animSet);
    }

    /**
     * Apply continuous swinging animation to flower for visual appeal
     * @param view Flower view element to animate
     * @param flowerNumber Index of flower for animation timing
     */
    public final void startFlowerSpin(View view, final int flowerNumber) {
        // Each flower swings between 10 and -10 degrees around its centre; its start delay of 50
        // ms and swing time of 1000 ms plus 100 ms per flower number keep them out of step. Flower
        // 3 starts after 150 ms and takes 1300 ms per swing.
        Animation rotate = new RotateAnimation(10, -10, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setStartOffset(flowerNumber * 50);
        rotate.setDuration(1000 + flowerNumber * 100);
        rotate.setFillAfter(true);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotate);
    }

    /**
     * Flip in the question text when a new question loads
     */
    public final void animateQuestionFlip() {
        // The question text flips in around the X axis from -180 degrees while fading in over 300
        // ms.
        AnimatorSet rotateSet = new AnimatorSet();
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(questionText, "rotationX", -180, 0);
        objectAnimator1.setDuration(300);
        rotateSet.play(objectAnimator1);

        AnimatorSet alphaSet = new AnimatorSet();
        ValueAnimator alphaValueAnimator = ObjectAnimator.ofFloat(questionText, "alpha", 0, 1);
        alphaValueAnimator.setDuration(300);
        alphaSet.play(alphaValueAnimator);

        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(rotateSet, alphaSet);
        finalSet.start();
    }

    /**
     * Rotate and fade out a flower, then hide it
     * @param flowerToBeHidden Flower view to fade out
     * @param index Index of the flower
     */
    public final void fadeOutFlowerView(final View flowerToBeHidden, final int index) {
        // Mirror of the entry animation over 1000 ms. Setting GONE at the end matters: view
        // animations do not move hit areas, so a faded flower would otherwise still take touches.
        flowerToBeHidden.measure(0, 0);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setStartOffset(0);
        animSet.setDuration(1000);
        animSet.setFillAfter(true);
        animSet.addAnimation(new RotateAnimation(0, 180, 55 * density, 55 * density));
        animSet.addAnimation(new AlphaAnimation(1, 0));
        animSet.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                flowerToBeHidden.setVisibility(View.GONE);
            }
        });
        flowerToBeHidden.startAnimation(animSet);
    }

    /**
     * Quickly rotate and fade out a flower, then hide it
     * @param flowerToBeHidden Flower view to fade out
     * @param index Index of the flower
     */
    public final void fadeOutFlowerQuick(final View flowerToBeHidden, final int index) {
        // Same as fadeOutFlowerView in 500 ms; used when time runs out.
        flowerToBeHidden.measure(0, 0);
        AnimationSet animSet = new AnimationSet(true);
        animSet.setStartOffset(0);
        animSet.setDuration(500);
        animSet.setFillAfter(true);
        animSet.addAnimation(new RotateAnimation(0, 180, 55 * density, 55 * density));
        animSet.addAnimation(new AlphaAnimation(1, 0));
        animSet.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                flowerToBeHidden.setVisibility(View.GONE);
            }
        });
        flowerToBeHidden.startAnimation(animSet);
    }

    /**
     * Hide the remaining flowers when time runs out and reveal the answer
     * once no placed letter is still flying to its hexagon
     */
    public final void runBeeFlyAway() {
        // Fades each of the word's flowers that is not already GONE.
        for (int c = 0; c < letterCount; c++) {
            final RelativeLayout newView = (RelativeLayout) flowersLayout.getChildAt(c);
            if (newView.getVisibility() != View.GONE) {
                fadeOutFlowerQuick(newView, c);
            }
        }

        // The wrong-answer sound plays twice, 250 ms apart; the second play runs on the timer's
        // thread.
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    soundPlayer.play(soundIds.getInt("quiz_wrong"));
                }
            }, 250);
        }
        // Checks every second, starting after 10 ms, on the UI thread; every check hides all the
        // flowers outright.
        final Timer t2 = new Timer();
        t2.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // appearWrong is set while a placed letter is still flying: BeeFlightListener
                        // clears a letter's flag when it lands. Once none is in flight, the
                        // repeating timer cancels itself and stopAllTimers reveals the word.
                        boolean appearWrong = false;
                        for (int c = 0; c < letterCount; c++) {
                            if (letterCorrectFlags.get(c)) {
                                appearWrong = true;
                                break;
                            }
                        }
                        for (int c = 0; c < letterCount; c++) {
                            final RelativeLayout newView = (RelativeLayout) flowersLayout.getChildAt(c);
                            newView.setVisibility(View.GONE);
                        }
                        if (!appearWrong) {
                            t2.cancel();
                            stopAllTimers();
                        }

                    }
                });
            }
        }, 10, 1000);
    }

    /**
     * Handle flower letter tap event with validation and feedback
     * @param tappedFlowerLayout Container view of the tapped flower
     * @param tappedFlower TextView element that was tapped
     * @param tappedHexagonId Position of the flower
     */
    public final void onLetterTapped(final View tappedFlowerLayout, final TextView tappedFlower, final int tappedHexagonId) {

        // Taps are ignored while input is disabled.
        if (!inputEnabled) {
            return;
        }

        // A tap is correct when the flower's letter equals the word's character at letterIndex;
        // the comparison is case-sensitive, and both sides come from the same lowercased word. The
        // bounds and empty-text checks keep charAt from throwing.
        if (currentWord.length() > letterIndex
                && tappedFlower.getText().length() > 0
                && currentWord.charAt(letterIndex) == tappedFlower.getText().charAt(0)) {
            // tapped correct letter
            letterCorrectFlags.set(letterIndex, true);
            // A disabled view no longer gets its touch listener called, so this flower cannot be
            // taken twice, even by further move events of the same touch.
            tappedFlower.setEnabled(false);
            animateLetterFly(tappedFlowerLayout, tappedFlower, letterIndex + 1);

            playCorrectSound();
            // Before the last letter, letterIndex moves on at once and past any spaces: for "ice
            // cream", after 'e' at 2 it goes to 3, a space, then 4. After the last letter the step
            // waits 700 ms on a timer thread and brings letterIndex to wordLength, the completion
            // test of checkNextQuestion.
            if (letterIndex < wordLength - 1) {
                letterIndex++;

                // skip spaces
                for (int i = letterIndex; i < wordLength; i++) {
                    if (String.valueOf(currentWord.charAt(i)).equalsIgnoreCase(" ")) {
                        letterIndex++;
                    } else {
                        break;
                    }
                }
            } else {
                final Timer t1 = new Timer();
                t1.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        letterIndex++;
                        // skip spaces
                        for (int i = letterIndex; i < wordLength; i++) {
                            if (String.valueOf(currentWord.charAt(i)).equalsIgnoreCase(" ")) {
                                letterIndex++;
                            } else {
                                break;
                            }
                        }
                    }
                }, 700);
            }
            // Because the last letter's step is delayed, this still sees an index inside the word
            // and pulses its last hexagon.
            pulseCurrentLetter();
        } else {
            // Only the first wrong tap of a word costs its coins; every wrong tap wobbles the
            // flower and plays the sound.
            if (firstAttempt) {
                failedCoins += getEquivalentCoins();
                firstAttempt = false;
            }
            tappedFlowerLayout.startAnimation(AnimationUtils.loadAnimation(JumbleBeeNative.this, R.anim.wobble));
            playIncorrectSound();
        }

        // Any tap, right or wrong, records that the user has played, so the tutorial arrow is
        // stopped and is not shown in later games.
        setNewUserPreference();
        firstTimeFlag = getNewUserPreference();
        yellowArrow.clearAnimation();
        yellowArrow.setVisibility(View.GONE);
    }

    /**
     * Animate bee flying to target hexagon and placing the letter
     */
    public final void animateLetterFly(final View flowerLayout, final TextView tappedFlower, final int newPosition) {
        // newPosition is one-based; index selects both the bee and the hexagon, positions 1 to 7
        // in the first row and 8 to 14 in the second.
        final int index = newPosition - 1;
        beeViews.get(index).setVisibility(View.VISIBLE);
        flowersLayout.measure(0, 0);

        final CharSequence character = tappedFlower.getText();
        TextView hexagon;
        if (newPosition <= 7) {
            hexagon = (TextView) hexagonLayer1.getChildAt(index);
        } else {
            hexagon = (TextView) hexagonLayer2.getChildAt(index - 7);
        }
        int[] location = {0, 0};
        hexagon.getLocationOnScreen(location);
        // Both legs are measured from the bee's own position: first to 30 dp right of and 50 dp
        // above the tapped flower's corner, then to the hexagon's screen location less the hexagon
        // rows' Y.
        final float currentXfromhive = flowerLayout.getX() + flowersLayout.getX() - beeViews.get(index).getX() + 30 * density;
        final float destinationx = location[0] - beeViews.get(index).getX();
        final float currentYfromhive = flowerLayout.getY() + flowersLayout.getY() - beeViews.get(index).getY() - 50 * density;
        final float destinationy = location[1] - beeViews.get(index).getY() - hexagonLayers.getY();

        final TextView finalHexagon = hexagon;
        // Only the 200 ms leg to the flower starts here; BeeFlightListener receives both legs'
        // offsets, the letter and the target hexagon.
        TranslateAnimation beeAnim = new TranslateAnimation(0, currentXfromhive, 0, currentYfromhive);
        beeAnim.setStartOffset(0);
        beeAnim.setDuration(200);
        beeAnim.setFillAfter(true);
        beeAnim.setInterpolator(new LinearInterpolator());
        beeViews.get(index).startAnimation(beeAnim);
        beeAnim.setAnimationListener(new BeeFlightListener(this, currentXfromhive, destinationx, currentYfromhive, destinationy, newPosition, flowerLayout, location, character, tappedFlower, finalHexagon));
    }

    /**
     * Progress to next question after delay once the word is complete
     */
    public final void checkNextQuestion() {
        // Input is re-enabled on every call.
        inputEnabled = true;
        // A word is scored only when letterIndex has reached wordLength and the question is still
        // active; clearing questionActive first means a later call cannot score it again.
        if (letterIndex == wordLength && questionActive) {
            questionActive = false;

            // A word with no wrong taps earns the lesson's per-word coins with the award
            // animation, or 1 in practice, and is recorded as correct; otherwise it is recorded as
            // incorrect.
            if (firstAttempt) {
                if (practiceMode == 0) {
                    earnedCoins += getEquivalentCoins();
                    coinsAnimation.ShowAwardPoint();
                } else {
                    earnedCoins++;
                }
                recordWordResult(currentWord, true);
            } else {
                recordWordResult(currentWord, false);
            }

            playTTS(currentWord);

            // Cancelling the timeout keeps it from running runBeeFlyAway on a finished word, since
            // timerRunning stays true here.
            try {
                tickTimer.cancel();
            } catch (Exception e) {
            }
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
            }
            try {
                blinkTimer.cancel();
                blinkTimer = null;
            } catch (Exception e) {
            }
            try {
                timerAnim.pause();
            } catch (Exception e) {
            }
            // The time bar is hidden and its colour reset from the blink colours, and the flowers
            // are hidden.
            questionTimerLayout.clearAnimation();
            questionTimerLayout.setVisibility(View.GONE);
            questionTimerLayout.setBackgroundResource(R.color.black_22);
            for (int c = 0; c < letterCount; c++) {
                RelativeLayout newView = (RelativeLayout) flowersLayout.getChildAt(c);
                newView.setVisibility(View.GONE);
            }

            // The next question loads 2 s later, on the UI thread.
            Timer t3 = new Timer();
            t3.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            questionIndex++;
                            loadQuestion();
                        }
                    });
                }
            }, 2000);
        } else {
            // While the word is unfinished, a new check is scheduled after 2.5 s, but only while
            // timerRunning is false and the question is still active.
            if (!timerRunning && questionActive) {
                Timer t1 = new Timer();
                t1.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CALogUtility.i("WordList", "4. checkForNextQuestion called");
                                checkNextQuestion();
                            }
                        });
                    }
                }, 2500);
            }
        }
    }

    /**
     * Stop the question timers and reveal the complete word in the hexagons
     */
    public final void stopAllTimers() {
        // Reached after a timeout; the word is recorded as incorrect first.
        recordWordResult(currentWord, false);
        try {
            tickTimer.cancel();
        } catch (Exception e) {
        }
        try {
            timeoutTimer.cancel();
            timeoutTimer = null;
        } catch (Exception e) {
        }
        try {
            blinkTimer.cancel();
            blinkTimer = null;
        } catch (Exception e) {
        }
        try {
            timerAnim.pause();
            timerAnim.cancel();
        } catch (Exception e) {
        }
        questionTimerLayout.clearAnimation();
        questionTimerLayout.setVisibility(View.GONE);
        questionTimerLayout.setBackgroundResource(R.color.black_22);

        // Disabling the flowers stops their touch listener, so no letter can be placed while the
        // answer is shown.
        for (int c = 0; c < letterCount; c++) {
            RelativeLayout newView = (RelativeLayout) flowersLayout.getChildAt(c);
            TextView flower = (TextView) newView.getChildAt(1);
            flower.setEnabled(false);
        }

        try {
            // Every character, spaces included, is written into its slot on a green hexagon in red
            // text; slot 8 onward is in the second row.
            for (int c = 0; c < wordPairs.get(questionIndex).get(0).length(); c++) {
                TextView correctHexagon;
                if (c < 7) {
                    correctHexagon = (TextView) hexagonLayer1.getChildAt(c);
                } else {
                    correctHexagon = (TextView) hexagonLayer2.getChildAt(c - 7);
                }
                correctHexagon.setBackgroundResource(R.drawable.hexagon_green);
                correctHexagon.setText(wordPairs.get(questionIndex).get(0).charAt(c) + "");
                correctHexagon.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            }
            // A revealed word adds its coins to failedCoins, unless a wrong tap already did.
            if (firstAttempt)
                failedCoins += getEquivalentCoins();

            // 2 s later the next question loads; if any step above throws, the catch moves on at
            // once instead.
            Timer t3 = new Timer();
            t3.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            questionIndex++;
                            loadQuestion();
                        }
                    });
                }
            }, 2000);
        } catch (Exception e) {
            questionIndex++;
            loadQuestion();
        }


    }

    /**
     * Common words, lowercased, filled in onCreate; recordWordResult skips them.
     */
    public ArrayList<String> commonWordList;
    /**
     * Word to result string, "word_correct" or "word_incorrect"; a later result for the same word
     * replaces the earlier one.
     */
    public HashMap<String, String> wordStatuses;
    /**
     * Splits the word into parts and stores b as the result for each kept part; does nothing while
     * wordStatuses is still null, before onCreate creates it.
     */
    public final void recordWordResult(String currentWord, boolean b) {
        if(wordStatuses == null){
            return;
        }
        try {
            // \\W+ splits on anything but ASCII letters, digits and underscore, so "ice-cream"
            // gives "ice" and "cream", and only "cream" is kept; without the
            // UNICODE_CHARACTER_CLASS flag a non-ASCII letter also splits a word. A leading
            // separator yields an empty first part, which the length rule skips.
            String[] words = currentWord.toLowerCase(Locale.US).trim().split("\\W+");
            if (words != null && words.length > 0) {
                for (String word : words) {
                    CALogUtility.i("WordList", word + " = " + b);
                    word = word.toLowerCase(Locale.US).trim();
                    // A word of 3 characters or fewer, or a common word, is skipped; the words
                    // after it in the same phrase are still recorded.
                    if (word.length() <= 3) {        // don't take word length <= 3 char
                        continue;
                    }
                    if (commonWordList != null && commonWordList.contains(word)) {  //don't take common words
                        continue;
                    }
                    wordStatuses.put(word, b ? "word_correct" : "word_incorrect");
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Highlight current hexagon letter that needs to be selected next with pulsing animation
     */
    public final void pulseCurrentLetter() {

        // highlight current letter to select
        View pulseHexagon;
        // Hexagons 0 to 6 are in the first row, 7 and up in the second.
        if (letterIndex < 7) {
            pulseHexagon = (TextView) hexagonLayer1.getChildAt(letterIndex);
        } else {
            pulseHexagon = (TextView) hexagonLayer2.getChildAt(letterIndex - 7);
        }
        try {
            pulseHexagon.clearAnimation();
        } catch (Exception e) {
        }
        // The pulse restarts on the current hexagon; then the previous hexagon's pulse is cleared,
        // in the first row for indexes 1 to 6 and in the second row for indexes 8 and up.
        final Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
        pulse.setDuration(500);
        pulseHexagon.startAnimation(pulse);

        // stop animation of the previous letter
        if (letterIndex > 0 && letterIndex < 7) {
            ((TextView) hexagonLayer1.getChildAt(letterIndex - 1)).clearAnimation();
        } else if (letterIndex > 7) {
            ((TextView) hexagonLayer2.getChildAt(letterIndex - 7 - 1)).clearAnimation();
        }
    }

    /**
     * Click listener for flowers; taps are handled by the touch listener
     */
    public View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // empty
        }
    };

    /**
     * Treat touching down on or moving over a flower as a tap on its letter
     */
    public View.OnTouchListener letterTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The touched view is matched against the flowers among the first wordLength children;
            // c is its one-based position.
            for (int c = 1; c <= wordLength; c++) {
                final RelativeLayout flowerLayout = (RelativeLayout) flowersLayout.getChildAt(c - 1);
                final TextView flower = (TextView) flowerLayout.getChildAt(1);
                if (view == flower) {
                    // ACTION_DOWN is consumed so the rest of the gesture comes here; later
                    // ACTION_MOVE events go to the same flower and count as taps again. For a
                    // wrong flower that repeats the wobble and sound, though its coins are charged
                    // once.
                    if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                        onLetterTapped(flowerLayout, flower, c);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Start countdown timer for the current question with visual feedback
     */
    public final void startQuestionTimer() {
        // The countdown grows with the word: letterCount seconds plus 2 s, with the warning in the
        // last 2 s. Five letters give 7000 ms, blinking from 5000 ms.
        warningTime = letterCount * 1000 + 2000;
        questionDuration = warningTime;
        warningTime = questionDuration - 2000;

        // The time bar moves down one full screen height in pixels over the whole countdown.
        float timerEndY = screenHeightDp * density;
        timerAnim = new TranslateAnim(0, 0, 0, timerEndY);
        timerAnim.setStartOffset(0);
        timerAnim.setDuration(questionDuration);
        timerAnim.setFillAfter(true);
        timerAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                questionTimerLayout.clearAnimation();
                questionTimerLayout.setVisibility(View.GONE);
            }
        });
        questionTimerLayout.setBackgroundResource(R.color.black_22);
        questionTimerLayout.setVisibility(View.VISIBLE);
        questionTimerLayout.startAnimation(timerAnim);

        // elapsedMs restarts at 0 each question, so the timeout is scheduled for the full
        // questionDuration.
        elapsedMs = 0;
        timerRunning = true;
        if (questionDuration - elapsedMs >= 0) {
            timeoutTimer = new Timer();
            final Timer timerTask2 = timeoutTimer;
            timerTask2.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The timeout acts only if timerRunning is still true; it then
                            // disables every flower, ends the question and starts runBeeFlyAway.
                            if (timerRunning) {
                                timerRunning = false;
                                for (int c = 1; c <= letterCount; c++) {
                                    RelativeLayout flowerTextLayout = (RelativeLayout) flowersLayout.getChildAt(c - 1);
                                    TextView flower = (TextView) flowerTextLayout.getChildAt(1);
                                    flower.setEnabled(false);
                                }
                                questionActive = false;
                                runBeeFlyAway();
                            }
                        }
                    });
                }
            }, questionDuration - elapsedMs);
        }

        // timer to keep track of time
        tickTimer = new Timer();
        // Adds 50 to elapsedMs every 50 ms on the timer's thread.
        tickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedMs += 50;
            }
        }, 0, 50);

        // timer to show remaining 2 second warning
        blinkTimer = new Timer();
        // Blinking starts at warningTime and toggles the bar between two colours every 100 ms.
        int fixedDelay = (warningTime - elapsedMs >= 0) ? (warningTime - elapsedMs) : 0;
        blinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // cancel() does not remove runnables already posted to the UI thread, so
                        // each checks blinkTimer, which checkNextQuestion and stopAllTimers set to
                        // null, before changing colour.
                        if (blinkTimer != null) {
                            if (blinkState == 0) {
                                questionTimerLayout.setBackgroundColor(Color.parseColor("#4D000000"));
                                blinkState = 1;
                            } else {
                                questionTimerLayout.setBackgroundColor(Color.parseColor("#66FE5C57"));
                                blinkState = 0;
                            }
                        }
                    }
                });
            }
        }, fixedDelay, 100);
    }

    // ================================================================
    //  NEW USER PREFERENCE (tutorial arrow)
    // ================================================================

    /**
     * Read whether the user has already tapped a flower
     */
    public int getNewUserPreference() {
        // 0 until setNewUserPreference has stored 1.
        return Preferences.get(getApplicationContext(), "JUMBLE_BEE_FIRST_TIME_FLAG", 0);
    }

    /**
     * Remember that the user has tapped a flower
     */
    public void setNewUserPreference() {
        Preferences.put(getApplicationContext(), "JUMBLE_BEE_FIRST_TIME_FLAG", 1);
    }

    /**
     * Launch the next task, or close the game when there is none
     */
    public void playNextChallenge() {
        // Organization 0 just closes the game; runOnUiThread lets this run from any thread.
        if(organization == 0){
            runOnUiThread(new Runnable() {
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            });
        } else {
            Intent intent;
            Bundle bundleNext = new Bundle();

            // Courses count lessons under the default course id, advanced courses under their own
            // course id.
            Defaults defaults = Defaults.getInstance(this);
            int totalTask;
            if(!CAAdvancedCourses.isAdvanceCourse(organization)) {
                totalTask = Lesson.getNumberOfLessons(defaults.courseId, organization);
            } else {
                totalTask = Lesson.getNumberOfLessons(CAAdvancedCourses.getCourseId(organization), organization);
            }

            int taskType;
            ArrayList<LevelTask> tasks = LevelTask.get(null, organization, taskNumber);
            int i = 0;
            // Finds this lesson's jumblebee task if another task follows it; otherwise the loop
            // ends with i equal to tasks.size(), also for an empty list or a jumblebee that comes
            // last. Types [quiz, jumblebee, video] give i = 1 and the video task next.
            for(i = 0; i < tasks.size(); i++){
                if(i < tasks.size() - 1 && tasks.get(i).type.equals("jumblebee")){
                    break;
                }

            }
            if(i < tasks.size() - 1) {
                taskType = LevelTask.getTaskType(tasks.get(i + 1).type, tasks.get(i + 1).org);
                bundleNext.putInt("TASK_TYPE", taskType);
            } else {
                // With no later task in this lesson and no later lesson, the game just closes;
                // otherwise the type comes from the next lesson's tasks.
                if(totalTask <= taskNumber){
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    return;
                }
                ArrayList<LevelTask> nextTasks = LevelTask.get(null, organization, taskNumber + 1);
                taskType = LevelTask.getNextTaskType("jumblebee", nextTasks);
                bundleNext.putInt("TASK_TYPE", taskType);
            }

            // TaskLauncher receives TASK_TYPE, TASK_NUMBER and organization, and this activity
            // closes with a forward transition.
            intent = new Intent(this, TaskLauncher.class);

            // TASK_NUMBER stays on this lesson when its next task follows in it, else it is the
            // next lesson's.
            bundleNext.putInt("TASK_NUMBER", i < tasks.size() - 1 ? taskNumber : taskNumber + 1);
            bundleNext.putInt("organization", organization);
            intent.putExtras(bundleNext);

            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Restart the game from the beginning
     */
    public final void restartActivity() {
        Intent intent = new Intent(this, JumbleBeeNative.class);
        // Practice games omit TASK_NUMBER, so the new instance enters practice mode again.
        // organization is passed on, so a lesson restarts in its own course.
        if (practiceMode == 0)
            intent.putExtra("TASK_NUMBER", taskNumber);
        intent.putExtra("organization", organization);
        // The new instance is started before this one finishes; finish() also schedules the exit
        // ad.
        startActivity(intent);
        finish();
    }

    /**
     * Mark the task as completed
     */
    public void saveTaskCompletion() {
        CALogUtility.d("UPCT", "40: " + getLastHighestScore() + " ; " + earnedCoins);
        // Update User completed Task.
        CALogUtility.d("UPCT", "41");
        // Only lessons numbered above 0 are marked.
        if (taskNumber > 0) {

            DailyTask dailyTask = new DailyTask(this, Defaults.getInstance(this));
            // Task ids: "T-" plus the number for organization 0 and for advanced courses, which
            // also pass their course's languages; other courses prefix the organization, so 12 and
            // task 5 give "12T-5".
            if (organization == 0 || CAAdvancedCourses.isAdvanceCourse(organization)) {
                if(CAAdvancedCourses.isAdvanceCourse(organization)) {
                    int courseId = CAAdvancedCourses.getCourseId(organization);
                    dailyTask.updateCompletedTask(CAAdvancedCourses.getFromLanguage(courseId),
                            CAAdvancedCourses.getToLanguage(courseId),
                            CAAdvancedCourses.getFromLanguageId(courseId),
                            CAAdvancedCourses.getToLanguageId(courseId),
                            "T-" + taskNumber);
                } else {
                    dailyTask.updateCompletedTask("T-" + taskNumber);
                }
            } else
                dailyTask.updateCompletedTask(organization + "T-" + taskNumber);
        }
    }

    /**
     * Log the game-finished analytics events
     */
    @JavascriptInterface
    public void sendJumbleBeeCompletedEvent() {
        // Sends the completed event with the task number and the stored email and first name, then
        // the Firebase and app-event versions; the funnel event is added only when the
        // FRESH_INSTALLS_NEW_LANG_NEW preference is true.
        CAAnalyticsUtility.sendEvent("Games", "JumbleBee completed", "number=" + taskNumber + "&mail=" + Preferences.get(getApplicationContext(), "USER_EMAIL", "") + "&name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""), taskNumber);

        // ========== Firebase Analytics: Finished ==========
        try {
            if (analytics != null) {
                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("id", String.valueOf(taskNumber));
                firebaseBundle.putString("org", String.valueOf(organization));
                analytics.logEvent("JumblebeeFinished", firebaseBundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Preferences.get(this, "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
            String email = UserEarning.getUserId(this);
            try {
                CAAnalyticsUtility.addFunnelEvents(this, email, "JumblebeeFinished", "Yes" + "," + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            CAAnalyticsUtility.startServiceForAnalyticsEvents(this);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("levelNumber", taskNumber);
        CAUtility.appEventsLogger("JumbleBee_finished", bundle);
    }

    /**
     * Log the game-started analytics events
     */
    public void sendJumbleBeeStartedEvent() {
        // Runs when play is pressed, from runStartIntro, separately from the Firebase
        // JumblebeeStarted event logged in onCreate.
        CAAnalyticsUtility.sendEvent("Games", "JumbleBee started", "number=" + taskNumber + "&mail=" + Preferences.get(getApplicationContext(), "USER_EMAIL", "") + "&name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""), taskNumber);

        if (Preferences.get(this, "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
            String email = UserEarning.getUserId(this);
            try {
                CAAnalyticsUtility.addFunnelEvents(this, email, "JumblebeeStarted", "Yes" + "," + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            CAAnalyticsUtility.startServiceForAnalyticsEvents(this);
        }
    }

    /**
     * Parse the word/meaning pairs of the lesson or of the user's practice data
     */
    public void setTacoWords() {
        // Lessons read SpellathonWords from the lesson JSON; practice uses the user's raw data.
        if (tacoObject != null) {
            try {
                spellathonWords = tacoObject.getString("SpellathonWords");
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        } else {
            spellathonWords = userTacoData;
        }
        // process spellathon words
        wordPairs = new ArrayList<ArrayList<String>>();
        // '^' is escaped because split takes a regex. Items pair up as word and meaning; length /
        // 2 drops an unpaired last item. "ice cream^dessert^bee^insect" gives two pairs.
        String[] wordSplit = spellathonWords.split("\\^");
        for (int c = 0; c < wordSplit.length / 2; c++) {
            // conditions
            int actualWordLength = wordSplit[c * 2].trim().length();
            int numberOfLetters = wordSplit[c * 2].trim().replaceAll("[ ]", "").length();
            // Words are skipped when over 14 characters, over 10 letters or with over 10 spaces,
            // keeping them within the 14 hexagon slots and 10 flowers.
            if (actualWordLength > 14 || numberOfLetters > 10 || actualWordLength - numberOfLetters > 10) {
                continue;
            }
            ArrayList<String> itemPair = new ArrayList<String>();
            // Both parts are trimmed and lowercased with Locale.US; the list is then shuffled, so
            // both the order and which 10 pairs are played vary per game.
            itemPair.add(wordSplit[c * 2].trim().toLowerCase(Locale.US));
            itemPair.add(wordSplit[c * 2 + 1].trim().toLowerCase(Locale.US));
            wordPairs.add(itemPair);
        }

        // shuffle word pairs
        Collections.shuffle(wordPairs);
    }

    /**
     * Save results, then slide in the end strip and set up its buttons
     */
    @Override
    public void showEndPopup() {
        // Lesson games save completion and score before the strip appears, so the popup text is
        // set first.
        if (practiceMode == 0) {
            saveTaskCompletion();
            checkScoreToUpdate();
        }
        try {
            // Asks listeners to refresh lesson lists; any Throwable here is only logged in debug
            // mode.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("ACTION_REFRESH_LIST").putExtra("EXTRA_ORG", 0));
            LessonDetails.refresh();
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
        }

        // popupHeight is applied only when positive.
        if (popupHeight > 0) {
            taskEndStrip.getLayoutParams().height = (int) popupHeight;
            taskEndStrip.requestLayout();
        }
        // The strip starts its own Y minus the screen height in pixels away, so Y 200 on a 1280 px
        // screen gives -1080, above its place, and moves into place in 300 ms with overshoot.
        float animStartDistance = taskEndStrip.getY() - (screenHeightDp * density);
        Animation slideUpAnimation = new TranslateAnimation(0, 0, animStartDistance, 0);
        slideUpAnimation.setStartOffset(0);
        slideUpAnimation.setDuration(300);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(slideUpAnimation);
        taskEndStrip.setVisibility(View.VISIBLE);
        slideUpAnimation.setAnimationListener(new EndStripAnimationListener(this));

        // The end buttons get their listeners here: homework closes the game, play again restarts,
        // and the next button calls playNextChallenge.
        homeworkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CAMixPanel.track("Main Screen: HomeWork Tab", "", "");
                finish();
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartActivity();
            }
        });


        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNextChallenge();
            }
        });
    }
    /**
     * Pays a homework task's bonus once, when its score reaches passingPercent. Unlike onCreate,
     * the entry match here checks only taskType and taskNumber, not organization.
     */
    public void updateHomeWorkScore(){
        String currentUserEmailId = UserEarning.getUserId(this);
        DatabaseInterface db = new DatabaseInterface(this);
        //getting current score
        int currentScore = getEarnedCoins();
        // At least 1, so a round with no playable words does not divide by zero.
        int totalScore = Math.max(currentScore+getFailedToEarnedCoins(), 1);
        //accessing homework json from prefs.
        String homeworkJson = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        // The default "[]" is not a JSON object, so with no saved homework the constructor throws
        // and the catch skips everything.
        try {
            JSONObject dailyHomework = new JSONObject(homeworkJson);
            String homeworkId = dailyHomework.getString("HomeWorkId");//passed along with the bonus coins
            JSONArray taskArray = dailyHomework.getJSONArray("HW");
            for(int j = 0; j < taskArray.length(); j++){
                int homeworkContentType = Integer.valueOf(taskArray.getJSONObject(j).getString("taskType"));
                if(homeworkContentType == 2 && taskNumber == taskArray.getJSONObject(j).getInt("taskNumber")){
                    // Entries already completed pay nothing.
                    if(taskArray.getJSONObject(j).getBoolean("taskCompleted") == false ){
                        // For example 6 earned and 4 missed give 60; with passingPercent 50 the
                        // task passes.
                        int userScoreInPercent = (currentScore * 100)/totalScore;
                        if(userScoreInPercent >= passingPercent){
                            // With a positive bonus, the running DAILY_HOMEWORK_BONUS_EARNED total
                            // grows by it, the coins are credited under the bonus key (with the
                            // organization for courses, the homework id otherwise), and the entry
                            // is saved as completed so the bonus is not paid again. A passing task
                            // with no bonus sets bonusCoins to 0 and stays not completed.
                            if(taskArray.getJSONObject(j).getInt("bonusCoins")>0){
                                CALogUtility.d("JumbleBee", "Inside if");
                                bonusCoins = taskArray.getJSONObject(j).getInt("bonusCoins");
                                String updatedScore =  (Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                CALogUtility.d("updatedScore", "tyty" + updatedScore);
                                CALogUtility.d("updatedScore", "uuiuityty" + taskArray.getJSONObject(j).getInt("bonusCoins"));
                                int overAllScore = (Integer.valueOf(updatedScore) + taskArray.getJSONObject(j).getInt("bonusCoins"));
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(overAllScore));
                                // credit the bonus coins
                                if (organization != 0) {
                                    db.updateUserCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B_BONUS, taskNumber, taskArray.getJSONObject(j).getInt("bonusCoins"), organization +"");
                                } else {
                                    db.updateUserCoins(currentUserEmailId, UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_BONUS, taskNumber, taskArray.getJSONObject(j).getInt("bonusCoins"), homeworkId);
                                }
                                //updating Homework taskCompleted - true.
                                dailyHomework.getJSONArray("HW").getJSONObject(j).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", dailyHomework.toString());
                            } else {
                                CALogUtility.d("JumbleBee", "Iside else");
                                bonusCoins = 0;
                            }
                            CALogUtility.d("JumbleBee", "Bous Cons are" + bonusCoins);
                        }
                    }
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
