package com.SyleNex.admobs;

import android.app.Activity;

import com.SyleNex.common.CALogUtility;

/**
 * Stand-in for one rewarded ad of the ads service, which can't be had here: loading never fills,
 * so showing plays nothing and gives no reward.
 */
public class CARewardAdsUtility {

    private static final String TAG = "CARewardAdsUtility";

    private final String adKey;

    public CARewardAdsUtility(Activity activity, String adKey, String adId, String adLimit) {
        this.adKey = adKey;
    }

    public void loadNewRewardedAd(Activity activity, String adId, String adKey, String adLimit) {
        CALogUtility.d(TAG, "loadNewRewardedAd " + adKey + ": no fill");
    }

    public void showRewardedVideo(String key, int limit, int bonus, String adId) {
        CALogUtility.d(TAG, "showRewardedVideo " + key + ": no fill");
    }

    public void playActualAdVideo(String adId) {
        CALogUtility.d(TAG, "playActualAdVideo " + adKey + ": no fill");
    }

    public void sendToBeShownEvent(String id) {
        CALogUtility.d(TAG, "sendToBeShownEvent " + adKey + " " + id);
    }
}
