/*
 * Calls RewardAdsSingletonClass's static prepare and show methods on a bare Activity and checks
 * the static ad fields it leaves behind. Time passes through the looper's clock, not real
 * sleeping. One test covers the lesson and translation placements and expects nothing to be
 * started over the caller. The other covers the jumblebee placement for an ad-free user and after
 * the day's watched count reaches the number passed in.
 */
package com.SyleNex.admobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

public class RewardAdsSingletonClassTest extends CATestCase {

    /**
     * idleFor runs every main-looper task that falls due within ms of simulated time. Unlike
     * idleUntil, it does not sleep.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void adsArePreparedAndShownWithoutFillingAndTheCallerGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardAdsSingletonClass.initializeAd(activity, "interstitial_lesson_exit", "lesson", "3");
        // Gives any work posted by initializeAd 1600 ms of looper time before the lesson field is
        // read.
        idle(1600);
        assertNotNull(RewardAdsSingletonClass.lesson);
        RewardAdsSingletonClass.showAD(activity, "interstitial_lesson_exit", 3, 1, "lesson");
        RewardAdsSingletonClass.initializeTranslationAd(activity, "multiplayer_challenge", "multiplayer_challenge", "1");
        RewardAdsSingletonClass.showTranslationAD(activity, "multiplayer_challenge", 1, 0, "multiplayer_challenge");
        idle(1000);
        // getNextStartedActivity returns null when no activity was started from this Activity
        // since the last call.
        assertNull("nothing was shown over the caller", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAdIsPreparedForAdFreeUsersOrOnceTheDaysBonusIsEarned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // jumbleBee is static, so it is cleared first for the ad-free check to start from null.
        RewardAdsSingletonClass.jumbleBee = null;
        Preferences.put(context, "AD_FREE_USER", true);
        RewardAdsSingletonClass.initializeAd(activity, "interstitial_jumblebee_exit", "jumblebee", "2");
        idle(1600);
        assertNull(RewardAdsSingletonClass.jumbleBee);

        Preferences.put(context, "AD_FREE_USER", false);
        RewardAdsSingletonClass.initializeAd(activity, "interstitial_jumblebee_exit", "jumblebee", "2");
        idle(1600);
        assertNotNull(RewardAdsSingletonClass.jumbleBee);
        // The key is the placement name plus the current day in day-month-year form. Storing 2
        // matches the "2" passed to initializeAd on the next line.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
        Preferences.put(context, "ADS_WATCHED_interstitial_jumblebee_exit_" + today, 2);
        RewardAdsSingletonClass.initializeAd(activity, "interstitial_jumblebee_exit", "jumblebee", "2");
        // This is checked with no idle in between, so the field must already be null when
        // initializeAd returns.
        assertNull("the day's bonus is earned: the prepared ad is dropped", RewardAdsSingletonClass.jumbleBee);
        RewardAdsSingletonClass.showAD(activity, "interstitial_jumblebee_exit", 2, 1, "jumblebee");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
