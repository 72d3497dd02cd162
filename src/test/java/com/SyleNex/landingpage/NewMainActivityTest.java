/*
 * Starts the home screen the way a real launch does: LauncherActivity is built with a launcher
 * intent, and its forwarded intent is used to build NewMainActivity. The tests then check how the
 * home screen starts other screens and which enter animations it uses. They also check how
 * SettingsBannerLoader picks the logo image and the help panel's visibility. The loader's run
 * method is called directly, so its effects can be asserted right after it returns.
 */
package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.rateapp.RateApp;
import com.helloenglish.b2b.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

public class NewMainActivityTest extends CATestCase {

    /**
     * The launcher must finish itself and start home with exactly NEW_TASK and CLEAR_TASK, which
     * replaces the task. The returned home is built from that forwarded intent.
     */
    private NewMainActivity startHome() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertTrue(launcher.isFinishing());
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        return Robolectric.buildActivity(NewMainActivity.class, home).setup().get();
    }

    @Test
    public void launcherOpensTheHomeScreen() {
        NewMainActivity home = startHome();
        // With no organization banner settings, the default logo shows and the search panel stays
        // gone.
        assertTrue(home.findViewById(R.id.logo).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.searchPanel).getVisibility());
    }

    @Test
    public void rateButtonOpensRateAppAsAPopupAndOtherScreensSlideIn() throws Exception {
        NewMainActivity home = startHome();
        home.findViewById(R.id.rateApp).performClick();
        ShadowActivity shadow = shadowOf(home);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(RateApp.class.getName(), rate.getComponent().getClassName());
        // RateApp opens with CLEAR_TOP and the popup enter animation. Other screens use the
        // right_in slide, as the second half checks.
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(R.anim.unlimited_practice_popup_in, shadow.getPendingTransitionEnterAnimationResourceId());

        Bundle extras = new Bundle();
        extras.putString("origin", "home");
        // ActivityStarter runs on another thread and is joined, but the start appears only after
        // the main looper idles, so the start itself happens on the main thread.
        Thread thread = new Thread(new ActivityStarter(home, LauncherActivity.class, extras));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadow.getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("home", other.getStringExtra("origin"));
        assertTrue((other.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(R.anim.right_in, shadow.getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void organizationBannerIsDownloadedAndShownWithTheHelpPanel() throws Exception {
        // The organization id in the settings matches ORGANIZATION_ID and there is banner text.
        // The image is therefore downloaded into the app's files, the logo stops being the rocket
        // and the search panel shows.
        Preferences.put(context, "ORGANIZATION_SETTINGS", new JSONObject().put("organizationId", "" + ORGANIZATION_ID)
                .put("CustomSettingsBannerImage", "banner.png").put("CustomSettingsBannerText", "Call us").toString());
        NewMainActivity home = startHome();
        ImageView logo = NewMainActivity.getLogoView(home);
        assertTrue(idleUntil(() -> home.findViewById(R.id.searchPanel).getVisibility() == View.VISIBLE));
        assertTrue(shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.rocket_new);
        assertTrue(new File(home.getFilesDir(), "Settings Banner/images/banner.png").isFile());
    }

    @Test
    public void bannerRules() throws Exception {
        NewMainActivity home = startHome();
        ImageView logo = NewMainActivity.getLogoView(home);
        View panel = NewMainActivity.getSearchPanel(home);
        // The banner images are fetched from the stub server under this path, with the space in
        // the folder name URL-encoded as %20.
        String base = server.getHost() + "language-practice/English-App/Settings%20Banner/";
        String org = "" + ORGANIZATION_ID;

        // A local image is taken without the server; no banner setting keeps the panel hidden.
        File local = new File(home.getFilesDir(), "Settings Banner/images/local.png");
        local.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(local)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The base URL points at no server that the test serves, so the 40-pixel-wide image can
        // only come from the stored file. The empty settings object has no banner text, so the
        // panel stays hidden.
        new SettingsBannerLoader(home, "local.png", "http://127.0.0.1:1/", org, org, new JSONObject(), "", "").run();
        assertEquals(40, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, panel.getVisibility());

        // Another organization's settings show the rocket.
        panel.setVisibility(View.VISIBLE);
        // The settings belong to organization "8", not the user's own, so the logo falls back to
        // the rocket and the panel hides, even though banner text is present.
        new SettingsBannerLoader(home, "local.png", base, org, "8", new JSONObject().put("CustomSettingsBannerText", "Hi"), "", "").run();
        assertEquals(R.drawable.rocket_new, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, panel.getVisibility());

        // An image that is neither stored nor on the server shows the rocket.
        logo.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        panel.setVisibility(View.VISIBLE);
        new SettingsBannerLoader(home, "missing.png", base, org, org, new JSONObject().put("CustomSettingsBannerText", "Hi"), "", "").run();
        assertNotNull(logo.getDrawable());
        assertEquals(R.drawable.rocket_new, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(new File(home.getFilesDir(), "Settings Banner/images/missing.png").exists());
    }
}
