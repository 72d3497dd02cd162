/*
 * Turns incoming helpline push payloads into chat messages and runs the chat screen for one
 * helpline category. The static process methods parse a JSON payload into a CAChatMessage and pass
 * it to processMessage. That method either adds the message straight to the open chat fragment,
 * when a chat window exists and the fragment's category matches, or stores it through HelplineData
 * and, for a new message, raises a notification. The notification is posted directly by
 * showChatNotification, or handed to NotificationIconDownloader when the payload names an icon.
 * The fragment publishes itself in the static chatFragment field from onCreateView until
 * onDestroyView, and the static paths read that field together with the static notification id and
 * sound flag. Inside the fragment, messages load on a background AsyncTask, typed text goes to the
 * server through GCMServerUtilities, and the text is echoed into the local list.
 */
package com.SyleNex.chat.general;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.SyleNex.Forum.SuggestOptions;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.chat.support.CAChatDownloader;
import com.SyleNex.chat.support.CAChatFragment;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.chat.support.CAChatNotificationService;
import com.SyleNex.chat.support.CAChatSyncer;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.CAChatWithSupportLauncher;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.chat.support.NotificationIconDownloader;
import com.SyleNex.chat.support.PullNotificationService;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.CAFirebaseMessagingService;
import com.SyleNex.gcm.GCMServerUtilities;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;
import com.SyleNex.stickyPopup.ClipBoardService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat fragment that also hosts the static entry points for push processing, so those entry
 * points can reach the visible instance through chatFragment without holding a reference to it.
 */
public class CAChatGeneral extends CAChatFragment
{
    /**
     * Views are bound in onCreateView; they stay null before that, so the static paths must go
     * through getChatFragment and the null checks in processMessage rather than touching these
     * directly.
     */
    public ListView messageListView;
    public View bottomBarView;
    public EditText messageInput;
    /**
     * blockLayout covers the chat when the category is blocked and swallows taps through an empty
     * click listener; changeUserVisiblity toggles it from outside.
     */
    public RelativeLayout sendButtonLayout,blockLayout;
    /**
     * Request code passed to startActivityForResult for SuggestOptions; onActivityResult acts only
     * when the result carries this same code.
     */
    public static final int ADD_MESSEGE_REQUEST = 0;
    /**
     * Result extra from SuggestOptions; only a true value makes onActivityResult send the returned
     * question.
     */
    public static final String EXTRA_ADD = "EXTRA_ADD";
    /**
     * Bundle key that carries the typed text to SuggestOptions and carries the chosen text back in
     * the result.
     */
    public static final String EXTRA_QUESTION = "Question";

    /**
     * Created in onViewCreated and used by sendMessageToServer, so a send can only work after the
     * view has been created.
     */
    public GCMServerUtilities serverUtilities;
    /**
     * Parcelable read from the "category" argument in onCreate; it supplies the category key,
     * title, sender image, target message id and search text, and its isBlock value decides
     * whether blockLayout starts visible.
     */
    public HelplineCategory helplineCategory;
    /**
     * onCreateView calls loadChats only while this is true and then sets it back to true.
     * sendUserMessage clears it before opening SuggestOptions, so exactly one later view creation
     * skips the reload.
     */
    public boolean needsRefresh = true;
    /**
     * Category key, compared case-insensitively with each incoming message's messageCategory to
     * decide whether the message goes live into this fragment. The values "regular",
     * "question_choose_4" and "thematic" get special treatment when sending and loading.
     */
    public String category = "regular";
    public String categoryName;
    public int mode = 1;
    public String senderImage = "";
    /**
     * Id of a message to scroll to after loading; it is passed to CAChatMessageList and to the
     * adapter, and an empty value leaves the list scrolled by count change only.
     */
    public String messageId = "";
    /**
     * Text handed to the adapter through setSearchText after a fresh adapter is created.
     */
    public String searchText = "";

    /**
     * Replaced with a new list on every load, inside the background task; sendUserMessage and
     * addMessageToView append to whichever list is current, and the first load leaves it null
     * until that task runs.
     */
    public CAChatMessageList messageList;
    /**
     * Set to the live fragment at the end of onCreateView and cleared in onDestroyView; the static
     * processing methods use it to decide whether a message can be shown directly.
     */
    public static CAChatGeneral chatFragment;

    /**
     * Notification id shared by all calls to showChatNotification. It changes to
     * DYNAMIC_NOTIFICATION_ID when that value is positive, and to 525 when a bundled inbox is
     * built. Each change persists for later calls and for the cancel in onCreateView.
     */
    public static int NOTIFICATION_ID = 2000;
    /**
     * Only a value above zero is copied into NOTIFICATION_ID; the initial -1 leaves the id at its
     * current value.
     */
    public static int DYNAMIC_NOTIFICATION_ID = -1;
    /**
     * Firebase Analytics handle, obtained lazily in showChatNotification and again in
     * onCreateView; it stays null when getInstance throws, and event logging is then skipped.
     */
    public static FirebaseAnalytics analytics;
    /**
     * Written from the matched category's isMute in processMessage and read by buildNotification,
     * where only the value 0 attaches the custom sound; a value stays in force for later
     * notifications until another category overwrites it.
     */
    public static int isSoundDisable = 1;

