/*
 * Runs a speed-reading level as an Android activity: passages loaded from the local database drop
 * word by word onto a tower at the user's reading speed, two-option questions about each passage
 * are timed and scored, and the next passage starts at an adjusted speed. Control moves from
 * startGame or changeSpeed through timer-driven addTextBlock calls to slideTowerDown, then through
 * checkAnswer or the time-up highlightAnswer into showAnswerFeedback. The Feedback helper chain
 * started there calls back into advanceToNextQuestion or, after a passage's last question,
 * startBlockTower. Most state lives in public fields shared with those helpers, such as
 * blockIndex, questionIndex, passageIndex, correctStreak, readingSpeed and the coin counters, and
 * every Timer callback moves to the UI thread with runOnUiThread before touching views. After the
 * last passage the end popup saves a new best score and offers replay or the next level.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastReadingGameOld extends CoinsAnimationActivity {
    /**
     * Level number from the intent extra; it selects the passages in the local database, the
     * stored best score, the daily-task id and the analytics number.
     */
    public int gameNumber = -1;
    /**
     * Coins won on correct answers in this run: each adds getEquivalentCoins in earning mode
     * (isPracticeGame 0) and 1 otherwise; checkScoreToUpdate compares it with the stored best.
     */
    public int earnedCoins = 0;
    /**
     * Coins missed on wrong or timed-out answers, counted with the same per-answer value as
     * earnedCoins; it feeds the first-score percentage in getScoreFeedback.
     */
    public int failedCoins = 0;
    /**
     * Returned from getLastHighestEarnedCoins: the stored best of this level, set before play.
     */
    public int lastHighestEarnedCoins = 0;
    /**
     * Mode flag from the intent extra: 0 scales coins by getEquivalentCoins, stores scores under
     * the unlimited earning type, adds 1000 to analytics numbers and makes Next open the following
     * level; any other value counts one coin per answer and makes Next go back.
     */
    public int isPracticeGame;
    /**
     * Maps sample names to the ids returned by the sound player; loadSounds fills it and the play
     * methods read it.
     */
    public Bundle soundIds;
    /**
     * Words shown before the passage (speed message plus readyText); its word count decides which
     * blocks are green, which blocks play the drop sound and when the word timer switches to
     * reading speed.
     */
    public String introText = "";
    /**
     * Ends with a space so that joining it with the passage leaves exactly one space before the
     * first passage word.
     */
    public String readyText = "Get Set Go! ";
    /**
     * loadPassageFromDb replaces it with the passage's RCText, and setupQuestion or changeSpeed
     * then prefix the intro before it is split into words.
     */
    public String passageText = "India is the most";

    public RelativeLayout startPopupLayout;
    public Button playButton;
    public RelativeLayout gameLayout;

    public DailyTask dailyTask;

    //Question
    public RelativeLayout questionContainer;
    public RelativeLayout questionLayout;
    public LinearLayout optionsLayout;
    public LinearLayout optionsAnimationLayout;
    public TextView questionText;
    public LinearLayout questionTimerLayout;
    public TextView option1Text;
    public TextView option2Text;
    public TextView optionAnimationText;
    /**
     * Which button holds the right answer, 1 or 2, picked at random each time a question is
     * filled.
     */
    public int correctOption = 0;

    //Timer
    public Timer wordTimer;
    /**
     * Number of entries in words, intro included; once blockIndex reaches it the tower slides down
     * for the questions.
     */
    public int wordCount = 0;

    //Tower Drop
    public LinearLayout towerContainer;
    public LinearLayout blockTowerLayout;
    public TextView animatingTextBlock;
    public LinearLayout paraCompleteFeedbackLayout;
    /**
     * Every word TextView added to the tower, in drop order; addTextBlock hides the text of the
     * entry before the newest, so only the latest word stays readable.
     */
    public ArrayList<View> blockViews;
    public LinearLayout initialBlock;
    /**
     * One marker per question of a passage, coloured green or red by FeedbackColorListener and
     * cleared to transparent by changeSpeed.
     */
    public LinearLayout progressBlock1, progressBlock2, progressBlock3;
    public Typeface typeface;

    //Game variables
    public String[] words;
    /**
     * Index into words of the next block to drop; startBlockTower resets it to 0 for each passage.
     */
    public int blockIndex = 0;
    /**
     * Counts questions shown in the current passage: it is read as the index of the question to
     * load and raised once the question is on screen, so while question 0 is answered it equals 1.
     */
    public int questionIndex = 0;
    /**
     * Index into dataArray of the current passage; FeedbackColorListener advances it after a
     * passage's last question.
     */
    public int passageIndex = 0;
    /**
     * Words per minute; the word interval is 60000 / readingSpeed ms, so 120 gives 500 ms. It is
     * read from and saved to preferences, and changeSpeed moves it by 20 per passage within
     * bounds.
     */
    public int readingSpeed = 120;
    /**
     * Counts feedback blocks dropped by startBlockTower's timer; it goes back to 0 after the
     * first, which also stops that timer.
     */
    public int blockStep = 0;
    /**
     * Only onCorrect raises it and only changeSpeed resets it, so it counts correct answers in the
     * current passage, not consecutive ones; two or more mark the passage passed and raise the
     * speed.
     */
    public int correctStreak = 0;
    /**
     * Current passage object, holding RCText and the Questions array.
     */
    public JSONObject currentQuestion;
    /**
     * Passages of this level, taken from the data array of the database object.
     */
    public JSONArray dataArray;
    /**
     * Level object from the database; changeSpeed reads its data array again when moving to the
     * next passage.
     */
    public JSONObject localReadingObject;

    //Layout Dimensions
    public float screenWidth;
    public float screenHeight;
    public float density;
    /**
     * Shrinks questionTimerLayout to zero height as the answer countdown; its end listener calls
     * highlightAnswer, so listeners are removed before any cancel.
     */
    public ValueAnimator heightAnimator;
    /**
     * Countdown length per question in ms, here 10 s.
     */
    public int animationDuration = 10000;

    public CoinsAnimation coinsAnimation;
    //Score Popup.
    public RelativeLayout endPopupLayout;
    public Button nextChallengeButton;
    public Button playAgainButton;
    public TextView endPopupText;

    public LinearLayout taskEndStrip;

    /**
     * Four backgrounds cycled by blockIndex % 4 so that neighbouring passage words differ.
     */
    public String blockColor1 = "#60ffffff";
    public String blockColor2 = "#70ffffff";

    public String blockColor3 = "#80ffffff";
    public String blockColor4 = "#90ffffff";

    public CASoundPlayer soundPlayer;
    /**
     * Follows the background-sound preference set in checkSoundSettings; every play method is
     * silent when it is false.
     */
    public boolean soundOn = true;

    /**
     * Measures the screen, reads level and mode from the intent extras, binds views, loads the
     * stored best and the first passage, prepares sounds and the first question, then waits for
     * Play.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fast_reading_game);

        density = this.getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Stored in dp: a 1080 x 2160 px screen at density 3 gives 360 x 720.
        screenHeight = outMetrics.heightPixels / density;
        screenWidth = outMetrics.widthPixels / density;
        // The speed carries over between runs; 120 wpm is used when none is saved.
        readingSpeed = Preferences.get(this, "USER_READING_SPEED_WMP", 120);

        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);

        // Both extras are read unconditionally, and a missing key reads as 0, which means level 0
        // in earning mode.
        Bundle b = getIntent().getExtras();
        gameNumber = b.getInt("fastReadingNumber");
        isPracticeGame = b.getInt("isPracticeGame");

        blockViews = new ArrayList<>();

        startPopupLayout = (RelativeLayout) this.findViewById(R.id.StartPopupLayout);
        gameLayout = (RelativeLayout) this.findViewById(R.id.GameLayout);

        playButton = (Button) this.findViewById(R.id.playButtonInStartPopup);

        //Question
        questionContainer = (RelativeLayout) this.findViewById(R.id.questionContainer);
        questionLayout = (RelativeLayout) this.findViewById(R.id.questionLayout);
        questionText = (TextView) this.findViewById(R.id.questionText);
        questionTimerLayout = (LinearLayout) this.findViewById(R.id.questionTimerLayout);
        optionsLayout = (LinearLayout) this.findViewById(R.id.optionsLayout);
        option1Text = (TextView) this.findViewById(R.id.option1Text);
        option2Text = (TextView) this.findViewById(R.id.option2Text);

        questionText.setTypeface(typeface);
        option1Text.setTypeface(typeface);
        option2Text.setTypeface(typeface);
        optionsAnimationLayout = (LinearLayout) this.findViewById(R.id.optionsLayoutAnimation);
        optionAnimationText = (TextView) this.findViewById(R.id.optionTextAnimation);

        //TowerDrop
        towerContainer = (LinearLayout) this.findViewById(R.id.towerContainer);
        blockTowerLayout = (LinearLayout) this.findViewById(R.id.blockTowerLayout);
        initialBlock = (LinearLayout) this.findViewById(R.id.initialBlock);
        progressBlock1 = (LinearLayout) this.findViewById(R.id.progressBlock1);
        progressBlock2 = (LinearLayout) this.findViewById(R.id.progressBlock2);
        progressBlock3 = (LinearLayout) this.findViewById(R.id.progressBlock3);
        animatingTextBlock = (TextView) this.findViewById(R.id.animating_text_block);
        paraCompleteFeedbackLayout = (LinearLayout) this.findViewById(R.id.paraCompleteFeedBackLayout);

        //Score popup
        nextChallengeButton = (Button) this.findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) this.findViewById(R.id.playAgainButton);
        endPopupText = (TextView) this.findViewById(R.id.endpopupText);
        endPopupLayout = (RelativeLayout) this.findViewById(R.id.endPopUpLayout);
        taskEndStrip = (LinearLayout) this.findViewById(R.id.taskEndBlueStrip);

        coinsAnimation = new CoinsAnimation(this, this);
        // The coin animation shows the per-answer value: getEquivalentCoins in earning mode, 1
        // otherwise.
        if (isPracticeGame == 0)
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        else
            coinsAnimation.updateEquivalentCoins(1);
        lastHighestEarnedCoins = getLastHighestScore();

        // Order matters: loadPassageFromDb fills dataArray and passageText, which setupQuestion
        // reads right after.
        loadPassageFromDb();

        checkSoundSettings();
        loadSounds();
        setupQuestion();


        setupClickListeners();
    }

    /**
     * Play starts the run; each option passes its button number to checkAnswer, which compares it
     * with correctOption.
     */
    public final void setupClickListeners() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame();
            }
        });

        option1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });
    }

    /**
     * Reports the start and hides the start popup upward, then drops intro words every 800 ms
     * after a 1 s delay; once they are done the timer is replaced by one ticking every 60000 /
     * readingSpeed ms for the passage, and after the last word slideTowerDown brings in the
     * questions.
     */
    public final void startGame() {
        sendStartedAnalytics();
        gameLayout.setVisibility(View.VISIBLE);
        // Disabled so that a second tap cannot start a second timer chain.
        playButton.setEnabled(false);
        // Moves the popup up by one full screen height in pixels; setFillAfter holds it there
        // until the end listener hides it.
        Animation startPopupAnim = new TranslateAnim(0, 0, 0, -screenHeight * density);
        startPopupAnim.setStartOffset(0);
        startPopupAnim.setDuration(500);
        startPopupAnim.setFillAfter(true);
        startPopupAnim.setInterpolator(new AnticipateInterpolator());
        startPopupAnim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                startPopupLayout.clearAnimation();
                startPopupLayout.setVisibility(View.GONE);
            }
        });
        startPopupLayout.startAnimation(startPopupAnim);
        wordTimer = new Timer();
        wordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                FastReadingGameOld.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Intro words drop at the fixed 800 ms pace, with the intro word count
                        // taken from introText on each tick.
                        if (blockIndex < introText.split(" ").length) {
                            addTextBlock();
                        }
                        else {
                            // Cancelling and replacing the timer is what switches the pace; 120
                            // wpm gives 500 ms per passage word and 140 wpm gives 428 ms.
                            wordTimer.cancel();
                            wordTimer = new Timer();
                            wordTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    FastReadingGameOld.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After the last word this callback runs once more,
                                            // slides the tower down and cancels its own timer.
                                            if (blockIndex < wordCount) {
                                                addTextBlock();
                                            } else {
                                                slideTowerDown();
                                                wordTimer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60000 / readingSpeed);
                        }
                    }
                });
            }
        }, 1000, 800);
    }

    /**
     * Pushes the word tower down 150 dp, then drops the options and then the question in from
     * above, each with a fade and a transition sound, and finally starts the 10 s countdown bar;
     * questionIndex is raised at once, before any animation ends.
     */
    public final void slideTowerDown() {
        // Re-enabled here because checkAnswer and highlightAnswer disable both options after each
        // answer.
        option1Text.setEnabled(true);
        option2Text.setEnabled(true);
        Animation scrollAnim = new TranslateAnimation(0, 0, 0, 150 * density);
        scrollAnim.setDuration(300);
        scrollAnim.setStartOffset(0);
        scrollAnim.setFillAfter(true);
        scrollAnim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet bounceAnim = new AnimationSet(true);
                bounceAnim.setDuration(300);
                bounceAnim.setStartOffset(300);
                // Starts offset upward by the screen height less the layout's top, so it falls
                // into place; the 300 ms start offset follows the tower scroll.
                bounceAnim.addAnimation(new TranslateAnim(0, 0, optionsLayout.getTop() - screenHeight*density , 0));
                bounceAnim.addAnimation(new AlphaAnimation(0,1));
                bounceAnim.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playTransitionSound();
                        AnimationSet bounceAnim2 = new AnimationSet(true);
                        bounceAnim2.setDuration(300);
                        bounceAnim2.setStartOffset(300);
                        bounceAnim2.addAnimation(new TranslateAnim(0, 0, questionLayout.getTop() - screenHeight*density , 0));
                        bounceAnim2.addAnimation(new AlphaAnimation(0,1));
                        bounceAnim2.setAnimationListener(new CAAnimationListener(){
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playTransitionSound();
                                heightAnimator = new ValueAnimator();
                                // Counts from the bar's current height, set to the question text
                                // height, down to 0 over animationDuration.
                                heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                                heightAnimator.setDuration(animationDuration);
                                heightAnimator.setStartDelay(0);

                                heightAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Reached only when the countdown runs out, because every
                                        // cancel in this class removes the listeners first.
                                        highlightAnswer();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        // Writing the height into the layout params and requesting
                                        // layout is what visibly shrinks the bar on each frame.
                                        int val = (Integer) valueAnimator.getAnimatedValue();
                                        ViewGroup.LayoutParams layoutParams = questionTimerLayout.getLayoutParams();
                                        layoutParams.height = val;
                                        questionTimerLayout.requestLayout();
                                    }
                                });
                                heightAnimator.start();
                            }
                        });

                        questionLayout.setVisibility(View.VISIBLE);
                        questionLayout.startAnimation(bounceAnim2);
                    }
                });

                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(bounceAnim);
                questionContainer.setVisibility(View.VISIBLE);
            }
        });
        towerContainer.startAnimation(scrollAnim);
        // questionIndex is now 1 while question 0 is shown; FeedbackSlideRunnable and
        // FeedbackColorListener read this value.
        questionIndex++;
    }

    /**
     * Runs after a passage's last question: resets the per-passage indexes, hides the question
     * area, stops the countdown and drops one feedback block that reads completed or failed; about
     * 2 s after the call it moves on to changeSpeed if passages remain, else to finishGame.
     */
    public final void startBlockTower() {
        // Clears the green and red answer colours left on both options.
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));
        blockIndex = 0;
        questionIndex = 0;
        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();
        questionLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
        // Listeners go first so the cancel cannot run highlightAnswer; if no countdown was ever
        // created, the exception is ignored.
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception ignored) {

        }

        paraCompleteFeedbackLayout.setVisibility(View.VISIBLE);

                // Ticks every 500 ms but cancels itself on its first tick after one block, so a
                // single feedback block drops 500 ms after the call.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        FastReadingGameOld.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View blockView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
                                TextView text = (TextView)blockView.findViewById(R.id.text_block);
                                if (blockStep == 0) {
                                    String text1 = getResources().getString(R.string.fast_reading_game_challenge_completed);
                                    // Two or more correct answers in the passage count as
                                    // completed; the same text goes on the landed block and on the
                                    // falling copy.
                                    if (correctStreak >= 2) {
                                        text1 = getResources().getString(R.string.fast_reading_game_challenge_completed);

                                    } else {
                                        text1 = getResources().getString(R.string.fast_reading_game_challenge_failed);
                                    }
                                    text.setText(text1);
                                    animatingTextBlock.setText(text1);
                                    text.setBackgroundColor(Color.parseColor(blockColor1));
                                }

                                // Overrides the background set above: green for a passed passage,
                                // red otherwise.
                                if (correctStreak >= 2)
                                    text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
                                else
                                    text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));

                                text.setTypeface(typeface);
                                final AnimationSet bounceAnim = new AnimationSet(true);
                                bounceAnim.setDuration(300);
                                bounceAnim.setStartOffset(0);
                                // Falls from 50 dp above to half the screen height while fading
                                // from half to zero opacity; the real block appears only when the
                                // fall ends.
                                bounceAnim.addAnimation(new TranslateAnim(0, 0, -50 * density, screenHeight * density/2));
                                bounceAnim.addAnimation(new AlphaAnimation(0.5f, 0));
                                blockView.setVisibility(View.GONE);
                                paraCompleteFeedbackLayout.addView(blockView, 0);
                                bounceAnim.setAnimationListener(new CAAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        playBlockDropSound();
                                        animatingTextBlock.clearAnimation();
                                        animatingTextBlock.setVisibility(View.GONE);
                                        blockView.setVisibility(View.VISIBLE);
                                    }
                                });
                                animatingTextBlock.setVisibility(View.VISIBLE);
                                animatingTextBlock.startAnimation(bounceAnim);
                                blockStep++;
                                if (blockStep == 1) {
                                    Timer timerX = new Timer();
                                    timerX.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            FastReadingGameOld.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // One second after the drop the feedback is cleared,
                                                    // and 500 ms later the next passage or the end popup
                                                    // begins.
                                                    paraCompleteFeedbackLayout.setVisibility(View.GONE);
                                                    paraCompleteFeedbackLayout.removeAllViews();
                                                    Timer timerZ = new Timer();
                                                    timerZ.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            FastReadingGameOld.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // FeedbackColorListener has already advanced
                                                                    // passageIndex, so equality with the length means
                                                                    // every passage is done.
                                                                    if (passageIndex < dataArray.length()) {
                                                                        changeSpeed();
                                                                    } else {
                                                                        finishGame();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }, 500);
                                                }
                                            });
                                        }
                                    }, 1000);

                                    blockStep = 0;
                                    timer.cancel();
                                }
                            }
                        });
                    }
                }, 500, 500);
    }

    /**
     * Each play method is silent while soundOn is false and otherwise plays the sample id that
     * loadSounds stored under its key.
     */
    public void playBlockDropSound() {
        if(soundOn) {
            soundPlayer.play(this.soundIds.getInt("positive_tap"));
        }
    }

    public void playCorrectSound() {
        if(soundOn) {
            soundPlayer.play(this.soundIds.getInt("coin_sound"));
        }
    }

    public void playIncorrectSound() {
        if(soundOn) {
            soundPlayer.play(this.soundIds.getInt("quiz_wrong"));
        }
    }

    public void playTrumpetSound() {
        if(soundOn) {
            soundPlayer.play(this.soundIds.getInt("trumpet"));
        }
    }

    public void playTransitionSound() {
        if(soundOn) {
            soundPlayer.play(this.soundIds.getInt("slide_transition"));
        }
    }

    /**
     * Drops words[blockIndex] onto the tower: a hidden block is added at the top, a shared falling
     * copy animates down, and on landing the block shows and the previous word's text turns
     * transparent; blockIndex is raised before the fall ends.
     */
    public final void addTextBlock() {
        View blockView = LayoutInflater.from(this).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
        TextView text = (TextView)blockView.findViewById(R.id.text_block);
        // Hyphens inside a token display as spaces, so one block can carry several words, such as
        // the speed number and its unit.
        text.setText(words[blockIndex].replaceAll("-", " "));
        text.setTypeface(typeface);
        animatingTextBlock.setText(words[blockIndex].replaceAll("-", " "));
        // blockIndex 0, 4 and 8 get blockColor1, 1, 5 and 9 get blockColor2, and so on.
        if ((blockIndex) % 4 == 0) {
            text.setBackgroundColor(Color.parseColor(blockColor1));
        }
        else if ((blockIndex) % 4 == 1) {
            text.setBackgroundColor(Color.parseColor(blockColor2));
        }
        else if ((blockIndex) % 4 == 2) {
            text.setBackgroundColor(Color.parseColor(blockColor3));
        }
        else if ((blockIndex) % 4 == 3) {
            text.setBackgroundColor(Color.parseColor(blockColor4));
        }
        // Intro words are always green, overriding the cycle.
        if (blockIndex < introText.split(" ").length) {
            text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
        }
        blockViews.add(text);
        AnimationSet dropAnim = new AnimationSet(true);
        // The fall lasts 36000 / readingSpeed ms, 60% of the word interval (at 120 wpm, 300 ms of
        // 500), so each drop ends before the next word starts.
        dropAnim.setDuration(36000/readingSpeed);
        dropAnim.setStartOffset(0);
        dropAnim.addAnimation(new TranslateAnim(0, 0, -50 * density, screenHeight*density/2));
        dropAnim.addAnimation(new AlphaAnimation(0.5f, 0));
        blockView.setVisibility(View.GONE);
        // Index 0 is the top of the tower; the block stays GONE until the fall ends.
        blockTowerLayout.addView(blockView, 0);
        try {
            // Past 15 children one view is removed just above the four lowest, so a tower of 16
            // children loses index 11 and stays bounded.
            if(blockTowerLayout.getChildCount() > 15)
                blockTowerLayout.removeViewAt(blockTowerLayout.getChildCount() - 5);
        } catch (Exception ignored) {

        }
        dropAnim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                // The list's last entry is the word that just landed, so the entry before it is
                // hidden; after the first block there is nothing to hide.
                if(blockViews.size() >= 2) {
                    ((TextView) blockViews.get(blockViews.size() - 2)).setTextColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                }
                // blockIndex was already raised, so for block i it is i + 1 here and the test
                // plays the sound for intro words only; with 7 intro words, blocks 0 to 6 play it.
                if(blockIndex < introText.split(" ").length+1) {
                    playBlockDropSound();
                }
                animatingTextBlock.clearAnimation();
                animatingTextBlock.setVisibility(View.GONE);
                blockView.setVisibility(View.VISIBLE);
                // At a size of wordCount - 1 (the second-to-last word of the first passage
                // landing), a timer hides the last entry's text after 96000 / readingSpeed ms; at
                // 120 wpm that is 800 ms, about 300 ms after the final word lands.
                if (blockViews.size() == wordCount - 1) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            FastReadingGameOld.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) blockViews.get(blockViews.size() - 1)).setTextColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                                }
                            });
                        }
                    }, 96000 / readingSpeed);
                }
            }
        });
        animatingTextBlock.setVisibility(View.VISIBLE);
        animatingTextBlock.startAnimation(dropAnim);
        blockIndex++;
    }

    /**
     * Reads this level's object from the local database and takes the text of the passage at
     * passageIndex; on a JSON error the trace is printed and the later steps are skipped, so
     * passageText keeps its value.
     */
    public final void loadPassageFromDb() {
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        localReadingObject = new JSONObject();
        localReadingObject = dbInterface.getLocalFastReadingObjectByLevel(gameNumber);
        dataArray = new JSONArray();
        try {
            dataArray = localReadingObject.getJSONArray("data");
            currentQuestion = dataArray.getJSONObject(passageIndex);
            passageText = currentQuestion.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the first question, sizes the countdown bar and the question box to the question text
     * height, builds the word list from the speed message, readyText and passage, and sets the
     * tower and its initial block to half the screen height.
     */
    public final void setupQuestion() {
        try {
            currentQuestion = dataArray.getJSONObject(passageIndex);
            questionText.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            // Math.random() * 2 + 1 lies in [1, 3), so the cast yields 1 or 2 with equal odds,
            // deciding which button gets the right answer.
            int rand = (int) (Math.random() * 2 + 1);
            if (rand == 1) {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            }
            else {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Measuring with an unspecified size gives the text's natural height before any layout
        // pass; the countdown bar starts at that height.
        questionText.measure(0,0);
        option1Text.measure(0,0);
        RelativeLayout.LayoutParams timerLp = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        timerLp.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(timerLp);

        RelativeLayout.LayoutParams timerLp2 = (RelativeLayout.LayoutParams) questionLayout.getLayoutParams();
        timerLp2.height = questionText.getMeasuredHeight();
        questionLayout.setLayoutParams(timerLp2);



        // The hyphen keeps the number and the unit in one token, so they drop as one block, which
        // addTextBlock displays with a space.
        String speedAdvice = getResources().getString(R.string.fast_reading_game_reading_speed)+" "+readingSpeed+"-"+getResources().getString(R.string.fast_reading_game_wpm);
        passageText = speedAdvice + " " + readyText + passageText;
        introText = speedAdvice + " " + readyText;

        // Split on single spaces, so a double space in the text would yield an empty block.
        words = passageText.split(" ");
        wordCount = words.length;

        RelativeLayout.LayoutParams towerLp = (RelativeLayout.LayoutParams) towerContainer.getLayoutParams();
        // Half the screen in pixels, the same distance each block falls.
        towerLp.height = (int)(screenHeight*density/2);
        towerContainer.setLayoutParams(towerLp);

        LinearLayout.LayoutParams initBlockLp = (LinearLayout.LayoutParams) initialBlock.getLayoutParams();
        initBlockLp.height = (int)(screenHeight*density/2);
        initialBlock.setLayoutParams(initBlockLp);
    }

    /**
     * Handles a tap: disables both options so only one answer counts, stops the countdown without
     * its time-up callback, and routes to onCorrect or onIncorrect.
     */
    public void checkAnswer(int optionSelected) {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        try {
            // cancel also fires onAnimationEnd, so removing the listeners first keeps
            // highlightAnswer from counting a second miss.
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception ignored) {

        }
        if (optionSelected == correctOption) {
            onCorrect(optionSelected);
        }
        else {
            onIncorrect(optionSelected);
        }
    }

    /**
     * Raises correctStreak, adds the coin value (with the award animation in earning mode),
     * colours the tapped option green and starts the feedback slide as correct.
     */
    public void onCorrect(int option) {
        correctStreak++;
        if (isPracticeGame == 0) {
            earnedCoins += getEquivalentCoins();
            coinsAnimation.ShowAwardPoint();
        }
        else {
            earnedCoins++;
        }
        if (option == 1)
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
        else
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
        showAnswerFeedback(option, true);
    }

    /**
     * Plays the wrong sound, adds the missed coin value, colours the tapped option red and starts
     * the feedback slide as wrong.
     */
    public void onIncorrect(int option) {
        playIncorrectSound();
        if (isPracticeGame == 0) {
            failedCoins += getEquivalentCoins();
        }
        else {
            failedCoins++;
        }
        if (option == 1)
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
        else
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
        showAnswerFeedback(option, false);
    }

    /**
     * Time-up path: counts the question as missed, shows the right option green and the other red,
     * and after 500 ms slides the wrong option into the progress row as a wrong answer.
     */
    public final void highlightAnswer() {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        if (isPracticeGame == 0)
            failedCoins += getEquivalentCoins();
        else
            failedCoins ++;
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception ignored) {

        }
        if (correctOption == 1) {
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
        }
        else {
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FastReadingGameOld.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (correctOption == 1) {
                            // The option that is not correctOption is the one animated, and it is
                            // always marked wrong.
                            showAnswerFeedback(2, false);
                        } else {
                            showAnswerFeedback(1, false);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Fades out the question and options, places a copy of the given option over it in green or
     * red, and 100 ms later hands off to FeedbackTimerTask, whose helper chain moves and shrinks
     * the copy onto the progress row and then advances the game.
     */
    public final void showAnswerFeedback(int option, boolean correct) {

        Animation questionExitAnim = new AlphaAnimation(1, 0);
        questionExitAnim.setDuration(300);

        // Keeps both layouts invisible after the fade until advanceToNextQuestion or
        // startBlockTower clears the animation.
        questionExitAnim.setFillAfter(true);
        questionLayout.startAnimation(questionExitAnim);
        optionsLayout.startAnimation(questionExitAnim);


        //Move text.
        optionAnimationText.clearAnimation();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) optionAnimationText.getLayoutParams();

        if(option == 1) {
            // The copy starts at the option's left plus 10 dp with the option's measured size, so
            // it lines up with the chosen option.
            lp.leftMargin = (int) (option1Text.getLeft() + 10 * density);
            lp.width = option1Text.getMeasuredWidth();
            lp.height = option1Text.getMeasuredHeight();
            optionAnimationText.setText(option1Text.getText());
        } else {
            lp.leftMargin = (int) (option2Text.getLeft() + 10 * density);
            lp.width = option2Text.getMeasuredWidth();
            lp.height = option2Text.getMeasuredHeight();
            optionAnimationText.setText(option2Text.getText());
        }
        optionAnimationText.setLayoutParams(lp);

        if (correct) {
            optionAnimationText.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_green));
        }
        else {
            optionAnimationText.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.ca_red));
        }

        optionAnimationText.setVisibility(View.VISIBLE);
        optionsAnimationLayout.setVisibility(View.VISIBLE);

        Timer timer = new Timer();
        timer.schedule(new FeedbackTimerTask(this, correct), 100);
    }

    /**
     * Saves earnedCoins when it beats the stored best, then writes the coins-won line and a
     * feedback line into the end popup; the feedback compares against the best read before saving.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore = getLastHighestScore();
        if (earnedCoins > lastHighestScore) {
            updateScore(earnedCoins);
        }
        String wonCoins = getString(R.string.coins_won);
        wonCoins = String.format(Locale.US, wonCoins, earnedCoins);
        String msg = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        endPopupText.setText(wonCoins + "\n" + msg);
    }

    public void updateScore(int newScore) {
        // Scores are keyed by the saved email, else by the GCM registration id, else by a fixed
        // default id.
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        // Earning mode stores under PRACTICE_FAST_READING_UNLIMITED and the other mode under
        // PRACTICE_FAST_READING, matching getLastHighestScore.
        if (isPracticeGame == 0) {
            dbInterface.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, gameNumber, newScore);
        }
        else {
            dbInterface.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, gameNumber, newScore);
        }
    }

    /**
     * Starts the next passage: adjusts and saves readingSpeed from correctStreak, loads question 0
     * and the passage text, prefixes the speed message, slides the tower back up after 1 s and
     * restarts the two-phase word timer after 2 s.
     */
    public final void changeSpeed() {
        String scoreMsg = getResources().getString(R.string.fast_reading_game_speed_increased);
        // A passed passage adds 20 while the speed is at most 220, so 220 becomes the top value
        // 240; a failed one subtracts 20 while it is at least 80, so 80 becomes the bottom value
        // 60.
        if (correctStreak >= 2) {
            if (readingSpeed <= 220)
                readingSpeed += 20;
            scoreMsg = getResources().getString(R.string.fast_reading_game_speed_increased);
        }
        else {
            if (readingSpeed >= 80)
                readingSpeed -= 20;
            scoreMsg = getResources().getString(R.string.fast_reading_game_speed_decreased);
        }
        Preferences.put(this, "USER_READING_SPEED_WMP", readingSpeed);
        scoreMsg += " "+getResources().getString(R.string.fast_reading_game_new_reading_speed);
        scoreMsg += " " + readingSpeed + "-" + getResources().getString(R.string.fast_reading_game_wpm);
        // Reset so the next passage's result counts only its own answers.
        correctStreak = 0;

        try {
            // startBlockTower reset questionIndex to 0, so this is the new passage's first
            // question.
            currentQuestion = dataArray.getJSONObject(passageIndex);
            questionText.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int rand = (int) (Math.random() * 2 + 1);
            if (rand == 1) {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            }
            else {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Takes the raw passage text again, because passageText still holds the previous passage
        // with its prefix.
        try {
            dataArray = localReadingObject.getJSONArray("data");
            currentQuestion = dataArray.getJSONObject(passageIndex);
            passageText = currentQuestion.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        passageText = scoreMsg + " " + readyText + passageText;
        introText = scoreMsg + " " + readyText;

        words = passageText.split(" ");
        wordCount = words.length;

        // Restores the countdown bar, which the last countdown shrank to 0, to the question text
        // height.
        RelativeLayout.LayoutParams timerLp = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        timerLp.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(timerLp);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FastReadingGameOld.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the progress markers and undoes the 150 dp push from
                        // slideTowerDown.
                        progressBlock1.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                        progressBlock2.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                        progressBlock3.setBackgroundColor(ContextCompat.getColor(FastReadingGameOld.this, R.color.transparent));
                        Animation scrollAnim = new TranslateAnimation(0, 0, 150 * density, 0);
                        scrollAnim.setDuration(300);
                        scrollAnim.setStartOffset(0);
                        scrollAnim.setFillAfter(true);
                        towerContainer.startAnimation(scrollAnim);
                    }
                });
            }
        }, 1000);
        wordTimer = new Timer();
        // Same two-phase timer as in startGame, but starting after 2 s, once the tower has
        // scrolled back at 1 s.
        wordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                FastReadingGameOld.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blockIndex < introText.split(" ").length) {
                            addTextBlock();
                        }
                        else {
                            wordTimer.cancel();
                            wordTimer = new Timer();
                            wordTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    FastReadingGameOld.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (blockIndex < wordCount) {
                                                addTextBlock();
                                            } else {
                                                slideTowerDown();
                                                wordTimer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60000 / readingSpeed);
                        }
                    }
                });
            }
        }, 2000, 800);
    }

    /**
     * Next question of the same passage: re-enables and resets the options, loads the question at
     * questionIndex, hides the feedback copy, fades the question area back in, restores the
     * countdown bar and restarts the countdown 100 ms later, then raises questionIndex.
     */
    public final void advanceToNextQuestion() {
        option1Text.setEnabled(true);
        option2Text.setEnabled(true);
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));
        try {
            currentQuestion = dataArray.getJSONObject(passageIndex);
            questionText.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int rand = (int) (Math.random() * 2 + 1);
            if (rand == 1) {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOption = 1;
            }
            else {
                option1Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentQuestion.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOption = 2;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionAnimationText.clearAnimation();
        optionAnimationText.setVisibility(View.GONE);

        // Restores the copy's size, which the feedback chain collapsed to a third of the screen
        // wide and 5 dp high.
        LinearLayout.LayoutParams optionLp = (LinearLayout.LayoutParams) optionAnimationText.getLayoutParams();
        optionLp.height = option1Text.getMeasuredHeight();
        optionLp.width = option1Text.getMeasuredWidth();
        optionAnimationText.setLayoutParams(optionLp);

        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();
        Animation questionEnterAnim = new AlphaAnimation(0 , 1);
        questionEnterAnim.setDuration(300);
        questionEnterAnim.setFillAfter(true);
        questionLayout.startAnimation(questionEnterAnim);
        optionsLayout.startAnimation(questionEnterAnim);

        RelativeLayout.LayoutParams timerLp = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        timerLp.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(timerLp);

        // Clears any old countdown without its time-up callback before a new one replaces it.
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception ignored) {

        }
        Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FastReadingGameOld.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getHeight is read when this task runs, 100 ms after the bar's height was
                        // reset above.
                        heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                        heightAnimator.setDuration(animationDuration);
                        heightAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                highlightAnswer();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int val = (Integer) valueAnimator.getAnimatedValue();
                                ViewGroup.LayoutParams layoutParams = questionTimerLayout.getLayoutParams();
                                layoutParams.height = val;
                                questionTimerLayout.requestLayout();
                            }
                        });
                        heightAnimator.start();
                    }


                });
            }
        }, 100);
        // Raised after loading, so it again equals the number of questions shown so far.
        questionIndex++;
    }

    /**
     * Ends the run after the last passage by showing the end popup.
     */
    public final void finishGame() {
        showEndPopup();
    }

    /**
     * Loads the five samples into the sound player and records each returned id under a name that
     * the play methods look up.
     */
    public final void loadSounds() {
        soundPlayer = new CASoundPlayer(this, 5);
        soundIds = new Bundle();
        int streamCorrect = soundPlayer.load(R.raw.coin_sound, 1);
        int streamIncorrect = soundPlayer.load(R.raw.quiz_wrong, 1);
        int streamTrumpet = soundPlayer.load(R.raw.trumpet, 1);
        int streamBlock = soundPlayer.load(R.raw.positive_tap, 1);
        int streamSlider = soundPlayer.load(R.raw.slide_transition, 1);
        soundIds.putInt("coin_sound", streamCorrect);
        soundIds.putInt("quiz_wrong", streamIncorrect);
        soundIds.putInt("trumpet", streamTrumpet);
        soundIds.putInt("positive_tap", streamBlock);
        soundIds.putInt("slide_transition", streamSlider);
    }

    /**
     * Function to check which audio are on/off and display appropriate notification
     */
    public final void checkSoundSettings() {
        boolean isBGSoundOn = Preferences.get(this, "IS_BG_SOUND_ON", true);
        boolean isTTSoundOn = Preferences.get(this, "IS_TTS_SOUND_ON", true);

        String toastText = "";

        if(!isBGSoundOn) {
            toastText = toastText + getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);
        }

        if(!isTTSoundOn) {
            // A newline separates the two reminders only when both apply.
            if(toastText.equalsIgnoreCase("")) {
                toastText = toastText + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            } else {
                toastText = toastText + "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            }
        }

        if(!toastText.equalsIgnoreCase("")) {
            // A closing reminder is appended to any non-empty message, and the toast uses the
            // special language typeface when one is set.
            toastText = toastText + "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast toast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typefaceLanguage = Defaults.getSpecialLanguageTypeface(this);
            if(typefaceLanguage != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typefaceLanguage);
            }
            toast.show();
        }

        // Game sounds follow the background-sound setting only; the text-to-speech setting only
        // affects the reminder.
        soundOn = isBGSoundOn;
    }

    /**
     * Per-answer coin value for this level, taken from CoinsUtility; only earning mode uses it.
     */
    public int getEquivalentCoins() {
        int equivalentCoins = CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(gameNumber)}, true);
        return equivalentCoins;
    }

    /**
     * The overrides below feed the coin animation base class: this run's earned and missed coins,
     * no bonus, not homework, and the best stored before play.
     */
    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    /**
     * Sends analytics and marks the daily task before any animation; checkScoreToUpdate saves the
     * best score after it chose the message. The strip drops in, grows to full screen height after
     * 1 s, then the coin stack and popup appear.
     */
    @Override
    public void showEndPopup() {
        sendCompletedAnalytics();
        updateTaskCompleted();
        // Starts offset upward by the screen height less the strip's own y and overshoots into
        // place over 300 ms.
        Animation taskAnimation = new TranslateAnimation(0, 0, taskEndStrip.getY()-screenHeight*density, 0);
        taskAnimation.setStartOffset(0);
        taskAnimation.setDuration(300);
        taskAnimation.setFillAfter(true);
        taskAnimation.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(taskAnimation);
        taskEndStrip.setVisibility(View.VISIBLE);
        taskAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a 1 s pause the strip grows from its height to full screen height in 300
                // ms; when that ends the strip hides and the coin stack, text and buttons are
                // shown.
                ValueAnimator taskHeightAnimator = ValueAnimator.ofInt(taskEndStrip.getHeight(), (int)(screenHeight*density));
                taskHeightAnimator.setDuration(300);
                taskHeightAnimator.setStartDelay(1000);
                taskHeightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = taskEndStrip.getLayoutParams();
                        layoutParams.height = val;
                        taskEndStrip.requestLayout();
                    }
                });
                taskHeightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndPopUpText(endPopupText);

                        // Next is hidden in earning mode after the last level, the one after which
                        // no level has passages.
                        if (new DatabaseInterface(FastReadingGameOld.this).getLocalFastReadingObjectByLevel(gameNumber + 1).optJSONArray("data").length() == 0 && isPracticeGame != 1)
                            nextChallengeButton.setVisibility(View.INVISIBLE);
                        else
                            coinsAnimation.showEndPopUpNextChallengeButton(nextChallengeButton);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        endPopupLayout.setVisibility(View.VISIBLE);
                        }
                });
                taskHeightAnimator.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Runs as soon as the strip starts moving, so endPopupText is filled before the strip
        // animation reveals it.
        checkScoreToUpdate();

        // Play again relaunches this level with the same mode and closes this activity.
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("fastReadingNumber", gameNumber);
                b.putInt("isPracticeGame", isPracticeGame);
                Intent intent = new Intent(FastReadingGameOld.this, FastReadingGameOld.class);
                intent.putExtras(b);
                FastReadingGameOld.this.startActivity(intent);
                FastReadingGameOld.this.finish();
            }
        });
        // Earning mode opens the next level with a slide transition; the other mode returns to the
        // previous screen.
        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPracticeGame == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fastReadingNumber", gameNumber+1);
                    bundle.putInt("isPracticeGame", isPracticeGame);
                    Intent intent = new Intent(FastReadingGameOld.this, FastReadingGameOld.class);
                    intent.putExtras(bundle);
                    FastReadingGameOld.this.startActivity(intent);
                    FastReadingGameOld.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    FastReadingGameOld.this.finish();
                }
                else {
                    onBackPressed();
                }

            }
        });
    }

    /**
     * Marks the daily task done under the same id in both modes; level 7 gives UFRG-7.
     */
    public final void updateTaskCompleted() {
        if(isPracticeGame == 0) {
            String taskId = "UFRG-" + gameNumber;
            dailyTask.updateCompletedTask(taskId);
        } else {
            String taskId = "UFRG-" + gameNumber;
            dailyTask.updateCompletedTask(taskId);
        }
    }

    /**
     * Stored best for this level and mode, keyed the same way as updateScore.
     */
    public int getLastHighestScore() {
        int lastHighestScore = 0;
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        if (isPracticeGame == 0) {
            lastHighestScore = dbInterface.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, gameNumber);
        }
        else {
            lastHighestScore = dbInterface.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, gameNumber);
        }
        return lastHighestScore;
    }

    /**
     * Reads the stored best and saves earnedCoins only when it is strictly greater, the same rule
     * checkScoreToUpdate applies.
     */
    public final void saveEarnedCoins() {
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int lastHighestScore = 0;
        if(isPracticeGame == 0) {
            lastHighestScore = dbInterface.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, gameNumber);
        } else {
            lastHighestScore = dbInterface.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, gameNumber);
        }

        if (earnedCoins > lastHighestScore) {
            if(isPracticeGame == 0) {
                dbInterface.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, gameNumber, earnedCoins);
            } else {
                dbInterface.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, gameNumber, earnedCoins);
            }
        }
    }

    /**
     * Chooses the end message: a first-score message banded by accuracy when the stored best is
     * -1, an equal or higher message when earnedCoins matches or beats it, and the lower message
     * otherwise.
     */
    public String getScoreFeedback(int earnedCoins, int failedCoins, int lastHighestScore) {
        String scoreMsg = "";
        int percentage = 0;
        if (earnedCoins >= lastHighestScore) {
            if (lastHighestScore == -1) {
                try {
                    // Accuracy as a whole percent: 3 earned and 1 missed gives 300 / 4 = 75; with
                    // no coins either way the division by zero throws, the error is reported and
                    // percentage stays 0.
                    percentage = (earnedCoins * 100) / (failedCoins + earnedCoins);
                }catch (Throwable t) {
                    // With debug mode on the trace is printed; otherwise it is sent as an
                    // analytics error event.
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    } else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + t.getClass() + "&msg=" + t.getMessage()
                        + "&localizedMsg=" + t.getLocalizedMessage());
                    }
                }

                if (percentage == 0) {
                    percentage = 0;
                }
                // Bands are below 30, 30 to 89, and 90 and up; 75 picks the middle message, with
                // earnedCoins formatted in.
                if (percentage < 30)
                    scoreMsg = getString(R.string.coins_first_score_0_to_29);
                else if (percentage < 90)
                    scoreMsg = getString(R.string.coins_first_score_30_to_89);
                else
                    scoreMsg = getString(R.string.coins_first_score_90_to_100);
                scoreMsg = String.format(Locale.US, scoreMsg, earnedCoins);
            }
            else if (earnedCoins == lastHighestScore) {
                scoreMsg = getString(R.string.coins_scored_equal);
                scoreMsg = String.format(Locale.US, scoreMsg, earnedCoins);
            }
            else {
                scoreMsg = getString(R.string.coins_scored_higher);
                // The argument is the gain over the previous best.
                scoreMsg = String.format(Locale.US, scoreMsg, earnedCoins-lastHighestScore);
            }
        }
        else {
            // A lower score gets a fixed message with no number formatted in.
            scoreMsg = getString(R.string.coins_scored_lower);
        }
        return scoreMsg;
    }

    /**
     * In earning mode 1000 is added, so level 5 is reported as 1005 there and as 5 in the other
     * mode.
     */
    public final void sendStartedAnalytics() {
        int analyticsNumber = gameNumber;
        if(isPracticeGame == 0) {
            analyticsNumber = analyticsNumber + 1000;
        }
        String eventLabel = "number="+analyticsNumber;
        CAAnalyticsUtility.sendEvent("Games", "FastReadingGame started", eventLabel, analyticsNumber);
    }

    /**
     * Same numbering as sendStartedAnalytics, sent when the end popup opens.
     */
    public final void sendCompletedAnalytics() {
        int analyticsNumber = gameNumber;
        if(isPracticeGame == 0) {
            analyticsNumber = analyticsNumber + 1000;
        }
        String eventLabel = "number="+analyticsNumber;
        CAAnalyticsUtility.sendEvent("Games", "FastReadingGame completed", eventLabel, analyticsNumber);
    }

    /**
     * Stops the word timer and the countdown (listeners first, so no time-up runs), then releases
     * the sound player and the coin animation before the base teardown.
     */
    @Override
    public void onDestroy() {     //Activity Life Cycle. Called last of all when activity is removed from back stack.
        if (wordTimer != null) {
            wordTimer.cancel();
        }
        if (heightAnimator != null) {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        }
        if(soundPlayer != null){
            soundPlayer.release();
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    /**
     * Adds the left-in, right-out transition when leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
         this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Reports this screen to analytics once it is attached to a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }
}
