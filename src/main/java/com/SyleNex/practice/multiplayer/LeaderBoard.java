/*
 * Drives a slide-up leaderboard panel inside a host activity. It fetches rankings on a background
 * task and renders them as a scrollable list of player rows. Three mode strings are the shared
 * state: pointMode chooses which array of the stored response is shown, while durationMode and
 * locationMode are sent as request parameters. The click handler and touch listeners change these
 * modes, and the new data lands in leaderBoardData, which populateList reads. openLeaderBoard
 * slides the panel in and starts a fetch. A duration change first animates the selector strip and
 * then refetches. Sharing draws the panel into a PNG and sends it with a text summary.
 */
package com.SyleNex.practice.multiplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is the click listener for every control it wires up, and onClick tells them apart
 * by view identity.
 */
public class LeaderBoard implements View.OnClickListener {

    /**
     * Host screen. Every view is looked up through it, so its content view must already contain
     * all the ids used here.
     */
    public Activity activity;

    // View
    public LinearLayout boardContainer;
    public RelativeLayout mainLayout;
    public LinearLayout listLayout;
    public RelativeLayout boardLayout;
    /**
     * One third of the duration strip's width. It is the distance the strip slides for each step
     * between durations.
     */
    public int columnWidth;
    /**
     * Target left margin for the duration strip: 0 for this week, +columnWidth for last week and
     * -columnWidth for all time.
     */
    public int slideOffset = 0;

    /**
     * Y position at ACTION_DOWN. Both vertical swipe listeners share it to measure how far the
     * finger travelled.
     */
    public float touchY;
    public int screenHeight;
    public int screenWidth;
    public float density;
    /**
     * Set while the panel slides in or out, so that showBoard and hideBoard ignore new calls. The
     * animation end callbacks clear it.
     */
    public boolean isAnimating;

    public RelativeLayout closeLayout;
    public View leftArrow;
    public View rightArrow;

    public RelativeLayout lastWeekLayout;
    public RelativeLayout thisWeekLayout;
    public RelativeLayout allTimeLayout;
    /**
     * Set by animateDurationChange: the button of the newly chosen duration, which grows in.
     */
    public RelativeLayout currentLayout;
    /**
     * The button of previousDuration, which shrinks out during the same animation.
     */
    public RelativeLayout nextLayout;

    public LinearLayout durationLayout;
    public TextView globalText;
    public TextView countryText;
    public TextView cityText;

    public View globalSelect;
    public View countrySelect;
    public View citySelect;

    public TextView totalPointsText;
    public TextView averagePointsText;
    public TextView viewAllText;

    public ImageView shareIcon;
    public ImageView settingIcon;

    // Modes
    public String pointMode = "total";
    /**
     * One of "this_week", "last_week" or "all". It is sent as the "time" request parameter.
     */
    public String durationMode = "this_week";
    /**
     * One of "all", "country" or "city". It is sent as the "cut" request parameter, and
     * setLocationValues may change its starting value.
     */
    public String locationMode = "all";
    /**
     * The duration chosen before the latest change. It decides which button shrinks away in
     * animateDurationChange.
     */
    public String previousDuration;
    /**
     * Compared case-insensitively against "spellathon" and "quizathon" to pick titles, colours and
     * share text.
     */
    public String gameType;

    // Attributes
    public JSONObject leaderBoardData;
    /**
     * Array index of the signed-in user's row in the rendered list. It decides whether the list
     * auto-scrolls to the bottom or the top.
     */
    public int userPosition = 0;
    public Typeface typeface;
    public GestureDetector gestureDetector;
    /**
     * Fixed PNG location under the app files directory. shareLeaderBoard resolves it through
     * FileProvider, which only grants paths its provider configuration covers.
     */
    public String shareImagePath;
    /**
     * Latest fetch task. It is cancelled before a replacement starts, so only the newest request
     * updates the list.
     */
    public LeaderBoardLoadTask loadTask;
    public String countryName;
    public String cityName;
    /**
     * Rank string from the user's row, used in the share text. It is null when the user is not in
     * the list.
     */
    public String userRank;
    /**
     * Days shown in the this-week countdown label, computed once in the constructor.
     */
    public long daysLeft;

