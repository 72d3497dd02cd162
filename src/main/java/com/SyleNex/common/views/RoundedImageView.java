package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to rounded corners. A listener can learn when a picture
 * is set on it.
 */
public class RoundedImageView extends ImageView {

    /**
     * Told when a picture (a bitmap) is set on the view.
     */
    public interface OnImageChangeListiner {
        void imageChangedinView();
    }

    private final Path clipPath = new Path();

    private OnImageChangeListiner imageChangeListener;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = 8 * getResources().getDisplayMetrics().density;
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }

    /**
     * Sets the listener told when a picture is set on this view.
     */
    public void setImageChangeListiner(OnImageChangeListiner listener) {
        imageChangeListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null && imageChangeListener != null) {
            imageChangeListener.imageChangedinView();
        }
    }
}
