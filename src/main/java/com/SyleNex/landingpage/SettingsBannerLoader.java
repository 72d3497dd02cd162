/*
 * Loads a settings banner image and hands it to the UI. It tries the copy under the app's files
 * directory first and asks the server only when that yields null. The result is stored on the
 * activity through setAvatarBitmap, and SettingsBannerApplier, posted to the UI thread afterwards,
 * reads it back from there.
 */
package com.SyleNex.landingpage;

import com.SyleNex.common.CAUtility;

import org.json.JSONObject;

public class SettingsBannerLoader implements Runnable {
    public final String searchTerm;
    public final JSONObject settings;
    public final String bannerPath;
    public final String bannerUrl;
    public final String imageFileName;
    public final NewMainActivity activity;
    public final String serverBaseUrl;
    public final String matchText;

    public SettingsBannerLoader(NewMainActivity activity, String imageFileName, String serverBaseUrl, String searchTerm, String matchText, JSONObject settings, String bannerPath, String bannerUrl) {
        this.activity = activity;
        this.imageFileName = imageFileName;
        this.serverBaseUrl = serverBaseUrl;
        this.searchTerm = searchTerm;
        this.matchText = matchText;
        this.settings = settings;
        this.bannerPath = bannerPath;
        this.bannerUrl = bannerUrl;
    }

    @Override
    public void run() {
        // For imageFileName "banner.png" this is <filesDir>/Settings Banner/images/banner.png. The
        // same path is passed to the server download.
        String filePath = activity.getFilesDir() + "/Settings Banner/images/" + imageFileName;
        NewMainActivity.setAvatarBitmap(activity, CAUtility.downloadIconFromFiles(filePath, NewMainActivity.getTouchStartY(activity), NewMainActivity.isB2bContentDownloadServiceStarted(activity)));
        if (NewMainActivity.getAvatarBitmap(activity) == null) {
            // serverBaseUrl is joined with no separator, so it must end with its own slash.
            String url = serverBaseUrl + "images/" + imageFileName;
            NewMainActivity.setAvatarBitmap(activity, CAUtility.downloadIconFromServer(url, filePath, NewMainActivity.getTouchStartY(activity), NewMainActivity.isB2bContentDownloadServiceStarted(activity)));
        }
        // This is posted even when both attempts returned null, and the applier then takes its
        // fallback branch.
        activity.runOnUiThread(new SettingsBannerApplier(this));
    }
}
