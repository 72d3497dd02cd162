package com.SyleNex.purchase;

import android.os.Bundle;

import com.SyleNex.app.CAActivity;

/**
 * Stand-in for the card and Google Pay payment screen: billing is not rebuilt here, so it answers unpaid (cancelled) at once.
 */
public class CAPaymentActivity extends CAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
