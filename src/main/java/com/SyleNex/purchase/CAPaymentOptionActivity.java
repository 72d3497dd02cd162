/*
 * Shows the payment methods the user can pay with for one product and lets them apply a discount
 * coupon before paying. onCreate reads the product, price, validity and package from the launching
 * intent's extras. loadPaymentOptions then builds the list from a saved JSON setting, or from
 * built-in defaults, and filters it by the country derived from the time zone and by whether cards
 * accept the product's currency. A tap on a row either starts the in-place wallet flow, opens a
 * browser, or launches CAPaymentActivity and passes this activity's state as extras.
 * ApplyCouponTask rewrites amount, internationalAmount, description and paymentPackage, and the
 * cancel button restores them from the original* copies taken in onCreate.
 */
package com.SyleNex.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.bumptech.glide.Glide;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * showing payment list.
 */
public class CAPaymentOptionActivity extends CAActivity {

    /**
     * Rows for the list. Each map holds "name", "type" and "icon", where "icon" is a drawable
     * resource id stored as decimal text. PaymentOptionAdapter reads this field on every call, so
     * loadPaymentOptions can swap in a new list and then just notify the adapter.
     */
    ArrayList<HashMap<String, String>> paymentOptions;
    /**
     * Only offering gets the initial value "". The other fields start null and get their values
     * from the intent extras. The original* fields keep the values from launch, so cancelling a
     * coupon can undo the discount that ApplyCouponTask writes into amount, description and
     * paymentPackage.
     */
    String description, amount, productName, currency, location, country, friendMail, eventPrice, originalAmount, originalDescription, originalPaymentPackage, offering = "";
    /**
     * Only creditPurchaseAllowed starts true. isConsumed defaults to false here, and onCreate
     * overrides it with the extra, which defaults to true.
     */
    boolean isConsumed, creditPurchaseAllowed = true;
    ListView paymentList;
    /**
     * Set to the "freeDays" extra, or to -1 when that extra is absent.
     */
    int freeDays;
    PaymentOptionAdapter adapter;
    /**
     * validity starts as "NA" when no extra supplies one. currencyISO is the code matched against
     * the card option's "currency" list, and it falls back to currency when the extra is empty.
     * purchaseUrl is the page that openPurchaseUrl opens.
     */
    String couponCode, couponRecordId, validity = "NA", billingOffer, internationalAmount, originalInternationalAmount, paymentPackage, currencyISO, purchaseUrl = "https://amzn.to/2CKr0Oj";
    int maxClasses;

    /**
     * Coupon entry row, plus the row shown after a discount coupon succeeds, which holds the
     * applied code and the cancel button.
     */
    RelativeLayout couponLayout, couponAppliedLayout;
    View couponShadow;
    EditText couponBox;
    TextView appliedCouponView;
    ImageView cancelButton;

    /**
     * Runs at the end of onCreate, once every listener except the coupon ones is wired.
     */
    private void onPaymentViewsReady() {
    }

    /**
     * Receives the "response" extra from a successful request 991 result. See onActivityResult.
     */
    private void onPaymentResponse(String response) {

    }

    private void onPaymentTypeSelected(String paymentType) {

    }

    private void onPaymentCancelled() {

    }

    /**
     * onStart runs after onCreate, so the coupon views already exist when they are made visible
     * here. This also runs again every time the activity returns to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showCouponViews();
    }

    private void showCouponViews() {
        couponLayout.setVisibility(View.VISIBLE);
        couponShadow.setVisibility(View.VISIBLE);
    }


    /**
     * Rejects blank or whitespace-only input and offline use before starting the task. The
     * keyboard is hidden first, so it does not cover the progress bar. The task runs on the shared
     * thread pool, not the serial default executor.
     */
    private void applyCoupon() {
        if (CAUtility.isValidString(couponBox.getText().toString().trim())) {
            hideKeyboard();
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                new ApplyCouponTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
        } else {
            CAUtility.showToast(this, "Invalid coupon");
        }
    }

