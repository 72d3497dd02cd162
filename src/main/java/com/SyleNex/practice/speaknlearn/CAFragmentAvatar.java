package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that drives the speaking avatar's face layers. avatarNumber picks which set of views is
 * used: the fields ending in 2 for avatar 2, the unsuffixed fields otherwise.
 */
public class CAFragmentAvatar extends CAFragment {
    public static final String CUSTOM_AVATAR_SAVE_PATH = "/CustomAvatar/";
    public JSONArray avatarList;
    public JSONArray audioSegments;
    public Activity mActivity;
    public boolean isRandomMovementOn = false;
    public boolean isBlinkOn = false;
    public boolean isReturningToCenter = false;
    public boolean isrightBrowRaise = false;
    public boolean isleftBrowRaise = false;
    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();
    public JSONObject initialCustomAvatarDataObject = new JSONObject();
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public ArrayList<HashMap<String, Bitmap>> avatarBitmapCaches = new ArrayList<>();
    public ArrayList<ImageView> customImageViews = new ArrayList<>();
    public ArrayList<Integer> customElementIndices = new ArrayList<>();
    public ArrayList<JSONObject> animationFrames = new ArrayList<>();
    public int avatarNumber = 2;
    public View rootView;
    public RelativeLayout faceElements;
    public RelativeLayout hairLayers;
    public RelativeLayout outerCont;
    public FrameLayout faceElements2;
    public FrameLayout faceContainer2;
    public FrameLayout chinContainer2;
    public FrameLayout hairLayers2;
    public FrameLayout eyeContianer;
    public FrameLayout openLipContainer;
    public FrameLayout avatarContainer;
    public FrameLayout avatarContainer2;
    public float rotation_center = 0;
    public ImageView hairForeground;
    public ImageView faceBase;
    public ImageView faceCutOutTop;
    public ImageView faceShadow2;
    public ImageView openLips;
    public ImageView nose2;
    public ImageView extendedChin;
    public ImageView eyeSocket;
    public ImageView eyeSocket2;
    public ImageView eyeSocketWiden2;
    public ImageView rightBrow;
    public ImageView leftBrow;
    public ImageView hairTop;
    public ImageView leftEye;
    public ImageView rightEye;
    public ImageView leftFlock;
    public ImageView hairBG;
    public ImageView rightFlock;
    public ImageView aaLips;
    public ImageView smileLips;
    public FrameLayout smileLipsContainer;
    public ImageView leftEye2;
    public ImageView rightEye2;
    public ImageView hairBG2;
    public ImageView openLipCutOutShadow2;
    public ImageView extendedChin2;
    public ImageView faceBase2;
    public ImageView faceCutOutTop2;
    public ImageView topTeeth2;
    public ImageView bottomTeeth2;
    public ImageView upperteethShadow2;
    public ImageView aaLips2;
    public ImageView smileLips2;
    public ImageView chin2;
    public ImageView eyeWhite2;
    public ImageView chinShadow2;
    public ImageView openLips2;
    public ImageView closedEyes2;
    public ImageView tongue2;
    public ImageView leftBrow2;
    public ImageView rightBrow2;
    public ImageView neck2;
    public ImageView kurta2;
    public ImageView wrinkleDisturbed;
    public ImageView wrinkleDisturbed2;
    public ImageView tongue;
    public ImageView bottomTeeth;
    public ImageView topTeeth;
    public ImageView upperteethShadow;
    public ImageView closedEyes;
    public ImageView beard2;
    public ImageView openLipCutOut2;
    public FrameLayout clothesContainer;
    public Timer buttonPressTimer;
    public Timer blinkingTimer;
    public Timer intervalTimer;
    public Timer randomTimer1;
    public Timer randomTimer2;
    public Timer randomTimer3;
    public Timer randomTimer4;
    public Timer randomTimer5;
    public Timer randomTimer6;
    public JSONObject avatarConfig;
    public JSONObject avatarDataObject;
    public String avatarFolderName = "avatar_2";
    public float density_global;
    public float dpWidth_global;
    public float dpHeight_global;
    public float image_width;
    public int avatarStage = 0;
    public boolean isAvatarReady = false;
    public JSONObject avatarConfigObject = new JSONObject();
    public JSONObject defaultAvatarConfig = new JSONObject();
    public JSONObject browDataObject = new JSONObject();
    public JSONObject femaleAvatarData = new JSONObject();
    public TextView avatarSpeakingText;
    public int idleStateIndex = 0;
    public int defaultStateIndex = 1;
    public FrameLayout customElementsContainer;
    public FrameLayout layerContainerOne;
    public FrameLayout layerContainerTwo;
    public FrameLayout layerContainerThree;
    public FrameLayout layerContainerFour;
    public ActivityListener activityListener;

