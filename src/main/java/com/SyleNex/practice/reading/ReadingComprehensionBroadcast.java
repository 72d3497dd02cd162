/*
 * Runs a timed reading-comprehension game: a passage from JSON passed in the launching intent is
 * shown, and the player answers three multiple-choice questions for coins. Tapping play slides the
 * start popup away, and each question button (or advanceQuestion, after a result) calls
 * selectQuestion. selectQuestion fills the options, appends the question to answeredQuestions and
 * grows its panel with slideInPanel, whose end calls startTimers. An answer (checkAnswer) or a
 * timeout (markQuestionTimedOut) appends to answerHistory and calls animateResultPanel, whose
 * listener chain ends in advanceQuestion, which calls showAnswerSummary and then showEndPopup once
 * 1, 2 and 3 have all been opened. Timers post their work to the UI thread, and pause and resume
 * share timerRunning and timerElapsed to stop the countdown and restart it with the time left.
 */
package com.SyleNex.practice.reading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of CoinsAnimationActivity; the overrides at the end hand that base type this game's
 * coin totals and its end screen.
 */
public class ReadingComprehensionBroadcast extends CoinsAnimationActivity {

    public RelativeLayout startPopupLayout, gameLayout, pausedScreen, gameInstructionScreen, endPopUpLayout;
    public TextView headingText, pauseButton, scoreText, questionText, rcText, gameInstructionText, endPopupText;
    public Button playButtonInStartPopup, resumeButton, gameEndButton, playAgainButton, gameInstructionResumeButton, playNextChallengeButton;
    /**
     * question1 to question3 are the bottom-bar buttons, the Gradient buttons are the summary bar
     * that showAnswerSummary colours, and option1 to option3 carry the shuffled answers of the
     * open question.
     */
    public Button question1, question2, question3, question1Gradient, question2Gradient, question3Gradient, question1Animation, question2Animation, question3Animation, option1, option2, option3;
    public ImageView questionIcon1, questionIcon2, questionIcon3;
    public ScrollView scrollView;
    /**
     * timerElapsed counts milliseconds of the current question in 50 ms steps from scoreTimer and
     * is zeroed by advanceQuestion; blinkState flips the timer strip between two colours;
     * earnedCoins grows by equivalentCoins per correct answer and failedCoins by the same per
     * wrong or timed-out one.
     */
    public int timerElapsed = 0, blinkState = 0 ,earnedCoins = 0, failedCoins = 0, extraCoins = 0, stageIndex = 0, lastHighestEarnedCoins = 0, retryCount = 0;
    /**
     * Position, 1 to 3, of the option holding the right answer for the open question; set by
     * selectQuestion and compared in checkAnswer.
     */
    public int correctOption = 0;
    public float screenHeightDp, screenWidthDp;
    public float density;
    /**
     * timerRunning is true while a question's countdown should run; pause leaves it set so resume
     * knows to restart the timers, and an answer or timeout clears it.
     */
    public boolean timerRunning = false, isFirstRun = true;
    public CoinsAnimation coinsAnimation;
    /**
     * Question numbers 1 to 3 in the order they were opened; selectQuestion appends before the
     * player answers, so the last entry is the one the answer and timeout handlers read.
     */
    public ArrayList<Integer> answeredQuestions;
    /**
     * One [questionNumber, result] pair per finished question, result 1 for correct and 0 for
     * wrong or timed out; animateResultPanel reads the last pair and showAnswerSummary reads all
     * of them.
     */
    public ArrayList<ArrayList<Integer>> answerHistory;
    public Defaults mDefaults;
    public DailyTask mDailyTasks;
    /**
     * gameTimer ends the question, questionTimer blinks the timer strip and scoreTimer ticks
     * timerElapsed; each is replaced by a new Timer rather than reused, since a cancelled
     * java.util.Timer cannot schedule again.
     */
    public Timer gameTimer, questionTimer, scoreTimer;
    /**
     * Slides questionTimerLayout down over the time limit; the pause and resume handlers act on it
     * through pause() and resume().
     */
    public TranslateAnim slideAnimation;
    public LinearLayout question1LayoutAnimation, question2Layout, question3Layout, bottomQuestionBar, bottomQuestionBarGradient, questionTimerLayout, taskEndBlueStrip;
    public RelativeLayout bottomQuestionBarAnimation, questionContainer, questionPanel;


