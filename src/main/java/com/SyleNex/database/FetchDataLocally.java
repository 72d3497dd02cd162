package com.SyleNex.database;

import android.content.Context;

import com.SyleNex.common.CALogUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
