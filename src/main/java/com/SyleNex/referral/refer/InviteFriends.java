/*
 * Runs the invite-friends screen. It shows the user's own referral code and avatar, builds one
 * tracking link per share channel, lets the user send an invite through a chosen app, and lets the
 * user enter a friend's code. onCreate binds the views, wires the listeners and starts the avatar
 * load. When no code is stored yet, it first fetches one from the server and then calls
 * loadReferralData. loadReferralData starts six threads that each fill one link field and share a
 * counter, and the last one to finish hides the loading overlay. Share buttons disable themselves,
 * launch an intent carrying their link and record the referral on a background thread, and
 * onResume turns them back on. A friend's code goes through ReferralSubmitTask, whose status is
 * reported in its onPostExecute.
 */
package com.SyleNex.referral.refer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.imageurlloader.ImageLoader;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.b2b.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity screen whose server calls run on plain threads or on the AsyncTask below. View updates
 * from worker threads are posted back with runOnUiThread, and the overlay is shown or hidden
 * through delayed posts on loadingLayout.
 */
public class InviteFriends extends CAActivity {

    // UI
    private SwipeRefreshLayout refreshLayout;
    /**
     * Overlay shown while data loads or a code is being submitted. It is hidden 500 ms after the
     * last of the six link threads counts in, or after a submission ends.
     */
    private RelativeLayout loadingLayout;
    private RelativeLayout submitLayout;
    /**
     * Holds the friend's-code entry. onCreate shows it only when the install carried no referral
     * id and no friend's code has been accepted yet.
     */
    private LinearLayout helloCodeLayout;
    private EditText helloCodeInput;
    private RoundedImageView avatarImage;
    /**
     * Shows the user's own code, taken either from USER_HELLO_CODE or from the server reply in
     * fetchReferralCode.
     */
    private TextView referralCodeView;

    // Share buttons
    private LinearLayout whatsappButton;
    private LinearLayout messengerButton;
    private LinearLayout smsButton;
    private LinearLayout emailButton;
    private LinearLayout twitterButton;
    private LinearLayout facebookButton;

    // Links
    private String whatsappLink;
    /**
     * Each link field is written by its refresh method on a worker thread and read by the matching
     * share method. It is null until that refresh runs, and it keeps the long store link when
     * shortening fails or the device is offline.
     */
    private String messengerLink;
    private String smsLink;
    private String emailLink;
    private String twitterLink;
    private String facebookLink;

    /**
     * Display density factor, set in onCreate before loadAvatar uses it to turn 60 dp into pixels.
     * For example, density 2.0 gives 120 px.
     */
    private float screenDensity = 0;
    /**
     * Own referral code, read from USER_HELLO_CODE at the start of loadReferralData. It becomes
     * the utm_content value of all six links and the referralId passed to recordReferral, and it
     * is "-1" when the preference is missing.
     */
    private String helloCode;

    // Utility
    private AtomicInteger loadCounter;
    private FirebaseAnalytics analytics;
    private Bitmap avatarBitmap;
    /**
     * Latest friend-code submission. A new submission cancels the previous one, and onDestroy
     * cancels whatever is still pending.
     */
    private ReferralSubmitTask submitTask;
    /**
     * Written by ReferralSubmitTask on its background thread and read in onPostExecute to show the
     * server's own error text.
     */
    private String errorMessage = null;

