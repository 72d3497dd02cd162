/*
 * Runs as queued background work. A caller enqueues an intent carrying a parcelled chat message,
 * and onHandleWork fetches that message's server media into a Chat Media folder under the app's
 * files. It then sets the local link and downloaded flag and rewrites the stored copy for the
 * signed-in user.
 */
package com.SyleNex.chat.support;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineData;

import java.io.File;

/**
 * Downloads the media of a received chat message (extra "chatMessage") into the app's files and
 * stores the message with its local link.
 */
public class CAChatDownloader extends JobIntentService {

    private static final String TAG = "CAChatDownloader";

    public static void enqueueWork(Context context, Intent intent) {
        // Job id 1101 differs from the ids the other chat job services in this package use (1102,
        // 1103, 1104).
        enqueueWork(context, CAChatDownloader.class, 1101, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        CAChatMessage message = intent.getParcelableExtra("chatMessage");
        if (message == null || !CAUtility.isValidString(message.getMediaServerLink())) {
            return;
        }
        // The file name is the last segment of the server link, so a link ending in /img/a1.jpg
        // lands at Chat Media/a1.jpg; links sharing a file name share one file.
        String path = getFilesDir() + "/Chat Media/" + new File(message.getMediaServerLink()).getName();
        if (!new File(path).exists()) {
            CAUtility.downloadImageFromServer(message.getMediaServerLink(), path);
        }
        // Checked again after the fetch, so a failed download leaves the stored message unchanged.
        if (new File(path).exists()) {
            message.setMediaLocalLink(path);
            message.setMediaDownloaded(true);
            HelplineData.updateChatMessage(message.getJSONFormat(), Preferences.get(this, "USER_EMAIL", "unknown"));
        }
        CALogUtility.d(TAG, "media of " + message.getMessageId() + " at " + path);
    }
}
