package com.SyleNex.premium.allcourses;

import android.content.Context;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;

import java.util.HashMap;

/**
 * Analytics events of the course screens.
 */
public class CoursesAnalyticsUtility {

    /**
     * Logs that the course's details were shown, and from where.
     */
    public static void sendCourseDetailShownEvent(Context context, AllCourses course, String location) {
        HashMap<String, String> params = courseParams(course);
        params.put("location", location);
        CAUtility.event(context, "CourseDetailShown", params);
    }

    /**
     * Logs a button click on a course screen: the event's name, the course, the screen's
     * location and the place of the button.
     */
    public static void sendButtonCLickEvent(Context context, String eventName, AllCourses course, String location, String action) {
        HashMap<String, String> params = courseParams(course);
        params.put("location", location);
        params.put("action", action);
        CAUtility.event(context, eventName, params);
    }

    /**
     * Returns the course's attributes of an event.
     */
    private static HashMap<String, String> courseParams(AllCourses course) {
        HashMap<String, String> params = new HashMap<>();
        if (course != null) {
            params.put("courseName", course.courseName);
            params.put("courseId", String.valueOf(course.courseId));
        }
        return params;
    }
}
