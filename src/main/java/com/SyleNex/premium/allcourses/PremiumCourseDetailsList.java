/*
 * Shows the lesson list of one premium course passed in through the intent and lets the user
 * enroll in it or buy it. onCreate reads the course, picks the price and currency, wires the
 * buttons and calls loadList. loadList runs an IndexLoader on the thread pool, and its
 * onListLoaded callback decides whether the buy bar shows and then fills a grid. Purchase screens
 * run under request code 512, and an OK result from them marks the course as bought and saves it.
 * Enrollment runs off the UI thread and reports through handleEnrollResult, and a local refresh
 * broadcast reloads the list until onDestroy unregisters the receiver.
 */
package com.SyleNex.premium.allcourses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.index.IndexLoader;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumCourseDetailsList extends CAActivity implements IndexLoader.OnListLoadListener, View.OnClickListener {
    public PremiumCourseListAdapter adapter;
    public IndexLoader listLoader;
    public RecyclerView recyclerView;
    public AllCourses course;
    /**
     * Copied from the course in onCreate and handed to both the IndexLoader and the adapter.
     */
    public int organisationId;
    /**
     * price and currency are chosen in onCreate, shown on the post-enroll buy button and sent to
     * the payment screens.
     */
    public String price;
    public String currency;
    public String currencyISO;
    /**
     * Stays null unless the JSON price details show a price that differs from packagePriceFull,
     * and then holds the string "true"; it is passed on as an extra either way.
     */
    public String billingOffer;
    public boolean cacheEnabled = true;
    /**
     * Set once in onCreate from courseStatus == 1.
     */
    public boolean isPurchased;
    public String location;
    /**
     * Reloads the list whenever a "com.course.index.list.refresh" local broadcast arrives; it is
     * registered at the end of onCreate.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent incomingIntent) {
            loadList();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_details_list);
        recyclerView = (RecyclerView) findViewById(R.id.courseList);
        // The course and price fields are filled only when the intent carries extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course = (AllCourses) bundle.getParcelable("courseObject");
            location = bundle.getString("location", "AllCourses");
            organisationId = course.organisationId;
            isPurchased = course.courseStatus == 1;
            ((TextView) findViewById(com.razorpay.R.id.title)).setText(course.courseTitle);
            // The country comes from the default time zone, not the locale; only a
            // case-insensitive "india" selects the domestic price fields.
            String userCountry = CAUtility.getCountry(TimeZone.getDefault());
            if ("india".equalsIgnoreCase(userCountry)) {
                price = course.coursePrice;
                currency = course.courseCurrency;
            } else {
                price = course.courseInternationalPrice;
                currency = course.courseInternationalCurrency;
            }
            // A non-empty actualPriceDetails overrides the regional choice. For example, price
            // "499" with packagePriceFull "999" sets billingOffer, while equal values leave it
            // null. optString gives "" for a missing key, and a parse error keeps the regional
            // values.
            if (CAUtility.isValidString(course.actualPriceDetails)) {
                try {
                    JSONObject detailObject = new JSONObject(course.actualPriceDetails);
                    price = detailObject.optString("price");
                    currency = detailObject.optString("currency");
                    currencyISO = detailObject.optString("currencyISO");
                    if (!detailObject.optString("packagePriceFull").equalsIgnoreCase(price)) {
                        billingOffer = "true";
                    }
                } catch (JSONException jE) {
                    jE.printStackTrace();
                }
            }
        }
        // An already enrolled course opens directly in the same post-enroll layout that a
        // successful enroll switches to.
        if (course.isEnroll == 1) {
            findViewById(R.id.enrollButton).setVisibility(View.GONE);
            findViewById(R.id.prePurchaseLayout).setVisibility(View.GONE);
            findViewById(R.id.postPurchaseLayout).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.buyNow_postEnroll)).setText("Buy now for " + currency + " " + price);
        ((TextView) findViewById(R.id.buyNow)).setText("Buy now");
        findViewById(R.id.buyNow).setOnClickListener(this);
        findViewById(R.id.buyNow_postEnroll).setOnClickListener(this);
        findViewById(R.id.upgradePro).setOnClickListener(this);
        findViewById(R.id.upgradePro_postEnroll).setOnClickListener(this);
        findViewById(R.id.enrollButton).setOnClickListener(this);

        loadList();
        findViewById(R.id.backIcon).setOnClickListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("com.course.index.list.refresh"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the loader's worker if it is still running, so a load does
        // not outlive the screen.
        if (listLoader != null) {
            listLoader.cancel(true);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 567 result only redraws the rows.
        if (requestCode == 567 && resultCode == RESULT_OK) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 512 && resultCode == RESULT_OK) {
            course.courseStatus = 1;
            AllCourses.update(course);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
            findViewById(R.id.bottomShadow).setVisibility(View.GONE);
            setResult(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIcon:
                onBackPressed();
                break;
            case R.id.upgradePro:
                // The "beforeEnroll" and "afterEnroll" strings record which layout's button was
                // tapped.
                showUpgradeDialog("beforeEnroll");
                break;
            case R.id.upgradePro_postEnroll:
                showUpgradeDialog("afterEnroll");
                break;
            case R.id.buyNow:
                buyCourse("beforeEnroll");
                break;
            case R.id.buyNow_postEnroll:
                buyCourse("afterEnroll");
                break;
            case R.id.enrollButton:
                enrollCourse();
                break;
        }
    }

    public final void showUpgradeDialog(String page_location) {
    }

    /**
     * Started under request 512, so an OK result from the paywall is treated as a completed
     * purchase in onActivityResult.
     */
    public void showPayWall() {
        Intent payWallIntent = new Intent(PremiumCourseDetailsList.this, PayWallActivity.class);
        payWallIntent.putExtra("price", price);
        payWallIntent.putExtra("currency", currency);
        payWallIntent.putExtra("title", course.courseTitle);
        payWallIntent.putExtra("name", course.courseName);
        payWallIntent.putExtra("organization", course.organisationId);
        payWallIntent.putExtra("billingOffer", billingOffer);
        payWallIntent.putExtra("package", course.coursePaymentPackage);
        payWallIntent.putExtra("callFrom", "CourseDetails_List");
        payWallIntent.putExtra("image", R.drawable.icon2);
        payWallIntent.putExtra("description", getString(R.string.course_lock_text));
        startActivityForResult(payWallIntent, 512);
        overridePendingTransition(R.anim.bottom_in_200ms, 0);
    }

    public void buyCourse(String page_location) {
        try {
            // The analytics call sits inside the try, so any exception, including one from
            // analytics, stops the payment screen from opening and is printed only in debug mode.
            CoursesAnalyticsUtility.sendButtonCLickEvent(getApplicationContext(), "CourseBuyClicked", course, location, page_location);
            Intent paymentIntent = new Intent(PremiumCourseDetailsList.this, CAPaymentOptionActivity.class);
            String description = course.courseTitle + " for " + currency + " " + price;
            paymentIntent.putExtra("amount", price);
            // price is already the regional or JSON value, so the same value goes out as amount,
            // internationalAmount and eventPrice.
            paymentIntent.putExtra("internationalAmount", price);
            paymentIntent.putExtra("currency", currency);
            paymentIntent.putExtra("location", location);
            paymentIntent.putExtra("description", description);
            paymentIntent.putExtra("productName", course.courseName);
            paymentIntent.putExtra("paymentPackage", course.coursePaymentPackage);
            paymentIntent.putExtra("eventPrice", price);
            paymentIntent.putExtra("validity", "Course");
            paymentIntent.putExtra("currencyISO", currencyISO);
            paymentIntent.putExtra("billingOffer", billingOffer);
            startActivityForResult(paymentIntent, 512);
            PremiumCourseDetailsList.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Called from either the enroll listener or a plain worker thread, so view changes are posted
     * to the UI thread. The database update and homework rebuild run on the calling thread after
     * that post.
     */
    public final void handleEnrollResult(final boolean enrollSuccess) {
        if (enrollSuccess) {
            // Set before saving so the stored record shows the enrollment.
            course.isEnroll = 1;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.enrollProgressBar).setVisibility(View.GONE);
                if (enrollSuccess) {
                    findViewById(R.id.prePurchaseLayout).setVisibility(View.GONE);
                    findViewById(R.id.postPurchaseLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.enrollButton).setVisibility(View.GONE);
                    CAUtility.showToast("Successfully enrolled for this course");
                    Intent resultData = new Intent();
                    resultData.putExtra("isEnrolled", 1);
                    // Lets the caller see the enrollment through the isEnrolled = 1 extra.
                    setResult(RESULT_OK, resultData);
                } else {
                    CAUtility.showToast("Error, Try again");
                }
            }
        });
        if (enrollSuccess) {
            AllCourses.update(course);
            HomeworkUtility.buildCoursesHWSegment(getApplicationContext());
        }
    }

    public void enrollCourse() {
        // The spinner shown here is hidden in handleEnrollResult for both success and failure.
        findViewById(R.id.enrollProgressBar).setVisibility(View.VISIBLE);

        // The course enroll flag chooses the path: a callback-based fetcher, or
        // CAUtility.courseEnroll run on a new thread so the call does not hold the UI thread.
        if (CAUtility.isFireStoreEnabled("course")) {
            TeacherCourseFetcher.courseEnroll(course, 1, new TeacherCourseFetcher.EnrollListener() {
                @Override
                public void enrollResult(boolean success) {
                    handleEnrollResult(success);
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean enrollSuccess = CAUtility.courseEnroll(getApplicationContext(), course, 1);
                    handleEnrollResult(enrollSuccess);
                }
            }).start();
        }
    }

    public final void loadList() {
        // Each call builds a fresh DailyTask and IndexLoader and overwrites listLoader, so
        // onDestroy cancels only the most recent loader.
        DailyTask dailyTask = new DailyTask(PremiumCourseDetailsList.this);
        listLoader = new IndexLoader(PremiumCourseDetailsList.this, PremiumCourseDetailsList.this, dailyTask, organisationId, cacheEnabled, 0, true);
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queueing on the default serial executor.
        listLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    public final void populateList(JSONArray dataArray) {
        // The adapter and grid are created on the first load only; later loads, such as those from
        // the refresh broadcast, just swap the data.
        if (adapter != null) {
            adapter.refreshList(dataArray);
        } else {
            adapter = new PremiumCourseListAdapter(this, organisationId, dataArray, course, true);
            GridLayoutManager mLayoutManager1;
            int orientation = this.getResources().getConfiguration().orientation;

            // Three columns in landscape and two otherwise, fixed at the time of the first load.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mLayoutManager1 = new GridLayoutManager(this, 3);
            } else {
                mLayoutManager1 = new GridLayoutManager(this, 2);
            }

            recyclerView.setLayoutManager(mLayoutManager1);
            recyclerView.setAdapter(adapter);
        }
        // The spinner is hidden even when the array is empty.
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onListLoaded(JSONArray jArray) {
        // A null or empty result leaves the buy bar as it was but is still passed to populateList.
        if (jArray != null && jArray.length() > 0) {
            // The buy bar shows only for an unpurchased course whose paymentFlag is not "0" and is
            // not "1" held by a pro user. Flag "2" shows the bar, flag "1" for a non-pro user also
            // shows the upgrade buttons, and flag "0" hides the bar. A null flag fails every
            // equalsIgnoreCase check, so the bar shows.
            if (course.courseStatus != 1 && !"0".equalsIgnoreCase(course.paymentFlag) && !("1".equalsIgnoreCase(course.paymentFlag) && CAUtility.isProUser(getApplicationContext()))) {
                findViewById(R.id.bottomBarBuyLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomShadow).setVisibility(View.VISIBLE);
                if ("1".equalsIgnoreCase(course.paymentFlag)) {
                    findViewById(R.id.upgradePro).setVisibility(View.VISIBLE);
                    findViewById(R.id.upgradePro_postEnroll).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.bottomBarBuyLayout).setVisibility(View.GONE);
                findViewById(R.id.bottomShadow).setVisibility(View.GONE);
            }
        }
        populateList(jArray);
    }

    @Override
    public void onListLoadCancelled() {

    }
}
