package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.rateapp.RateApp;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * The home screen: the organization's banner over the levels of its course, each level's popup
 * with its tasks, the stored homework's opener, and the screens it opens.
 */
public class NewMainActivity extends CAFragmentActivity {

    private static final String TAG = "NewMainActivity";

    /**
     * How long the home screen shows before it opens the stored homework's task, in ms.
     */
    public static final long HOMEWORK_OPEN_DELAY = 1500;

    /**
     * The home screen that is showing, for the homework opener; null when none is.
     */
    private static WeakReference<NewMainActivity> shownActivity = new WeakReference<>(null);

    /**
     * The lesson packages made ready on the device, as {isDownload, startIndex, endIndex}, oldest
     * first.
     */
    public static final List<HashMap<String, Integer>> packageStatus = Collections.synchronizedList(new ArrayList<HashMap<String, Integer>>());

    /**
     * The words that the home screen's search found, each {"word", "meaning"}, in the order they
     * are shown; null until a search fills it.
     */
    public static ArrayList<HashMap<String, String>> mWordList;

    private float density;
    private float screenWidthDp;
    private boolean tabletLayout;
    private View lessonList;
    private View popupClose;
    private ImageView logo;
    private View searchPanel;
    private volatile Bitmap bannerBitmap;
    private boolean bannerApplied;
    private String bannerPath;
    private String bannerUrl;
    private int courseType;
    private LinearLayout lessonRows;
    private View levelPopup;
    private RelativeLayout lessonCard;
    private RoundedImageView lessonCardImage;
    private TextView lessonCardName;
    private TextView lessonCardDescription;
    private LinearLayout taskTiles;
    private RelativeLayout lockLayout;
    private TextView lockText;
    private Timer homeworkTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidthDp = metrics.widthPixels / metrics.density;
        tabletLayout = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        lessonList = findViewById(R.id.lessonList);
        popupClose = findViewById(R.id.popupClose);
        logo = findViewById(R.id.logo);
        searchPanel = findViewById(R.id.searchPanel);

