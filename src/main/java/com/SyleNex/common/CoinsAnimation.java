/*
 * Plays the coin-reward visuals of a host activity: a "+N" coin that flips in and flies off per
 * award, a sparkle burst with random feedback text, a stack of up to eleven coins dropping at the
 * end, a score table, and end buttons and banners that scale in. The constructor looks up every
 * view from the host activity's layout, measures the screen and loads two sounds, and onDestroy
 * releases the sound player. coinsWonCountForText and coinStackCount are the shared state:
 * ShowAwardPoint or updateCoinCountForLessons raise them, the coin stack methods read them to
 * choose how many coins fall and when, and the end-screen methods read coinStackCount to start
 * after the last coin lands. Steps are mostly chained through animation listeners, each step
 * starting in the previous one's onAnimationEnd.
 */
package com.SyleNex.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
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

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.practice.multiplayer.MultiPlayerEndActivity;
import com.helloenglish.b2b.R;

import java.util.Locale;

/**
 * Helper class to hold the animation layout and related functions for the 'Coins' feature in the app
 */
public class CoinsAnimation {

    /**
     * Number of stack coins to show, kept between 0 and 11 because coinStackDelays is indexed with
     * coinStackCount - 1. ShowAwardPoint and updateCoinCountForLessons set it.
     * startCoinStackAnimation, resetAnimation and the reset methods set it back to 0.
     */
    public int coinStackCount = 0;
    /**
     * Running total of coins won, raised by equivalentCoins on every award and never capped at 11.
     * The stack sparkles, the end buttons and the total-coins text read it.
     */
    public int coinsWonCountForText = 0;
    /**
     * Amount added per award and shown as "+N" on coinImage. updateEquivalentCoins only replaces
     * it with values above 1, so it never drops back below a value it was raised to.
     */
    public int equivalentCoins = 1;
    public TextView coinImage, coinWonFeedbackText;
    public FrameLayout sparkleLayout, coinStackLayout;
    public ImageView sparkle1, sparkle2, sparkle3, sadMonster;
    /**
     * The eleven coins of the stack. coinStackN drops with the offset step coinStackDelays[N - 1].
     */
    public ImageView coinStack1, coinStack2, coinStack3, coinStack4, coinStack5, coinStack6, coinStack7, coinStack8, coinStack9, coinStack10, coinStack11;
    public TextView totalCoinsWinText;
    public ImageView sparkleInStack1, sparkleInStack2, sparkleInStack3;
    public CoinsAnimationActivity contextActivity, hostActivity;
    /**
     * Start-offset steps for the stack coins, each multiplied by 30 ms, in ascending order. For
     * example, coin 3 starts at 27 * 30 = 810 ms and coin 11 at 65 * 30 = 1950 ms. The entry for
     * the last coin shown also times the total text, the end screen and the fade-out.
     */
    public int[] coinStackDelays = {1,20,27,34,37,40,43,47,50,52,65};
    public RelativeLayout endPopUpLayout;
    /**
     * Set to 1 by updateCoinCountForLessons. While it is 1, the stack uses coinStackCount instead
     * of the improvement over the last best score, the total text ignores screen height, and the
     * end pop-up fades out in place of the coin stack screen. No shown method sets it back to 0.
     */
    public int lessonMode = 0;
    public LinearLayout endScoreTable;
    // Variable for Sound Manager
    public Bundle soundIds;
    public CASoundPlayer soundPlayer;
    public TextView maxScoreText, lastBestScoreText, currentScoreText, improvedScoreText, broadcastText, improvedScoreBonusText;
    /**
     * Last best score read from the host in showEndScoreTable, where -1 means no earlier score
     * exists.
     */
    public int lastBestCoins, spareCounter = 0;
    /**
     * Read from preferences in the constructor (default true). It gates both playCoinSound and
     * playTransitionSound.
     */
    public boolean backgroundSoundOn = true;
    /**
     * When true, showEndScoreTable writes its comparison message into broadcastText. Otherwise
     * that text is cleared.
     */
    public boolean isBroadcastActivity = false;
    /**
     * Result of showEndScoreTable: the host's bonus coins plus the coins earned beyond the last
     * best score.
     */
    public int improvedScoreWithBonus = 0;

    /**
     * Screen height and width in dp: pixels divided by density. For example, 1920 px at density 3
     * gives 640 dp. Code that needs pixels multiplies back by density.
     */
    public float screenHeightDp;
    public float screenWidthDp;
    public float density;

    /**
     * Duration in ms of the "+N" coin's flight off the top of the screen after each award.
     */
    public int awardCoinDuration = 300;

    /**
     * Extra ms added to the 1000 ms wait before the coin stack screen or end pop-up fades out. It
     * is set by setCoinStackNewScreenDelay.
     */
    public long lastScreenDelay = 0;

    // Pro task banner details
    public boolean proTaskBannerShown;
    public String proTaskTitle;
    public String proTaskMessage;
    public int proTaskCount;

    /**
     * @param hostActivity    The activity in which animation should be played
     * @param contextActivity The context in which animation should be played
     */
    public CoinsAnimation(CoinsAnimationActivity hostActivity, CoinsAnimationActivity contextActivity) {
        // The host's layout must already contain every id looked up below. findViewById returns
        // null for a missing id, and the typeface and text-size calls on coinImage and
        // coinWonFeedbackText would then throw.
        this.contextActivity = contextActivity;
        this.hostActivity = hostActivity;
        // The pixel size comes from the default display's metrics, and density comes from the
        // resources. Both screen*Dp fields are pixels divided by density.
        Display mDisplay = hostActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics mMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mMetrics);
        density = hostActivity.getResources().getDisplayMetrics().density;
        screenHeightDp = mMetrics.heightPixels / density;
        screenWidthDp = mMetrics.widthPixels / density;

        coinImage = (TextView) hostActivity.findViewById(R.id.coinImage);
        coinWonFeedbackText = (TextView) hostActivity.findViewById(R.id.coinWonFeedBackText);

