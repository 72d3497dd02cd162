/*
 * Shows one resume page image with reviewer comments laid over it as shaded rectangles with
 * numbered badges, and mirrors the chosen comment in a text panel with next and previous buttons.
 * onCreateView reads the arguments, sizes a canvas to the screen width, turns the comment JSON
 * into two parallel lists of pixel rectangles and attaches a ZoomView. ZoomView.onDraw clamps the
 * pan, paints the image, regions, badges and outlines, and syncs the panel to currentIndex. Its
 * onTouchEvent and ScaleListener turn gestures into pan, tap selection and zoom, all through the
 * fragment's public fields, and tell the host activity, as a SwipeListener, when page swiping
 * should be allowed.
 */
package com.SyleNex.course.advanced.resume;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are set up only through their arguments bundle and the host activity; the nested
 * ZoomView and its ScaleListener read and write this fragment's fields directly.
 */
public class ResumeCommentPageFragment extends CAFragment {

    /**
     * These pan offsets belong to each instance of this fragment, so every page keeps its own
     * pan. translateX/Y follow the finger live; the saved pair holds the pan committed at the
     * last lift.
     */
    public float translateX = 0;
    public float translateY = 0;

    /**
     * Committed pan, updated on a lift or on a second finger's lift in zoom mode; each press
     * anchors the next drag to it.
     */
    public float savedTranslateX = 0;
    public float savedTranslateY = 0;
    /**
     * JSON array string from the alpha argument; each element may carry x1, x2, y1, y2 as
     * percentages of the image, a comment and a number.
     */
    public String commentsJson = null;
    /**
     * Page image file; when null or empty, no canvas size, paints or ZoomView are set up and only
     * the inflated layout shows.
     */
    public String imagePath = null;
    /**
     * When true, the calls to swipeState made in this class are skipped.
     */
    public boolean isSinglePage = false;
    /**
     * Full page image, decoded in the ZoomView constructor; its bounds are set in onSizeChanged.
     */
    public Drawable backgroundDrawable;
    public ImageView nextButton;
    public ImageView previousButton;
    /**
     * Receives swipeState(true) when page swiping should be allowed and swipeState(false) while
     * the page is zoomed.
     */
    public SwipeListener swipeListener;
    public LinearLayout imageContainer;
    public TextView commentTitle;
    public TextView commentText;
    public TextView moreButton;
    /**
     * Fill paint shades every region in onDraw and is also the paint finishStroke uses on the
     * offscreen bitmap.
     */
    public Paint highlightFillPaint;
    public Paint highlightStrokePaint;
    public Paint textPaint;
    public Paint badgePaint;


    /**
     * selectedIndex is the item last hit by a tap and decides which item the tap outlines belong
     * to; currentIndex is the item shown in the panel, moved by taps and by the buttons, and
     * wrapped by onDraw when it runs past the end.
     */
    public int selectedIndex, currentIndex;
    /**
     * touchMode is 0 after the last finger lifts, 2 while a second finger is down and 1 after a
     * second finger lifts in zoom mode; onTouchEvent reads it to decide whether to redraw after
     * the scale detector runs.
     */
    public int touchMode = 0, offsetFlagW = 0, offsetFlagX = 0;
    /**
     * Both lists hold one map per comment with string values for x1, x2, y1, y2 in canvas pixels,
     * edittext and commentNumber; commentItems is a copy of commentRegions made in the same order,
     * so one index names the same comment in both.
     */
    public ArrayList<HashMap<String, String>> commentRegions, commentItems;
    /**
     * Holds the last map copied into commentItems once parsing ends; the parse loop uses its own
     * local variable of the same name.
     */
    public HashMap<String, String> currentCommentMap;
    /**
     * canvasWidth is the display width and canvasHeight keeps the image's aspect ratio; together
     * they fix the base ZoomView size, the stroke bitmap size and the background bounds.
     */
    public int canvasHeight, canvasWidth;
    public ZoomView zoomView;
    /**
     * Current zoom factor, kept between 1 and 5 by ScaleListener and reset to 1 by a double tap;
     * onDraw scales by it and touch handling divides by it to get image coordinates.
     */
    public float zoomScale = 1.0f;
    /**
     * zoomMode true makes a one-finger drag pan the page, while false traces the drag as a stroke
     * and draws with the saved pan; redrawHighlight asks onDraw to outline the item at
     * currentIndex; doubleTapPending stays true for 300 ms after a press; the four touched flags
     * record the corner order of the tapped region; navigating is set by the buttons to hide tap
     * outlines until the next lift.
     */
    public Boolean zoomMode = true, touchStarted = false,
            scaleActive = false, redrawHighlight = false, panEnabled = true,
            doubleTapPending = false, touchedFirstRegion = false, touchedSecondRegion = false, touchDown = false,
            touchedThirdRegion = false, touchedFourthRegion = false, pendingZoom = false, pendingSwipe = false, pendingReset = false, navigating = false;
    public ArrayList<String> pendingTexts = new ArrayList<>();
    /**
     * pointerX and pointerY are the press point minus the saved pan; touchX and touchY are the
     * last lift in image coordinates; dragDeltaX and dragDeltaY are the finger in image
     * coordinates during a move and zero after a lift; startX and startY are a stroke's start in
     * image coordinates.
     */
    public float pointerX = 0.0f, pointerY = 0.0f, touchX, touchY, dragDeltaX, dragDeltaY, startX, startY;
    public ArrayList<Integer> visitedIndexes = new ArrayList<>();

