package com.SyleNex.common;

import com.SyleNex.chat.support.PullNotificationService;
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
     */
    public static void setThematicNotificationAlarm(Context context) {
        Intent intent = new Intent(context, PullNotificationService.class).putExtra("type", "thematic");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
