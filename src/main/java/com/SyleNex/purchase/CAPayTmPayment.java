package com.SyleNex.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Paytm wallet payment, which can't be had here: it answers unpaid (an error)
 * to every payment.
 */
public class CAPayTmPayment {

    /**
     * Is told on the main thread whether the payment went through.
     */
    public interface PayTmPaymentListener {
        void payTmSuccess();

        void payTmError();
    }

    public Activity activity;
    public String amount;
    public String productName;
    public String currency;
    public String validity;
    public String friendMail;
    public String location;
    public String couponCode;
    public String couponCodeRecordId;
    public String billingOffer;
    public int maxClasses;
    public String paymentPackage;
    public PayTmPaymentListener listener;

    public CAPayTmPayment(Activity activity, String amount, String productName, String currency) {
        this.activity = activity;
        this.amount = amount;
        this.productName = productName;
        this.currency = currency;
    }

    public void setPayTmPaymentListener(PayTmPaymentListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the payment; the stand-in tells the listener it failed.
     */
    public void initiatePayment() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.payTmError();
                }
            }
        });
    }
}
