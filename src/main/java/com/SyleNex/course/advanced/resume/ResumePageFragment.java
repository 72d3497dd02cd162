/*
 * Shows one page image inside a fragment and lets the user pinch-zoom it between 1x and 5x, pan
 * it, and return to 1x with a double tap. onCreateView reads the image path and flags from the
 * arguments and measures the image without decoding its pixels. It then sizes an inner ZoomView to
 * the screen width at the image's aspect ratio and adds it to the layout. ZoomView loads the
 * drawable and turns touch events into pan offsets and a scale, which onDraw clamps and applies
 * before drawing the page. Each zoom change is reported to the host activity's SwipeListener, so
 * page swiping is off while zoomed unless the fragment holds a single page.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.b2b.R;

import java.util.ArrayList;

public class ResumePageFragment extends CAFragment {

    public ZoomView zoomView;
    public LinearLayout resumeContainer;
    public Drawable pageDrawable;
    private SwipeListener swipeListener;
    public Paint paint;
    private String imagePath;
    private boolean isSampleResume;
    private String organization;
    private boolean isSinglePage;
    public ArrayList<String> pathList;
    public ArrayList<Integer> pageList;
    private int viewWidth;
    private int viewHeight;
    /**
     * Touch phase used by onTouchEvent to decide on redraws: 0 after the last finger lifts, 1
     * after one of two fingers lifts, 2 while a second finger is down.
     */
    private int touchState;
    /**
     * Holds the down point minus the committed pan, so a move's offset works out to the committed
     * pan plus the finger's travel.
     */
    private float touchX = 0;
    private float touchY = 0;
    /**
     * The pan position of this page; a double-tap reset clears it for this page only.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Pan committed at the last up or pointer-up; each new gesture starts from it, and onDraw uses
     * it when isFitToWidth is false.
     */
    public float savedOffsetX;
    public float savedOffsetY;
    /**
     * Finger position in unscaled page coordinates during a move; cleared on up.
     */
    public float scaledDeltaX;
    public float scaledDeltaY;
    public float pivotDeltaX;
    public float pivotDeltaY;
    public float startFocusX;
    public float startFocusY;

    /**
     * Default display size in pixels, read in onCreateView; the width becomes the view width, and
     * the height becomes the view height while zoomed.
     */
    public int displayWidth;
    private int displayHeight;

    public Boolean isDownHandled;
    public Boolean isMoveHandled;
    public Boolean isUpHandled;
    public Boolean isCancelHandled;
    public int activePointerId;
    public Boolean isDoubleTapPending;
    public Boolean isFlinging;
    public Boolean isSwipeEnabled;
    public int secondaryPointerId;
    public int pointerCount;
    public float scale;
    public Boolean isFitToWidth;
    public Boolean isPanning;
    public Boolean isZooming;
    public Boolean isLongPress;
    public Boolean isMultiTouch;
    public int lastAction;
    public Boolean isTouchActive;

    /**
     * Every wrapper Boolean is set here because the touch and draw code unboxes them in
     * conditions, and an unset Boolean field is null and would throw on unboxing. Starting with
     * scale 1 and isFitToWidth true makes the first draw show the page unzoomed.
     */
    public ResumePageFragment() {
        isDownHandled = false;
        isMoveHandled = false;
        isUpHandled = false;
        isCancelHandled = false;
        activePointerId = 0;
        isScrolling = false;
        isDoubleTapPending = false;
        isTouchDown = false;
        isFlinging = false;
        isSwipeEnabled = true;
        secondaryPointerId = 0;
        pointerCount = 0;
        scale = 1.0f;
        isFitToWidth = true;
        isPanning = false;
        isZooming = false;
        isLongPress = false;
        isMultiTouch = false;
        lastAction = 0;
        isTouchActive = false;
        pathList = new ArrayList<>();
        pageList = new ArrayList<>();
        isSampleResume = false;
        isSinglePage = false;
    }

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement SwipeListener, the exception is only printed and
            // swipeListener stays null, while the zoom and double-tap code calls swipeState on it
            // for multi-page fragments.
            swipeListener = (SwipeListener) activity;
        } catch (final ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken from container, so this needs a non-null container.
        View rootView = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_view_resume, container, false);
        resumeContainer = (LinearLayout) rootView.findViewById(R.id.resume_image);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Each argument key is optional; a missing key keeps the constructor default, and path
            // and organization stay null.
            if (bundle.containsKey("imagePath")) {
                imagePath = bundle.getString("imagePath");
            }
            if (bundle.containsKey("isSampleResume")) {
                isSampleResume = bundle.getBoolean("isSampleResume");
            }
            if (bundle.containsKey("isSinglePage")) {
                isSinglePage = bundle.getBoolean("isSinglePage");
            }
            if (bundle.containsKey("organization")) {
                organization = bundle.getString("organization");
            }
        }

        // Without a path, no ZoomView or Paint is created and the fragment shows the empty layout.
        if (imagePath != null && !imagePath.isEmpty()) {
            int imageHeight;
            int imageWidth;
            BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated; the pixels are loaded later in ZoomView.
            bitmapFactoryOptions.inJustDecodeBounds = true;
            if (isSampleResume) {
                CAUtility.getSampleImageWithOptions(getActivity(), organization, imagePath, bitmapFactoryOptions);
            } else {
                BitmapFactory.decodeFile(imagePath, bitmapFactoryOptions);
            }
            imageWidth = bitmapFactoryOptions.outWidth;
            imageHeight = bitmapFactoryOptions.outHeight;

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            displayWidth = display.getWidth();
            displayHeight = display.getHeight();
            viewWidth = displayWidth;
            // Keeps the aspect ratio with integer math: a 1000 x 1414 image on a 720-pixel-wide
            // display gives 1414 * 720 / 1000 = 1018, with the fraction dropped. The decoded width
            // must be above zero.
            viewHeight = imageHeight * viewWidth / imageWidth;

            // The ZoomView constructor copies viewWidth and viewHeight into its base size, so it
            // must be created after they are set above.
            zoomView = new ZoomView(getActivity());
            LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            zoomView.setLayoutParams(myParams);
            resumeContainer.addView(zoomView);

            /* Paint for the finger-drawn path */
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.parseColor("#3Ff8cd53"));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(2.0f);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the drawable reference once the fragment is destroyed; onDraw skips drawing while
        // it is null.
        pageDrawable = null;
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean visibility) {

    }

    public Boolean isTouchDown;
    public Boolean isScrolling;

    /**
     * Draws the page under the fragment's shared pan and scale and handles touch. Apart from the
     * stroke path and the offscreen bitmap, it reads and writes the outer fragment's fields
     * directly.
     */
    public class ZoomView extends View {
        public Bitmap bitmap;
        public Canvas canvas;
        public Path path;

        public ScaleGestureDetector scaleDetector;
        public float baseWidth;
        public float baseHeight;
        public float lastX;
        public float lastY;

        public ZoomView(Context context) {
            super(context);

            // The base size is the unzoomed page size; onDraw limits panning to (scale - 1) times
            // these values.
            this.baseWidth = getViewWidth();
            this.baseHeight = getViewHeight();

            if (getImagePath() != null && !getImagePath().isEmpty()) {
                if (isSampleResume()) {
                    // Sample images come from CAUtility, decoded for the view size, and a null
                    // result leaves pageDrawable null so nothing is drawn. Other images are loaded
                    // from the file path.
                    Bitmap bitmap = CAUtility.getSampleImages(getActivity(), getOrganization(), getImagePath(), getViewWidth(), getViewHeight());
                    if (bitmap != null) {
                        pageDrawable = new BitmapDrawable(getResources(), bitmap);
                    }
                } else {
                    pageDrawable = Drawable.createFromPath(getImagePath());
                }
            }
            // The detector is fed every event at the end of onTouchEvent and updates scale through
            // ScaleListener.
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
            path = new Path();
            this.setVerticalScrollBarEnabled(true);
            this.setHorizontalScrollBarEnabled(true);
            this.setWillNotDraw(false);
        }

        /**
         * Set by any movement away from the down point and cleared on up; it gates redraws when
         * one finger is left while zoomed.
         */
        public boolean hasMoved = false;

        /**
         * Ignores jitter under 4 pixels on both axes. Otherwise it adds a quadratic curve with the
         * previous point as control and the midpoint as end, which smooths the stroke: last
         * (10,10) and new (20,14) curve to (15,12), and (20,14) becomes the last point.
         */
        public final void extendPath(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            if (dx >= 4 || dy >= 4) {
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }

        /**
         * Clears the previous stroke so each down starts a new one, in unscaled page coordinates.
         */
        public final void startPath(float x, float y) {
            path.reset();
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * Requires canvas, which exists only after onSizeChanged has run and its bitmap allocation
         * succeeded. The path is drawn onto that offscreen bitmap, not the screen canvas, and then
         * cleared.
         */
        public final void finishPath() {
            path.lineTo(lastX, lastY);
            canvas.drawPath(path, paint);
            path.reset();
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas) {
            // Keeps the offset between -(scale - 1) * base and 0 so the page edge cannot come
            // inside the view. At scale 2 with baseWidth 720, offsetX is held in -720..0; at scale
            // 1 both bounds are 0, so panning is locked.
            if (isFitToWidth) {
                if (offsetX * -1 < 0) {
                    offsetX = 0;
                } else if (offsetX * -1 > ((scale - 1) * baseWidth)) {
                    offsetX = (scale - 1) * baseWidth * -1;
                }

                if (offsetY * -1 < 0) {
                    offsetY = 0;
                } else if (offsetY * -1 > ((scale - 1) * baseHeight)) {
                    offsetY = (scale - 1) * baseHeight * -1;
                }

                // Translating before scaling keeps the offset in screen pixels rather than
                // multiplying it by scale.
                canvas.translate(offsetX, offsetY);

                canvas.scale(scale, scale);
            } else {
                if (savedOffsetX * -1 < 0) {
                    savedOffsetX = 0;
                } else if (savedOffsetX * -1 > ((scale - 1) * baseWidth)) {
                    savedOffsetX = (scale - 1) * baseWidth * -1;
                }

                if (savedOffsetY * -1 < 0) {
                    savedOffsetY = 0;
                } else if (savedOffsetY * -1 > ((scale - 1) * baseHeight)) {
                    savedOffsetY = (scale - 1) * baseHeight * -1;
                }
                canvas.translate(savedOffsetX, savedOffsetY);
                canvas.scale(scale, scale);
            }

            if (pageDrawable != null) {

                pageDrawable.draw(canvas);
            }
            canvas.save();
            canvas.restore();
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            int myWidth = getViewWidth();
            int myHeight = getViewHeight();

            // Uses the stored view size rather than w and h. The bitmap and drawable bounds
            // therefore match the size computed in onCreateView even when zooming changes the
            // layout height. Each call allocates a fresh bitmap, so earlier strokes are dropped.
            super.onSizeChanged(myWidth, myHeight, oldw, oldh);
            try {
                bitmap = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                if (pageDrawable != null) {
                    pageDrawable.setBounds(0, 0, myWidth, myHeight);
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // While zoomed, the parent is asked not to intercept so it does not take the drag, and
            // the view grows to display height. At 1x the view returns to the image-derived
            // height. The layout params are reset on every event.
            if (scale != 1f) {
                getParent().requestDisallowInterceptTouchEvent(true);
                LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(getViewWidth(), getDisplayHeight());
                zoomView.setLayoutParams(myParams);
            } else {
                LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(getViewWidth(), getViewHeight());
                zoomView.setLayoutParams(myParams);
            }

            int touchAction = (event.getAction() & MotionEvent.ACTION_MASK);
            switch (touchAction) {
                case MotionEvent.ACTION_DOWN:
                    isTouchDown = true;
                    isTouchActive = false;
                    isPanning = false;
                    isLongPress = false;
                    isFlinging = false;
                    // Because the committed pan is subtracted here, a move's event.getX() - touchX
                    // equals savedOffsetX plus the finger's travel: savedOffsetX -100 with a down
                    // at x 300 gives touchX 400, and a move to x 250 gives offsetX -150.
                    touchX = event.getX() - savedOffsetX;
                    touchY = event.getY() - savedOffsetY;

                    if (!isFitToWidth) {
                        startPath(touchX / scale, touchY / scale);
                        startFocusX = touchX / scale;
                        startFocusY = touchY / scale;
                    }

                    // A second tap within 300 ms resets zoom and pan
                    if (isDoubleTapPending) {
                        offsetX = 0;
                        offsetY = 0;
                        savedOffsetX = 0;
                        savedOffsetY = 0;
                        scale = 1;

                        // Allow page swiping again
                        if (!isSinglePage()) {
                            getSwipeListener().swipeState(true);
                        }
                        invalidate();
                    } else {
                        // The first down arms the window; the Handler posts to the current
                        // thread's looper and clears the flag after 300 ms.
                        isDoubleTapPending = true;
                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        isDoubleTapPending = false;
                                    }
                                },
                                300L);
                    }
                    invalidate();

                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger sets state 2, which forces redraws during the pinch; setting
                    // isFitToWidth makes onDraw use the live offset.
                    setTouchState(2);
                    isPanning = true;
                    isZooming = false;
                    isFitToWidth = true;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Commits the live pan when one of the two fingers lifts.
                    if (isFitToWidth) {
                        setTouchState(1);
                        savedOffsetX = offsetX;
                        savedOffsetY = offsetY;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Live pan measured from the down point; it is clamped in onDraw, not here.
                    offsetX = event.getX() - touchX;
                    offsetY = event.getY() - touchY;
                    scaledDeltaX = (event.getX() - savedOffsetX) / scale;
                    scaledDeltaY = (event.getY() - savedOffsetY) / scale;

                    if (!isFitToWidth) {
                        extendPath((event.getX() - savedOffsetX) / scale, (event.getY() - savedOffsetY) / scale);
                    }

                    // Detect if touch has slightly moved
                    double distance = Math.sqrt(Math.pow((event.getX() -
                            (touchX + savedOffsetX)), 2)
                            +
                            Math.pow((event.getY() -
                                    (touchY + savedOffsetY)), 2));
                    if (distance > 0) {
                        hasMoved = true;
                    }
                    invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    setTouchState(0);
                    hasMoved = false;
                    isMultiTouch = false;
                    scaledDeltaX = 0;
                    scaledDeltaY = 0;

                    // Commits the live pan so the next gesture starts from it.
                    if (isFitToWidth) {
                        savedOffsetX = offsetX;
                        savedOffsetY = offsetY;
                    }
                    isTouchActive = true;
                    // Records the lift point in unscaled page coordinates.
                    pivotDeltaX = (event.getX() - savedOffsetX) / scale;
                    pivotDeltaY = (event.getY() - savedOffsetY) / scale;

                    if (!isFitToWidth) {
                        finishPath();
                    }
                    isDownHandled = false;
                    isMoveHandled = false;
                    isUpHandled = false;
                    isCancelHandled = false;
                    invalidate();
                    break;
            }
            // Runs after the switch, so the offsets are already updated when onScale changes
            // scale; the detector sees every event.
            scaleDetector.onTouchEvent(event);

            // In state 1 while zoomed, a redraw happens only after movement; state 2 always
            // redraws; state 0 relies on the invalidate calls in the switch.
            if (getTouchState() == 1 && scale != 1f) {
                if (hasMoved) {
                    invalidate();
                }
            } else if (getTouchState() == 2) {
                invalidate();
            }
            // Returning true keeps this view receiving the rest of the gesture.
            return true;
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is applied by multiplication and the result is clamped to 1..5: 4 *
                // 1.5 = 6 becomes 5, and 1.2 * 0.5 = 0.6 becomes 1.
                scale *= detector.getScaleFactor();
                // Don't let the object get too small or too large.
                scale = Math.max(1f, Math.min(scale, 5.0f));
                // Swiping is enabled exactly at 1x and disabled otherwise; single-page fragments
                // skip the listener.
                if (!isSinglePage()) {
                    if (scale == 1) {
                        getSwipeListener().swipeState(true);
                    } else {
                        getSwipeListener().swipeState(false);
                    }
                }
                return true;
            }
        }
    }

    /**
     * Private accessors read by the inner ZoomView.
     */
    private int getViewWidth() {
        return this.viewWidth;
    }

    private int getViewHeight() {
        return this.viewHeight;
    }

    private SwipeListener getSwipeListener() {
        return this.swipeListener;
    }

    private int getTouchState() {
        return this.touchState;
    }

    /**
     * Stores the phase and returns the same value.
     */
    private int setTouchState(int touchState) {
        this.touchState = touchState;
        return touchState;
    }

    private String getImagePath() {
        return this.imagePath;
    }

    private boolean isSampleResume() {
        return this.isSampleResume;
    }

    private String getOrganization() {
        return this.organization;
    }

    private int getDisplayHeight() {
        return this.displayHeight;
    }

    private boolean isSinglePage() {
        return this.isSinglePage;
    }

}
