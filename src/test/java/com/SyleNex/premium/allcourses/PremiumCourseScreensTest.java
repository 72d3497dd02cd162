/*
 * Robolectric tests of the course page PremiumCourseDetailsActivity, a pager holding a details
 * fragment and a task list fragment, and of the lesson grid PremiumCourseDetailsList. Before each
 * test the default time zone is swapped for a fixed one and restored afterwards, the static
 * courseList is cleared, and a locked "grammar" course with two lessons is stored. Each test
 * builds an activity from courseIntent and waits for its data with idleUntil. It then presses
 * buttons, opens the page menu through its popup window, sends download broadcasts or hands back
 * payment results with receiveResult. Assertions cover the views, the activity's result intent,
 * the stored AllCourses row and the server's enrollment and payment stores.
 */
package com.SyleNex.premium.allcourses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.CATestCase;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

/**
 * Jobs 2 and 3: a course's page (view, buy, menu, download dialogs) and its lesson grid.
 */
public class PremiumCourseScreensTest extends CATestCase {

    private TimeZone timeZone;
    private AllCourses course;

    @Before
    public void india() {
        timeZone = TimeZone.getDefault();
        // The default time zone is global to the JVM, which is why it is restored after each test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        CAAllCourseDownloadService.courseList.clear();
        // Status 0 stores the course locked; the field keeps it so tests can change it before
        // building an intent.
        course = CourseDownloadTest.course("grammar", 0);
        // Two empty lesson objects give course 12 two lessons, which is why the lists and grids
        // below count 2.
        Lesson.updateLessons(12, ORGANIZATION_ID, new JSONArray().put(new JSONObject()).put(new JSONObject()), false);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(timeZone);
    }

    private Intent courseIntent() {
        // The intent holds the course as it is at call time, so tests set fields such as isEnroll
        // or organisationId before calling this.
        return new Intent().putExtra("courseObject", course).putExtra("location", "test");
    }

    @Test
    public void coursePageShowsTheCourseAndItsBuyStaysUnpaid() throws Exception {
        PremiumCourseDetailsActivity activity = Robolectric.buildActivity(PremiumCourseDetailsActivity.class, courseIntent()).setup().get();
        assertTrue(idleUntil(() -> activity.isDataFetched));
        assertEquals("Grammar", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Preview", ((TextView) activity.findViewById(R.id.taskText)).getText().toString());
        assertEquals(2, activity.listData.length());
        // The page's price is the course's coursePrice of "499".
        assertEquals("499", activity.price);

        // The buy button lives in the details fragment's view, not in the activity's own layout.
        activity.courseDetailsFragment.getView().findViewById(R.id.buyButton).performClick();
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAPaymentOptionActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("499", options.getStringExtra("amount"));
        assertEquals("grammar", options.getStringExtra("productName"));
        assertEquals("Course", options.getStringExtra("validity"));

        // The payment options hand off to the card stand-in, which answers unpaid.
        CAPaymentOptionActivity payment = Robolectric.buildActivity(CAPaymentOptionActivity.class, options).setup().get();
        android.widget.ListView list = payment.findViewById(R.id.paymentList);
        // Item 1 of the payment list leads to CAPaymentActivity.
        shadowOf(list).performItemClick(1);
        Intent card = shadowOf(payment).getNextStartedActivity();
        assertEquals(CAPaymentActivity.class.getName(), card.getComponent().getClassName());
        Activity stand = Robolectric.buildActivity(CAPaymentActivity.class, card).setup().get();
        // That activity cancels and finishes as soon as it is set up.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stand).getResultCode());
        assertTrue(stand.isFinishing());
        shadowOf(payment).receiveResult(card, Activity.RESULT_CANCELED, null);
        // A cancelled card payment leaves the options screen open.
        assertFalse(payment.isFinishing());

        shadowOf(activity).receiveResult(options, Activity.RESULT_CANCELED, null);
        assertEquals(0, activity.courseObject.courseStatus);
        // A cancelled purchase leaves the course locked both in memory and in the stored row.
        assertEquals(0, AllCourses.get("grammar").courseStatus);
    }

    @Test
    public void aPaidResultUnlocksAndEnrolsTheCourse() throws Exception {
        PremiumCourseDetailsActivity activity = Robolectric.buildActivity(PremiumCourseDetailsActivity.class, courseIntent()).setup().get();
        assertTrue(idleUntil(() -> activity.isDataFetched));
        activity.buyCourse("test");
        Intent options = shadowOf(activity).getNextStartedActivity();
        // An OK result, even with an empty intent, unlocks and enrols the course and reports
        // isEnrolled 1 back to the caller.
        shadowOf(activity).receiveResult(options, Activity.RESULT_OK, new Intent());
        assertTrue(idleUntil(() -> activity.courseObject.isEnroll == 1));
        assertEquals(1, AllCourses.get("grammar").courseStatus);
        // The server records the enrollment as 1 for the course under the signed-in user's key.
        assertEquals(1, server.stored("enrollments").getJSONObject("member@acme.example").getInt("grammar"));
        assertTrue(idleUntil(() -> server.stored("coursePayments").has("member@acme.example")));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("isEnrolled", 0));
    }