    /**
     * Must run after the host has inflated the leaderboard layout, because every field is filled
     * by findViewById. It sets the title, applies the stored location, attaches listeners, sizes
     * the duration strip and writes the days-left label.
     */
    public LeaderBoard(Activity activity, LinearLayout boardContainer, String gameType) {
        this.activity = activity;
        this.gameType = gameType;
        this.boardContainer = boardContainer;
        mainLayout = (RelativeLayout) activity.findViewById(R.id.leaderBoardMainLayout);
        listLayout = (LinearLayout) activity.findViewById(R.id.leaderBoardList);
        boardLayout = (RelativeLayout) activity.findViewById(R.id.leaderBoardLayout);
        closeLayout = (RelativeLayout) activity.findViewById(R.id.leaderBoardClose);
        leftArrow = (View) activity.findViewById(R.id.leftArrow);
        rightArrow = (View) activity.findViewById(R.id.rightArrow);

        lastWeekLayout = (RelativeLayout) activity.findViewById(R.id.lastWeekLayout);
        thisWeekLayout = (RelativeLayout) activity.findViewById(R.id.thisWeekLayout);
        allTimeLayout = (RelativeLayout) activity.findViewById(R.id.allTimeLayout);
        durationLayout = (LinearLayout) activity.findViewById(R.id.durationLayout);

        globalText = (TextView) activity.findViewById(R.id.global);
        countryText = (TextView) activity.findViewById(R.id.country);
        cityText = (TextView) activity.findViewById(R.id.city);

        globalSelect = (View) activity.findViewById(R.id.globalSelect);
        countrySelect = (View) activity.findViewById(R.id.countrySelect);
        citySelect = (View) activity.findViewById(R.id.citySelect);

        totalPointsText = (TextView) activity.findViewById(R.id.totalPoints);
        averagePointsText = (TextView) activity.findViewById(R.id.averagePoints);
        viewAllText = (TextView) activity.findViewById(R.id.viewAll);

        shareIcon = (ImageView) activity.findViewById(R.id.shareIcon);
        settingIcon = (ImageView) activity.findViewById(R.id.settingIcon);

        // screenHeight is the slide distance for showing and hiding the panel. density converts
        // the dp thresholds used by the touch listeners into pixels.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density = activity.getResources().getDisplayMetrics().density;

        TextView titleText = (TextView) activity.findViewById(R.id.titleText);
        if ("spellathon".equalsIgnoreCase(gameType)) {
            titleText.setText("Spellathon LeaderBoard");
        } else {
            titleText.setText("Quizathon LeaderBoard");
        }
        // Runs before any fetch, so the first request may already be scoped to country or city
        // instead of "all".
        setLocationValues();

        boardLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        totalPointsText.setOnClickListener(this);
        averagePointsText.setOnClickListener(this);
        lastWeekLayout.setOnClickListener(this);
        thisWeekLayout.setOnClickListener(this);
        allTimeLayout.setOnClickListener(this);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        globalText.setOnClickListener(this);
        countryText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        totalPointsText.setOnClickListener(this);
        viewAllText.setOnClickListener(this);

        settingIcon.setOnClickListener(this);

        // A swipe up on the collapsed board opens it. The UP point must be more than 10dp above
        // the DOWN point. For example, at density 2 the threshold is 20px: DOWN at y=300 and UP at
        // y=270 gives 30, which opens the board. Returning false otherwise lets the plain click
        // listener still fire.
        boardLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float diff = touchY - event.getY();
                    if(diff > (10 * density)){
                        openLeaderBoard();
                        return true;
                    }
                }
                return false;
            }
        });
        // The mirror gesture on the close bar: a downward swipe of more than 10dp hides the panel.
        closeLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float diff = event.getY() - touchY;
                    if(diff > (10 * density)){
                        hideBoard();
                        return true;
                    }
                }
                return false;
            }
        });

        // The strip is the screen width minus 68dp. The width is written straight into its
        // existing LayoutParams object.
        ViewGroup.LayoutParams layoutParams = durationLayout.getLayoutParams();
        layoutParams.width = screenWidth - (int)(68 * density);

        // For example, a 1080px screen at density 3 loses 204px, leaving 876px and a column width
        // of 292px.
        columnWidth = (screenWidth - (int)(68 * density)) / 3;
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        // Shared by the three duration buttons. TapGestureListener only answers true for a single
        // tap-up, so onTouchEvent returns true exactly when a tap ends.
        gestureDetector = new GestureDetector(activity, new TapGestureListener());

        // Turns touches on the this-week button into actions. A tap is a click, a horizontal swipe
        // of more than 20dp moves one duration via the arrows, and anything shorter is also
        // treated as a click.
        thisWeekLayout.setOnTouchListener(new View.OnTouchListener() {

            // Variable to store coordinates of down action.
            float downX;
            float downY;

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Make sure to pass the event to the gesture detector first.
                if(gestureDetector.onTouchEvent(event))
                {
                    // A tap was detected; treat it as a click.
                    if (Build.VERSION.SDK_INT >= 15) {
                        thisWeekLayout.callOnClick();
                    } else {
                        thisWeekLayout.performClick();
                    }
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX=event.getX();
                    downY=event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float distanceX = event.getX() - downX;
                    // The finger moved right, for example by more than 40px at density 2. This
                    // reveals the column to the left, so it acts like the left arrow.
                    if(distanceX > (20 * density)) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            leftArrow.callOnClick();
                        } else {
                            leftArrow.performClick();
                        }
                    } else if(downX - event.getX() > (20 * density)) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            rightArrow.callOnClick();
                        } else {
                            rightArrow.performClick();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 15) {
                            thisWeekLayout.callOnClick();
                        } else {
                            thisWeekLayout.performClick();
                        }
                        return false;
                    }
                }
                // Consuming DOWN and MOVE keeps the gesture on this view, so its ACTION_UP reaches
                // this listener.
                return true;
            }
        });

        // Same tap and swipe handling as the this-week listener, for the last-week button.
        lastWeekLayout.setOnTouchListener(new View.OnTouchListener() {

            // Variable to store coordinates of down action.
            float downX;
            float downY;

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Make sure to pass the event to the gesture detector first.
                if(gestureDetector.onTouchEvent(event))
                {
                    // A tap was detected; treat it as a click.
                    if (Build.VERSION.SDK_INT >= 15) {
                        lastWeekLayout.callOnClick();
                    } else {
                        lastWeekLayout.performClick();
                    }
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX=event.getX();
                    downY=event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float distanceX = event.getX() - downX;
                    if(distanceX > (20 * density)) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            leftArrow.callOnClick();
                        } else {
                            leftArrow.performClick();
                        }
                    } else if(downX - event.getX() > (20 * density)) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            rightArrow.callOnClick();
                        } else {
                            rightArrow.performClick();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 15) {
                            lastWeekLayout.callOnClick();
                        } else {
                            lastWeekLayout.performClick();
                        }
                        return false;
                    }
                }
                return true;
            }
        });

        // Same tap and swipe handling as the this-week listener, for the all-time button.
        allTimeLayout.setOnTouchListener(new View.OnTouchListener() {

            // Variable to store coordinates of down action.
            float downX;
            float downY;

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                // Make sure to pass the event to the gesture detector first.
                if(gestureDetector.onTouchEvent(event))
                {
                    // A tap was detected; treat it as a click.
                    if (Build.VERSION.SDK_INT >= 15) {
                        allTimeLayout.callOnClick();
                    } else {
                        allTimeLayout.performClick();
                    }
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX=event.getX();
                    downY=event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float distanceX = event.getX() - downX;
                    if(distanceX > (20 * density)) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            leftArrow.callOnClick();
                        } else {
                            leftArrow.performClick();
                        }
                    } else if(downX - event.getX() > (20 * density)) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            rightArrow.callOnClick();
                        } else {
                            rightArrow.performClick();
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= 15) {
                            allTimeLayout.callOnClick();
                        } else {
                            allTimeLayout.performClick();
                        }
                        return false;
                    }
                }
                return true;
            }
        });

        // The button is disabled only while the synchronous capture and share calls run on the
        // main thread.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIcon.setEnabled(false);
                // The capture writes the PNG that shareLeaderBoard attaches, so it has to run
                // first.
                captureBoardBitmap();
                shareLeaderBoard(shareImagePath);
                shareIcon.setEnabled(true);
            }
        });

        shareImagePath = activity.getFilesDir() + "/shareImage/images/leaderBoard.png";

        Calendar now = Calendar.getInstance();
        Calendar endWeekCal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this adds between 1 and 7 days to
        // today. For example, Wednesday (4) adds 4 days.
        int daysTillSat = 8 - endWeekCal.get(Calendar.DAY_OF_WEEK);
        endWeekCal.add(Calendar.DATE, daysTillSat);
        // The whole-day difference plus one. Wednesday gives 4 + 1 = 5 days left, Saturday gives 1
        // + 1 = 2, and Sunday gives 7 + 1 = 8.
        daysLeft = TimeUnit.MILLISECONDS.toDays(endWeekCal.getTime().getTime() -  now.getTime().getTime()) + 1;
        if(daysLeft > 1) {
            // Sunday's count of 8 is shown as a single day instead.
            if (daysLeft == 8) {
                daysLeft = 1;
            }
            TextView daysLeftText = (TextView) activity.findViewById(R.id.thisWeekDayleft);
            daysLeftText.setText(daysLeft + (daysLeft == 1 ? " day left" : " days left"));
        } else {
            TextView daysLeftText = (TextView) activity.findViewById(R.id.thisWeekDayleft);
            daysLeftText.setText(daysLeft + " day left");
        }
        // Tapping the empty-state view asks the host to obtain a location; see onClick.
        activity.findViewById(R.id.noItemLayout).setOnClickListener(this);
    }

    /**
     * Gives the panel a temporary opaque gradient chosen by game type, so the image has a
     * background. It then draws the panel into an ARGB_8888 bitmap of the same size, saves it as a
     * PNG and makes the background transparent again. The panel must be laid out, because
     * Bitmap.createBitmap rejects a width or height of 0.
     */
    public final Bitmap captureBoardBitmap() {
        if("quizathon".equalsIgnoreCase(gameType)) {
            mainLayout.setBackgroundResource(R.drawable.gradient_challenge_theme_1);
        } else {
            mainLayout.setBackgroundResource(R.drawable.gradient_challenge_theme_2);
        }
        Bitmap bitmap = Bitmap.createBitmap(mainLayout.getWidth(),
                mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bitmap);
        // Re-lays the panel at the origin so its drawing lands at (0,0) on the canvas.
        mainLayout.layout(0, 0, mainLayout.getWidth(), mainLayout.getHeight());
        mainLayout.draw(bigcanvas);
        saveBitmap(bitmap, shareImagePath);
        mainLayout.setBackgroundResource(R.color.transparent);
        activity.findViewById(R.id.leaderBoardBg).setVisibility(View.INVISIBLE);
        return bitmap;
    }

    /**
     * The container slides up by one screen height and ends GONE, while the panel slides up from
     * below into place. Both run 500ms with linear timing. isAnimating is set after both start and
     * cleared by the end callbacks. The panel's end callback renders whatever data is currently
     * stored.
     */
    public final void showBoard() {
        if(isAnimating) {
            return;
        }
        final Animation animation = new TranslateAnim(0f, 0f, 0f, -screenHeight);
        // Fill-after holds the end position until the end callback clears the animation and sets
        // the final visibility.
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                boardContainer.clearAnimation();
                boardContainer.setVisibility(View.GONE);
                isAnimating = false;
            }
        });

        final Animation animation1 = new TranslateAnim(0f, 0f, screenHeight, 0f);
        animation1.setFillAfter(true);
        animation1.setDuration(500);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mainLayout.clearAnimation();
                mainLayout.setVisibility(View.VISIBLE);
                isAnimating = false;
                populateList();
            }
        });
        boardContainer.startAnimation(animation);

        // The panel must be visible before its animation starts, or it would not be drawn while
        // sliding in.
        mainLayout.setVisibility(View.VISIBLE);
        mainLayout.startAnimation(animation1);
        isAnimating = true;
    }

    /**
     * Reverses showBoard: the container drops back from above while the panel slides down one
     * screen height and ends GONE.
     */
    public final void hideBoard() {
        if(isAnimating) {
            return;
        }
        final Animation animation = new TranslateAnim(0f, 0f, -screenHeight, 0f);
        animation.setFillAfter(true);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                boardContainer.clearAnimation();
                boardContainer.setVisibility(View.VISIBLE);
                isAnimating = false;
            }
        });

        final Animation animation1 = new TranslateAnim(0f, 0f, 0f, screenHeight);
        animation1.setFillAfter(true);
        animation1.setDuration(500);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mainLayout.clearAnimation();
                mainLayout.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        boardContainer.startAnimation(animation);
        // The container is made visible immediately so it can be drawn while it slides back.
        boardContainer.setVisibility(View.VISIBLE);
        mainLayout.startAnimation(animation1);
        isAnimating = true;
    }

    /**
     * Swaps the list for the empty-state view. Quizathon gets a blue text colour; other game types
     * keep the colour the layout defines.
     */
    public final void showNoItemLayout() {
        activity.findViewById(R.id.noItemLayout).setVisibility(View.VISIBLE);
        if ("quizathon".equalsIgnoreCase(gameType)) {
            TextView text = ((TextView) activity.findViewById(R.id.noItemLayoutText));
            text.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
        }
        activity.findViewById(R.id.leaderBoardListLayout).setVisibility(View.GONE);
    }

    /**
     * Opens a player's public profile with the row's name, code and image URL as extras. From
     * Lollipop on, it uses a shared-element transition from the row's image under the name
     * "sender_image", which the target screen must use for its matching view. Older devices get
     * slide animations instead.
     */
    public final void startUserProfile(String name, String helloCode, ImageView imageView, String imageUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("friendName", name);
        bundle.putBoolean("isCalledFromSearch", true);
        bundle.putBoolean("calledFromPractice", true);
        bundle.putString("isFollowing", "false");
        bundle.putString("isFollower", "true");
        bundle.putString("helloCode", helloCode);
        bundle.putString("image", imageUrl);
        bundle.putString("transitionName", "sender_image");
        Intent intent = new Intent(activity, UserPublicProfile.class);
        intent.putExtras(bundle);
        if(CAUtility.isLollipop()) {
            ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(activity, imageView, "sender_image");
            activity.startActivity(intent, optionsCompat.toBundle());
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Returns false for a null bitmap or when anything thrown during the write is caught. It
     * removes any earlier file, creates the parent directories and writes a PNG; the quality
     * argument of 100 has no effect for the lossless PNG format.
     */
    public final boolean saveBitmap(Bitmap finalBitMap, String filePath) {
        if(finalBitMap == null) {
            return false;
        }
        try {
            File file = new File(filePath);
            // The result of delete is ignored; opening the stream below would truncate an existing
            // file anyway.
            file.delete();
            file.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(file);
            finalBitMap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (Throwable t) {
            t.printStackTrace();
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
            return false;
        }
        return true;
    }

    /**
     * Picks the button of the new duration to grow and the button of previousDuration to shrink.
     * It sets the strip's target margin, hides the arrow at whichever end was reached, animates 0
     * to 100 over 500ms, and then refetches.
     */
    public final void animateDurationChange() {
        slideOffset = 0;

        // This week is the middle column, so the strip eases back to a margin of 0 and both arrows
        // show.
        if("this_week".equalsIgnoreCase(durationMode)) {
            currentLayout = thisWeekLayout;
            if("last_week".equalsIgnoreCase(previousDuration)) {
                slideOffset = 0;
                nextLayout = lastWeekLayout;
            } else {
                nextLayout = allTimeLayout;
            }
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if("last_week".equalsIgnoreCase(durationMode)) {
            currentLayout = lastWeekLayout;
            slideOffset = columnWidth;
            if("all".equalsIgnoreCase(previousDuration)) {
                nextLayout = allTimeLayout;
            } else {
                nextLayout = thisWeekLayout;
            }
            leftArrow.setVisibility(View.INVISIBLE);
        } else if("all".equalsIgnoreCase(durationMode)) {
            currentLayout = allTimeLayout;
            if("last_week".equalsIgnoreCase(previousDuration)) {
                nextLayout = lastWeekLayout;
            } else {
                nextLayout = thisWeekLayout;
            }
            slideOffset = -columnWidth;
            rightArrow.setVisibility(View.INVISIBLE);
        }

        // The cast requires durationLayout's parent to be a FrameLayout; any other parent makes it
        // throw ClassCastException.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) durationLayout.getLayoutParams();
        final int startMargin = params.leftMargin;

        final ValueAnimator slideAnimator = ValueAnimator.ofInt(0, 100);
        slideAnimator.setDuration(500);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (Integer) animation.getAnimatedValue();
                // With offset 0 the margin eases from startMargin down to 0. For example,
                // startMargin 292 at progress 25 gives 219. Otherwise it grows from 0 to
                // slideOffset, so an offset of -292 at progress 50 gives -146.
                if(slideOffset == 0) {
                    params.leftMargin = (startMargin * (100 - progress)) / 100;
                } else {
                    params.leftMargin = (slideOffset * progress) / 100;
                }
                durationLayout.setLayoutParams(params);

                // change alpha, size of current selected item
                View currentButton = currentLayout.getChildAt(0);
                currentButton.setAlpha((progress * 1.0f) / 100);
                currentButton.getLayoutParams().height = (int)(90 * density * progress) / 100;
                currentButton.getLayoutParams().width = (int)(90 * density * progress) / 100;


                // change alpha, size of next selected item
                View nextButton = nextLayout.getChildAt(0);
                nextButton.getLayoutParams().height = (int)(90 * density * (100 - progress)) / 100;
                nextButton.getLayoutParams().width = (int)(90 * density * (100 - progress)) / 100;
                nextButton.setAlpha(((100 - progress) * 1.0f) / 100);
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            // Pins the end state (full size and alpha for the new button, zero size and alpha for
            // the old one) whatever progress the last frame reported.
            @Override
            public void onAnimationEnd(Animator animation) {
                // handle view changes
                // current selected item
                View currentButton = currentLayout.getChildAt(0);
                currentButton.getLayoutParams().height = (int)(90 * density);
                currentButton.getLayoutParams().width = (int)(90 * density);
                currentLayout.getChildAt(0).setAlpha(1.0f);

                // next selected item
                View nextButton = nextLayout.getChildAt(0);
                nextButton.getLayoutParams().height = 0;
                nextButton.getLayoutParams().width = 0;
                nextLayout.getChildAt(0).setAlpha(0.0f);

                // The fetch uses the durationMode set before this animation started.
                getLeaderBoardList();
            }
        });
        slideAnimator.start();
    }

    /**
     * Rebuilds all rows from the array pointMode names, and resets userPosition and userRank
     * first. A missing or empty array shows the empty state. Any exception, such as a non-numeric
     * score, stops the loop: rows added so far stay and the scroll step is skipped.
     */
    public final void populateList() {
        try {
            userPosition = 0;
            userRank = null;
            JSONArray list;
            if("total".equalsIgnoreCase(pointMode)) {
                list = leaderBoardData.optJSONArray("total");
            } else {
                list = leaderBoardData.optJSONArray("average");
            }
            if(list == null || list.length() == 0) {
                showNoItemLayout();
                return;
            }
            activity.findViewById(R.id.leaderBoardListLayout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.noItemLayout).setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            // Old rows are removed because the same container is refilled on every call.
            listLayout.removeAllViews();
            // Together these show the divider at most once: on the first row whose rank is more
            // than one above the previous ranked row. For example, ranks 1, 2, 3, 57 put the
            // divider on the row for 57.
            int lastRank = 0;
            boolean separatorShown = false;
            for(int i = 0; i < list.length(); i++) {
                JSONObject object = list.optJSONObject(i);
                final String helloCode = object.optString("helloCode");
                // Rows without a code are skipped, but i still advances, so colours and
                // userPosition follow the array index.
                if(!CAUtility.isValidString(helloCode)) {
                    continue;
                }
                final String imageUrl = object.optString("image");
                final String name = object.optString("name");
                // optString returns "" for a missing key, and Float.valueOf("") throws
                // NumberFormatException, which ends the loop through the outer catch.
                float score = Float.valueOf(object.optString("score"));
                String city = object.optString("city");
                String country = object.optString("country");
                final String rank = object.optString("rank");

                View convertView = LayoutInflater.from(listLayout.getContext()).inflate(R.layout.multiplayer_leaderboard_item, listLayout, false);
                // The user's own row is highlighted and sets the rank used for sharing.
                if(helloCode.equalsIgnoreCase(CAUtility.getUserHelloCode(activity))) {
                    // userPosition is the array index of the user's row. It is reset at the start
                    // of each call, so it stays 0 when the user is absent.
                    userPosition = i;
                    userRank = rank;
                    convertView.setBackgroundColor(ContextCompat.getColor(activity,R.color.white_alpha_20));
                }

                final ImageView icon = (ImageView) convertView.findViewById(com.razorpay.R.id.image);
                TextView nameText = (TextView) convertView.findViewById(R.id.name);
                TextView cityText = (TextView) convertView.findViewById(R.id.location);
                TextView pointsText = (TextView) convertView.findViewById(R.id.points);
                TextView rankText = (TextView) convertView.findViewById(R.id.rank);
                TextView rankTickText = (TextView) convertView.findViewById(R.id.userRank);
                View separator = (View) convertView.findViewById(R.id.listDivider);
                if("spellathon".equalsIgnoreCase(gameType)) {
                    separator.setBackgroundResource(R.drawable.gradient_challenge_theme_2_divider);
                }

                RelativeLayout imageText = (RelativeLayout) convertView.findViewById(R.id.nameImage);
                // The initial's circle colour cycles through five colours by index, so index 0 and
                // index 5 are both green.
                if(i % 5 == 0){
                    imageText.setBackgroundResource(R.drawable.circle_green);
                }else if(i % 5 == 1){
                    imageText.setBackgroundResource(R.drawable.circle_red);
                }else if(i % 5 == 2){
                    imageText.setBackgroundResource(R.drawable.circle_purple);
                }else if(i % 5 == 3){
                    imageText.setBackgroundResource(R.drawable.circle_yellow);
                }else if(i % 5 == 4){
                    imageText.setBackgroundResource(R.drawable.circle_light_blue);
                }
                final TextView txtView =(TextView) convertView.findViewById(R.id.nameImageText);

                // Stops building, and skips the scroll step, once the host is destroyed.
                if (CAUtility.isActivityDestroyed(activity))
                    return;
                // Shows only the first space-separated word of the name through toCamelCase, or
                // "User" when the name is not a valid string.
                final String displayName;
                if(CAUtility.isValidString(name)){
                    String[] nameParts = name.split(" ");
                    if(nameParts != null && nameParts.length > 0){
                        displayName = CAUtility.toCamelCase(nameParts[0]);
                    } else {
                        displayName = CAUtility.toCamelCase(name);
                    }
                } else {
                    displayName = "User";
                }
                // The first letter is a placeholder in the avatar until the photo loads.
                txtView.setText(displayName.charAt(0) + "");
                nameText.setText(displayName);
                // The score is truncated before formatting, so 12.7 is shown as 12 points.
                String displayPoint = CAUtility.getNumberString((int)score);
                pointsText.setText(displayPoint + " points");
                // "city, country" is shown only when both are present. Country alone is not shown,
                // and with no city the row shows "-".
                if(CAUtility.isValidString(country) && CAUtility.isValidString(city)) {
                    city = city + ", " + country;
                }
                if(CAUtility.isValidString(city)) {
                    cityText.setText(city);
                } else {
                    cityText.setText("-");
                }
                cityText.setVisibility(View.VISIBLE);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startUserProfile(displayName, helloCode, icon, imageUrl);
                    }
                });

                if(CAUtility.isValidString(rank)) {
                    // Integer.valueOf throws on a non-numeric rank, which ends the loop like a bad
                    // score.
                    int rankValue = Integer.valueOf(rank);
                    if(lastRank > 0) {
                        if(rankValue - lastRank > 1) {
                            // Show gap
                            if(!separatorShown) {
                                separator.setVisibility(View.VISIBLE);
                                separatorShown = true;
                            }
                        }
                    }
                    lastRank = rankValue;
                    // The top three also get a separate rank badge.
                    if(rankValue <= 3) {
                        rankTickText.setText("#" + rank);
                        rankTickText.setVisibility(View.VISIBLE);
                    }
                    // US grouping is used, so rank 1234 is shown as "#1,234".
                    rankText.setText("#" + NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(rank)));
                } else {
                    rankText.setVisibility(View.INVISIBLE);
                }

                nameText.setTypeface(typeface);
                cityText.setTypeface(typeface);
                pointsText.setTypeface(typeface);
                rankText.setTypeface(typeface);

                // Loads the photo circle-cropped and hides the initial once the bitmap arrives. If
                // loading fails, the initial stays. Returning false in both callbacks leaves Glide
                // to set the image on the view as usual.
                if(CAUtility.isValidString(imageUrl)){

                    if (CAUtility.isActivityDestroyed(activity))
                        return;


                    Glide.with(activity)
                            .asBitmap()
                            .load(imageUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .addListener(new RequestListener<Bitmap>() {

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (resource != null )
                                        txtView.setVisibility(View.GONE);

                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(icon);

                }

                listLayout.addView(convertView);
            }

            // The list's parent must be a ScrollView. Scrolling is posted so that it runs after
            // the new rows are laid out: a user at index 3 or later scrolls to the bottom, and
            // anything else scrolls to the top.
            final ScrollView scrollView = ((ScrollView)listLayout.getParent());
            scrollView.post(new Runnable() {
                public void run() {
                    if(userPosition >= 3) {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    } else {
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }
            });
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a share event, then builds an ACTION_SEND intent. It attaches the image through
     * FileProvider, using the package name as authority, when the path is valid. The text gives
     * the user's placement and the game name, followed by two fixed lines, and goes through a
     * chooser.
     */
    public final void shareLeaderBoard(String imagePath) {
        CAUtility.sendSharedEvent(activity, "All", gameType, "multiplayer_challenge");
        String mailChooserTitle = activity.getString(R.string.invite_mail_email_chooser);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if(CAUtility.isValidString(imagePath)) {
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName(), new File(imagePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
        }

        String userLocation = activity.getString(R.string.multiplayer_leaderboard_share);
        // The placement reads "<rank> globally", or "<rank> in <name>" for city or country mode.
        // The name is the stored value or the "City"/"Country" placeholder.
        String realLocation = userRank + " globally";
        if("city".equalsIgnoreCase(locationMode)) {
            realLocation = userRank + " in " + cityName;
        } else if("country".equalsIgnoreCase(locationMode)) {
            realLocation = userRank + " in " + countryName;
        }
        String sharePlace = "quizathon".equalsIgnoreCase(gameType) ? "Quizathon" : "Spellethon";
        // The format resource takes the placement first and the game name second.
        String shareText = String.format(Locale.US, userLocation, realLocation, sharePlace);
        String seconStr = activity.getString(R.string.learn_text);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + "https://learn.example/multiplayer/" + gameType + "\n\n" + seconStr + "\n" + "https://share.example/app");
        // If no app can handle the intent, the share is dropped without the transition animation.
        try {
            activity.startActivity(Intent.createChooser(shareIntent, mailChooserTitle));
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        catch (ActivityNotFoundException acitivityNotFoundException) {
            // No app can handle the share intent.
        }
    }

    /**
     * Answers true only for a single tap-up, so the shared gesture detector reports just taps;
     * every other gesture keeps the default false.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }
    }

    /**
     * Fetches one leaderboard page on a worker thread. doInBackground returns 0 when cancelled, 1
     * when the "success" object was stored, and 2 on any exception or a response without
     * "success". A cancelled task gets onCancelled instead of onPostExecute, so only the
     * replacement task updates the screen.
     */
    public class LeaderBoardLoadTask extends AsyncTask<String, Void, Integer> {

        @Override
        public Integer doInBackground(String... params) {
            try {
                if(isCancelled()) {
                    return 0;
                }
                // The page size, passed as a string by getLeaderBoardList.
                String limit = params[0];

                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("games", "true"));
                parameters.add(new CAServerParameter("time", durationMode));
                parameters.add(new CAServerParameter("cut", locationMode));
                parameters.add(new CAServerParameter("limit", limit));
                parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(activity)));
                parameters.add(new CAServerParameter("gameType", gameType));

                // A blocking server call, which is allowed here because this runs off the main
                // thread.
                String response = CAServerInterface.callPHPActionSync(activity, "getMultiplayerGameLeaderboardTopView", parameters);
                JSONObject responseObject = new JSONObject(response);
                if(responseObject.has("success")) {
                    // Checked again after the network call, so a task cancelled while waiting does
                    // not overwrite data from a newer request.
                    if(isCancelled()) {
                        return 0;
                    }
                    leaderBoardData = responseObject.optJSONObject("success");
                    return 1;
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return 2;
        }

        @Override
        public void onPostExecute(Integer result) {
            activity.findViewById(R.id.listProgressBar).setVisibility(View.GONE);
            // Result 0 changes nothing beyond hiding the progress bar.
            if(result == 1) {
                populateList();
            } else if(result == 2) {
                showNoItemLayout();
                CAUtility.showToast(activity, "Error, Please try again");
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the fetch: the progress bar replaces the list until
            // onPostExecute.
            activity.findViewById(R.id.listProgressBar).setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Cancels any running fetch, interrupting its thread, then starts a new one on the shared
     * thread pool with a limit of 5. The thread pool lets it run even if an earlier task is still
     * unwinding, instead of queuing behind it as the default serial executor would.
     */
    public void getLeaderBoardList() {
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LeaderBoardLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "5");
    }

    /**
     * Starts hiding the panel and returns true when the panel is visible; otherwise it does
     * nothing and returns false.
     */
    public boolean isLeaderBoardVisible() {
        if(mainLayout.getVisibility() == View.VISIBLE) {
            hideBoard();
            return true;
        }
        return false;
    }

    /**
     * Dispatches every wired click by comparing the view against each field. The empty-state view
     * is looked up again on each call.
     */
    @Override
    public void onClick(View view) {
        if(view == activity.findViewById(R.id.noItemLayout)) {
            // The empty-state and settings actions run only when the host is a
            // ChallengesDetailActivity.
            if(activity instanceof ChallengesDetailActivity) {
                ((ChallengesDetailActivity) activity).getLocation();
            }
            return;
        } else if(view == settingIcon) {
            if(activity instanceof ChallengesDetailActivity) {
                ((ChallengesDetailActivity) activity).showOptionPopup((ImageView)view);
            }
            return;
        } else if(view == totalPointsText) {
            pointMode = "total";
            totalPointsText.setBackgroundResource(R.drawable.button_white_outline_fill);
            averagePointsText.setBackgroundResource(R.drawable.button_white_outline);
            totalPointsText.setTextColor(Color.parseColor("#2d188f"));
            averagePointsText.setTextColor(ContextCompat.getColor(activity,R.color.white));
            if(leaderBoardData != null) {
                populateList();
            } else {
                getLeaderBoardList();
            }
        } else if(view == averagePointsText) {
            pointMode = "average";
            averagePointsText.setBackgroundResource(R.drawable.button_white_outline_fill);
            totalPointsText.setBackgroundResource(R.drawable.button_white_outline);
            averagePointsText.setTextColor(Color.parseColor("#2d188f"));
            totalPointsText.setTextColor(ContextCompat.getColor(activity,R.color.white));
            if(leaderBoardData != null) {
                populateList();
            } else {
                getLeaderBoardList();
            }
        } else if(view == boardLayout) {
            openLeaderBoard();
        } else if(view == closeLayout) {
            hideBoard();
        } else if(view == globalText) {
            locationMode = "all";
            globalSelect.setVisibility(View.VISIBLE);
            citySelect.setVisibility(View.GONE);
            countrySelect.setVisibility(View.GONE);
            getLeaderBoardList();
        } else if(view == countryText) {
            locationMode = "country";
            globalSelect.setVisibility(View.GONE);
            citySelect.setVisibility(View.GONE);
            countrySelect.setVisibility(View.VISIBLE);
            getLeaderBoardList();
        } else if(view == cityText) {
            locationMode = "city";
            globalSelect.setVisibility(View.GONE);
            citySelect.setVisibility(View.VISIBLE);
            countrySelect.setVisibility(View.GONE);
            getLeaderBoardList();
        } else if(view == lastWeekLayout) {
            if(!"last_week".equalsIgnoreCase(durationMode)) {
                previousDuration = durationMode;
                durationMode = "last_week";
                animateDurationChange();
            }
        } else if(view == thisWeekLayout) {
            if(!"this_week".equalsIgnoreCase(durationMode)) {
                previousDuration = durationMode;
                durationMode = "this_week";
                animateDurationChange();
            }
        } else if(view == allTimeLayout) {
            if(!"all".equalsIgnoreCase(durationMode)) {
                previousDuration = durationMode;
                durationMode = "all";
                animateDurationChange();
            }
        } else if(view == viewAllText) {
            // Opens the full leaderboard screen with the current modes, so it starts with the same
            // view.
            Intent intent = new Intent(activity, MultiPlayerLeaderBoardActivity.class);
            intent.putExtra("locationMode", locationMode);
            intent.putExtra("durationMode", durationMode);
            intent.putExtra("pointMode", pointMode);
            intent.putExtra("gameType", gameType);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if(view == leftArrow) {
            // The left arrow moves one column left by clicking the matching button, so the same
            // bookkeeping and animation run. From last week it does nothing.
            if("this_week".equalsIgnoreCase(durationMode)) {
                if(Build.VERSION.SDK_INT >= 15) {
                    lastWeekLayout.callOnClick();
                } else {
                    lastWeekLayout.performClick();
                }
            } else if("all".equalsIgnoreCase(durationMode)) {
                if(Build.VERSION.SDK_INT >= 15) {
                    thisWeekLayout.callOnClick();
                } else {
                    thisWeekLayout.performClick();
                }
            }
        } else if(view == rightArrow) {
            // The right arrow moves one column right. From all time it does nothing.
            if("this_week".equalsIgnoreCase(durationMode)) {
                if(Build.VERSION.SDK_INT >= 15) {
                    allTimeLayout.callOnClick();
                } else {
                    allTimeLayout.performClick();
                }
            } else if("last_week".equalsIgnoreCase(durationMode)) {
                if(Build.VERSION.SDK_INT >= 15) {
                    thisWeekLayout.callOnClick();
                } else {
                    thisWeekLayout.performClick();
                }
            }
        }
    }

    /**
     * showBoard may ignore the call during an animation, but the fetch starts regardless.
     */
    public void openLeaderBoard() {
        showBoard();
        getLeaderBoardList();
    }

    /**
     * The country comes from the time zone, overridden by the stored LOCATION_COUNTRY. The city
     * comes from the stored LOCATION_CITY, falling back to LOCATION_CITY_SERVER and then to an
     * empty string. City is applied last, so when both are valid the starting scope is city.
     * Invalid values become the placeholders "Country" and "City", which are also used in the
     * share text.
     */
    public void setLocationValues() {
        String country = CAUtility.getCountry(TimeZone.getDefault());
        countryName = country;
        countryName = Preferences.get(activity, "LOCATION_COUNTRY", countryName);
        if(CAUtility.isValidString(countryName)) {
            countryText.setText(countryName);
            locationMode = "country";
            globalSelect.setVisibility(View.GONE);
            citySelect.setVisibility(View.GONE);
            countrySelect.setVisibility(View.VISIBLE);
        } else {
            countryName = "Country";
        }
        cityName = Preferences.get(activity, "LOCATION_CITY", Preferences.get(activity, "LOCATION_CITY_SERVER", ""));
        if(CAUtility.isValidString(cityName)) {
            cityText.setText(cityName);
            locationMode = "city";
            globalSelect.setVisibility(View.GONE);
            citySelect.setVisibility(View.VISIBLE);
            countrySelect.setVisibility(View.GONE);
        } else {
            cityName = "City";
        }
    }
}
