/*
 * Runs a speed-reading quiz: each paragraph in the conversationData JSON drops onto a tower one
 * word at a time as a block, and its questions are then asked as two-option choices against a
 * shrinking timer bar. Control moves through timers and animation callbacks rather than a loop.
 * hideStartPopup or adjustReadingSpeed streams words through addWordBlock, and slideTowerAway
 * brings in the first question. checkAnswer or showAnswerHighlight ends each question, and
 * showAnswerFeedback hands off to the Option* listener chain, which calls showNextQuestion or
 * startWordStream. startWordStream then calls adjustReadingSpeed for the next paragraph or
 * finishGame, and every Timer callback shown posts its work with runOnUiThread, so the shared
 * indexes, the timer field and heightAnimator are changed on the UI thread.
 */
package com.SyleNex.practice.fastreading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FastReadingGameBroadcast extends CoinsAnimationActivity
{

    // Sample data, replaced by the "conv_data" extra of the intent.
    public String conversationData = "{ \"Level\": \"1\", \"Title\": \"Sardar Singh recommended for Rajiv Gandhi Khel Ratna Award\", " +
            "\"equivalentCoins\": 50, " +
            "\"data\": [ " +
            "{ \"RCText\": \"Indian men's hockey team captain Sardar Singh has been recommended for the prestigious Rajiv Gandhi Khel Ratna award while 11 other names, including six women Arjuna award.\", " +
            "\"Questions\": [ " +
            "{ \"question\": \"What does the term 'put forward' mean?\", \"rightAnswer\": \"To suggest someone or something\", \"wrongAnswer1\": \"Fast Forward\", \"wrongAnswer2\": \"To put at the back\" }, { \"question\": \"In the passage, which game is being talked about?\", \"rightAnswer\": \"Hockey\", \"wrongAnswer1\": \"Tennis\", \"wrongAnswer2\": \"Basketball\" }, { \"question\": \"The word 'recommended' is used as...\", \"rightAnswer\": \"A verb\", \"wrongAnswer1\": \"A noun\", \"wrongAnswer2\": \"A pronoun\" } ] }, { \"RCText\": \"Sardar has led the Indian team to many successes in the international arena in the last 12 months, including the gold medal at the Asian Games last year and a direct qualification for 2016 Rio Olympic Games, besides a silver in 2014 Commonwealth Games. Under his captaincy, India also finished third in the Sultan Azlan Shah Cup last month.\"" +
            ", \"Questions\": [ " +
            "{ \"question\": \"What is the passage talking about?\", \"rightAnswer\": \"Victories\", \"wrongAnswer1\": \"Humour\", \"wrongAnswer2\": \"Disaster\" }, { \"question\": \"In the passage, the word 'captaincy' is used as...\", \"rightAnswer\": \"A noun\", \"wrongAnswer1\": \"A verb\", \"wrongAnswer2\": \"An adverb\" }, { \"question\": \"Did Sardar Singh win the gold medal at Asian Games last year?\", \"rightAnswer\": \"Yes\", \"wrongAnswer1\": \"No\", \"wrongAnswer2\": \"The paragraph doesn't mention this\" } ] }, { \"RCText\": \"Sardar has already been conferred with the Arjuna award in 2012. For the Arjuna awards, HI has recommended Danish Mujtaba, Dharamvir Singh, V. R. Raghunath, P. R. Sreejesh and S. V. Sunil among men, while Asunta Lakra, Deepika, Rani, Ritu Rani, Sushila Chanu and Vandana Katariya got the nod among women.\", " +
            "\"Questions\": [ " +
            "{ \"question\": \"Which word in the passage means, 'to give an award to someone'?\", \"rightAnswer\": \"Conferred\", \"wrongAnswer1\": \"Recommended\", \"wrongAnswer2\": \"Among\" }, { \"question\": \"According to the passage, which award has Sardar Singh already received?\", \"rightAnswer\": \"Arjuna award\", \"wrongAnswer1\": \"Bharat Ratna\", \"wrongAnswer2\": \"Khel Ratna\" }, { \"question\": \"What does the term 'got the nod' mean?\", \"rightAnswer\": \"To be approved or chosen\", \"wrongAnswer1\": \"To move your head up and down\", \"wrongAnswer2\": \"To shake something\" } ] } ] }";


    /**
     * Running coin totals: each right answer adds getEquivalentCoins() to earnedCoins, and each
     * wrong or timed-out answer adds it to failedCoins.
     */
    public int earnedCoins = 0, failedCoins = 0;
    public int lastHighestEarnedCoins = 0;
    public TextView questionText, option1Text, option2Text, optionAnimationText;
    public LinearLayout questionTimerLayout, optionsAnimationLayout, optionsLayout;
    public RelativeLayout questionLayout, questionContainer;
    /**
     * headerText is the speed line plus startPrompt; its word count sets how many leading blocks
     * are green and streamed at the fixed 800 ms pace.
     */
    public String headerText = "", startPrompt = "Get Set Go!";
    /**
     * Holds the current paragraph's text, then gets the header prefixed so that words[] covers
     * both.
     */
    public String passageText = "India is the most";
    public Bundle soundIds;
    /**
     * Loaded by loadSounds before any play call, and released in onDestroy.
     */
    public CASoundPlayer soundPlayer;
    public CoinsAnimation coinsAnimation;
    /**
     * Tokens of passageText split on single spaces; wordIndex walks through them and wordCount is
     * their number.
     */
    public String[] words;
    public float density;
    /**
     * Screen size in dp; multiplying back by density gives pixels. For example, 1920 px at density
     * 3 is 640 dp, and 640 * 3 / 2 = 960 px is half the screen.
     */
    public float screenHeightDp, screenWidthDp;
    /**
     * Either 1 or 2: which option view holds rightAnswer, picked at random each time a question is
     * loaded.
     */
    public int correctOptionIndex = 0;
    /**
     * wordIndex is the next word to drop. questionIndex is the next question to load, so once a
     * question is shown it equals that question's 1-based number. readingSpeed is in words per
     * minute and divides 60000, 21000 and 112000, so it must be non-zero. correctStreak counts
     * right answers since the last speed change, not only consecutive ones. maxBlocks is the
     * question countdown in milliseconds.
     */
    public int wordCount = 0, wordIndex = 0, questionIndex = 0, paragraphIndex = 0, readingSpeed = 70, feedbackPhase = 0, correctStreak = 0, maxBlocks = 10000;
    /**
     * Mirrors the background-sound preference and gates every play*Sound call.
     */
    public boolean soundOn = true;
    /**
     * The three progress blocks are painted green or red, one for each answered question of the
     * current paragraph.
     */
    public LinearLayout towerContainer, blockTowerLayout, initialBlock, firstProgressBlock, secondProgressBlock, thirdProgressBlock;
    public LinearLayout paraCompleteFeedbackLayout;
    public TextView animatingTextBlock;

    /**
     * rootJson keeps the whole parsed document and dataArray its paragraphs; currentParagraph is
     * fetched again by paragraphIndex before each question load.
     */
    public JSONObject rootJson;
    public JSONObject currentParagraph;
    public JSONArray dataArray;
    public RelativeLayout startPopupLayout, gameLayout;
    public Button startPlayButton;
    public Typeface typeface;
    /**
     * Passage block backgrounds, chosen by wordIndex % 4.
     */
    public String blockColorA = "#60ffffff", blockColorB = "#70ffffff", blockColorC = "#80ffffff", blockColorD = "#90ffffff";
    /**
     * Drives the word stream and is replaced when the stream switches from header pace to reading
     * pace, so callbacks cancel through the field, not through a captured copy.
     */
    public Timer timer;
    /**
     * Shared countdown for the current question. Every place that stops it removes its listeners
     * first, because cancel() also fires onAnimationEnd, which would otherwise call
     * showAnswerHighlight.
     */
    public ValueAnimator heightAnimator;
    /**
     * TextViews of the blocks added since the stream began, in drop order; used to blank older
     * words.
     */
    public ArrayList<View> blockViews;
    /**
     * Button on the end popup; its click leaves the activity.
     */
    public Button correctOption;
    public TextView endPopupText;
    public RelativeLayout endPopUpLayout;
    public LinearLayout taskEndStrip;
    public String messageId;
    /**
     * Coins per question, read from the JSON; it stays 1 if reading the key fails.
     */
    public int equivalentCoins = 1;
    /**
     * Sets up the screen in a fixed order: read the intent, bind views, parse the JSON, warn about
     * muted sounds, load sounds, lay out the first paragraph and wire clicks. The game itself
     * waits for the start button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_reading_game_broadcast);


        // Locks the activity to whatever orientation it opened in, so turning the device does not
        // restart the running game.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        density = getResources().getDisplayMetrics().density;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display .getMetrics(outMetrics);

        screenHeightDp = outMetrics.heightPixels/density;
        screenWidthDp = outMetrics.widthPixels/density;
        // Last speed saved by adjustReadingSpeed, or 70 on first run.
        readingSpeed = Preferences.get(this, "USER_READING_SPEED_WMP", 70);


        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface italicTypeface = Typeface.create("sans-serif-condensed", Typeface.ITALIC);
        Bundle bundle = getIntent().getExtras();
        // Without conv_data the activity starts closing, but onCreate still runs to its end on the
        // built-in JSON.
        if (bundle != null && bundle.containsKey("conv_data"))
        {
            conversationData = bundle.getString("conv_data");
            if(bundle.containsKey("msg_id"))
            {
                messageId = bundle.getString("msg_id");
                // Logs a loaded event for this message; the catch swallows any Throwable, so
                // logging cannot stop setup.
                try
                {
                    JSONObject eventData = new JSONObject();
                    eventData.put("id", messageId);
                    eventData.put("type", "speed_reading");
                    DatabaseInterface databaseInterface = new DatabaseInterface(FastReadingGameBroadcast.this);
                    databaseInterface.addAppEvent(AppEvent.Category.ADVANCED_CHAT, "loaded", eventData.toString(), 0, Calendar.getInstance().getTimeInMillis());
                }
                catch (Throwable e)
                {
                }
            }
            if(bundle.containsKey("msg_title"))
            {
                ((TextView)findViewById(R.id.broadcastTitle)).setTypeface(italicTypeface);
                ((TextView)findViewById(R.id.broadcastTitle)).setText(bundle.getString("msg_title"));
            }
        }
        else
        {
            onBackPressed();
        }

        // Created before any addWordBlock call, which appends to it.
        blockViews = new ArrayList<>();
        startPopupLayout = (RelativeLayout) findViewById(R.id.StartPopupLayout);
        gameLayout= (RelativeLayout) findViewById(R.id.GameLayout);
        startPlayButton = (Button) findViewById(R.id.playButtonInStartPopup);
        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);
        questionLayout = (RelativeLayout) findViewById(R.id.questionLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        optionsLayout = (LinearLayout) findViewById(R.id.optionsLayout);
        option1Text = (TextView) findViewById(R.id.option1Text);
        option2Text = (TextView) findViewById(R.id.option2Text);

        questionText.setTypeface(typeface);
        option1Text.setTypeface(typeface);
        option2Text.setTypeface(typeface);

        optionsAnimationLayout = (LinearLayout) findViewById(R.id.optionsLayoutAnimation);

        optionAnimationText = (TextView) findViewById(R.id.optionTextAnimation);
        towerContainer = (LinearLayout) findViewById(R.id.towerContainer);
        blockTowerLayout = (LinearLayout) findViewById(R.id.blockTowerLayout);
        initialBlock = (LinearLayout) findViewById(R.id.initialBlock);

        firstProgressBlock = (LinearLayout) findViewById(R.id.progressBlock1);
        secondProgressBlock = (LinearLayout) findViewById(R.id.progressBlock2);
        thirdProgressBlock = (LinearLayout) findViewById(R.id.progressBlock3);

        animatingTextBlock = (TextView) findViewById(R.id.animating_text_block);
        paraCompleteFeedbackLayout = (LinearLayout) findViewById(R.id.paraCompleteFeedBackLayout);

        correctOption = (Button)findViewById(R.id.playNextChallenge);
        endPopupText = (TextView)findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout)findViewById(R.id.endPopUpLayout);
        taskEndStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);

        // Must run before setupParagraph, which reads dataArray and passageText, and before the
        // CoinsAnimation below, which takes the parsed coin value.
        parseConversationData();

        showSoundOffToast();

        // Fills soundIds with every key before any play method can run.
        loadSounds();

        setupParagraph();

        bindClickListeners();

        coinsAnimation = new CoinsAnimation(this,this);
        // The per-question coin value from the JSON is handed to the coin animation.
        coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        coinsAnimation.isBroadcastActivity = true;

    }

    /**
     * Releases the sound player, stops the coin animation, the shared word-stream timer and the
     * countdown; any error during cleanup is printed only in debug mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            if(soundPlayer != null)
                soundPlayer.release();
            coinsAnimation.onDestroy();
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }
            if(heightAnimator != null)
            {
                heightAnimator.removeAllListeners();
                heightAnimator.cancel();
            }
        }catch (Exception e)
        {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Reads the coin value, the paragraph array and the first paragraph's text. rootJson and
     * dataArray are set to empty objects first, so a failure leaves empties rather than nulls. If
     * equivalentCoins is missing, getInt throws before data is read and dataArray stays empty.
     */
    public final void parseConversationData()
    {
        rootJson = new JSONObject();
        dataArray = new JSONArray();

        try
        {
            rootJson = new JSONObject(conversationData);
            equivalentCoins = rootJson.getInt("equivalentCoins");
            dataArray = rootJson.getJSONArray("data");
            currentParagraph = dataArray.getJSONObject(paragraphIndex);
            passageText = currentParagraph.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current question of the current paragraph, sizes the timer bar and tower, and
     * builds the word list with the speed header. It is called from onCreate; later paragraphs are
     * prepared by adjustReadingSpeed.
     */
    public final void setupParagraph()
    {
        try
        {
            currentParagraph = dataArray.getJSONObject(paragraphIndex);
            questionText.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));

            // Math.random() is in [0, 1), so this yields 1 or 2 with equal odds; that side gets
            // rightAnswer and the other side gets wrongAnswer1.
            int randNo = (int)(Math.random() * 2 + 1);
            if(randNo == 1)
            {
                option1Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOptionIndex = 1;
            }
            else
            {
                option1Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOptionIndex = 2;
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // measure(0, 0) uses an unspecified size spec, giving the natural size before the first
        // layout; the heights set below and the sizes read in showNextQuestion depend on it.
        questionText.measure(0, 0);
        option1Text.measure(0, 0);

        RelativeLayout.LayoutParams qParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        qParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(qParams);

        RelativeLayout.LayoutParams qScrollparams = (RelativeLayout.LayoutParams) questionLayout.getLayoutParams();
        qScrollparams.height = questionText.getMeasuredHeight();
        questionLayout.setLayoutParams(qScrollparams);

        String newStartText = getResources().getString(R.string.fast_reading_game_reading_speed) + " "
                + readingSpeed + "-" + getResources().getString(R.string.fast_reading_game_wpm);
        // Drops one trailing period; passageText must be non-empty here, since charAt(-1) would
        // throw.
        if (passageText.charAt(passageText.length()-1) == '.') {
            passageText = passageText.substring(0, passageText.length()-1);
        }
        // The speed and its unit are joined by a hyphen into one token, which addWordBlock shows
        // with a space, so number and unit share a single block.
        passageText = newStartText + " " + startPrompt + " " + passageText;
        headerText = newStartText + " " + startPrompt;
        // Splitting on single spaces turns a double space into an empty token, which still becomes
        // a block.
        words = passageText.split(" ");

        wordCount = words.length;

        // The tower and its base filler each take half the screen height in pixels.
        RelativeLayout.LayoutParams towerContainerParams = (RelativeLayout.LayoutParams) towerContainer.getLayoutParams();
        towerContainerParams.height = (int) (screenHeightDp * density / 2);
        towerContainer.setLayoutParams(towerContainerParams);

        LinearLayout.LayoutParams initialBlockParams = (LinearLayout.LayoutParams) initialBlock.getLayoutParams();
        initialBlockParams.height = (int) (screenHeightDp * density / 2);
        initialBlock.setLayoutParams(initialBlockParams);
    }

    /**
     * Option taps pass 1 or 2, which checkAnswer compares with correctOptionIndex.
     */
    public final void bindClickListeners()
    {
        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideStartPopup();
            }
        });

        option1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(1);
            }
        });

        option2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(2);
            }
        });
    }

    /**
     * Runs after a paragraph's last question. It hides the quiz and drops one completed or failed
     * block. After 1000 ms it clears that block, and 500 ms later it either prepares the next
     * paragraph or ends the game. The caller has already advanced paragraphIndex.
     */
    public final void startWordStream()
    {
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));
        // Resetting both indexes lets adjustReadingSpeed load question 0 and stream from the first
        // word.
        wordIndex = 0;
        questionIndex = 0;
        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();
        questionLayout.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);

        // heightAnimator is null if no countdown has run yet; the catch absorbs that.
        try
        {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {}

        paraCompleteFeedbackLayout.setVisibility(View.VISIBLE);
        // A local timer, separate from the word-stream field, that cancels itself on its first
        // tick.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final View blockToAdd = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
                        final TextView textBlock = (TextView) blockToAdd.findViewById(R.id.text_block);

                        // correctStreak >= 2 means at least two right answers since the last speed
                        // change. For example, 2 of 3 shows the completed text on green, and 1 of
                        // 3 shows the failed text on red.
                        if (feedbackPhase == 0) {
                            String feedbackText = getResources().getString(R.string.fast_reading_game_challenge_completed);
                            String feedbackTextFailed = getResources().getString(R.string.fast_reading_game_challenge_failed);
                            String feedbackTextToDisplay = correctStreak >= 2 ? feedbackText : feedbackTextFailed;
                            textBlock.setText(feedbackTextToDisplay);
                            animatingTextBlock.setText(feedbackTextToDisplay);
                            textBlock.setBackgroundColor(Color.parseColor(blockColorA));
                        }
                        if (correctStreak >= 2) {
                            textBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_green));
                        }
                        else
                            textBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_red));
                        textBlock.setTypeface(typeface);
                        AnimationSet textAnimation = new AnimationSet(true);
                        textAnimation.setDuration(300);
                        textAnimation.setStartOffset(0);
                        textAnimation.addAnimation(new TranslateAnim(0, 0, -50*density, (screenHeightDp*density/2)));
                        textAnimation.addAnimation(new AlphaAnimation(0.5f, 0f));
                        // The real block stays hidden until the falling copy's move-and-fade
                        // animation ends.
                        blockToAdd.setVisibility(View.GONE);
                        paraCompleteFeedbackLayout.addView(blockToAdd,0);
                        textAnimation.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playBlockDropSound();
                                animatingTextBlock.clearAnimation();
                                animatingTextBlock.setVisibility(View.GONE);
                                blockToAdd.setVisibility(View.VISIBLE);
                            }
                        });

                        animatingTextBlock.setVisibility(View.VISIBLE);
                        animatingTextBlock.startAnimation(textAnimation);

                        // feedbackPhase goes from 0 to 1 on the first tick, which schedules the
                        // cleanup, resets it to 0 and cancels the timer, so one feedback block is
                        // added per call.
                        feedbackPhase++;

                        if (feedbackPhase == 1) {
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            paraCompleteFeedbackLayout.setVisibility(View.GONE);
                                            // Emptied so the next paragraph's feedback starts from
                                            // a bare layout.
                                            paraCompleteFeedbackLayout.removeAllViews();
                                            new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // paragraphIndex was incremented before
                                                            // startWordStream, so reaching dataArray.length()
                                                            // means every paragraph has been played.
                                                            if (paragraphIndex < dataArray.length())
                                                                adjustReadingSpeed();
                                                            else {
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

                            feedbackPhase = 0;
                            timer.cancel();
                        }
                    }
                });
            }
        }, 500, 500);

    }

    /**
     * Adds the left-in/right-out transition when leaving; onCreate and the end popup's button also
     * call it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Prepares the next paragraph. It sets and saves the speed from correctStreak, loads question
     * 0, and rebuilds words behind a speed-change header. It slides the tower back in after 1000
     * ms and restarts the two-pace word stream after 2000 ms.
     */
    public final void adjustReadingSpeed()
    {
        String modifiedPassageText, modifiedHeaderText;
        String presetString = getResources().getString(R.string.fast_reading_game_speed_increased);
        String newSpeedPrompt = getResources().getString(R.string.fast_reading_game_new_reading_speed);
        String unitX = getResources().getString(R.string.fast_reading_game_wpm);

        // Speed moves in steps of 10: it rises while at most 220, so the top is 230, and falls
        // while at least 70, so the bottom is 60.
        if (correctStreak  >= 2)
        {
            if (readingSpeed <= 220)
                readingSpeed += 10;
            presetString = getResources().getString(R.string.fast_reading_game_speed_increased);
        }
        else
        {
            presetString = getResources().getString(R.string.fast_reading_game_speed_decreased);
            if (readingSpeed >= 70)
                readingSpeed -= 10;
        }

        // Saved under the key onCreate reads, so the next session starts at this speed.
        Preferences.put(FastReadingGameBroadcast.this, "USER_READING_SPEED_WMP", readingSpeed);

        presetString = presetString + " ";
        presetString = presetString + newSpeedPrompt;
        presetString = presetString + " ";
        presetString = presetString + readingSpeed + "-" + unitX;

        modifiedPassageText = presetString;
        modifiedHeaderText = presetString;
        // Reset here so the next paragraph's result counts only its own answers.
        correctStreak = 0;
        try
        {
            currentParagraph = dataArray.getJSONObject(paragraphIndex);
            questionText.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));
            int randNo = (int)(Math.random() * 2 + 1);
            if(randNo == 1)
            {
                option1Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOptionIndex = 1;
            }
            else
            {
                option1Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOptionIndex = 2;
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        try {
            // The text is read again from rootJson because passageText still holds the previous
            // paragraph with its header.
            dataArray = rootJson.getJSONArray("data");
            currentParagraph = dataArray.getJSONObject(paragraphIndex);
            passageText = currentParagraph.getString("RCText");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Unlike setupParagraph, no trailing period is trimmed here; words covers the speed-change
        // header, Get Set Go! and then the passage.
        modifiedPassageText = modifiedPassageText + " " + startPrompt + " " + passageText;
        modifiedHeaderText = modifiedHeaderText + " " + startPrompt;
        passageText = modifiedPassageText;
        headerText = modifiedHeaderText;
        words = passageText.split(" ");


        wordCount = words.length;

        // A fresh list, so the blanking in addWordBlock indexes only this paragraph's blocks.
        blockViews = new ArrayList<>();

        // Set up the question timer bar
        RelativeLayout.LayoutParams qParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        qParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(qParams);

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        firstProgressBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                        secondProgressBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                        thirdProgressBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));

                        // Brings the tower up from 150 dp below, undoing slideTowerAway's exit,
                        // while the progress blocks are cleared for the new questions.
                        Animation slideAway = new TranslateAnimation(0,0,150*density,0);
                        slideAway.setDuration(300L);
                        slideAway.setStartOffset(0);
                        slideAway.setFillAfter(true);
                        towerContainer.startAnimation(slideAway);
                    }
                });
            }
        }, 1000);

        // Stops any earlier stream timer before the field is replaced.
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        // Phase one adds header words every 800 ms, starting after 2000 ms. Once wordIndex passes
        // the header, the tick swaps the field for a reading-pace timer of 60000/readingSpeed ms
        // per word (for example 60000/70 = 857 ms), which calls slideTowerAway after the last
        // word.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Add blocks upto headerText length
                        if(wordIndex < headerText.split(" ").length)
                            addWordBlock();
                        else
                        {
                            // Now, add blocks upto main text length
                            if (timer != null)
                            {
                                timer.cancel();
                                timer = null;
                            }

                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(wordIndex < wordCount)
                                            {
                                                addWordBlock();
                                            }else
                                            {
                                                slideTowerAway();
                                                // Here timer is the field, which by now holds the
                                                // reading-pace timer.
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60000/readingSpeed);
                        }
                    }
                });
            }
        }, 2000, 800);
    }

    /**
     * Drops words[wordIndex] as a block onto the top of the tower and advances wordIndex; callers
     * check wordIndex < wordCount first.
     */
    public final void addWordBlock()
    {
        final View blockToAdd = LayoutInflater.from(FastReadingGameBroadcast.this).inflate(R.layout.fast_reading_text_block, blockTowerLayout, false);
        final TextView textBlock = (TextView) blockToAdd.findViewById(R.id.text_block);
        // Hyphens become spaces, so the speed token shows its number and unit together in one
        // block.
        textBlock.setText(words[wordIndex].replaceAll("-", " "));
        textBlock.setTypeface(typeface);
        animatingTextBlock.setText(words[wordIndex].replaceAll("-", " "));
        if (wordIndex%4 == 0)
            textBlock.setBackgroundColor(Color.parseColor(blockColorA));
        else if(wordIndex%4 == 1)
            textBlock.setBackgroundColor(Color.parseColor(blockColorB));
        else if(wordIndex%4 == 2)
            textBlock.setBackgroundColor(Color.parseColor(blockColorC));
        else if(wordIndex%4 == 3)
            textBlock.setBackgroundColor(Color.parseColor(blockColorD));

        // Header blocks are shown green instead of the cycled shade.
        if(wordIndex < headerText.split(" ").length)
            textBlock.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_green));

        blockViews.add(textBlock);
        AnimationSet textAnimation = new AnimationSet(true);
        // Fall time shrinks as speed grows: 21000/70 = 300 ms and 21000/140 = 150 ms, which is
        // always shorter than the 60000/readingSpeed tick.
        textAnimation.setDuration(21000/readingSpeed);
        textAnimation.setStartOffset(0);
        //Animations to bring the words towards the carousel
        textAnimation.addAnimation(new TranslateAnim(0, 0, -50*density, (screenHeightDp*density/2)));
        textAnimation.addAnimation(new AlphaAnimation(0.5f, 0f));
        blockToAdd.setVisibility(View.GONE);

        // New blocks go to index 0, so the tower grows upward with the oldest block at the bottom.
        blockTowerLayout.addView(blockToAdd, 0);

        try
        {
            // Keeps at most 15 children. At 16 it removes index 11, so the four oldest blocks stay
            // as the base and the blocks just above them are thinned out.
            if (blockTowerLayout.getChildCount() > 15)
                blockTowerLayout.removeViewAt(blockTowerLayout.getChildCount()-5);
        }catch (Exception e)
        {}

        textAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // When a block lands, the block added before it loses its text, so only the newest
                // word stays readable.
                int index = blockViews.size()-2;
                if (index>=0 && index<blockViews.size())
                {
                    ((TextView) blockViews.get(index)).setTextColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                }
                // wordIndex was already advanced when this block was added, hence the + 1, so
                // header blocks play the drop sound.
                if (wordIndex < headerText.split(" ").length + 1)
                    playBlockDropSound();
                animatingTextBlock.clearAnimation();
                animatingTextBlock.setVisibility(View.GONE);
                blockToAdd.setVisibility(View.VISIBLE);
                // When the second-to-last word lands, a delayed task blanks whichever block is
                // newest at that moment; at 70 wpm the delay is 112000/70 = 1600 ms.
                if (blockViews.size()==wordCount-1)
                {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                        int index = blockViews.size()-1;
                                        ((TextView) blockViews.get(index)).setTextColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.transparent));
                                }
                            });
                        }
                    }, 112000/readingSpeed);
                }
            }
        });

        animatingTextBlock.setVisibility(View.VISIBLE);
        animatingTextBlock.startAnimation(textAnimation);
        wordIndex++;
    }

    public final void finishGame()
    {
        showEndPopup();
    }

    /**
     * Shows the question at questionIndex after the previous one was answered. It re-enables the
     * options, loads the texts, fades them in and restarts the countdown. questionIndex is
     * advanced at the end, so OptionRestoreListener later reads it as this question's 1-based
     * number.
     */
    public final void showNextQuestion()
    {
        option1Text.setEnabled(true);
        option2Text.setEnabled(true);
        option1Text.setBackgroundColor(Color.parseColor("#20000000"));
        option2Text.setBackgroundColor(Color.parseColor("#20000000"));
        try
        {
            currentParagraph = dataArray.getJSONObject(paragraphIndex);
            questionText.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("question"));

            int randNo = (int)(Math.random() * 2 + 1);
            if(randNo == 1)
            {
                option1Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                option2Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                correctOptionIndex = 1;
            }
            else
            {
                option1Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("wrongAnswer1"));
                option2Text.setText(currentParagraph.getJSONArray("Questions").getJSONObject(questionIndex).getString("rightAnswer"));
                correctOptionIndex = 2;
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        optionAnimationText.clearAnimation();
        optionAnimationText.setVisibility(View.GONE);

        // Sizes the moving answer chip to the first option, using the earlier measurement.
        LinearLayout.LayoutParams optionTextParams = (LinearLayout.LayoutParams) optionAnimationText.getLayoutParams();
        optionTextParams.height = option1Text.getMeasuredHeight();
        optionTextParams.width = option1Text.getMeasuredWidth();
        optionAnimationText.setLayoutParams(optionTextParams);

        questionLayout.clearAnimation();
        optionsLayout.clearAnimation();

        // One AlphaAnimation is shared by both layouts so they fade in together.
        Animation questionSlideIn = new AlphaAnimation(0, 1);
        questionSlideIn.setDuration(300);
        questionSlideIn.setFillAfter(true);

        questionLayout.startAnimation(questionSlideIn);
        optionsLayout.startAnimation(questionSlideIn);

        // Reset the question timer bar to the question's height
        RelativeLayout.LayoutParams qParams = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
        qParams.height = questionText.getMeasuredHeight();
        questionTimerLayout.setLayoutParams(qParams);

        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception e) {
        }
        // Waits 100 ms so the reset bar height can be laid out before getHeight() is read as the
        // countdown's start value.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                        // The countdown lasts maxBlocks ms, so 10000 gives ten seconds to answer.
                        heightAnimator.setDuration(maxBlocks);

                        heightAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Reached only when time runs out, since every early stop removes
                                // the listeners before cancel().
                                showAnswerHighlight();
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
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int val = (Integer) animation.getAnimatedValue();
                                RelativeLayout.LayoutParams args = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
                                args.height = val;
                                // The height is changed on the existing params object, so
                                // requestLayout is needed to apply it.
                                questionTimerLayout.requestLayout();
                            }
                        });
                        heightAnimator.start();
                    }
                });
                timer.cancel();
            }
        }, 100);
        questionIndex++;
    }

    // Time ran out: reveal the right option and count the question as missed.
    public final void showAnswerHighlight()
    {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        // As with a wrong tap, the question's coins go to failedCoins and correctStreak does not
        // grow.
        failedCoins = failedCoins + getEquivalentCoins();
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception ignored) {}

        if (correctOptionIndex == 1)
        {
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        }
        else
        {
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        }

        // After 500 ms the wrong option, not the right one, is sent on as the red chip, so this
        // question's progress block turns red.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (correctOptionIndex == 1)
                            showAnswerFeedback(2, false);
                        else
                            showAnswerFeedback(1, false);
                    }
                });
            }
        }, 500);
    }

    /**
     * Warns when background or text-to-speech sound is off, one line for each plus a common
     * reminder; only the background setting feeds soundOn.
     */
    public final void showSoundOffToast()
    {
        String toastText = "";

        boolean isBGSoundOn = Preferences.get(this, "IS_BG_SOUND_ON", true);
        if(!isBGSoundOn)
        {
            toastText += getString(R.string.setting_sound_bg_sound_turned_off_toast_reminder);
        }

        boolean isTTSOn = Preferences.get(this, "IS_TTS_SOUND_ON", true);
        if(!isTTSOn)
        {
            if(toastText.equalsIgnoreCase(""))
                toastText += getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
            else
                toastText += "\n" + getString(R.string.setting_sound_tts_sound_turned_off_toast_reminder);
        }

        // An empty string means both settings are on, so no toast appears.
        if(!toastText.equalsIgnoreCase(""))
        {
            toastText += "\n" + getString(R.string.setting_sound_common_turned_off_toast_reminder);
            Toast toast = Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_LONG);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface t = Defaults.getSpecialLanguageTypeface(this);
            if(t != null)
            {
                CAUtility.setFontToAllTextView(this, toast.getView(), t);
            }
            toast.show();
        }


        soundOn = isBGSoundOn;
    }

    /**
     * Each play method looks up its id in soundIds, filled by loadSounds, and plays only while
     * soundOn is set.
     */
    public void playBlockDropSound()
    {
        if (soundOn)
            soundPlayer.play(soundIds.getInt("positive_tap"));
    }

    public void playCorrectSound()
    {
        if (soundOn)
            soundPlayer.play(soundIds.getInt("coin_sound"));
    }

    public void playIncorrectSound()
    {
        if (soundOn)
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
    }

    public void playTrumpetSound()
    {
        if (soundOn)
            soundPlayer.play(soundIds.getInt("trumpet"));
    }

    public void playTransitionSound()
    {
        if (soundOn)
            soundPlayer.play(soundIds.getInt("slide_transition"));
    }

    /**
     * Handles a tap. It disables both options at once so a second tap cannot score again, and
     * stops the countdown without letting it fire showAnswerHighlight. Then it scores the choice.
     */
    public void checkAnswer(int val)
    {
        option1Text.setEnabled(false);
        option2Text.setEnabled(false);
        try {
            heightAnimator.removeAllListeners();
            heightAnimator.cancel();
        } catch (Exception ignored) {}

        if (val == correctOptionIndex)
        {
            onCorrect(val);
        }
        else
        {
            onIncorrect(val);
        }
    }

    /**
     * Ends the word stream: the tower slides 150 dp down, then the options and then the question
     * animate in with a transition sound, and the countdown starts only after the question lands.
     */
    public final void slideTowerAway()
    {
        option1Text.setEnabled(true);
        option2Text.setEnabled(true);
        Animation towerBlockExitAnimation = new TranslateAnimation(0,0,0,150*density);
        towerBlockExitAnimation.setDuration(300);
        towerBlockExitAnimation.setStartOffset(0);
        towerBlockExitAnimation.setFillAfter(true);
        towerBlockExitAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet moveAnimation = new AnimationSet(true);
                moveAnimation.setDuration(300);
                moveAnimation.setStartOffset(300);
                moveAnimation.addAnimation(new TranslateAnim(0, 0, optionsLayout.getTop() - (screenHeightDp*density), 0));
                moveAnimation.addAnimation(new AlphaAnimation(0, 1));
                moveAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        playTransitionSound();
                        AnimationSet moveAnimation = new AnimationSet(true);
                        moveAnimation.setDuration(300);
                        moveAnimation.setStartOffset(300);
                        moveAnimation.addAnimation(new TranslateAnim(0, 0, questionLayout.getTop() - (screenHeightDp*density), 0));
                        moveAnimation.addAnimation(new AlphaAnimation(0, 1));
                        moveAnimation.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                playTransitionSound();
                                // Counts down from the bar's current height to 0 over maxBlocks
                                // ms; reaching the natural end means time ran out.
                                heightAnimator = new ValueAnimator();
                                heightAnimator = ValueAnimator.ofInt(questionTimerLayout.getHeight(), 0);
                                heightAnimator.setDuration(maxBlocks);
                                heightAnimator.setStartDelay(0);

                                heightAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        showAnswerHighlight();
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
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int val = (Integer) animation.getAnimatedValue();
                                        RelativeLayout.LayoutParams args = (RelativeLayout.LayoutParams) questionTimerLayout.getLayoutParams();
                                        args.height = val;
                                        questionTimerLayout.requestLayout();
                                    }
                                });
                                heightAnimator.start();
                            }
                        });
                        questionLayout.setVisibility(View.VISIBLE);
                        questionLayout.startAnimation(moveAnimation);
                    }
                });
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.startAnimation(moveAnimation);
                questionContainer.setVisibility(View.VISIBLE);
            }
        });
        towerContainer.startAnimation(towerBlockExitAnimation);
        // Runs at once, before the animations finish, so the first question already counts as
        // number 1 when it is answered.
        questionIndex ++;
    }

    /**
     * Fades the question out and places optionAnimationText over the given option, with its text
     * and a green or red fill. After 100 ms AnswerFeedbackTask starts the slide to this question's
     * progress slot. answerIndex is the option to show, which on a timeout is the wrong one.
     */
    public final void showAnswerFeedback(int answerIndex, boolean isCorrect)
    {
        Animation hideQuestion = new AlphaAnimation(1, 0);
        hideQuestion.setDuration(300);
        hideQuestion.setFillAfter(true);
        questionLayout.startAnimation(hideQuestion);
        optionsLayout.startAnimation(hideQuestion);

        optionAnimationText.clearAnimation();

        LinearLayout.LayoutParams optionsAnimationTextParams = (LinearLayout.LayoutParams) optionAnimationText.getLayoutParams();
        if(answerIndex == 1)
        {
            optionsAnimationTextParams.leftMargin = (int) (option1Text.getLeft() + 10 * density);
            optionsAnimationTextParams.width = option1Text.getMeasuredWidth();
            optionsAnimationTextParams.height = option1Text.getMeasuredHeight();
            optionAnimationText.setText(option1Text.getText());
        }
        else
        {
            optionsAnimationTextParams.leftMargin = (int) (option2Text.getLeft() + 10 * density);
            optionsAnimationTextParams.width = option2Text.getMeasuredWidth();
            optionsAnimationTextParams.height = option2Text.getMeasuredHeight();
            optionAnimationText.setText(option2Text.getText());
        }

        optionAnimationText.setLayoutParams(optionsAnimationTextParams);
        if (isCorrect)
        {
            optionAnimationText.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }
        else
        {
            optionAnimationText.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        }
        optionAnimationText.setVisibility(View.VISIBLE);
        optionsAnimationLayout.setVisibility(View.VISIBLE);

        // Each answer uses a new Timer; the task moves its work back to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new AnswerFeedbackTask(this, isCorrect), 100);
    }

    /**
     * Maps each sound key to the id returned by load(); the key strings must match those used by
     * the play methods.
     */
    public final void loadSounds()
    {
        soundPlayer = new CASoundPlayer(this, 5);

        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load (R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load (R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load (R.raw.trumpet, 1));
        soundIds.putInt("positive_tap", soundPlayer.load (R.raw.positive_tap, 1));
        soundIds.putInt("slide_transition", soundPlayer.load (R.raw.slide_transition, 1));
    }

    /**
     * Start-button handler. It shows the game, disables the button so the stream cannot start
     * twice, and slides the popup away. It then starts the same two-pace word stream as
     * adjustReadingSpeed, but after 1000 ms instead of 2000 ms.
     */
    public final void hideStartPopup()
    {
        gameLayout.setVisibility(View.VISIBLE);
        startPlayButton.setEnabled(false);
        Animation slideDownExitAnimation = new TranslateAnim(0,0,0,-screenHeightDp*density);
        slideDownExitAnimation.setStartOffset(0);
        slideDownExitAnimation.setDuration(500L);
        slideDownExitAnimation.setFillAfter(true);
        // AnticipateInterpolator pulls the popup back briefly before it leaves.
        slideDownExitAnimation.setInterpolator(new AnticipateInterpolator());
        slideDownExitAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                startPopupLayout.clearAnimation();
                // Set to GONE after the slide so the popup no longer covers the game.
                startPopupLayout.setVisibility(View.GONE);
            }
        });
        startPopupLayout.startAnimation(slideDownExitAnimation);
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Add blocks upto headerText length
                        if(wordIndex < headerText.split(" ").length)
                            addWordBlock();
                        else
                        {
                            // Now, add blocks upto main text length
                            if (timer != null)
                            {
                                timer.cancel();
                                timer = null;
                            }
                            timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(wordIndex < wordCount)
                                            {
                                                addWordBlock();
                                            }else
                                            {
                                                slideTowerAway();
                                                timer.cancel();
                                            }
                                        }
                                    });
                                }
                            }, 1000, 60000/readingSpeed);
                        }
                    }
                });
            }
        }, 1000, 800);
    }

    /**
     * Right answer: raises correctStreak and earnedCoins, plays the coin award, paints the tapped
     * option green and sends it on as a green chip.
     */
    public void onCorrect(int option) {
        ++correctStreak;
        earnedCoins = earnedCoins + getEquivalentCoins();
        coinsAnimation.ShowAwardPoint();
        if(option == 1)
        {
            option1Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }
        else
        {
            option2Text.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        }
        showAnswerFeedback(option, true);
    }

    /**
     * Wrong answer: plays the wrong sound, adds the question's coins to failedCoins and sends the
     * tapped option on as a red chip, leaving correctStreak unchanged.
     */
    public void onIncorrect(int option) {
        playIncorrectSound();
        failedCoins = failedCoins + getEquivalentCoins();
        if(option == 1)
        {
            option1Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_red));
        }
        else
        {
            option2Text.setBackgroundColor(ContextCompat.getColor(FastReadingGameBroadcast.this, R.color.ca_red));
        }
        showAnswerFeedback(option, false);
    }

    /**
     * These overrides report totals to CoinsAnimationActivity; bonus coins are 0 and the game is
     * not marked as homework.
     */
    @Override
    public int getBonusCoins() {
        return 0;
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
        return lastHighestEarnedCoins;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    /**
     * Reports earnedCoins to any completion listener and stores them for messageId, then slides in
     * the end strip with an overshoot. 1000 ms after it lands, the strip grows to the full screen
     * height and hides, and then the coin stack, score table, text and exit button appear.
     */
    @Override
    public void showEndPopup()
    {

        if (getOnGameCompletedListener() != null) {
            getOnGameCompletedListener().onGameCompleted(earnedCoins, messageId);
        }

        updateScore(earnedCoins, messageId);
        endPopupText.setText(getResources().getString(R.string.fast_reading_game_broadcast_end_score_feedback_text));
        Animation slideUpEnter = new TranslateAnimation(0,0,taskEndStrip.getY()-(screenHeightDp*density),0);
        slideUpEnter.setStartOffset(0);
        slideUpEnter.setDuration(300);
        slideUpEnter.setFillAfter(true);
        slideUpEnter.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(slideUpEnter);
        taskEndStrip.setVisibility(View.VISIBLE);

        slideUpEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Grows from the strip's current height to the screen height in pixels.
                final ValueAnimator expandTaskEndStrip = ValueAnimator.ofInt(taskEndStrip.getHeight(),(int) (screenHeightDp*density));
                expandTaskEndStrip.setDuration(300);
                expandTaskEndStrip.setStartDelay(1000);
                expandTaskEndStrip.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams args = taskEndStrip.getLayoutParams();
                        args.height = val;
                        taskEndStrip.requestLayout();
                    }
                });
                expandTaskEndStrip.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(correctOption);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                expandTaskEndStrip.start();
            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        correctOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
    public int getEquivalentCoins(){
        return equivalentCoins;
    }

    /**
     * Credits the score to the current user as a speed-reading quiz response keyed by the message
     * id, which is null if the intent carried no msg_id.
     */
    public void updateScore(int score, String id){
        String userId = UserEarning.getUserId(FastReadingGameBroadcast.this);
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        databaseInterface.addUserCoins(userId, UserEarning.EarnedVia.QUIZ_RESPONSE_SPEED_READING, id, score);
    }
}