    @Test
    public void menuBlocksHomeworkUnenrolsAndShares() throws Exception {
        course.isEnroll = 1;
        AllCourses.update(course);
        PremiumCourseDetailsActivity activity = Robolectric.buildActivity(PremiumCourseDetailsActivity.class, courseIntent()).setup().get();
        assertTrue(idleUntil(() -> activity.isDataFetched));
        // An enrolled course opens the pager on its second tab.
        assertEquals(1, activity.mViewPager.getCurrentItem());

        invokeMenu(activity, R.id.blockHW);
        assertEquals(1, activity.courseObject.hwStatus);
        // Blocking homework updates the course in memory and in the result intent at once; the
        // stored row follows later.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("blockStatus", 0));
        assertTrue(idleUntil(() -> AllCourses.get("grammar").hwStatus == 1));

        invokeMenu(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT holds the share intent, and its text names the
        // course.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("grammar"));

        // A homework segment for this course is saved so the test can see unenrolling remove it,
        // leaving "[]".
        Preferences.put(context, "COURSES_HW_SEGMENT", "[{\"courseId\":12,\"courseName\":\"grammar\"}]");
        invokeMenu(activity, R.id.unEnroll);
        assertTrue(idleUntil(() -> activity.courseObject.isEnroll == 0));
        assertEquals(0, server.stored("enrollments").getJSONObject("member@acme.example").getInt("grammar"));
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("isEnrolled", 1));
        // Once unenrolled, the task label goes back to "Preview".
        assertEquals("Preview", ((TextView) activity.findViewById(R.id.taskText)).getText().toString());
        assertEquals("[]", Preferences.get(context, "COURSES_HW_SEGMENT", ""));
    }

