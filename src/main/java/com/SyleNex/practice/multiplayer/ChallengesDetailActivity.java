/*
 * Runs one multiplayer game screen, themed by a game type read from the launch intent, from which
 * the user starts a friend, random or tournament match and shares invite links. onCreate finds the
 * views, attaches listeners, creates the helpers for followers, opponents, leaderboard, tournament
 * and ticket buying, starts building the invite link on a background thread, and shows the cached
 * rank and points. Every onStart fetches ticket data and user game info again. setTicketValue and
 * getPrices receive the ticket balance and prices, which decide whether a match may start or the
 * purchase layout opens. The shared state is the ticket trio wonTicket, entryTicket and
 * availableTickets, where -1 means not loaded yet, plus the invite link strings that
 * buildShareMessage reads. A location permission chain, started from the leaderboard popup, runs
 * coarse, then fine, then the settings check.
 */
package com.SyleNex.practice.multiplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.helloenglish.b2b.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tile, share button and overlay it registers, and takes the
 * Google API client callbacks, of which only onConnected changes any state.
 */
public class ChallengesDetailActivity extends CAActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks{
    public LeaderBoard leaderBoard;

    public ImageView challengeImage;
    public CardView friendlyMatchTile, randomMatchTile, tournamentMatchTile;
    public RelativeLayout extraScrimLayout;
    public RelativeLayout rootLayout;
    public TextView tile1Title, tile1Description, tile2Title, tile2Description;
    public String userFirstName;
    /**
     * The short invite link. It is written from the Firebase completion callback, so it stays null
     * until that task succeeds. buildShareMessage uses it first when it is set.
     */
    public String shareLink;
    public String shareText;
    /**
     * The long invite link, built synchronously in createDynamicInviteLink. buildShareMessage
     * falls back to it when no short link has arrived.
     */
    private String inviteLongLink;
    public FollowerList followerList;
    public FindOpponent findOpponent;
    public LinearLayout opponentBottomLayout, ticketLayout;

    /**
     * Kept when the launch intent has no gameType extra. It selects the theme, the price entry,
     * the share label and the game type sent to the server.
     */
    public String gameType = "quizathon";

    public boolean isLeaderBoard;

    public TextView ticketCount;

