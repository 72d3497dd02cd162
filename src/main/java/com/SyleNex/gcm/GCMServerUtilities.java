package com.SyleNex.gcm;

import android.content.Context;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;

import java.util.ArrayList;

/**
 * Sends the helpline chat's messages to the backend.
 */
public class GCMServerUtilities {

    private static final String TAG = "GCMServerUtilities";

    private final Context context;

    public GCMServerUtilities(Context context) {
        this.context = context;
    }

    /**
     * Sends the user's message to the support team in the background.
     */
    public void sendMessageToSupport(ArrayList<CAServerParameter> parameters) {
        CALogUtility.d(TAG, "sendMessageToSupport");
        CAServerInterface.callPHPAction(context, CAServerInterface.PHP_ACTION_MSG_TO_SUPPORT, parameters);
    }
}
