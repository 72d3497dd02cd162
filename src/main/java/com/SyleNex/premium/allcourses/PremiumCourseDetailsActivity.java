/*
 * Shows one course's detail screen. onCreate reads the course from the intent extras, picks a
 * price and currency, loads the header image and builds a two-tab pager (details and task list),
 * then starts an IndexLoader whose list result is pushed into whichever tab fragments exist
 * through setFragmentData. Enrolling and unenrolling go through TeacherCourseFetcher and come back
 * to handleEnrollResult; payment screens use request code 512, and their result is handled in
 * onActivityResult. Download progress arrives as local broadcasts that DownloadEventReceiver turns
 * into dialogs. A ViewFlipper carousel with indicator dots advances on a swipe or a 4-second
 * handler timer while the course is purchased.
 */
package com.SyleNex.premium.allcourses;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.index.IndexLoader;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static helpers near the end only read or write the given activity's fields, or forward to
 * its methods. Inner classes and listeners call them with PremiumCourseDetailsActivity.this.
 */
public class PremiumCourseDetailsActivity extends CAFragmentActivity implements View.OnClickListener, IndexLoader.OnListLoadListener {
    /**
     * DownloadEventReceiver is registered for both of these actions. DOWNLOAD_EVENT broadcasts
     * carry "courseName" and "event" extras, while COURSE_LIST_REFRESH only triggers a reload of
     * the list.
     */
    public final static String DOWNLOAD_EVENT = "com.download.event";
    public final static String COURSE_LIST_REFRESH = "com.course.index.list.refresh";
    public final static int KIDS_REQUEST = 567;
    /**
     * Filled from the "courseObject" extra. Most methods dereference it without a null check, so
     * the activity needs that extra to be present.
     */
    public AllCourses courseObject;
    public ViewPager mViewPager;
    /**
     * Defaults to "AllCourses". It is passed on to analytics, to both fragments' arguments and to
     * the payment screen.
     */
    public String location;
    public String courseImage;
    public String videoLink;
    public ImageView videoImage;
    public SlidingTabLayout tabLayout;
    /**
     * Indexed by pager position in getPageTitle, so its length must match
     * TabPagerAdapter.getCount, which is 2.
     */
    public String[] tabTitles = new String[]{"About", "All tasks"};
    /**
     * currency, price and currencyIso are chosen once in onCreate, and buyCourse and showPayWall
     * forward them unchanged.
     */
    public String currency;
    public String currencyIso;
    public String price;
    public float density;
    /**
     * Either "true" or left null. It is set only when the price details show a discounted price.
     */
    public String billingOffer;
    public ProgressDialog progressDialog;
    public DownloadEventReceiver downloadReceiver;
    public boolean isDataFetched = false;
    /**
     * The last list from IndexLoader, kept even when null or empty, so a fragment created later
     * can still be given it.
     */
    public JSONArray listData;
    public boolean isRatingEnabled;

    /**
     * Both fragment fields stay null until TabPagerAdapter.getItem creates the page, so every user
     * checks for null first.
     */
    public FragmentCourseDetails courseDetailsFragment;
    public FragmentTaskList taskListFragment;
    public IndexLoader indexLoader;

    public ViewFlipper viewFlipper;
    /**
     * A null handler means auto scroll is stopped. autoScrollRunnable checks for null before
     * sliding.
     */
    public Handler autoScrollHandler;

