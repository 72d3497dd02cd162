package com.SyleNex.purchase;

import android.os.Bundle;

import com.SyleNex.app.CAActivity;

/**
 * Stand-in for the screen that sells credits: billing is not rebuilt here, so it answers unpaid (cancelled) at once.
 */
public class CABuyCreditActivity extends CAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
