/*
 * Downloads one course's content files from a server into app storage and keeps a per-course
 * record of the versions already fetched. A caller enqueues an Intent naming the course, and
 * onHandleWork claims the name in the shared static courseList so the same course is not fetched
 * twice at once. It then runs CourseDownloadThread.run on the work thread. run fetches a versions
 * JSON, compares it with the versions stored in Preferences under "PREMIUM_COURESE_VERSION",
 * counts what changed and calls downloadFile, downloadLessonZip, downloadZipFile and
 * downloadMp3Files. Each helper writes its new version back to Preferences and raises
 * downloadedContentCount, while local "com.download.event" broadcasts report inProgress,
 * indexError, stopDownload, start, progress, finish or failed. The helpers read paths, languages
 * and counters from service fields that run sets first, so they must not be called before run has
 * set them.
 */
package com.SyleNex.premium.allcourses;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The instance fields below are shared by run and the helper methods and are reset or rebuilt at
 * the start of each run, so values from an earlier course do not carry over.
 */
public class CAAllCourseDownloadService extends CAJobIntentService {
    public static final String CATEGORY = "CAAllCourseDownloadService";
    /**
     * Number of items chosen for counted download in this run. Each true update flag adds 1 and
     * each selected file key adds 1. Lesson details and video details are never included, because
     * their downloads pass false and do not raise downloadedContentCount.
     */
    public int totalContentCount = 0;
    /**
     * Raised once for each counted item that downloads and is recorded. At the end of run, a value
     * at least equal to totalContentCount gives "finish" and a lower one gives "failed"; for
     * example, a total of 5 with 4 done is reported as failed.
     */
    public int downloadedContentCount = 0;
    /**
     * Server prefix for every download, built as TaskBulkDownloader.BASE_PATH plus the course name
     * and a slash, so every remote path is relative to the course folder.
     */
    public String baseDownloadPath;
    /**
     * Local folder under the app's files directory, keyed by course id. Every saved and unzipped
     * file of the course goes beneath it.
     */
    public String baseSavePath;
    public String courseName;
    /**
     * Supplies the app's language pair. Local file names always start with "<from>_to_<to>" in
     * lower case built from it, even when the server copy was found under the course's own
     * language pair.
     */
    public Defaults defaults;
    /**
     * Taken from the "index" extra and also set when a lesson carries IS_EXTERNAL "1". When true,
     * the lesson scan is skipped or ended with hasFreeLesson false, so run always stops at the
     * access check after lesson details and video details.
     */
    public boolean externalCourse;
    /**
     * From the "isForce" extra. It makes lesson details download even when their version is
     * unchanged. In the non-video branch it also replaces version comparisons with a presence
     * check, so every listed item is selected again.
     */
    public boolean forceDownload;
    /**
     * Names of the courses being downloaded now, shared by all service instances. Each access
     * synchronizes on the list itself, and each return path of run removes the name so the course
     * can be requested again.
     */
    public static ArrayList<String> courseList = new ArrayList<>();

    /**
     * The job id 8030 is fixed so every request for this class goes into the same queue, and the
     * work is then handled one Intent at a time. An enqueue exception is dropped and only printed
     * in debug mode.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, CAAllCourseDownloadService.class, 8030, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no connection or no valid name, the request ends silently with no broadcast. An unknown
     * course and a course already in courseList both answer "inProgress". The check and the add
     * happen under one lock, so two requests cannot both pass.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        courseName = intent.getStringExtra("courseName");
        forceDownload = intent.getBooleanExtra("isForce", false);
        externalCourse = intent.getBooleanExtra("index", false);
        if (CAUtility.isConnectedToInternet(getApplicationContext()) && CAUtility.isValidString(courseName)) {
            AllCourses course = AllCourses.get(courseName);
            synchronized (courseList) {
                if (course == null || courseList.contains(courseName)) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "inProgress").putExtra("courseName", courseName));
                    // The request is dropped rather than queued again, so a caller that still
                    // wants the course must enqueue it once more later.
                    return;
                }
                // The name is added before the download runs so that a request arriving meanwhile
                // is rejected.
                courseList.add(courseName);
            }
            // The download runs on this work thread, so requests are handled one at a time.
            new CourseDownloadThread(courseName, course).run();
        }
    }

    /**
     * Holds the per-run state for one course. The is* flags each mark one versioned item to fetch,
     * and the four lists hold the individual file keys whose version rose. The object is used only
     * through a direct run() call on the service's work thread.
     */
    public class CourseDownloadThread extends Thread {
        public AllCourses course;
        public String courseName;
        /**
         * Each of these flags is set by run from the versions comparison. A true flag adds one to
         * totalContentCount and triggers one download call; the lesson details and video details
         * flags are the exceptions and are not counted.
         */
        public boolean isConversationZipUpdated = false;
        public boolean isLessonsZipUpdated = false;
        public boolean isPronunciationZipUpdated = false;
        public boolean isAudioDetailsUpdated = false;
        public boolean isLessonDetailsUpdated = false;
        public boolean isConversationDetailsUpdated = false;
        public boolean isVideoDetailsUpdated = false;
        public boolean isArticleDetailsUpdated = false;
        public boolean isFlipDetailsUpdated = false;
        public boolean isSuccinctDetailsUpdated = false;
        public boolean isSangriaDetailsUpdated = false;
        public boolean isTacoDetailsUpdated = false;
        public boolean isPronunciationDetailsUpdated = false;
        public boolean isHomeWorkDetailsUpdated = false;
        /**
         * These lists are filled with keys from the matching groups of the versions JSON, such as
         * "conversation_files" or "audio_files". Each key is later fetched as its own file and
         * counted as one item.
         */
        public ArrayList<String> conversationAudioFiles;
        public ArrayList<String> audioFiles;
        public ArrayList<String> audioSrtFiles;
        public ArrayList<String> videoSrtFiles;

        public CourseDownloadThread(String courseName, AllCourses course) {
            this.courseName = courseName;
            this.course = course;
        }