    /**
     * Any failure while hiding the keyboard is swallowed, because a keyboard left open does not
     * stop the coupon flow.
     */
    private void hideKeyboard() {
        try {
            couponBox.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(couponBox.getWindowToken(), 0);
        } catch (Throwable e) {
            // Do nothing
        }
    }

    /**
     * The order matters. The views are looked up first, then the extras are read, then
     * loadPaymentOptions runs, because it needs country, currencyISO and paymentPackage. The
     * listeners are wired only once the list is known to be non-empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);


        paymentList = (ListView) findViewById(R.id.paymentList);
        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        couponShadow = findViewById(R.id.couponShadow);
        couponBox = (EditText) findViewById(R.id.couponBox);
        couponAppliedLayout = (RelativeLayout) findViewById(R.id.couponAppliedLayout);
        appliedCouponView = (TextView) findViewById(R.id.appliedCoupon);
        cancelButton = (ImageView) findViewById(R.id.cancelButton);


        final TextView titleView = (TextView) findViewById(R.id.paymentTitle);
        // With no extras, every price field stays null and country is never set, so
        // loadPaymentOptions falls to its non-India branch.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            maxClasses = bundle.getInt("maxClasses");
            billingOffer = bundle.getString("billingOffer", "");
            currencyISO = bundle.getString("currencyISO", "");
            friendMail = bundle.getString("friendMail", "");
            validity = bundle.getString("validity", validity);
            // Turns the 12-month forms into "1 year". ApplyCouponTask and the title suffix both
            // test for "1 year", so this lets those labels match. For example, "12 Month" becomes
            // "1 year".
            if ("12 months".equalsIgnoreCase(validity) || "12 month".equalsIgnoreCase(validity)) {
                validity = "1 year";
            }
            description = bundle.getString("description", getString(R.string.app_name_final));
            originalDescription = description;
            amount = bundle.getString("amount");
            originalAmount = amount;

            // When no international price is given, the local amount is used for both.
            internationalAmount = bundle.getString("internationalAmount", amount);
            originalInternationalAmount = internationalAmount;

            paymentPackage = bundle.getString("paymentPackage");
            originalPaymentPackage = paymentPackage;
            location = bundle.getString("location", "unknown");
            if (bundle.containsKey("offering")) {
                offering = bundle.getString("offering");
            }
            productName = bundle.getString("productName");
            isConsumed = bundle.getBoolean("isConsumed", true);
            // country comes from the device time zone, not from the extras, and decides currency,
            // the default payment list and which price is shown.
            country = CAUtility.getCountry(TimeZone.getDefault());
            eventPrice = bundle.getString("eventPrice");
            // eventPrice is what ApplyCouponTask sends as "amount". Without an extra, it is amount
            // in India and internationalAmount elsewhere.
            if (!CAUtility.isValidString(eventPrice)) {
                if ("india".equalsIgnoreCase(country)) {
                    eventPrice = amount;
                } else {
                    eventPrice = internationalAmount;
                }
            }
            creditPurchaseAllowed = bundle.getBoolean("creditPurchaseAllowed", creditPurchaseAllowed);
            titleView.setText(description);
            // currency is only ever "INR" or "$". ApplyCouponTask sends the same choice as its
            // "currency" field.
            if ("india".equalsIgnoreCase(country)) {
                currency = "INR";
            } else {
                currency = "$";
            }

            // A missing currencyISO becomes "INR" or "$". "$" is not in the default card currency
            // list, so outside India cards are then dropped.
            if (!CAUtility.isValidString(currencyISO)) {
                currencyISO = currency;
            }
            freeDays = bundle.getInt("freeDays", -1);
        }

        // loadPaymentOptions has already called finish() when the list is empty. This return also
        // stops the listeners below from being attached to a closing activity.
        loadPaymentOptions();
        if (paymentOptions == null || paymentOptions.size() == 0) {
            finish();
            return;
        }

        // Undoes a discount by restoring the four values copied at launch and clearing the coupon
        // box. couponCode and couponRecordId are not reset here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                couponAppliedLayout.setVisibility(View.GONE);
                amount = originalAmount;
                internationalAmount = originalInternationalAmount;
                paymentPackage = originalPaymentPackage;
                description = originalDescription;
                couponBox.setText("");
                titleView.setText(description);
            }
        });

        couponAppliedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.progressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        HashMap<String, String> eventAttrMap = new HashMap<String, String>();
        eventAttrMap.put("offering", offering);

        onPaymentViewsReady();

        // Keeps the apply button disabled and dimmed to 30% opacity while the coupon box is empty.
        // A text-only space still enables the button, but applyCoupon then rejects it after
        // trimming.
        couponBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.length() > 0) {
                    findViewById(R.id.applyButton).setEnabled(true);
                    findViewById(R.id.applyButton).setAlpha(1f);
                } else {
                    findViewById(R.id.applyButton).setEnabled(false);
                    findViewById(R.id.applyButton).setAlpha(0.3f);
                }
            }
        });

        // Apply the coupon when the keyboard's "Done" action is pressed
        couponBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning true consumes the Done action. Any other action returns false, so the
            // platform handles it as usual.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyCoupon();
                    return true;
                } else {
                    return false;
                }
            }
        });

        findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyCoupon();
            }
        });
        findViewById(R.id.progressBar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Builds paymentOptions from the "PAYMENT_OPTIONS_LIST" preference. When that is empty, it
     * uses a default for the country. In debug mode, a fixed list of three options replaces both.
     * Any JSON or lookup failure is caught, and the list keeps whatever state it had reached.
     * ApplyCouponTask calls this again after a discount, to rebuild with the current
     * paymentPackage.
     */
    private void loadPaymentOptions() {
        try {
            String paymentList = Preferences.get(getApplicationContext(), "PAYMENT_OPTIONS_LIST", "");
            if (!CAUtility.isValidString(paymentList)) {
                if ("india".equalsIgnoreCase(country)) {
                    paymentList = "[{\"icon\":\"paytm_wallet\",\"type\":\"paytm\"},{\"icon\":\"card\",\"type\":\"card\"}]";
                } else {
                    paymentList = "[{\"icon\":\"wallet\",\"type\":\"google\"},{\"icon\":\"card\",\"type\":\"card\",\"currency\":[\"AED\",\"ALL\",\"AMD\",\"ARS\",\"AUD\",\"AWG\",\"BBD\",\"BDT\",\"BMD\",\"BND\",\"BOB\",\"BSD\",\"BWP\",\"BZD\",\"CAD\",\"CHF\",\"CNY\",\"COP\",\"CRC\",\"CUP\",\"CZK\",\"DKK\",\"DOP\",\"DZD\",\"EGP\",\"ETB\",\"EUR\",\"FJD\",\"GBP\",\"GIP\",\"GMD\",\"GTQ\",\"GYD\",\"HKD\",\"HNL\",\"HRK\",\"HTG\",\"HUF\",\"IDR\",\"ILS\",\"INR\",\"JMD\",\"KES\",\"KGS\",\"KHR\",\"KYD\",\"KZT\",\"LAK\",\"LBP\",\"LKR\",\"LRD\",\"LSL\",\"MAD\",\"MDL\",\"MKD\",\"MMK\",\"MNT\",\"MOP\",\"MUR\",\"MVR\",\"MWK\",\"MXN\",\"MYR\",\"NAD\",\"NGN\",\"NIO\",\"NOK\",\"NPR\",\"NZD\",\"PEN\",\"PGK\",\"PHP\",\"PKR\",\"QAR\",\"RUB\",\"SAR\",\"SCR\",\"SEK\",\"SGD\",\"SLL\",\"SOS\",\"SSP\",\"SVC\",\"SZL\",\"THB\",\"TTD\",\"TZS\",\"USD\",\"UYU\",\"UZS\",\"YER\",\"ZAR\"]}]";
                }
            }
            if (CAUtility.isDebugModeOn) {
                paymentList = "[{\"icon\":\"wallet\",\"type\":\"google\"},{\"icon\":\"paytm_wallet\",\"type\":\"paytm\"},{\"icon\":\"card\",\"type\":\"card\"}]";
            }
            if (CAUtility.isValidString(paymentList)) {
                JSONObject option;
                JSONArray optionList = new JSONArray(paymentList);
                boolean cardSupported = false;
                // Outside India, only the first entry of type "card" is checked. Cards count as
                // supported only if that entry has a "currency" array containing currencyISO,
                // ignoring case. For example, currencyISO "eur" matches "EUR", while an entry with
                // no array leaves cardSupported false.
                if (!"india".equalsIgnoreCase(country)) {
                    for (int i = 0; i < optionList.length(); i++) {
                        option = optionList.optJSONObject(i);
                        if ("card".equalsIgnoreCase(option.optString("type"))) {
                            JSONArray currencyArray = option.optJSONArray("currency");
                            if (currencyArray != null) {
                                for (int j = 0; j < currencyArray.length(); j++) {
                                    if (currencyArray.optString(j).equalsIgnoreCase(currencyISO)) {
                                        cardSupported = true;
                                        break;
                                    }
                                }
                            }
                            // Stops at the first card entry, whether or not it matched, so later
                            // card entries are never examined.
                            break;
                        }
                    }
                } else {
                    // In India, cards count as supported without any currency check.
                    cardSupported = true;
                }
                paymentOptions = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < optionList.length(); i++) {
                    option = optionList.optJSONObject(i);
                    // Wallet entries of type "google" or "ebanx_google" are hidden when there is
                    // no paymentPackage. Outside India they are also hidden when cards accept the
                    // currency. So a wallet row appears abroad only when cards do not support
                    // currencyISO.
                    if (("google".equalsIgnoreCase(option.optString("type")) || "ebanx_google".equalsIgnoreCase(option.optString("type")))
                            && (!CAUtility.isValidString(paymentPackage) || (cardSupported && !"india".equalsIgnoreCase(country)))) {
                        continue;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    String type = option.optString("type");
                    if ("paytm".equalsIgnoreCase(type)) {
                        map.put("name", getString(R.string.paytm_wallet));
                    } else if ("card".equalsIgnoreCase(type)) {
                        // A card row whose currency failed the check above is dropped rather than
                        // shown.
                        if (!cardSupported) {
                            continue;
                        }
                        map.put("name", getString(R.string.debit_credit_payment));
                    } else if ("banking".equalsIgnoreCase(type)) {
                        // Types such as "banking", and any type not named here, are skipped, so
                        // unknown entries in the saved list never reach the adapter.
                        continue;
                    } else if ("google".equalsIgnoreCase(type)) {
                        option.put("icon", "google_pay");
                        map.put("name", "Google Pay");
                    } else if ("ebanx_token".equalsIgnoreCase(type)) {
                        map.put("name", "Boleto");
                    } else if ("ebanx_card".equalsIgnoreCase(type)) {
                        map.put("name", "Cartão de Crédito");
                    } else if ("ebanx_banking".equalsIgnoreCase(type)) {
                        map.put("name", "Débito Online");
                    } else if ("ebanx_google".equalsIgnoreCase(type)) {
                        map.put("name", "Google Pay");
                    } else {
                        continue;
                    }
                    // getIdentifier returns 0 when no drawable has that name. The id is stored as
                    // text and parsed back to an int in getView.
                    map.put("icon", getResources().getIdentifier(option.optString("icon"), "drawable", getPackageName()) + "");
                    map.put("type", option.optString("type"));
                    paymentOptions.add(map);
                }

            }

            // If every entry was filtered out, the screen closes, because there is nothing left to
            // pick.
            if (paymentOptions == null || paymentOptions.size() == 0) {
                finish();
                return;
            }
            // On a reload the adapter already exists. It reads the replaced paymentOptions field,
            // so notifying it is enough to show the new rows.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new PaymentOptionAdapter();
                this.paymentList.setAdapter(adapter);
                this.paymentList.setOnItemClickListener(adapter);
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves paymentOptions to the ListView and handles taps on its rows. All of its methods read
     * the activity's current list.
     */
    class PaymentOptionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return paymentOptions.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return paymentOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return paymentOptions.get(position).hashCode();
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag, so findViewById
         * runs only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView = convertView;
            ViewHolder holder;
            if (gridView == null) {
                gridView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buylistitem_layout, parent, false);
                holder = new ViewHolder(gridView);
                gridView.setTag(holder);
            } else {
                holder = (ViewHolder) gridView.getTag();
            }
            HashMap<String, String> option = getItem(position);
            String type = option.get("type");
            // Icons for these five types are shown at full opacity with no tint. Every other type,
            // such as card, is tinted with the blue color and set to 54% opacity.
            if ("paytm".equalsIgnoreCase(type) ||
                    "ebanx_google".equalsIgnoreCase(type) ||
                    "ebanx_token".equalsIgnoreCase(type) ||
                    "google".equalsIgnoreCase(type) ||
                    "cashOnDelivery".equalsIgnoreCase(type)) {
                holder.image.setColorFilter(null);
                holder.image.setAlpha(1f);
            } else {
                holder.image.setColorFilter(ContextCompat.getColor(CAPaymentOptionActivity.this, R.color.ca_blue));
                holder.image.setAlpha(0.54f);
            }
            holder.popularBadge.setVisibility(View.GONE);
            holder.text.setText(option.get("name"));
            String iconLink = option.get("icon");
            // Parses the resource id that loadPaymentOptions stored as text, then loads that
            // drawable with Glide.
            int resId = Integer.parseInt(iconLink);
            Glide.with(CAPaymentOptionActivity.this)
                    .load(resId)
                    .into(holder.image);

            return gridView;
        }

