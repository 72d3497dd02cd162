package com.SyleNex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's shared helpers.
 */
public class CAUtility {

    private static final String TAG = "CAUtility";

    public static boolean isDebugModeOn = false;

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
}
