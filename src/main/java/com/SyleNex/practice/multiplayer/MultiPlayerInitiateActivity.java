/*
 * Runs the matchmaking screen shown before a multiplayer quiz game. It finds or confirms an
 * opponent through a server call, animates the waiting UI, and then passes the game payload to the
 * game screen, or, for finished challenges, to the end screen. onCreate picks one of four paths
 * from the intent extras: checking an existing friend challenge with ChallengeStatusTask, creating
 * a new one with fetchFriendChallenge, fetching a named random opponent, or playing an animated
 * map while FetchOpponentTask runs after a delay. Background work writes shared fields such as
 * mainJson, id, playerName and toHelloCode, which UI-thread callbacks and launchGameAfter read
 * later. backEnabled blocks the back key while a request is in flight, and stopMediaPlayers
 * releases both sound players.
 */
package com.SyleNex.practice.multiplayer;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.user.profile.AvatarsScreen;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The public fields are the state shared between onCreate, the two AsyncTasks, the plain worker
 * threads and the delayed Handler callbacks. Several of them, such as playerName, city, id and
 * mainJson, are written on worker threads and read later on the main thread, so a new write path
 * must finish before the matching UI step runs.
 */
public class MultiPlayerInitiateActivity extends CAActivity {

    public RelativeLayout connectionLayout;
    public RelativeLayout mapLayout;
    public RelativeLayout mapBG;
    public RelativeLayout mapBG2;
    /**
     * Only playMapSound creates this player, so it exists only on the map path. On the friend and
     * named-opponent paths it stays null, which is why showConnectingAnimation wraps its volume
     * change in a try block.
     */
    public MediaPlayer mapSound;
    /**
     * Created afresh each time playConnectionSound finds the sound file. stopMediaPlayers releases
     * it and sets it back to null.
     */
    public MediaPlayer connectionSound;
    /**
     * Directory under the app files folder that receives the unzipped sound pack. It ends with a
     * slash because file names such as "connection.mp3" are appended to it directly.
     */
    public String soundDir;
    public String playerImage, playerName;
    public String id, contentId;
    /**
     * The opponent's code. It is sent as "to" or "opponent_helloCode", overwritten by several
     * server responses, forwarded to the next screen and stored in the recent-opponents list by
     * launchGameAfter.
     */
    public String toHelloCode = "";
    /**
     * While false, onBackPressed returns at once. Request code sets it to false before a server
     * call and sets it back to true only on failure paths, so a successful match cannot be backed
     * out of before launch.
     */
    public boolean backEnabled = true;
    /**
     * Sent as the "type" parameter of challengeAFriend. An intent extra of the same name can
     * replace it.
     */
    public String type = "invite";
    public boolean isFriendChallenge;
    public String challengeId;
    /**
     * Text of the "error" object returned by challengeAFriend. When it is present, the UI step
     * shows it in place of the generic network message before closing.
     */
    public String challengeError;
    /**
     * Forwarded to the game screen as "isSinglePlayer". ChallengeStatusTask forces it to true when
     * the server status is exactly "pending".
     */
    public boolean singlePlayer2;
    /**
     * This initial "0" is replaced in onCreate by a stored preference whose own default is "1".
     * Every request parameter named is_max_coin_user reads the replaced value.
     */
    public String maxCoinUser = "0";
    /**
     * Game payload forwarded to the game screen under "mainJson". Each successful response
     * replaces it with the text of its "success" object. The value written here is what gets
     * forwarded only when no response has replaced it before launchGameAfter runs.
     */
    public String mainJson = "{\"player\":{\"name\":\"Sample Player\",\"image\":\"https://images.example/profile_image/sample_player.jpeg\",\"rank\":\"12345\",\"location\":\"Jaipur, Rajasthan\",\"time\":{\"HIND2813798\":{\"time\":3,\"response\":\"has\"},\"HIND2868262\":{\"time\":5,\"response\":\"are\"},\"HIND2918718\":{\"time\":2,\"response\":\"She's is\"},\"HIND2921474\":{\"time\":6,\"response\":\"They're\"},\"HIND2953467\":{\"time\":4,\"response\":\"He don't\"},\"HIND2967252\":{\"time\":5,\"response\":\"isn't\"},\"HIND2971872\":{\"time\":7,\"response\":\"I'm not\"},\"HIND3014949\":{\"time\":7,\"response\":\"Good afternoon.\"},\"HIND3131013\":{\"time\":1,\"response\":\"speak\"},\"HIND3143635\":{\"time\":1,\"response\":\"We speak English.\"}}},\"questions\":[{\"question_id\":\"HIND2813798\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930 \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. My name _____ Abhishek.\",\"right_answer\":\"is\",\"option_1\":\"am\",\"option_2\":\"has\",\"option_3\":\"is the\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND2868262\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. You _____ from India.\",\"right_answer\":\"are\",\"option_1\":\"am\",\"option_2\":\"is\",\"option_3\":\"are come\",\"time\":10,\"coins\":20},{\"question_id\":\"HIND2918718\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. _____ from England, she is British.\",\"right_answer\":\"She's\",\"option_1\":\"She's is\",\"option_2\":\"She'm\",\"option_3\":\"She're\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND2921474\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. _____ Chinese.\",\"right_answer\":\"They're\",\"option_1\":\"They're are\",\"option_2\":\"They's\",\"option_3\":\"Their\",\"time\":10,\"coins\":30},{\"question_id\":\"HIND2953467\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930, \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. Sachin is not from America. _____ American.\",\"right_answer\":\"He is not\",\"option_1\":\"He not\",\"option_2\":\"He's not is\",\"option_3\":\"He don't\",\"time\":10,\"coins\":20},{\"question_id\":\"HIND2967252\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930, \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. My name _____ Pooja.\",\"right_answer\":\"isn't\",\"option_1\":\"is not is\",\"option_2\":\"isn't not\",\"time\":15,\"coins\":10},{\"question_id\":\"HIND2971872\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930, \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. _____ Ravi.\",\"right_answer\":\"I'm not\",\"option_1\":\"I isn't\",\"option_2\":\"I amn't\",\"time\":5,\"coins\":30},{\"question_id\":\"HIND3014949\",\"question\":\"<left>\\u0906\\u092a \\u0938\\u0941\\u092c\\u0939 \\u0915\\u0947 9 \\u092c\\u091c\\u0947 \\u0915\\u093f\\u0938 \\u0917\\u094d\\u0930\\u0940\\u091f\\u093f\\u0902\\u0917 \\u0915\\u093e \\u092a\\u094d\\u0930\\u092f\\u094b\\u0917 \\u0915\\u0930\\u0947\\u0902\\u0917\\u0947?<\\/left>  <right><\\/right>\",\"right_answer\":\"Good morning.\",\"option_1\":\"Good afternoon.\",\"option_2\":\"Good evening.\",\"option_3\":\"Good night.\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND3131013\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. I don't _____ English.\",\"right_answer\":\"speak\",\"option_1\":\"am speak\",\"option_2\":\"is speak\",\"option_3\":\"speaks\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND3143635\",\"question\":\"<left><\\/left> \\u0939\\u092e \\u0905\\u0902\\u0917\\u094d\\u0930\\u0947\\u091c\\u093c\\u0940 \\u092c\\u094b\\u0932\\u0924\\u0947 \\u0939\\u0948\\u0902. <right>\\u0915\\u093e \\u0905\\u0902\\u0917\\u094d\\u0930\\u0947\\u091c\\u093c\\u0940 \\u092e\\u0947\\u0902 \\u0938\\u0939\\u0940 \\u0905\\u0928\\u0941\\u0935\\u093e\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. (1 \\u0935\\u093f\\u0915\\u0932\\u094d\\u092a \\u091a\\u0941\\u0928\\u093f\\u090f)<\\/right>\",\"right_answer\":\"We speak English.\",\"option_1\":\"You speak English.\",\"option_2\":\"He speaks English.\",\"option_3\":\"I speak English.\",\"time\":10,\"coins\":10}]}";

    /**
     * Pixel sizes of the default display. Map positions and slide distances are derived from them.
     */
    public float screenWidth;
    public float screenHeight;
    /**
     * Display density, used to turn 50 dp into bitmap pixels. For example, a density of 3 requests
     * 150 x 150 pixel avatars.
     */
    public float density;

