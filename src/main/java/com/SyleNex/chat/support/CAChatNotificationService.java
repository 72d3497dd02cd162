/*
 * Queued work for the inline reply of a notification. onHandleWork reads the typed text from the
 * RemoteInput results and sends it to support as a regular-chat message through
 * GCMServerUtilities. It then stores a local copy for the user in USER_EMAIL, so the chat shows it
 * as the user's own message.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.RemoteInput;

import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.gcm.GCMServerUtilities;

import java.util.ArrayList;

/**
 * Handles the inline reply of a chat notification: sends the reply to the support team and
 * stores it as the user's message of the regular chat.
 */
public class CAChatNotificationService extends JobIntentService {

    private static final String TAG = "CAChatNotificationService";

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, CAChatNotificationService.class, 1103, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        CharSequence reply = results != null ? results.getCharSequence(CAChatGeneral.SupportReplyReceiver.EXTRA_REPLY_KEY) : null;
        // A missing results bundle, a missing reply or one of only whitespace ends the work with
        // nothing sent or stored.
        if (reply == null || reply.toString().trim().isEmpty()) {
            return;
        }
        String text = reply.toString().trim();
        ArrayList<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("msgtype", "regular"));
        parameters.add(new CAServerParameter("message", text));
        parameters.add(new CAServerParameter("ct", "regular"));
        // The hello code falls back to an empty string when the preference is unset.
        parameters.add(new CAServerParameter("user_helloCode", Preferences.get(this, "USER_HELLO_CODE", "")));
        new GCMServerUtilities(this).sendMessageToSupport(parameters);

        long time = System.currentTimeMillis();
        CAChatMessage message = new CAChatMessage(text, "", true, time, true, false, "");
        // The id is "local-" followed by the millisecond time of handling, so two replies handled
        // in the same millisecond get the same id.
        message.setMessageId("local-" + time);
        HelplineData.storeChatMessage(message.getJSONFormat(), Preferences.get(this, "USER_EMAIL", "unknown"));
        CALogUtility.d(TAG, "reply sent");
    }
}