    /**
     * Opens the page's menu and taps the item in the popup's list.
     */
    private static void invokeMenu(PremiumCourseDetailsActivity activity, int itemId) {
        // The settings icon opens a popup; idling the main looper lets its window attach before it
        // is searched.
        activity.findViewById(R.id.settingIcon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // WindowManagerGlobal's mViews holds the root views of attached windows, read by
        // reflection; the last one is taken as the popup just opened.
        java.util.List<View> views = org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.util.ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance"), "mViews");
        android.widget.ListView list = findList(views.get(views.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The popup adapter's items are MenuItems, so they are matched by item id.
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // Idling again runs what the menu item started before the test checks it.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + itemId);
    }

    /**
     * Depth-first search in child order; returns the first ListView found, or null when the tree
     * has none.
     */
    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) {
            return (android.widget.ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsCreatedAfterTheListLoadedTakeItAndAnEmptyListIsDownloaded() throws Exception {
        // The list loads while the page is not laid out yet, so the pager has made no tab.
        ActivityController<PremiumCourseDetailsActivity> controller = Robolectric.buildActivity(PremiumCourseDetailsActivity.class, courseIntent()).create();
        PremiumCourseDetailsActivity activity = controller.get();
        assertTrue(idleUntil(() -> activity.listData != null));
        assertNull(activity.courseDetailsFragment);
        controller.start().resume().visible();
        idleUntil(() -> false, 1);
        // Once visible, the details tab is given the very list object loaded earlier.
        assertSame(activity.listData, activity.courseDetailsFragment.list);
        assertEquals(2, ((RecyclerView) activity.taskListFragment.getView().findViewById(R.id.taskList)).getAdapter().getItemCount());
        // Lessons are stored for this course, so no content download is under way.
        assertFalse(activity.isContentFetching);

        // A course with no stored lessons asks for its download.
        course.organisationId = 8;
        ActivityController<PremiumCourseDetailsActivity> empty = Robolectric.buildActivity(PremiumCourseDetailsActivity.class, courseIntent()).create();
        assertTrue(idleUntil(() -> empty.get().listData != null));
        empty.start().resume().visible();
        assertTrue(idleUntil(() -> empty.get().isContentFetching));
    }

    @Test
    public void downloadEventsShowProgressAndTheFailureDialog() throws Exception {
        PremiumCourseDetailsActivity activity = Robolectric.buildActivity(PremiumCourseDetailsActivity.class, courseIntent()).setup().get();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // These broadcasts use the service's action and extras: "start" sets the maximum to 5 and
        // "progress" moves to 2.
        broadcasts.sendBroadcast(new Intent("com.download.event").putExtra("event", "start").putExtra("max", 5).putExtra("courseName", "grammar"));
        broadcasts.sendBroadcast(new Intent("com.download.event").putExtra("event", "progress").putExtra("value", 2).putExtra("max", 5).putExtra("courseName", "grammar"));
        idleUntil(() -> false, 1);
        // The progress dialog is the latest dialog shown by the page.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, progress.getMax());
        assertEquals(2, progress.getProgress());

        broadcasts.sendBroadcast(new Intent("com.download.event").putExtra("event", "failed").putExtra("courseName", "grammar"));
        idleUntil(() -> false, 1);
        // A "failed" event closes the progress dialog before the failure alert opens.
        assertFalse(progress.isShowing());
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download failed, try again", shadowOf(failed).getMessage().toString());
    }

    @Test
    public void lessonGridEnrolsAndItsBuyStaysUnpaid() throws Exception {
        PremiumCourseDetailsList activity = Robolectric.buildActivity(PremiumCourseDetailsList.class, courseIntent()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.courseList);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        assertEquals(2, grid.getAdapter().getItemCount());
        // The buy bar shows for this locked course with payment flag "2".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBarBuyLayout).getVisibility());

        activity.findViewById(R.id.enrollButton).performClick();
        assertTrue(idleUntil(() -> activity.findViewById(R.id.postPurchaseLayout).getVisibility() == View.VISIBLE));
        // Enrolling from the grid reports isEnrolled 1 to the caller and the server records it.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("isEnrolled", 0));
        assertEquals(1, server.stored("enrollments").getJSONObject("member@acme.example").getInt("grammar"));
        assertTrue(idleUntil(() -> AllCourses.get("grammar").isEnroll == 1));

        activity.findViewById(R.id.buyNow_postEnroll).performClick();
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(CAPaymentOptionActivity.class.getName(), options.getComponent().getClassName());
        // Cancelling the purchase after enrolling leaves the buy bar visible and the course
        // locked.
        shadowOf(activity).receiveResult(options, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBarBuyLayout).getVisibility());
        assertEquals(0, AllCourses.get("grammar").courseStatus);
    }

    @Test
    public void theBuyBarIsOnlyForLockedCourses() throws Exception {
        // Flag "0" is run with IS_PRO_USER false and flag "1" with it true; the bar is hidden in
        // both cases.
        for (String flag : new String[]{"0", "1"}) {
            course.paymentFlag = flag;
            Preferences.put(context, "IS_PRO_USER", "1".equals(flag));
            PremiumCourseDetailsList activity = Robolectric.buildActivity(PremiumCourseDetailsList.class, courseIntent()).setup().get();
            RecyclerView grid = activity.findViewById(R.id.courseList);
            assertTrue(idleUntil(() -> grid.getAdapter() != null));
            assertEquals(View.GONE, activity.findViewById(R.id.bottomBarBuyLayout).getVisibility());
        }
        course.paymentFlag = "2";
        // Flag "2" with status 1, a bought course, also hides the bar.
        course.courseStatus = 1;
        PremiumCourseDetailsList bought = Robolectric.buildActivity(PremiumCourseDetailsList.class, courseIntent()).setup().get();
        RecyclerView grid = bought.findViewById(R.id.courseList);
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        assertEquals(View.GONE, bought.findViewById(R.id.bottomBarBuyLayout).getVisibility());
    }
}
