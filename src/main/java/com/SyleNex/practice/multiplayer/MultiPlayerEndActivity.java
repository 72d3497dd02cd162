/*
 * Shows the end of a two-player word game: it reads scores, names and challenge details from the
 * starting intent, themes the screen for quizathon or spellathon, draws a won, tied, lost or
 * waiting result with a per-question summary, and credits coins and homework bonus to the local
 * database. Every follow-up game goes through one gate: with an ad flag set, the action name goes
 * into pendingAction, the ad is shown, and the next onResume runs it once through
 * continueAfterResult. Ticket counts from setTicketValue gate each new game. Local broadcasts and
 * a background status task can redraw a waiting result once the opponent finishes.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.admobs.RewardAdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.user.profile.AvatarsScreen;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.helloenglish.b2b.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiPlayerEndActivity extends CoinsAnimationActivity implements View.OnClickListener{
    /**
     * Action names for the local broadcasts this screen listens to; onCreate registers them and
     * onDestroy unregisters them.
     */
    public static final String REFRESH_SCORE = "com.multiplayer.score";
    public static final String REFRESH_TICKET = "com.multiplayer.ticket.refresh";
    public static final String PLAY_OPPONENT = "com.multiplayer.playopponent";

    public String myName;
    public String playerName;
    /**
     * These two scores alone decide the outcome in populateResults; ChallengeStatusTask may
     * replace both when the server reports the challenge as completed.
     */
    public long myCoins;
    public long playerCoins;
    public String playerImage;
    public JSONArray summaryArray;
    public MediaPlayer mediaPlayer;
    public String audioDirectory;
    public LinearLayout opponentBottomLayout;
    public TextView remindButton;
    public float density;
    /**
     * Replaced by the intent extra in onCreate and may become null there; any value other than
     * spellathon, null included, is themed and scored as quizathon.
     */
    public String gameType = "quizathon";
    public LinearLayout bottomLayout;
    public RelativeLayout summaryScreen;
    public LinearLayout summaryTable;
    public Typeface condensedTypeface;
    public FollowerList followerList;
    public LeaderBoard leaderBoard;
    public boolean isFriendChallenge;
    public String opponentId;
    public String challengeId;
    public String challengeTime;
    public String opponentHelloCode;
    public boolean isRandom;
    /**
     * The value pending_opponent selects the waiting ("Their turn!") path in populateResults and
     * keeps resultApplied false so the result can be redrawn later.
     */
    public String status;
    public LinearLayout rematchLayout;
    public FindOpponent findOpponent;
    public LinearLayout ticketLayout;
    public TextView ticketCountText;
    public BuyGameTicket buyGameTicket;
    /**
     * A value of -1 means ticket data has not arrived yet. playOpponent, the play-now click and
     * continueAfterResult treat winTicket == -1 as still loading and only show the progress bar.
     * setTicketValue fills all three and resetTicketValue puts them back to -1.
     */
    public int winTicket = -1;
    public int entryTickets = -1;
    public int availableTickets = -1;
    public int tournamentEntry;
    /**
     * The dash is shown in the tournament rank text until setLobbySize and setMyRank supply real
     * values.
     */
    public String lobbySize = "-";
    public String myRank = "-";
    public boolean isTournament;
    public String tournamentId;
    public ImageView myImage;
    public RelativeLayout endPopUpLayout;
    /**
     * Read from the wonTicket extra and passed to showCoinStackPlayer when a win or tie credits
     * coins.
     */
    public int coinStackCount;
    public CoinsAnimation coinsAnimation;
    /**
     * Seeded with a homework bonus in onCreate and replaced in populateResults when a non-friend
     * win or tie is credited; getEarnedCoins and updateUserCoins2 read it.
     */
    public int earnedCoins = 0;
    public int totalCoins;
    public String coinsMaxValue;
    /**
     * The declared default is overwritten in onCreate from a preference whose default is "1", so
     * capping is on unless that preference says otherwise.
     */
    public String coinsMaxFlag = "0";
    /**
     * At every gate the reward ad is checked before the interstitial. adShown stays true after any
     * ad, so onResume runs the pending action and onBackPressed shows its interstitial at most
     * once.
     */
    public boolean useInterstitialAd;
    public boolean useRewardAd;
    public boolean adShown;
    public String adPlacement = "multiplayer_challenge";
    /**
     * Set to tournament, opponent, playNow, reMatch, challenge or backPressed before an ad;
     * continueAfterResult sends backPressed and any value it does not match to onBackPressed.
     */
    public String pendingAction;
    /**
     * Kept only for the opponent and challenge pending actions, to be read after the ad returns.
     */
    public HashMap<String, String> opponentDetails;

    /**
     * Builds the opponent map from the broadcast extras without an id key, so the id extra passed
     * on by playOpponent is null for opponents picked this way.
     */
    public BroadcastReceiver playOpponentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                String name = intent.getStringExtra("name");
                String image = intent.getStringExtra("image");
                String helloCode = intent.getStringExtra("helloCode");
                String city = intent.getStringExtra("city");
                String country = intent.getStringExtra("country");

                HashMap<String, String> opponentDetails = new HashMap<>();
                opponentDetails.put("helloCode", helloCode);
                opponentDetails.put("name", name);
                opponentDetails.put("image", image);
                opponentDetails.put("city", city);
                opponentDetails.put("country", country);

                playOpponent(opponentDetails);
            }
        }
    };

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                // A score refresh re-polls the challenge without the share fallback; a ticket
                // refresh reloads the ticket summary and, in tournament mode, refetches the
                // tournament leaderboard.
                if(REFRESH_SCORE.equalsIgnoreCase(intent.getAction())) {
                    // Lets check for scores
                    runChallengeStatusTask(false);
                } else if(REFRESH_TICKET.equalsIgnoreCase(intent.getAction())) {
                    new TicketSummary(MultiPlayerEndActivity.this, gameType);

                    if(tournamentLeaderboard != null) {
                        tournamentLeaderboard.fetchLeaderBoard();
                    }
                }
            }
        }
    };
    public TournamentLeaderboard tournamentLeaderboard;
    /**
     * Two halves of a rendezvous: leaderBoardLoaded() sets the first and coinsAnimationEnd sets
     * the second in tournament mode, and whichever arrives last calls showTournamentBoard. The
     * board therefore appears only after both the leaderboard data and the coin step are done, in
     * either order.
     */
    public boolean leaderBoardLoaded;
    public boolean tournamentBoardReady;
    /**
     * Filled by createDynamicLink2 on a worker thread; buildChallengeText prefers shortLink, then
     * dynamicLink, then the plain URL.
     */
    public String shortLink;
    public String dynamicLink;
    /**
     * Cleared by each ad call and set by continueAfterResult, so one ad produces at most one
     * follow-up action.
     */
    public boolean actionHandled;
    public boolean hasHomeworkBonus = false;
    /**
     * True once a final, non-waiting result has been drawn; ChallengeStatusTask checks it so coins
     * are not credited a second time.
     */
    public boolean resultApplied;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_end);

        endPopUpLayout = (RelativeLayout)findViewById(R.id.endPopUpLayout);
        myImage = (ImageView)findViewById(R.id.resultMyImage);
        opponentBottomLayout = (LinearLayout)findViewById(R.id.opponentBottomLayout);
        remindButton = (TextView)findViewById(R.id.preview);
        bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
        summaryScreen = (RelativeLayout)findViewById(R.id.summaryScreen);
        summaryTable  = (LinearLayout)findViewById(R.id.summaryTable);
        rematchLayout = (LinearLayout)findViewById(R.id.rematchLayout);
        ticketLayout = (LinearLayout)findViewById(R.id.ticketLayout);
        ticketCountText = (TextView)findViewById(R.id.ticketCount);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;

        // Extras must be read before anything below uses gameType, status or the scores; with no
        // extras every field keeps its declared default.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            playerImage = extras.getString("playerImage");
            myName = extras.getString("myName");
            playerName = extras.getString("playerName");
            myCoins = extras.getLong("myCoins");
            playerCoins = extras.getLong("playerCoins");
            opponentId = extras.getString("id");

            try {
                // A missing or malformed responseArray leaves summaryArray null, which
                // populateSummaryRows treats as nothing to show.
                summaryArray  = new JSONArray(extras.getString("responseArray"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameType = extras.getString("gameType");
            status = extras.getString("status");
            isFriendChallenge = extras.getBoolean("isFriendChallenge");
            opponentHelloCode = extras.getString("toHelloCode");
            challengeId = extras.getString("challengeId");
            challengeTime = extras.getString("challengeTime");

            // Fallback so the reminder text built in buildChallengeText always has a time phrase
            // to format.
            if(!CAUtility.isValidString(challengeTime)) {
                challengeTime = "today";
            }

            // With capping on, an absent coinsMaxValue defaults to "0" and caps any win to 0
            // coins, since (0 × score) / 100 is 0.
            coinsMaxValue =  extras.getString("coinsMaxValue", "0");
            totalCoins =  extras.getInt("totalCoins", 100);

            // Passing the field itself as the default keeps isRandom false when the extra is
            // missing.
            isRandom =  extras.getBoolean("isRandom", isRandom);
            coinStackCount = extras.getInt("wonTicket");
            isTournament = extras.getBoolean("isTournament");
            tournamentId = extras.getString("tournamentId");
        }

        findViewById(R.id.backIcon).setOnClickListener(this);

        condensedTypeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.parentView), condensedTypeface);

        // Check if user has Homework bonus
        try {
            // Entries of task type 45 or 46 mark a homework bonus and seed earnedCoins with that
            // entry's bonusCoins; with several matches the last one wins. The "{}" default has no
            // HW array, so getJSONArray throws and hasHomeworkBonus stays false.
            JSONObject homeworkObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = homeworkObject.getJSONArray("HW");
            CALogUtility.d("SPeedGame", "hwArray is "+hwArray+" ; ");
            for(int i=0; i<hwArray.length(); i++) {
                int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));

                if(taskType == 46 || taskType == 45) {
                    hasHomeworkBonus = true;
                    earnedCoins = hwArray.getJSONObject(i).getInt("bonusCoins");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Three layouts. A tournament shows the tournament board area, moves the result down by
        // 100dp (300 pixels at density 3) and hides the header and play controls until
        // showTournamentBoard reveals them. A friend game hides the random-opponent parts, and a
        // random game hides the friend section.
        if(isTournament) {
            findViewById(R.id.tournamentLeaderBoardLayout).setVisibility(View.VISIBLE);

            RelativeLayout mainResultLayout = (RelativeLayout)findViewById(R.id.mainResultLayout);
            mainResultLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout outerLayout = (LinearLayout)findViewById(R.id.resultLayoutOuter);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)outerLayout.getLayoutParams();
            layoutParams.topMargin = (int)(100*density);
            outerLayout.setLayoutParams(layoutParams);

            // Created before hideBottom below and before refreshReceiver can call fetchLeaderBoard
            // on it.
            tournamentLeaderboard = new TournamentLeaderboard(this, gameType, true);
            
            // Hide Top Header and bottom change portion
            findViewById(R.id.topHeader).setVisibility(View.GONE);
            findViewById(R.id.playBottomLayout).setVisibility(View.INVISIBLE);
            findViewById(R.id.bottomLayoutShadow).setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.GONE);

            tournamentLeaderboard.hideBottom();

        } else if(!isRandom) {
            findViewById(R.id.playNowLayout).setVisibility(View.GONE);
            findViewById(R.id.opponentListLayout).setVisibility(View.GONE);
            findViewById(R.id.suggestedText).setVisibility(View.GONE);
            findViewById(R.id.gameDetails).setVisibility(View.GONE);

        } else {
            findViewById(R.id.friendlayout).setVisibility(View.GONE);
            findViewById(R.id.opponentListLayout).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ticketDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.findHeading).setVisibility(View.GONE);
        findViewById(R.id.closeOpponent).setVisibility(View.GONE);
        // Only the text spellathon, in any case, gets the second theme and the spell ad placement.
        // adPlacement must be set here, before initializeTranslationAd further down reads it.
        if("spellathon".equalsIgnoreCase(gameType)) {
            ((ImageView)findViewById(R.id.bgImage)).setImageResource(R.drawable.challenge_bg_theme2);
            adPlacement = "multiplayer_challenge_spell";
            ((TextView)findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((TextView)findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((TextView)findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((ImageView)((RelativeLayout)findViewById(R.id.backIcon)).getChildAt(0)).setColorFilter(ContextCompat.getColor(this, R.color.ca_yellow_new_20_alpha));
        } else {
            // Quizathon
            findViewById(R.id.playBottomLayout).setBackgroundColor(Color.parseColor("#3eebe5"));

            ((TextView)findViewById(R.id.tournamentRankText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)((LinearLayout)findViewById(R.id.playBottomLayout)).getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.endRePlayEntryTicket)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.suggestedText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.opponentLayoutInner).setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((ImageView)findViewById(R.id.addIcon)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.addTicketLayout).setBackgroundResource(R.drawable.button_add_theme1);
            ticketCountText.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.text1)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(com.razorpay.R.id.text2)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((ImageView)findViewById(R.id.leaderBoardOpen)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_color));
            opponentBottomLayout.setBackgroundColor(Color.parseColor("#3eebe5"));
            ((TextView)findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.friendlayout).setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.randomText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((ImageView)findViewById(R.id.bgImage)).setImageResource(R.drawable.challenge_bg_theme1);
            ((TextView)findViewById(R.id.resultText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultMyCoins)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPointText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultMyName)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPlayerName)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPlayerCoins)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPlayerPointText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultTextLose)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));

            ((TextView)rematchLayout.findViewById(R.id.reMatch)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)rematchLayout.findViewById(R.id.reMatchEntry)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            remindButton.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
        }

        // Read before populateResults, which checks this flag to decide whether winnings are
        // capped.
        coinsMaxFlag =  Preferences.get(this, "IS_CHALLENGE_GAME_COINS_MAX", "1");

        // populateResults looks for winning.mp3 and losing.mp3 in this folder; a missing file only
        // makes playAudio print the IOException.
        audioDirectory =  this.getFilesDir()+"/"+ "MultiPlayerGame"+"/";

        loadAvatarImages();
        // Created before populateResults, which may call updateCoinCountForLessons and
        // showCoinStackPlayer on it.
        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.setCoinStackNewScreenDelay(1500);

        // The reminder label is formatted with the opponent's name; it is hidden or shown later by
        // setupRematchButton and showRemindButton.
        remindButton.setText(String.format(Locale.US, getString(R.string.challenge_reminder_text), playerName));
        opponentBottomLayout.setOnClickListener(this);
        findViewById(R.id.continueReport).setOnClickListener(this);
        remindButton.setOnClickListener(this);
        findViewById(R.id.playBottomLayout).setOnClickListener(this);

        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        ((TextView)findViewById(R.id.randomText)).setTypeface(typeface);
        ((TextView)findViewById(R.id.endRePlayEntryTicket)).setTypeface(typeface);
        ((TextView)((LinearLayout)findViewById(R.id.playBottomLayout)).getChildAt(0)).setTypeface(typeface);

        LinearLayout mainResultLayout = (LinearLayout)findViewById(R.id.mainResultLayoutOuter);

        // Tournaments skip the general leaderboard and follower list, so leaderBoard and
        // followerList stay null there; onBackPressed, coinsAnimationEnd and onDestroy check for
        // null.
        if(!isTournament) {
            // Lets load Leaderboard
            leaderBoard = new LeaderBoard(this, mainResultLayout, gameType);
            leaderBoard.getLeaderBoardList();

            // Lets load Friend List
            followerList = new FollowerList(this);
            followerList.gameType = gameType;
            followerList.isTextColorChange = true;

            // Lets register
            followerList.registerReceiver();
        }

        // Must follow the setup above, because its outcome branches call coinsAnimationEnd, which
        // can load the follower list or build FindOpponent.
        populateResults();
        populateSummaryRows();

        // Initialize Broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(playOpponentReceiver, new IntentFilter(PLAY_OPPONENT));

        // Initialize Buy ticket
        buyGameTicket = new BuyGameTicket(this, gameType);

        // Lets load ticket information
        new TicketSummary(this, gameType);

        // Broad Cast Receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(REFRESH_SCORE));
        // The same receiver is registered under both actions; the single unregisterReceiver call
        // in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(REFRESH_TICKET));

        // Initialize Ads related changes
        if(CAUtility.isAdEnabled(this)) {
            // The reward ad is prepared only when the played-game count is exactly 5, exactly 8,
            // or above 10: a count of 9 skips it, and 11 prepares it.
            int count = Preferences.get(getApplicationContext(), "CHALLENGE_GAME_COUNT", 0);
            if(count == 5 || count == 8 || count > 10) {
                initializeTranslationAd();
            }

            onAdsEnabled();
        }
    }

    public final void onAdsEnabled() {
    }

    public final void initializeTranslationAd() {
        // Passes adPlacement as both placement arguments, so the spellathon placement chosen in
        // onCreate carries through to the reward ad.
        RewardAdsSingletonClass.initializeTranslationAd(MultiPlayerEndActivity.this, adPlacement, adPlacement, "1");

        "multiplayer_challenge_spell".equalsIgnoreCase(adPlacement);
    }

    /**
     * Releases any earlier player first, so mediaPlayer holds at most one instance. Each caller
     * here passes false for looping. prepare() runs on the calling thread, and start is issued
     * from the prepared callback. A bad path throws an IOException, which is only printed, and
     * nothing plays until stopAudio releases the player.
     */
    public final void playAudio(String path, boolean playOnRepeat) {
        stopAudio();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(playOnRepeat);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepare();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called for every decided result: win, loss or tie. The remind button always hides. The
     * rematch offer appears only when the opponent's hello code is known, and the loss line is
     * then hidden.
     */
    public final void setupRematchButton() {
        remindButton.setVisibility(View.GONE);
        if(CAUtility.isValidString(opponentHelloCode)) {
            findViewById(R.id.resultTextLose).setVisibility(View.GONE);

            if(isFriendChallenge) {
                // Hide the second and third children of the rematch layout
                rematchLayout.getChildAt(1).setVisibility(View.GONE);
                rematchLayout.getChildAt(2).setVisibility(View.GONE);
            }
            rematchLayout.setVisibility(View.VISIBLE);

            rematchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A friend rematch goes through the ad gate as reMatch or opens the rematch
                    // deep link at once. A random rematch reuses playOpponent with the opponent's
                    // id, so the ticket checks apply.
                    if(isFriendChallenge) {
                        // Show Ads
                        if(useRewardAd) {
                            pendingAction = "reMatch";
                            showRewardAd();
                        } else if(useInterstitialAd) {
                            pendingAction = "reMatch";
                            showInterstitialAd();
                        } else {
                            // Perform Action
                            String url = "https://game.example/multiplayer/"+gameType+"/rematch/"+opponentHelloCode;
                            Intent intent = new Intent(MultiPlayerEndActivity.this, NewDeeplinkUtility.class);
                            intent.putExtra("isCalledFromApp", "true");
                            intent.putExtra("url", url);
                            intent.putExtra("gameType", gameType);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        }

                    } else {
                        // Lets do a random challenge
                        HashMap<String, String> opponentDetails = new HashMap<>();
                        opponentDetails.put("helloCode", opponentHelloCode);
                        opponentDetails.put("name", playerName);
                        opponentDetails.put("image", playerImage);
                        opponentDetails.put("id", opponentId);

                        playOpponent(opponentDetails);
                    }
                }
            });

        }
    }

    public final void showTournamentRank() {
        // The format gets myRank and lobbySize, both "-" until set. setMyRank calls this and
        // setLobbySize does not, so the lobby size must be set first to appear.
        String text = getString(R.string.tournament_rank_text);
        String myName = String.format(Locale.US, text, myRank, lobbySize);
        ((TextView)findViewById(R.id.tournamentRankText)).setText(myName);
    }

    /**
     * Chooses a ring drawable for each side and a headline, per game type: "Their turn!" while
     * status is pending_opponent, otherwise by comparing myCoins with playerCoins. winFrameRes and
     * winTextColor style this user's side, and imageRes and loseTextColor the opponent's. It then
     * plays a sound and credits coins on a non-friend win or tie.
     */
    public final void populateResults() {
        ((TextView)findViewById(R.id.resultMyCoins)).setText(myCoins+"");
        ((TextView)findViewById(R.id.resultMyName)).setText(myName+"");
        ((TextView)findViewById(R.id.resultPlayerCoins)).setText(playerCoins+"");
        ((TextView)findViewById(R.id.resultPlayerName)).setText(playerName+"");

        int imageRes;
        int winFrameRes;
        int winTextColor;
        int loseTextColor;
        // The loss branches never set resultText, so they show this default.
        String resultText = "You lose!";
        if("quizathon".equalsIgnoreCase(gameType)) {
            // Waiting branch: no rematch yet. The remind button is offered and the bottom section
            // is revealed right away, since no coins are credited.
            if("pending_opponent".equalsIgnoreCase(status)) {
                // Find my score and show remind button
                showRemindButton();

                // Show coin Animation
                coinsAnimationEnd();

                imageRes = R.drawable.ring_yellow;
                resultText = "Their turn!";
                loseTextColor = R.color.ca_yellow_new_20_alpha;
                winTextColor = R.color.challenge_green_theme1;
                winFrameRes = R.drawable.ring_green_theme_1;
            } else if(myCoins < playerCoins) {
                //Player wins the game
                if(isRandom) {
                    // In a random loss this line appears, but the setupRematchButton call below
                    // hides it again whenever the opponent's hello code is known, leaving only the
                    // crown.
                    findViewById(R.id.resultTextLose).setVisibility(View.VISIBLE);
                }

                // Show opponent crown
                findViewById(R.id.playerCrown).setVisibility(View.VISIBLE);

                // Show coin Animation
                coinsAnimationEnd();

                setupRematchButton();

                imageRes = R.drawable.ring_green_theme_1;
                loseTextColor = R.color.challenge_green_theme1;
                winTextColor = R.color.challenge_red_theme1;
                winFrameRes = R.drawable.ring_red_theme_1;
            } else if(myCoins == playerCoins) {
                // TIE!
                setupRematchButton();

                resultText = "It's a tie!";
                imageRes = R.drawable.ring_green_theme_1;
                loseTextColor = R.color.challenge_green_theme1;
                winTextColor = R.color.challenge_green_theme1;
                winFrameRes = R.drawable.ring_green_theme_1;
            } else {
                findViewById(R.id.myCrown).setVisibility(View.VISIBLE);

                setupRematchButton();

                resultText = "You won!";
                imageRes = R.drawable.ring_red_theme_1;
                loseTextColor = R.color.challenge_red_theme1;
                winTextColor = R.color.challenge_green_theme1;
                winFrameRes = R.drawable.ring_green_theme_1;
            }

        } else if("pending_opponent".equalsIgnoreCase(status)) {
            // Find my score and show remind button
            showRemindButton();

            // Show coin Animation
            coinsAnimationEnd();

            // The spellathon branches repeat the quizathon logic with the theme-2 rings and
            // colours. In its loss branch the rematch is set up before the coin step, the reverse
            // of the quizathon order.
            imageRes = R.drawable.ring_white_90;
            resultText = "Their turn!";
            loseTextColor = R.color.white_new;
            winTextColor = R.color.challenge_green_theme2;
            winFrameRes = R.drawable.ring_green_theme_2;
        } else if(myCoins < playerCoins) {
            //Player wins the game
            if(isRandom) {
                findViewById(R.id.resultTextLose).setVisibility(View.VISIBLE);
            }

            // Show opponent crown
            findViewById(R.id.playerCrown).setVisibility(View.VISIBLE);

            setupRematchButton();

            // Show coin Animation
            coinsAnimationEnd();

            imageRes = R.drawable.ring_green_theme_2;
            loseTextColor = R.color.challenge_green_theme2;
            winTextColor = R.color.challenge_red_theme2;
            winFrameRes = R.drawable.ring_red_theme_2;
        } else if(myCoins == playerCoins) {
            // TIE!
            setupRematchButton();

            resultText = "It's a tie!";
            imageRes = R.drawable.ring_green_theme_2;
            loseTextColor = R.color.challenge_green_theme2;
            winTextColor = R.color.challenge_green_theme2;
            winFrameRes = R.drawable.ring_green_theme_2;
        }  else {
            findViewById(R.id.myCrown).setVisibility(View.VISIBLE);

            setupRematchButton();

            resultText = "You won!";
            imageRes = R.drawable.ring_red_theme_2;
            loseTextColor = R.color.challenge_red_theme2;
            winTextColor = R.color.challenge_green_theme2;
            winFrameRes = R.drawable.ring_green_theme_2;
        }

        findViewById(R.id.resultMyBg).setBackgroundResource(winFrameRes);
        findViewById(R.id.resultPlayerBg).setBackgroundResource(imageRes);
        ((TextView)findViewById(R.id.resultMyCoins)).setTextColor(ContextCompat.getColor(this, winTextColor));
        ((TextView)findViewById(R.id.resultPlayerCoins)).setTextColor(ContextCompat.getColor(this, loseTextColor));
        ((TextView)findViewById(R.id.resultText)).setText(resultText);
        ((TextView)findViewById(R.id.resultText)).setTextColor(ContextCompat.getColor(this, winTextColor));

        // Only a waiting result leaves this false, which lets ChallengeStatusTask redraw and
        // credit once after the opponent finishes.
        resultApplied = !"pending_opponent".equalsIgnoreCase(status);
        if("pending_opponent".equalsIgnoreCase(status)) {
            playAudio(audioDirectory+"winning.mp3", false);
        } else if(myCoins >= playerCoins) {
            // Won or tied, reward the coins
            playAudio(audioDirectory+"winning.mp3", false);
            // Friend challenges never credit coins here; the bottom section is revealed directly
            // instead.
            if(!isFriendChallenge) {
                // The raw score is the starting amount: 80 points gives 80 coins before any cap.
                earnedCoins = Integer.valueOf("" + myCoins);
                if("1".equalsIgnoreCase(coinsMaxFlag)) {
                    // Reduce coins
                    try {
                        // With capping on, the score acts as a percentage of coinsMaxValue.
                        // multiplier equals earnedCoins, so a score of 80 with coinsMaxValue 50
                        // gives (50 × 80) / 100 = 40 coins. A non-numeric coinsMaxValue throws, is
                        // caught, and leaves the uncapped 80.
                        float multiplier = (earnedCoins * 1.0f * 100f / 100);

                        if (CAUtility.isValidString(coinsMaxValue)) {
                            earnedCoins = (int)(((Integer.valueOf(coinsMaxValue) * multiplier) / 100f));
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }

                // The database write runs on a worker thread; it reads earnedCoins after the cap
                // above has been applied.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserCoins2();
                    }
                }).start();

                // A positive amount runs the coin stack and shows the end pop-up. Zero, as with a
                // 0 cap, skips the stack and reveals the bottom section at once.
                if(earnedCoins > 0) {
                    coinsAnimation.updateCoinCountForLessons(earnedCoins);
                    coinsAnimation.showCoinStackPlayer(0, coinStackCount);
                    endPopUpLayout.setVisibility(View.VISIBLE);
                } else {
                    coinsAnimationEnd();
                }
            } else {
                coinsAnimationEnd();
            }
        } else {
            // A loss plays the losing sound only; no coins are credited and earnedCoins keeps any
            // homework bonus seeded in onCreate.
            playAudio(audioDirectory+"losing.mp3", false);
        }
    }

    public final void loadAvatarImages() {

        // getUserImageLink returns the image URL, a placeholder resource and a circle flag, in
        // that order. Both URL branches circle-crop; the non-circle branch only bypasses the disk
        // and memory caches.
        Object[] imageUrl = CAUtility.getUserImageLink(getApplicationContext(), (int)(50.0f*density), (int)(50.0f*density));
        String userImageUrl = (String)imageUrl[0];
        int placeHolderImage = (int)imageUrl[1];
        boolean isCircleTransform = (boolean)imageUrl[2];

        if(CAUtility.isValidString(userImageUrl)) {
            if(isCircleTransform) {
                // Each Glide call is guarded like this, and any early return also skips loading
                // the opponent image at the end of the method.
                if(CAUtility.isActivityDestroyed(this)) {
                    return;
                }

                Glide.with(this)
                        .asBitmap()
                        .load(userImageUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                        .into(myImage);
            } else {
                if(CAUtility.isActivityDestroyed(this)) {
                    return;
                }

                Glide.with(this)
                        .asBitmap()
                        .load(userImageUrl)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                        .apply(RequestOptions.circleCropTransform())
                        .into(myImage);
            }
        } else {
            // With no own image, the FROM_AVATARS preference decides. Its default avataar_profile,
            // also kept when the stored value has another type and throws ClassCastException,
            // opens the avatar screen; any other value tries the special avatar.
            String fromScreen = "avataar_profile";
            try {
                fromScreen = Preferences.get(MultiPlayerEndActivity.this, "FROM_AVATARS",
                        "avataar_profile");
            } catch (ClassCastException e) {

            }

            if ("avataar_profile".equalsIgnoreCase(fromScreen)) {
                Intent i = new Intent(MultiPlayerEndActivity.this, AvatarsScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "main");
                i.putExtras(bundle);
                startActivity(i);
            } else {
                if(CAUtility.isActivityDestroyed(this)) {
                    return;
                }

                // The special avatar JSON supplies an image path and a start and end date. The
                // image is used only while checkIfBannerExpired reports the window as live;
                // otherwise the placeholder resource is drawn. Parse errors are swallowed and
                // myImage is left unchanged.
                String specialAvatarDetails = Preferences.get(getApplicationContext(), "USER_SPECIAL_AVATAR_DETAILS", "{}");
                try {
                    JSONObject imageDetails = new JSONObject(specialAvatarDetails);
                    final String url = imageDetails.optString("imagePath");
                    final String startDate = imageDetails.optString("startDateVal");
                    final String endDate = imageDetails.optString("endDateVal");
                    String id = imageDetails.optString("id");

                    if (!TextUtils.isEmpty(url)) {
                        if (!HomeworkUtility.checkIfBannerExpired(startDate, endDate)) {
                            if(CAUtility.isActivityDestroyed(this)) {
                                return;
                            }

                            Glide.with(this)
                                    .asBitmap()
                                    .load(url)
                                    .apply(RequestOptions.placeholderOf(placeHolderImage))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(myImage);
                        } else {
                            if(CAUtility.isActivityDestroyed(this)) {
                                return;
                            }

                            Glide.with(this)
                                    .asBitmap()
                                    .load(placeHolderImage)
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.placeholderOf(R.drawable.person))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(myImage);
                        }
                    } else {
                        if(CAUtility.isActivityDestroyed(this)) {
                            return;
                        }

                        Glide.with(this)
                                .asBitmap()
                                .load(placeHolderImage)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.placeholderOf(R.drawable.person))
                                .apply(RequestOptions.circleCropTransform())
                                .into(myImage);
                    }
                } catch (Exception e) {

                }
            }
        }

        // Player Image
        if(CAUtility.isValidString(playerImage)) {
            // The opponent image loads only for a valid playerImage; otherwise the layout's
            // default stays.
            if(CAUtility.isActivityDestroyed(this)) {
                return;
            }

            Glide.with(this)
                    .asBitmap()
                    .load(playerImage)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(RequestOptions.placeholderOf(R.drawable.person))
                    .into((ImageView)findViewById(R.id.resultPlayerImage));
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against findViewById results, so each branch only fires
        // for the exact view that this listener was set on.
        if(v == findViewById(R.id.playBottomLayout)) {
            // Lets check if user has enough tickets and go to tournament
            if(checkForAvailableTicket(tournamentEntry)) {
                openTournament();
            }
        } else if (v == ticketLayout) {
            // A tap reaches here only after setTicketValue has attached the listener to
            // ticketLayout.
            if(buyGameTicket != null) {
                buyGameTicket.showBuyLayout();
            }
        } else if(v == remindButton) {
            // Lets verify if their score in accounted
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            runChallengeStatusTask(true);
        } else if(v == opponentBottomLayout) {
            // play Now
            stopAudio();
            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                // Ticket gate: winTicket -1 means ticket data is not loaded, so only the progress
                // bar shows. An entry cost above the balance, such as entry 2 with 1 available,
                // opens the purchase flow; otherwise the ad gate runs or a random game starts.
                if(winTicket != -1) {
                    if(entryTickets > availableTickets) {
                        openTicketPurchase();
                    } else {
                        // Show Ads
                        if(useRewardAd) {
                            pendingAction = "playNow";
                            showRewardAd();
                        } else if(useInterstitialAd) {
                            pendingAction = "playNow";
                            showInterstitialAd();
                        } else {
                            Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                            intent.putExtra("isRandom", true);
                            intent.putExtra("gameType", gameType);
                            intent.putExtra("wonTicket", winTicket);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            finish();
                        }

                    }
                } else {
                    // Start Progress bar and return;
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }
            } else {
                CAUtility.showToast(this, getString(R.string.network_error_1));
            }
        } else if(v == findViewById(R.id.continueReport)) {
            // Switches from the question summary back to the result. The result slides in while
            // the summary slides out and is set GONE when its animation ends; clearAnimation
            // detaches each finished animation.
            final RelativeLayout mainResultLayout = (RelativeLayout)findViewById(R.id.mainResultLayout);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mainResultLayout.clearAnimation();
                    mainResultLayout.setVisibility(View.VISIBLE);
                }
            });
            mainResultLayout.startAnimation(animation);
            mainResultLayout.setVisibility(View.VISIBLE);


            Animation animationOuter = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
            animationOuter.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    summaryScreen.clearAnimation();
                    summaryScreen.setVisibility(View.GONE);
                }
            });
            summaryScreen.startAnimation(animationOuter);

        } else if(v == findViewById(R.id.backIcon)) {
            // Delegates so that the overlay and interstitial rules in onBackPressed also apply to
            // the back icon.
            onBackPressed();
        }
    }

    /**
     * Uses the thread-pool executor so the check does not queue behind other AsyncTasks on the
     * serial default executor. The flag chooses whether a failed or still-waiting check opens the
     * share sheet.
     */
    public final void runChallengeStatusTask(boolean shareOnFailure) {
        new ChallengeStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shareOnFailure);
    }

    public final void showRemindButton() {
        // Only friend challenges with a challenge id or an opponent hello code get the reminder.
        // The share link is built in the background, so it is usually ready before the button is
        // tapped.
        if(isFriendChallenge && (CAUtility.isValidString(challengeId) || CAUtility.isValidString(opponentHelloCode))) {
            remindButton.setVisibility(View.VISIBLE);
            findViewById(R.id.resultTextLose).setVisibility(View.GONE);

            // Lets create a dynimc link for sharing
            new Thread(new Runnable() {
                @Override
                public void run() {
                    createDynamicLink2();
                }
            }).start();
        }
    }

    /**
     * Formats the reminder title with this user's name, the game label and challengeTime, then
     * adds a link after a blank line. A challenge id gives a challenge-specific URL; otherwise it
     * uses an invite URL with the user's hello code. A ready short link replaces it first, then
     * the long dynamic link.
     */
    public final String buildChallengeText() {
        String text = getString(R.string.challenge_reminded_title);
        String textFinal = String.format(Locale.US, text, myName, ("quizathon".equalsIgnoreCase(gameType))? "Quizathon" : "Spellethon", challengeTime);

        String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
        String shareText;

        if(CAUtility.isValidString(challengeId)) {
            // Friend Challenge
            String url = "https://game.example/multiplayer/"+gameType+"/"+challengeId+"/"+helloCode;
            shareText = url;
        } else {
            // Random challenge
            String url = "https://game.example/multiplayer/"+gameType+"/invite/"+helloCode;
            shareText = url;
        }

        if(CAUtility.isValidString(shortLink)) {
            shareText = shortLink;
        } else if(CAUtility.isValidString(dynamicLink)) {
            shareText = dynamicLink;
        }

        textFinal +="\n\n"+shareText;
        return textFinal;
    }

    /**
     * Repeats the URL choice in buildChallengeText and wraps it as a Firebase dynamic link. The
     * long link is built locally and stored at once. The short link is requested only when online
     * and stored when the task succeeds, so a share made before then uses the long link.
     */
    public final void createDynamicLink2() {
        String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
        String shareText;

        if(CAUtility.isValidString(challengeId)) {
            // Friend Challenge
            String url = "https://game.example/multiplayer/"+gameType+"/"+challengeId+"/"+helloCode;
            shareText = url;
        } else {
            // Random challenge
            String url = "https://game.example/multiplayer/"+gameType+"/invite/"+helloCode;
            shareText = url;
        }

        String urlPrefix = "YOUR_DYNAMIC_LINK_ID.app.goo.gl";

        // Lets create dynamic link
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().
                createDynamicLink().
                setDynamicLinkDomain(urlPrefix).
                setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder().
                                build()).
                setLink(Uri.parse(shareText));

        DynamicLink dynamicLink = builder.buildDynamicLink();
        this.dynamicLink = dynamicLink.getUri().toString();

        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            Task<ShortDynamicLink> task = builder.buildShortDynamicLink();
            // Registered without an executor, so the callback runs on the main thread, while this
            // method itself runs on the worker thread started by showRemindButton.
            task.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                    if (task.isSuccessful()) {
                        // Short link created
                        Uri shortLink = task.getResult().getShortLink();
                        MultiPlayerEndActivity.this.shortLink  = shortLink.toString();
                    }
                }
            });
        }
    }

    // Performs the action that was pending while an ad was shown
    public final void continueAfterResult() {
        // Runs the action stored before an ad, called from onResume while adShown is true.
        // Repeated resumes after one ad return here at once, until showInterstitialAd or
        // showRewardAd clears the flag again.
        if(actionHandled) {
            // Only handle this once
            return;
        }

        // Marked before dispatch. Every branch below leaves the screen, opens the purchase flow or
        // shows the progress bar. The final else sends backPressed and any value not matched to
        // onBackPressed, which then finishes because adShown is now true.
        actionHandled = true;

        // Same extras as the direct path in openTournament.
        if("tournament".equalsIgnoreCase(pendingAction)) {
            try {
                Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
                intent.putExtra("gameType", gameType);
                intent.putExtra("isRandom", true);
                intent.putExtra("isTournament", isTournament);
                intent.putExtra("tournamentId", tournamentId);
                intent.putExtra("reEntry", true);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else if("opponent".equalsIgnoreCase(pendingAction)) {
            try {
                Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isRandom", true);
                intent.putExtra("isRandomOpponent", true);
                intent.putExtra("toHelloCode", opponentDetails.get("helloCode"));
                intent.putExtra("name", opponentDetails.get("name"));
                intent.putExtra("image", opponentDetails.get("image"));
                intent.putExtra("city", opponentDetails.get("city"));
                intent.putExtra("country", opponentDetails.get("country"));
                intent.putExtra("gameType", gameType);
                intent.putExtra("wonTicket", winTicket);
                intent.putExtra("id", opponentDetails.get("id"));
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else if("playNow".equalsIgnoreCase(pendingAction)) {
            // The ticket checks are repeated here because ticket data may have been reset or
            // reloaded while the ad was showing.
            if(winTicket != -1) {
                if(entryTickets > availableTickets) {
                    openTicketPurchase();
                } else {
                    Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                    intent.putExtra("isRandom", true);
                    intent.putExtra("gameType", gameType);
                    intent.putExtra("wonTicket", winTicket);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
            } else {
                // Start Progress bar and return;
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        } else if ("reMatch".equalsIgnoreCase(pendingAction)) {
            String url = "https://game.example/multiplayer/" + gameType + "/rematch/" + opponentHelloCode;
            Intent intent = new Intent(this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", url);
            intent.putExtra("gameType", gameType);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            finish();
        } else if("challenge".equalsIgnoreCase(pendingAction)) {
            // Same as the direct path in challengeFriend, except that this branch also passes
            // wonTicket.
            try {
                // Lets challenge
                String name = opponentDetails.get("name");
                String helloCode = opponentDetails.get("helloCode");
                String city = opponentDetails.get("city");
                String country = opponentDetails.get("country");
                String image = opponentDetails.get("image");

                // Keeps only the first space-separated word before toCamelCase, so "anna maria
                // lee" is reduced to "anna" first.
                if(CAUtility.isValidString(name)) {
                    // Lets get First Name
                    String[] array = name.split(" ");
                    if(array != null && array.length > 0) {
                        name = array[0];
                    }
                    name = CAUtility.toCamelCase(name);
                }

                Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isFriendChallenge", true);
                intent.putExtra("toHelloCode", helloCode);
                intent.putExtra("name", name);
                intent.putExtra("image", image);
                intent.putExtra("city", city);
                intent.putExtra("country", country);
                intent.putExtra("isSinglePlayer", true);
                intent.putExtra("type", "friend");
                intent.putExtra("gameType", gameType);
                intent.putExtra("wonTicket", winTicket);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else {
            // Finish The Activity
            onBackPressed();
        }
    }

    /**
     * Inflates one challenge_summary_row per entry, with the question, both answers and the right
     * answer. Rows are inflated without attaching and then added to summaryTable explicitly, in
     * array order.
     */
    public final void populateSummaryRows() {
        if(summaryArray == null) {
            // Nothing to show
            return;
        }

        for(int i=0; i<summaryArray.length(); i++) {
            RelativeLayout itemRow = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.challenge_summary_row, summaryTable, false);

            TextView question  = (TextView)itemRow.findViewById(R.id.question);

            TextView word1  = (TextView)itemRow.findViewById(R.id.word1);
            TextView meaning1 = (TextView)itemRow.findViewById(R.id.meaning1);

            TextView word2  = (TextView)itemRow.findViewById(R.id.word2);
            TextView meaning2 = (TextView)itemRow.findViewById(R.id.meaning2);

            TextView word3  = (TextView)itemRow.findViewById(R.id.word3);
            TextView meaning3 = (TextView)itemRow.findViewById(R.id.meaning3);

            TextView coinText = (TextView)itemRow.findViewById(R.id.coins);

            JSONObject object = summaryArray.optJSONObject(i);
            try {
                String questionText = object.optString("question");
                String yourText = object.optString("your");
                String opponentText = object.optString("opponent");
                String rightAnswer = object.optString("right");

                question.setText(questionText);
                word1.setText("Your : ");
                word2.setText("Opponent : ");
                word3.setText("Right Answer : ");

                meaning1.setText(yourText);
                meaning2.setText(opponentText);
                meaning3.setText(rightAnswer);

                // Only the literal "0" is shown in red; an absent coins field gives an empty
                // string and a green " coin" label.
                if("0".equalsIgnoreCase(object.optString("coins"))) {
                    coinText.setText("0 coin");
                    coinText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
                } else {
                    coinText.setText(object.optString("coins") + " coin");
                    coinText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            summaryTable.addView(itemRow);
        }
    }

    /**
     * Stops only a playing player, then always releases and nulls it, so a second call or a call
     * with no player does nothing. Each step has its own catch, so release still runs when
     * stopping throws.
     */
    public final void stopAudio() {
        if(mediaPlayer != null) {
            try {
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            try {
                mediaPlayer.release();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops sound as soon as the screen leaves view, not only at destroy.
        stopAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All cleanup shares one try block, so an exception in an earlier step skips the later
        // ones.
        try {
            stopAudio();

            if (coinsAnimation != null) {
                coinsAnimation.onDestroy();
            }

            // Destroy Receiver
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playOpponentReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);

            if(followerList != null) {
                followerList.unRegisterReceiver();
            }

            if(tournamentLeaderboard != null) {
                tournamentLeaderboard.stopTimer();
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order of back handling: an open buy layout is closed first, an open leaderboard swallows
        // the press, and only then does the screen leave.
        if(buyGameTicket != null && buyGameTicket.isVisible()) {
            buyGameTicket.hideBuyLayout();
        } else if(leaderBoard != null && leaderBoard.isLeaderBoardVisible()) {
            // Leaderboard is open, do nothing
        } else {
            // The first press with interstitials on shows the ad as backPressed. After it,
            // onResume runs continueAfterResult, which calls this again; adShown is now true, so
            // the screen finishes.
            if(!adShown && useInterstitialAd) {
                pendingAction = "backPressed";
                showInterstitialAd();
            } else {
                // Broadcasts com.game.finish before finishing this screen.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.game.finish"));

                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    /**
     * Called from reArranageLayout once the random-opponent section is shown.
     */
    public void enableViews() {
        // Enable Leaderboard & Add Score Friend View
        findViewById(R.id.divider).setVisibility(View.VISIBLE);
        findViewById(R.id.mainResultLayout).setBackgroundResource(R.color.black_alpha_20);
    }

    /**
     * FindOpponent is created only here, on the random path of coinsAnimationEnd, so
     * onActivityReenter forwards only after this ran.
     */
    public void reArranageLayout() {
        findViewById(R.id.playNowLayout).setVisibility(View.VISIBLE);

        findOpponent = new FindOpponent(this, gameType);
        findOpponent.callFrom = "end";

        findOpponent.loadFriendList("0");

        enableViews();
    }

    /**
     * Needs network and loaded ticket data. With an ad flag on, the details are stored after the
     * ad call; continueAfterResult reads them only on the later onResume.
     */
    public void playOpponent(HashMap<String, String> opponentDetails) {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            if(winTicket != -1) {
                if(entryTickets > availableTickets) {
                    openTicketPurchase();
                } else {
                    if(useRewardAd) {
                        pendingAction = "opponent";
                        showRewardAd();
                        this.opponentDetails = opponentDetails;
                    } else if(useInterstitialAd) {
                        pendingAction = "opponent";
                        showInterstitialAd();
                        this.opponentDetails = opponentDetails;
                    } else {
                        // Play with random user
                        Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                        intent.putExtra("isRandom", true);
                        intent.putExtra("isRandomOpponent", true);
                        intent.putExtra("toHelloCode", opponentDetails.get("helloCode"));
                        intent.putExtra("name", opponentDetails.get("name"));
                        intent.putExtra("image", opponentDetails.get("image"));
                        intent.putExtra("city", opponentDetails.get("city"));
                        intent.putExtra("country", opponentDetails.get("country"));
                        intent.putExtra("gameType", gameType);
                        intent.putExtra("wonTicket", winTicket);
                        intent.putExtra("id", opponentDetails.get("id"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        finish();
                    }
                }
            } else {
                // Start Progress bar and return;
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        } else {
            CAUtility.showToast(this, getString(R.string.network_error_1));
        }
    }

    /**
     * Returns to the loading state, in which play requests only show the progress bar.
     */
    public void resetTicketValue() {
        winTicket = -1;
        availableTickets = -1;
        entryTickets = -1;
    }

    /**
     * When tickets are not required, the three values keep their current state, possibly -1, and
     * only the progress bar is hidden. ticketLayout gets its click listener only on the required
     * path.
     */
    public void setTicketValue(boolean isRequired, int count, int win, int entry) {
        if(isRequired) {
            availableTickets = count;
            winTicket =  win;
            entryTickets = entry;

            ticketLayout.setOnClickListener(this);
            ticketCountText.setText(""+availableTickets);
            ((TextView)findViewById(R.id.text1)).setText("Entry "+entryTickets);
            ((TextView)findViewById(com.razorpay.R.id.text2)).setText("Win "+winTicket);
            ((TextView)rematchLayout.findViewById(R.id.reMatchEntry)).setText(""+entryTickets);

            if(tournamentLeaderboard != null) {
                tournamentLeaderboard.setTicketValues(count);
            }
        }
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Simulates a tap on ticketLayout: callOnClick exists from API 15, and performClick is the
     * older fallback. The tap reaches onClick only after setTicketValue has attached the listener.
     */
    public void openTicketPurchase() {
        CAUtility.showToast(this, "Not enough tickets, Please buy more tickets");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ticketLayout.callOnClick();
        } else {
            ticketLayout.performClick();
        }
    }

    /**
     * Returns -1 until ticket data arrives.
     */
    public int getTotalCount() {
        return availableTickets;
    }

    /**
     * Returns true when the cost fits the balance and opens the purchase flow otherwise: cost 3
     * with 2 available fails, and any non-negative cost fails while availableTickets is still -1.
     */
    public boolean checkForAvailableTicket(int ticketCount) {
        if(ticketCount <= availableTickets) {
            return true;
        } else {
            openTicketPurchase();
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful purchase shows the selected ticket amount and reloads the ticket summary
        // behind the progress bar.
        if(requestCode == 512) {
            if(resultCode == Activity.RESULT_OK) {

                Toast.makeText(getApplicationContext(), ((buyGameTicket != null)? buyGameTicket.selectedTicket : "") + " Tickets purchase successful", Toast.LENGTH_SHORT).show();

                // Lets reload TOP Layout
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                new TicketSummary(this, gameType);
            }
        } else if (requestCode == 100) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    String helloCode = data.getStringExtra("helloCode");
                    String image = data.getStringExtra("image");
                    String name = data.getStringExtra("name");
                    String city = data.getStringExtra("city");
                    String country = data.getStringExtra("country");

                    HashMap<String,String> opponentDetails = new HashMap<>();
                    opponentDetails.put("name", name);
                    opponentDetails.put("helloCode", helloCode);
                    opponentDetails.put("city", city);
                    opponentDetails.put("country", country);
                    opponentDetails.put("image", image);

                    challengeFriend(opponentDetails);
                }
            }
        }
    }

    /**
     * Needs network. With an ad flag on, the details are stored for continueAfterResult; otherwise
     * the friend challenge starts at once using only the first name.
     */
    public void challengeFriend(HashMap<String, String> opponentDetails) {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {

            // Show Ads
            if(useRewardAd) {
                pendingAction = "challenge";
                this.opponentDetails = opponentDetails;
                showRewardAd();
            } else if(useInterstitialAd) {
                pendingAction = "challenge";
                this.opponentDetails = opponentDetails;
                showInterstitialAd();
            } else {
                String name = opponentDetails.get("name");
                String helloCode = opponentDetails.get("helloCode");
                String city = opponentDetails.get("city");
                String country = opponentDetails.get("country");
                String image = opponentDetails.get("image");

                if(CAUtility.isValidString(name)) {
                    // Lets get First Name
                    String[] array = name.split(" ");
                    if(array != null && array.length > 0) {
                        name = array[0];
                    }
                    name = CAUtility.toCamelCase(name);
                }

                Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isFriendChallenge", true);
                intent.putExtra("toHelloCode", helloCode);
                intent.putExtra("name", name);
                intent.putExtra("image", image);
                intent.putExtra("city", city);
                intent.putExtra("country", country);
                intent.putExtra("isSinglePlayer", true);
                intent.putExtra("type", "friend");
                intent.putExtra("gameType", gameType);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                finish();
            }
        } else {
            CAUtility.showToast(this, getString(R.string.network_error_1));
        }
    }

    /**
     * Does not redraw the rank text; the next showTournamentRank call uses the new value.
     */
    public void setLobbySize(String size) {
        this.lobbySize = size;
    }

    /**
     * Redraws the rank text at once with the current lobby size.
     */
    public void setMyRank(String myRank) {
        this.myRank = myRank;
        CALogUtility.d("RANKKMG", "setRankText called");
        showTournamentRank();
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    /**
     * Stores the tournament entry cost that the play button checks and shows it on the replay
     * label.
     */
    public void setTournamentEntry(int tournamentEntry) {
        this.tournamentEntry = tournamentEntry;
        ((TextView)findViewById(R.id.endRePlayEntryTicket)).setText(""+this.tournamentEntry);
    }

    /**
     * Leaderboard half of the rendezvous with tournamentBoardReady.
     */
    public void leaderBoardLoaded() {
        leaderBoardLoaded = true;
        if(tournamentBoardReady) {
            showTournamentBoard();
        }
    }

    /**
     * Outside tournaments, fades the bottom section in over 500 ms and loads either the
     * random-opponent list or the follower list. In a tournament it marks the coin step done and
     * shows the board if the leaderboard is already loaded.
     */
    public void coinsAnimationEnd() {
        if(!isTournament) {
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration (500);
            animation.setAnimationListener (new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.clearAnimation ();
                }
            });
            bottomLayout.startAnimation (animation);
            bottomLayout.setVisibility (View.VISIBLE);

            if(isRandom) {
                reArranageLayout();
            } else if(followerList != null) {
                followerList.loadFriendList ();
            }
        } else {
            tournamentBoardReady = true;
            if(leaderBoardLoaded) {
                showTournamentBoard();
            }
        }
    }

    /**
     * Coin hooks of the base activity: only earnedCoins is reported, the other amounts are fixed
     * at 0, and this screen is not marked as homework.
     */
    @Override
    public boolean isHomeWork(){
        return false;
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    /**
     * Forwards only after reArranageLayout has created findOpponent.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if(findOpponent != null) {
            findOpponent.onActivityReenter(data);
        }
    }

    /**
     * Polls getChallengeStatus for this challenge. doInBackground returns 1 only when the server
     * reports completed with both scores present and numeric. It writes the new scores and status
     * into the activity; any exception, whether network, JSON or number format, yields 0.
     */
    public class ChallengeStatusTask extends AsyncTask<Boolean, Void, Integer> {
        public boolean shareOnComplete = false;

        @Override
        public Integer doInBackground(Boolean... params) {
            int retValue = 0;

            shareOnComplete = params[0];

            try {
                String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                ArrayList<CAServerParameter> parameters = new ArrayList<> ();
                parameters.add (new CAServerParameter ("games", "true"));
                parameters.add (new CAServerParameter ("helloCode", helloCode));
                parameters.add (new CAServerParameter ("id", challengeId));
                parameters.add (new CAServerParameter ("gameType", gameType));

                String responseString = CAServerInterface.callPHPActionSync(getApplicationContext(), "getChallengeStatus", parameters);
                JSONObject responseJson = new JSONObject(responseString);

                if(responseJson.has("success")) {
                    JSONObject successJson = responseJson.optJSONObject("success");

                    String status = successJson.optString("status");
                    if("completed".equalsIgnoreCase(status)) {
                        // Got Response
                        String myResult = successJson.optString("my_score");
                        String opponentResult = successJson.optString("opponent_score");

                        // The opponent's name, image and hello code are overwritten as soon as the
                        // status is completed, even if the scores then prove invalid and the
                        // result stays 0.
                        playerName = successJson.optString("opponent_name");
                        playerImage = successJson.optString("opponent_image");
                        opponentHelloCode = successJson.optString("opponent_helloCode", "");

                        if(CAUtility.isValidString(myResult) && CAUtility.isValidString(opponentResult)) {
                            myCoins = Long.valueOf(myResult);
                            playerCoins = Long.valueOf(opponentResult);

                            // With the status now completed, the next populateResults takes a
                            // decided branch and sets resultApplied true, which prevents a third
                            // pass.
                            MultiPlayerEndActivity.this.status = status;
                            retValue = 1;
                        }
                    }
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return retValue;
        }

        @Override
        public void onPostExecute(Integer result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            if (result == 1) {
                // Rebuilds the result view with the fetched scores. This can credit coins and
                // start the coin stack just as the first pass in onCreate did, but only while no
                // final result has been shown yet.
                if (!resultApplied) {
                    populateResults();
                }
            } else {
                // A 0 result covers both errors and a challenge still waiting. With sharing
                // requested, the reminder text and link go to the system chooser, titled with the
                // opponent's name. A 1 result while resultApplied is already true does neither.
                if(shareOnComplete) {
                    // Share mechanism
                    String shareText = buildChallengeText();
                    String title = getString(R.string.challenge_remind_share_title);
                    String shareTitle = String.format(Locale.US, title, playerName);

                    Intent intent  = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);

                    try {
                        startActivity(Intent.createChooser(intent, shareTitle));
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }
        }
    }

    public final void showTournamentBoard() {
        final NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.mainScrollView);
        // Runs after 300 ms, then scrolls to the top, shows the rank, swaps the friend and
        // play-now sections for the tournament board, and reveals the play controls hidden in
        // onCreate.
        nestedScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.fullScroll(View.FOCUS_UP);
                showTournamentRank();

                findViewById(R.id.friendlayout).setVisibility(View.GONE);
                findViewById(R.id.playNowLayout).setVisibility(View.GONE);
                findViewById(R.id.tournamentLeaderBoardLayoutOuter).setVisibility(View.VISIBLE);

                findViewById(R.id.playBottomLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomLayoutShadow).setVisibility(View.VISIBLE);
                findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * The direct path matches the tournament branch of continueAfterResult and replaces this
     * screen.
     */
    public void openTournament() {
        if(useRewardAd) {
            pendingAction = "tournament";
            showRewardAd();
        } else if(useInterstitialAd) {
            pendingAction = "tournament";
            showInterstitialAd();
        } else {
            Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
            intent.putExtra("gameType", gameType);
            intent.putExtra("isRandom", true);
            intent.putExtra("isTournament", isTournament);
            intent.putExtra("tournamentId", tournamentId);
            intent.putExtra("reEntry", true);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            finish();
        }
    }

    public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> priceHashMap) {
        if(buyGameTicket != null) {
            // Forwards price data only when the buy-ticket helper exists.
            buyGameTicket.googleWalletPriceListener(priceHashMap);
        }
    }

    /**
     * Runs on the worker thread started by populateResults. Records earnedCoins with type 1 for
     * quizathon and 2 for anything else, stamped with the current epoch milliseconds, then credits
     * any homework bonus.
     */
    public final void updateUserCoins2() {
        String user = UserEarning.getUserId(getApplicationContext());
        DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
        databaseInterface.updateUserCoins(user, UserEarning.EarnedVia.MULTIPLAYER_GAME, "quizathon".equalsIgnoreCase(gameType)? 1 : 2, Integer.valueOf("" + earnedCoins), "" + Calendar.getInstance().getTime().getTime());

        if(hasHomeworkBonus) {
            //function to update homework score
            updateHomeWorkScore();
        }
    }

    /**
     * Each type 45 or 46 task not yet completed with a non-negative bonus is credited: 46 through
     * the spellathon homework bonus with type 1, and 45 through the quizathon one with type 2. The
     * bonus is added to DAILY_HOMEWORK_BONUS_EARNED, so a stored "30" plus 10 becomes "40".
     */
    public void updateHomeWorkScore()
    {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface mDatabase = new DatabaseInterface(this);

        JSONObject homeworkObject;
        // The "[]" default is not a JSON object, so without stored homework the constructor below
        // throws and nothing is credited.
        String homeWorkString = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");

        try
        {
            homeworkObject = new JSONObject(homeWorkString);
            // HomeWorkId is required; without it getString throws and no bonus is credited.
            String homeworkId = homeworkObject.getString("HomeWorkId");
            //get array inside object
            JSONArray hwArray = homeworkObject.getJSONArray("HW");
            for(int i=0; i<hwArray.length(); i++)
            {
                int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                CALogUtility.d("MemeHW","taskType is "+taskType);
                if(taskType == 46 || taskType == 45) {
                    hwArray.getJSONObject(i).getInt("taskNumber");

                    boolean isCompleted = hwArray.getJSONObject(i).getBoolean("taskCompleted");
                    if (!isCompleted && hwArray.getJSONObject(i).getInt("bonusCoins") >= 0)
                    {
                        if(taskType == 46) {
                            mDatabase.updateUserCoins(userId, UserEarning.EarnedVia.SPELLATHON_HW_BONUS, 1, (hwArray.getJSONObject(i).getInt("bonusCoins")), homeworkId);
                        } else {
                            mDatabase.updateUserCoins(userId, UserEarning.EarnedVia.QUIZATHON_HW_BONUS, 2, (hwArray.getJSONObject(i).getInt("bonusCoins")), homeworkId);
                        }
                        int bonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                        bonusEarned = bonusEarned + (hwArray.getJSONObject(i).getInt("bonusCoins"));
                        Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned));

                        // Update to Preference, with the task completed so its bonus is credited once
                        hwArray.getJSONObject(i).put("taskCompleted", true);
                        Preferences.put(getBaseContext(), "DAILY_HOMEWORK", homeworkObject.toString());
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public final void showInterstitialAd() {
        // Marks an ad as shown and clears actionHandled so that the next onResume runs
        // pendingAction once. The ad is requested with the application context.
        adShown = true;
        actionHandled = false;
        AdsSingletonClass.showAD(getApplicationContext(), adPlacement);
    }

    public final void showRewardAd() {
        // Same bookkeeping as showInterstitialAd; failures in the analytics events after the ad
        // call are only printed.
        adShown = true;
        actionHandled = false;

        RewardAdsSingletonClass.showTranslationAD(this, adPlacement, 1, 0, adPlacement);

        try {
            CAUtility.event(this, "Rewared_Video_Seen", null);
            CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "Rewared_Video_Seen", "Rewared_Video_Seen");
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // While adShown is true, every resume calls continueAfterResult, and actionHandled limits
        // it to one run per ad.
        if(adShown) {
            continueAfterResult();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name each time the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }
}
