/*
 * Queued work for a chat push that carries an icon. onHandleWork first makes sure the icon file is
 * under Notification Icons in the app's files, fetching it only when missing and online. It then
 * builds a chat message from the extras and hands it, with the parsed push, to
 * CAChatGeneral.showChatNotification.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Downloads the icon (extra ICON_NAME, a URL) of a chat push into the app's files, then posts the
 * chat notification of the push (extras MESSAGE_ID, TITLE, MESSAGE, type, title, PUSH_MESSAGE).
 */
public class NotificationIconDownloader extends JobIntentService {

    private static final String TAG = "NotificationIconDownloader";

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, NotificationIconDownloader.class, 1102, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String icon = intent.getStringExtra("ICON_NAME");
        String path = getFilesDir() + "/Notification Icons/" + new File(icon).getName();
        // A saved icon is reused, and offline the fetch is skipped; either way the notification is
        // still posted, whether or not the file exists.
        if (!new File(path).exists() && CAUtility.isConnectedToInternet(this)) {
            CAUtility.downloadImageFromServer(icon, path);
        }
        CALogUtility.d(TAG, "icon " + icon + " at " + path);
        CAChatMessage message = new CAChatMessage(intent.getStringExtra("MESSAGE"), "", false, System.currentTimeMillis(), false, false, "");
        message.setMessageId(intent.getStringExtra("MESSAGE_ID"));
        message.setMsgCategory(intent.getStringExtra("type"));
        message.setCategoryName(intent.getStringExtra("title"));
        // A PUSH_MESSAGE that isn't valid JSON throws here, so no notification is posted; the
        // trace prints only in debug mode.
        try {
            JSONObject push = new JSONObject(intent.getStringExtra("PUSH_MESSAGE"));
            CAChatGeneral.showChatNotification(this, message, intent.getStringExtra("TITLE"), intent.getStringExtra("MESSAGE"), push);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
