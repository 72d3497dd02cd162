/*
 * Opens CAChatWithSupport with a HelplineCategory extra and drives the CAChatGeneral fragment that
 * the static getChatFragment returns. Messages and categories are seeded for USER through
 * HelplineData and HelplineCategory. The static processRegularMessage and processChooseFourMessage
 * are called as a push would call them. Results are read from the list adapter, the stored is_read
 * and correct_index values, the notification shadow and the replacement server's stored
 * supportMessages. The static NOTIFICATION_ID and chatFragment are shared between tests, so the
 * after-test method resets one and the test that changes the other restores it.
 */
package com.SyleNex.chat.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.app.JobIntentService;

import com.SyleNex.CATestCase;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.CAChatWithSupportLauncher;
import com.SyleNex.chat.support.PullNotificationService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The helpline chat of a category (CAChatGeneral in CAChatWithSupport): stored messages, sending,
 * and pushes for the open and for other categories.
 */
public class CAChatGeneralTest extends CATestCase {

    /**
     * This is the email that signInMember stores, so rows stored under USER belong to the
     * signed-in member.
     */
    private static final String USER = "member@acme.example";

    /**
     * This is set only by openChat, so it stays null in tests that never open the window.
     */
    private ActivityController<CAChatWithSupport> window;

    @After
    public void closeWindow() {
        if (window != null) {
            // Takes the opened activity down through pause, stop and destroy after each test.
            window.pause().stop().destroy();
        }
        // NOTIFICATION_ID is static. It is reset to 2000 so a value changed in one test does not
        // carry into the next one's lookups.
        CAChatGeneral.NOTIFICATION_ID = 2000;
    }

    /**
     * The message is stored with an empty category. The first test then expects ids 11 and 12
     * under "regular".
     */
    private static void storeTeacherMessage(String id, String text, long time) {
        CAChatMessage message = new CAChatMessage(text, "", false, time, false, false, "");
        message.setMessageId(id);
        HelplineData.storeChatMessage(message.getJSONFormat(), USER);
    }

    /**
     * The category carries only a name and a title. After setup, the test waits until the list has
     * an adapter, because every assertion on the chat reads it; the wait's result is not checked
     * here.
     */
    private CAChatGeneral openChat(String categoryName, String title) throws Exception {
        HelplineCategory category = new HelplineCategory();
        category.categoryName = categoryName;
        category.categoryTitle = title;
        window = Robolectric.buildActivity(CAChatWithSupport.class, new Intent().putExtra("category", category)).setup();
        CAChatGeneral chat = CAChatGeneral.getChatFragment();
        assertNotNull(chat);
        idleUntil(() -> chat.messageListView.getAdapter() != null);
        return chat;
    }

    /**
     * Unlike openChat, this sets userId to USER and stores the category, so a push for it has a
     * stored category to land in.
     */
    private static void seedCategory(String name, String title) {
        HelplineCategory category = new HelplineCategory();
        category.categoryName = name;
        category.categoryTitle = title;
        category.userId = USER;
        HelplineCategory.storeMessageCategory(category);
    }

