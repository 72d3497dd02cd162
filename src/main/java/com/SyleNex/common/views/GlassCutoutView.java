package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.helloenglish.b2b.R;

/**
 * Covers its area in the screen's colour except for a glass-shaped cut-out, wide at the rim and
 * narrower at the base, through which the liquid behind it shows.
 */
public class GlassCutoutView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public GlassCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Draws the cover with the glass left out of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, width, height, Path.Direction.CW);
        path.moveTo(width * 0.1f, 0);
        path.lineTo(width * 0.9f, 0);
        path.lineTo(width * 0.75f, height);
        path.lineTo(width * 0.25f, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
