package com.SyleNex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's image view for images loaded from the server.
 */
public class CAImageView extends ImageView {

    public CAImageView(Context context) {
        super(context);
    }

    public CAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
