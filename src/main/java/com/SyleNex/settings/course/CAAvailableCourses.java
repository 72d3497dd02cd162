package com.SyleNex.settings.course;

/**
 * The courses the app offers: {from language, to language, from language id, to language id}.
 */
public class CAAvailableCourses {

    public static final Object[][] COURSES = {
            {"english", "hindi", 1, 2}
    };
}
