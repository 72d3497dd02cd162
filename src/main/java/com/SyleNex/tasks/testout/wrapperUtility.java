/*
 * Turns a task's type and number into a launched screen. launchTask walks a chain of taskType
 * checks, gathers that task's data from local JSON files, the database, preferences or helper
 * utilities, and starts the matching Activity with the data as intent extras. Conversation data
 * comes through getConversationJson, which picks one level's entry out of the JSON that
 * readConversationJson loads and leaves the file's offline flag in the static isOffline field for
 * the caller to read straight afterwards. Article tasks go through openArticle, and several
 * branches build image paths with makeImagePathOfNewsFeed. When a shared element view is given on
 * API levels above 19, a scene transition named "image_" plus articalID animates it into the new
 * screen, and task types not listed fall through to UpdateAppActivity.
 */
package com.SyleNex.tasks.testout;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.practice.adjectivegame.AdjectiveGame;
import com.SyleNex.practice.articemeaning.ArticleMeaning;
import com.SyleNex.practice.audios.AudioDetails;
import com.SyleNex.practice.audios.AudioForIdDownloadService;
import com.SyleNex.practice.fastreading.FastReadingGameOld;
import com.SyleNex.practice.flipgame.FlipGame;
import com.SyleNex.practice.multiplayer.FetchTournamentDetails;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleMeaningNew;
import com.SyleNex.practice.pronunciation.DownloadPronunciationActivity;
import com.SyleNex.practice.pronunciation.PronunciationGame;
import com.SyleNex.practice.speaknlearn.ChatBotWrapper;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.practice.speaknlearn.ConversationWrapper;
import com.SyleNex.practice.succinct.SuccinctGame;
import com.SyleNex.practice.swf.FlashVideo;
import com.SyleNex.practice.taco.JumblePicture;
import com.SyleNex.practice.videos.DownloadVideoForId;
import com.SyleNex.practice.videos.VideoDetails;
import com.SyleNex.practice.videos.VideoDetailsNew;
import com.SyleNex.practice.wordofthedaygame.WordOfTheDayGame;
import com.SyleNex.settings.CommonPDFWebViewActivity;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.settings.test.adaptiveTest.CAAdaptiveTestActivity;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.TaskUtility;
import com.SyleNex.tasks.UpdateAppActivity;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so callers use it without an instance; callingFrom and isOffline are
 * process-wide state shared by every caller, not per-call results.
 */
public class wrapperUtility {
    /**
     * Mutable shared value, 1 unless changed elsewhere. Within this class it is only read, by the
     * article branch of launchTask, where it becomes the callingfrom extra; openArticle puts a
     * fixed 1 instead.
     */
    public static int callingFrom = 1;
    /**
     * Written by getConversationJson from the file's "offline" flag and read straight afterwards
     * for "isOfflineConversation". The read must stay after the call. Each call resets it to false
     * first, so a call that reads no file leaves it false.
     */
    public static boolean isOffline;

