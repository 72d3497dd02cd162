/*
 * Runs CAChatPremiumMessageHandler's onHandleWork directly on a service built by Robolectric, with
 * intents naming an action or a server-response subtype. Results are read from the replacement
 * server's stored notifyMe and premiumFeedback data, preferences, ChatPremium rows, user earnings,
 * pending jobs, the shared notification id and local broadcasts. A receiver registered before each
 * test collects the CHAT_AVAILABLE and REPLY_AVAILABLE actions it hears.
 */
package com.SyleNex.chat.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.CATestCase;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAJobService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The premium chat's background work: notify-me and feedback requests, and the server's
 * availability, refund and reply pushes.
 */
public class CAChatPremiumMessageHandlerTest extends CATestCase {

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so the receiver
        // runs only when that looper is idled.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                broadcasts.add(i.getAction());
            }
        }, filter("CHAT_AVAILABLE", "REPLY_AVAILABLE"));
    }

    private void handle(Intent intent) {
        // onHandleWork runs on the calling thread, so the work is finished when it returns. Idling
        // the main looper then delivers what it posted, such as local broadcasts.
        Robolectric.buildService(CAChatPremiumMessageHandler.class).create().get().onHandleWork(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    /**
     * The intent names the server-response action and a subtype; tests add "data" and "id" extras
     * to it.
     */
    private static Intent push(String subType) {
        return new Intent().putExtra(CAChatPremiumMessageHandler.EXTRA_ACTION, CAChatPremiumMessageHandler.ACTION_SERVER_RESPONSE)
                .putExtra(CAChatPremiumMessageHandler.EXTRA_SUB_TYPE, subType);
    }

    /**
     * This inserts a ChatPremium row directly, with status 0, unread 0 and the given JSON as data.
     */
    private void storeQuestion(long id, String data) {
        ContentValues values = new ContentValues();
        values.put("question_id", id);
        values.put("status", 0);
        values.put("data", data);
        values.put("time", 1L);
        values.put("unread", 0);
        new DatabaseInterface(context).getWritableDatabase().insert(ChatPremium.TABLE_NAME, null, values);
    }

    /**
     * Every premium notification here is read under NOTIFICATION_ID_AVAILABLE, so a later post
     * replaces the earlier one's text.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(CAChatPremiumMessageHandler.NOTIFICATION_ID_AVAILABLE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    @Test
    public void notifyMeAndFeedbackAreSentToTheServer() throws Exception {
        Preferences.put(context, "GCM_REG_ID", "reg-1");
        handle(new Intent().putExtra(CAChatPremiumMessageHandler.EXTRA_ACTION, CAChatPremiumMessageHandler.ACTION_SEND_NOTIFY_ME));
        assertEquals("reg-1", server.stored("notifyMe").getJSONObject("member@acme.example").getString("gcmId"));
        // The default passed is true, so false can only come from a value the handler stored.
        assertFalse(Preferences.get(context, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", true));

        // Only row 5 has a feedback key; its false becomes "helpful" false on the server, and row
        // 6 sends nothing.
        storeQuestion(5, "{\"question_id\":\"5\",\"feedback\":false}");
        storeQuestion(6, "{\"question_id\":\"6\"}");
        handle(new Intent().putExtra(CAChatPremiumMessageHandler.EXTRA_ACTION, CAChatPremiumMessageHandler.ACTION_SEND_FEEDBACK));
        assertFalse(server.stored("premiumFeedback").getJSONObject("5").getBoolean("helpful"));
        assertFalse(server.stored("premiumFeedback").has("6"));
        // After sending, row 5's data gains isFeedbackSubmitted, which is what the rerun below
        // relies on.
        assertTrue(ChatPremium.get(null).stream().anyMatch(q -> q.questionId == 5 && q.data.optBoolean("isFeedbackSubmitted")));

        // Sent once: a second run sends nothing again.
        server.reset();
        handle(new Intent().putExtra(CAChatPremiumMessageHandler.EXTRA_ACTION, CAChatPremiumMessageHandler.ACTION_SEND_FEEDBACK));
        // After the reset, a null last request shows the rerun sent no feedback for the row
        // already marked.
        assertEquals(null, server.lastRequest("storeUserFeedback"));
    }

    @Test
    public void unsentFeedbackAndNotifyMeAreKeptForLater() throws Exception {
        storeQuestion(7, "{\"question_id\":\"7\",\"feedback\":true}");
        // With organization id 0, the test expects neither send to go out.
        Defaults.getInstance(context).organizationId = 0;
        handle(new Intent().putExtra(CAChatPremiumMessageHandler.EXTRA_ACTION, CAChatPremiumMessageHandler.ACTION_SEND_FEEDBACK));
        handle(new Intent().putExtra(CAChatPremiumMessageHandler.EXTRA_ACTION, CAChatPremiumMessageHandler.ACTION_SEND_NOTIFY_ME));
        // The id is put back right after the two runs.
        Defaults.getInstance(context).organizationId = ORGANIZATION_ID;
        // A failed notify-me is expected to set the error flag, leave a CAJobService job pending
        // and leave the row unmarked.
        assertTrue(Preferences.get(context, "CHAT_PREMIUM_NOTIFY_AVAIL_ERROR", false));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(scheduler.getPendingJob(CAJobService.JOB_ID));
        assertFalse(ChatPremium.get(null).get(0).data.has("isFeedbackSubmitted"));
    }

    @Test
    public void availabilityAndRefundPushesNotify() throws Exception {
        handle(push(CAChatPremiumMessageHandler.SUBTYPE_CHAT_AVAILABLE));
        // An availability push notifies, broadcasts CHAT_AVAILABLE, and its tap opens
        // CAChatWithSupport with type "regular".
        assertEquals(context.getString(R.string.chat_premium_avail_notif_message), notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(broadcasts.contains("CHAT_AVAILABLE"));
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(CAChatWithSupport.class.getName(), tap.getComponent().getClassName());
        assertEquals("regular", tap.getStringExtra("type"));
        // Each push counts itself in the category on a thread of its own: the next push waits.
        assertTrue(idleUntil(() -> {
            HelplineCategory regular = HelplineCategory.getCategory("regular", "member@acme.example");
            return regular != null && regular.unreadCount == 1;
        }));

        // The refund's question_id 9 and 20 coins become a CHAT_PREMIUM_REFUND earning of 20 for
        // "9". Its notification replaces the availability text and raises the count to 2.
        handle(push(CAChatPremiumMessageHandler.SUBTYPE_REFUND).putExtra("data", "{\"question_id\":9,\"coins\":20}"));
        assertEquals(20, new DatabaseInterface(context).getUserEarningCoins("member@acme.example", UserEarning.EarnedVia.CHAT_PREMIUM_REFUND, 0, "9"));
        assertEquals(context.getString(R.string.chat_premium_refund_message), notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(idleUntil(() -> {
            HelplineCategory regular = HelplineCategory.getCategory("regular", "member@acme.example");
            return regular != null && regular.unreadCount == 2;
        }));
    }

    @Test
    public void replyIsStoredOnceAndNotified() throws Exception {
        storeQuestion(5, "{\"question_id\":\"5\",\"text\":\"How do I say it?\"}");
        Intent reply = push(CAChatPremiumMessageHandler.SUBTYPE_REPLY).putExtra("id", "5").putExtra("data", "{\"text\":\"Say it slowly.\"}");
        handle(reply);
        // The same reply is handled twice.
        handle(reply);
        ChatPremium question = ChatPremium.get(null).get(0);
        // After two deliveries, the row is expected to hold status 1, be unread and carry the
        // reply's text.
        assertEquals(1, question.status);
        assertTrue(question.unread);
        assertEquals("Say it slowly.", question.data.getString("text"));
        // The unread counter and the REPLY_AVAILABLE count both stay at 1, so the second delivery
        // is not counted again.
        assertEquals(1, Preferences.get(context, "CHAT_PREMIUM_UNREAD_COUNT", 0));
        assertEquals(1, broadcasts.stream().filter("REPLY_AVAILABLE"::equals).count());
        assertEquals(context.getString(R.string.chat_premium_response_notif_message), notification().extras.getString(Notification.EXTRA_TEXT));
        // The "regular" category's description is expected to become the reply text, again polled
        // because that update runs on another thread.
        assertTrue(idleUntil(() -> {
            HelplineCategory regular = HelplineCategory.getCategory("regular", "member@acme.example");
            return regular != null && "Say it slowly.".equals(regular.categoryDescription);
        }));
    }
}
