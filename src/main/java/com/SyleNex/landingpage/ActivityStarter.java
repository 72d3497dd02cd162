/*
 * Carries one navigation request: an activity, a target class and extras that may be null. Running
 * it from any thread hands an ActivityLaunchRunnable to the activity's UI thread, where the launch
 * happens.
 */
package com.SyleNex.landingpage;

import android.os.Bundle;

public class ActivityStarter implements Runnable {
    public final NewMainActivity activity;
    public final Class targetClass;
    public final Bundle extras;

    public ActivityStarter(NewMainActivity activity, Class targetClass, Bundle extras) {
        this.activity = activity;
        this.targetClass = targetClass;
        this.extras = extras;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ActivityLaunchRunnable(this));
    }
}
