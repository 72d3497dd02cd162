package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.rateapp.RateApp;
import com.helloenglish.b2b.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen: the organization's banner over the course, and the screens it opens.
 */
public class NewMainActivity extends CAFragmentActivity {

    /**
     * The lesson packages made ready on the device, as {isDownload, startIndex, endIndex}, oldest
     * first.
     */
    public static final List<HashMap<String, Integer>> packageStatus = Collections.synchronizedList(new ArrayList<HashMap<String, Integer>>());

    /**
     * The words that the home screen's search found, each {"word", "meaning"}, in the order they
     * are shown; null until a search fills it.
     */
    public static ArrayList<HashMap<String, String>> mWordList;

    private float density;
    private float screenWidthDp;
    private boolean tabletLayout;
    private View lessonList;
    private View popupClose;
    private ImageView logo;
    private View searchPanel;
    private volatile Bitmap bannerBitmap;
    private boolean bannerApplied;
    private String bannerPath;
    private String bannerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidthDp = metrics.widthPixels / metrics.density;
        tabletLayout = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        lessonList = findViewById(R.id.lessonList);
        popupClose = findViewById(R.id.popupClose);
        logo = findViewById(R.id.logo);
        searchPanel = findViewById(R.id.searchPanel);

        findViewById(R.id.rateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActivityStarter(NewMainActivity.this, RateApp.class, null).run();
            }
        });

        loadSettingsBanner();
    }

    /**
     * Starts loading the banner that the organization's stored settings name, off the UI thread.
     */
    private void loadSettingsBanner() {
        try {
            JSONObject settings = new JSONObject(Preferences.get(this, "ORGANIZATION_SETTINGS", "{}"));
            String imageFileName = settings.optString("CustomSettingsBannerImage");
            if (imageFileName.isEmpty()) {
                return;
            }
            String serverBaseUrl = Defaults.RESOURCES_BASE_PATH + "English-App/Settings%20Banner/";
            String organization = String.valueOf(Defaults.getInstance(this).organizationId);
            new Thread(new SettingsBannerLoader(this, imageFileName, serverBaseUrl, organization, settings.optString("organizationId"), settings,
                    getFilesDir() + "/Settings Banner/images/" + imageFileName, serverBaseUrl + "images/" + imageFileName)).start();
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Returns the display density.
     */
    public static float isB2bContentDownloadServiceStarted(NewMainActivity activity) {
        return activity.density;
    }

    /**
     * Returns the screen width in dp.
     */
    public static float getTouchStartY(NewMainActivity activity) {
        return activity.screenWidthDp;
    }

    /**
     * Returns true when the screen takes the tablet layout.
     */
    public static boolean tabNames(NewMainActivity activity) {
        return activity.tabletLayout;
    }

    /**
     * Returns the lesson list, hidden while a level's popup shows.
     */
    public static View animateTransitions(NewMainActivity activity) {
        return activity.lessonList;
    }

    /**
     * Returns the popup's close view, shown once the popup's tiles are in.
     */
    public static View dialogHeight(NewMainActivity activity) {
        return activity.popupClose;
    }

    public static ImageView getLogoView(NewMainActivity activity) {
        return activity.logo;
    }

    public static View getSearchPanel(NewMainActivity activity) {
        return activity.searchPanel;
    }

    public static Bitmap getAvatarBitmap(NewMainActivity activity) {
        return activity.bannerBitmap;
    }

    public static void setAvatarBitmap(NewMainActivity activity, Bitmap bitmap) {
        activity.bannerBitmap = bitmap;
    }

    /**
     * Returns true when the banner's settings are the signed-in organization's own.
     */
    public static boolean checkSearchMatch(NewMainActivity activity, String searchTerm, String matchText) {
        return searchTerm != null && searchTerm.equals(matchText);
    }

    /**
     * Keeps whether the banner was applied, and where it was taken from.
     */
    public static void updateImageState(NewMainActivity activity, boolean applied, ImageView logoView, String path, String url) {
        activity.bannerApplied = applied;
        activity.bannerPath = path;
        activity.bannerUrl = url;
    }

    /**
     * Records the status of a lesson package: isDownload 1 when its lessons startIndex to
     * endIndex are unzipped. Safe to call off the UI thread.
     */
    public static void addPackageStatus(HashMap<String, Integer> status) {
        packageStatus.add(status);
    }
}
