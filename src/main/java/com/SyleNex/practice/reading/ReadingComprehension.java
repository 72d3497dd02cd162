/*
 * Runs one timed reading-comprehension round: it loads a passage and three multiple-choice
 * questions for the level in the intent, lets the player open each question from a bottom tab, and
 * scores coins for right answers. Control moves loadQuestion → animateQuestionIn → startCountdown,
 * then checkAnswer or onTimeUp → showAnswerFeedback → resetAndAdvance, which opens the next
 * unasked question or, after all three, runs showAnswerSummary and showEndPopup. The shared state
 * is questionIndexHistory, whose last element is the question on screen, and answerHistory, whose
 * last entry is that question's result. Three java.util.Timer objects, elapsedTime and
 * timerRunning drive a 20-second limit that survives pause and resume. At the end the score is
 * compared with the stored best for this level and mode, saved if higher, and shown with a
 * feedback message.
 */
package com.SyleNex.practice.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASystemLog;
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

public class ReadingComprehension extends CoinsAnimationActivity {
    RelativeLayout startPopupLayout;
    Button startPlayButton;
    RelativeLayout gameLayout;
    TextView pauseText, scoreText;
    ScrollView scrollView;
    TextView rcText;
    Button question1Button, question2Button, question3Button, option1Button, option2Button, option3Button;
    ImageView questionIcon1, questionIcon2, questionIcon3;
    LinearLayout bottomBarGradient;
    Button question1Gradient, question2Gradient, question3Gradient;

    RelativeLayout questionContainer;
    LinearLayout question1Layout, question2Layout, question3Layout;
    RelativeLayout questionLayout;
    LinearLayout questionHistory;
    TextView questionText;
    RelativeLayout pausedScreen;
    Button resumeButton;
    Button gameEndButton;
    TextView gameInstructionText;
    Button gameInstructionResumeButton;
    RelativeLayout gameInstructionScreen;
    LinearLayout taskEndStrip;
    CoinsAnimation coinsAnimation;
    RelativeLayout endPopupLayout;
    Button playNextChallengeButton;
    Button playAgainButton;
    TextView endPopupText;

    /**
     * Question numbers 1..3 in the order they were opened. No number is added twice, because
     * loadQuestion checks contains() first. The last element is read as the current question by
     * the answer, timeout and feedback code, so it must be appended before the question panel
     * appears.
     */
    private ArrayList<Integer> questionIndexHistory;

    // Each entry holds [question index, 1 if answered correctly else 0]
    private ArrayList<ArrayList<Integer>> answerHistory;
    /**
     * Screen size is kept in dp and turned back into pixels by multiplying by density. For
     * example, a 1920-pixel-tall screen at density 3.0 gives screenHeightDp 640, and half of it is
     * 960 px.
     */
    private float density;
    private float screenHeightDp;
    private float screenWidthDp;

    private TranslateAnim slideAnim;

    /**
     * Times are in milliseconds. The answer limit is 20 s, and the timer bar starts blinking at 17
     * s, which leaves 3 s of warning.
     */
    private int timerDuration = 20000, blinkDelay = 17000;
    /**
     * Milliseconds used on the current question, counted in 50 ms steps while timerRunning is
     * true. Pause keeps it so resume can schedule only the remaining time, and resetAndAdvance
     * sets it back to 0 for each new question.
     */
    private int elapsedTime = 0;
    private boolean timerRunning;
    /**
     * Each question gets fresh timers, because a cancelled java.util.Timer cannot be scheduled
     * again. Resume therefore creates new Timer objects instead of reusing these.
     */
    private Timer countdownTimer, blinkTimer, elapsedTimer;
    /**
     * Flips between 0 and 1 on every blink tick, which alternates the bar between black_22 and
     * ca_red.
     */
    private int blinkState = 0;

    /**
     * Coins of the right answers: 1 each in mode 0, else getEquivalentCoins() each. This is also
     * the value reported by getEarnedCoins().
     */
    private int score = 0;
    /**
     * Coins not won in this round, filled in by checkScoreToUpdate from the round's maximum minus
     * score.
     */
    private int failedCoins = 0;
    /**
     * Level number taken from the intent. It picks the passage, the stored best score, the
     * daily-task key and the level used by the next-challenge button.
     */
    private int rcNumber = 0;

    JSONArray questions;
    /**
     * Best stored score for this level and mode, read once in onCreate, before this round can
     * overwrite it.
     */
    private int lastHighestEarnedCoins = 0;
    private DailyTask dailyTask;
    /**
     * Value of the "isPracticeGame" extra. 0 selects 1 coin per right answer and the
     * PRACTICE_RC_UNLIMITED earnings; any other value selects getEquivalentCoins() per answer and
     * PRACTICE_RC.
     */
    private int practiceMode = 0;
    /**
     * Option button (1..3) that holds the right answer for the question on screen. It is set in
     * loadQuestion and compared in checkAnswer and markWrongAnswer.
     */
    private int correctOption = 0;

    /**
     * These overrides give the parent activity the round's coin figures; bonus coins are always 0
     * and the task is never reported as homework.
     */
    @Override
    public int getEarnedCoins() {
        return score;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_comprehension);

        // Locks the orientation the activity started in, so turning the device cannot recreate the
        // activity mid-round and drop its timers, histories and the screen sizes measured below.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        // The intent must carry extras. getInt returns 0 for a missing key, which would mean level
        // 0 and practice mode 0.
        Bundle bundle = getIntent().getExtras();
        rcNumber = bundle.getInt("rcNumber");
        practiceMode = bundle.getInt("isPracticeGame");

