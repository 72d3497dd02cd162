package com.SyleNex.imageurlloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows images from URLs in views.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Loads the image at the URL into the view, on the UI thread whatever thread calls it; the
     * placeholder drawable (0 for none) shows until the image is in.
     */
    public void DisplayImage(final String url, final int placeholderResId, final ImageView imageView) {
        CALogUtility.d(TAG, "Display " + url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBuilder<Drawable> request = Glide.with(context).load(url);
                    if (placeholderResId != 0) {
                        request = request.apply(new RequestOptions().placeholder(placeholderResId));
                    }
                    request.into(imageView);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
    }
}
