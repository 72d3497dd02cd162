package com.SyleNex.practice.speaknlearn;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CAFragmentAvatar extends CAFragment {

    public ImageView faceCutOutTop;
    public ImageView rightEye;
    public ImageView leftEye;
    public ImageView hairBG;

    public FrameLayout faceElements2;
    public FrameLayout faceContainer2;
    public FrameLayout chinContainer2;
    public FrameLayout hairLayers2;
    public ImageView hairBG2;
    public ImageView leftEye2;
    public ImageView rightEye2;

    public float density_global;
    public float image_width;
    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();
    public RelativeLayout faceElements;
    public RelativeLayout hairLayers;
    /**
     * Only 1 and 2 have eye positions. For any other value the eye margins are left unchanged, and
     * the chin and hair background steps are skipped.
     */
    public int avatarNumber = 2;


    /**
     * Returns every layer to zero offset over duration ms, then pins the result as layout margins
     * so it survives clearing the animations.
     */
    public void lookCenter(final int duration) {
        final View face = avatarNumber == 2 ? faceElements2 : faceElements;
        final View faceCutOutView = (View) (avatarNumber == 2 ? faceContainer2 : faceCutOutTop);
        final View hair = (View) (avatarNumber == 2 ? hairLayers2 : hairLayers);
        final View lefteye = (View) (avatarNumber == 2 ? leftEye2 : leftEye);
        final View righteye = (View) (avatarNumber == 2 ? rightEye2 : rightEye);
        final View hairbg = (View) (avatarNumber == 2 ? hairBG2 : hairBG);

        // Stops any earlier animation on the face before this one starts, so a previous fill-after
        // does not stack with the new translation.
        face.clearAnimation();
        // The target delta is minus the view's current x and y, which matches the zero margins set
        // when it ends. Fill-after holds that offset until the margins replace it.
        Animation a = new TranslateAnim(0, 0 - face.getX(), 0, 0 - face.getY());
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setFillAfter(true);
        a.setDuration(duration);
        // Only the face animation has a listener. Its end callback clears and re-margins every
        // other layer too, so all layers must keep the same duration, or the slower ones would
        // jump to their final margins early.
        a.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                face.clearAnimation();
                // These casts require every moved view to sit directly in a FrameLayout. Any other
                // parent throws ClassCastException here.
                FrameLayout.LayoutParams faceLp = (FrameLayout.LayoutParams) face.getLayoutParams();
                faceLp.leftMargin = 0;
                faceLp.rightMargin = 0;
                faceLp.topMargin = 0;
                face.setLayoutParams(faceLp);

                faceCutOutView.clearAnimation();
                FrameLayout.LayoutParams faceCutOutLp = (FrameLayout.LayoutParams) faceCutOutView.getLayoutParams();
                faceCutOutLp.leftMargin = 0;
                faceCutOutLp.rightMargin = 0;
                faceCutOutLp.topMargin = 0;
                faceCutOutView.setLayoutParams(faceCutOutLp);

                // The chin layer exists only in the avatar 2 view set.
                if(avatarNumber ==2){
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                    lp.topMargin = 0;
                    chinContainer2.setLayoutParams(lp);
                }

                // The separate hair background is moved only for avatar 1.
                if(avatarNumber==1){
                    hairbg.clearAnimation();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) hairbg.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                    lp.topMargin = 0;
                    hairbg.setLayoutParams(lp);
                }
                hair.clearAnimation();
                FrameLayout.LayoutParams hairLp = (FrameLayout.LayoutParams) hair.getLayoutParams();
                hairLp.leftMargin = 0;
                hairLp.rightMargin = 0;
                hairLp.topMargin = 0;
                hair.setLayoutParams(hairLp);


                // Scale from a 400-unit design width to pixels. For example, image_width 200 and
                // density 2 give 200 * 2 / 400 = 1.0.
                float multiplayer_base = (image_width * density_global) / 400;

                lefteye.clearAnimation();
                FrameLayout.LayoutParams leftEyeLp = (FrameLayout.LayoutParams) lefteye.getLayoutParams();


                if(avatarNumber == 1) {
                    // Avatar 1 eye positions are fixed in 400-unit design coordinates.
                    leftEyeLp.topMargin = (int) (154.0F * multiplayer_base);
                    leftEyeLp.leftMargin = (int) (162.0F * multiplayer_base);
                }else if(avatarNumber ==2){
                    float left =39;
                    float top = 37;
                    // If the key or field is missing, the defaults above stay in place. If "left"
                    // parses and "top" fails, the parsed left is kept with the default top.
                    try {
                        left = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
                        top = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Avatar 2 eye positions are percentages of the image. The factor 800/100 *
                    // 0.5 maps them onto the same 400-unit space as avatar 1: left 39 gives 39 * 8
                    // * 0.5 = 156 units, then times the multiplier. The int cast truncates.
                    leftEyeLp.topMargin = (int) ((top*800/100)*0.5f*multiplayer_base);
                    leftEyeLp.leftMargin = (int) ((left*800/100)*0.5f*multiplayer_base);

                }

                lefteye.setLayoutParams(leftEyeLp);


                // rightEye

                righteye.clearAnimation();
                FrameLayout.LayoutParams rightEyeLp = (FrameLayout.LayoutParams) righteye.getLayoutParams();

                if(avatarNumber == 1){
                    rightEyeLp.topMargin = (int) (153.0F * multiplayer_base);
                    rightEyeLp.leftMargin = (int) (208.5F * multiplayer_base);
                }else if(avatarNumber ==2){
                    float left =52;
                    float top = 36;
                    try {
                        left = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
                        top = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rightEyeLp.topMargin = (int) ((top*800/100)*0.5f*multiplayer_base);
                    rightEyeLp.leftMargin = (int) ((left*800/100)*0.5f*multiplayer_base);
                }


                righteye.setLayoutParams(rightEyeLp);


            }

        });

        face.startAnimation(a);

        Animation faceCutOutAnimation = new TranslateAnim(0, 0 - faceCutOutView.getX(), 0, 0 - faceCutOutView.getY());
        faceCutOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        faceCutOutAnimation.setFillAfter(true);
        faceCutOutAnimation.setDuration(duration);
        faceCutOutView.startAnimation(faceCutOutAnimation);

        // The chin follows the face to zero offset so the two layers stay aligned.
        if (avatarNumber == 2) {
            Animation ani3 = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, 0 - chinContainer2.getY());
            ani3.setInterpolator(new AccelerateDecelerateInterpolator());
            ani3.setFillAfter(true);
            ani3.setDuration(duration);
            chinContainer2.startAnimation(ani3);
        }

        Animation b = new TranslateAnim(0, 0 - hair.getX(), 0, 0 - hair.getY());
        b.setInterpolator(new AccelerateDecelerateInterpolator());
        b.setFillAfter(true);
        b.setDuration(duration);
        hair.startAnimation(b);


        if(avatarNumber==1){
            Animation c = new TranslateAnim(0, 0 - hairbg.getX(), 0, 0 - hairbg.getY());
            c.setFillAfter(true);
            c.setDuration(duration);
            hairbg.startAnimation(c);
        }




        // A zero-length translation on each eye replaces any earlier eye offset. The final eye
        // margins are set by the face listener.
        Animation d = new TranslateAnim(0, 0, 0, 0);
        d.setInterpolator(new AccelerateDecelerateInterpolator());
        d.setFillAfter(true);
        d.setDuration(duration);
        lefteye.startAnimation(d);

        Animation e = new TranslateAnim(0, 0, 0, 0);
        e.setInterpolator(new AccelerateDecelerateInterpolator());
        e.setFillAfter(true);
        e.setDuration(duration);
        righteye.startAnimation(e);
        rotateFlocks();

    }



    /**
     * Shifts the layers down by configured offsets over duration ms, then pins the result as top
     * margins.
     */
    public void lookDown(final int duration) {

        final View face = avatarNumber == 2 ? faceElements2 : faceElements;
        final View faceCutOutView = (View) (avatarNumber == 2 ? faceContainer2 : faceCutOutTop);
        final View hair = avatarNumber == 2 ? hairLayers2 : hairLayers;
        final View lefteye = (View) (avatarNumber == 2 ? leftEye2 : leftEye);
        final View righteye = (View) (avatarNumber == 2 ? rightEye2 : rightEye);
        final View hairbg = (View) (avatarNumber == 2 ? hairBG2 : hairBG);

        // Defaults of 5 dp and 4 dp are used when animationDataObject has no "lookDown" values.
        float layer2_top = 5 * density_global;
        float layer3_top =  4 * density_global;
        try {
            // Both values are in dp and converted to pixels here. If the first parses and the
            // second throws, layer2_top comes from the data and layer3_top keeps its default. A
            // non-numeric string throws NumberFormatException, which is not caught.
            layer2_top = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("allLayer_translateY"))* density_global;
            layer3_top = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("hairLayer_translateY"))* density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final float layer2margin = layer2_top;
        final float layer3margin = layer3_top;



        face.clearAnimation();
        Animation a = new TranslateAnim(0, 0 - face.getX(), 0, layer2_top - face.getY());
        a.setFillAfter(true);
        a.setDuration(duration);
        a.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                face.clearAnimation();
                FrameLayout.LayoutParams faceLp = (FrameLayout.LayoutParams) face.getLayoutParams();
                // The float offset is truncated to whole pixels.
                faceLp.topMargin = (int) layer2margin;
                faceLp.leftMargin = 0;
                face.setLayoutParams(faceLp);

                faceCutOutView.clearAnimation();
                FrameLayout.LayoutParams faceCutOutLp = (FrameLayout.LayoutParams) faceCutOutView.getLayoutParams();
                faceCutOutLp.topMargin = (int) layer2margin;
                faceCutOutLp.leftMargin = 0;
                faceCutOutView.setLayoutParams(faceCutOutLp);


                if(avatarNumber ==2) {
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    lp.topMargin = (int) layer2margin;
                    lp.leftMargin = 0;
                    chinContainer2.setLayoutParams(lp);
                }

                hair.clearAnimation();
                FrameLayout.LayoutParams hairLp = (FrameLayout.LayoutParams) hair.getLayoutParams();
                hairLp.topMargin = (int) layer3margin;
                hairLp.leftMargin = 0;
                hair.setLayoutParams(hairLp);

                if (avatarNumber == 1) {
                    hairbg.clearAnimation();
                    FrameLayout.LayoutParams hbg = (FrameLayout.LayoutParams) hairbg.getLayoutParams();
                    // The avatar 1 hair background always uses a fixed 5 dp offset, with no value
                    // read from the data.
                    hbg.topMargin = (int) ((5 * density_global));
                    hbg.leftMargin = 0;
                    hairbg.setLayoutParams(hbg);
                }

                float multiplayer_base = (image_width * density_global) / 400;

                lefteye.clearAnimation();
                FrameLayout.LayoutParams leftEyeLp = (FrameLayout.LayoutParams) lefteye.getLayoutParams();


                if (avatarNumber == 1) {
                    leftEyeLp.topMargin = (int) (155.0F * multiplayer_base);
                    leftEyeLp.leftMargin = (int) (162.0F * multiplayer_base);
                }else if(avatarNumber ==2){
                    float left =39;
                    float top = 37;
                    try {
                        left = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
                        top = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float topup = 2 * density_global;
                    try {
                        // The offset is already multiplied by density. It is then added to the
                        // design-unit top before the 0.5 * multiplier scaling.
                        topup = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY"))* density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    leftEyeLp.leftMargin = (int)((left*800/100)*0.5f*multiplayer_base);
                    leftEyeLp.topMargin = (int) (((top*800/100)+topup)*0.5f*multiplayer_base);
                }
                lefteye.setLayoutParams(leftEyeLp);


                // rightEye

                righteye.clearAnimation();
                FrameLayout.LayoutParams rightEyeLp = (FrameLayout.LayoutParams) righteye.getLayoutParams();
                if (avatarNumber == 1) {
                    rightEyeLp.topMargin = (int) (154.0F * multiplayer_base);
                    rightEyeLp.leftMargin = (int) (208.5F * multiplayer_base);
                }else if(avatarNumber ==2){
                    float left =52;
                    float top = 36;
                    try {
                        left = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
                        top = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float topup = 2 * density_global;
                    try {
                        topup = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY"))* density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    rightEyeLp.leftMargin =(int)((left*800/100)*0.5f*multiplayer_base);
                    rightEyeLp.topMargin = (int) (((top*800/100)+topup)*0.5f*multiplayer_base);
                }
                righteye.setLayoutParams(rightEyeLp);

            }

        });

        face.startAnimation(a);

        Animation animation5 = new TranslateAnim(0, 0 - faceCutOutView.getX(), 0, layer2_top - faceCutOutView.getY());
        animation5.setFillAfter(true);
        animation5.setDuration(duration);
        faceCutOutView.startAnimation(animation5);

        if (avatarNumber == 2) {
            Animation ani = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, layer2_top - chinContainer2.getY());
            ani.setFillAfter(true);
            ani.setDuration(duration);
            chinContainer2.startAnimation(ani);
        }

        Animation b = new TranslateAnim(0, 0 - hair.getX(), 0, layer2_top - hair.getY());
        b.setFillAfter(true);
        b.setDuration(duration);
        hair.startAnimation(b);


        if (avatarNumber == 1) {
            Animation c = new TranslateAnim(0, 0 - hairbg.getX(), 0, 5 * density_global - hairbg.getY());
            c.setFillAfter(true);
            c.setDuration(duration);
            hairbg.startAnimation(c);
        }



        // These defaults and keys are the same as those read inside the listener, so the animated
        // offset and the final margin come from the same data.
        float layer4_top =  2 * density_global;
        float layer5_top =  2 * density_global;
        try {
            layer4_top = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY"))* density_global;
            layer5_top = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY"))* density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The eyes move only by the configured vertical offset and keep their x. When the face
        // animation ends, the listener sets their final margins.
        Animation d = new TranslateAnim(0, 0, 0, layer4_top);
        d.setFillAfter(true);
        d.setDuration(duration);
        lefteye.startAnimation(d);

        Animation e = new TranslateAnim(0, 0, 0, layer5_top);
        e.setFillAfter(true);
        e.setDuration(duration);
        righteye.startAnimation(e);
        rotateFlocks();

    }


}