        /**
         * Besides interrupting, this releases the course name so a new request for it is no longer
         * answered with inProgress.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            synchronized (courseList) { courseList.remove(courseName); }
        }

        @Override
        public void run() {
            // Thread.run with no Runnable target does nothing, so this call has no effect on the
            // download.
            super.run();

            // The defaults, counters and base paths must be set here before any helper runs,
            // because every helper builds its paths and progress values from these fields.
            defaults = Defaults.getInstance(getApplicationContext());
            totalContentCount = 0;
            downloadedContentCount = 0;
            baseDownloadPath = TaskBulkDownloader.BASE_PATH + courseName + "/";
            baseSavePath = getFilesDir() + "/Downloadable Lessons/" + course.courseId + "/";
            CALogUtility.i("CourseDownloadTesting", "courseName = "+courseName);
            CALogUtility.i("CourseDownloadTesting", "baseDownloadPath = "+baseDownloadPath);
            CALogUtility.i("CourseDownloadTesting", "baseSavePath = "+baseSavePath);

            // The versions file name uses the app's language pair, such as
            // english_to_hindi_versions.json for English and Hindi. It is always saved under that
            // name, so the later readFile of savePath finds it even when the course-pair name was
            // downloaded.
            String fileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + "_versions.json";
            String downloadPath = baseDownloadPath + fileName;
            String savePath = baseSavePath + fileName;

            CALogUtility.i("CourseDownloadTesting", "version savePath = "+savePath);
            CALogUtility.i("CourseDownloadTesting", "1. version downloadPath = " + downloadPath);
            // If the app-pair URL is missing on the server, the name built from the course's own
            // from and to languages is tried instead. Only the download path changes; the save
            // path stays the same.
            if (!CAUtility.isUrlAvaialable(downloadPath)) {
                fileName = course.courseFromLanguage.toLowerCase() + "_to_" + course.courseToLanguage.toLowerCase() + "_versions.json";
                downloadPath = baseDownloadPath + fileName;
            }
            CALogUtility.i("CourseDownloadTesting", "2. version downloadPath = " + downloadPath);
            // Without a versions file nothing can be compared, so the run reports indexError,
            // frees the course name and stops.
            if (!CAUtility.downloadFileFromServer(downloadPath, savePath)) {
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                        .putExtra("event", "indexError").putExtra("courseName", courseName));
                synchronized (courseList) { courseList.remove(courseName); }
                return;
            }

            // The stored preference is one JSON object keyed by course name, whose value holds
            // that course's recorded versions. oldVersionJson stays null on a first download or
            // when this course has no entry.
            JSONObject oldVersionJson = null;
            JSONObject versionJson = null;
            try {
                String oldPremiumCourseVersion = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");
                JSONObject allPremiumCoursVersionJson;
                if (CAUtility.isValidString(oldPremiumCourseVersion)) {
                    allPremiumCoursVersionJson = new JSONObject(oldPremiumCourseVersion);
                    oldVersionJson = allPremiumCoursVersionJson.optJSONObject(courseName);
                }
                versionJson = new JSONObject(CAUtility.readFile(savePath));
                CALogUtility.i("CourseDownloadTesting", "oldVersionJson = "+oldVersionJson);
                CALogUtility.i("CourseDownloadTesting", "versionJson = "+versionJson);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                synchronized (courseList) { courseList.remove(courseName); }
                return;
            }
            CALogUtility.i("CourseDownloadTesting", "course.getCourseStatus() = " + course.courseStatus);
            // optInt gives 0 for a missing key, so a newer value of 3 against a stored 2 is true,
            // and a key absent from both files gives false.
            if (oldVersionJson != null) {
                isLessonDetailsUpdated = versionJson.optInt("lesson_details_version") > oldVersionJson.optInt("lesson_details_version");
            } else {
                isLessonDetailsUpdated = true;
            }

            // If lesson details are neither newer nor forced, the stored copy is used as is;
            // otherwise the fetch must succeed, or the run falls through to the indexError
            // broadcast at the end. The false argument keeps this download out of the progress
            // count.
            if ((!isLessonDetailsUpdated && !forceDownload)
                    || downloadFile(course, "_lesson_details.json", "lesson_details_version", versionJson, false)) {
                // true while every lesson seen so far consists only of video tasks
                boolean isVideoOnlyCourse = true;
                // true once any lesson is marked as free
                boolean hasFreeLesson = false;
                // The scan reads the lesson details saved under the app-language name. It looks
                // for IS_EXTERNAL and IS_FREE flags and checks whether every task is "video". It
                // stops at the first external lesson or the first lesson with a non-video task, so
                // free lessons after that point are never seen. For example, lessons [paid with a
                // quiz task, free] leave hasFreeLesson false.
                if (!externalCourse) {
                    try {
                        fileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + "_lesson_details.json";
                        savePath = baseSavePath + fileName;
                        JSONObject lessonJson = new JSONObject(CAUtility.readFile(savePath));
                        JSONArray dataArray = lessonJson.optJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.optJSONObject(i);
                            JSONArray tasksArray = jsonObject.optJSONArray("tasks");
                            JSONObject extraParam = jsonObject.optJSONObject("extra_params");

                            // IS_FREE is read before the task loop, so a free lesson that also has
                            // non-video tasks still sets hasFreeLesson before the scan ends.
                            if (extraParam != null) {
                                String isFree = extraParam.optString("IS_FREE", "0");
                                if ("1".equalsIgnoreCase(extraParam.optString("IS_EXTERNAL", "0"))) {
                                    externalCourse = true;
                                    hasFreeLesson = false;
                                    isVideoOnlyCourse = false;
                                    break;
                                }
                                if ("1".equalsIgnoreCase(isFree)) {
                                    hasFreeLesson = true;
                                }
                            }

                            for (int j = 0; j < tasksArray.length(); j++) {
                                JSONObject taskJson = tasksArray.optJSONObject(j);
                                if (!"video".equalsIgnoreCase(taskJson.optString("task"))) {
                                    isVideoOnlyCourse = false;
                                    break;
                                }
                            }
                            if (!isVideoOnlyCourse) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }

                // For a video-only course, the videos file is fetched when its version rose, when
                // it was never recorded, when the local copy is missing, or when the run is
                // forced. This happens before the access check, so it is fetched even for courses
                // that stop there.
                if (isVideoOnlyCourse) {
                    if (oldVersionJson != null) {
                        isVideoDetailsUpdated = versionJson.optInt("video_details_version") > oldVersionJson.optInt("video_details_version");
                    } else {
                        isVideoDetailsUpdated = true;
                    }

                    String videoFileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + "_videos.json";
                    String videoSavePath = baseSavePath + videoFileName;
                    File videoFile = new File(videoSavePath);
                    if (!videoFile.exists()) {
                        isVideoDetailsUpdated = true;
                    }
                    if (isVideoDetailsUpdated || forceDownload) {
                        downloadFile(course, "_videos.json", "video_details_version", versionJson, false);
                    }
                }

                // stopDownload is sent before the access check, so callers get it both for courses
                // that end here and for courses that go on to a later start event.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                        .putExtra("event", "stopDownload").putExtra("courseName", courseName));
                // Further content is skipped when the course is external, or when courseStatus is
                // not 1 and paymentFlag is neither "0" nor "1" for a pro user, unless a free
                // lesson was found. For example, status 0 with flag "1" and a non-pro user stops
                // here when no free lesson exists.
                if (externalCourse || (course.courseStatus != 1 && !course.paymentFlag.equalsIgnoreCase("0") &&
                        !(course.paymentFlag.equalsIgnoreCase("1") && CAUtility.isProUser(getApplicationContext())))) {
                    if (!hasFreeLesson) {
                        synchronized (courseList) { courseList.remove(courseName); }
                        return;
                    }
                }

                // Fresh lists each run, so keys from a previous course are never downloaded again.
                conversationAudioFiles = new ArrayList<>();
                audioFiles = new ArrayList<>();
                audioSrtFiles = new ArrayList<>();
                videoSrtFiles = new ArrayList<>();
                try {

                    // Only video subtitle files are gathered for video-only courses, and every
                    // other flag keeps its false default.
                    if (isVideoOnlyCourse) {
                        // Without force, this recomputes the flag from versions alone, so a true
                        // value set earlier only because the local file was missing becomes false
                        // when the versions are equal.
                        if (oldVersionJson != null && !forceDownload) {
                            isVideoDetailsUpdated = versionJson.optInt("video_details_version") > oldVersionJson.optInt("video_details_version");
                        }
                        JSONObject videoSrtFilesJson = versionJson.optJSONObject("video_srt_files");
                        // A key is taken when its new version beats the stored one, and a missing
                        // stored key counts as 0. For example, new {a.srt: 2, b.srt: 1} against
                        // stored {a.srt: 1, b.srt: 1} selects only a.srt.
                        if (videoSrtFilesJson != null && videoSrtFilesJson.length() > 0) {
                            JSONObject oldVideoSrtJson = oldVersionJson != null ? oldVersionJson.optJSONObject("video_srt_files") : null;
                            Iterator<String> videoSrtKeySet = videoSrtFilesJson.keys();
                            while (videoSrtKeySet.hasNext()) {
                                String key = videoSrtKeySet.next();
                                if (oldVideoSrtJson != null) {
                                    if (videoSrtFilesJson.optInt(key) > oldVideoSrtJson.optInt(key)) {
                                        videoSrtFiles.add(key);
                                    }
                                } else {
                                    videoSrtFiles.add(key);
                                }
                            }
                        }

                        // Video-only subtitle files are counted here because the general count
                        // below skips videoSrtFiles for video-only courses.
                        if (videoSrtFiles != null && videoSrtFiles.size() > 0) {
                            totalContentCount += videoSrtFiles.size();
                        }
                    } else {
                        // This branch applies when earlier versions exist and the run is not
                        // forced. Each flag is true only when the new number is strictly greater,
                        // and a key missing on either side reads as 0.
                        if (oldVersionJson != null && !forceDownload) {
                            CALogUtility.d("CourseDownloadTesting", "Iff condition " + oldVersionJson);
                            isConversationDetailsUpdated = versionJson.optInt("conversation_details_version") > oldVersionJson.optInt("conversation_details_version");
                            isAudioDetailsUpdated = versionJson.optInt("audio_details_version") > oldVersionJson.optInt("audio_details_version");
                            isVideoDetailsUpdated = versionJson.optInt("video_details_version") > oldVersionJson.optInt("video_details_version");
                            isArticleDetailsUpdated = versionJson.optInt("art_details_version") > oldVersionJson.optInt("art_details_version");
                            isFlipDetailsUpdated = versionJson.optInt("flip_details_version") > oldVersionJson.optInt("flip_details_version");
                            isSuccinctDetailsUpdated = versionJson.optInt("sucinct_details_version") > oldVersionJson.optInt("sucinct_details_version");
                            isSangriaDetailsUpdated = versionJson.optInt("sangria_details_version") > oldVersionJson.optInt("sangria_details_version");
                            isTacoDetailsUpdated = versionJson.optInt("taco_details_version") > oldVersionJson.optInt("taco_details_version");
                            isPronunciationDetailsUpdated = versionJson.optInt("pronunciation_details_version") > oldVersionJson.optInt("pronunciation_details_version");
                            isHomeWorkDetailsUpdated = versionJson.optInt("hw_details_version") > oldVersionJson.optInt("hw_details_version");
                            isLessonsZipUpdated = versionJson.optInt("lessons_zip") > oldVersionJson.optInt("lessons_zip");

                            JSONObject newConversationFiles = versionJson.optJSONObject("conversation_files");
                            JSONObject oldConversationFiles = oldVersionJson.optJSONObject("conversation_files");

                            if (oldConversationFiles != null) {

                                // Zip keys are lower case with a "conversation_" prefix and are
                                // looked up under both the app and the course from-language. When
                                // both exist, the second result replaces the first. A stored value
                                // missing under -1 means any listed version of 0 or more counts as
                                // newer.
                                if (newConversationFiles.has("conversation_" + defaults.fromLanguage.toLowerCase() + ".zip")) {
                                    isConversationZipUpdated = newConversationFiles.optInt("conversation_" + defaults.fromLanguage.toLowerCase() + ".zip", -1) > oldConversationFiles
                                            .optInt("conversation_" + defaults.fromLanguage.toLowerCase() + ".zip", -1);
                                }
                                if (newConversationFiles.has("conversation_" + course.courseFromLanguage.toLowerCase() + ".zip")) {
                                    isConversationZipUpdated = newConversationFiles.optInt("conversation_" + course.courseFromLanguage.toLowerCase() + ".zip", -1) > oldConversationFiles
                                            .optInt("conversation_" + course.courseFromLanguage.toLowerCase() + ".zip", -1);
                                }

                                // Only .mp3 keys become individual downloads, each compared with
                                // -1 as the default. A new file listed with version 0 and absent
                                // from the stored record is selected.
                                Iterator<String> conversationFilesKeySet = newConversationFiles.keys();
                                while (conversationFilesKeySet.hasNext()) {
                                    String key = conversationFilesKeySet.next();
                                    if (key.endsWith(".mp3")) {
                                        if (newConversationFiles.optInt(key, -1) > oldConversationFiles.optInt(key, -1)) {
                                            conversationAudioFiles.add(key);
                                        }
                                    }
                                }
                            } else if (newConversationFiles != null) {
                                if (newConversationFiles.has("conversation_" + defaults.fromLanguage.toLowerCase() + ".zip")) {
                                    isConversationZipUpdated = true;
                                }
                                if (newConversationFiles.has("conversation_" + course.courseFromLanguage.toLowerCase() + ".zip")) {
                                    isConversationZipUpdated = true;
                                }

                                Iterator<String> conversationFilesKeySet = newConversationFiles.keys();
                                while (conversationFilesKeySet.hasNext()) {
                                    String key = conversationFilesKeySet.next();
                                    if (key.endsWith(".mp3")) {
                                        conversationAudioFiles.add(key);
                                    }
                                }
                            }

                            // Pronunciation uses the same rule with "_pronun.zip" keys, but has no
                            // per-file list; the zip is the only item.
                            JSONObject newPronunciationFiles = versionJson.optJSONObject("pronunciation_files");
                            JSONObject oldPronunciationFiles = oldVersionJson.optJSONObject("pronunciation_files");

                            if (oldPronunciationFiles != null) {
                                if (newPronunciationFiles.has(defaults.fromLanguage.toLowerCase() + "_pronun.zip")) {
                                    isPronunciationZipUpdated = newPronunciationFiles.optInt(defaults.fromLanguage.toLowerCase() + "_pronun.zip", -1) > oldPronunciationFiles
                                            .optInt(defaults.fromLanguage.toLowerCase() + "_pronun.zip", -1);
                                }
                                if (newPronunciationFiles.has(course.courseFromLanguage.toLowerCase() + "_pronun.zip")) {
                                    isPronunciationZipUpdated = newPronunciationFiles.optInt(course.courseFromLanguage.toLowerCase() + "_pronun.zip", -1) > oldPronunciationFiles
                                            .optInt(course.courseFromLanguage.toLowerCase() + "_pronun.zip", -1);
                                }
                            } else if (newPronunciationFiles != null) {
                                if (newPronunciationFiles.has(defaults.fromLanguage.toLowerCase() + "_pronun.zip")) {
                                    isPronunciationZipUpdated = true;
                                }
                                if (newPronunciationFiles.has(course.courseFromLanguage.toLowerCase() + "_pronun.zip")) {
                                    isPronunciationZipUpdated = true;
                                }
                            }


                            // Every key in audio_files is compared, not only .mp3 keys, and the
                            // default is 0. A new key listed with version 0 and absent from the
                            // stored record is therefore not selected.
                            JSONObject newAudioFilesJson = versionJson.optJSONObject("audio_files");
                            if (newAudioFilesJson != null && newAudioFilesJson.length() > 0) {
                                JSONObject oldAudioFilesJson = oldVersionJson.optJSONObject("audio_files");
                                Iterator<String> audioFilesKeySet = newAudioFilesJson.keys();
                                while (audioFilesKeySet.hasNext()) {
                                    String key = audioFilesKeySet.next();
                                    if (oldAudioFilesJson != null) {
                                        if (newAudioFilesJson.optInt(key) > oldAudioFilesJson.optInt(key)) {
                                            audioFiles.add(key);
                                        }
                                    } else {
                                        audioFiles.add(key);
                                    }
                                }
                            }

                            // Audio subtitle keys follow the same strictly-greater rule with a
                            // default of 0.
                            JSONObject newAudioSrtJson = versionJson.optJSONObject("audio_srt_files");
                            if (newAudioSrtJson != null && newAudioSrtJson.length() > 0) {
                                JSONObject oldAudioSrtJson = oldVersionJson.optJSONObject("audio_srt_files");
                                Iterator<String> newAudioSrtKeySet = newAudioSrtJson.keys();
                                while (newAudioSrtKeySet.hasNext()) {
                                    String key = newAudioSrtKeySet.next();
                                    if (oldAudioSrtJson != null) {
                                        if (newAudioSrtJson.optInt(key) > oldAudioSrtJson.optInt(key)) {
                                            audioSrtFiles.add(key);
                                        }
                                    } else {
                                        audioSrtFiles.add(key);
                                    }
                                }
                            }

                            // Video subtitle keys are gathered the same way for mixed courses.
                            // They are counted only in the general count below.
                            JSONObject videoSrtFilesJson = versionJson.optJSONObject("video_srt_files");
                            if (videoSrtFilesJson != null && videoSrtFilesJson.length() > 0) {
                                JSONObject oldVideoSrtJson = oldVersionJson.optJSONObject("video_srt_files");
                                Iterator<String> videoSrtKeySet = videoSrtFilesJson.keys();
                                while (videoSrtKeySet.hasNext()) {
                                    String key = videoSrtKeySet.next();
                                    if (oldVideoSrtJson != null) {
                                        if (videoSrtFilesJson.optInt(key) > oldVideoSrtJson.optInt(key)) {
                                            videoSrtFiles.add(key);
                                        }
                                    } else {
                                        videoSrtFiles.add(key);
                                    }
                                }
                            }
                        } else {
                            // When the run is forced or nothing is stored, a flag is true whenever
                            // its key exists in the new versions file, whatever its value. A
                            // versions file without "taco_details_version" leaves that flag false
                            // even when forced.
                            CALogUtility.i("CourseDownloadTesting", "ELse no old json exits");
                            isConversationDetailsUpdated = versionJson.has("conversation_details_version");
                            isAudioDetailsUpdated = versionJson.has("audio_details_version");
                            isVideoDetailsUpdated = versionJson.has("video_details_version");
                            isArticleDetailsUpdated = versionJson.has("art_details_version");
                            isFlipDetailsUpdated = versionJson.has("flip_details_version");
                            isSuccinctDetailsUpdated = versionJson.has("sucinct_details_version");
                            isSangriaDetailsUpdated = versionJson.has("sangria_details_version");
                            isTacoDetailsUpdated = versionJson.has("taco_details_version");
                            isPronunciationDetailsUpdated = versionJson.has("pronunciation_details_version");
                            isHomeWorkDetailsUpdated = versionJson.has("hw_details_version");
                            isLessonsZipUpdated = versionJson.has("lessons_zip");

                            JSONObject conversationFilesJson = versionJson.optJSONObject("conversation_files");
                            // An empty JSONObject's iterator stands in when conversation_files is
                            // missing, so the loop runs zero times.
                            Iterator<String> conversationFilesKeySet = conversationFilesJson != null ? conversationFilesJson.keys() : new JSONObject().keys();
                            while (conversationFilesKeySet.hasNext()) {
                                String key = conversationFilesKeySet.next();
                                if (key.endsWith(".mp3")) {
                                    conversationAudioFiles.add(key);
                                }
                                CALogUtility.i("CourseDownloadTesting", "conversationAudio key = "+key);
                            }

                            JSONObject audioFilesJson = versionJson.optJSONObject("audio_files");
                            if (audioFilesJson != null && audioFilesJson.length() > 0) {
                                Iterator<String> audioFilesKeySet = audioFilesJson.keys();
                                while (audioFilesKeySet.hasNext()) {
                                    String key = audioFilesKeySet.next();
                                    audioFiles.add(key);
                                    CALogUtility.i("CourseDownloadTesting", "audioFiles key = "+key);
                                }
                            }

                            JSONObject audioSrtFilesJson = versionJson.optJSONObject("audio_srt_files");
                            if (audioSrtFilesJson != null && audioSrtFilesJson.length() > 0) {
                                Iterator<String> audioSrtFilesKeySet = audioSrtFilesJson.keys();
                                while (audioSrtFilesKeySet.hasNext()) {
                                    String key = audioSrtFilesKeySet.next();
                                    audioSrtFiles.add(key);
                                    CALogUtility.i("CourseDownloadTesting", "audioSrt key = "+key);
                                }
                            }

                            JSONObject videoSrtFilesJson = versionJson.optJSONObject("video_srt_files");
                            if (videoSrtFilesJson != null && videoSrtFilesJson.length() > 0) {
                                Iterator<String> videoSrtFilesKeySet = videoSrtFilesJson.keys();
                                while (videoSrtFilesKeySet.hasNext()) {
                                    String key = videoSrtFilesKeySet.next();
                                    videoSrtFiles.add(key);
                                    CALogUtility.i("CourseDownloadTesting", "videoSrt key = "+key);
                                }
                            }
                        }
                    }

                    CALogUtility.i("CourseDownloadTesting", "isLessonDetailsUpdated = "+isLessonDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isConversationDetailsUpdated = "+isConversationDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isAudioDetailsUpdated = "+isAudioDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isVideoDetailsUpdated = "+isVideoDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isArticleDetailsUpdated = "+isArticleDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isHomeWorkDetailsUpdated = "+isHomeWorkDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isFlipDetailsUpdated = "+isFlipDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isSuccinctDetailsUpdated = "+isSuccinctDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isPronunciationDetailsUpdated = "+isPronunciationDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isSangriaDetailsUpdated = "+isSangriaDetailsUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isConversationZipUpdated = "+isConversationZipUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isPronunciationZipUpdated = "+isPronunciationZipUpdated);
                    CALogUtility.i("CourseDownloadTesting", "isTacoDetailsUpdated = "+isTacoDetailsUpdated);

                    // Each true flag is one item and each list adds its size. For example,
                    // conversation and audio details plus three .mp3 keys give a total of 5.
                    if (isConversationDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isAudioDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isArticleDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isHomeWorkDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isFlipDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isSuccinctDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isPronunciationDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isSangriaDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isTacoDetailsUpdated) {
                        totalContentCount++;
                    }
                    if (isConversationZipUpdated) {
                        totalContentCount++;
                    }
                    if (isPronunciationZipUpdated) {
                        totalContentCount++;
                    }
                    if (isLessonsZipUpdated) {
                        totalContentCount++;
                    }
                    if (conversationAudioFiles != null && conversationAudioFiles.size() > 0) {
                        totalContentCount += conversationAudioFiles.size();
                    }

                    if (audioFiles != null && audioFiles.size() > 0) {
                        totalContentCount += audioFiles.size();
                    }

                    if (audioSrtFiles != null && audioSrtFiles.size() > 0) {
                        totalContentCount += audioSrtFiles.size();
                    }

                    // The isVideoOnlyCourse guard prevents the video subtitles counted in the
                    // video-only branch from being added a second time.
                    if (!isVideoOnlyCourse && videoSrtFiles != null && videoSrtFiles.size() > 0) {
                        totalContentCount += videoSrtFiles.size();
                    }

                    CALogUtility.i("CourseDownloadTesting", "downloading started totalDownloadContent = "+totalContentCount);

                    // This download is uncounted and happens before the zero check, so a changed
                    // videos file is fetched even when nothing else is due.
                    if (isVideoDetailsUpdated) {
                        downloadFile(course, "_videos.json", "video_details_version", versionJson, false);
                    }

                    // With nothing counted, the run ends without a start event. Callers see only
                    // the stopDownload sent earlier and this one.
                    if (totalContentCount == 0) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "stopDownload").putExtra("courseName", courseName));
                        synchronized (courseList) { courseList.remove(courseName); }
                        return;
                    }

                    // The start event carries max equal to the total, and the progress events that
                    // follow report value against that same max.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "start").putExtra("max", totalContentCount).putExtra("courseName", courseName));

                    // This download is uncounted like the videos file, and it applies when the
                    // lesson details version rose or no stored record existed.
                    if (isLessonDetailsUpdated) {
                        downloadFile(course, "_lesson_details.json", "lesson_details_version", versionJson, false);
                    }

                    // Passing true counts each success toward the total. A progress broadcast
                    // follows only when courseStatus is 1, but the counter rises either way.
                    if (isConversationDetailsUpdated) {
                        downloadFile(course, "_conversation.json", "conversation_details_version", versionJson, true);
                    }

                    if (isAudioDetailsUpdated) {
                        downloadFile(course, "_audio.json", "audio_details_version", versionJson, true);
                    }

                    if (isArticleDetailsUpdated) {
                        downloadFile(course, "_articles.json", "art_details_version", versionJson, true);
                    }

                    if (isHomeWorkDetailsUpdated) {
                        downloadFile(course, "_homework.json", "hw_details_version", versionJson, true);
                    }

                    if (isFlipDetailsUpdated) {
                        downloadFile(course, "_flip_game.json", "flip_details_version", versionJson, true);
                    }

                    if (isSuccinctDetailsUpdated) {
                        downloadFile(course, "_succinct_game.json", "sucinct_details_version", versionJson, true);
                    }

                    if (isPronunciationDetailsUpdated) {
                        downloadFile(course, "_pronunciation.json", "pronunciation_details_version", versionJson, true);
                    }

                    // After a successful fetch, each entry of the file's "data" array is stored
                    // with the course's organisation id. A missing "data" throws to the outer
                    // catch, which reports failed and skips every later step.
                    if (isSangriaDetailsUpdated) {
                        if (downloadFile(course, "_Sangria.json", "sangria_details_version", versionJson, true)) {
                            fileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + "_Sangria.json";
                            JSONObject lessonJson = new JSONObject(CAUtility.readFile(getApplicationContext(), baseSavePath + fileName));
                            JSONArray jsonArray = lessonJson.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SangriaContent.update(jsonObject, course.organisationId);
                            }
                        }
                    }

                    if (isTacoDetailsUpdated) {
                        if (downloadFile(course, "_Taco.json", "taco_details_version", versionJson, true)) {
                            fileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + "_Taco.json";
                            JSONObject lessonJson = new JSONObject(CAUtility.readFile(getApplicationContext(), baseSavePath + fileName));
                            JSONArray jsonArray = lessonJson.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                TacoContent.update(jsonObject, course.organisationId);
                            }
                        }
                    }

                    // downloadLessonZip both unzips the file and rebuilds the lessons from it, and
                    // it counts as one item when it succeeds.
                    if (isLessonsZipUpdated) {
                        downloadLessonZip(course, versionJson);
                    }

                    // The remote zip names start with "Conversation_" in capitals. downloadZipFile
                    // records the version under the lower-case form, which matches the keys
                    // compared earlier.
                    if (isConversationZipUpdated) {
                        downloadZipFile("Conversation", "Conversation_" + defaults.fromLanguage.toLowerCase() + ".zip",
                                "Conversation_" + course.courseFromLanguage.toLowerCase() + ".zip", "conversation_files", versionJson);
                    }

                    if (isPronunciationZipUpdated) {
                        downloadZipFile("Pronunciation", defaults.fromLanguage.toLowerCase() + "_pronun.zip",
                                course.courseFromLanguage.toLowerCase() + "_pronun.zip", "pronunciation_files", versionJson);
                    }

                    // Each list is fetched file by file from its folder. Audio subtitles share the
                    // "Audio" folder with the audio files but are recorded under their own
                    // versions group.
                    if (conversationAudioFiles != null && conversationAudioFiles.size() > 0) {
                        downloadMp3Files("conversation_files", "Conversation", conversationAudioFiles, versionJson);
                    }

                    if (audioFiles != null && audioFiles.size() > 0) {
                        downloadMp3Files("audio_files", "Audio", audioFiles, versionJson);
                    }

                    if (audioSrtFiles != null && audioSrtFiles.size() > 0) {
                        downloadMp3Files("audio_srt_files", "Audio", audioSrtFiles, versionJson);
                    }

                    if (videoSrtFiles != null && videoSrtFiles.size() > 0) {
                        downloadMp3Files("video_srt_files", "Videos", videoSrtFiles, versionJson);
                    }

                    CALogUtility.i("CourseDownloadTesting", "download finished totalDownloadContent = "+totalContentCount+" contentDownloadedCount = "+downloadedContentCount);
                    // Failed items leave their stored version unchanged, so a later run compares
                    // them as newer and selects them again.
                    if (totalContentCount <= downloadedContentCount) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "finish").putExtra("courseName", courseName));
                    } else {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "failed").putExtra("courseName", courseName));
                    }
                    synchronized (courseList) { courseList.remove(courseName); }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "failed").putExtra("courseName", courseName));
                    synchronized (courseList) { courseList.remove(courseName); }
                }
                return;
            }

            // This is reached only when a required lesson details download failed.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                    .putExtra("event", "indexError").putExtra("courseName", courseName));
            synchronized (courseList) { courseList.remove(courseName); }
        }
    }

    /**
     * Reads the saved lesson JSON, appends the optional "testData" object to its "data" array as
     * one more lesson, and passes the array to Lesson.updateLessons. Any exception is printed
     * unconditionally rather than only in debug mode, and no lessons are updated when one occurs.
     */
    public final void updateLessonsFromFile(AllCourses course, String filePath) {
        try {
            JSONObject jsonObject = new JSONObject(CAUtility.readFile(getApplicationContext(), filePath));
            JSONArray dataArray = jsonObject.getJSONArray("data");
            JSONObject testDataJson = jsonObject.optJSONObject("testData");
            if (testDataJson != null) {
                dataArray.put(testDataJson);
            }
            Lesson.updateLessons(course.courseId, course.organisationId, dataArray, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one JSON file named after the app's language pair plus suffixName, falling back to
     * the course's pair on the server. On success it records versionJson's value for jsonKeyName
     * in the stored course record. It returns true only when both the download and the record
     * succeed; for example, "_audio.json" with audio_details_version 7 stores 7 under that key.
     */
    public final boolean downloadFile(AllCourses course, String suffixName, String jsonKeyName, JSONObject versionJson, boolean isExecuteByThread) {
        String fileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + suffixName;
        String savePath = baseSavePath + fileName;
        if (suffixName.equals("_articles.json")) {
            // articles are saved locally under the article details name
            String articleFileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + "_article_details.json";
            savePath = baseSavePath + articleFileName;
        }
        // The fallback changes only the download path, so the file is always saved where later
        // reads expect it.
        String downloadPath = baseDownloadPath + fileName;
        CALogUtility.i("CourseDownloadTesting", "downloadFile fileName = "+fileName);
        CALogUtility.i("CourseDownloadTesting", "downloadFile savePath = "+savePath);
        CALogUtility.i("CourseDownloadTesting", "downloadFile 1. downloadPath = "+downloadPath);
        if (!CAUtility.isUrlAvaialable(downloadPath)) {
            fileName = course.courseFromLanguage.toLowerCase() + "_to_" + course.courseToLanguage.toLowerCase() + suffixName;
            downloadPath = baseDownloadPath + fileName;
        }
        CALogUtility.i("CourseDownloadTesting", "downloadFile 2. downloadPath = "+downloadPath);
        if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {
            CALogUtility.i("CourseDownloadTesting", "downloadFile downloaded " + downloadPath);
            try {
                // Lesson details are loaded into the lesson store before the version is recorded,
                // so a parse failure there leaves the old version stored and the file is selected
                // again next run.
                if ("lesson_details_version".equalsIgnoreCase(jsonKeyName)) {
                    updateLessonsFromFile(course, savePath);
                }
                // The whole stored map is read, changed and written back on each call. Entries for
                // other courses and other keys of this course are kept as they were.
                JSONObject oldPremiumCourseVersion = null;
                JSONObject allPremiumCoursVersionJson = null;
                String oldPremiumCourseVersionJson = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");
                if (CAUtility.isValidString(oldPremiumCourseVersionJson)) {
                    allPremiumCoursVersionJson = new JSONObject(oldPremiumCourseVersionJson);
                    oldPremiumCourseVersion = allPremiumCoursVersionJson.optJSONObject(courseName);
                }

                if (oldPremiumCourseVersion == null) {
                    oldPremiumCourseVersion = new JSONObject();
                }

                oldPremiumCourseVersion.put(jsonKeyName, versionJson.optInt(jsonKeyName));
                if (allPremiumCoursVersionJson == null) {
                    allPremiumCoursVersionJson = new JSONObject();
                }
                allPremiumCoursVersionJson.put(courseName, oldPremiumCourseVersion);

                Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", allPremiumCoursVersionJson.toString());

                // Only counted downloads raise the counter. The progress broadcast is further
                // limited to courses with courseStatus 1.
                if (isExecuteByThread) {
                    downloadedContentCount++;
                    if (course.courseStatus == 1) {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                                .putExtra("event", "progress").putExtra("value", downloadedContentCount)
                                .putExtra("max", totalContentCount).putExtra("courseName", courseName));
                    }
                }
                return true;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else {
            CALogUtility.i("CourseDownloadTesting", "downloadFile failed " + downloadPath);
        }
        return false;
    }

    /**
     * Downloads each listed key as a file under folderName on both the server and local side, then
     * records its version inside the parentKeyName group of the stored course record. Unlike
     * downloadFile, it broadcasts progress for every success regardless of course status. A failed
     * file is logged and the loop moves on.
     */
    public final void downloadMp3Files(String parentKeyName, String folderName, ArrayList<String> arrayList, JSONObject versionJson) {
        if (arrayList == null || arrayList.size() == 0) {
            return;
        }

        for (String fileName : arrayList) {
            String savePath = baseSavePath + folderName + "/" + fileName;
            String downloadPath = baseDownloadPath + folderName + "/" + fileName;
            // A key that resolves outside the folder, such as one containing "../", is skipped
            // without being counted, so the run ends as failed when the total is not reached.
            if (!isInsideFolder(baseSavePath + folderName, savePath)) {
                CALogUtility.i("CourseDownloadTesting", "downloadMp3Files skipped " + fileName);
                continue;
            }

            CALogUtility.i("CourseDownloadTesting", "downloadMp3Files files = "+arrayList);
            CALogUtility.i("CourseDownloadTesting", "downloadMp3Files savePath = "+savePath);
            CALogUtility.i("CourseDownloadTesting", "downloadMp3Files 1. downloadPath = "+downloadPath);
            if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {
                CALogUtility.i("CourseDownloadTesting", "downloadMp3Files downloaded " + downloadPath);
                try {

                    JSONObject oldPremiumCourseVersion = null;
                    String oldPremiumCourseVersionJson = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");
                    JSONObject allPremiumCoursVersionJson = null;
                    if (CAUtility.isValidString(oldPremiumCourseVersionJson)) {
                        allPremiumCoursVersionJson = new JSONObject(oldPremiumCourseVersionJson);
                        oldPremiumCourseVersion = allPremiumCoursVersionJson.optJSONObject(courseName);
                    }

                    if (oldPremiumCourseVersion == null) {
                        oldPremiumCourseVersion = new JSONObject();
                    }

                    JSONObject parentGroup = oldPremiumCourseVersion.optJSONObject(parentKeyName);
                    if (parentGroup == null) {
                        parentGroup = new JSONObject();
                    }
                    // The group exists in versionJson because every key in the list was taken from
                    // it.
                    parentGroup.put(fileName, versionJson.optJSONObject(parentKeyName).optInt(fileName));
                    oldPremiumCourseVersion.put(parentKeyName, parentGroup);
                    if (allPremiumCoursVersionJson == null) {
                        allPremiumCoursVersionJson = new JSONObject();
                    }
                    allPremiumCoursVersionJson.put(courseName, oldPremiumCourseVersion);

                    Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", allPremiumCoursVersionJson.toString());

                    downloadedContentCount++;
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                            .putExtra("event", "progress").putExtra("value", downloadedContentCount)
                            .putExtra("max", totalContentCount).putExtra("courseName", courseName));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                CALogUtility.i("CourseDownloadTesting", "downloadMp3Files failed " + downloadPath);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator added to the base
     * makes "Audio2/x.mp3" fail against the "Audio" folder, and the folder itself also fails. Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String folderPath, String filePath) {
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fetches a zip from folderName, trying successFileName first and then catchFileName. It
     * always saves under successFileName, unzips into the folder and records the version under the
     * lower-case name actually fetched. The stored parent group is read before the download so
     * that only this zip's entry changes.
     */
    public final void downloadZipFile(String folderName, String successFileName, String catchFileName, String parentKeyName, JSONObject versionJson) {
        JSONObject newParentJson = versionJson.optJSONObject(parentKeyName);
        int useCatchFileName = 1;
        JSONObject oldPremiumCourseVersion = null;
        String oldPremiumCourseVersionJson = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");
        JSONObject allPremiumCoursVersionJson = null;
        if (CAUtility.isValidString(oldPremiumCourseVersionJson)) {
            try {
                allPremiumCoursVersionJson = new JSONObject(oldPremiumCourseVersionJson);
                oldPremiumCourseVersion = allPremiumCoursVersionJson.optJSONObject(courseName);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject oldParentJson = null;
        if (oldPremiumCourseVersion != null) {
            oldParentJson = oldPremiumCourseVersion.optJSONObject(parentKeyName);
        }

        String fileName = successFileName;
        String savePath = baseSavePath + folderName + "/" + fileName;
        String downloadPath = baseDownloadPath + folderName + "/" + fileName;

        CALogUtility.i("CourseDownloadTesting", "downloadZipFile fileName = "+fileName);
        CALogUtility.i("CourseDownloadTesting", "downloadZipFile savePath = "+savePath);
        CALogUtility.i("CourseDownloadTesting", "downloadZipFile 1. downloadPath = "+downloadPath);

        if (!CAUtility.isUrlAvaialable(downloadPath)) {
            fileName = catchFileName;
            downloadPath = baseDownloadPath + folderName + "/" + fileName;
            // Remembers which name was fetched, so the version recorded afterwards is read under
            // that name in lower case, as the versions file and the comparison name the zips. 1 means successFileName and 2 means catchFileName.
            useCatchFileName = 2;
        }

        CALogUtility.i("CourseDownloadTesting", "downloadZipFile 2. downloadPath = "+downloadPath);
        if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {
            CALogUtility.i("CourseDownloadTesting", "downloadZipFile downloaded " + downloadPath);
            CALogUtility.i("CourseDownloadTesting", "downloadZipFile unzip path " + baseSavePath + folderName);
            try {
                // The archive is unpacked into the same folder it was saved in, and the version is
                // recorded only after the unpacking returns without an exception.
                FileUnzipper fileUnzipper = new FileUnzipper(savePath, baseSavePath + folderName + "/", false);
                fileUnzipper.unzipLessons();
                if (oldPremiumCourseVersion == null) {
                    oldPremiumCourseVersion = new JSONObject();
                } else {
                    if (oldParentJson == null) {
                        oldParentJson = new JSONObject();
                    }
                }

                // For example, "Conversation_" plus a lower-case language gives a name whose
                // lower-case form matches the "conversation_" key in the versions file.
                if (useCatchFileName == 1) {
                    oldParentJson.put(successFileName.toLowerCase(), newParentJson.optInt(successFileName.toLowerCase()));
                } else {
                    oldParentJson.put(catchFileName.toLowerCase(), newParentJson.optInt(catchFileName.toLowerCase()));
                }

                oldPremiumCourseVersion.put(parentKeyName, oldParentJson);
                if (allPremiumCoursVersionJson == null) {
                    allPremiumCoursVersionJson = new JSONObject();
                }
                allPremiumCoursVersionJson.put(courseName, oldPremiumCourseVersion);

                Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", allPremiumCoursVersionJson.toString());

                // Each zip is one counted item, and progress is broadcast regardless of course
                // status.
                downloadedContentCount++;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                        .putExtra("event", "progress").putExtra("value", downloadedContentCount)
                        .putExtra("max", totalContentCount).putExtra("courseName", courseName));
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else {
            CALogUtility.i("CourseDownloadTesting", "downloadZipFile failed " + downloadPath);
        }
    }

    /**
     * Fetches the lessons zip under the app's language pair, or the course's pair when that is
     * missing, and saves it under the app-pair name. It unzips into the course folder and rebuilds
     * the lessons, then records "lessons_zip" and counts one item. An unzip or update exception
     * leaves the version unrecorded and the item uncounted.
     */
    public final void downloadLessonZip(AllCourses course, JSONObject versionJson) {
        String fileName = defaults.fromLanguage.toLowerCase() + "_to_" + defaults.toLanguage.toLowerCase() + "_lessons.zip";
        String savePath = baseSavePath + fileName;
        String downloadPath = baseDownloadPath + fileName;

        CALogUtility.i("CourseDownloadTesting", "lessonDownload fileName = "+fileName);
        CALogUtility.i("CourseDownloadTesting", "lessonDownload savePath = "+savePath);
        CALogUtility.i("CourseDownloadTesting", "lessonDownload 1. downloadPath = "+downloadPath);

        if (!CAUtility.isUrlAvaialable(downloadPath)) {
            fileName = course.courseFromLanguage.toLowerCase() + "_to_" + course.courseToLanguage.toLowerCase() + "_lessons.zip";
            downloadPath = baseDownloadPath + fileName;
        }

        CALogUtility.i("CourseDownloadTesting", "lessonDownload 2. downloadPath = "+downloadPath);
        if (CAUtility.downloadFileFromServer(downloadPath, savePath)) {
            CALogUtility.i("CourseDownloadTesting", "lessonDownload downloaded " + downloadPath);
            try {
                // The zip is unpacked into the course root rather than a subfolder, and
                // Lesson.updateLessons runs only afterwards.
                FileUnzipper fileUnzipper = new FileUnzipper(savePath, baseSavePath, false);
                fileUnzipper.unzip();

                Lesson.updateLessons(course.courseId, course.organisationId);
                CALogUtility.i("CourseDownloadTesting", "lessonDownload unzip completed");

                JSONObject oldPremiumVersionJson = null;
                String oldPremiumVersion = Preferences.get(getApplicationContext(), "PREMIUM_COURESE_VERSION", "");
                JSONObject allPremiumVersionJson = null;
                if (CAUtility.isValidString(oldPremiumVersion)) {
                    allPremiumVersionJson = new JSONObject(oldPremiumVersion);
                    oldPremiumVersionJson = allPremiumVersionJson.optJSONObject(courseName);
                }

                if (oldPremiumVersionJson == null) {
                    oldPremiumVersionJson = new JSONObject();
                }
                oldPremiumVersionJson.put("lessons_zip", versionJson.optInt("lessons_zip"));
                if (allPremiumVersionJson == null) {
                    allPremiumVersionJson = new JSONObject();
                }
                allPremiumVersionJson.put(courseName, oldPremiumVersionJson);

                Preferences.put(getApplicationContext(), "PREMIUM_COURESE_VERSION", allPremiumVersionJson.toString());

                downloadedContentCount++;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.download.event")
                        .putExtra("event", "progress").putExtra("value", downloadedContentCount)
                        .putExtra("max", totalContentCount).putExtra("courseName", courseName));
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        } else {
            CALogUtility.i("CourseDownloadTesting", "lessonDownload failed " + downloadPath);
        }

    }
}
