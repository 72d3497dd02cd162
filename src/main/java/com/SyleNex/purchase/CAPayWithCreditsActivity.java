/*
 * Charges a product against the user's in-app credit balance. onCreate reads the product extras,
 * picks a currency from the time-zone country and starts FetchCreditsTask. Once the balance is
 * known, purchaseProduct either runs PurchaseTask or shows a low-balance dialog. PurchaseTask asks
 * the server to deduct the credits and returns a paymentId to the caller through setResult. From
 * the dialog the user can apply a coupon through ApplyCouponTask, which lowers amount and repeats
 * the check, or go buy the missing credits, after which the BUY_CREDIT_REQUEST result reloads the
 * balance and retries. The tasks, thread callbacks and dialog share state through the activity's
 * public fields, chiefly amount, price, userCredits and dialog.
 */
package com.SyleNex.purchase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CAPayWithCreditsActivity  extends CAActivity  {
    /**
     * Request code used by both credit-buying screens launched from the low-balance dialog;
     * onActivityResult matches on it to retry the purchase or to finish.
     */
    public static final int BUY_CREDIT_REQUEST = 5552;


    public RelativeLayout rootView;
    public String publicKey;
    public TextView messageView;
    public PurchaseTask purchaseTask;
    public FetchCreditsTask creditsTask;
    public AlertDialog dialog;
    /**
     * price is amount parsed in purchaseProduct; dollarPrice is price divided by 65 and is only
     * shown in the non-INR branch of the dialog.
     */
    public float price,dollarPrice;
    /**
     * Starts negative so that, until a fetch stores a real balance, FetchCreditsTask returns a
     * negative value and the activity finishes instead of purchasing.
     */
    public float userCredits = -9999;
    /**
     * amount is the price as a numeric string from the extras; a successful coupon overwrites it
     * with the discounted value, which every later parse and server call then uses.
     */
    public String amount,internationalAmount;
    public String paymentChannel;
    public String description;
    public String paymentPackage;
    public String location;
    public String productName;
    public boolean consumed;
    /**
     * currency is "INR" when the time-zone country is India and "$" otherwise; country also
     * decides which screen the dialog's buy button opens.
     */
    public String currency,country;
    public ApplyCouponTask couponTask;
    /**
     * discountPercent is the percent off returned by the coupon server, couponError keeps the
     * server's error text, and baseAmount keeps amount as it was just before the last discount.
     */
    public int discountPercent = 0;
    public String couponError, baseAmount;
    public boolean couponApplied = false;
    /**
     * Defaults to "NA" and is forwarded only to the payment-options screen when buying missing
     * credits.
     */
    public String  validity = "NA";

    /**
     * Sends the credit purchase to the server, then reports the outcome to the caller through
     * setResult and closes the activity.
     */
    public class PurchaseTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            // Checked once, before the request, so a task cancelled after this point still sends
            // it.
            if (isCancelled())
                return "";

            try {
                CALogUtility.d("PurchasseWIthCredit", " puchasekEy is "+publicKey);

                int isTestpayment = 0;
                // Any key containing the substring "test" marks the payment as a test, sending
                // isTestPayment as 1 instead of 0.
                if (publicKey.contains("test")) {
                    isTestpayment = 1;
                }
                CALogUtility.d("PurchasseWIthCredit", "isTestpayment is "+isTestpayment);
                ArrayList<CAServerParameter> parameterList = new ArrayList<>();
                parameterList.add(new CAServerParameter("payments", "true"));
                parameterList.add(new CAServerParameter("email", UserEarning.getUserId(CAPayWithCreditsActivity.this)));
                parameterList.add(new CAServerParameter("amount", amount + ""));
                parameterList.add(new CAServerParameter("product", productName));
                // The currency is always sent as "INR", whatever the currency field holds.
                parameterList.add(new CAServerParameter("currency", "INR"));
                parameterList.add(new CAServerParameter("paymentChannel", paymentChannel));
                parameterList.add(new CAServerParameter("isTestPayment", String.valueOf(isTestpayment)));

                // Blocking server call, allowed here because doInBackground runs off the UI
                // thread; any exception above ends in an empty string.
                String response = CAServerInterface.callPHPActionSync(CAPayWithCreditsActivity.this, "purchaseProductWithCredits", parameterList);
                CALogUtility.d("CredistPro", "response is "+ response);
                return response;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);

                return "";
            }
        }

        @Override
        public void onPostExecute(String result) {
            // An empty result only records the failure: no result is set and the activity stays
            // open.
            if (!TextUtils.isEmpty(result)) {
                boolean paymentSucceeded = false;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    CALogUtility.d("CredistPro", "onPOstexec jsonObject "+ jsonObject);
                    // Only success equal to "updated" counts as paid; any other reply, including a
                    // success key with another value, goes to the unsuccessful branch and
                    // RESULT_CANCELED.
                    if(jsonObject.has("success") && "updated".equals(jsonObject.getString("success"))){
                        CALogUtility.d("CredistPro", "Ste 1");
                        // Refreshes the cached credit balance on a separate thread without waiting
                        // for it, so finish() below is not delayed by the network.
                        Thread userCreditThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CAUtility.getUserCredits(CAApplication.getApplication());
                            }
                        });
                        userCreditThread.start();


                        String testId  = null;
                        String sectionInstruction = null;
                        String validityDate = null;
                        // Each optional field of the reply is stored in Preferences only when
                        // present, so keys missing from this reply keep values stored by earlier
                        // purchases.
                        if(jsonObject.has("testId")) {
                            testId =  jsonObject.optString("testId");
                            Preferences.put(CAPayWithCreditsActivity.this.getApplicationContext(),
                                    "TEST_ID", testId);
                        }

                        if(jsonObject.has("sectionInstruction")) {
                            sectionInstruction = jsonObject.getString("sectionInstruction");
                            Preferences.put(CAPayWithCreditsActivity.this.getApplicationContext(),
                                    "CERTIFIED_TEST_SECTION_INSTRUCTION", sectionInstruction);
                        }

                        if(jsonObject.has("validTill")) {
                            validityDate = jsonObject.getString("validTill");
                            Preferences.put(CAPayWithCreditsActivity.this.getApplicationContext(),
                                    "PRO_USER_VALID_TILL", validityDate);
                        }
                        String paymentId = null;
                        if(jsonObject.has("paymentId")){
                             paymentId = jsonObject.getString("paymentId");
                            Preferences.put(CAPayWithCreditsActivity.this.getApplicationContext(),
                                    "PAYMENT_ID", paymentId);
                        }

                        // Success tracking runs before the result is prepared, with the amount as
                        // it stands after any coupon.
                        CAUtility.premiumPaymentSuccess(getApplicationContext(), productName, paymentChannel, location, amount, currency);
                        // Set last inside the try, so a JSONException from any earlier getString
                        // leaves it false and the caller gets RESULT_CANCELED.
                        paymentSucceeded = true;

                    }else{
                        CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), productName, paymentChannel, location, amount, currency);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (paymentSucceeded) {
                    // Read back from Preferences with default "NA", so a reply without paymentId
                    // returns the previously stored id, or "NA" if none was ever stored.
                    String paymentId = Preferences.get(CAPayWithCreditsActivity.this.getApplicationContext(),
                            "PAYMENT_ID", "NA");
                    Intent intent = new Intent();
                    intent.putExtra("paymentId", paymentId);
                    intent.putExtra("payment", "success");
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                // Runs after either outcome, once setResult has recorded what the caller will
                // receive.
                finish();

            } else {
                CAUtility.premiumPaymentUnsuccessfull(getApplicationContext(), productName, paymentChannel, location, amount, currency);
            }
        }
    }

    /**
     * Loads the user's credit balance and then starts the purchase check, or finishes when no
     * usable balance is available.
     */
    public class FetchCreditsTask extends AsyncTask<Void, Void, Float> {

        @Override
        public Float doInBackground(Void... params) {
            // Returned only on the early cancel path; the normal path returns the activity's
            // userCredits field.
            Float aFloat = -1F;


            if (isCancelled())
                return aFloat;


            // When offline the field is not updated and keeps its previous value; on a first run
            // that is -9999, so the activity finishes.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                // This local array hides the userCredits field only inside the block; its first
                // element is the balance copied into the field.
                float[] userCredits = CAUtility.getUserCredits(CAPayWithCreditsActivity.this);
                CAPayWithCreditsActivity.this.userCredits = userCredits[0];
            }
            CALogUtility.d("CredistPro", "Inside doInBk "+userCredits);
            // Returns the activity field, autoboxed to Float, not the local aFloat.
            return userCredits;
        }

        @Override
        public void onPostExecute(Float aFloat) {
            super.onPostExecute(aFloat);

            CALogUtility.d("CredistPro", "aFloat is "+aFloat);
            // Zero counts as a valid balance: purchaseProduct then compares it with the price and
            // may show the low-balance dialog.
            if (aFloat >= 0) {
                purchaseProduct();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CALogUtility.d("CredistPro", "onActivity result "+ requestCode+" ; "+resultCode);
        if (requestCode == BUY_CREDIT_REQUEST && resultCode == RESULT_OK) {
            Thread userCreditThread = new Thread(new Runnable() {
                @Override
                public void run() {


                    // getUserCredits blocks on the network, hence the worker thread;
                    // purchaseProduct touches views, hence runOnUiThread.
                    float[] userCredits = CAUtility.getUserCredits(CAPayWithCreditsActivity.this);
                    CAPayWithCreditsActivity.this.userCredits = userCredits[0];

                    CALogUtility.d("CredistPro", "onActivity totalCredits "+CAPayWithCreditsActivity.this.userCredits);
                    // With a negative balance nothing further happens and the activity stays open
                    // with no dialog.
                    if (CAPayWithCreditsActivity.this.userCredits >= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                purchaseProduct();
                            }
                        });
                    }
                }
            });
            userCreditThread.start();

        } else if (requestCode == BUY_CREDIT_REQUEST && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CALogUtility.d("CredistPro", "onBackPressed ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_credits);

        // When offline the activity closes before any view or field is set up, so none of the
        // later steps run.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            finish();
            return;
        }
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        messageView = (TextView) findViewById(R.id.message);
        publicKey = CAPurchases.getPublicKey(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            CAUtility.printBundle(extras, "CredistPro");
            description = extras.getString("description", getString(R.string.app_name_final));
            amount = extras.getString("amount");
            // Falls back to amount when no internationalAmount extra is passed.
            internationalAmount = extras.getString("internationalAmount", amount);
            paymentPackage = extras.getString("paymentPackage");
            location = extras.getString("location", "unknown");
            productName = extras.getString("productName");
            consumed = extras.getBoolean("isConsumed", false);
            validity = extras.getString("validity",validity);
        }
        // The country comes from the device's default time zone, not from its language settings.
        country = CAUtility.getCountry(TimeZone.getDefault());
        if("india".equalsIgnoreCase(country)){
            currency = "INR";
        }else{
            currency = "$";
            // price is still 0 at this point, so dollarPrice stays 0 until purchaseProduct
            // recomputes both.
            dollarPrice= price/65;
        }
        // Fixed to "Credits"; it is sent to the server and passed to the success and failure
        // tracking calls.
        paymentChannel="Credits";
        fetchCredits();

    }

    public void setMessageText() {
        messageView.setText(getString(R.string.payment_message));
    }

    /**
     * Cancels any earlier fetch before starting a new one; THREAD_POOL_EXECUTOR lets it run
     * alongside other AsyncTasks instead of queuing behind them.
     */
    public final void fetchCredits() {
        CALogUtility.d("CredistPro", "Inside fetchCredits ");
        if (creditsTask != null) {
            // cancel(true) keeps a cancelled task's onPostExecute from running, so only the newest
            // fetch can trigger a purchase.
            creditsTask.cancel(true);
        }

        creditsTask = new FetchCreditsTask();
        creditsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Same pattern for the purchase request: the previous PurchaseTask is cancelled so that only
     * the latest one reports a result.
     */
    public final void startTransaction() {
        CALogUtility.d("CredistPro", "Inside inititaeTrasitction ");
        if (purchaseTask != null) {
            purchaseTask.cancel(true);
        }
        purchaseTask = new PurchaseTask();
        purchaseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Requires amount to hold a number string, because Float.valueOf throws on null or non-numeric
     * text. A balance of 150 against amount "120" starts the transaction; 100 against "120" shows
     * the low-balance dialog.
     */
    public final void purchaseProduct() {
        CALogUtility.d("CredistPro", "purchaseProduct");
        price = Float.valueOf(amount);
        dollarPrice = price/65;
        CALogUtility.d("CredistPro", "purchaseProduct price "+ price + " ; "+userCredits);
        if(userCredits>=price){
            // The root view becomes visible only once the purchase actually starts.
            rootView.setVisibility(View.VISIBLE);
            startTransaction();
        } else{
            showLowBalanceDialog();
        }
    }

    /** Method to showLowBalance dialog  */
    public final void showLowBalanceDialog() {
        // Picks the symbol for the dialog text: INR maps to the escaped currency symbol, and
        // anything else, in practice "$", is used as it is.
        String currentCurrency;
        if("inr".equalsIgnoreCase(CAPayWithCreditsActivity.this.currency)){
            currentCurrency = "\u20B9";
        }else{
            currentCurrency = CAPayWithCreditsActivity.this.currency;
        }
        try {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);


            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.alert_dialog, null);
            // The view with id negativeButton is labelled CANCEL and closes the dialog; the view
            // with id positiveButton is labelled BUY NOW and opens the credit purchase.
            final TextView positiveButton = (TextView) dialogView.findViewById(R.id.negativeButton);
            final TextView negativeButton = (TextView) dialogView.findViewById(R.id.positiveButton);
            negativeButton.setTextColor(ContextCompat.getColor(this,R.color.ca_green));
            positiveButton.setTextColor(ContextCompat.getColor(this,R.color.ca_red));
            TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleText);
            final EditText couponCode = (EditText) dialogView.findViewById(R.id.couponCode);
            final RelativeLayout couponAppliedLayout = (RelativeLayout) dialogView.findViewById(R.id.couponAppliedLayout);
            final Button applyButton = (Button) dialogView.findViewById(R.id.applyButton);
            final TextView couponAppliedTextView = (TextView) dialogView.findViewById(R.id.couponAppliedText);
            RelativeLayout couponLayout = (RelativeLayout) dialogView.findViewById(R.id.couponLayout);
            // After a successful coupon, the entry field is hidden and a line with the discount
            // percent takes its place.
            if (couponApplied) {
                couponLayout.setVisibility(View.GONE);
                couponAppliedTextView.setVisibility(View.VISIBLE);
                couponAppliedTextView.setText(String.format(getString(R.string.coupon_applied_text), couponCode.getText().toString(), (discountPercent + "%")));
                couponAppliedLayout.setVisibility(View.VISIBLE);
            } else {
                couponLayout.setVisibility(View.VISIBLE);
                couponAppliedTextView.setVisibility(View.GONE);
            }
            RelativeLayout headerLayout = (RelativeLayout) dialogView.findViewById(R.id.headerLayout);
            headerLayout.setVisibility(View.VISIBLE);

            String lowBalanceDialog = getString(R.string.credit_low_balance_purchase);
            // Shortfall in credits: price 150 and balance 40 give 110. The "$" branch below
            // replaces it with a dollar figure.
            float remainingAmount = price - userCredits;
            String remainingAmount1;
            String currentBalance=  ""+price;
            // Whole numbers drop the ".0" that float-to-string adds, so 150.0 prints as "150"
            // while 149.5 stays "149.5"; the same test is applied to each figure below.
            if(price%1==0){
                currentBalance = String.valueOf((int) price);
            }

            String c2 =  ""+userCredits;
            if(userCredits%1==0){
                c2 = String.valueOf((int) userCredits);
            }
            String c3 =  ""+dollarPrice;
            // c3 is the price in the chosen currency: dollarPrice for "$", otherwise the same text
            // as the credit price.
            if("$".equalsIgnoreCase(currentCurrency)){
                if(dollarPrice%1==0){
                     c3 = String.valueOf((int) dollarPrice);
                }
            }else{
                c3 = currentBalance;
            }
            String c4;

            // For "$" the balance and shortfall are also divided by 65: price 130 and balance 65
            // give c3 "2", c4 "1" and a remainder of 1.
            if("$".equalsIgnoreCase(currentCurrency)){
                float temp = userCredits/65;
                if(temp%1==0){
                    c4 = String.valueOf((int) temp);
                }else{
                    c4 = ""+ temp;
                }
                remainingAmount = dollarPrice-temp;
            }else {
                c4 = c2;
            }


            if(remainingAmount%1==0){
                remainingAmount1 = String.valueOf((int) remainingAmount);
            }else{
                remainingAmount1 = ""+ remainingAmount;
            }
            String currentBal1, neededBal1, remainingAmt;
            // Plural only above 1, so 1, 0 and 0.5 all take the singular, giving texts like "1
            // credit" or "0.5 more credit".
            currentBal1 = currentBalance+(price>1? " credits":" credit");
            neededBal1 = c2+(userCredits>1? " credits":" credit");
            remainingAmt = remainingAmount1+(remainingAmount>1? " more credits":" more credit");
            // Fills the message's eight placeholders in this order; Locale.US keeps number
            // formatting independent of the device language.
            lowBalanceDialog = String.format(Locale.US, lowBalanceDialog,currentBal1,currentCurrency,c3,neededBal1,currentCurrency, c4,remainingAmt,productName);
            positiveButton.setText("CANCEL");
            negativeButton.setText("BUY NOW");

            titleTextView.setText(lowBalanceDialog);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setInverseBackgroundForced(true);
            dialog = dialogBuilder.create();
            // Touching outside does not close the dialog, but cancelling it in any other way runs
            // the cancel listener below and finishes the activity.
            dialog.setCanceledOnTouchOutside(false);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applying a coupon needs the network; when offline a styled toast appears
                    // instead, using the special-language typeface when one is set.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        couponCode.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(couponCode.getWindowToken(), 0);
                        // Only one coupon check runs at a time: a newer tap cancels the previous
                        // check so its result is never applied.
                        if (couponTask != null) {
                            couponTask.cancel(true);
                        }
                        couponTask = new ApplyCouponTask();
                        couponTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, couponCode.getText().toString());
                    } else {
                        String cannotCheck = getString(R.string.network_error_1);
                        Toast toast = Toast.makeText(getApplicationContext(), cannotCheck, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (tf != null)
                            CAUtility.setFontToAllTextView(CAPayWithCreditsActivity.this, toast.getView(), tf);
                        toast.show();
                    }
                }
            });

            couponCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift as text is typed or cleared.
                    if (s.length() > 0) {
                        applyButton.setVisibility(View.VISIBLE);
                    } else {
                        applyButton.setVisibility(View.INVISIBLE);
                    }
                }
            });

            couponCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Done key only hides the keyboard and consumes the event; it does not
                    // apply the coupon.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(couponCode.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            // Cancelling means the user gave up, so the whole activity closes; dismiss(), used by
            // BUY NOW and by a successful coupon, does not fire this listener.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed rather than cancelled so the activity stays alive to receive the
                    // BUY_CREDIT_REQUEST result.
                    dialog.dismiss();
                    CALogUtility.d("CredistPro", "Positive button clicked "+ country);
                    // In India the payment-options screen is asked for just the shortfall: price
                    // 150 and balance 40 send "110.0". Elsewhere the credit-buying screen opens
                    // with no amount and a slide animation.
                    if("india".equalsIgnoreCase(country)){
                        Intent intent = new Intent(CAPayWithCreditsActivity.this, CAPaymentOptionActivity.class);
                        intent.putExtra("amount", (price-userCredits)+"");
                        intent.putExtra("description", "Buy Credits");
                        intent.putExtra("productName", "buy_credit");
                        intent.putExtra("validity", validity);
                        startActivityForResult(intent, BUY_CREDIT_REQUEST);
                    }else{
                        Intent i = new Intent(CAPayWithCreditsActivity.this, CABuyCreditActivity.class);
                        startActivityForResult(i, BUY_CREDIT_REQUEST);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                }
            });

            // Skips showing a window for a destroyed activity, as when a server task finishes
            // after the user has left.
            if (!CAUtility.isActivityDestroyed(this))
                dialog.show();
        } catch (Throwable e) {

            // Any failure while building the dialog is swallowed, leaving the activity open with
            // no dialog.
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

    }

    /**
     * Async task to show coupon dialog after verification from server
     *
     */
    public class ApplyCouponTask extends AsyncTask<String, Void, Integer> {
        /**
         * Result codes: 0 when cancelled or the activity is destroyed, 1 when the server returned
         * a discount, 2 when it answered without one, and 3 when offline or the reply could not be
         * read or parsed.
         */
        @Override
        public Integer doInBackground(String... param) {
            if (isCancelled() || CAUtility.isActivityDestroyed(CAPayWithCreditsActivity.this))
                return 0;

            try {
                // The coupon text typed in the dialog, passed by the apply button's
                // executeOnExecutor call.
                String couponCode = param[0];
                ArrayList<CAServerParameter> parameterList = new ArrayList<>();
                parameterList.add(new CAServerParameter("premium_course", "true"));
                parameterList.add(new CAServerParameter("couponCode", couponCode));
                parameterList.add(new CAServerParameter("product", productName));
                parameterList.add(new CAServerParameter("email", UserEarning.getUserId(CAPayWithCreditsActivity.this)));
                if (CAUtility.isConnectedToInternet(CAPayWithCreditsActivity.this)) {
                    String response = CAServerInterface.callPHPActionSync(CAPayWithCreditsActivity.this, "applyDiscountCouponCode", parameterList);
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("success")) {
                        // The success value carries the discount percent as text, parsed to an
                        // integer.
                        discountPercent = Integer.valueOf(jo.getString("success"));
                        return 1;
                    } else if (jo.has("error")) {
                        couponError = jo.getString("error");
                    }
                    // Reached both for an error reply and for a reply with neither key;
                    // couponError is only updated in the first case.
                    return 2;
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 3;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Reset first, so any result other than 1 leaves the coupon marked as not applied.
            couponApplied = false;
            String message;
            if (result == 1) {
                couponApplied = true;
                baseAmount = amount;
                Float discountAmount = Float.valueOf(baseAmount);
                // Worked example: amount "200" with 20 percent gives 200 * 80 / 100 = 160.0,
                // stored back as "160.0".
                discountAmount = discountAmount * (100 - discountPercent) / 100;
                amount = String.valueOf(discountAmount);
                // The old dialog is replaced by one built from the new state, then purchaseProduct
                // compares the reduced price with the balance again.
                dialog.dismiss();
                showLowBalanceDialog();
                purchaseProduct();
                message = "Coupon code successfully applied.";
            } else if (result == 2) {
                couponApplied = false;
                message = couponError != null ? couponError : "Invalid coupon code.";
            } else {
                message = "Unable to connect to Hello-English server.";
            }

            // Uses the same toast styling and typeface handling as the offline message in the
            // apply button.
            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());
            Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (tf != null)
                CAUtility.setFontToAllTextView(CAPayWithCreditsActivity.this, toast.getView(), tf);
            toast.show();
        }
    }
}