        // When DeviceUtility.canAnimate returns false, the feedback text is set to a fixed 45 dip
        // size.
        if (!DeviceUtility.canAnimate(contextActivity)) {
            coinWonFeedbackText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45.0f);
        }


        sparkleLayout = (FrameLayout) hostActivity.findViewById(R.id.sparkleLayout);
        sparkle1 = (ImageView) hostActivity.findViewById(R.id.sparkle1);
        sparkle2 = (ImageView) hostActivity.findViewById(R.id.sparkle2);
        sparkle3 = (ImageView) hostActivity.findViewById(R.id.sparkle3);
        sadMonster = (ImageView) hostActivity.findViewById(R.id.sadMonster);
        endPopUpLayout = (RelativeLayout) hostActivity.findViewById(R.id.endPopUpLayout);

        coinStackLayout = (FrameLayout) hostActivity.findViewById(R.id.coinStackLayout);
        coinStack1 = (ImageView) hostActivity.findViewById(R.id.coinStack1);
        coinStack2 = (ImageView) hostActivity.findViewById(R.id.coinStack2);
        coinStack3 = (ImageView) hostActivity.findViewById(R.id.coinStack3);
        coinStack4 = (ImageView) hostActivity.findViewById(R.id.coinStack4);
        coinStack5 = (ImageView) hostActivity.findViewById(R.id.coinStack5);
        coinStack6 = (ImageView) hostActivity.findViewById(R.id.coinStack6);
        coinStack7 = (ImageView) hostActivity.findViewById(R.id.coinStack7);
        coinStack8 = (ImageView) hostActivity.findViewById(R.id.coinStack8);
        coinStack9 = (ImageView) hostActivity.findViewById(R.id.coinStack9);
        coinStack10 = (ImageView) hostActivity.findViewById(R.id.coinStack10);
        coinStack11 = (ImageView) hostActivity.findViewById(R.id.coinStack11);

        totalCoinsWinText = (TextView) hostActivity.findViewById(R.id.totalCoinsWinText);

        sparkleInStack1 = (ImageView) hostActivity.findViewById(R.id.sparkleInStack1);
        sparkleInStack2 = (ImageView) hostActivity.findViewById(R.id.sparkleInStack2);
        sparkleInStack3 = (ImageView) hostActivity.findViewById(R.id.sparkleInStack3);

        endScoreTable = (LinearLayout) hostActivity.findViewById(R.id.endScoreTable);
        maxScoreText = (TextView) hostActivity.findViewById(R.id.max_score);
        lastBestScoreText = (TextView) hostActivity.findViewById(R.id.last_best_score);
        currentScoreText = (TextView) hostActivity.findViewById(R.id.current_score);
        improvedScoreText = (TextView) hostActivity.findViewById(R.id.improved_score);
        improvedScoreBonusText = (TextView) hostActivity.findViewById(R.id.improved_score_with_bonus);
        broadcastText = (TextView) hostActivity.findViewById(R.id.text_2);

        // coinImage and the feedback text share one condensed bold-italic typeface.
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
        coinImage.setTypeface(typeface);
        coinWonFeedbackText.setTypeface(typeface);

        // initSounds must run before any play method, because they read soundIds and soundPlayer
        // without a null check.
        initSounds();
        backgroundSoundOn = Preferences.get(contextActivity, "IS_BG_SOUND_ON", true);
    }

    /**
     * Adds the equivalent coins to the won count and plays the flipping coin animation
     */
    public void ShowAwardPoint() {
        // Adds this award to the running total, then mirrors the total into coinStackCount capped
        // at 11. For example, a total of 9 plus 3 gives 12 coins, and coinStackCount becomes 11.
        coinsWonCountForText += equivalentCoins;
        if (coinStackCount > 11) {
            coinStackCount = 11;
        }

        if (coinsWonCountForText > 11) {
            coinStackCount = 11;
        } else {
            coinStackCount = coinsWonCountForText;
        }

        // Made visible again because the previous award's fly-up ends by setting it GONE.
        coinImage.setVisibility(View.VISIBLE);

        // The sparkle and feedback-text chain runs alongside the coin flip. Its first sparkle
        // waits 300 ms, which matches the flip's length.
        showSparkleAnimation();

        // The coin flips from edge-on (rotationX -90) to flat while fading from alpha 0 to 1. Both
        // take 300 ms and play together as coinSet.
        AnimatorSet animSetXY = new AnimatorSet();
        ObjectAnimator flipAnimation = ObjectAnimator.ofFloat(coinImage, "rotationX", -90f, 0f);
        flipAnimation.setDuration(300);
        animSetXY.play(flipAnimation);

        AnimatorSet animSetAlpha = new AnimatorSet();
        ValueAnimator colorAnim = ObjectAnimator.ofFloat(coinImage, "alpha", 0f, 1f);
        colorAnim.setDuration(300);
        animSetAlpha.play(colorAnim);

        AnimatorSet coinSet = new AnimatorSet();
        coinSet.playTogether(animSetXY, animSetAlpha);
        coinSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The coin sound starts with the flip, not when it ends.
                playCoinSound();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The below code will make the +1 disappear, so that i can reuse the same layout again and again
                coinImage.clearAnimation();
                coinImage.setVisibility(View.VISIBLE);

                Animation animation2 = new TranslateAnimation(0, 0, 0, 0 - screenHeightDp * density);
                animation2.setStartOffset(700);
                animation2.setDuration(awardCoinDuration);
                animation2.setFillAfter(true);
                animation2.setInterpolator(new LinearInterpolator());
                coinImage.startAnimation(animation2);
                animation2.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the finished translation and setting GONE returns the coin to
                        // its layout position, so the next award reuses the same view. rotationX
                        // and alpha stay at 0 and 1 from the flip.
                        coinImage.clearAnimation();
                        coinImage.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        coinSet.start();
    }

    /**
     * This function will show the coin one by one from top in the above layout
     *
     * @param image1                  the coin to drop
     * @param durationBetweenTwoCoins start offset step, multiplied by 30 ms
     * @param durationOfOneCoinFall   duration of the fall in ms
     */
    public void animateCoinStack(final View image1, long durationBetweenTwoCoins, long durationOfOneCoinFall) {
        // The coin falls after durationBetweenTwoCoins * 30 ms. For example, step 20 gives a 600
        // ms wait, and the fall then takes durationOfOneCoinFall ms at constant speed.
        AnimationSet set = new AnimationSet(true);
        set.setStartOffset(durationBetweenTwoCoins * 30);
        set.setDuration(durationOfOneCoinFall);
        set.setFillAfter(true);
        set.setInterpolator(new LinearInterpolator());
        // The fall starts coinStack1.getY() + the coin's height above the coin's own position,
        // measured from coinStack1 for every coin. getY and getHeight are 0 before layout, so the
        // stack must be laid out for the drop to travel.
        Animation animation2 = new TranslateAnimation(0, 0, -coinStack1.getY() - image1.getHeight(), 0);
        animation2.setStartOffset(0);
        set.addAnimation(animation2);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // On landing, the coin sound plays and a wobble begins. The wobble is six 30 ms
                // rotations about the coin's centre: 40→0, 0→-15, -15→10, 10→-5, -5→5 and 5→0
                // degrees, about 180 ms in all. Each step clears the previous animation and starts
                // the next from its end listener.
                playCoinSound();

                image1.clearAnimation();
                final float startX3 = 40.0f;
                final float endX3 = 0.0f;
                // The pivot is half the coin's width and height in pixels, using integer division,
                // so the coin turns about its centre.
                final Animation animation3 = new RotateAnimation(startX3, endX3, image1.getWidth() / 2, image1.getHeight() / 2);
                animation3.setDuration(30);
                animation3.setStartOffset(0);
                image1.startAnimation(animation3);

                animation3.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        image1.clearAnimation();
                        final float startX4 = 0.0f;
                        final float endX4 = -15.0f;
                        final Animation animation4 = new RotateAnimation(startX4, endX4, image1.getWidth() / 2, image1.getHeight() / 2);
                        animation4.setDuration(30);
                        animation4.setStartOffset(0);
                        image1.startAnimation(animation4);

                        animation4.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                image1.clearAnimation();
                                final float startX5 = -15.0f;
                                final float endX5 = 10.0f;
                                final Animation animation5 = new RotateAnimation(startX5, endX5, image1.getWidth() / 2, image1.getHeight() / 2);
                                animation5.setDuration(30);
                                animation5.setStartOffset(0);
                                image1.startAnimation(animation5);

                                animation5.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        image1.clearAnimation();
                                        final float startX6 = 10.0f;
                                        final float endX6 = -5.0f;
                                        final Animation animation6 = new RotateAnimation(startX6, endX6, image1.getWidth() / 2, image1.getHeight() / 2);
                                        animation6.setDuration(30);
                                        animation6.setStartOffset(0);
                                        image1.startAnimation(animation6);

                                        animation6.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                image1.clearAnimation();
                                                final float startX7 = -5.0f;
                                                final float endX7 = 5.0f;
                                                final Animation animation7 = new RotateAnimation(startX7, endX7, image1.getWidth() / 2, image1.getHeight() / 2);
                                                animation7.setDuration(30);
                                                animation7.setStartOffset(0);
                                                image1.startAnimation(animation7);

                                                animation7.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        image1.clearAnimation();
                                                        final float startX8 = 5.0f;
                                                        final float endX8 = 0.0f;
                                                        final Animation animation8 = new RotateAnimation(startX8, endX8, image1.getWidth() / 2, image1.getHeight() / 2);
                                                        animation8.setDuration(30);
                                                        animation8.setStartOffset(0);
                                                        image1.startAnimation(animation8);

                                                        animation8.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // The last wobble step clears the animation so that
                                                                // the coin rests unrotated.
                                                                image1.clearAnimation();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        // startAnimation comes before setVisibility. The coin therefore becomes visible at once,
        // but the set's transform already places it above its spot during the start offset.
        image1.startAnimation(set);
        image1.setVisibility(View.VISIBLE);
    }

    public int checkNavigationBar()
    {
        // Returns 1 only when the device reports both a permanent hardware menu key and a back
        // key, otherwise 0. The total-text methods subtract the navigation bar height only when
        // this returns 0.
        boolean hasMenuKey = ViewConfiguration.get(contextActivity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasMenuKey && hasBackKey) {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    public final void initSounds() {
        // Loads the two raw sounds into the player and records each returned id under its name in
        // soundIds for the play methods.
        soundPlayer = new CASoundPlayer(hostActivity, 2);
        soundIds = new Bundle();
        int soundId = soundPlayer.load(R.raw.coin_sound, 1);
        soundIds.putInt("coin_sound", soundId);
        soundId = soundPlayer.load(R.raw.slide_transition, 1);
        soundIds.putInt("slide_transition", soundId);
    }


    public int getNavigationbarHeight()
    {
        try {
            Resources resources = hostActivity.getResources();
            // Looks up the platform dimen "navigation_bar_height" and converts it from pixels with
            // CAUtility.pxToDp. If the lookup fails, getIdentifier yields 0 and
            // getDimensionPixelSize throws NotFoundException, which is caught here and gives 0.
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            int height      = resources.getDimensionPixelSize(resourceId);

            return CAUtility.pxToDp(height, contextActivity);

        } catch (Resources.NotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return 0;
        }
    }

    public void onDestroy()
    {
        // Releases the player created in initSounds. The play methods use soundPlayer without a
        // null check.
        if(soundPlayer != null) {
            soundPlayer.release();
        }
    }

    public void playCoinSound() {
        if (backgroundSoundOn) {
            // Bundle.getInt returns 0 for a missing key, so the id always comes from the map
            // filled in initSounds.
            int soundId = soundIds.getInt("coin_sound");
            soundPlayer.play(soundId);
        }
    }

    public void playTransitionSound() {
        if (backgroundSoundOn) {
            int soundId = soundIds.getInt("slide_transition");
            soundPlayer.play(soundId);
        }
    }

    /**
     * Reset's the animation so that it can be played again
     */
    public void resetAnimation() {
        // Hides all eleven stack coins and the three sparkles and zeroes coinStackCount.
        // coinsWonCountForText, equivalentCoins and lessonMode keep their values.
        coinStackCount = 0;
        coinStack1.setVisibility(View.INVISIBLE);
        coinStack2.setVisibility(View.INVISIBLE);
        coinStack3.setVisibility(View.INVISIBLE);
        coinStack4.setVisibility(View.INVISIBLE);
        coinStack5.setVisibility(View.INVISIBLE);
        coinStack6.setVisibility(View.INVISIBLE);
        coinStack7.setVisibility(View.INVISIBLE);
        coinStack8.setVisibility(View.INVISIBLE);
        coinStack9.setVisibility(View.INVISIBLE);
        coinStack10.setVisibility(View.INVISIBLE);
        coinStack11.setVisibility(View.INVISIBLE);
        sparkle1.clearAnimation();
        sparkle2.clearAnimation();
        sparkle3.clearAnimation();
        sparkle1.setVisibility(View.INVISIBLE);
        sparkle2.setVisibility(View.INVISIBLE);
        sparkle3.setVisibility(View.INVISIBLE);
        // This leaves the feedback text's alpha property at 0. resetCoinWonFeedBackTextForLEsson
        // and showMinimalAnimationForLessons2 both set it back to 1.
        coinWonFeedbackText.setAlpha(0);
        coinWonFeedbackText.setVisibility(View.INVISIBLE);
        // sadMonster is null-checked here and in the coin stack listeners.
        if (sadMonster != null)
            sadMonster.setVisibility(View.GONE);
    }

    public void resetCoinCount() {
        // Zeroes both counters and leaves equivalentCoins and lessonMode as they are.
        this.coinStackCount = 0;
        this.coinsWonCountForText = 0;
    }

    /**
     * Performs the same two resets as resetCoinCount and also leaves lessonMode unchanged.
     */
    public void resetCoinCountForLessons() {
        this.coinStackCount = 0;
        this.coinsWonCountForText = 0;
    }

    /**
     * Reset's the coinWonFeedbackText for the lessons
     */

    public void resetCoinWonFeedBackTextForLEsson() {
        // Cancels any running feedback animation, hides the text and restores its alpha to 1.0, so
        // the next show is not transparent.
        coinWonFeedbackText.clearAnimation();
        coinWonFeedbackText.setVisibility(View.INVISIBLE);
        coinWonFeedbackText.setAlpha(1.0f);
    }

    public void setCoinStackNewScreenDelay(long delay) {
        // Stored here and added to the 1000 ms + last-coin delay before the stack screen or end
        // pop-up fades out.
        this.lastScreenDelay = delay;
    }

    /**
     * Shows the call to action banner, to be shown in case of last screen.
     *
     * @param banner the banner layout to scale in
     */
    public void showCallToActionBanner(RelativeLayout banner) {
        // Waits until the stack coins have fallen, then 2 s more. For example, with coinStackCount
        // 3: 1200 + 27 * 30 + 2000 = 4010 ms. With no coins, the wait is 1200 ms.
        int startOffSet = 1200;
        if (coinStackCount > 0) {
            startOffSet += (coinStackDelays[coinStackCount - 1] * 30 + 2000);
        }
        // Scales the banner from 0 to full size about its centre over 300 ms. The overshoot
        // interpolator makes it grow past full size briefly. The transition sound plays once it
        // settles.
        Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(startOffSet);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        banner.startAnimation(animation);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                playTransitionSound();
            }
        });
    }

    /**
     * will show the Coin stack layout with the coin fall animation
     *
     * @param delay start offset of the fade in, in ms
     */
    public void showCoinStack(long delay) {

        // Fades the coin stack layout in over 300 ms after delay. Whether coins drop is decided in
        // this fade's end listener.
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(300);
        animation2.setFillAfter(true);
        coinStackLayout.startAnimation(animation2);
        coinStackLayout.setVisibility(View.VISIBLE);

        // -1 means the host has no last best score, so it counts as 0 here.
        int lastScore = hostActivity.getLastHighestEarnedCoins();
        if (lastScore == -1) {
            lastScore = 0;
        }

        // Drops only the improvement over the last best, capped at 11. For example, 15 won with a
        // last best of 6 drops 9 coins. 4 won with a last best of 6 gives -2, and no coins drop.
        // Lesson mode uses coinStackCount instead, which is already capped.
        int coinsWonCountTemp = Math.min((coinsWonCountForText - lastScore), 11);
        if (lessonMode == 1) {
            coinsWonCountTemp = coinStackCount;
        }

        // The stack sparkle cycle starts now, not after the fade. Its own first step waits 1000
        // ms.
        if (coinsWonCountTemp > 0) {
            showSparkleInStackAnimation();
        }

        final int coinsWonCount = coinsWonCountTemp;
        animation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Coins were won, so start the coin animation
                if (coinsWonCount > 0) {
                    if (sadMonster != null)
                        sadMonster.setVisibility(View.GONE);
                    // With coins to drop, the stack animation starts. With none, the coin stack
                    // screen and layout are hidden at once.
                    startCoinStackAnimation(coinsWonCount);
                } else {
                    // Otherwise hide the coin stack screen
                    RelativeLayout coinStackNewScreen = (RelativeLayout) hostActivity.findViewById(R.id.coinStackNewScreen);
                    coinStackNewScreen.setVisibility(View.GONE);
                    getCoinStackLayout(CoinsAnimation.this).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the coin stack layout with the coin fall animation and the won tickets
     *
     * @param delay       start offset of the fade in, in ms
     * @param ticketCount number of tickets won
     */
    public void showCoinStackPlayer(long delay, final int ticketCount) {

        // Same as showCoinStack, but the coins drop with the ticket text. When no coins drop, the
        // host is told directly through coinsAnimationEnd if it is a CALesson or
        // MultiPlayerEndActivity.
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(300);
        animation2.setFillAfter(true);
        coinStackLayout.setVisibility(View.VISIBLE);

        int lastScore = hostActivity.getLastHighestEarnedCoins();
        if (lastScore == -1) {
            lastScore = 0;
        }

        int coinsWonCountTemp = Math.min((coinsWonCountForText - lastScore), 11);
        if (lessonMode == 1) {
            coinsWonCountTemp = coinStackCount;
        }

        CASystemLog.logPrintln("coinlog coinsWonCountTemp:" + coinsWonCountTemp);

        if (coinsWonCountTemp > 0) {
            showSparkleInStackAnimation();
        }

        final int coinsWonCount = coinsWonCountTemp;
        animation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Coins were won, so start the coin animation
                if (coinsWonCount > 0) {
                    if (sadMonster != null)
                        sadMonster.setVisibility(View.GONE);
                    startCoinStackAnimationTicket(coinsWonCount, ticketCount);
                } else {
                    // Otherwise hide the coin stack screen
                    RelativeLayout coinStackNewScreen = (RelativeLayout) hostActivity.findViewById(R.id.coinStackNewScreen);
                    coinStackNewScreen.setVisibility(View.GONE);
                    getCoinStackLayout(CoinsAnimation.this).setVisibility(View.GONE);

                    // When no coins drop, the host gets coinsAnimationEnd here, because
                    // startCoinStackAnimationTicket, which would otherwise notify it, is never
                    // reached.
                    if (hostActivity instanceof CALesson) {
                        ((CALesson) hostActivity).coinsAnimationEnd();
                    }

                    if (hostActivity instanceof MultiPlayerEndActivity) {
                        ((MultiPlayerEndActivity) hostActivity).coinsAnimationEnd();
                    }
                }
            }
        });

        // The listener is attached before the animation starts here, unlike showCoinStack, which
        // attaches it after startAnimation.
        coinStackLayout.startAnimation(animation2);
    }

    /**
     * Shows the Back to Home Work Button in the final end screen
     */
    public void showEndPopUpBackToHomeWorkButton(final Button button)
    {
        // Appears 500 ms after the score table. For example, with coinStackCount 11: 1200 + 65 *
        // 30 + 500 = 3650 ms, then a 200 ms overshoot scale-in.
        int startOffSet = 1200;
        if (coinStackCount > 0) {
            startOffSet += (coinStackDelays[coinStackCount - 1] * 30);
        }
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(startOffSet + 500);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        button.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                CALogUtility.d("BackToHomeWork","Viisble");
                // The button becomes visible only when the offset ends and the scale begins, so it
                // does not show at full size during the wait.
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // setEnabled(true) runs only after the scale-in ends. The button then pulses
                // endlessly if any coins were won in this session.
                button.setEnabled(true);
                playTransitionSound();
                button.clearAnimation();
                if (coinsWonCountForText > 0) {
                    repeatContinueButtonAnimation(CoinsAnimation.this, button);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shows the next challenge button in the end screen
     *
     * @param nextChallengeButton the next challenge button
     */
    public void showEndPopUpNextChallengeButton(final Button nextChallengeButton) {
        // Same timing as the homework button (+500 ms after the last coin's slot), with the same
        // enable-then-pulse end. Pulsing happens only when coinsWonCountForText > 0.
        int startOffSet = 1200;
        if (coinStackCount > 0) {
            startOffSet += (coinStackDelays[coinStackCount - 1] * 30);
        }
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(startOffSet + 500);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        nextChallengeButton.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                nextChallengeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextChallengeButton.setEnabled(true);
                playTransitionSound();
                nextChallengeButton.clearAnimation();
                if (coinsWonCountForText > 0) {
                    repeatContinueButtonAnimation(CoinsAnimation.this, nextChallengeButton);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shows the play again button in the end screen; it keeps pulsing when coins won Count == 0
     *
     * @param playAgainButton the play again button
     */
    public void showEndPopUpPlayAgainButton(final Button playAgainButton) {
        // Appears 200 ms after the other two buttons (+700 ms). It pulses only when no coins were
        // won, the opposite of the continue-style buttons.
        int startOffSet = 1200;
        if (coinStackCount > 0) {
            startOffSet += (coinStackDelays[coinStackCount - 1] * 30);
        }
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(startOffSet + 700);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        playAgainButton.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playAgainButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playAgainButton.setEnabled(true);
                playTransitionSound();
                playAgainButton.clearAnimation();
                if (coinsWonCountForText == 0) {
                    repeatPlayAgainButtonAnimation(CoinsAnimation.this, playAgainButton);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Scales in the given text of the end screen
     *
     * @param textView the text to show
     */
    public void showEndPopUpText(TextView textView) {
        // Uses the same offset as the score table (1200 ms + last coin slot) with a 300 ms
        // overshoot scale. The transition sound plays on end.
        int startOffSet = 1200;
        if (coinStackCount > 0) {
            startOffSet += coinStackDelays[coinStackCount - 1] * 30;
        }
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(startOffSet);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        textView.startAnimation(animation);
        textView.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                playTransitionSound();
            }
        });
    }


    public void showEndScoreTable() {
        // Reads the last best, earned and failed-to-earn coins from the host. Their sum of earned
        // and failed is the maximum possible score, shown with singular "coin" only when it equals
        // 1.
        lastBestCoins = hostActivity.getLastHighestEarnedCoins();

        int earnedCoins = hostActivity.getEarnedCoins();
        CASystemLog.logPrintln("coinlog earnedCoins: " + earnedCoins);

        int failedToEarnCoins = hostActivity.getFailedToEarnedCoins();
        CASystemLog.logPrintln("coinlog failedToEarnCoins: " + failedToEarnCoins);

        maxScoreText.setText((earnedCoins + failedToEarnCoins) + " coins");
        if (earnedCoins + failedToEarnCoins == 1) {
            maxScoreText.setText((earnedCoins + failedToEarnCoins) + " coin");
        }

        currentScoreText.setText(earnedCoins + " coins");
        if (earnedCoins == 1) {
            currentScoreText.setText(earnedCoins + " coin");
        }

        String lastScore = "";
        String improvedScore = "0 coins";
        String broadcastMessage;

        // Current coins are at least the last best coins
        if (earnedCoins >= lastBestCoins) {

            // This is first score
            if (lastBestCoins == -1) {
                lastScore = hostActivity.getString(R.string.coins_last_best_none);

                int currentScore = earnedCoins;
                int maxScore = earnedCoins + failedToEarnCoins;

                // Avoids division by zero when nothing could be earned. The percentage then
                // becomes 0 and picks the 0–29 message.
                if (maxScore == 0) {
                    maxScore = 1;
                    currentScore = 0;
                }

                // Integer percentage, rounded down. For example, 7 earned and 3 failed gives 700 /
                // 10 = 70, which is in the 30–89 band.
                int firstScore = (currentScore * 100) / maxScore;

                String toastString;
                if (firstScore < 30) { // 0-29
                    toastString = hostActivity.getString(R.string.coins_first_score_0_to_29);
                } else if (firstScore < 90) { // 30-89
                    toastString = hostActivity.getString(R.string.coins_first_score_30_to_89);
                } else { // 90-100
                    toastString = hostActivity.getString(R.string.coins_game_first_score_90_to_100);
                }
                toastString = String.format(Locale.US, toastString, earnedCoins);
                broadcastMessage = toastString;

                // On the first score the whole current score counts as improvement
                improvedScore = earnedCoins + (earnedCoins == 1 ? " coin" : " coins");
                // Changes earnedCoins only when maxScore was 0, where it becomes 0.
                earnedCoins = currentScore;
            }
            // Last Best Coins is same as the current coin
            else if (earnedCoins == lastBestCoins) {
                lastScore = hostActivity.getString(R.string.coins_last_best_prefix) + lastBestCoins + (lastBestCoins == 1 ? " coin" : " coins");

                String toastText = hostActivity.getString(R.string.coins_toast_scored_equal);
                toastText = String.format(Locale.US, toastText, lastBestCoins);
                broadcastMessage = hostActivity.getString(R.string.coins_scored_equal);

                // The given coins is the maximum
                if (earnedCoins == (earnedCoins + failedToEarnCoins)) {
                    broadcastMessage = hostActivity.getString(R.string.coins_game_scored_equal_max);
                }
            }
            // Last Best Score is lower than the new coins
            else {
                // For example, 9 earned against a last best of 6 gives diff 3. The improvement
                // shows "3 coins", and the broadcast message is formatted with 3.
                int diff = earnedCoins - lastBestCoins;
                lastScore = hostActivity.getString(R.string.coins_last_best_prefix) + lastBestCoins + (lastBestCoins == 1 ? " coin" : " coins");
                improvedScore = diff + (diff == 1 ? " coin" : " coins");
                String toastString = hostActivity.getString(R.string.coins_toast_scored_higher);
                toastString = String.format(Locale.US, toastString, diff, lastBestCoins, earnedCoins);
                broadcastMessage = hostActivity.getString(R.string.coins_scored_higher);
                broadcastMessage = String.format(Locale.US, broadcastMessage, diff);
            }
        } else {
            // The current score is below the last best, so improvedScore keeps its "0 coins"
            // default.
            lastScore = hostActivity.getString(R.string.coins_last_best_prefix) + lastBestCoins + (lastBestCoins == 1 ? " coin" : " coins");

            String toastString = hostActivity.getString(R.string.coins_toast_scored_lower);
            toastString = String.format(Locale.US, toastString, lastBestCoins);
            broadcastMessage = hostActivity.getString(R.string.coins_scored_lower);
        }

        improvedScoreText.setText(improvedScore);
        lastBestScoreText.setText(lastScore);

        improvedScoreWithBonus = hostActivity.getBonusCoins();
        // Adds the host's bonus plus only the coins above the last best. For example, bonus 5,
        // last best 6 and 9 earned gives 5 + (9 - 6) = 8. With 4 earned it gives 5 + 0 = 5. With
        // no earlier score (-1), all earned coins count.
        int extraCoins = (lastBestCoins == -1 ? 0 : Math.min(lastBestCoins, earnedCoins));
        improvedScoreWithBonus = improvedScoreWithBonus + (earnedCoins - extraCoins);
        // Always uses the plural "Coins", with no singular case.
        improvedScoreBonusText.setText(String.valueOf(improvedScoreWithBonus) + " Coins");

        // The broadcast message is shown only for broadcast activities
        if (this.isBroadcastActivity) {
            broadcastText.setText(broadcastMessage);
        } else {
            broadcastText.setText("");
        }

        // The table scales in when the last stack coin's slot has passed. coinStackCount must
        // still be set at this call, because startCoinStackAnimation zeroes it and the offset
        // would then fall back to 1200 ms.
        int startOffSet = 1200;
        if (coinStackCount > 0) {
            startOffSet += (coinStackDelays[coinStackCount - 1] * 30);
        }
        ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(startOffSet);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                playTransitionSound();
            }
        });
        // Made visible just before the scale starts, so the table shows at 0 scale until the
        // animation grows it.
        endScoreTable.setVisibility(View.VISIBLE);
        endScoreTable.startAnimation(animation);
    }


    public void showMinimalAnimationForLessons1() {
        // Math.random() is in [0, 1), so the index runs from 0 to length - 1. An empty
        // coins_feedback array would make texts[0] throw.
        String[] texts = contextActivity.getResources().getStringArray(R.array.coins_feedback);
        int i = (int) (Math.random() * texts.length + 0);
        coinWonFeedbackText.setText(texts[i]);
        coinWonFeedbackText.setVisibility(View.VISIBLE);
        // Shows the random text with no motion, clearing any animation still running on it.
        coinWonFeedbackText.clearAnimation();
    }

    public void showMinimalAnimationForLessons2() {
        // Fades the feedback text from 1 to 0 over 1 s. The start listener first forces it visible
        // with alpha 1, which undoes resetAnimation's alpha 0. The end listener hides it.
        AnimationSet set = new AnimationSet(true);

        set.setStartOffset(0);
        set.setDuration(1000);

        Animation animation10 = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(animation10);
        set.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                coinWonFeedbackText.setVisibility(View.VISIBLE);
                coinWonFeedbackText.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinWonFeedbackText.setVisibility(View.INVISIBLE);
                coinWonFeedbackText.clearAnimation();
            }
        });
        coinWonFeedbackText.startAnimation(set);
    }

    /**
     * Stores the pro task banner details
     */
    public void showProTaskBanner(String proTaskTitle, String proTaskMessage, int proTaskCount) {
        // Only records the values and sets proTaskBannerShown. No shown method resets the flag.
        proTaskBannerShown = true;
        this.proTaskTitle = proTaskTitle;
        this.proTaskMessage = proTaskMessage;
        this.proTaskCount = proTaskCount;
    }


    public void showSparkle2ForLesson(long delay) {

        // A 10 ms fade-in after delay reveals sparkle 2. A 90 ms burst follows: scale 1→1.5,
        // rotate 15°→45° about its centre and fade out. The sparkle is then set GONE and sparkle
        // 3's lesson step starts.
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(10);
        animation2.setFillAfter(true);
        sparkle2.startAnimation(animation2);
        sparkle2.setVisibility(View.VISIBLE);


        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(15, 45, sparkle2.getWidth() / 2, sparkle2.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkle2.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle2.clearAnimation();
                        sparkle2.setVisibility(View.GONE);
                        showSparkle3ForLesson(0);
                    }
                });

            }
        });
    }

    public void showSparkle2(long delay) {

        // Same as showSparkle2ForLesson, but the burst lasts 200 ms and it continues with
        // showSparkle3.
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(10);
        animation2.setFillAfter(true);
        sparkle2.startAnimation(animation2);
        sparkle2.setVisibility(View.VISIBLE);


        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(200);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(15, 45, sparkle2.getWidth() / 2, sparkle2.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkle2.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle2.clearAnimation();
                        sparkle2.setVisibility(View.GONE);
                        showSparkle3(0);
                    }
                });

            }
        });
    }

    public void showSparkle3ForLesson(long delay) {

        // Last step of the lesson sparkle chain: a 10 ms fade-in, then a 90 ms burst rotating
        // -15°→15° while scaling to 1.5 and fading. It ends with sparkle 3 GONE and starts nothing
        // further.
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(10);
        animation2.setFillAfter(true);
        sparkle3.startAnimation(animation2);
        sparkle3.setVisibility(View.VISIBLE);


        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(-15, 15, sparkle3.getWidth() / 2, sparkle3.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkle3.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle3.clearAnimation();
                        sparkle3.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    public void showSparkle3(long delay) {

        // Same as showSparkle3ForLesson with a 200 ms burst. It also ends the chain with sparkle 3
        // GONE.
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(10);
        animation2.setFillAfter(true);
        sparkle3.startAnimation(animation2);
        sparkle3.setVisibility(View.VISIBLE);


        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(200);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(-15, 15, sparkle3.getWidth() / 2, sparkle3.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkle3.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle3.clearAnimation();
                        sparkle3.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    public void showSparkleAnimation() {
        // The award sparkle sequence. Sparkle 1 appears 300 ms in, as the coin flip ends, then
        // bursts for 90 ms while the feedback text rises. Sparkles 2 and 3 follow through the
        // lesson variants. The sparkles finish about 600 ms after the call: 300 + 3 × (10 + 90).
        sparkleLayout.setVisibility(View.VISIBLE);

        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(300);
        animation2.setDuration(10);
        animation2.setFillAfter(true);
        sparkle1.startAnimation(animation2);
        sparkle1.setVisibility(View.VISIBLE);


        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sparkle1.clearAnimation();

                //SetText
                String[] texts = contextActivity.getResources().getStringArray(R.array.coins_feedback);
                // A random feedback line is chosen, with the same index range as
                // showMinimalAnimationForLessons1.
                int i = (int) (Math.random() * texts.length + 0);
                coinWonFeedbackText.setText(texts[i]);
                coinWonFeedbackText.clearAnimation();

                AnimationSet coinFeedBackset = new AnimationSet(true);
                coinFeedBackset.setStartOffset(0);
                coinFeedBackset.setDuration(500);
                coinFeedBackset.setFillAfter(true);
                // Over 500 ms the text rises 75 dp (75 * density px) and grows to 1.7× about its
                // centre. fillAfter holds it there until the fade starts.
                final Animation animation6 = new TranslateAnimation(0, 0, 0, 0 - 75 * density);
                coinFeedBackset.addAnimation(animation6);

                Animation animation7 = new ScaleAnimation(1, 1.7f, 1, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                coinFeedBackset.addAnimation(animation7);

                coinWonFeedbackText.startAnimation(coinFeedBackset);
                coinWonFeedbackText.setVisibility(View.VISIBLE);

                coinFeedBackset.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A 100 ms fade-out. Its end listener hides the text and restores alpha to
                        // 1.0 for the next award.
                        Animation animation9 = new AlphaAnimation(1.0f, 0.0f);       //to change visibility from visible to invisible
                        animation9.setStartOffset(0);
                        animation9.setDuration(100);
                        animation9.setFillAfter(true);
                        coinWonFeedbackText.startAnimation(animation9);


                        animation9.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                coinWonFeedbackText.clearAnimation();
                                coinWonFeedbackText.setVisibility(View.INVISIBLE);
                                coinWonFeedbackText.setAlpha(1.0f);
                            }
                        });
                    }
                });


                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                // Sparkle 1's burst starts as the feedback text starts rising: it rotates 0°→30°,
                // scales to 1.5 and fades over 90 ms.
                animation10 = new RotateAnimation(0, 30, sparkle1.getWidth() / 2, sparkle1.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkle1.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle1.setVisibility(View.GONE);
                        sparkle1.clearAnimation();

                        // The next step is the lesson version of sparkle 2, so this chain uses 90
                        // ms bursts throughout.
                        showSparkle2ForLesson(0);
                    }
                });

            }
        });
    }

    public void showSparkleAnimationForLesson() {
        sparkleLayout.setVisibility(View.VISIBLE);

        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        // Same as showSparkleAnimation, except sparkle 1 appears after 250 ms instead of 300 ms.
        animation2.setStartOffset(250);
        animation2.setDuration(10);
        animation2.setFillAfter(true);
        sparkle1.startAnimation(animation2);
        sparkle1.setVisibility(View.VISIBLE);


        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sparkle1.clearAnimation();

                //SetText
                String[] texts = contextActivity.getResources().getStringArray(R.array.coins_feedback);
                int i = (int) (Math.random() * texts.length + 0);
                coinWonFeedbackText.setText(texts[i]);
                coinWonFeedbackText.clearAnimation();

                AnimationSet coinFeedBackset = new AnimationSet(true);
                coinFeedBackset.setStartOffset(0);
                coinFeedBackset.setDuration(500);
                coinFeedBackset.setFillAfter(true);
                final Animation animation6 = new TranslateAnimation(0, 0, 0, 0 - 75 * density);
                coinFeedBackset.addAnimation(animation6);

                Animation animation7 = new ScaleAnimation(1, 1.7f, 1, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                coinFeedBackset.addAnimation(animation7);

                coinWonFeedbackText.startAnimation(coinFeedBackset);
                coinWonFeedbackText.setVisibility(View.VISIBLE);

                coinFeedBackset.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation animation9 = new AlphaAnimation(1.0f, 0.0f);       //to change visibility from visible to invisible
                        animation9.setStartOffset(0);
                        animation9.setDuration(100);
                        animation9.setFillAfter(true);
                        coinWonFeedbackText.startAnimation(animation9);


                        animation9.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                coinWonFeedbackText.clearAnimation();
                                coinWonFeedbackText.setVisibility(View.INVISIBLE);
                                coinWonFeedbackText.setAlpha(1.0f);

                            }
                        });
                    }
                });


                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(0, 30, sparkle1.getWidth() / 2, sparkle1.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkle1.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle1.setVisibility(View.GONE);
                        sparkle1.clearAnimation();

                        showSparkle2ForLesson(0);
                    }
                });

            }
        });
    }

    /**
     * Step 2 of the stack sparkle cycle. Sparkle 2 bursts only when at least 2 coins were won in
     * total. Otherwise it stays invisible and step 3 starts immediately.
     */
    public void showSparkleInStack2(long delay) {

        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(10);
        animation2.setFillAfter(true);

        animation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(200);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(15, 45, sparkleInStack2.getWidth() / 2, sparkleInStack2.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkleInStack2.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkleInStack2.clearAnimation();
                        // setScaleX and setScaleY return the view properties to 1 before the
                        // sparkle is hidden for its next turn.
                        sparkleInStack2.setScaleX(1);
                        sparkleInStack2.setScaleY(1);
                        sparkleInStack2.setVisibility(View.GONE);

                        showSparkleInStack3(0);
                    }
                });

            }
        });

        // The listener is attached before startAnimation, so the end callback is in place when the
        // 10 ms fade-in completes.
        if (coinsWonCountForText >= 2) {
            sparkleInStack2.setVisibility(View.VISIBLE);
            sparkleInStack2.startAnimation(animation2);

        } else {
            sparkleInStack2.setVisibility(View.INVISIBLE);
            showSparkleInStack3(0);
        }

    }

    /**
     * Step 3 of the cycle. Sparkle 3 bursts only when at least 3 coins were won. Either way the
     * cycle then returns to sparkle 1, so stack sparkles repeat 1 → 2 → 3 → 1 with no stop
     * condition inside these methods.
     */
    public void showSparkleInStack3(long delay) {

        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(delay);
        animation2.setDuration(10);
        animation2.setFillAfter(true);

        animation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                sparkleInStack3.clearAnimation();

                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(200);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(-15, 15, sparkleInStack3.getWidth() / 2, sparkleInStack3.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkleInStack3.startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkleInStack3.clearAnimation();
                        sparkleInStack3.setScaleX(1);
                        sparkleInStack3.setScaleY(1);
                        sparkleInStack3.setVisibility(View.GONE);

                        showSparkleInStackAnimation();
                    }
                });

            }
        });

        if (coinsWonCountForText >= 3) {
            sparkleInStack3.setVisibility(View.VISIBLE);
            sparkleInStack3.startAnimation(animation2);

        } else {
            sparkleInStack3.clearAnimation();
            sparkleInStack3.setVisibility(View.GONE);

            // With fewer than 3 coins, control returns straight to step 1, whose own 1000 ms
            // offset spaces out the repeats.
            showSparkleInStackAnimation();
        }

    }

    public void showSparkleInStackAnimation() {

        // Step 1 of the stack sparkle cycle. Sparkle 1 fades in after 1000 ms, bursts for 200 ms
        // rotating 0°→30°, then hands off to sparkle 2. One full turn with all three sparkles
        // takes about 1000 + 3 × 210 = 1630 ms.
        Animation animation2 = new AlphaAnimation(0.0f, 1.0f);
        animation2.setStartOffset(1000);
        animation2.setDuration(10);
        animation2.setFillAfter(true);
        sparkleInStack1.startAnimation(animation2);
        sparkleInStack1.setVisibility(View.VISIBLE);

        animation2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                AnimationSet set = new AnimationSet(true);

                set.setStartOffset(0);
                set.setDuration(200);
                set.setFillAfter(true);

                Animation animation10 = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(animation10);

                animation10 = new RotateAnimation(0, 30, sparkleInStack1.getWidth() / 2, sparkleInStack1.getHeight() / 2);
                set.addAnimation(animation10);
                animation10 = new AlphaAnimation(1.0f, 0.0f);
                set.addAnimation(animation10);

                sparkleInStack1.startAnimation(set);

                set.setAnimationListener(new CAAnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkleInStack1.clearAnimation();
                        sparkleInStack1.setScaleX(1);
                        sparkleInStack1.setScaleY(1);
                        sparkleInStack1.setVisibility(View.GONE);
                        showSparkleInStack2(0);
                    }
                });

            }
        });

    }

    /**
     * @param i number of coins won in the lesson
     */
    public void updateCoinCountForLessons(int i) {
        // The coin stack holds at most 11 coins
        if (i > 11) {
            // For example, 14 coins gives coinStackCount 11 and coinsWonCountForText 14. Setting
            // lessonMode switches the stack methods to lesson behaviour.
            coinStackCount = 11;
        } else {
            coinStackCount = i;
        }

        coinsWonCountForText = i;

        lessonMode = 1;
    }

    public void updateEquivalentCoins(int coins) {
        // Values of 1 or less leave the current amount unchanged. For example, calling with 3 and
        // then with 1 keeps "+3". The label is rewritten on every call.
        if (coins > 1) {
            equivalentCoins = coins;
        }

        coinImage.setText("+" + equivalentCoins);
    }

    /**
     * Show total coins win text
     *
     * @param delay start offset of the animation, in ms
     */
    public void showTotalCoinsWinText(long delay) {
        // Coins shown are the total minus the last best, or the full total when no last best
        // exists (-1) or in lesson mode, plus the bonus for homework. For example, total 12, last
        // best 5, homework bonus 3 gives 10.
        int coinsWonCountTemp = this.coinsWonCountForText;

        if (this.hostActivity.getLastHighestEarnedCoins() == -1) {
            coinsWonCountTemp = this.coinsWonCountForText;
        } else {
            coinsWonCountTemp = this.coinsWonCountForText - this.hostActivity.getLastHighestEarnedCoins();
        }

        if (lessonMode == 1) {
            coinsWonCountTemp = coinsWonCountForText;
        }

        if (hostActivity.isHomeWork()) {
            coinsWonCountTemp += hostActivity.getBonusCoins();
        }

        String coinsWonText = contextActivity.getResources().getString(R.string.conversation_count_coins_won);
        coinsWonText = String.format(Locale.US, coinsWonText, coinsWonCountTemp);

        int navigationBar = checkNavigationBar();
        if (navigationBar == 0) {
            // The text is filled only on tall screens: pixel height (screenHeightDp * density),
            // minus getNavigationbarHeight() when checkNavigationBar is 0, must exceed 820. For
            // example, 1920 px minus 48 gives 1872, so it is shown. Lesson mode always shows it.
            // Otherwise the text is cleared, but the animation still runs.
            if (((screenHeightDp * density) - getNavigationbarHeight()) > 820.0f || lessonMode == 1) {
                totalCoinsWinText.setText(coinsWonText);
            } else {
                totalCoinsWinText.setText("");
            }
        } else {
            if ((screenHeightDp * density) > 820.0f || lessonMode == 1) {
                totalCoinsWinText.setText(coinsWonText);
            } else {
                totalCoinsWinText.setText("");
            }
        }

        AnimationSet set1 = new AnimationSet(true);
        set1.setStartOffset(delay);
        set1.setDuration(300);
        set1.setFillAfter(true);

        Animation animation3 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set1.addAnimation(animation3);
        // Over 300 ms after delay, the text grows from 0 about its centre while rising 120 dp (120
        // * density px). fillAfter keeps it there.
        Animation animation6 = new TranslateAnimation(0, 0, 0, 0 - 120 * density);
        set1.addAnimation(animation6);

        totalCoinsWinText.startAnimation(set1);

    }

    /**
     * Show total coins win text with the won tickets
     *
     * @param delay       start offset of the animation, in ms
     * @param ticketCount number of tickets won
     */
    public void showTotalTicketsWinText(long delay, int ticketCount) {
        int coinsWonCountTemp = this.coinsWonCountForText;

        if (this.hostActivity.getLastHighestEarnedCoins() == -1) {
            coinsWonCountTemp = this.coinsWonCountForText;
        } else {
            coinsWonCountTemp = this.coinsWonCountForText - this.hostActivity.getLastHighestEarnedCoins();
        }

        if (lessonMode == 1) {
            coinsWonCountTemp = coinsWonCountForText;
        }

        if (hostActivity.isHomeWork()) {
            coinsWonCountTemp += hostActivity.getBonusCoins();
        }

        String coinsWonText = contextActivity.getResources().getString(R.string.conversation_count_coins_won);
        // The count is passed to the format as a String rather than an int, unlike
        // showTotalCoinsWinText.
        coinsWonText = String.format(Locale.US, coinsWonText, "" + coinsWonCountTemp);

        // A ticket suffix is added only for a positive ticketCount, with the plural "Tickets!" for
        // any number.
        if (ticketCount > 0) {
            coinsWonText += " + " + ticketCount + " Tickets!";
        }

        int navigationBar = checkNavigationBar();
        if (navigationBar == 0) {
            if (((screenHeightDp * density) - getNavigationbarHeight()) > 820.0f || lessonMode == 1) {
                totalCoinsWinText.setText(coinsWonText);
            } else {
                totalCoinsWinText.setText("");
            }
        } else {
            if ((screenHeightDp * density) > 820.0f || lessonMode == 1) {
                totalCoinsWinText.setText(coinsWonText);
            } else {
                totalCoinsWinText.setText("");
            }
        }

        AnimationSet set1 = new AnimationSet(true);
        set1.setStartOffset(delay);
        set1.setDuration(300);
        set1.setFillAfter(true);

        Animation animation3 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        set1.addAnimation(animation3);
        Animation animation6 = new TranslateAnimation(0, 0, 0, 0 - 120 * density);
        set1.addAnimation(animation6);

        totalCoinsWinText.startAnimation(set1);

    }

    /**
     * this will start the coin stack drop animation
     */
    public void startCoinStackAnimation(final int coinsWonCount) {

        int delay = 0;

        // The total text is timed to the slot of coin number coinStackCount, not coinsWonCount.
        // For example, coinStackCount 5 gives 37 * 30 = 1110 ms. With coinStackCount 0, no total
        // text is shown and delay stays 0.
        if (coinStackCount > 0) {
            delay = coinStackDelays[coinStackCount - 1] * 30;
            showTotalCoinsWinText(delay);
        }


        // Coin i uses coinStackDelays[i - 1]. For example, 3 coins start falling at 30, 600 and
        // 810 ms. Values of i above 11 match no branch, so at most eleven coins drop.
        for (int i = 1; i <= coinsWonCount; i++) {
            if (i == 1) {
                animateCoinStack(coinStack1, coinStackDelays[i - 1], 300);
            }

            if (i == 2) {
                animateCoinStack(coinStack2, coinStackDelays[i - 1], 300);
            }

            if (i == 3) {
                animateCoinStack(coinStack3, coinStackDelays[i - 1], 300);
            }

            if (i == 4) {
                animateCoinStack(coinStack4, coinStackDelays[i - 1], 300);
            }

            if (i == 5) {
                animateCoinStack(coinStack5, coinStackDelays[i - 1], 300);
            }

            if (i == 6) {
                animateCoinStack(coinStack6, coinStackDelays[i - 1], 300);
            }

            if (i == 7) {
                animateCoinStack(coinStack7, coinStackDelays[i - 1], 300);
            }

            if (i == 8) {
                animateCoinStack(coinStack8, coinStackDelays[i - 1], 300);
            }

            if (i == 9) {
                animateCoinStack(coinStack9, coinStackDelays[i - 1], 300);
            }

            if (i == 10) {
                animateCoinStack(coinStack10, coinStackDelays[i - 1], 300);
            }

            if (i == 11) {
                animateCoinStack(coinStack11, coinStackDelays[i - 1], 300);
            }

        }
        // Zeroed after all drops are scheduled. End-screen methods called after this point compute
        // only the 1200 ms base offset.
        coinStackCount = 0;

        // The fade-out waits 1000 ms + delay + lastScreenDelay. For example, 1000 + 1110 + 0 =
        // 2110 ms. new Handler() binds to the calling thread's looper, so this must run on a
        // looper thread such as the UI thread.
        if (lessonMode == 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation endPopUpAnimation = new AlphaAnimation(1.0f, 0.0f);
                    endPopUpAnimation.setStartOffset(0);
                    endPopUpAnimation.setDuration(100);
                    endPopUpAnimation.setFillAfter(true);
                    endPopUpLayout.startAnimation(endPopUpAnimation);
                    endPopUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Clears the fill, restores alpha to 1.0 and hides the pop-up, so a
                            // later show starts fully opaque. Only a MultiPlayerEndActivity host
                            // is notified here, while the ticket variant also notifies CALesson.
                            endPopUpLayout.clearAnimation();
                            endPopUpLayout.setAlpha(1.0f);
                            endPopUpLayout.setVisibility(View.GONE);
                            endPopUpLayout.clearAnimation();


                            if (hostActivity instanceof MultiPlayerEndActivity) {
                                ((MultiPlayerEndActivity) hostActivity).coinsAnimationEnd();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, 1000 + delay + lastScreenDelay);

        } else {
            // Fade out the coin stack screen
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final RelativeLayout coinStackNewScreen = (RelativeLayout) hostActivity.findViewById(R.id.coinStackNewScreen);
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setStartOffset(0);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    // Forced visible first, so the 100 ms fade runs even if the screen was hidden.
                    // The end listener then hides it and resets alpha to 1.0.
                    coinStackNewScreen.setVisibility(View.VISIBLE);
                    coinStackNewScreen.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            coinStackNewScreen.clearAnimation();
                            coinStackNewScreen.setAlpha(1.0f);
                            coinStackNewScreen.setVisibility(View.GONE);
                            coinStackNewScreen.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            }, 1000 + delay + lastScreenDelay);
        }


    }

    /**
     * this will start the coin stack drop animation
     */
    public void startCoinStackAnimationTicket(final int coinsWonCount, final int ticketCount) {

        // Same schedule as startCoinStackAnimation, but it shows the coins-plus-tickets text. In
        // lesson mode it notifies both CALesson and MultiPlayerEndActivity hosts when the pop-up
        // fade ends.
        int delay = 0;

        if (coinStackCount > 0) {
            delay = coinStackDelays[coinStackCount - 1] * 30;
            showTotalTicketsWinText(delay, ticketCount);
        }


        for (int i = 1; i <= coinsWonCount; i++) {
            if (i == 1) {
                animateCoinStack(coinStack1, coinStackDelays[i - 1], 300);
            }

            if (i == 2) {
                animateCoinStack(coinStack2, coinStackDelays[i - 1], 300);
            }

            if (i == 3) {
                animateCoinStack(coinStack3, coinStackDelays[i - 1], 300);
            }

            if (i == 4) {
                animateCoinStack(coinStack4, coinStackDelays[i - 1], 300);
            }

            if (i == 5) {
                animateCoinStack(coinStack5, coinStackDelays[i - 1], 300);
            }

            if (i == 6) {
                animateCoinStack(coinStack6, coinStackDelays[i - 1], 300);
            }

            if (i == 7) {
                animateCoinStack(coinStack7, coinStackDelays[i - 1], 300);
            }

            if (i == 8) {
                animateCoinStack(coinStack8, coinStackDelays[i - 1], 300);
            }

            if (i == 9) {
                animateCoinStack(coinStack9, coinStackDelays[i - 1], 300);
            }

            if (i == 10) {
                animateCoinStack(coinStack10, coinStackDelays[i - 1], 300);
            }

            if (i == 11) {
                animateCoinStack(coinStack11, coinStackDelays[i - 1], 300);
            }

        }
        coinStackCount = 0;

        // The lesson branch fades the end pop-up over 100 ms after the computed wait, then hides
        // it and restores alpha.
        if (lessonMode == 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation endPopUpAnimation = new AlphaAnimation(1.0f, 0.0f);
                    endPopUpAnimation.setStartOffset(0);
                    endPopUpAnimation.setDuration(100);
                    endPopUpAnimation.setFillAfter(true);
                    endPopUpLayout.startAnimation(endPopUpAnimation);
                    endPopUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            CALogUtility.d("LEVRA", "Caseeeew 32");
                            endPopUpLayout.clearAnimation();
                            endPopUpLayout.setAlpha(1.0f);
                            endPopUpLayout.setVisibility(View.GONE);
                            endPopUpLayout.clearAnimation();

                            // The host's coinsAnimationEnd runs only after the pop-up is gone,
                            // which marks the end of the whole coin sequence in lesson mode.
                            if(hostActivity instanceof CALesson) {
                                ((CALesson) hostActivity).coinsAnimationEnd();
                            }

                            if (hostActivity instanceof MultiPlayerEndActivity) {
                                ((MultiPlayerEndActivity) hostActivity).coinsAnimationEnd();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }, 1000 + delay + lastScreenDelay);

        } else {
            // Fade out the coin stack screen
            Handler handler = new Handler();
            // Fires 1000 ms after the last stack coin's offset, plus lastScreenDelay, then fades
            // the coin stack screen out over 100 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen is looked up by id when the handler fires, not when it is
                    // scheduled.
                    final RelativeLayout coinStackNewScreen = (RelativeLayout) hostActivity.findViewById(R.id.coinStackNewScreen);
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setStartOffset(0);
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    coinStackNewScreen.setVisibility(View.VISIBLE);
                    CASystemLog.logPrintln("coinlog coinStackNewScreen");
                    coinStackNewScreen.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            CALogUtility.d("LEVRA", "Case 2");
                            coinStackNewScreen.clearAnimation();
                            coinStackNewScreen.setAlpha(1.0f);
                            coinStackNewScreen.setVisibility(View.GONE);
                            coinStackNewScreen.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            }, 1000 + delay + lastScreenDelay);
        }


    }
    /**
     * Static accessor used from the anonymous listeners to reach this instance's coin stack
     * layout.
     */
    public static FrameLayout getCoinStackLayout(CoinsAnimation coinAnimation) {
        return coinAnimation.coinStackLayout;
    }

    /**
     * Static entry to the pulse loop. animateContinueButton ends by calling back here, so the
     * pulse restarts after every cycle.
     */
    public static void repeatContinueButtonAnimation(CoinsAnimation coinAnimation, final Button continueButton)
    {
        coinAnimation.animateContinueButton(continueButton);
    }

    public static void repeatPlayAgainButtonAnimation(CoinsAnimation coinAnimation, final Button playAGainButton)
    {
        coinAnimation.animatePlayAgainButton(playAGainButton);
    }

    public static ImageView getSparkleInStack2(CoinsAnimation coinAnimation) {
        return coinAnimation.sparkleInStack2;
    }

    public static ImageView getSparkleInStack3(CoinsAnimation coinAnimation) {
        return coinAnimation.sparkleInStack3;
    }

    public static ImageView getSparkleInStack1(CoinsAnimation coinAnimation) {
        return coinAnimation.sparkleInStack1;
    }

    /**
     * Keeps pulsing the continue button
     * @param continueButton the button to animate
     */
    public final void animateContinueButton(final Button continueButton)
    {
        // Loads a fresh continue_button animation on each cycle and starts it 50 ms later. The end
        // listener restarts the cycle through repeatContinueButtonAnimation, so the pulse keeps
        // running until something replaces or clears the button's animation.
        Animation continueButtonAnimation = AnimationUtils.loadAnimation(contextActivity, R.anim.continue_button);
        continueButtonAnimation.setStartOffset(50);
        continueButtonAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                repeatContinueButtonAnimation(CoinsAnimation.this,continueButton);
            }
        });
        continueButton.startAnimation(continueButtonAnimation);
    }

    /**
     * Keeps pulsing the play again button
     * @param playAGainButton the button to animate
     */
    public final void animatePlayAgainButton(final Button playAGainButton)
    {
        // Same endless loop as animateContinueButton, using the same continue_button animation
        // resource on the play-again button.
        Animation playAgainButtonAnimation = AnimationUtils.loadAnimation(contextActivity, R.anim.continue_button);
        playAgainButtonAnimation.setStartOffset(50);
        playAgainButtonAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                repeatPlayAgainButtonAnimation(CoinsAnimation.this,playAGainButton);
            }
        });
        playAGainButton.startAnimation(playAgainButtonAnimation);
    }

    /**
     * This function will hide the end pop up layout
     */
    public void hideEndPopUpLayout() {
        // Hides the pop-up at once without cancelling animations on it. A running lesson fade
        // would still set it GONE again when it ends.
        endPopUpLayout.setVisibility(View.GONE);
    }

}
