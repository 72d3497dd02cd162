package com.SyleNex.purchase;

import android.os.Bundle;

import com.SyleNex.app.CAActivity;

/**
 * Stand-in for the screen that buys credits through billing, which can't be had here: no
 * credits are bought, so it answers cancelled (unpaid) and closes.
 */
public class CABuyCreditActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
