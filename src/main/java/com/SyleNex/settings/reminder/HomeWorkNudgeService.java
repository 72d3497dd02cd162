/*
 * Cancels the homework nudge alarm through resetNudge, which finds the alarm's PendingIntent and
 * removes it from AlarmManager. resetNudge needs an instance made with the Context constructor,
 * because the no-argument constructor leaves context unset.
 */
package com.SyleNex.settings.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.SyleNex.common.CALogUtility;

/**
 * The homework reminder service, woken by its nudge alarm.
 */
public class HomeWorkNudgeService extends Service {

    private static final String TAG = "HomeWorkNudgeService";

    private Context context;

    public HomeWorkNudgeService() {
    }

    /**
     * This is the constructor to use for resetNudge, which reads context for the PendingIntent
     * lookup and the AlarmManager.
     */
    public HomeWorkNudgeService(Context context) {
        this.context = context;
    }

    /**
     * Cancels the pending homework nudge alarm.
     */
    public void resetNudge() {
        // FLAG_NO_CREATE returns an existing PendingIntent or null and never makes a new one. The
        // lookup only matches when request code 0 and this intent equal the ones the alarm was
        // scheduled with.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, HomeWorkNudgeService.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well as the alarm makes a later FLAG_NO_CREATE
            // lookup return null.
            pendingIntent.cancel();
        }
        CALogUtility.d(TAG, "nudge reset");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