    /**
     * The host activity must implement SwipeListener; otherwise the ClassCastException is printed
     * and swipeListener stays null.
     */
    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            swipeListener = (SwipeListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater comes from the container's context, so container must be non-null here; the
        // view is returned unattached for the framework to add.
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_viewcomment_resume, container, false);
        imageContainer = (LinearLayout) rootView.findViewById(R.id.resume_image);
        nextButton = (ImageView) rootView.findViewById(R.id.next);
        previousButton = (ImageView) rootView.findViewById(R.id.previous);
        commentTitle = (TextView) rootView.findViewById(R.id.commentTitle);
        commentText = (TextView) rootView.findViewById(R.id.commentText);
        moreButton = (TextView) rootView.findViewById(R.id.more);
        // Rewraps the button's current label in a SpannableString with an UnderlineSpan over its
        // full length so it reads as a link.
        SpannableString spanString = new SpannableString(moreButton.getText().toString());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 18);
        moreButton.setText(spanString);


        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click may arrive after the fragment is detached, when getActivity() would be
                // null, so the intent is built only while added.
                if (!isAdded()) {
                    return;
                }
                // The details screen gets the full comment as the commentText extra, the text the
                // truncated panel cannot show.
                Intent detailsIntent = new Intent(getActivity(), ResumeCommentDetailsActivity.class);
                detailsIntent.putExtra("commentText", commentText.getText().toString());
                startActivity(detailsIntent);
                // Checked again because the fragment can be detached by the time of the transition
                // override, which also needs the activity.
                if (!isAdded()) {
                    return;
                }
                getActivity().overridePendingTransition(R.anim.right_in,
                        R.anim.left_out);
            }
        });


        // Fresh lists on each view creation, so a recreated view does not append the same comments
        // twice.
        commentRegions = new ArrayList<>();
        commentItems = new ArrayList<>();

        // Arguments: alpha carries the comment JSON array as a string, imagePath the page image
        // file and isSinglePage whether this page stands alone; missing keys keep the field
        // defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("alpha")) {
                commentsJson = bundle.getString("alpha");
            }
            if (bundle.containsKey("imagePath")) {
                imagePath = bundle.getString(("imagePath"));
            }
            if (bundle.containsKey("isSinglePage")) {
                isSinglePage = bundle.getBoolean("isSinglePage");
            }
        }

        // Everything that draws the page, from the canvas size to the paints and the ZoomView, is
        // built only when an image path is present.
        if (imagePath != null && !imagePath.isEmpty()) {

            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
            // allocating pixels, which is all the size calculation needs.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int image_width = options.outWidth;
            int image_height = options.outHeight;
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int window_width = display.getWidth();
            int window_height = display.getHeight();
            // The canvas spans the display width and scales the height by the same ratio,
            // truncating: a 1000 by 1400 image on a 720 wide display gives a 720 by 1008 canvas.
            canvasWidth = window_width;
            canvasHeight = (image_height * canvasWidth) / image_width;

            CALogUtility.i("Canvas", "window_width = " + window_width + " window_height = " + window_height);
            CALogUtility.i("Canvas", "image_width = " + image_width + " image_height = " + image_height);
            CALogUtility.i("Canvas", "canvas_width = " + canvasWidth + " canvas_height = " + canvasHeight);

            // Each array element becomes one map; a JSONException stops parsing, keeping numbered
            // comments already added but dropping the feedback gathered so far because the append
            // after the loop is skipped.
            if (commentsJson != null && !commentsJson.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(commentsJson);
                    // comments numbered "0" are general feedback entries, placed after the numbered ones
                    ArrayList<HashMap<String, String>> feedback = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject result = jsonArray.getJSONObject(i);
                        HashMap<String, String> currentCommentMap = new HashMap<>();
                        float x1, x2, y1, y2;
                        String editText, number;

                        // Coordinates arrive as strings and default to 0 when absent; a string
                        // that is not a number raises NumberFormatException, which the
                        // JSONException handler does not catch.
                        x1 = (result.has("x1") ? Float.valueOf(result.getString("x1")).floatValue() : 0);
                        x2 = (result.has("x2") ? Float.valueOf(result.getString("x2")).floatValue() : 0);
                        y1 = (result.has("y1") ? Float.valueOf(result.getString("y1")).floatValue() : 0);
                        y2 = (result.has("y2") ? Float.valueOf(result.getString("y2")).floatValue() : 0);
                        editText = result.has("comment") ? result.getString("comment") : "";
                        number = result.has("number") ? result.getString("number") : "0";

                        int canvas_width = canvasWidth;
                        int canvas_height = canvasHeight;
                        int offset = 4;
                        // Incoming coordinates are percentages of the image, so they are scaled to
                        // canvas pixels: x1 of 10 on a 720 wide canvas becomes 72, and y2 of 50 on
                        // a 1008 tall canvas becomes 504 plus the 4 pixel offset, 508.
                        x1 = (x1 * canvas_width) / 100;
                        x2 = (x2 * canvas_width) / 100;
                        y1 = (y1 * canvas_height) / 100;
                        y2 = (y2 * canvas_height) / 100 + offset;

                        // Values are stored back as strings, so every reader below parses them
                        // again with Float.parseFloat.
                        currentCommentMap.put("x1", String.valueOf(x1));
                        currentCommentMap.put("x2", String.valueOf(x2));
                        currentCommentMap.put("y1", String.valueOf(y1));
                        currentCommentMap.put("y2", String.valueOf(y2));
                        currentCommentMap.put("edittext", editText);
                        currentCommentMap.put("commentNumber", number);

                        // An entry with no "number" field defaults to "0" and is general feedback as
                        // well.
                        if ("0".equals(number)) {
                            feedback.add(currentCommentMap);
                        } else {
                            commentRegions.add(currentCommentMap);
                        }
                    }
                    if (feedback.size() > 0) {
                        commentRegions.addAll(feedback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Builds commentItems as a field-by-field copy of commentRegions in the same
                // order; the drawing and touch code index both lists with the same i, so they must
                // keep the same length.
                for (int i = 0; i < commentRegions.size(); i++) {
                    currentCommentMap = new HashMap<>();
                    currentCommentMap.put("x1", commentRegions.get(i).get("x1"));
                    currentCommentMap.put("x2", commentRegions.get(i).get("x2"));
                    currentCommentMap.put("y1", commentRegions.get(i).get("y1"));
                    currentCommentMap.put("y2", commentRegions.get(i).get("y2"));
                    currentCommentMap.put("edittext", commentRegions.get(i).get("edittext"));
                    currentCommentMap.put("commentNumber", commentRegions.get(i).get("commentNumber"));
                    commentItems.add(currentCommentMap);
                }

            }

            // Also reached when commentsJson is null or empty: the panel shows the empty title,
            // fades the text and disables both navigation buttons.
            if (commentRegions.size() == 0) {
                commentTitle.setText(getResources().getString(R.string.resume_no_comments_title));
                commentText.setAlpha(0.2f);
                nextButton.setEnabled(false);
                nextButton.setAlpha(0.2f);
                previousButton.setEnabled(false);
                previousButton.setAlpha(0.2f);
            }

            // The ZoomView starts at the base canvas size; ScaleListener and the double tap
            // replace these layout params as the zoom changes.
            zoomView = new ZoomView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(canvasWidth, canvasHeight);
            zoomView.setLayoutParams(params);

            imageContainer.addView(zoomView);

            highlightFillPaint = new Paint();
            highlightFillPaint.setAntiAlias(true);
            highlightFillPaint.setDither(true);
            highlightFillPaint.setColor(Color.parseColor("#3Ff8cd53"));
            highlightFillPaint.setStyle(Paint.Style.FILL);
            highlightFillPaint.setStrokeJoin(Paint.Join.ROUND);
            highlightFillPaint.setStrokeCap(Paint.Cap.ROUND);
            highlightFillPaint.setStrokeWidth(2.0f);

            // Outline paint draws the 2 pixel border around the selected or current region.
            highlightStrokePaint = new Paint();
            highlightStrokePaint.setAntiAlias(true);
            highlightStrokePaint.setDither(true);
            highlightStrokePaint.setColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
            highlightStrokePaint.setStyle(Paint.Style.STROKE);
            highlightStrokePaint.setStrokeJoin(Paint.Join.ROUND);
            highlightStrokePaint.setStrokeCap(Paint.Cap.ROUND);
            highlightStrokePaint.setStrokeWidth(2.0f);

            // Badge numbers are drawn at 20 pixels, centered on the x passed to drawText, in white
            // over badgePaint's circles.
            textPaint = new Paint();
            textPaint.setTextSize(20);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(ContextCompat.getColor(getActivity(), R.color.white));

            // Fills the badge circle drawn beside each region's x2, y2 corner.
            badgePaint = new Paint();
            badgePaint.setColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
            badgePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        return rootView;
    }

    /**
     * Inner, non-static view, so it reads and writes the fragment's fields directly; it draws in
     * image coordinates after applying the pan and zoom to the canvas.
     */
    public class ZoomView extends View {
        public Path strokePath;
        public Canvas drawCanvas;
        public Bitmap canvasBitmap;
        public ScaleGestureDetector scaleDetector;
        public float lastX, lastY;
        public boolean moved = false;
        /**
         * Pan limits are captured from the canvas size when the view is constructed, which is
         * after onCreateView has set canvasWidth and canvasHeight.
         */
        public float maxOffsetX = canvasWidth;
        public float maxOffsetY = canvasHeight;

        /**
         * Decodes the full page image into backgroundDrawable; setWillNotDraw(false) keeps the
         * view drawing through onDraw.
         */
        public ZoomView(Context context) {
            super(context);
            if (imagePath != null && !imagePath.isEmpty()) {
                backgroundDrawable = Drawable.createFromPath(imagePath);
            }
            // The detector is fed every event from onTouchEvent and reports pinch changes to
            // ScaleListener.
            scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
            strokePath = new Path();
            setWillNotDraw(false);
        }

        /**
         * Starts a new stroke path at a point in image coordinates and remembers it as the last
         * point for smoothing.
         */
        public final void startStroke(float xPos, float yPos) {
            strokePath.reset();
            strokePath.moveTo(xPos, yPos);
            lastX = xPos;
            lastY = yPos;
        }

        /**
         * Adds a segment only when the finger has moved at least 4 pixels on either axis, using
         * the last point as the curve's control and the midpoint as its end: from (10,10), a move
         * to (12,11) is ignored and a move to (20,10) adds a curve ending at (15,10).
         */
        public final void lineToSmooth(float xPos, float yPos) {
            float diffX = Math.abs(xPos - lastX);
            float diffY = Math.abs(yPos - lastY);
            float smoothness = 4.0f;
            if ((diffX >= smoothness) || (diffY >= smoothness)) {
                strokePath.quadTo(lastX, lastY, (xPos + lastX) / 2, (yPos + lastY) / 2);
                lastX = xPos;
                lastY = yPos;
            }
        }

        /**
         * Closes the stroke to the last point and paints it onto drawCanvas, the bitmap canvas
         * made in onSizeChanged, so that must have run before a lift in stroke mode; the path is
         * then cleared.
         */
        public final void finishStroke() {
            strokePath.lineTo(lastX, lastY);
            drawCanvas.drawPath(strokePath, highlightFillPaint);
            strokePath.reset();
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas) {

            // Pan offsets are kept between (1 - zoomScale) times the maximum and 0, so the zoomed
            // image shows no gap at an edge: at zoomScale 2 and width 720, translateX of -900
            // becomes -720 and 50 becomes 0; at zoomScale 1 both offsets are forced to 0.
            if (zoomMode) {

                if ((translateX * -1) < 0) {
                    translateX = 0;
                } else if (translateX * -1 > (zoomScale - 1) * maxOffsetX) {
                    translateX = (1 - zoomScale) * maxOffsetX;
                }

                if ((translateY * -1) < 0) {
                    translateY = 0;
                } else if (translateY * -1 > (zoomScale - 1) * maxOffsetY) {
                    translateY = (1 - zoomScale) * maxOffsetY;
                }
                // Translating before scaling maps an image point p to p * zoomScale + translate on
                // screen, which onTouchEvent reverses by subtracting the pan and dividing by the
                // scale.
                canvas.translate(translateX, translateY);
                canvas.scale(zoomScale, zoomScale);

            } else {
                // Outside zoom mode the committed pan is clamped and used, so the page stays still
                // while a stroke is traced.
                if ((savedTranslateX * -1) < 0) {
                    savedTranslateX = 0;
                } else if (savedTranslateX * -1 > (zoomScale - 1) * maxOffsetX) {
                    savedTranslateX = (1 - zoomScale) * maxOffsetX;
                }

                if ((savedTranslateY * -1) < 0) {
                    savedTranslateY = 0;
                } else if (savedTranslateY * -1 > (zoomScale - 1) * maxOffsetY) {
                    savedTranslateY = (1 - zoomScale) * maxOffsetY;
                }
                canvas.translate(savedTranslateX, savedTranslateY);
                canvas.scale(zoomScale, zoomScale);
            }

            // The drawable's bounds were set to the canvas size in onSizeChanged, so it fills the
            // unscaled canvas and is then scaled with it.
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(canvas);
            }

            // Saved after the pan and zoom are applied, so the restore below keeps them and the
            // final outline is still drawn in image coordinates.
            canvas.save();

            // Each region is shaded according to its corner order, since a region may have been
            // drawn from any corner; one where x1 equals x2 or y1 equals y2 matches no case and is
            // not drawn, as with a feedback entry that had no coordinates, where x1 and x2 are
            // both 0.
            for (int k = 0; k < commentRegions.size(); k++) {

                // x2 right of x1 and y2 below y1: the rectangle runs from (x1, y1) to (x2, y2).
                if (Float.parseFloat(commentRegions.get(k).get("x2")) > Float.parseFloat(commentRegions.get(k).get("x1"))) {
                    if (Float.parseFloat(commentRegions.get(k).get("y2")) > Float.parseFloat(commentRegions.get(k).get("y1"))) {
                        canvas.drawRect(Float.parseFloat(commentRegions.get(k).get("x1")),
                                Float.parseFloat(commentRegions.get(k).get("y1")),
                                Float.parseFloat(commentRegions.get(k).get("x2")),
                                Float.parseFloat(commentRegions.get(k).get("y2")),
                                highlightFillPaint);
                        String badgeNumber = commentRegions.get(k).get("commentNumber");
                        if (badgeNumber != null) {
                            // The badge is a 20 pixel circle centered 22 pixels right of x2 at
                            // height y2; the text baseline sits 7 pixels lower to roughly center
                            // the digits.
                            canvas.drawCircle(Float.parseFloat(commentRegions.get(k).get("x2")) + 22, Float.parseFloat(commentRegions.get(k).get("y2")), 20, badgePaint);
                            canvas.drawText(badgeNumber, Float.parseFloat(commentRegions.get(k).get("x2")) + 22, Float.parseFloat(commentRegions.get(k).get("y2")) + 7, textPaint);
                        }
                    }
                }

                // x2 right of x1 but y2 above y1: the y pair is swapped so the rectangle is passed
                // with top above bottom.
                if (Float.parseFloat(commentRegions.get(k).get("x2")) > Float.parseFloat(commentRegions.get(k).get("x1"))) {
                    if (Float.parseFloat(commentRegions.get(k).get("y2")) < Float.parseFloat(commentRegions.get(k).get("y1"))) {
                        canvas.drawRect(Float.parseFloat(commentRegions.get(k).get("x1")),
                                Float.parseFloat(commentRegions.get(k).get("y2")),
                                Float.parseFloat(commentRegions.get(k).get("x2")),
                                Float.parseFloat(commentRegions.get(k).get("y1")),
                                highlightFillPaint);
                        String badgeNumber = commentRegions.get(k).get("commentNumber");
                        if (badgeNumber != null) {
                            canvas.drawCircle(Float.parseFloat(commentRegions.get(k).get("x2")) + 22, Float.parseFloat(commentRegions.get(k).get("y2")), 20, badgePaint);
                            canvas.drawText(badgeNumber, Float.parseFloat(commentRegions.get(k).get("x2")) + 22, Float.parseFloat(commentRegions.get(k).get("y2")) + 7, textPaint);
                        }
                    }
                }

                // x1 right of x2 and y1 below y2: both pairs swap, and the badge moves to 22
                // pixels left of x2 so it sits outside the region.
                if (Float.parseFloat(commentRegions.get(k).get("x1")) > Float.parseFloat(commentRegions.get(k).get("x2"))) {
                    if (Float.parseFloat(commentRegions.get(k).get("y1")) > Float.parseFloat(commentRegions.get(k).get("y2"))) {
                        canvas.drawRect(Float.parseFloat(commentRegions.get(k).get("x2")),
                                Float.parseFloat(commentRegions.get(k).get("y2")),
                                Float.parseFloat(commentRegions.get(k).get("x1")),
                                Float.parseFloat(commentRegions.get(k).get("y1")),
                                highlightFillPaint);
                        String badgeNumber = commentRegions.get(k).get("commentNumber");
                        if (badgeNumber != null) {
                            canvas.drawCircle(Float.parseFloat(commentRegions.get(k).get("x2")) - 22, Float.parseFloat(commentRegions.get(k).get("y2")), 20, badgePaint);
                            canvas.drawText(badgeNumber, Float.parseFloat(commentRegions.get(k).get("x2")) - 22, Float.parseFloat(commentRegions.get(k).get("y2")) + 7, textPaint);
                        }
                    }
                }

                // x1 right of x2 with y2 below y1: only the x pair swaps, and the badge again goes
                // left of x2.
                if (Float.parseFloat(commentRegions.get(k).get("x1")) > Float.parseFloat(commentRegions.get(k).get("x2")) && Float.parseFloat(commentRegions.get(k).get("y2")) > Float.parseFloat(commentRegions.get(k).get("y1"))) {
                    canvas.drawRect(Float.parseFloat(commentRegions.get(k).get("x2")),
                            Float.parseFloat(commentRegions.get(k).get("y1")),
                            Float.parseFloat(commentRegions.get(k).get("x1")),
                            Float.parseFloat(commentRegions.get(k).get("y2")),
                            highlightFillPaint);
                    String badgeNumber = commentRegions.get(k).get("commentNumber");
                    if (badgeNumber != null) {
                        canvas.drawCircle(Float.parseFloat(commentRegions.get(k).get("x2")) - 22, Float.parseFloat(commentRegions.get(k).get("y2")), 20, badgePaint);
                        canvas.drawText(badgeNumber, Float.parseFloat(commentRegions.get(k).get("x2")) - 22, Float.parseFloat(commentRegions.get(k).get("y2")) + 7, textPaint);

                    }
                }

            }

            // Tap outlines are skipped while navigating is set by a button click and come back
            // after the next finger lift clears it.
            if (!navigating) {

                for (int m = 0; m < commentItems.size(); m++) {

                    // A tap counts for item m when its image point lies strictly inside the
                    // rectangle or in the 22 by 20 pixel box right of x2 and below y2 that covers
                    // part of the badge.
                    if ((touchX > Float.parseFloat(commentItems.get(m).get("x1")) &&
                            touchX < Float.parseFloat(commentItems.get(m).get("x2")) &&
                            touchY > Float.parseFloat(commentItems.get(m).get("y1")) &&
                            touchY < Float.parseFloat(commentItems.get(m).get("y2"))) ||
                            (touchX < (Float.parseFloat(commentItems.get(m).get("x2")) + 22) &&
                                    touchX > Float.parseFloat(commentItems.get(m).get("x2")) &&
                                    touchY < (Float.parseFloat(commentItems.get(m).get("y2")) + 20) &&
                                    touchY > Float.parseFloat(commentItems.get(m).get("y2")))) {
                        // Only the item the touch handler selected, with the matching corner
                        // order, gets the outline.
                        if (touchedFirstRegion && m == selectedIndex) {
                            canvas.drawRect(Float.parseFloat(commentItems.get(m).get("x1")),
                                    Float.parseFloat(commentItems.get(m).get("y1")),
                                    Float.parseFloat(commentItems.get(m).get("x2")),
                                    Float.parseFloat(commentItems.get(m).get("y2")), highlightStrokePaint);
                        }
                    }

                    if ((touchX > Float.parseFloat(commentItems.get(m).get("x1")) &&
                            touchX < Float.parseFloat(commentItems.get(m).get("x2")) &&
                            touchY < Float.parseFloat(commentItems.get(m).get("y1")) &&
                            touchY > Float.parseFloat(commentItems.get(m).get("y2"))) ||
                            (touchX < (Float.parseFloat(commentItems.get(m).get("x2")) + 22) &&
                                    touchX > Float.parseFloat(commentItems.get(m).get("x2")) &&
                                    touchY < (Float.parseFloat(commentItems.get(m).get("y2")) + 20) &&
                                    touchY > Float.parseFloat(commentItems.get(m).get("y2")))) {
                        // Because && binds tighter than ||, this reads (touchedSecondRegion && m
                        // == selectedIndex) || redrawHighlight, so while redrawHighlight is set
                        // any item hit by the last tap with this corner order is outlined.
                        if (touchedSecondRegion && m == selectedIndex || redrawHighlight) {
                            canvas.drawRect(Float.parseFloat(commentItems.get(m).get("x1")),
                                    Float.parseFloat(commentItems.get(m).get("y2")),
                                    Float.parseFloat(commentItems.get(m).get("x2")),
                                    Float.parseFloat(commentItems.get(m).get("y1")), highlightStrokePaint);
                        }
                    }
                /*
                    region drawn from its top right corner
                 */
                    if ((touchX < Float.parseFloat(commentItems.get(m).get("x1")) &&
                            touchX > Float.parseFloat(commentItems.get(m).get("x2")) &&
                            touchY > Float.parseFloat(commentItems.get(m).get("y1")) &&
                            touchY < Float.parseFloat(commentItems.get(m).get("y2"))) ||
                            (touchX < (Float.parseFloat(commentItems.get(m).get("x1")) - 22) &&
                                    touchX > (Float.parseFloat(commentItems.get(m).get("x2")) - 44) &&
                                    touchY < (Float.parseFloat(commentItems.get(m).get("y2")) + 20) &&
                                    touchY > Float.parseFloat(commentItems.get(m).get("y2")))) {
                        // For regions with x1 right of x2 the badge-side box spans x2 - 44 to x1 -
                        // 22 horizontally; the same precedence lets redrawHighlight outline any
                        // hit item.
                        if (touchedThirdRegion && m == selectedIndex || redrawHighlight) {
                            canvas.drawRect(Float.parseFloat(commentItems.get(m).get("x2")),
                                    Float.parseFloat(commentItems.get(m).get("y1")),
                                    Float.parseFloat(commentItems.get(m).get("x1")),
                                    Float.parseFloat(commentItems.get(m).get("y2")), highlightStrokePaint);
                        }
                    }
                /*
                    region drawn from its bottom right corner
                 */
                    if ((touchX < Float.parseFloat(commentItems.get(m).get("x1")) &&
                            touchX > Float.parseFloat(commentItems.get(m).get("x2")) &&
                            touchY < Float.parseFloat(commentItems.get(m).get("y1")) &&
                            touchY > Float.parseFloat(commentItems.get(m).get("y2")))
                            || (touchX < (Float.parseFloat(commentItems.get(m).get("x1")) - 22) &&
                            touchX > (Float.parseFloat(commentItems.get(m).get("x2")) - 44) &&
                            touchY < (Float.parseFloat(commentItems.get(m).get("y2")) + 20) &&
                            touchY > (Float.parseFloat(commentItems.get(m).get("y2"))))
                    ) {
                        // This corner order outlines only the selected item, with no
                        // redrawHighlight fallback.
                        if (touchedFourthRegion && m == selectedIndex) {
                            canvas.drawRect(Float.parseFloat(commentItems.get(m).get("x2")),
                                    Float.parseFloat(commentItems.get(m).get("y2")),
                                    Float.parseFloat(commentItems.get(m).get("x1")),
                                    Float.parseFloat(commentItems.get(m).get("y1")), highlightStrokePaint);
                        }
                    }
                }
            }
            canvas.restore();

            // Each draw resyncs the panel to currentIndex: an index past the end, as the next
            // button leaves it, wraps to 0; with no items the panel is left alone.
            if (currentIndex > commentItems.size() - 1 && commentItems.size() > 0) {
                currentIndex = 0;
                updateCommentText(commentItems.get(0).get("edittext"));
                // Comments numbered 0 get the fixed title Feedback; others format their list
                // position currentIndex + 1 into the title string, not their number field, so the
                // third item shows 3 whatever number it carries.
                if ("0".equals(commentItems.get(currentIndex).get("commentNumber"))) {
                    commentTitle.setText("Feedback");
                } else {
                    commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (currentIndex + 1)));
                }
                redrawHighlight = true;
            } else if (commentItems.size() > 0) {
                updateCommentText(commentItems.get(currentIndex).get("edittext"));
                if ("0".equals(commentItems.get(currentIndex).get("commentNumber"))) {
                    commentTitle.setText("Feedback");
                } else {
                    commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (currentIndex + 1)));
                }
                redrawHighlight = true;
            }

            // The button listeners are set again on every draw; each reads currentIndex at click
            // time.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // navigating hides the tap outlines so only the current item's outline shows
                    // after the click.
                    navigating = true;
                    if (currentIndex > commentItems.size() - 1 && commentItems.size() > 0) {
                        currentIndex = 0;
                        updateCommentText(commentItems.get(0).get("edittext"));
                        if ("0".equals(commentItems.get(currentIndex).get("commentNumber"))) {
                            commentTitle.setText("Feedback");
                        } else {
                            commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (currentIndex + 1)));
                        }
                        redrawHighlight = true;
                        invalidate();
                    } else if (commentItems.size() > 0) {
                        updateCommentText(commentItems.get(currentIndex).get("edittext"));
                        if ("0".equals(commentItems.get(currentIndex).get("commentNumber"))) {
                            commentTitle.setText("Feedback");
                        } else {
                            commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (currentIndex + 1)));
                        }
                        redrawHighlight = true;
                        invalidate();
                    }
                    // The index moves on only after the panel is updated, and the redraw then
                    // shows the new index: with three items at 0, a click shows item 0, sets 1 and
                    // onDraw shows item 1; from 2 it sets 3, which onDraw wraps to 0.
                    currentIndex++;
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigating = true;
                    // Steps back first and wraps below zero to the last item: with three items,
                    // going back from 0 lands on 2.
                    currentIndex--;
                    if (currentIndex < 0 && commentItems.size() > 0) {
                        currentIndex = commentItems.size() - 1;
                        updateCommentText(commentItems.get(currentIndex).get("edittext"));
                        if ("0".equals(commentItems.get(currentIndex).get("commentNumber"))) {
                            commentTitle.setText("Feedback");
                        } else {
                            commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (currentIndex + 1)));
                        }
                        redrawHighlight = true;
                        invalidate();
                    } else if (commentItems.size() > 0) {
                        updateCommentText(commentItems.get(currentIndex).get("edittext"));
                        if ("0".equals(commentItems.get(currentIndex).get("commentNumber"))) {
                            commentTitle.setText("Feedback");
                        } else {
                            commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (currentIndex + 1)));
                        }
                        redrawHighlight = true;
                        invalidate();
                    }
                }
            });

            // Outlines the item at currentIndex and clears the flag once a case matches; a region
            // with equal x or equal y ends matches no case and leaves the flag set.
            if (redrawHighlight) { // outline the current comment's region
                if ((Float.parseFloat(commentItems.get(currentIndex).get("x1")) < Float.parseFloat(commentItems.get(currentIndex).get("x2")))) {
                    if ((Float.parseFloat(commentItems.get(currentIndex).get("y1")) < Float.parseFloat(commentItems.get(currentIndex).get("y2")))) {
                        redrawHighlight = false;
                        canvas.drawRect(Float.parseFloat(commentItems.get(currentIndex).get("x1")),
                                Float.parseFloat(commentItems.get(currentIndex).get("y1")),
                                Float.parseFloat(commentItems.get(currentIndex).get("x2")),
                                Float.parseFloat(commentItems.get(currentIndex).get("y2")), highlightStrokePaint);
                    }
                }

                if ((Float.parseFloat(commentItems.get(currentIndex).get("x1")) < Float.parseFloat(commentItems.get(currentIndex).get("x2")))) {
                    if ((Float.parseFloat(commentItems.get(currentIndex).get("y1")) > Float.parseFloat(commentItems.get(currentIndex).get("y2")))) {
                        redrawHighlight = false;
                        // The condition reads commentItems but the rectangle comes from
                        // commentRegions; the two lists hold equal values at each index, so both
                        // give the same region.
                        canvas.drawRect(Float.parseFloat(commentRegions.get(currentIndex).get("x1")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("y2")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("x2")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("y1")), highlightStrokePaint);
                    }
                }

                if ((Float.parseFloat(commentItems.get(currentIndex).get("x2")) < Float.parseFloat(commentItems.get(currentIndex).get("x1")))) {
                    if ((Float.parseFloat(commentItems.get(currentIndex).get("y1")) < Float.parseFloat(commentItems.get(currentIndex).get("y2")))) {
                        redrawHighlight = false;
                        canvas.drawRect(Float.parseFloat(commentRegions.get(currentIndex).get("x2")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("y1")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("x1")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("y2")), highlightStrokePaint);
                    }
                }

                if ((Float.parseFloat(commentItems.get(currentIndex).get("x2")) < Float.parseFloat(commentItems.get(currentIndex).get("x1")))) {
                    if ((Float.parseFloat(commentItems.get(currentIndex).get("y1")) > Float.parseFloat(commentItems.get(currentIndex).get("y2")))) {
                        redrawHighlight = false;
                        canvas.drawRect(Float.parseFloat(commentRegions.get(currentIndex).get("x2")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("y2")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("x1")),
                                Float.parseFloat(commentRegions.get(currentIndex).get("y1")), highlightStrokePaint);
                    }
                }
            }

        }

        /**
         * The size is taken from canvasWidth and canvasHeight rather than the new size, so the
         * stroke bitmap and background bounds match the base canvas even when zoom enlarges the
         * layout.
         */
        @Override
        public void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
            int currWidth = canvasWidth;
            int currHeight = canvasHeight;
            super.onSizeChanged(currWidth, currHeight, xOld, yOld);

            try {
                // An ARGB_8888 bitmap needs 4 bytes a pixel, so a 720 by 1008 canvas takes
                // 2,903,040 bytes; it is recreated on every size change.
                canvasBitmap = Bitmap.createBitmap(currWidth, currHeight, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(canvasBitmap);
                if (backgroundDrawable != null) {
                    backgroundDrawable.setBounds(0, 0, currWidth, currHeight);
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // While zoomed in, the parent is asked not to intercept, so one-finger drags pan the
            // image instead of being taken by the parent.
            if (zoomScale != 1.0f) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            // Masking the action lets a second finger's pointer-down and pointer-up events match
            // their cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE:
                    // The live pan is the finger minus the press anchor; since the anchor already
                    // had the saved pan removed, this is the saved pan plus the drag: saved -100,
                    // press at 300 and finger at 250 give -150, which onDraw then clamps.
                    translateX = event.getX() - pointerX;
                    translateY = event.getY() - pointerY;
                    dragDeltaX = (event.getX() - savedTranslateX) / zoomScale;
                    dragDeltaY = (event.getY() - savedTranslateY) / zoomScale;
                    if (!zoomMode) {
                        lineToSmooth(((event.getX() - savedTranslateX) / zoomScale),
                                ((event.getY() - savedTranslateY) / zoomScale));
                    }
                    // Pointer plus saved pan is the raw press point, so this is the distance
                    // dragged since the press; any nonzero distance marks the gesture as moved.
                    double distance = Math.sqrt(Math.pow(event.getX() - (pointerX + savedTranslateX), 2) + Math.pow(event.getY() - (pointerY + savedTranslateY), 2));
                    if (distance > 0) {
                        moved = true;
                    }
                    invalidate();
                    break;
                // A press clears the gesture flags and anchors the pan: the pointer is the press
                // point minus the committed pan.
                case MotionEvent.ACTION_DOWN:
                    touchStarted = true;
                    touchDown = false;
                    pendingZoom = false;
                    pendingSwipe = false;
                    scaleActive = false;
                    pointerX = event.getX() - savedTranslateX;
                    pointerY = event.getY() - savedTranslateY;
                    if (!zoomMode) {
                        // In stroke mode the path starts at the press point in image coordinates.
                        startStroke(pointerX / zoomScale, pointerY / zoomScale);
                        startX = pointerX / zoomScale;
                        startY = pointerY / zoomScale;
                    }
                    // a second tap within 300 ms resets the zoom
                    if (doubleTapPending) {
                        // A second press resets pan and zoom to the base page, re-allows swiping
                        // when there are other pages and shrinks the view back to the canvas size.
                        translateX = 0;
                        translateY = 0;
                        savedTranslateX = 0;
                        savedTranslateY = 0;
                        zoomScale = 1.0f;
                        if (!isSinglePage) {
                            swipeListener.swipeState(true);
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(canvasWidth * zoomScale),
                                (int)(canvasHeight * zoomScale));
                        zoomView.setLayoutParams(params);
                        invalidate();
                    } else {
                        doubleTapPending = true;
                        // The Handler posts to the looper of the thread handling touches, so
                        // doubleTapPending is cleared on that thread 300 ms after the first press.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                doubleTapPending = false;
                            }
                        }, 300);
                    }

                    invalidate();
                    break;
                // A lift ends the gesture, commits the live pan in zoom mode, and then treats the
                // lift point as a tap, even after a drag.
                case MotionEvent.ACTION_UP: {
                    touchMode = 0;
                    navigating = false;
                    moved = false;
                    dragDeltaX = dragDeltaY = 0;

                    if (zoomMode) {
                        savedTranslateX = translateX;
                        savedTranslateY = translateY;
                    }

                    touchDown = true;
                    // The lift point is turned into image coordinates with the committed pan: x
                    // 500, pan -200 and zoom 2 give (500 + 200) / 2 = 350.
                    touchX = (event.getX() - savedTranslateX) / zoomScale;
                    touchY = (event.getY() - savedTranslateY) / zoomScale;
                    if (!zoomMode) {
                        finishStroke();
                    }

                    // The corner flags are cleared first so a lift outside every region leaves
                    // none set and onDraw outlines nothing from it.
                    touchedFirstRegion = touchedSecondRegion = touchedThirdRegion = touchedFourthRegion = false;
                    //Top left rectangle
                    for (int i = 0; i < commentItems.size(); i++) {
                        // The first item in list order whose rectangle or badge box holds the
                        // point wins: its corner-order flag is set, selectedIndex and currentIndex
                        // take its index and the loop stops.
                        if ((touchX > Float.parseFloat(commentItems.get(i).get("x1")) &&
                                touchX < Float.parseFloat(commentItems.get(i).get("x2")) &&
                                touchY > Float.parseFloat(commentItems.get(i).get("y1")) &&
                                touchY < Float.parseFloat(commentItems.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentItems.get(i).get("x2")) + 22) &&
                                        touchX > Float.parseFloat(commentItems.get(i).get("x2")) &&
                                        touchY < (Float.parseFloat(commentItems.get(i).get("y2")) + 20) &&
                                        touchY > Float.parseFloat(commentItems.get(i).get("y2")))) {
                            touchedFirstRegion = true;
                            selectedIndex = i;
                            currentIndex = i;
                            invalidate();
                            break;
                        }

                        //Bottom left region
                        if ((touchX > Float.parseFloat(commentItems.get(i).get("x1")) &&
                                touchX < Float.parseFloat(commentItems.get(i).get("x2")) &&
                                touchY < Float.parseFloat(commentItems.get(i).get("y1")) &&
                                touchY > Float.parseFloat(commentItems.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentItems.get(i).get("x2")) + 22) &&
                                        touchX > Float.parseFloat(commentItems.get(i).get("x2")) &&
                                        touchY < (Float.parseFloat(commentItems.get(i).get("y2")) + 20) &&
                                        touchY > Float.parseFloat(commentItems.get(i).get("y2")))) {
                            touchedSecondRegion = true;
                            selectedIndex = i;
                            currentIndex = i;
                            invalidate();
                            break;
                        }

                        //Top right region
                        if ((touchX < Float.parseFloat(commentItems.get(i).get("x1")) &&
                                touchX > Float.parseFloat(commentItems.get(i).get("x2")) &&
                                touchY > Float.parseFloat(commentItems.get(i).get("y1")) &&
                                touchY < Float.parseFloat(commentItems.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentItems.get(i).get("x1")) - 22) &&
                                        touchX > (Float.parseFloat(commentItems.get(i).get("x2")) - 44) &&
                                        touchY < (Float.parseFloat(commentItems.get(i).get("y2")) + 20) &&
                                        touchY > Float.parseFloat(commentItems.get(i).get("y2")))) {
                            touchedThirdRegion = true;
                            selectedIndex = i;
                            currentIndex = i;
                            invalidate();
                            break;
                        }

                        //Bottom right region
                        if ((touchX < Float.parseFloat(commentItems.get(i).get("x1")) &&
                                touchX > Float.parseFloat(commentItems.get(i).get("x2")) &&
                                touchY < Float.parseFloat(commentItems.get(i).get("y1")) &&
                                touchY > Float.parseFloat(commentItems.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentItems.get(i).get("x1")) - 22) &&
                                        touchX > (Float.parseFloat(commentItems.get(i).get("x2")) - 44) &&
                                        touchY < (Float.parseFloat(commentItems.get(i).get("y2")) + 20) &&
                                        touchY > (Float.parseFloat(commentItems.get(i).get("y2"))))) {
                            touchedFourthRegion = true;
                            selectedIndex = i;
                            currentIndex = i;
                            invalidate();
                            break;
                        }
                    }

                    // A second pass shows the text and title of every hit item in turn, so where
                    // regions overlap the last matching item is the one left in the panel, which
                    // can differ from the item selected above.
                    for (int i = 0; i < commentItems.size(); i++) {
                        if ((touchX > Float.parseFloat(commentItems.get(i).get("x1")) &&
                                touchX < Float.parseFloat(commentItems.get(i).get("x2")) &&
                                touchY > Float.parseFloat(commentItems.get(i).get("y1")) &&
                                touchY < Float.parseFloat(commentItems.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentItems.get(i).get("x2")) + 22) &&
                                        touchX > Float.parseFloat(commentItems.get(i).get("x2")) &&
                                        touchY < (Float.parseFloat(commentItems.get(i).get("y2")) + 20) &&
                                        touchY > Float.parseFloat(commentItems.get(i).get("y2")))) {
                            updateCommentText(commentItems.get(i).get("edittext"));
                            if ("0".equals(commentItems.get(i).get("commentNumber"))) {
                                commentTitle.setText("Feedback");
                            } else {
                                commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (i + 1)));
                            }
                        }

                        // These checks read commentRegions, which holds the same values as
                        // commentItems at each index.
                        if ((touchX > Float.parseFloat(commentRegions.get(i).get("x1")) && touchX < Float.parseFloat(commentRegions.get(i).get("x2")) &&
                                touchY < Float.parseFloat(commentRegions.get(i).get("y1")) && touchY > Float.parseFloat(commentRegions.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentRegions.get(i).get("x2")) + 22) &&
                                        touchX > Float.parseFloat(commentRegions.get(i).get("x2")) &&
                                        touchY < (Float.parseFloat(commentRegions.get(i).get("y2")) + 20) &&
                                        touchY > Float.parseFloat(commentRegions.get(i).get("y2")))) {
                            updateCommentText(commentItems.get(i).get("edittext"));
                            if ("0".equals(commentItems.get(i).get("commentNumber"))) {
                                commentTitle.setText("Feedback");
                            } else {
                                commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (i + 1)));
                            }
                        }

                        //Top right region
                        if ((touchX < Float.parseFloat(commentRegions.get(i).get("x1")) && touchX > Float.parseFloat(commentRegions.get(i).get("x2")) &&
                                touchY > Float.parseFloat(commentRegions.get(i).get("y1")) && touchY < Float.parseFloat(commentRegions.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentRegions.get(i).get("x1")) - 22) &&
                                        touchX > (Float.parseFloat(commentRegions.get(i).get("x2")) - 44) &&
                                        touchY < (Float.parseFloat(commentRegions.get(i).get("y2")) + 20) &&
                                        touchY > Float.parseFloat(commentRegions.get(i).get("y2")))) {
                            updateCommentText(commentItems.get(i).get("edittext"));
                            if ("0".equals(commentItems.get(i).get("commentNumber"))) {
                                commentTitle.setText("Feedback");
                            } else {
                                commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (i + 1)));
                            }
                        }

                        //Bottom right region
                        if ((touchX < Float.parseFloat(commentRegions.get(i).get("x1")) && touchX > Float.parseFloat(commentRegions.get(i).get("x2")) &&
                                touchY < Float.parseFloat(commentRegions.get(i).get("y1")) && touchY > Float.parseFloat(commentRegions.get(i).get("y2"))) ||
                                (touchX < (Float.parseFloat(commentRegions.get(i).get("x1")) - 22) &&
                                        touchX > (Float.parseFloat(commentRegions.get(i).get("x2")) - 44) &&
                                        touchY < (Float.parseFloat(commentRegions.get(i).get("y2")) + 20) &&
                                        touchY > Float.parseFloat(commentRegions.get(i).get("y2")))) {
                            updateCommentText(commentItems.get(i).get("edittext"));
                            if ("0".equals(commentItems.get(i).get("commentNumber"))) {
                                commentTitle.setText("Feedback");
                            } else {
                                commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), (i + 1)));
                            }
                        }
                    }
                    invalidate();
                    break;
                }
                // When a second finger lifts in zoom mode the live pan is committed so the
                // remaining finger's drag continues from it.
                case MotionEvent.ACTION_POINTER_UP:
                    if (zoomMode) {
                        touchMode = 1;
                        savedTranslateX = translateX;
                        savedTranslateY = translateY;
                    }
                    break;
                // A second finger puts the view in pinch mode and turns zoom mode on.
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    pendingReset = false;
                    zoomMode = pendingZoom = true;
                    break;
            }
            // The scale detector sees every event after this method's own handling, so zoomScale
            // changes take effect on the next draw.
            scaleDetector.onTouchEvent(event);
            // After a pinch ends a redraw is forced only if zoomed and moved; during a pinch every
            // event redraws.
            if (touchMode == 1 && zoomScale != 1.0f && moved) {
                invalidate();
            } else if (touchMode == 2) {
                invalidate();
            }
            // Returning true claims the whole gesture so move and up events keep arriving.
            return true;
        }

        /**
         * Multiplies the zoom by each pinch step and resizes the view to match.
         */
        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomScale *= detector.getScaleFactor();
                // Kept between 1 and 5: 4.5 times a step of 1.2 gives 5.4, stored as 5.
                zoomScale = Math.max(1f, Math.min(zoomScale, 5.0f));
                // With several pages the host may swipe only at base zoom, so a pinch does not
                // also turn the page.
                if (!isSinglePage) {
                    if (zoomScale == 1f) {
                        swipeListener.swipeState(true);
                    } else {
                        swipeListener.swipeState(false);
                    }
                }
                // The layout grows with the zoom, truncated to whole pixels: a 720 by 1008 canvas
                // at 1.5 becomes 1080 by 1512.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(canvasWidth * zoomScale),
                        (int)(canvasHeight * zoomScale));
                zoomView.setLayoutParams(params);
                CALogUtility.i("ResumeZoom", " scaleFactor = " + zoomScale);
                return true;
            }
        }
    }

    /**
     * Static entry point for other classes to push comment text through the same path the panel
     * uses.
     */
    public static void setCommentText(ResumeCommentPageFragment resumeCommentPageFragment, String editText) {
        resumeCommentPageFragment.updateCommentText(editText);
    }

    /**
     * Sets the text, then checks its length after layout, so the more link follows the new text.
     */
    public final void updateCommentText(String text) {
        commentText.setText(text);
        // The posted runnable runs after the TextView has laid out the new text, when getLineCount
        // reflects it.
        commentText.post(new Runnable() {
            @Override
            public void run() {
                int displayLines = commentText.getLineCount();
                int maxLines = commentText.getMaxLines();
                CALogUtility.i("ResumeDetails", "displayLines = " + displayLines + " maxlines = " + maxLines);
                // The more link appears only when the text needs more lines than the view shows;
                // INVISIBLE keeps its space so the panel does not shift.
                if (displayLines > maxLines) {
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Static accessors hand the fragment's fields to other classes that hold an instance.
     */
    public static int getCanvasWidth(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.canvasWidth;
    }

    public static int getCanvasHeight(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.canvasHeight;
    }

    public static TextView getCommentTitle(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.commentTitle;
    }

    public static TextView getMoreButton(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.moreButton;
    }

    public static String getImagePath(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.imagePath;
    }

    public static float getPointerX(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.pointerX;
    }

    /**
     * Setters return the value they assign, as the assignment expression does.
     */
    public static float setPointerX(ResumeCommentPageFragment resumeCommentPageFragment, float pointerX) {
        return resumeCommentPageFragment.pointerX = pointerX;
    }

    public static float getPointerY(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.pointerY;
    }

    public static float setPointerY(ResumeCommentPageFragment resumeCommentPageFragment, float pointerY) {
        return resumeCommentPageFragment.pointerY = pointerY;
    }

    /**
     * Empty override: page scroll changes need no action on this page.
     */
    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Empty override: visibility changes are ignored by this page.
     */
    @Override
    public void setVisibility(boolean visible) {

    }

    public static boolean isSinglePage(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.isSinglePage;
    }

    public static SwipeListener getSwipeListener(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.swipeListener;
    }

    /**
     * touchMode values are those set in onTouchEvent: 0, 1 or 2.
     */
    public static int getTouchMode(ResumeCommentPageFragment resumeCommentPageFragment) {
        return resumeCommentPageFragment.touchMode;
    }

    public static int setTouchMode(ResumeCommentPageFragment resumeCommentPageFragment, int mode) {
        return resumeCommentPageFragment.touchMode = mode;
    }
}
