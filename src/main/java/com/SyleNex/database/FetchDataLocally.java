package com.SyleNex.database;

import android.content.Context;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Reads the game data that ships with the app, for use until the server's data is synced.
 */
public class FetchDataLocally {

    private static final String TAG = "FetchDataLocally";

    /**
     * The data of a game that ships no levels.
     */
    public static final String NO_LEVELS = "{\"data\":{}}";

    /**
     * Returns the read-and-repeat levels that ship with the app, as
     * {"data":{"<level>":{"Title","filename","questions":[...]}}}; never null.
     */
    public String getLocalReadNListenData(Context context) {
        return readAsset(context, "readnlisten_game_json.json");
    }

    /**
     * Returns the listen-and-repeat levels that ship with the app, in the same form; never null.
     */
    public String getLocalListennRepeatData(Context context) {
        return readAsset(context, "listennrepeat_game_json.json");
    }

    /**
     * Returns the pronunciation levels on the device for the language pair, as
     * {"data":{"<level>":{...}}}: the organization's downloaded file
     * "<files>/Downloadable Lessons/<organization>/<from>_to_<to>_pronunciation.json", or for
     * organization 0 "<files>/Downloadable Lessons/<from>_to_<to>_pronunciation.json"; no levels
     * when the file is missing.
     */
    public String getLocalPronunciationData(Context context, String fromLanguage, String toLanguage, int organization) {
        String folder = context.getFilesDir() + "/Downloadable Lessons/" + (organization != 0 ? organization + "/" : "");
        File file = new File(folder + fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US) + "_pronunciation.json");
        try {
            return CAUtility.readFile(file.getPath());
        } catch (IOException e) {
            CALogUtility.d(TAG, file + " is not on the device: " + e);
            return NO_LEVELS;
        }
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            CALogUtility.d(TAG, name + " is not shipped: " + e);
            return NO_LEVELS;
        }
    }
}