    /**
     * Request codes that route permission results in onRequestPermissionsResult: the coarse
     * request comes first, then the fine one.
     */
    public static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 19882;
    public static final int REQUEST_CODE_ASK_FINE_LOCATION_PERMISSIONS = 19883;
    /**
     * Game info keyed by game type. updateRankAndPoints parses it from preferences and
     * UserGameInfoTask writes fresh server data into it.
     */
    public JSONObject userGameInfo;
    /**
     * -1 means the value has not arrived. While wonTicket is -1, match starts only show the
     * progress bar. While availableTickets is -1, any entry cost counts as unaffordable; for
     * example entry 1 is greater than -1.
     */
    public int wonTicket = -1, entryTicket = -1, availableTickets = -1;
    public TournamentGame tournamentGame;
    public BuyGameTicket buyGameTicket;
    /**
     * Only onConnected sets this to true, and nothing in this class sets it back.
     */
    public boolean isConnected = false;
    public TournamentLeaderboard tournamentLeaderboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_challenges_detail);

        challengeImage = (ImageView) findViewById(R.id.challengeImage);
        friendlyMatchTile = (CardView) findViewById(R.id.friendlyMatchTile);
        randomMatchTile = (CardView) findViewById(R.id.randomMatchTile);
        tournamentMatchTile = (CardView) findViewById(R.id.tournamentMatchTile);
        extraScrimLayout = (RelativeLayout) findViewById(R.id.extraScrimRL);
        rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        tile2Title = (TextView) findViewById(R.id.tile2Title);
        tile1Title = (TextView) findViewById(R.id.tile1Title);
        tile1Description = (TextView) findViewById(R.id.tile1Description);
        tile2Description = (TextView) findViewById(R.id.tile2Description);
        opponentBottomLayout = (LinearLayout) findViewById(R.id.opponentBottomLayout);

        ticketLayout = (LinearLayout) findViewById(R.id.ticketLayout);
        ticketCount = (TextView) findViewById(R.id.ticketCount);

        // Extras are read only when gameType is present. Without it the default type stays,
        // isLeaderBoard stays false and no tile background is applied. A type matching neither
        // name keeps its value but also gets no background.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("gameType")){
            gameType = bundle.getString("gameType");
            isLeaderBoard = bundle.getBoolean("isLeaderBoard");

            // Each known type pairs a header image with a page background. Spellathon also shows
            // the extra scrim layer and quizathon hides it.
            if("quizathon".equalsIgnoreCase(gameType)){
                setTileBackgrounds("quizathon_bg", "gradient_blue_quiz");
                extraScrimLayout.setVisibility(View.GONE);
            }else if("spellathon".equalsIgnoreCase(gameType)){
                setTileBackgrounds("spellathon_bg", "gradient_purple_spell");
                extraScrimLayout.setVisibility(View.VISIBLE);
            }
        }

        friendlyMatchTile.setOnClickListener(this);
        randomMatchTile.setOnClickListener(this);
        tournamentMatchTile.setOnClickListener(this);

        // The display name is the first space-separated word of the camel-cased stored first name;
        // a cased value of "Ana Maria" ends as "Ana". An empty or invalid stored name becomes
        // "UnKnown". The userFirstName assigned just below is replaced further down by the
        // single-word form.
        String firstName = Preferences.get(this, "USER_FIRSTNAME", "");
        if(!CAUtility.isValidString(firstName))
            firstName = "";
        else
            firstName = CAUtility.toCamelCase(firstName);
        userFirstName = firstName;
        if(CAUtility.isValidString(firstName)) {
            String[] nameArray = firstName.split(" ");
            if(nameArray != null && nameArray.length > 0){
                firstName = nameArray[0];
            }
        }

        if("".equalsIgnoreCase(firstName)) {
            firstName = "UnKnown";
        }

        userFirstName = CAUtility.toCamelCase(firstName);
        // Quizathon recolors most headings, tiles, icons and labels with the blue challenge colors
        // and sets the back icon and bottom bar to a parsed color. Any other type only sets four
        // headings to the default challenge text color.
        if("quizathon".equalsIgnoreCase(gameType)){
            ImageView imageView = (ImageView) ((RelativeLayout)findViewById(R.id.backIcon)).getChildAt(0);
            imageView.setColorFilter(Color.parseColor("#3eebe5"));
            tile1Title.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            tile2Title.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            tile1Description.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            tile2Description.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.tile3Title)).setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.tile3Description)).setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.inviteText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.whatsappText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.smsText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.emailText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.messengerText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.pointText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.rankText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.randomText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.suggestedText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));

            findViewById(R.id.opponentLayoutInner).setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            findViewById(R.id.followerLayoutInner).setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            friendlyMatchTile.setCardBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            randomMatchTile.setCardBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            tournamentMatchTile.setCardBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((ImageView)findViewById(R.id.pointImage)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((ImageView)findViewById(R.id.leaderBoardOpen)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_color));
            opponentBottomLayout.setBackgroundColor(Color.parseColor("#3eebe5"));
            ((ImageView)findViewById(R.id.closeFollower)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((ImageView)findViewById(R.id.closeOpponent)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((ImageView)findViewById(R.id.addIcon)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.addTicketLayout).setBackgroundResource(R.drawable.button_add_theme1);
            ticketCount.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.text1)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(com.razorpay.R.id.text2)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.text3)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.text4)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.seeAllFriends)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
        }else {
            ((TextView)findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((TextView)findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((TextView)findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((TextView)findViewById(R.id.seeAllFriends)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
        }

        // onClick tells these views apart by calling findViewById again and comparing the result
        // with the clicked view, so the ids here must match the branches there.
        findViewById(R.id.whatsapp).setOnClickListener(this);
        findViewById(R.id.messenger).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.sms).setOnClickListener(this);
        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.opponentLayout).setOnClickListener(this);
        findViewById(R.id.opponentLayoutInner).setOnClickListener(this);
        findViewById(R.id.followerLayout).setOnClickListener(this);
        findViewById(R.id.followerLayoutInner).setOnClickListener(this);
        findViewById(R.id.closeFollower).setOnClickListener(this);
        findViewById(R.id.closeOpponent).setOnClickListener(this);
        findViewById(R.id.seeAllFriends).setOnClickListener(this);
        opponentBottomLayout.setOnClickListener(this);

        // The follower list title row is hidden on this screen.
        findViewById(R.id.followerTitleLayout).setVisibility(View.GONE);

        // The flags and the game type are set on the follower list before loadFriendList is
        // called.
        followerList = new FollowerList(this);
        followerList.isWhatsApp = true;
        followerList.gameType = gameType;
        followerList.isTextColorChange = true;
        followerList.loadFriendList();

        // The opponent suggestions load with "0" as the argument, and callFrom names this screen
        // as the caller.
        findOpponent = new FindOpponent(this, gameType);
        findOpponent.callFrom = "challengeDetails";
        findOpponent.loadFriendList("0");

        // The condensed sans-serif face goes to every TextView under the root. The random-match
        // and see-all labels then get the bold face.
        Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface font1 = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.rootView), font);
        ((TextView) findViewById(R.id.randomText)).setTypeface(font1);
        ((TextView) findViewById(R.id.seeAllFriends)).setTypeface(font1);

        // The link is built off the main thread. The short link still arrives later through the
        // task listener, so shareLink can be null when a share button is pressed.
        new Thread(new Runnable() {
            public void run() {
                //background process
                createDynamicInviteLink();
            }
        }).start();

        // Shows rank and points from the cached preference before the fetch started in onStart
        // completes. It also initializes userGameInfo, which UserGameInfoTask writes into.
        updateRankAndPoints();

        // The leaderboard list is always requested. The panel opens at once only when the intent
        // asked for it.
        leaderBoard = new LeaderBoard(this, (LinearLayout)findViewById(R.id.mainLayoutOuter), gameType);
        leaderBoard.getLeaderBoardList();
        if(isLeaderBoard) {
            leaderBoard.openLeaderBoard();
        }

        tournamentGame = new TournamentGame(this, gameType);
        CAAnalyticsUtility.sendScreenName(this, "ChallengeDetailActivity_" + gameType);

        buyGameTicket = new BuyGameTicket(this, gameType);

        // Paired with the unregister in onDestroy, so the receiver stays registered for the whole
        // life of the activity, not only while it is visible.
        LocalBroadcastManager.getInstance(ChallengesDetailActivity.this).registerReceiver((dataSyncReceiver), new IntentFilter("com.SyleNex.CityFragment.DataSync"));

        onSetupComplete();
    }

    /**
     * On a data sync broadcast it updates the leaderboard location values first and then reloads
     * the list, in that order. Nothing happens if the leaderboard has not been created yet.
     */
    public BroadcastReceiver dataSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(leaderBoard != null){
                leaderBoard.setLocationValues();
                leaderBoard.getLeaderBoardList();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataSyncReceiver);
    }

    /**
     * Passes store price data on to the ticket purchase helper. The data is dropped if that helper
     * does not exist yet.
     */
    public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> skusList){
        if(buyGameTicket != null){
            buyGameTicket.googleWalletPriceListener(skusList);
        }
    }

    /**
     * Reads ticket prices for the current game type and fills the tournament tile. For example,
     * {"prices":{"quizathon":{"won":"10","entry":"5"}}} with gameType quizathon sets wonTicket to
     * 10 and entryTicket to 5 and shows "Entry 5" and "Win 10". A null argument is ignored.
     */
    public void getPrices(JSONObject pricesObject){
        if(pricesObject != null){
            try {
                JSONObject prices = pricesObject.optJSONObject("prices");
                JSONObject gamePrices = prices.optJSONObject(gameType);
                // A missing game entry or a value that is not a number throws here. The catch then
                // leaves both ticket fields and their labels unchanged.
                wonTicket = Integer.valueOf(gamePrices.optString("won"));
                entryTicket = Integer.valueOf(gamePrices.optString("entry"));
                ((TextView)findViewById(R.id.text1)).setText("Entry "+entryTicket);
                ((TextView)findViewById(com.razorpay.R.id.text2)).setText("Win "+wonTicket);

                // The tournament block is optional. When present, its title, entry and first-place
                // award fill the third tile.
                JSONObject tournament = prices.optJSONObject("tournament");
                if(tournament != null){
                    String title = tournament.optString("title");
                    ((TextView)findViewById(R.id.tile3Description)).setText(title);
                    ((TextView)findViewById(R.id.text3)).setText("Entry "+tournament.optString("entry"));
                    JSONObject awards = tournament.optJSONObject("awards");
                    ((TextView)findViewById(R.id.text4)).setText("Win "+awards.optString("1"));
                }
            }catch (Exception e){
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the user's info for the current game type from the server on a pool thread and
     * stores it under that type in userGameInfo. On success the main thread saves the whole object
     * to preferences and redraws rank and points.
     */
    public class UserGameInfoTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... params) {
            try {
                String userHelloCode = CAUtility.getUserHelloCode(getApplicationContext());
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
                nameValuePairs.add(new CAServerParameter("games", "true"));
                nameValuePairs.add(new CAServerParameter("helloCode", userHelloCode));
                // The static accessors give this inner task access to the outer activity's fields.
                nameValuePairs.add(new CAServerParameter("gameType", getGameType(ChallengesDetailActivity.this)));

                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserGameInfo", nameValuePairs);
                JSONObject resultJsonObject = new JSONObject(response);

                if(resultJsonObject.has("success")){
                    // This needs userGameInfo to be non-null, which updateRankAndPoints sets up in
                    // onCreate unless parsing there failed. A null object throws here and the task
                    // returns false. A response without "success" also returns false, and nothing
                    // is saved.
                    getUserGameInfo(ChallengesDetailActivity.this).put(getGameType(ChallengesDetailActivity.this), resultJsonObject.optJSONObject("success"));
                    return  true;
                }
            }catch (Exception e){
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean resultFromDoInBackground) {
            if (resultFromDoInBackground) {
                // Saving comes before the refresh because updateRankAndPoints reads the preference
                // again, not the object in memory.
                Preferences.put(getApplicationContext(), "MULTIPLAYER_USER_GAME_INFO", getUserGameInfo(ChallengesDetailActivity.this).toString());
                refreshRankInfo(ChallengesDetailActivity.this);
            }
        }
    }

    /**
     * Parses the cached game info from preferences, replacing userGameInfo, and shows points and
     * "<city> #<rank>" for the current type. The city comes from the device location, then the
     * server location, then the country taken from the default time zone. For example, rank 12345
     * and score 9876 show "9,876 Points" and "<city> #12,345".
     */
    public final void updateRankAndPoints(){
        try {
            String userGameInfoStr = Preferences.get(getApplicationContext(), "MULTIPLAYER_USER_GAME_INFO", "");
            if (CAUtility.isValidString(userGameInfoStr)) {
                userGameInfo = new JSONObject(userGameInfoStr);

                JSONObject gameInfo = userGameInfo.optJSONObject(gameType);
                if (gameInfo != null) {
                    String cityName = Preferences.get(getApplicationContext(), "LOCATION_CITY", Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", ""));
                    if (!CAUtility.isValidString(cityName)) {
                        cityName = CAUtility.getCountry(TimeZone.getDefault());
                    }
                    // A missing rank or score counts as 0. A value that is not a number throws,
                    // and both labels stay as they were.
                    int rank = Integer.valueOf(gameInfo.optString("rank", "0"));
                    int score = Integer.valueOf(gameInfo.optString("score", "0"));
                    String avgScore = gameInfo.optString("all_avg_score");

                    //*** Getting avg score of all users.
                    Preferences.put(getApplicationContext(), "MULTIPLAYER_USER_GAME_AVG_SCORE", avgScore);

                    String rankText = NumberFormat.getNumberInstance(java.util.Locale.US).format(rank);
                    String scoreText = NumberFormat.getNumberInstance(java.util.Locale.US).format(score);

                    ((TextView) findViewById(R.id.pointText)).setText(scoreText + " Points");
                    ((TextView) findViewById(R.id.rankText)).setText(cityName + " #" + rankText);
                }
            } else {
                // With nothing cached, the info starts as an empty object so that UserGameInfoTask
                // has an object to write into.
                userGameInfo = new JSONObject();
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the drawables by name. getIdentifier returns 0 for an unknown name, so a missing
     * image or background is skipped without error. The image goes on the header view and the
     * background on the root layout.
     */
    public final void setTileBackgrounds(String challengeImg, String textBackground){
        int challengeImage1 = getResources().getIdentifier(challengeImg, "drawable", getPackageName());
        if(challengeImage1 > 0){
            Glide.with(this)
                    .asBitmap()
                    .load(challengeImage1)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        }
                    });
            challengeImage.setImageResource(challengeImage1);
        }

        int backgroundImage = getResources().getIdentifier(textBackground, "drawable", getPackageName());
        if(backgroundImage > 0){
            Glide.with(this)
                    .asBitmap()
                    .load(backgroundImage)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        }
                    });
            rootLayout.setBackgroundResource(backgroundImage);
        }
    }

    /**
     * Builds the invite deep link from the game type and the user's code and stores the long form
     * in inviteLongLink and shareText at once. When online it also requests a short link, whose
     * result lands in shareLink later. When offline or when the task fails, shareLink stays as it
     * was and sharing falls back to the long link.
     */
    public final void createDynamicInviteLink(){
        String userHelloCode = CAUtility.getUserHelloCode(getApplicationContext());
        final String deepLinkValue = "https://invite.example/multiplayer/"+gameType+"/invite/"+userHelloCode;
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder().build())
                .setLink(Uri.parse(deepLinkValue));

        shareText = inviteLongLink = builder.buildDynamicLink().getUri().toString();
        if(CAUtility.isConnectedToInternet(getApplicationContext())){
            builder.buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                // Short link created
                                Uri shortLink = task.getResult().getShortLink();
                                shareLink = shortLink.toString();
                            }
                        }
                    });
        }
    }

    /**
     * Starts a friend match in MultiPlayerInitiateActivity, passing the friend's code, first name,
     * image, city and country. Without a connection it only shows a network toast. A name such as
     * "ana maria" is cut to "ana" before camel casing.
     */
    public void challengeFriend(HashMap<String, String> userInfo){
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            String name = userInfo.get("name");
            String helloCode = userInfo.get("helloCode");
            String city = userInfo.get("city");
            String country = userInfo.get("country");
            String image = userInfo.get("image");

            if (CAUtility.isValidString(name)) {
                String[] nameArray = name.split(" ");
                if (nameArray != null && nameArray.length > 0) {
                    name = nameArray[0];
                }
                name = CAUtility.toCamelCase(name);
            }

            Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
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
            // The follower sheet is hidden without animation once the match screen has started.
            findViewById(R.id.followerLayout).setVisibility(View.GONE);
        }else {
            CAUtility.showToast(this, getString(R.string.network_error_1));
        }
    }

    /**
     * This runs on every start, so ticket data, game attributes and user game info are fetched
     * again each time the screen comes back to the foreground. The two helper objects are not
     * kept; only their construction is used.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Registering the follower receiver here is paired with unregistering it in onStop.
        if(followerList != null) {
            followerList.registerReceiver();
        }

        new TicketSummary(this, gameType);
        new MultiplayerAttributes(this, gameType);

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new UserGameInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        super.onStop();

        if(followerList != null) {
            followerList.unRegisterReceiver();
        }
    }

    /**
     * Back closes the top layer first, in this order: ticket purchase, tournament leaderboard,
     * tournament game, progress bar, then the follower or opponent sheet. The activity finishes
     * only when none of these is open.
     */
    @Override
    public void onBackPressed() {
        if(buyGameTicket != null && buyGameTicket.isVisible()){
            buyGameTicket.hideBuyLayout();
        } else if(tournamentLeaderboard != null && tournamentLeaderboard.isVisible()){
            tournamentLeaderboard.hideLayout();
        } else if(tournamentGame != null && tournamentGame.isVisible()){
            tournamentGame.hideLayout();
        } else if (findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        } else if (leaderBoard != null && leaderBoard.isLeaderBoardVisible()) {
            // Back press is ignored while the leaderboard is shown
        } else {
            if (findViewById(R.id.followerLayout).getVisibility() == View.VISIBLE) {
                hideFollowerLayout();
            } else if (findViewById(R.id.opponentLayout).getVisibility() == View.VISIBLE) {
                hideOpponentLayout();
            } else {
                // The tiles, rank, points and back icon are hidden just before finishing and the
                // reverse slide transition.
                randomMatchTile.setVisibility(View.GONE);
                friendlyMatchTile.setVisibility(View.GONE);
                tournamentMatchTile.setVisibility(View.GONE);
                findViewById(R.id.rankLayout).setVisibility(View.GONE);
                findViewById(R.id.pointLayout).setVisibility(View.GONE);
                findViewById(R.id.backIcon).setVisibility(View.GONE);
                super.onBackPressed();

                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    /**
     * Dispatches by identity. Fields are compared directly, other views through a fresh
     * findViewById for each branch, and the first matching branch wins.
     */
    @Override
    public void onClick(View v) {
        // The tournament tile stays disabled while its data loads. hideProgressBar turns it back
        // on and hides the spinner.
        if(v == tournamentMatchTile){
            if(tournamentGame != null) {
                findViewById(R.id.tournamentAttrProgress).setVisibility(View.VISIBLE);
                tournamentGame.fetchTournamentData();

                tournamentMatchTile.setEnabled(false);
                tournamentMatchTile.setClickable(false);
            }
        }else if(v == ticketLayout){
            if(buyGameTicket != null){
               buyGameTicket.showBuyLayout();
            }
        }else if(v == findViewById(R.id.seeAllFriends)){
            Intent intent = new Intent(this, SelectFriendActivity.class);
            intent.putExtra("isBackResult", true);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }else if(v == findViewById(R.id.opponentLayout) || v == findViewById(R.id.closeOpponent)){
            hideOpponentLayout();
        } else if(v == findViewById(R.id.followerLayout) || v == findViewById(R.id.closeFollower)){
            hideFollowerLayout();
        }
        else if(v == findViewById(R.id.opponentLayoutInner) || v == findViewById(R.id.followerLayoutInner)){
            // Do nothing and Trap the click event here, so it won't get propagated
        }else if(v == findViewById(R.id.backIcon)) {
            onBackPressed();
        }else if (v == findViewById(R.id.whatsapp)) {
            shareWhatsApp();
        }  else if (v == findViewById(R.id.messenger)) {
            shareText = buildShareMessage("messenger");
            if(CALinkShareUtility.onShareViaMessengerClicked(this, shareText, null)){
                CAUtility.sendSharedEvent(this, "messenger", "","Multiplayer challenge");
            }
        }else if (v == findViewById(R.id.email)) {
            shareText = buildShareMessage("email");
            if(CALinkShareUtility.onShareViaMailClicked(this, shareText, null, "Multiplayer challenge")){
                CAUtility.sendSharedEvent(this, "email", "", "Multiplayer challenge");
            }
        }else if (v == findViewById(R.id.sms)) {
            shareText = buildShareMessage("sms");
            if(CALinkShareUtility.onShareViaSMSClicked(this, shareText, null)){
                CAUtility.sendSharedEvent(this, "sms", "","Multiplayer challenge");
            }
    } else if(v == randomMatchTile){
        findViewById(R.id.opponentLayout).setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in_200ms);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.opponentLayout).setBackgroundColor(Color.parseColor("#90000000"));
            }
        });

        findViewById(R.id.opponentLayout).startAnimation(animation);
    }else if(v == opponentBottomLayout){
            if(wonTicket != -1){
                if(entryTicket > availableTickets){
                    openTicketPurchase();
                }else {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
                        intent.putExtra("isRandom", true);
                        intent.putExtra("gameType", gameType);
                        intent.putExtra("wonTicket", wonTicket);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        findViewById(R.id.opponentLayout).setVisibility(View.GONE);
                    } else {
                        CAUtility.showToast(this, getString(R.string.network_error_1));
                    }
                }
            }else{
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
    }else if(v == friendlyMatchTile){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in_200ms);
        findViewById(R.id.followerLayout).setVisibility(View.VISIBLE);

        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.followerLayout).setBackgroundColor(Color.parseColor("#90000000"));
            }
        });

        findViewById(R.id.followerLayout).startAnimation(animation);
    }
    }

    /**
     * Slides the follower sheet out. Its backdrop is cleared when the animation starts and the
     * sheet is set GONE when it ends, so visibility checks still see it as visible until then.
     */
    public final void hideFollowerLayout(){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out_200ms);

        findViewById(R.id.followerLayout).startAnimation(animation);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.followerLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                findViewById(R.id.followerLayout).setBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.transparent));
            }
        });
    }

    /**
     * Works like hideFollowerLayout, but for the opponent sheet.
     */
    public final void hideOpponentLayout(){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out_200ms);
        findViewById(R.id.opponentLayout).startAnimation(animation);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.opponentLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                findViewById(R.id.opponentLayout).setBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.transparent));
            }
        });
    }

    /**
     * These static accessors take the activity as an explicit argument. UserGameInfoTask uses them
     * to reach the outer instance.
     */
    public static String getGameType(ChallengesDetailActivity challengesDetailActivity) {
        return challengesDetailActivity.gameType;
    }

    public static JSONObject getUserGameInfo(ChallengesDetailActivity challengesDetailActivity) {
        return challengesDetailActivity.userGameInfo;
    }

    public static LeaderBoard getLeaderBoard(ChallengesDetailActivity challengesDetailActivity) {
        return challengesDetailActivity.leaderBoard;
    }

    public static void invokeDynamicInviteLink(ChallengesDetailActivity challengesDetailActivity) {
        challengesDetailActivity.createDynamicInviteLink();
    }

    public static void refreshRankInfo(ChallengesDetailActivity challengesDetailActivity) {
        challengesDetailActivity.updateRankAndPoints();
    }

    /**
     * The link is chosen in this order: the short link if present, then the long link, then a
     * plain deep link built here. The title string is formatted with the first name and the game
     * label. This also logs an invite event and hides the follower layout.
     */
    public final String buildShareMessage(String viaText){
        String challengeMessage = getString(R.string.challenge_share_title);
        // Any game type other than quizathon gets the second label.
        String appName = "quizathon".equalsIgnoreCase(gameType) ? "Quizathon": "Spellethon";
        challengeMessage = String.format(Locale.US, challengeMessage, userFirstName, appName);
        if(CAUtility.isValidString(shareLink)) {
            shareText = challengeMessage+"\n\n"+shareLink;
        }else if(CAUtility.isValidString(inviteLongLink)){
            shareText = challengeMessage+"\n\n"+inviteLongLink;
        } else {
            String userHelloCode = CAUtility.getUserHelloCode(getApplicationContext());
            String deepLinkValue = "https://invite.example/multiplayer/" + gameType + "/invite/" + userHelloCode;
            shareText = challengeMessage+"\n\n"+deepLinkValue;
        }

        // Analytics failures are caught so that the message is still returned.
        try{
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("via", viaText);
            CAUtility.event(this, "InvitedFriend", params);
            CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "InvitedFriend", params.toString());
        }catch (Exception e){
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        findViewById(R.id.followerLayout).setVisibility(View.GONE);
        return shareText;
    }

    /**
     * Returns true when the balance covers minBound, for example minBound 2 with availableTickets
     * 3. Otherwise it closes the tournament leaderboard and opens ticket purchase. While
     * availableTickets is -1, every minBound of zero or more fails.
     */
    public boolean checkForAvailableTicket(int minBound) {
        if(minBound <= availableTickets){
            return true;
        }

        if(tournamentLeaderboard != null){
            tournamentLeaderboard.hideLayout();
        }
        openTicketPurchase();
        return false;
    }

    /**
     * Replaces any earlier tournament leaderboard. onBackPressed, checkForAvailableTicket and
     * setTicketValue all act on the newest instance.
     */
    public void showTournamentLeaderBoard(JSONObject jsonObject) {
        tournamentLeaderboard = new TournamentLeaderboard(this, gameType, jsonObject);
        tournamentLeaderboard.showLayout();
    }

    /**
     * Builds the message first, which also logs the invite and hides the follower sheet. A share
     * event is recorded only when the share helper reports success.
     */
    public void shareWhatsApp() {
        shareText = buildShareMessage("whatsapp");
        if(CALinkShareUtility.onShareViaWhatsappClicked(this, shareText, null)){
            CAUtility.sendSharedEvent(this, "whatsApp", "","Multiplayer challenge");
        }
    }

    /**
     * The popup has a location item and a refresh item. Location starts the permission chain and
     * refresh reloads the leaderboard list. The popup is shown only while the activity is not
     * destroyed.
     */
    public void showOptionPopup(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.leaderboard_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if(menuItem.getItemId() == R.id.location){
                    getLocation();
                }else if(menuItem.getItemId() == R.id.refresh){
                    if(leaderBoard != null){
                        leaderBoard.getLeaderBoardList();
                    }
                }

                return true;
            }
        });

        if(!CAUtility.isActivityDestroyed(this)) {
            popupMenu.show();
        }
    }

    /**
     * On Android M and later the runtime permission chain runs first. Earlier versions go straight
     * to the settings check, because runtime permission requests start at M.
     */
    public void getLocation() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestCoarseLocation();
            }else {
                checkLocationSettings();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    public final void onSetupComplete() {
    }

    /**
     *
     *
     * Asking for Location Permission
     *
     *
     */

    public final void requestCoarseLocation(){
        // Each step of the chain either requests its missing permission, continuing in
        // onRequestPermissionsResult, or moves to the next step directly when the permission is
        // already granted. Below M it does nothing.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissionArray = new String[1];
                permissionArray[0] = Manifest.permission.ACCESS_COARSE_LOCATION;
                requestPermissions(permissionArray, REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            }else{
                requestFineLocation();
            }
        }
    }

    public final void requestFineLocation(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissionArray = new String[1];
                permissionArray[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                requestPermissions(permissionArray, REQUEST_CODE_ASK_FINE_LOCATION_PERMISSIONS);
            }else{
                checkLocationSettings();
            }
        }
    }

    public void checkLocationSettings() {
    }

    /**
     * Three request codes are handled. 199 with OK retries getLocation after a delay. 512 with OK
     * confirms a ticket purchase and fetches the summary again. 100 with OK carries the friend
     * picked in SelectFriendActivity into challengeFriend.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 199) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    // Posted on the main looper with a 3000 ms delay, after which the whole
                    // location chain runs again.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLocation();
                        }
                    }, 3000);
                    Toast.makeText(this, "Location enabled by user!", Toast.LENGTH_LONG).show();
                    break;
                }
                case Activity.RESULT_CANCELED: {
                    Toast.makeText(this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                    break;
                }
                default: {
                    break;
                }
            }
        } else if (requestCode == 512 && resultCode == RESULT_OK){
            // The progress bar stays up until setTicketValue hides it, which that method does
            // whether or not the update succeeded.
            Toast.makeText(getApplicationContext(), "" + (buyGameTicket!=null?buyGameTicket.selectedTicket:"") + " Tickets purchase successful", Toast.LENGTH_SHORT).show();
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            new TicketSummary(ChallengesDetailActivity.this, gameType);
        }else if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                String helloCode = data.getStringExtra("helloCode");
                String imageUrl = data.getStringExtra("image");
                String name = data.getStringExtra("name");
                String city = data.getStringExtra("city");
                String country = data.getStringExtra("country");

                // Builds the same map keys that challengeFriend reads.
                HashMap<String, String> userInfo = new HashMap<>();
                userInfo.put("name", name);
                userInfo.put("helloCode", helloCode);
                userInfo.put("city", city);
                userInfo.put("country", country);
                userInfo.put("image", imageUrl);
                challengeFriend(userInfo);
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        isConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * A grant moves the chain to its next step. A denial shows the rationale dialog only when the
     * system says a rationale should be shown, and otherwise does nothing. Any other request code
     * goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case REQUEST_CODE_ASK_LOCATION_PERMISSIONS: {
                    boolean permissionGranted = false;
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    }

                    if(!permissionGranted) {
                        if(shouldShowRequestPermissionRationale("android.permission.ACCESS_COARSE_LOCATION")) {
                            showPermissionDialog(R.string.perm_location_why_we_need_message);
                        }
                    }else{
                        requestFineLocation();
                    }
                    break;
                }

                case REQUEST_CODE_ASK_FINE_LOCATION_PERMISSIONS: {
                    boolean permissionGranted = false;
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                    }

                    if(!permissionGranted) {
                        if(shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                            showPermissionDialog(R.string.perm_location_why_we_need_message);
                        }
                    }else{
                        checkLocationSettings();
                    }
                    break;
                }

                default: {
                    // Refer to base class method
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showPermissionDialog(int messageID){
        // Uses the platform Material light dialog theme, so the dialog is styled the same
        // regardless of the activity theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        // Do nothing. User will have to click on the Accept button
        builder.setCancelable(false);
        builder.setMessage(messageID);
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
     * The re-enter data is passed on to the opponent finder when it exists.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        if(findOpponent != null){
            findOpponent.onActivityReenter(data);
        }
    }

    /**
     * On success it stores the balance and prices, attaches the ticket button's click listener,
     * and updates both sets of price labels and the tournament leaderboard. On failure the fields
     * stay unchanged. The progress bar is hidden in both cases.
     */
    public void setTicketValue(boolean success, int ticketValue, int wonTicket, int entryTicket){
        if(success){
            this.availableTickets = ticketValue;
            this.wonTicket = wonTicket;
            this.entryTicket = entryTicket;
            ticketLayout.setOnClickListener(this);
            ticketCount.setText("" + availableTickets);
            ((TextView)findViewById(R.id.text1)).setText("Entry "+this.entryTicket);
            ((TextView)findViewById(com.razorpay.R.id.text2)).setText("Win "+this.wonTicket);

            // This local variable hides the ticketLayout field and refers to the ticketDetails
            // layout, whose own text1 and text2 are updated here.
            View ticketLayout = (LinearLayout) findViewById(R.id.ticketDetails);
            ((TextView)ticketLayout.findViewById(R.id.text1)).setText("Entry "+this.entryTicket);
            ((TextView)ticketLayout.findViewById(com.razorpay.R.id.text2)).setText("Win "+this.wonTicket);

            if(tournamentLeaderboard != null) {
                tournamentLeaderboard.setTicketValues(ticketValue);
            }
        }

        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * Applies the same gate as the random match button, but for a chosen opponent whose code,
     * name, image, city and country go into the intent.
     */
    public void playOpponent(HashMap<String, String> opponentDetail) {
        if(wonTicket != -1){
            if(entryTicket > availableTickets){
                openTicketPurchase();
            }else {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Intent intent = new Intent(this, MultiPlayerInitiateActivity.class);
                    intent.putExtra("isRandom", true);
                    intent.putExtra("isRandomOpponent", true);
                    intent.putExtra("toHelloCode", opponentDetail.get("helloCode"));
                    intent.putExtra("name", opponentDetail.get("name"));
                    intent.putExtra("image", opponentDetail.get("image"));
                    intent.putExtra("city", opponentDetail.get("city"));
                    intent.putExtra("country", opponentDetail.get("country"));
                    intent.putExtra("gameType", gameType);
                    intent.putExtra("wonTicket", wonTicket);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    findViewById(R.id.opponentLayout).setVisibility(View.GONE);

                    // The opponent sheet was just set GONE, so this mostly hides the follower
                    // sheet if it is open.
                    if(findOpponent != null) {
                        if (findViewById(R.id.followerLayout).getVisibility() == View.VISIBLE) {
                            hideFollowerLayout();
                        } else if (findViewById(R.id.opponentLayout).getVisibility() == View.VISIBLE) {
                            hideOpponentLayout();
                        }
                    }
                } else {
                    CAUtility.showToast(this, getString(R.string.network_error_1));
                }
            }
        }else{
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicking ticketLayout from code opens the purchase layout through onClick. Without an
     * attached listener the click does nothing, so before setTicketValue succeeds only the toast
     * shows. callOnClick is used from API 15, performClick below it.
     */
    public void openTicketPurchase() {
        CAUtility.showToast(this, "Not enough tickets, Please buy more tickets");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ticketLayout.callOnClick();
        } else {
            ticketLayout.performClick();
        }
    }

    /**
     * Sets all three ticket values back to -1, so match starts show the progress bar until fresh
     * values arrive.
     */
    public void resetTicketValue() {
        wonTicket = -1;
        availableTickets = -1;
        entryTicket = -1;
    }

    /**
     * Returns the ticket balance, which is -1 while it is unknown.
     */
    public int getTotalCount() {
        return availableTickets;
    }

    /**
     * Undoes the loading state that the tournament tile click set up.
     */
    public void hideProgressBar() {
        findViewById(R.id.tournamentAttrProgress).setVisibility(View.GONE);
        tournamentMatchTile.setEnabled(true);
        tournamentMatchTile.setClickable(true);
    }
}
