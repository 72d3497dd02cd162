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
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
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
