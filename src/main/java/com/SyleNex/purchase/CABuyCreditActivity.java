package com.SyleNex.purchase;

import android.os.Bundle;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;

/**
 * Buys credits. Billing can't be had here, so the purchase answers cancelled at once and no
 * credit is bought.
 */
public class CABuyCreditActivity extends CAActivity {

    private static final String TAG = "CABuyCreditActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CALogUtility.d(TAG, "Billing is not available: purchase cancelled");
        setResult(RESULT_CANCELED);
        finish();
    }
}