    /**
     * Returns one level's conversation entry as a JSON string, null when no level can be resolved,
     * or "{}" when no entry matches or reading fails. For advanced courses the organization
     * argument is replaced by the level that CAUtility.getConversationLevel returns; otherwise it
     * is used directly as the entry's key. Only a true offline flag is copied into the returned
     * entry.
     */
    public static String getConversationJson(Context context, int organization, int id) {
        JSONObject jsonObject = null;
        isOffline = false;

        if(CAAdvancedCourses.isAdvanceCourse(id)) {
            String fromLanguage = CAAdvancedCourses.getFromLanguage(id);
            String toLanguage = CAAdvancedCourses.getToLanguage(id);
            // The level found here replaces the caller's organization and is what the data array
            // is matched against below. A result of -1 means there is no level, and the method
            // returns null before any file is read.
            organization = CAUtility.getConversationLevel(context,id,fromLanguage, toLanguage, organization);
            if(organization == -1) {
                return null;
            }
        } else if(id != 0 && organization == -1) {
            // Outside advanced courses, -1 gives null only for a non-zero id. With id 0 the file
            // is still read, and the key "-1" is then looked up in it.
            return null;
        }

        try {
            JSONObject b2bConvJsonObj;
            // Any exception from reading or parsing, including a missing fallback file, lands in
            // the catch below. jsonObject then stays null and the result is "{}".
            b2bConvJsonObj = readConversationJson(context, id);
            // A missing "offline" key counts as false.
            if(b2bConvJsonObj.has("offline")){
                isOffline = b2bConvJsonObj.getBoolean("offline");
            } else {
                isOffline = false;
            }
            CALogUtility.d("WrapperUtility","ifOfflien 1 is " + isOffline);
            // Advanced course files hold a "data" array of level entries. The others are objects
            // keyed by the level number as text; for example, organization 2 reads key "2".
            if(CAAdvancedCourses.isAdvanceCourse(id)) {
                JSONArray dataArray = b2bConvJsonObj.getJSONArray("data");
                // Levels past the array are clamped to its length. With 5 entries and level 8,
                // organization becomes 5 and the entry whose "Level" is "5" is chosen. Levels
                // below the length are left as they are.
                if(organization >= dataArray.length()) {
                    organization = dataArray.length();
                }
                for(int i=0;i<dataArray.length();i++) {
                    // "Level" is stored as text and parsed here. A non-numeric value throws
                    // NumberFormatException, which the catch below turns into "{}". The break
                    // makes the first matching entry win.
                    int val = Integer.valueOf(dataArray.getJSONObject(i).getString("Level"));
                    if(organization == val) {
                        jsonObject = dataArray.getJSONObject(i);
                        break;
                    }
                }


            } else if (b2bConvJsonObj.has(String.valueOf(organization))) {
                jsonObject = b2bConvJsonObj.getJSONObject(String.valueOf(organization));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        // When nothing matched, isOffline can still hold the file's true flag even though "{}" is
        // returned.
        if (jsonObject != null) {
            try {
                // Only a true flag is written into the entry. A false flag leaves the entry's own
                // keys as they came from the file.
                if(isOffline) {
                    jsonObject.put("offline", isOffline);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        } else {
            // Returns an empty object rather than null; null is kept for the two unresolved-level
            // returns above.
            return "{}";
        }
    }

    /**
     * Reads the conversation json file from the downloaded lessons of the given course, falling back
     * to the company file and then to the shared conversation.json.
     *
     * @return The conversation JSON data
     */
    public static JSONObject readConversationJson(Context context, int id) throws Exception {
        Defaults defaults = Defaults.getInstance(context);
        String fromLanguage = defaults.fromLanguage;
        String toLanguage = defaults.toLanguage;
        String b2bfromLanguage = "";
        String b2btoLanguage = "";
        String fileName;
        // Advanced course file names use the course's language values exactly as returned, without
        // lowercasing. The others lowercase the default languages, so "Hindi" and "English" give
        // "hindi_to_english_conversation.json".
        if(CAAdvancedCourses.isAdvanceCourse(id)) {
            b2bfromLanguage = CAAdvancedCourses.getFromLanguage(id);
            b2btoLanguage = CAAdvancedCourses.getToLanguage(id);
            fileName = b2bfromLanguage+ "_to_" +b2btoLanguage+"_conversation.json";
        } else {
            fileName = fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase() + "_conversation.json";
        }
        // Pairs the lowercased company name with the target language. It is used only when the
        // language-pair file is absent from the course folder.
        String companyFileName = Defaults.getInstance(context).companyName.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US) + "_conversation.json";
        String filePath = context.getFilesDir() + "/Downloadable Lessons/"+id+"/" + fileName;
        File file = new File(filePath);
        // Only the first file's existence is checked. The company path is chosen without a check,
        // so if it is absent that shows up as an IOException from the read below.
        if(!file.exists()){
            filePath = context.getFilesDir() + "/Downloadable Lessons/"+id+"/" + companyFileName;
        }
        try {

            // Reads from the per-course folder "Downloadable Lessons/<id>/" under the app's files
            // directory. A JSONException from bad content is not caught here and propagates to the
            // caller.
            return new JSONObject(CAUtility.readFile(context, filePath));
        } catch (IOException e) {
            // The shared fallback sits directly in "Downloadable Lessons" rather than in a course
            // folder. A read or parse failure here also propagates to the caller.
            String companyJsonPath = context.getFilesDir() + "/Downloadable Lessons/conversation.json";
            return new JSONObject(CAUtility.readFile(context, companyJsonPath));
        }
    }

    /**
     * Packs the article's fields into a Bundle for ArticleMeaning and starts it, with a shared
     * element animation when requested. Strings pass through as given, so empty values from
     * optString arrive as empty strings. articalID is used both as the transitionPosition extra
     * and in the transition name.
     */
    public static void openArticle(Activity context, String level, String articleId, String title,  String smallImageUrl,
                                   String category, String coins, String weblink,
                                   String weblinkText, String phoneNumber, String phoneNumberText, boolean calledFromActivity, boolean isCalledFromLink,
                                   String taskTitle, String isCalledFromApp, View sharedElement, int articalID, int unique, int organization) {
        CALogUtility.d("IABR","inside openArticle is " + articleId + " ; " + title + " ; " + smallImageUrl + " ; " + category + "; " + coins + " ; " + weblink + " ; "
                + weblinkText + " ; " + phoneNumber + " ; " + phoneNumberText + " ; " + taskTitle+" ; "+ organization);
        Bundle bundle = new Bundle();
        // ArticleMeaning reads these exact key strings, so renaming any key here breaks the
        // handoff. launchTask passes the task number as text for level.
        bundle.putString("levlNum", level);
        bundle.putString("articleId", articleId);
        bundle.putString("language", "english");
        bundle.putString("smallImageName", smallImageUrl);
        bundle.putString("title", title);
        bundle.putString("category", category);
        bundle.putString("coins", coins);
        // Always 1 here, independent of the static callingFrom field that the other article path
        // sends.
        bundle.putInt("callingfrom", 1);
        bundle.putString("articleLink",weblink);
        bundle.putString("articleLinkText",weblinkText);
        bundle.putString("articlePhoneNumber",phoneNumber);
        bundle.putString("articlePhoneNumberText",phoneNumberText);
        bundle.putString("taskTitle", taskTitle);
        bundle.putString("taskTitle", taskTitle);
        bundle.putInt("organization", organization);
        bundle.putBoolean("calledFromPractice",calledFromActivity);
        bundle.putBoolean("isFromLink",isCalledFromLink);
        bundle.putString("isCalledFromApp",isCalledFromApp);
        bundle.putInt("transitionPosition",articalID);
        // For example, articleId "57" gives practiceImageName "article_57".
        String imageName="article_"+articleId;
        bundle.putString("practiceImageName", imageName);

        Intent theIntent = new Intent(context, ArticleMeaning.class);
        // The shared element animation runs only on API levels above 19, with unique equal to 1
        // and a non-null view; otherwise the screen opens plainly. The transition name, for
        // example "image_3" for articalID 3, must match the name the started screen uses for its
        // matching view, or the element is not animated.
        if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElement!=null) {
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(context, sharedElement, "image_"+articalID);
            theIntent.putExtras(bundle);
            context.startActivity(theIntent, options.toBundle());
        }
        else {
            theIntent.putExtras(bundle);
            context.startActivity(theIntent);
        }
    }


    /**
     * Dispatches on taskType through an if-else chain. Each branch gathers that task's data and
     * starts one screen, though some branches start nothing when their data is missing. taskNumber
     * identifies the item within its type. organization picks the course or level source, and 0
     * selects database or preference sources in several branches. unique, articalID and
     * sharedElementImage drive the optional scene transition.
     */
    public static void launchTask(Activity context, int taskType, int taskNumber, int organization,
                                  int isPracticeGame, boolean calledFromPractice, boolean isFromLinkNotification, String isCalledFromApp, String calledFromApp, int equivalentCoins, int articalID, View sharedElementImage, int unique) {
        // Scene transition for the shared element view
        ActivityOptions activityOptions = null;
        // Built before dispatch whenever the view exists on an API level above 19. Every branch
        // that calls toBundle checks the same two conditions, and most also require unique == 1,
        // so activityOptions is never null where it is used.
        if(Build.VERSION.SDK_INT >19 && sharedElementImage!=null) {
            activityOptions = ActivityOptions.makeSceneTransitionAnimation(context, sharedElementImage, "image_"+articalID);
        }

        // Used only by the organization-0 video and article lookups below.
        DatabaseInterface di = new DatabaseInterface(context);
        CALogUtility.d("B2BMerge1","Inside launchTask: " + taskNumber + " ; " + taskType + " ; " + organization);
        // Types 0, 1 and 2 all start TaskLauncher with the same three extras. Only 1 and 2 skip
        // the start when the calling activity is already destroyed.
        if (taskType == 0){
            CALogUtility.d("B2BMerge1","task_type_lessons");
            Intent theIntent = new Intent(context, TaskLauncher.class);
            theIntent.putExtra("organization", organization);
            theIntent.putExtra("TASK_NUMBER", taskNumber);
            theIntent.putExtra("TASK_TYPE", 0);
            context.startActivity(theIntent);
        }else if(1 == taskType) {
            CALogUtility.d("B2BMerge1","inside Sangria condition: " + taskNumber );
            Intent theIntent = new Intent(context, TaskLauncher.class);
            theIntent.putExtra("organization", organization);
            theIntent.putExtra("TASK_NUMBER", taskNumber);
            theIntent.putExtra("TASK_TYPE", 1);
            if(!CAUtility.isActivityDestroyed(context))
                context.startActivity(theIntent);
        } else if(2 == taskType) {
            CALogUtility.d("B2BMerge1","Taco click " + taskNumber );
            Intent theIntent = new Intent(context, TaskLauncher.class);
            theIntent.putExtra("organization", organization);
            theIntent.putExtra("TASK_NUMBER", taskNumber);
            theIntent.putExtra("TASK_TYPE", 2);
            if(!CAUtility.isActivityDestroyed(context))
                context.startActivity(theIntent);
        } else if(3 == taskType) {
            CALogUtility.d("B2BMerge1","conversation clicked");
            // Split by whether organization is an advanced course id. Ordinary conversations open
            // ConversationWrapper by id, while advanced ones get the level's JSON inline in
            // ConversationGame1.
            if(!CAAdvancedCourses.isAdvanceCourse(organization)) {
                CALogUtility.d("B2BMerge1", "Wrapper case: " + calledFromPractice + " ; isPrac " + isPracticeGame + " ; " + taskNumber);
                Bundle bundle = new Bundle();
                bundle.putInt("id", taskNumber);
                bundle.putBoolean("calledFromPractice", calledFromPractice);
                Intent intent = new Intent(context, ConversationWrapper.class);
                intent.putExtras(bundle);
                intent.putExtra("isPracticeGame", isPracticeGame);
                intent.putExtra("transitionPosition", articalID);
                // For task 12 this is "<files dir>/Newsfeed/conversation/conversation_12.webp".
                intent.putExtra("imagePath", makeImagePathOfNewsFeed(context, "conversation", taskNumber));
                if (!CAUtility.isActivityDestroyed(context)) {
                    if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                    else
                    context.startActivity(intent);
                }
                return;
            } else {
                // Advanced course conversation: ConversationGame1 gets the level's conversation data
                Intent intent = new Intent(context, ConversationGame1.class);
                intent.putExtra("conversationNumber", taskNumber);
                intent.putExtra("isPracticeGame", 1);
                // May carry null or "{}" when no level or entry resolves; ConversationGame1 is
                // started either way.
                intent.putExtra("conversation", getConversationJson(context, taskNumber, organization));
                intent.putExtra("isOfflineConversation",isOffline);
                intent.putExtra("TASK_NUMBER", taskNumber);
                if (!CAUtility.isActivityDestroyed(context))
                    context.startActivity(intent);
            }
        } else if (12 == taskType) {
            CALogUtility.d("B2BMerge1","Inside b2bConv " + taskNumber);

            Bundle b = new Bundle();
            b.putInt("id",taskNumber);
            b.putInt("isPracticeGame",1);
            // The conversation JSON travels inline in the bundle. The isOffline value that this
            // call sets is not forwarded in this branch.
            b.putString("conversationData",getConversationJson(context, taskNumber, organization));
            b.putInt("organization", organization);

            Intent intent = new Intent(context, ConversationWrapper.class);
            intent.putExtras(b);
            // There is no destroyed-activity check here. The current activity is finished right
            // after the start so that Back does not return to it. The animation override has to
            // follow startActivity or finish to apply to this transition.
            context.startActivity(intent);
            context.finish();
            context.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if ( 20 == taskType) {
            CALogUtility.d("B2BMerge1","Article click ");
            String toLanguage, fromLanguage;
            Defaults defaults = Defaults.getInstance(context);
            toLanguage = defaults.fromLanguage;
            fromLanguage = defaults.toLanguage;
            //read the data from JSON
            Bundle artData = CAUtility.getArticle(context, organization, toLanguage, fromLanguage, taskNumber);

            //passing bundle to ArticleMeaning
            if(artData!=null) {
                // Articles without a coin value take the lesson's per-question coins. The lesson
                // is looked up with the advanced course's course id or the default course id, and
                // when no lesson exists the value is "1".
                if(!artData.containsKey("coins")) {
                    Lesson lesson = null;
                    if(CAAdvancedCourses.isAdvanceCourse(organization)) {
                        lesson = Lesson.get(taskNumber,CAAdvancedCourses.getCourseId(organization),organization);
                    } else {
                        lesson = Lesson.get(taskNumber,defaults.courseId,organization);
                    }
                    if(lesson != null) {
                        artData.putString("coins", "" + lesson.getPerQuestionCoins());
                    }else {
                        artData.putString("coins", "" + "1");
                    }
                }

                // Reads the shared static callingFrom, so a value set elsewhere before this call
                // changes what ArticleMeaning receives.
                artData.putInt("callingfrom",callingFrom);

                artData.putInt("artTaskNumber", taskNumber);
                Intent theIntent = new Intent(context, ArticleMeaning.class);
                theIntent.putExtras(artData);
                theIntent.putExtra("TASK_NUMBER", taskNumber);
                // A null article bundle from CAUtility.getArticle opens nothing.
                if(!CAUtility.isActivityDestroyed(context))
                    context.startActivity(theIntent);
            }
        } else if(8 == taskType) {
            CALogUtility.d("B2BMerge1", "Inside video wrapperUtility");
            // Advanced courses pass the whole video record as a JSON string. When
            // CAUtility.getVideo returns null, the screen still starts with only TASK_NUMBER.
            if(CAAdvancedCourses.isAdvanceCourse(organization)) {
                Defaults defaults = Defaults.getInstance(context);
                JSONObject videoData = CAUtility.getVideo(context,organization, defaults.fromLanguage, defaults.toLanguage,taskNumber);
                Intent intent = new Intent(context, VideoDetailsNew.class);
                if(videoData != null) {
                    intent.putExtra("videoData",videoData.toString());
                }
                intent.putExtra("TASK_NUMBER", taskNumber);
                if(!CAUtility.isActivityDestroyed(context))
                    context.startActivity(intent);
            } else {
                // List of videos to be populated
                JSONArray videosArray;

                // get final videoObj to be used later.
                JSONObject videoObj = new JSONObject();
                // A non-zero organization reads the level's video record via TaskUtility. Zero
                // scans the database table for the row whose id equals taskNumber. The loop has no
                // break, so with duplicate ids the last row wins, and an exception keeps whatever
                // was found so far.
                if (organization != 0) {
                    videoObj = TaskUtility.getVideosDataForLevel(taskNumber, organization, context);
                } else {
                    try {
                        videosArray = di.getVideoDataFromTable();
                        for (int i = 0; i < videosArray.length(); i++) {
                            JSONObject object = videosArray.getJSONObject(i);
                            if (object.getInt("id") == taskNumber) {
                                videoObj = object;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CALogUtility.d("B2BMerge1", "wrapper video : " + organization + " ; " + videoObj);

                // Only organization 0 with no record falls back to DownloadVideoForId, which gets
                // the id to fetch plus the transition data. Records for a non-zero organization go
                // straight to a details screen.
                if (organization == 0 && videoObj.length() <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("videoId", taskNumber);
                    bundle.putBoolean("calledFromPractice", calledFromPractice);
                    bundle.putString("taskTitle", calledFromApp);
                    bundle.putInt("transitionPosition",articalID);
                    bundle.putString("imagePath", makeImagePathOfNewsFeed(context, "video", taskNumber));
                    Intent intent = new Intent(context, DownloadVideoForId.class);
                    intent.putExtras(bundle);
                    if(Build.VERSION.SDK_INT >19 && sharedElementImage!=null)
                    {
                        context.startActivity(intent,activityOptions.toBundle());
                    }else {
                        context.startActivity(intent);
                    }

                    return;
                } else {
                    //if required data of video available in videoObj instead of sending videoId.
                    CALogUtility.d("B2BMerge1", "wrapperUtility else " + videoObj);

                    //passing bundle
                    Bundle bundle = new Bundle();
                    // getString throws for a missing title, coin or coins, path or source. The
                    // catch leaves the bundle with the keys put before the failure, and the screen
                    // is still started.
                    try {
                        //passing parameter
                        String id = String.valueOf(taskNumber);
                        bundle.putString("KEY", id);
                        bundle.putString("title", videoObj.getString("title"));
                        bundle.putString("subTitle", videoObj.optString("content"));
                        // Level records name the coin field "coin" while database rows use
                        // "coins".
                        if(organization != 0) {
                            bundle.putString("coins", videoObj.getString("coin"));
                        } else {
                            bundle.putString("coins", videoObj.getString("coins"));
                        }
                        bundle.putString("language", videoObj.optString("language"));
                        bundle.putString("path", videoObj.getString("path"));
                        bundle.putString("source", videoObj.getString("source"));
                        bundle.putString("question", videoObj.optString("question"));
                        bundle.putBoolean("calledFromPractice", calledFromPractice);
                        bundle.putBoolean("isFromLink", isFromLinkNotification);
                        bundle.putString("isCalledFromApp", isCalledFromApp);
                        bundle.putInt("organization", organization);
                        bundle.putInt("transitionPosition",articalID);
                        bundle.putString("imagePath", makeImagePathOfNewsFeed(context, "video", taskNumber));

                        bundle.putString("category", videoObj.optString("category"));
                        bundle.putString("shouldTrack", videoObj.optString("shouldTrack"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent;
                    // YouTube links open in VideoDetails

                    if (organization != 0) {
                        // In both organization cases, isYoutubeLink equal to "1" opens
                        // VideoDetails. Any other value, including a missing key, opens
                        // VideoDetailsNew.
                        if ("1".equals(videoObj.optString("isYoutubeLink"))) {
                            intent = new Intent(context, VideoDetails.class);
                        } else {
                            intent = new Intent(context, VideoDetailsNew.class);

                        }
                    } else {
                        if ("1".equals(videoObj.optString("isYoutubeLink"))) {
                            intent = new Intent(context, VideoDetails.class);
                        } else {
                            intent = new Intent(context, VideoDetailsNew.class);
                        }
                    }


                    CAUtility.printBundle(bundle, "TITL");
                    //putting bundle to intent and navigating to page
                    intent.putExtras(bundle);

                    intent.putExtra("TASK_NUMBER", taskNumber);
                    if(!CAUtility.isActivityDestroyed(context))
                    {
                        if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                            context.startActivity(intent, activityOptions.toBundle());
                        }
                        else
                        context.startActivity(intent);
                    }

                }
            }
        } else if(9 == taskType) {
            CALogUtility.d("B2BMerge1", "wrapper ausio ");
            // As with video, advanced courses pass the record from CAUtility.getAudio as a JSON
            // string, and the extra is omitted when that record is null.
            if(CAAdvancedCourses.isAdvanceCourse(organization)) {
                Defaults defaults = Defaults.getInstance(context);
                JSONObject audioData = CAUtility.getAudio(context,organization, defaults.fromLanguage, defaults.toLanguage,taskNumber);
                Intent intent = new Intent(context, AudioDetails.class);
                if(audioData != null) {
                    intent.putExtra("audioData",audioData.toString());
                }
                intent.putExtra("TASK_NUMBER", taskNumber);
                if(!CAUtility.isActivityDestroyed(context))
                    context.startActivity(intent);
            } else {
                JSONArray audioArray;
                JSONObject audioObj = new JSONObject();

                // Same lookup as the video branch, but the database rows come from Audios. With
                // duplicate ids the last match wins.
                if (organization != 0) {
                    audioObj = TaskUtility.getAudioDataForLevel(taskNumber, organization, context);
                } else {
                    try {
                        audioArray = Audios.getAudioDataFromTable();
                        for (int i = 0; i < audioArray.length(); i++) {
                            JSONObject object = audioArray.getJSONObject(i);
                            if (object.getInt("id") == taskNumber ) {
                                audioObj = object;


                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                CALogUtility.d("B2BMerge1", "Wrapper audio audioObj " + audioObj);

                // An organization-0 miss starts AudioForIdDownloadService through startActivity
                // with the id. This path has no transition and no destroyed-activity check.
                if (organization == 0 && audioObj.length() <= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("audioId", taskNumber);
                    bundle.putBoolean("calledFromPractice", calledFromPractice);
                    bundle.putString("taskTitle", calledFromApp);
                    Intent intent = new Intent(context, AudioForIdDownloadService.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    return;
                } else {

                    // getting data from audioObj passing that data as bundle to audio activity
                    Bundle bundle = new Bundle();
                    // Unlike the video branch, every field here uses optString, so missing keys
                    // become empty strings instead of cutting the bundle short.
                    bundle.putString("KEY", String.valueOf(taskNumber));
                    bundle.putString("title", audioObj.optString("title"));
                    bundle.putString("subTitle", audioObj.optString("content"));
                    if(organization != 0) {
                        bundle.putString("coins", audioObj.optString("coin"));
                    } else {
                        bundle.putString("coins", audioObj.optString("coins"));
                    }
                    bundle.putString("language", audioObj.optString("language"));
                    bundle.putString("path", audioObj.optString("path"));
                    bundle.putString("source", audioObj.optString("source"));
                    bundle.putInt("organization", organization);
                    bundle.putBoolean("calledFromPractice", calledFromPractice);
                    bundle.putBoolean("isFromLink", isFromLinkNotification);
                    bundle.putString("isCalledFromApp", isCalledFromApp);
                    // question is sent only for level records, that is, when organization is
                    // non-zero.
                    if(organization != 0) {
                        bundle.putString("question", audioObj.optString("question"));
                    }
                    Intent intent = new Intent(context, AudioDetails.class);
                    // putting bundle to intent nad navigating to page
                    intent.putExtras(bundle);
                    intent.putExtra("TASK_NUMBER", taskNumber);
                    if(!CAUtility.isActivityDestroyed(context))
                    {
                        context.startActivity(intent);
                    }

                }
            }
        } else if(11 == taskType) {
            // FlashVideo receives only the task number.
            Intent intent = new Intent(context, FlashVideo.class);
            intent.putExtra("TASK_NUMBER", taskNumber);
            if(!CAUtility.isActivityDestroyed(context))
                context.startActivity(intent);
        } else if(10 == taskType) {
            CALogUtility.d("B2BMerge1", "Wrapper flip " + isPracticeGame + " ; " + organization + " ; " + taskNumber);
            // The flip game is identified by isDeep, flipGameNumber and organization. The
            // transition runs only when unique == 1.
            Intent intent = new Intent(context, FlipGame.class);
            intent.putExtra("isDeep",true);
            intent.putExtra("flipGameNumber", taskNumber);
            intent.putExtra("organization",organization);
            intent.putExtra("calledFromPractice", calledFromPractice);
            intent.putExtra("language", "english");
            intent.putExtra("isPracticeGame", isPracticeGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition",articalID);
            if(!CAUtility.isActivityDestroyed(context))
            {
                if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                    context.startActivity(intent, activityOptions.toBundle());
                }
                else
                    context.startActivity(intent);
            }
        } else if(13 == taskType) {
            CALogUtility.d("B2BMerge1", "Wrapper succinct " + isPracticeGame + " ; " + organization + " ; " + taskNumber);
            // Same extras and transition rules as the flip game branch, under the
            // succinctGameNumber key.
            Intent intent = new Intent(context, SuccinctGame.class);
            intent.putExtra("isDeep",true);
            intent.putExtra("succinctGameNumber", taskNumber);
            intent.putExtra("organization",organization);
            intent.putExtra("language", "english");
            intent.putExtra("calledFromPractice", calledFromPractice);
            intent.putExtra("isPracticeGame", isPracticeGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition",articalID);
            if(!CAUtility.isActivityDestroyed(context))
            {
                if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                    context.startActivity(intent, activityOptions.toBundle());
                }
                else
                    context.startActivity(intent);
            }
        }
        // B2B PRONUNCIATION
        else if (14 == taskType) {
            CALogUtility.d("B2BMerge1", "Wrapper pronunciation " + isPracticeGame + " ; " + organization + " ; " + taskNumber);
            Defaults defaults = Defaults.getInstance(context);
            FetchDataLocally db = new FetchDataLocally();
            // Local pronunciation data for the default language pair and organization. For
            // organization 0, a non-empty PRONUNCIATION_JSON_DATA preference replaces it.
            String jsonDataInString = db.getLocalPronunciationData(context, defaults.fromLanguage, defaults.toLanguage, organization);
            if(organization == 0 && !Preferences.get(context, "PRONUNCIATION_JSON_DATA", "").equalsIgnoreCase("")) {
                jsonDataInString = Preferences.get(context, "PRONUNCIATION_JSON_DATA", "");
            }
            JSONObject obj;
            try {
                obj = new JSONObject(jsonDataInString);
                JSONObject dataObj = obj.getJSONObject("data");

                // The "data" object is keyed by the task number as text, so task 7 needs key "7".
                // A missing key opens DownloadPronunciationActivity with the same ids instead of
                // the game.
                if(!dataObj.has(String.valueOf(taskNumber))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("pronunciationId", taskNumber);
                    bundle.putInt("organization", organization);
                    bundle.putInt("isPracticeGame", isPracticeGame);
                    bundle.putBoolean("calledFromPractice", calledFromPractice);
                    bundle.putInt("transitionPosition",articalID);

                    Intent intent = new Intent(context, DownloadPronunciationActivity.class);
                    intent.putExtras(bundle);
                    if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                        context.startActivity(intent, activityOptions.toBundle());
                    }
                    else
                        context.startActivity(intent);
                    return;
                }

                // The data is present, so the game starts directly with gameNumber set to the task
                // number.
                Intent intent = new Intent(context, PronunciationGame.class);
                intent.putExtra("isDeep",true);
                intent.putExtra("gameNumber", taskNumber);
                intent.putExtra("organization",organization);
                intent.putExtra("language", "english");
                intent.putExtra("calledFromPractice", calledFromPractice);
                intent.putExtra("isPracticeGame", isPracticeGame);
                intent.putExtra("TASK_NUMBER", taskNumber);
                intent.putExtra("transitionPosition", articalID);
                if(!CAUtility.isActivityDestroyed(context))
                {
                    if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                        context.startActivity(intent, activityOptions.toBundle());
                    } else {
                        context.startActivity(intent);
                    }
                }
            } catch (JSONException e) {
                // Unparseable data or a missing "data" object lands here, and no screen opens.
                e.printStackTrace();
            }
            // -----END of Pronunciation task ----

        } else if(21 == taskType) {
            // Custom Conversation consider this type
            Intent intent = new Intent(context, ConversationGame1.class);
            intent.putExtra("conversationNumber", taskNumber);
            intent.putExtra("isPracticeGame", 1);
            // The stored converData string becomes the conversation extra. If that key is missing,
            // the extra is omitted and the game still starts.
            JSONObject object = CustomConversationDB.getCustomConversationCompleteDataOfIdFromTable(taskNumber, null);
            try {
                intent.putExtra("conversation", object.getString("converData"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intent.putExtra("isCustomConversation", true);
            intent.putExtra("TASK_NUMBER", taskNumber);
            if(!CAUtility.isActivityDestroyed(context))
                context.startActivity(intent);
            // --------- fast Reading start-------
        } else if (22 == taskType){
            // Fast Reading
            JSONArray readingArray = new JSONArray();
            InputStream is = null;
            // The bundled zip is extracted into "Downloadable Lessons" on every launch of this
            // type, and then the extracted fastreading_game_json.json is read. Any failure leaves
            // readingArray empty.
            try {
                is = context.getAssets().open("fastreading_game_json.zip");
                String internalPath = context.getFilesDir() + "/Downloadable Lessons/";
                String fastReadingPath = context.getFilesDir() + "/Downloadable Lessons/" + "fastreading_game_json.json";
                File dir = new File(fastReadingPath);

                // Unzipping the fastReading data from assets
                FileUnzipper unzipper = new FileUnzipper(is, internalPath, false);
                unzipper.unzip();

                try {
                    String jsonString = CAUtility.readFile(fastReadingPath);
                    readingArray = new JSONArray(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(context, FastReadingGameOld.class);
            intent.putExtra("isDeep",true);
            intent.putExtra("fastReadingNumber", taskNumber);

            // Entries are matched on "Level" equal to the task number as text. There is no break,
            // so a later match overwrites the data extra, and no match leaves it unset while the
            // game still starts.
            for (int i = 0; i < readingArray.length(); i++) {
                try {
                    JSONObject readingObject = readingArray.getJSONObject(i);
                    if (readingObject.getString("Level").equals("" + taskNumber)) {
                        intent.putExtra("data", readingObject.getJSONArray("data").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra("organization",organization);
            // Here the equivalentCoins extra is the constant 10, not the method's equivalentCoins
            // parameter.
            intent.putExtra("equivalentCoins", 10);
            intent.putExtra("calledFromPractice", calledFromPractice);
            intent.putExtra("isPracticeGame", isPracticeGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition",articalID);
            if(!CAUtility.isActivityDestroyed(context))
            {
                if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                    context.startActivity(intent, activityOptions.toBundle());
                }
                else
                    context.startActivity(intent);
            }
        }
        // ------- Fast Reading Game End
        else if (23 == taskType) {
            CALogUtility.d("B2BMerge1", "Wrapper synonym " + isPracticeGame + " ; " + organization + " ; " + taskNumber);
            // Same extras and transition rules as the flip game branch, under the
            // adjectiveGameNumber key.
            Intent intent = new Intent(context, AdjectiveGame.class);
            intent.putExtra("isDeep",true);
            intent.putExtra("adjectiveGameNumber", taskNumber);
            intent.putExtra("organization",organization);
            intent.putExtra("calledFromPractice", calledFromPractice);
            intent.putExtra("isPracticeGame", isPracticeGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            intent.putExtra("transitionPosition",articalID);
            if(!CAUtility.isActivityDestroyed(context))
            {
                if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                    context.startActivity(intent, activityOptions.toBundle());
                }
                else
                    context.startActivity(intent);
            }
        }
        // B2B eDictionary. Reuses the flip game structure with images.
        else if (32 == taskType) {
            CALogUtility.d("B2BMerge1"," Ebook  wrapper taskNumber is " + taskNumber);
            // Unlike type 10, calledFromPractice and transitionPosition are not sent here, and no
            // transition is used.
            Intent intent = new Intent(context, FlipGame.class);
            intent.putExtra("isDeep",true);
            intent.putExtra("flipGameNumber", taskNumber);
            intent.putExtra("organization",organization);
            intent.putExtra("language", "english");
            CALogUtility.d("HWFlip", "task Launcher is Prac is " + isPracticeGame);
            intent.putExtra("isPracticeGame", isPracticeGame);
            intent.putExtra("TASK_NUMBER", taskNumber);
            if(!CAUtility.isActivityDestroyed(context))
                context.startActivity(intent);
        }
        // B2B Image Story. Using Taco for the same.
        else if (33 == taskType) {
            CALogUtility.d("B2BMerge1", "Inside case tavo image ");
            // Only organization and TASK_NUMBER are passed to JumblePicture.
            Intent intent = new Intent(context, JumblePicture.class);
            intent.putExtra("organization",organization);
            intent.putExtra("TASK_NUMBER", taskNumber);
            if(!CAUtility.isActivityDestroyed(context)) {
                CALogUtility.d("RevampTaskClick","if ti");
                context.startActivity(intent);
            }
        } else if(34 == taskType) {
            // For organization 0 this type opens nothing.
            if(organization != 0) {
                // Perform lookup for the path corresponding to level.
                JSONObject pdfObj = TaskUtility.getPDFDataForLevel(taskNumber, organization, context);
                if(pdfObj != null) {
                    String path = null;
                    try {
                        // A record without "path" throws JSONException, which is caught below, so
                        // no screen opens.
                        path = pdfObj.getString("path");
                        Intent intent = new Intent(context, CommonPDFWebViewActivity.class);
                        // The PDF is shown through the bundled viewer.html
                        String jsPath = context.getFilesDir() + "/Downloadable Lessons/" + organization
                                + "/js_files/web/viewer.html";
                        String fullpath = context.getFilesDir() + "/Downloadable Lessons/" + organization
                                + "/PDF/" + path;
                        // The exists() checks here and below only feed the log; a missing file
                        // does not stop the launch.
                        CALogUtility.d("PDFStage3", "jsPath is " + jsPath + " ; " + new File(jsPath).exists());
                        // The viewer page gets the PDF's file path as its file query parameter.
                        // For organization 5 and path "unit1.pdf" this gives ".../Downloadable
                        // Lessons/5/js_files/web/viewer.html?file=.../Downloadable
                        // Lessons/5/PDF/unit1.pdf".
                        String url = jsPath + "?file=" + fullpath;
                        CALogUtility.d("PDFStage3", "url is " + url + " ; " + new File(fullpath).exists());
                        intent.putExtra("url", url);
                        intent.putExtra("pdfLevel", String.valueOf(taskNumber));
                        intent.putExtra("organization", organization);
                        intent.putExtra("TASK_NUMBER", taskNumber);
                        if(!CAUtility.isActivityDestroyed(context))
                            context.startActivity(intent);
                    } catch (JSONException e) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }
        else if( 4 == taskType) {
            CALogUtility.d("B2BMerge1","Wrapper nopremiumarticle " + isPracticeGame + " ; " + organization + " ; " + taskNumber);
            // Level records go through openArticle with fields from TaskUtility, while
            // organization 0 reads the database below.
            if(organization != 0) {
                JSONObject artDatObj = TaskUtility.getArticlesDataForLevel(taskNumber, organization, context);
                CALogUtility.d("B2BMerge1","artDatObj: " + artDatObj);
                try {
                    String coinStr = artDatObj.optString("coins");
                    // Prefers "coins" and falls back to "coin" when it is empty or missing, so
                    // {"coin":"5"} gives "5".
                    String coins = TextUtils.isEmpty(coinStr) ? artDatObj.optString("coin") : coinStr;
                    // openArticle's taskTitle receives calledFromApp. A missing id, title or
                    // category throws, and the catch finishes the calling activity instead of
                    // opening the article.
                    openArticle(context, String.valueOf(taskNumber),artDatObj.getString("id"),artDatObj.getString("title"),
                            artDatObj.optString("smallImageName"), artDatObj.getString("category"), coins,
                            artDatObj.optString("articleLink"), artDatObj.optString("articleLinkText"), artDatObj.optString("articlePhoneNumber"), artDatObj.optString("articlePhoneNumberText"),calledFromPractice,isFromLinkNotification, calledFromApp, isCalledFromApp, sharedElementImage, articalID, unique, organization);
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                    context.finish();
                }
            } else {
                // Reads the English article row for this id and uses the first row. When there is
                // no row, datObj stays empty and every field passed becomes an empty string, with
                // the task number used as the article id.
                JSONArray datArrsy = di.getArticleCompleteDataOfIdFromTable(String.valueOf(taskNumber), "english");
                CALogUtility.d("B2BMerge1", "datArrsy is " + datArrsy);
                JSONObject datObj = new JSONObject();
                try {
                    datObj = datArrsy.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openArticle(context, String.valueOf(taskNumber), String.valueOf(taskNumber), datObj.optString("title"), datObj.optString("smallImageName"), datObj.optString("category"),
                        datObj.optString("coins"), datObj.optString("articleLink"), datObj.optString("articleLinkText"), datObj.optString("articlePhoneNumber"),
                        datObj.optString("articlePhoneNumberText"),calledFromPractice,isFromLinkNotification, calledFromApp, isCalledFromApp, sharedElementImage, articalID, unique, organization);
            }
        }
        else if(6 == taskType) {
            Bundle bundle;
            bundle=new Bundle();
            CALogUtility.d("B2BMerge1","just news before : " + taskNumber);
            // TASK_NUMBER is a String here, unlike the int used by other branches, so the receiver
            // has to read it as a string.
            bundle.putString("TASK_NUMBER",String.valueOf(taskNumber));
            bundle.putString("taskTitle", calledFromApp);
            bundle.putBoolean("isFromLink", isFromLinkNotification);
            bundle.putString("isCalledFromApp", isCalledFromApp);
            bundle.putBoolean("calledFromPractice",calledFromPractice);
            bundle.putInt("transitionPosition",articalID);
            // The only use of the equivalentCoins parameter in this method.
            bundle.putInt("coinCount", equivalentCoins);
            Intent intent = new Intent(context, NewsArticleMeaningNew.class);
            intent.putExtras(bundle);
            if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                context.startActivity(intent, activityOptions.toBundle());
            }
            else
                context.startActivity(intent);
        }
        // B2B Conditions
        else if(30 == taskType) {
            Intent intent = new Intent(context, WordOfTheDayGame.class);
            Bundle bundle = new Bundle();
            // isPracticeGame is fixed at 0, whatever the caller passed.
            bundle.putInt("groupid",taskNumber);
            bundle.putInt("isPracticeGame",0);
            intent.putExtras(bundle);
            intent.putExtra("TASK_NUMBER", taskNumber);
            if(!CAUtility.isActivityDestroyed(context))
                context.startActivity(intent);
        }
        else if(36 == taskType) {
            CALogUtility.i("B2BMerge1", "trivia wrapper taskType = " + taskType);
            Bundle bundle = new Bundle();
            bundle.putInt("TASK_TYPE", taskType);
            bundle.putInt("TASK_NUMBER",taskNumber);
            // TaskLauncher is handed organization 0 regardless of the caller's organization.
            bundle.putInt("organization",0);
            Intent theIntent = new Intent(context, TaskLauncher.class);
            theIntent.putExtras(bundle);
            context.startActivity(theIntent);
        } else if(38 == taskType){
            // The quiz utility is initialised before the adaptive test screen starts. CLEAR_TOP
            // removes any activities above an existing instance of that screen in the task.
            CAQuizUtility.initQuizUtility(context);
            Intent newTestStartIntent = new Intent(context, CAAdaptiveTestActivity.class);
            newTestStartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(newTestStartIntent);
            context.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        else if(28 == taskType) {
            Intent paidTestStartIntent  = new Intent(context, PaidTestStartActivity.class);
            paidTestStartIntent.putExtra("openHome", true);
            // NEW_TASK combined with CLEAR_TASK empties the current task, so the paid test screen
            // becomes its root.
            paidTestStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(paidTestStartIntent);
            context.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        else if(43 == taskType) {
            CALogUtility.d("BotChat", "Wrapper case: " + calledFromPractice + " ; isPrac " + isPracticeGame + " ; " + taskNumber);
            Bundle bundle = new Bundle();
            // Level tasks resolve the chatbot id through TaskUtility, while organization 0 uses
            // taskNumber directly; taskNumber is also sent under its own key.
            bundle.putInt("id", organization != 0 ? TaskUtility.getChatBotIdForLevel(taskNumber, organization, context) : taskNumber);
            bundle.putInt("taskNumber",taskNumber);
            bundle.putBoolean("calledFromPractice", calledFromPractice);
            bundle.putInt("organization",organization);
            Intent intent = new Intent(context, ChatBotWrapper.class);
            intent.putExtras(bundle);
            intent.putExtra("isPracticeGame", isPracticeGame);
            intent.putExtra("transitionPosition",articalID);
            intent.putExtra("imagePath", makeImagePathOfNewsFeed(context, "conversation", taskNumber));
            if(!CAUtility.isActivityDestroyed(context))
            {
                if(Build.VERSION.SDK_INT >19 && unique == 1 && sharedElementImage!=null) {
                    context.startActivity(intent, activityOptions.toBundle());
                }
                else
                    context.startActivity(intent);
            }
        }

        else if(46 == taskType) {
            // Both tournament types open FetchTournamentDetails, told apart only by the type
            // extra.
            Intent intent = new Intent(context,FetchTournamentDetails.class);
            intent.putExtra("type",taskType);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }else if(45 == taskType) {
            Intent intent = new Intent(context,FetchTournamentDetails.class);
            intent.putExtra("type",taskType);
            context.startActivity(intent);
            context.overridePendingTransition(R.anim.right_in, R.anim.left_out);

        }

        else {
            // Any taskType not matched above opens UpdateAppActivity with the slide animation.
            Intent theIntent = new Intent(context, UpdateAppActivity.class);
            context.startActivity(theIntent);
            context.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Builds the path without checking that the file exists: "<files
     * dir>/Newsfeed/<type>/<type>_<taskNumber>.webp". For type "video" and task 12 this gives
     * ".../Newsfeed/video/video_12.webp".
     */
    public static String makeImagePathOfNewsFeed(Context context, String type, int taskNumber) {
        return context.getFilesDir() + "/Newsfeed" + "/" + type + "/" + type+ "_" + taskNumber + ".webp";
    }
}
