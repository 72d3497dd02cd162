package com.SyleNex.settings.defaults;

import android.content.Context;
import android.graphics.Typeface;

import com.SyleNex.common.preferences.Preferences;

import java.io.IOException;

/**
 * The stored course and organization state of the signed-in user, read from the preferences.
 */
public class Defaults {

    /**
     * The setting that points every server URL at another host, e.g. "http://127.0.0.1:8080/";
     * unset, each URL keeps the host that the code gives.
     */
    public static final String SERVER_HOST_SETTING = "server.host";

    public static final String RESOURCES_BASE_PATH = serverUrl("https://s3.amazonaws.com/language-practice/");

    private static Defaults instance;

    public String fromLanguage;
    public String toLanguage;
    public int fromLanguageId;
    public int toLanguageId;
    public Integer courseId;
    public int organizationId;
    public String companyName;
    public String batch;

    private Defaults(Context context) {
        fromLanguage = Preferences.get(context, "FROM_LANGUAGE", "english");
        toLanguage = Preferences.get(context, "TO_LANGUAGE", "hindi");
        fromLanguageId = Preferences.get(context, "FROM_LANGUAGE_ID", 1);
        toLanguageId = Preferences.get(context, "TO_LANGUAGE_ID", 2);
        courseId = Preferences.get(context, "COURSE_ID", 0);
        organizationId = Preferences.get(context, "ORGANIZATION_ID", 0);
        companyName = Preferences.get(context, "COMPANY_NAME", "");
        batch = Preferences.get(context, "BATCH", "");
    }

    /**
     * Returns the state read once from the preferences.
     */
    public static synchronized Defaults getInstance(Context context) {
        if (instance == null) {
            instance = new Defaults(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the stored state again, e.g. after the user changed, and returns it.
     */
    public static synchronized Defaults initInstance(Context context) {
        instance = new Defaults(context.getApplicationContext());
        return instance;
    }

    /**
     * Returns the typeface for the script of the user's language, from the asset
     * fonts/<language>.ttf; null when the system font serves it.
     */
    public static Typeface getSpecialLanguageTypeface(Context context) {
        String font = "fonts/" + getInstance(context).fromLanguage + ".ttf";
        try {
            context.getAssets().open(font).close();
            return Typeface.createFromAsset(context.getAssets(), font);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the URL on the host that the server setting names, or the URL itself when unset.
     */
    public static String serverUrl(String url) {
        String host = System.getProperty(SERVER_HOST_SETTING);
        return host == null ? url : url.replaceFirst("^https?://[^/]+/", host);
    }
}
