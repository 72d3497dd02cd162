package com.SyleNex.index;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the level list of an organization's course in the background from the stored lessons and
 * their tasks, and hands it to its listener. Each item is a JSONObject holding "level_lesson"
 * (the Level) and "levelTasks" (its ArrayList of LevelTask). The item to go on with is kept in
 * suggestedItem / suggestedPosition.
 */
public class IndexLoader extends AsyncTask<String, Void, JSONArray> {

    private static final String TAG = "IndexLoader";

    /**
     * Is told the loaded list, or that the load was cancelled, on the main thread.
     */
    public interface OnListLoadListener {
        void onListLoaded(JSONArray list);

        void onListLoadCancelled();
    }

    /**
     * The level to suggest; 0 suggests the user's current day.
     */
    public int level;
    public JSONObject suggestedItem;
    public int suggestedPosition;

    private final Context context;
    private final OnListLoadListener listener;
    private final DailyTask dailyTask;
    private final int organization;
    private final boolean cacheEnabled;
    private final int courseType;
    private final boolean premium;

    /**
     * cacheEnabled, courseType and premium say what list the caller wants: the stored
     * (cached) lessons of the organization's premium course of that type.
     */
    public IndexLoader(Context context, OnListLoadListener listener, DailyTask dailyTask, int organization,
                       boolean cacheEnabled, int courseType, boolean premium) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.dailyTask = dailyTask;
        this.organization = organization;
        this.cacheEnabled = cacheEnabled;
        this.courseType = courseType;
        this.premium = premium;
    }

    /**
     * Reads the organization's lessons in their order, each with its tasks, and picks the
     * suggested item. Returns an empty list when nothing is stored.
     */
    @Override
    protected JSONArray doInBackground(String... params) {
        JSONArray list = new JSONArray();
        try {
            SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
            Cursor cursor = db.query(Lesson.TABLE_NAME, null, "organization=?", new String[]{String.valueOf(organization)},
                    null, null, "lesson_number");
            while (cursor.moveToNext() && !isCancelled()) {
                int number = cursor.getInt(cursor.getColumnIndex("lesson_number"));
                boolean downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1;
                ArrayList<LevelTask> tasks = LevelTask.get(db, organization, number);
                JSONObject item = new JSONObject();
                item.put("level_lesson", new Level(number, cursor.getString(cursor.getColumnIndex("title")), null, false, !downloaded));
                item.put("levelTasks", tasks);
                list.put(item);
            }
            cursor.close();

            int suggestedLevel = level > 0 ? level : dailyTask.getCurrentDay();
            suggestedPosition = Math.max(0, list.length() - 1);
            for (int i = 0; i < list.length(); i++) {
                if (((Level) list.getJSONObject(i).get("level_lesson")).getLevelNumber() >= suggestedLevel) {
                    suggestedPosition = i;
                    break;
                }
            }
            suggestedItem = list.optJSONObject(suggestedPosition);
            CALogUtility.d(TAG, "Loaded " + list.length() + " levels of " + organization + ", suggested " + suggestedPosition);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(JSONArray list) {
        if (listener != null) {
            listener.onListLoaded(list);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onListLoadCancelled();
        }
    }
}
