package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class CAFragmentAvatar extends CAFragment {

    public ActivityListener activityListener;
    public Activity mActivity;
    public RelativeLayout faceElements;

    public RelativeLayout hairLayers;
    public ImageView rightEye;
    public ImageView leftEye;
    public ImageView faceCutOutTop, hairBG;

    public ImageView openLips;
    public ImageView smileLips;

    public FrameLayout faceElements2;

    public FrameLayout faceContainer2;
    public FrameLayout chinContainer2;
    public FrameLayout openLipContainer;
    public FrameLayout smileLipsContainer;

    public FrameLayout hairLayers2;
    public ImageView rightEye2;
    public ImageView leftEye2;
    public ImageView hairBG2;

    public ImageView openLips2;
    public ImageView smileLips2;


    public Timer intervalTimer;
    public float density_global;

    public float image_width;
    public int avatarNumber = 2;

    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();



    public ImageView topTeeth;
    public ImageView topTeeth2;

    public ImageView bottomTeeth;
    public ImageView bottomTeeth2;


    public interface ActivityListener {
        public void playButtonEnable(boolean isEnabled);
    }


    /**
     * Moves the face layers, hair and eyes up by the "lookUp" offsets over `duration` ms, then
     * fixes the final position with layout margins. avatarNumber 2 uses the "2" views, and any
     * other value uses the avatar 1 views.
     */
    public void lookUp(final int duration) {
        CASystemLog.logPrintln("typearr look up function called");
        View targetView0 = faceElements;
        View targetView1 = faceCutOutTop;
        View targetView2 = hairLayers;
        View targetView3 = leftEye;
        View targetView4 = rightEye;
        View targetView5 = hairBG;
        if(avatarNumber == 2){
            targetView0 = faceElements2;
            targetView1 = faceContainer2;
            targetView2 = hairLayers2;
            targetView3 = leftEye2;
            targetView4 = rightEye2;
            targetView5 = hairBG2;
        }
        final View fTarget0 = targetView0;
        final View fTarget1 = targetView1;
        final View fTarget2 = targetView2;
        final View fTarget3 = targetView3;
        final View fTarget4 = targetView4;
        final View fTarget5 = targetView5;
        final float faceElementsDeviation = -5f * density_global;
        final float hairLayerDeviation = -4f * density_global;
        float allLayerDeviation = faceElementsDeviation;
        float hairDeviation = hairLayerDeviation;
        try {
            // Both values are read in one try. If the "lookUp" object or the first key is missing,
            // both keep their -5dp and -4dp defaults. If only the second key fails, the first
            // value has already been replaced.
            allLayerDeviation = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("allLayer_translateY")) * density_global;
            hairDeviation = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("hairLayer_translateY")) * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float fAllLayerDeviation = allLayerDeviation;
        final float fHairLayerDeviation = hairDeviation;

        //faceElements
        fTarget0.clearAnimation();
        // The end offset is -getX() horizontally and (deviation - getY()) vertically, so the view
        // lands at x 0 and y at the deviation. onAnimationEnd sets the same position as margins.
        Animation elementsMove = new TranslateAnim(0,0-fTarget0.getX(), 0, fAllLayerDeviation-fTarget0.getY());
        elementsMove.setInterpolator(new AccelerateDecelerateInterpolator());
        elementsMove.setFillAfter(true);

        elementsMove.setDuration(duration);
        // once the face has moved, fix every layer at its new position via layout margins
        elementsMove.setAnimationListener(new CAAnimationListener() {
            // Each view's animation is cleared before its margins are set. Otherwise the
            // filled-after translation would be applied on top of the new margins.
            @Override
            public void onAnimationEnd(Animation animation) {
                float shift = fAllLayerDeviation;

                fTarget0.clearAnimation();
                FrameLayout.LayoutParams lpp0 =(FrameLayout.LayoutParams) fTarget0.getLayoutParams();
                // The cast truncates toward zero, so a shift of -7.5 px becomes a margin of -7.
                lpp0.topMargin = (int) shift;
                lpp0.leftMargin = 0;
                fTarget0.setLayoutParams(lpp0);



                //target1
                fTarget1.clearAnimation();
                FrameLayout.LayoutParams lp1=(FrameLayout.LayoutParams) fTarget1.getLayoutParams();
                lp1.topMargin = (int) shift;
                lp1.leftMargin = 0;
                fTarget1.setLayoutParams(lp1);
                if(avatarNumber == 2){
                    chinContainer2.clearAnimation();
                    final FrameLayout.LayoutParams lpC =(FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    lpC.topMargin = (int) shift;
                    lpC.leftMargin = 0;
                    chinContainer2.setLayoutParams(lpC);
                }

                //hair layers
                fTarget2.clearAnimation();
                FrameLayout.LayoutParams lp2=(FrameLayout.LayoutParams) fTarget2.getLayoutParams();
                lp2.topMargin = (int) fHairLayerDeviation;
                lp2.leftMargin = 0;
                fTarget2.setLayoutParams(lp2);


                if(avatarNumber == 1){
                    fTarget5.clearAnimation();
                    FrameLayout.LayoutParams lp5=(FrameLayout.LayoutParams) fTarget5.getLayoutParams();
                    // For avatar 1 the hair background ends at a fixed -2dp, whatever the JSON
                    // holds.
                    lp5.topMargin = (int) (-2f*density_global);
                    lp5.leftMargin = 0;
                    fTarget5.setLayoutParams(lp5);
                }

                //left eye
                float density_ratio = image_width*density_global/400f;

                fTarget3.clearAnimation();
                FrameLayout.LayoutParams lp3=(FrameLayout.LayoutParams)fTarget3.getLayoutParams();
                if(avatarNumber == 1) {
                    lp3.topMargin = (int) (153f*density_ratio);
                    lp3.leftMargin = (int) (162f*density_ratio);
                }
                else if(avatarNumber == 2){

                    float deviation = 0;
                    try {
                        deviation = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"))*density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On failure this falls back to -2 px, not multiplied by density_global.
                        // The right eye's fallback below is multiplied.
                        deviation = -2f;
                    }


                    float top_val = 37f;
                    float left_val = 39f;
                    try {
                        // If "left" fails, "top" is never read and keeps its default.
                        left_val = (float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        top_val = (float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // left and top are percentages of an 800-unit image, then halved. For example,
                    // top 37, deviation 0 and ratio 1 give 37*8 = 296, times 0.5 = 148 px. Left 39
                    // gives 156 px.
                    lp3.topMargin = (int)((top_val*800f/100f + deviation)*0.5f*density_ratio);
                    lp3.leftMargin = (int)(left_val*800f/100f*0.5f*density_ratio);
                }
                fTarget3.setLayoutParams(lp3);

                //right eye
                fTarget4.clearAnimation();
                FrameLayout.LayoutParams lp4=(FrameLayout.LayoutParams)fTarget4.getLayoutParams();
                if(avatarNumber == 1) {
                    lp4.topMargin = (int) (152f*density_ratio);
                    lp4.leftMargin = (int) (208.5f*density_ratio);
                }
                else if(avatarNumber == 2){

                    float deviation = -2f*density_global;
                    try {
                        float temp_val = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("rightEyeLayer_translateY"));
                        deviation = temp_val * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    float top_val = 36f;
                    float left_val = 52f;
                    try {
                        left_val = (float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        top_val = (float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    lp4.topMargin = (int)((top_val*800f/100f + deviation)*0.5f*density_ratio);
                    lp4.leftMargin = (int)(left_val*800f/100f*0.5f*density_ratio);
                }
                fTarget4.setLayoutParams(lp4);
            }
        });
        fTarget0.startAnimation(elementsMove);

        //faceContainer
        Animation faceCutOutMove = new TranslateAnim(0,0-fTarget1.getX(), 0, fAllLayerDeviation-fTarget1.getY());
        faceCutOutMove.setInterpolator(new AccelerateDecelerateInterpolator());
        faceCutOutMove.setFillAfter(true);

        faceCutOutMove.setDuration(duration);
        fTarget1.startAnimation(faceCutOutMove);

        if(avatarNumber == 2){
            //ChinContainer
            Animation chinMove = new TranslateAnim(0,0-chinContainer2.getX(), 0, fAllLayerDeviation-chinContainer2.getY());
            chinMove.setInterpolator(new AccelerateDecelerateInterpolator());
            chinMove.setFillAfter(true);
            chinMove.setDuration(duration);
            chinContainer2.startAnimation(chinMove);
        }

        //hairLayers
        Animation hairLayerMove= new TranslateAnim(0,0-fTarget2.getX(), 0, fAllLayerDeviation-fTarget2.getY());
        hairLayerMove.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerMove.setFillAfter(true);

        hairLayerMove.setDuration(duration);
        fTarget2.startAnimation(hairLayerMove);

        if(avatarNumber == 1){
            //hairBG
            Animation hairBgMove= new TranslateAnim(0,0-fTarget5.getX(), 0, faceElementsDeviation-fTarget5.getY());
            hairBgMove.setFillAfter(true);
            hairBgMove.setDuration(duration);
            fTarget5.startAnimation(hairBgMove);
        }

        //eyes
        float deviation_1 = -2f*density_global;
        float deviation_2 = -2f*density_global;
        try {
            float temp_val = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"));
            deviation_1 = temp_val * density_global;
            temp_val = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("rightEyeLayer_translateY"));
            deviation_2 = temp_val * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Animation leftEyeMove= new TranslateAnim(0,0, 0,deviation_1);
        leftEyeMove.setInterpolator(new AccelerateDecelerateInterpolator());
        leftEyeMove.setFillAfter(true);
        leftEyeMove.setDuration(duration);
        fTarget3.startAnimation(leftEyeMove);

        //target4
        Animation rightEyeMove= new TranslateAnim(0,0, 0,deviation_2);
        rightEyeMove.setInterpolator(new AccelerateDecelerateInterpolator());
        rightEyeMove.setFillAfter(true);
        rightEyeMove.setDuration(duration);
        fTarget4.startAnimation(rightEyeMove);

        rotateFlocks();
    }

    public void lowerdownLowerTeeth() {
        // The work is posted to the UI thread because these methods are also reached from the
        // Timer thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarNumber == 1) {
                    bottomTeeth.setVisibility(View.GONE);
                } else if (avatarNumber == 2) {
                    bottomTeeth2.setVisibility(View.GONE);
                }
            }
        });
    }

    public void neutralSmile() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For avatar 2, isAvatarReady decides whether the container or the bare open-lips
                // image is the one hidden.
                final View tempOpenLips = (avatarNumber == 2) ? ((isAvatarReady(CAFragmentAvatar.this)) ? openLipContainer : openLips2) : openLips;
                View tempSmileLipsContainer = (avatarNumber == 2) ? smileLipsContainer : smileLips;
                // Other mouth shapes are cleared first so only the smile stays visible.
                clearMouthShapes();
                tempSmileLipsContainer.setVisibility(View.VISIBLE);
                float scale_x = 0.90f;
                float scale_y = 1.05f;
                try {
                    scale_x = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("x"));
                    scale_y = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // setPivotX/Y take pixels. The default 0.5 therefore sits half a pixel in from the
                // top-left corner.
                tempSmileLipsContainer.setPivotX(pivotX);
                tempSmileLipsContainer.setPivotY(pivotY);
                tempSmileLipsContainer.setScaleX(scale_x);
                tempSmileLipsContainer.setScaleY(scale_y);

                if (avatarNumber == 1) {
                    tempSmileLipsContainer.setTranslationX(0.05f * density_global);
                } else if (avatarNumber == 2) {
                    // Offsets the scaling by (1 - scale) * size * pivot. For example, width 100,
                    // scale_x 0.9 and pivotX 0.5 give 0.1*100*0.5 = 5 px.
                    tempSmileLipsContainer.setTranslationX((1 - scale_x) * tempSmileLipsContainer.getWidth() * pivotX);
                    tempSmileLipsContainer.setTranslationY((1 - scale_y) * tempSmileLipsContainer.getHeight() * pivotY);
                }

                // This drops any transform held by an earlier fill-after animation on the lips
                // before they are hidden.
                tempOpenLips.clearAnimation();
                tempOpenLips.setVisibility(View.GONE);
                hideAssestsOnOpenLips();
            }
        });
    }

    public void normalLowerTeeth() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (avatarNumber == 1) {
                    bottomTeeth.setVisibility(View.VISIBLE);
                } else if (avatarNumber == 2) {
                    bottomTeeth2.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void normalUpperTeeth() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (avatarNumber == 1) {
                    topTeeth.setVisibility(View.VISIBLE);
                } else if (avatarNumber == 2) {
                    topTeeth2.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement ActivityListener, the field stays null, so
            // callers must check it before use.
            activityListener = (ActivityListener) activity;
        } catch (ClassCastException e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public int idleStateIndex = 0;

    public void onAudioPlaying(final int audioDuration) {
        CASystemLog.logPrintln("rotation value" + density_global);
        neutralSmile();
        // Reset on every playback so the idle sequence starts from its first state.
        idleStateIndex = 0;
        // Cancelling the old timer stops its scheduled tasks, so only one task drives the mouth at
        // a time.
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }

        // drives the mouth animation every 20 ms while the audio plays
        intervalTimer = new Timer();
        // Runs with no initial delay and then every 20 ms, which is 50 ticks per second, on the
        // Timer's own thread rather than the UI thread.
        intervalTimer.schedule(new MouthAnimationTask(this, audioDuration), 0, 20);

    }


}
