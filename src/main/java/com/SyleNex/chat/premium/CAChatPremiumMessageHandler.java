/*
 * Runs as a queued background job that handles three kinds of premium chat work: asking the server
 * to announce when chat becomes available, uploading stored yes/no feedback on answered questions,
 * and acting on server push messages. Server messages about availability, refunds or replies
 * update local data, post a notification and send a local broadcast so open screens can refresh.
 * showHelplineNotification is shared by those three message types. It updates the "regular"
 * helpline category on its own thread, logs an analytics event and posts a notification that opens
 * the support chat. Failures are recorded in preferences, or a retry job is scheduled, and are
 * never passed back to the caller.
 */
package com.SyleNex.chat.premium;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobService;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.b2b.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CAChatPremiumMessageHandler extends JobIntentService {

    /**
     * Key of the string extra that picks the branch in onHandleWork; a value matching none of the
     * three ACTION_ constants makes the job do nothing.
     */
    public static final String EXTRA_ACTION = "ACTION";
    public static final String ACTION_SEND_NOTIFY_ME = "SEND_NOTIFY_ME";
    public static final String ACTION_SEND_FEEDBACK = "SEND_FEEDBACK";
    public static final String ACTION_SERVER_RESPONSE = "SERVER_RESPONSE";
    public static final String EXTRA_CHAT_PREMIUM = "CHAT_PREMIUM";
    /**
     * Read only for SERVER_RESPONSE intents and compared against the three SUBTYPE_ values below.
     */
    public static final String EXTRA_SUB_TYPE = "sub_type";

    public static final String SUBTYPE_CHAT_AVAILABLE = "notify_availability";
    public static final String SUBTYPE_REPLY = "reply";
    public static final String SUBTYPE_REFUND = "refund";

    /**
     * One ID shared by all server-message notifications, so each new one replaces the previous one
     * in the tray and reuses the same PendingIntent request code.
     */
    public static final int NOTIFICATION_ID_AVAILABLE = 98234;
    /**
     * Set again at the start of each onHandleWork and left null if getInstance throws, in which
     * case showHelplineNotification skips the analytics event.
     */
    public FirebaseAnalytics firebaseAnalytics;

    public static void enqueueWork(Context context, Intent intent) {
        // JobIntentService needs the same job id (1007) every time work is enqueued for this
        // class.
        enqueueWork(context, CAChatPremiumMessageHandler.class, 1007, intent);
    }
    @Override
    public void onHandleWork(Intent intent) {
        // Intents without an ACTION extra are dropped without any log.
        if (intent != null && intent.hasExtra(EXTRA_ACTION)) {

            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // A missing sub_type, id or data extra, bad JSON or an unparsable id all end in the
            // catch below and are printed only in debug mode.
            try {
                if (intent.getStringExtra(EXTRA_ACTION).equals(ACTION_SEND_NOTIFY_ME)) {
                    sendNotifyMeRequest();

                } else if (intent.getStringExtra(EXTRA_ACTION).equals(ACTION_SEND_FEEDBACK)) {
                    sendPendingFeedback(intent);
                } else if (intent.getStringExtra(EXTRA_ACTION).equals(ACTION_SERVER_RESPONSE)) {
                    if (intent.getStringExtra(EXTRA_SUB_TYPE).equals(SUBTYPE_CHAT_AVAILABLE)) {

                        showHelplineNotification(NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final), getString(R.string.chat_premium_avail_notif_message), null);
                        LocalBroadcastManager.getInstance(CAChatPremiumMessageHandler.this).sendBroadcast(new Intent("CHAT_AVAILABLE"));

                    } else if (intent.getStringExtra(EXTRA_SUB_TYPE).equals(SUBTYPE_REFUND)) {
                        // The refund payload must carry question_id and coins; question_id is read
                        // with get and turned into a string, so numeric and string values both
                        // work.
                        JSONObject data = new JSONObject(intent.getStringExtra("data"));

                        DatabaseInterface databaseInterface = new DatabaseInterface(CAChatPremiumMessageHandler.this);
                        // Passes the refund's coin amount to updateUserCoins, tagged with the
                        // CHAT_PREMIUM_REFUND source and the question id as reference.
                        databaseInterface.updateUserCoins(UserEarning.getUserId(CAChatPremiumMessageHandler.this), UserEarning.EarnedVia.CHAT_PREMIUM_REFUND, String.valueOf(data.get("question_id")), data.getInt("coins"));

                        showHelplineNotification(NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final), getString(R.string.chat_premium_refund_message), data);

                        // Sends the same CHAT_AVAILABLE action as the availability subtype, so
                        // listeners cannot tell the two cases apart.
                        LocalBroadcastManager.getInstance(CAChatPremiumMessageHandler.this).sendBroadcast(new Intent("CHAT_AVAILABLE"));

                    } else if (intent.getStringExtra(EXTRA_SUB_TYPE).equals(SUBTYPE_REPLY)) {

                        // A non-numeric id throws NumberFormatException, which the outer catch
                        // swallows.
                        long question_id = Long.parseLong(intent.getStringExtra("id"));
                        JSONObject data = new JSONObject(intent.getStringExtra("data"));

                        long nowtime = System.currentTimeMillis();
                        // Because of short-circuiting, ChatPremium.update is not called when the
                        // id is 0 or negative; the broadcast, notification and unread counter run
                        // only when the update returns true.
                        if (question_id > 0 && ChatPremium.update(null, question_id, 1, data, nowtime, true)) {
                            LocalBroadcastManager.getInstance(CAChatPremiumMessageHandler.this)
                                    .sendBroadcast(new Intent("REPLY_AVAILABLE"));
                            showHelplineNotification(NOTIFICATION_ID_AVAILABLE, getString(R.string.app_name_final), getString(R.string.chat_premium_response_notif_message), data);

                            // Example: a stored count of 2 becomes 3, and with no stored value the
                            // default 0 gives 1 on the first reply.
                            int unreadCount = Preferences.get(CAChatPremiumMessageHandler.this, "CHAT_PREMIUM_UNREAD_COUNT", 0);
                            unreadCount++;
                            Preferences.put(CAChatPremiumMessageHandler.this, "CHAT_PREMIUM_UNREAD_COUNT", unreadCount);
                        }
                    }
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Handles a single ChatPremium when one is passed as a parcelable extra, otherwise every
     * stored record. Records whose data has "feedback" but no "isFeedbackSubmitted" marker get
     * sent, so records already sent are skipped on later runs.
     */
    public final void sendPendingFeedback(Intent intent) throws JSONException {
        ArrayList<ChatPremium> listOfChatPremium = new ArrayList<>();
        boolean isErrorInSendingFeedback = false;

        if (intent.hasExtra(EXTRA_CHAT_PREMIUM)) {
            listOfChatPremium.add((ChatPremium) intent.getParcelableExtra(EXTRA_CHAT_PREMIUM));
        } else {
            listOfChatPremium = ChatPremium.get(null);
        }
        for (int i = 0; i < listOfChatPremium.size(); i++) {
            ChatPremium chatPremium = listOfChatPremium.get(i);
            // Each record has its own try block, so one failure sets the error flag but does not
            // stop the rest of the loop.
            try {
                if (chatPremium.data.has("feedback") && !chatPremium.data.has("isFeedbackSubmitted")) {
                    boolean userFeedback = chatPremium.data.getBoolean("feedback");
                    String questionId = chatPremium.data.getString("question_id");

                    ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                    params.add(new CAServerParameter("question_id", questionId));
                    // The boolean is sent as the text "true" or "false".
                    params.add(new CAServerParameter("user_response", "" + userFeedback));
                    params.add(new CAServerParameter("support_team", "true"));

                    String response = CAServerInterface.callPremiumActionSync(this, "storeUserFeedback", params);
                    JSONObject jsonObject = new JSONObject(response);
                    // Success is judged only by whether a "success" key is present, whatever its
                    // value. The saved marker then keeps this record from being sent again.
                    if (jsonObject.has("success")) {
                        chatPremium.data.put("isFeedbackSubmitted", true);
                        ChatPremium.update(null, chatPremium);
                    } else {
                        isErrorInSendingFeedback = true;
                    }
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
                isErrorInSendingFeedback = true;
            }
        }
        try {
            // At most one job is scheduled after the loop, however many records failed, and only
            // when isNougat returns true.
            if (CAUtility.isNougat() && isErrorInSendingFeedback) {
                CAJobService.scheduleJob(getApplicationContext());
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the stored GCM registration id ("NA" if none) and the source language.
     * CHAT_PREMIUM_NOTIFY_AVAIL_ERROR becomes false only when the reply parses and has a "success"
     * key, and true for any other reply or exception.
     */
    public final void sendNotifyMeRequest() {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("server_status", "true"));
        params.add(new CAServerParameter("gcmId", Preferences.get(this, "GCM_REG_ID", "NA")));
        params.add(new CAServerParameter("language", Defaults.getInstance(this).fromLanguage));
        try {

            String response = CAServerInterface.callPremiumActionSync(this, "notifyMeAvailability", params);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("success")) {
                Preferences.put(CAChatPremiumMessageHandler.this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", false);
            } else {
                Preferences.put(CAChatPremiumMessageHandler.this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", true);
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
            Preferences.put(CAChatPremiumMessageHandler.this, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", true);
        }

    }

    /**
     * unReadNotificationId serves as the notification id, the PendingIntent request code, the
     * analytics notifId and the Long "Id" extra of the chat intent. The notification text is
     * always message, even when data has its own text.
     */
    public final void showHelplineNotification(final int unReadNotificationId, final String title, final String message, final JSONObject data) {

        // The category update runs on a thread that is never joined, so the notification below may
        // appear before the category is stored.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                String userId = Preferences.get(getApplicationContext(), "USER_EMAIL", "unknown");
                HelplineCategory messageCategory = HelplineCategory.getCategory("regular", userId);
                String Description = message;
                // The "text" field of data becomes the category description when it passes
                // isValidString; otherwise message is used.
                if (data != null) {
                    Description = data.optString("text");
                    if (!CAUtility.isValidString(Description)) {
                        Description = message;
                    }
                }
                // An existing category has its unread count raised, for example from 4 to 5, and
                // its time refreshed. Otherwise a new category is stored with a count of 1.
                if (messageCategory != null) {
                    messageCategory.categoryName = "regular";
                    messageCategory.unreadCount += 1;
                    messageCategory.userId = userId;
                    messageCategory.categoryTitle = getString(R.string.english_teacher);
                    messageCategory.categoryDescription = Description;
                    messageCategory.time = String.valueOf(System.currentTimeMillis());
                    HelplineCategory.updateMessageCategory(messageCategory);
                } else {

                    HelplineCategory helplineCategory = new HelplineCategory();
                    helplineCategory.unreadCount = 1;
                    helplineCategory.categoryName = "regular";
                    helplineCategory.userId = userId;
                    helplineCategory.categoryTitle = getString(R.string.english_teacher);
                    helplineCategory.categoryDescription = Description;
                    helplineCategory.time = String.valueOf(System.currentTimeMillis());
                    HelplineCategory.storeMessageCategory(helplineCategory);
                }
                // Sent only after the store or update call returns, so listeners that reload the
                // helpline list see the new entry.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.helpline.list.refresh"));
            }
        });
        thread.start();
        try {
            if (firebaseAnalytics != null) {
                Bundle b = new Bundle();
                b.putString("notifId", String.valueOf(unReadNotificationId));
                b.putString("notificationMode", "online");
                b.putString("notificationType", "premium_helpline");

                firebaseAnalytics.logEvent("HelplineMessageShown", b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent resultIntent = new Intent(this, CAChatWithSupport.class);
        resultIntent.putExtra("title", getString(R.string.english_teacher));
        resultIntent.putExtra("type", "regular");
        // Stored as a Long extra, so the receiving screen has to read it as a long.
        resultIntent.putExtra("Id", Long.valueOf(unReadNotificationId));
        resultIntent.putExtra("EXTRA_FRAGMENT", 1);
        // Adding the parent stack lets Back from the opened chat go to its declared parent
        // activity instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(com.SyleNex.chat.support.CAChatWithSupport.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier PendingIntent with the same
        // request code. Recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE to be
        // given.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(unReadNotificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, com.SyleNex.gcm.CAFirebaseMessagingService.OTHER_CHANNEL)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setLights(Color.GREEN, 1000, 1000);
        // Priority affects only devices before Android O; from O on, the channel's importance
        // decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        notificationBuilder.setAutoCancel(true);
        // The sound is a raw resource in this app, reached through an android.resource URI built
        // from the package name.
        Uri defaultRingtoneUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
        notificationBuilder.setSound(defaultRingtoneUri);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android O and later a notification posted to a channel that does not exist is not
        // shown, so the channel is created first. OTHER_CHANNEL is passed for all three arguments.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(CAUtility.notificationChannel(com.SyleNex.gcm.CAFirebaseMessagingService.OTHER_CHANNEL, com.SyleNex.gcm.CAFirebaseMessagingService.OTHER_CHANNEL, com.SyleNex.gcm.CAFirebaseMessagingService.OTHER_CHANNEL));
        }
        notificationManager.notify(unReadNotificationId, notificationBuilder.build());

    }

}
