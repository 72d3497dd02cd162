package com.SyleNex.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * The app's shared helpers.
 */
public class CAUtility {

    private static final String TAG = "CAUtility";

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
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                CALogUtility.d(TAG, "Download failed " + connection.getResponseCode() + " " + url);
                connection.disconnect();
                return null;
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
            return downloadIconFromFiles(path, screenWidthDp, density);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return null;
        }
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

    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Returns the text that the HTML shows.
     */
    public static CharSequence htmlToText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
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
}