    /**
     * Each pair is a fraction of screen width and height for one player avatar on the moving map,
     * placed in array order. On a 1080 x 1920 screen, {0.7, 0.3} gives a left margin of 756 and a
     * top margin of 576 pixels.
     */
    public float avatarPositions[][] = {{0.5f, .5f}, {.6f, .4f}, {.7f, .3f}, {0.7f, 0.5f}, {0.4f, 0.3f}, {0.2f, 0.45f}, {0.4f, 0.4f}, {0.9f, 0.35f}, {0.3f, 0.65f}};
    /**
     * Index of the next entry of avatarPositions. scrollMapBackground resets it to 0 each time it
     * clears the map for a new sweep.
     */
    public int avatarIndex = 0;
    /**
     * Fractional positions for the five avatars drawn on the second map layer, mapBG2. They use
     * the same width and height scaling as avatarPositions.
     */
    public float friendPositions[][] = {{0.4f, .4f}, {.5f, .34f}, {.1f, .6f}, {.5f, 0.5f}, {.8f, .26f}};
    /**
     * False only during the first, shorter map sweep. scrollMapBackground sets it once and uses it
     * to switch to the repeating full-width sweep.
     */
    public boolean mapScrolled = false;
    /**
     * Nine avatar images. addPlayerAvatar picks from all of them, while addFriendAvatar picks from
     * indexes 0 to 5 only.
     */
    public int[] avatarDrawables = new int[]{R.drawable.avatar_myfn, R.drawable.avatar_fodb, R.drawable.avatar_fofn, R.drawable.avatar_mydr, R.drawable.avatar_myfs, R.drawable.avatar_myfl, R.drawable.avatar_fyfgc, R.drawable.avatar_myflc, R.drawable.avatar_myfrm};

    /**
     * Index of the next entry of friendPositions. animateMapBG2 resets it at the end of each
     * sweep.
     */
    public int friendAvatarIndex = 0;
    public String city;
    public String country;
    /**
     * True when the intent names a specific opponent. FetchOpponentTask then sends that opponent's
     * code, and its success path launches the game directly instead of showing the connecting
     * animation.
     */
    public boolean isRandomOpponent;
    public String powerUpsData;
    public int powerUpsTickets;
    public String lobbyId;
    /**
     * Adds the isHomework parameter to the opponent request and is forwarded to the game screen;
     * it has no other effect here.
     */
    public boolean isRandom;
    /**
     * When true, FetchOpponentTask calls the tournament endpoint with tournamentId and keeps the
     * lobbyId from the reply.
     */
    public boolean isTournament;
    public String tournamentId;
    /**
     * Forwarded only for games that are not friend challenges. See the else branch in
     * launchGameAfter.
     */
    public int wonTicket;
    /**
     * Set when a new friend challenge starts without a known opponent name. The panels then stay
     * hidden until fetchFriendChallenge has filled them in and slides them in.
     */
    public boolean slidePanelsAfterFetch;
    /**
     * Shown as-is in the friendRank view. Unlike the random-opponent path, no "Avg points" prefix
     * is added.
     */
    public String opponentRank;
    /**
     * Server timestamp of a challenge in "yyyy-MM-dd HH:mm:ss" GMT form. formatChallengeTime turns
     * it into a short label for the end screen.
     */
    public String createdAt;
    /**
     * Defaults to "spellathon". In that case onCreate swaps the background and both avatar methods
     * tint the location pegs. The value is sent as gameType in every request.
     */
    public String gameType2 = "spellathon";
    /**
     * First word of the stored first name, camel-cased, or "UnKnown" when nothing is stored. It is
     * forwarded to both next screens.
     */
    public String myName;
    public boolean isHomework;


