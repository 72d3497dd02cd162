package com.SyleNex.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.SyleNex.user.progress.UserProgressData;
import com.helloenglish.b2b.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no completion data in memory: every read parses the preferences again, so two instances
 * see each other's writes once they are saved.
 */
public class DailyTask {
    /**
     * The first constructor stores the context it is given as is; the second stores its
     * application context.
     */
    public Context appContext;
    public Defaults defaults;
    /**
     * Static, so each new DailyTask replaces the instance seen by every other DailyTask;
     * updateCompletedTask(String) is its only user here.
     */
    public static UserProgressData userProgressData;

    /**
     * Keeps the passed context itself, so if an activity is passed, this object holds a reference
     * to that activity.
     */
    public DailyTask(Context activity) {
        appContext = activity;
        defaults = Defaults.getInstance(activity);
        userProgressData = UserProgressData.getInstance(activity, defaults);
    }

    /**
     * Stores the application context, and uses the caller's Defaults instead of looking it up.
     */
    public DailyTask(Context activity, Defaults defaults) {
        appContext = activity.getApplicationContext();
        this.defaults = defaults;
        userProgressData = UserProgressData.getInstance(activity, defaults);
    }

    /**
     * Asks the server whether the current user has an ad-free subscription and records the answer.
     * The call waits for the response, so the caller blocks until it arrives.
     * CHECK_FOR_AD_FREE_USER ends up true only when the response parses and has a "success" key;
     * it is set false on the fixed id below, on a missing key, and on an IOException or
     * JSONException.
     */
    public void checkForAdFreeUser() {
        String userEmail = UserEarning.getUserId(appContext);

        // When the stored user id equals this fixed constant, no request is sent, the check flag
        // is cleared and AD_FREE_USER is left as it was.
        if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(userEmail)) {
            CALogUtility.i("AdFree", "checkForAdFreeUser not logged in");
            Preferences.put(appContext, "CHECK_FOR_AD_FREE_USER", false);
            return;
        }
        try {
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("email", userEmail));
            params.add(new CAServerParameter("payments", "true"));

            String response = CAServerInterface.callPHPActionSync(appContext, "isAdFreeSubscribed", params);
            CALogUtility.i("AdFree", "checkForAdFreeUser response = "+response);
            JSONObject responseJson = new JSONObject(response);
            // A response without "success" leaves AD_FREE_USER unchanged and only clears the check
            // flag.
            if (responseJson.has("success")) {
                int succcess = responseJson.getInt("success");

                // Only the value 1 counts as subscribed; any other number, such as 0, stores
                // false.
                if (succcess == 1) {
                    Preferences.put(appContext, "AD_FREE_USER", true);
                } else {
                    Preferences.put(appContext, "AD_FREE_USER", false);
                }
                Preferences.put(appContext, "CHECK_FOR_AD_FREE_USER", true);
            } else {
                Preferences.put(appContext, "CHECK_FOR_AD_FREE_USER", false);
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            Preferences.put(appContext, "CHECK_FOR_AD_FREE_USER", false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            Preferences.put(appContext, "CHECK_FOR_AD_FREE_USER", false);
        }
    }

