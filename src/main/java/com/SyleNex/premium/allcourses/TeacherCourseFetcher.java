package com.SyleNex.premium.allcourses;

import android.os.Handler;
import android.os.Looper;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;

/**
 * Tells the server about the user's courses: enrolment and payment status.
 */
public class TeacherCourseFetcher {

    private static final String TAG = "TeacherCourseFetcher";

    /**
     * Is told on the main thread whether an enrolment change went through.
     */
    public interface EnrollListener {
        void enrollResult(boolean enrollResult);
    }

    /**
     * Enrols the user in the course (value 1) or takes them out of it (value 0) on a background
     * thread, and tells the listener the result on the main thread.
     */
    public static void courseEnroll(final AllCourses course, final int value, final EnrollListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = CAUtility.courseEnroll(CAApplication.getApplication(), course, value);
                CALogUtility.d(TAG, "courseEnroll " + course.courseName + " " + value + " = " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.enrollResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the course's payment status (1 = bought) to the server on a background thread.
     */
    public static void updatePaymentStatus(final AllCourses course, final int status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<CAServerParameter> params = new ArrayList<>();
                    params.add(new CAServerParameter("email", UserEarning.getUserId(CAApplication.getApplication())));
                    params.add(new CAServerParameter("courseId", String.valueOf(course.courseId)));
                    params.add(new CAServerParameter("courseName", course.courseName));
                    params.add(new CAServerParameter("paymentStatus", String.valueOf(status)));
                    String response = CAServerInterface.callPHPActionSync(CAApplication.getApplication(), "updateCoursePaymentStatus", params);
                    CALogUtility.d(TAG, "updatePaymentStatus " + response);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }).start();
    }
}
