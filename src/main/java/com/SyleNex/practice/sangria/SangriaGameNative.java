package com.SyleNex.practice.sangria;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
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
import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.GlassCutoutView;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.BrandedGamesDB;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.practice.GamesList;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.entity.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.b2b.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SangriaGameNative extends CoinsAnimationActivity {

    /**
     * Remote folder for branded skins; downloadAssets appends brandFolder, with spaces written as
     * %20, and ".zip" to it to form the download address.
     */
    public static final String BASE_PATH = "https://s3.amazonaws.com/language-practice/English-App/Sangria/";
    /**
     * Folder under getFilesDir() that holds branded skins. The downloaded <brandFolder>.zip lands
     * here and is unpacked into a <brandFolder>/ subfolder. The game reads its glass, block,
     * blockEaten, broken, bottle and logo PNG files from that subfolder.
     */
    public static final String SAVE_PATH = "/Sangria/";

    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Name of the active branded skin. When it is empty the plain glass-and-biscuit game runs, and
     * each place that differs between the two skins tests brandFolder.equalsIgnoreCase("").
     * onCreate sets it only when a branded game is inside its date range and its glass.png is
     * already on disk.
     */
    public String brandFolder = "";
    /**
     * Database row of the branded game for this level, or null. When it is not null, finishGame
     * bumps its local daily, weekly and overall counters, whether or not the skin itself was
     * applied.
     */
    public BrandedGamesDB brandedGame = null;
    /**
     * Branded settings parsed from brandedGame.data. It stays an empty object for the plain game,
     * so every has() check on it is false there. Values are read as strings and parsed into
     * floats, ints or colours where they are used.
     */
    public JSONObject brandConfig = new JSONObject();
    public GlassCutoutView glassCutout1, glassCutout2;
    public RelativeLayout startScreenLayout, gameScreenLayout, liquid1Layout, liquid2Layout, adLayout, brokenBiscuitLayout;
    public RelativeLayout questionLayout, answerLayout, teaGlassLayout, kettleLayout, exitPopupLayout, endPopUpLayout;
    public LinearLayout optionsLayout, dropsLayout, ovalTopLayout, taskEndStrip, teaInGlassLayout, teaInGlass1Layout, redBgLayout;
    public TextView questionText, questionInAnswerText, answerInAnswerText, startScoreText, dismissPopupText;
    public TextView endPopupText;
    public Button playButton, tryAgainButton, optionButton1, optionButton2, continueButton, quitStartAgainButton, quitExitButton, playNextChallengeButton, backToHomeworkButton;
    public Button playAgainButton;
    public ImageView kettleImage, yellowArrow, brandLogo, glassOuterDesign1, glassOuterDesign2, sadMonster, biscuitPiece1, biscuitPiece2, biscuitPiece3, biscuitPiece4, biscuitPiece5;
    public ImageView newGlassCutout1, newGlassCutout2, newBrokenBlock, newLiquid1, newLiquid2;

    /**
     * Screen size in dp, found by dividing the pixel size by density; every layout and animation
     * offset multiplies back by density to get pixels.
     */
    public float screenHeightDp = 0;
    public float screenWidthDp = 0;
    /**
     * Pixels per dp from the display metrics; at density 2, 360 dp span 720 px.
     */
    public float density = 0;
    /**
     * Height of the blue end strip as it was when its slide-up finished. It is 0 until
     * showEndPopup has run once; after that, a later call restores this height before sliding the
     * strip in again.
     */
    public float taskEndStripHeight = 0;

    /**
     * Score of this run. A lesson adds getEquivalentCoins() per correct answer and a practice game
     * adds 1. startLiquidAnim divides it by getEquivalentCoins() to count correct answers.
     */
    public int earnedCoins = 0;
    /**
     * Coins missed in this run: onIncorrect and a timeout each add getEquivalentCoins(). Earned
     * plus failed coins is the pass-rate denominator in the end popup and in updateHomeWorkScore.
     */
    public int failedCoins = 0;
    /**
     * Copy of the SANGRIA_YELLOW_ARROW_FLAG preference. It is 0 until the player has answered once
     * in any run, and that is the only case in which startGame shows the hint arrow.
     */
    public int yellowArrowFlag = 0;
    /**
     * Lesson number from the TASK_NUMBER extra. It stays -1 when the extra is absent, which is the
     * practice game. Code below treats values above 0 as lessons.
     */
    public int taskNumber = -1;
    /**
     * Number of words loaded by setUserWords; a run asks at most min(wordCount, 10) questions, and
     * showStartScore bases the best possible score on the same bound.
     */
    public int wordCount = 10;
    /**
     * Index into words of the next question to show. showQuestion increments it after filling the
     * buttons and calls finishGame once it reaches wordCount or 10.
     */
    public int questionIndex = 0;
    /**
     * Which button, 1 or 2, holds the right answer for the current question; showQuestion sets it
     * and checkAnswer and the hint arrow read it.
     */
    public int correctOption = 0;
    /**
     * Milliseconds the liquid takes to drain for the current question. It is recomputed at each
     * drain start and is used with dropProgress to find how far the liquid has fallen.
     */
    public int animationDuration = 7500;
    /**
     * Approximate milliseconds since the current drain started. A Timer adds 10 every 10 ms on its
     * own thread, and the UI thread reads it to place the liquid.
     */
    public int dropProgress = 0;
    public boolean soundOn = true;
    public boolean isHomeworkGame = false;
    /**
     * Whether the matching daily homework entry was already marked complete when the activity
     * opened; the end popup shows the bonus row only when it was not.
     */
    public boolean taskCompleted = false;
    /**
     * Homework bonus granted in this run; updateHomeWorkScore sets it and the end popup shows it.
     */
    public int bonusCoins = 0 ;
    /**
     * Pass mark, in percent of coins earned over coins earned plus missed, taken from the matching
     * homework entry; it stays 0 when the run is not homework.
     */
    public int passingPercent;
    public boolean isLastSangriaLevel = false;
    /**
     * Pixels by which the branded glass image, once scaled to screen width, is taller than the
     * screen; set in loadBrandAssets and negative when the image is shorter.
     */
    public int liquidOffset = 0;
    /**
     * Height in pixels of the branded glass image after scaling to screen width. loadBrandAssets
     * sets it, and layoutOptionButtons uses it to raise the options by the bottom cutout.
     */
    public int glassHeight = 0;

    //0 = Lesson
    //1 = Practice Game
    public int gameType;
    /**
     * Organisation id from the intent, 0 when absent. Non-zero values choose the B2B or
     * advanced-course score keys and the "next unit" button text.
     */
    public int organization;


    public CASoundPlayer soundPlayer;
    /**
     * Maps sound names to the ids returned by soundPlayer.load in initSounds.
     */
    public Bundle soundIds;
    public MediaPlayer backgroundPlayer;
    /**
     * Animator that narrows or widens the oval liquid surface; it is replaced at each plain-game
     * drain and each plain-game correct answer.
     */
    public ValueAnimator liquidAnimator;
    /**
     * Timer that advances dropProgress during a drain; each new drain cancels the previous one
     * before making its own.
     */
    public Timer animationTimer;
    public Handler handler;
    /**
     * Most recent translate animation of the liquid; startYellowArrowAnimation pauses it while the
     * hint arrow shows.
     */
    public TranslateAnim liquidAnim;
    public CoinsAnimation coinsAnimation;

    /**
     * Best earlier score for this task, read from the database in onCreate; showStartScore and
     * getScoreFeedback treat -1 as having no earlier score.
     */
    public int lastHighestCoins;

    /**
     * Lesson words from the local database. It is null for a practice game, and a lesson with no
     * data closes in onCreate.
     */
    public JSONObject localSangriaData;
    public JSONArray words;
    /**
     * Practice word list of the user for this organisation, used when no lesson data is loaded.
     */
    public JSONArray userSangriaData;

    /**
     * Shuffles the array in place and returns the same instance. JSONArray.put at an existing
     * index replaces the value there, so each pass swaps slot i with a random slot j from 0 to i.
     * For three elements, i=2 draws j from 0-2, i=1 from 0-1, and i=0 always swaps slot 0 with
     * itself.
     */
    public static JSONArray shuffleJsonArray (JSONArray array) throws JSONException
    {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--)
        {
            int j = rnd.nextInt(i + 1);
            // Simple swap
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }

        return array;
    }

    /**
     * On the start screen Back leaves the game with a slide-out transition. During play it only
     * toggles the exit popup, so a second Back hides the popup again and the game keeps running
     * underneath.
     */
    @Override
    public void onBackPressed() {
        if(startScreenLayout.getVisibility() == View.VISIBLE){
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return;
        }
        if(exitPopupLayout.getVisibility() == View.VISIBLE){
            exitPopupLayout.setVisibility(View.GONE);
        }else{
            exitPopupLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadNewBannerAd() {
    }

    /**
     * Restarts the ambience loop when background sound is allowed and no player is playing.
     * startBackgroundSound calls the blocking MediaPlayer.prepare, so it runs on a new worker
     * thread rather than the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(soundOn) {
            if (backgroundPlayer == null || (backgroundPlayer != null && !backgroundPlayer.isPlaying())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startBackgroundSound();
                    }
                }).start();
            }
        }
    }

    /**
     * Releases the ambience player only while it is playing. A player that stopBackgroundSound has
     * paused is kept, and onDestroy releases it.
     */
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
     * Frees the effect sound player, the ambience player and the drop Timer, tears down
     * CoinsAnimation and removes the crash-report keys that onCreate added. Errors while stopping
     * the player are printed only in debug mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(soundPlayer != null)
            soundPlayer.release();
        try
        {
            if(backgroundPlayer != null)
            {
                backgroundPlayer.stop();
                backgroundPlayer.release();
                backgroundPlayer = null;
            }
            if(animationTimer != null) {
                animationTimer.cancel();
                animationTimer = null;
            }

        }catch (Throwable e)
        {
            if(CAUtility.isDebugModeOn)
            {
                e.printStackTrace();
            }
        }
        if (coinsAnimation != null) {
            coinsAnimation.onDestroy();
        }
        // onCreate put these two keys so crash reports carry the game kind and lesson; removing
        // them stops them from being attached to reports from later screens.
        ACRA.getErrorReporter().removeCustomData("Game");
        ACRA.getErrorReporter().removeCustomData("Lesson");

        if(animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
    }

    /**
     * Finishes first, then shows an interstitial ad 300 ms later on the main looper. The placement
     * depends on whether the user is in their first day, their first week or later, and matches
     * the placement that onCreate passed to initializeAd.
     */
    @Override
    public void finish() {
        super.finish();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
                boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());
                if(isADayZeroUser) {
                    AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
                } else if(isAWeekZeroUser){
                    AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
                } else {
                    AdsSingletonClass.showAD(getApplicationContext(), "interstitial_cuttingchai_exit");
                }
            }
        }, 300);
        CALogUtility.d("SANGADS", "onFinish");
    }

    @Override
    public int getEarnedCoins(){
        return earnedCoins;
    }

    /**
     * Coin value of one question in this lesson, taken from CoinsUtility with the key "Lesson" and
     * taskNumber. onCorrect adds it per right answer in a lesson, and onIncorrect and a timeout
     * add it to failedCoins.
     */
    public int getEquivalentCoins() {
        int equivalentCoins ;
        equivalentCoins = CoinsUtility.getEquivalentCoins(this, new String[] {"Lesson", String.valueOf(taskNumber)}, true);
        return equivalentCoins;
    }

    @Override
    public int getBonusCoins() {
        return bonusCoins;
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
     * Ends a run once the questions run out. It saves the branded game's bumped local play
     * counters, shows the end popup and pauses the ambience, ignoring any exception from the
     * pause.
     */
    public final void finishGame(){

        if(brandedGame != null){
            brandedGame.localDaily++;
            brandedGame.localWeekly++;
            brandedGame.localOveral++;
            BrandedGamesDB.update(null, brandedGame);
        }

        showEndPopup();

        try
        {
            stopBackgroundSound();
        } catch (Exception e)
        {
        }
    }

    /**
     * Starts a fresh copy of this activity with the same intent, and so the same extras, then
     * finishes this one; all run state starts over in the new instance's onCreate.
     */
    public final void restartGame(){
        startActivity(getIntent());
        finish();
        CALogUtility.d("SANGADS", "finish 5");
    }

    /**
     * The spin-out leaves a filled-after alpha of 0 on a button; clearing the animations makes
     * both buttons visible again before the next question.
     */
    public final void clearOptionAnimations(){
        optionButton1.clearAnimation();
        optionButton2.clearAnimation();
    }

    /**
     * Runs once the glass has grown into place. It logs the start, shows the first question and, 3
     * s later, shows the hint arrow if the player has never answered. The Timer fires on its own
     * thread, so the arrow is posted to the UI thread; this Timer is a local one, separate from
     * the animationTimer field.
     */
    public final void startGame(){
        sendSangriaStartedEvent();
        showQuestion();

        Timer animationTimer = new Timer();
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the Timer fires, so an answer within the first 3
                        // s, which makes checkAnswer set the preference to 1, keeps the arrow
                        // hidden.
                        if(yellowArrowFlag == 0)
                            startYellowArrowAnimation();
                    }
                });
            }
        }, 3000);
    }

    /**
     * Starts the drain for the plain glass. Both liquid layers slide down over animationDuration,
     * the oval surface narrows and the drop Timer starts counting. When the drain ends without an
     * answer, nextQuestionNoDelay scores a miss.
     */
    public final void startLiquidAnim(){
        animationDuration = 7500;
        // In a lesson, earnedCoins / getEquivalentCoins() is the number of correct answers, so
        // each one cuts 300 ms from the drain: after 5 correct answers 7500 - 1500 = 6000 ms.
        // getEquivalentCoins() is a divisor here and must not return 0.
        animationDuration -= (300 * earnedCoins / getEquivalentCoins()); //Earned Coins has already been equivalentCoins multiplier.
        // Floor of 2500 ms; with 300 ms per correct answer it would be reached only after 17
        // correct answers.
        if(animationDuration < 2500){
            animationDuration = 2500;
        }

        String currentWord = questionText.getText().toString() + optionButton1.getText().toString() + optionButton2.getText().toString();
        // Spaces and the characters ? ' ! : ; , . are removed before counting, so only the
        // remaining characters of question and options lengthen the drain.
        currentWord = currentWord.replaceAll("[\\s?'!:;,.]", "");
        int currentWordLength = currentWord.length();
        // Text longer than 30 characters stretches the drain in proportion: 45 characters turn
        // 6000 ms into 6000 * 45 / 30 = 9000 ms. Multiplying before dividing keeps the integer
        // result from being cut to 6000.
        if(currentWordLength > 30){
            CASystemLog.logPrintln("devlog "+currentWord+"/ "+currentWordLength);
            CALogUtility.d("Tes2", "length"+ currentWordLength+"Word"+currentWord);
            animationDuration *= currentWordLength;
            animationDuration /= 30;
        }

        liquid1Layout.clearAnimation();
        liquid2Layout.clearAnimation();

        AnimationSet animationSet = new AnimationSet(true);
        // Slides the liquid down by the screen height less 120 dp, in pixels: 640 dp at density 2
        // gives (640 - 120) * 2 = 1040 px.
        liquidAnim = new TranslateAnim(0 ,0,0, (screenHeightDp - 120) * density);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new LinearInterpolator());
        liquid1Layout.setAnimation(animationSet);
        // Only the first layer's set carries this listener, so a timeout calls nextQuestionNoDelay
        // once even though both layers animate.
        animationSet.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextQuestionNoDelay();
            }
        });
        animationSet.start();

        // The second layer gets its own set built on the same TranslateAnim, so both layers move
        // by the same distance over the same duration.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new LinearInterpolator());
        liquid2Layout.setAnimation(animationSet);
        animationSet.start();

        //Adjust Glass Layout
        ovalTopLayout.clearAnimation();
        // Resets the oval to the full screen width and 100 dp high before the animator below takes
        // it over.
        RelativeLayout.LayoutParams ovalLayoutParams = (RelativeLayout.LayoutParams) ovalTopLayout.getLayoutParams();
        ovalLayoutParams.width = (int) (screenWidthDp * density);
        ovalLayoutParams.height = (int) (100 * density);
        ovalTopLayout.setLayoutParams(ovalLayoutParams);

        // Narrows the liquid surface from 100% to 65% of the screen width over the drain. Height
        // follows width at 120 dp per full screen width: with 360 dp at density 2, width goes from
        // 720 to 468 px and height from 240 to 156 px.
        liquidAnimator = ValueAnimator.ofInt((int)(screenWidthDp * density), (int)(screenWidthDp * .65 * density));
        liquidAnimator.setDuration(animationDuration);
        liquidAnimator.setStartDelay(0);
        liquidAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                int height = (int) (density * 120 * width / (screenWidthDp * density));
                ovalTopLayout.getLayoutParams().width = width;
                ovalTopLayout.getLayoutParams().height = height;
                ovalTopLayout.requestLayout();

                RelativeLayout.LayoutParams dropLayoutParams = (RelativeLayout.LayoutParams) teaInGlassLayout.getLayoutParams();
                // The liquid body starts 50/120 of the oval's height below its top so it stays
                // joined to the surface: an oval 240 px high gives a 100 px margin.
                dropLayoutParams.topMargin = ( 50 * height) / 120;
                teaInGlassLayout.setLayoutParams(dropLayoutParams);
                dropLayoutParams = (RelativeLayout.LayoutParams) teaInGlass1Layout.getLayoutParams();
                dropLayoutParams.topMargin = ( 50 * height) / 120;
                teaInGlass1Layout.setLayoutParams(dropLayoutParams);
            }
        });
        liquidAnimator.start();

        //Adjust drops
        dropProgress = 0;
        if(animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
        animationTimer = new Timer();
        // Adds 10 every 10 ms, so dropProgress tracks elapsed milliseconds approximately. With
        // fixed-delay scheduling a late run is not made up, so under load the value falls behind
        // real time.
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dropProgress += 10;
            }
        }, 0, 10);
    }

    /**
     * Branded form of startLiquidAnim. It uses the same duration rule but moves the image liquid
     * layers, leaves the oval surface alone and stops short of the glass's bottom cutout.
     */
    public final void startLiquidAnimWithCutout(){
        animationDuration = 7500;
        animationDuration -= (300 * earnedCoins / getEquivalentCoins()); //Earned Coins has already been equivalentCoins multiplier.
        if(animationDuration < 2500){
            animationDuration = 2500;
        }

        String currentWord = questionText.getText().toString() + optionButton1.getText().toString() + optionButton2.getText().toString();
        currentWord = currentWord.replaceAll("[\\s?'!:;,.]", "");
        int currentWordLength = currentWord.length();
        if(currentWordLength > 30){
            CASystemLog.logPrintln("devlog "+currentWord+"/ "+currentWordLength);
            CALogUtility.d("Tes2", "length"+ currentWordLength+"Word"+currentWord);
            animationDuration *= currentWordLength;
            animationDuration /= 30;
        }

        newLiquid1.clearAnimation();
        newLiquid2.clearAnimation();

        // bottom_cutout_percentage is a share of the screen height. A missing key leaves it at 0,
        // so the liquid falls the full height.
        float bottomCutoutPercent = 0;
        try {
            bottomCutoutPercent = Float.parseFloat(brandConfig.getString("bottom_cutout_percentage"));
        } catch (JSONException ignored) {
        }

        AnimationSet animationSet = new AnimationSet(true);
        // Fall distance is the screen height in pixels less the cutout share: 1280 px with a 20%
        // cutout gives 1280 - 256 = 1024 px.
        liquidAnim = new TranslateAnim(0 ,0,0, (screenHeightDp) * density - (screenHeightDp) * density * (bottomCutoutPercent / 100));
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new LinearInterpolator());
        newLiquid1.setAnimation(animationSet);
        animationSet.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                nextQuestionNoDelay();
            }
        });
        animationSet.start();

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(animationDuration);
        animationSet.setInterpolator(new LinearInterpolator());
        newLiquid2.setAnimation(animationSet);
        animationSet.start();

        //Adjust drops
        dropProgress = 0;
        if(animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
        animationTimer = new Timer();
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dropProgress += 10;
            }
        }, 0, 10);
    }

    /**
     * Runs when a drain reaches its end. Passing false makes showNextQuestion finish the rest of
     * the drain in 0 ms before the answer screen.
     */
    public final void nextQuestionNoDelay() {
        // Time ran out: the question's coins count as missed, as a wrong tap's do.
        failedCoins += getEquivalentCoins();
        showNextQuestion(false);
    }

    /**
     * Spins and fades out the wrong option after a correct pick, leaving the right one in place.
     * The loop makes three passes and only ever picks the button that is not correctOption.
     * optionLayout keeps its value between passes: for correctOption 1, pass 1 picks nothing, and
     * passes 2 and 3 both start the spin on optionButton2.
     */
    public final void animateOptionSpinOut(){

        int controlLoopIndex = 1;
        View optionLayout;

        for(optionLayout = null; controlLoopIndex <= 3; controlLoopIndex++){
            if(controlLoopIndex == 1 && controlLoopIndex != correctOption){
                optionLayout = optionButton1;
            }else if(controlLoopIndex == 2 && controlLoopIndex != correctOption){
                optionLayout = optionButton2;
            }

            if(optionLayout != null){
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(0);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(new LinearInterpolator());
                // Rotates about the button's centre in its own pixels. The filled-after alpha of 0
                // keeps the button hidden until clearOptionAnimations runs.
                animationSet.addAnimation(new RotateAnimation(0.0f, 360.0f, optionLayout.getWidth() / 2, optionLayout.getHeight() / 2));
                animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                optionLayout.startAnimation(animationSet);
            }
        }
    }

    /**
     * Ends a question that got no correct answer. It stops the drop counter and hint arrow, shows
     * branded feedback, drains the rest of the liquid and then switches to the answer screen.
     * backgroundAnimEnd is true after a wrong pick, giving a visible 500 ms drain; a timeout
     * passes false, so the drain takes 0 ms.
     */
    public final void showNextQuestion(boolean backgroundAnimEnd){

        // The try covers the case where no drop Timer exists yet.
        try {
            animationTimer.cancel();
        }catch (Exception e){

        }
        yellowArrow.clearAnimation();
        yellowArrow.setVisibility(View.GONE);

        int duration = 0;
        if(backgroundAnimEnd){
            duration = 500;
        }

        if(!brandFolder.equalsIgnoreCase("")){
            try {
                // feedback_array holds messages separated by "##". One is picked with equal
                // chance, since Math.random() * length truncates to 0 .. length - 1. A missing key
                // only prints the exception.
                String[] feedbacks = brandConfig.getString("feedback_array").split("##");
                int i = (int) (Math.random() * feedbacks.length + 0);
                TextView feedback = findViewById(R.id.brandFeedBack);
                feedback.setText(feedbacks[i]);
                feedback.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Current liquid offset from the elapsed share of the drain. 640 dp at density 2 with
        // dropProgress 3000 of 7500 ms gives 1280 * 3000 / 7500 = 512 px; the drain then goes on
        // from there to the full screen height.
        float offsetY = (screenHeightDp) * density  * dropProgress / animationDuration;
        AnimationSet animationSet = new AnimationSet(true);
        liquidAnim = new TranslateAnim(0 ,0,offsetY, (screenHeightDp) * density);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(duration);

        if(brandFolder.equalsIgnoreCase(""))
            liquid1Layout.setAnimation(animationSet);
        else
            newLiquid1.setAnimation(animationSet);

        // When this drain ends, the question screen gives way to the answer screen; the continue
        // button leaves it and calls showQuestion.
        animationSet.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                // Switch to the answer screen and slide in the question and its answer
                questionLayout.setVisibility(View.GONE);

                answerLayout.setVisibility(View.VISIBLE);
                // After 100 ms the question drops in from half a screen above its own position,
                // overshooting slightly.
                Animation animation1 = new TranslateAnimation(0, 0, questionInAnswerText.getY() - (screenHeightDp) * density / 2, 0);
                animation1.setStartOffset(100);
                animation1.setDuration(500);
                animation1.setFillAfter(true);
                animation1.setInterpolator(new OvershootInterpolator());
                questionInAnswerText.startAnimation(animation1);
                questionInAnswerText.setVisibility(View.VISIBLE);

                // The answer slides in sideways from an X offset of its Y position less half the
                // screen width, with the same timing and overshoot.
                animation1 = new TranslateAnimation(answerInAnswerText.getY() - (screenWidthDp) * density / 2, 0, 0, 0);
                animation1.setStartOffset(100);
                animation1.setDuration(500);
                animation1.setFillAfter(true);
                animation1.setInterpolator(new OvershootInterpolator());
                answerInAnswerText.startAnimation(animation1);
                answerInAnswerText.setVisibility(View.VISIBLE);
            }
        });
        animationSet.start();

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(duration);
        if(brandFolder.equalsIgnoreCase(""))
            liquid2Layout.setAnimation(animationSet);
        else
            newLiquid2.setAnimation(animationSet);
        animationSet.start();

    }

    /**
     * Shows the end of a run. Lessons first record completion and best score; analytics and a
     * refresh broadcast follow. Then the blue strip slides up, grows to full screen after a second
     * and gives way to the score table and buttons. Homework runs wait one more second and add a
     * pass or fail message.
     */
    @Override
    public void showEndPopup() {

        // Only lessons (gameType 0) write task completion and scores; checkScoreToUpdate also
        // fills endPopupText with the coins-won and feedback lines.
        if(gameType == 0) {
            saveTaskCompletion();
            checkScoreToUpdate();
        }
        sendSangriaCompletedEvent();

        try
        {
            // Tells listeners in this app to refresh their lists and refreshes LessonDetails. Any
            // failure is printed in debug mode only and does not stop the popup.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent intent2 = new Intent("ACTION_REFRESH_LIST");
            intent2.putExtra("EXTRA_ORG",0);
            manager.sendBroadcast(intent2);
            LessonDetails.refresh();
        } catch (Throwable e)
        {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        Animation slideUpAnimation;
        // On a repeat call the strip first gets back the height it had at the end of the earlier
        // slide-up.
        if(taskEndStripHeight > 0 ){
            taskEndStrip.getLayoutParams().height = (int) taskEndStripHeight;
            taskEndStrip.requestLayout();
        }
        // Slides the strip up into place from a full screen height below it, in 300 ms with an
        // overshoot.
        slideUpAnimation = new TranslateAnimation(0, 0, taskEndStrip.getY() - (screenHeightDp) * density, 0);
        slideUpAnimation.setStartOffset(0);
        slideUpAnimation.setDuration(300);
        slideUpAnimation.setFillAfter(true);

        slideUpAnimation.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(slideUpAnimation);
        taskEndStrip.setVisibility(View.VISIBLE);

        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                coinsAnimation.playTransitionSound();

                // Stored before the strip grows, so a later call restores the height from before
                // the growth.
                taskEndStripHeight = taskEndStrip.getHeight();
                // Grows the strip from its current height to the full screen height in 300 ms,
                // after a 1000 ms pause.
                ValueAnimator taskEndStripHeightAnimator = ValueAnimator.ofInt(taskEndStrip.getHeight() , (int)(screenHeightDp * density));
                taskEndStripHeightAnimator.setDuration(300);
                taskEndStripHeightAnimator.setStartDelay(1000);
                taskEndStripHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int height = (Integer) animation.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = height;
                        taskEndStrip.requestLayout();
                    }
                });
                taskEndStripHeightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        int earnedCoins = getEarnedCoins();
                        // Pass-rate denominator: coins earned plus coins missed, at least 1 so
                        // that a run with neither does not divide by zero.
                        int max = Math.max(getFailedToEarnedCoins() + earnedCoins, 1);
                        if (isHomeworkGame) {
                            CALogUtility.d("Sangria", "IsHomeWork");

                            // Homework runs wait one more second before the popup; this Handler is
                            // created inside an animator listener on the UI thread, so it posts
                            // there.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    taskEndStrip.clearAnimation();
                                    taskEndStrip.setVisibility(View.GONE);
                                    // Lessons show the coin stack and score table; practice runs
                                    // show the monster image with the win message and hide the
                                    // coin stack.
                                    if (gameType == 0) {
                                        coinsAnimation.showCoinStack(0);
                                        coinsAnimation.showEndScoreTable();
                                        CALogUtility.d("Sangria", "if condition" + bonusCoins);

                                    } else {
                                        sadMonster.setImageResource(R.drawable.jelly_monster_2);
                                        sadMonster.setVisibility(View.VISIBLE);

                                        RelativeLayout coinStack = (RelativeLayout) findViewById(R.id.coinStackNewScreen);
                                        coinStack.setVisibility(View.GONE);
                                        CALogUtility.d("Sangria", "else condition" + bonusCoins);
                                        endPopupText.setText(getString(R.string.sangriaWinMessage));
                                    }
                                    coinsAnimation.showEndPopUpText(endPopupText);
                                    coinsAnimation.showEndPopUpBackToHomeWorkButton(backToHomeworkButton);
                                    coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);

                                    // Pass check in whole percent: 6 coins earned and 4 missed
                                    // give 6 * 100 / 10 = 60, which fails a 70% pass mark and
                                    // offers a replay with a failure message.
                                    if ((earnedCoins * 100 / max) < passingPercent) {
                                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                                        endPopupText.setText("You didn't pass the homework");
                                    } else {
                                        // The bonus row appears only when the homework entry was
                                        // not already complete at the start.
                                        if (!taskCompleted) {
                                            LinearLayout linearLayout = findViewById(R.id.bonusTableRow);
                                            linearLayout.setVisibility(View.VISIBLE);
                                            TextView bonus_score = findViewById(R.id.bonus_score);
                                            bonus_score.setText(bonusCoins + " Coins");
                                        }

                                        // On a pass the text shows CoinsAnimation's improved score
                                        // with the bonus included, formatted in the US locale.
                                        endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));

                                    }

                                    endPopUpLayout.setVisibility(View.VISIBLE);
                                }
                            }, 1000);
                        } else {
                            // Non-homework runs show the popup at once, with both the replay and
                            // the next-challenge buttons.
                            taskEndStrip.clearAnimation();
                            taskEndStrip.setVisibility(View.GONE);
                            if (gameType == 0) {
                                coinsAnimation.showCoinStack(0);
                                coinsAnimation.showEndScoreTable();
                            } else {
                                sadMonster.setImageResource(R.drawable.jelly_monster_2);
                                sadMonster.setVisibility(View.VISIBLE);

                                RelativeLayout coinStack = (RelativeLayout) findViewById(R.id.coinStackNewScreen);
                                coinStack.setVisibility(View.GONE);
                                endPopupText.setText(getString(R.string.sangriaWinMessage));
                            }
                            coinsAnimation.showEndPopUpText(endPopupText);
                            coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                            coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                            endPopUpLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                taskEndStripHeightAnimator.start();
            }
        });
        // Both buttons are disabled here while their click listeners are attached; this method
        // does not enable them again.
        playAgainButton.setEnabled(false);
        playNextChallengeButton.setEnabled(false);
        backToHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAMixPanel.track("Main Screen: HomeWork Tab", "", "");
                CALogUtility.d("SANGADS", "finish 3");
                finish();

            }
        });
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
            }
        });
        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 is passed as the current task's type, so the next task is the one after
                // the first type-1 entry of this unit.
                openNextChallenge(SangriaGameNative.this , organization , taskNumber , 1);
            }
        });
    }


    /**
     * Opens the task after the current one. Within unit taskNumber it finds the first task whose
     * type equals taskType and takes the next task's type. If that task is last, it moves to the
     * first task of the next unit. When taskNumber is no lesson's (a practice game's -1) or not
     * below the unit count, it just closes. If no task matches taskType, nextTaskType stays 0.
     */
    public static void openNextChallenge(Activity context, int organization, int taskNumber , int taskType){
        if (context != null) {
            // Defaults supplies the standard course id; advanced courses use the course id of
            // their organisation.
            Defaults defaults = Defaults.getInstance(context);
            DailyTask dt = new DailyTask(context);
            int nextTaskType = 0;
            ArrayList<LevelTask> levelTasks;

            int numberOfUnits = 0;
            // numberOfUnits is the lesson count of the active course. taskNumber must be a lesson
            // below that count for a next task to be looked up.
            if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                numberOfUnits = Lesson.getNumberOfLessons(CAAdvancedCourses.getCourseId(organization), organization);
            } else {
                numberOfUnits = Lesson.getNumberOfLessons(defaults.courseId, organization);
            }
            if (taskNumber > 0 && numberOfUnits > taskNumber) {
                levelTasks = LevelTask.get(null, organization, taskNumber);
                Task tasks[] = dt.getLevel(taskNumber , organization , levelTasks).getTasks();
                int i = 0;
                // Walks the unit's tasks up to the first one of taskType and takes the type of the
                // entry after it; the break leaves the loop after that first match.
                while (i < tasks.length) {
                    if (taskType != tasks[i].getTaskType()) {
                        i++;
                        continue;
                    }
                    i++;
                    if (i < tasks.length) {
                        nextTaskType = tasks[i].getTaskType();
                    } else {
                        // Current task is the last of this unit, move to the first task of the next unit
                        taskNumber = taskNumber + 1;
                        levelTasks = LevelTask.get(null, organization, taskNumber);
                        for(int j = 0; j < levelTasks.size() ; j++) {
                            LevelTask kk = levelTasks.get(j);
                            CALogUtility.d("TaskWIP", "kk is : " + kk.toString());
                        }
                        // Loads the next unit's tasks; the loops around this line only log the
                        // entries.
                        tasks = dt.getLevel(taskNumber, organization, levelTasks).getTasks();
                        CALogUtility.d("TaskWIP", "tasksNext len :" + tasks.length);
                        for (int j = 0; j < levelTasks.size(); j++) {
                            Task th = tasks[j];
                            CALogUtility.d("WIP", "th is : " + th);
                            if (th != null) {
                                CALogUtility.d("WIP", "th is : " + th.toString());
                            } else {
                                CALogUtility.d("WIP", "null ha ");
                            }
                        }
                        CALogUtility.d("TaskWIP", "tasksNext length is : " + tasks[0].getTaskName());
                        nextTaskType = tasks[0].getTaskType();
                    }
                    // In an organisation other than 0, a next task of type 3 is launched as type
                    // 12 instead.
                    if (nextTaskType == 3 && organization != 0) {
                        nextTaskType = 12;
                    }
                    break;
                }

                CALogUtility.d("TaskWIP", "nextTaskType: " + nextTaskType + " nextTaskumber: " + taskNumber);
                // TaskLauncher receives the type, the task number (one higher when the next unit
                // was reached) and the organisation; this screen then finishes with a forward
                // slide.
                Bundle mBundle = new Bundle();
                mBundle.putInt("TASK_TYPE", nextTaskType);
                mBundle.putInt("TASK_NUMBER", taskNumber);
                mBundle.putInt("organization", organization);
                Intent nextGame = new Intent(context, TaskLauncher.class);
                nextGame.putExtras(mBundle);
                context.startActivity(nextGame);
                context.finish();
                context.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                context.finish();
                context.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            CALogUtility.d("SANGADS", "finish 4");
        }
    }

    /**
     * Opens the task that follows this unit's sangria entry. A practice game, whose taskNumber is
     * not above 0, goes back to the games list instead.
     */
    public void playNextChallenge() {
        if (taskNumber > 0) {
            Defaults.getInstance(this);
            DailyTask dt = new DailyTask(getApplicationContext());
            ArrayList<LevelTask> levelTasks = LevelTask.get(null, organization, taskNumber);
            Task tasks[] = dt.getLevel(taskNumber, organization, levelTasks).getTasks();
            Bundle bundle = new Bundle();
            if (tasks.length > 2) {
                if (CAUtility.isConversationGame(taskNumber, organization)) {
                    bundle.putInt("TASK_TYPE", 3);
                    bundle.putInt("TASK_NUMBER", taskNumber);
                } else {
                    bundle.putInt("TASK_TYPE", 2);
                    bundle.putInt("TASK_NUMBER", taskNumber);
                }
            } else {
                int nextTaskNumber = taskNumber + 1;
                LevelTask nextLevelTask = LevelTask.get(null, organization, nextTaskNumber).get(0);
                bundle.putInt("TASK_NUMBER", nextTaskNumber);
                if (nextLevelTask.type.equals("lesson")) {
                    CALogUtility.d("1qw", "lesson TRue ");
                    bundle.putInt("TASK_TYPE", 0);
                } else if (nextLevelTask.type.equals("audio")) {
                    bundle.putInt("TASK_TYPE", 9);
                } else if (nextLevelTask.type.equals("video")) {
                    bundle.putInt("TASK_TYPE", 8);
                } else if (nextLevelTask.type.equals("sangria")) {
                    bundle.putInt("TASK_TYPE", 1);
                } else if (nextLevelTask.type.equals("conversation")) {
                    bundle.putInt("TASK_TYPE", 12);
                } else if (nextLevelTask.type.equals("flip")) {
                    bundle.putInt("TASK_TYPE", 10);
                } else if (nextLevelTask.type.equals("succint")) {
                    bundle.putInt("TASK_TYPE", 13);
                } else if (nextLevelTask.type.equals("pronunciation")) {
                    bundle.putInt("TASK_TYPE", 14);
                } else if (nextLevelTask.type.equals("ebook")) {
                    bundle.putInt("TASK_TYPE", 32);
                } else if (nextLevelTask.type.equals("chatbot")) {
                    bundle.putInt("TASK_TYPE", 43);
                }
            }
            bundle.putInt("organization", organization);

            // Find the sangria task of this unit and launch the task after it
            ArrayList<LevelTask> currentLevelTasks = LevelTask.get(null, organization, taskNumber);
            int i = 0;
            // Stops at the first sangria entry that is not the unit's last entry. For types
            // [lesson, sangria, video] it stops at index 1 and launches the video. For [lesson,
            // sangria] it runs to 2, so no next task exists.
            while (i < currentLevelTasks.size() && (i >= currentLevelTasks.size() - 1 || !currentLevelTasks.get(i).type.equals("sangria"))) {
                i++;
            }
            // When no sangria entry has an entry after it, the screen closes with a backward
            // slide.
            if (i >= currentLevelTasks.size() - 1) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                return;
            }
            int nextIndex = i + 1;
            // The launched type belongs to the entry right after the sangria one, converted by
            // LevelTask.getTaskType using that entry's org.
            bundle.putInt("TASK_TYPE", LevelTask.getTaskType(currentLevelTasks.get(nextIndex).type, currentLevelTasks.get(nextIndex).org));
            bundle.putInt("TASK_NUMBER", taskNumber);
            bundle.putInt("organization", organization);
            Intent intent = new Intent(this, TaskLauncher.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            // Practice run: back to the games list, clearing any activities above it.
            Intent intent = new Intent(this, GamesList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            CALogUtility.d("SANGADS", "finish 2");
        }
    }

    /**
     * Sets up a run. It reads screen metrics and intent extras, decides between a lesson with an
     * optional branded skin and a practice game, and loads the words and the best earlier score.
     * It then binds the views, detects homework, and prepares sounds, the glass and the click
     * handlers. A lesson with no local word data closes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sangria_game_native);

        handler = new Handler();

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // dp sizes are pixels divided by density: 1080 px at density 2.625 is about 411 dp wide.
        density  = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        localSangriaData = null;
        DatabaseInterface db = new DatabaseInterface(SangriaGameNative.this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            CAUtility.printBundle(extras, "Stag5");
        if (extras != null && extras.containsKey("organization")) {
            organization = extras.getInt("organization", 0);
        }

        // Only a TASK_NUMBER above 0 loads lesson words and looks for a branded skin; a missing
        // extra makes this a practice game.
        if (extras != null && extras.containsKey("TASK_NUMBER")) {
            taskNumber = extras.getInt("TASK_NUMBER");
            if (taskNumber > 0) {
                brandedGame = BrandedGamesDB.getBrandedGAmeForLevel(null , ""+taskNumber, 1);

                if(brandedGame != null){
                    CALogUtility.d("BrandedGames", "Iff Inside SAngria " + brandedGame.toString());
                    // The branded game is active when today's date in GMT, written as a yyyyMMdd
                    // integer, lies between startDate and endDate inclusive. Such integers sort
                    // like the dates they spell, because year, month and day come in falling order
                    // of weight.
                    int startDate = Integer.valueOf(brandedGame.startDate);
                    int endDate = Integer.valueOf(brandedGame.endDate);
                    long currTimeMillis = System.currentTimeMillis();
                    DateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    mDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String dwnlLastTime = mDateFormat.format(new Timestamp(currTimeMillis));

                    int currTimeInt = Integer.valueOf(dwnlLastTime);

                    CALogUtility.d("BrandedGames", "currTimeInt " + currTimeInt + " ; " + startDate + " ; endDate " + endDate);

                    if(currTimeInt >= startDate && currTimeInt <= endDate){
                        CALogUtility.d("BrandedGames", "iff satisfied ");
                        // The skin is used only when its glass.png is already unpacked; otherwise
                        // brandFolder stays empty and the plain game runs.
                        File checkGlass = new File(getFilesDir() + SAVE_PATH + brandedGame.fileName + "/glass.png");
                        if(checkGlass.exists()) {
                            CALogUtility.d("BrandedGames", "Seconf iff satisfied ");
                            brandFolder = brandedGame.fileName;
                            String data = brandedGame.data;
                            try {
                                // A malformed config is only printed: brandConfig stays the empty
                                // object while brandFolder is already set.
                                brandConfig = new JSONObject(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CALogUtility.d("BrandedGames", "second iff Not satisfied ");
                        }
                    }else{
                        CALogUtility.d("BrandedGames", "Not satisfied ");
                    }
                }else{
                    CALogUtility.d("BrandedGames", "Elsed ");
                }

                gameType = 0;
                localSangriaData = db.getLocalLessonSangriaData(taskNumber , organization);

                CALogUtility.d("Stag5", "mSang "+localSangriaData);

                // A lesson without local words cannot run, so the activity closes before any view
                // is bound.
                if (localSangriaData == null) {
                    finish();
                    return;
                }
            }

            // Crash reports from here on carry the game kind and lesson number; onDestroy removes
            // both keys.
            ACRA.getErrorReporter().putCustomData("Game", "Task");
            ACRA.getErrorReporter().putCustomData("Lesson", "" + taskNumber);

        } else {

            ACRA.getErrorReporter().putCustomData("Game", "Practice");

            // Practice game: words come from the user's stored practice list for this
            // organisation.
            gameType = 1;
            try {
                userSangriaData = new JSONArray(db.getLocalUserSangriaData(organization));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try
        {
            // Logs a SangriaStarted Firebase event with the task number and organisation; a
            // failure is only printed.
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(taskNumber));
                bundle.putString("org", String.valueOf(organization));
                firebaseAnalytics.logEvent("SangriaStarted", bundle);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        String userId = UserEarning.getUserId(this);
        // The best earlier score is read under a key chosen by course kind. Organisation 0 and
        // advanced courses use PRACTICE_SANGRIA, and other organisations use PRACTICE_SANGRIA_B2B
        // with the organisation id. updateScore writes under the same keys.
        if (organization != 0) {
            if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                lastHighestCoins = db.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA, taskNumber, "" + organization);
            } else {
                lastHighestCoins = db.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B, taskNumber, "" + organization);
            }
        } else {
            lastHighestCoins = db.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA, taskNumber);
        }

        // Views are bound after the early return above, so a closing lesson never touches them.
        startScreenLayout = (RelativeLayout) findViewById(R.id.startScreenLayout);
        playButton = (Button) findViewById(R.id.playButtonInStartPopup);
        tryAgainButton = (Button) findViewById(R.id.tryAgainInStartPopup);
        gameScreenLayout = (RelativeLayout) findViewById(R.id.gameScreenLayout);
        questionLayout = (RelativeLayout) findViewById(R.id.questionLayout);
        answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
        questionInAnswerText = (TextView) findViewById(R.id.questionInAnswerLayout);
        answerInAnswerText = (TextView) findViewById(R.id.answerInAnswerLayout);
        continueButton = (Button) findViewById(R.id.continueInAnswerLayout);
        teaGlassLayout = (RelativeLayout) findViewById(R.id.teaGlassLayout);
        kettleLayout = (RelativeLayout) findViewById(R.id.chaiKettleLayout);
        kettleImage = (ImageView) findViewById(R.id.chaiKettle);
        dropsLayout = (LinearLayout) findViewById(R.id.chaiDrops);
        redBgLayout = (LinearLayout) findViewById(R.id.tempRedBg);
        glassOuterDesign1 = (ImageView) findViewById(R.id.glassOuterDesign1);
        glassOuterDesign2 = (ImageView) findViewById(R.id.glassOuterDesign2);
        liquid1Layout = (RelativeLayout) findViewById(R.id.sangria_Liquid);
        liquid2Layout = (RelativeLayout) findViewById(R.id.sangria_Liquid1);
        ovalTopLayout = (LinearLayout) findViewById(R.id.teaOvalTop);
        teaInGlassLayout = (LinearLayout) findViewById(R.id.teaInGlass);
        teaInGlass1Layout = (LinearLayout) findViewById(R.id.teaInGlass1);
        optionButton1 = (Button) findViewById(R.id.option1);
        optionButton2 = (Button) findViewById(R.id.option2);
        questionText = (TextView) findViewById(R.id.questionText);
        brandLogo = findViewById(R.id.brandLogo);
        yellowArrow = (ImageView) findViewById(R.id.yellowArrow);
        brokenBiscuitLayout = (RelativeLayout) findViewById(R.id.brokenBiscuit);
        biscuitPiece1 = (ImageView) findViewById(R.id.biscuitPcs1);
        biscuitPiece2 = (ImageView) findViewById(R.id.biscuitPcs2);
        biscuitPiece3 = (ImageView) findViewById(R.id.biscuitPcs3);
        biscuitPiece4 = (ImageView) findViewById(R.id.biscuitPcs4);
        biscuitPiece5 = (ImageView) findViewById(R.id.biscuitPcs5);
        glassCutout1 = (GlassCutoutView) findViewById(R.id.GlassCutoutView1);
        glassCutout2 = (GlassCutoutView) findViewById(R.id.GlassCutoutView2);
        newGlassCutout1 = (ImageView) findViewById(R.id.NewGlassCutoutView1);
        newGlassCutout2 = (ImageView) findViewById(R.id.NewGlassCutoutView2);
        newBrokenBlock = (ImageView) findViewById(R.id.newbrokenBlock);
        newLiquid1 = findViewById(R.id.new_sangria_liquid);
        newLiquid2 = findViewById(R.id.new_sangria_liquid1);
        startScoreText = (TextView) findViewById(R.id.startScoreText);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        quitStartAgainButton = (Button) findViewById(R.id.startAgainInQuitPopup);
        quitExitButton = (Button) findViewById(R.id.exitInQuitPopup);
        playNextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);
        backToHomeworkButton = (Button) findViewById(R.id.backtoHomework);
        sadMonster = findViewById(R.id.sadMonster);
        adLayout = (RelativeLayout) findViewById(R.id.adRV);

        loadNewBannerAd();

        // Condensed sans-serif faces, bold for question texts and most buttons; a missing view
        // makes the catch print the error in debug mode only.
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface typeface2 = Typeface.create("sans-serif-condensed", Typeface.BOLD);

        try {
            questionText.setTypeface(typeface2);
            questionInAnswerText.setTypeface(typeface2);

            playButton.setTypeface(typeface);
            continueButton.setTypeface(typeface2);
            quitExitButton.setTypeface(typeface2);

            quitStartAgainButton.setTypeface(typeface2);
            playButton.setTypeface(typeface);
            ((TextView)findViewById(R.id.headingText)).setTypeface(typeface);
            ((TextView)findViewById(R.id.subHeadingText)).setTypeface(typeface);
            ((TextView)findViewById(R.id.brandFeedBack)).setTypeface(typeface);

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        coinsAnimation = new CoinsAnimation(SangriaGameNative.this, this);

        // Lessons scale coin animations by the lesson's coin value; practice games count single
        // coins.
        if(gameType == 0){
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }else{
            coinsAnimation.updateEquivalentCoins(1);
        }

        // A branded run keeps Play disabled and half transparent until its images are applied,
        // either now from disk or after a download on a worker thread.
        if(!brandFolder.equalsIgnoreCase("")){
            playButton.setEnabled(false);
            playButton.setAlpha(0.5f);

            if(hasAssetFile("glass")) {
                loadBrandAssets();
            } else {
                playButton.setText("LOADING...");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAssets();
                    }
                }).start();
            }
        }

        try {
            // DAILY_HOMEWORK is a JSON object whose HW array lists the homework tasks. A missing
            // preference parses as {}, and getJSONArray then throws, so the game is not treated as
            // homework.
            JSONObject dailyTaskJsonObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray dailyTasks = dailyTaskJsonObject.getJSONArray("HW");
            for (int i = 0; i < dailyTasks.length(); i++) {
                int taskType = Integer.valueOf(dailyTasks.getJSONObject(i).getString("taskType"));
                // A daily homework entry makes this a homework game only when it is a task of type
                // 1 for this taskNumber and its organisation matches. A missing organisation
                // counts as 0. The pass percent is that entry's.
                if (taskType == 1 && taskNumber == dailyTasks.getJSONObject(i).getInt("taskNumber")) {
                    if(dailyTasks.getJSONObject(i).optInt("organization", 0) == organization) {
                        isHomeworkGame = true;
                        passingPercent = Integer.valueOf(dailyTasks.getJSONObject(i).getString("passingPercent"));
                    }

                    // taskCompleted is taken from every type-1 entry for this taskNumber, whatever
                    // its organisation, so the last such entry decides it.
                    taskCompleted = dailyTasks.getJSONObject(i).getBoolean("taskCompleted");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        CALogUtility.d("WrapperSangria", "102");
        ArrayList<LevelTask> levelTasks = LevelTask.get(null, organization, taskNumber);
        CALogUtility.d("WrapperSangria" ,"103: "+ (levelTasks));
        int i = 0;
        // Finds the first sangria entry among this unit's tasks; isLastSangriaLevel is true only
        // when there is none.
        while (i < levelTasks.size() && !levelTasks.get(i).type.equals("sangria")) {
            i++;
        }

        CALogUtility.d("WrapperSangria" ,"i is : "+ (i) + " size is : "+levelTasks.size());

        if(i < levelTasks.size()) {
            isLastSangriaLevel = false;
        }else {
            isLastSangriaLevel = true;
        }

        // The continue button on the answer screen pulses, with each pulse set to 500 ms.
        Animation pulse = AnimationUtils.loadAnimation(this, R.anim.pulse);
        pulse.setDuration(500);
        continueButton.startAnimation(pulse);

        // setUserWords must run before showStartScore, which reads wordCount for the best possible
        // score.
        yellowArrowFlag = getYellowArrowPreference();
        checkSoundSettings();
        setUserWords();

        if(gameType == 0){
            showStartScore();
        }

        initSounds();
        setupGlassLayout();
        setupClickListeners();
        scaleForTablet();

        CALogUtility.d("SANGADS", "oncreate");
        // Prepares the same ad placement that finish later shows, chosen by whether the user is in
        // their first day, first week or later.
        boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());
        if(isADayZeroUser) {
            AdsSingletonClass.initializeAd(getApplicationContext(), "day0_unit_other", "cuttingchai");
        } else if(isAWeekZeroUser){
            AdsSingletonClass.initializeAd(getApplicationContext(), "week0_unit_other", "cuttingchai");
        } else {
            AdsSingletonClass.initializeAd(getApplicationContext(), "interstitial_cuttingchai_exit", "cuttingchai");
        }

        // Logs Sangria_started with the level number through the app events logger, then reports
        // the screen name; a failure there prints in debug mode only.
        Bundle bundleLog = new Bundle();
        bundleLog.putInt("levelNumber", taskNumber);
        CAUtility.appEventsLogger("Sangria_started", bundleLog);

        try {
            Defaults defaults = Defaults.getInstance(this);
            CAAnalyticsUtility.sendScreenName(this, "SangriaGameNative - " + taskNumber + " - " + defaults.fromLanguage);
        } catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Writes the start-screen line comparing the best possible score with the earlier best.
     */
    public final void showStartScore() {
        int maxCoinsToEarn = 0;
        int equivalentCoins = getEquivalentCoins();
        // At most 10 questions are asked, so the best possible score is min(wordCount, 10) times
        // the coin value: 8 words at 5 coins give 40.
        if(wordCount > 10){
            maxCoinsToEarn = 10 * equivalentCoins;
        } else {
            maxCoinsToEarn = wordCount * equivalentCoins;
        }

        int lastHighestCoins = getLastHighestEarnedCoins();
        String score = "";
        int difference = maxCoinsToEarn - lastHighestCoins;

        // The smaller value is above -1 only when an earlier score exists. If the earlier best is
        // at least the maximum, the "max" text is shown. Otherwise the text names the maximum, the
        // earlier best and the gap, for example 40, 25 and 15.
        if(Math.min(maxCoinsToEarn, lastHighestCoins) > -1){
            if(Math.min(maxCoinsToEarn, lastHighestCoins) == maxCoinsToEarn){
                score = getString(R.string.coins_game_last_score_max);
                score = String.format(Locale.US, score, maxCoinsToEarn);
            } else {
                score = getString(R.string.coins_game_last_score_any);
                score = String.format(Locale.US, score, maxCoinsToEarn, lastHighestCoins, difference);
            }
        } else {
            score = getString(R.string.coins_game_last_score_0);
            score = String.format(Locale.US, score, maxCoinsToEarn);
        }

        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(score);
    }

    /**
     * On tablets only, sets fixed larger sizes for the main buttons and the monster image through
     * CAUtility.setViewHeightWidth.
     */
    public final void scaleForTablet() {
        if(CAUtility.isTablet(this)){
            CAUtility.setViewHeightWidth(this, playButton, 80 * density, 400 * density, 1);
            CAUtility.setViewHeightWidth(this, continueButton, 80 * density, 400 * density, 1);
            CAUtility.setViewHeightWidth(this, playNextChallengeButton, 80 * density, 400 * density, 1);
            CAUtility.setViewHeightWidth(this, playAgainButton, 80 * density, 400 * density, 1);
            CAUtility.setViewHeightWidth(this, sadMonster, 200 * density, 200 * density, (float) 1.5);
        }
    }

    /**
     * Prepares the glass for the start screen. It scales the decorative glass images to the screen
     * and shrinks the liquid glass to 30%. For the plain game it also places the pour drops.
     */
    public final void setupGlassLayout() {

        // measure(0, 0) measures with unspecified size, so the measured heights are the views'
        // natural heights and exist before the first layout pass.
        gameScreenLayout.measure(0, 0);
        liquid1Layout.measure(0, 0);
        liquid2Layout.measure(0, 0);
        teaGlassLayout.measure(0, 0);
        // The glass art scales with the game screen's measured height: 1000 px gives 1000 * 0.395
        // / 132, about 2.99.
        float scale = (float)(gameScreenLayout.getMeasuredHeight() * .395) / (float)132;

        if(CAUtility.isTablet(getApplicationContext())){
            scale = (float)(gameScreenLayout.getMeasuredHeight() * 1.325) / (float)132;
            CAUtility.setViewHeightWidth(getApplicationContext(), yellowArrow, 46 * density, 48 * density, (float) 1.5);
        }

        // A zero-length scale with fill-after applies the size at once and keeps it.
        Animation animation = new ScaleAnimation(1.0f, scale, 1.0f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(0);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        glassOuterDesign1.startAnimation(animation);
        glassOuterDesign2.startAnimation(animation);

        // layoutOptionButtons grows this glass from 0.3 back to full size when play starts.
        teaGlassLayout.setScaleX(.3f);
        teaGlassLayout.setScaleY(.3f);

        if(brandFolder.equalsIgnoreCase("")) {

            RelativeLayout.LayoutParams dropLayoutParams = (RelativeLayout.LayoutParams) dropsLayout.getLayoutParams();
            // The plain drops run from 110 dp below the top down to 35% of the screen height above
            // the bottom.
            dropLayoutParams.topMargin = (int) (110 * density);
            dropLayoutParams.bottomMargin = (int) (screenHeightDp * density * 0.35);
            dropsLayout.setLayoutParams(dropLayoutParams);

        }
    }

    public final void setupClickListeners() {

        if(organization != 0){
            playNextChallengeButton.setText(getString(R.string.take_next_unit));
        } else {
            playNextChallengeButton.setText(getString(R.string.take_next_challenge));
        }

        // Retry after a failed download: Play returns in a disabled state and the download runs
        // again on a worker thread.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStartButton();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadAssets();
                    }
                }).start();
            }
        });

        // Play slides the heading up and the Play button and score text down, then swaps to the
        // game screen and starts the pour.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final RelativeLayout headingLayout =  findViewById(R.id.headingLayout);
                // Ends at the heading's Y less a full screen height, so the heading leaves above
                // the top; the anticipate interpolator pulls it back slightly first.
                Animation slideUpAnimation = new TranslateAnimation(0, 0, 0, headingLayout.getY() - screenHeightDp * density);
                slideUpAnimation.setStartOffset(0);
                slideUpAnimation.setDuration(300);
                slideUpAnimation.setFillAfter(true);

                slideUpAnimation.setInterpolator(new AnticipateInterpolator());

                slideUpAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        headingLayout.clearAnimation();
                        headingLayout.setVisibility(View.GONE);
                    }
                });

                headingLayout.startAnimation(slideUpAnimation);

                slideUpAnimation = new TranslateAnimation(0, 0, 0, screenHeightDp * density - playButton.getY());
                slideUpAnimation.setStartOffset(0);
                slideUpAnimation.setDuration(300);
                slideUpAnimation.setFillAfter(true);

                slideUpAnimation.setInterpolator(new AnticipateInterpolator());

                slideUpAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playButton.clearAnimation();
                        playButton.setVisibility(View.GONE);
                        startScreenLayout.setVisibility(View.GONE);
                        gameScreenLayout.setVisibility(View.VISIBLE);
                        layoutOptionButtons();
                    }
                });

                playButton.startAnimation(slideUpAnimation);
                // The score text reuses the same animation object, so it moves down together with
                // the Play button.
                startScoreText.startAnimation(slideUpAnimation);
            }

        });

        optionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(1);
            }
        });

        optionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(2);
            }
        });

        // Continue is disabled until showQuestion enables it again, so a double tap starts only
        // one question.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                continueButton.setEnabled(false);
                answerLayout.setVisibility(View.GONE);
                questionLayout.setVisibility(View.VISIBLE);
                showQuestion();
            }
        });

        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        quitStartAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
            }
        });

        quitExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CALogUtility.d("SANGADS", "finish 1");
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
    }

    /**
     * Warns with a toast when background or speech sound is turned off, one line per setting plus
     * a common line. It sets soundOn from the background-sound setting, which also silences the
     * effect sounds in the play*Sound methods.
     */
    public final void checkSoundSettings() {
        boolean bgSound = Preferences.get(this, "IS_BG_SOUND_ON", true);
        String toastText = "";
        if(!bgSound){
            toastText += getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);

        }

        boolean ttsSound = Preferences.get(this, "IS_TTS_SOUND_ON", true);
        if(!ttsSound){
            if(toastText.equalsIgnoreCase("")){
                toastText += getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            } else {
                toastText += "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            }
        }

        if(!toastText.equalsIgnoreCase("")){
            toastText += "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast soundTurnedOffToast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(soundTurnedOffToast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(SangriaGameNative.this);
            if(typeface != null){
                CAUtility.setFontToAllTextView(this, soundTurnedOffToast.getView(), typeface);
            }
            soundTurnedOffToast.show();
        }

        soundOn = bgSound;
    }

    /**
     * Sizes the option buttons when play starts, then runs the pour. The kettle slides in, tilts,
     * shows the drops and lifts the liquid into the glass. In parallel the glass grows from 30% to
     * full size, and when it is full size startGame begins the first question.
     */
    public final void layoutOptionButtons(){
        int optionWidth = (int) (screenWidthDp * density * 0.62);

        // Tall screens get options 10% wider: 360 by 740 dp at density 2 gives 720 * 0.62 = 446
        // px, and (740 - 100) / 360 = 1.78 > 1.4 raises it to 490 px.
        if((screenHeightDp - 100) / screenWidthDp > 1.4){
            optionWidth = (int) (optionWidth * 1.1);
        }

        // Height and padding follow the width: 490 px gives 321 px high with 73 px padding.
        int optionHeight = (int)(0.656 * optionWidth);
        int padding = (int)(0.15 * optionWidth);

        if(brandFolder.equalsIgnoreCase("")) {

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) optionButton1.getLayoutParams();
            param.height = optionHeight;
            param.width = optionWidth;
            optionButton1.setLayoutParams(param);
            param = (LinearLayout.LayoutParams) optionButton2.getLayoutParams();
            param.height = optionHeight;
            param.width = optionWidth;
            optionButton2.setLayoutParams(param);
        } else {
            try {
                File file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/block.png");
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));

                try {
                    float widthCutoutPercentage = 0;
                    if(!brandFolder.equalsIgnoreCase("") && brandConfig.has("width_cutout")) {
                        widthCutoutPercentage = Float.parseFloat(brandConfig.getString("width_cutout"));
                    }
                } catch (JSONException ignored) {
                }

                try {
                    final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) optionButton1.getLayoutParams();
                    // Branded options take option_width_percentage of the screen width and keep
                    // block.png's aspect ratio: 60% of 720 px with a 400 by 200 image gives 432 by
                    // 216 px.
                    param.width = (int) (Float.parseFloat(brandConfig.getString("option_width_percentage")) * screenWidthDp * density / 100);
                    param.height = param.width * bitmap.getHeight() / bitmap.getWidth();
                    optionButton1.setLayoutParams(param);

                    final LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) optionButton2.getLayoutParams();
                    param1.width = (int) (Float.parseFloat(brandConfig.getString("option_width_percentage")) * screenWidthDp * density / 100);
                    param1.height = param1.width * bitmap.getHeight() / bitmap.getWidth();
                    optionButton2.setLayoutParams(param1);
                } catch (JSONException e) {
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        optionButton1.setPadding(padding, padding, padding, padding);
        optionButton2.setPadding(padding, padding, padding, padding);
        // Tilts the two options 7 degrees in opposite directions.
        optionButton1.setRotation(7);
        optionButton2.setRotation(-7);

        //Slide in the kettle, tilt it and pour the liquid into the glass
        Animation animation = new TranslateAnimation(300 * density, 0, 0, 0);
        animation.setStartOffset(100);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                kettleImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once in place, the kettle tilts 70 degrees about its centre in 200 ms and stays
                // tilted.
                Animation tiltAnimation = new RotateAnimation(0,  -70, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                tiltAnimation.setStartOffset(0);
                tiltAnimation.setDuration(200);
                tiltAnimation.setFillAfter(true);
                tiltAnimation.setAnimationListener(new CAAnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // kettle tilt

                        Animation dropsAnimation = new AlphaAnimation(1, 1);
                        // This alpha 1-to-1 animation changes nothing visible; it only holds the
                        // drops on screen for 100 ms before the liquid rises.
                        dropsAnimation.setStartOffset(0);
                        dropsAnimation.setDuration(100);
                        dropsAnimation.setFillAfter(true);
                        dropsAnimation.setAnimationListener(new CAAnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Liquid's falling
                                if(brandFolder.equalsIgnoreCase("")) {
                                    liquid1Layout.clearAnimation();
                                    liquid2Layout.clearAnimation();
                                } else {
                                    newLiquid1.clearAnimation();
                                    newLiquid2.clearAnimation();
                                }

                                AnimationSet animationSet = new AnimationSet(true);
                                // The liquid rises from a full screen height below into place in
                                // 500 ms, filling the glass.
                                liquidAnim = new TranslateAnim(0 ,0, screenHeightDp * density, 0);
                                animationSet.addAnimation(liquidAnim);
                                animationSet.setDuration(500);

                                if(brandFolder.equalsIgnoreCase(""))
                                    liquid1Layout.setAnimation(animationSet);
                                else
                                    newLiquid1.setAnimation(animationSet);

                                animationSet.setAnimationListener(new CAAnimationListener() {

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        // After the liquid arrives, the drops fade out in 200 ms
                                        // while the kettle turns back upright in 100 ms.
                                        Animation fadeAnimation = new AlphaAnimation(1, 0);
                                        fadeAnimation.setStartOffset(0);
                                        fadeAnimation.setDuration(200);
                                        fadeAnimation.setFillAfter(true);

                                        dropsLayout.startAnimation(fadeAnimation);

                                        //Rotate kettle back
                                        Animation rotateBackAnimation = new RotateAnimation(-70, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                                        rotateBackAnimation.setStartOffset(0);
                                        rotateBackAnimation.setDuration(100);
                                        rotateBackAnimation.setFillAfter(true);
                                        rotateBackAnimation.setAnimationListener(new CAAnimationListener() {

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                                // The upright kettle then fades out in 100 ms, after
                                                // which the drops and kettle views are hidden.
                                                Animation animation2 = new AlphaAnimation(1, 0);
                                                animation2.setStartOffset(0);
                                                animation2.setDuration(100);
                                                animation2.setFillAfter(true);
                                                animation2.setAnimationListener(new CAAnimationListener() {

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {

                                                        dropsLayout.setVisibility(View.GONE);
                                                        kettleImage.setVisibility(View.GONE);
                                                        kettleLayout.setVisibility(View.GONE);
                                                    }
                                                });
                                                kettleImage.startAnimation(animation2);
                                            }
                                        });
                                        kettleImage.startAnimation(rotateBackAnimation);
                                    }
                                });
                                animationSet.start();

                                if(brandFolder.equalsIgnoreCase(""))
                                    liquid1Layout.setVisibility(View.VISIBLE);
                                else
                                    newLiquid1.setVisibility(View.VISIBLE);

                                animationSet = new AnimationSet(true);
                                animationSet.addAnimation(liquidAnim);
                                animationSet.setDuration(500);
                                if(brandFolder.equalsIgnoreCase("")) {
                                    liquid2Layout.setAnimation(animationSet);
                                    liquid2Layout.setVisibility(View.VISIBLE);
                                } else {
                                    newLiquid2.setAnimation(animationSet);
                                    newLiquid2.setVisibility(View.VISIBLE);
                                }
                                animationSet.start();
                            }
                        });
                        dropsLayout.startAnimation(dropsAnimation);
                        dropsLayout.setVisibility(View.VISIBLE);
                    }
                });
                kettleImage.startAnimation(tiltAnimation);
            }
        });
        kettleImage.startAnimation(animation);
        kettleLayout.setVisibility(View.VISIBLE);

        //Animation to grow teaGlassLayout back to full size
        gameScreenLayout.measure(0, 0);
        glassOuterDesign1.measure(0, 0);
        teaGlassLayout.clearAnimation();

        teaGlassLayout.setScaleX(1);
        teaGlassLayout.setScaleY(1);
        // The glass's top margin is reset to 0 before it grows.
        FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) teaGlassLayout.getLayoutParams();
        param1.topMargin = 0;
        teaGlassLayout.setLayoutParams(param1);

        AnimationSet animationSet = new AnimationSet(true);
        // The glass starts growing after 1700 ms, once the pour steps (about 1400 ms in total)
        // have run, and grows over 500 ms.
        animationSet.setStartOffset(1700);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);

        try {
            if(!brandFolder.equalsIgnoreCase("") && brandConfig.has("bottom_cutout_percentage")) {

                float bottomCutoutPercentage = Float.parseFloat(brandConfig.getString("bottom_cutout_percentage"));
                RelativeLayout.LayoutParams optionLayoutParams = (RelativeLayout.LayoutParams) optionsLayout.getLayoutParams();
                // Branded options sit 70 dp below their anchor, raised by the bottom-cutout share
                // of glassHeight: 70 dp at density 2 is 140 px, and less 20% of 1440 px that gives
                // -148 px. glassHeight is set in loadBrandAssets, which also enables Play.
                optionLayoutParams.topMargin = (int) ( 70 * density - bottomCutoutPercentage * glassHeight / 100 );
                optionsLayout.setLayoutParams(optionLayoutParams);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Animation animation1 = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setFillAfter(true);

        try {
            if (!brandFolder.equalsIgnoreCase("") && brandConfig.has("width_cutout")) {
                float widthCutoutPercentage = Float.parseFloat(brandConfig.getString("width_cutout"));
                // width_cutout enlarges the glass's final scale by that percentage: 10 gives 1.1.
                animation1 = new ScaleAnimation(0.3f, 1 + widthCutoutPercentage / 100 , 0.3f, 1 + widthCutoutPercentage / 100, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        animation1.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                // When the glass reaches full size the red backdrop goes away. For branded skins
                // the final scale is then set on the view itself, since clearAnimation drops the
                // fill-after, and play begins.
                redBgLayout.setVisibility(View.GONE);

                try {
                    teaGlassLayout.clearAnimation();
                    if(!brandFolder.equalsIgnoreCase("") && brandConfig.has("width_cutout")) {
                        float widthCutoutPercentage = Float.parseFloat(brandConfig.getString("width_cutout"));
                        teaGlassLayout.setScaleX(1 + widthCutoutPercentage / 100);
                        teaGlassLayout.setScaleY(1 + widthCutoutPercentage / 100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startGame();
            }
        });

        animationSet.addAnimation(animation1);
        teaGlassLayout.setAnimation(animationSet);
        animationSet.start();
    }

    /**
     * Brings in a question. The question text flips over about its X axis while fading in, and the
     * two options pop in from nothing one after the other.
     */
    public final void show3DQuestionAndOptions(){
        questionText.setVisibility(View.VISIBLE);
        brandLogo.setVisibility(View.GONE);
        AnimatorSet animatorSet = new AnimatorSet();

        //Rotate question
        ObjectAnimator animation = ObjectAnimator.ofFloat(questionText, "rotationX", -180, 0);
        animation.setDuration(300);

        animatorSet.play(animation);

        AnimatorSet animatorSet1 = new AnimatorSet();
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(questionText, "alpha", 0, 1);
        valueAnimator.setDuration(300);
        animatorSet1.play(valueAnimator);

        AnimatorSet animatorSet2 = new AnimatorSet();
        // Flip and fade run together, each over 300 ms.
        animatorSet2.playTogether(animatorSet, animatorSet1);
        animatorSet2.start();

        // Options grow from zero about their centres with an overshoot, the first after 100 ms and
        // the second after 200 ms.
        Animation animation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setStartOffset(100);
        animation1.setDuration(300);
        animation1.setFillAfter(true);
        animation1.setInterpolator(new OvershootInterpolator());
        optionButton1.startAnimation(animation1);
        optionButton1.setVisibility(View.VISIBLE);

        animation1 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setStartOffset(200);
        animation1.setDuration(300);
        animation1.setFillAfter(true);
        animation1.setInterpolator(new OvershootInterpolator());
        optionButton2.startAnimation(animation1);
        optionButton2.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the next question or ends the run. It resets both options to the unpicked look, loads
     * the question and answers, puts the answer on a random button and sizes the texts. It then
     * starts the drain and advances questionIndex.
     */
    public final void showQuestion(){

        if(brandFolder.equalsIgnoreCase("")) {
            optionButton1.setBackgroundResource(R.drawable.biscuit);
            optionButton2.setBackgroundResource(R.drawable.biscuit);
        } else {
            try {
                File file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/block.png");
                Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));
                BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                optionButton1.setBackground(backgroundDrawable);
                optionButton2.setBackground(backgroundDrawable);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        optionButton1.setTextColor(ContextCompat.getColor(this, R.color.white));
        optionButton2.setTextColor(ContextCompat.getColor(this, R.color.white));

        if(brandConfig.has("block_color")) {
            try {
                optionButton1.setTextColor(Color.parseColor(brandConfig.getString("block_color")));
                optionButton2.setTextColor(Color.parseColor(brandConfig.getString("block_color")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Clears any strike-through flag on both options and leaves the other paint flags as they
        // are.
        optionButton1.setPaintFlags(optionButton1.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        optionButton2.setPaintFlags(optionButton2.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        optionButton1.setVisibility(View.VISIBLE);
        optionButton2.setVisibility(View.VISIBLE);
        questionText.setVisibility(View.VISIBLE);

        optionsLayout.setVisibility(View.VISIBLE);
        brokenBiscuitLayout.setVisibility(View.GONE);

        // A run asks at most 10 questions even when more words were loaded; after the last one
        // finishGame runs instead.
        if(questionIndex < wordCount && questionIndex < 10){
            String question = "";
            String answer = "";
            String option1 = "";
            String option2 = "";

            try{
                JSONObject userWord = words.getJSONObject(questionIndex);

                question = userWord.getString("question");
                answer = userWord.getString("rightAnswer");
                option1 = userWord.getString("worngAnswer1");
                option2 = userWord.getString("worngAnswer2");

                clearOptionAnimations();

                questionInAnswerText.setText(question);
                answerInAnswerText.setText(answer);

                optionButton1.setEnabled(true);
                optionButton2.setEnabled(true);
                continueButton.setEnabled(true);

                // Math.random() * 2 + 1 lies in [1, 3), so the cast gives 1 or 2 with equal
                // chance.
                int random = (int) (Math.random() * 2 + 1);
                int wrongOption = 0;
                // Later questions use the second wrong answer
                if(questionIndex > wordCount * .5){
                    // With 10 words, indices 0 to 5 use worngAnswer1 and 6 to 9 use worngAnswer2,
                    // since only an index above 5.0 switches.
                    wrongOption = 2;
                } else {
                    wrongOption = 1;
                }

                if(random == 1){
                    optionButton1.setText(answer);
                    if(wrongOption == 1) {
                        optionButton2.setText(option1);
                    } else {
                        optionButton2.setText(option2);
                    }

                    correctOption = 1;
                } else if(random == 2){
                    if(wrongOption == 1) {
                        optionButton1.setText(option1);
                    } else {
                        optionButton1.setText(option2);
                    }
                    optionButton2.setText(answer);
                    correctOption = 2;
                }

                // Longer option text gets a smaller size in dp: over 55 characters 10, 46-55 gives
                // 11, 36-45 gives 13, 26-35 gives 15, otherwise 18.
                if(optionButton1.getText().length() > 55) {
                    optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else if(optionButton1.getText().length() > 45) {
                    optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                } else if(optionButton1.getText().length() > 35) {
                    optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else if(optionButton1.getText().length() > 25 && optionButton1.getText().length() <= 35){
                    optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                } else {
                    optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }

                if(optionButton2.getText().length() > 55) {
                    optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                } else if(optionButton2.getText().length() > 45) {
                    optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                } else if(optionButton2.getText().length() > 35) {
                    optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else if(optionButton2.getText().length() > 25 && optionButton2.getText().length() <= 35){
                    optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                } else {
                    optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                }

                if(CAUtility.isTablet(getApplicationContext())) {
                    // getTextSize returns pixels, so dividing by density turns the 1.5-times size
                    // back into dp.
                    optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionButton1.getTextSize() * 1.5f / density);
                    optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionButton2.getTextSize() * 1.5f / density);
                }

                show3DQuestionAndOptions();

                questionText.setText(question);

                // Question sizes in dp: over 35 characters 18, 26-35 gives 22, otherwise 25.
                if(questionText.getText().length() > 35) {
                    questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                } else if(questionText.getText().length() > 25 && questionText.getText().length() <= 35){
                    questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                }

                if(CAUtility.isTablet(getApplicationContext()))
                    questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, questionText.getTextSize() * 1.5f / density);

                if(CAUtility.isTablet(getApplicationContext()))
                    questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, questionText.getTextSize() * 1.5f / density);

                // showQuestion runs on the UI thread, so runOnUiThread starts the drain at once,
                // after the question and options are in place.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(brandFolder.equalsIgnoreCase(""))
                            startLiquidAnim();
                        else {
                            startLiquidAnimWithCutout();
                        }
                    }
                });

                // The index advances only after a successful read; a JSON error leaves the index
                // and the screen as they are.
                questionIndex++;
            }catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finishGame();
        }
    }

    /**
     * Handles a tap. It disables both options so that only the first tap counts and scores the
     * tap. It then records that the player has answered, so the hint arrow is never shown again.
     */
    public final void checkAnswer(int chosenOption){
        optionButton1.setEnabled(false);
        optionButton2.setEnabled(false);

        if(correctOption == chosenOption){
            onCorrect(chosenOption);
        } else {
            onIncorrect(chosenOption);
        }

        setYellowArrowPreference();
        yellowArrowFlag = getYellowArrowPreference();
        yellowArrow.clearAnimation();
        yellowArrow.setVisibility(View.GONE);
    }

    public void setYellowArrowPreference() {
        Preferences.put(getApplicationContext(), "SANGRIA_YELLOW_ARROW_FLAG", 1);
    }

    public int getYellowArrowPreference() {
        return Preferences.get(getApplicationContext(), "SANGRIA_YELLOW_ARROW_FLAG", 0);
    }

    /**
     * Right answer: refills the glass, plays the eating sound and adds coins. It marks the chosen
     * option as eaten, spins the other one out and starts the next question after a pause.
     */
    public final void onCorrect(int selectedOption){

        if(brandFolder.equalsIgnoreCase("")) {
            animateLiquidOnCorrect();
        } else {
            // Flip the question text over to the brand logo
            questionText.clearAnimation();
            brandLogo.clearAnimation();
            questionText.setVisibility(View.GONE);
            brandLogo.setVisibility(View.VISIBLE);

            new AnimatorSet();
            // The question gives way to the brand logo, which turns about its X axis from -90
            // degrees while fading in, both over 300 ms.
            ObjectAnimator flipAnimation = ObjectAnimator.ofFloat(brandLogo, "rotationX", -90, 0);
            flipAnimation.setDuration(300);
            flipAnimation.start();

            new AnimatorSet();
            ValueAnimator fadeAnimation = ObjectAnimator.ofFloat(brandLogo, "alpha", 0, 1);
            fadeAnimation.setDuration(300);
            fadeAnimation.start();

            animateNewLiquidOnCorrect();
        }

        playCorrectSound();

        if(gameType == 0){
            // Lessons add the coin value and show the award 500 ms later; the Timer thread posts
            // the award to the UI thread.
            earnedCoins += getEquivalentCoins();
            Timer transitionTimer = new Timer();
            transitionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            coinsAnimation.ShowAwardPoint();

                        }
                    });
                }
            }, 500);
        } else {
            earnedCoins += 1;
        }
        // Tada animation played on the chosen option.
        Animation alertAnimation = AnimationUtils.loadAnimation(this, R.anim.tada_step_10);

        if(brandFolder.equalsIgnoreCase("")) {
            if(selectedOption == 1) {
                optionButton1.setBackgroundResource(R.drawable.biscuit_eaten);
                optionButton1.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
                optionButton1.startAnimation(alertAnimation);
            } else if(selectedOption == 2){
                optionButton2.setBackgroundResource(R.drawable.biscuit_eaten);
                optionButton2.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
                optionButton2.startAnimation(alertAnimation);
            }
        } else {
            String correctOptionFileName = getFilesDir() + SAVE_PATH + brandFolder + "/blockEaten.png";
            File correctOptionFile = new File(correctOptionFileName);

            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(new FileInputStream(correctOptionFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);

            if(selectedOption == 1) {
                optionButton1.setBackground(backgroundDrawable);
                try {
                    optionButton1.setTextColor(Color.parseColor(brandConfig.getString("block_correct_color")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                optionButton1.startAnimation(alertAnimation);
            } else if(selectedOption == 2){
                optionButton2.setBackground(backgroundDrawable);
                try {
                    optionButton2.setTextColor(Color.parseColor(brandConfig.getString("block_correct_color")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                optionButton2.startAnimation(alertAnimation);
            }
        }
        animateOptionSpinOut();

        // Lessons wait 2100 ms before the next question, practice games 1100 ms.
        int next_question_delay = 1100;

        if(gameType == 0)
            next_question_delay = 2100;

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer thread hands the next question to handler, which onCreate made on the
                // UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A game closed in the meantime starts no question, and so no drop timer.
                        if (!isDestroyed()) {
                            showQuestion();
                        }
                    }
                });
            }
        }, next_question_delay);

    }

    /**
     * Swaps Play for the retry button; INVISIBLE keeps Play's space in the layout.
     */
    public final void showTryAgainButton() {
        tryAgainButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * First-play hint: pauses the plain-game drain and bounces an arrow below the correct option
     * until an answer or the end of the question clears it. Branded skins never show it.
     */
    public final void startYellowArrowAnimation(){
        if(!brandFolder.equalsIgnoreCase(""))
            return;

        // Any Throwable from the pause calls, such as when no liquid animation exists yet, is only
        // printed in debug mode.
        try {
            liquidAnim.pause();
            liquidAnimator.pause();
        } catch (Throwable e)
        {
            if(CAUtility.isDebugModeOn)
            {
                CAUtility.printStackTrace(e);
            }
        }
        int yDistance = 0;

        if(correctOption == 1){
            // yDistance is the bottom edge of the correct option within its parent, in pixels; the
            // arrow's top sits 70 dp below that.
            yDistance = optionButton1.getTop() + optionButton1.getHeight();
        } else {
            yDistance = optionButton2.getTop() + optionButton2.getHeight();
        }

        yellowArrow.clearAnimation();
        RelativeLayout.LayoutParams yellowArrowLayoutParams = (RelativeLayout.LayoutParams) yellowArrow.getLayoutParams();
        yellowArrowLayoutParams.topMargin = (int) (yDistance + 70 * density);
        yellowArrow.setLayoutParams(yellowArrowLayoutParams);
        yellowArrow.setVisibility(View.VISIBLE);
        // Bounces 20 dp down and back every 500 ms, without end, until clearAnimation stops it.
        Animation animation = new TranslateAnimation(0, 0, 0, 20 * density);
        animation.setStartOffset(0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        yellowArrow.startAnimation(animation);
    }

    /**
     * Wrong answer: counts the question as missed, shatters the chosen option and hides it. After
     * 100 ms showNextQuestion(true) drains the glass over 500 ms and shows the answer screen.
     */
    public final void onIncorrect(int selectedOption){
        playIncorrectSound();
        // Adds the lesson coin value, as a timeout does.
        failedCoins += getEquivalentCoins();

        animateBiscuitBreak(selectedOption);

        optionButton1.setEnabled(false);
        optionButton2.setEnabled(false);

        // The chosen button is hidden, and the broken pieces drawn by animateBiscuitBreak take its
        // place.
        if(selectedOption == 1){
            optionButton1.clearAnimation();
            optionButton1.setVisibility(View.INVISIBLE);
        } else if(selectedOption == 2){
            optionButton2.clearAnimation();
            optionButton2.setVisibility(View.INVISIBLE);
        }

        // The Timer thread posts back to the UI thread before any view is touched.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNextQuestion(true);
                    }
                });
            }
        }, 100);
    }

    /**
     * Drops pieces of the broken option from where the chosen button sits to the bottom of the
     * screen, fading them out. The plain game animates four falling pieces with staggered starts
     * and a fifth that only fades. A branded skin drops its single broken.png image.
     */
    public final void animateBiscuitBreak(int chosenOption) {
        AnimationSet animationSet;
        int brokenBiscuitLayoutTopMargin = 0;

        RelativeLayout.LayoutParams brokenOptionLayoutParams = (RelativeLayout.LayoutParams) brokenBiscuitLayout.getLayoutParams();
        if(chosenOption == 1){
            // The button's top inside optionsLayout plus optionsLayout's top gives the button's
            // top in the shared parent, for example 40 + 600 = 640 px.
            brokenOptionLayoutParams.topMargin = optionButton1.getTop() + optionsLayout.getTop();
            brokenBiscuitLayoutTopMargin = optionButton1.getTop() + optionsLayout.getTop();
        } else {
            brokenOptionLayoutParams.topMargin = optionButton2.getTop() + optionsLayout.getTop();
            brokenBiscuitLayoutTopMargin = optionButton2.getTop() + optionsLayout.getTop();
        }

        if(brandFolder.equalsIgnoreCase("")) {

            brokenBiscuitLayout.setLayoutParams(brokenOptionLayoutParams);
            brokenBiscuitLayout.setVisibility(View.VISIBLE);

            // size marks the start of the fall 50 dp below that top. Each piece falls the rest of
            // the screen height less its own height: 1280 - (640 + 100) - 60 = 480 px.
            float size = (float)(brokenBiscuitLayoutTopMargin + 50 * (density));

            biscuitPiece1.measure(0, 0);
            biscuitPiece2.measure(0, 0);
            biscuitPiece3.measure(0, 0);
            biscuitPiece4.measure(0, 0);

            Animation alphaAnimation = new AlphaAnimation(1, 0);
            animationSet = new AnimationSet(true);
            animationSet.setStartOffset(0);
            animationSet.setDuration(300);
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(new TranslateAnimation(0, 0, 0, screenHeightDp * density - size - biscuitPiece1.getMeasuredHeight()));
            animationSet.addAnimation(alphaAnimation);
            biscuitPiece1.setAnimation(animationSet);
            animationSet.start();

            animationSet = new AnimationSet(true);
            // Start offsets of 0, 50, 100 and 150 ms and durations of 300, 250, 300 and 500 ms
            // spread the four pieces apart.
            animationSet.setStartOffset(50);
            animationSet.setDuration(250);
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(new TranslateAnimation(0, 0, 0, screenHeightDp * density - size - biscuitPiece2.getMeasuredHeight()));
            animationSet.addAnimation(alphaAnimation);
            biscuitPiece2.setAnimation(animationSet);
            animationSet.start();

            animationSet = new AnimationSet(true);
            animationSet.setStartOffset(100);
            animationSet.setDuration(300);
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(new TranslateAnimation(0, 0, 0, screenHeightDp * density - size - biscuitPiece3.getMeasuredHeight()));
            animationSet.addAnimation(alphaAnimation);
            biscuitPiece3.setAnimation(animationSet);
            animationSet.start();

            animationSet = new AnimationSet(true);
            animationSet.setStartOffset(150);
            animationSet.setDuration(500);
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(new TranslateAnimation(0, 0, 0, screenHeightDp * density - size - biscuitPiece4.getMeasuredHeight()));
            animationSet.addAnimation(alphaAnimation);
            biscuitPiece4.setAnimation(animationSet);
            animationSet.start();

            // The fifth piece does not fall; it fades out over 500 ms after 100 ms.
            Animation alphaAnimationLittle = new AlphaAnimation(1, 0);
            alphaAnimationLittle.setStartOffset(100);
            alphaAnimationLittle.setDuration(500);
            alphaAnimationLittle.setFillAfter(true);
            biscuitPiece5.startAnimation(alphaAnimationLittle);

        } else {
            // The branded broken image takes the same margins as the plain broken-biscuit layout.
            newBrokenBlock.setLayoutParams(brokenOptionLayoutParams);
            newBrokenBlock.setVisibility(View.VISIBLE);

            float size = (float)(brokenBiscuitLayoutTopMargin + 50 * (density));

            newBrokenBlock.measure(0, 0);

            Animation alphaAnimation = new AlphaAnimation(1, 0);
            animationSet = new AnimationSet(true);
            animationSet.setStartOffset(0);
            animationSet.setDuration(300);
            animationSet.setFillAfter(true);
            animationSet.setInterpolator(new LinearInterpolator());
            animationSet.addAnimation(new TranslateAnimation(0, 0, 0, screenHeightDp * density - size - newBrokenBlock.getMeasuredHeight()));
            animationSet.addAnimation(alphaAnimation);
            newBrokenBlock.setAnimation(animationSet);
            animationSet.start();
        }
    }

    /**
     * Refills the plain glass after a right answer. It stops the drop counter, lifts both liquid
     * layers from their current offset back to 0 over 1000 ms and widens the oval surface back to
     * full width. animationTimer must exist, so a drain must have started.
     */
    public final void animateLiquidOnCorrect(){
        animationTimer.cancel();

        // Same offset rule as in showNextQuestion: 3000 of 7500 ms on a 1280 px screen is 512 px
        // below the top.
        float offsetY = (screenHeightDp) * density  * dropProgress / animationDuration;
        AnimationSet animationSet = new AnimationSet(true);
        liquidAnim = new TranslateAnim(0 ,0,offsetY, 0);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(1000);
        liquid1Layout.setAnimation(animationSet);
        animationSet.start();

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(1000);
        liquid2Layout.setAnimation(animationSet);
        animationSet.start();

        //Animate Oval Top
        try {
            if(liquidAnimator != null)
                liquidAnimator.cancel();
        } catch (Exception e){

        }
        // Widens from the oval's current width; height and body margin follow the same 120 dp and
        // 50/120 rules as during the drain.
        liquidAnimator = ValueAnimator.ofInt(ovalTopLayout.getWidth(), (int)(screenWidthDp * density));
        liquidAnimator.setDuration(1000);
        liquidAnimator.setStartDelay(0);
        liquidAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (Integer) animation.getAnimatedValue();
                int height = (int) (density * 120 * width / (screenWidthDp * density));
                ovalTopLayout.getLayoutParams().width = width;
                ovalTopLayout.getLayoutParams().height = height;
                ovalTopLayout.requestLayout();

                RelativeLayout.LayoutParams dropLayoutParams = (RelativeLayout.LayoutParams) teaInGlassLayout.getLayoutParams();
                dropLayoutParams.topMargin = ( 50 * height) / 120;
                teaInGlassLayout.setLayoutParams(dropLayoutParams);
                dropLayoutParams = (RelativeLayout.LayoutParams) teaInGlass1Layout.getLayoutParams();
                dropLayoutParams.topMargin = ( 50 * height) / 120;
                teaInGlass1Layout.setLayoutParams(dropLayoutParams);
            }
        });

        liquidAnimator.start();
    }

    /**
     * Branded refill: the same 1000 ms lift back to 0 on the image liquid layers, with no oval
     * surface to widen.
     */
    public final void animateNewLiquidOnCorrect(){
        animationTimer.cancel();

        float offsetY = (screenHeightDp) * density  * dropProgress / animationDuration;
        AnimationSet animationSet = new AnimationSet(true);
        liquidAnim = new TranslateAnim(0 ,0,offsetY, 0);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(1000);
        newLiquid1.setAnimation(animationSet);
        animationSet.start();

        animationSet = new AnimationSet(true);
        animationSet.addAnimation(liquidAnim);
        animationSet.setDuration(1000);
        newLiquid2.setAnimation(animationSet);
        animationSet.start();
    }

    /**
     * Loops the ambience MP3 from the app assets. A new player is created only when none exists,
     * and a data source is set only when it is not playing. The asset descriptor is closed after
     * playback has started. Any failure is printed in debug mode and leaves the game silent.
     */
    public void startBackgroundSound() {
        try
        {
            if(backgroundPlayer == null)
            {
                backgroundPlayer = new MediaPlayer ();
            }

            if(!backgroundPlayer.isPlaying())
            {
                AssetFileDescriptor afd;
                afd = getAssets().openFd("sound/bumble_ambience.mp3");
                backgroundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                backgroundPlayer.prepare();
                backgroundPlayer.start();
                backgroundPlayer.setLooping(true);
                afd.close();
            }

        } catch (Exception e)
        {
            if(CAUtility.isDebugModeOn)
            {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Pauses rather than releases; onPause and onDestroy do the releasing.
     */
    public void stopBackgroundSound() {
        if(backgroundPlayer != null && backgroundPlayer.isPlaying())
        {
            backgroundPlayer.pause();
        }
    }

    /**
     * Loads the four effect sounds once and stores their ids by name; the play*Sound methods look
     * them up in soundIds.
     */
    public final void initSounds(){
        soundPlayer = new CASoundPlayer(this, 4);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("biscuit_eating", soundPlayer.load(R.raw.biscuit_eating, 1));
    }

    /**
     * Each play method stays silent when soundOn is false, which follows the background-sound
     * setting read in checkSoundSettings.
     */
    public void playCorrectSound(){
        if(this.soundOn)
        {
            this.soundPlayer.play(this.soundIds.getInt("biscuit_eating"));
        }
    }

    public void playIncorrectSound(){
        if(this.soundOn)
        {
            this.soundPlayer.play(this.soundIds.getInt("quiz_wrong"));
        }
    }

    public void playTrumpetSound(){
        if(this.soundOn)
        {
            this.soundPlayer.play(this.soundIds.getInt("trumpet"));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * True only when the device has both a permanent menu key and a back key.
     */
    public boolean checkNavigationBar() {
        boolean hasPermanentMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return hasPermanentMenuKey && hasBackKey;
    }

    /**
     * Runs on a worker thread. It fetches the brand zip, writes it under the files folder, unpacks
     * it beside itself, deletes the zip and applies the images. Without a connection, or on any
     * error, it posts the retry button to the UI thread instead.
     */
    public void downloadAssets() {

        if(!CAUtility.isConnectedToInternet(getApplicationContext())){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTryAgainButton();

                    Toast noConnectionToast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(noConnectionToast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(typeface != null){
                        CAUtility.setFontToAllTextView(getApplicationContext(), noConnectionToast.getView(), typeface);
                    }
                    noConnectionToast.show();
                }
            });

            return;
        }

        // For brandFolder "Summer" these are <files dir>/Sangria/Summer.zip, <files
        // dir>/Sangria/Summer/ and BASE_PATH plus Summer.zip.
        final String path = getFilesDir() + SAVE_PATH + brandFolder + ".zip";
        final String savePath = getFilesDir() + SAVE_PATH + brandFolder + "/";
        final String sangriaImageURL = BASE_PATH + "" + brandFolder.replace(" ", "%20") +".zip";
        try {
            File file = new File(path);
            // Any earlier zip is deleted first, so the check below passes and a fresh copy is
            // downloaded.
            file.delete();
            if(!file.exists()) {

                URL url = new URL(sangriaImageURL);
                URLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // download the file
                BufferedInputStream input = new BufferedInputStream(connection.getInputStream());

                // Creates the Sangria folder when it is missing, before the file is opened for
                // writing.
                file.getParentFile().mkdirs();
                if (!file.exists())
                    file.createNewFile();

                FileOutputStream output = new FileOutputStream(file);

                byte data[] = new byte[4096];
                int count;
                // read returns -1 at the end of the stream, which ends the copy; each pass writes
                // only the count bytes just read into the 4096-byte buffer.
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                CASystemLog.logPrintln("devlog unzipper");
                FileUnzipper unziper = new FileUnzipper(path, savePath, false);
                // Start extraction
                unziper.unzip();
                file.delete();

                // loadBrandAssets posts its work to the UI thread, so calling it from this worker
                // thread is allowed.
                loadBrandAssets();
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTryAgainButton();
                }
            });
        }
    }

    /**
     * Shows Play again, disabled and dimmed, while a retried download runs.
     */
    public final void resetStartButton() {
        tryAgainButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(false);
        playButton.setAlpha(0.5f);
    }

    /**
     * Applies a branded skin on the UI thread. It enables Play, swaps the drawn glass for image
     * cutouts and sets title, colours and images from brandConfig and the PNG files. It also sizes
     * the glass, liquid and drop views. A missing PNG stops the remaining image steps, and a
     * missing config key stops the rest of its own try block.
     */
    public final void loadBrandAssets() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                playButton.setEnabled(true);
                playButton.setAlpha(1f);
                playButton.setText(getResources().getString(R.string.play));
                Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                pulse.setDuration(500);
                playButton.startAnimation(pulse);

                glassCutout1.setVisibility(View.GONE);
                glassCutout2.setVisibility(View.GONE);
                glassOuterDesign1.setVisibility(View.GONE);
                glassOuterDesign2.setVisibility(View.GONE);
                newGlassCutout1.setVisibility(View.VISIBLE);
                newGlassCutout2.setVisibility(View.VISIBLE);

                try {
                    ((TextView)findViewById(R.id.headingText)).setText(brandConfig.getString("title"));
                    ((TextView)findViewById(R.id.subHeadingText)).setText(brandConfig.getString("description"));

                    // liquid_color paints the image liquid layers and the drops, and makes the
                    // plain liquid layers transparent.
                    if (brandConfig.has("liquid_color")) {
                        teaInGlassLayout.setBackgroundColor(Color.parseColor(brandConfig.getString("liquid_color")));
                        teaInGlass1Layout.setBackgroundColor(Color.parseColor(brandConfig.getString("liquid_color")));
                        dropsLayout.setBackgroundColor(Color.parseColor(brandConfig.getString("liquid_color")));
                        newLiquid1.setBackgroundColor(Color.parseColor(brandConfig.getString("liquid_color")));
                        newLiquid2.setBackgroundColor(Color.parseColor(brandConfig.getString("liquid_color")));
                        liquid1Layout.setBackgroundColor(getResources().getColor(R.color.transparent));
                        liquid2Layout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }

                    // background colours the start screen, game screen, backdrop and glass
                    // backgrounds alike.
                    if (brandConfig.has("background")) {
                        startScreenLayout.setBackgroundColor(Color.parseColor(brandConfig.getString("background")));
                        gameScreenLayout.setBackgroundColor(Color.parseColor(brandConfig.getString("background")));
                        redBgLayout.setBackgroundColor(Color.parseColor(brandConfig.getString("background")));
                        findViewById(R.id.parent).setBackgroundColor(Color.parseColor(brandConfig.getString("background")));
                        findViewById(R.id.teaGlassLayoutBG).setBackgroundColor(Color.parseColor(brandConfig.getString("background")));
                        // The glass backdrop is hidden for branded skins, after its colour is set.
                        findViewById(R.id.teaGlassLayoutBG).setVisibility(View.GONE);
                        findViewById(R.id.glassInStartScreenBG).setBackgroundColor(Color.parseColor(brandConfig.getString("background")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CASystemLog.logPrintln("devlog loadNewAssets");

                // The plain glass designs' parents are hidden, leaving only the branded image
                // cutouts.
                findViewById(R.id.glassOuterDesign2Parent).setVisibility(View.GONE);
                findViewById(R.id.glassOuterDesign1Parent).setVisibility(View.GONE);

                try {

                    File file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/block.png");
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));
                    BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                    optionButton1.setBackground(backgroundDrawable);
                    optionButton2.setBackground(backgroundDrawable);

                    file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/broken.png");
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));
                    newBrokenBlock.setImageBitmap(bitmap);

                    file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/liquid.png");
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));

                    file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/glass.png");
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));
                    newGlassCutout1.setImageBitmap(bitmap);
                    newGlassCutout2.setImageBitmap(bitmap);

                    float bottomCutoutPercentage = 0;
                    try {
                        bottomCutoutPercentage = Float.parseFloat(brandConfig.getString("bottom_cutout_percentage"));
                    } catch (JSONException e) {
                    }

                    // The glass image is stretched to the screen width and keeps its aspect ratio:
                    // a 600 by 1200 image on a 720 px wide screen becomes 1440 px high.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) newGlassCutout1.getLayoutParams();
                    layoutParams.width = (int)(screenWidthDp * density);
                    layoutParams.height =  layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
                    // On a 1280 px screen, 1440 px of glass overhang the screen by 160 px.
                    liquidOffset = (int) (layoutParams.height - screenHeightDp * density);
                    glassHeight = layoutParams.height;
                    // The glass is raised by its overhang and lowered by the cutout share of the
                    // screen height: -160 + 128 = -32 px for a 10% cutout.
                    layoutParams.topMargin = -liquidOffset + (int)(screenHeightDp * density * (bottomCutoutPercentage / 100));
                    newGlassCutout1.setLayoutParams(layoutParams);

                    layoutParams = (FrameLayout.LayoutParams) newGlassCutout2.getLayoutParams();
                    layoutParams.width = (int)(screenWidthDp * density);
                    layoutParams.height =  layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
                    layoutParams.topMargin = -liquidOffset + (int)(screenHeightDp * density * (bottomCutoutPercentage / 100));
                    newGlassCutout2.setLayoutParams(layoutParams);

                    ((FrameLayout.LayoutParams)findViewById(R.id.glassInStartScreen).getLayoutParams()).height = (int)(screenHeightDp * density * (1 + bottomCutoutPercentage / 100));
                    // The start-screen glass, like teaGlassLayout below, is made the screen height
                    // plus the cutout share: 1280 px with 10% gives 1408 px.
                    findViewById(R.id.glassInStartScreen).setLayoutParams(findViewById(R.id.glassInStartScreen).getLayoutParams());


                    ((RelativeLayout.LayoutParams)newLiquid2.getLayoutParams()).topMargin = (int) (screenHeightDp * density * (bottomCutoutPercentage / 100));
                    // Both liquid layers start the cutout share below their container's top,
                    // matching the shorter fall in startLiquidAnimWithCutout.
                    newLiquid2.setLayoutParams(newLiquid2.getLayoutParams());

                    ((RelativeLayout.LayoutParams)newLiquid1.getLayoutParams()).topMargin = (int) (screenHeightDp * density * (bottomCutoutPercentage / 100));
                    newLiquid1.setLayoutParams(newLiquid1.getLayoutParams());

                    ((FrameLayout.LayoutParams)teaGlassLayout.getLayoutParams()).height = (int)(screenHeightDp * density * (1 + bottomCutoutPercentage / 100));
                    teaGlassLayout.setLayoutParams(teaGlassLayout.getLayoutParams());

                    file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/bottle.png");
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));
                    kettleImage.setImageBitmap(bitmap);

                    file1 = new File(getFilesDir() + SAVE_PATH + brandFolder + "/logo.png");
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(file1));
                    brandLogo.setImageBitmap(bitmap);

                    try {
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) dropsLayout.getLayoutParams();
                        // drop_top_margin and drop_bottom_margin are integers in dp; a missing key
                        // prints the error and leaves the drop margins unchanged.
                        layoutParams1.topMargin = (int) (Integer.parseInt(brandConfig.getString("drop_top_margin")) * density);
                        layoutParams1.bottomMargin = (int) (Integer.parseInt(brandConfig.getString("drop_bottom_margin")) * density);
                        dropsLayout.setLayoutParams(layoutParams1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * True when <files dir>/Sangria/<brandFolder>/<item>.png exists; onCreate checks "glass" to
     * choose between applying the skin and downloading it.
     */
    public final boolean hasAssetFile(String item) {

        String filePath = getFilesDir() + SAVE_PATH + brandFolder + "/" + item +".png";
        File assetFile = new File(filePath);
        if (!assetFile.exists()) {
            return false;
        }
        return true;
    }

    /**
     * Lesson end: saves the score and plays the trumpet only when it beats the earlier best, and
     * settles the homework bonus. It writes the coins-won line and a feedback line into the end
     * text. The feedback compares against the earlier best, read before updateScore runs.
     */
    public void checkScoreToUpdate(){
        int lastHighestScore = getLastHighestScore();
        int coinsEarned = earnedCoins;
        if(coinsEarned > lastHighestScore){
            updateScore(coinsEarned);
            playTrumpetSound();
        }
        if (isHomeworkGame)
            updateHomeWorkScore();

        String coinsWon = getString(R.string.coins_won);
        coinsWon = String.format(Locale.US, coinsWon, earnedCoins);
        String scoreText = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        scoreText = coinsWon + "\n" + scoreText;

        endPopupText.setText(scoreText);
    }

    /**
     * Stores a new best score for lessons only, under the same key that onCreate read:
     * PRACTICE_SANGRIA for organisation 0 and advanced courses, PRACTICE_SANGRIA_B2B with the
     * organisation id otherwise.
     */
    public void updateScore(int coinsEarned) {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface db = new DatabaseInterface(SangriaGameNative.this);
        // Practice games (gameType 1) store no score.
        if(gameType != 1){

            if (organization != 0) {

                if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                    db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA, taskNumber, coinsEarned, "" + organization);
                } else {
                    db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B, taskNumber, coinsEarned, "" + organization);
                }
            } else {
                db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA, taskNumber, coinsEarned);
            }
        }
    }

    /**
     * Grants the homework bonus once per homework entry. The entry must be a lesson of type 1 for
     * this taskNumber and this organisation, not yet completed, and the run must meet
     * passingPercent. The bonus is stored as coins, added to a running preference total, and the
     * entry is saved as completed.
     */
    public void updateHomeWorkScore() {

        String userId = UserEarning.getUserId(this);
        int coinsEarned = getEarnedCoins();
        // totalWords holds coins earned plus coins missed, at least 1; it is a coin count, not a
        // word count.
        int totalWords = Math.max(getFailedToEarnedCoins() + coinsEarned, 1);
        CALogUtility.d("SangriaBug", "max is "+totalWords);
        DatabaseInterface db = new DatabaseInterface(SangriaGameNative.this) ;
        // With no stored homework the "[]" default is not a JSON object, so parsing throws and the
        // catch leaves bonusCoins unchanged.
        String dailyHomework = Preferences.get(getBaseContext(),"DAILY_HOMEWORK", "[]") ;
        JSONObject dailyTask = null;

        try {
            dailyTask = new JSONObject(dailyHomework);
            String homeWorkId = dailyTask.getString("HomeWorkId");
            JSONArray dailyTasks = dailyTask.getJSONArray("HW");
            for (int i=0; i<dailyTasks.length() ; i++){

                int taskType = Integer.valueOf(dailyTasks.getJSONObject(i).getString("taskType"));
                CALogUtility.d("Sangria", "taskNuber is"+dailyTasks.getJSONObject(i).getInt("taskNumber"));
                // All conditions must hold for the same entry. 35 coins earned out of 50 earned
                // plus missed is 70%, which meets a 70% pass mark.
                if(taskType == 1 && gameType != 1 && taskNumber == dailyTasks.getJSONObject(i).getInt("taskNumber") && !dailyTasks.getJSONObject(i).getBoolean("taskCompleted")
                        && ((coinsEarned*100)/totalWords >= passingPercent) && dailyTasks.getJSONObject(i).optInt("organization", 0) == organization)
                {
                    // Only an entry with a positive bonus pays out and is marked completed; a zero
                    // bonus leaves the entry open and sets bonusCoins to 0.
                    if (dailyTasks.getJSONObject(i).getInt("bonusCoins") > 0){
                        bonusCoins = dailyTasks.getJSONObject(i).getInt("bonusCoins");

                        // Other organisations store the bonus under their organisation id;
                        // organisation 0 stores it under the homework id.
                        if (organization != 0) {
                            db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B_BONUS, taskNumber, dailyTasks.getJSONObject(i).getInt("bonusCoins"), "" + organization);
                        }else {
                            db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SANGRIA_BONUS, taskNumber, dailyTasks.getJSONObject(i).getInt("bonusCoins"), homeWorkId);
                        }
                        // Keeps a running total of homework bonus coins under
                        // DAILY_HOMEWORK_BONUS_EARNED, stored as a string.
                        int dailyHomework_BonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(),"DAILY_HOMEWORK_BONUS_EARNED","0"));
                        dailyHomework_BonusEarned = dailyHomework_BonusEarned + dailyTasks.getJSONObject(i).getInt("bonusCoins");
                        Preferences.put(getBaseContext(),"DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(dailyHomework_BonusEarned));
                        // Marks the entry completed and saves the whole object back, so the
                        // !taskCompleted check above blocks a second payout on a replay.
                        dailyTask.getJSONArray("HW").getJSONObject(i).put("taskCompleted",true);
                        Preferences.put(getBaseContext(),"DAILY_HOMEWORK", dailyTask.toString());
                    } else {
                        CALogUtility.d("Sangria", "Iside else");
                        bonusCoins = 0;
                    }

                    CALogUtility.d("Sangria", "Bous Cons are"+bonusCoins);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the feedback line from the run's coins and the earlier best, where -1 means there is
     * no earlier score.
     */
    public String getScoreFeedback(int coinsEarned, int coinsFailed, int lastHighestScore) {
        String scoreText = "";
        if(coinsEarned >= lastHighestScore) {
            if(lastHighestScore == -1){
                // The percentage divides by failed plus earned coins, or by 1 when both are 0. 0
                // and 0 give 0%, the lowest band. 40 earned and 10 failed give 4000 / 50 = 80%,
                // the 30-89 band.
                int percentage = (coinsEarned) * 100 / (((coinsEarned + coinsFailed == 0) ? 1 : coinsFailed) + coinsEarned);
                if(percentage < 30){
                    scoreText = getString(R.string.coins_first_score_0_to_29);
                } else if(percentage < 90){
                    scoreText = getString(R.string.coins_first_score_30_to_89);
                } else {
                    scoreText = getString(R.string.coins_first_score_90_to_100);
                }
                scoreText = String.format(Locale.US, scoreText, coinsEarned);
            } else {
                if (coinsEarned == lastHighestScore) {
                    // A score equal to the earlier best with no misses (earned equals earned plus
                    // failed) gets the "max" text.
                    if(coinsEarned == coinsFailed + coinsEarned){
                        scoreText = getString(R.string.coins_scored_equal_max);
                    } else {
                        scoreText = getString(R.string.coins_scored_equal);
                    }
                } else {
                    scoreText = getString(R.string.coins_scored_higher);
                    // The text names the gain over the earlier best: 30 after 25 shows 5.
                    scoreText = String.format(Locale.US, scoreText, coinsEarned - lastHighestScore);
                }
            }
        } else {
            // Any score below the earlier best gets the same "lower" text.
            scoreText = getString(R.string.coins_scored_lower);
        }

        return scoreText;
    }

    /**
     * Records the lesson as done under an id built from taskNumber. Advanced courses use "S-<n>"
     * with the course's languages; other organisations prefix the id, so organisation 7 and task 3
     * give "7S-3"; organisation 0 gives "S-3".
     */
    public void saveTaskCompletion() {
        CALogUtility.d("UPCT", "33: "+getLastHighestScore()+" ; "+getEarnedCoins());
        if(taskNumber>0){
            CALogUtility.d("UPCT", "34");
            DailyTask dt = new DailyTask(this, Defaults.getInstance(this));

            if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                int courseId = CAAdvancedCourses.getCourseId(organization);

                dt.updateCompletedTask(CAAdvancedCourses.getFromLanguage(courseId), CAAdvancedCourses.getToLanguage(courseId), CAAdvancedCourses.getFromLanguageId(courseId), CAAdvancedCourses.getToLanguageId(courseId), "S-" + taskNumber);

            } else {
                if (organization != 0) {
                    dt.updateCompletedTask(organization + "S-" + taskNumber);
                } else {
                    dt.updateCompletedTask("S-" + taskNumber);
                }
            }
        }
    }

    public int getLastHighestScore() {
        return lastHighestCoins;
    }

    /**
     * Reports the finish to the analytics event tracker, Firebase and the app events logger.
     * Fresh-install users also get a funnel event valued "Yes,<current millis>", and the analytics
     * upload service is started.
     */
    public void sendSangriaCompletedEvent() {
        // The event label carries the task number and the stored email and first-name preferences,
        // with the task number also as the event value.
        CAAnalyticsUtility.sendEvent("Games", "Sangria completed", "number=" + taskNumber + "&mail=" + Preferences.get(getApplicationContext(), "USER_EMAIL", "") + "&name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""), taskNumber);

        try {
            if(firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(taskNumber));
                bundle.putString("org", String.valueOf(organization));
                firebaseAnalytics.logEvent("SangriaFinished", bundle);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        if(Preferences.get(this, "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
            String userId = UserEarning.getUserId(this);
            String value = "Yes"+","+System.currentTimeMillis();

            try {
                CAAnalyticsUtility.addFunnelEvents(this, userId, "SangriaFinished", value);
            } catch (Exception e){
                e.printStackTrace();
            }
            CAAnalyticsUtility.startServiceForAnalyticsEvents(this);
        }

        Bundle bundleLog = new Bundle();
        bundleLog.putInt("levelNumber", taskNumber);
        CAUtility.appEventsLogger("Sangria_finished", bundleLog);
    }

    /**
     * Start-side twin of sendSangriaCompletedEvent, with the same label and the same fresh-install
     * funnel step named SangriaStarted.
     */
    public void sendSangriaStartedEvent() {
        CAAnalyticsUtility.sendEvent("Games", "Sangria started", "number=" + taskNumber + "&mail=" + Preferences.get(getApplicationContext(), "USER_EMAIL", "") + "&name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""), taskNumber);

        if(Preferences.get(this, "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
            String userId = UserEarning.getUserId(this);
            String value = "Yes"+","+System.currentTimeMillis();

            try {
                CAAnalyticsUtility.addFunnelEvents(this, userId, "SangriaStarted", value);
            } catch (Exception e){
                e.printStackTrace();
            }
            CAAnalyticsUtility.startServiceForAnalyticsEvents(this);
        }
    }

    /**
     * Chooses the word list, sets wordCount from it and shuffles it in place, so each run asks the
     * questions in a new order.
     */
    public void setUserWords(){
        if(localSangriaData != null){
            try {
                words = localSangriaData.getJSONArray("SangriaWords");
                wordCount = words.length();
            } catch (JSONException e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        } else {
            // Without lesson data the run becomes a practice game and uses userSangriaData.
            gameType = 1;
            words = userSangriaData;
            wordCount = words.length();
        }

        try {
            // Shuffling modifies the list in place; a JSON error leaves the order as loaded.
            words = shuffleJsonArray(words);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isHomeWork() {
        return isHomeworkGame;
    }
}
