package com.SyleNex.practice.speaknlearn;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import org.json.JSONException;
import org.json.JSONObject;

/*
* Facial character avatar and the animations on it
* */
public class CAFragmentAvatar extends CAFragment{

    // ....for face offsets...
    public FrameLayout faceContainer2;
    public FrameLayout chinContainer2;

    //Basic Layers
    public FrameLayout faceElements2;
    public FrameLayout hairLayers2;

    // which avatar is shown (1 or 2)
    public int avatarNumber = 2;

    // ....for avatar 2...
    public ImageView topTeeth2;
    public ImageView bottomTeeth2;
    public ImageView upperteethShadow2;
    public ImageView wrinkleDisturbed2;

    //....for avatar 1...
    public RelativeLayout faceElements;
    public RelativeLayout hairLayers;

    public ImageView topTeeth;
    public ImageView bottomTeeth;
    public ImageView upperteethShadow;
    public ImageView hairBG;
    public ImageView hairBG2;


    public ImageView tongue2;
    public ImageView faceCutOutTop;
    public ImageView leftBrow2;
    public ImageView rightEye2;
    public ImageView leftEye2;
    public ImageView wrinkleDisturbed;
    public ImageView tongue;
    public ImageView leftBrow;
    public ImageView rightEye;
    public ImageView leftEye;

    public boolean isrightBrowRaise = false;
    public boolean isleftBrowRaise = false;

    public JSONObject animationDataObject = new JSONObject();
    public float image_width;
    public float density_global;


    public void faceUp(int duration) {
        // Any avatarNumber other than 2 selects the avatar 1 views here. The avatar 2 and avatar 1
        // branches further down test for 2 and 1 exactly.
        final View topLayer = avatarNumber == 2 ? (View) faceElements2 : (View) faceElements;
        final View cutOutView = avatarNumber == 2 ? (View) faceContainer2 : (View) faceCutOutTop;
        final View hairLayersView = avatarNumber == 2 ? (View) hairLayers2 : (View) hairLayers;
        final View leftEyeView = avatarNumber == 2 ? (View) leftEye2 : (View) leftEye;
        final View rightEyeView = avatarNumber == 2 ? (View) rightEye2 : (View) rightEye;
        final View hairBGView = avatarNumber == 2 ? (View) hairBG2 : (View) hairBG;


        // Fallback offsets in dp, used when the "faceUp" config is absent.
        float hairLayer_y = density_global * -4;
        float allLayer_y = density_global * -5;
        try {
            // allLayer is read before hairLayer. If the allLayer key is missing, both keep their
            // defaults. If only hairLayer is missing, the parsed face offset is kept.
            allLayer_y = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("allLayer_translateY")) * density_global;
            hairLayer_y = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("hairLayer_translateY")) * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float faceOffsetY = allLayer_y;
        final float hairOffsetY = hairLayer_y;

