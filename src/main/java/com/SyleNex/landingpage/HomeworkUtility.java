package com.SyleNex.landingpage;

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
}