    /**
     * Recomputes USER_CURRENTDAY, but only when the stored value is 700 or more; smaller values
     * are left alone. The new value is the highest "L-n" number plus one. For example, with a
     * stored 750 and completions ["L-3", "S-4", "L-12"], the result is 13. With no lesson entries
     * it stores 1. Unlike saveCurrentDayProgress, this can lower the stored day and sends nothing
     * to the server.
     */
    public void repopulateCurrentDay(Context activity) {
        int maxLessons = Preferences.get(activity, "USER_CURRENTDAY", 0);
        CALogUtility.d("ResetCurrentDay", "maxLessons is "+maxLessons);
        if(maxLessons < 700) {
            return;
        }

        JSONArray completedTasks = getCompletedTasks();

        // Reset so that the scan starts from zero rather than from the oversized stored value.
        maxLessons = 0;
        for (int i = 0; i < completedTasks.length(); i++) {
            String[] taskIdentifiers = null;
            try {
                // An id without a "-", such as "L", throws on index 1; the throw is caught below
                // and the entry is skipped.
                taskIdentifiers = completedTasks.getString(i).split("-");
                String task = taskIdentifiers[0];

                if (task.equals("L")) {
                    int lessonNumber = Integer.parseInt(taskIdentifiers[1]);

                    if (lessonNumber > maxLessons) {
                        maxLessons = lessonNumber;
                    }
                }
            } catch (Throwable throwable) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(throwable);
                }
            }
        }
        // Written back with the same context that was used for the read, not with appContext.
        Preferences.put(activity, "USER_CURRENTDAY", maxLessons+1);

    }
    /**
     * Recomputes both current days from the stored completions and saves them through the save
     * methods, which only ever raise a stored day. Both maxima start at 1, so with no completions
     * saveCurrentDayProgress(1) is called, which stores 2 only if the stored day is 0 or 1.
     */
    public void recalculateCurrentDay() {
        try {
            JSONArray completedTasks = getCompletedTasks();

            int maxLessons = 1;
            int b2bMaxLessons = 1;
            for (int i = 0; i < completedTasks.length(); i++) {
                String[] taskIdentifiers = null;
                try {
                    taskIdentifiers = completedTasks.getString(i).split("-");
                    String task = taskIdentifiers[0];

                    // Parsed before the prefix test, so any entry whose second part is not a
                    // number is skipped, whatever its prefix.
                    int lessonNumber = Integer.parseInt(taskIdentifiers[1]);
                    // "L-n" entries feed the plain maximum. Other entries whose prefix text starts
                    // with the organization id feed the B2B maximum. For example, with
                    // organization 12 and completions ["L-4", "12L-7", "S-9"], the maxima are 4
                    // and 7.
                    if (task.equals("L") && maxLessons < lessonNumber) {
                        maxLessons = lessonNumber;
                    } else if (task.startsWith("" + defaults.organizationId) && b2bMaxLessons < lessonNumber) {
                        b2bMaxLessons = lessonNumber;
                    }
                } catch (Throwable throwable) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(throwable);
                    }
                }
            }

            CALogUtility.d("PRSI","508: "+maxLessons);

            saveCurrentDayProgress(maxLessons);
            // The B2B day is saved only for a non-zero organization, so personal users never write
            // USER_CURRENTDAY_B2B here.
            if (defaults.organizationId != 0) {
                saveCurrentDayProgressB2B(b2bMaxLessons);
            }
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(throwable);
            }
        }

    }

    /**
     * Returns the stored B2B day when it is positive, whatever courseId is passed. Otherwise it
     * scans the completions whose prefix starts with the text of courseId and returns the highest
     * day plus one, without storing it. For example, with nothing stored, courseId 3 and
     * completions ["3L-2", "3S-5", "L-9"], the maximum is 5 and the result is 6. With no matches
     * the result is 1.
     */
    public int getCurrentDayForB2B(int courseId) {
        int b2bMaxLessons = Preferences.get(appContext, "USER_CURRENTDAY_B2B", 0);
        if (b2bMaxLessons > 0) {
            return b2bMaxLessons;
        }

        JSONArray completedTasks = getCompletedTasks();
        // Resets the value read from preferences, which at this point is 0 or negative.
        b2bMaxLessons = 0;
        for (int i = 0; i < completedTasks.length(); i++) {
            String[] taskIdentifiers = null;
            try {
                taskIdentifiers = completedTasks.getString(i).split("-");
                String task = taskIdentifiers[0];

                // Parsed before the prefix test, so a malformed id of any course lands in one of
                // the catches below and is skipped.
                int lessonNumber = Integer.parseInt(taskIdentifiers[1]);

                if (task.startsWith(""+courseId) && lessonNumber > b2bMaxLessons) {
                    b2bMaxLessons = lessonNumber;
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (NumberFormatException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        return b2bMaxLessons+1;
    }

    /**
     * maxLessons is the highest completed lesson. The stored day is the next lesson to take, so
     * the method stores maxLessons + 1 only when maxLessons is at least the stored day, and it
     * never lowers it. For example, with a stored 5, passing 5 stores 6 while passing 4 changes
     * nothing. The server is told the new day only for a logged-in USER_ID above 0.
     */
    public void saveCurrentDayProgress(Integer maxLessons) {
        CALogUtility.d("HWReset","inside saveCurrenrDatPro "+maxLessons);
        Integer currentDay = Preferences.get(appContext, "USER_CURRENTDAY", 0);
        CALogUtility.d("HWReset","inside save2: "+maxLessons+" ; "+currentDay);
        if (maxLessons >= currentDay) {
            CALogUtility.d("HWReset","saving prefe: "+maxLessons);
            // Increments the boxed value, so both the preference and the server call receive the
            // next day rather than the completed one.
            ++maxLessons;
            Preferences.put(appContext, "USER_CURRENTDAY", maxLessons);

            int userId = Preferences.get(appContext, "USER_ID", -1);
            if (userId > 0) {
                saveDayProgress(maxLessons, userId);
            }
        }
    }

    /**
     * Same rule as saveCurrentDayProgress, applied to the B2B key and reported with the
     * organization flags.
     */
    public void saveCurrentDayProgressB2B(Integer maxLessons) {
        Integer currentDay = Preferences.get(appContext, "USER_CURRENTDAY_B2B", 0);
        if (maxLessons >= currentDay) {
            ++maxLessons;
            Preferences.put(appContext, "USER_CURRENTDAY_B2B", maxLessons);

            int userId = Preferences.get(appContext, "USER_ID", -1);
            if (userId > 0) {
                saveDayProgressForB2B(maxLessons, userId);
            }
        }
    }

    /**
     * Sends the user's current day for defaults.courseId to the server; the return value of the
     * call is not read here.
     */
    public final void saveDayProgress(Integer completedLevelId, Integer userId) {
        ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
        parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
        parameterList.add(new CAServerParameter("completedLevelId", String.valueOf(completedLevelId)));
        parameterList.add(new CAServerParameter("courseId", String.valueOf(defaults.courseId)));
        CAServerInterface.callSyleNexAction(appContext, "saveDayProgressForAndroid", parameterList);
    }

    public final void saveDayProgressForB2B(Integer completedLevelId, Integer userId) {
        ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
        parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
        parameterList.add(new CAServerParameter("completedLevelId", String.valueOf(completedLevelId)));
        parameterList.add(new CAServerParameter("courseId", String.valueOf(defaults.courseId)));
        // The organization id comes from Defaults.getInstance(appContext), while courseId comes
        // from the defaults field, which the second constructor lets the caller supply.
        parameterList.add(new CAServerParameter("organization", "" + Defaults.getInstance(appContext).organizationId));
        parameterList.add(new CAServerParameter("b2b", "true"));
        CAServerInterface.callSyleNexAction(appContext, "saveDayProgressForAndroid", parameterList);
    }

    /**
     * Returns the stored current day when it is positive. Otherwise it derives the day from the
     * highest "L-n" completion plus one and returns it without storing it, so an empty record
     * gives 1.
     */
    public int getCurrentDay() {
        int day = Preferences.get(appContext, "USER_CURRENTDAY", 0);

        CALogUtility.d("ResetCurrentDay","302: "+day);

        if(day > 0) {
            return day;
        }

        JSONArray completedTasks = getCompletedTasks();
        day = 0;
        for (int i = 0; i < completedTasks.length(); i++) {
            String[] taskIdentifiers = null;
            try {
                taskIdentifiers = completedTasks.getString(i).split("-");
                String task = taskIdentifiers[0];

                // Splits the same string a second time; the value equals taskIdentifiers[1].
                int lessonNumber = Integer.parseInt(completedTasks.getString(i).split("-")[1]);

                if (task.equals("L") && lessonNumber > day) {
                    day = lessonNumber;
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (NumberFormatException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        CALogUtility.d("ResetCurrentDay","else getVurrentDat "+(day+1));

        return day+1;
    }

    /**
     * Computes the next day for an advanced course from its own language pair's completions. It
     * counts the L, AR, LCG, V and A entries, and is never cached in preferences. For example,
     * with ["AR-3", "L-2", "S-8"], the highest counted day is 3 and the result is 4. It returns 0,
     * not 1, when the course has no known language pair.
     */
    public int getCurrentDayForAdvancedLessons(int courseId) {

        // The parameter is an advanced course type on entry and is replaced by the mapped course
        // id, which the language lookups need.
        courseId = CAAdvancedCourses.getCourseId(courseId);

        String fromLanguage = CAAdvancedCourses.getFromLanguage(courseId);
        String toLanguage   = CAAdvancedCourses.getToLanguage(courseId);

        if (fromLanguage == null || toLanguage == null) {
            return 0;
        }
        JSONArray completedTasks = getCompletedTasks(fromLanguage, toLanguage);
        int day = 0;
        for (int i = 0; i < completedTasks.length(); i++) {
            String[] taskIdentifiers = null;
            try {
                taskIdentifiers = completedTasks.getString(i).split("-");
                String task = taskIdentifiers[0];

                int lessonNumber = Integer.parseInt(completedTasks.getString(i).split("-")[1]);
                // Every branch requires lessonNumber > day, so this keeps a running maximum over
                // the five listed kinds; other kinds, such as "S", are ignored.
                if ((task.equals("L") && lessonNumber > day) || (task.equals("AR") && lessonNumber > day) || (task.equals("LCG") && lessonNumber > day) || (task.equals("V") && lessonNumber > day) || (task.equals("A") && lessonNumber > day)) {
                    day = lessonNumber;
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (NumberFormatException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        return day+1;
    }

    /* Builds the level of the given day and course type: its tasks, whether it is
    * locked and whether its lesson still has to be downloaded.
    * */
    public Level getLevel(int day, int courseType) {
        // The task states come from the completion record of the course that courseType selects
        // (advanced or default).
        Task[] tasks = getLevelTasks(day, courseType);
        JSONArray unlockedLessons = getUnlockedLesson(courseType);
        // Locked unless the day appears in the unlocked list. That list may hold duplicates, so
        // the loop stops at the first match.
        boolean locked = true;
        for(int i=0; i < unlockedLessons.length(); i++) {
            try {
                if (day == unlockedLessons.getInt(i)) {
                    locked = false;
                    break;
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        Lesson lesson = null;
        // Advanced lessons are looked up by their mapped course id, and all others by
        // defaults.courseId.
        if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
            lesson = Lesson.get(day, CAAdvancedCourses.getCourseId(courseType), courseType);
        } else {
            lesson = Lesson.get(day, defaults.courseId, courseType);
        }

        String lessonTitle = "";
        // A lesson missing from the database gives an empty title and is reported as not
        // downloaded.
        boolean notDownloaded = true;
        if (lesson != null) {
            lessonTitle = lesson.getLessonTitle();
            notDownloaded = !lesson.isDownloaded();
        }
        Level level = new Level(day, lessonTitle, tasks, locked, notDownloaded);
        return level;
    }

    /**
     * Same as getLevel(day, courseType), except that the tasks come from the given LevelTask list.
     * A null list falls back to the fixed three-task layout.
     */
    public Level getLevel(int day, int courseType, ArrayList<LevelTask> levelTasks) {

        // This null check matters because the list overload of getLevelTasks reads LevelTasks for
        // every non-zero course type.
        if(levelTasks == null){
            return getLevel(day, courseType);
        }else{
            Task[] tasks = getLevelTasks(day, courseType, levelTasks);
            JSONArray unlockedLessons = getUnlockedLesson(courseType);
            boolean locked = true;
            for(int i=0; i < unlockedLessons.length(); i++) {
                try {
                    if (day == unlockedLessons.getInt(i)) {
                        locked = false;
                        break;
                    }
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }

            Lesson lesson = null;
            if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
                lesson = Lesson.get(day, CAAdvancedCourses.getCourseId(courseType), courseType);
            } else {
                lesson = Lesson.get(day, defaults.courseId, courseType);
            }

            String lessonTitle = "";
            boolean notDownloaded = true;
            if (lesson != null) {
                lessonTitle = lesson.getLessonTitle();
                notDownloaded = !lesson.isDownloaded();
            }
            Level level = new Level(day, lessonTitle, tasks, locked, notDownloaded);
            return level;
        }

    }

    /* used to get the status of all the level tasks of given day and given course
    * type. use courseType 0 for all the beginner courses,
    * and in case of advanced lesson use courseType of advanced lesson.
    * */
    public Task[] getLevelTasks(int day, int courseType) {
        // Completion is tested by searching the serialized array for the quoted id. The
        // surrounding quotes keep "L-1" from matching "L-12" or "2L-1".
        String completedTaskStr = "";
        if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
            int courseId = CAAdvancedCourses.getCourseId(courseType);
            JSONArray advancedCompletedTask = getCompletedTasks(CAAdvancedCourses.getFromLanguage(courseId), CAAdvancedCourses.getToLanguage(courseId));
            completedTaskStr = advancedCompletedTask.toString();
        } else {
            completedTaskStr = getCompletedTasks().toString();
        }
        // Always exactly three slots: lesson, sangria, and a third that is either conversation or
        // grammar.
        Task[] tasks = new Task[3];
        String lesson = "L-";
        String sangria = "S-";
        String grammar = "T-";
        String conversation = "LCG-";
        // Advanced courses and course type 0 use bare prefixes. Any other type prefixes every id;
        // for example, courseType 5 searches for "5L-", "5S-", "5T-" and "5LCG-".
        if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
            conversation = "LCG-";
        } else if (courseType == 0) {
            conversation = "LCG-";
        } else {
            conversation = courseType + "LCG-";
            lesson = courseType + "L-";
            sangria = courseType + "S-";
            grammar = courseType + "T-";
        }

        tasks[0] = new Task(0, R.string.lesson_game_title, R.drawable.lessons_whie_2x, completedTaskStr.contains("\"" + lesson + day + "\""));
        tasks[1] = new Task(1, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + sangria + day + "\""));
        // The third slot becomes conversation (task id 3) when CAUtility.isConversationGame says
        // so for type 0 or an advanced course; otherwise it is grammar (task id 2). Other course
        // types always get grammar.
        if (courseType == 0 && CAUtility.isConversationGame(day, courseType)) {
            tasks[2] = new Task(3, R.string.conversation_title_text_new, R.drawable.write_white_2x, completedTaskStr.contains("\"" + conversation + day + "\""));
        } else if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
            if (CAUtility.isConversationGame(day, courseType)) {
                tasks[2] = new Task(3, R.string.conversation_title_text_new, R.drawable.write_white_2x, completedTaskStr.contains("\"" + conversation + day + "\""));
            } else {
                tasks[2] = new Task(2, R.string.taco_game_title, R.drawable.write_white_2x, completedTaskStr.contains("\"" + grammar + day + "\""));
            }
        } else {
            tasks[2] = new Task(2, R.string.taco_game_title, R.drawable.write_white_2x, completedTaskStr.contains("\"" + grammar + day + "\""));
        }

        return tasks;
    }

    /* used to get the status of all the level tasks of given day and given course
   * type. use courseType 0 for all the beginner courses,
   * and in case of advanced lesson use courseType of advanced lesson.
   * */
    public Task[] getLevelTasks(int day, int courseType, ArrayList<LevelTask> LevelTasks) {
        String completedTaskStr = "";
        if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
            int courseId = CAAdvancedCourses.getCourseId(courseType);
            JSONArray advancedCompletedTask = getCompletedTasks(CAAdvancedCourses.getFromLanguage(courseId), CAAdvancedCourses.getToLanguage(courseId));
            completedTaskStr = advancedCompletedTask.toString();
        } else {
            completedTaskStr = getCompletedTasks().toString();
        }

        // Computed once and reused for the prefix choice and for the advanced-only task ids below.
        boolean isAdvanced = CAAdvancedCourses.isAdvanceCourse(courseType);
        Task[] tasks;
        String lesson = "L-";
        String sangria = "S-";
        String grammar = "T-";
        String conversation = "LCG-";
        String article = "AR-";
        String video = "V-";
        String audio = "A-";
        String flip = "FG-";
        String navigationQuiz = "SG-";
        String pronunciationGame = "LPRG-";
        String TextIntoImage = "TI-";
        String Pdf = "PR-";
        String ChatBot = "CB-";
        // Non-zero course types that are not advanced courses prefix their task ids with the course type
        if (courseType != 0 && !isAdvanced) {
            conversation = courseType + "LCG-";
            lesson = courseType + "L-";
            sangria = courseType + "S-";
            video = courseType + "V-";
            audio = courseType + "A-";
            article = courseType + "AR-";
            flip = courseType + "FG-";
            navigationQuiz = courseType + "SG-";
            // With the prefix applied, the pronunciation id becomes courseType + "PRG-", for
            // example "5PRG-", while the unprefixed default is "LPRG-".
            pronunciationGame = courseType + "PRG-";
            TextIntoImage = courseType + "TI-";
            Pdf = courseType + "PR-";
            ChatBot = courseType + "CB-";
        }

        // Course type 0 ignores LevelTasks and builds the fixed three tasks. Every other type,
        // advanced ones included, builds one task per list entry in list order, so LevelTasks must
        // not be null here.
        if (courseType != 0) {
            tasks = new Task[LevelTasks.size()];

            for (int k = 0; k < LevelTasks.size(); k++) {

                Task task= null;
                LevelTask levelTask = LevelTasks.get(k);
                // Trims the type in place, so the caller's LevelTask objects are changed too.
                levelTask.type = levelTask.type.trim();

                // Type strings map to Task ids as follows: lesson 0, sangria 1, video 8, audio 9,
                // flip 10, succint 13, pronunciation 14, ebook 32, jumbleWithImage 33, pdf 34,
                // chatbot 43. Conversation and article use different ids for advanced and other
                // courses.
                if (levelTask.type.equals("lesson")) {
                    task = new Task(0, R.string.lesson_game_title, R.drawable.lessons_whie_2x, completedTaskStr.contains("\"" + lesson + day + "\""));
                } else if(levelTask.type.equals("sangria")){
                    task = new Task(1, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + sangria + day + "\""));
                }
                else if(levelTask.type.equals("conversation"))
                {
                    if (!isAdvanced) {
                        // A non-advanced conversation uses task id 12, while an advanced one uses
                        // id 3, the same id as the fixed layout.
                        task = new Task(12, R.string.conversation_title_text_new, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + conversation + day + "\""));
                    } else {
                        task = new Task(3, R.string.conversation_title_text_new, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + conversation + day + "\""));
                    }
                }
                else if(levelTask.type.equals("video")){
                    task = new Task(8, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + video + day + "\""));
                }else
                if(levelTask.type.equals("audio")){
                    task = new Task(9, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + audio + day + "\""));
                }else
                if(levelTask.type.equals("article")){
                    if (!isAdvanced) {
                        // A non-advanced article uses task id 4, while an advanced one uses id 20.
                        task = new Task(4, R.string.article_before_read_text, R.drawable.ic_chrome_reader_mode_white_24dp, completedTaskStr.contains("\"" + article + day + "\""));
                    } else {
                        task = new Task(20, R.string.article_before_read_text, R.drawable.ic_chrome_reader_mode_white_24dp, completedTaskStr.contains("\"" + article + day + "\""));
                    }
                }else
                if(levelTask.type.equals("flip")){
                    task = new Task(10, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + flip + day + "\""));

                }else
                if(levelTask.type.equals("succint")){
                    task = new Task(13, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + navigationQuiz + day + "\""));
                }else
                if(levelTask.type.equals("pronunciation")){
                    task = new Task(14, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + pronunciationGame + day + "\""));
                }else
                if(levelTask.type.equals("ebook"))
                {
                    // The ebook task looks up its completion under the flip prefix "FG-", not a
                    // prefix of its own.
                    task = new Task(32, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + flip + day + "\""));

                }else
                if(levelTask.type.equals("jumbleWithImage"))
                {
                    task = new Task(33, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + TextIntoImage + day + "\""));

                } else if (levelTask.type.equals("pdf")) {
                    task = new Task(34, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + Pdf + day + "\""));
                }else
                if(levelTask.type.equals("chatbot"))
                {
                    task = new Task(43, R.string.conversation_title_text_new, R.drawable.write_white_2x, completedTaskStr.contains("\"" + ChatBot + day + "\""));

                }


                // An unrecognised type leaves its slot null in the returned array and is only
                // logged, so callers may receive null entries.
                if(task!=null){
                    tasks[k]= task;
                    task = null;
                }else{
                    CALogUtility.i("IndexPage", "task is null for "+levelTask.type+ " of level "+day);
                }

            }
        } else {
            // In this branch courseType is 0, so the layout and the conversation rule match the
            // two-argument getLevelTasks.
            tasks = new Task[3];
            tasks[0] = new Task(0, R.string.lesson_game_title, R.drawable.lessons_whie_2x, completedTaskStr.contains("\"" + lesson + day + "\""));
            tasks[1] = new Task(1, R.string.sangria_game_title, R.drawable.sangria_whie_2x, completedTaskStr.contains("\"" + sangria + day + "\""));
            if (courseType == 0 && CAUtility.isConversationGame(day, courseType)) {
                tasks[2] = new Task(3, R.string.conversation_title_text_new, R.drawable.write_white_2x, completedTaskStr.contains("\"" + conversation + day + "\""));
            } else if (CAAdvancedCourses.isAdvanceCourse(courseType) && CAUtility.isConversationGame(day, courseType)) {
                tasks[2] = new Task(3, R.string.conversation_title_text_new, R.drawable.write_white_2x, completedTaskStr.contains("\"" + conversation + day + "\""));
            } else {
                tasks[2] = new Task(2, R.string.taco_game_title, R.drawable.write_white_2x, completedTaskStr.contains("\"" + grammar + day + "\""));
            }
        }

        return tasks;
    }


    /**
     * Returns the day numbers the user may open, as a JSON array. When the UNLOCKED_LESSON flag is
     * set, or for any non-zero course type, it lists 1 to N, where N is the course's lesson count.
     * For example, N = 3 gives [1, 2, 3]. Otherwise it concatenates several sources without
     * removing duplicates; callers only test membership.
     */
    public JSONArray getUnlockedLesson(int courseType) {
        JSONArray unlockedLesson = new JSONArray();
        String email = UserEarning.getUserId(appContext);

        // All lessons are unlocked when the flag is set or for non-zero course types; otherwise
        // the unlocked lessons are merged from several sources.
        if (Preferences.get(appContext, "UNLOCKED_LESSON", false) || courseType != 0) {
            int numberLesson = 0;
            if (CAAdvancedCourses.isAdvanceCourse(courseType)) {
                // Advanced courses count their lessons under the mapped course id, and all others
                // under the default course id.
                numberLesson = Lesson.getNumberOfLessons(CAAdvancedCourses.getCourseId(courseType), courseType);
            } else {
                numberLesson = Lesson.getNumberOfLessons(Defaults.getInstance(appContext).courseId, courseType);
            }
            for (int i = 0; i < numberLesson; i++) {
                unlockedLesson.put(i + 1);
            }
        } else {
            DatabaseInterface databaseInterface = new DatabaseInterface(appContext);
            JSONArray purchasedLesson = databaseInterface.getPuchasedLesson(email, courseType);
            for (int i = 0; i < purchasedLesson.length(); i++) {
                try {
                    // Purchased and completed entries are copied with get, so their original JSON
                    // types are kept. The free and test-out lists below go through getInt, and an
                    // entry there that cannot be read as an int is skipped.
                    unlockedLesson.put(purchasedLesson.get(i));
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }

            // Completed lessons are always read for course 0, whatever courseType is passed.
            JSONArray completedLesson = databaseInterface.getCompletedLessons(0);
            for (int i = 0; i < completedLesson.length(); i++) {
                try {
                    unlockedLesson.put(completedLesson.get(i));
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }

            JSONArray freeLesson = CoinsUtility.getFreeLessons(appContext);
            for (int i = 0; i < freeLesson.length(); i++) {
                try {
                    unlockedLesson.put(freeLesson.getInt(i));
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }

            // Test-out unlocks apply only to the beginner course type 0.
            if (courseType == 0) {
                JSONArray inLevelTestOutLesson = CAQuizUtility.getInLevelTestoutUnlockedLessons(appContext);
                for (int i = 0; i < inLevelTestOutLesson.length(); i++) {
                    try {
                        unlockedLesson.put(inLevelTestOutLesson.getInt(i));
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }

                JSONArray initialTestOutLesson = CAQuizUtility.getInitialTestoutUnlockedLessons(appContext);
                for (int i = 0; i < initialTestOutLesson.length(); i++) {
                    try {
                        unlockedLesson.put(initialTestOutLesson.getInt(i));
                    } catch (JSONException e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }

            // A premium or forced unlock adds the full range 1 to N on top of what was collected,
            // counted for the default course.
            if (shouldAllLessonsUnlocked()) {
                int numberLesson = Lesson.getNumberOfLessons(Defaults.getInstance(appContext).courseId, courseType);
                for (int i = 0; i < numberLesson; i++) {
                    unlockedLesson.put(i+1);
                }
            }

        }
        CALogUtility.d("PreviousLEssonsUnlocked","unlockLEssins is "+unlockedLesson);

        return unlockedLesson;
    }

    /**
     * Decides whether every lesson is unlocked. IS_UNLOCK_LESSONS true wins at once. Otherwise
     * PREMIUM_USER_DATA is parsed, with "{}" when absent, and any parse failure gives false.
     */
    public final boolean shouldAllLessonsUnlocked() {
        // Check if all the lessons are forced to unlock for this user
        if (Preferences.get(appContext, "IS_UNLOCK_LESSONS", false)) {
            return true;
        }

        boolean unLockAllLessons = false;

        try {
            String paymentJsonString = Preferences.get(appContext, "PREMIUM_USER_DATA", "{}");

            JSONObject paymentData = new JSONObject(paymentJsonString);

            CALogUtility.d("CDF", "shouldAllLessonsUnlocked premiumObj is "+paymentData);

            // When "tabsVisibilityStatus" is present, only its "lesson" value decides and
            // "is_all_lesson_unlocked" is ignored. For example,
            // {"tabsVisibilityStatus":{"lesson":"locked"},"is_all_lesson_unlocked":"1"} gives
            // false, while {"is_all_lesson_unlocked":"1"} gives true.
            if (paymentData.has("tabsVisibilityStatus")) {
                paymentData = paymentData.getJSONObject("tabsVisibilityStatus");
                unLockAllLessons = paymentData.optString("lesson", "").equals("unlockAll");
            } else {
                if (paymentData.has("is_all_lesson_unlocked") && paymentData.getString("is_all_lesson_unlocked").equals("1")) {
                    unLockAllLessons = true;
                }
            }
        } catch (JSONException e) {
        }
        CALogUtility.d("CDF", "shouldAllLessonsUnlocked unLocakStatus is "+unLockAllLessons);

        return unLockAllLessons;

    }

    /**
     * Reads the completion array of one language pair. The key is both names lowercased and joined
     * with "_to_". The "completed_task" entry is read as text and parsed again, because the store
     * methods below write it as nested JSON text. A missing key or any failure, including a null
     * language, gives an empty array. The array is parsed fresh on every call, so changing it does
     * not change what is stored.
     */
    public synchronized JSONArray getCompletedTasks(String fromLanguage, String toLanguage) {
        JSONArray completedTasks = new JSONArray();
        try {
            // Locale.US keeps the key independent of the device locale, whose case rules can
            // change letters such as "i".
            String doubleTasks = fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US);

            JSONObject defaultUserProgress = new JSONObject();
            defaultUserProgress.put("completed_task", "{}");
            JSONObject progress = new JSONObject(Preferences.get(appContext, "COMPLETED_TASK", defaultUserProgress.toString()));
            CALogUtility.d("HPLPRSHJ", "5: "+progress);
            if (progress.has("completed_task")) {
                JSONObject challenges = new JSONObject(progress.getString("completed_task"));
                if (challenges.has(doubleTasks)) {
                    completedTasks = challenges.getJSONArray(doubleTasks);
                }
            }
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(throwable);
            }
        }
        return completedTasks;
    }

    /**
     * Same lookup as the two-argument version, using the default language pair. Unlike that
     * overload, it catches only JSONException, so a null language name in defaults reaches the
     * caller as an exception.
     */
    public synchronized JSONArray getCompletedTasks() {
        JSONArray completedTasks = new JSONArray();
        try {
            String doubleTasks = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);

            JSONObject defaultUserProgress = new JSONObject();
            defaultUserProgress.put("completed_task", "{}");
            JSONObject progress = new JSONObject(Preferences.get(appContext, "COMPLETED_TASK", defaultUserProgress.toString()));
            CALogUtility.d("HPLPRSHJ", "4: "+progress);
            CALogUtility.d("ConversationGreenDot", "JSONOBJ completedTask calles is "+progress);
            if (progress.has("completed_task")) {
                JSONObject challenges = new JSONObject(progress.getString("completed_task"));
                if (challenges.has(doubleTasks)) {
                    completedTasks = challenges.getJSONArray(doubleTasks);
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return completedTasks;
    }


    /**
     * Pulls the user's completions from the server, merges them into the local record, then
     * recomputes and overwrites the current day. It needs USER_ID 1 or more. It calls the server
     * only when the organization id is 0 or isForceSave is true; otherwise responseString stays
     * null and nothing changes. Local entries are never removed by the merge.
     */
    public synchronized void updateCompletedTasksFromCA(boolean isForceSave) {
        CALogUtility.d("ServiceSync"," updateCompletedTasksFromCA called isnide ");
        int organizationId = this.defaults.organizationId;
        final ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
        try {
            Integer userId = Preferences.get(appContext, "USER_ID", -1);
            if (userId >= 1) {
                parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
                /*
                * Do not call API if organizationId is not 0 and force save is false.
                * */
                String responseString = null;
                if (organizationId == 0 || isForceSave) {
                    // Passes a null context to the server call, unlike the other synchronous calls
                    // in this class.
                    responseString = CAServerInterface.callSyleNexActionSync(null, "getCompletedTaskForAndroid", parameterList);
                }
                if (responseString != null) {


                    JSONObject defaultUserProgress = new JSONObject();
                    defaultUserProgress.put("completed_task", "{}");
                    JSONObject progress = new JSONObject(Preferences.get(appContext, "COMPLETED_TASK", defaultUserProgress.toString()));
                    CALogUtility.d("ServiceSync", "10: " + progress);
                    if (progress.has("completed_task")) {
                        JSONObject challenges = new JSONObject(progress.getString("completed_task"));
                        // The response must be an object whose "completed_task" entry parses as an
                        // object. If it does not, the outer catch swallows the error and nothing
                        // is stored.
                        JSONObject activityChallenges = new JSONObject(new JSONObject(responseString).getString("completed_task"));

                        Iterator<String> keys = activityChallenges.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // For a pair present on both sides, each server id missing from the
                            // local array is appended, compared as exact strings. A pair known
                            // only to the server is copied whole.
                            if (challenges.has(key)) {
                                JSONArray localChallenges = challenges.getJSONArray(key);
                                JSONArray serverActivites = activityChallenges.getJSONArray(key);

                                for (int i = 0; i < serverActivites.length(); i++) {
                                    boolean isChallengePresent = false;
                                    String currentChallenge = serverActivites.getString(i);
                                    for (int j = 0; j < localChallenges.length(); j++) {
                                        if ((localChallenges.getString(j)).equals(currentChallenge)) {
                                            isChallengePresent = true;
                                            break;
                                        }
                                    }

                                    if (!isChallengePresent) {
                                        localChallenges.put(currentChallenge);
                                    }
                                }
                                challenges.put(key, localChallenges);
                            } else {
                                challenges.put(key, activityChallenges.getJSONArray(key));
                            }
                        }

                        // Stores the merged record as a nested object, whereas the store methods
                        // write it as text; readers get it through getString and parse it again.
                        progress.put("completed_task", challenges);
                        CALogUtility.d("ServiceSync", "10: " + progress);
                        Preferences.put(appContext, "COMPLETED_TASK", progress.toString());
                    } else {
                        CALogUtility.d("ServiceSync", "11: " + responseString);
                        // If the local record has no "completed_task" entry, the raw server
                        // response replaces it entirely.
                        Preferences.put(appContext, "COMPLETED_TASK", responseString);
                    }

                    JSONArray completedTasks = getCompletedTasks();
                    CALogUtility.d("ServiceSync","1: "+completedTasks);

                    int maxLessons = 0;
                    int b2bMaxLessons = 0;
                    for (int i = 0; i < completedTasks.length(); i++) {
                        String[] taskIdentifiers = null;
                        try {
                            taskIdentifiers = completedTasks.getString(i).split("-");
                            // Ids with more than two parts, such as "L-3-2", are left out of the
                            // day calculation.
                            if (taskIdentifiers.length > 2) {
                                continue;
                            }
                            String task = taskIdentifiers[0];

                            int lessonDay = Integer.parseInt(taskIdentifiers[1]);
                            CALogUtility.d("ServiceSync","task: "+task);

                            if (task.equals("L") && lessonDay > maxLessons) {
                                maxLessons = lessonDay;
                            } else if (task.startsWith("" + organizationId) && lessonDay > b2bMaxLessons) {
                                CALogUtility.d("ServiceSync","b2bCurrentDay: "+b2bMaxLessons+" ; "+lessonDay);
                                b2bMaxLessons = lessonDay;
                            }

                        } catch (JSONException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        } catch (NumberFormatException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        }
                    }

                    int currentDay = maxLessons+1;
                    int b2bCurrentDay = b2bMaxLessons+1;
                    int testoutDay = CAQuizUtility.getTestOutLevel(appContext);
                    CALogUtility.d("ServiceSync","101: "+testoutDay+" ; "+currentDay);
                    CALogUtility.d("ServiceSync","b2bCurr: "+b2bCurrentDay+" ; "+currentDay);
                    DatabaseInterface databaseInterface = new DatabaseInterface(appContext);
                    ArrayList<UserEarning> preAssessmentEarnings = databaseInterface.getUserEarnings(UserEarning.getUserId(appContext), UserEarning.EarnedVia.PRE_ASSESSMENT);
                    int preAssessmentDay = -1;
                    for (int i = 0; i < preAssessmentEarnings.size(); i++) {
                        int currentPreasessmentDay = preAssessmentEarnings.get(i).getChallengeNumber();
                        if (currentPreasessmentDay > preAssessmentDay) {
                            preAssessmentDay = currentPreasessmentDay;
                        }
                    }
                    // The personal day is the largest of the highest lesson plus one, the highest
                    // pre-assessment challenge number, and the test-out level. For example, a
                    // highest "L-4", test-out 7 and pre-assessment 3 give 7.
                    currentDay = Math.max(currentDay, Math.max(preAssessmentDay, testoutDay));

                    // An organization user gets only the B2B day written; for example, a highest
                    // "12L-6" stores 7. Both keys are written outright here, so, unlike the save
                    // methods, this can lower a stored day.
                    if (organizationId != 0) {
                        Preferences.put(appContext, "USER_CURRENTDAY_B2B", b2bCurrentDay);
                    } else {
                        CALogUtility.d("ServiceSync","updateCom from CA "+Math.max(maxLessons+1, currentDay));
                        Preferences.put(appContext, "USER_CURRENTDAY", Math.max(maxLessons+1, currentDay));
                    }
                }
            }
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(throwable);
            }
        }
    }

    /**
     * Retries the queued completions in COMPLETED_TASK_UNSYNCED. It runs only when the device is
     * connected, USER_ID is above -1, and the queue is non-empty. Each key is
     * "nativeId_to_learningId" and is split back into the two numeric ids for the upload.
     */
    public synchronized void syncCompletedTasks() {
        if (!CAUtility.isConnectedToInternet(appContext)) {
            return;
        }

        int userId = Preferences.get(appContext, "USER_ID", -1);
        if (userId <= -1) {
            return;
        }

        String unSyncedCompletedTask = Preferences.get(appContext, "COMPLETED_TASK_UNSYNCED", "");
        if (unSyncedCompletedTask == null || unSyncedCompletedTask.isEmpty()) {
            return;
        }

        try {
            JSONObject completedTaskJson = new JSONObject(unSyncedCompletedTask);
            // A copy of the names is iterated, so removing a synced pair does not break the loop.
            ArrayList<String> names = new ArrayList<String>();
            for (Iterator<String> keys = completedTaskJson.keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
            Iterator<String> iterator = names.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Queue entries whose value is not an array are skipped and left in place.
                if (!(completedTaskJson.get(key) instanceof JSONArray)) {
                    continue;
                }

                String[] langaugePair = key.split("_to_");
                JSONArray completedTaskIds = completedTaskJson.getJSONArray(key);
                // On success, the ids are also added to the local record for that language pair,
                // and the queue is rewritten at once. A JSON error on a later key therefore does
                // not lose earlier progress, but it does end the loop.
                if (uploadCompletedTasks(userId, langaugePair[0], langaugePair[1], completedTaskIds)) {
                    markTasksSynced(langaugePair, completedTaskIds);
                    completedTaskJson.remove(key);
                    Preferences.put(appContext, "COMPLETED_TASK_UNSYNCED", completedTaskJson.toString());
                }
            }
        } catch (JSONException e) {
            // Do nothing
        }
    }

    /**
     * Returns true whenever the response parses and has a "success" key, whatever that key's value
     * is, so {"success":0} also counts. Any exception, including a failed request, gives false.
     */
    public final boolean uploadCompletedTasks(int userId, String fromLanguageId, String toLanguageId, JSONArray completedTaskIds) {
        final ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
        parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
        parameterList.add(new CAServerParameter("nativeLanguageId", fromLanguageId));
        parameterList.add(new CAServerParameter("learningLanguageId", toLanguageId));
        parameterList.add(new CAServerParameter("completedTask", completedTaskIds.toString()));

        try {
            String serverResponse = CAServerInterface.callSyleNexActionSync(appContext, "updateCompletedTaskForAndroid", parameterList);
            JSONObject jsonObject = new JSONObject(serverResponse);
            if (jsonObject.has("success")) {
                return true;
            }
        } catch (Throwable throwable) {
            return false;
        }
        return false;
    }

    // Stores the uploaded tasks locally under the course matching the language id pair
    public final void markTasksSynced(String[] langaugePair, JSONArray completedTaskIds) {
        try {
            // Each COURSES row holds language names in columns 0 and 1 and numeric ids in columns
            // 2 and 3. Only the first row that matches both ids is used.
            Object[][] courses = CAAvailableCourses.COURSES;
            for (int i = 0; i < courses.length; i++) {
                if (Integer.parseInt(langaugePair[0]) == ((Integer) courses[i][2]).intValue()
                        && Integer.parseInt(langaugePair[1]) == ((Integer) courses[i][3]).intValue()) {
                    Object[] course = courses[i];
                    String fromLanguage = (String) course[0];
                    String toLanguage = (String) course[1];
                    for (int j = 0; j < completedTaskIds.length(); j++) {
                        String completedTask = completedTaskIds.getString(j);
                        // Goes through updateCompletedTask, which stores only ids not already
                        // present in that pair's record.
                        updateCompletedTask(fromLanguage, toLanguage, Integer.parseInt(langaugePair[0]), Integer.parseInt(langaugePair[1]), completedTask);
                    }
                    return;
                }
            }
        } catch (Throwable throwable) {
            // Do nothing
        }
    }

    /**
     * Appends one id to the queued array of a language pair, creating the object or array as
     * needed. For example, an empty queue becomes {"1_to_2":["L-3"]}. No duplicate check is made,
     * so queuing the same id twice stores it twice. A non-array value under the key is replaced.
     * If the stored JSON is malformed, nothing is written.
     */
    public final synchronized void addUnsyncedTask(String fromToLanguageUniqueKey, String taskIdentifier) {
        String completedTaskJsonString = Preferences.get(appContext, "COMPLETED_TASK_UNSYNCED", "");

        try {
            JSONObject completedTaskJson = null;
            JSONArray completedTasks = null;
            if (completedTaskJsonString == null || completedTaskJsonString.isEmpty()) {
                completedTaskJson = new JSONObject();
                completedTasks = new JSONArray();
                completedTasks.put(taskIdentifier);
            } else {
                completedTaskJson = new JSONObject(completedTaskJsonString);
                if (completedTaskJson.has(fromToLanguageUniqueKey) && completedTaskJson.get(fromToLanguageUniqueKey) instanceof JSONArray) {
                    completedTasks = completedTaskJson.getJSONArray(fromToLanguageUniqueKey);
                } else {
                    completedTasks = new JSONArray();
                }
                completedTasks.put(taskIdentifier);
            }

            completedTaskJson.put(fromToLanguageUniqueKey, completedTasks);
            Preferences.put(appContext, "COMPLETED_TASK_UNSYNCED", completedTaskJson.toString());
        } catch (JSONException e) {
            // Do nothing
        }
    }

    /**
     * Removes only the first entry matching taskIdentifier, ignoring case, and rewrites the queue.
     * For example, ["L-3","L-3"] becomes ["L-3"]. A missing key, an empty queue or no match leaves
     * the queue unchanged.
     */
    public final synchronized void removeUnsyncedTask(String fromToLanguageUniqueKey, String taskIdentifier) {
        String completedTaskJsonString = Preferences.get(appContext, "COMPLETED_TASK_UNSYNCED", "");
        if (completedTaskJsonString == null || completedTaskJsonString.isEmpty()) {
            return;
        }

        try {
            JSONObject completedTaskJson = new JSONObject(completedTaskJsonString);
            if (!completedTaskJson.has(fromToLanguageUniqueKey) || !(completedTaskJson.get(fromToLanguageUniqueKey) instanceof JSONArray)) {
                return;
            }

            JSONArray completedTasks = completedTaskJson.getJSONArray(fromToLanguageUniqueKey);
            for (int i = 0; i < completedTasks.length(); i++) {
                if (completedTasks.getString(i).equalsIgnoreCase(taskIdentifier)) {
                    // The result is assigned back, so the array put into the object is the one
                    // removeObjectAtIndex returns.
                    completedTasks = CAUtility.removeObjectAtIndex(i, completedTasks);
                    completedTaskJson.put(fromToLanguageUniqueKey, completedTasks);
                    Preferences.put(appContext, "COMPLETED_TASK_UNSYNCED", completedTaskJson.toString());
                    return;
                }
            }

        } catch (JSONException e) {
            // Do nothing
        }
    }

    /**
     * Replaces the whole completion array of one language pair and keeps all other pairs. The
     * nested object is written back as text inside the "completed_task" entry.
     */
    public final synchronized void storeCompletedTasksForCourse(String fromLanguage, String toLanguage, JSONArray tasks) {
        try {
            String doubleTasks = fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US);
            JSONObject defaultUserProgress = new JSONObject();
            defaultUserProgress.put("completed_task", "{}");
            CALogUtility.d("RevampCOmpleted","7: "+defaultUserProgress);
            JSONObject progress = new JSONObject(Preferences.get(appContext, "COMPLETED_TASK", defaultUserProgress.toString()));
            CALogUtility.d("HPLPRSHJ", "8: "+progress);
            // A stored record with no "completed_task" entry makes getString throw here, so
            // nothing is saved.
            JSONObject challenges = new JSONObject(progress.getString("completed_task"));
            challenges.put(doubleTasks, tasks);
            progress.put("completed_task", challenges.toString());
            CALogUtility.d("RevampCOmpleted","8: "+progress);
            Preferences.put(appContext, "COMPLETED_TASK", progress.toString());

        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Same replacement as storeCompletedTasksForCourse, for the default language pair taken from
     * defaults.
     */
    public final synchronized void storeCompletedTasks(JSONArray tasks) {
        try {
            CALogUtility.d("ConversationGreenDot"," inside updateComletedTasks ");
            String doubleTasks = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US);
            JSONObject defaultUserProgress = new JSONObject();
            defaultUserProgress.put("completed_task", "{}");

            CALogUtility.d("RevampCOmpleted","4: "+defaultUserProgress);
            JSONObject progress = new JSONObject(Preferences.get(appContext, "COMPLETED_TASK", defaultUserProgress.toString()));
            CALogUtility.d("HPLPRSHJ", "6: "+progress);
            CALogUtility.d("ConversationGreenDot"," inside updateComletedTasks  tasks "+progress);
            JSONObject challenges = new JSONObject(progress.getString("completed_task"));
            challenges.put(doubleTasks, tasks);
            progress.put("completed_task", challenges.toString());
            Preferences.put(appContext, "COMPLETED_TASK", progress.toString());
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }


    /**
     * Queues the id first, so the id stays queued for syncCompletedTasks if the request fails or
     * the process stops before it completes. The upload then runs on a new thread and removes the
     * id from the queue once the call returns without throwing; the response content is not
     * checked. The queue key uses the numeric language ids, matching how syncCompletedTasks splits
     * it.
     */
    public void updateCompletedTaskInCA(final int nativeId, final int learningId, final String completedTask, final Integer userId) {
        final String fromToLanguageUniqueKey = nativeId + "_to_" + learningId;
        addUnsyncedTask(fromToLanguageUniqueKey, completedTask);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
                    parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
                    parameterList.add(new CAServerParameter("completedTask", completedTask));
                    parameterList.add(new CAServerParameter("learningLanguageId", String.valueOf(learningId)));
                    parameterList.add(new CAServerParameter("nativeLanguageId", String.valueOf(nativeId)));

                    CAServerInterface.callSyleNexActionSync(appContext, "updateCompletedTaskForAndroid", parameterList);
                    removeUnsyncedTask(fromToLanguageUniqueKey, completedTask);
                } catch (Throwable throwable) {
                    // Do nothing.
                }
            }
        }).start();
    }

    /**
     * Same as the id-pair overload, using the default language ids from defaults. The thread reads
     * defaults again when it runs.
     */
    public void updateCompletedTaskInCA(final String completedTask, final Integer userId) {
        final String fromToLanguageUniqueKey = defaults.fromLanguageId + "_to_" + defaults.toLanguageId;
        addUnsyncedTask(fromToLanguageUniqueKey, completedTask);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
                    parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
                    parameterList.add(new CAServerParameter("completedTask", completedTask));
                    parameterList.add(new CAServerParameter("learningLanguageId", String.valueOf(defaults.toLanguageId)));
                    parameterList.add(new CAServerParameter("nativeLanguageId", String.valueOf(defaults.fromLanguageId)));

                    CAServerInterface.callSyleNexActionSync(appContext, "updateCompletedTaskForAndroid", parameterList);
                    removeUnsyncedTask(fromToLanguageUniqueKey, completedTask);
                } catch (Throwable throwable) {
                    // Do nothing.
                }
            }
        }).start();
    }

    /**
     * Asks the server for the user's purchases and sets AD_FREE_USER from them. The answer arrives
     * as a local broadcast, so the receiver is registered before the request is sent. The receiver
     * reacts only to broadcasts whose action name extra is "getPurchases".
     */
    public void updatePurchaseDetailsFromCA() {
        final ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
        parameterList.add(new CAServerParameter("purchase", "true"));
        parameterList.add(new CAServerParameter("email", Preferences.get(appContext, "USER_EMAIL", "")));
        parameterList.add(new CAServerParameter("app", appContext.getPackageName()));
        IntentFilter filter = new IntentFilter("ACTION_SERVER_RESPONSE_AVAILABLE");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("EXTRA_SERVER_ACTION_NAME").equals("getPurchases")) {
                    String response = intent.getStringExtra("EXTRA_SERVER_RESPONSE");
                    if (response != null) {
                        try {
                            JSONObject resJson = new JSONObject(response);
                            // The response's "data" array is read as product id strings. An entry
                            // that cannot be read as a string is skipped.
                            JSONArray purchases = resJson.getJSONArray("data");
                            boolean adFree = false;
                            for (int i = 0; i < purchases.length(); i++) {
                                try {
                                    String skuId = purchases.getString(i);
                                    if (skuId.equals("com.sylenex.managed.hindi.adfree")) {
                                        Preferences.put(appContext, "AD_FREE_USER", true);
                                        adFree = true;
                                    }
                                } catch (JSONException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        CAUtility.printStackTrace(e);
                                    }
                                }
                            }
                            // Written after the loop, so a purchase list without the ad-free
                            // product stores false. The put inside the loop is then overwritten
                            // with the same value.
                            Preferences.put(appContext, "AD_FREE_USER", adFree);
                        } catch (JSONException e) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(e);
                            }
                        } catch (Throwable throwable) {
                            if (CAUtility.isDebugModeOn) {
                                CAUtility.printStackTrace(throwable);
                            }
                        }
                    }
                }
            }
        }, filter);
        CAServerInterface.callPHPAction(appContext, "getPurchases", parameterList);
    }


    /**
     * Records one completion for the default language pair. The shared progress data is told
     * first, even when the id is already stored. A new id is appended and stored, uploaded or
     * queued, and may advance the current day. The method returns true in every case, including
     * failures.
     */
    public synchronized boolean updateCompletedTask(String completedTask) {
        CALogUtility.d("HWReset","600: "+completedTask);
        try {
            userProgressData.updateTaskCompleteion(completedTask);

            JSONArray tasks = getCompletedTasks();
            // The quoted search keeps ids such as "L-1" and "L-12" distinct, so only exact ids
            // count as duplicates.
            if (!tasks.toString().contains("\"" + completedTask + "\"")) {
                tasks.put(completedTask);

                storeCompletedTasks(tasks);

                int currentDayLevel = 1;
                int currentLessonLevelB2B = 1;

                String[] splt = completedTask.split("-");
                // Ids with more than two parts are stored but neither uploaded nor queued, and
                // they do not change any day.
                if(splt.length > 2) {

                    return true;
                }
                String task = splt[0];
                String lessonNumber = splt[1];

                if (task.equals("L")) {
                    // Integer.valueOf on a non-numeric day throws; the catch below swallows it
                    // after the id is already stored but before it is uploaded.
                    currentDayLevel = Integer.valueOf(lessonNumber);
                }
                currentLessonLevelB2B = Integer.valueOf(lessonNumber);

                CALogUtility.d("PRSI","601: "+currentDayLevel);
                int userId = Preferences.get(appContext, "USER_ID", -1);
                // A logged-out user's completion is only queued; syncCompletedTasks uploads it
                // later, once a USER_ID above -1 exists.
                if (userId > 0) {
                    updateCompletedTaskInCA(completedTask, userId);
                } else {
                    addUnsyncedTask(defaults.fromLanguageId + "_to_" + defaults.toLanguageId, completedTask);
                }


                // "L-7" with a stored day of 7 stores 8. Other ids whose text starts with the
                // organization id advance the B2B day instead.
                if ("L".equals(completedTask.split("-")[0])) {
                    CALogUtility.d("PRSI","508: "+currentDayLevel);
                    saveCurrentDayProgress(currentDayLevel);
                } else if (completedTask.startsWith("" + defaults.organizationId)) {
                    saveCurrentDayProgressB2B(currentLessonLevelB2B);
                }
            }
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(throwable);
            }
        }

        return true;
    }


    /**
     * Records one completion for an explicit language pair. The day passed on is the highest "L"
     * day in that pair's whole record, not just the new id, and starts at 1. For example, with
     * ["L-2", "L-9"] and a new "L-5", it is 9. The result is saved to USER_CURRENTDAY, the same
     * key the default course uses.
     */
    public synchronized boolean updateCompletedTask(String fromLanguage, String toLanguage, int fromLanguageId, int toLanguageId, String completedTask) {
        try {
            JSONArray tasks = getCompletedTasks(fromLanguage, toLanguage);
            CALogUtility.i("AdvancedL1", "completedTasks: "+tasks);
            if (!tasks.toString().contains("\"" + completedTask + "\"")) {
                tasks.put(completedTask);

                storeCompletedTasksForCourse(fromLanguage, toLanguage, tasks);

                int currentDayLevel = 1;

                for (int i = 0; i < tasks.length(); i++) {
                    String[] taskIdentifiers = null;
                    try {
                        taskIdentifiers = tasks.getString(i).split("-");
                        String task = taskIdentifiers[0];

                        int lessonDay = Integer.parseInt(taskIdentifiers[1]);

                        if (task.equals("L") && currentDayLevel < lessonDay) {
                            currentDayLevel = lessonDay;
                        }
                    } catch (Throwable throwable) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(throwable);
                        }
                    }
                }

                int userId = Preferences.get(appContext, "USER_ID", -1);
                if (userId > 0) {
                    // Uploads or queues under the numeric language ids, which is the key format
                    // syncCompletedTasks expects.
                    updateCompletedTaskInCA(fromLanguageId, toLanguageId, completedTask, userId);
                } else {
                    addUnsyncedTask(fromLanguageId + "_to_" + toLanguageId, completedTask);
                }


                if ("L".equals(completedTask.split("-")[0])) {
                    CALogUtility.d("PRSI","509: "+currentDayLevel);
                    saveCurrentDayProgress(currentDayLevel);
                } else if ((defaults.organizationId + "L").equals(completedTask.split("-")[0])) {
                    saveCurrentDayProgressB2B(currentDayLevel);
                }
            }
        } catch (Throwable throwable) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(throwable);
            }
        }

        return true;
    }

    /**
     * Checks the default language pair only; the quoted search means "L-1" is not found just
     * because "L-12" is stored.
     */
    public boolean isTaskCompleted(String task) {
        JSONArray completedTask = getCompletedTasks();
        String completedTaskStr = completedTask.toString();

        return completedTaskStr.contains("\"" +task+ "\"");
    }
}