    /**
     * Returns null when nothing was posted under id, which tests use for "not notified". When a
     * notification is found, its channel must exist.
     */
    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        if (notification != null) {
            assertNotNull("posted on a created channel", manager.getNotificationChannel(notification.getChannelId()));
        }
        return notification;
    }

    /**
     * This searches the category's stored messages for USER by their "id" field and returns null
     * on no match. The quiz test uses that null to show a rejected message.
     */
    private static JSONObject storedMessage(String id, String category) throws Exception {
        JSONArray messages = HelplineData.getChatMessages(category, USER);
        for (int i = 0; i < messages.length(); i++) {
            if (id.equals(messages.getJSONObject(i).optString("id"))) {
                return messages.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void helplineChatShowsSendsAndReceives() throws Exception {
        // The replacement server records sent messages under this code, as the check of
        // supportMessages below shows.
        Preferences.put(context, "USER_HELLO_CODE", "HC42");
        storeTeacherMessage("11", "Welcome to the helpline", 1000L);
        storeTeacherMessage("12", "Ask me anything", 2000L);
        CAChatGeneral chat = openChat("regular", "English teacher");

        // The stored messages show, and opening the chat reads them.
        ListView list = chat.messageListView;
        // Both seeded messages are listed; item 1 is the one stored second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ask me anything", ((CAChatMessage) list.getAdapter().getItem(1)).getMessage());
        assertTrue(storedMessage("11", "regular").getBoolean("is_read"));
        assertEquals(View.GONE, window.get().findViewById(R.id.block_layout).getVisibility());

        // Sending stores the message, shows it and sends it to the backend.
        EditText input = window.get().findViewById(R.id.eTextMessageSend);
        input.setText("Hello teacher");
        window.get().findViewById(R.id.bTextMessageSend).performClick();
        assertEquals(context.getString(R.string.chat_send_feedback), ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("", input.getText().toString());
        assertEquals(3, HelplineData.getChatMessages("regular", USER).length());
        // Sending reaches the server in the background, so the test polls until supportMessages
        // has an HC42 entry. Its first entry carries the text and ct "regular".
        assertTrue(idleUntil(() -> server.stored("supportMessages").has("HC42")));
        JSONObject sent = server.stored("supportMessages").getJSONArray("HC42").getJSONObject(0);
        assertEquals("Hello teacher", sent.getString("message"));
        assertEquals("regular", sent.getString("ct"));

        // Offline: the toast, nothing sent.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, a send is expected to show network_error_1 and leave the
        // list at three items.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        input.setText("Are you there?");
        window.get().findViewById(R.id.bTextMessageSend).performClick();
        assertEquals(context.getString(R.string.network_error_1), ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());

        // A push for the open category shows at once, read, without a notification.
        CAChatGeneral.processRegularMessage(context, "1001", new JSONObject().put("msg", "Good question!").put("ct", ""),
                3000L, "Teacher", "New answer", null, false, "", "", "fcm");
        // The push's ct is empty and its id is the string "1001". The new row appears on the
        // looper later, so the test waits for a fourth item.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("Good question!", ((CAChatMessage) list.getAdapter().getItem(3)).getMessage());
        assertTrue(storedMessage("1001", "regular").getBoolean("is_read"));
        // NOTIFICATION_ID is still the 2000 set after the last test, and nothing is posted under
        // it.
        assertNull(notification(CAChatGeneral.NOTIFICATION_ID));

        // A push for another category is stored unread and notified.
        seedCategory("thematic", "Tip of the day");
        // This push is for "thematic", seeded just before, while "regular" stays open.
        CAChatGeneral.processRegularMessage(context, "1002", new JSONObject().put("msg", "Say 'please'").put("ct", "thematic"),
                4000L, "Tip", "A new tip", null, false, "", "", "fcm");
        assertEquals(4, list.getAdapter().getCount());
        assertFalse(storedMessage("1002", "thematic").getBoolean("is_read"));
        // The notification's title is the fifth argument, "Tip". Its tap opens
        // CAChatWithSupportLauncher with "Id" as the long 1002, read from the string id "1002".
        Notification notification = notification(CAChatGeneral.NOTIFICATION_ID);
        assertEquals("Tip", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CAChatWithSupportLauncher.class.getName(), tap.getComponent().getClassName());
        assertEquals(1002L, tap.getLongExtra("Id", 0));
    }

    @Test
    public void pushIsKeptWhenTheWindowHasNoChatView() throws Exception {
        seedCategory("regular", "English teacher");
        CAChatGeneral chat = openChat("regular", "English teacher");
        // Clearing the static field makes the push meet an open window with no chat fragment.
        // finally puts the fragment back, so closeWindow and the rest of the test see it again.
        CAChatGeneral.chatFragment = null;
        try {
            CAChatGeneral.processRegularMessage(context, "2001", new JSONObject().put("msg", "Hi").put("ct", "regular"),
                    1000L, "Teacher", "Hi", null, false, "", "", "fcm");
        } finally {
            CAChatGeneral.chatFragment = chat;
        }
        // Even with the window open, the message is expected to stay unread and be notified.
        assertFalse(storedMessage("2001", "regular").getBoolean("is_read"));
        assertNotNull(notification(CAChatGeneral.NOTIFICATION_ID));
    }

    @Test
    public void groupedPushesAreNotifiedAlsoForCategoriesNotStored() throws Exception {
        // Only "grammar" is stored; the "vocabulary" push still expects a notification, under id
        // 1.
        seedCategory("grammar", "Grammar");
        CAChatGeneral.processRegularMessage(context, "4001", new JSONObject().put("msg", "New words").put("ct", "vocabulary").put("cn", "Vocabulary"),
                1000L, "Vocabulary", "New words", null, false, "", "", "fcm");
        assertTrue(idleUntil(() -> notification(1) != null));
        CAChatGeneral.processRegularMessage(context, "4002", new JSONObject().put("msg", "Past tense").put("ct", "grammar").put("cn", "Grammar"),
                2000L, "Grammar", "Past tense", null, false, "", "", "fcm");
        assertTrue(idleUntil(() -> notification(2) != null));
        // The title is the cn value followed by the count, so the grammar push gives "Grammar (1
        // messages)" under id 2.
        assertEquals("Grammar (1 messages)", shadowOf(notification(2)).getContentTitle().toString());
    }

    @Test
    public void quizAnswerIndexMustNameAnOption() throws Exception {
        seedCategory("question_choose_4", "Word of the day");
        JSONObject quiz = new JSONObject().put("msg", "Word of the day").put("q", "Pick the synonym of big")
                .put("o", new JSONArray().put("large").put("small")).put("ct", "question_choose_4");
        // Each call parses its own copy of quiz, so the "c" put for 3001 does not reach 3002. With
        // two options, index 2 is out of range and nothing is stored.
        CAChatGeneral.processChooseFourMessage(context, "3001", new JSONObject(quiz.toString()).put("c", 2), 1000L, "fcm");
        assertNull(storedMessage("3001", "question_choose_4"));
        CAChatGeneral.processChooseFourMessage(context, "3002", new JSONObject(quiz.toString()).put("c", 1), 1000L, "fcm");
        assertEquals(1, storedMessage("3002", "question_choose_4").getInt("correct_index"));
    }

    @Test
    public void theDailyAlarmEnqueuesThePullOfThematicBroadcasts() throws Exception {
        // JobIntentService keeps the job scheduler of the first app it met; this test has its own.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private, hence setAccessible. Clearing the static map on the next line
        // makes JobIntentService build a new enqueuer for this test's context.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        CAChatGeneral.startAlarmServices(context);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's PendingIntent stands for the alarm going off, with no need to
        // advance the clock.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The enqueue lands on the looper, so the test polls until a job is pending. The first
        // pending job must target PullNotificationService.
        assertTrue(idleUntil(() -> !scheduler.getAllPendingJobs().isEmpty()));
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(new ComponentName(context, PullNotificationService.class), job.getService());
    }
}