    public LinearLayout indicatorLayout;
    public GestureDetector gestureDetector;
    /**
     * Computed once in onCreate from courseStatus. It is read only by onStart and onStop to decide
     * whether the carousel auto scrolls.
     */
    public boolean isCoursePurchased;
    /**
     * While true, fetchContent will not queue a second download request.
     */
    public boolean isContentFetching = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_details_new);
        videoImage = (ImageView) findViewById(R.id.videoImage);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab_layout);
        tabLayout.textColor = R.color.ca_blue;
        mViewPager = (ViewPager) findViewById(R.id.pager);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is negative while the bar collapses. With a range of 300 px, an
                // offset of -300 means fully collapsed, so the shadow under the tabs is hidden;
                // any other offset shows it.
                if(Math.abs(i) == appBarLayout.getTotalScrollRange()) {
                    findViewById(R.id.tabShadow).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tabShadow).setVisibility(View.VISIBLE);
                }
            }
        });

        // Without extras, courseObject stays null, and later steps such as the analytics call and
        // the enroll check dereference it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            courseObject  = bundle.getParcelable("courseObject");
            // A courseStatus of 1 marks the course as purchased; any other value means not
            // purchased.
            isCoursePurchased = (courseObject.courseStatus == 1? true:false);
            location = bundle.getString("location", "AllCourses");
            courseImage = courseObject.courseImageName;
            videoLink = courseObject.videoLink;
            ((TextView) findViewById(R.id.title)).setText(courseObject.courseTitle);

            // The country is derived from the device's default time zone. "india" selects the
            // domestic price fields; every other country gets the international ones.
            if("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                price = courseObject.coursePrice;
                currency = courseObject.courseCurrency;
            } else {
                price = courseObject.courseInternationalPrice;
                currency = courseObject.courseInternationalCurrency;
            }
            // When present, this JSON overrides the price and currency chosen above. optString
            // returns "" for a missing key. If "price" is "499" and "packagePriceFull" is "999",
            // billingOffer becomes "true". A missing "packagePriceFull" reads as "", which also
            // differs from a non-empty price, so it sets the offer too.
            if(CAUtility.isValidString(courseObject.actualPriceDetails)) {
                try {
                    JSONObject priceObject = new JSONObject(courseObject.actualPriceDetails);
                    price = priceObject.optString("price");
                    currency = priceObject.optString("currency");
                    currencyIso = priceObject.optString("currencyISO");
                    String packagePriceFull = priceObject.optString("packagePriceFull");
                    if(!packagePriceFull.equalsIgnoreCase(price)) {
                        billingOffer = "true";
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        loadVideoThumbnail();

        density = CAUtility.getDensity(PremiumCourseDetailsActivity.this);
        CoursesAnalyticsUtility.sendCourseDetailShownEvent(getApplicationContext(), courseObject, location);

        // With only two pages, a limit of 2 creates both fragments up front. That way
        // setFragmentData can usually reach both as soon as the list arrives; a tab created after
        // the list arrived takes listData when it is created.
        mViewPager.setOffscreenPageLimit(2);
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        tabLayout.setDistributeEvenly(true);
        // Color of selected tab indicator.
        tabLayout.setSelectedIndicatorColors(ContextCompat.getColor(PremiumCourseDetailsActivity.this, R.color.ca_green_hover));
        tabLayout.setViewPager(mViewPager);
        // The adapter's page-change callbacks have empty bodies, so tab switches trigger nothing
        // here.
        tabLayout.setOnPageChangeListener(adapter);

        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.settingIcon).setOnClickListener(this);

        // An enrolled user lands directly on the "All tasks" tab (index 1), without the slide
        // animation.
        if(courseObject.isEnroll == 1){
            mViewPager.setCurrentItem(1, false);
        }

        // The list loads asynchronously. onListLoaded later fills the header and both fragments.
        fetchList();
    }

    @Override
    public void onDestroy(){
        // Undoes what fetchList and onResume set up, and stops the download service. Any exception
        // is swallowed and printed only in debug mode.
        super.onDestroy();
        try {
            if(indexLoader != null) {
                indexLoader.cancel(true);
            }

            if (downloadReceiver != null) {
                // Unregister since the activity is about to be closed.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
                // Cleared so that a later onResume would register a fresh receiver.
                downloadReceiver = null;
            }
            stopService(new Intent(PremiumCourseDetailsActivity.this, CAAllCourseDownloadService.class)
                    .addCategory("CAAllCourseDownloadService"));
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(){
        // The receiver is registered once and removed only in onDestroy, so download broadcasts
        // are still handled while the activity is paused or stopped. One receiver instance serves
        // both filters.
        super.onResume();
        // Set up a listener for download events if none yet.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadEventReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(DOWNLOAD_EVENT));
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter(COURSE_LIST_REFRESH));
        }
    }



    @Override
    public void onClick(View view) {
        // The "Post" variants of the back and settings ids get the same handling as the plain
        // ones.
        switch (view.getId()) {
            case R.id.backIcon:
            case R.id.backIconPost: {
                onBackPressed();
            }break;

            case R.id.settingIcon:
            case R.id.settingIconPost: {
                PopupMenu popup = new PopupMenu(this, view);
                popup.inflate(R.menu.premium_option_menu);
                // Menu items are addressed by position, so reordering premium_option_menu changes
                // which entries these lines hide, show or retitle.
                popup.getMenu().getItem(0).setVisible(false);
                popup.getMenu().getItem(3).setVisible(true);
                if(courseObject.isEnroll <= 0) {
                    popup.getMenu().getItem(1).setVisible(false);
                } else {
                    popup.getMenu().getItem(4).setVisible(true);
                    // The title names the action the user can take: hwStatus 0 offers to block
                    // homework, and any other value offers to unblock it.
                    if(courseObject.hwStatus == 0) {
                        popup.getMenu().getItem(1).setTitle(getString(R.string.blockHw));
                    } else {
                        popup.getMenu().getItem(1).setTitle(getString(R.string.unblockHw));
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        popup.dismiss();
                        switch (item.getItemId()) {
                            case R.id.blockHW:
                                // Toggles hwStatus between 0 and 1. The new value goes back to the
                                // caller as "blockStatus", and the database write runs on a
                                // separate thread.
                                if(courseObject.hwStatus == 0) {
                                    courseObject.hwStatus = 1;
                                    CAUtility.showToast(getString(R.string.blockHw));
                                } else {
                                    courseObject.hwStatus = 0;
                                    CAUtility.showToast(getString(R.string.unblockHw));
                                }
                                final Intent data = new Intent().putExtra("blockStatus", courseObject.hwStatus);
                                setResult(RESULT_OK, data);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AllCourses.update(courseObject);
                                    }
                                }).start();
                                break;
                            case R.id.unEnroll:
                                // An updateValue of 0 asks the server to unenroll. The outcome
                                // comes back through handleEnrollResult.
                                enrollCourse(0);
                                break;
                            case R.id.refresh:
                                getCourseDetailsFragment(PremiumCourseDetailsActivity.this).downloadContent();
                                break;
                            case R.id.share:
                                // The share text is the formatted title line followed by a dynamic
                                // link built from a course URL keyed by courseName.
                                String shareTitle = String.format(Locale.US, getString(R.string.course_share_title), "course") + "\n";
                                String shareUrl = "https://app.example/premium/allCourses/" + courseObject.courseName;
                                String fullText = shareTitle + CAUtility.getDynamicLink(shareUrl);

                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, fullText);
                                try {
                                    startActivity(Intent.createChooser(shareIntent, "Choose an option to share"));
                                } catch (Exception e) {
                                    if(CAUtility.isDebugModeOn) {
                                        CAUtility.printStackTrace(e);
                                    }
                                }
                                break;
                        }
                        // Returning false after handling leaves the click unconsumed by this
                        // listener; the popup was already dismissed above.
                        return false;
                    }
                });
                // MenuPopupHelper is used in place of popup.show() so that menu icons are
                // displayed. It is skipped if the activity is already destroyed.
                MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), view);
                menuHelper.setForceShowIcon(true);
                if(!CAUtility.isActivityDestroyed(this)) {
                    menuHelper.show();
                }

            } break;

            // This click listener is attached only in onListLoaded, once a non-empty list has
            // arrived.
            case R.id.videoLayout:{
                FragmentCourseDetails fragmentCourseDetails = courseDetailsFragment;
                if(fragmentCourseDetails != null) {
                    fragmentCourseDetails.openSuggestedCard();
                }
            } break;
        }

    }

    /**
     * Shows the progress bar until handleEnrollResult hides it. updateValue 1 enrolls and 0
     * unenrolls, and the same value is stored in isEnroll on success.
     */
    public void enrollCourse(final int updateValue) {
        findViewById(R.id.enrollProgressBar).setVisibility(View.VISIBLE);
        TeacherCourseFetcher.courseEnroll(courseObject, updateValue, new TeacherCourseFetcher.EnrollListener() {
            @Override
            public void enrollResult(boolean enrollResult) {
                notifyEnrollResult(PremiumCourseDetailsActivity.this, enrollResult, updateValue);
            }
        });
    }

    /**
     * Queues a download of this course's content with "index" set to false. Nothing happens when
     * offline or when a fetch has already been started.
     */
    public void fetchContent() {
        if(!isContentFetching && CAUtility.isConnectedToInternet(this)) {
            isContentFetching = true;
            Intent intent = new Intent();
            intent.putExtra("courseName", courseObject.courseName);
            intent.putExtra("index", false);
            CAAllCourseDownloadService.enqueueWork(this, intent);
        }
    }

    public void moveToPosition(final int position){
        if(mViewPager != null){
            mViewPager.setCurrentItem(position, true);
        }
    }

    /**
     * The description reads "<title> for <currency> <price>". For example, a title "Basics",
     * currency "₹" and price "499" give "Basics for ₹ 499". The same price fills amount,
     * internationalAmount and eventPrice. Request code 512 routes the result to onActivityResult.
     */
    public void buyCourse(String action) {
        try {
            CoursesAnalyticsUtility.sendButtonCLickEvent(this, "CourseBuyClicked", courseObject, location, action);
            Intent i = new Intent(PremiumCourseDetailsActivity.this, CAPaymentOptionActivity.class);
            String description = courseObject.courseTitle + " for " + "" + currency + " " + price;

            i.putExtra("amount", price);
            i.putExtra("internationalAmount", price);
            i.putExtra("currency", currency);
            i.putExtra("location", location);
            i.putExtra("description", description);
            i.putExtra("productName", courseObject.courseName);
            i.putExtra("paymentPackage", courseObject.coursePaymentPackage);
            i.putExtra("eventPrice", price);
            i.putExtra("validity", "Course");
            i.putExtra("currencyISO", currencyIso);
            i.putExtra("billingOffer", billingOffer);


            startActivityForResult(i, 512);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public void buyPro(String action) {

    }

    /**
     * Code 512 comes from both buyCourse and showPayWall. A successful result is always passed
     * back to this activity's caller. It is then read either as an enrollment change, when
     * "isEnrolled" is present, or as a completed purchase.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == RESULT_OK) {

            setResult(RESULT_OK, data);

            if(data != null && data.hasExtra("isEnrolled")) {
                int enrollValue = data.getIntExtra("isEnrolled", 0);
                if(enrollValue == 0) {
                    onUnenrolled();
                } else {
                    onEnrolled();
                }
                // Set after the callbacks run, so onEnrolled and onUnenrolled still see the
                // previous isEnroll value.
                courseObject.isEnroll = enrollValue;
            } else {
                // Marks the course as purchased, both locally and on the server, when paymentFlag
                // is "2" or the user is not a pro user.
                if(courseObject.paymentFlag.equalsIgnoreCase("2") || !CAUtility.isProUser(this)){
                    courseObject.courseStatus = 1;
                    AllCourses.update(courseObject);
                    TeacherCourseFetcher.updatePaymentStatus(courseObject, 1);
                }

                if(courseDetailsFragment != null) {
                    courseDetailsFragment.purchaseSuccess();
                }
                if(taskListFragment != null) {
                    taskListFragment.purchaseSuccess();
                }

                // A purchase of a course that is not yet enrolled is followed by an automatic
                // enroll request.
                if(courseObject.isEnroll != 1) {
                    enrollCourse(1);
                }
            }
        }
    }

    /**
     * Scales the dot for the next slide up from 1 to 1.2 and the current dot back down to 1. The
     * pivot is 5*density px, which is (10, 10) at density 2. When the expand animation ends it
     * restarts auto scroll, so each slide schedules the next one. It must run before the flip,
     * because it reads the current displayed child. It also assumes there is one dot per flipper
     * child.
     */
    public final void animateTabIndicators(String nextIndicator) {
        ScaleAnimation nextAnimationShrink = new ScaleAnimation((float) 1.2, (float) 1, (float) 1.2, (float) 1, 5 * density, 5 * density);
        ScaleAnimation nextAnimationExpand = new ScaleAnimation((float) 1, (float) 1.2, (float) 1, (float) 1.2, 5 * density, 5 * density);

        nextAnimationExpand.setDuration(400);
        nextAnimationExpand.setStartOffset(0);
        nextAnimationExpand.setFillAfter(true);

        nextAnimationShrink.setDuration(400);
        nextAnimationShrink.setStartOffset(0);
        nextAnimationShrink.setFillAfter(true);
        nextAnimationExpand.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                resumeAutoScroll(PremiumCourseDetailsActivity.this);
            }
        });

        // Clears earlier animations so that dots left at 1.2 by fillAfter return to their normal
        // size.
        ImageView views[] = new ImageView[indicatorLayout.getChildCount()];
        for(int i = 0; i < indicatorLayout.getChildCount() ; i++){
            views[i] = (ImageView)indicatorLayout.getChildAt(i);
            views[i].setAnimation(null);
        }

        int index = viewFlipper.getDisplayedChild();
        if(nextIndicator.equalsIgnoreCase("left")) {
            // "left" moves forward and wraps. With 3 children at index 2, dot 2 shrinks and dot 0
            // expands.
            if (index >= viewFlipper.getChildCount() - 1) {
                views[indicatorLayout.getChildCount() - 1].startAnimation(nextAnimationShrink);
                views[0].startAnimation(nextAnimationExpand);
            }else{
                views[index].startAnimation(nextAnimationShrink);
                views[index + 1].startAnimation(nextAnimationExpand);
            }

        } else {
            // "right" moves backward and wraps. With 3 children at index 0, dot 0 shrinks and dot
            // 2 grows.
            if (index == 0) {
                views[0].startAnimation(nextAnimationShrink);
                views[indicatorLayout.getChildCount() - 1].startAnimation(nextAnimationExpand);
            }else{
                views[index].startAnimation(nextAnimationShrink);
                views[index - 1].startAnimation(nextAnimationExpand);
            }
        }
    }

    /**
     * Sends every event to the gesture detector first and returns false if the detector consumes
     * it. Otherwise it records the press on ACTION_DOWN and, on release or cancel, treats a
     * horizontal travel above 10*density px as a swipe. At density 3 that threshold is 30 px. Any
     * swipe stops auto scroll before sliding.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public float startX, startY;
        // The horizontal direction of the latest ACTION_MOVE. A rightward swipe slides "left" if
        // the final move reversed to the left.
        public String direction = "";

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(getGestureDetector(PremiumCourseDetailsActivity.this).onTouchEvent(event)) {
                return false;
            }
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getX();
                startY = event.getY();
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // check how much movement is done.
                if(event.getX() - startX > 10 * getDensity(PremiumCourseDetailsActivity.this)) {
                    stopAutoScrollOnSwipe(PremiumCourseDetailsActivity.this);
                    if ("left".equalsIgnoreCase(direction)) {
                        slideTo(PremiumCourseDetailsActivity.this, "left");
                    } else {
                        slideTo(PremiumCourseDetailsActivity.this, "right");
                    }
                } else if (startX - event.getX() > 10 * getDensity(PremiumCourseDetailsActivity.this)) {
                    stopAutoScrollOnSwipe(PremiumCourseDetailsActivity.this);
                    slideTo(PremiumCourseDetailsActivity.this, "left");
                } else {
                    // A travel under the threshold is not treated as a swipe, so the event is
                    // reported as unhandled.
                    return false;
                }

                return true;
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                if(event.getX() > startX) {
                    // right movement
                    direction = "right";
                } else if(startX > event.getX()) {
                    direction = "left";
                }
            }
            // Returning true for down and move events keeps the rest of the gesture coming to this
            // listener.
            return true;
        }
    };

    /**
     * Each run advances the carousel forward. The next run is posted by startAutoScroll when the
     * indicator's expand animation ends, not by this runnable.
     */
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if(getAutoScrollHandler(PremiumCourseDetailsActivity.this) == null) {
                return;
            }
            slideTo(PremiumCourseDetailsActivity.this, "left");
            getAutoScrollHandler(PremiumCourseDetailsActivity.this);
        }
    };

    /**
     * Auto scroll runs only while the activity is visible, and only for purchased courses.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(isCoursePurchased) {
            startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isCoursePurchased) {
            stopAutoScroll();
        }
    }

    /**
     * position -1 updates both fragments, 1 only the details fragment and 2 only the task list.
     * These codes are not the pager indices 0 and 1. Both updates need a live indexLoader. Calling
     * with 1 returns right after the details update, while -1 falls through to the task list.
     */
    public void setFragmentData(int position) {
        if((position == -1 || position == 1) && courseDetailsFragment != null && indexLoader != null) {
            courseDetailsFragment.onListLoaded(listData, indexLoader.suggestedItem, indexLoader.suggestedPosition);
            if(position != -1) {
                return;
            }
        }
        if((position == -1 || position == 2) && taskListFragment != null && indexLoader != null) {
            taskListFragment.onListLoaded(listData);
        }
    }

    /**
     * Each call creates a new IndexLoader and replaces the field. Running on the thread pool lets
     * it run alongside other AsyncTasks. level must be set before execute, so the loader sees it.
     */
    public void fetchList() {
        DailyTask dailyTask = new DailyTask(this);
        indexLoader = new IndexLoader(this,this,dailyTask, courseObject.organisationId,true,0, true);
        indexLoader.level = courseObject.level;
        indexLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
    }

    /**
     * For a non-empty list, this reveals the second child of videoLayout, makes it clickable and
     * sets the header text from the enrollment state. isRatingEnabled compares references, so it
     * is true when the suggested item is not the first list object. The list is stored and pushed
     * to both fragments even when it is null or empty.
     */
    @Override
    public void onListLoaded(JSONArray list) {
        if(list != null && list.length() > 0){
            ((RelativeLayout)findViewById(R.id.videoLayout)).getChildAt(1).setVisibility(View.VISIBLE);
            findViewById(R.id.videoLayout).setOnClickListener(this);
            if(courseObject.isEnroll == 1){
                setTaskText("Next task");
            } else {
                setTaskText("Preview");
            }
            findViewById(R.id.taskText).setVisibility(View.VISIBLE);
            if(indexLoader != null && indexLoader.suggestedItem != null) {
                isRatingEnabled = list.optJSONObject(0) != indexLoader.suggestedItem;
            }
        }
        listData = list;
        isDataFetched = true;
        setFragmentData(-1);
    }

    /**
     * Only the details fragment is told about a cancelled load; the task list is left as it is.
     */
    @Override
    public void onListLoadCancelled() {
        if(courseDetailsFragment != null) {
            courseDetailsFragment.onListLoadCancelled();
        }
    }

    /**
     * The handler is created on the main looper the first time it is needed. Each call posts one
     * more run after 4000 ms.
     */
    public final void startAutoScroll() {
        if(autoScrollHandler == null) {
            autoScrollHandler = new Handler(Looper.getMainLooper());
        }
        autoScrollHandler.postDelayed(autoScrollRunnable, 4000);
    }

    /**
     * Removing the pending run and nulling the handler together stop the cycle, since the runnable
     * returns when the handler is null.
     */
    public final void stopAutoScroll() {
        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler = null;
        }
    }

    /**
     * Uses the same request code 512 as buyCourse, so a purchase made on the pay wall is handled
     * by onActivityResult in the same way. "image" carries a drawable resource id, not a bitmap.
     */
    public void showPayWall() {
        Intent i = new Intent(this, PayWallActivity.class);
        i.putExtra("price", price);
        i.putExtra("organization", courseObject.organisationId);
        i.putExtra("currency", currency);
        i.putExtra("title", courseObject.courseTitle);
        i.putExtra("name", courseObject.courseName);
        i.putExtra("billingOffer", billingOffer);
        i.putExtra("package", courseObject.coursePaymentPackage);
        i.putExtra("callFrom", "CourseDetails_" + courseObject.organisationId);
        i.putExtra("image", R.drawable.icon2);
        i.putExtra("description", getString(R.string.course_lock_text));

        startActivityForResult(i, 512);
        overridePendingTransition(R.anim.bottom_in_200ms, 0);
    }

    /**
     * Glide first shows a thumbnail at 10% of the image size, then loads the full image, resized
     * to the screen width by 240*density px high.
     */
    public final void loadVideoThumbnail() {
        DisplayMetrics metrics = CAUtility.getMetrics(PremiumCourseDetailsActivity.this);
        Glide.with(PremiumCourseDetailsActivity.this).load(courseImage).thumbnail(0.1f).override(metrics.widthPixels, (int) (240 * density)).into(videoImage);
    }

    /**
     * "Next task" is replaced with a detailed label when a suggested item exists; any other text
     * is shown as passed.
     */
    public final void setTaskText(String text) {
        ((TextView) findViewById(R.id.taskText)).setText(text);
        if("Next task".equalsIgnoreCase(text)) {
            updateNextTaskText();
        }
    }

    /**
     * The suggested item holds "levelTasks", a list whose first LevelTask decides the label
     * prefix, and "level_lesson", a Level whose number fills the format. The resource string is
     * used as a format pattern, so it needs a specifier that accepts getLevelNumber's value.
     * "lesson" is matched ignoring case and the other types exactly. An empty list or an unknown
     * type keeps the bare resource text without a prefix.
     */
    public final void updateNextTaskText() {
        if(indexLoader != null && indexLoader.suggestedItem != null) {
            ArrayList itemsOfLesson = (ArrayList) indexLoader.suggestedItem.opt("levelTasks");

            String task_lesson_number = getString(R.string.lesson_details_lesson_title_advanced);
            String task = task_lesson_number;
            Level level = (Level) indexLoader.suggestedItem.opt("level_lesson");

            if (itemsOfLesson != null) {
                if (itemsOfLesson.size() > 0) {

                    LevelTask levelTask = (LevelTask) itemsOfLesson.get(0);

                    if (levelTask.type.equalsIgnoreCase("lesson")) {
                        task = "Lesson " + task_lesson_number;
                    } else if (levelTask.type.equals("conversation")) {
                        task = "Conversation " + task_lesson_number;
                    } else if (levelTask.type.equals("video") || levelTask.type.equals("videohtml")) {
                        task = "Video " + task_lesson_number;
                    } else if (levelTask.type.equals("audio")) {
                        task = "Audio " + task_lesson_number;
                    } else if (levelTask.type.equals("article")) {
                        task = "Article " + task_lesson_number;
                    } else if (levelTask.type.equals("pronunciation")) {
                        task = "Game " + task_lesson_number;
                    } else if (levelTask.type.equals("sangria")) {
                        task = "Game " + task_lesson_number;
                    } else if (levelTask.type.equals("taco")) {
                        task = "Game " + task_lesson_number;
                    } else if (levelTask.type.equals("flip") || levelTask.type.equals("succint") || levelTask.type.equals("pronunciation") || levelTask.type.equals("dubbinggame") || levelTask.type.equals("wordmemegame") || levelTask.type.equals("speedgame") || levelTask.type.equals("chatbot")) {
                        task = "Game " + task_lesson_number;
                    }
                }
            }

            task = String.format(java.util.Locale.US, task, level.getLevelNumber());
            ((TextView) findViewById(R.id.taskText)).setText("Next: " + task);
        }
    }

    public boolean isRatingEnabled() {
        return isRatingEnabled;
    }

    /**
     * These static accessors only read or set the given activity's fields. Inner classes and
     * listeners use them in place of direct field access.
     */
    public static ProgressDialog getProgressDialog(PremiumCourseDetailsActivity activity) {
        return activity.progressDialog;
    }

    public static ProgressDialog setProgressDialog(PremiumCourseDetailsActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
        return progressDialog;
    }

    public static IndexLoader getIndexLoader(PremiumCourseDetailsActivity activity) {
        return activity.indexLoader;
    }

    public static FragmentTaskList getTaskListFragment(PremiumCourseDetailsActivity activity) {
        return activity.taskListFragment;
    }

    public static FragmentTaskList setTaskListFragment(PremiumCourseDetailsActivity activity, FragmentTaskList fragmentTaskList) {
        activity.taskListFragment = fragmentTaskList;
        return fragmentTaskList;
    }

    public static String[] getTabTitles(PremiumCourseDetailsActivity get) {
        return get.tabTitles;
    }

    /**
     * On failure this only hides the progress bar and shows "Error, Try again". On success it
     * stores the new isEnroll, sends "isEnrolled" back to the caller and notifies the fragments.
     * Unenrolling also removes the course's homework entries. UI exceptions are swallowed, but the
     * background save below still runs.
     */
    public final void handleEnrollResult(final boolean status, final int enrollvalue) {
        CALogUtility.i("TeacherCourseFetcher", "courseEnrollResult called status = " + status + " ,enrollvalue = " + enrollvalue);
        String message = "Error, Try again";
        if(status) {
            courseObject.isEnroll = enrollvalue;
        }
        try {
            findViewById(R.id.enrollProgressBar).setVisibility(View.GONE);

            if(status) {
                final Intent data = new Intent();
                if (enrollvalue == 0) {
                    message = "Successfully unenrolled for this course";
                    data.putExtra("isEnrolled", 0);
                    HomeworkUtility.removeParticularCourse(PremiumCourseDetailsActivity.this, courseObject.courseId);
                    onUnenrolled();
                } else {
                    data.putExtra("isEnrolled", 1);
                    onEnrolled();
                    message = "Successfully enrolled for this course";
                }
                setResult(RESULT_OK, data);
            }
            // The snackbar is anchored to the progress bar's view to find its parent layout.
            Snackbar.make(findViewById(R.id.enrollProgressBar), message, Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Persists the updated course and rebuilds the homework segment off the main thread, and
        // only when the call succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    AllCourses.update(courseObject);
                    HomeworkUtility.buildCoursesHWSegment(PremiumCourseDetailsActivity.this);
                }
            }
        }).start();
    }

    public static FragmentCourseDetails getCourseDetailsFragment(PremiumCourseDetailsActivity activity) {
        return activity.courseDetailsFragment;
    }

    public static FragmentCourseDetails setCourseDetailsFragment(PremiumCourseDetailsActivity activity, FragmentCourseDetails courseDetailsFragment) {
        activity.courseDetailsFragment = courseDetailsFragment;
        return courseDetailsFragment;
    }

    public static GestureDetector getGestureDetector(PremiumCourseDetailsActivity activity) {
        return activity.gestureDetector;
    }

    public static float getDensity(PremiumCourseDetailsActivity activity) {
        return activity.density;
    }

    public static void stopAutoScrollOnSwipe(PremiumCourseDetailsActivity activity) {
        activity.stopAutoScroll();
    }

    public static void slideTo(PremiumCourseDetailsActivity activity, String direction) {
        activity.showPage(direction);
    }

    public static Handler getAutoScrollHandler(PremiumCourseDetailsActivity activity) {
        return activity.autoScrollHandler;
    }

    public static void resumeAutoScroll(PremiumCourseDetailsActivity activity) {
        activity.startAutoScroll();
    }

    public static String getLocation(PremiumCourseDetailsActivity activity) {
        return activity.location;
    }

    public static void notifyEnrollResult(PremiumCourseDetailsActivity activity, boolean status, int enrollValue) {
        activity.handleEnrollResult(status, enrollValue);
    }

    /**
     * The refresh action reloads the list. Every other broadcast must name this course, compared
     * ignoring case, or it is ignored. Its "event" extra selects the branch, and a missing or
     * unrecognised event is treated as a progress update carrying "value" and "max".
     */
    public class DownloadEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null) {
                return;
            }
            if(intent.getAction() == COURSE_LIST_REFRESH) {
                fetchList();
            } else {
                String courseName = intent.getStringExtra("courseName");

                // A missing "courseName" extra makes equalsIgnoreCase return false, so the
                // broadcast is dropped.
                if (!courseObject.courseName.equalsIgnoreCase(courseName)) {
                    return;
                }

                String event = intent.getStringExtra("event");

                if ("inProgress".equalsIgnoreCase(event)) {
                    CAUtility.showToast("Download In Progress, Please Wait");
                } else if ("stopDownload".equalsIgnoreCase(event)) {
                    if (getProgressDialog(PremiumCourseDetailsActivity.this) != null) {
                        getProgressDialog(PremiumCourseDetailsActivity.this).dismiss();
                    }
                    stopService(new Intent(PremiumCourseDetailsActivity.this, CAAllCourseDownloadService.class)
                            .addCategory("CAAllCourseDownloadService"));
                } else if ("start".equalsIgnoreCase(event)) {
                    // "max" defaults to 100. Any existing dialog is dismissed and discarded, so
                    // each download start gets a fresh dialog.
                    int maxValue = intent.getIntExtra("max", 100);
                    if (getProgressDialog(PremiumCourseDetailsActivity.this) != null) {
                        getProgressDialog(PremiumCourseDetailsActivity.this).dismiss();
                        setProgressDialog(PremiumCourseDetailsActivity.this, null);
                    }
                    // Listen to the download progress.
                    if (getProgressDialog(PremiumCourseDetailsActivity.this) == null) {
                        // Start the progress bar.
                        setProgressDialog(PremiumCourseDetailsActivity.this, new ProgressDialog(PremiumCourseDetailsActivity.this));
                        getProgressDialog(PremiumCourseDetailsActivity.this).setIndeterminate(false);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setCanceledOnTouchOutside(false);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setCancelable(true);
                        // Passing null hides the "x/y" count, leaving only the percentage.
                        getProgressDialog(PremiumCourseDetailsActivity.this).setProgressNumberFormat(null);

                        // The dialog can be cancelled with back but not by touching outside it,
                        // and cancelling leaves this screen.
                        getProgressDialog(PremiumCourseDetailsActivity.this).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onBackPressed();
                            }
                        });
                        getProgressDialog(PremiumCourseDetailsActivity.this).setMessage("Downloading...");
                        getProgressDialog(PremiumCourseDetailsActivity.this).setMax(maxValue);
                        // show() is skipped once the activity is destroyed, since a dialog cannot
                        // attach to a finished window.
                        if (!CAUtility.isActivityDestroyed(PremiumCourseDetailsActivity.this)) {
                            getProgressDialog(PremiumCourseDetailsActivity.this).show();
                        }
                    }
                } else if ("finish".equalsIgnoreCase(event)) {
                    if (getProgressDialog(PremiumCourseDetailsActivity.this) != null) {
                        getProgressDialog(PremiumCourseDetailsActivity.this).dismiss();
                    }
                } else if ("failed".equalsIgnoreCase(event)) {
                    if (getProgressDialog(PremiumCourseDetailsActivity.this) != null) {
                        getProgressDialog(PremiumCourseDetailsActivity.this).dismiss();
                    }

                    // A failure dialog with retry and cancel. Retry re-queues the download without
                    // the "index" extra that fetchContent sets. When offline, it shows a toast and
                    // leaves the screen.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PremiumCourseDetailsActivity.this);
                    builder.setMessage("Download failed, try again");
                    builder.setCancelable(false);
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onBackPressed();
                        }
                    });
                    builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                                dialogInterface.dismiss();

                                Intent intent = new Intent();
                                intent.putExtra("courseName", courseObject.courseName);
                                CAAllCourseDownloadService.enqueueWork(PremiumCourseDetailsActivity.this, intent);
                            } else {
                                CAUtility.showToast(getString(R.string.network_error_1));
                                onBackPressed();
                            }
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            onBackPressed();
                        }
                    });
                    Dialog dialog = builder.create();

                    if (!CAUtility.isActivityDestroyed(PremiumCourseDetailsActivity.this)) {
                        dialog.show();
                    }
                } else if ("indexError".equalsIgnoreCase(event)) {
                    // An index error stops the list loader, shows the error state in the details
                    // fragment and closes any progress dialog.
                    if(getIndexLoader(PremiumCourseDetailsActivity.this) != null) {
                        getIndexLoader(PremiumCourseDetailsActivity.this).cancel(true);
                    }

                    if(getCourseDetailsFragment(PremiumCourseDetailsActivity.this) != null) {
                        getCourseDetailsFragment(PremiumCourseDetailsActivity.this).setErrorMsg();
                    }
                    if (getProgressDialog(PremiumCourseDetailsActivity.this) != null) {
                        getProgressDialog(PremiumCourseDetailsActivity.this).dismiss();
                    }
                } else {
                    // Creates the dialog on the first progress update if no "start" event built
                    // one. A value of 30 with max 120 shows 25%.
                    int value = intent.getIntExtra("value", 0);
                    int maxValue = intent.getIntExtra("max", 100);

                    if (getProgressDialog(PremiumCourseDetailsActivity.this) == null) {
                        setProgressDialog(PremiumCourseDetailsActivity.this, new ProgressDialog(PremiumCourseDetailsActivity.this));
                        getProgressDialog(PremiumCourseDetailsActivity.this).setIndeterminate(false);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setCancelable(true);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setCanceledOnTouchOutside(false);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setMessage("Downloading...");
                        getProgressDialog(PremiumCourseDetailsActivity.this).setProgressNumberFormat(null);

                        getProgressDialog(PremiumCourseDetailsActivity.this).setMax(maxValue);
                        getProgressDialog(PremiumCourseDetailsActivity.this).setProgressNumberFormat(null);

                        getProgressDialog(PremiumCourseDetailsActivity.this).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                onBackPressed();
                            }
                        });
                        if (!CAUtility.isActivityDestroyed(PremiumCourseDetailsActivity.this)) {
                            getProgressDialog(PremiumCourseDetailsActivity.this).show();
                        }
                    }

                    if (getProgressDialog(PremiumCourseDetailsActivity.this) != null) {
                        getProgressDialog(PremiumCourseDetailsActivity.this).setProgress(value);
                    }
                }
            }
        }
    }

    /**
     * getItem builds a new fragment, stores it in the activity field so setFragmentData can reach
     * it, and gives both pages the course and location as arguments. Position 0 is the details
     * page and every other position is the task list.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public TabPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("courseObject", courseObject);
            bundle.putString("location", getLocation(PremiumCourseDetailsActivity.this));
            if(position == 0) {
                setCourseDetailsFragment(PremiumCourseDetailsActivity.this, new FragmentCourseDetails());
                getCourseDetailsFragment(PremiumCourseDetailsActivity.this).setArguments(bundle);
                return getCourseDetailsFragment(PremiumCourseDetailsActivity.this);
            } else {
                setTaskListFragment(PremiumCourseDetailsActivity.this, new FragmentTaskList());
                getTaskListFragment(PremiumCourseDetailsActivity.this).setArguments(bundle);
                return getTaskListFragment(PremiumCourseDetailsActivity.this);
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the title by position from tabTitles, so the array and getCount must stay in
            // step.
            return getTabTitles(PremiumCourseDetailsActivity.this)[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The left-in/right-out transition mirrors the right-in/left-out one used when opening the
     * payment screen.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Chooses slide animations by direction, animates the dots while the old child is still
     * displayed, then flips. ViewFlipper wraps at both ends. Afterwards the dot at the new
     * displayed index is tinted blue and the others grey. Exceptions are swallowed and printed
     * only in debug mode.
     */
    public final void showPage(String nextIndicator) {
        try {
            if ("left".equalsIgnoreCase(nextIndicator)) {
                viewFlipper.setInAnimation(this, R.anim.right_in);
                viewFlipper.setOutAnimation(this, R.anim.left_out);
            } else {
                viewFlipper.setInAnimation(this, R.anim.left_in);
                viewFlipper.setOutAnimation(this, R.anim.right_out);

            }

            animateTabIndicators(nextIndicator);
            if (nextIndicator.equals("left")) {
                viewFlipper.showNext();
            } else {
                viewFlipper.showPrevious();
            }
            int currentPosition = viewFlipper.getDisplayedChild();
            for(int i = 0; i < indicatorLayout.getChildCount() ; i++){
                ImageView imageView = (ImageView)indicatorLayout.getChildAt(i);
                if(i == currentPosition){
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.ca_blue));
                }else{
                    imageView.setColorFilter(ContextCompat.getColor(this, R.color.grey_a));
                }
            }
        } catch(Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Notifies only the fragments created so far, then switches the header to the next-task label.
     */
    public final void onEnrolled() {
        if(courseDetailsFragment != null) {
            courseDetailsFragment.enrolled();
        }
        if(taskListFragment != null) {
            taskListFragment.enrolled();
        }
        setTaskText("Next task");
    }

    /**
     * Notifies only the fragments created so far, then sets the header text back to "Preview".
     */
    public final void onUnenrolled() {
        if(courseDetailsFragment != null) {
            courseDetailsFragment.unEnrolled();
        }
        if(taskListFragment != null) {
            taskListFragment.unEnrolled();
        }
        setTaskText("Preview");
    }
}