    /**
     * Broadcast target whose simple class name is also sent as EXTRA_SOURCE in chat launch
     * intents.
     */
    public static class SupportReplyReceiver extends BroadcastReceiver {
        public static final String EXTRA_REPLY_KEY = "EXTRA_REPLY_KEY";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the received intent unchanged to CAChatNotificationService's work queue, so
            // onReceive itself does nothing more than enqueue.
            CAChatNotificationService.enqueueWork(context,intent);
        }
    }


    /**
     * Builds and posts the chat notification in a fixed order: broadcast flags are read first,
     * then the shown event is logged, the text fallback is applied, the tap target is chosen, the
     * channel is picked, categories are bundled, and priority, custom layout and sound are set
     * before notify. jsonObject may be null, in which case the online mode, the chat launcher
     * target and high priority are used. chatMessage must be non-null and carry a numeric message
     * id for the launcher branch.
     */
    public static void showChatNotification(Context context, CAChatMessage chatMessage, String title, String message, JSONObject jsonObject) {
        String notificationType = "";
        boolean isOfflineThematic = false;
        boolean isPullNotification = false;
        if(jsonObject != null){
            try {
                // optString returns an empty string and optBoolean returns false for absent keys,
                // so a payload without these keys is treated as an online notification with an
                // empty type.
                notificationType = jsonObject.optString("broadcast_type");
                isOfflineThematic =  jsonObject.optBoolean("isOfflineThematic");
                isPullNotification =  jsonObject.optBoolean("isPullNotification");
            } catch (Exception e){
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
        try {
            CALogUtility.d("EMptyImageCase", "TRYY");
            // The handle is fetched lazily here because this static method can run from a push
            // before any fragment has created one.
            if (analytics == null) {
                try { analytics =  FirebaseAnalytics.getInstance(context);} catch (Exception ignored) {if(CAUtility.isDebugModeOn){  ignored.printStackTrace();}}
            }

            if(analytics != null ) {
                CALogUtility.d("EMptyImageCase", "TRY _ IF NOT NULL");
                Bundle params1 = new Bundle();
                CALogUtility.d("EMptyImageCase", "beforecalling cachat: " +" " + chatMessage);
                params1.putString("notifId", String.valueOf(chatMessage.getMessageId()));
                // The flags are checked in a fixed precedence: offline beats pull, and pull beats
                // online. A payload that sets both isOfflineThematic and isPullNotification is
                // therefore reported as offline.
                if (isOfflineThematic) {
                    params1.putString("notificationMode", "offline");
                } else if (isPullNotification) {
                    params1.putString("notificationMode", "pull");
                } else {
                    params1.putString("notificationMode", "online");
                }
                params1.putString("notificationType", notificationType);

                // Network details are attached only on the day after installation. Both dates are
                // formatted as dd-MM-yyyy in GMT, and the day numbers must differ by exactly 1
                // with equal month and year. For example, install on day 14 and today day 15 of
                // the same month adds NetworkType and NetworkProvider. Install on the last day of
                // a month and today the first of the next month adds nothing, because the month
                // parts differ.
                try {
                    long timeApp = Preferences.get(context, "APP_INSTALL_TIME", 0L);
                    long timeCurrent = Calendar.getInstance().getTime().getTime();

                    SimpleDateFormat format =
                            new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Timestamp ts1 = new Timestamp(timeApp);
                    String time1 = format.format(ts1);
                    Timestamp ts2 = new Timestamp(timeCurrent);
                    String time2 = format.format(ts2);

                    // The pattern splits on '-' or ':'; with the dd-MM-yyyy format only the dash
                    // matches, giving three parts: day at index 0, month at 1 and year at 2.
                    String[] timeParts1 = time1.split("-|\\:");
                    String[] timeParts2 = time2.split("-|\\:");

                    if (timeParts1.length > 2 && timeParts2.length > 2 && timeParts2[2].equalsIgnoreCase(timeParts1[2]) && timeParts2[1].equalsIgnoreCase(timeParts1[1])) {
                        if ((Integer.valueOf(timeParts2[0]) - Integer.valueOf(timeParts1[0])) == 1) {
                            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            // getActiveNetworkInfo returns null with no active connection, which
                            // leaves both network keys out of the event.
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            if(activeNetwork != null) {
                                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    params1.putString("NetworkType", activeNetwork.getSubtypeName());
                                } else {
                                    params1.putString("NetworkType", activeNetwork.getTypeName());
                                }
                                params1.putString("NetworkProvider", activeNetwork.getExtraInfo());
                            }
                        }
                    }

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                CALogUtility.d("EMptyImageCase", "beforecalling cachat ");
                analytics.logEvent("HelplineMessageShown", params1);
                // The event has already been logged when this line runs, so any failure in
                // building the log text is absorbed by the outer catch without affecting the
                // notification that follows.
                CALogUtility.i("logTracker", "HelplineMessageShown : " + chatMessage.getMessageId() + ", "+jsonObject.optString("t")+" "+jsonObject.optString("ct"));
            }
        } catch (Exception e1) {CAUtility.printStackTrace(e1);}

        // A text fallback is supplied only for the two media-like types. Any other type keeps the
        // given message, which processMessage has already defaulted when it is the caller.
        if (message == null || message.isEmpty()) {
            if (chatMessage.getMessageType().equals("yt_question_choose_4")) {
                message = context.getString(R.string.notification_chat_message_youtube_video_text);
            } else if (chatMessage.getMessageType().equals("media-image")) {
                message = context.getString(R.string.notification_chat_message_image_text);
            }
        }
        // The posting time becomes the launch intent's TimeStamp extra after a round trip through
        // a string and back to a long.
        long currentTimeMilles = System.currentTimeMillis();
        String timeStamp = Long.valueOf(currentTimeMilles).toString();

        // The dynamic id overrides the shared id permanently, so every later notification reuses
        // it until a bundled inbox sets 525.
        if(DYNAMIC_NOTIFICATION_ID > 0) {
            NOTIFICATION_ID = DYNAMIC_NOTIFICATION_ID;
        }

        PendingIntent contentIntent;
        CALogUtility.d("TypeNotificationGA", "1 msg is "+chatMessage.toString());
        String deepLink = "";
        if(jsonObject != null) {
            try {
                // The deep link is honoured only when launchType is exactly "1"; any other value,
                // or an absent key, keeps deepLink empty and routes the tap to the chat launcher.
                if("1".equalsIgnoreCase(jsonObject.optString("launchType", "0"))) {
                    deepLink = jsonObject.optString("deepLink", "");
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        // With a deep link, a tap opens NewDeeplinkUtility with the URL. Otherwise it opens
        // CAChatWithSupportLauncher with a category rebuilt from the message's categoryName and
        // messageCategory.
        if(CAUtility.isValidString(deepLink)){
            Intent resultIntent = new Intent(context, NewDeeplinkUtility.class);
            resultIntent.putExtra("isCalledFromApp","true");
            resultIntent.putExtra("url",deepLink);

            // The request code is NOTIFICATION_ID, and FLAG_UPDATE_CURRENT makes a later
            // notification with the same id replace the extras of the existing PendingIntent.
            // FLAG_IMMUTABLE is the mutability flag that newer Android versions require.
            contentIntent = TaskStackBuilder.create(context)
                    .addParentStack(NewDeeplinkUtility.class)
                    .addNextIntent(resultIntent)
                    .getPendingIntent(NOTIFICATION_ID,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else {
            Intent resultIntent = new Intent(context, CAChatWithSupportLauncher.class);
            HelplineCategory category = new HelplineCategory();
            category.categoryTitle = chatMessage.categoryName;
            category.categoryName = chatMessage.messageCategory;
            resultIntent.putExtra("category", category);
            resultIntent.putExtra("circleImage", "english_teacher");
            resultIntent.putExtra("Email", UserEarning.getUserId(context));
            resultIntent.putExtra("TimeStamp", Long.parseLong(timeStamp));
            // Long.parseLong throws on a non-numeric message id. Nothing here catches that, so the
            // exception reaches the caller, which in processMessage is the catch of Throwable, and
            // no notification is posted.
            resultIntent.putExtra("Id", Long.parseLong(chatMessage.getMessageId()));
            resultIntent.putExtra("EXTRA_SOURCE", SupportReplyReceiver.class.getSimpleName());

            if (isOfflineThematic) {
                resultIntent.putExtra("notificationMode", "offline");
            } else if (isPullNotification) {
                resultIntent.putExtra("notificationMode", "pull");
            } else {
                resultIntent.putExtra("notificationMode", "online");
            }
            resultIntent.putExtra("notificationType", notificationType);

            // The parent stack is built from CAChatWithSupport so that Back from the launched
            // screen returns into the chat hierarchy rather than leaving the app.
            contentIntent = TaskStackBuilder.create(context)
                    .addParentStack(CAChatWithSupport.class)
                    .addNextIntent(resultIntent)
                    .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The launcher bitmap is decoded once per call and reused as the large icon, the bundled
        // notifications' fallback icon and the image in the stylized layouts.
        Bitmap largeNotificationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        String channelId = CAFirebaseMessagingService.OTHER_CHANNEL;
        // The three daily content categories post on a channel named after the message's
        // categoryName, "regular" uses the helpline channel, and every other category uses the
        // shared other channel.
        if("question_choose_4".equalsIgnoreCase(chatMessage.messageCategory) || "thematic".equalsIgnoreCase(chatMessage.messageCategory) || "multiplayer_challenge".equalsIgnoreCase(chatMessage.messageCategory)) {
            channelId = chatMessage.categoryName;
        }else if("regular".equalsIgnoreCase(chatMessage.messageCategory)) {
            channelId = CAFirebaseMessagingService.HELPLINE_CHANNEL;
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeNotificationIcon)
                .setContentIntent(contentIntent)
                .setLights(Color.GREEN, 1000, 1000);

        String userId = Preferences.get(context, "USER_EMAIL", "unknown");

        // Categories other than regular, question_choose_4 and thematic are merged into one
        // inbox-style notification built from every unread row. A multiplayer_challenge message
        // enters this block but is skipped by the loop, so only the remaining categories are
        // counted.
        if(!"regular".equalsIgnoreCase(chatMessage.messageCategory) && !"question_choose_4".equalsIgnoreCase(chatMessage.messageCategory) && !"thematic".equalsIgnoreCase(chatMessage.messageCategory)) {
            NotificationCompat.InboxStyle inboxStyle = null;
            inboxStyle = new NotificationCompat.InboxStyle();
            JSONArray unReadMessages = HelplineData.getUnReadMessagesByType(userId);
            if (unReadMessages != null && unReadMessages.length() > 0) {
                // Bundled notifications use the fixed id 525, which buildSummary also uses and
                // which loadMessagesAsync cancels. Setting it here also changes the shared id for
                // later calls.
                NOTIFICATION_ID = 525;
                int pendingMessages = 0;
                ArrayList<String> stringArrayList = new ArrayList<>();
                ArrayList<HashMap<String, String>> groupList = new ArrayList<>();
                inboxStyle.setBigContentTitle(context.getString(R.string.app_name_final));
                for(int index =0;index< unReadMessages.length();index++){
                    JSONObject obj = unReadMessages.optJSONObject(index);
                    if(obj != null) {
                        String cType = obj.optString("message_category", "regular");
                        // The four categories that have their own notifications are left out, so
                        // pendingMessages and the groups count only the other categories.
                        if("regular".equalsIgnoreCase(cType) || "question_choose_4".equalsIgnoreCase(cType) || "thematic".equalsIgnoreCase(cType) || "multiplayer_challenge".equalsIgnoreCase(cType)) {
                            continue;
                        }
                        pendingMessages++;
                        String title1 = obj.optString("category_name","");
                        String message1 = obj.optString("message", "");

                        // Before Nougat, the inbox shows only rows from the last seven array
                        // positions. For example, 10 unread rows add lines for positions 3 to 9
                        // only. Skipped rows still count toward these positions, so fewer than
                        // seven lines can appear.
                        if(!CAUtility.isNougat() && index >= (unReadMessages.length()-7)) {
                            inboxStyle.addLine(title1 + ": " + message1);
                        }
                        // Rows are grouped by category in first-seen order. Each group keeps a
                        // running count and the last row seen, so its notification shows that
                        // category's latest unread message.
                        if(stringArrayList.contains(cType)) {
                            int groupIndex = stringArrayList.indexOf(cType);
                            HashMap<String,String> stringStringHashMap = groupList.get(groupIndex);
                            stringStringHashMap.put("count", String.valueOf(Integer.valueOf(stringStringHashMap.get("count")) + 1));
                            stringStringHashMap.put("object", obj.toString());
                            groupList.set(groupIndex,stringStringHashMap);
                        } else {
                            stringArrayList.add(cType);
                            HashMap<String, String> stringStringHashMap = new HashMap<>();
                            stringStringHashMap.put("count", "1");
                            stringStringHashMap.put("object", obj.toString());
                            groupList.add(stringStringHashMap);
                        }
                    }
                }
                // On Nougat and later, each category gets its own grouped notification on a new
                // thread, because setSenderImage may read or download an image. The method then
                // returns, so the single notification built above is never posted on these
                // versions.
                if(CAUtility.isNougat()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (int index = 0; index < stringArrayList.size(); index++) {
                                    HashMap<String, String> stringStringHashMap = groupList.get(index);
                                    int count = Integer.valueOf(stringStringHashMap.get("count"));
                                    try {
                                        JSONObject object = new JSONObject(stringStringHashMap.get("object"));
                                        // Notification ids and request codes run from 1 to n in
                                        // group order. Each category therefore replaces its own
                                        // previous notification, and the ids stay clear of 525,
                                        // which the summary uses.
                                        sendBundledNotification(context, object, (index + 1), largeNotificationIcon, count);
                                    } catch (JSONException ignored) {ignored.printStackTrace();}
                                }
                            } catch (Exception e) {
                                if(CAUtility.isDebugModeOn){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    return;
                } else if(stringArrayList.size() > 1) {
                    Intent intent = new Intent(context,ChooseHelplineType.class);
                    PendingIntent pendingIntent = TaskStackBuilder.create(context)
                            .addParentStack(CAChatWithSupport.class)
                            .addNextIntent(intent)
                            .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    notification.setContentIntent(pendingIntent);
                }
                // Example: five unread rows spread over two categories give the summary "5
                // messages from 2 chats".
                String summary = pendingMessages + " messages from " + stringArrayList.size() + " chats";
                inboxStyle.setSummaryText(summary);
                notification.setStyle(inboxStyle);
            }
        }

        // The priority comes from the payload's "priority" string: "max", "normal" and "low" map
        // to their constants. An absent key, any other value, or a read failure all fall back to
        // high priority.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                String priorityStr = null;

                if(jsonObject != null && jsonObject.has("priority")) {
                    priorityStr = jsonObject.getString("priority");
                }
                if(priorityStr != null) {
                    if("max".equalsIgnoreCase(priorityStr)) {
                        notification.setPriority(Notification.PRIORITY_MAX);
                    } else if("normal".equalsIgnoreCase(priorityStr)) {
                        notification.setPriority(Notification.PRIORITY_DEFAULT);
                    } else if("low".equalsIgnoreCase(priorityStr)) {
                        notification.setPriority(Notification.PRIORITY_LOW);
                    } else {
                        notification.setPriority(Notification.PRIORITY_HIGH);
                    }
                } else {
                    notification.setPriority(Notification.PRIORITY_HIGH);
                }
            } catch (Exception ignored) {if(CAUtility.isDebugModeOn){ignored.printStackTrace();} notification.setPriority(Notification.PRIORITY_HIGH);}
        }

        try {
            // "stylized" wins over isMultiplayerRank. getBoolean throws when stylized is not a
            // boolean, and the catch then leaves the notification without a custom layout.
            if(jsonObject != null && jsonObject.has("stylized") && jsonObject.getBoolean("stylized")) {
                notification.setContent(showStylizedNotification(context, jsonObject, largeNotificationIcon));
            } else if(jsonObject != null && jsonObject.optBoolean("isMultiplayerRank")) {
                notification.setContent(showStylizedNotificationGame(context, jsonObject, largeNotificationIcon));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        notification.setAutoCancel(true);
        // The sound is addressed by a resource URI built from the package name and the raw
        // resource id.
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() +  "/" + R.raw.notification_sound);
        notification.setSound(notificationSound);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists does not add
        // a second one, so repeating this call on every notification is harmless. The helper
        // receives the channel id for all three of its arguments.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(CAUtility.notificationChannel(channelId, channelId, channelId));
        }
        // Posting under an id already on screen replaces that notification instead of stacking a
        // new one.
        notificationManager.notify(NOTIFICATION_ID, notification.build());
    }

    /**
     * Parses a multiple-choice question push and hands it to processMessage. After that it queues
     * CAChatDownloader with the message and records an ADVANCED_CHAT "received" event. "q", "o"
     * and "c" are required; the game fields gmt, gmc and gmf are optional. Any failure on the way
     * is caught as a Throwable, and the push is then dropped silently.
     */
    public static void processChooseFourMessage(Context context, String userId, JSONObject jsonObject, long timestamp, String source)
    {
        CAChatMessage chatMessage = null;

        String gmt;
        int gmc;
        String gmf;
        try {
            // An empty or absent gmt clears all three game fields. A present gmt takes gmf and gmc
            // only when gmf exists, and in that case gmc must also exist, because getInt throws
            // otherwise.
            if(jsonObject.has("gmt")) {
                gmt = jsonObject.getString("gmt");
                if(gmt != null && gmt.isEmpty()) {
                    gmt = null;
                    gmc = 0;
                    gmf = null;
                } else {

                    if(jsonObject.has("gmf")) {

                        gmf = jsonObject.getString("gmf");
                        gmc = jsonObject.getInt("gmc");
                    } else {
                        gmf = null;
                        gmc = 0;
                    }
                }
            } else {
                gmt = null;
                gmc = 0;
                gmf = null;
            }

            String message = "";
            if (jsonObject.has("msg"))
                message = jsonObject.getString("msg");

            String task = "";
            if (jsonObject.has("task"))
                task = jsonObject.getString("task");

            // Defaults used when the keys are absent are "Word of the day" for the name and
            // "question_choose_4" for the category type.
            String cName = jsonObject.optString("cn","Word of the day");
            String cType = jsonObject.optString("ct","question_choose_4");

            String serverLink = jsonObject.optString("serverLink","");
            String showReply = jsonObject.optString("reply","true");
            String senderImage = jsonObject.optString("senderImage","");
            int size = jsonObject.optInt("size",0);

           // A category type that fails isValidString falls back to the regular teacher category,
           // name included.
           if(!CAUtility.isValidString(cType)) {
                cType = "regular";
                cName = context.getString(R.string.english_teacher);
            }

            String question = jsonObject.getString("q");

            // Options are copied in order, so "c" indexes into the same order; the number of
            // options is not fixed by this code.
            JSONArray optionsJson = jsonObject.getJSONArray("o");
            String[] options = new String[optionsJson.length()];
            for (int j = 0; j < optionsJson.length(); j++)
            {
                options[j] = optionsJson.getString(j);
            }

            int correctAnswer = jsonObject.getInt("c");
            // The answer index must lie inside the options array. For example, with 4 options "c"
            // must be 0 to 3, and c = 4 returns here before anything is stored or notified.
            if (correctAnswer < 0 || correctAnswer >= optionsJson.length())
                return;

            int co = -1;
            if(jsonObject.has("co")) {
                // "co" arrives as a string. A non-numeric value throws NumberFormatException,
                // which the Throwable catch absorbs, so the whole message is dropped.
                co = Integer.parseInt(jsonObject.getString("co"));
            }
            // The two constructor calls differ only in the ninth argument, which is true exactly
            // when a chat window is currently open.
            if(getChatWindow() == null) {
                chatMessage = new CAChatMessage(message, task, "question_choose_4", question, options, correctAnswer, false, timestamp, false, co, gmt, gmc, gmf, null);
            } else {
                chatMessage = new CAChatMessage(message, task, "question_choose_4", question, options, correctAnswer, false, timestamp, true, co, gmt, gmc, gmf, null);
            }

            String msgCategory = "question_choose_4";
            // wod, wod_example and question_choose_4 stay in the question_choose_4 category under
            // the name "Word of the day". "regular" and "thematic" keep their own type with the
            // teacher name and "Tip of the day". Any other type keeps both its type and the
            // payload's name.
            if("wod".equalsIgnoreCase(cType) || "wod_example".equalsIgnoreCase(cType) || "question_choose_4".equalsIgnoreCase(cType)){
                cName = "Word of the day";
            } else if("regular".equalsIgnoreCase(cType)){
                cName = context.getString(R.string.english_teacher);
                msgCategory = cType;
            } else if ("thematic".equalsIgnoreCase(cType)){
                cName = "Tip of the day";
                msgCategory = cType;
            }else {
                msgCategory = cType;
            }

            chatMessage.setMsgCategory(msgCategory);
            chatMessage.setCategoryName(cName);
            chatMessage.setReplyStatus(showReply);

            // A media link is stored only when present, and it is stored together with the
            // optional size, which defaults to 0.
            if(CAUtility.isValidString(serverLink)){
                chatMessage.setMediaServerLink(serverLink);
                chatMessage.setMediaSize(size);
            }
            if(CAUtility.isValidString(senderImage)){
                chatMessage.setSenderImage(senderImage);
            }

            String title = null;
            if (jsonObject.has("nt"))
                title = jsonObject.getString("nt");

            String notificationMessage = null;
            if (jsonObject.has("nm"))
                notificationMessage = jsonObject.getString("nm");

            String icon = null;
            if (jsonObject.has("ni"))
                icon = jsonObject.getString("ni");
            // Whether a notification may be shown depends on where the push came from;
            // processMessage still stores or displays the message even when this is false.
            boolean notifStatus = CAUtility.shouldShowNotification(source,context);
            CALogUtility.d("ShowControl","notifStatus is "+notifStatus);
            // processMessage calls setMessageId with userId before the id is read below, so the
            // downloader queue and the event log see the message as processMessage left it.
            CAChatGeneral.processMessage(context, userId, chatMessage, notifStatus, title, notificationMessage, icon, jsonObject);

            Intent intent = new Intent();
            intent.putExtra("chatMessage", chatMessage);
            // The downloader receives the message only after processMessage, so the stored or
            // displayed copy already exists when the download work starts.
            CAChatDownloader.enqueueWork(context, intent);

            JSONObject params = new JSONObject();
            params.put("id", chatMessage.getMessageId());
            params.put("type", chatMessage.getGameType());
            DatabaseInterface databaseInterface = new DatabaseInterface(context);
            databaseInterface.addAppEvent(AppEvent.Category.ADVANCED_CHAT, "received", params.toString(), 0, Calendar.getInstance().getTimeInMillis());
        }
        catch (Throwable e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Parses a feedback survey push whose "msg" is itself a JSON array in string form. Only its
     * first element is used, and that element must carry message_id, question and options.
     * survey_response is optional and becomes the message text. An empty or absent msg makes the
     * JSONArray constructor throw, so the push is dropped by the Throwable catch.
     */
    public static void processFeedbackMessage(Context context, String userId, JSONObject jsonObject, long timestamp, String source)
    {
        CAChatMessage chatMessage = null;
        try {
            String message = "";
            if (jsonObject.has("msg"))
                message = jsonObject.getString("msg");

            String task = "";
            if (jsonObject.has("task"))
                task = jsonObject.getString("task");

            // Unlike the question path, the category name defaults to the teacher string and the
            // type defaults to "regular", and no name or type remapping is applied here.
            String cName = jsonObject.optString("cn",context.getString(R.string.english_teacher));
            String cType = jsonObject.optString("ct","regular");
            String showReply = jsonObject.optString("reply","true");
            String senderImage = jsonObject.optString("senderImage","");

            JSONArray messageJson = new JSONArray(message);
            JSONObject messageJSONObject = messageJson.getJSONObject(0);

            String messageId = messageJSONObject.getString("message_id");
            String questionMessage = messageJSONObject.getString("question");
            String questionDiscription = null;
            if(messageJSONObject.has("survey_response"))
                questionDiscription = messageJSONObject.getString("survey_response");

            JSONArray optionsJson = messageJSONObject.getJSONArray("options");
            String[] option = new String[optionsJson.length()];
            for(int j=0;j<optionsJson.length();j++)
            {
                option[j] = optionsJson.getString(j);
            }

            // The question's own message_id is passed to the constructor, and the last boolean
            // again reflects whether a chat window is open; the category type is applied on both
            // branches.
            if(getChatWindow() == null) {
                chatMessage = new CAChatMessage(questionDiscription,messageId, task, "feedback", questionMessage, option, false, timestamp, false);
                chatMessage.setMsgCategory(cType);
            } else {
                chatMessage = new CAChatMessage(questionDiscription,messageId, task, "feedback", questionMessage, option, false, timestamp, true);
                chatMessage.setMsgCategory(cType);
            }

            if(CAUtility.isValidString(cName)) {
                chatMessage.setCategoryName(cName);
            }

            chatMessage.setReplyStatus(showReply);

            if(CAUtility.isValidString(senderImage)){
                chatMessage.setSenderImage(senderImage);
            }
            String title = null;
            if (jsonObject.has("nt"))
                title = jsonObject.getString("nt");

            String notificationMessage = null;
            if (jsonObject.has("nm"))
                notificationMessage = jsonObject.getString("nm");

            String icon = null;
            if (jsonObject.has("ni"))
                icon = jsonObject.getString("ni");
            // Here the notification decision is computed inline, but the same source-based check
            // is used as in the other process methods.
            CAChatGeneral.processMessage(context, userId, chatMessage, CAUtility.shouldShowNotification(source,context), title, notificationMessage, icon, jsonObject);

            Intent intent = new Intent();
            intent.putExtra("chatMessage", chatMessage);
            CAChatDownloader.enqueueWork(context, intent);

            JSONObject params = new JSONObject();
            params.put("id", chatMessage.getMessageId());
            params.put("type", chatMessage.getGameType());
            DatabaseInterface databaseInterface = new DatabaseInterface(context);
            databaseInterface.addAppEvent(AppEvent.Category.ADVANCED_CHAT, "received", params.toString(), 0, Calendar.getInstance().getTimeInMillis());
        }
        catch (Throwable e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Parses a media push in which "t" gives the message type and "m" lists media items. Each item
     * is itself a JSON string holding name and size. One chat message is built and processed per
     * item, so a push with three items can store three messages and raise up to three
     * notifications. Only JSONException is caught here; an item lacking name or size ends the loop
     * at that point.
     */
    public static void processMediaMessage(Context context, String userId, JSONObject jsonObject, long timestamp, String source)
    {
        CAChatMessage chatMessage = null;
        try {

            String messageType = jsonObject.getString("t");

            String message = "";
            if (jsonObject.has("msg"))
                message = jsonObject.getString("msg");

            String task = "";
            if (jsonObject.has("task"))
                task = jsonObject.getString("task");

            String title = null;
            if (jsonObject.has("nt"))
                title = jsonObject.getString("nt");

            String notificationMessage = null;
            if (jsonObject.has("nm"))
                notificationMessage = jsonObject.getString("nm");

            String icon = null;
            if (jsonObject.has("ni"))
                icon = jsonObject.getString("ni");

            String cName = jsonObject.optString("cn",context.getString(R.string.english_teacher));
            String cType = jsonObject.optString("ct","regular");
            String showReply = jsonObject.optString("reply","true");
            String senderImage = jsonObject.optString("senderImage","");


            // An invalid category type is reset to regular before the remapping below, so it then
            // also receives the teacher name.
            if(!CAUtility.isValidString(cType)) {
                cType = "regular";
                cName = context.getString(R.string.english_teacher);
            }

            // Name and type are remapped: thematic gets "Tip of the day", and the three
            // word-of-the-day types collapse to question_choose_4 under "Word of the day". Regular
            // gets the teacher name, and any other type keeps the payload's name.
            if ("thematic".equalsIgnoreCase(cType)
                    ) {
                cName = "Tip of the day";
            } else if (("wod_example".equalsIgnoreCase(cType)
                    || "wod".equalsIgnoreCase(cType)
                    || "question_choose_4".equalsIgnoreCase(cType))) {
                cName = "Word of the day";
                cType = "question_choose_4";
            } else if("regular".equalsIgnoreCase(cType)){
                cName = context.getString(R.string.english_teacher);
            }

            JSONArray messagesJson = jsonObject.getJSONArray("m");

            for (int i = 0; i < messagesJson.length(); i++) {

                JSONObject messageJSONObject = new JSONObject(messagesJson.getString(i));
                // The shared caption is trimmed on every pass, which changes it only on the first
                // pass; every item gets the same caption text.
                if (message != null) {
                    message = message.trim();
                }
                if (getChatWindow() == null) {
                    chatMessage = new CAChatMessage(message, task, messageType, messageJSONObject.getString("name"), messageJSONObject.getInt("size"), false, timestamp, false);
                    chatMessage.setMsgCategory(cType);
                } else {
                    chatMessage = new CAChatMessage(message, task, messageType, messageJSONObject.getString("name"), messageJSONObject.getInt("size"), false, timestamp, true);
                    chatMessage.setMsgCategory(cType);
                }
                if(CAUtility.isValidString(cName)){
                    chatMessage.setCategoryName(cName);
                }
                chatMessage.setReplyStatus(showReply);
                if(CAUtility.isValidString(senderImage)){
                    chatMessage.setSenderImage(senderImage);
                }
                // Each item is passed separately, so every item is saved on its own and can raise
                // its own notification.
                CAChatGeneral.processMessage(context, userId, chatMessage, CAUtility.shouldShowNotification(source,context), title, notificationMessage, icon, jsonObject);
            }
        }
        catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Expects one of the View visibility constants; blockLayout is only bound after onCreateView,
     * so calling this earlier fails.
     */
    public void changeUserVisiblity(int visiblity) {
        blockLayout.setVisibility(visiblity);
    }


    /**
     * Recognises the same nine placeholders that replaceVariableWithString substitutes; empty or
     * null text reports false.
     */
    public static boolean isMessageContainsValriables(String message) {
        if(TextUtils.isEmpty(message)) {
            return false;
        }
        // A match on any one placeholder is enough, so "<name>" alone returns true.
        return message.contains("<name>") || message.contains("<city>") || message.contains("<country>") || message.contains("<language>") || message.contains("<global_rank>") || message.contains("<city_rank>") || message.contains("<current_level>") || message.contains("<number_friends>") || message.contains("<current_level_link>");
    }

    /**
     * Returns true only for a message id not yet stored for the current user. A known id updates
     * the stored row and returns false, which keeps processMessage and processMixPanelMessage from
     * notifying twice for the same message. A new message is always forced to unread before it is
     * stored.
     */
    public static boolean saveChatMessage(Context context, CAChatMessage chatMessage) {
        String userId = Preferences.get(context, "USER_EMAIL", "unknown");
        if (HelplineData.isIdExists(chatMessage.getMessageId(), userId)) {
            HelplineData.updateChatMessage(chatMessage.getJSONFormat(), userId);
            return false;
        } else {
            chatMessage.setReadStatus(false);
            HelplineData.storeChatMessage(chatMessage.getJSONFormat(), userId);
            return true;
        }
    }

    /**
     * Central routing for every parsed message. It is static synchronized, so all such methods of
     * this class share the class lock and incoming messages are handled one at a time. Every
     * failure is caught as a Throwable and only printed in debug mode.
     */
    public static synchronized void processMessage(Context inContext, String userId, CAChatMessage chatMessage, boolean notify, String title, String message, String icon, JSONObject jsonObject) {
        CALogUtility.d("HUmaraBajaj", "Inside process: "+notify+" ; "+ userId);
        CALogUtility.d("EMptyImageCase", "beforecalling msg is "+chatMessage.toString());
        // The id is assigned from the userId argument before any existence check, so
        // saveChatMessage and addMessageToView look up the id set here.
        chatMessage.setMessageId(userId);
        CALogUtility.d("EMptyImageCase", "aftercall msg is "+chatMessage.toString());
        try {
            // showInHelpline defaults to "1". Only a push with launchType "1" and a non-empty
            // deepLink can change it. With a value other than "1" the message is neither shown nor
            // stored, but isNewMessage stays true, so a notification can still be posted.
            String showInHelpline = "1";
            if(jsonObject != null) {
                if ("1".equalsIgnoreCase(jsonObject.optString("launchType", "0"))) {
                    String deepLink = jsonObject.optString("deepLink", "");
                    if (CAUtility.isValidString(deepLink)) {
                        showInHelpline = jsonObject.optString("showInHelpline", "1");
                    }
                }
            }
            // Live path: the message is shown in the open chat when the window exists, the
            // fragment and its list are present, and the fragment's category equals the message
            // category ignoring case. The message is then marked read, and no notification is
            // raised.
            if (getChatWindow() != null && getChatFragment() != null && getChatFragment().messageList != null && getChatFragment().category.equalsIgnoreCase(chatMessage.messageCategory)) {
                if("1".equalsIgnoreCase(showInHelpline)) {
                    chatMessage.setReadStatus(true);
                    addMessageToView(chatMessage);
                }
            } else {
                boolean isNewMessage = true;
                if("1".equalsIgnoreCase(showInHelpline)) {
                    isNewMessage = saveChatMessage(inContext, chatMessage);
                }
                if (notify && isNewMessage) {
                    // Empty titles and texts get app-level defaults here, so showChatNotification
                    // and the icon downloader always receive non-empty strings.
                    if(title == null || title.isEmpty()){
                        title = inContext.getString(R.string.app_name_final);
                    }
                    if(message == null || message.isEmpty()){
                        message = inContext.getString(R.string.notification_chat_message);
                    }
                    String userId2 = Preferences.get(inContext, "USER_EMAIL", "unknown");
                    // The category's mute flag is copied into the shared static; a category that
                    // is not found leaves the value set by the last message that was found.
                    HelplineCategory category = HelplineCategory.getCategory(chatMessage.messageCategory, userId2);
                    if (category != null) {
                        isSoundDisable = category.isMute;
                    }
                    CALogUtility.d("HUmaraBajaj",icon+" val");
                    // With an icon name, everything needed to build the notification is queued for
                    // NotificationIconDownloader. The raw push is serialised for it, so jsonObject
                    // must be non-null on this path. Without an icon name, the notification is
                    // posted immediately.
                    if (icon != null && !icon.isEmpty()) {
                        CALogUtility.d("EMptyImageCase", "IFFf");
                        Intent intent = new Intent();
                        intent.putExtra("MESSAGE_ID", chatMessage.getMessageId());
                        intent.putExtra("ICON_NAME", icon);
                        intent.putExtra("TITLE", title);
                        intent.putExtra("MESSAGE", message);
                        intent.putExtra("type",chatMessage.messageCategory);
                        intent.putExtra("title",chatMessage.categoryName);
                        intent.putExtra("PUSH_MESSAGE",jsonObject.toString());
                        NotificationIconDownloader.enqueueWork(inContext, intent);
                    } else {
                        CALogUtility.d("EMptyImageCase", "ELSE");
                        showChatNotification(inContext, chatMessage, title, message, jsonObject);
                    }
                }
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Returns null whenever no fragment view exists, which is why every caller checks it together
     * with getChatWindow.
     */
    public static CAChatGeneral getChatFragment() {
        return chatFragment;
    }

    public static CAChatWithSupport getChatWindow() {
        return CAChatWithSupport.getCurrentChatWindow();
    }

    /**
     * Copies the category settings from the arguments. Without a "category" argument the fragment
     * keeps the "regular" key and the teacher name.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are read only when the fragment is attached, since getResources needs a host.
        if(isAdded()) {
            categoryName = getResources().getString(R.string.english_teacher);
        }
        Bundle bundle = getArguments();
        if(bundle != null) {
            helplineCategory = bundle.getParcelable("category");
            if(helplineCategory != null) {
                category = helplineCategory.categoryName;
                categoryName = helplineCategory.categoryTitle;
                senderImage = helplineCategory.senderImage;
                messageId = helplineCategory.messageId;
                searchText = helplineCategory.searchText;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds the views, sets up the block overlay and the input behaviour, clears
        // the chat notification, and starts loading unless a sync is running. It finally publishes
        // this instance for the static processing paths.
        View view = inflater.inflate(R.layout.fragment_chat_general, container, false);
        messageInput = (EditText) view.findViewById(R.id.eTextMessageSend);
        sendButtonLayout = (RelativeLayout) view.findViewById(R.id.bTextMessageSend);
        messageListView = (ListView) view.findViewById(R.id.lViewMessage);

        blockLayout = (RelativeLayout) view.findViewById(R.id.block_layout);
        // Visibility is set only when a category was supplied; without one the layout's own
        // default stays.
        if(helplineCategory != null) {
            if(helplineCategory.isBlock == 1) {
                blockLayout.setVisibility(View.VISIBLE);
            } else {
                blockLayout.setVisibility(View.GONE);
            }
        }
        // The empty listener makes the overlay consume taps, so the chat controls underneath
        // cannot be reached while the category is blocked.
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        try {
            analytics = FirebaseAnalytics.getInstance(getActivity());
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Only categories other than "regular" replace the input hint.
        if(!"regular".equalsIgnoreCase(category)) {
            messageInput.setHint(getString(R.string.chat_message_hint));
        }
        // The send button turns green while the input holds any character, spaces included, and
        // grey when empty.
        messageInput.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0) {
                    sendButtonLayout.setBackgroundResource(R.drawable.circle_green);
                } else {
                    sendButtonLayout.setBackgroundResource(R.drawable.circle_grey);

                }
            }
        });

        sendButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending requires a connection; input that is empty after trimming is ignored
                // without any message.
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    String messagetoSend = messageInput.getText().toString().trim();
                    if (messagetoSend.length() > 0) {
                        try {

                            sendChatMessage(CAChatGeneral.this, messagetoSend, false);
                        } catch (Exception e) {
                            if(CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // The offline toast gets the special language typeface when one is configured,
                    // so its text renders in the user's script.
                    Toast toast = Toast.makeText(getActivity(), R.string.network_error_1, Toast.LENGTH_LONG);
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                    }
                    toast.show();
                }
            }
        });

        NotificationManager mNotificationManager;
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears whatever id NOTIFICATION_ID currently holds, which may be the default, a dynamic
        // id, or 525 after bundling.
        mNotificationManager.cancel(NOTIFICATION_ID);

        // While chats are syncing, the progress layout is shown and nothing is loaded here;
        // refreshChats performs the load when it is called.
        if (CAChatSyncer.isSyncingChats()) {
            view.findViewById(R.id.main_layout).setVisibility(View.GONE);
            view.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        } else if (needsRefresh) {
            view.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_layout).setVisibility(View.GONE);
            view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            loadChats();
        }
        // Reset after the check so that the skip requested by sendUserMessage applies to one view
        // creation only.
        needsRefresh = true;

        bottomBarView = view.findViewById(R.id.lLayoutBottomBar);
        bottomBarView.requestFocus();

        // Published last, so static callers only see this fragment once its views and list view
        // are bound.
        chatFragment = this;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down, so processMessage stops routing messages into
        // views that are being destroyed.
        chatFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The server helper needs the hosting activity, which is available once the view exists.
        serverUtilities = new GCMServerUtilities(getActivity());

    }

    @Override
    public void onVisible() {
    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows progress while a sync is running, otherwise shows the chat and reloads. getView must
     * be non-null, and the two layouts must be a RelativeLayout and a LinearLayout for the casts
     * to succeed.
     */
    public void refreshChats() {
        if (CAChatSyncer.isSyncingChats()) {
            ((RelativeLayout) getView().findViewById(R.id.main_layout)).setVisibility(View.GONE);
            ((LinearLayout) getView().findViewById(R.id.progress_layout)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) getView().findViewById(R.id.main_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) getView().findViewById(R.id.progress_layout)).setVisibility(View.GONE);
            loadChats();
        }
    }

    public final void loadChats() {
        loadMessagesAsync();
    }

    /**
     * Builds a fresh message list in the background and marks its category read. It clears the
     * bundled notification for non-built-in categories, and for an empty built-in category it asks
     * the server for content. On the main thread it then fixes the reply bar, binds or refreshes
     * the adapter and scrolls.
     */
    public final void loadMessagesAsync() {
        AsyncTask<Void, Void, Integer> loadTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // -10000 is a sentinel telling onPostExecute that no chat window exists, so it
                // does nothing.
                if (getChatWindow() == null) {
                    return -10000;
                }
                // Load messages
                int messagesLoaded = (messageList != null ? messageList.size() : 0);
                messageList = new CAChatMessageList(getChatWindow(),category,messageId);

                // Mark all messages of this category as read
                messageList.setAllMessagesRead(category);
                // Categories outside the three built-in ones share the bundled notification id
                // 525, so opening any of them removes that notification.
                if(!"regular".equalsIgnoreCase(category) && !"question_choose_4".equalsIgnoreCase(category) && !"thematic".equalsIgnoreCase(category)) {
                    CAUtility.cancelNotification(CAApplication.getApplication(), null, 525);
                }

                if(isAdded()) {
                    // An empty list triggers a server pull only when online and only for the two
                    // daily categories. For example, an empty question_choose_4 chat requests both
                    // "wod" and "wod_example", while an empty regular chat requests nothing.
                    if (messageList.size() == 0) {
                        if (CAUtility.isConnectedToInternet(getActivity())) {
                            if ("question_choose_4".equalsIgnoreCase(category) && isAdded()){
                                PullNotificationService.getNotificationFromServer(getActivity(),"wod");
                                PullNotificationService.getNotificationFromServer(getActivity(),"wod_example");
                            } else if ( "thematic".equalsIgnoreCase(category) && isAdded() ){
                                PullNotificationService.getNotificationFromServer(getActivity(),"thematic");
                            }
                        }
                    }
                }

                return messagesLoaded;
            }

            @Override
            protected void onPostExecute(Integer previousMessagesCount) {
                // Skips all view work when the window has closed since the task started.
                if (getChatWindow() == null || previousMessagesCount == -10000) {
                    return;
                }

                try {
                    if(messageList != null && messageList.size() > 0) {
                        CAChatMessage lastMessage = messageList.getMessage(messageList.size() - 1);
                        // Replies are hidden when the newest message carries replyEnable "false".
                        // The bar is never made visible again by this method, so an earlier hide
                        // remains in place.
                        if(CAUtility.isValidString(lastMessage.replyEnable)) {
                            if("false".equalsIgnoreCase(lastMessage.replyEnable)) {
                                bottomBarView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // Show the chat messages
                if(messageListView.getAdapter() != null && messageListView.getAdapter() instanceof CAChatGeneralAdapter) {
                    ((CAChatGeneralAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                }else {
                    // The first load creates the adapter with the target message id and search
                    // text; later loads only notify the adapter already attached.
                    CAChatGeneralAdapter adapter = new CAChatGeneralAdapter(getChatWindow(), messageList,category);
                    adapter.setMessageId(messageId);
                    adapter.setSearchText(searchText);
                    messageListView.setAdapter(adapter);
                }

                // Finally scroll to the new messages
                int index = messageList.indexOfId();
                CALogUtility.i("ListTesting", "index = "+index+" messageId = "+messageId);
                if(index != -1) {
                    if((index+1) < messageListView.getAdapter().getCount()) {
                        messageListView.setSelection(index+1);
                    } else {
                        messageListView.setSelection(index);
                    }
                } else if(messageList.size() - previousMessagesCount != 0) {
                    messageListView.setSelection(messageListView.getAdapter().getCount() - 1);
                }

                if(getView() != null)
                    getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        };

        //noinspection unchecked
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
    }




    /**
     * Static entry point used by the send button and onActivityResult; it only delegates to the
     * given instance.
     */
    public static void sendChatMessage(CAChatGeneral caChatGeneral, String messetoSend, boolean fullScreenSuggestions) {
        caChatGeneral.sendUserMessage(messetoSend,fullScreenSuggestions);
    }

    /**
     * Two modes. With fullScreenSuggestions, the text goes to SuggestOptions and nothing is sent
     * yet. Otherwise the text is sent to the server, the send sound plays, and the input clears.
     * The text is then echoed into the list, and for the daily categories a canned reply is
     * appended as well.
     */
    public final void sendUserMessage(String overransText, boolean fullScreenSuggestions) {
        if(fullScreenSuggestions) {
            // Clearing needsRefresh keeps the next onCreateView from reloading while the user
            // returns from SuggestOptions.
            needsRefresh = false;
            messageInput.setText("");
            // Launch SuggestOptions activity
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_QUESTION, overransText);

            Intent intent = new Intent(getActivity(), SuggestOptions.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, ADD_MESSEGE_REQUEST);
        } else {
            // The three built-in categories show a short feedback toast before sending.
            if ("thematic".equalsIgnoreCase(category) || "regular".equalsIgnoreCase(category) || "question_choose_4".equalsIgnoreCase(category)) {
                Toast toast = Toast.makeText(getActivity(), R.string.chat_send_feedback, Toast.LENGTH_SHORT);
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                }
                toast.show();
            }
            sendMessageToServer(overransText, category);
            if (getChatWindow() != null) {
                getChatWindow().playQuestionSendSound();
            }
            messageInput.setText("");
            long timeMillis = Calendar.getInstance().getTime().getTime();
            // The echo shown on screen is built first. For thematic and question_choose_4 a second
            // copy, tagged with the category, goes only to the database, and the sender image is
            // set on the on-screen copy. For regular neither copy is tagged. For every other
            // category the on-screen echo itself carries the category.
            CAChatMessage chatMessage = new CAChatMessage(overransText, "", true, timeMillis, true, false, "");
            CAChatMessage chatMessageForDataBase = null;
            if ("question_choose_4".equalsIgnoreCase(category) || "regular".equalsIgnoreCase(category) || "thematic".equalsIgnoreCase(category)) {
                if ("thematic".equalsIgnoreCase(category) || "question_choose_4".equalsIgnoreCase(category)) {
                    chatMessageForDataBase = new CAChatMessage(overransText, "", true, timeMillis, true, false, "");
                    chatMessageForDataBase.setMsgCategory(category);
                    chatMessageForDataBase.setCategoryName(categoryName);
                    chatMessage.setSenderImage(senderImage);
                    chatMessageForDataBase.setIsOpenRegularMsg(false);
                }
            } else {
                chatMessage.setMsgCategory(category);
                chatMessage.setCategoryName(categoryName);
                chatMessage.setSenderImage(senderImage);
                chatMessage.setIsOpenRegularMsg(false);
            }
            // The echo is skipped when the first load has not yet created the list, although the
            // server send above has already happened.
            if (messageList != null) {
                // Save the message to the messages list first
                messageList.add(chatMessage);
                if (chatMessageForDataBase != null) {
                    messageList.addtoDataBaseOnly(chatMessageForDataBase);
                }
            }

            // The two daily categories get an immediate local reply using the same timestamp,
            // marked as an open regular message.
            if ("thematic".equalsIgnoreCase(category) || "question_choose_4".equalsIgnoreCase(category)) {
                String msg = getString(R.string.chat_send_feedback_text);
                CAChatMessage replyMessage = new CAChatMessage(msg, "", false, timeMillis, true, false, "");
                replyMessage.setMsgCategory(category);
                replyMessage.setCategoryName(categoryName);
                replyMessage.setIsOpenRegularMsg(true);
                if (messageList != null) {
                    messageList.add(replyMessage);
                }
            }
            // The adapter is refreshed and the list jumps to its last row so the new echo is
            // visible.
            if (messageListView != null && (CAChatGeneralAdapter) messageListView.getAdapter() != null) {
                ((CAChatGeneralAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                messageListView.setSelection(messageListView.getAdapter().getCount() - 1);
            }
        }
    }

    /**
     * Completes the SuggestOptions round trip. Only an OK result with EXTRA_ADD true sends the
     * returned question, as a plain send, so SuggestOptions is not opened again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sending a send chat message
        if (requestCode == ADD_MESSEGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            boolean add = data.getBooleanExtra(EXTRA_ADD, false);
            if (add) {
                String question = data.getStringExtra(EXTRA_QUESTION);
                // The send is posted to the UI thread because it updates views and the message
                // list.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendChatMessage(CAChatGeneral.this, question,false);
                    }
                });
            }
        }
    }

    /**
     * Builds the custom notification layout from payload styling keys. Each key sits in its own
     * try block, so a missing or malformed key skips only that one element.
     */
    public static RemoteViews showStylizedNotification(Context context, JSONObject jsonObject, final Bitmap largeIcon) {
        // Create a Remoteview
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        // Get device dimensions
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float density = context.getResources().getDisplayMetrics().density;
        // The width is first converted to dp and later multiplied back by density. For example,
        // 1080 px at density 3 gives 360 dp, which yields a background bitmap 1080 px wide and 300
        // px high.
        float displayWidth = displayMetrics.widthPixels/density;

        //title text
        try {
            String text = jsonObject.getString("nt");
            if (text != null && text != "") {
                notificationView.setTextViewText(R.id.titleText, text);
                notificationView.setViewVisibility(R.id.titleText, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //title text color
        try {
            String text = jsonObject.getString("notifTtlClr");
            // Only a seven-character "#RRGGBB" string is applied; a form with an alpha channel,
            // such as "#AARRGGBB", is ignored and the layout's colour is kept.
            if (text != null && text != "" && text.length() == 7 && String.valueOf(text.charAt(0)).equalsIgnoreCase("#")) {
                notificationView.setTextColor(R.id.titleText, Color.parseColor(text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //title text size
        try {
            int text = jsonObject.getInt("notifTtlSize");
            if (text > 0) {
                // Sizes are given in dp through COMPLEX_UNIT_DIP; zero or negative sizes keep the
                // layout's size.
                notificationView.setTextViewTextSize(R.id.titleText, TypedValue.COMPLEX_UNIT_DIP, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //message text
        try {
            String text = jsonObject.getString("nm");
            if (text != null && text != "") {
                notificationView.setTextViewText(R.id.descriptionText, text);
                notificationView.setViewVisibility(R.id.descriptionText, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //message text color
        try {
            String text = jsonObject.getString("notifMsgClr");
            if (text != null && text != "" && text.length() == 7 && String.valueOf(text.charAt(0)).equalsIgnoreCase("#")) {
                notificationView.setTextColor(R.id.descriptionText, Color.parseColor(text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //message text size
        try {
            int text = jsonObject.getInt("notifMsgSize");
            if (text > 0) {
                notificationView.setTextViewTextSize(R.id.descriptionText, TypedValue.COMPLEX_UNIT_DIP, text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //image width height
        try {
            // Both dimensions are given in dp and scaled by density; for example, 40 by 40 at
            // density 2.5 gives a 100 by 100 px image. A non-positive dimension falls back to a 50
            // dp square, and missing keys put the unscaled icon in place.
            int width = jsonObject.getInt("notifWidth");
            int height = jsonObject.getInt("notifHeight");
            if (width > 0 && height > 0) {
                notificationView.setImageViewBitmap(R.id.image, Bitmap.createScaledBitmap(largeIcon, (int) (width * density), (int) (height * density), false));
            } else {
                int imageSize = (int) (50 * density);
                notificationView.setImageViewBitmap(R.id.image, Bitmap.createScaledBitmap(largeIcon, imageSize, imageSize, false));
            }
        } catch (Exception e) {
            notificationView.setImageViewBitmap(R.id.image, largeIcon);
            e.printStackTrace();
        }

        //background image
        try {
            // All three colour keys must be present, or getString throws and no background is set.
            // A non-empty start and end pair draws a top-to-bottom gradient. Otherwise a non-empty
            // notifBgdClr gives a solid fill, and failing both the fill is ca_blue.
            String text = jsonObject.getString("notifBgdClr");
            String startColor = jsonObject.getString("startColor");
            String endColor = jsonObject.getString("endColor");

            // Both entries are overwritten before the gradient is drawn, so these initial values
            // never reach the bitmap.
            int[] colors = new int[]{0xFFF9385C, 0xFFF43127};
            if (startColor != null && !startColor.equalsIgnoreCase("") && endColor != null && !endColor.equalsIgnoreCase("")) {
                colors[0] = Color.parseColor(startColor);
                colors[1] = Color.parseColor(endColor);
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

                Bitmap bmap = Bitmap.createBitmap((int) (displayWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bmap);
                gd.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gd.draw(canvas);
                notificationView.setImageViewBitmap(R.id.bg_image, bmap);
            } else if (text != null && !text.equalsIgnoreCase("")) {
                Bitmap bmap = Bitmap.createBitmap((int) (displayWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                bmap.eraseColor(Color.parseColor(text));
                notificationView.setImageViewBitmap(R.id.bg_image, bmap);
            } else {
                Bitmap bmap = Bitmap.createBitmap((int) (displayWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                bmap.eraseColor(ContextCompat.getColor(context,R.color.ca_blue));
                notificationView.setImageViewBitmap(R.id.bg_image, bmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notificationView;
    }


    /**
     * Builds the game-result layout: theme2 for spellathon and theme1 for every other game. "nm"
     * is read with getString, so when it is absent the title is still set but the logo and
     * right-image steps are skipped.
     */
    public static RemoteViews showStylizedNotificationGame(Context context, JSONObject jsonObject, final Bitmap largeIcon) {
        // Create a Remoteview
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_game_theme1);
        //title text
        try {
            if("spellathon".equalsIgnoreCase(jsonObject.optString("gameType"))) {
                notificationView = new RemoteViews(context.getPackageName(), R.layout.custom_notification_game_theme2);
            }
            String text = jsonObject.optString("nt");
            if (text != null && text != "") {
                notificationView.setTextViewText(R.id.titleText, text);
                notificationView.setViewVisibility(R.id.titleText, View.VISIBLE);
            }
            text = jsonObject.getString("nm");
            if (text != null && text != "") {
                notificationView.setTextViewText(R.id.descriptionText, text);
                notificationView.setViewVisibility(R.id.descriptionText, View.VISIBLE);
            }
            // The logo container is shown only from Nougat on and hidden on older versions.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationView.setViewVisibility(R.id.logoContainer, View.VISIBLE);
            } else {
                notificationView.setViewVisibility(R.id.logoContainer, View.GONE);
            }
            try {
                notificationView.setImageViewBitmap(R.id.imageRight, largeIcon);
                notificationView.setViewVisibility(R.id.rightImageContianer, View.VISIBLE);
            }catch (Exception ignored) { ignored.printStackTrace(); }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return notificationView;
    }

    /**
     * Posts the user's text to support as a "regular" message. The three built-in content
     * categories and the two word-of-the-day variants are all sent with ct "regular", and other
     * categories keep their own key. It then logs an analytics event with the sender's details and
     * the first ten characters of the text.
     */
    public void sendMessageToServer(final String message, String cat) {

        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();

        parameters.add(new CAServerParameter("msgtype", "regular"));

        parameters.add(new CAServerParameter("message", message));

        if ("thematic".equalsIgnoreCase(cat) || "question_choose_4".equalsIgnoreCase(cat) || "wod".equalsIgnoreCase(cat) || "wod_example".equalsIgnoreCase(cat)) {
            cat = "regular";
        }
        parameters.add(new CAServerParameter("ct", cat));

        parameters.add(new CAServerParameter("user_helloCode", Preferences.get(getActivity(), "USER_HELLO_CODE", "NA")));

        serverUtilities.sendMessageToSupport(parameters);

        String userName;
        String userEmail;
        userName = Preferences.get(getActivity(), "USER_FIRSTNAME", "Unknown");
        userEmail = Preferences.get(getActivity(), "USER_EMAIL", "Unknown");
        // Example: "Hello there friend" is logged as "Hello ther", and a text shorter than ten
        // characters is logged whole.
        String messageLimited = message.substring(0, Math.min(message.length(), 10));
        CAAnalyticsUtility.sendEvent("Example Support", "Chat Message Sent",
                "mail=" + userEmail + "&name=" + userName
                        + "&user-lang=" + Defaults.getInstance(getActivity()).fromLanguage
                        + "&message=" + messageLimited);
    }

    /**
     * JSON entry for regular text pushes. "msg" is required, since a missing key throws and the
     * push is dropped; "task" is optional. The notification decision comes from the source before
     * the work is handed to the synchronized overload.
     */
    public static void processRegularMessage(Context context, String userId, JSONObject jsonObject, long timestamp,
                                             String title, String message, String icon, boolean openMessage, String cat, String categoryType, String source) {
        CALogUtility.d("HUmaraBajaj", source+" provess YOoo  The JSONObbj is "+jsonObject+" img: "+ icon);
        try {
            String msg = jsonObject.getString("msg");
            String taskMsg = "";
            if (jsonObject.has("task"))
                taskMsg = jsonObject.getString("task");
            boolean shouldShowNotification = CAUtility.shouldShowNotification(source,context);
            CALogUtility.d("HUmaraBajaj", "showCont the; " + shouldShowNotification);
            processRegularMessage(context, userId, msg, taskMsg, timestamp, shouldShowNotification,
                    title, message, icon, openMessage, cat,jsonObject, categoryType);
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Builds a regular chat message, applies the payload's category fields and passes it to
     * processMessage. A non-empty advancedMessage replaces gcmMessage as the message text, while
     * an empty one keeps the original.
     */
    public static synchronized void processRegularMessage(Context inContext, String userId, String gcmMessage, String dContent,
                                                    long timeSent, boolean notify, String title, String message, String icon, boolean open_message, String category, JSONObject jsonObject, String categoryType) {
        CALogUtility.d("HUmaraBajaj", "The PsuhMsagge si"+jsonObject+" im: "+ icon+" ; id is "+userId);
        String msg = gcmMessage;
        if (jsonObject != null) {
            if (jsonObject.has("advancedMessage")) {
                try {
                    String advancedMsg;
                    if (jsonObject.getString("advancedMessage").equals(null) || jsonObject.getString("advancedMessage").equals(""))
                        advancedMsg = gcmMessage;
                    else
                        advancedMsg = jsonObject.getString("advancedMessage");
                    msg = advancedMsg;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        CAChatMessage chatMessage = null;
        // Both constructor calls pass the caller's open_message flag and category; they differ
        // only in whether a chat window is currently open.
        if(getChatWindow() == null) {
            chatMessage = new CAChatMessage(msg, dContent, false, timeSent, false, open_message, category, categoryType);
        } else {
            chatMessage = new CAChatMessage(msg, dContent, false, timeSent, true, open_message, category, categoryType);
        }
        if(jsonObject != null) {
            // Article fields default to empty strings when absent, and they are only set when a
            // payload exists.
            chatMessage.articleId = jsonObject.optString("articleId", "");
            chatMessage.articleButtonText = jsonObject.optString("artBtnToDis", "");
            String cType = jsonObject.optString("ct","regular");
            String cName = jsonObject.optString("cn",inContext.getString(R.string.english_teacher));

            String serverLink = jsonObject.optString("serverLink","");
            String senderImage = jsonObject.optString("senderImage","");

            if(!CAUtility.isValidString(cType)) {
                cType = "regular";
                cName = inContext.getString(R.string.english_teacher);
            }


            int size = jsonObject.optInt("size",0);
            // Naming follows the same mapping as the other parsers: the word-of-the-day variants
            // are folded into question_choose_4, and only unknown types use the payload's "cn"
            // name.
            if("regular".equalsIgnoreCase(cType)){
                chatMessage.setCategoryName(inContext.getString(R.string.english_teacher));
            } else if ("thematic".equalsIgnoreCase(cType)){
                chatMessage.setCategoryName("Tip of the day");
            }else if("wod_example".equalsIgnoreCase(cType) || "wod".equalsIgnoreCase(cType) || "question_choose_4".equalsIgnoreCase(cType)){
                cType = "question_choose_4";
                chatMessage.setCategoryName("Word of the day");
            }else {
                chatMessage.setCategoryName(cName);
            }
            chatMessage.setMsgCategory(cType);

            if(CAUtility.isValidString(serverLink)){
                chatMessage.setMediaServerLink(serverLink);
                chatMessage.setMediaSize(size);
            }

            if(CAUtility.isValidString(senderImage)){
                chatMessage.setSenderImage(senderImage);
            }
        }
        CALogUtility.d("HUmaraBajaj", "2001: "+chatMessage);
        processMessage(inContext, userId, chatMessage, notify, title, message, icon, jsonObject);
    }

    /**
     * Parses a video quiz push in which "t", "q", "o", "c" and "m" are required. Each entry of "m"
     * is a plain string rather than a JSON object, and each produces one processed message sharing
     * the same question and options. Unlike the other parsers, the category type and name are
     * applied as sent, without remapping and without a reply status.
     */
    public static void processYoutubeQuizMessage(Context context, String userId, JSONObject jsonObject, long timestamp, String source)
    {
        CAChatMessage chatMessage = null;
        try {

            String messageType = jsonObject.getString("t");

            String message = "";
            if (jsonObject.has("msg"))
                message = jsonObject.getString("msg");

            String task = "";
            if (jsonObject.has("task"))
                task = jsonObject.getString("task");

            String question = jsonObject.getString("q");

            JSONArray optionsJson = jsonObject.getJSONArray("o");
            String[] options = new String[optionsJson.length()];
            for (int j = 0; j < optionsJson.length(); j++)
            {
                options[j] = optionsJson.getString(j);
            }

            int correctAnswer = jsonObject.getInt("c");
            // The same bound applies as for the question path; an out-of-range answer index drops
            // the whole push before any entry is processed.
            if (correctAnswer < 0 || correctAnswer >= optionsJson.length())
                return;

            String title = null;
            if (jsonObject.has("nt"))
                title = jsonObject.getString("nt");

            String notificationMessage = null;
            if (jsonObject.has("nm"))
                notificationMessage = jsonObject.getString("nm");

            String icon = null;
            if (jsonObject.has("ni"))
                icon = jsonObject.getString("ni");

            String cName = jsonObject.optString("cn",context.getString(R.string.english_teacher));
            String cType = jsonObject.optString("ct","regular");

            String senderImage = jsonObject.optString("senderImage","");

            JSONArray messagesJson = jsonObject.getJSONArray("m");

            for (int i = 0; i < messagesJson.length(); i++)
            {
                String message1 = messagesJson.getString(i);

                if(message != null) {
                    message = message.trim();
                }
                if(getChatWindow() == null) {
                    chatMessage = new CAChatMessage(message, task, messageType, message1, 0, question, options,correctAnswer, false, timestamp, false);
                    chatMessage.setMsgCategory(cType);
                } else {
                    chatMessage = new CAChatMessage(message, task, messageType, message1, 0, question, options,correctAnswer, false, timestamp, true);
                    chatMessage.setMsgCategory(cType);
                }
                if(CAUtility.isValidString(cName)){
                    chatMessage.setCategoryName(cName);
                }

                if(CAUtility.isValidString(senderImage)){
                    chatMessage.setSenderImage(senderImage);
                }
                CAChatGeneral.processMessage(context, userId, chatMessage, CAUtility.shouldShowNotification(source,context), title, notificationMessage, icon, jsonObject);
            }
        }
        catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Handles pushes that arrive as a Bundle rather than a JSON payload. It shows the message live
     * when the open chat's category matches, and otherwise stores it and notifies only when it is
     * new. The notification title comes from the "title" extra, and the text from "content" when
     * present or else from the message itself.
     */
    public static synchronized void processMixPanelMessage(Context context, Bundle extras, String userId, String message, String dContent, long timeSent, boolean notify, JSONObject jsonObject) {
        CAChatMessage chatMessage = null;
        if(getChatWindow() == null) {
            chatMessage = new CAChatMessage(message, dContent,false, timeSent, false, false, "");
        } else {
            chatMessage = new CAChatMessage(message, dContent,false, timeSent, true, false, "");
        }
        chatMessage.setMessageId(userId);
        // On the live path the method returns right after display, so nothing is stored through
        // saveChatMessage and no notification is raised.
        if(getChatWindow() != null && getChatFragment() != null && getChatFragment().messageList != null && getChatFragment().category.equalsIgnoreCase(chatMessage.messageCategory)) {
            chatMessage.setReadStatus(true);
            addMessageToView(chatMessage);
            return;
        }
        boolean isNewMessage = saveChatMessage(context, chatMessage);
        if (notify && isNewMessage) {
            String title = extras.getString("title");
            String notite;
            if(extras.containsKey("content")) {
                notite = extras.getString("content");
            } else {
                notite = message;
            }
            showChatNotification(context, chatMessage, title, notite, jsonObject);
        }
    }

    /**
     * Requires an open chat window and a live fragment with a list, which the callers check first.
     * A message id that already exists in storage replaces its row in the list, and any other id
     * is appended. The send sound plays in both cases.
     */
    public static void addMessageToView(final CAChatMessage chatMessage) {
        getChatWindow().playQuestionSendSound();
        String userId = Preferences.get(CAApplication.getApplication(), "USER_EMAIL", "unknown");
        if(HelplineData.isIdExists(chatMessage.getMessageId(), userId)) {
            getChatFragment().messageList.updateMessage(chatMessage);
        } else {
            getChatFragment().messageList.add(chatMessage);
        }

        if(getChatFragment().category.equalsIgnoreCase(chatMessage.messageCategory)) {
            // The list refresh is posted to the list view, so it runs on the main thread even when
            // a push arrives on a worker thread.
            if(getChatFragment() != null && getChatFragment().messageListView != null)
            getChatFragment().messageListView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((CAChatGeneralAdapter) getChatFragment().messageListView.getAdapter()).notifyDataSetChanged();
                        getChatFragment().messageListView.setSelection(getChatFragment().messageListView.getAdapter().getCount() - 1);
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fills the nine placeholders from stored profile and progress data. A placeholder whose value
     * is unknown stays in the text: names of "NA", an empty language, or a rank of -1. Empty or
     * null text is returned unchanged.
     */
    public static String replaceVariableWithString(Context context, String text) {
        if(TextUtils.isEmpty(text)) {
            return text;
        }

        Defaults defaults = Defaults.getInstance(context);
        String firstname = Preferences.get(context, "USER_FIRSTNAME", "NA");
        String city = Preferences.get(context, "LOCATION_CITY", "NA");
        String country = Preferences.get(context, "LOCATION_COUNTRY", "NA");
        String language = defaults.fromLanguage;

        int rank = Preferences.get(context, "userRank", -1);
        int cityRank = Preferences.get(context, "userCityRank", -1);
        int currentDay = Preferences.get(context, "USER_CURRENTDAY", 1);
        int totalLesson = Lesson.getNumberOfLessons(defaults.courseId, 0);

        // The level cannot exceed the course's lesson count; for example, day 40 in a 30-lesson
        // course is shown as 30.
        if(currentDay > totalLesson) {
            currentDay = totalLesson;
        }

        JSONArray myFriendListOfLanguage = FriendsFollowers.getMyFriendList(language);
        // The friend count is the list length minus one. For example, 5 entries give 4, while an
        // empty list gives -1, which leaves "<number_friends>" unreplaced.
        int friendsCount = myFriendListOfLanguage.length() - 1;

        if(text.contains("<name>")) {
            if(!firstname.equals("NA")) {
                text = text.replaceAll("<name>", firstname);
            }
        }

        if(text.contains("<city>")) {
            if(!city.equals("NA")) {
                text = text.replaceAll("<city>", city);
            }
        }

        if(text.contains("<country>")) {
            if(!country.equals("NA")) {
                text = text.replaceAll("<country>", country);
            }
        }

        if(text.contains("<language>")) {
            if(!language.equals("")) {
                text = text.replaceAll("<language>", language);
            }
        }

        if(text.contains("<global_rank>")) {
            if(rank !=  -1) {
                text = text.replaceAll("<global_rank>", rank+"");
            }
        }

        if(text.contains("<city_rank>")) {
            if(cityRank != -1) {
                text = text.replaceAll("<city_rank>", cityRank+"");
            }
        }

        if(text.contains("<current_level>")) {
            if(currentDay !=  -1) {
                text = text.replaceAll("<current_level>", currentDay+"");
            }
        }

        if(text.contains("<number_friends>")) {
            if(friendsCount != -1) {
                text = text.replaceAll("<number_friends>", friendsCount+"");
            }
        }

        if(text.contains("<current_level_link>")) {
            if(currentDay != -1) {
                // The link token pairs a lesson path ending in "0-" plus the day with the label
                // "Lesson " plus the day; for example, day 12 gives the path segment 0-12 and the
                // label Lesson 12.
                String currentLessonDeeplink = "0-" + currentDay;
                String currentDayValLink = "{URL:android://com.SyleNex.japanese.english/lesson/" + currentLessonDeeplink
                        + "/lessonName;LINK:Lesson " + currentDay + "}";
                CALogUtility.d("teacherNumdges","  currentDayValLink is "+currentDayValLink);
                text = text.replaceAll("<current_level_link>", currentDayValLink);
            }
        }

        return text;
    }

    /**
     * Rewrites "msg", "nt" and "nm" in place and returns the same object. Keys that were absent
     * stay absent, because a null value is never written back.
     */
    public static JSONObject replaceVariablesFromPushMessage(Context context, JSONObject jsonObject) {
        try {
            String message = null;
            if (jsonObject.has("msg")) {
                message = jsonObject.getString("msg");
            }

            String title = null;
            if (jsonObject.has("nt"))
                title = jsonObject.getString("nt");

            String notificationMessage = null;
            if (jsonObject.has("nm"))
                notificationMessage = jsonObject.getString("nm");

            message = replaceVariableWithString(context, message);
            title = replaceVariableWithString(context, title);
            notificationMessage = replaceVariableWithString(context, notificationMessage);

            if(message != null) {
                jsonObject.put("msg", message);
            }

            if(title != null) {
                jsonObject.put("nt", title);
            }

            if(notificationMessage != null) {
                jsonObject.put("nm", notificationMessage);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Builds one child notification in a bundle. The title is the category name plus the count,
     * for example "Idioms (3 messages)", and the time shown is the row's "time" value. That value
     * must be a numeric string, or Long.valueOf throws. channelID serves only as the group key,
     * while the channel itself is always the shared other channel.
     */
    public static Notification buildNotification(Context context, JSONObject jsonMessage, String channelID, Bitmap mainBitmap, PendingIntent contentIntent, int notifSize, int isSoundDisable) {
        Uri notificationSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CAFirebaseMessagingService.OTHER_CHANNEL)
                .setContentTitle(jsonMessage.optString("category_name") + " (" + notifSize + " messages)")
                .setContentText(jsonMessage.optString("message"))
                .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(mainBitmap)
                .setContentIntent(contentIntent)
                .setWhen(Long.valueOf(jsonMessage.optString("time")))
                .setLights(Color.GREEN, 1000, 1000)
                .setShowWhen(true)
                .setGroup(channelID)
                .setAutoCancel(true);
        // The static flag, not the parameter, decides whether the sound plays
        if(CAChatGeneral.isSoundDisable == 0) {
            notification.setSound(notificationSound);
        }
        return notification.build();
    }

    /**
     * Builds the group summary that joins the children under the same group key. Its tap opens
     * ChooseHelplineType, using request code 525 to match the summary's notification id.
     */
    public static Notification buildSummary(Context context, JSONObject jsonMessage, String channelID, int notifSize) {
        Intent resultIntent = new Intent(context,ChooseHelplineType.class);
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addParentStack(CAChatWithSupport.class)
                .addNextIntent(resultIntent)
                .getPendingIntent(525, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CAFirebaseMessagingService.OTHER_CHANNEL)
                .setContentTitle(jsonMessage.optString("category_name"))
                .setContentText(jsonMessage.optString("message"))
                .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setShowWhen(true)
                .setContentIntent(contentIntent)
                .setWhen(Long.valueOf(jsonMessage.optString("time")))
                .setGroup(channelID)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .build();
    }

    /**
     * Posts one category's bundled notification under the given index and reposts the summary
     * under 525 after it. The "time" and "id" fields must be numeric; when called from the loop in
     * showChatNotification, a parse failure ends that loop and skips the remaining categories.
     */
    public static void sendBundledNotification(Context context, JSONObject jsonMessage, int index, Bitmap mainBitmap, int summaryCount) {
        Intent resultIntent = new Intent(context, CAChatWithSupportLauncher.class);
        String category = jsonMessage.optString("message_category");
        String userId = Preferences.get(context, "USER_EMAIL", "unknown");
        HelplineCategory helplineCategory = new HelplineCategory();
        helplineCategory.categoryTitle = jsonMessage.optString("category_name");
        helplineCategory.categoryName = jsonMessage.optString("message_category");
        resultIntent.putExtra("category", helplineCategory);
        resultIntent.putExtra("Email", UserEarning.getUserId(context));
        resultIntent.putExtra("TimeStamp", Long.parseLong(jsonMessage.optString("time")));
        resultIntent.putExtra("Id", Long.parseLong(jsonMessage.optString("id")));
        resultIntent.putExtra("EXTRA_SOURCE", SupportReplyReceiver.class.getSimpleName());
        resultIntent.putExtra("notificationType", jsonMessage.optString("type"));

        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addParentStack(CAChatWithSupport.class)
                .addNextIntent(resultIntent)
                .getPendingIntent(index, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The sender image of the stored category, when one can be resolved, replaces the passed
        // bitmap, and the app icon is used only when neither exists.
        HelplineCategory helplineCategory1 = HelplineCategory.getCategory(category, userId);
        Bitmap bitmap = null;
        if(helplineCategory1 != null) {
            bitmap = setSenderImage(context, category, helplineCategory1.senderImage);
        }
        if(bitmap != null) {
            mainBitmap = bitmap;
        }
        if(mainBitmap == null) {
            mainBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }

        // The last argument is the category's mute flag, or the shared static when the category is
        // unknown.
        Notification notification = buildNotification(context, jsonMessage, "CAChat", mainBitmap, contentIntent, summaryCount, helplineCategory1 != null ? helplineCategory1.isMute : isSoundDisable);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelIdentity = CAFirebaseMessagingService.OTHER_CHANNEL;
            notificationManager.createNotificationChannel(CAUtility.notificationChannel(channelIdentity, channelIdentity, channelIdentity));
        }
        // Children use ids 1 to n, so reposting the summary under 525 afterwards never replaces a
        // child.
        notificationManager.notify(index, notification);

        notificationManager.notify(525, buildSummary(context, jsonMessage, "CAChat", summaryCount));
    }

    /**
     * Resolves a 48 dp sender bitmap. A value containing "avatar_" is cut down to a drawable
     * resource name; for example, a path ending "avatar_12.png" becomes avatar_12, and an unknown
     * name returns null. Any other value is treated as a file path whose file name names a cached
     * copy in the private "Friend Images" folder. That copy is downloaded when absent, online and
     * the value is valid.
     */
    public static Bitmap setSenderImage(Context context, String code, String avatar) {
        int px = (int) (CAUtility.getDensity(context) * 48);

        String senderImageFileName = code+".jpeg";

        if(CAUtility.isValidString(avatar)) {
            if(avatar.contains("avatar_")) {
                int startIndex, endIndex;
                startIndex = avatar.indexOf("avatar_");
                endIndex = avatar.indexOf(".png");
                // The extension search tries .png, then .jpeg, then .jpg, then .webp. An extension
                // found before the marker, or none at all, keeps everything from "avatar_" to the
                // end.
                if(endIndex == -1) {
                    endIndex = avatar.indexOf(".jpeg");
                    if(endIndex == -1) {
                        endIndex = avatar.indexOf(".jpg");
                        if(endIndex == -1) {
                            endIndex = avatar.indexOf(".webp");
                        }
                    }
                }

                if(startIndex != -1) {
                    if(endIndex != -1 && endIndex > startIndex) {
                        avatar = avatar.substring(startIndex, endIndex);
                    } else {
                        avatar = avatar.substring(startIndex);
                    }
                }
                int resId = context.getResources().getIdentifier(avatar, "drawable", context.getPackageName());
                if(resId == 0) {
                    return null;
                }

                return CAUtility.getBitmap(context.getResources(), resId, px, px);

            } else {
                File file = new File(avatar);
                senderImageFileName = file.getName();
            }
        }

        // With an empty avatar the cache name stays the category code plus ".jpeg", and no
        // download is attempted, so only a file already cached under that name is used.
        String mainDirectory = context.getFilesDir() + "/Friend Images/";

        File senderImage = new File(mainDirectory + senderImageFileName);

        if(!senderImage.exists() && CAUtility.isConnectedToInternet(context) && CAUtility.isValidString(avatar)) {
            CAUtility.downloadImageFromServer(avatar, mainDirectory + senderImageFileName);
        }

        Bitmap bitmap = null;
        // Existence is checked again after the download attempt, so the bitmap is read only when a
        // cached file is actually present; otherwise null is returned.
        if(senderImage.exists()) {
            try {
                bitmap = CAUtility.getBitmap(mainDirectory + senderImageFileName, px, px);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Re-arms the thematic notification alarm and resets the homework nudge; a null context is
     * ignored. The clipboard service check runs only when meaning-search-anywhere is enabled.
     */
    public static void startAlarmServices(Context context) {
        if(context == null) {
            return;
        }
        CAApplication.setThematicNotificationAlarm(context);
        HomeWorkNudgeService homeWorkNudgeService = new HomeWorkNudgeService(context);
        homeWorkNudgeService.resetNudge();
        try {
            if (Preferences.get(context, "IS_MEANING_SEARCH_ANYWHERE_ENABLE", false)) {
                CAUtility.isServiceRunning(context, ClipBoardService.class);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the highlight on every row view currently attached to the list.
     */
    @Override
    public void resetCopiedText() {
        for(int index = 0;index < messageListView.getChildCount();index++) {
            messageListView.getChildAt(index).setBackgroundResource(R.color.transparent);
        }
    }
}
