package com.SyleNex.common;

import com.SyleNex.chat.support.PullNotificationService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.Context;
import android.app.PendingIntent;
import android.app.AlarmManager;
import android.app.Application;

/**
 * The app's Application: keeps itself so that code without a Context can reach the app.
 */
public class CAApplication extends Application {

    private static CAApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    /**
     * Returns the running application.
     */
    public static CAApplication getApplication() {
        return application;
    }

    /**
     * Sets the daily alarm that pulls the tip of the day (thematic broadcasts) from the server.
     * The alarm reaches PullNotificationService through ThematicAlarmReceiver, which enqueues the
     * pull as work: the job service can't be started as a plain service.
     */
    public static void setThematicNotificationAlarm(Context context) {
        Intent intent = new Intent(context, ThematicAlarmReceiver.class).putExtra("type", "thematic");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Receives the daily alarm and asks the server for the broadcasts of its type.
     */
    public static class ThematicAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PullNotificationService.getNotificationFromServer(context, intent.getStringExtra("type"));
        }
    }
}
