/*
 * Shows a popup for one webinar, fetched by the id passed in the intent. On create, a background
 * task reads the user's credit balance and the webinar's details, then fills the views, sets the
 * price and starts a countdown to the start time. Purchase clicks branch on purchased state,
 * balance and seats left: open a booking details page, open a payment screen, or show a dialog
 * offering to buy more credits. Results come back through onActivityResult, which either refetches
 * the balance and books the webinar, or marks it purchased and opens the instructions page. A
 * main-looper handler reposts countdownTask until the start time passes, and onDestroy stops it.
 */
package com.SyleNex.teachers.teacherchathead;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAYouTubeBaseActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Its public fields are shared by the click listener, the two AsyncTasks and the countdown
 * runnable. Most are only filled once LoadWebinarTask succeeds, which is why the purchase, price,
 * more and description listeners are attached there and not in onCreate.
 */
public class TeacherChatHeadActivity extends CAYouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Request code for the credit-purchase screens. A RESULT_OK reply makes onActivityResult
     * refetch the balance and book the webinar if the balance now covers the cost.
     */
    public static final int BUY_CREDIT_REQUEST = 555;
    /**
     * Request code for WebinarDetailsActivity. A RESULT_OK reply marks the webinar purchased and
     * may carry the join link in the "url" extra.
     */
    public static final int BOOK_CREDIT_REQUEST = 556;
    /**
     * One listener serves several views and picks its action by comparing the clicked view's
     * identity with the fields. Each field must therefore be assigned before this listener is set
     * on it.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the teacher details between 3 ellipsized lines and full length. The arrow
            // points at 90 degrees when collapsed and 270 when expanded, and detailsExpanded
            // tracks which state is showing.
            if (view == moreButton) {
                if (detailsExpanded) {
                    detailsExpanded = false;
                    detailsView.setMaxLines(3);
                    detailsView.setEllipsize(TextUtils.TruncateAt.END);
                    moreButton.setRotation(90);
                } else {
                    detailsExpanded = true;
                    moreButton.setRotation(270);
                    detailsView.setMaxLines(Integer.MAX_VALUE);
                    detailsView.setEllipsize(null);
                    // Posted so the scroll runs after the expanded text has been laid out.
                    // Scrolling at once would use the old, shorter content height and stop short
                    // of the bottom.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            } else if (view == playLayout) {
                playVideo();
            } else if (view == priceButton || view == joinNowLayout) {
                // Analytics failures are caught and only printed in debug mode, so the purchase
                // flow below still runs.
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", webinarId);
                    CAUtility.event(getApplicationContext(), "ChatheadPurchaseClicked", map);
                    CAAnalyticsUtility.sendEvent("Chathead", "PurchaseClicked", map.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Checks run in a fixed order: already purchased, then enough balance, then seats
                // left. With 130 required credits, a balance of 200 opens the details page, a
                // balance of 0 with 5 seats left opens a payment screen, and a balance of 50 shows
                // the buy-credit dialog.
                if (purchased) {
                    launchInstructionsPage();
                } else if (userCredits >= requiredCredits) {
                    Intent intent = new Intent(TeacherChatHeadActivity.this, WebinarDetailsActivity.class);
                    // For dollar webinars the details page gets the dollar price (130 credits
                    // gives 2.0). For rupee webinars it gets the credit count instead.
                    if ("$".equalsIgnoreCase(currency))
                        intent.putExtra("price", price);
                    else
                        intent.putExtra("price", requiredCredits);
                    intent.putExtra("totalCredits", userCredits);
                    intent.putExtra("currency", currency);
                    intent.putExtra("id", webinarId);
                    intent.putExtra("startTime", startTimeMillis);
                    intent.putExtra("credits", credits);
                    intent.putExtra("duration", duration);
                    startActivityForResult(intent, BOOK_CREDIT_REQUEST);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (seatsLeft > 0) {
                    // A zero balance skips the dialog. Webinars whose country is India open the
                    // payment options with the full required credits as the amount; any other
                    // country opens the generic buy-credit screen.
                    if (userCredits == 0) {
                        if ("india".equalsIgnoreCase(webinarData.optString("country"))) {
                            Intent intent = new Intent(TeacherChatHeadActivity.this, CAPaymentOptionActivity.class);
                            // The amount is built by string concatenation of a float, so 130
                            // credits is sent as "130.0".
                            intent.putExtra("amount", "" + requiredCredits);
                            intent.putExtra("description", webinarData.optString("title"));
                            intent.putExtra("productName", "buy_credit");
                            startActivityForResult(intent, BUY_CREDIT_REQUEST);
                        } else {
                            startActivityForResult(new Intent(TeacherChatHeadActivity.this, CABuyCreditActivity.class), BUY_CREDIT_REQUEST);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    } else {
                        showBuyCreditDialog();
                    }
                } else {
                    CAUtility.showToast("No seat available");
                }
            } else if (progressLayout == view) {

            } else if (fullDescriptionButton == view) {
                // Works the same way as the details toggle: expand to unlimited lines and scroll
                // down after layout, or collapse back to 3 ellipsized lines.
                if (!descriptionExpanded) {
                    descriptionExpanded = true;
                    description.setMaxLines(Integer.MAX_VALUE);
                    description.setEllipsize(null);
                    fullDescriptionButton.setRotation(270);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    descriptionExpanded = false;
                    description.setMaxLines(3);
                    description.setEllipsize(TextUtils.TruncateAt.END);
                    fullDescriptionButton.setRotation(90);
                }
            } else if (tryAgainText == view) {
                // Retry reruns the whole load only when online, hiding the error layout and
                // showing progress first. When offline it just shows a toast and leaves the error
                // layout up.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    findViewById(R.id.errorLayout).setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    new LoadWebinarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        }
    };
    public TextView titleText;
    public RelativeLayout playLayout;
    public ImageView bannerImage;
    public TextView priceButton;
    public RelativeLayout playWebinarLayout;
    public TextView durationView;
    public TextView capacityView;
    public TextView remainingTimeView;
    public ImageView teacherImage;
    public TextView teacherNameView;
    public TextView teacherExpView;
    public TextView teacherRatingView;
    public TextView detailsView;
    public RelativeLayout joinNowLayout;
    public TextView joinNowView;
    public ImageView moreButton;
    public String teacherImagePath;
    public String webinarId;
    /**
     * Holds the whole server reply at first, then is replaced by its "success" object. Click
     * handlers and the buy dialog read "country" and "title" from it later.
     */
    public JSONObject webinarData;
    public RelativeLayout progressLayout;
    public ScrollView scrollView;
    /**
     * True while the details text shows all its lines. The more button uses it to decide which way
     * to toggle.
     */
    public boolean detailsExpanded = false;
    /**
     * Written by LoadWebinarTask and by the refetch thread after a credit purchase. It is compared
     * with requiredCredits to pick the purchase path.
     */
    public float userCredits;
    /**
     * Parsed from the server's "credits" string, and only when the webinar is not yet purchased.
     */
    public float requiredCredits;
    /**
     * Dollar price, computed only for webinars outside India. For India webinars it stays 0.
     */
    public float price;
    /**
     * Either "Rs." or "$". It is set only for unpurchased webinars, and "$" switches pricing to
     * dollars in the click handler and the dialog.
     */
    public String currency;
    public String credits;
    public String duration;
    public String purchaseUrl;
    public String videoUrl;
    /**
     * Assigned on successful player initialization and nulled on back. When it is null, playVideo
     * does nothing for non-link videos.
     */
    public YouTubePlayer player;
    public YouTubePlayerView youtubeView;
    /**
     * Kept up to date by the player's fullscreen listener, so that back leaves fullscreen before
     * closing the popup.
     */
    public boolean fullscreen;
    public RelativeLayout descriptionLayout;
    public TextView description;
    public ImageView fullDescriptionButton;
    public boolean descriptionExpanded;
    public TextView tryAgainText;
    public AlertDialog dialog;
    public boolean purchased;
    public long startTimeMillis;
    /**
     * Starts empty so the countdown falls back to its fixed "THE WEBINAR WILL BEGIN IN" text until
     * the server supplies a label.
     */
    public String ctaPurchasedText = "";
    /**
     * The latest countdown text. It is passed to the instructions page so that page can show the
     * same remaining time.
     */
    public String startsInTime = "";
    /**
     * Non-null only while a countdown is scheduled. countdownTask also reads it as its stop flag
     * and returns at once when it is null.
     */
    public Handler countdownHandler;
    public int seatsLeft = -1;
    public TextView batchStartsInfo;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BUY_CREDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            progressLayout.setVisibility(View.VISIBLE);
            // The balance is fetched on a plain thread, then the decision is posted back with
            // runOnUiThread. This keeps the start of BookWebinarTask and the hiding of progress on
            // the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    float[] fetchedCredits = CAUtility.getUserCredits(TeacherChatHeadActivity.this);
                    userCredits = fetchedCredits[0];
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the new balance is still short, progress is hidden and nothing is
                            // booked, so the user stays on the popup.
                            if (userCredits >= requiredCredits) {
                                new BookWebinarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                progressLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }).start();
        } else if (requestCode == BOOK_CREDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            // purchased is set even when no data came back. The button is locked and the countdown
            // restarted only when data is present.
            purchased = true;
            if (data != null) {
                purchaseUrl = data.getStringExtra("url");
                priceButton.setText("Purchased");
                priceButton.setEnabled(false);
                priceButton.setAlpha(0.3f);
                startCountdown();
            }
            launchInstructionsPage();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (player != null && fullscreen) {
                try {
                    player.setFullscreen(false);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (player != null) {
                    player.pause();
                    player.release();
                    // Clearing the reference makes later playVideo calls and the onLoaded pause
                    // skip the released player.
                    player = null;
                    youtubeView.removeAllViews();
                    youtubeView.clearFocus();
                    youtubeView.setVisibility(View.GONE);
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_nudge_popup);
        titleText = (TextView) findViewById(com.razorpay.R.id.title);
        playLayout = (RelativeLayout) findViewById(R.id.playLayout);
        bannerImage = (ImageView) findViewById(R.id.bannerImage);
        priceButton = (TextView) findViewById(R.id.priceButton);
        playWebinarLayout = (RelativeLayout) findViewById(R.id.playWebinar);
        durationView = (TextView) findViewById(R.id.duration);
        capacityView = (TextView) findViewById(R.id.capacity);
        remainingTimeView = (TextView) findViewById(R.id.remainingTime);
        teacherImage = (ImageView) findViewById(R.id.teacherImage);
        teacherNameView = (TextView) findViewById(R.id.teacherName);
        teacherExpView = (TextView) findViewById(R.id.teacherExp);
        teacherRatingView = (TextView) findViewById(R.id.teacherRating);
        detailsView = (TextView) findViewById(R.id.details);
        joinNowLayout = (RelativeLayout) findViewById(R.id.joinNowLayout);
        joinNowView = (TextView) findViewById(R.id.joinNow);
        moreButton = (ImageView) findViewById(R.id.more);
        progressLayout = findViewById(R.id.progressBar);
        scrollView = (ScrollView) findViewById(com.razorpay.R.id.scrollView);
        youtubeView = findViewById(R.id.youtube_view);
        descriptionLayout = findViewById(R.id.descriptionLayout);
        description = findViewById(R.id.description);
        fullDescriptionButton = findViewById(R.id.fullDescription);
        tryAgainText = (TextView) findViewById(R.id.tryAgain);
        tryAgainText.setOnClickListener(clickListener);
        batchStartsInfo = (TextView) findViewById(R.id.batchStartsInfo);
        // Both extras are optional. A valid image path lets the teacher photo show before the
        // webinar data arrives, and LoadWebinarTask later replaces the path with the server's
        // "teacher_image".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            teacherImagePath = extras.getString("teacherImagePath");
            webinarId = extras.getString("id");
            if (CAUtility.isValidString(teacherImagePath)) {
                loadTeacherImage();
            }
        }
        // Tapping the dimmed background or the close button goes through onBackPressed, so the
        // same fullscreen and player cleanup applies.
        findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // An empty click listener makes the content area clickable, so taps inside the popup are
        // handled here and do not reach the background, which would close it.
        findViewById(R.id.contentLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        CAUtility.setupEnterAnimation(this);
        // No network: the spinner is hidden and the error layout with the retry text is shown
        // instead.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            new LoadWebinarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            progressLayout.setVisibility(View.GONE);
            findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTask);
            countdownHandler = null;
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        CAUtility.showToast("Failed to Initialize!");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        player.setShowFullscreenButton(true);
        player.setManageAudioFocus(true);
        try {
            // On restore the player already holds the video and is just resumed.
            this.player = player;
            if (!wasRestored) {
                player.loadVideo(videoUrl);
            } else {
                player.play();
            }
            // onLoaded pauses right after loadVideo starts the video, so playback waits until the
            // user taps play and playVideo calls play().
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onLoaded(String s) {
                    try {
                        if (TeacherChatHeadActivity.this.player != null) {
                            TeacherChatHeadActivity.this.player.pause();
                        }
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {

                }

                // When the video ends, the banner, play button, shadow and close button come back
                // and the player view is hidden.
                @Override
                public void onVideoEnded() {
                    findViewById(R.id.close).setVisibility(View.VISIBLE);
                    findViewById(R.id.playShadow).setVisibility(View.VISIBLE);
                    findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                    bannerImage.setVisibility(View.VISIBLE);
                    youtubeView.setVisibility(View.GONE);
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    findViewById(R.id.close).setVisibility(View.VISIBLE);
                }
            });

            // The close button is hidden while the video plays and shown again when it pauses or
            // stops.
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    findViewById(R.id.close).setVisibility(View.GONE);
                }

                @Override
                public void onPaused() {
                    findViewById(R.id.close).setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopped() {
                    findViewById(R.id.close).setVisibility(View.VISIBLE);
                }

                @Override
                public void onBuffering(boolean b) {
                }

                @Override
                public void onSeekTo(int i) {

                }
            });

            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                    fullscreen = b;
                }
            });
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remaining time is the start time minus the current time in milliseconds. timeParams[0] is
     * the text shown, and timeParams[1] is multiplied by 1000 to give the delay in seconds before
     * the next tick. A tick is scheduled only when no handler exists yet, so the repeated calls
     * after loading, booking and results do not stack runnables.
     */
    public final void startCountdown() {
        long currentTime = Calendar.getInstance().getTime().getTime();
        long remainingTime = startTimeMillis - currentTime;
        if (remainingTime > 0) {
            Object[] timeParams = CAUtility.timeString(startTimeMillis, remainingTime);
            remainingTimeView.setText((String) timeParams[0]);
            startsInTime = (String) timeParams[0];
            // The join label shows the countdown only once purchased. Otherwise it keeps the price
            // text that LoadWebinarTask set.
            if (purchased) {
                if (!TextUtils.isEmpty(ctaPurchasedText)) {
                    joinNowView.setText(ctaPurchasedText + " " + (String) timeParams[0]);
                } else {
                    joinNowView.setText("THE WEBINAR WILL BEGIN IN " + (String) timeParams[0]);

                }
            }
            if (countdownHandler == null) {
                countdownHandler = new Handler(getMainLooper());
                countdownHandler.postDelayed(countdownTask, ((int) timeParams[1]) * 1000);
            }
        } else {
            // Once the start time has passed, both labels show "00:00" and the join label reads
            // "BOOK NOW". No tick is scheduled.
            remainingTimeView.setText("00:00");
            startsInTime = "00:00";
            joinNowView.setText("BOOK NOW");
        }
    }

    /**
     * Any value containing "http" (which also covers "https") opens through ACTION_VIEW, and a
     * missing handler app is caught and ignored. Any other value was passed to the embedded player
     * as a YouTube video id, and it is shown and played only if initialization succeeded.
     */
    public final void playVideo() {
        if (videoUrl.contains("https") || videoUrl.contains("http")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            try {
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } catch (ActivityNotFoundException e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else {
            if (player != null) {
                youtubeView.setVisibility(View.VISIBLE);
                player.play();
                findViewById(R.id.close).setVisibility(View.GONE);
                findViewById(R.id.playShadow).setVisibility(View.GONE);
                findViewById(R.id.playButton).setVisibility(View.GONE);
                bannerImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips loading when the activity is already destroyed, since Glide rejects loads tied to a
     * destroyed activity. The teacher photo is shown cropped to a circle.
     */
    public final void loadTeacherImage() {
        if (CAUtility.isActivityDestroyed(this))
            return;
        Glide.with(TeacherChatHeadActivity.this)
                .load(teacherImagePath).apply(RequestOptions.circleCropTransform())
                .into(teacherImage);
    }

    /**
     * Builds the low-balance message and shows a two-button dialog. Buy now routes to the same
     * payment screens as the zero-balance case, with BUY_CREDIT_REQUEST. Any failure while
     * building or showing it is swallowed.
     */
    public final void showBuyCreditDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            TextView negativeButton = (TextView) dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) dialogView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
            negativeButton.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            TextView titleView = (TextView) dialogView.findViewById(R.id.titleText);
            String str = getString(R.string.credit_low_balance);

            String requiredCreditsString = "" + requiredCredits;
            float more = requiredCredits - userCredits;
            // Whole-number floats are printed without a decimal part, so 130.0 becomes "130" while
            // 12.5 stays "12.5". The same check is repeated for each number below.
            if (requiredCredits % 1 == 0) {
                requiredCreditsString = String.valueOf((int) requiredCredits);
            }
            String credits = "" + userCredits;
            if (userCredits % 1 == 0) {
                credits = String.valueOf((int) userCredits);
            }
            String requiredCreditsInDollar = "" + price;
            if ("$".equalsIgnoreCase(currency)) {
                if (price % 1 == 0) {
                    requiredCreditsInDollar = String.valueOf((int) price);
                }
            } else {
                requiredCreditsInDollar = requiredCreditsString;
            }
            String creditInDollar = credits;
            // For dollar webinars the balance and the shortfall are recomputed in dollars. With
            // required 130 and balance 65, price is 2 and the balance is 1, so more is 1 and the
            // text reads "1 more credit".
            if ("$".equalsIgnoreCase(currency)) {
                float creditAsDollar = userCredits / 65;
                if (creditAsDollar % 1 == 0) {
                    creditInDollar = String.valueOf((int) creditAsDollar);
                } else {
                    creditInDollar = "" + creditAsDollar;
                }
                more = price - creditAsDollar;
            }
            String moreString = "" + more;
            if (more % 1 == 0) {
                moreString = String.valueOf((int) more);
            }
            requiredCreditsString += " credit";
            // A plural "s" is added only for values above 1, so 1 and fractions such as 0.4 stay
            // singular. For a rupee webinar needing 130 with a balance of 50, the texts are "130
            // credits", "50 credits" and "80 more credits".
            if (requiredCredits > 1) {
                requiredCreditsString += "s";
            }
            credits += " credit";
            if (userCredits > 1) {
                credits += "s";
            }
            moreString += " more credit";
            if (more > 1) {
                moreString += "s";
            }
            // Fills the resource string's placeholders in order: required credits, currency,
            // price, balance, currency, balance value, shortfall text, currency and shortfall
            // number. Locale.US keeps a dot as the decimal separator.
            str = String.format(Locale.US, str, requiredCreditsString, currency, requiredCreditsInDollar, credits, currency, creditInDollar, moreString, currency, more % 1 == 0 ? String.valueOf((int) more) : "" + more);
            negativeButton.setText("CANCEL");
            positiveButton.setText("BUY NOW");
            titleView.setText(str);
            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);
            dialog = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            // For India webinars, buy now asks only for the shortfall, so 130 minus 50 sends
            // "80.0". Other countries open the generic buy-credit screen. Both return through
            // BUY_CREDIT_REQUEST.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if ("india".equalsIgnoreCase(webinarData.optString("country"))) {
                        Intent intent = new Intent(TeacherChatHeadActivity.this, CAPaymentOptionActivity.class);
                        float real_price = requiredCredits;
                        real_price = real_price - userCredits;
                        intent.putExtra("amount", "" + real_price);
                        intent.putExtra("description", webinarData.optString("title"));
                        intent.putExtra("productName", "buy_credit");
                        startActivityForResult(intent, BUY_CREDIT_REQUEST);
                    } else {
                        startActivityForResult(new Intent(TeacherChatHeadActivity.this, CABuyCreditActivity.class), BUY_CREDIT_REQUEST);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            });

            // The dialog is shown only while the activity is alive, so no window is attached to a
            // finished activity.
            if (!CAUtility.isActivityDestroyed(this)) {
                dialog.show();
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Opens the instructions page with the teacher name read from its view, the join link, the
     * purchased label and the latest countdown text. purchaseUrl comes from the load response, the
     * details page result or the booking response.
     */
    public final void launchInstructionsPage() {
        Intent intent = new Intent(getApplicationContext(), ChatHeadInstructionsPage.class);
        intent.putExtra("teacherName", teacherNameView.getText().toString());
        intent.putExtra("url", purchaseUrl);
        intent.putExtra("ctaPurchasedText", ctaPurchasedText);
        intent.putExtra("startsInTime", startsInTime);
        startActivity(intent);
    }

    /**
     * Repeats startCountdown's update and then reposts itself after timeParams[1] seconds. Once
     * the time is up, it clears the handler so a later startCountdown can schedule a fresh
     * countdown.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownHandler == null)
                return;

            long currentTime = Calendar.getInstance().getTime().getTime();
            long remainingTime = startTimeMillis - currentTime;
            if (remainingTime > 0) {
                Object[] timeParams = CAUtility.timeString(startTimeMillis, remainingTime);
                remainingTimeView.setText((String) timeParams[0]);
                startsInTime = (String) timeParams[0];
                if (purchased) {
                    if (!TextUtils.isEmpty(ctaPurchasedText)) {
                        joinNowView.setText(ctaPurchasedText + " " + (String) timeParams[0]);
                    } else {
                        joinNowView.setText("THE WEBINAR WILL BEGIN IN " + (String) timeParams[0]);

                    }
                }
                countdownHandler.postDelayed(countdownTask, ((int) timeParams[1]) * 1000);
            } else {
                if (countdownHandler != null) {
                    countdownHandler.removeCallbacks(countdownTask);
                    countdownHandler = null;
                }
                remainingTimeView.setText("00:00");
                startsInTime = "00:00";
                joinNowView.setText("BOOK NOW");
            }
        }
    };

    /**
     * In the background it reads the balance and posts the webinar id and user id to
     * "getWebinarDataById". It returns true only when the reply parses and has a "success" object.
     * On the UI thread it then fills every view, or shows the error layout.
     */
    public class LoadWebinarTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            float[] fetchedCredits = CAUtility.getUserCredits(TeacherChatHeadActivity.this);
            userCredits = fetchedCredits[0];
            ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
            postParams.add(new CAServerParameter("lessonLink", "true"));
            postParams.add(new CAServerParameter("id", webinarId));
            postParams.add(new CAServerParameter("email", UserEarning.getUserId(TeacherChatHeadActivity.this)));
            try {
                String response = CAServerInterface.callPHPActionSync(TeacherChatHeadActivity.this, "getWebinarDataById", postParams);
                webinarData = new JSONObject(response);
                if (webinarData.has("success")) {
                    webinarData = webinarData.optJSONObject("success");
                    return true;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean status) {
            if (status) {
                titleText.setText(webinarData.optString("title"));
                duration = webinarData.optString("duration");
                durationView.setText(duration);
                // Seats show as the remaining count when more than half are free, and as
                // remaining/total otherwise. Capacity 20 with 5 booked shows "15"; with 12 booked
                // it shows "8/20". Integer division makes half of 21 equal 10.
                int totalCapacity = Integer.valueOf(webinarData.optString("capacity"));
                int bookedSeats = Integer.valueOf(webinarData.optString("bookedSeats"));
                int remainingSeats = totalCapacity - bookedSeats;
                String capacity;
                if (remainingSeats > (totalCapacity / 2)) {
                    capacity = remainingSeats + "";
                    capacityView.setText(capacity);
                } else {
                    capacity = remainingSeats + "/" + totalCapacity;
                    capacityView.setText(capacity);
                }
                String batchStartInfo = webinarData.optString("batchStartInfo");
                if (!TextUtils.isEmpty(batchStartInfo)) {
                    batchStartsInfo.setVisibility(View.VISIBLE);
                    batchStartsInfo.setText(batchStartInfo);
                }
                teacherNameView.setText(webinarData.optString("name"));
                detailsView.setText(webinarData.optString("aboutMe"));
                teacherExpView.setText(webinarData.optString("totalExperience") + " exp");
                // The rating text is parsed as a float and shown with one decimal, so "4.25"
                // displays as "4.2" or "4.3" depending on how the float rounds.
                float rating = Float.valueOf(webinarData.optString("rating"));
                teacherRatingView.setText(String.format(Locale.US, "%.1f", rating));
                teacherImagePath = webinarData.optString("teacher_image");
                String startTime = webinarData.optString("startTime");
                // The server start time is converted from GMT to local milliseconds. The countdown
                // compares it with the current time.
                startTimeMillis = CAUtility.getLocalTimeFromGMT(startTime);
                seatsLeft = remainingSeats;
                purchased = webinarData.optBoolean("purchased", false);
                loadTeacherImage();
                if (CAUtility.isValidString(webinarData.optString("image"))) {
                    // Returning here also skips the rest of this setup, including hiding the
                    // spinner. This only happens once the activity is already destroyed.
                    if (CAUtility.isActivityDestroyed(TeacherChatHeadActivity.this))
                        return;
                    Glide.with(TeacherChatHeadActivity.this)
                            .load(webinarData.optString("image"))
                            .into(bannerImage);
                }
                // Currency, credits and price are set only for unpurchased webinars. Purchased
                // ones lock the price button and take the join link from the reply.
                if (!purchased) {
                    String country = webinarData.optString("country");
                    credits = webinarData.optString("credits");
                    requiredCredits = Float.valueOf(credits);
                    // India shows the credit count as a rupee amount. Other countries divide by
                    // the rate: 130 credits gives "$2", and 100 credits gives 1.538..., shown as
                    // "$1.54".
                    if ("india".equalsIgnoreCase(country)) {
                        priceButton.setText("Rs." + credits);
                        currency = "Rs.";
                        joinNowView.setText(String.format(Locale.US, getString(R.string.join_now), currency, credits));
                    } else {
                        currency = "$";
                        // Credits are converted to dollars at a fixed rate of 65 per dollar
                        price = requiredCredits / 65;
                        String priceText;
                        if (price % 1 == 0) {
                            priceText = String.valueOf((int) price);
                        } else {
                            priceText = String.format(Locale.US, "%.2f", price);
                        }
                        priceButton.setText("$" + priceText);
                        joinNowView.setText(String.format(Locale.US, getString(R.string.join_now), currency, priceText));
                    }
                } else {
                    priceButton.setText("Purchased");
                    priceButton.setEnabled(false);
                    priceButton.setAlpha(0.3f);
                    purchaseUrl = webinarData.optString("url");

                }
                // Values without "http" start the embedded player's initialization. Link values
                // only need the click handler. With no video at all, the play button and its
                // shadow are hidden.
                videoUrl = webinarData.optString("video");
                if (CAUtility.isValidString(videoUrl)) {
                    if (!videoUrl.contains("https") && !videoUrl.contains("http")) {
                        youtubeView.initialize("YOUR_YOUTUBE_API_KEY", TeacherChatHeadActivity.this);
                    }
                    playLayout.setOnClickListener(clickListener);
                } else {
                    findViewById(R.id.playShadow).setVisibility(View.GONE);
                    findViewById(R.id.playButton).setVisibility(View.GONE);
                }
                // The "webinar_text" object supplies the four circle captions and the purchased
                // label. A circle1_icon other than "webinar_icon" is loaded as an image, with the
                // play arrow as placeholder.
                JSONObject webinarText = webinarData.optJSONObject("webinar_text");
                String circle1Text = webinarText.optString("circle1_text");
                String circle2Text = webinarText.optString("circle2_text");
                String circle3Text = webinarText.optString("circle3_text");
                String circle4Text = webinarText.optString("circle4_text");
                String circle1Icon = webinarText.optString("circle1_icon");
                ctaPurchasedText = webinarText.optString("ctaPurchasedText");
                ((TextView) findViewById(R.id.webinarText)).setText(circle1Text);
                ((TextView) findViewById(R.id.durationText)).setText(circle2Text);
                ((TextView) findViewById(R.id.seatText)).setText(circle3Text);
                ((TextView) findViewById(R.id.startInText)).setText(circle4Text);
                if (!"webinar_icon".equalsIgnoreCase(circle1Icon)) {
                    ImageView webinarIcon = (ImageView) findViewById(R.id.webinarIcon);
                    if (CAUtility.isActivityDestroyed(TeacherChatHeadActivity.this))
                        return;
                    Glide.with(TeacherChatHeadActivity.this).load(circle1Icon).apply(RequestOptions.placeholderOf(R.drawable.ic_play_arrow_white_24dp)).into(webinarIcon);
                }
                // Listeners are attached only now, after every field the click handler reads has
                // been filled from the reply.
                fullDescriptionButton.setOnClickListener(clickListener);
                priceButton.setOnClickListener(clickListener);
                joinNowLayout.setOnClickListener(clickListener);
                moreButton.setOnClickListener(clickListener);
                // Called after purchased and ctaPurchasedText are set, so the first join label
                // already uses them.
                startCountdown();
                findViewById(R.id.teacherDetailsLayout).setVisibility(View.VISIBLE);
                priceButton.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                findViewById(R.id.ratingStart).setVisibility(View.VISIBLE);
                detailsView.setVisibility(View.VISIBLE);
                // getLineCount is only meaningful after layout, so it is checked after 500 ms.
                // Text shorter than 3 lines hides the expand arrow.
                detailsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (detailsView.getLineCount() < 3) {
                            moreButton.setVisibility(View.GONE);
                        } else {
                            moreButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
                String description = webinarData.optString("description");
                if (CAUtility.isValidString(description)) {
                    TeacherChatHeadActivity.this.description.setText(description);
                    descriptionLayout.setVisibility(View.VISIBLE);
                }
                TeacherChatHeadActivity.this.description.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (TeacherChatHeadActivity.this.description.getLineCount() < 3) {
                            fullDescriptionButton.setVisibility(View.GONE);
                        } else {
                            fullDescriptionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            } else {
                findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
            }
            // The spinner is hidden on both success and failure.
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the webinar id and user id to "bookWebinar". On success it keeps the returned join
     * link. On failure it keeps the server's "error" text for the toast.
     */
    public class BookWebinarTask extends AsyncTask<Void, Void, Boolean> {

        public String errorMessage;

        @Override
        public Boolean doInBackground(Void... voids) {
            ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
            postParams.add(new CAServerParameter("teacher", "true"));
            postParams.add(new CAServerParameter("id", webinarId));
            postParams.add(new CAServerParameter("email", UserEarning.getUserId(TeacherChatHeadActivity.this)));
            try {
                String response = CAServerInterface.callPHPActionSync(TeacherChatHeadActivity.this, "bookWebinar", postParams);
                JSONObject result = new JSONObject(response);
                if (result.has("success")) {
                    JSONObject data = result.optJSONObject("success");
                    purchaseUrl = data.optString("url");
                    return true;
                } else if (result.has("error")) {
                    errorMessage = result.optString("error");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean status) {
            // Progress is hidden first in every case. A successful booking logs analytics, locks
            // the price button, restarts the countdown and opens the instructions page. A failure
            // toasts the server error, or the generic network error when none was returned.
            progressLayout.setVisibility(View.GONE);
            if (status) {
                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id", webinarId);
                    CAUtility.event(getApplicationContext(), "ChatheadBookSuccessful", map);
                    CAAnalyticsUtility.sendEvent("Chathead", "BookSuccessful", map.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                CAUtility.showToast("Webinar has been booked");
                purchased = true;
                priceButton.setText("Purchased");
                priceButton.setEnabled(false);
                priceButton.setAlpha(0.3f);
                startCountdown();
                launchInstructionsPage();
            } else {
                if (CAUtility.isValidString(errorMessage)) {
                    CAUtility.showToast(errorMessage);
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        }
    }
}