    /**
     * Default JSON in the shape loadQuestions and selectQuestion read: equivalentCoins, RCText and
     * a Questions array of three objects, each with question, rightAnswer, wrongAnswer1 and
     * wrongAnswer2.
     */
    public String convData = "{ \"Level\": \"1\", \"Title\": \"About Jaipur\", \"equivalentCoins\": 50, \"RCText\": \"Jaipur is the capital and largest city of the Indian state of Rajasthan in Northern India. It was founded on 18 November 1727 by Maharaja Sawai Jai Singh II, the ruler of Amber, after whom the city is named. The city today has a population of 3.1 million. Jaipur is known as the Pink City of India. It is an extremely popular tourist destination in Rajasthan and India.\", \"Questions\": [ { \"question\": \"What is the tone of the paragraph?\", \"rightAnswer\": \"Informative\", \"wrongAnswer1\": \"Derrogatory\", \"wrongAnswer2\": \"Humorous\" }, { \"question\": \"What does the author mean when he says, \u201cJaipur is known as the Pink City of India\u201d?\", \"rightAnswer\": \"Jaipur is famous as the \u2018Pink city\u2019 because of several pink colored buildings\", \"wrongAnswer1\": \"Jaipur is famous as the \u2018Pink city\u2019 because the color pink is easily available here\", \"wrongAnswer2\": \"Jaipur is famous as the \u2018Pink city\u2019 because the king of Jaipur wore pink\" }, { \"question\": \"Jaipur is named after ____\", \"rightAnswer\": \"Maharaja Sawai Jai Singh II\", \"wrongAnswer1\": \"Maharaja Sawai Jai Singh I\", \"wrongAnswer2\": \"Maharaja Sawai Jai Singh III\" } ] }";
    /**
     * Id from the msg_id extra; logged with the load event, passed to the completion listener and
     * stored with the earned coins.
     */
    public String messageId;
    public JSONArray questionsArray;
    /**
     * Milliseconds each question lasts; also the slide animation's duration, so the strip reaches
     * the end of its travel as time runs out.
     */
    public int mTimeLimit = 20000;
    /**
     * Elapsed time in milliseconds at which the strip starts blinking; with timerElapsed at 0 that
     * is 3000 ms before the 20000 ms limit.
     */
    public int mQuestionTimeLeft = 17000;


    /**
     * Coins per question, replaced by the passage's equivalentCoins in loadQuestions; stays 1 if
     * that parse fails.
     */
    public int equivalentCoins = 1;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the start or end popup; during play it toggles pause
        // by clicking the same buttons the player would.
        if (startPopupLayout.getVisibility() == View.VISIBLE || endPopUpLayout.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            if (pausedScreen.getVisibility() == View.VISIBLE) {
                // Already paused, so back resumes, running the fade-out and the timer restart.
                resumeButton.callOnClick();
            } else {
                pauseButton.callOnClick();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reading_comprehension_broadcast);

        // Locks the activity to the orientation it started in, so turning the device doesn't
        // rotate it mid-game.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        mDefaults = Defaults.getInstance(this);
        mDailyTasks = new DailyTask(this, Defaults.getInstance(this));

        Typeface sansSerifCondensedMedium = Typeface.create("sans-serif-condensed", Typeface.ITALIC);

        Bundle extras = getIntent().getExtras();
        stageIndex = 1;
        // Without conv_data, finish() only asks the activity to close; the rest of onCreate still
        // runs and sets the game up from the built-in convData.
        if (extras != null && extras.containsKey("conv_data")) {
            convData = extras.getString("conv_data");
            if (extras.containsKey("msg_id")) {
                messageId = extras.getString("msg_id");
                // Records that this message's game was loaded; any failure in logging is caught so
                // the game still opens.
                try {
                    JSONObject eventValue = new JSONObject();
                    eventValue.put("id", messageId);
                    eventValue.put("type", "reading_comp");
                    DatabaseInterface databaseInterface = new DatabaseInterface(this);
                    databaseInterface.addAppEvent(AppEvent.Category.ADVANCED_CHAT, "loaded", eventValue.toString(), 0, Calendar.getInstance().getTimeInMillis());
                } catch (Throwable e) {
                    boolean shouldUpdateDictionary = CAUtility.shouldUpdateDictionary;
                }
            }
            // Optional title, shown in the header with the italic condensed typeface.
            if (extras.containsKey("msg_title")) {
                TextView titleTextView = (TextView) findViewById(R.id.broadcastTitle);

                titleTextView.setTypeface(sansSerifCondensedMedium);
                titleTextView.setText(extras.getString("msg_title"));
            }
        } else {
            finish();
        }

        //Device Screen Size
        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenHeightDp = displayMetrics.heightPixels / density;
        screenWidthDp = displayMetrics.widthPixels / density;

        //Initialize Questions Counter
        answeredQuestions = new ArrayList<>();
        // Restores which questions were opened before the activity was recreated; answerHistory
        // and the coin counts are not saved, so they start empty and at 0.
        if (savedInstanceState != null) {

            answeredQuestions = savedInstanceState.getIntegerArrayList("questionCounter");

        }

        //Initialise Answer History
        answerHistory = new ArrayList<>();

        //Initialise Start PopUp Layout
        startPopupLayout = (RelativeLayout) findViewById(R.id.StartPopupLayout);
        headingText = (TextView) findViewById(R.id.headingText);
        playButtonInStartPopup = (Button) findViewById(R.id.playButtonInStartPopup);

        //Initialise Game Layout
        gameLayout = (RelativeLayout) findViewById(R.id.GameLayout);

        pauseButton = (TextView) findViewById(R.id.pauseButton);
        scoreText = (TextView) findViewById(R.id.scoreText);
        scrollView = (ScrollView) findViewById(com.razorpay.R.id.scrollView);
        rcText = (TextView) findViewById(R.id.rcText);
        bottomQuestionBar = (LinearLayout) findViewById(R.id.bottomQuestionBar);
        question1 = (Button) findViewById(R.id.question1);
        question2 = (Button) findViewById(R.id.question2);
        question3 = (Button) findViewById(R.id.question3);
        questionIcon1 = (ImageView) findViewById(R.id.questionIcon1);
        questionIcon2 = (ImageView) findViewById(R.id.questionIcon2);
        questionIcon3 = (ImageView) findViewById(R.id.questionIcon3);
        bottomQuestionBarGradient = (LinearLayout) findViewById(R.id.bottomQuestionBarGradient);
        question1Gradient = (Button) findViewById(R.id.question1Gradient);
        question2Gradient = (Button) findViewById(R.id.question2Gradient);
        question3Gradient = (Button) findViewById(R.id.question3Gradient);


        Typeface sansSerifCondensedBold = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);

