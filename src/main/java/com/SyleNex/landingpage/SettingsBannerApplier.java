/*
 * Applies the bitmap that SettingsBannerLoader stored, on the UI thread. With a bitmap and a
 * passing checkSearchMatch, it shows the bitmap in the logo view and reveals the search panel if
 * any of five custom banner settings is non-empty. Otherwise it restores the default drawable and
 * hides the panel. Both branches report the outcome to updateImageState.
 */
package com.SyleNex.landingpage;

import android.view.View;

import com.helloenglish.b2b.R;

public class SettingsBannerApplier implements Runnable {
    public final SettingsBannerLoader loader;

    public SettingsBannerApplier(SettingsBannerLoader settingsBannerLoader) {
        this.loader = settingsBannerLoader;
    }

    @Override
    public void run() {
        if (NewMainActivity.getAvatarBitmap(loader.activity) != null && NewMainActivity.checkSearchMatch(loader.activity, loader.searchTerm, loader.matchText)) {
            NewMainActivity.getLogoView(loader.activity).setImageBitmap(NewMainActivity.getAvatarBitmap(loader.activity));
            // optString returns an empty string for a missing key, so absent settings count as
            // empty here.
            if (!loader.settings.optString("CustomSettingsBannerText").equals("") || !loader.settings.optString("CustomSettingsBannerHelpLinkURL").equals("") || !loader.settings.optString("CustomSettingsBannerHelpLinkText").equals("") || !loader.settings.optString("CustomSettingsBannerTextTitle").equals("") || !loader.settings.optString("CustomSettingsBannerHelpCallNumber").equals("")) {
                NewMainActivity.getSearchPanel(loader.activity).setVisibility(View.VISIBLE);
            }
            NewMainActivity.updateImageState(loader.activity, true, NewMainActivity.getLogoView(loader.activity), loader.bannerPath, loader.bannerUrl);
        } else {
            NewMainActivity.getLogoView(loader.activity).setImageResource(R.drawable.rocket_new);
            NewMainActivity.getSearchPanel(loader.activity).setVisibility(View.GONE);
            NewMainActivity.updateImageState(loader.activity, false, NewMainActivity.getLogoView(loader.activity), loader.bannerPath, loader.bannerUrl);
        }
    }
}
