/*
 * Looks up advanced-course facts for an organisation or course id. Each method hands its argument
 * unchanged to the PremiumCourse method of the same name and returns that method's result, so this
 * class holds no state and adds no rules of its own.
 */
package com.SyleNex.settings.course;

import com.SyleNex.database.entity.PremiumCourse;

/**
 * The advanced (premium) courses, as the premium course list stores them.
 */
public class CAAdvancedCourses {

    public static boolean isAdvanceCourse(int organisationId) {
        return PremiumCourse.isAdvanceCourse(organisationId);
    }

    public static int getCourseId(int organisationId) {
        return PremiumCourse.getCourseId(organisationId);
    }

    public static String getFromLanguage(int id) {
        return PremiumCourse.getFromLanguage(id);
    }

    public static String getToLanguage(int id) {
        return PremiumCourse.getToLanguage(id);
    }

    public static int getFromLanguageId(int id) {
        return PremiumCourse.getFromLanguageId(id);
    }

    public static int getToLanguageId(int id) {
        return PremiumCourse.getToLanguageId(id);
    }
}