        question1.setTypeface(sansSerifCondensedBold);
        question2.setTypeface(sansSerifCondensedBold);
        question3.setTypeface(sansSerifCondensedBold);
        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);
        bottomQuestionBarAnimation = (RelativeLayout) findViewById(R.id.bottomQuestionBarAnimation);
        question1LayoutAnimation = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        question2Layout = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        question3Layout = (LinearLayout) findViewById(R.id.question3LayoutAnimation);

        question1Animation = (Button) findViewById(R.id.question1Animation);
        question2Animation = (Button) findViewById(R.id.question2Animation);
        question3Animation = (Button) findViewById(R.id.question3Animation);

        questionPanel = (RelativeLayout) findViewById(R.id.QuestionLayout);
        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        questionText = (TextView) findViewById(R.id.questionText);

        option1 = (Button) findViewById(R.id.option1);
        option2 = (Button) findViewById(R.id.option2);
        option3 = (Button) findViewById(R.id.option3);


        //Initialise Paused Screen
        pausedScreen = (RelativeLayout) findViewById(R.id.pausedScreen);
        resumeButton = (Button) findViewById(R.id.resumeButton);
        gameEndButton = (Button) findViewById(R.id.gameEndButton);
        gameInstructionText = (TextView) findViewById(R.id.gameInstruction);
        gameInstructionResumeButton = (Button) findViewById(R.id.gameInstructionResumeButton);
        gameInstructionScreen = (RelativeLayout) findViewById(R.id.gameInstructionScreen);
        // Underlines the instructions link so it reads as tappable.
        gameInstructionText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);


        //Initialise Task End Screen
        playNextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);

        // Order matters: loadQuestions needs rcText, found above, and layoutViews needs the screen
        // size computed earlier.
        loadQuestions();
        layoutViews();
        bindClickListeners();

        // Built after loadQuestions, so getEquivalentCoins already returns the passage's coin
        // value.
        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        coinsAnimation.isBroadcastActivity = true;

    }

    @Override
    public void onDestroy() {
        // Forwards the destroy to coinsAnimation before the base class runs its own onDestroy.
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only answeredQuestions is saved; onCreate reads it back under the same key.
        outState.putIntegerArrayList("questionCounter", answeredQuestions);
    }

    /**
     * Parses convData into the coin value, the question list and the passage text; on malformed
     * JSON the trace is printed and any field after the failing key keeps its previous value, e.g.
     * a missing equivalentCoins leaves questionsArray null and rcText unset.
     */
    public final void loadQuestions() {

        JSONObject convObject = new JSONObject();

        try {
            convObject = new JSONObject(convData);
            equivalentCoins = convObject.getInt("equivalentCoins");
            questionsArray = convObject.getJSONArray("Questions");
            String rcTextString = convObject.getString("RCText");
            rcText.setText(rcTextString);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a tap on option optioni (1 to 3): locks the options, stops the countdown, scores the
     * answer, then waits 1.5 s so the green and red colours stay visible before animateResultPanel
     * shrinks the panel.
     */
    public final void checkAnswer(int optioni) {
        option1.setEnabled(false);
        option2.setEnabled(false);
        option3.setEnabled(false);
        // scoreTimer is not cancelled here; with timerRunning false its ticks add nothing, and a
        // later resume skips restarting the countdown.
        timerRunning = false;
        if (correctOption == optioni) {
            onCorrect(optioni);
        } else {
            recordWrongAnswer(optioni);
        }
        // A null timer, e.g. when the question began while paused, throws here; the catch lets the
        // answer flow continue.
        try {
            gameTimer.cancel();
            questionTimer.cancel();
        } catch (Exception e) {

        }
        try {
            slideAnimation.pause();
        } catch (Exception e) {

        }
        // Stops the strip on a fixed colour, since questionTimer may have left it red mid-blink.
        questionTimerLayout.setBackgroundResource(R.color.black_22);

        // java.util.Timer runs on its own thread, so the view work is posted to the UI thread; the
        // timer cancels itself after its single run so its thread ends.
        final Timer checkAnswerTimer = new Timer();
        checkAnswerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkAnswerTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The open question is the last number selectQuestion appended.
                        int questionJustAnswered = answeredQuestions.get(answeredQuestions.size() - 1);
                        if (questionJustAnswered == 1) {
                            animateResultPanel(question1LayoutAnimation);
                        } else if (questionJustAnswered == 2) {
                            animateResultPanel(question2Layout);
                        } else if (questionJustAnswered == 3) {
                            animateResultPanel(question3Layout);
                        }
                    }
                });
            }
        }, 1500);
    }

    /**
     * Runs from gameTimer when mTimeLimit is used up. A timeout is recorded as 0 and adds the coin
     * value to failedCoins, like a wrong answer, and the panel animates back with no wait.
     */
    public final void markQuestionTimedOut() {
        int questionJustAnswered = answeredQuestions.get(answeredQuestions.size() - 1);
        ArrayList<Integer> tempArray = new ArrayList<>();
        tempArray.add(questionJustAnswered);
        tempArray.add(0);
        // The 0 marks the timeout like a wrong answer, so the bar and the summary show it red.
        answerHistory.add(tempArray);
        failedCoins += getEquivalentCoins();
        try {
            // gameTimer has already fired, so only the blink timer is stopped; scoreTimer keeps
            // ticking but adds nothing because the caller cleared timerRunning.
            questionTimer.cancel();
        } catch (Exception e) {
        }
        questionTimerLayout.setBackgroundResource(R.color.black_22);
        if (questionJustAnswered == 1) {
            animateResultPanel(question1LayoutAnimation);
        } else if (questionJustAnswered == 2) {
            animateResultPanel(question2Layout);
        } else if (questionJustAnswered == 3) {
            animateResultPanel(question3Layout);
        }
    }

    /**
     * Moves on after a result panel slides back: stops every timer and the slide, resets elapsed
     * time, buttons and option colours, then opens the lowest-numbered question not yet in
     * answeredQuestions, or shows the summary once 1, 2 and 3 are all there; e.g. after question 2
     * is answered first, this opens 1, then 3, then the summary.
     */
    public final void advanceQuestion() {
        // A throw from a null timer skips the remaining cancels in this block; the catch keeps the
        // reset below running.
        try {
            gameTimer.cancel();
            questionTimer.cancel();
            scoreTimer.cancel();
            if (slideAnimation != null) {
                slideAnimation.cancel();
            }
        } catch (Exception e) {

        }

        // Zeroed so startTimers gives the next question the full mTimeLimit.
        timerElapsed = 0;
        question1.setEnabled(true);
        question2.setEnabled(true);
        question3.setEnabled(true);
        option1.setEnabled(true);
        option2.setEnabled(true);
        option3.setEnabled(true);
        // Clears the previous answer's green and red from the options.
        option1.setBackgroundResource(R.color.ca_blue);
        option2.setBackgroundResource(R.color.ca_blue);
        option3.setBackgroundResource(R.color.ca_blue);
        // Panel colour matches the base colour of that question's bar button.
        if (!(answeredQuestions.contains(1))) {
            selectQuestion(1);
            questionPanel.setBackgroundResource(R.color.ca_yellow);
        } else if (!(answeredQuestions.contains(2))) {
            questionPanel.setBackgroundResource(R.color.ca_peace);
            selectQuestion(2);
        } else if (!(answeredQuestions.contains(3))) {
            questionPanel.setBackgroundResource(R.color.ca_purple);
            selectQuestion(3);
        } else {
            showAnswerSummary();
        }
    }

    /**
     * Final step: places the passage above the bar, colours each question button and its gradient
     * green or red from answerHistory, grows the gradient bar, and after 2 s shows the end popup
     * on the UI thread.
     */
    public final void showAnswerSummary() {
        option1.setEnabled(false);
        option2.setEnabled(false);
        option3.setEnabled(false);

        // Pins the scroll view above the bottom bar in place of the question area that startTimers
        // pinned it to.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.bottomQuestionBar);
        scrollView.setLayoutParams(params);


        // Entries are matched by question number, so their order in answerHistory doesn't matter;
        // a question with no entry keeps its current colour.
        for (int i = 0; i < answerHistory.size(); i++) {
            if (answerHistory.get(i).get(0) == 1) {
                if (answerHistory.get(i).get(1) == 1) {
                    question1Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question1.setBackgroundResource(R.color.ca_green);
                } else {
                    question1Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question1.setBackgroundResource(R.color.ca_red);
                }
            } else if (answerHistory.get(i).get(0) == 2) {
                if (answerHistory.get(i).get(1) == 1) {
                    question2Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question2.setBackgroundResource(R.color.ca_green);
                } else {
                    question2Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question2.setBackgroundResource(R.color.ca_red);
                }
            } else if (answerHistory.get(i).get(0) == 3) {
                if (answerHistory.get(i).get(1) == 1) {
                    question3Gradient.setBackgroundResource(R.drawable.shadow_top_green);
                    question3.setBackgroundResource(R.color.ca_green);
                } else {
                    question3Gradient.setBackgroundResource(R.drawable.shadow_top_red);
                    question3.setBackgroundResource(R.color.ca_red);
                }
            }
        }

        bottomQuestionBarGradient.setVisibility(View.VISIBLE);
        // Bottom Bar Animation
        ValueAnimator gradientShowAnimator = ValueAnimator.ofInt(0, (int) ((screenHeightDp - 100) * density));
        gradientShowAnimator.setDuration(300);
        gradientShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                bottomQuestionBarGradient.getLayoutParams().height = animatedValue;
                bottomQuestionBarGradient.requestLayout();
            }
        });
        gradientShowAnimator.start();
        // A one-shot Timer that cancels itself, then posts to the UI thread because showEndPopup
        // changes views.
        final Timer question2Timer = new Timer();
        question2Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                question2Timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEndPopup();
                    }
                });
            }
        }, 2000);

    }

    /**
     * Sizes views from the screen: the question area takes half the height and each of the three
     * question panels a third of the width, e.g. a 1280 × 720 px screen gives 640 px and 240 px.
     */
    public final void layoutViews() {
        RelativeLayout.LayoutParams rcParams = (RelativeLayout.LayoutParams) questionContainer.getLayoutParams();
        rcParams.height = (int) ((screenHeightDp * density) / 2);
        questionContainer.setLayoutParams(rcParams);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) question1LayoutAnimation.getLayoutParams();
        params.width = (int) ((screenWidthDp * density) / 3);
        question1LayoutAnimation.setLayoutParams(params);

        RelativeLayout.LayoutParams q2params = (RelativeLayout.LayoutParams) question2Layout.getLayoutParams();
        q2params.width = (int) ((screenWidthDp * density) / 3);
        question2Layout.setLayoutParams(q2params);

        RelativeLayout.LayoutParams q3params = (RelativeLayout.LayoutParams) question3Layout.getLayoutParams();
        q3params.width = (int) ((screenWidthDp * density) / 3);
        question3Layout.setLayoutParams(q3params);


    }


    /**
     * Wires every button, overlay and touch listener once from onCreate; the handlers only call
     * into the game methods of this class.
     */
    public final void bindClickListeners() {

        playButtonInStartPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game layout is shown before the popup moves so it is revealed as the popup
                // slides up; the play button is disabled so a second tap can't start another
                // animation.
                gameLayout.setVisibility(View.VISIBLE);
                playButtonInStartPopup.setEnabled(false);

                // Moves the popup up by one full screen height; AnticipateInterpolator pulls it
                // back a little before it leaves.
                Animation startScreenTranslation = new TranslateAnim(0, 0, 0, -screenHeightDp * density);
                startScreenTranslation.setStartOffset(0);
                startScreenTranslation.setDuration(500);
                startScreenTranslation.setFillAfter(true);
                startScreenTranslation.setInterpolator(new AnticipateInterpolator());
                startScreenTranslation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // clearAnimation drops the fill-after offset before the popup is hidden.
                        startPopupLayout.clearAnimation();
                        startPopupLayout.setVisibility(View.GONE);
                    }
                });
                startPopupLayout.startAnimation(startScreenTranslation);

            }
        });

        // Each bar button opens its question with a matching panel colour; selectQuestion disables
        // all three buttons so only one question opens at a time.
        question1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionPanel.setBackgroundResource(R.color.ca_yellow);
                selectQuestion(1);
            }
        });

        question2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionPanel.setBackgroundResource(R.color.ca_peace);
                selectQuestion(2);
            }
        });

        question3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionPanel.setBackgroundResource(R.color.ca_purple);
                selectQuestion(3);
            }
        });

        // Options pass their position, 1 to 3, which checkAnswer compares with correctOption.
        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);
            }
        });

        // Hover colour while the finger is down or moving; any other action, including up and
        // cancel, restores the normal colour, and returning false lets the click listener still
        // run.
        option1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    option1.setBackgroundResource(R.color.ca_blue);
                } else {
                    option1.setBackgroundResource(R.color.ca_blue_hover);
                }
                return false;
            }
        });
        option2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    option2.setBackgroundResource(R.color.ca_blue);
                } else {
                    option2.setBackgroundResource(R.color.ca_blue_hover);
                }
                return false;
            }
        });
        option3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    option3.setBackgroundResource(R.color.ca_blue);
                } else {
                    option3.setBackgroundResource(R.color.ca_blue_hover);
                }
                return false;
            }
        });

        // Same press feedback for the question buttons, each restoring its own base colour.
        question1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    question1.setBackgroundResource(R.color.ca_yellow);
                } else {
                    question1.setBackgroundResource(R.color.ca_yellow_hover);
                }
                return false;
            }
        });
        question2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    question2.setBackgroundResource(R.color.ca_peace);
                } else {
                    question2.setBackgroundResource(R.color.ca_peace_hover);
                }
                return false;
            }
        });
        question3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
                    question3.setBackgroundResource(R.color.ca_purple);
                } else {
                    question3.setBackgroundResource(R.color.ca_purple_hover);
                }
                return false;
            }
        });

        // Empty listener makes the pause overlay take taps so views beneath it don't get them.
        pausedScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Pausing while a countdown runs cancels the three timers but leaves timerRunning true and
        // timerElapsed unchanged, which resume uses to restart with the time left; the overlay
        // then fades in and any instructions overlay is closed.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerRunning) {
                    try {
                        gameTimer.cancel();
                        questionTimer.cancel();
                        scoreTimer.cancel();
                    } catch (Exception e) {
                    }

                    if (slideAnimation != null)
                        slideAnimation.pause();
                }
                // FillAfter keeps the faded-in alpha once the animation ends.
                Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(alphaAnimation);
                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);
            }
        });


        // Fades the pause overlay out, and only when the fade ends resumes the slide and, if a
        // countdown was running, schedules new timers from timerElapsed.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {


                        CASystemLog.logPrintln("alexv mTimerElapsed on resume: " + timerElapsed);
                        pausedScreen.clearAnimation();
                        pausedScreen.setVisibility(View.GONE);

                        if (slideAnimation != null)
                            slideAnimation.resume();

                        // False when the question was answered or timed out before the pause, or
                        // no question is open; then only the overlay and slide are restored.
                        if (!timerRunning) {
                            return;
                        }
                        timerRunning = true;
                        //mTimerElapsed has already been counted
                        gameTimer = new Timer();
                        gameTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        timerRunning = false;
                                        markQuestionTimedOut();
                                    }
                                });
                            }
                        }, mTimeLimit - timerElapsed);

                        scoreTimer = new Timer();
                        scoreTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Counts on the UI thread, where timerElapsed is read and reset.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (timerRunning) {
                                            timerElapsed += 50;
                                        }
                                    }
                                });
                            }
                        }, 0, 50);

                        questionTimer = new Timer();
                        // Clamped at 0 so a pause after 17000 ms starts blinking at once, since
                        // Timer.schedule rejects a negative delay.
                        int delay = (mQuestionTimeLeft - timerElapsed) >= 0 ? (mQuestionTimeLeft - timerElapsed) : 0;
                        questionTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Toggles every 100 ms between dark and red for the last
                                        // stretch of the countdown.
                                        if (blinkState == 0) {
                                            questionTimerLayout.setBackgroundResource(R.color.black_22);
                                            blinkState = 1;
                                        } else {
                                            questionTimerLayout.setBackgroundResource(R.color.ca_red);
                                            blinkState = 0;
                                        }
                                    }
                                });
                            }
                        }, delay, 100);
                    }
                });
                pausedScreen.setVisibility(View.VISIBLE);
                pausedScreen.startAnimation(alphaAnimation);
                gameInstructionScreen.clearAnimation();
                gameInstructionScreen.setVisibility(View.GONE);


            }
        });

        // Opens the instructions overlay with a fade-in; its own resume button fades it out, and
        // neither touches the timers.
        gameInstructionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                gameInstructionScreen.setVisibility(View.VISIBLE);
                gameInstructionScreen.startAnimation(alphaAnimation);

            }
        });


        // Ends the game from the pause screen with finish(), without going through showEndPopup.
        gameEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // Empty listener keeps taps on the instructions overlay from reaching views beneath.
        gameInstructionScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Do Nothing.
            }
        });

        gameInstructionResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {

                        gameInstructionScreen.clearAnimation();
                        gameInstructionScreen.setVisibility(View.GONE);

                    }
                });
                gameInstructionScreen.startAnimation(alphaAnimation);

            }
        });
    }


    /**
     * Starts the countdown for the opened question, called when slideInPanel's grow animation
     * ends; if the pause overlay is showing, no timers are scheduled, timerRunning is set so
     * resume creates them, and the slide is paused shortly after so the strip holds still; last,
     * the passage is pinned above the question area.
     */
    public final void startTimers() {

        // The strip travels half the screen height, the height layoutViews gave questionContainer,
        // over mTimeLimit ms.
        float transitionDistance = screenHeightDp * density / 2;
        slideAnimation = new TranslateAnim(0, 0, 0, transitionDistance);
        slideAnimation.setStartOffset(0);
        slideAnimation.setDuration(mTimeLimit);
        slideAnimation.setFillAfter(true);
        questionTimerLayout.startAnimation(slideAnimation);
        if(pausedScreen.getVisibility()!=View.VISIBLE){
            timerRunning = true;

            // One-shot timeout: fires after the time left and calls markQuestionTimedOut on the UI
            // thread.
            gameTimer = new Timer();
            gameTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timerRunning = false;


                            markQuestionTimedOut();

                        }
                    });
                }
            }, mTimeLimit - timerElapsed);
            // Ticks every 50 ms; once an answer or timeout clears timerRunning, the ticks add
            // nothing.
            scoreTimer = new Timer();
            scoreTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (timerRunning) {
                                timerElapsed += 50;
                            }
                        }
                    });
                }
            }, 0, 50);


            // With timerElapsed at 0 the blink starts at 17000 ms, 3000 ms before the timeout.
            questionTimer = new Timer();
            int delay = (mQuestionTimeLeft - timerElapsed) >= 0 ? (mQuestionTimeLeft - timerElapsed) : 0;
            questionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (blinkState == 0) {
                                questionTimerLayout.setBackgroundResource(R.color.black_22);
                                blinkState = 1;
                            } else {
                                questionTimerLayout.setBackgroundResource(R.color.ca_red);
                                blinkState = 0;
                            }
                        }
                    });
                }
            }, delay, 100);
        }else{
            timerRunning = true;
            final Timer quesTimer = new Timer();
            quesTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    quesTimer.cancel();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            slideAnimation.pause();
                        }
                    });
                }
            }, 50);
        }

        // Keeps the passage scrollable above the question area while a question is open;
        // showAnswerSummary later moves it above the bottom bar.
        RelativeLayout.LayoutParams rcParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        rcParams.addRule(RelativeLayout.ABOVE, R.id.questionContainer);
        scrollView.setLayoutParams(rcParams);


    }


    /**
     * Opens question flag (1 to 3); an already opened number goes straight to the summary,
     * otherwise the right answer is put at a random option with the two wrong ones in random
     * order, the number is appended to answeredQuestions, and the matching panel grows into place
     * through slideInPanel.
     */
    public final void selectQuestion(int flag) {
        question1.setEnabled(false);
        question2.setEnabled(false);
        question3.setEnabled(false);

        if (answeredQuestions.contains(flag)) {
            showAnswerSummary();
        } else {
            String question = null, right = null, wrong1 = null, wrong2 = null;

            try{
                // Questions are indexed from 0, so flag 1 reads the first object; a missing key
                // skips the rest of the filling and leaves earlier text on screen.
                JSONObject quesObject = questionsArray.getJSONObject(flag - 1);
                question = quesObject.getString("question");
                right = quesObject.getString("rightAnswer");
                wrong1 = quesObject.getString("wrongAnswer1");
                wrong2 = quesObject.getString("wrongAnswer2");

                questionText.setText(question);
                // Math.random() is in [0, 1), so the result is 1, 2 or 3, e.g. 0.7 gives 3.1 and
                // then 3; showWrong comes out 1 or 2 the same way.
                int correctOptioni = (int) (Math.random() * 3 + 1);
                int showWrong = (int) (Math.random() * 2 + 1);
                correctOption = correctOptioni;
                // showWrong picks which wrong answer goes in which of the two free options, so
                // both orders occur for every position of the right answer.
                if (correctOptioni == 1) {
                    option1.setText(right);
                    if (showWrong == 1) {
                        option2.setText(wrong1);
                        option3.setText(wrong2);
                    } else {
                        option2.setText(wrong2);
                        option3.setText(wrong1);
                    }

                } else if (correctOptioni == 2) {
                    option2.setText(right);
                    if (showWrong == 1) {
                        option1.setText(wrong1);
                        option3.setText(wrong2);
                    } else {
                        option1.setText(wrong2);
                        option3.setText(wrong1);
                    }
                } else if (correctOptioni == 3) {
                    option3.setText(right);
                    if (showWrong == 1) {
                        option2.setText(wrong1);
                        option1.setText(wrong2);
                    } else {
                        option2.setText(wrong2);
                        option1.setText(wrong1);
                    }

                }
            }catch (JSONException e){
                e.printStackTrace();
            }


            // Appended before any answer, making it the last entry that checkAnswer,
            // markQuestionTimedOut and animateResultPanel read, and keeping advanceQuestion from
            // opening it again.
            answeredQuestions.add(flag);
            questionContainer.setVisibility(View.VISIBLE);
            if (flag == 1) {
                // The bar button is hidden while its panel is shown and animated.
                question1.setVisibility(View.INVISIBLE);
                question1LayoutAnimation.setVisibility(View.VISIBLE);
                slideInPanel(question1LayoutAnimation);
            } else if (flag == 2) {
                question2.setVisibility(View.INVISIBLE);
                question2Layout.setVisibility(View.VISIBLE);
                slideInPanel(question2Layout);
            } else if (flag == 3) {
                question3.setVisibility(View.INVISIBLE);
                question3Layout.setVisibility(View.VISIBLE);
                slideInPanel(question3Layout);
            }

        }
    }

    /**
     * Records a correct result for the open question, turns the chosen option green, adds
     * equivalentCoins to earnedCoins and shows the total in scoreText, then plays the award
     * animation.
     */
    public final void onCorrect(int optioni) {

        ArrayList<Integer> tempArray = new ArrayList<>();
        int questionJustAnswered = answeredQuestions.get(answeredQuestions.size() - 1);
        tempArray.add(questionJustAnswered);
        tempArray.add(1);
        answerHistory.add(tempArray);

        if (optioni ==1) {
            option1.setBackgroundResource(R.color.ca_green);
        } else if (optioni == 2) {
            option2.setBackgroundResource(R.color.ca_green);
        } else if (optioni == 3) {
            option3.setBackgroundResource(R.color.ca_green);
        }

        earnedCoins += getEquivalentCoins();
        String scoreString = String.valueOf(earnedCoins);
        scoreText.setText(scoreString);
        coinsAnimation.ShowAwardPoint();
    }

    /**
     * Records a 0 for the open question, marks the chosen option red and the right one green, and
     * adds the coin value to failedCoins.
     */
    public final void recordWrongAnswer(int optioni) {
        ArrayList<Integer> tempArray = new ArrayList<>();
        tempArray.add(answeredQuestions.get(answeredQuestions.size() - 1));
        tempArray.add(0);
        answerHistory.add(tempArray);

        if (optioni == 1) {
            option1.setBackgroundResource(R.color.ca_red);
        } else if (optioni == 2) {
            option2.setBackgroundResource(R.color.ca_red);
        } else if (optioni == 3) {
            option3.setBackgroundResource(R.color.ca_red);
        }

        if (correctOption == 1) {
            option1.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 2) {
            option2.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 3) {
            option3.setBackgroundResource(R.color.ca_green);
        }
        failedCoins += getEquivalentCoins();
    }

    /**
     * Moves a question panel up from the bar into the question area, then widens it to full screen
     * width at half-screen proportions, and when done hands over to questionPanel and startTimers.
     */
    public final void slideInPanel(final View view) {
        // Negative, so the panel moves up by half the screen height less 100 dp, e.g. 100 × 2 −
        // 640 × 2 / 2 = −440 px at 640 dp and density 2.
        final float transitionDistance = 100 * density - screenHeightDp * density / 2;

        Animation slideInPanelTranslation = new TranslateAnim(0, 0, 0, transitionDistance);
        slideInPanelTranslation.setStartOffset(0);
        slideInPanelTranslation.setDuration(300);
        slideInPanelTranslation.setFillAfter(true);
        slideInPanelTranslation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Swaps the translation offset for a top alignment in the parent before the panel
                // is widened.
                view.clearAnimation();
                RelativeLayout.LayoutParams answerPanelParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                answerPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                answerPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(answerPanelParams);
                int finalWidth = (int) (screenWidthDp * density);
                int startWidth = view.getWidth();
                ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, finalWidth);
                widthAnimator.setDuration(300);
                widthAnimator.setStartDelay(0);
                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        view.getLayoutParams().width = animatedValue;
                        // Height tracks width so the panel ends half the screen tall, like
                        // questionContainer: at 720 px wide on a 360 × 640 dp screen at density 2,
                        // 720 × 1280 / 1440 = 640 px.
                        view.getLayoutParams().height = (int) (animatedValue * screenHeightDp * density / (screenWidthDp * 2 * density));
                        view.requestLayout();
                    }
                });
                widthAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animated panel is hidden and the real questionPanel shown in its
                        // place before the countdown starts.
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        questionPanel.setVisibility(View.VISIBLE);
                        startTimers();
                    }

                });
                widthAnimator.start();
            }
        });
        view.startAnimation(slideInPanelTranslation);
    }


    /**
     * Colours the bar button and icon of the last opened question from the last answerHistory
     * entry, hides the question panel and shrinks view from full width to a third;
     * ResultPanelAnimListener then slides it back down and its follow-up listener calls
     * advanceQuestion.
     */
    public final void animateResultPanel(final View view) {
        int questionNumber = answeredQuestions.get(answeredQuestions.size() - 1);
        if (questionNumber == 1) {
            // Relies on the caller having just appended this question's result, so the last pair
            // belongs to questionNumber.
            if ((answerHistory.get(answerHistory.size() - 1).get(1)) == 1) {
                question1.setBackgroundResource(R.color.ca_green);
                questionIcon1.setImageResource(R.drawable.right);
            } else {
                question1.setBackgroundResource(R.color.ca_red);
                questionIcon1.setImageResource(R.drawable.wrong);
            }
        } else if (questionNumber == 2) {
            if ((answerHistory.get(answerHistory.size() - 1).get(1)) == 1) {
                question2.setBackgroundResource(R.color.ca_green);
                questionIcon2.setImageResource(R.drawable.right);
            } else {
                question2.setBackgroundResource(R.color.ca_red);
                questionIcon2.setImageResource(R.drawable.wrong);
            }
        } else if (questionNumber == 3) {
            if ((answerHistory.get(answerHistory.size() - 1).get(1)) == 1) {
                question3.setBackgroundResource(R.color.ca_green);
                questionIcon3.setImageResource(R.drawable.right);
            } else {
                question3.setBackgroundResource(R.color.ca_red);
                questionIcon3.setImageResource(R.drawable.wrong);
            }
        }

        questionPanel.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);


        int startWidth = (int) (screenWidthDp * density);
        final int finalWidth = (int) ((screenWidthDp * density) / 3);
        ValueAnimator widthAnimator = ValueAnimator.ofInt(startWidth, finalWidth);
        widthAnimator.setDuration(300);
        widthAnimator.setStartDelay(0);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                view.getLayoutParams().width = animatedValue;
                // Height scales with width to end at 100 dp: on a 360 dp screen at density 2,
                // width 720 to 240 px gives height 600 to 200 px.
                view.getLayoutParams().height = (int) (animatedValue * 100 * density / finalWidth);
                view.requestLayout();
            }
        });
        // The listener gets the question number so the slide-back step knows which icon to reveal.
        widthAnimator.addListener(new ResultPanelAnimListener(this, view, questionNumber));
        widthAnimator.start();

    }


    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    /**
     * Reports and saves the earned coins, then drops the blue strip into place, holds 1 s,
     * stretches it to full screen height and replaces it with the coin stack, score table,
     * feedback text and next button from coinsAnimation.
     */
    @Override
    public void showEndPopup() {
        // The listener is optional; the coins are saved below either way.
        if (getOnGameCompletedListener() != null) {
            getOnGameCompletedListener().onGameCompleted(earnedCoins, messageId);
        }

        // Saved on every call, tagged with messageId.
        updateScore(earnedCoins, messageId);


        endPopupText.setText(getResources().getString(R.string.reading_comprehension_broadcast_end_score_feedback_text));
        // Both buttons start disabled; only the next-challenge button is handed to coinsAnimation
        // at the end.
        playNextChallengeButton.setEnabled(false);
        playAgainButton.setEnabled(false);

        // Starts the strip offset by its Y minus one screen height, e.g. Y 300 px on a 1280 px
        // screen starts it 980 px up, then overshoots into place.
        Animation startScreenTranslation = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - (screenHeightDp * density), 0);
        startScreenTranslation.setStartOffset(0);
        startScreenTranslation.setDuration(300);
        startScreenTranslation.setFillAfter(true);
        startScreenTranslation.setInterpolator(new OvershootInterpolator());
        taskEndBlueStrip.startAnimation(startScreenTranslation);
        taskEndBlueStrip.setVisibility(View.VISIBLE);

        startScreenTranslation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a 1 s hold, grows the strip from its current height to the full screen
                // height in pixels.
                ValueAnimator gameLayoutShrinkAnimator = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeightDp * density));
                gameLayoutShrinkAnimator.setDuration(300);
                gameLayoutShrinkAnimator.setStartDelay(1000);
                gameLayoutShrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = animatedValue;
                        taskEndBlueStrip.requestLayout();
                    }
                });
                gameLayoutShrinkAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                gameLayoutShrinkAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Next challenge only closes this activity, with the same slide-out transition as back.
        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });


    }

    /**
     * Adds score coins for the current user, tagged as a reading-comprehension quiz response with
     * extraInfo.
     */
    public void updateScore(int score, String extraInfo) {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        databaseInterface.addUserCoins(userId, UserEarning.EarnedVia.QUIZ_RESPONSE_READING_COMP, extraInfo, score);

    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    /**
     * Coins missed through wrong answers and timeouts.
     */
    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    /**
     * Coin value per question from the passage JSON, 1 until it is loaded.
     */
    public int getEquivalentCoins() {
        return equivalentCoins;
    }
}
