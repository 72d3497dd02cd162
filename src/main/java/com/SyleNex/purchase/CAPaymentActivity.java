package com.SyleNex.purchase;

import android.os.Bundle;

import com.SyleNex.app.CAActivity;

/**
 * Stand-in for the billing screen, which can't be had here: the payment is never made, so it
 * answers cancelled (unpaid) and closes.
 */
public class CAPaymentActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