        findViewById(R.id.rateApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActivityStarter(NewMainActivity.this, RateApp.class, null).run();
            }
        });

        lessonRows = findViewById(R.id.lessonRows);
        levelPopup = findViewById(R.id.levelPopup);
        lessonCard = findViewById(R.id.lessonCard);
        lessonCardImage = findViewById(R.id.lessonCardImage);
        lessonCardName = findViewById(R.id.lessonCardName);
        lessonCardDescription = findViewById(R.id.lessonCardDescription);
        taskTiles = findViewById(R.id.taskTiles);
        lockLayout = findViewById(R.id.lockLayout);
        lockText = findViewById(R.id.lockText);
        popupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLevelPopup();
            }
        });
        shownActivity = new WeakReference<>(this);

        loadSettingsBanner();
        showLevels();
        openStoredHomework();
    }

    @Override
    protected void onDestroy() {
        if (homeworkTimer != null) {
            homeworkTimer.cancel();
        }
        if (shownActivity.get() == this) {
            shownActivity = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    /**
     * Returns the home screen that is showing; null when none is.
     */
    static NewMainActivity getShownActivity() {
        return shownActivity.get();
    }

    /**
     * Lists the levels of the signed-in organization's course as lesson rows: each day's level as
     * DailyTask builds it, with the organization's own tasks of the day when it has any.
     */
    private void showLevels() {
        Defaults defaults = Defaults.getInstance(this);
        courseType = defaults.organizationId;
        DailyTask dailyTask = new DailyTask(this, defaults);
        int days;
        if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
            days = Lesson.getNumberOfLessons(CAAdvancedCourses.getCourseId(courseType), courseType);
        } else {
            days = Lesson.getNumberOfLessons(defaults.courseId, courseType);
        }
        CALogUtility.d(TAG, "Levels of course " + courseType + ": " + days);
        LayoutInflater inflater = getLayoutInflater();
        for (int day = 1; day <= days; day++) {
            ArrayList<LevelTask> levelTasks = LevelTask.get(null, courseType, day);
            final Level level = dailyTask.getLevel(day, courseType, levelTasks.isEmpty() ? null : levelTasks);
            final RelativeLayout row = (RelativeLayout) inflater.inflate(R.layout.lesson_row, lessonRows, false);
            ((ImageView) row.findViewById(R.id.lessonImage)).setImageResource(R.drawable.lessons_whie_2x);
            String title = level.getTitle();
            ((TextView) row.findViewById(R.id.name)).setText(title == null || title.isEmpty() ? getString(R.string.level_description, day) : title);
            ((TextView) row.findViewById(R.id.description)).setText(getString(level.isLocked() ? R.string.level_description_locked : R.string.level_description, day));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLevel(level, row);
                }
            });
            lessonRows.addView(row);
        }
    }

    /**
     * Opens the level's popup from its row: the row's look goes to the lesson card, which moves
     * into place while the level's three task tiles pop in; a locked level shows the lock.
     */
    private void openLevel(final Level level, RelativeLayout row) {
        Task[] tasks = level.getTasks();
        for (int i = 0; i < taskTiles.getChildCount(); i++) {
            TextView tile = (TextView) taskTiles.getChildAt(i);
            final Task task = i < tasks.length ? tasks[i] : null;
            if (task == null) {
                tile.setVisibility(View.INVISIBLE);
                tile.setOnClickListener(null);
                continue;
            }
            tile.setVisibility(View.VISIBLE);
            tile.setText(task.getTaskName());
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTask(level, task);
                }
            });
        }
        lockLayout.setVisibility(View.GONE);
        lockText.setVisibility(View.GONE);
        lessonCard.setVisibility(View.VISIBLE);
        levelPopup.setVisibility(View.VISIBLE);

        View scroll = NewMainActivity.animateTransitions(this);
        Animation leadIn = new AlphaAnimation(1.0f, 0.6f);
        leadIn.setDuration(100);
        leadIn.setAnimationListener(new LessonCardAnimationListener(this, lessonCard, row, lessonCardImage,
                (ImageView) row.findViewById(R.id.lessonImage), lessonCardName, (TextView) row.findViewById(R.id.name),
                lessonCardDescription, (TextView) row.findViewById(R.id.description), row, row.getTop() - scroll.getScrollY(),
                taskTiles, level, lockLayout, lockText));
        row.startAnimation(leadIn);
    }

    /**
     * Opens the task of the level through the task launcher; a locked level opens nothing.
     */
    private void openTask(Level level, Task task) {
        if (level.isLocked()) {
            return;
        }
        wrapperUtility.launchTask(this, task.getTaskType(), level.getLevelNumber(), courseType, 0, false, false,
                "", "", 0, 0, null, 0);
    }

    /**
     * Closes the level's popup and shows the levels again.
     */
    private void closeLevelPopup() {
        levelPopup.setVisibility(View.GONE);
        taskTiles.setVisibility(View.INVISIBLE);
        lockLayout.setVisibility(View.GONE);
        lockText.setVisibility(View.GONE);
        lessonCard.clearAnimation();
        lessonCardName.clearAnimation();
        lessonCardDescription.clearAnimation();
        popupClose.setVisibility(View.GONE);
        lessonList.setVisibility(View.VISIBLE);
    }

    /**
     * When the stored homework (pref DAILY_HOMEWORK, {"HomeWorkId", "HW": [{taskType, taskNumber,
     * taskCompleted, ...}]}) has a task not yet completed, shows the homework bar and opens the
     * first such task after HOMEWORK_OPEN_DELAY; the bar hides two seconds after.
     */
    private void openStoredHomework() {
        try {
            JSONObject homework = new JSONObject(Preferences.get(this, "DAILY_HOMEWORK", "{}"));
            JSONArray homeworkTasks = homework.optJSONArray("HW");
            for (int i = 0; homeworkTasks != null && i < homeworkTasks.length(); i++) {
                JSONObject task = homeworkTasks.getJSONObject(i);
                if (!task.optBoolean("taskCompleted")) {
                    FrameLayout homeworkLayout = findViewById(R.id.homeworkLayout);
                    homeworkLayout.setVisibility(View.VISIBLE);
                    homeworkTimer = new Timer();
                    homeworkTimer.schedule(new HomeworkOpenTimerTask(this, homework.optInt("HomeWorkId"), task.optInt("taskNumber"),
                            task.optInt("taskType"), i, homeworkLayout), HOMEWORK_OPEN_DELAY);
                    return;
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Starts loading the banner that the organization's stored settings name, off the UI thread.
     */
    private void loadSettingsBanner() {
        try {
            JSONObject settings = new JSONObject(Preferences.get(this, "ORGANIZATION_SETTINGS", "{}"));
            String imageFileName = settings.optString("CustomSettingsBannerImage");
            if (imageFileName.isEmpty()) {
                return;
            }
            String serverBaseUrl = Defaults.RESOURCES_BASE_PATH + "English-App/Settings%20Banner/";
            String organization = String.valueOf(Defaults.getInstance(this).organizationId);
            new Thread(new SettingsBannerLoader(this, imageFileName, serverBaseUrl, organization, settings.optString("organizationId"), settings,
                    getFilesDir() + "/Settings Banner/images/" + imageFileName, serverBaseUrl + "images/" + imageFileName)).start();
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Returns the display density.
     */
    public static float isB2bContentDownloadServiceStarted(NewMainActivity activity) {
        return activity.density;
    }

    /**
     * Returns the screen width in dp.
     */
    public static float getTouchStartY(NewMainActivity activity) {
        return activity.screenWidthDp;
    }

    /**
     * Returns true when the screen takes the tablet layout.
     */
    public static boolean tabNames(NewMainActivity activity) {
        return activity.tabletLayout;
    }

    /**
     * Returns the lesson list, hidden while a level's popup shows.
     */
    public static View animateTransitions(NewMainActivity activity) {
        return activity.lessonList;
    }

    /**
     * Returns the popup's close view, shown once the popup's tiles are in.
     */
    public static View dialogHeight(NewMainActivity activity) {
        return activity.popupClose;
    }

    public static ImageView getLogoView(NewMainActivity activity) {
        return activity.logo;
    }

    public static View getSearchPanel(NewMainActivity activity) {
        return activity.searchPanel;
    }

    public static Bitmap getAvatarBitmap(NewMainActivity activity) {
        return activity.bannerBitmap;
    }

    public static void setAvatarBitmap(NewMainActivity activity, Bitmap bitmap) {
        activity.bannerBitmap = bitmap;
    }

    /**
     * Returns true when the banner's settings are the signed-in organization's own.
     */
    public static boolean checkSearchMatch(NewMainActivity activity, String searchTerm, String matchText) {
        return searchTerm != null && searchTerm.equals(matchText);
    }

    /**
     * Keeps whether the banner was applied, and where it was taken from.
     */
    public static void updateImageState(NewMainActivity activity, boolean applied, ImageView logoView, String path, String url) {
        activity.bannerApplied = applied;
        activity.bannerPath = path;
        activity.bannerUrl = url;
    }

    /**
     * Records the status of a lesson package: isDownload 1 when its lessons startIndex to
     * endIndex are unzipped. Safe to call off the UI thread.
     */
    public static void addPackageStatus(HashMap<String, Integer> status) {
        packageStatus.add(status);
    }
}
