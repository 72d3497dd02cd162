package com.SyleNex.landingpage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AllCourses;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The homework and banners of the user's courses.
 */
public class HomeworkUtility {

    /**
     * Returns true unless today lies between the start and end dates (yyyyMMdd), both included;
     * dates that don't parse count as expired.
     */
    public static boolean checkIfBannerExpired(String startDate, String endDate) {
        try {
            int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
            return today < Integer.parseInt(startDate) || today > Integer.parseInt(endDate);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Builds the courses' homework segment: the courses the user is enrolled in whose homework is
     * not blocked, kept as a JSON array of {courseId, courseName} in the COURSES_HW_SEGMENT
     * preference.
     */
    public static void buildCoursesHWSegment(Context context) {
        JSONArray segment = new JSONArray();
        try {
            SQLiteDatabase db = new DatabaseInterface(context).getReadableDatabase();
            Cursor cursor = db.query(AllCourses.TABLE_NAME, new String[]{"course_id", "course_name"}, "is_enroll=? and hw_status=?",
                    new String[]{"1", "0"}, null, null, "course_id");
            while (cursor.moveToNext()) {
                segment.put(new JSONObject().put("courseId", cursor.getInt(0)).put("courseName", cursor.getString(1)));
            }
            cursor.close();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        Preferences.put(context, "COURSES_HW_SEGMENT", segment.toString());
    }

    /**
     * Takes the course out of the courses' homework segment.
     */
    public static void removeParticularCourse(Context context, int courseId) {
        try {
            JSONArray segment = new JSONArray(Preferences.get(context, "COURSES_HW_SEGMENT", "[]"));
            JSONArray kept = new JSONArray();
            for (int i = 0; i < segment.length(); i++) {
                if (segment.getJSONObject(i).optInt("courseId") != courseId) {
                    kept.put(segment.getJSONObject(i));
                }
            }
            Preferences.put(context, "COURSES_HW_SEGMENT", kept.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