        density = getResources().getDisplayMetrics().density;
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);
        // Converts the display's pixel size to dp. Later sizes multiply back by density, so the
        // two steps cancel out to pixel sizes of the default display.
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        questionIndexHistory = new ArrayList<>();
        answerHistory = new ArrayList<>();
        startPopupLayout = findViewById(R.id.StartPopupLayout);
        startPlayButton = findViewById(R.id.playButtonInStartPopup);
        gameLayout = findViewById(R.id.GameLayout);
        pauseText = findViewById(R.id.pauseButton);
        scoreText = findViewById(R.id.scoreText);
        scrollView = findViewById(com.razorpay.R.id.scrollView);
        rcText = findViewById(R.id.rcText);
        question1Button = findViewById(R.id.question1);
        question2Button = findViewById(R.id.question2);
        question3Button = findViewById(R.id.question3);
        questionIcon1 = findViewById(R.id.questionIcon1);
        questionIcon2 = findViewById(R.id.questionIcon2);
        questionIcon3 = findViewById(R.id.questionIcon3);
        bottomBarGradient = findViewById(R.id.bottomQuestionBarGradient);
        question1Gradient = findViewById(R.id.question1Gradient);
        question2Gradient = findViewById(R.id.question2Gradient);
        question3Gradient = findViewById(R.id.question3Gradient);
        // Bold-italic condensed font, applied only to the three question tabs.
        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
        question1Button.setTypeface(typeface);
        question2Button.setTypeface(typeface);
        question3Button.setTypeface(typeface);
        questionContainer = findViewById(R.id.questionContainer);
        question1Layout = findViewById(R.id.question1LayoutAnimation);
        question2Layout = findViewById(R.id.question2LayoutAnimation);
        question3Layout = findViewById(R.id.question3LayoutAnimation);
        questionLayout = findViewById(R.id.QuestionLayout);
        questionHistory = findViewById(R.id.questionTimerLayout);
        questionText = findViewById(R.id.questionText);
        option1Button = findViewById(R.id.option1);
        option2Button = findViewById(R.id.option2);
        option3Button = findViewById(R.id.option3);
        pausedScreen = findViewById(R.id.pausedScreen);
        resumeButton = findViewById(R.id.resumeButton);
        gameEndButton = findViewById(R.id.gameEndButton);
        gameInstructionText = findViewById(R.id.gameInstruction);
        gameInstructionResumeButton = findViewById(R.id.gameInstructionResumeButton);
        gameInstructionScreen = findViewById(R.id.gameInstructionScreen);
        // Underlines the instruction text so it reads as a tappable link; its click listener opens
        // the instruction screen.
        gameInstructionText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        playNextChallengeButton = findViewById(R.id.playNextChallenge);
        playAgainButton = findViewById(R.id.playAgainButton);
        endPopupText = findViewById(R.id.endpopupText);
        endPopupLayout = findViewById(R.id.endPopUpLayout);
        taskEndStrip = findViewById(R.id.taskEndBlueStrip);

        // Must run before the player can open a question, since loadQuestion reads the questions
        // array that this call fills.
        loadReadingText();

        // Sizes views from the measured screen, so it has to follow the dp computation above.
        resizeLayouts();
        setupClickListeners();

        // The coin value set here matches what onCorrect adds per right answer: 1 in mode 0,
        // otherwise getEquivalentCoins().
        coinsAnimation = new CoinsAnimation(ReadingComprehension.this, ReadingComprehension.this);
        if (practiceMode == 0) {
            coinsAnimation.updateEquivalentCoins(1);
        } else {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }
        lastHighestEarnedCoins = getLastHighestScore();

        // Screen-name analytics is best effort; any failure is swallowed and printed only in debug
        // mode, so it cannot stop the game from opening.
        try {
            CAAnalyticsUtility.sendScreenName(ReadingComprehension.this, "ReadingComprehension - " + rcNumber + " - " + Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Lets the coin animation helper release its resources before the activity itself is torn
        // down.
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void loadReadingText() {
        DatabaseInterface databaseInterface = new DatabaseInterface(ReadingComprehension.this);
        JSONObject readingCompJSON = new JSONObject();
        // The level object must hold a "Questions" array and an "RCText" string. If either is
        // missing, the JSONException is printed, and questions stays null when the array is the
        // missing one.
        readingCompJSON = databaseInterface.getLocalReadingComprehensionObjectByLevel(rcNumber);

        try {
            questions = readingCompJSON.getJSONArray("Questions");
            String rcTextContent = readingCompJSON.getString("RCText");
            rcText.setText(rcTextContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupClickListeners() {
        // Start button reveals the game layout behind the start popup and slides the popup away.
        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameLayout.setVisibility(View.VISIBLE);
                // Disabled so a second tap cannot start the slide again while it is playing.
                startPlayButton.setEnabled(false);

                // This local animation is a separate object from the slideAnim field, which
                // belongs to the timer bar. It moves the popup up by one full screen height in
                // pixels, for example by 1920 px on a 640 dp screen at density 3.
                final Animation slideAnim = new TranslateAnim(0, 0, 0, -screenHeightDp * density);
                slideAnim.setStartOffset(0);
                slideAnim.setDuration(500);
                slideAnim.setFillAfter(true);
                slideAnim.setInterpolator(new AnticipateInterpolator());
                slideAnim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the animation drops the fill-after transform before the popup
                        // is hidden, so it stays out of layout and touch handling.
                        startPopupLayout.clearAnimation();
                        startPopupLayout.setVisibility(View.GONE);
                    }
                });

                startPopupLayout.startAnimation(slideAnim);
            }
        });

        // Each tab gives the question panel its own colour (yellow, peace, purple) and then opens
        // question 1, 2 or 3.
        question1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setBackgroundResource(R.color.ca_yellow);
                loadQuestion(1);
            }
        });

        question2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setBackgroundResource(R.color.ca_peace);
                loadQuestion(2);
            }
        });

        question3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionLayout.setBackgroundResource(R.color.ca_purple);
                loadQuestion(3);
            }
        });

        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);
            }
        });

        // Touch listeners only swap the pressed and released colours. They return false so the
        // click listener still receives the tap and runs checkAnswer.
        option1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option1Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option1Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        option2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option2Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option2Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        option3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option3Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option3Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        // Same pressed-colour handling for the three question tabs, using each tab's own hover
        // colour.
        question1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question1Button.setBackgroundResource(R.color.ca_yellow_hover);
                } else {
                    question1Button.setBackgroundResource(R.color.ca_yellow);
                }
                return false;
            }
        });

        question2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question2Button.setBackgroundResource(R.color.ca_peace_hover);
                } else {
                    question2Button.setBackgroundResource(R.color.ca_peace);
                }
                return false;
            }
        });

        question3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question3Button.setBackgroundResource(R.color.ca_purple_hover);
                } else {
                    question3Button.setBackgroundResource(R.color.ca_purple);
                }
                return false;
            }
        });

        // An empty click listener makes the pause overlay clickable, so it takes taps that would
        // otherwise reach the game views beneath it.
        pausedScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Pause stops all three timers but keeps elapsedTime, so resume can schedule only the time
        // that is left. The bar animation is paused in place, and the pause screen also closes the
        // instruction screen.
        pauseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timers are cancelled only while a question is being timed. When no timer is
                // running, only the overlay is shown.
                if (timerRunning) {
                    try {
                        countdownTimer.cancel();
                        blinkTimer.cancel();
                        elapsedTimer.cancel();
                    } catch (Exception e) {

                    }
                    if (slideAnim != null) {
                        slideAnim.pause();
                    }
                }
                final Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                fadeIn.setFillAfter(true);

                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(fadeIn);

                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);
            }
        });

        // Resume fades the pause overlay out. Only when the fade ends does it restart timing, and
        // only for an unanswered question that is on screen.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(300);
                fadeOut.setFillAfter(true);

                fadeOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        CASystemLog.logPrintln("tester mTimerElapsed on resume: " + elapsedTime);

                        pausedScreen.clearAnimation();
                        pausedScreen.setVisibility(View.GONE);

                        // Timers restart only when a question is on screen and not yet answered.
                        if (questionLayout.getVisibility() != View.VISIBLE || !option1Button.isEnabled()) {
                            return;
                        }

                        if (slideAnim != null) {
                            slideAnim.resume();
                        }

                        timerRunning = true;
                        // Schedules time-up for the remaining time. For example, pausing at
                        // elapsedTime 12000 leaves 20000 − 12000 = 8000 ms; onTimeUp runs on the
                        // UI thread.
                        countdownTimer = new Timer();

                        countdownTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timerRunning = false;
                                        onTimeUp();
                                    }
                                });
                            }
                        }, timerDuration - elapsedTime);

                        elapsedTimer = new Timer();
                        elapsedTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Counts on the UI thread, where elapsedTime is read and reset.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timerRunning) {
                                            elapsedTime += 50;
                                        }
                                    }
                                });
                            }
                        }, 0, 50);

                        blinkTimer = new Timer();
                        // Blink delay is the remaining time until the 17 s mark, clamped at 0.
                        // Resuming at 12000 starts blinking after 5000 ms; resuming at 18000
                        // starts it at once.
                        int blinkTaskDelay = (blinkDelay - elapsedTime >= 0) ? blinkDelay - elapsedTime : 0;
                        blinkTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each 100 ms tick flips the bar between dark and red, so
                                        // one full blink cycle takes 200 ms.
                                        if (blinkState == 0) {
                                            questionHistory.setBackgroundResource(R.color.black_22);
                                            blinkState = 1;
                                        } else {
                                            questionHistory.setBackgroundResource(R.color.ca_red);
                                            blinkState = 0;
                                        }
                                    }
                                });
                            }
                        }, blinkTaskDelay, 100);
                    }
                });

                // The overlay is made visible before the fade-out starts, so the fade is drawn and
                // the overlay keeps taking taps until onAnimationEnd hides it.
                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(fadeOut);

                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);
            }
        });

        // Fades in the instruction screen over whatever is showing. It is closed by its own resume
        // button, or by pause and resume, which both hide it.
        gameInstructionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(300);
                fadeIn.setFillAfter(true);

                gameInstructionScreen.setVisibility(View.VISIBLE);
                gameInstructionScreen.startAnimation(fadeIn);
            }
        });
        // Leaves the game from the pause screen without saving the score.
        gameEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // Empty click listener so taps on the instruction screen do not reach the game views
        // behind it.
        gameInstructionScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Hides the instruction screen after its fade-out. It does not touch the timers, because
        // opening the instructions never stopped them.
        gameInstructionResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(300);
                fadeOut.setFillAfter(true);

                fadeOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        gameInstructionScreen.clearAnimation();
                        gameInstructionScreen.setVisibility(View.GONE);
                    }
                });

                gameInstructionScreen.startAnimation(fadeOut);
            }
        });
    }

    /**
     * The question container takes half the screen height, and each question tab takes a third of
     * the screen width. For example, a 1080 × 1920 px screen gives a 960 px container and 360 px
     * tabs.
     */
    private void resizeLayouts() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionContainer.getLayoutParams();
        params.height = (int) (screenHeightDp * density / 2);
        questionContainer.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) question1Layout.getLayoutParams();
        params.width = (int) (screenWidthDp * density / 3);
        question1Layout.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) question2Layout.getLayoutParams();
        params.width = (int) (screenWidthDp * density / 3);
        question2Layout.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) question3Layout.getLayoutParams();
        params.width = (int) (screenWidthDp * density / 3);
        question3Layout.setLayoutParams(params);
    }

    /**
     * Tabs are disabled first so a second question cannot open while this one animates;
     * resetAndAdvance enables them again. An index that was already asked leads to the summary
     * instead.
     */
    private void loadQuestion(int index) {
        question1Button.setEnabled(false);
        question2Button.setEnabled(false);
        question3Button.setEnabled(false);
        if (questionIndexHistory.contains(index)) {
            showAnswerSummary();
        } else {
            try {
                // Question numbers start at 1 but the JSON array starts at 0, so question 1 is
                // element 0.
                JSONObject q1 = questions.getJSONObject(index - 1);

                String question = q1.getString("question");
                String rightAnswer = q1.getString("rightAnswer");
                String wrongAnswer1 = q1.getString("wrongAnswer1");
                String wrongAnswer2 = q1.getString("wrongAnswer2");

                questionText.setText(question);

                // Right answer goes to a random option 1..3, wrong answers in random order
                int position = (int) (Math.random() * 3 + 1);
                int wrongSeq = (int) (Math.random() * 2 + 1);

                correctOption = position;

                // The right answer goes on the chosen button, and wrongSeq decides which wrong
                // answer takes the lower of the two remaining buttons.
                if (correctOption == 1) {
                    option1Button.setText(rightAnswer);
                    if (wrongSeq == 1) {
                        option2Button.setText(wrongAnswer1);
                        option3Button.setText(wrongAnswer2);
                    } else {
                        option2Button.setText(wrongAnswer2);
                        option3Button.setText(wrongAnswer1);
                    }
                } else if (correctOption == 2) {
                    option2Button.setText(rightAnswer);
                    if (wrongSeq == 1) {
                        option1Button.setText(wrongAnswer1);
                        option3Button.setText(wrongAnswer2);
                    } else {
                        option1Button.setText(wrongAnswer2);
                        option3Button.setText(wrongAnswer1);
                    }
                } else if (correctOption == 3) {
                    option3Button.setText(rightAnswer);
                    if (wrongSeq == 1) {
                        option2Button.setText(wrongAnswer1);
                        option1Button.setText(wrongAnswer2);
                    } else {
                        option2Button.setText(wrongAnswer2);
                        option1Button.setText(wrongAnswer1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Recorded before the animation starts, so the last element already names this
            // question when checkAnswer, onTimeUp or showAnswerFeedback read it.
            questionIndexHistory.add(index);
            questionContainer.setVisibility(View.VISIBLE);
            if (index == 1) {
                // The tab button is hidden and the matching animation layout is shown in its
                // place, so the expanding layout appears to grow out of the tab.
                question1Button.setVisibility(View.INVISIBLE);
                question1Layout.setVisibility(View.VISIBLE);
                animateQuestionIn(question1Layout);
            } else if (index == 2) {
                question2Button.setVisibility(View.INVISIBLE);
                question2Layout.setVisibility(View.VISIBLE);
                animateQuestionIn(question2Layout);
            } else if (index == 3) {
                question3Button.setVisibility(View.INVISIBLE);
                question3Layout.setVisibility(View.VISIBLE);
                animateQuestionIn(question3Layout);
            }
        }
    }

    /**
     * Moves a tab layout to the top of the question container, widens it until it fills the
     * container, then shows the question panel and starts the countdown.
     */
    private void animateQuestionIn(LinearLayout layout) {
        final LinearLayout questionButton = layout;
        int heightFactor = 2;
        // Negative offset moves the tab from the bottom of the container up to its top. The 100
        // here is in dp and is multiplied by density. On a 640 dp screen at density 3 this gives
        // 300 − 960 = −660 px.
        float height = (100 * density) - (screenHeightDp * density / heightFactor);
        final Animation slideAnim1 = new TranslateAnim(0, 0, 0, height);
        slideAnim1.setStartOffset(0);
        slideAnim1.setDuration(300);
        slideAnim1.setFillAfter(true);
        slideAnim1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                questionButton.clearAnimation();
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionButton.getLayoutParams();
                // After the slide, the layout is pinned to the parent's top instead of its bottom.
                // Together with clearAnimation, this keeps it at the top once the translate is
                // removed.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                questionButton.setLayoutParams(params);

                ValueAnimator anim = ValueAnimator.ofInt(questionButton.getWidth(), (int) (screenWidthDp * density));
                anim.setDuration(300);
                anim.setStartDelay(0);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                        questionButton.getLayoutParams().width = animatedValue;
                        // Height follows width at the screen's aspect ratio, halved: height =
                        // width × screenHeightPx ÷ (2 × screenWidthPx). At full width 1080 on a
                        // 1080 × 1920 screen this gives 960 px, which is exactly the container
                        // height.
                        questionButton.getLayoutParams().height = (int) (animatedValue * screenHeightDp * density / (screenWidthDp * 2 * density));
                        questionButton.requestLayout();
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animator) {
                        questionButton.clearAnimation();
                        // The grown tab is hidden and replaced by the real question panel before
                        // timing begins, so the 20 s limit starts only once the options can be
                        // tapped.
                        questionButton.setVisibility(View.INVISIBLE);
                        questionLayout.setVisibility(View.VISIBLE);

                        startCountdown();
                    }
                });
                anim.start();
            }
        });

        questionButton.startAnimation(slideAnim1);
    }

    /**
     * Grades the tapped option and shows right or wrong colours, then after 1.5 s collapses the
     * question back into its tab.
     */
    public final void checkAnswer(int optionChosen) {
        // Options are disabled at once so only one answer can be recorded per question.
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);

        // Clearing timerRunning stops elapsedTimer from counting, even though elapsedTimer itself
        // is not cancelled here; resetAndAdvance cancels it.
        timerRunning = false;
        if (correctOption == optionChosen) {
            onCorrect(optionChosen);
        } else {
            markWrongAnswer(optionChosen);
        }
        // Stops time-up and blinking so onTimeUp cannot record a second result for the question
        // that was just answered.
        try {
            countdownTimer.cancel();
            blinkTimer.cancel();
        } catch (Exception e) {

        }
        try {
            slideAnim.pause();
        } catch (Exception e) {

        }

        // Blinking may have left the bar red, so it is set back to its normal dark colour.
        questionHistory.setBackgroundResource(R.color.black_22);

        final Timer timer1 = new Timer();
        // Waits 1500 ms so the player can see the green and red option colours. The last element
        // of questionIndexHistory chooses which tab layout collapses.
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int lastElementIndex = questionIndexHistory.size() - 1;
                        int lastElement = questionIndexHistory.get(lastElementIndex);

                        if (lastElement == 1) {
                            showAnswerFeedback(question1Layout);
                        } else if (lastElement == 2) {
                            showAnswerFeedback(question2Layout);
                        } else if (lastElement == 3) {
                            showAnswerFeedback(question3Layout);
                        }
                    }
                });
            }
        }, 1500);
    }

    /**
     * Appends [current question, 0] to answerHistory, then turns the chosen option red and the
     * right option green.
     */
    private void markWrongAnswer(int optionChosen) {
        ArrayList<Integer> answerResult = new ArrayList<Integer>();
        int lastElementIndex = questionIndexHistory.size() - 1;

        answerResult.add(questionIndexHistory.get(lastElementIndex));
        answerResult.add(0);

        answerHistory.add(answerResult);

        if (optionChosen == 1) {
            option1Button.setBackgroundResource(R.color.ca_red);
        } else if (optionChosen == 2) {
            option2Button.setBackgroundResource(R.color.ca_red);
        } else if (optionChosen == 3) {
            option3Button.setBackgroundResource(R.color.ca_red);
        }

        // The right option is marked after the chosen one. For a wrong answer they are different
        // buttons, so both colours stay on screen.
        if (correctOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }
    }

    /**
     * Appends [current question, 1] to answerHistory, colours the chosen option green, adds the
     * coin value to score and plays the award animation.
     */
    public final void onCorrect(int option) {
        ArrayList<Integer> answerResult = new ArrayList<Integer>();
        int lastElementIndex = questionIndexHistory.size() - 1;

        answerResult.add(questionIndexHistory.get(lastElementIndex));
        answerResult.add(1);

        answerHistory.add(answerResult);

        if (option == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (option == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (option == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }

        // Mode 0 counts 1 coin per right answer; otherwise 3 right answers at 2 equivalent coins
        // each give a score of 6.
        score = score + (practiceMode == 0 ? 1 : getEquivalentCoins());
        scoreText.setText(String.valueOf(score));
        coinsAnimation.ShowAwardPoint();
    }

    /**
     * Shrinks the current question layout back into its tab, with the tab coloured and iconed by
     * the result. The result is the last answerHistory entry, which onCorrect, markWrongAnswer or
     * onTimeUp appended just before this call.
     */
    private void showAnswerFeedback(View layout) {
        int lastElementIndex = questionIndexHistory.size() - 1;
        int lastElement = questionIndexHistory.get(lastElementIndex);

        if (lastElement == 1) {
            int index = answerHistory.size() - 1;
            if (answerHistory.get(index).get(1) == 1) {
                question1Button.setBackgroundResource(R.color.ca_green);
                questionIcon1.setImageResource(R.drawable.right);
            } else {
                question1Button.setBackgroundResource(R.color.ca_red);
                questionIcon1.setImageResource(R.drawable.wrong);
            }
        } else if (lastElement == 2) {
            int index = answerHistory.size() - 1;
            if (answerHistory.get(index).get(1) == 1) {
                question2Button.setBackgroundResource(R.color.ca_green);
                questionIcon2.setImageResource(R.drawable.right);
            } else {
                question2Button.setBackgroundResource(R.color.ca_red);
                questionIcon2.setImageResource(R.drawable.wrong);
            }
        } else if (lastElement == 3) {
            int index = answerHistory.size() - 1;
            if (answerHistory.get(index).get(1) == 1) {
                question3Button.setBackgroundResource(R.color.ca_green);
                questionIcon3.setImageResource(R.drawable.right);
            } else {
                question3Button.setBackgroundResource(R.color.ca_red);
                questionIcon3.setImageResource(R.drawable.wrong);
            }
        }

        // The question panel is hidden and the tab layout shown at full size in its place, ready
        // to shrink.
        questionLayout.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);

        final View questionButton = layout;
        // Width shrinks from the full screen width to a third, and height is scaled so it ends at
        // 100 dp. For example, 1080 → 360 px at density 3 ends at 360 × 300 ÷ 360 = 300 px.
        int targetWidth = (int) (screenWidthDp * density / 3);
        ValueAnimator anim = ValueAnimator.ofInt((int) (screenWidthDp * density), targetWidth);
        anim.setDuration(300);
        anim.setStartDelay(0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                questionButton.getLayoutParams().width = animatedValue;
                questionButton.getLayoutParams().height = (int) (animatedValue * 100 * density / targetWidth);
                questionButton.requestLayout();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                // Positive offset of half the screen minus 100 dp, the reverse of
                // animateQuestionIn, so the shrunk layout slides back down to the bottom bar.
                final float height = (screenHeightDp * density / 2) - (density * 100);
                final Animation slideAnim1 = new TranslateAnim(0, 0, 0, height);
                slideAnim1.setStartOffset(0);
                slideAnim1.setDuration(300);
                slideAnim1.setFillAfter(true);
                slideAnim1.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        questionButton.clearAnimation();
                        questionButton.setVisibility(View.INVISIBLE);
                        // All three tabs are shown again. Only the tab just answered loses its
                        // label and shows its right or wrong icon.
                        question1Button.setVisibility(View.VISIBLE);
                        question2Button.setVisibility(View.VISIBLE);
                        question3Button.setVisibility(View.VISIBLE);
                        if (lastElement == 1) {
                            question1Button.setText("");
                            questionIcon1.setVisibility(View.VISIBLE);
                        } else if (lastElement == 2) {
                            question2Button.setText("");
                            questionIcon2.setVisibility(View.VISIBLE);
                        } else if (lastElement == 3) {
                            question3Button.setText("");
                            questionIcon3.setVisibility(View.VISIBLE);
                        }
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) questionButton.getLayoutParams();
                        // The alignment is returned to the parent's bottom, so the layout is
                        // positioned for the next animateQuestionIn if this view is used again.
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                        questionButton.setLayoutParams(params);
                        resetAndAdvance();
                    }
                });

                questionButton.startAnimation(slideAnim1);
            }
        });

        anim.start();
    }

    /**
     * Clears per-question timing and option state, then opens the lowest-numbered question not yet
     * asked. Once all three are asked, it shows the summary.
     */
    private void resetAndAdvance() {
        try {
            countdownTimer.cancel();
            blinkTimer.cancel();
            elapsedTimer.cancel();
            if (slideAnim != null) {
                slideAnim.cancel();
            }
        } catch (Exception e) {

        }
        // Each new question gets the full 20 s, because startCountdown schedules timerDuration −
        // elapsedTime.
        elapsedTime = 0;
        // Tabs are enabled here, but loadQuestion disables them again at once when another
        // question opens.
        question1Button.setEnabled(true);
        question2Button.setEnabled(true);
        question3Button.setEnabled(true);
        option1Button.setEnabled(true);
        option2Button.setEnabled(true);
        option3Button.setEnabled(true);
        option1Button.setBackgroundResource(R.color.ca_blue);
        option2Button.setBackgroundResource(R.color.ca_blue);
        option3Button.setBackgroundResource(R.color.ca_blue);
        // Questions are asked in order 1, 2, 3, skipping any the player already opened from a tab.
        // For example, a history of [2] opens question 1 next, then question 3.
        if (!questionIndexHistory.contains(1)) {
            loadQuestion(1);
            questionLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!questionIndexHistory.contains(2)) {
            questionLayout.setBackgroundResource(R.color.ca_peace);
            loadQuestion(2);
        } else if (!questionIndexHistory.contains(3)) {
            questionLayout.setBackgroundResource(R.color.ca_purple);
            loadQuestion(3);
        } else {
            showAnswerSummary();
        }
    }

    /**
     * Time-up counts as a wrong answer, recorded as [current question, 0]. Unlike checkAnswer, it
     * colours no option and starts the collapse at once, without the 1.5 s delay.
     */
    private void onTimeUp() {
        int lastElementIndex = questionIndexHistory.size() - 1;
        int lastElement = questionIndexHistory.get(lastElementIndex);

        ArrayList<Integer> answerResult = new ArrayList<Integer>();
        answerResult.add(lastElement);
        answerResult.add(0);

        answerHistory.add(answerResult);

        // Stops the blinking; the countdown timer has already fired, and resetAndAdvance cancels
        // the rest.
        try {
            blinkTimer.cancel();
        } catch (Exception e) {

        }

        questionHistory.setBackgroundResource(R.color.black_22);

        if (lastElement == 1) {
            showAnswerFeedback(question1Layout);
        } else if (lastElement == 2) {
            showAnswerFeedback(question2Layout);
        } else if (lastElement == 3) {
            showAnswerFeedback(question3Layout);
        }
    }

    /**
     * Locks all buttons, colours each tab by its recorded result, and grows a gradient up over the
     * screen. After 2 s it opens the end popup.
     */
    private void showAnswerSummary() {
        question1Button.setEnabled(false);
        question2Button.setEnabled(false);
        question3Button.setEnabled(false);
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        // Anchors the passage above the bottom bar, now that the question container is no longer
        // used.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.bottomQuestionBar);
        scrollView.setLayoutParams(params);
        // Each answerHistory entry colours the tab of its question green or red, together with the
        // matching top shadow.
        for (int i = 0; i < answerHistory.size(); i++) {
            if (answerHistory.get(i).get(0) == 1) {
                if (answerHistory.get(i).get(1) == 1) {
                    question1Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question1Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question1Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question1Button.setBackgroundResource(R.color.ca_red);
                }
            } else if (answerHistory.get(i).get(0) == 2) {
                if (answerHistory.get(i).get(1) == 1) {
                    question2Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question2Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question2Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question2Button.setBackgroundResource(R.color.ca_red);
                }
            } else if (answerHistory.get(i).get(0) == 3) {
                if (answerHistory.get(i).get(1) == 1) {
                    question3Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question3Button.setBackgroundResource(R.color.ca_green);
                } else {
                    question3Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question3Button.setBackgroundResource(R.color.ca_red);
                }
            }
        }

        bottomBarGradient.setVisibility(View.VISIBLE);

        // The gradient height animates from 0 to the screen height minus 100 dp. For example, (640
        // − 100) × 3 = 1620 px.
        ValueAnimator anim = ValueAnimator.ofInt(0, (int) ((screenHeightDp - 100) * density));

        anim.setDuration(300);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                bottomBarGradient.getLayoutParams().height = animatedValue;
                bottomBarGradient.requestLayout();
            }
        });
        anim.start();

        // Runs 2 s after the gradient starts, which is longer than the 300 ms growth, so the
        // gradient is complete before the end sequence begins.
        final Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEndPopup();
                    }
                });
            }
        }, 2000);
    }

    private void startCountdown() {
        // The bar slides down half the screen over the full 20 s, so its position shows the time
        // used. The animation is kept in the slideAnim field so pause, resume and checkAnswer can
        // reach it.
        float height = screenHeightDp * density / 2;
        this.slideAnim = new TranslateAnim(0, 0, 0, height);
        this.slideAnim.setStartOffset(0);
        this.slideAnim.setDuration(timerDuration);
        this.slideAnim.setFillAfter(true);
        questionHistory.startAnimation(slideAnim);
        // Timers start only if the game is not paused. A question can finish animating in while
        // the pause screen is up, and that case takes the else branch.
        if (pausedScreen.getVisibility() != View.VISIBLE) {
            timerRunning = true;
            countdownTimer = new Timer();
            // Schedules time-up for timerDuration − elapsedTime. elapsedTime is 0 here for a fresh
            // question, so this is a full 20000 ms.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerRunning = false;
                            onTimeUp();
                        }
                    });
                }
            }, timerDuration - elapsedTime);

            elapsedTimer = new Timer();
            elapsedTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timerRunning) {
                                elapsedTime += 50;
                            }
                        }
                    });
                }
            }, 0, 50);

            blinkTimer = new Timer();
            // With elapsedTime at 0 this is the full 17000 ms; the clamp matters only if
            // elapsedTime already passed the blink mark.
            int blinkTaskDelay = (blinkDelay - elapsedTime >= 0) ? blinkDelay - elapsedTime : 0;
            blinkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (blinkState == 0) {
                                questionHistory.setBackgroundResource(R.color.black_22);
                                blinkState = 1;
                            } else {
                                questionHistory.setBackgroundResource(R.color.ca_red);
                                blinkState = 0;
                            }
                        }
                    });
                }
            }, blinkTaskDelay, 100);
        } else {
            // Paused while the question came in: stop the timer bar right after it starts
            final Timer timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            slideAnim.pause();
                        }
                    });
                }
            }, 50);
        }

        // Anchors the passage above the question container so the open question does not cover the
        // text.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.questionContainer);
        scrollView.setLayoutParams(params);
    }

    /**
     * Marks the daily task done, then plays the strip animation before showing the end popup;
     * checkScoreToUpdate saves the best score after it chose the message.
     */
    @Override
    public void showEndPopup() {
        // End buttons are disabled while the strip and popup animations play.
        playNextChallengeButton.setEnabled(false);
        playAgainButton.setEnabled(false);
        // The daily task is marked completed whatever the score was.
        markTaskCompleted();

        // The strip drops in from one screen height above its current position and overshoots
        // slightly as it settles.
        final Animation slideAnim1 = new TranslateAnimation(0, 0, taskEndStrip.getY() - (screenHeightDp * density), 0);
        slideAnim1.setStartOffset(0);
        slideAnim1.setDuration(300);
        slideAnim1.setFillAfter(true);
        slideAnim1.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(slideAnim1);
        taskEndStrip.setVisibility(View.VISIBLE);
        slideAnim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a 1 s hold, the strip grows to the full screen height. Only then is it
                // hidden and replaced by the coin stack, the message, the two buttons and the
                // popup.
                ValueAnimator anim = ValueAnimator.ofInt(taskEndStrip.getHeight(), (int) (screenHeightDp * density));
                anim.setDuration(300);
                anim.setStartDelay(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = animatedValue;
                        taskEndStrip.requestLayout();
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animator) {
                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);

                        coinsAnimation.showCoinStack(0L);
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);

                        endPopupLayout.setVisibility(View.VISIBLE);
                    }
                });

                anim.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Runs at once rather than after the animations, so the best score is saved and
        // endPopupText is filled before the popup becomes visible.
        checkScoreToUpdate();

        // Play again restarts this activity with the same level and mode, and finishes this one so
        // the back stack holds one game.
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("rcNumber", rcNumber);
                bundle.putInt("isPracticeGame", practiceMode);
                Intent intent = new Intent(ReadingComprehension.this, ReadingComprehension.class);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 0, the size of the "data" array counts the levels. The last level closes
                // the game, and any other level starts rcNumber + 1. Other modes simply close.
                if (practiceMode == 0) {
                    int maxRCLevel = 0;
                    DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
                    JSONObject readingCompJSON = new JSONObject();
                    readingCompJSON = databaseInterface.getLocalReadingComprehensionObject();
                    try {
                        // If the array cannot be read, maxRCLevel stays 0, which cannot equal a
                        // positive level, so the next level is started.
                        maxRCLevel = readingCompJSON.getJSONArray("data").length();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For example, with 10 levels and rcNumber 10, the game closes; with rcNumber
                    // 4, level 5 starts.
                    if (maxRCLevel == rcNumber) {
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("rcNumber", rcNumber + 1);
                        bundle.putInt("isPracticeGame", practiceMode);
                        Intent intent = new Intent(ReadingComprehension.this, ReadingComprehension.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finish();
                    }
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from the start or end popup. During play it toggles pause:
        // the first press pauses, and the next resumes.
        if (startPopupLayout.getVisibility() == View.VISIBLE || endPopupLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (pausedScreen.getVisibility() == View.VISIBLE) {
            resumeButton.callOnClick();
        } else {
            pauseText.callOnClick();
        }
    }

    /**
     * Saves the score if it beats the stored best, then builds the end text: the coins won,
     * followed by feedback compared with the best as it was before this save.
     */
    public void checkScoreToUpdate() {
        // The stored best is read again before the update, so the comparison and the feedback use
        // the old value.
        int lastEarnedCoins = getLastHighestScore();
        int currentCoins = score;
        if (currentCoins > lastEarnedCoins) {
            updateScore(currentCoins);
        }
        String coinsWonText = getString(R.string.coins_won);
        coinsWonText = String.format(Locale.US, coinsWonText, currentCoins);

        failedCoins = 0;
        // Failed coins are the round's maximum minus what was won. In mode 0, a score of 2 gives 3
        // − 2 = 1. With 2 coins per answer, a score of 4 gives 3 × 2 − 4 = 2.
        if (practiceMode == 0) {
            failedCoins = 3 - currentCoins;
        } else {
            failedCoins = 3 * getEquivalentCoins() - currentCoins;
        }

        String feedback = getScoreFeedback(currentCoins, failedCoins, lastEarnedCoins);

        endPopupText.setText(coinsWonText + "\n" + feedback);
    }

    public int getEquivalentCoins() {
        // Coin value per right answer for this level, supplied by CoinsUtility.
        return CoinsUtility.getEquivalentCoins(ReadingComprehension.this, new String[]{"Lesson", String.valueOf(rcNumber)}, true);
    }

    public int getLastHighestScore() {
        // The user key is the stored email, else the stored registration id, else a fixed string.
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface db = new DatabaseInterface(this);
        int earnedCoins = 0;
        // Stored best is kept per user, level and earning type; the type follows practiceMode.
        if (practiceMode == 0) {
            earnedCoins = db.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber);
        } else {
            earnedCoins = db.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_RC, rcNumber);
        }
        return earnedCoins;
    }

    /**
     * Writes newScore as the stored value for this user, level and mode. Callers check first that
     * it is higher.
     */
    public void updateScore(int newScore) {
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface di = new DatabaseInterface(this);
        if (practiceMode == 0) {
            di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber, newScore);
        } else {
            di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_RC, rcNumber, newScore);
        }
    }

    /**
     * Picks the end-of-round message. A lastEarnedCoins of −1 is treated as no earlier score and
     * graded by percentage; otherwise the message depends on whether the result is equal, higher
     * or lower.
     */
    public String getScoreFeedback(int currentCoins, int failedCoins, int lastEarnedCoins) {
        String message = "";
        if (currentCoins >= lastEarnedCoins) {
            if (lastEarnedCoins == -1) {
                int percent;
                try {
                    // Integer percentage of the maximum. For example, 2 won and 1 failed gives 100
                    // × 2 ÷ 3 = 66, which falls in the 30–89 band.
                    percent = 100 * currentCoins / (currentCoins + failedCoins);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage());
                    }
                    percent = 0;
                    if ((currentCoins + failedCoins) == 0) {
                        percent = 0;
                    } else {
                        percent = 100 * currentCoins / (currentCoins + failedCoins);
                    }
                }

                if (percent < 30) {
                    message = getString(R.string.coins_first_score_0_to_29);
                } else if (percent < 90) {
                    message = getString(R.string.coins_first_score_30_to_89);
                } else {
                    message = getString(R.string.coins_first_score_90_to_100);
                }
            } else if (currentCoins == lastEarnedCoins) {
                message = getString(R.string.coins_scored_equal);
            } else {
                message = getString(R.string.coins_scored_higher);
                currentCoins = currentCoins - lastEarnedCoins;
            }
            message = String.format(Locale.US, message, currentCoins);
        } else {
            // A lower score gets a message with no number, and the format step is skipped.
            message = getString(R.string.coins_scored_lower);
        }

        return message;
    }

    /**
     * Marks this level's daily task completed, with a key prefix that depends on practiceMode and
     * the level number appended.
     */
    public void markTaskCompleted() {
        if (practiceMode == 0) {
            dailyTask.updateCompletedTask("URC-" + rcNumber);
        } else {
            dailyTask.updateCompletedTask("LRC-" + rcNumber);
        }
    }

    /**
     * Reads the stored best for this user, level and mode, and writes score over it only when
     * score is higher, the same rule checkScoreToUpdate applies.
     */
    public void saveScore() {
        DatabaseInterface db = new DatabaseInterface(this);
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int scores = 0;
        if (practiceMode == 0) {
            scores = db.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber);
        } else {
            scores = db.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_RC, rcNumber);
        }
        if (score > scores) {
            if (practiceMode == 0) {
                db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_RC_UNLIMITED, rcNumber, score);
            } else {
                db.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_RC, rcNumber, score);
            }
        }
    }
}
