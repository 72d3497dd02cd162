package com.SyleNex.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.b2b.R;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.settings.defaults.Defaults;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import android.content.res.Resources;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.io.FileNotFoundException;
import android.graphics.Canvas;
import android.graphics.Rect;
import org.json.JSONException;
import java.util.Iterator;

/**
 * The app's shared helpers.
 */
public class CAUtility {

    private static final String TAG = "CAUtility";

    /**
     * How many lessons a lesson package holds: lessons 1-25, 26-50, ...
     */
    private static final int LESSONS_PER_PACKAGE = 25;

    public static boolean isDebugModeOn = false;

    /**
     * Whether the stored dictionary is to be fetched again.
     */
    public static boolean shouldUpdateDictionary = false;

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Decodes the image file at the path, scaled down by powers of two to no more than the
     * screen's width. Returns null when there is no such image.
     */
    public static Bitmap downloadIconFromFiles(String path, float screenWidthDp, float density) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= screenWidthDp * density) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Downloads the image at the URL into the path and decodes it as downloadIconFromFiles does.
     * Returns null when the download fails.
     */
    public static Bitmap downloadIconFromServer(String url, String path, float screenWidthDp, float density) {
        return downloadFileFromServer(url, path) ? downloadIconFromFiles(path, screenWidthDp, density) : null;
    }

    /**
     * Returns the country that the time zone lies in, as the server names it: "india", or
     * "other".
     */
    public static String getCountry(TimeZone timeZone) {
        String id = timeZone.getID();
        return id.equals("Asia/Kolkata") || id.equals("Asia/Calcutta") ? "india" : "other";
    }

    /**
     * Returns the app's versionName, or null when it can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Returns true when the course's conversation file holds a conversation for the day; that
     * day's third task is then the conversation game.
     */
    public static boolean isConversationGame(int day, int courseType) {
        Context context = CAApplication.getApplication();
        Defaults defaults = Defaults.getInstance(context);
        File file = new File(context.getFilesDir(), "Downloadable Lessons/" + courseType + "/" + defaults.fromLanguage + "_to_" + defaults.toLanguage + "_conversation.json");
        try {
            return file.isFile() && new JSONObject(readFile(file)).has(String.valueOf(day));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }
    }

    private static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns a copy of the array without the element at the index.
     */
    public static JSONArray removeObjectAtIndex(int index, JSONArray array) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }

    /**
     * Places the toast at the bottom, clear of the screen's edge.
     */
    public static void setToastStyling(Toast toast, Context context) {
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (64 * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Sets the typeface on every TextView in the view's tree; a null view changes nothing.
     */
    public static void setFontToAllTextView(Context context, View view, Typeface typeface) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setFontToAllTextView(context, ((ViewGroup) view).getChildAt(i), typeface);
            }
        }
    }

    /**
     * Returns true on Android 5.0 (Lollipop) and later.
     */
    public static boolean isLollipop() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns the screen's density (pixels per dp).
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the text with the first letter of each word in capitals and the others in small
     * letters: "ravi KUMAR" gives "Ravi Kumar".
     */
    public static String toCamelCase(String text) {
        StringBuilder camel = new StringBuilder();
        for (String word : text.split(" ")) {
            if (camel.length() > 0) {
                camel.append(' ');
            }
            if (!word.isEmpty()) {
                camel.append(word.substring(0, 1).toUpperCase()).append(word.substring(1).toLowerCase());
            }
        }
        return camel.toString();
    }

    /**
     * Returns the user's picture as {url or file path ("" when none), the placeholder drawable,
     * whether it may be cached}: the photo chosen from the gallery (pref FROM_PHOTOS), which is
     * not cached because it can change under the same path, else no picture with the chosen
     * avatar's drawable (pref FROM_AVATARS) as the placeholder, or the person drawable.
     */
    public static Object[] getUserImageLink(Context context, int width, int height) {
        int placeholder = R.drawable.person;
        try {
            int avatar = context.getResources().getIdentifier(Preferences.get(context, "FROM_AVATARS", ""), "drawable", context.getPackageName());
            if (avatar != 0) {
                placeholder = avatar;
            }
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        File photo = new File(context.getFilesDir(), "Profile Picture/images/profile_picture.png");
        if (Preferences.get(context, "FROM_PHOTOS", false) && photo.isFile()) {
            return new Object[]{photo.getAbsolutePath(), placeholder, false};
        }
        return new Object[]{"", placeholder, false};
    }

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Returns the text that the HTML shows; the line-break marker " $*$ " becomes a line break.
     */
    public static CharSequence htmlToText(String html) {
        return Html.fromHtml(html.replace(" $*$ ", "<br>"), Html.FROM_HTML_MODE_LEGACY);
    }

    public static int pxToDp(int px, Context context) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Makes every text in the view's tree a quarter larger, for tablets.
     */
    public static void setFontSizeToAllTextView(Context context, View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * 1.25f);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setFontSizeToAllTextView(context, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Returns true for a string with text, which is not "null".
     */
    public static boolean isValidString(String string) {
        return string != null && !string.trim().isEmpty() && !string.equals("null");
    }

    /**
     * Takes down the app's notification of the tag and id.
     */
    public static void cancelNotification(Context context, String tag, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag, id);
    }

    /**
     * Reports the app event with its parameters; null for none.
     */
    public static void event(Context context, String eventName, HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                bundle.putString(param.getKey(), param.getValue());
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    /**
     * Keeps the (serializable) object in the app's files under the key, in place of what the key
     * held.
     */
    public static void saveObject(Context context, Object object, String key) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), key)))) {
            out.writeObject(object);
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Returns the object that saveObject kept under the key, or null when there is none.
     */
    public static Object getObject(Context context, String key) {
        File file = new File(context.getFilesDir(), key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Returns the user's hello code (pref USER_HELLO_CODE), "" when the user has none.
     */
    public static String getUserHelloCode(Context context) {
        return Preferences.get(context, "USER_HELLO_CODE", "");
    }

    /**
     * Returns true when the package zip of the lessons startLesson to endLesson,
     * "<files>/Downloadable Lessons/lessons_<start>_<end>.zip", is on the device.
     */
    public static boolean isPackageZipExists(Context context, int startLesson, int endLesson) {
        return new File(context.getFilesDir(), "Downloadable Lessons/lessons_" + startLesson + "_" + endLesson + ".zip").isFile();
    }

    /**
     * Returns true when the lesson's files are unzipped, in "<files>/Downloadable
     * Lessons/lesson_<n>/".
     */
    public static boolean isAlreadyUnzip(int lesson) {
        return new File(CAApplication.getApplication().getFilesDir(), "Downloadable Lessons/lesson_" + lesson).isDirectory();
    }

    /**
     * Unzips the package zip that holds the lesson (see isPackageZipExists) into the destination
     * folder; null for "<files>/Downloadable Lessons". Returns the first and last lesson of the
     * package, e.g. {26, 50} for lesson 30.
     */
    public static int[] lessonUnzip(Context context, int lesson, File destination) {
        int start = (lesson - 1) / LESSONS_PER_PACKAGE * LESSONS_PER_PACKAGE + 1;
        int end = start + LESSONS_PER_PACKAGE - 1;
        File lessons = new File(context.getFilesDir(), "Downloadable Lessons");
        File folder = destination != null ? destination : lessons;
        try {
            new FileUnzipper(new File(lessons, "lessons_" + start + "_" + end + ".zip").getPath(), folder.getPath(), false).unzip();
            CALogUtility.d(TAG, "Unzipped lessons " + start + "-" + end);
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return new int[]{start, end};
    }

    /**
     * Downloads the URL into the file at the path, making its folder. Returns true when the
     * whole file came.
     */
    public static boolean downloadFileFromServer(String url, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CALogUtility.d(TAG, "Download failed " + connection.getResponseCode() + " " + url);
                connection.disconnect();
                return false;
            }
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            connection.disconnect();
            return true;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }
    }


    /**
     * Returns the device's preferred ABI, e.g. "arm64-v8a" or "x86_64"; "" when none is known.
     */
    public static String getCPUArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * Returns true when the text is a whole number, e.g. "10" or "-2".
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns true unless the user has the ad-free subscription (pref AD_FREE_USER).
     */
    public static boolean isAdEnabled(Context context) {
        return !Preferences.get(context, "AD_FREE_USER", false);
    }

    /**
     * Returns the number grouped as in the US, e.g. 12345 as "12,345".
     */
    public static String getNumberString(int number) {
        return java.text.NumberFormat.getNumberInstance(java.util.Locale.US).format(number);
    }

    /**
     * Records that something was shared: what, through which app and from which screen.
     * Nothing in the project receives the event, so it is only logged.
     */
    public static void sendSharedEvent(android.app.Activity activity, String content, String via, String from) {
        CALogUtility.d(TAG, "shared " + content + " via " + via + " from " + from);
    }

    /**
     * Shows the message in a short toast at the bottom of the screen.
     */
    public static void showToast(String message) {
        Context context = CAApplication.getApplication();
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        setToastStyling(toast, context);
        toast.show();
    }

    /**
     * Shows the message in a short toast at the bottom of the screen, from the given context.
     */
    public static void showToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        setToastStyling(toast, context);
        toast.show();
    }


    /**
     * Everyday words of more than three letters, which tell nothing of the user's vocabulary and
     * are not sent with the word lists.
     */
    public static final List<String> commonWords = Arrays.asList("about", "after", "again", "also", "because",
            "been", "before", "being", "come", "could", "does", "done", "down", "each", "even", "from",
            "give", "going", "good", "have", "here", "into", "just", "know", "like", "make", "many", "more",
            "most", "much", "must", "only", "other", "over", "said", "same", "should", "some", "such",
            "take", "than", "that", "their", "them", "then", "there", "these", "they", "this", "those",
            "very", "want", "well", "were", "what", "when", "where", "which", "while", "will", "with",
            "would", "your");

    /**
     * The countries of the European Union, by their ISO codes.
     */
    private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE",
            "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK",
            "SI", "ES", "SE");

    private static final long DAY_MS = 24L * 60 * 60 * 1000;


    /**
     * Returns true when the app was installed less than a day ago.
     */
    public static boolean isADayZeroUser(Context context) {
        long installedFor = getInstalledForMs(context);
        return installedFor >= 0 && installedFor < DAY_MS;
    }

    /**
     * Returns true when the app was installed less than a week ago.
     */
    public static boolean isAWeekZeroUser(Context context) {
        long installedFor = getInstalledForMs(context);
        return installedFor >= 0 && installedFor < 7 * DAY_MS;
    }

    /**
     * Returns how long ago the app was first installed, in ms; -1 when that can't be read.
     */
    private static long getInstalledForMs(Context context) {
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installTime;
        } catch (PackageManager.NameNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return -1;
        }
    }

    /**
     * Logs the app event with its parameters to the analytics service.
     */
    public static void appEventsLogger(String eventName, Bundle parameters) {
        CALogUtility.d(TAG, "appEvent " + eventName);
        FirebaseAnalytics.getInstance(CAApplication.getApplication()).logEvent(eventName, parameters);
    }

    /**
     * Logs every key and value of the bundle under the tag.
     */
    public static void printBundle(Bundle bundle, String tag) {
        for (String key : bundle.keySet()) {
            CALogUtility.d(tag, key + " = " + bundle.get(key));
        }
    }

    /**
     * Logs the memory the app's process uses and has free, with the caller's note.
     */
    public static void memotryInfo(String note) {
        Runtime runtime = Runtime.getRuntime();
        CALogUtility.d(TAG, note + ": used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB, max " + runtime.maxMemory() / 1024 + " KB");
    }

    /**
     * Sets the view's height and width, given in px, scaled by the factor (e.g. 1.5 on tablets).
     */
    public static void setViewHeightWidth(Context context, View view, float height, float width, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (height * scale);
        params.width = (int) (width * scale);
        view.setLayoutParams(params);
    }

    /**
     * Sets the view's height, given in px, scaled by the factor.
     */
    public static void setViewHeight(Context context, View view, float height, float scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = (int) (height * scale);
        view.setLayoutParams(params);
    }

    /**
     * Sets the view's top margin, given in dp, scaled by the factor.
     */
    public static void setViewTopMargin(Context context, View view, int marginDp, float scale) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = (int) (marginDp * context.getResources().getDisplayMetrics().density * scale);
        view.setLayoutParams(params);
    }

    /**
     * Sets the view's left margin, given in dp, scaled by the factor.
     */
    public static void setViewLeftMargin(Context context, View view, int marginDp, float scale) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = (int) (marginDp * context.getResources().getDisplayMetrics().density * scale);
        view.setLayoutParams(params);
    }

    /**
     * Returns the drawable's bitmap scaled to the width and height in px; a 0 for either keeps the
     * image's aspect ratio for it.
     */
    public static Bitmap getScaleBitmap(Resources resources, int drawableId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
        if (width == 0) {
            width = Math.max(1, height * bitmap.getWidth() / bitmap.getHeight());
        }
        if (height == 0) {
            height = Math.max(1, width * bitmap.getHeight() / bitmap.getWidth());
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Sends the user's results for words (word to "word_correct" or "word_incorrect") to the
     * server, which keeps them with the user's words; nothing is sent for no words. Runs the
     * request on the calling thread.
     */
    public static void sendWordListToServer(Context context, HashMap<String, String> wordList) {
        if (wordList == null || wordList.isEmpty()) {
            return;
        }
        ArrayList<CAServerParameter> parameters = new ArrayList<>();
        parameters.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        parameters.add(new CAServerParameter("language", Defaults.getInstance(context).fromLanguage));
        parameters.add(new CAServerParameter("wordList", new JSONObject(wordList).toString()));
        try {
            String response = CAServerInterface.callPHPActionSync(context, CAServerInterface.PHP_ACTION_SEND_WORD_LIST, parameters);
            CALogUtility.d(TAG, "sendWordListToServer: " + response);
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Returns true when the user has already watched the day's limit of rewarded ads of the key,
     * so that no more bonus is given that day. The count is kept per key and day (date
     * "dd-MM-yyyy") in the preferences.
     */
    public static boolean isAdsBonusEarned(Context context, int limit, String date, String key) {
        return Preferences.get(context, "ADS_WATCHED_" + key + "_" + date, 0) >= limit;
    }

    /**
     * Returns true when the device's country is in the European Union, where ads are not
     * prepared for the user.
     */
    public static boolean isEUCountr() {
        return EU_COUNTRIES.contains(Locale.getDefault().getCountry().toUpperCase(Locale.US));
    }

    /**
     * Returns the text of the file at the path, read as UTF-8.
     */
    public static String readFile(String path) throws IOException {
        return readFile(new File(path));
    }

    /**
     * Decodes the image file at the path, scaled down by powers of two while it stays at least
     * width by height pixels; the options, when given, are the ones decoded with. Returns null
     * when the file holds no image.
     */
    public static Bitmap getBitmap(String path, BitmapFactory.Options options, int width, int height) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a blurred copy of the bitmap, scaled by the factor: each pixel becomes the mean of
     * the pixels within the radius, across and then down. A radius under 1 leaves it sharp.
     */
    public static Bitmap fastblur(Bitmap bitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap blurred = Bitmap.createScaledBitmap(bitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return blurred;
        }
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, across, height, width, width, 1, radius);
        boxBlur(across, pixels, width, height, 1, width, radius);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Writes into out the mean of each pixel of in with its neighbours within the radius, along
     * lines of the given length: line l starts at l * lineStep, and its pixels are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long[] sum = new long[4];
            int count = 0;
            for (int i = 0; i <= radius && i < length; i++) {
                count += addPixel(sum, in[start + i * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (sum[0] / count) << 24 | (int) (sum[1] / count) << 16
                        | (int) (sum[2] / count) << 8 | (int) (sum[3] / count);
                if (i - radius >= 0) {
                    count += addPixel(sum, in[start + (i - radius) * step], -1);
                }
                if (i + radius + 1 < length) {
                    count += addPixel(sum, in[start + (i + radius + 1) * step], 1);
                }
            }
        }
    }

    /**
     * Adds (sign 1) or takes away (sign -1) the pixel's channels to or from the sums; returns the
     * sign.
     */
    private static int addPixel(long[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
        return sign;
    }

    /**
     * Returns the user's custom avatar drawn at the size: the images of its parts (preference
     * USER_CUSTOM_AVATAR_DETAILS, {part: {image, ...}}) from the CustomAvatar images folder, laid
     * over each other in the order the details list them. Returns null when no avatar is stored
     * or none of its images is there.
     */
    public static Bitmap getCustomAvatar(Context context, int width, int height) {
        String details = Preferences.get(context, "USER_CUSTOM_AVATAR_DETAILS", "");
        if (details.isEmpty()) {
            return null;
        }
        try {
            JSONObject parts = new JSONObject(details);
            Bitmap avatar = null;
            Canvas canvas = null;
            for (Iterator<String> names = parts.keys(); names.hasNext(); ) {
                JSONObject part = parts.optJSONObject(names.next());
                Bitmap layer = part == null ? null : BitmapFactory.decodeFile(context.getFilesDir() + "/CustomAvatar/images/" + part.optString("image"));
                if (layer == null) {
                    continue;
                }
                if (avatar == null) {
                    avatar = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(avatar);
                }
                canvas.drawBitmap(layer, null, new Rect(0, 0, width, height), null);
            }
            return avatar;
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Returns the text of the file at the path, read as UTF-8; throws when it can't be read.
     */
    public static String readFile(Context context, String path) throws IOException {
        return readFile(path);
    }

    /**
     * Returns the entry of the advanced course's level data file of the kind
     * ("<files>/Downloadable Lessons/<course>/<from>_to_<to>_<kind>.json", the languages as given,
     * {"data":[{"Level":"n",...}]})
     * whose "Level" is the level; null when the file or the entry is missing.
     */
    private static JSONObject getAdvancedLevelEntry(Context context, int course, String fromLanguage, String toLanguage, String kind, int level) {
        String path = context.getFilesDir() + "/Downloadable Lessons/" + course + "/" + fromLanguage + "_to_" + toLanguage + "_" + kind + ".json";
        try {
            JSONArray data = new JSONObject(readFile(path)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                if (String.valueOf(level).equals(entry.optString("Level"))) {
                    return entry;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        CALogUtility.d(TAG, "No " + kind + " of level " + level + " in course " + course);
        return null;
    }

    /**
     * Returns the level of the advanced course's conversation for the level, when the course's
     * conversation file holds one; -1 when it does not.
     */
    public static int getConversationLevel(Context context, int course, String fromLanguage, String toLanguage, int level) {
        return getAdvancedLevelEntry(context, course, fromLanguage, toLanguage, "conversation", level) == null ? -1 : level;
    }

    /**
     * Returns the article of the advanced course's level, each of its fields as a string extra
     * for the article screen; null when the course has no article for the level.
     */
    public static Bundle getArticle(Context context, int course, String fromLanguage, String toLanguage, int level) {
        JSONObject entry = getAdvancedLevelEntry(context, course, fromLanguage, toLanguage, "article", level);
        if (entry == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        Iterator<String> keys = entry.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, entry.optString(key));
        }
        return bundle;
    }

    /**
     * Returns the video of the advanced course's level; null when the course has none for it.
     */
    public static JSONObject getVideo(Context context, int course, String fromLanguage, String toLanguage, int level) {
        return getAdvancedLevelEntry(context, course, fromLanguage, toLanguage, "video", level);
    }

    /**
     * Returns the audio of the advanced course's level; null when the course has none for it.
     */
    public static JSONObject getAudio(Context context, int course, String fromLanguage, String toLanguage, int level) {
        return getAdvancedLevelEntry(context, course, fromLanguage, toLanguage, "audio", level);
    }


    /**
     * Reports a tap on a premium item's buy button: the item, where the button sits on the
     * screen and what it does.
     */
    public static void premiumBuyNowClicked(Activity activity, String productName, String location, String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product", productName);
        params.put("location", location);
        params.put("action", action);
        CALogUtility.d(TAG, "premiumBuyNowClicked " + params);
        event(activity, "PremiumBuyNowClicked", params);
    }

    /**
     * Returns the file of a page of the organization's sample resume: it lies in the app's files
     * under SampleResume/organization/.
     */
    private static String getSampleImagePath(Activity activity, String organization, String imagePath) {
        return activity.getFilesDir() + "/SampleResume/" + organization + "/" + imagePath;
    }

    /**
     * Decodes the page of the organization's sample resume with the options (e.g. only its bounds,
     * into the options' outWidth and outHeight); returns the bitmap or null.
     */
    public static Bitmap getSampleImageWithOptions(Activity activity, String organization, String imagePath, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(getSampleImagePath(activity, organization, imagePath), options);
    }

    /**
     * Returns the page of the organization's sample resume, decoded for a view of the width and
     * height; null when it can't be read.
     */
    public static Bitmap getSampleImages(Activity activity, String organization, String imagePath, int width, int height) {
        try {
            return getBitmap(getSampleImagePath(activity, organization, imagePath), null, width, height);
        } catch (FileNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return null;
        }
    }

    /**
     * Returns true when the URL answers 200, i.e. the file is on the server.
     */
    public static boolean isUrlAvaialable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }
    }

    /**
     * Returns true when the user is a pro user (the IS_PRO_USER preference a pro purchase or
     * coupon sets).
     */
    public static boolean isProUser(Context context) {
        return Preferences.get(context, "IS_PRO_USER", false);
    }

    /**
     * Returns the screen's display metrics.
     */
    public static android.util.DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Returns true when the feature's data is kept in Firestore; this app keeps all of it on its
     * own server.
     */
    public static boolean isFireStoreEnabled(String feature) {
        return false;
    }

    /**
     * Enrols the user in the course (value 1) or takes them out of it (value 0) on the server.
     * Returns true when the server took it. Runs on the calling thread.
     */
    public static boolean courseEnroll(Context context, com.SyleNex.database.entity.AllCourses course, int value) {
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            params.add(new CAServerParameter("courseId", String.valueOf(course.courseId)));
            params.add(new CAServerParameter("courseName", course.courseName));
            params.add(new CAServerParameter("organization", String.valueOf(course.organisationId)));
            params.add(new CAServerParameter("isEnroll", String.valueOf(value)));
            String response = CAServerInterface.callPHPActionSync(context, CAServerInterface.PHP_ACTION_ENROLL_USER, params);
            return new JSONObject(response).has("success");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return false;
        }
    }

    /**
     * Returns the long app link that opens the given URL in the app.
     */
    public static String getDynamicLink(String url) {
        return com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(android.net.Uri.parse(url)).setDynamicLinkDomain("links.example")
                .buildDynamicLink().getUri().toString();
    }

    /**
     * Fetches the user's credit balance from the server and keeps it in the USER_CREDITS
     * preference. Returns {credits}; {-1} when it could not be had.
     */
    public static float[] getUserCredits(Context context) {
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            String response = CAServerInterface.callPHPActionSync(context, CAServerInterface.PHP_ACTION_USER_CREDIT_BALANCE, params);
            float credits = Float.parseFloat(new JSONObject(response).getString("success"));
            Preferences.put(context, "USER_CREDITS", String.valueOf(credits));
            return new float[]{credits};
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return new float[]{-1};
        }
    }

    /**
     * Returns the symbol of the currency with that ISO code (e.g. "INR" gives the rupee sign);
     * the code itself when it is no known currency.
     */
    public static String getCountryCurrency(String currencyISO) {
        try {
            return java.util.Currency.getInstance(currencyISO).getSymbol(new Locale("en", "IN"));
        } catch (Exception e) {
            return currencyISO == null ? "" : currencyISO;
        }
    }

    /**
     * Returns when the app was first installed, in GMT ("yyyy-MM-dd HH:mm:ss"); "" when unknown.
     */
    public static String getUserInstallGMTTime(Context context) {
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.format(new java.util.Date(installTime));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return "";
        }
    }

    /**
     * Logs a premium purchase that went through.
     */
    public static void premiumPaymentSuccess(Context context, String product, String channel, String location, String amount, String currency) {
        event(context, "PremiumPaymentSuccess", paymentEventParams(product, channel, location, amount, currency));
    }

    /**
     * Logs a premium purchase that did not go through.
     */
    public static void premiumPaymentUnsuccessfull(Context context, String product, String channel, String location, String amount, String currency) {
        event(context, "PremiumPaymentUnsuccessful", paymentEventParams(product, channel, location, amount, currency));
    }

    /**
     * Returns the attributes of a payment event.
     */
    private static HashMap<String, String> paymentEventParams(String product, String channel, String location, String amount, String currency) {
        HashMap<String, String> params = new HashMap<>();
        params.put("product", product);
        params.put("channel", channel);
        params.put("location", location);
        params.put("amount", amount);
        params.put("currency", currency);
        return params;
    }


    /**
     * Returns the text of the time left until the start, and the seconds until that text changes:
     * the start's date and time ("dd MMM, hh:mm a") a day or more ahead, next checked in a minute;
     * "HH:MM" hours and minutes within a day, next changed at the minute; "MM:SS" within an hour,
     * next changed in a second.
     */
    public static Object[] timeString(long startTime, long remainingTime) {
        long seconds = remainingTime / 1000;
        if (seconds >= 24 * 60 * 60) {
            String date = new java.text.SimpleDateFormat("dd MMM, hh:mm a", Locale.US).format(new java.util.Date(startTime));
            return new Object[]{date, 60};
        } else if (seconds >= 60 * 60) {
            String text = String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
            return new Object[]{text, (int) (seconds % 60) + 1};
        }
        return new Object[]{String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60), 1};
    }

    /**
     * Returns the moment of a server time "yyyy-MM-dd HH:mm:ss" given in GMT, in milliseconds;
     * 0 when it can't be read.
     */
    public static long getLocalTimeFromGMT(String gmtTime) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(gmtTime).getTime();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return 0;
        }
    }

    /**
     * Plays the screen's enter animation: it comes in from the right.
     */
    public static void setupEnterAnimation(Activity activity) {
        activity.overridePendingTransition(com.helloenglish.b2b.R.anim.right_in, com.helloenglish.b2b.R.anim.left_out);
    }

    /**
     * Returns true on Android 7 (Nougat) and above.
     */
    public static boolean isNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns a notification channel of the id, name and description, of high importance.
     */
    public static android.app.NotificationChannel notificationChannel(String id, String name, String description) {
        android.app.NotificationChannel channel = new android.app.NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(description);
        return channel;
    }

    /**
     * Returns true when a push from the source may be shown as a notification: the user has not
     * turned the app's notifications off.
     */
    public static boolean shouldShowNotification(String source, Context context) {
        return androidx.core.app.NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Returns the drawable of the id as a bitmap of width by height pixels.
     */
    public static Bitmap getBitmap(android.content.res.Resources resources, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes the image file at the path, scaled down while it stays at least width by height.
     */
    public static Bitmap getBitmap(String path, int width, int height) throws FileNotFoundException {
        return getBitmap(path, null, width, height);
    }

    /**
     * Downloads the image of the URL into the file at the path. Returns true when it came.
     */
    public static boolean downloadImageFromServer(String url, String path) {
        return downloadFileFromServer(url, path);
    }

    /**
     * Returns true when a service of the class is running in the app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (android.app.ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
