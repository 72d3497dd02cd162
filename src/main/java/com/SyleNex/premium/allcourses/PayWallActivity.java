package com.SyleNex.premium.allcourses;

import android.os.Bundle;

import com.SyleNex.app.CAActivity;

/**
 * Stand-in for the pay wall of a locked course: billing is not rebuilt here, so it answers unpaid (cancelled) at once.
 */
public class PayWallActivity extends CAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
