package com.SyleNex.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.CALogUtility;

/**
 * Told when the user's registration state may have changed, with the screen that changed it as
 * "CallFrom" (e.g. "CAQuizQuitPopup" when the initial test was quit).
 */
public class RegistrationBroadcast extends BroadcastReceiver {

    private static final String TAG = "RegistrationBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        CALogUtility.d(TAG, "Refresh from " + intent.getStringExtra("CallFrom"));
    }
}
