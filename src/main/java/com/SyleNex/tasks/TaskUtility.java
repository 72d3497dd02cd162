package com.SyleNex.tasks;

import android.content.Context;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Reads the per-level data of an organization's course from its downloaded files,
 * "<files>/Downloadable Lessons/<organization>/<from>_to_<to>_<kind>.json", each an object that
 * keys the level's entry by the level number.
 */
public class TaskUtility {

    private static final String TAG = "TaskUtility";

    /**
     * Returns the entry of the level in the organization's data file of the kind; an empty
     * JSONObject when the file or the entry is missing.
     */
    private static JSONObject getDataForLevel(String kind, int level, int organization, Context context) {
        Defaults defaults = Defaults.getInstance(context);
        String path = context.getFilesDir() + "/Downloadable Lessons/" + organization + "/" + defaults.fromLanguage.toLowerCase(Locale.US)
                + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_" + kind + ".json";
        try {
            JSONObject data = new JSONObject(CAUtility.readFile(context, path));
            JSONObject entry = data.optJSONObject(String.valueOf(level));
            CALogUtility.d(TAG, kind + " of level " + level + ": " + entry);
            return entry == null ? new JSONObject() : entry;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return new JSONObject();
        }
    }

    /**
     * Returns the video of the level: title, content, coin, language, path, source, question,
     * category, shouldTrack, isYoutubeLink; empty when there is none.
     */
    public static JSONObject getVideosDataForLevel(int level, int organization, Context context) {
        return getDataForLevel("videos", level, organization, context);
    }

    /**
     * Returns the audio of the level: title, content, coin, language, path, source, question;
     * empty when there is none.
     */
    public static JSONObject getAudioDataForLevel(int level, int organization, Context context) {
        return getDataForLevel("audios", level, organization, context);
    }

    /**
     * Returns the article of the level: id, title, category, coins, smallImageName and its links;
     * empty when there is none.
     */
    public static JSONObject getArticlesDataForLevel(int level, int organization, Context context) {
        return getDataForLevel("articles", level, organization, context);
    }

    /**
     * Returns the PDF of the level, whose "path" names its file under the organization's PDF
     * folder; empty when there is none.
     */
    public static JSONObject getPDFDataForLevel(int level, int organization, Context context) {
        return getDataForLevel("pdf", level, organization, context);
    }

    /**
     * Returns the id of the chat bot of the level; -1 when there is none.
     */
    public static int getChatBotIdForLevel(int level, int organization, Context context) {
        JSONObject entry = getDataForLevel("chatbot", level, organization, context);
        return entry == null ? -1 : entry.optInt("id", -1);
    }
}