        // Clear first so a fill-after transform left by an earlier call no longer holds the layer
        // visually where its layout does not.
        topLayer.clearAnimation();
        float topCurrentY = topLayer.getY();
        float topCurrentX = topLayer.getX();
        // Deltas are target minus current position, so each layer ends at x 0 and y faceOffsetY
        // wherever it started. With density 2 and allLayer_translateY "-5", the target is -10 px;
        // from a getY() of -4 the delta is -6.
        Animation trAnim = new TranslateAnim(0, 0 - topCurrentX, 0, faceOffsetY - topCurrentY);
        trAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        trAnim.setFillAfter(true);
        trAnim.setDuration(duration);
        // Only the top layer's animation has a listener, and it commits every moved view. This
        // relies on all the translations sharing the same duration and starting together.
        trAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // until and unless clearAnimation is not called then Child's position don't change
                //1st
                topLayer.clearAnimation();
                // The views only stay put after clearAnimation if their margins are rewritten to
                // the animated end point. Each parent must use FrameLayout.LayoutParams or this
                // cast throws. The int cast truncates toward zero, so -7.5 px becomes -7.
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) topLayer.getLayoutParams();
                params1.topMargin = (int) faceOffsetY;
                params1.leftMargin = 0;
                topLayer.setLayoutParams(params1);
                //2nd
                cutOutView.clearAnimation();
                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) cutOutView.getLayoutParams();
                params2.topMargin = (int) faceOffsetY;
                params2.leftMargin = 0;
                cutOutView.setLayoutParams(params2);

                if (avatarNumber == 2) {
                    //3rd
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    params4.topMargin = (int) faceOffsetY;
                    params4.leftMargin = 0;
                    chinContainer2.setLayoutParams(params4);
                }
                //4th
                hairLayersView.clearAnimation();
                FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams) hairLayersView.getLayoutParams();
                params5.topMargin = (int) hairOffsetY;
                params5.leftMargin = 0;
                hairLayersView.setLayoutParams(params5);

                if (avatarNumber == 1) {
                    hairBGView.clearAnimation();
                    FrameLayout.LayoutParams params6 = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
                    params6.topMargin = (int) (density_global * -2);
                    params6.leftMargin = 0;
                    hairBGView.setLayoutParams(params6);
                }

                // The eyes are cleared so they drop any fill-after transform at the same moment
                // the face layers are committed.
                leftEyeView.clearAnimation();
                rightEyeView.clearAnimation();
            }
        });

        topLayer.startAnimation(trAnim);

        float cutViewCurrentY = cutOutView.getY();
        float cutViewCurrentX = cutOutView.getX();
        Animation cutOutViewTrAnim = new TranslateAnim(0, 0 - cutViewCurrentX, 0, faceOffsetY - cutViewCurrentY);
        cutOutViewTrAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        cutOutViewTrAnim.setFillAfter(true);
        cutOutViewTrAnim.setDuration(duration);
        cutOutView.startAnimation(cutOutViewTrAnim);

        if (avatarNumber == 2) {
            float chinCurrentY = chinContainer2.getY();
            float chinCurrentX = chinContainer2.getX();
            Animation chinTrAnim = new TranslateAnim(0, 0 - chinCurrentX, 0, faceOffsetY - chinCurrentY);
            chinTrAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            chinTrAnim.setFillAfter(true);
            chinTrAnim.setDuration(duration);
            chinContainer2.startAnimation(chinTrAnim);
        }

        float hairLayersCurrentY = hairLayersView.getY();
        float hairLayersCurrentX = hairLayersView.getX();
        Animation hairTrAnim = new TranslateAnim(0, 0 - hairLayersCurrentX, 0, hairOffsetY - hairLayersCurrentY);
        hairTrAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        hairTrAnim.setFillAfter(true);
        hairTrAnim.setDuration(duration);
        hairLayersView.startAnimation(hairTrAnim);

        if (avatarNumber == 1) {
            float hairBGCurrentY = hairBGView.getY();
            float hairBGCurrentX = hairBGView.getX();

            // Fixed offset, not read from config. Unlike the other layers this uses the default
            // interpolator, but it has the same duration.
            float hairBG_y = density_global * -5;
            Animation hairBGTrAnim = new TranslateAnim(0, 0 - hairBGCurrentX, 0, hairBG_y - hairBGCurrentY);
            hairBGTrAnim.setFillAfter(true);
            hairBGTrAnim.setDuration(duration);
            hairBGView.startAnimation(hairBGTrAnim);
        }

        rotateFlocks();
    }










    /**
     * Each getter reads one avatar's view directly and does not check avatarNumber.
     */
    public int getUpperteethShadow2Visibility() {
        return upperteethShadow2.getVisibility();
    }

    public int getTongueVisibility() {
        return tongue.getVisibility();
    }

    public int getWrinkleDisturbed2Visibility() {
        return wrinkleDisturbed2.getVisibility();
    }

    public int getTopTeethVisibility() {
        return topTeeth.getVisibility();
    }

    public int getBottomTeeth2Visibility() {
        return bottomTeeth2.getVisibility();
    }

    public int getTopTeeth2Visibility() {
        return topTeeth2.getVisibility();
    }

    public int getUpperteethShadowVisibility() {
        return upperteethShadow.getVisibility();
    }

    public int getTongue2Visibility() {
        return tongue2.getVisibility();
    }


    public int getWrinkleDisturbedVisibility() {
        return wrinkleDisturbed.getVisibility();
    }

    public int getBottomTeethVisibility() {
        return bottomTeeth.getVisibility();
    }


    /**
     * Values other than 1 or 2 change nothing.
     */
    public void hideupperteethShadow() {
        if (avatarNumber == 1) {
            upperteethShadow.setVisibility(View.GONE);
        } else if (avatarNumber == 2) {
            upperteethShadow2.setVisibility(View.GONE);
        }
    }

    public void hideFrown() {
        if (avatarNumber == 1) {
            wrinkleDisturbed.setVisibility(View.GONE);
        } else if (avatarNumber == 2) {
            wrinkleDisturbed2.setVisibility(View.GONE);
        }
    }

    /**
     * This touches only the avatar 2 views, whatever avatarNumber is.
     */
    public void hideAssestsOnOpenLips() {
        tongue2.setVisibility(View.GONE);
        topTeeth2.setVisibility(View.GONE);
        bottomTeeth2.setVisibility(View.GONE);
        upperteethShadow2.setVisibility(View.GONE);
    }


    public boolean isrightBrowRaise() {
        return this.isrightBrowRaise;
    }

    public boolean isleftBrowRaise() {
        return this.isleftBrowRaise;
    }

    public void leftBrowRaise(int duration) {
        //rotate the eyebrow by the configured degree (7 by default)

        float degree = 7.0f;

        // Pivot as fractions of the brow's own size. The default 1.0, 0.5 is the right edge at
        // half height.
        float x = 1.0f;
        float y = 0.5f;
        try {
            // Keys are read in order x, y, degree. A missing later key keeps the values already
            // parsed and the defaults for the rest.
            x = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            y = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Animation rotate = new RotateAnimation(0, degree,
                Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, y);
        rotate.setDuration(duration);
        // Fill-after holds the brow at the raised angle until leftBrowDown or clearAnimation.
        rotate.setFillAfter(true);
        if (avatarNumber == 1) {
            leftBrow.startAnimation(rotate);
        } else if (avatarNumber == 2) {
            leftBrow2.startAnimation(rotate);
        }

        // The flag is set even when avatarNumber is neither 1 nor 2, when no brow was animated.
        this.isleftBrowRaise = true;
    }


    public void leftBrowDown(int duration) {
        //rotate the eyebrow back from the configured degree (7 by default) to 0
        float degree = 7.0f;
        float x = 1.0f;
        float y = 0.5f;
        try {
            x = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            y = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This reads the same config as leftBrowRaise, so the brow returns from the angle it was
        // raised to. If the config changes in between, the brow jumps at the start.
        Animation rotate = new RotateAnimation(degree, 0,
                Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, y);
        rotate.setDuration(duration);
        rotate.setFillAfter(true);
        if (avatarNumber == 1) {
            leftBrow.startAnimation(rotate);
        } else if (avatarNumber == 2) {
            leftBrow2.startAnimation(rotate);
        }
        // The flag is cleared regardless of whether a brow was raised before.
        this.isleftBrowRaise = false;
    }
}