    // Method for queueing unsynced urls
    private void queueUnsyncedUrl(String phpUrl, String phpFunction, ArrayList<CAServerParameter> parameters) {
        try {
            SyncService.updateUnsyncedUrls(this, phpUrl, phpFunction, parameters, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    // Method for setting alpha effect on clickables
    View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Dims the touched view to 0.7 alpha while the finger is down or moving, and restores
            // full alpha on up, cancel or any other action.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE)
                view.setAlpha((float) 0.7);
            else
                view.setAlpha((float) 1.0);
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires after the fade.
            return false;
        }
    };

    /**
     * Must run after USER_HELLO_CODE holds its final value, because helloCode is read once here
     * and copied into all six links. It resets loadCounter and starts one thread per share
     * channel. Each thread builds its link and increments the counter, and a thread that sees a
     * count of six schedules the overlay to close.
     */
    private void loadReferralData() {

        // "-1" is the default when nothing is stored, and in that case it goes into the links as
        // utm_content=-1.
        helloCode = Preferences.get(this , "USER_HELLO_CODE" , "-1");

        // Fresh counter for this round; six increments mean every link field has been written.
        loadCounter = new AtomicInteger(0);
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // The link build can make a network call to shorten the link, so it runs here
                // rather than on the UI thread.
                refreshWhatsappLink();
                loadCounter.incrementAndGet();
                // A thread that sees a count from 1 to 5 just ends. Only a thread that observes 6
                // posts the overlay hide, so the order in which the channels finish does not
                // matter.
                if (loadCounter.get() >= 6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Waits 500 ms before hiding, the same delay used wherever else this
                            // screen shows or hides the overlay.
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    // Focus on the code box is enabled here, once loading is over,
                                    // so typing starts only after the links exist.
                                    helloCodeInput.setFocusable(true);
                                    helloCodeInput.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        t1.start();

        // The remaining five threads repeat the first one for the other channels and feed the same
        // shared counter.
        Thread t2 = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshMessengerLink();
                loadCounter.incrementAndGet();
                if (loadCounter.get() >= 6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeInput.setFocusable(true);
                                    helloCodeInput.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        t2.start();

        Thread t3 = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshSmsLink();
                loadCounter.incrementAndGet();
                if (loadCounter.get() >= 6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeInput.setFocusable(true);
                                    helloCodeInput.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        t3.start();

        Thread t4 = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshEmailLink();
                loadCounter.incrementAndGet();
                if (loadCounter.get() >= 6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeInput.setFocusable(true);
                                    helloCodeInput.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        t4.start();

        Thread t5 = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshTwitterLink();
                loadCounter.incrementAndGet();
                if (loadCounter.get() >= 6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeInput.setFocusable(true);
                                    helloCodeInput.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        t5.start();

        Thread t6 = new Thread(new Runnable() {
            @Override
            public void run() {
                refreshFacebookLink();
                loadCounter.incrementAndGet();
                if (loadCounter.get() >= 6) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.setVisibility(View.GONE);
                                    helloCodeInput.setFocusable(true);
                                    helloCodeInput.setFocusableInTouchMode(true);
                                }
                            }, 500);
                        }
                    });
                }
            }
        });
        t6.start();
    }

    /**
     * Builds the email tracking link. The four utm pairs are joined with '&' and the whole string
     * is URL-encoded so it travels as a single value inside the store link. With code ABC12 the
     * query becomes
     * utm_campaign%3DApp+Referral%26utm_source%3DEmail%26utm_medium%3Dreferral%26utm_content%3DABC12.
     */
    private void refreshEmailLink() {

        String campaign = "utm_campaign=App Referral";
        String source = "utm_source=Email";
        String medium = "utm_medium=referral";
        String content = "utm_content=" + helloCode;
        String query = campaign + "&" + source + "&" + medium + "&" + content;

        try {
            // UTF-8 is a charset every Java platform must support, so this catch only satisfies
            // the checked exception; if it did fire, the unencoded query would be used.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        // The app_store_link_b2b resource is used as a format string, and the encoded query is
        // passed as its argument. Locale.US keeps the formatting from varying with the device
        // locale.
        String intermediateLink = getString(R.string.app_store_link_b2b);

        emailLink = String.format(Locale.US, intermediateLink, query);

        String shortenedLink = "";
        // Shortening is tried only when the device is online. Any Throwable from Shortener is
        // swallowed, so a failure leaves the long link in place.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                shortenedLink = Shortener.getShortenURL(emailLink);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        // A null or empty shortener result keeps the formatted long link, so the field is never
        // left empty once this method returns.
        if (shortenedLink != null && !shortenedLink.isEmpty()) {
            emailLink = shortenedLink;
        }

    }

    /**
     * Same construction as refreshEmailLink with its own utm_source value, written to
     * facebookLink.
     */
    private void refreshFacebookLink() {

        String campaign = "utm_campaign=App Referral";
        String source = "utm_source=Facebook";
        String medium = "utm_medium=referral";
        String content = "utm_content=" + helloCode;
        String query = campaign + "&" + source + "&" + medium + "&" + content;

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        String intermediateLink = getString(R.string.app_store_link_b2b);

        facebookLink = String.format(Locale.US, intermediateLink, query);

        String shortenedLink = "";
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                shortenedLink = Shortener.getShortenURL(facebookLink);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        if (shortenedLink != null && !shortenedLink.isEmpty()) {
            facebookLink = shortenedLink;
        }

    }

    /**
     * Same construction as refreshEmailLink with a Messenger utm_source value; the result goes to
     * messengerLink.
     */
    private void refreshMessengerLink() {

        String campaign = "utm_campaign=App Referral";
        String source = "utm_source=Messenger";
        String medium = "utm_medium=referral";
        String content = "utm_content=" + helloCode;
        String query = campaign + "&" + source + "&" + medium + "&" + content;

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        String intermediateLink = getString(R.string.app_store_link_b2b);

        messengerLink = String.format(Locale.US, intermediateLink, query);

        String shortenedLink = "";
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                shortenedLink = Shortener.getShortenURL(messengerLink);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        if (shortenedLink != null && !shortenedLink.isEmpty()) {
            messengerLink = shortenedLink;
        }

    }

    /**
     * Same construction as refreshEmailLink for the SMS channel; the result goes to smsLink and is
     * appended to the text message.
     */
    private void refreshSmsLink() {

        String campaign = "utm_campaign=App Referral";
        String source = "utm_source=SMS";
        String medium = "utm_medium=referral";
        String content = "utm_content=" + helloCode;
        String query = campaign + "&" + source + "&" + medium + "&" + content;

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        String intermediateLink = getString(R.string.app_store_link_b2b);

        smsLink = String.format(Locale.US, intermediateLink, query);

        String shortenedLink = "";
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                shortenedLink = Shortener.getShortenURL(smsLink);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        if (shortenedLink != null && !shortenedLink.isEmpty()) {
            smsLink = shortenedLink;
        }

    }

    /**
     * Same construction as refreshEmailLink for the Twitter channel; the result goes to
     * twitterLink.
     */
    private void refreshTwitterLink() {

        String campaign = "utm_campaign=App Referral";
        String source = "utm_source=Twitter";
        String medium = "utm_medium=referral";
        String content = "utm_content=" + helloCode;
        String query = campaign + "&" + source + "&" + medium + "&" + content;

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        String intermediateLink = getString(R.string.app_store_link_b2b);

        twitterLink = String.format(Locale.US, intermediateLink, query);

        String shortenedLink = "";
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                shortenedLink = Shortener.getShortenURL(twitterLink);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        if (shortenedLink != null && !shortenedLink.isEmpty()) {
            twitterLink = shortenedLink;
        }

    }

    /**
     * Same construction as refreshEmailLink for the WhatsApp channel; the result goes to
     * whatsappLink.
     */
    private void refreshWhatsappLink() {

        String campaign = "utm_campaign=App Referral";
        String source = "utm_source=WhatsApp";
        String medium = "utm_medium=referral";
        String content = "utm_content=" + helloCode;
        String query = campaign + "&" + source + "&" + medium + "&" + content;

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        String intermediateLink = getString(R.string.app_store_link_b2b);

        whatsappLink = String.format(Locale.US, intermediateLink, query);

        String shortenedLink = "";
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                shortenedLink = Shortener.getShortenURL(whatsappLink);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        if (shortenedLink != null && !shortenedLink.isEmpty()) {
            whatsappLink = shortenedLink;
        }

    }

    /**
     * Looks up the user's own code and blocks while doing so; it is called from a worker thread in
     * onCreate. It sends the user id as email together with user_code=true. On a reply holding
     * success, it shows the code and saves it to USER_HELLO_CODE.
     */
    private void fetchReferralCode() {
        String uid = UserEarning.getUserId(getApplicationContext());
        // A user id equal to this fixed value skips the lookup entirely, leaving the stored code
        // as it was.
        if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(uid))
            return;
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("user_code" , "true"));
            params.add(new CAServerParameter("email" , uid));
            // When offline, no request is made and the network-error toast is shown on the UI
            // thread; the stored code stays unchanged.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                String result = CAServerInterface.callPHPActionSync(InviteFriends.this, "getUserCode" , params);
                // A reply without a success key leaves both the view and the preference untouched.
                // A reply that is not JSON lands in the JSONException handler.
                JSONObject response = new JSONObject(result);
                if (response.has("success")) {
                    final String data = response.getString("success");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            referralCodeView.setText(data);
                        }
                    });
                    // Saving here matters because onCreate calls loadReferralData right after this
                    // method returns, and that method reads the code back from this preference.
                    Preferences.put(this, "USER_HELLO_CODE", data);
                }
            }
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String networkError = getString(R.string.network_error_1);
                        Toast toastX = Toast.makeText(getApplicationContext(), networkError, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toastX, getApplicationContext());
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (typeface != null) {
                            CAUtility.setFontToAllTextView(InviteFriends.this, toastX.getView(), typeface);
                        }
                        toastX.show();
                    }
                });
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gate for every share button. An empty stored code, including a missing preference since the
     * default here is "", shows the network-error toast and blocks the share.
     */
    private boolean hasHelloCode() {
        if ("".equals(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", ""))) {
            String networkError = getString(R.string.network_error_1);
            Toast toastX = Toast.makeText(getApplicationContext(), networkError, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toastX, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toastX.getView(), typeface);
            }
            toastX.show();
            return false;
        }
        return true;
    }

    /**
     * Shares the invite text plus facebookLink as plain text with one fixed package. The button is
     * disabled and dimmed first so repeated taps cannot open several share screens. It is
     * re-enabled here only when no activity handles the intent; otherwise onResume re-enables it
     * when the user returns.
     */
    private void shareViaFacebook() {

        facebookButton.setEnabled(false);
        facebookButton.setAlpha((float) 0.5);

        // The five plain-text share methods reuse invite_via_whatsapp and turn its <br> tags into
        // newlines, because the receiving apps get plain text rather than HTML.
        String message = getString(R.string.invite_via_whatsapp).replaceAll("<br>", "\n");

        String messageUpdated = message + "\n" + facebookLink;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.facebook.katana");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, messageUpdated);

        try {

            // startActivity throws ActivityNotFoundException when the fixed package is not
            // installed, and the catch below handles that case.
            startActivity(sharingIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            // The referral is recorded only after the share screen has launched. It runs on a new
            // thread because recordReferral waits on a server call.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    recordReferral(helloCode);

                }
            });
            thread.start();

        } catch (android.content.ActivityNotFoundException ex) {
            facebookButton.setEnabled(true);
            facebookButton.setAlpha((float) 1.0);
            Toast toast = Toast.makeText(this, R.string.no_facebook_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    /**
     * Builds an HTML mail and lets the user pick a mail app through a chooser. The anchor wraps
     * emailLink with the app_store_link_text label. invite_via_mail_body is then formatted with
     * the anchor first and the raw link second, and Html.fromHtml turns the result into styled
     * text for EXTRA_TEXT.
     */
    private void shareViaEmail() {

        String subject = getString(R.string.invite_via_mail_subject);
        String ctaLink = getString(R.string.app_store_link_b2b);
        String plainCTA = "<a href=\"" + emailLink + "\">" + getString(R.string.app_store_link_text) + "</a>";
        String mailBody = getString(R.string.invite_via_mail_body);
        String message = String.format(Locale.US, mailBody, plainCTA, emailLink);
        String title = getString(R.string.invite_mail_email_chooser);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
        // The message/rfc822 type narrows the chooser to apps that declare they handle email
        // messages.
        emailIntent.setType("message/rfc822");

        try {

            startActivity(Intent.createChooser(emailIntent, title));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    recordReferral(helloCode);

                }
            });
            thread.start();

        } catch (android.content.ActivityNotFoundException ex) {
            // Reached only when no app can handle the chooser intent; the referral is then not
            // recorded.
            Toast toast = Toast.makeText(this, R.string.no_mail_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    /**
     * Same flow as shareViaFacebook but aimed at a different fixed package and carrying
     * messengerLink. A missing app restores the button and shows the no_messenger_client toast.
     */
    private void shareViaMessenger() {

        messengerButton.setEnabled(false);
        messengerButton.setAlpha((float) 0.5);

        String message = getString(R.string.invite_via_whatsapp).replaceAll("<br>", "\n");

        String messageUpdated = message + "\n" + messengerLink;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.facebook.orca");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, messageUpdated);

        try {

            startActivity(sharingIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    recordReferral(helloCode);

                }
            });
            thread.start();

        } catch (android.content.ActivityNotFoundException ex) {
            messengerButton.setEnabled(true);
            messengerButton.setAlpha((float) 1.0);
            Toast toast = Toast.makeText(this, R.string.no_messenger_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }

    }

    /**
     * Chooses the SMS route by API level. From KitKat on, it sends a plain-text ACTION_SEND. On
     * older versions, it opens the messaging view with the text in the sms_body extra.
     */
    private void shareViaSms() {

        smsButton.setEnabled(false);
        smsButton.setAlpha((float) 0.5);

        String message = getString(R.string.invite_via_whatsapp).replaceAll("<br>", "\n");

        String messageUpdated = message + "\n" + smsLink;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, messageUpdated);

            // getDefaultSmsPackage can return null. Then the intent stays implicit, so any app
            // accepting plain text may receive it.
            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }

            try {

                startActivity(sendIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        recordReferral(helloCode);

                    }
                });
                thread.start();

            } catch (android.content.ActivityNotFoundException ex) {
                // A missing handler on this path reuses the no_messenger_client message.
                Toast toast = Toast.makeText(this, R.string.no_messenger_client, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
                }
                toast.show();
            }
        } else {
            // The vnd.android-dir/mms-sms type with ACTION_VIEW opens the messaging view on
            // versions before KitKat; the body is prefilled from the sms_body extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setType("vnd.android-dir/mms-sms");
            sendIntent.putExtra("sms_body", messageUpdated);

            try {

                startActivity(sendIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        recordReferral(helloCode);

                    }
                });
                thread.start();

            } catch (android.content.ActivityNotFoundException ex) {
                smsButton.setEnabled(true);
                smsButton.setAlpha((float) 1.0);
                Toast toast = Toast.makeText(this, R.string.no_messenger_client, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
                }
                toast.show();
            }
        }
    }

    /**
     * Aims the invite at one fixed package, then tries to narrow the intent further to a specific
     * composer activity inside it.
     */
    private void shareViaTwitter() {

        twitterButton.setEnabled(false);
        twitterButton.setAlpha((float) 0.5);

        String message = getString(R.string.invite_via_whatsapp).replaceAll("<br>", "\n");

        String messageUpdated = message + "\n" + twitterLink;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.twitter.android");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, messageUpdated);

        // Lists the activities in that package that accept this send intent. An empty list, as
        // when the app is absent, leaves the intent unchanged, so startActivity throws and the
        // catch shows the no_twitter_client toast.
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(sharingIntent, 0);
        for (ResolveInfo info : matches) {
            String className = "com.twitter.android.composer.ComposerActivity";
            // The first activity whose class matches one of four composer names wins. Its name
            // selects className, and the intent gets an explicit component plus the launcher
            // category before the loop stops; a match on TextFirstComposerActivity, for example,
            // sets className to that name. If nothing matches, the intent keeps only the package
            // restriction.
            if (info.activityInfo.name.equals("com.twitter.applib.PostActivity")
                    || info.activityInfo.name.equals("com.twitter.android.PostActivity")
                    || info.activityInfo.name.equals("com.twitter.android.composer.TextFirstComposerActivity")
                    || info.activityInfo.name.equalsIgnoreCase("com.twitter.android.composer.ComposerActivity")) {
                if(info.activityInfo.name.equals("com.twitter.android.composer.TextFirstComposerActivity")){
                    className = "com.twitter.android.composer.TextFirstComposerActivity";
                }
                else if (info.activityInfo.name.equalsIgnoreCase("com.twitter.android.composer.ComposerActivity")) {
                    className = "com.twitter.android.composer.ComposerActivity";
                } else if (info.activityInfo.name.equals("com.twitter.applib.PostActivity")) {
                    className = "com.twitter.applib.PostActivity";
                } else {
                    className = "com.twitter.android.PostActivity";
                }

                sharingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                sharingIntent.setClassName("com.twitter.android", className);
                break;
            }
        }

        try {

            startActivity(sharingIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    recordReferral(helloCode);

                }
            });
            thread.start();

        } catch (android.content.ActivityNotFoundException ex) {
            twitterButton.setEnabled(true);
            twitterButton.setAlpha((float) 1.0);
            Toast toast = Toast.makeText(this, R.string.no_twitter_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    /**
     * Same flow as shareViaFacebook for another fixed package, carrying whatsappLink and showing
     * the no_whatsapp_client toast when the app is missing.
     */
    private void shareViaWhatsapp() {

        whatsappButton.setEnabled(false);
        whatsappButton.setAlpha((float) 0.5);

        String message = getString(R.string.invite_via_whatsapp).replaceAll("<br>", "\n");

        String messageUpdated = message + "\n" + whatsappLink;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.whatsapp");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, messageUpdated);

        try {

            startActivity(sharingIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    recordReferral(helloCode);

                }
            });
            thread.start();

        } catch (android.content.ActivityNotFoundException ex) {
            whatsappButton.setEnabled(true);
            whatsappButton.setAlpha((float) 1.0);
            Toast toast = Toast.makeText(this, R.string.no_whatsapp_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    /**
     * Validates the friend's code from the input box and starts ReferralSubmitTask. An empty box
     * shows the invalid_number toast, and being offline shows the network error. Online, it shows
     * the overlay after 500 ms, cancels any task still running and starts a new one on the thread
     * pool rather than the serial default executor.
     */
    private void submitReferralCode() {
        String inputCode = helloCodeInput.getText().toString();
        // The text watcher already disables the submit button for an empty box, but this check
        // still covers any call that reaches here without text.
        if (inputCode == null || "".equals(inputCode) || inputCode.isEmpty()) {
            Toast toast = Toast.makeText(getApplicationContext(), R.string.invalid_number, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
            }
            toast.show();
        } else {
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }, 500);
                if (submitTask != null) {
                    // cancel(true) also interrupts the old task's thread, and a cancelled task
                    // skips onPostExecute, so only the newest submission reports a result.
                    submitTask.cancel(true);
                }
                submitTask = new ReferralSubmitTask();
                submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , inputCode);
            } else {
                String networkError = getString(R.string.network_error_1);
                Toast toastX = Toast.makeText(getApplicationContext(), networkError, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toastX, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(this, toastX.getView(), typeface);
                }
                toastX.show();
            }
        }
    }

    /**
     * Counts each launched share in USER_REFERRAL_REQUESTS and then reports it to the server. For
     * example, a stored 4 becomes 5 before the request is sent, and the count is kept even if the
     * request later fails.
     */
    private void recordReferral(String referralId) {

        int totalRequest = Preferences.get(this , "USER_REFERRAL_REQUESTS", 0);
        totalRequest++;
        Preferences.put(this , "USER_REFERRAL_REQUESTS" , totalRequest);

        sendReferralRequest(referralId);

    }

    /**
     * Wires the screen's buttons; called from onCreate after all views are bound because it
     * dereferences them. Each share button runs its share method only when hasHelloCode passes,
     * and fades through alphaTouchListener.
     */
    private void setupClickListeners() {

        // Setting a listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the buttons beneath while it is shown.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Set up the back button behaviour
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending IME_ACTION_DONE through the code box reuses its editor listener to hide
                // the keyboard before leaving the screen.
                helloCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
                onBackPressed();
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHelloCode()) {
                    shareViaWhatsapp();
                }
            }
        });
        whatsappButton.setOnTouchListener(alphaTouchListener);

        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHelloCode()) {
                    shareViaMessenger();
                }
            }
        });
        messengerButton.setOnTouchListener(alphaTouchListener);

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHelloCode()) {
                    shareViaSms();
                }
            }
        });
        smsButton.setOnTouchListener(alphaTouchListener);

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHelloCode()) {
                    shareViaEmail();
                }
            }
        });
        emailButton.setOnTouchListener(alphaTouchListener);

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHelloCode()) {
                    shareViaTwitter();
                }
            }
        });
        twitterButton.setOnTouchListener(alphaTouchListener);

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasHelloCode()) {
                    shareViaFacebook();
                }
            }
        });
        facebookButton.setOnTouchListener(alphaTouchListener);
    }

    /**
     * Posts a saveReferralRequest call with the referral id, user id, first name and package name,
     * and waits on callPHPActionSync for the reply. Any of these failures queues the same
     * parameters with phpUrl for SyncService: a null reply, a status other than success, a missing
     * status key, or an exception.
     */
    private void sendReferralRequest(String referralId) {

        // Send the referral request to server
        String userId = UserEarning.getUserId(this);
        String userFirstName = Preferences.get(InviteFriends.this , "USER_FIRSTNAME", "");
        // Without a user id, nothing is sent and nothing is queued.
        if (userId.length() == 0) {
            return;
        }
        ArrayList<CAServerParameter>    params = new ArrayList<>();
        params.add(new CAServerParameter("referral", "true"));
        params.add(new CAServerParameter("referralId", referralId));

        params.add(new CAServerParameter("uid", userId));
        params.add(new CAServerParameter("uname", userFirstName));
        params.add(new CAServerParameter("source", getPackageName()));
        // phpUrl is used only for the retry queue; the immediate call passes just the function
        // name to callPHPActionSync.
        String phpUrl = Defaults.serverUrl("https://b2b.server.example/mail/english-app/home.php");
        String phpFunction = "saveReferralRequest";

        try {
            String result = CAServerInterface.callPHPActionSync(this, phpFunction, params);
            if (result == null) {
                queueUnsyncedUrl(phpUrl, phpFunction, params);
            } else {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.getString("status").equals("success")) {
                    queueUnsyncedUrl(phpUrl, phpFunction, params);
                }
            }

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
            queueUnsyncedUrl(phpUrl, phpFunction, params);
        }
    }

    /**
     * Picks the avatar source on a worker thread and checks the options in this order. First, a
     * remote picture link when logged in with FROM_FACEBOOK. Then a remote link when logged in
     * with FROM_GOOGLEPLUS, a saved profile file for FROM_PHOTOS, and a generated bitmap for
     * FROM_CUSTOM_AVATAR. Otherwise it uses a drawable named by FROM_AVATARS.
     */
    private void loadAvatar() {

        Thread thread1 = new Thread(new Runnable() {
            @Override
            public void run() {

                String imageId = "avataar_profile";

                if (Preferences.get(InviteFriends.this , "USER_LOGGED_IN", false)
                        && Preferences.get(InviteFriends.this , "FROM_FACEBOOK", false)
                        && !Preferences.get(InviteFriends.this , "FACEBOOK_PICTURE_LINK", "").equals("")) {

                    // Requests a square image sized to 60 dp in pixels. At density 3.0 the query
                    // ends with width=180&height=180.
                    String url = Preferences.get(InviteFriends.this, "FACEBOOK_PICTURE_LINK", "") + "?type=large&redirect=true&width="
                            + (int) (60 * screenDensity) + "&height=" + (int) (60 * screenDensity);

                    ImageLoader imageLoader = new ImageLoader(InviteFriends.this);
                    imageLoader.DisplayImage(url, 0, avatarImage);

                } else if (Preferences.get(InviteFriends.this , "USER_LOGGED_IN", false) && Preferences.get(InviteFriends.this, "FROM_GOOGLEPLUS", false)) {
                    // With an empty link on this branch nothing is loaded, and the view keeps
                    // whatever image it already had.
                    String path = Preferences.get(InviteFriends.this , "GOOGLEPLUS_PICTURE_LINK", "");
                    if (!path.equals("")) {
                        ImageLoader imageLoader = new ImageLoader(InviteFriends.this);
                        imageLoader.DisplayImage(path, 0, avatarImage);
                    }
                } else if (Preferences.get(InviteFriends.this, "FROM_PHOTOS", false)) {  // User select his profile photo from photos

                    String selectedPhotoPathFromGallary = getFilesDir() + "/" + "Profile Picture/images/" + "profile_picture.png";

                    // decodeFile returns null when the file is missing or cannot be decoded, and
                    // the null check then leaves the view as it is.
                    avatarBitmap = BitmapFactory.decodeFile(selectedPhotoPathFromGallary);

                    if (avatarBitmap != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avatarImage.setImageBitmap(avatarBitmap);
                            }
                        });
                    }
                } else if (Preferences.get(InviteFriends.this , "FROM_CUSTOM_AVATAR", false)) {  // User select his profile photo from custom avatar

                    // Generated at 60 dp square in pixels; a null result leaves the view
                    // unchanged.
                    Bitmap bmp = CAUtility.getCustomAvatar(getApplicationContext(), (int) (60 * screenDensity), (int) (60 * screenDensity));
                    avatarBitmap = bmp;
                    if (bmp != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                avatarImage.setImageBitmap(avatarBitmap);
                            }
                        });
                    }
                } else {    // User select his profile photo from avatars

                    try {
                        // FROM_AVATARS may hold a value of another type. The ClassCastException is
                        // ignored, and imageId keeps avataar_profile.
                        imageId = Preferences.get(InviteFriends.this , "FROM_AVATARS", "avataar_profile");
                    } catch (ClassCastException e) {

                    }

                    // Resolves the drawable by its stored name at runtime; getIdentifier returns 0
                    // when no drawable has that name.
                    final int defaultImage = getResources().getIdentifier(imageId, "drawable", getPackageName());
                    final Bitmap defaultImageBitmap = BitmapFactory.decodeResource(getResources(), defaultImage);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            avatarImage.setImageBitmap(defaultImageBitmap);
                        }
                    });
                }
            }
        });
        thread1.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the mirror of the right_in/left_out animation used when share screens are opened.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Binds views and listeners, then settles where the user's own code comes from. Order matters
     * here. screenDensity is set before loadAvatar reads it, and loadReferralData runs only once
     * the code is known: at once from USER_HELLO_CODE, or after fetchReferralCode on a worker
     * thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friend);

        analytics = FirebaseAnalytics.getInstance(getApplicationContext());

        avatarImage = (RoundedImageView) findViewById(R.id.userImage);

        referralCodeView = (TextView) findViewById(R.id.referral_code);

        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);

        messengerButton = (LinearLayout) findViewById(R.id.messenger);

        smsButton = (LinearLayout) findViewById(R.id.sms);

        emailButton = (LinearLayout) findViewById(R.id.email);

        twitterButton = (LinearLayout) findViewById(R.id.twitter);

        facebookButton = (LinearLayout) findViewById(R.id.facebook);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);

        // The spinner is started through a post on the view rather than directly in onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        helloCodeLayout = (LinearLayout) findViewById(R.id.helloCodeLayout);
        helloCodeInput = (EditText) findViewById(R.id.helloCodeBox);

        submitLayout = (RelativeLayout) findViewById(R.id.submitCode);
        helloCodeInput.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The submit button is enabled and shown green only while the box holds text;
                // clearing the box greys it out and disables it.
                if (s.length() > 0) {
                    submitLayout.setEnabled(true);
                    submitLayout.setBackgroundResource(R.drawable.circle_green);
                } else {
                    submitLayout.setEnabled(false);
                    submitLayout.setBackgroundResource(R.drawable.circle_grey);
                }
            }
        });
        helloCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's done action hides the soft keyboard and consumes the event; other
                // actions return false so default handling continues.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(helloCodeInput.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });
        // Starts disabled because the box is empty until the user types.
        submitLayout.setEnabled(false);
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard through the editor listener, then submits.
                helloCodeInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
                submitReferralCode();
            }
        });
        // The code entry is offered only to users who did not install through a referral and whose
        // friend's code has not been accepted. ReferralSubmitTask sets FRIEND_REFERRAL_CODE on
        // success, so the entry stays hidden on later visits.
        if ("".equals(Preferences.get(getApplicationContext(), "INSTALLED_FROM_REFERRAL_ID", ""))
                && !Preferences.get(getApplicationContext(), "FRIEND_REFERRAL_CODE", false)) {
            helloCodeLayout.setVisibility(View.VISIBLE);
        } else {
            helloCodeLayout.setVisibility(View.GONE);
        }

        // Change the title text size for tablet
        if (CAUtility.isTablet(this))
            ((TextView) findViewById(com.razorpay.R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Density is taken from the resources' display metrics, for example 2.0 on an xhdpi
        // screen.
        screenDensity = getResources().getDisplayMetrics().density;

        setupClickListeners();

        loadAvatar();

        String helloCodeValue = Preferences.get(this , "USER_HELLO_CODE", "-1");
        // "-1" is the missing-value default, meaning no code has been stored yet.
        if ("-1".equals(helloCodeValue)) {
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                // Fetches the code off the UI thread, then returns to the UI thread for
                // loadReferralData so it reads the freshly saved preference.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchReferralCode();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadReferralData();
                            }
                        });
                    }
                });
                t.start();
            } else {
                // Offline with no stored code, the overlay is dropped and the network-error toast
                // is shown. loadReferralData is not called on this path, so every link field stays
                // null.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 500);
                String networkError = getString(R.string.network_error_1);
                Toast toastX = Toast.makeText(getApplicationContext(), networkError, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toastX, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(this, toastX.getView(), typeface);
                }
                toastX.show();
            }
        } else {
            // A stored code is shown immediately, and the links are built from it without looking
            // the code up again.
            referralCodeView.setText(helloCodeValue);
            loadReferralData();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending submission means its onPostExecute is skipped once the activity
        // is gone.
        super.onDestroy();
        if (submitTask != null) {
            submitTask.cancel(true);
            submitTask = null;
        }
    }

    @Override
    protected void onResume() {
        // Returning from a share app resumes this activity, so the buttons disabled when tapped
        // become usable again here.
        super.onResume();

        // Re-enable the share buttons
        whatsappButton.setEnabled(true);
        whatsappButton.setAlpha((float) 1.0);

        messengerButton.setEnabled(true);
        messengerButton.setAlpha((float) 1.0);

        emailButton.setEnabled(true);
        emailButton.setAlpha((float) 1.0);

        smsButton.setEnabled(true);
        smsButton.setAlpha((float) 1.0);

        twitterButton.setEnabled(true);
        twitterButton.setAlpha((float) 1.0);

        facebookButton.setEnabled(true);
        facebookButton.setAlpha((float) 1.0);

    }

    /**
     * Submits a friend's code in the background and maps the outcome to a status for
     * onPostExecute: 1 means accepted, 2 rejected, 3 the request or parsing failed, and 0
     * cancelled before starting.
     */
    private class ReferralSubmitTask extends AsyncTask<String , Void , Integer> {
        @Override
        protected Integer doInBackground(String... code) {
            if (isCancelled()) {
                return 0;
            }
            // Cleared on each run so an error from an earlier submission is not shown again.
            errorMessage = null;
            try {
                String email = UserEarning.getUserId(getApplicationContext());
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("referral" , "true"));
                params.add(new CAServerParameter("email", email));
                params.add(new CAServerParameter("helloCode", code[0]));
                String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "acceptReferralRequestNew" , params);
                // A reply that is not valid JSON throws here and ends as status 3 through the
                // Throwable handler.
                JSONObject resObject = new JSONObject(result);
                if (resObject.has("success")) {
                    return 1;
                }
                else if (resObject.has("error")) {
                    errorMessage = resObject.getString("error");
                    return 2;
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
                return 3;
            }
            // A reply holding neither success nor error also counts as 2. errorMessage is then
            // still null, so the generic text is shown.
            return 2;
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The overlay is hidden 500 ms later whatever the status.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            String statusText = null;
            // On acceptance the entry row is hidden and FRIEND_REFERRAL_CODE is stored, which
            // keeps the row hidden in onCreate next time.
            if (status == 1) {
                helloCodeLayout.setVisibility(View.GONE);
                Preferences.put(getApplicationContext(), "FRIEND_REFERRAL_CODE", true);
                statusText = "Successfully submitted.";
            } else if (status == 2) {
                statusText = (errorMessage != null) ? errorMessage : "Error, Please try again.";
            } else {
                statusText = "Unable to connect to Hello-English server.";
            }
            Toast toast = Toast.makeText(getApplicationContext(), statusText, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), typeface);
            }
            toast.show();
        }
    }
}