    /**
     * Fades the speaking text out over 200ms, only if it is visible. It is set to GONE when the
     * fade ends, so it stops taking layout space.
     */
    public void avatarSpeakingText() {

        //Fading the text
        if (avatarSpeakingText.getVisibility() == View.VISIBLE) {
            Animation animFadeOut = new AlphaAnimation(1, 0);
            animFadeOut.setDuration(200);
            animFadeOut.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    //clearing the text view animation
                    avatarSpeakingText.clearAnimation();
                    //setting visibility to gone
                    avatarSpeakingText.setVisibility(View.GONE);
                }
            });
            avatarSpeakingText.startAnimation(animFadeOut);
        }

    }

    public void clearLips2Animaton() {
        openLips2.clearAnimation();

    }

    public void clearLipsAnimaton() {
        openLips.clearAnimation();

    }

    public void clearMouthShapes() {
        // View changes must run on the UI thread. Posting here lets callers on other threads, such
        // as Timer tasks, call this method.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView openLips_element = openLips;
                ImageView extendedChin_element = extendedChin;
                ImageView aaLips_element = aaLips;
                View smileLips_element = smileLips;
                View eyeSocketElement = eyeSocket;

                if (avatarNumber == 2) {
                    openLips_element = openLips2;
                    extendedChin_element = extendedChin2;
                    aaLips_element = aaLips2;
                    // For avatar 2 the smile is reset on its container, because the scale and
                    // translation below apply to whichever view is chosen here.
                    smileLips_element = smileLipsContainer;
                    eyeSocketElement = eyeSocket2;
                }

                // extendedChin
                extendedChin_element.clearAnimation();
                extendedChin_element.setVisibility(View.GONE);
                // Clears any leftover offset so the next chin animation starts from the rest
                // position.
                extendedChin_element.setTranslationY(0);

                //aa
                aaLips_element.clearAnimation();
                aaLips_element.setVisibility(View.GONE);

                //smile
                smileLips_element.clearAnimation();
                smileLips_element.setScaleX(1);
                smileLips_element.setScaleY(1);
                smileLips_element.setTranslationX(0);
                smileLips_element.setVisibility(View.GONE);
                //eye scale
                eyeSocketElement.setScaleX(1);
                eyeSocketElement.setScaleY(1);
                eyeSocketElement.setTranslationX(0);

            }
        });

    }

    /**
     * Works as a toggle keyed on whether eyeSocketWiden2 is GONE. The first call swaps in the
     * widened eye socket and raises both brows; the next call swaps the normal socket back and
     * clears the brow rotations.
     */
    public void emphasis(final int duration) {

        if (eyeSocketWiden2.getVisibility() == View.GONE) {
            eyeSocket2.setVisibility(View.GONE);
            eyeSocketWiden2.setVisibility(View.VISIBLE);


            // These defaults apply only when a JSON key is missing. Each value is read separately,
            // so if "x" parses but "y" is missing, the parsed x is kept with the default y. A
            // present but non-numeric string throws NumberFormatException, which is not caught
            // here.
            float pivot_x = 0;
            float pivot_y = 0.5f;
            float degree = -2f;
            try {
                pivot_x = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
                pivot_y = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
                degree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Pivots are fractions of the brow's own size. With x 0 and y 0.5 on a 40px by 10px
            // brow, it turns about (0, 5), its left-middle point.
            Animation rotate = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, pivot_x, Animation.RELATIVE_TO_SELF, pivot_y);
            rotate.setDuration(duration);
            // fillAfter holds the brow at the end angle after the animation finishes, until
            // clearAnimation is called.
            rotate.setFillAfter(true);

            // the "leftBrow" rotation is applied to the right brow view
            if (avatarNumber == 1) {
                rightBrow.startAnimation(rotate);
            } else if (avatarNumber == 2) {
                rightBrow2.startAnimation(rotate);
            }

            // the "rightBrow" rotation is applied to the left brow view
            pivot_x = 1;
            pivot_y = 0.5f;
            degree = 2f;
            try {
                pivot_x = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
                pivot_y = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
                degree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            rotate = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, pivot_x, Animation.RELATIVE_TO_SELF, pivot_y);
            rotate.setDuration(duration);
            rotate.setFillAfter(true);

            if (avatarNumber == 1) {
                leftBrow.startAnimation(rotate);
            } else if (avatarNumber == 2) {
                leftBrow2.startAnimation(rotate);
            }

        } else {
            eyeSocket2.setVisibility(View.VISIBLE);
            eyeSocketWiden2.setVisibility(View.GONE);

            leftBrow2.clearAnimation();
            rightBrow2.clearAnimation();
        }

    }

    /**
     * Slides the face, hair and (for avatar 2) chin layers down. When the face slide ends, each
     * moved view is given equal layout margins and its animation is cleared, so the offset stays
     * after the animation is removed.
     */
    public void faceDown(final int duration) {
        View faceElementsView = faceElements;
        View faceCutOutTopView = faceCutOutTop;
        View hairLayersView = hairLayers;
        View leftEyeView = leftEye;
        View rightEyeView = rightEye;
        View hairBGView = hairBG;

        if (avatarNumber == 2) {
            faceElementsView = faceElements2;
            faceCutOutTopView = faceContainer2;
            hairLayersView = hairLayers2;
            leftEyeView = leftEye2;
            rightEyeView = rightEye2;
            hairBGView = hairBG2;
        }

        final View faceElements_ = faceElementsView;
        final View faceCutOutTop_ = faceCutOutTopView;
        final View hairLayers_ = hairLayersView;
        final View leftEye_ = leftEyeView;
        final View rightEye_ = rightEyeView;
        final View hairBG_ = hairBGView;

        // Config values are in dp and are scaled by density to pixels. At density 2, the defaults
        // give 10px for the face and 8px for the hair.
        float faceY = (5 * density_global);
        float hairY = (4 * density_global);

        try {
            faceY = Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("allLayer_translateY")) * density_global;
            hairY = Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("hairLayer_translateY")) * density_global;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final float finalFaceY = faceY;
        final float finalHairY = hairY;

        faceElements_.clearAnimation();
        // The end deltas are computed from the view's current position, so the slide should finish
        // where the margins set in onAnimationEnd place it.
        Animation slide = new TranslateAnim(0, 0 - faceElements_.getX(), 0, (finalFaceY) - faceElements_.getY());
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.setFillAfter(true);
        slide.setDuration(duration);
        final float finalFaceY1 = finalFaceY;
        final float finalHairY1 = finalHairY;
        slide.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                faceElements_.clearAnimation();
                // Each moved view's layout params must be FrameLayout.LayoutParams, or this cast
                // throws ClassCastException.
                FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) faceElements_.getLayoutParams());
                // The cast truncates, so 10.5px becomes a 10px margin.
                lp.topMargin = (int) finalFaceY1;
                lp.leftMargin = 0;
                faceElements_.setLayoutParams(lp);

                faceCutOutTop_.clearAnimation();
                lp = ((FrameLayout.LayoutParams) faceCutOutTop_.getLayoutParams());
                lp.topMargin = (int) finalFaceY1;
                lp.leftMargin = 0;
                faceCutOutTop_.setLayoutParams(lp);

                // chinContainer2 exists only in the avatar 2 layout.
                if (avatarNumber == 2) {
                    chinContainer2.clearAnimation();
                    lp = ((FrameLayout.LayoutParams) chinContainer2.getLayoutParams());
                    lp.topMargin = (int) finalFaceY1;
                    lp.leftMargin = 0;
                    chinContainer2.setLayoutParams(lp);
                }

                hairLayers_.clearAnimation();
                lp = ((FrameLayout.LayoutParams) hairLayers_.getLayoutParams());
                lp.topMargin = (int) finalHairY1;
                lp.leftMargin = 0;
                hairLayers_.setLayoutParams(lp);

                if (avatarNumber == 1) {
                    hairBG_.clearAnimation();
                    lp = ((FrameLayout.LayoutParams) hairBG_.getLayoutParams());
                    lp.topMargin = (int) (5 * density_global);
                    lp.leftMargin = 0;
                    hairBG_.setLayoutParams(lp);
                }

                // The eyes get no margin change here; only their animations are cleared.
                leftEye_.clearAnimation();
                rightEye_.clearAnimation();

            }
        });
        faceElements_.startAnimation(slide);

        slide = new TranslateAnim(0, 0 - faceCutOutTop_.getX(), 0, (finalFaceY) - faceCutOutTop_.getY());
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.setFillAfter(true);
        slide.setDuration(duration);
        faceCutOutTop_.startAnimation(slide);

        if (avatarNumber == 2) {
            slide = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, (finalFaceY) - chinContainer2.getY());
            slide.setInterpolator(new AccelerateDecelerateInterpolator());
            slide.setFillAfter(true);
            slide.setDuration(duration);
            chinContainer2.startAnimation(slide);
        }

        slide = new TranslateAnim(0, 0 - hairLayers_.getX(), 0, (finalFaceY) - hairLayers_.getY());
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.setFillAfter(true);
        slide.setDuration(duration);
        hairLayers_.startAnimation(slide);

        if (avatarNumber == 1) {
            slide = new TranslateAnim(0, 0 - hairBG_.getX(), 0, (5 * density_global) - hairBG_.getY());
            slide.setFillAfter(true);
            slide.setDuration(duration);
            hairBG_.startAnimation(slide);
        }
        rotateFlocks();

    }

    /**
     * Callback to the host for turning the play button on or off.
     */
    public interface ActivityListener {

        void playButtonEnable(boolean enable);

    }


}