    /**
     * The game screen and the end screen are both started for a result. Whatever comes back, this
     * matchmaking screen closes instead of being shown again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Ignored while a request or launch is pending (backEnabled false). The close button in
        // showConnectingAnimation goes through this same guard.
        if (!backEnabled) {
            return;
        }
        // If the default back handling throws, the screen is finished directly. The slide-out
        // transition below runs in both cases.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
            finish();
        }
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onStop() {
        // Sounds stop as soon as the screen leaves view. stopMediaPlayers nulls the fields, so the
        // second call from onDestroy does nothing more.
        super.onStop();
        stopMediaPlayers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMediaPlayers();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The screen name is reported once the window is attached, not in onCreate.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any request starts: each background request sends it.
        maxCoinUser = Preferences.get(this, "IS_CHALLENGE_GAME_COINS_MAX", "1");


        // Every findViewById below, and the cached layout fields, depend on this layout being set
        // first.
        setContentView(R.layout.activity_multiplayer_initiate);

        connectionLayout = (RelativeLayout) findViewById(R.id.connectionLayout);
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        mapBG = (RelativeLayout) findViewById(R.id.mapBG);
        mapBG2 = (RelativeLayout) findViewById(R.id.mapBG2);
        // Pixel sizes come from the default display, while density comes from the resources. Both
        // are needed before any map avatar or panel animation runs.
        Display d = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        density = getResources().getDisplayMetrics().density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Also the destination folder of the sound-pack unzip in all three request paths, so the
        // two paths must stay the same.
        soundDir = getFilesDir() + "/MultiPlayerGame/";

        // Keys read with a default keep the field's current value when missing. The others become
        // null, false or 0, following the usual Bundle behaviour.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getBoolean("isByPass", true);
            powerUpsTickets = bundle.getInt("powerUpsTickets");
            powerUpsData = bundle.getString("powerUpsData");
            gameType2 = bundle.getString("gameType", gameType2);
            isFriendChallenge = bundle.getBoolean("isFriendChallenge");
            challengeId = bundle.getString("challengeId");
            toHelloCode = bundle.getString("toHelloCode");
            playerImage = bundle.getString("image");
            playerName = bundle.getString("name");
            city = bundle.getString("city");
            country = bundle.getString("country");
            singlePlayer2 = bundle.getBoolean("isSinglePlayer", singlePlayer2);
            type = bundle.getString("type", type);
            isRandom = bundle.getBoolean("isRandom", isRandom);
            isRandomOpponent = bundle.getBoolean("isRandomOpponent", isRandomOpponent);
            wonTicket = bundle.getInt("wonTicket");
            isTournament = bundle.getBoolean("isTournament");
            tournamentId = bundle.getString("tournamentId");
            id = bundle.getString("id");
            isHomework = bundle.getBoolean("isHomework");
        }


        // The spellathon theme replaces the background drawable and hides the background image.
        // The peg tint for this theme is applied later, per avatar.
        if ("spellathon".equalsIgnoreCase(gameType2)) {
            findViewById(R.id.parentView).setBackgroundResource(R.drawable.gradient_challenge_theme_2);
            findViewById(R.id.bgImage).setVisibility(View.GONE);
        }

        {
            // Only the part before the first space is kept, then camel-cased. An empty stored name
            // becomes "UnKnown", so the name view never shows a blank.
            myName = Preferences.get(this, "USER_FIRSTNAME", "");

            if (CAUtility.isValidString(myName)) {
                String[] players = myName.split(" ");
                if (players != null && players.length > 0) {
                    myName = players[0];
                }
                myName = CAUtility.toCamelCase(myName);
            }
            if ("".equalsIgnoreCase(myName)) {
                myName = "UnKnown";
            }
        }

        // Avatar loading blocks on Glide get() calls, which cannot run on the main thread. So it
        // runs on a plain thread, and loadMyAvatar posts the bitmap back itself. Failures are only
        // logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadMyAvatar();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        {
            // Builds "city, state, country", skipping blanks. With no city, a state "S" and a
            // country "C", the text is "S, C". The city falls back to a server-provided value, and
            // the country to one derived from the default time zone.
            String city = Preferences.get(getApplicationContext(), "LOCATION_CITY", "");
            String state = Preferences.get(getApplicationContext(), "LOCATION_STATE", "");
            String country = Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", "");

            if (!CAUtility.isValidString(city)) {
                city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "");
            }

            String location = "";
            if (CAUtility.isValidString(city)) {
                location = city;
            }

            if (CAUtility.isValidString(state)) {
                if (CAUtility.isValidString(location)) {
                    location += ", " + state;
                } else {
                    location = state;
                }
            }

            if (!CAUtility.isValidString(country)) {
                country = CAUtility.getCountry(TimeZone.getDefault());
            }

            if (CAUtility.isValidString(country)) {
                if (CAUtility.isValidString(location)) {
                    location += ", " + country;
                } else {
                    location = country;
                }
            }

            // When no part is known, the whole location row is hidden rather than showing an empty
            // label.
            if (CAUtility.isValidString(location)) {
                ((TextView) findViewById(R.id.myLocation)).setText(location);
            } else {
                findViewById(R.id.myLocationLayout).setVisibility(View.GONE);
            }
        }

        {
            // Shown with an "Avg points: " prefix. Without a stored score the rank view is hidden.
            String averageScore = Preferences.get(getApplicationContext(), "MULTIPLAYER_USER_GAME_AVG_SCORE", "");
            if (CAUtility.isValidString(averageScore)) {
                ((TextView) findViewById(R.id.myRank)).setText("Avg points: " + averageScore);
            } else {
                findViewById(R.id.myRank).setVisibility(View.GONE);
            }
        }

        ((TextView) findViewById(R.id.myNameText)).setText(myName);

        // Applies the condensed sans-serif face to every TextView under the root, after the texts
        // above are set.
        Typeface typeFace = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.parentView), typeFace);


        // Exactly one of four paths runs: an existing friend challenge (status check), a new
        // friend challenge (create request), a named random opponent (fetch), or the animated map
        // with a delayed fetch.
        if (isFriendChallenge) {
            if (CAUtility.isValidString(challengeId)) {
                // A challenge id from the intent means the challenge already exists. Only the
                // center circle animates while ChallengeStatusTask decides whether to play or show
                // the result.
                animateCenterCircle();
                startChallengeStatusCheck();
            } else {
                // With a known opponent name, the friend panel is filled from the extras straight
                // away and the full connecting animation runs. fetchFriendChallenge later
                // overwrites the same views with server data.
                if (CAUtility.isValidString(playerName)) {
                    //Change UI
                    ((TextView) findViewById(R.id.friendName)).setText(playerName);
                    findViewById(R.id.friendName).setVisibility(View.VISIBLE);
                    findViewById(R.id.friendRank).setVisibility(View.GONE);
                    // Joins the extras into "city, country", or just the country when the city is
                    // blank.
                    if (CAUtility.isValidString(country)) {
                        if (CAUtility.isValidString(city)) {
                            city += ", " + country;
                        } else {
                            city = country;
                        }
                    }

                    // Values of two characters or fewer, such as a bare two-letter code, hide the
                    // location row.
                    if (CAUtility.isValidString(city) && city.length() > 2) {
                        findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.friendLocation)).setText(city);
                    } else {
                        findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                    }

                    // Glide refuses to start a load for a destroyed activity, so the rest of
                    // onCreate is skipped in that case.
                    if (CAUtility.isActivityDestroyed(this)) {
                        return;
                    }

                    Glide.with(MultiPlayerInitiateActivity.this)
                            .load(playerImage)
                            .apply(RequestOptions.circleCropTransform())
                            .into((ImageView) findViewById(R.id.friendImageLogo));

                    // isFriendChallenge is true, so showConnectingAnimation does not start the
                    // game itself. The launch comes from fetchFriendChallenge's UI step.
                    showConnectingAnimation();
                } else {
                    // Without a name there is nothing to show yet. The panels stay hidden, and
                    // fetchFriendChallenge slides them in once the reply has filled them.
                    slidePanelsAfterFetch = true;
                    animateCenterCircle();
                }
                // Runs in both sub-cases. If it fails to produce a challenge id, its UI step shows
                // an error and closes the screen.
                fetchFriendChallenge();
            }

        } else if (isRandomOpponent) {
            // Same pre-fill as the friend branch, using the opponent data passed in the intent.
            if (CAUtility.isValidString(playerName)) {
                //Change UI
                ((TextView) findViewById(R.id.friendName)).setText(playerName);
                findViewById(R.id.friendName).setVisibility(View.VISIBLE);
                findViewById(R.id.friendRank).setVisibility(View.GONE);


                if (CAUtility.isValidString(country)) {
                    if (CAUtility.isValidString(city)) {
                        city += ", " + country;
                    } else {
                        city = country;
                    }
                }

                if (CAUtility.isValidString(city) && city.length() > 2) {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.friendLocation)).setText(city);
                } else {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                }

                if (CAUtility.isActivityDestroyed(this)) {
                    return;
                }


                Glide.with(MultiPlayerInitiateActivity.this)
                        .load(playerImage)
                        .apply(RequestOptions.circleCropTransform())
                        .into((ImageView) findViewById(R.id.friendImageLogo));

                showConnectingAnimation();
            }
            // Starts at once, unlike the map path. Its success path launches the game two seconds
            // after the reply.
            new FetchOpponentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Map path: looping map sound, player avatars on a scrolling map, a second layer with
            // friend avatars added after 2 s, and the opponent request after 4 s.
            playMapSound();
            addPlayerAvatar();
            scrollMapBackground();
            animateMapBG2();
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    addFriendAvatar();
                }
            }, 2000);
            schedulePendingRequest();
        }

    }

    /**
     * MediaPlayer.create returns null when the sound cannot be prepared. The resulting
     * NullPointerException is caught here and always printed, and mapSound is left null.
     */
    public final void playMapSound() {
        try {
            mapSound = MediaPlayer.create(MultiPlayerInitiateActivity.this, R.raw.map_sound);
            mapSound.setLooping(true);
            mapSound.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a downloaded file from soundDir, returning silently if the sound pack has not been
     * unzipped yet. Playback starts from the prepared listener. An IOException leaves
     * connectionSound created but not playing, and stopMediaPlayers still releases it.
     */
    public final void playConnectionSound(String filePath) {
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            connectionSound = new MediaPlayer();
            connectionSound.setDataSource(filePath);
            connectionSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer arg0) {
                    connectionSound.start();
                }
            });
            connectionSound.prepare();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Stops and releases each player that exists, then nulls it. Each step has its own try so that
     * a player in a bad state is still released. Calling it again after that does nothing.
     */
    public final void stopMediaPlayers() {
        if (mapSound != null) {
            try {
                if (mapSound.isPlaying()) {
                    mapSound.stop();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            try {
                mapSound.release();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            mapSound = null;
        }
        if (connectionSound != null) {
            try {
                if (connectionSound.isPlaying()) {
                    connectionSound.stop();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            try {
                connectionSound.release();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            connectionSound = null;
        }
    }

    /**
     * Requests a random or tournament opponent and its game payload, downloads the sound pack if
     * needed, then shows the opponent and schedules the next step. Results go into the activity
     * fields plus the four task fields below, which onPostExecute reads.
     */
    public class FetchOpponentTask extends AsyncTask<Void, Void, Boolean> {
        public Bitmap oponentImage;
        public String avgScore;
        public String location;
        public String errorMsg;

        /**
         * Returns true only when the reply had a "success" object whose player data could be read.
         * Any exception, including a non-JSON reply or a missing player object, ends in the catch
         * block and returns false.
         */
        @Override
        public Boolean doInBackground(Void... unused) {
            // Set from the worker thread so that back is blocked for the whole request. Only the
            // failure branch of onPostExecute sets it back to true.
            backEnabled = false;

            try {
                String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                String endpoint;
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(MultiPlayerInitiateActivity.this)));
                // A named opponent is sent by code, and a non-empty id from the intent is sent as
                // "rematch".
                if (isRandomOpponent) {
                    parameters.add(new CAServerParameter("opponent_helloCode", toHelloCode));
                    if (CAUtility.isValidString(id)) {
                        parameters.add(new CAServerParameter("rematch", id));
                    }
                }
                if (isRandom) {
                    parameters.add(new CAServerParameter("isHomework", "" + isHomework));
                }
                // Tournament games use their own endpoint with the tournament id. All other games
                // send games=true to the multiplayer endpoint.
                if (isTournament) {
                    parameters.add(new CAServerParameter("tournamentUtility", "true"));
                    parameters.add(new CAServerParameter("tournamentId", tournamentId));
                    endpoint = "getTournamentGameData";
                } else {
                    parameters.add(new CAServerParameter("games", "true"));
                    endpoint = "getMultiplayerGameData";
                }
                // The current day of DailyTask is sent as the user level, and the settings' source
                // language as User_Lang.
                parameters.add(new CAServerParameter("User_Level", "" + new DailyTask(MultiPlayerInitiateActivity.this).getCurrentDay()));
                parameters.add(new CAServerParameter("User_Lang", Defaults.getInstance(getApplicationContext()).fromLanguage));

                parameters.add(new CAServerParameter("is_max_coin_user", maxCoinUser));

                parameters.add(new CAServerParameter("helloCode", helloCode));
                parameters.add(new CAServerParameter("gameType", gameType2));
                parameters.add(new CAServerParameter("powerUpsTickets", powerUpsTickets + ""));
                parameters.add(new CAServerParameter("powerUpsData", powerUpsData));
                // Synchronous call on this worker thread. The reply must be a JSON object with
                // either "success" or "error" at the top level.
                String data = CAServerInterface.callPHPActionSync(getApplicationContext(), endpoint, parameters);

                JSONObject object = new JSONObject(data);
                if (object.has("success")) {
                    // The whole success object becomes the game payload forwarded by
                    // launchGameAfter, and id, helloCode and content_id are copied into the shared
                    // fields.
                    object = object.optJSONObject("success");
                    mainJson = object.toString();
                    id = object.optString("id");
                    toHelloCode = object.optString("helloCode");
                    contentId = object.optString("content_id");

                    // If user participated in a tournament
                    if (isTournament) {
                        lobbyId = object.optString("lobbyId");
                    }

                    // If the success object has no "player", the next line throws. The outer catch
                    // then turns it into a failed search.
                    JSONObject playerJson = object.optJSONObject("player");
                    playerName = playerJson.optString("name");
                    playerImage = playerJson.optString("image");
                    avgScore = playerJson.optString("averageScore");
                    location = playerJson.optString("location");

                    // The opponent image is fetched here as a 50 dp circle bitmap so that
                    // onPostExecute can set it without another load. A failed fetch leaves
                    // oponentImage null, and the image view then keeps what it had.
                    if (CAUtility.isValidString(playerImage)) {
                        if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                            return false;
                        }
                        try {
                            oponentImage = Glide.with(MultiPlayerInitiateActivity.this)
                                    .asBitmap()
                                    .load(playerImage)
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.placeholderOf(R.drawable.person))
                                    .submit((int) (density * 50), (int) (density * 50))
                                    .get();
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // Keeps only the first word of the opponent name, camel-cased, matching how
                    // myName is built in onCreate.
                    if (CAUtility.isValidString(playerName)) {
                        String[] players = playerName.split(" ");
                        if (players != null && players.length > 0) {
                            playerName = players[0];
                        }
                        playerName = CAUtility.toCamelCase(playerName);
                    }
                    // The sound pack is fetched again when either the zip or one of its unpacked
                    // mp3 files is missing. For example, a zip present with the mp3 deleted still
                    // triggers a download and unzip.
                    String downloadUrl = Defaults.RESOURCES_BASE_PATH + "English-App/MultiPlayerGame/game_sound.zip";
                    String downloadFileName = getFilesDir() + "/MultiPlayerGame/game_sound.zip";

                    // Download and unzip the game sounds if they are missing
                    String alertLat = soundDir + "counter_quiz_spelling" + ".mp3";
                    if (!new File(downloadFileName).exists() || !new File(alertLat).exists()) {
                        boolean isSuccess = CAUtility.downloadFileFromServer(downloadUrl, downloadFileName);
                        if (isSuccess) {
                            String destFolder = getFilesDir() + "/MultiPlayerGame/";

                            FileUnzipper unzipper = new FileUnzipper(downloadFileName, destFolder, false);
                            unzipper.unzipFile();

                            try {
                                CAUtility.event(MultiPlayerInitiateActivity.this, "ContentDownloaded", null);
                                CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "ContentDownloaded", "ContentDownloaded");
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Success is reported even if the sound download failed. playConnectionSound
                    // then finds no file and stays silent.
                    return true;
                } else if (object.has("error")) {
                    // The error text is kept for the toast in onPostExecute. A missing or
                    // non-object "error" leaves errorMsg null, and the generic message is used.
                    object = object.optJSONObject("error");
                    if (object != null) {
                        errorMsg = object.optString("text");
                    }
                }

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Success fills the friend panel from the reply and marks it "Connected". The average
            // score and the location are shown only when present, and the location only when
            // longer than two characters.
            if (result) {
                //Change UI
                ((TextView) findViewById(R.id.friendName)).setText(playerName);
                findViewById(R.id.friendName).setVisibility(View.VISIBLE);
                if (CAUtility.isValidString(avgScore)) {
                    findViewById(R.id.friendRank).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.friendRank)).setText("Avg points: " + avgScore);
                } else {
                    findViewById(R.id.friendRank).setVisibility(View.GONE);
                }

                if (CAUtility.isValidString(location) && location.length() > 2) {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.friendLocation)).setText(location);
                } else {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                }

                ((TextView) findViewById(R.id.friendStatus)).setText("Connected");
                if (oponentImage != null) {
                    ((ImageView) findViewById(R.id.friendImageLogo)).setImageBitmap(oponentImage);
                }
                // Back stays blocked through the delay until the game launches.
                backEnabled = false;
                // A named opponent launches after 2 s. On the map path the connecting animation
                // starts after 2 s, and because that path is neither a friend challenge nor a
                // named opponent, the animation launches the game 3 s later, about 5 s after the
                // reply.
                if (isRandomOpponent) {
                    launchGameAfter(2000);
                } else {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                                return;
                            }
                            showConnectingAnimation();
                        }
                    }, 2000);
                }

            } else {
                // Failure is reported to analytics first. The destroyed check follows because
                // toasts and navigation need a live activity.
                try {
                    CAUtility.event(MultiPlayerInitiateActivity.this, "OpponentSearchFail", null);
                    CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "OpponentSearchFail", "OpponentSearchFail");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }
                if (CAUtility.isValidString(errorMsg)) {
                    CAUtility.showToast(MultiPlayerInitiateActivity.this, errorMsg);
                } else {
                    CAUtility.showToast(MultiPlayerInitiateActivity.this, "No opponent available, Please try again after sometime");
                }

                // Back is enabled first, because onBackPressed would otherwise ignore the call and
                // the user would be stuck on the waiting screen.
                backEnabled = true;
                onBackPressed();
            }
        }

    }

    /**
     * Creates a new friend challenge on a plain thread, then updates the friend panel on the UI
     * thread and launches the game after 3 s. When offline, it only shows a toast, and the screen
     * stays as it is.
     */
    public final void fetchFriendChallenge() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Back is blocked for the duration of the request. Only the catch block
                        // below sets it back to true.
                        backEnabled = false;
                        String helloCode = CAUtility.getUserHelloCode(getApplicationContext());

                        String endpoint = "challengeAFriend";
                        ArrayList<CAServerParameter> parameters = new ArrayList<>();
                        parameters.add(new CAServerParameter("games", "true"));
                        parameters.add(new CAServerParameter("from", helloCode));
                        // The challenge goes from the user's own code to toHelloCode, with the
                        // type from the intent, defaulting to "invite".
                        parameters.add(new CAServerParameter("to", toHelloCode));
                        parameters.add(new CAServerParameter("type", type));
                        parameters.add(new CAServerParameter("is_max_coin_user", maxCoinUser));
                        parameters.add(new CAServerParameter("gameType", gameType2));
                        parameters.add(new CAServerParameter("powerUpsTickets", powerUpsTickets + ""));
                        parameters.add(new CAServerParameter("powerUpsData", powerUpsData));
                        String data = CAServerInterface.callPHPActionSync(getApplicationContext(), endpoint, parameters);

                        JSONObject object = new JSONObject(data);
                        if (object.has("success")) {
                            object = object.optJSONObject("success");
                            mainJson = object.toString();
                            id = object.optString("id");
                            contentId = object.optString("content_id");
                            // On this path challengeId is set only here. The UI step below treats
                            // a missing id as a failed challenge and closes the screen.
                            challengeId = object.optString("challengeId");

                            JSONObject playerJson = object.optJSONObject("player");
                            playerName = playerJson.optString("name");
                            playerImage = playerJson.optString("image");
                            opponentRank = playerJson.optString("rank");
                            // The opponent's location goes into city, which the UI step shows when
                            // it is longer than two characters.
                            city = playerJson.optString("location");

                            if (CAUtility.isValidString(playerName)) {
                                String[] players = playerName.split(" ");
                                if (players != null && players.length > 0) {
                                    playerName = players[0];
                                }
                                playerName = CAUtility.toCamelCase(playerName);
                            }

                        } else if (object.has("error")) {
                            // Only the error text is kept. challengeId stays empty, so the UI step
                            // shows this text and finishes.
                            challengeError = object.optJSONObject("error").optString("text");
                        }


                        // Unlike the other two tasks, the sound-pack check runs after an error
                        // reply too, because it sits outside the success branch.
                        String downloadUrl = Defaults.RESOURCES_BASE_PATH + "English-App/MultiPlayerGame/game_sound.zip";
                        String downloadFileName = getFilesDir() + "/MultiPlayerGame/game_sound.zip";

                        // Download and unzip the game sounds if they are missing
                        String connectionLat = soundDir + "counter_quiz_spelling" + ".mp3";
                        if (!new File(downloadFileName).exists() || !new File(connectionLat).exists()) {
                            boolean isSuccess = CAUtility.downloadFileFromServer(downloadUrl, downloadFileName);
                            if (isSuccess) {
                                String destFolder = getFilesDir() + "/MultiPlayerGame/";

                                FileUnzipper unzipper = new FileUnzipper(downloadFileName, destFolder, false);
                                unzipper.unzipFile();

                                try {
                                    CAUtility.event(MultiPlayerInitiateActivity.this, "ContentDownloaded", null);
                                    CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "ContentDownloaded", "ContentDownloaded");
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }


                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                        // After an exception back is enabled again, but the UI step still runs. A
                        // missing challengeId then makes it toast and finish.
                        backEnabled = true;
                    }
                    // The UI step runs even if the request failed, and its first check decides
                    // whether to close or continue.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No challenge was made: the error is shown and the screen closes.
                            if (!CAUtility.isValidString(challengeId)) {
                                CAUtility.showToast(MultiPlayerInitiateActivity.this, CAUtility.isValidString(challengeError) ? challengeError : getString(R.string.network_error_1));
                                finish();
                                return;
                            }
                            //Change UI
                            ((TextView) findViewById(R.id.friendName)).setText(playerName);
                            findViewById(R.id.friendName).setVisibility(View.VISIBLE);
                            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                                return;
                            }
                            {
                                Glide.with(MultiPlayerInitiateActivity.this)
                                        .load(playerImage)
                                        .apply(RequestOptions.circleCropTransform())
                                        .into((ImageView) findViewById(R.id.friendImageLogo));


                                ((TextView) findViewById(R.id.friendStatus)).setText("Waiting to join");
                                if (CAUtility.isValidString(opponentRank)) {
                                    findViewById(R.id.friendRank).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.friendRank)).setText(opponentRank);
                                } else {
                                    findViewById(R.id.friendRank).setVisibility(View.GONE);
                                }

                                if (CAUtility.isValidString(city) && city.length() > 2) {
                                    findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.friendLocation)).setText(city);
                                } else {
                                    findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                                }

                                // When onCreate had no opponent name, the panels stayed hidden
                                // until now, so they slide in once they hold the server data.
                                if (slidePanelsAfterFetch) {
                                    slideInPanels();
                                }

                            }

                            try {
                                CAUtility.event(MultiPlayerInitiateActivity.this, "Challengedfriend", null);
                                CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "Challengedfriend", "Challengedfriend");
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                            // The game launches 3 s after the panel is shown. launchGameAfter also
                            // stores the opponent in the recent list because this is a friend
                            // challenge.
                            launchGameAfter(3000);
                        }
                    });

                }
            });
            thread.start();

        } else {
            // No request is made and back stays enabled, so the user can leave from the circle or
            // connecting screen.
            CAUtility.showToast(this, this.getString(R.string.network_error_1));
        }
    }

    /**
     * Checks an existing challenge by id. Back is blocked only when a request actually starts, and
     * ChallengeStatusTask sets it back to true if the check yields nothing usable.
     */
    public final void startChallengeStatusCheck() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            backEnabled = false;
            ChallengeStatusTask statusTask = new ChallengeStatusTask();
            statusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            CAUtility.showToast(this, this.getString(R.string.network_error_1));
        }
    }

    /**
     * Asks the server for the state of challengeId. It either starts the game (a pending
     * challenge) or opens the end screen with scores (waiting for the opponent, or completed).
     * status holds the server's raw status text, separate from the numeric code that
     * doInBackground returns.
     */
    public class ChallengeStatusTask extends AsyncTask<Void, Void, Integer> {
        public String status;
        public String myScore = "0";
        public String playerScore = "0";

        @Override
        public Integer doInBackground(Void... unused) {
            // The local int shadows the status field. The int is the code passed to onPostExecute,
            // while this.status keeps the server text used for the "pending" test and the
            // end-screen extra.
            int status = 0; // 0 : none, 1 : pending, 2 : pending opponent, 3 : completed
            try {
                String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                String endpoint = "getChallengeStatus";
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("games", "true"));
                parameters.add(new CAServerParameter("helloCode", helloCode));
                parameters.add(new CAServerParameter("id", challengeId));

                parameters.add(new CAServerParameter("is_max_coin_user", maxCoinUser));

                parameters.add(new CAServerParameter("gameType", gameType2));
                parameters.add(new CAServerParameter("powerUpsTickets", powerUpsTickets + ""));
                parameters.add(new CAServerParameter("powerUpsData", powerUpsData));
                String data = CAServerInterface.callPHPActionSync(getApplicationContext(), endpoint, parameters);

                JSONObject object = new JSONObject(data);
                if (object.has("success")) {
                    JSONObject objectSuccess = object.optJSONObject("success");
                    this.status = objectSuccess.optString("status");
                    // Every success reply becomes the game payload, whatever its status, before
                    // the status is examined.
                    mainJson = objectSuccess.toString();

                    // "pending" and "pending_sender" both map to code 1 and take the opponent from
                    // the nested player object. Only "pending" later marks the game as
                    // single-player.
                    if ("pending".equalsIgnoreCase(this.status) || "pending_sender".equalsIgnoreCase(this.status)) {
                        id = objectSuccess.optString("id");
                        contentId = objectSuccess.optString("content_id");
                        createdAt = objectSuccess.optString("createdAt");

                        JSONObject playerJson = objectSuccess.optJSONObject("player");
                        playerName = playerJson.optString("name");
                        playerImage = playerJson.optString("image");
                        opponentRank = playerJson.optString("rank");
                        city = playerJson.optString("location");
                        // If the reply has no helloCode, the code passed in the intent is kept.
                        toHelloCode = objectSuccess.optString("helloCode", toHelloCode);
                        status = 1;
                    } else if ("pending_opponent".equalsIgnoreCase(this.status)) {
                        myScore = objectSuccess.optString("my_score");
                        playerName = objectSuccess.optString("opponent_name");
                        city = objectSuccess.optString("opponent_location");
                        opponentRank = objectSuccess.optString("opponent_rank");
                        playerImage = objectSuccess.optString("opponent_image");
                        toHelloCode = objectSuccess.optString("opponent_helloCode", "");
                        createdAt = objectSuccess.optString("createdAt");
                        status = 2;
                    } else if ("completed".equalsIgnoreCase(this.status)) {
                        myScore = objectSuccess.optString("my_score");
                        playerScore = objectSuccess.optString("opponent_score");
                        playerName = objectSuccess.optString("opponent_name");
                        city = objectSuccess.optString("opponent_location");
                        opponentRank = objectSuccess.optString("opponent_rank");
                        playerImage = objectSuccess.optString("opponent_image");
                        toHelloCode = objectSuccess.optString("opponent_helloCode", "");
                        createdAt = objectSuccess.optString("createdAt");
                        status = 3;
                    }

                    if (CAUtility.isValidString(playerName)) {
                        String[] players = playerName.split(" ");
                        if (players != null && players.length > 0) {
                            playerName = players[0];
                        }
                        playerName = CAUtility.toCamelCase(playerName);
                    }


                    // Same sound-pack check as the other requests. It runs for every success
                    // reply, including those that lead to the end screen.
                    String downloadUrl = Defaults.RESOURCES_BASE_PATH + "English-App/MultiPlayerGame/game_sound.zip";
                    String downloadFileName = getFilesDir() + "/MultiPlayerGame/game_sound.zip";

                    // Download and unzip the game sounds if they are missing
                    String alertLat = soundDir + "counter_quiz_spelling" + ".mp3";
                    if (!new File(downloadFileName).exists() || !new File(alertLat).exists()) {
                        boolean isSuccess = CAUtility.downloadFileFromServer(downloadUrl, downloadFileName);
                        if (isSuccess) {
                            String destFolder = getFilesDir() + "/MultiPlayerGame/";

                            FileUnzipper unzipper = new FileUnzipper(downloadFileName, destFolder, false);
                            unzipper.unzipFile();

                            try {
                                CAUtility.event(MultiPlayerInitiateActivity.this, "ContentDownloaded", null);
                                CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "ContentDownloaded", "ContentDownloaded");
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        }


                    }
                }

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // 0 also covers error replies and exceptions, which onPostExecute treats as "nothing
            // to show".
            return status;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Any non-zero code first fills the friend panel and marks it "Connected", then
            // branches on the code.
            if (result != 0) {
                //Change UI
                ((TextView) findViewById(R.id.friendStatus)).setText("Connected");
                if (CAUtility.isValidString(opponentRank)) {
                    findViewById(R.id.friendRank).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.friendRank)).setText(opponentRank);
                } else {
                    findViewById(R.id.friendRank).setVisibility(View.GONE);
                }

                if (CAUtility.isValidString(city) && city.length() > 2) {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.friendLocation)).setText(city);
                } else {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                }
                ((TextView) findViewById(R.id.friendName)).setText(playerName);
                findViewById(R.id.friendName).setVisibility(View.VISIBLE);

                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }
                Glide.with(MultiPlayerInitiateActivity.this)
                        .load(playerImage)
                        .apply(RequestOptions.circleCropTransform())
                        .into((ImageView) findViewById(R.id.friendImageLogo));

                // A pending challenge is played now: panels slide in, and the game starts after 3
                // s.
                if (result == 1) {
                    if ("pending".equalsIgnoreCase(this.status)) {
                        singlePlayer2 = true;
                    }

                    slideInPanels();
                    launchGameAfter(3000);

                } else if (result == 2 || result == 3) {
                    Intent intent = new Intent(MultiPlayerInitiateActivity.this, MultiPlayerEndActivity.class);
                    intent.putExtra("myName", myName);
                    intent.putExtra("playerName", playerName);
                    intent.putExtra("playerImage", playerImage);
                    // Scores are parsed as whole numbers. An empty score sends 0 under the same
                    // key.
                    if (CAUtility.isValidString(myScore)) {
                        intent.putExtra("myCoins", Long.parseLong(myScore));
                    } else {
                        intent.putExtra("myCoins", 0);
                    }
                    if (CAUtility.isValidString(playerScore)) {
                        intent.putExtra("playerCoins", Long.parseLong(playerScore));
                    } else {
                        intent.putExtra("playerCoins", 0);
                    }
                    intent.putExtra("gameType", gameType2);
                    intent.putExtra("status", status);
                    intent.putExtra("isFriendChallenge", isFriendChallenge);
                    intent.putExtra("toHelloCode", toHelloCode);
                    intent.putExtra("challengeId", challengeId);
                    intent.putExtra("challengeTime", formatChallengeTime());
                    // The shared-element transition pairs the two avatar views and is used only
                    // when myLayout is visible. Otherwise a plain slide transition is used.
                    if (CAUtility.isLollipop() && findViewById(R.id.myLayout).getVisibility() == View.VISIBLE) {
                        Pair<View, String> pairAvatarTransition = Pair.create(findViewById(R.id.myImageLogo), "myImage");
                        Pair<View, String> pairAvatarTransition2 = Pair.create(findViewById(R.id.friendImageLogo), "playerImage");
                        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(MultiPlayerInitiateActivity.this,
                                pairAvatarTransition,
                                pairAvatarTransition2);
                        startActivityForResult(intent, 1, transitionActivityOptions.toBundle());
                    } else {
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    // This screen is finished right away, unlike launchGameAfter, which waits 3 s
                    // before finishing.
                    finish();
                }
            } else {
                // No usable status: back is enabled again and the screen stays on the pulsing
                // circle.
                backEnabled = true;
            }
        }
    }

    /**
     * Places avatars on mapBG one at a time. Each avatar's fade-in end calls this method again
     * with the next index, so the chain stops after the last of the nine positions and restarts
     * when scrollMapBackground resets the index.
     */
    public final void addPlayerAvatar() {
        if (avatarIndex >= avatarPositions.length) {
            return;
        }

        float positions[] = avatarPositions[avatarIndex];
        float x = positions[0] * screenWidth;
        float y = positions[1] * screenHeight;

        // Inflated against mapBG only to get matching layout params. The view is added after the
        // animation is set up.
        View view = LayoutInflater.from((mapBG.getContext())).inflate(R.layout.location_with_avatar, mapBG, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
        ImageView pegView = (ImageView) view.findViewById(R.id.location_peg);
        if ("spellathon".equalsIgnoreCase(gameType2)) {
            pegView.setColorFilter(ContextCompat.getColor(this, R.color.ca_yellow_new_20_alpha));
        }
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.locationLayout);

        // Any of the nine images may repeat, since each pick is independent.
        int drawableId = new Random().nextInt(avatarDrawables.length);

        // Glide cannot start a load for a destroyed activity, and returning here also ends the
        // avatar chain.
        if (CAUtility.isActivityDestroyed(this)) {
            return;
        }
        // Loaded without disk or memory caching, cropped to a circle.
        Glide.with(this)
                .load(avatarDrawables[drawableId])
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);

        // The fractional position becomes pixel margins. The cast requires locationLayout's params
        // to be RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        layout.setLayoutParams(params);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                // Advancing on animation end spaces the avatars by one fade-in each, so they
                // appear in sequence instead of all at once.
                avatarIndex++;
                addPlayerAvatar();
            }
        });
        layout.startAnimation(anim);

        mapBG.addView(view);
    }

    /**
     * Moves the map layer leftwards for ever. The first pass moves it from 0 to -screenWidth in 5
     * s, and each later pass from +screenWidth to -screenWidth in 10 s. On a 1080-pixel-wide
     * screen both passes run at 216 pixels per second.
     */
    public final void scrollMapBackground() {
        if (!mapScrolled) {
            TranslateAnimation anim = new TranslateAnimation(0, -screenWidth, 0, 0);
            anim.setDuration(1000 * 5);
            anim.setInterpolator(new LinearInterpolator());
            mapBG.startAnimation(anim);
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag switches the recursive call to the full sweep, and clearAnimation
                    // stops the finished animation's state from lingering on the view.
                    mapScrolled = true;
                    mapBG.clearAnimation();
                    scrollMapBackground();
                }
            });
        } else {
            // Before each full sweep, every child but the first is removed. The first child is
            // kept as the map itself. The avatar chain then restarts from index 0 so the sweep
            // carries a new set.
            avatarIndex = 0;
            for (int i = mapBG.getChildCount() - 1; i >= 1; i--) {
                mapBG.removeViewAt(i);
            }
            TranslateAnimation anim = new TranslateAnimation(screenWidth, -screenWidth, 0, 0);
            anim.setDuration(1000 * 10);
            anim.setInterpolator(new LinearInterpolator());
            mapBG.startAnimation(anim);
            addPlayerAvatar();
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mapBG.clearAnimation();
                    scrollMapBackground();
                }
            });
        }
    }

    /**
     * Moves the second map layer across the full width every 10 s for ever, at the same speed as
     * the main layer's full sweep. At each sweep end it restarts the sweep, drops every child but
     * the first, and begins a new friend-avatar chain.
     */
    public final void animateMapBG2() {
        mapBG2.setVisibility(View.VISIBLE);
        TranslateAnimation anim = new TranslateAnimation(screenWidth, -screenWidth, 0, 0);
        anim.setDuration(1000 * 10);
        anim.setInterpolator(new LinearInterpolator());
        mapBG2.startAnimation(anim);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mapBG2.clearAnimation();
                mapBG2.setVisibility(View.VISIBLE);

                animateMapBG2();
                // The index is reset after the new sweep has started, so the new avatars ride the
                // new sweep.
                friendAvatarIndex = 0;
                for (int i = mapBG2.getChildCount() - 1; i >= 1; i--) {
                    mapBG2.removeViewAt(i);
                }
                addFriendAvatar();
            }
        });
    }

    /**
     * Same chain as addPlayerAvatar, but using friendPositions and adding to mapBG2. The view is
     * still inflated against mapBG; both are RelativeLayouts, so the params fit either.
     */
    public final void addFriendAvatar() {
        if (friendAvatarIndex >= friendPositions.length) {
            return;
        }

        float positions[] = friendPositions[friendAvatarIndex];
        float x = positions[0] * screenWidth;
        float y = positions[1] * screenHeight;

        View view = LayoutInflater.from((mapBG.getContext())).inflate(R.layout.location_with_avatar, mapBG, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
        ImageView pegView = (ImageView) view.findViewById(R.id.location_peg);
        if ("spellathon".equalsIgnoreCase(gameType2)) {
            pegView.setColorFilter(ContextCompat.getColor(this, R.color.ca_yellow_new_20_alpha));
        }
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.locationLayout);

        // Picks index 0 to 5, so only the first six avatar images appear on this layer.
        int drawableId = new Random().nextInt(6);

        if (CAUtility.isActivityDestroyed(this)) {
            return;
        }
        Glide.with(this)
                .load(avatarDrawables[drawableId])
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        layout.setLayoutParams(params);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                // Each fade-in end advances to the next of the five positions. The chain ends at
                // the fifth until animateMapBG2 resets it.
                friendAvatarIndex++;
                addFriendAvatar();
            }
        });
        layout.startAnimation(anim);

        mapBG2.addView(view);
    }

    /**
     * Slides the player panel in from the left edge and the opponent panel from the right, both
     * ending at their layout position in 200 ms. The views become visible in the same step the
     * animation starts.
     */
    public final void slideInPanels() {
        LinearLayout myLayout = (LinearLayout) findViewById(R.id.myLayout);
        LinearLayout friendLayout = (LinearLayout) findViewById(R.id.friendLayout);
        Animation animLeft = new TranslateAnim((int) -screenWidth, 0, 0, 0);
        animLeft.setDuration(200);
        myLayout.startAnimation(animLeft);
        myLayout.setVisibility(View.VISIBLE);

        Animation animRight = new TranslateAnim((int) screenWidth, 0, 0, 0);
        animRight.setDuration(200);
        friendLayout.startAnimation(animRight);
        friendLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches from the map to the connection view and plays a chained intro: the center circle
     * grows for 300 ms, the line stretches for 300 ms, then both panels slide in for 200 ms while
     * the circle pulses and the connection sound plays. Two gradients cross-fade meanwhile.
     */
    public final void showConnectingAnimation() {
        try {
            // Lowers the map sound to 20 percent. On paths without a map sound the call throws and
            // is caught, so the animation still runs.
            mapSound.setVolume(0.2f, 0.2f);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        connectionLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);


        final View line1 = findViewById(com.razorpay.R.id.line1);
        final RelativeLayout centerCircleContainer = (RelativeLayout) findViewById(R.id.centerCircleContianer);
        final RelativeLayout centerCircle = (RelativeLayout) findViewById(R.id.centerCircle);
        final LinearLayout myLayout = (LinearLayout) findViewById(R.id.myLayout);
        final LinearLayout friendLayout = (LinearLayout) findViewById(R.id.friendLayout);
        final View gradient1 = findViewById(R.id.gradient1);
        final View gradient2 = findViewById(R.id.gradient2);

        // Scales from nothing to full size about the view's center. Each stage's end listener
        // starts the next stage, so the panels begin sliding about 600 ms after this call.
        Animation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Second stage: the line grows horizontally only, with its height kept at full
                // scale.
                Animation anim = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                anim.setDuration(300);
                anim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Show left and right layout
                        Animation anim = new TranslateAnim((int) -screenWidth, 0, 0, 0);
                        anim.setDuration(200);
                        myLayout.startAnimation(anim);
                        myLayout.setVisibility(View.VISIBLE);

                        anim = new TranslateAnim((int) screenWidth, 0, 0, 0);
                        anim.setDuration(200);
                        friendLayout.startAnimation(anim);
                        friendLayout.setVisibility(View.VISIBLE);

                        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                        centerCircle.startAnimation(anim2);
                        // The sound comes from the unzipped pack and stays silent if the pack is
                        // missing.
                        playConnectionSound(soundDir + "connection.mp3");
                    }
                });
                line1.startAnimation(anim);
                line1.setVisibility(View.VISIBLE);
            }
        });
        centerCircleContainer.startAnimation(anim);
        centerCircleContainer.setVisibility(View.VISIBLE);
        // The two gradients fade in opposite directions over 1 s and reverse for ever, so one
        // brightens while the other dims.
        anim = new AlphaAnimation(0, 1);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        gradient1.startAnimation(anim);
        anim = new AlphaAnimation(1, 0);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        gradient2.startAnimation(anim);

        // The close button goes through onBackPressed, so it does nothing while backEnabled is
        // false.
        findViewById(R.id.closeLoading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Plain random matches start the game on their own
        if (!isFriendChallenge && !CAUtility.isValidString(challengeId) && !isRandomOpponent) {
            // The 3 s delay counts from the start of this animation, so the game starts about 2.4
            // s after the panels finish sliding in.
            launchGameAfter(3000);
        }
    }

    /**
     * After the given delay, stops all sounds and starts the game screen with every shared field
     * it needs, then finishes this screen 3 s later. The delay is in milliseconds. The screen is
     * not finished at once, so the avatar transition has a source to animate from.
     */
    public final void launchGameAfter(long after) {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stop sounds
                stopMediaPlayers();
                // Sounds are stopped even when the activity is already gone, so no player outlives
                // the screen.
                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }

                Intent intent = new Intent(MultiPlayerInitiateActivity.this, MultiPlayerActivity.class);
                intent.putExtra("myName", myName);
                intent.putExtra("playerName", playerName);
                intent.putExtra("playerImage", playerImage);
                intent.putExtra("mainJson", mainJson);
                intent.putExtra("id", id);
                intent.putExtra("contentId", contentId);
                intent.putExtra("toHelloCode", toHelloCode);

                intent.putExtra("isRandom", isRandom);
                intent.putExtra("isTournament", isTournament);
                intent.putExtra("tournamentId", tournamentId);
                intent.putExtra("powerUpsData", powerUpsData);
                intent.putExtra("isHomework", isHomework);

                // Friend challenges always send status "pending_opponent", plus the challenge id
                // when one exists. Other games send wonTicket instead.
                if (isFriendChallenge) {
                    intent.putExtra("status", "pending_opponent");
                    if (CAUtility.isValidString(challengeId)) {
                        intent.putExtra("challengeId", challengeId);
                    }

                    // Moves the opponent to the front of a stored recent list on a separate
                    // thread. With a list of A, B, C and opponent B, the list becomes B, A, C. A
                    // read failure starts a new empty list.
                    if (CAUtility.isValidString(toHelloCode)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<String> recentList = null;
                                try {
                                    recentList = (ArrayList<String>) CAUtility.getObject(MultiPlayerInitiateActivity.this, "gameRecentList");
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }

                                if (recentList == null) {
                                    recentList = new ArrayList<>();
                                }
                                //Remove an item if it is already there, add it to first index
                                if (recentList.contains(toHelloCode)) {
                                    recentList.remove(toHelloCode);
                                }
                                if (recentList.size() >= 1) {
                                    recentList.add(0, toHelloCode);
                                } else {
                                    recentList.add(toHelloCode);
                                }

                                // Keeps only the 20 most recent codes. A 21st entry, the oldest at
                                // the end, is dropped.
                                if (recentList.size() > 20) {
                                    ArrayList<String> latestScoreList = new ArrayList<>();
                                    for (int i = 0; i < 20; i++) {
                                        latestScoreList.add(recentList.get(i));
                                    }
                                    recentList = latestScoreList;
                                }

                                CAUtility.saveObject(getApplicationContext(), recentList, "gameRecentList");
                            }
                        }).start();
                    }

                } else {
                    intent.putExtra("wonTicket", wonTicket);
                }
                intent.putExtra("isSinglePlayer", singlePlayer2);
                intent.putExtra("gameType", gameType2);
                intent.putExtra("isFriendChallenge", isFriendChallenge);

                // On Lollipop and later, both avatar views are shared with the game screen under
                // "myImage" and "playerImage". Earlier versions get a plain slide transition.
                if (CAUtility.isLollipop()) {
                    Pair<View, String> pairAvatarTransition = Pair.create(findViewById(R.id.myImageLogo), "myImage");
                    Pair<View, String> pairAvatarTransition2 = Pair.create(findViewById(R.id.friendImageLogo), "playerImage");
                    ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(MultiPlayerInitiateActivity.this,
                            pairAvatarTransition,
                            pairAvatarTransition2);
                    startActivityForResult(intent, 1, transitionActivityOptions.toBundle());
                } else {
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                // Finishing waits 3 s so the shared-element transition can complete first.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                            return;
                        }
                        finish();
                    }
                }, 3000);
            }
        }, after);
    }

    /**
     * Builds the user's own 50 dp circle avatar on the calling thread and posts it to myImageLogo
     * on the UI thread. It must run off the main thread because every branch blocks on a Glide
     * get(). Exceptions from a custom or linked image load reach the caller, which only logs them.
     */
    public final void loadMyAvatar() throws Exception {
        Context context = getApplicationContext();
        // The helper returns the image link, a placeholder drawable id and a custom-image flag,
        // read here by position and cast.
        Object[] imageData = CAUtility.getUserImageLink(context, (int) (density * 50), (int) (density * 50));
        String userImage = (String) imageData[0];
        int defaultPlaceHolder = (Integer) imageData[1];
        boolean isCustomImage = (Boolean) imageData[2];
        Bitmap bitmap;
        if (CAUtility.isValidString(userImage)) {
            // A custom image may be served from Glide's caches, while a non-custom link is loaded
            // with both caches skipped.
            if (isCustomImage) {
                if (CAUtility.isActivityDestroyed(this)) {
                    return;
                }

                bitmap = Glide.with(this)
                        .asBitmap()
                        .load(userImage)
                        .apply(RequestOptions.circleCropTransform())
                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                        .submit((int) (density * 50), (int) (density * 50))
                        .get();

            } else {
                if (CAUtility.isActivityDestroyed(this)) {
                    return;
                }

                bitmap = Glide.with(this)
                        .asBitmap()
                        .load(userImage)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                        .apply(RequestOptions.circleCropTransform())
                        .submit((int) (density * 50), (int) (density * 50))
                        .get();
            }
        } else {
            // With no image link, a FROM_AVATARS value of "avataar_profile", which is also the
            // default, opens the avatar picker and leaves the bitmap null. The UI then shows the
            // generic person drawable.
            String fromAvatars = "avataar_profile";
            try {
                // If the stored value is not a string, the ClassCastException is ignored and the
                // default is kept, which leads to the picker branch.
                fromAvatars = Preferences.get(this, "FROM_AVATARS", "avataar_profile");
            } catch (ClassCastException e) {
            }
            if ("avataar_profile".equalsIgnoreCase(fromAvatars)) {
                Intent avatarsIntent = new Intent(this, AvatarsScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("from", "main");
                avatarsIntent.putExtras(bundle);
                startActivity(avatarsIntent);

                bitmap = null;
            } else {
                if (CAUtility.isActivityDestroyed(this)) {
                    return;
                }

                // Otherwise a stored special-avatar record decides the image. Its imagePath is
                // used while HomeworkUtility reports its start and end dates as not expired, and
                // the default placeholder drawable is used in all other cases.
                String jsonDetails = Preferences.get(getApplicationContext(), "USER_SPECIAL_AVATAR_DETAILS", "{}");
                try {
                    JSONObject jsonObject = new JSONObject(jsonDetails);
                    String imagePath = jsonObject.optString("imagePath");
                    String startDateVal = jsonObject.optString("startDateVal");
                    String endDateVal = jsonObject.optString("endDateVal");
                    jsonObject.optString("id");

                    if (!TextUtils.isEmpty(imagePath)) {
                        if (!HomeworkUtility.checkIfBannerExpired(startDateVal, endDateVal)) {
                            if (CAUtility.isActivityDestroyed(this)) {
                                return;
                            }
                            bitmap = Glide.with(this)
                                    .asBitmap()
                                    .load(imagePath)
                                    .apply(RequestOptions.placeholderOf(defaultPlaceHolder))
                                    .apply(RequestOptions.circleCropTransform())
                                    .submit((int) (density * 50), (int) (density * 50))
                                    .get();
                        } else {
                            if (CAUtility.isActivityDestroyed(this)) {
                                return;
                            }
                            bitmap = Glide.with(this)
                                    .asBitmap().load(defaultPlaceHolder)
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.placeholderOf(R.drawable.person))
                                    .apply(RequestOptions.circleCropTransform())
                                    .submit((int) (density * 50), (int) (density * 50))
                                    .get();
                        }
                    } else {
                        if (CAUtility.isActivityDestroyed(this)) {
                            return;
                        }
                        bitmap = Glide.with(this)
                                .asBitmap().load(defaultPlaceHolder)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.placeholderOf(R.drawable.person))
                                .apply(RequestOptions.circleCropTransform())
                                .submit((int) (density * 50), (int) (density * 50))
                                .get();
                    }
                } catch (Exception e) {
                    // Any failure in the special-avatar branch, including bad JSON or a failed
                    // load, falls back to the person drawable.
                    bitmap = null;
                }
            }
        }
        // Copied into a final local so that the anonymous Runnable can read it.
        final Bitmap avatarBitmap = bitmap;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarBitmap != null) {
                    ((ImageView) findViewById(R.id.myImageLogo)).setImageBitmap(avatarBitmap);
                } else {
                    ((ImageView) findViewById(R.id.myImageLogo)).setImageResource(R.drawable.person);
                }
            }
        });
    }

    /**
     * Shows the connection view with only the center-circle intro: the container grows for 300 ms,
     * the line stretches for 300 ms, then the circle pulses. Unlike showConnectingAnimation, it
     * shows no panels and plays no sound or gradients, and it never launches the game.
     */
    public final void animateCenterCircle() {
        mapLayout.setVisibility(View.GONE);
        connectionLayout.setVisibility(View.VISIBLE);
        final View line1 = findViewById(com.razorpay.R.id.line1);
        final RelativeLayout centerCircleContainer = (RelativeLayout) findViewById(R.id.centerCircleContianer);
        final RelativeLayout centerCircle = (RelativeLayout) findViewById(R.id.centerCircle);

        Animation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                anim.setDuration(300);
                anim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                        centerCircle.startAnimation(anim2);
                    }
                });
                line1.startAnimation(anim);
                line1.setVisibility(View.VISIBLE);
            }
        });
        centerCircleContainer.startAnimation(anim);
        centerCircleContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the opponent request 4 s after the map path begins, so the map animation plays for a
     * while before the opponent appears.
     */
    public final void schedulePendingRequest() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new FetchOpponentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 4000);
    }

    /**
     * Returns a label for when the challenge was created: a clock time if it falls after the start
     * of today and before the start of tomorrow, "yesterday" for the day before, otherwise a
     * day/month/two-digit-year date. A createdAt of 14:05 today gives "14:05" with the 24-hour
     * setting, or "02:05 PM" without it.
     */
    public final String formatChallengeTime() {
        Locale prevLocale = Locale.getDefault();
        try {
            long challengeTime = 0;
            if (CAUtility.isValidString(createdAt)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // createdAt is read as GMT. An empty or unparseable value leaves challengeTime
                    // at 0, and the current time is used instead.
                    Date date = format.parse(createdAt);
                    if (date != null) {
                        challengeTime = date.getTime();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            if (challengeTime == 0) {
                challengeTime = Calendar.getInstance().getTime().getTime();
            }

            // The default locale is switched to US only while the calendars are built. The finally
            // block restores the previous locale, even when this method returns from inside the
            // try.
            Locale.setDefault(Locale.US);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(challengeTime);
            Calendar c1 = Calendar.getInstance();
            // Clearing the hour, minute and second fields moves c1 to the start of today and c2 to
            // the start of tomorrow, the bounds of the "today" range.
            c1.set(Calendar.HOUR, 00);
            c1.set(Calendar.SECOND, 00);
            c1.set(Calendar.MINUTE, 00);
            c1.set(Calendar.HOUR_OF_DAY, 00);
            Calendar c2 = Calendar.getInstance();
            c2.add(Calendar.DAY_OF_MONTH, 1);
            c2.set(Calendar.HOUR, 00);
            c2.set(Calendar.SECOND, 00);
            c2.set(Calendar.MINUTE, 00);
            c2.set(Calendar.HOUR_OF_DAY, 00);
            if (cal.after(c1) && cal.before(c2)) {
                SimpleDateFormat output = null;
                if (android.text.format.DateFormat.is24HourFormat(getApplicationContext())) {
                    output = new SimpleDateFormat("HH:mm", Locale.US);
                } else {
                    output = new SimpleDateFormat("hh:mm a", Locale.US);
                }
                return (output.format(new Date(cal.getTimeInMillis())));
            } else {
                // c3 is the start of yesterday. A time between c3 and c1 is shown as the word
                // "yesterday".
                Calendar c3 = Calendar.getInstance();
                c3.add(Calendar.DAY_OF_MONTH, -1);
                c3.set(Calendar.HOUR, 00);
                c3.set(Calendar.SECOND, 00);
                c3.set(Calendar.MINUTE, 00);
                c3.set(Calendar.HOUR_OF_DAY, 00);
                if (cal.after(c3) && cal.before(c1)) {
                    return ("yesterday");
                } else {
                    SimpleDateFormat output = new SimpleDateFormat("dd/MM/yy");

                    return (output.format(new Date(cal.getTimeInMillis())));
                }
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } finally {
            Locale.setDefault(prevLocale);
        }

        // Reached only when an exception escapes the steps above, so the end screen then receives
        // an empty label.
        return "";
    }

}