        /**
         * Sends the tapped row to its payment flow by its type. Every type not matched here, which
         * in the built list means card, goes to CAPaymentActivity as "razorPay".
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final HashMap<String, String> claimedOption = getItem(position);
            HashMap<String, String> eventAttrMap = new HashMap<String, String>();
            eventAttrMap.put("offering", offering);

            // Choosing cash on delivery opens purchaseUrl in a browser and closes this screen.
            if ("cashOnDelivery".equalsIgnoreCase(claimedOption.get("type"))) {
                openPurchaseUrl();
            } else if ("ebanx_token".equalsIgnoreCase(claimedOption.get("type"))) {
                onPaymentTypeSelected("boleto");
            } else if ("ebanx_card".equalsIgnoreCase(claimedOption.get("type"))) {
                onPaymentTypeSelected("_creditcard");
            } else if ("ebanx_banking".equalsIgnoreCase(claimedOption.get("type"))) {
                onPaymentTypeSelected("_tef");
            } else if ("paytm".equalsIgnoreCase(claimedOption.get("type"))) {
                startPayTmPayment();
            } else if ("google".equalsIgnoreCase(claimedOption.get("type")) || "ebanx_google".equalsIgnoreCase(claimedOption.get("type"))) {
                startPaymentActivity(claimedOption.get("type"));
            } else {
                startPaymentActivity("razorPay");
            }
        }
    }

    /**
     * Caches the three views of one row for getView.
     */
    class ViewHolder {
        TextView text;
        ImageView image, popularBadge;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.itemText);
            image = (ImageView) view.findViewById(R.id.itemImage);
            popularBadge = (ImageView) view.findViewById(R.id.mostPopular);

        }
    }

    /**
     * If no app can open the link, the exception is swallowed, but the screen still finishes.
     */
    private void openPurchaseUrl() {
        final Intent purchaseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseUrl));
        try {
            startActivity(purchaseIntent);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Runs the wallet payment in this activity instead of a new screen. Its listener shows the
     * result, and the progress bar stays visible until the success or error callback hides it.
     */
    private void startPayTmPayment() {
        // The wallet flow always uses amount and "INR", even when country is not India.
        final CAPayTmPayment payTmPayment = new CAPayTmPayment(this, amount, productName, "INR");
        payTmPayment.validity = validity;
        payTmPayment.friendMail = friendMail;
        payTmPayment.location = location;
        payTmPayment.couponCode = couponCode;
        payTmPayment.couponCodeRecordId = couponRecordId;
        payTmPayment.billingOffer = billingOffer;
        payTmPayment.maxClasses = maxClasses;
        payTmPayment.paymentPackage = paymentPackage;
        // On success, returns RESULT_OK carrying the "PAYMENT_ID" preference as "paymentId", then
        // finishes. On error, it only hides the progress bar, so the user can pick again.
        payTmPayment.setPayTmPaymentListener(new CAPayTmPayment.PayTmPaymentListener() {
            @Override
            public void payTmSuccess() {

                HashMap<String, String> eventAttrMap = new HashMap<String, String>();
                eventAttrMap.put("offering", offering);

                findViewById(R.id.progressBar).setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", ""));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void payTmError() {
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                HashMap<String, String> eventAttrMap = new HashMap<String, String>();
                eventAttrMap.put("offering", offering);
            }
        });
        // Shown before initiatePayment, so the bar is up before any callback can hide it.
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        payTmPayment.initiatePayment();
    }

    /**
     * Passes this screen's current state, including any coupon discount already applied, to
     * CAPaymentActivity. "isOptionVisible" is sent as false.
     */
    private void startPaymentActivity(String paymentType) {
        Intent paymentIntent = new Intent(this, CAPaymentActivity.class);
        paymentIntent.putExtra("offering", offering);
        paymentIntent.putExtra("currency", currency);
        paymentIntent.putExtra("productName", productName);
        paymentIntent.putExtra("description", description);
        paymentIntent.putExtra("paymentPackage", paymentPackage);
        paymentIntent.putExtra("amount", amount);
        paymentIntent.putExtra("internationalAmount", internationalAmount);
        paymentIntent.putExtra("location", location);
        paymentIntent.putExtra("isConsumed", isConsumed);
        paymentIntent.putExtra("eventPrice", eventPrice);
        paymentIntent.putExtra("isOptionVisible", false);
        paymentIntent.putExtra("validity", validity);
        paymentIntent.putExtra("friendMail", friendMail);
        paymentIntent.putExtra("isFacebookEventEnabled", false);
        paymentIntent.putExtra("couponCode", couponCode);
        paymentIntent.putExtra("couponCodeRecordId", couponRecordId);
        paymentIntent.putExtra("billingOffer", billingOffer);
        paymentIntent.putExtra("maxClasses", maxClasses);
        paymentIntent.putExtra("paymentType", paymentType);
        paymentIntent.putExtra("currencyISO", currencyISO);
        // The "country" extra "outSide" is added only for the "google" type, not for
        // "ebanx_google".
        if ("google".equalsIgnoreCase(paymentType)) {
            paymentIntent.putExtra("country", "outSide");
        }
        // Request code 512 is the one onActivityResult forwards to this activity's own caller.
        startActivityForResult(paymentIntent, 512);
    }

    /**
     * A successful 512 result is passed up unchanged and closes this screen. A failed 512 result
     * leaves the user on the list. For request 991, only RESULT_OK with data counts as a response;
     * anything else is treated as cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (requestCode == 991) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    onPaymentResponse(data.getStringExtra("response"));
                } else {
                    onPaymentCancelled();
                }
            } else {
                onPaymentCancelled();
            }
        }
    }

    /**
     * Reports this screen to analytics once its window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Plays the reverse slide animation on back. The back icon also calls this.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Checks the coupon with the server and applies its effect. doInBackground returns 0 for
     * failure, 1 for a discount or an activation, and 2 when the coupon swaps the package.
     * onPostExecute handles 0 and 1, and does nothing for 2.
     */
    private class ApplyCouponTask extends AsyncTask<Void, Void, Integer> {
        boolean couponApplied;
        String errorText;

        /**
         * Runs off the main thread but still writes amount, internationalAmount, paymentPackage
         * and couponRecordId. onPostExecute and later taps read those values only after it
         * returns.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Maps validity to the plan name the server expects. Any unmatched value,
                // including "NA", stays "yearly". For example, "3 Months" becomes "threemonthly".
                String productPlan = "yearly";
                if ("1 year".equalsIgnoreCase(validity) || "12 months".equalsIgnoreCase(validity)) {
                    productPlan = "yearly";
                } else if ("3 month".equalsIgnoreCase(validity) || "3 months".equalsIgnoreCase(validity)) {
                    productPlan = "threemonthly";
                } else if ("1 month".equalsIgnoreCase(validity)) {
                    productPlan = "monthly";
                }
                ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
                postParams.add(new CAServerParameter("premium_course", "true"));
                postParams.add(new CAServerParameter("product", productName));
                postParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                postParams.add(new CAServerParameter("productPlan", productPlan));
                postParams.add(new CAServerParameter("amount", eventPrice));
                // Sends the same "INR" or "$" choice as the currency field. actualCurrency carries
                // the ISO code, and packageName always carries the launch package, not one a
                // coupon swapped in.
                postParams.add(new CAServerParameter("currency", "india".equalsIgnoreCase(country) ? "INR" : "$"));
                postParams.add(new CAServerParameter("actualPrice", amount));
                postParams.add(new CAServerParameter("actualCurrency", currencyISO));
                postParams.add(new CAServerParameter("couponCode", couponCode));

                postParams.add(new CAServerParameter("screenSource", location));
                postParams.add(new CAServerParameter("validity", validity));
                postParams.add(new CAServerParameter("packageName", originalPaymentPackage));
                postParams.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));

                if (CAUtility.isConnectedToInternet(getApplicationContext())) {

                    // This is a synchronous call, which is allowed here only because it runs in
                    // doInBackground.
                    String apiResponse = CAServerInterface.callPHPActionSync(CAPaymentOptionActivity.this, "applyDiscountCouponCode", postParams);
                    JSONObject response = new JSONObject(apiResponse);
                    if (response.has("success")) {

                        // A "success" value equal to the string "updated" means the coupon itself
                        // grants the pass. The expiry date is saved, the user is marked pro, and
                        // couponApplied makes onPostExecute finish with a success result.
                        if ("updated".equals(response.getString("success"))) {
                            if (response.has("validTillJobsPro")) {
                                String validTill = response.getString("validTillJobsPro");
                                Preferences.put(CAPaymentOptionActivity.this, "PRO_USER_VALID_TILL", validTill);
                                Preferences.put(CAPaymentOptionActivity.this, "IS_PRO_USER", true);
                            }
                            if (response.has("validTillPro")) {
                                String validTill = response.getString("validTillPro");
                                Preferences.put(CAPaymentOptionActivity.this, "PRO_USER_VALID_TILL", validTill);
                                Preferences.put(CAPaymentOptionActivity.this, "IS_PRO_USER", true);
                            }
                            couponApplied = true;
                            return 1;
                        }
                        // Otherwise "success" is read as an object carrying the record id, the
                        // coupon type, the percentage and the flat amount.
                        JSONObject success = response.optJSONObject("success");
                        couponRecordId = success.optString("recordId");
                        String couponType = success.optString("couponTypeString");
                        String discount = success.optString("discount");
                        String discountAmount = success.optString("amount");

                        // paymentPackage is replaced only by a package the coupon names, so the
                        // discount path keeps the product's package.
                        if (CAUtility.isValidString(success.optString("package"))) {
                            paymentPackage = success.optString("package");
                            ArrayList<String> offering = new ArrayList<>();
                            offering.add(paymentPackage);
                            return 2;
                        }

                        // For a PERCENTAGE coupon, discount is the percent taken off. For example,
                        // amount "500" with discount "20" gives 500 × 80 / 100 = 400, so amount
                        // becomes "400". internationalAmount is reduced by the same percent.
                        if ("PERCENTAGE".equalsIgnoreCase(couponType)) {
                            float discountedPrice = Float.valueOf(discount);
                            float actualPrice = Float.valueOf(amount);
                            float couponOff = (100.0f - discountedPrice);

                            // Math.round on a float returns an int, so the stored price becomes a
                            // whole number as text, such as 399.6 becoming "400".
                            actualPrice = (actualPrice * couponOff) / 100;
                            amount = Math.round(actualPrice) + "";


                            actualPrice = Float.valueOf(internationalAmount);
                            actualPrice = (actualPrice * couponOff) / 100;
                            internationalAmount = Math.round(actualPrice) + "";
                        } else {
                            // Any other coupon type subtracts the same flat amount from both
                            // prices. For example, "500" minus "50" gives "450".
                            float discountedPrice = Float.valueOf(amount) - Float.valueOf(discountAmount);
                            amount = Math.round(discountedPrice) + "";
                            discountedPrice = Float.valueOf(internationalAmount) - Float.valueOf(discountAmount);
                            internationalAmount = Math.round(discountedPrice) + "";
                        }

                        // Returns 1 with couponApplied false, so onPostExecute shows the
                        // discounted title instead of finishing.
                        return 1;
                    } else if (response.has("error")) {
                        JSONObject error = response.optJSONObject("error");
                        if (error != null) {
                            errorText = error.optString("text");
                        }
                    }
                }

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            // Offline use, an unrecognised response and every caught exception all end here as
            // failure.
            return 0;
        }

        /**
         * Runs on the main thread after doInBackground, so it is safe to update the views here.
         */
        @Override
        protected void onPostExecute(Integer success) {
            if (success == 1) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // An activating coupon ends the purchase here. The result carries the stored
                // payment id and "payment" set to "success".
                if (couponApplied) {
                    Toast.makeText(CAPaymentOptionActivity.this, "Coupon applied", Toast.LENGTH_SHORT).show();

                    HashMap<String, String> eventAttrMap = new HashMap<String, String>();
                    eventAttrMap.put("offering", offering);

                    Intent intent = new Intent();
                    intent.putExtra("paymentId", Preferences.get(getApplicationContext(), "PAYMENT_ID", ""));
                    intent.putExtra("payment", "success");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Builds the new title from the price for the region. For example, India,
                    // currencyISO "INR", amount "400" and validity "1 year" give "Discounted Price
                    // is " plus the currency symbol, then "400 per year". The symbol comes from
                    // CAUtility.getCountryCurrency.
                    final TextView titleView = (TextView) findViewById(R.id.paymentTitle);
                    if ("india".equalsIgnoreCase(country)) {
                        description = "Discounted Price is " + CAUtility.getCountryCurrency(currencyISO) + amount;
                    } else {
                        description = "Discounted Price is " + CAUtility.getCountryCurrency(currencyISO) + internationalAmount;
                    }
                    if ("1 year".equalsIgnoreCase(validity)) {
                        description = description + " per year";
                    } else if ("3 month".equalsIgnoreCase(validity)) {
                        description = description + " for 3 months";
                    } else if ("1 month".equalsIgnoreCase(validity)) {
                        description = description + " per month";
                    }
                    titleView.setText(description);
                    appliedCouponView.setText(couponBox.getText().toString() + " Applied!");
                    couponAppliedLayout.setVisibility(View.VISIBLE);
                    // Rebuilds the list after a discount, so filtering reflects the current
                    // paymentPackage. That state is also what startPaymentActivity will send.
                    loadPaymentOptions();
                }
            } else if (success != 2) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if (CAUtility.isValidString(errorText)) {
                    CAUtility.showToast(errorText);
                } else {
                    CAUtility.showToast("Error, Please try again");
                }
            }
        }

        /**
         * couponCode is captured on the main thread before doInBackground sends it. It stays set
         * after a failure, and is replaced on the next attempt.
         */
        @Override
        protected void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            couponCode = couponBox.getText().toString().trim();
        }
    }
}
