/*
 * Shows the purchase screen for one premium feature passed in the intent, with its title, HTML
 * content, image and a price line that may apply an offer discount, and sends the buy button to a
 * payment, credit or update activity. onCreate reads the "featureObject" parcelable and an
 * optional "offerObject" JSON string, then calls updatePrices, which fills priceLabel and
 * discountLabel before showStrikethroughPrice formats them. A background CourseAvailabilityTask
 * asks the server whether the user already owns the course. If it does, or a payment activity
 * returns RESULT_OK for request 512, the feature is marked status 1, saved to PremiumListTable and
 * the screen finishes with RESULT_OK carrying the feature.
 */
package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureIntroScreen extends CAActivity {
    /**
     * Feature being sold, read from the "featureObject" extra; the price, image, buy routing and
     * availability check all read it.
     */
    public PremiumListTable featureObject;
    public ImageView titleImage;
    public TextView contentText;
    public Button buyButton;
    public TextView priceText;
    public RelativeLayout backIcon;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loadingLayout;
    public String country;
    /**
     * Offer parsed from the "offerObject" extra; updatePrices reads its "discount" only when
     * offerApplied is true.
     */
    public JSONObject offerJson;
    /**
     * Written by updatePrices and read by showStrikethroughPrice; discountLabel stays null when
     * the price equals the MRP.
     */
    public String priceLabel;
    public String discountLabel;
    public boolean offerApplied = false;
    public static final int PAYMENT_REQUEST = 56565;
    /**
     * Kept so that starting a new availability check cancels any check still running.
     */
    public CourseAvailabilityTask pendingTask;
    public View bottomBarShadow;
    public RelativeLayout bottomBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_introduction);
        titleImage = (ImageView) findViewById(R.id.titleImage);
        contentText = (TextView) findViewById(com.razorpay.R.id.content);
        bottomBarLayout = (RelativeLayout) findViewById(R.id.bottomBarBuyLayout);
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        buyButton = (Button) findViewById(R.id.buy);
        priceText = (TextView) findViewById(R.id.featurePrice);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted rather than called directly, so the refresh indicator is switched on from the UI
        // thread queue after onCreate returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // Compared with "india" throughout to choose domestic or international prices and the
        // payment screen.
        country = CAUtility.getCountry(TimeZone.getDefault());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("featureObject")) {
            featureObject = bundle.getParcelable("featureObject");
            if (featureObject != null) {
                ((TextView)findViewById(com.razorpay.R.id.title)).setText(featureObject.featureTitle);
                String htmlText = featureObject.content;
                if (CAUtility.isValidString(htmlText)) {
                    // Line breaks are turned into a marker that the HTML conversion understands
                    htmlText = htmlText.replace("\\n", "\n").replace("\n", " $*$ ");
                    // Escaped "\n" sequences and real newlines both become " $*$ ", so
                    // "Hi\\nThere" reaches htmlToText as "Hi $*$ There".
                    CharSequence spannedText = CAUtility.htmlToText(htmlText);
                    contentText.setText(spannedText);
                }

                String buttonText = featureObject.buyButtonText;
                if(CAUtility.isValidString(buttonText)){
                    buyButton.setText(buttonText);
                }


            }
            if (bundle.containsKey("offerObject")) {
                try {
                    offerJson = new JSONObject(bundle.getString("offerObject"));
                    String status = offerJson.optString("status");
                    // Only a status equal to "true", ignoring case, enables the offer; malformed
                    // JSON is caught and leaves offerApplied false.
                    if (CAUtility.isValidString(status) && "true".equalsIgnoreCase(status)) {
                        offerApplied = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Called after the offer is parsed because the offer decides the displayed price.
            updatePrices();
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (featureObject != null) {
                    CAUtility.premiumBuyNowClicked(FeatureIntroScreen.this, featureObject.featureName, "bottom", "buy");

                    // The payment screen is chosen in order: CAPaymentActivity by default,
                    // CAPaymentOptionActivity for India, CABuyCreditActivity for "buy_credits",
                    // which overrides both. For other features, if minAppVersion exceeds the
                    // installed version, "Before buying" sends the user to featureUpdateActivity
                    // and "After buying" keeps the payment screen.
                    Intent intent;
                    Bundle bundle = new Bundle();
                    bundle.putString("amount", featureObject.featurePrice);
                    bundle.putString("internationalAmount", featureObject.internationalPrice);
                    bundle.putString("currency", featureObject.featureCurrency);
                    // Colons are stripped from the title before it is used as the payment
                    // description.
                    bundle.putString("description", featureObject.featureTitle.replaceAll(":", ""));
                    bundle.putString("paymentPackage", featureObject.featurePaymentPackage);
                    bundle.putString("productName", featureObject.featureName);
                    intent = new Intent(FeatureIntroScreen.this, CAPaymentActivity.class);
                    if ("india".equalsIgnoreCase(country)) {
                        intent = new Intent(FeatureIntroScreen.this, CAPaymentOptionActivity.class);
                    }
                    if ("buy_credits".equalsIgnoreCase(featureObject.featureName)) {
                        intent = new Intent(FeatureIntroScreen.this, CABuyCreditActivity.class);
                    } else {
                        try {
                            // A version name that does not parse as a float throws here; the catch
                            // keeps the payment intent already chosen.
                            if (featureObject.minAppVersion > Float.valueOf(CAUtility.getAppVersionName(FeatureIntroScreen.this))) {
                                if ("Before buying".equalsIgnoreCase(featureObject.enforceCondition)) {
                                    intent = new Intent(FeatureIntroScreen.this, featureUpdateActivity.class);
                                } else if ("After buying".equalsIgnoreCase(featureObject.enforceCondition)) {
                                    intent = new Intent(FeatureIntroScreen.this, CAPaymentActivity.class);
                                    if ("india".equalsIgnoreCase(country)) {
                                        intent = new Intent(FeatureIntroScreen.this, CAPaymentOptionActivity.class);
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            if (CAUtility.isDebugModeOn) {
                                t.printStackTrace();
                            }
                        }
                    }
                    intent.putExtras(bundle);
                    // Request code 512 is what onActivityResult checks to detect a finished
                    // purchase.
                    startActivityForResult(intent, 512);
                }
            }

        });

        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the back icon to 0.7 alpha while it is pressed or dragged and restores it
                // on any other action; returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The ownership check runs only when online; offline, a toast is shown and the loading
        // overlay is hidden after 500 ms.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
            (pendingTask = new CourseAvailabilityTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.network_error_1), Toast.LENGTH_SHORT).show();
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
        }

        // An empty click listener makes the overlay consume taps, so views beneath it do not react
        // while it is visible.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        loadImage();
    }

    /**
     * Prefers a local image at premiumCourses/<featureName>.png in the app files directory and
     * falls back to featureImageName. Neither Glide load is started once the activity is
     * destroyed.
     */
    public final void loadImage() {
        if (titleImage != null) {
            String filePath = getFilesDir() + "/premiumCourses/" + featureObject.featureName + ".png";
            File f = new File(filePath);
            if (f.exists()) {
                if(CAUtility.isActivityDestroyed(this))
                    return;
                // Disk caching is turned off for the local file, so each load reads the file as it
                // is on disk.
                Glide.with(this).load(filePath).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(titleImage);
            } else {
                if(CAUtility.isActivityDestroyed(this))
                    return;
                Glide.with(this).load(featureObject.featureImageName).into(titleImage);
            }
        }
    }

    /**
     * Formats interview_price1 with an optional feature title, the country's MRP, priceLabel and
     * discountLabel, then strikes through the MRP text. The title is included only when isOffer is
     * true, with a leading space and its colons removed. Any failure is caught and printed,
     * leaving the text view unchanged.
     */
    public final void showStrikethroughPrice(TextView textView, boolean isOffer) {
        try {
            String price = null;
            if ("india".equalsIgnoreCase(country)) {
                price = featureObject.featureMrp;
            } else {
                price = featureObject.internationalMrp;
            }

            String featureTitle = "";
            if (isOffer) {
                featureTitle = " " + featureObject.featureTitle.replaceAll(":", "");
            }
            String priceFormatString = String.format(getResources().getString(R.string.interview_price1), featureTitle, price, priceLabel, discountLabel);

            // The strike covers the first place the MRP text appears in the formatted string. If
            // it is absent, start is -1, setSpan throws and the catch absorbs it.
            int start = priceFormatString.indexOf(price);
            int end = start + price.length();
            Spannable spanRange = new SpannableString(priceFormatString);
            spanRange.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            textView.setText(spanRange);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Starts from the domestic or international price, MRP and currency, and replaces the price
     * with a discount off the MRP when an offer applies. It then builds priceLabel with a
     * non-breaking space and shows either a strike-through line or the plain interview_price2
     * text.
     */
    public final void updatePrices() {
        float price;
        float mrp;
        String currency;

        price = Float.valueOf(featureObject.featurePrice);
        mrp = Float.valueOf(featureObject.featureMrp);
        currency = featureObject.featureCurrency;
        if (!"india".equalsIgnoreCase(country)) {
            price = Float.valueOf(featureObject.internationalPrice);
            mrp = Float.valueOf(featureObject.internationalMrp);
            currency = featureObject.internationalCurrency;
        }

        try {
            if (offerApplied && offerJson != null) {
                String discountString = offerJson.optString("discount");
                if (CAUtility.isValidString(discountString)) {
                    // A discount that is not an integer throws here; the catch keeps the
                    // undiscounted price.
                    int discount = Integer.valueOf(discountString);
                    // Worked example: MRP 1000 and discount "30" give 1000 - 30*1000/100 = 700;
                    // MRP 999 and "25" give 749.25.
                    price = mrp - ((float) discount * (float) mrp / (float) 100);
                }
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                t.printStackTrace();
            }
        }

        // Whole prices drop the decimal part, so 700.0 shows as "700" while 749.25 keeps its
        // decimals.
        if (price % 1.0f == 0) {
            priceLabel = currency + "\u00A0" + (int) price;
        } else {
            priceLabel = currency + "\u00A0" + price;
        }


        // The strike-through form is used only when the MRP is positive and differs from the final
        // price; otherwise the plain form is shown.
        if (mrp > 0 && price != mrp) {
            float discount = (float) ((mrp - price) * 100 / mrp);
            // Truncated rather than rounded: MRP 1000 and price 700 give "30%", and 33.9 would
            // show as "33%".
            discountLabel = (int) discount + "%";
            showStrikethroughPrice(priceText, false);
        } else {
            priceText.setText(String.format(getResources().getString(R.string.interview_price2), "", priceLabel));
        }

        // This runs after onCreate applies buyButtonText, so the button ends up showing buy_now.
        buyButton.setText(getResources().getString(R.string.buy_now));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful purchase marks the feature owned, saves it and sets the ad-free or
        // unlock-lessons preference for those two feature names. It then returns RESULT_OK with
        // "payment" set to "success".
        if (requestCode == 512 && resultCode == RESULT_OK) {
            if (featureObject != null) {
                featureObject.featureStatus = 1;
                PremiumListTable.update(featureObject, "features");
            }
            final Intent intent = new Intent();
            intent.putExtra("payment", "success");
            intent.putExtra("featureObject", featureObject);
            if("adfree".equalsIgnoreCase(featureObject.featureName)){
                Preferences.put(getApplicationContext(), "AD_FREE_USER", true);
            } else if("unlock_lesson".equalsIgnoreCase(featureObject.featureName)) {
                Preferences.put(getApplicationContext(), "IS_UNLOCK_LESSONS", true);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-in and right-out slide after the screen closes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    // Asks the server whether the user already has access to this course
    public class CourseAvailabilityTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Sends premium_course=true, the course name and the user id as "email" to the
         * checkCourseAvailability action and returns its "success" boolean. Cancellation, a
         * destroyed activity, no connection, a missing key, or an IO or JSON error all give false.
         */
        @Override
        public Boolean doInBackground(String... feature) {
            if (isCancelled() || CAUtility.isActivityDestroyed(FeatureIntroScreen.this)) {
                return false;
            }

            try {
                ArrayList<CAServerParameter> data = new ArrayList<CAServerParameter>();
                data.add(new CAServerParameter("premium_course", "true"));
                data.add(new CAServerParameter("courseName", featureObject.featureName));
                data.add(new CAServerParameter("email", UserEarning.getUserId(FeatureIntroScreen.this)));
                if (CAUtility.isConnectedToInternet(FeatureIntroScreen.this)) {
                    String availabilityResponse = CAServerInterface.callPHPActionSync(FeatureIntroScreen.this, "checkCourseAvailability", data);
                    JSONObject jsonObject = new JSONObject(availabilityResponse);
                    if (jsonObject.has("success")) {
                        return jsonObject.getBoolean("success");
                    }
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean response) {
            // The overlay is hidden 500 ms after any result. When the course is already owned, the
            // feature is saved as status 1 and the screen finishes with RESULT_OK but without the
            // "payment" extra that a purchase adds.
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            if (response) {
                Intent intent = new Intent();
                featureObject.featureStatus = 1;
                PremiumListTable.update(featureObject, "features");
                intent.putExtra("featureObject", featureObject);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
