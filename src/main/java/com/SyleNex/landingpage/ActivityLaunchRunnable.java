/*
 * Starts the navigation an ActivityStarter describes. It builds an intent for the starter's target
 * class, adds the extras when present, starts it from the starter's activity, and then picks the
 * transition: the popup animation for RateApp, and a slide for every other target.
 */
package com.SyleNex.landingpage;

import android.content.Intent;

import com.SyleNex.settings.rateapp.RateApp;
import com.helloenglish.b2b.R;

public class ActivityLaunchRunnable implements Runnable {
    public final ActivityStarter starter;

    public ActivityLaunchRunnable(ActivityStarter activityStarter) {
        this.starter = activityStarter;
    }

    @Override
    public void run() {
        Intent intent = new Intent(starter.activity, starter.targetClass);
        // If the target is already in the task, the activities above it are finished rather than a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (starter.extras != null) {
            intent.putExtras(starter.extras);
        }
        starter.activity.startActivity(intent);
        if (starter.targetClass.equals(RateApp.class)) {
            // overridePendingTransition applies to the launch just made, so it has to follow
            // startActivity directly.
            starter.activity.overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
        } else {
            starter.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
