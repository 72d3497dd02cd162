package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.b2b.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that drives the speaking avatar's face layers. avatarNumber picks which set of views is
 * used: the fields ending in 2 for avatar 2, the unsuffixed fields otherwise.
 *
 * Facial character avatar and the animations on it
 *
 * Fragment that draws an avatar from separately loaded and tinted face, hair, lip and clothes
 * layers.
 *
 * Fragment that animates a layered avatar face. Fields ending in 2 belong to the second avatar
 * layout and are used only when avatarNumber is 2. Every other value uses the first set of views.
 *
 * Fragment that builds a layered avatar face, either a friend's (stage 0) or the user's own (stage
 * 1). Data comes from the "conversation" argument, from avatar.json in a per-avatar folder, and
 * from built-in JSON. Later sources override earlier ones.
 *
 * Base fragment for avatars. Mouth shapes are shown by scaling and moving the
 * lip, teeth and chin views, with values read from animationDataObject.
 *
 * Fragment that animates a layered avatar face. avatarNumber chooses which view set is used: 1
 * uses the unsuffixed views, 2 uses the "2"-suffixed views and the containers.
 */
public class CAFragmentAvatar extends CAFragment {

    /**
     * Folder under the app files directory that holds custom-avatar images; the loaders below
     * build the same "/CustomAvatar/" path from literals and add images/ or, under IS_TESTING,
     * images_test/.
     */
    public static final String CUSTOM_AVATAR_SAVE_PATH = "/CustomAvatar/";
    /**
     * Phone timings, one array per line. setAvatarLayout2 reads each entry as an array whose
     * element 1 is the phone code, rewrites a few codes, and stores the matching avatarConfig
     * object as element 2.
     */
    public JSONArray avatarList;
    /**
     * Expression segments, one array per line, each segment with start, end, type and an optional
     * replace list. setAvatarLayout2 loads the replace images line by line, and playCustomAudio
     * removes every segment's isCompleted flag before a line is played again.
     */
    public JSONArray audioSegments;
    public Activity mActivity;
    /**
     * Set by startRandomMovement and cleared by stopRandomMovement; isBlinkOn and
     * isReturningToCenter are reset to false each time random movement starts.
     */
    public boolean isRandomMovementOn = false;
    public boolean isBlinkOn = false;
    public boolean isReturningToCenter = false;
    /**
     * True after rightBrowRaise and false after rightBrowDown; the left flag follows leftBrowRaise
     * and leftBrowDown the same way. Both are read back through the getters of the same names.
     */
    public boolean isrightBrowRaise = false;
    public boolean isleftBrowRaise = false;
    /**
     * Per-layer entries keyed by layer name, each with an image file name and a top, left, width
     * and height box given in percent of the layer square. onCreateView replaces it with
     * avatar.json or the conversation data whenever those supply an "images" object.
     */
    public JSONObject imageDataObject = new JSONObject();
    /**
     * Per-expression numbers keyed by method name, stored as strings and read with
     * Float.parseFloat. Each method carries its own literal defaults for a missing entry; only
     * JSONException is caught, so a value that is not a number ends the call with
     * NumberFormatException.
     */
    public JSONObject animationDataObject = new JSONObject();
    /**
     * Attribute set (face, hair, eye, eye_brows, lips, nose, clothes, and optional beard and
     * accessories) that a custom avatar is built from; loadAvatarLayout picks it from the gender
     * defaults, saved preferences or the conversation data, in that order of precedence.
     */
    public JSONObject initialCustomAvatarDataObject = new JSONObject();
    /**
     * Layer bitmaps keyed by the names setAvatarLayout2 and applyImageElements use. Written from
     * the loader thread and read on the UI thread; onDestroyView recycles every bitmap and sets
     * the field to null, which the loader and layout code check.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * One map per line of audioSegments, at the same index as the line, holding that line's
     * replacement bitmaps keyed by the layer (image1) they replace.
     */
    public ArrayList<HashMap<String, Bitmap>> avatarBitmapCaches = new ArrayList<>();
    /**
     * Extra element views in creation order; an element's stored "index" is its position in this
     * list, and customElementIndices grows by one entry per view.
     */
    public ArrayList<ImageView> customImageViews = new ArrayList<>();
    public ArrayList<Integer> customElementIndices = new ArrayList<>();
    /**
     * Every replace element of every line, collected in the order setAvatarLayout2 reads them.
     */
    public ArrayList<JSONObject> animationFrames = new ArrayList<>();
    // which avatar is shown (1 or 2)
    /**
     * Only 1 and 2 have eye positions. For any other value the eye margins are left unchanged, and
     * the chin and hair background steps are skipped.
     *
     * 1 and 2 are the only values the look methods handle. Any other value moves the first view
     * set and leaves the eye margins as they are.
     *
     * Shape methods treat 2 as the second avatar and any other value as the first. showFrown and
     * showupperteethShadow act only on 1 or 2.
     *
     * Only 1 and 2 are handled. Any other value makes blinking and the tongue methods do nothing.
     */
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
    /**
     * Angle in degrees that rotateLeft or rotateRight last turned the head to; rotateCenter
     * animates from it back to 0 and then resets it.
     */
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
    /**
     * Blinking runs on blinkingTimer and the mouth on intervalTimer; each start method cancels the
     * old timer before it makes a new one, so two cycles never run together.
     */
    public Timer blinkingTimer;
    public Timer intervalTimer;
    /**
     * randomTimer1 is created by startRandomMovement; all six are cancelled there and in
     * stopRandomMovement, where a timer that is still null throws and stops the cancels after it,
     * and the exception is ignored.
     */
    public Timer randomTimer1;
    public Timer randomTimer2;
    public Timer randomTimer3;
    public Timer randomTimer4;
    public Timer randomTimer5;
    public Timer randomTimer6;
    /**
     * Maps each phone code to a mouthShape and to upper teeth, lower teeth and tongue settings;
     * filled in onCreateView and attached to the avatarList entries by setAvatarLayout2.
     */
    public JSONObject avatarConfig;
    public JSONObject avatarDataObject;
    /**
     * Folder under "Advance Conversation Game" that holds avatar.json and the layer images;
     * onCreateView replaces it from the conversation data.
     */
    public String avatarFolderName = "avatar_2";
    /**
     * Their product is the screen width in pixels used to size decoded images.
     *
     * Multiplier from dp to pixels. Every shift read from animationDataObject is in dp and is
     * multiplied by this.
     *
     * Chin offsets in the data are in dp and are multiplied by this value. While it is 0, every
     * chin offset is 0.
     */
    public float density_global;
    /**
     * Screen size in dp, set in onCreateView from the display metrics; the width times
     * density_global is the screen width in pixels that the loaders size against.
     */
    public float dpWidth_global;
    public float dpHeight_global;
    /**
     * Layer size in dp, multiplied by density_global wherever it becomes pixels.
     *
     * Multiplied by density_global to give the drawn width, which the eye code divides by 400 to
     * get its scale.
     *
     * Width in dp, computed as the smaller of the screen width and half the screen height.
     */
    public float image_width;
    //0 - friend avatar, 1 - my avatar
    public int avatarStage = 0;
    /**
     * True when the avatar is built from custom-avatar attributes (type "2"). It selects the
     * loading branch in loadAvatarLayout and makes the open mouth shapes scale openLipContainer
     * instead of openLips2.
     */
    public boolean isAvatarReady = false;
    /**
     * Base configuration: the built-in JSON first, then avatar.json from the avatar folder
     * whenever that file can be read and parsed.
     */
    public JSONObject avatarConfigObject = new JSONObject();
    /**
     * Images and animation used for a custom avatar whose conversation data lacks them; its mouth
     * pivots and chin offsets differ from the built-in base.
     */
    public JSONObject defaultAvatarConfig = new JSONObject();
    // default custom avatar data for male and other users
    public JSONObject browDataObject = new JSONObject();
    /**
     * Default attributes for a custom avatar when the saved gender is anything other than male.
     */
    public JSONObject femaleAvatarData = new JSONObject();
    public TextView avatarSpeakingText;
    /**
     * Reset to 0 by onAudioPlaying and advanced through addToScrollOffset.
     */
    public int idleStateIndex = 0;
    public int defaultStateIndex = 1;
    public FrameLayout customElementsContainer;
    public FrameLayout layerContainerOne;
    public FrameLayout layerContainerTwo;
    public FrameLayout layerContainerThree;
    public FrameLayout layerContainerFour;
    /**
     * Host activity as a listener, set in onAttach; stays null when the host does not implement
     * ActivityListener.
     */
    public ActivityListener activityListener;
    /**
     * Accessory containers; loadAvatarLayout picks one per accessory from its "layer" value.
     */
    public FrameLayout aboveHairContainer, aboveFaceContainer, aboveNeckContainer, aboveClothesContainer;
    /**
     * The parsed "conversation" argument; onCreateView and loadAvatarLayout read the avatar types,
     * folder, backgrounds and mappings from it.
     */
    public JSONObject avatarConfigObject2;
    public JSONObject dataObject;
    public JSONArray firstDataArray;
    public JSONArray secondDataArray;
    public ArrayList<JSONObject> dataObjectList = new ArrayList<>();

    /**
     * Fades the speech text out over 200 ms and then sets it to GONE; when the text is not VISIBLE
     * nothing happens, so repeated calls are harmless.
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

    /**
     * Stops any animation running on the second avatar's open-lips image; its visibility, scale
     * and translation stay as they are.
     */
    public void clearLips2Animaton() {
        openLips2.clearAnimation();

    }

    public void clearLipsAnimaton() {
        openLips.clearAnimation();

    }

    /**
     * Resets every mouth layer except the open lips: hides the extended chin, aa lips and smile
     * lips, resets their scale and offsets, and resets the eye socket's scale and offset. The work
     * is posted with runOnUiThread, which runs at once when the caller is already on the UI
     * thread, so the shape methods can call this first and then show their own layers.
     */
    public void clearMouthShapes() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView openLips_element = openLips;
                ImageView extendedChin_element = extendedChin;
                ImageView aaLips_element = aaLips;
                View smileLips_element = smileLips;
                View eyeSocketElement = eyeSocket;

                // Avatar 2 resets the whole smile container rather than the smileLips image, since
                // the container is what smile and neutralSmile scale.
                if (avatarNumber == 2) {
                    openLips_element = openLips2;
                    extendedChin_element = extendedChin2;
                    aaLips_element = aaLips2;
                    smileLips_element = smileLipsContainer;
                    eyeSocketElement = eyeSocket2;
                }

                // extendedChin
                extendedChin_element.clearAnimation();
                extendedChin_element.setVisibility(View.GONE);
                // The shape methods leave a vertical offset on the chin; zeroing it makes the next
                // shape start from the chin's laid-out place.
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
     * Toggles an emphasis look: the first call swaps the eye socket for the widened one and tilts
     * both brows, the next call restores the socket and drops the tilt. The visibility test and
     * the swap use eyeSocket2 and eyeSocketWiden2 whichever avatar is shown.
     */
    public void emphasis(final int duration) {

        if (eyeSocketWiden2.getVisibility() == View.GONE) {
            eyeSocket2.setVisibility(View.GONE);
            // The widened socket is the eye image with the "_widesocket" suffix, loaded by
            // loadAvatarLayout without a tint.
            eyeSocketWiden2.setVisibility(View.VISIBLE);


            // Defaults used when there is no emphasis entry: pivot at the brow's left edge,
            // mid-height, turned 2 degrees counter-clockwise.
            float pivot_x = 0;
            float pivot_y = 0.5f;
            float degree = -2f;
            // A missing key throws before the later reads, so values read before it keep their
            // data and the rest keep their defaults.
            try {
                pivot_x = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
                pivot_y = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
                degree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // RELATIVE_TO_SELF makes the pivot a fraction of the brow's own size: x 0 and y 0.5 on
            // a 60 by 20 px brow puts the pivot at (0, 10). setFillAfter keeps the final angle
            // drawn after the animation ends.
            Animation rotate = new RotateAnimation(0, degree, Animation.RELATIVE_TO_SELF, pivot_x, Animation.RELATIVE_TO_SELF, pivot_y);
            rotate.setDuration(duration);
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
            // Clearing the animations drops the filled angle, so both brows snap back to level at
            // once instead of animating down.
            eyeSocket2.setVisibility(View.VISIBLE);
            eyeSocketWiden2.setVisibility(View.GONE);

            leftBrow2.clearAnimation();
            rightBrow2.clearAnimation();
        }

    }

    /**
     * Lowers the face by moving the face, the face cut-out and, for avatar 2, the chin container
     * by the allLayer offset, and the hair by the hairLayer offset. Each layer animates to an
     * absolute spot; the face layer's end listener then clears the animations and writes that spot
     * into the layout margins, so the layers stay there once the animation is gone.
     */
    public void faceDown(final int duration) {
        View faceElementsView = faceElements;
        View faceCutOutTopView = faceCutOutTop;
        View hairLayersView = hairLayers;
        View leftEyeView = leftEye;
        View rightEyeView = rightEye;
        View hairBGView = hairBG;

        // Avatar 2 moves faceContainer2 in place of faceCutOutTop; every value other than 2 uses
        // the first view set.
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

        // Defaults of 5 dp and 4 dp in pixels; at density 3 they are 15 and 12 px. The data values
        // are dp too and are multiplied the same way.
        float faceY = (5 * density_global);
        float hairY = (4 * density_global);

        // A missing faceDown entry keeps both defaults; an entry missing only its hair key keeps
        // the face value read before it.
        try {
            faceY = Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("allLayer_translateY")) * density_global;
            hairY = Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("hairLayer_translateY")) * density_global;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final float finalFaceY = faceY;
        final float finalHairY = hairY;

        faceElements_.clearAnimation();
        // The deltas run from the current spot to the absolute target, X ending at 0 and Y at
        // finalFaceY. A face already at 15 px asked for 15 px moves by 0, so repeated calls do not
        // add up.
        Animation slide = new TranslateAnim(0, 0 - faceElements_.getX(), 0, (finalFaceY) - faceElements_.getY());
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.setFillAfter(true);
        slide.setDuration(duration);
        final float finalFaceY1 = finalFaceY;
        final float finalHairY1 = finalHairY;
        // Only this listener commits margins, for every layer including those animated below, so
        // all layers must keep the same duration or the others would jump when this one ends.
        slide.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                faceElements_.clearAnimation();
                FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams) faceElements_.getLayoutParams());
                // The target goes into topMargin and leftMargin is zeroed, which also cancels a
                // sideways shift left by lookLeft or lookRight.
                lp.topMargin = (int) finalFaceY1;
                lp.leftMargin = 0;
                faceElements_.setLayoutParams(lp);

                faceCutOutTop_.clearAnimation();
                lp = ((FrameLayout.LayoutParams) faceCutOutTop_.getLayoutParams());
                lp.topMargin = (int) finalFaceY1;
                lp.leftMargin = 0;
                faceCutOutTop_.setLayoutParams(lp);

                // Only avatar 2 has a separate chin container, which must end where the face ends.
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

                // Only avatar 1 has a separate hair background layer here; it is committed at a
                // fixed 5 dp rather than a value from the data.
                if (avatarNumber == 1) {
                    hairBG_.clearAnimation();
                    lp = ((FrameLayout.LayoutParams) hairBG_.getLayoutParams());
                    lp.topMargin = (int) (5 * density_global);
                    lp.leftMargin = 0;
                    hairBG_.setLayoutParams(lp);
                }

                // The eyes are only cleared; their margins are not rewritten, so they keep the
                // spot set by the last look method.
                leftEye_.clearAnimation();
                rightEye_.clearAnimation();

            }
        });
        faceElements_.startAnimation(slide);

        // The face cut-out gets the face target so the two stay aligned through the move.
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

        // The hair layer's target is the hairLayer offset rather than the face offset.
        slide = new TranslateAnim(0, 0 - hairLayers_.getX(), 0, (finalHairY) - hairLayers_.getY());
        slide.setInterpolator(new AccelerateDecelerateInterpolator());
        slide.setFillAfter(true);
        slide.setDuration(duration);
        hairLayers_.startAnimation(slide);

        if (avatarNumber == 1) {
            // No interpolator is set for the hair background, so it moves at a constant speed
            // while the other layers ease in and out.
            slide = new TranslateAnim(0, 0 - hairBG_.getX(), 0, (5 * density_global) - hairBG_.getY());
            slide.setFillAfter(true);
            slide.setDuration(duration);
            hairBG_.startAnimation(slide);
        }
        rotateFlocks();

    }

    /**
     * Raises the face the way faceDown lowers it, with defaults of -5 dp for the face layers and
     * -4 dp for the hair, and commits every end position in the face layer's listener.
     */
    public void faceUp(int duration) {
        final View topLayer = avatarNumber == 2 ? (View) faceElements2 : (View) faceElements;
        final View cutOutView = avatarNumber == 2 ? (View) faceContainer2 : (View) faceCutOutTop;
        final View hairLayersView = avatarNumber == 2 ? (View) hairLayers2 : (View) hairLayers;
        final View leftEyeView = avatarNumber == 2 ? (View) leftEye2 : (View) leftEye;
        final View rightEyeView = avatarNumber == 2 ? (View) rightEye2 : (View) rightEye;
        final View hairBGView = avatarNumber == 2 ? (View) hairBG2 : (View) hairBG;


        float hairLayer_y = density_global * -4;
        float allLayer_y = density_global * -5;
        try {
            allLayer_y = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("allLayer_translateY")) * density_global;
            hairLayer_y = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("hairLayer_translateY")) * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float faceOffsetY = allLayer_y;
        final float hairOffsetY = hairLayer_y;

        topLayer.clearAnimation();
        // getX and getY give the view's left and top in its parent, margins included, so
        // subtracting them makes the deltas lead to the absolute target.
        float topCurrentY = topLayer.getY();
        float topCurrentX = topLayer.getX();
        Animation trAnim = new TranslateAnim(0, 0 - topCurrentX, 0, faceOffsetY - topCurrentY);
        trAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        trAnim.setFillAfter(true);
        trAnim.setDuration(duration);
        trAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // until and unless clearAnimation is not called then Child's position don't change
                //1st
                topLayer.clearAnimation();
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

            // The hair background's target here is a fixed -5 dp, not a value from the data.
            float hairBG_y = density_global * -5;
            Animation hairBGTrAnim = new TranslateAnim(0, 0 - hairBGCurrentX, 0, hairBG_y - hairBGCurrentY);
            hairBGTrAnim.setFillAfter(true);
            hairBGTrAnim.setDuration(duration);
            hairBGView.startAnimation(hairBGTrAnim);
        }

        rotateFlocks();
    }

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
     * Hides the second avatar's tongue, both teeth and the teeth shadow whatever avatarNumber is.
     * smile and neutralSmile call it when the mouth closes; showAssestsOnOpenLips is the opposite.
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

    /**
     * Raises the left brow by rotating it from level to the configured angle about a pivot given
     * as fractions of its size, and records the raised state. With the built-in data the pivot is
     * its right edge at mid-height and the angle 7 degrees; Android counts positive angles
     * clockwise.
     */
    public void leftBrowRaise(int duration) {
        //rotate the eyebrow by the configured degree (7 by default)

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

        // The animation always starts from level, so raising a brow that is already raised drops
        // it first and turns it up again.
        Animation rotate = new RotateAnimation(0, degree,
                Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, y);
        rotate.setDuration(duration);
        rotate.setFillAfter(true);
        if (avatarNumber == 1) {
            leftBrow.startAnimation(rotate);
        } else if (avatarNumber == 2) {
            leftBrow2.startAnimation(rotate);
        }

        // The flag is set even when avatarNumber is neither 1 nor 2 and no brow moved.
        this.isleftBrowRaise = true;
    }

    /**
     * Lowers the left brow from the configured angle back to level, reading the same rotate entry
     * as leftBrowRaise so the two meet. The animation always starts at the full angle, so on a
     * brow that is already level it first jumps up.
     */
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
        this.isleftBrowRaise = false;
    }

    /**
     * Loads the second avatar's layer bitmaps and hands them to its views; for avatar 1 it only
     * switches containers. The loading runs on a new thread because Glide's get() and file
     * decoding block; view changes go back through runOnUiThread, and setAvatarLayout2 runs one
     * second after the images are set.
     */
    public void loadAvatarLayout(){

      // Avatar 1 shows its container and hides the second one; avatar 2 only makes its own
      // container visible.
      if(avatarNumber==1){
          avatarContainer.setVisibility(View.VISIBLE);
          avatarContainer2.setVisibility(View.GONE);
        }else if(avatarNumber==2){
          avatarContainer2.setVisibility(View.VISIBLE);
      }


      if(avatarNumber == 2){
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Screen width in pixels, used to size the Glide requests below.
                int width = (int) (dpWidth_global * density_global);

                // Not a custom avatar: each image named in imageDataObject is read from the
                // avatar's folder and cached under its layer name.
                if (!CAFragmentAvatar.isAvatarReady(CAFragmentAvatar.this)) {

                    try {
                        // The kurta entry is copied under "clothes" because the UI step below and
                        // setAvatarLayout2 set kurta2 from that name; the kurta key stays and is
                        // loaded as well.
                        if (imageDataObject.has("kurta")) {
                            imageDataObject.put("clothes", imageDataObject.getJSONObject("kurta"));
                        }
                        Iterator<String> keys = imageDataObject.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            HashMap<String, Bitmap> bitmapHashMap;
                            RequestBuilder<Bitmap> imageRequest;
                            try {
                                // A value that is not an object throws ClassCastException, which
                                // only the outer catch handles, so it ends the loop for all
                                // remaining keys, unlike a bad entry.
                                JSONObject imageObject = (JSONObject) imageDataObject.get(key);
                                String imageAssetName = imageObject.getString("image");
                                bitmapHashMap = CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this);
                                // Disk caching is off, so the file is read each time; the path is
                                // the files directory, "/Advance Conversation Game/", the folder
                                // name, then the image name.
                                imageRequest = Glide.with(CAFragmentAvatar.this)
                                        .asBitmap()
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .load(mActivity.getFilesDir()+"/Advance Conversation Game/"+CAFragmentAvatar.getAvatarId(CAFragmentAvatar.this)+"/"+imageAssetName);
                            } catch (JSONException e) {
                                // a broken entry only skips that image
                                e.printStackTrace();
                                continue;
                            }
                            // get() blocks this thread until the decode finishes. On a 1080 px
                            // wide screen the request is 648 by 648.
                            Bitmap imageBitmap = imageRequest
                                    .into((int) (width * 0.6), (int) (width * 0.60))
                                    .get();

                            // If onDestroyView ran meanwhile, the cache is null and this put
                            // throws; the outer catch then ends the loading.
                            bitmapHashMap.put(key, imageBitmap);

                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Custom avatar: pick the attribute set, then derive every layer's file name
                    // from it and tint the layer with the attribute colours.
                    try {
                        // Start from the gender default: male, which is also the fallback when no
                        // gender is saved, uses browDataObject, and any other value uses
                        // femaleAvatarData.
                        if (Preferences.get(mActivity, "USER_GENDER", "male").equalsIgnoreCase("male")) {
                            initialCustomAvatarDataObject = browDataObject;
                        } else {
                            initialCustomAvatarDataObject = femaleAvatarData;
                        }
                        // Saved custom-avatar details replace the gender default; a string that
                        // does not parse keeps it.
                        if (!Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", "").equalsIgnoreCase("")) {
                            try {
                                initialCustomAvatarDataObject = new JSONObject(Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The conversation's attributes win last: for the friend (stage 0) the
                        // "attribute" object inside the "avatar" string when friend_avatar_type is
                        // "2", for the user (stage 1) the one inside my_avatar_data when
                        // my_avatar_type is "2".
                        if (getCurrentIndex(CAFragmentAvatar.this) == 0 && getAvatarConfigObject(CAFragmentAvatar.this).has("avatar")) {
                            if (getAvatarConfigObject(CAFragmentAvatar.this).has("friend_avatar_type")) {
                                try {
                                    if (getAvatarConfigObject(CAFragmentAvatar.this).getString("friend_avatar_type").equalsIgnoreCase("2")) {
                                        initialCustomAvatarDataObject = new JSONObject(getAvatarConfigObject(CAFragmentAvatar.this).getString("avatar")).getJSONObject("attribute");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (getCurrentIndex(CAFragmentAvatar.this) == 1 && getAvatarConfigObject(CAFragmentAvatar.this).has("my_avatar_data") && getAvatarConfigObject(CAFragmentAvatar.this).has("my_avatar_type")) {
                            try {
                                if (getAvatarConfigObject(CAFragmentAvatar.this).getString("my_avatar_type").equalsIgnoreCase("2")) {
                                    initialCustomAvatarDataObject = new JSONObject(getAvatarConfigObject(CAFragmentAvatar.this).getString("my_avatar_data")).getJSONObject("attribute");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        CASystemLog.logPrintln("robinn initialCustomAvatarDataObject:" + initialCustomAvatarDataObject.toString());

                        // A hair image whose name contains "front" has a matching back layer:
                        // "6_front.png" gives "6_back.png", tinted with the hair colour. Other
                        // hair puts null, which clears hairBG2 in the UI step.
                        if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairBG", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "back")));
                            try {
                                // A missing "color" key throws JSONException and leaves the layer
                                // untinted; femaleAvatarData's hair has no colour, so that default
                                // keeps the file's own colours.
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairBG", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairBG"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairBG", null);
                        }
                        // Neck.png is one shared file, tinted with the face colour so it matches
                        // the skin.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("neck", loadBitmap(CAFragmentAvatar.this, "Neck.png"));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("neck", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("neck"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The widened socket shown by emphasis is not tinted.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("eyeSocketWiden", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_widesocket.png")));
                        // Variant files are found by inserting a suffix before ".png": "Face Shape
                        // 1.png" gives "Face Shape 1_frown.png".
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("frown", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_frown.png")));
                        // Clothes come in layers: layer 1 reaches kurta2 through the cache, tinted
                        // with the clothes colour, and layers 2 and 3 become extra views below.
                        // browDataObject's clothes have no colour, so that default stays untinted.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("clothes", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer1.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("clothes", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("clothes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("clothes").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Views must be added on the UI thread. Layers 2 and 3 are inflated into
                        // clothesContainer untinted, each sized to the full layer square.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Pixels per unit of a 400-unit reference width; here it only
                                    // multiplies zero, so both margins come out 0.
                                    float SCREEN_ZOOM_LEVEL = image_width * density_global / 400;
                                    int startLayer = 2;
                                    int endLayer = 3;


                                    // Runs for n = 2 and 3, loading "_layer2.png" and
                                    // "_layer3.png" next to the clothes image name.
                                    for (int n = startLayer; n <= endLayer; n++) {
                                        View addedView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, clothesContainer, false);
                                        ((ImageView) addedView.findViewById(R.id.imageItem)).setImageBitmap(loadBitmapFromPath(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer" + n + ".png")));
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) addedView.findViewById(R.id.imageItem)).getLayoutParams();
                                        lp.topMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                        lp.leftMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                        // Full square: image_width 360 dp at density 3 gives 1080
                                        // by 1080 px; setAvatarLayout2 later resizes these views
                                        // from the clothes box.
                                        lp.height = (int) (image_width * 1f * density_global);
                                        lp.width = (int) (image_width * 1f * density_global);

                                        ((ImageView) addedView.findViewById(R.id.imageItem)).setLayoutParams(lp);
                                        clothesContainer.addView(addedView);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        // The nose is tinted with its own colour; neither default set has one, so
                        // their nose stays untinted.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("nose", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("nose").getString("image")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("nose", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("nose"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("nose").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The open-lip shadow and cut-out are named from the lips image; only the
                        // cut-out, which is skin, takes the face colour.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLipCutOutShadow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_openshadow.png")));
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLipCutOut", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_opencutout.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLipCutOut", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLipCutOut"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("faceCutOutTop", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("faceCutOutTop", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("faceCutOutTop"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The face shadow is decoded and set directly on the UI thread rather than
                        // going through the cache.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    faceShadow2.setImageBitmap(loadBitmapFromPath(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_shadow.png")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                float SCREEN_ZOOM_LEVEL = image_width * density_global / 400;
                                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
                                lp1.topMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                lp1.leftMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                lp1.height = (int) (image_width * 1f * density_global);
                                lp1.width = (int) (image_width * 1f * density_global);
                                faceShadow2.setLayoutParams(lp1);
                            }
                        });
                        // Chin, chin shadow and the extended chin used by open shapes are all
                        // named from the face image; the chin takes the face colour, the shadow is
                        // not tinted.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("chin", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chin.png")));


                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("chin", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("chin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("chinShadow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chinshadow.png")));
                        // The eyes use the eye image with "_left" and "_right" suffixes, tinted
                        // with the eye colour; the socket and the eye white keep their own
                        // colours.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftEye", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_left.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftEye", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightEye", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_right.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightEye", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("eyeSocket", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_socket.png")));

                        // Closed eyes is one shared file, tinted with the eye colour.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("closedEyes", loadBitmap(CAFragmentAvatar.this, "Closed eyes.png"));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("closedEyes", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("closedEyes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Brows use "_left" and "_right" variants of the eye_brows image; neither
                        // default set has a brow colour, so they stay untinted.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftBrow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_left.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftBrow", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightBrow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_right.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightBrow", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Lips that have their own tongue file are taken to have their own teeth
                        // and teeth shadow too; otherwise the shared tongue and teeth files are
                        // used.
                        if (hasAsset(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png"))) {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("tongue", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png")));
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("bottomTeeth", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_bottomteeth.png")));
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("upperteethShadow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteethshadow.png")));
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("topTeeth", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteeth.png")));
                        } else {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("tongue", loadBitmap(CAFragmentAvatar.this, "tongue.png"));
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("bottomTeeth", loadBitmap(CAFragmentAvatar.this, "bottomTeeth.png"));
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("upperteethShadow", loadBitmap(CAFragmentAvatar.this, "upperteethShadow.png"));
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("topTeeth", loadBitmap(CAFragmentAvatar.this, "topTeeth.png"));
                        }

                        // Open lips are tinted 10% darker than the lips colour, or than the face
                        // colour when the lips have none, or than a fixed skin tone. For #ecac92
                        // at 0.9, 236, 172 and 146 become 212, 155 and 131, which is #d49b83. Both
                        // default sets lack a lips colour, so they take the face path.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_open.png")));
                        try {
                            if (initialCustomAvatarDataObject.getJSONObject("lips").has("color")) {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"), computeOffset(CAFragmentAvatar.this, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color")), 0.9f)));
                            } else if (initialCustomAvatarDataObject.getJSONObject("face").has("color")) {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"), computeOffset(CAFragmentAvatar.this, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color")), 0.9f)));
                            } else {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"), computeOffset(CAFragmentAvatar.this, Color.parseColor("#ecac92"), 0.9f)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Smile lips follow the clothes pattern: layer 1 is cached and tinted with
                        // the lips colour, and layers 2 and 3 become untinted views in
                        // smileLipsContainer, which the smile methods scale as one.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("smileLips", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer1.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("smileLips", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("smileLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    float SCREEN_ZOOM_LEVEL = image_width * density_global / 400;
                                    int startLayer = 2;
                                    int endLayer = 3;


                                    for (int n = startLayer; n <= endLayer; n++) {
                                        View addedView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, smileLipsContainer, false);
                                        ((ImageView) addedView.findViewById(R.id.imageItem)).setImageBitmap(loadBitmapFromPath(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer" + n + ".png")));
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) addedView.findViewById(R.id.imageItem)).getLayoutParams();
                                        lp.topMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                        lp.leftMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                        lp.height = (int) (image_width * 1f * density_global);
                                        lp.width = (int) (image_width * 1f * density_global);

                                        ((ImageView) addedView.findViewById(R.id.imageItem)).setLayoutParams(lp);
                                        smileLipsContainer.addView(addedView);
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The aa lips used by shapeAA take the lips colour; the extended chin
                        // takes the face colour.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("aaLips", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_aalips.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("aaLips", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("aaLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("extendedChin", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_extendedchin.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("extendedChin", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("extendedChin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The eye white is not tinted.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("eyeWhite", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_eyewhite.png")));

                        // The front hair goes to hairForeground; for "front" hair a "top" variant
                        // is cached for hairTop. Without it the key is never put, the lookup gives
                        // null and hairTop is cleared in the UI step.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairForeground", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairForeground", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairForeground"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairTop", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "top")));
                        }
                        // A beard is optional; without one the key stays absent and beard2 is
                        // cleared.
                        if (initialCustomAvatarDataObject.has("beard")) {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("beard", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("beard").getString("image")));
                            try {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("beard", applyBitmapFilter(CAFragmentAvatar.this, CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("beard"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("beard").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Accessories become views, so this runs on the UI thread. Only
                        // object-valued entries are used; each goes into the container its "layer"
                        // names, and into the above-face container when the name matches none.
                        if (initialCustomAvatarDataObject.has("accessories")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject accessoriesJsonObject = initialCustomAvatarDataObject.getJSONObject("accessories");
                                        Iterator<String> accessoryNames = accessoriesJsonObject.keys();

                                        float SCREEN_ZOOM_LEVEL = image_width * density_global / 400;

                                        while (accessoryNames.hasNext()) {
                                            String accessoryName = accessoryNames.next();

                                            if (accessoriesJsonObject.get(accessoryName) instanceof JSONObject) {
                                                JSONObject accessoryDetailsJsonObject = accessoriesJsonObject.getJSONObject(accessoryName);
                                                String accessoryLayerName = accessoryDetailsJsonObject.getString("layer");
                                                ViewGroup container = getChinContainer(CAFragmentAvatar.this);
                                                if (accessoryLayerName.equalsIgnoreCase("abovehair")) {
                                                    container = getFaceContainer(CAFragmentAvatar.this);
                                                } else if (accessoryLayerName.equalsIgnoreCase("aboveneck")) {
                                                    container = getBodyContainer(CAFragmentAvatar.this);
                                                } else if (accessoryLayerName.equalsIgnoreCase("aboveclothes")) {
                                                    container = getKurtaContainer(CAFragmentAvatar.this);
                                                }
                                                View addedView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, container, false);
                                                ((ImageView) addedView.findViewById(R.id.imageItem)).setImageBitmap(loadBitmapFromPath(CAFragmentAvatar.this, accessoryDetailsJsonObject.getString("image")));
                                                // A colour, when given, goes through ImageView's
                                                // SRC_ATOP filter, so transparent areas stay
                                                // transparent and visible pixels take the colour.
                                                if (accessoryDetailsJsonObject.has("color")) {
                                                    ((ImageView) addedView.findViewById(R.id.imageItem)).setColorFilter(Color.parseColor((accessoryDetailsJsonObject.getString("color"))));
                                                }
                                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) addedView.findViewById(R.id.imageItem)).getLayoutParams();
                                                lp.topMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                                lp.leftMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                                lp.height = (int) (image_width * 1f * density_global);
                                                lp.width = (int) (image_width * 1f * density_global);

                                                // Without a box in imageDataObject the accessory
                                                // covers the whole square. With one, top 10 at 1080
                                                // px gives 10 * 800 / 100 * 0.5 * 2.7 = 108 px, and
                                                // width 20 gives 20% of 1080 = 216 px. An accessory
                                                // name missing from that box list throws and ends
                                                // the loop for the rest.
                                                if (imageDataObject.has("accessories")) {
                                                    JSONObject accessoryDataJsonObject = imageDataObject.getJSONObject("accessories").getJSONObject(accessoryName);
                                                    // top and left are percentages of an 800 unit canvas drawn at half size
                                                    lp.topMargin = (int) (accessoryDataJsonObject.getDouble("top") * 800 / 100 * 0.5f * SCREEN_ZOOM_LEVEL);
                                                    lp.leftMargin = (int) (accessoryDataJsonObject.getDouble("left") * 800 / 100 * 0.5f * SCREEN_ZOOM_LEVEL);
                                                    lp.width = (int) (accessoryDataJsonObject.getDouble("width") / 100 * image_width * density_global);
                                                    lp.height = (int) (accessoryDataJsonObject.getDouble("height") / 100 * image_width * density_global);
                                                }
                                                ((ImageView) addedView.findViewById(R.id.imageItem)).setLayoutParams(lp);
                                                container.addView(addedView);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Both branches end here: on the UI thread each second-avatar view gets its bitmap
                // by name, and a name missing from the cache gives null, which clears that view.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The cache is null once onDestroyView has run; returning also skips
                            // the delayed layout call below.
                            if (CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this) == null) {
                                return;
                            }
                            hairBG2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairBG"));
                            neck2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("neck"));
                            eyeSocketWiden2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("eyeSocketWiden"));
                            wrinkleDisturbed2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("frown"));
                            kurta2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("clothes"));
                            nose2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("nose"));
                            openLipCutOutShadow2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLipCutOutShadow"));
                            openLipCutOut2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLipCutOut"));
                            faceCutOutTop2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("faceCutOutTop"));
                            chin2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("chin"));
                            chinShadow2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("chinShadow"));
                            leftEye2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftEye"));
                            rightEye2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightEye"));
                            eyeSocket2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("eyeSocket"));
                            closedEyes2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("closedEyes"));
                            leftBrow2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftBrow"));
                            rightBrow2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightBrow"));
                            tongue2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("tongue"));
                            beard2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("beard"));
                            bottomTeeth2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("bottomTeeth"));
                            upperteethShadow2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("upperteethShadow"));
                            topTeeth2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("topTeeth"));
                            openLips2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"));
                            smileLips2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("smileLips"));
                            aaLips2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("aaLips"));
                            extendedChin2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("extendedChin"));
                            eyeWhite2.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("eyeWhite"));
                            hairForeground.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairForeground"));
                            hairTop.setImageBitmap(CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairTop"));

                            // Tells the host the play control can be enabled, now that the images
                            // are set.
                            if (CAFragmentAvatar.getActivityListener(CAFragmentAvatar.this) != null) {
                                CAFragmentAvatar.getActivityListener(CAFragmentAvatar.this).playButtonEnable(true);
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                        // The Handler is made on the UI thread, so setAvatarLayout2 runs there one
                        // second later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAvatarLayout2();
                            }
                        }, 1000);

                    }
                });
            }
        }).start();
      }
    }

    /**
     * Returns the face, face cut-out, chin (avatar 2), hair and hair background to the origin and
     * the eyes to their rest spots. The face layer's end listener zeroes every margin, rightMargin
     * included, and places the eyes from fixed reference numbers (avatar 1) or the eye boxes in
     * imageDataObject (avatar 2).
     */
    public void lookCenter(final int duration) {
        final View face = avatarNumber == 2 ? faceElements2 : faceElements;
        final View faceCutOutView = (View) (avatarNumber == 2 ? faceContainer2 : faceCutOutTop);
        final View hair = (View) (avatarNumber == 2 ? hairLayers2 : hairLayers);
        final View lefteye = (View) (avatarNumber == 2 ? leftEye2 : leftEye);
        final View righteye = (View) (avatarNumber == 2 ? rightEye2 : rightEye);
        final View hairbg = (View) (avatarNumber == 2 ? hairBG2 : hairBG);

        // Clearing first stops any earlier move, so the new one starts from the laid-out spot,
        // which is what getX and getY report.
        face.clearAnimation();
        Animation a = new TranslateAnim(0, 0 - face.getX(), 0, 0 - face.getY());
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setFillAfter(true);
        a.setDuration(duration);
        a.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                face.clearAnimation();
                FrameLayout.LayoutParams faceLp = (FrameLayout.LayoutParams) face.getLayoutParams();
                faceLp.leftMargin = 0;
                // rightMargin is zeroed here as well, which the other look methods do not touch.
                faceLp.rightMargin = 0;
                faceLp.topMargin = 0;
                face.setLayoutParams(faceLp);

                faceCutOutView.clearAnimation();
                FrameLayout.LayoutParams faceCutOutLp = (FrameLayout.LayoutParams) faceCutOutView.getLayoutParams();
                faceCutOutLp.leftMargin = 0;
                faceCutOutLp.rightMargin = 0;
                faceCutOutLp.topMargin = 0;
                faceCutOutView.setLayoutParams(faceCutOutLp);

                if(avatarNumber ==2){
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    lp.leftMargin = 0;
                    lp.rightMargin = 0;
                    lp.topMargin = 0;
                    chinContainer2.setLayoutParams(lp);
                }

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


                // Pixels per unit of the 400-unit reference width: a 1080 px layer gives 2.7.
                float multiplayer_base = (image_width * density_global) / 400;

                lefteye.clearAnimation();
                FrameLayout.LayoutParams leftEyeLp = (FrameLayout.LayoutParams) lefteye.getLayoutParams();


                if(avatarNumber == 1) {
                    // Avatar 1 rest spots are fixed reference units; at 2.7 the left eye sits 415
                    // px down and 437 px across.
                    leftEyeLp.topMargin = (int) (154.0F * multiplayer_base);
                    leftEyeLp.leftMargin = (int) (162.0F * multiplayer_base);
                }else if(avatarNumber ==2){
                    // Fallback percents when imageDataObject has no leftEye box.
                    float left =39;
                    float top = 37;
                    try {
                        left = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
                        top = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A percent times 800 / 100 * 0.5 is that percent of 400 units. With the
                    // built-in box (top 37.25, left 39.5) at 2.7 the eye sits 402 px down and 426
                    // px across.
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




        // The eyes get a zero move so they hold still for the same duration; their margins are
        // reset by the face layer's listener.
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
     * Tilts the gaze down: the face layers move by the allLayer offset, the hair by the hairLayer
     * offset and the eyes by their own lookDown offsets, all committed to margins when the face
     * layer's animation ends. None of these animations sets an interpolator, so they run at a
     * constant speed.
     */
    public void lookDown(final int duration) {

        final View face = avatarNumber == 2 ? faceElements2 : faceElements;
        final View faceCutOutView = (View) (avatarNumber == 2 ? faceContainer2 : faceCutOutTop);
        final View hair = avatarNumber == 2 ? hairLayers2 : hairLayers;
        final View lefteye = (View) (avatarNumber == 2 ? leftEye2 : leftEye);
        final View righteye = (View) (avatarNumber == 2 ? rightEye2 : rightEye);
        final View hairbg = (View) (avatarNumber == 2 ? hairBG2 : hairBG);

        float layer2_top = 5 * density_global;
        float layer3_top =  4 * density_global;
        try {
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
                    // Avatar 1's hair background is committed at a fixed 5 dp.
                    hbg.topMargin = (int) ((5 * density_global));
                    hbg.leftMargin = 0;
                    hairbg.setLayoutParams(hbg);
                }

                float multiplayer_base = (image_width * density_global) / 400;

                lefteye.clearAnimation();
                FrameLayout.LayoutParams leftEyeLp = (FrameLayout.LayoutParams) lefteye.getLayoutParams();


                // Avatar 1's left eye goes one reference unit below its rest spot of 154.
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
                    // The eye's offset is in pixels but is added to the reference units before
                    // scaling. With top 37.25, an offset of 2 dp at density 3 (6) and a multiplier
                    // of 2.7: (298 + 6) * 0.5 * 2.7 = 410 px.
                    float topup = 2 * density_global;
                    try {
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

        // The cut-out and chin get the face target, the hair its own.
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

        Animation b = new TranslateAnim(0, 0 - hair.getX(), 0, layer3_top - hair.getY());
        b.setFillAfter(true);
        b.setDuration(duration);
        hair.startAnimation(b);


        if (avatarNumber == 1) {
            Animation c = new TranslateAnim(0, 0 - hairbg.getX(), 0, 5 * density_global - hairbg.getY());
            c.setFillAfter(true);
            c.setDuration(duration);
            hairbg.startAnimation(c);
        }



        float layer4_top =  2 * density_global;
        float layer5_top =  2 * density_global;
        try {
            layer4_top = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY"))* density_global;
            layer5_top = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY"))* density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The eyes animate down by their own offsets, and the listener places them at the matching
        // margins afterwards.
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

	/**
	 * Animates the avatar looking left. It shifts the face, hair and eye layers and, once done,
	 * keeps them in the shifted position through their layout params.
	 */
	public void lookLeft(int duration) {
		View faceElements = this.faceElements;
		View faceCutOutTop = this.faceCutOutTop;
		View hairLayers = this.hairLayers;
		View leftEye = this.leftEye;
		View rightEye = this.rightEye;
		View hairBG = this.hairBG;

		if(avatarNumber==2) {
			faceElements = this.faceElements2;
			faceCutOutTop = this.faceContainer2;
			hairLayers = this.hairLayers2;
			leftEye = this.leftEye2;
			rightEye = this.rightEye2;
			hairBG = this.hairBG2;
		}

		final View faceElementsView = faceElements;
		final View faceCutOutTopView = faceCutOutTop;
		final View hairLayersView = hairLayers;
		final View leftEyeView = leftEye;
		final View rightEyeView = rightEye;
		final View hairBGView = hairBG;

		// Defaults shift the face 5 dp and the hair 4 dp to the left; data values are dp and are
		// multiplied by density.
		float allLayerShift = -5 * density_global;
		float hairLayerShift = -4 * density_global;
		try {
			allLayerShift = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("allLayer_translateX")) * density_global;
			hairLayerShift = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("hairLayer_translateX")) * density_global;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final float allLayerX = allLayerShift;
		final float hairLayerX = hairLayerShift;

		faceElementsView.clearAnimation();
		TranslateAnim translate = new TranslateAnim(
				0f,					//Float fromXDelta,
				allLayerX - faceElementsView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - faceElementsView.getY()                        //Float toYDelta
		);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setFillAfter(true);
		translate.setDuration(duration);
		translate.setAnimationListener(new CAAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Keep the layer at its shifted position
				faceElementsView.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElementsView.getLayoutParams();
				params.leftMargin = (int)allLayerX;
				params.topMargin = 0;
				faceElementsView.setLayoutParams(params);

				// Keep the layer at its shifted position
				faceCutOutTopView.clearAnimation();
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) faceCutOutTopView.getLayoutParams();
				params2.leftMargin = (int)allLayerX;
				params2.topMargin = 0;
				faceCutOutTopView.setLayoutParams(params2);

				if(avatarNumber == 2) {
					// Keep the layer at its shifted position
					chinContainer2.clearAnimation();
					FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
					params3.leftMargin = (int) allLayerX;
					params3.topMargin = 0;
					chinContainer2.setLayoutParams(params3);
				}

				// Keep the layer at its shifted position
				hairLayersView.clearAnimation();
				FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) hairLayersView.getLayoutParams();
				params4.leftMargin = (int)hairLayerX;
				params4.topMargin = 0;
				hairLayersView.setLayoutParams(params4);

				if(avatarNumber == 1) {
					// Keep the layer at its shifted position
					hairBGView.clearAnimation();
					FrameLayout.LayoutParams params4b = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
					params4b.leftMargin = (int) hairLayerX;
					params4b.topMargin = 0;
					hairBGView.setLayoutParams(params4b);
				}

				// Pixels per unit of the 400-unit reference width.
				float scale = image_width * density_global / 400;
				// Reset positioning of eyes
				leftEyeView.clearAnimation();
				FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
				if(avatarNumber == 1) {
					// Avatar 1 places each eye one reference unit left of its rest spot: 161
					// instead of 162, 207.5 instead of 208.5.
					leftEyeParams.topMargin = (int) (154 * scale);
					leftEyeParams.leftMargin = (int) (161 * scale);
				} else if(avatarNumber == 2) {
					// The eye's sideways offset, in pixels, is added to the reference units before
					// the 0.5 * scale factor.
					float leftEyeLayerX = -2 * density_global;
					try {
						leftEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX")) * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					float left = 39;
					float top = 37;
					try {
						left = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
						top = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// With left 39.5, an offset of -2 dp at density 3 (-6) and scale 2.7: (316 -
					// 6) * 0.5 * 2.7 = 418 px.
					leftEyeParams.topMargin = (int) (800 * top / 100 * 0.5f * scale);
					leftEyeParams.leftMargin = (int) ((800 * left / 100 + leftEyeLayerX) * 0.5f * scale);

				}
				leftEyeView.setLayoutParams(leftEyeParams);
				rightEyeView.clearAnimation();
				FrameLayout.LayoutParams rightEyeParams = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
				if(avatarNumber == 1) {
					rightEyeParams.topMargin = (int) (153 * scale);
					rightEyeParams.leftMargin = (int) (207.5f * scale);
				} else if(avatarNumber == 2) {
					float rightEyeLayerX = -2 * density_global;
					try {
						rightEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX")) * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					float left = 52;
					float top = 36;
					try {
						left = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
						top = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					rightEyeParams.topMargin = (int) (800 * top / 100 * 0.5f * scale);
					rightEyeParams.leftMargin = (int) ((800 * left / 100 + rightEyeLayerX) * 0.5f * scale);
				}
				rightEyeView.setLayoutParams(rightEyeParams);
			}
		});
		faceElementsView.startAnimation(translate);

		// Cut-out head layer
		TranslateAnim translate2 = new TranslateAnim(
				0f,					//Float fromXDelta,
				allLayerX - faceCutOutTopView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - faceCutOutTopView.getY()                        //Float toYDelta
		);
		translate2.setInterpolator(new AccelerateDecelerateInterpolator());
		translate2.setFillAfter(true);
		translate2.setDuration(duration);
		faceCutOutTopView.startAnimation(translate2);

		// Only avatar 2 has a chin container to move with the face.
		if(avatarNumber == 2) {
			// Chin layer for animation
			TranslateAnim translate3 = new TranslateAnim(
					0f,                    //Float fromXDelta,
					allLayerX - chinContainer2.getX(),          //toXDelta,
					0f,                       //Float fromYDelta,
					0 - chinContainer2.getY()                        //Float toYDelta
			);
			translate3.setInterpolator(new AccelerateDecelerateInterpolator());
			translate3.setFillAfter(true);
			translate3.setDuration(duration);
			chinContainer2.startAnimation(translate3);
		}

		TranslateAnim translate4 = new TranslateAnim(
				0f,                    //Float fromXDelta,
				hairLayerX - hairLayersView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - hairLayersView.getY()                        //Float toYDelta
		);
		translate4.setInterpolator(new AccelerateDecelerateInterpolator());
		translate4.setFillAfter(true);
		translate4.setDuration(duration);
		hairLayersView.startAnimation(translate4);

		if(avatarNumber == 1) {
			TranslateAnim translate4b = new TranslateAnim(
					0f,                    //Float fromXDelta,
					hairLayerX - hairBGView.getX(),          //toXDelta,
					0f,                       //Float fromYDelta,
					0 - hairBGView.getY()                        //Float toYDelta
			);
			translate4b.setFillAfter(true);
			translate4b.setDuration(duration);
			hairBGView.startAnimation(translate4b);
		}

		// The eyes move only sideways, by their own offsets from where they are; their margins are
		// rewritten by the listener above.
		float leftEyeLayerX = -2 * density_global;
		float rightEyeLayerX = -2 * density_global;
		try {
			leftEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX")) * density_global;
			rightEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX")) * density_global;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Eye Layer for animation
		TranslateAnim translate5 = new TranslateAnim(
				0f,                    //Float fromXDelta,
				leftEyeLayerX,          //toXDelta,
				0f,                       //Float fromYDelta,
				0f                        //Float toYDelta
		);
		translate5.setInterpolator(new AccelerateDecelerateInterpolator());
		translate5.setFillAfter(true);
		translate5.setDuration(duration);
		leftEyeView.startAnimation(translate5);

		// Eye Layer for animation
		TranslateAnim translate6 = new TranslateAnim(
				0f,                    //Float fromXDelta,
				rightEyeLayerX,          //toXDelta,
				0f,                       //Float fromYDelta,
				0f                        //Float toYDelta
		);
		translate6.setInterpolator(new AccelerateDecelerateInterpolator());
		translate6.setFillAfter(true);
		translate6.setDuration(duration);
		rightEyeView.startAnimation(translate6);

		rotateFlocks();
	}

	/**
	 * Mirrors lookLeft with positive defaults: the face 5 dp and the hair 4 dp to the right, each
	 * eye 2 dp, and avatar 1's eyes one reference unit right of rest.
	 */
	public void lookRight(int duration) {
		View faceElements = this.faceElements;
		View faceCutOutTop = this.faceCutOutTop;
		View hairLayers = this.hairLayers;
		View leftEye = this.leftEye;
		View rightEye = this.rightEye;
		View hairBG = this.hairBG;

		if(avatarNumber==2) {
			faceElements = this.faceElements2;
			faceCutOutTop = this.faceContainer2;
			hairLayers = this.hairLayers2;
			leftEye = this.leftEye2;
			rightEye = this.rightEye2;
			hairBG = this.hairBG2;
		}

		final View faceElementsView = faceElements;
		final View faceCutOutTopView = faceCutOutTop;
		final View hairLayersView = hairLayers;
		final View leftEyeView = leftEye;
		final View rightEyeView = rightEye;
		final View hairBGView = hairBG;

		float allLayerShift = 5 * density_global;
		float hairLayerShift = 4 * density_global;
		try {
			allLayerShift = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("allLayer_translateX")) * density_global;
			hairLayerShift = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("hairLayer_translateX")) * density_global;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final float allLayerX = allLayerShift;
		final float hairLayerX = hairLayerShift;

		faceElementsView.clearAnimation();
		TranslateAnim translate = new TranslateAnim(
				0f,					//Float fromXDelta,
				allLayerX - faceElementsView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - faceElementsView.getY()                        //Float toYDelta
		);

		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setFillAfter(true);
		translate.setDuration(duration);
		translate.setAnimationListener(new CAAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Keep the layer at its shifted position
				faceElementsView.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElementsView.getLayoutParams();
				params.leftMargin = (int)allLayerX;
				params.topMargin = 0;
				faceElementsView.setLayoutParams(params);

				// Keep the layer at its shifted position
				faceCutOutTopView.clearAnimation();
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) faceCutOutTopView.getLayoutParams();
				params2.leftMargin = (int)allLayerX;
				params2.topMargin = 0;
				faceCutOutTopView.setLayoutParams(params2);

				if(avatarNumber == 2) {
					// Keep the layer at its shifted position
					chinContainer2.clearAnimation();
					FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
					params3.leftMargin = (int) allLayerX;
					params3.topMargin = 0;
					chinContainer2.setLayoutParams(params3);
				}

				// Keep the layer at its shifted position
				hairLayersView.clearAnimation();
				FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) hairLayersView.getLayoutParams();
				params4.leftMargin = (int)hairLayerX;
				params4.topMargin = 0;
				hairLayersView.setLayoutParams(params4);

				if(avatarNumber == 1) {
					// Keep the layer at its shifted position
					hairBGView.clearAnimation();
					FrameLayout.LayoutParams params4b = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
					params4b.leftMargin = (int) hairLayerX;
					params4b.topMargin = 0;
					hairBGView.setLayoutParams(params4b);
				}

				float scale = image_width * density_global / 400;
				// Reset positioning of eyes
				leftEyeView.clearAnimation();
				FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
				if(avatarNumber == 1) {
					leftEyeParams.topMargin = (int) (154 * scale);
					// 163 and 209.5 are one unit right of the rest spots 162 and 208.5.
					leftEyeParams.leftMargin = (int) (163 * scale);
				} else if(avatarNumber == 2) {
					float leftEyeLayerX = 2 * density_global;
					try {
						leftEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("leftEyeLayer_translateX")) * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					float left = 39;
					float top = 37;
					try {
						left = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
						top = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					leftEyeParams.topMargin = (int) (800 * top / 100 * 0.5f * scale);
					leftEyeParams.leftMargin = (int) ((800 * left / 100 + leftEyeLayerX) * 0.5f * scale);
				}
				leftEyeView.setLayoutParams(leftEyeParams);
				rightEyeView.clearAnimation();
				FrameLayout.LayoutParams rightEyeParams = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
				if(avatarNumber == 1) {
					rightEyeParams.topMargin = (int) (154 * scale);
					rightEyeParams.leftMargin = (int) (209.5f * scale);
				} else if(avatarNumber == 2) {
					float rightEyeLayerX = 2 * density_global;
					try {
						rightEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("rightEyeLayer_translateX")) * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					float left = 52;
					float top = 36;
					try {
						left = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
						top = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					rightEyeParams.topMargin = (int) (800 * top / 100 * 0.5f * scale);
					rightEyeParams.leftMargin = (int) ((800 * left / 100 + rightEyeLayerX) * 0.5f * scale);
				}
				rightEyeView.setLayoutParams(rightEyeParams);
			}
		});
		faceElementsView.startAnimation(translate);

		// Cut-out head layer
		TranslateAnim translate2 = new TranslateAnim(
				0f,					//Float fromXDelta,
				allLayerX - faceCutOutTopView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - faceCutOutTopView.getY()                        //Float toYDelta
		);
		translate2.setInterpolator(new AccelerateDecelerateInterpolator());
		translate2.setFillAfter(true);
		translate2.setDuration(duration);
		faceCutOutTopView.startAnimation(translate2);

		if(avatarNumber == 2) {
			// Chin layer for animation
			TranslateAnim translate3 = new TranslateAnim(
					0f,                    //Float fromXDelta,
					allLayerX - chinContainer2.getX(),          //toXDelta,
					0f,                       //Float fromYDelta,
					0 - chinContainer2.getY()                        //Float toYDelta
			);
			translate3.setInterpolator(new AccelerateDecelerateInterpolator());
			translate3.setFillAfter(true);
			translate3.setDuration(duration);
			chinContainer2.startAnimation(translate3);
		}

		TranslateAnim translate4 = new TranslateAnim(
				0f,                    //Float fromXDelta,
				hairLayerX - hairLayersView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - hairLayersView.getY()                        //Float toYDelta
		);
		translate4.setInterpolator(new AccelerateDecelerateInterpolator());
		translate4.setFillAfter(true);
		translate4.setDuration(duration);
		hairLayersView.startAnimation(translate4);

		if(avatarNumber == 1) {
			TranslateAnim translate4b = new TranslateAnim(
					0f,                    //Float fromXDelta,
					hairLayerX - hairBGView.getX(),          //toXDelta,
					0f,                       //Float fromYDelta,
					0 - hairBGView.getY()                        //Float toYDelta
			);
			translate4b.setFillAfter(true);
			translate4b.setDuration(duration);
			hairBGView.startAnimation(translate4b);
		}

		float leftEyeLayerX = 2 * density_global;
		float rightEyeLayerX = 2 * density_global;
		try {
			leftEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("leftEyeLayer_translateX")) * density_global;
			rightEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("rightEyeLayer_translateX")) * density_global;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Eye Layer for animation
		TranslateAnim translate5 = new TranslateAnim(
				0f,                    //Float fromXDelta,
				leftEyeLayerX,          //toXDelta,
				0f,                       //Float fromYDelta,
				0 * density_global                        //Float toYDelta
		);
		translate5.setInterpolator(new AccelerateDecelerateInterpolator());
		translate5.setFillAfter(true);
		translate5.setDuration(duration);
		leftEyeView.startAnimation(translate5);

		// Eye Layer for animation
		TranslateAnim translate6 = new TranslateAnim(
				0f,                    //Float fromXDelta,
				rightEyeLayerX,          //toXDelta,
				0f,                       //Float fromYDelta,
				0 * density_global                        //Float toYDelta
		);
		translate6.setInterpolator(new AccelerateDecelerateInterpolator());
		translate6.setFillAfter(true);
		translate6.setDuration(duration);
		rightEyeView.startAnimation(translate6);

		rotateFlocks();
	}

    /**
     * Tilts the gaze up: the face layers move by the allLayer offset (-5 dp by default), the hair
     * by the hairLayer offset (-4 dp) and the eyes by their own lookUp offsets, all committed to
     * margins when the face layer's animation ends.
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
        // The defaults are kept in their own fields because avatar 1's hair background always aims
        // at the face default, not at the data.
        final float faceElementsDeviation = -5f * density_global;
        final float hairLayerDeviation = -4f * density_global;
        float allLayerDeviation = faceElementsDeviation;
        float hairDeviation = hairLayerDeviation;
        try {
            allLayerDeviation = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("allLayer_translateY")) * density_global;
            hairDeviation = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("hairLayer_translateY")) * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float fAllLayerDeviation = allLayerDeviation;
        final float fHairLayerDeviation = hairDeviation;

        //faceElements
        fTarget0.clearAnimation();
        Animation elementsMove = new TranslateAnim(0,0-fTarget0.getX(), 0, fAllLayerDeviation-fTarget0.getY());
        elementsMove.setInterpolator(new AccelerateDecelerateInterpolator());
        elementsMove.setFillAfter(true);

        elementsMove.setDuration(duration);
        // once the face has moved, fix every layer at its new position via layout margins
        elementsMove.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                float shift = fAllLayerDeviation;

                fTarget0.clearAnimation();
                FrameLayout.LayoutParams lpp0 =(FrameLayout.LayoutParams) fTarget0.getLayoutParams();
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
                    // Avatar 1's hair background is committed at a fixed -2 dp.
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

                    // Starts at 0; a missing entry sets -2 in the catch.
                    float deviation = 0;
                    try {
                        deviation = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"))*density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        deviation = -2f;
                    }


                    float top_val = 37f;
                    float left_val = 39f;
                    try {
                        left_val = (float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        top_val = (float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // With top 37.25, the built-in offset of -1 dp at density 3 (-3) and a ratio
                    // of 2.7: (298 - 3) * 0.5 * 2.7 = 398 px.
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
        Animation hairLayerMove= new TranslateAnim(0,0-fTarget2.getX(), 0, fHairLayerDeviation-fTarget2.getY());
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
        // Defaults for the eyes' upward moves are -2 dp each, replaced by the lookUp eye entries
        // when present.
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

    /**
     * Hides the bottom teeth of the current avatar; normalLowerTeeth shows them again. Posted to
     * the UI thread, so it can be called from timer threads.
     */
    public void lowerdownLowerTeeth() {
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

    /**
     * Closes the mouth into a resting smile: clears the shapes, shows the smile layer scaled by
     * the neutralSmile entry (0.9 wide and 1.05 tall by default), then hides the open mouth and
     * the teeth and tongue.
     */
    public void neutralSmile() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For avatar 2 the open mouth to hide is openLipContainer on a custom avatar and
                // openLips2 otherwise.
                final View tempOpenLips = (avatarNumber == 2) ? ((isAvatarReady(CAFragmentAvatar.this)) ? openLipContainer : openLips2) : openLips;
                View tempSmileLipsContainer = (avatarNumber == 2) ? smileLipsContainer : smileLips;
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

                // setPivotX and setPivotY take pixels, so 0.5 puts the pivot about at the view's
                // corner; the avatar 2 translation below makes up for that.
                tempSmileLipsContainer.setPivotX(pivotX);
                tempSmileLipsContainer.setPivotY(pivotY);
                tempSmileLipsContainer.setScaleX(scale_x);
                tempSmileLipsContainer.setScaleY(scale_y);

                if (avatarNumber == 1) {
                    // Avatar 1 is only nudged 0.05 dp sideways.
                    tempSmileLipsContainer.setTranslationX(0.05f * density_global);
                } else if (avatarNumber == 2) {
                    // Moving by (1 - scale) * size * pivot fraction makes scaling about the corner
                    // land where scaling about that fraction would. A 1080 px wide container at
                    // 0.9 and pivot 0.5 moves 54 px right. Before layout the width is 0, and so is
                    // the move.
                    tempSmileLipsContainer.setTranslationX((1 - scale_x) * tempSmileLipsContainer.getWidth() * pivotX);
                    tempSmileLipsContainer.setTranslationY((1 - scale_y) * tempSmileLipsContainer.getHeight() * pivotY);
                }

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

    /**
     * Keeps the host as the listener that loadAvatarLayout tells to enable the play button; a host
     * that does not implement it leaves the field null, and the cast error is printed only in
     * debug mode.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityListener = (ActivityListener) activity;
        } catch (ClassCastException e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the mouth for a line: shows the resting smile, resets the played time to 0 and
     * replaces any running mouth timer. The task runs on the Timer's own thread, which is why the
     * shape methods post their view work to the UI thread.
     */
    public void onAudioPlaying(final int audioDuration) {
        CASystemLog.logPrintln("rotation value" + density_global);
        neutralSmile();
        idleStateIndex = 0;
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }

        // drives the mouth animation every 20 ms while the audio plays
        intervalTimer = new Timer();
        intervalTimer.schedule(new MouthAnimationTask(this, audioDuration), 0, 20);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(container.getContext());
        rootView = localInflater.inflate(R.layout.fragment_conversation_avatar, container, false);
        mActivity = getActivity();
        // The caches are released when the view is destroyed, so a recreated view starts with
        // empty ones.
        if (bitmapCache == null) {
            bitmapCache = new HashMap<>();
        }
        if (avatarBitmapCaches == null) {
            avatarBitmapCaches = new ArrayList<>();
        }

        try {
            // Built-in configuration used when no avatar.json is found: layer boxes in percent and
            // string numbers for each expression.
            avatarConfigObject = new JSONObject("{ \"images\": { \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 37.25, \"left\": 39.5, \"width\": 2.875, \"height\": 2.875 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 36.875, \"left\": 52.5, \"width\": 2.875, \"height\": 2.875 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 33, \"left\": 35, \"width\": 11.5, \"height\": 4.25 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 32.5, \"left\": 49.375, \"width\": 11.5, \"height\": 4.875 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"1\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"0\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"leftBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-1\", \"rightEyeLayer_translateY\": \"-1\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            // Fallback for custom avatars whose data lacks images or animation. Its eyes and brows
            // fill the whole square, and its mouth pivots sit at y 0.705 instead of 0.5.
            defaultAvatarConfig = new JSONObject("{ \"images\": {  \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"4\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"3\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"leftBrow\": { \"rotate\": { \"x\": \".47\", \"y\": \".47\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \".53\", \"y\": \".47\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-2\", \"rightEyeLayer_translateY\": \"-2\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            imageDataObject = avatarConfigObject.getJSONObject("images");
            animationDataObject = avatarConfigObject.getJSONObject("animation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Default custom attributes for male users.
            browDataObject = new JSONObject("{\"face\":{\"image\":\"Face Shape 1.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"Hair 2.png\",\"show_title\":\"hair\",\"color\":\"#000000\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 1.png\",\"show_title\":\"eye\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"gender\":\"male\",\"age\":36.7,\"clothes\":{\"image\":\"Cloth2.png\",\"show_title\":\"clothes\"},\"image\":\"https://storage.example/app/UserData/avatar_reference_image/SAMPLE01.jpeg\"}");
            femaleAvatarData = new JSONObject("{\"gender\":\"female\",\"face\":{\"image\":\"Face Shape 3.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"6_front.png\",\"show_title\":\"hair\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 3.png\",\"show_title\":\"eye_brows\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"clothes\":{\"image\":\"Cloth7.png\",\"show_title\":\"clothes\",\"color\":\"#f3805f\"}}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Arguments must be set: "index" picks the avatar (0 friend, 1 user) and "conversation"
        // carries the JSON read below.
        Bundle arg = getArguments();
        if (arg.containsKey("index"))
            avatarStage = arg.getInt("index");
        if (arg.containsKey("conversation")) {
            try {
                // Each stage takes its own phone and expression mappings and folder name. Any
                // failure is swallowed, and the fields keep whatever was assigned before it.
                avatarConfigObject2 = new JSONObject(arg.getString("conversation"));
                avatarFolderName = avatarConfigObject2.optString("avatar");
                if (avatarConfigObject2 != null) {
                    avatarList = new JSONArray();
                    audioSegments = new JSONArray();
                    if (avatarStage == 0) {
                        avatarList = new JSONArray(avatarConfigObject2.optString("FriendPhoneMappings"));
                        audioSegments = new JSONArray(avatarConfigObject2.optString("FriendExpressionMappings"));
                        if (avatarConfigObject2.has("avatar"))
                            avatarFolderName = avatarConfigObject2.optString("avatar");
                    } else if (avatarStage == 1) {
                        if (avatarConfigObject2.has("MyPhoneMappings"))
                            avatarList = new JSONArray(avatarConfigObject2.optString("MyPhoneMappings"));
                        if (avatarConfigObject2.has("MyExpressionMappings"))
                            audioSegments = new JSONArray(avatarConfigObject2.optString("MyExpressionMappings"));
                        if (avatarConfigObject2.has("my_avatar_data"))
                            avatarFolderName = avatarConfigObject2.optString("my_avatar_data");
                    }
                }
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        CASystemLog.logPrintln("jdoe avatarPackage:"+avatarStage+"/"+avatarFolderName);
        try {
            // avatar.json in the avatar folder replaces the built-in images and then the
            // animation; if it is missing, nothing changes, and if it lacks "animation" the images
            // are replaced but the built-in animation stays.
            avatarConfigObject = new JSONObject(CAUtility.readFile(mActivity.getFilesDir() + "/Advance Conversation Game/" + avatarFolderName + "/avatar.json"));
            imageDataObject = avatarConfigObject.getJSONObject("images");
            animationDataObject = avatarConfigObject.getJSONObject("animation");
        } catch (Exception e) {
            e.printStackTrace();
        }

        avatarSpeakingText = (TextView)rootView.findViewById(R.id.avatarSpeakingText);
        outerCont = (RelativeLayout) rootView.findViewById(R.id.avatarOuterContainer);
        // Hidden until setAvatarLayout2 has placed every layer.
        outerCont.setVisibility(View.INVISIBLE);
        final View defaultBG = rootView.findViewById(R.id.avatarBG);
        // A hardware layer lets the background be drawn from a cached texture.
        defaultBG.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        View required_view = LayoutInflater.from(mActivity).inflate(R.layout.conv_avatar2, outerCont, false);
        outerCont.addView(required_view);
        density_global = getResources().getDisplayMetrics().density;
        Display display = null;
        display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float heightDP = outMetrics.heightPixels / density_global;
        float widthDP = outMetrics.widthPixels / density_global;
        dpHeight_global = heightDP;
        dpWidth_global = widthDP;
        // Example: a 1080 by 2340 px screen at density 3 is 360 by 780 dp, so image_width =
        // min(360, 390) = 360 dp, drawn at 1080 px.
        image_width = Math.min(widthDP, heightDP / 2);
        // For the friend, type "2" marks a custom avatar: its images and animation come from the
        // "avatar" string when present there, each falling back to defaultAvatarConfig on its own.
        if(avatarStage == 0) {
            if(avatarConfigObject2.has("friend_avatar_type")) {
                try {
                    if(avatarConfigObject2.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                        isAvatarReady = true;
                        if(avatarConfigObject2.has("avatar")) {
                            if(new JSONObject(avatarConfigObject2.getString("avatar")).has("images")) {
                                imageDataObject = new JSONObject(avatarConfigObject2.getString("avatar")).getJSONObject("images");
                            } else
                                imageDataObject = defaultAvatarConfig.getJSONObject("images");
                            if(new JSONObject(avatarConfigObject2.getString("avatar")).has("animation")) {
                                animationDataObject = new JSONObject(avatarConfigObject2.getString("avatar")).getJSONObject("animation");
                            } else
                                animationDataObject = defaultAvatarConfig.getJSONObject("animation");
                        } else {
                            imageDataObject = defaultAvatarConfig.getJSONObject("images");
                            animationDataObject = defaultAvatarConfig.getJSONObject("animation");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Background type "2" loads a named png from the shared images folder, sized from
                // the screen width in pixels, and blurs it when background_blur is set: a blur of
                // 10 at density 3 gives radius 30.
                if (avatarConfigObject2.has("background_type") && avatarConfigObject2.getString("background_type").equalsIgnoreCase("2")) {
                    Bitmap originalBg = null;
                    try {
                        int dp = (int) (dpWidth_global * density_global);
                        originalBg = CAUtility.getBitmap(mActivity.getFilesDir() + "/Advance Conversation Game/images/" + avatarConfigObject2.getString("background") + ".png", null, dp, dp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(originalBg);
                    if(avatarConfigObject2.has("background_blur")) {
                        try {
                            int radius = (int) (Integer.parseInt(avatarConfigObject2.getString("background_blur")) * density_global);
                            ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(CAUtility.fastblur(originalBg, 1f, radius));
                        } catch(Throwable e) {
                            if(CAUtility.isDebugModeOn)
                                e.printStackTrace();
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(avatarStage == 1) {
            // The user's avatar counts as custom unless my_avatar_type is present and is not "2".
            isAvatarReady = true;
            if(avatarConfigObject2.has("my_avatar_type")) {
                try {
                    if(avatarConfigObject2.getString("my_avatar_type").equalsIgnoreCase("2")) {
                        isAvatarReady = true;
                    } else {
                        isAvatarReady = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(isAvatarReady) {
                try {
                    if(avatarConfigObject2.has("my_avatar_data")) {
                        if(new JSONObject(avatarConfigObject2.getString("my_avatar_data")).has("images")) {
                            imageDataObject = new JSONObject(avatarConfigObject2.getString("my_avatar_data")).getJSONObject("images");
                        } else
                            imageDataObject = defaultAvatarConfig.getJSONObject("images");
                        if(new JSONObject(avatarConfigObject2.getString("my_avatar_data")).has("animation")) {
                            animationDataObject = new JSONObject(avatarConfigObject2.getString("my_avatar_data")).getJSONObject("animation");
                        } else
                            animationDataObject = defaultAvatarConfig.getJSONObject("animation");
                    } else {
                        imageDataObject = defaultAvatarConfig.getJSONObject("images");
                        animationDataObject = defaultAvatarConfig.getJSONObject("animation");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Same background rule for the user, with my_background and no blur.
                if (avatarConfigObject2.has("background_type") && avatarConfigObject2.getString("background_type").equalsIgnoreCase("2")) {
                    Bitmap originalBg = null;
                    try {
                        int dp = (int) (dpWidth_global * density_global);
                        originalBg = CAUtility.getBitmap(mActivity.getFilesDir() + "/Advance Conversation Game/images/" + avatarConfigObject2.getString("my_background") + ".png", null, dp, dp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(originalBg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CASystemLog.logPrintln("jdoe isCarecature:"+avatarStage+"/"+isAvatarReady);
        CASystemLog.logPrintln("jdoe imageDataObject:"+imageDataObject.toString());
        CASystemLog.logPrintln("jdoe animationDataObject:"+animationDataObject.toString());
        try {
            // Phone code table. AY, UW, AX, AW and OY have no entry here; setAvatarLayout2
            // rewrites them to EY, UH, AH, AH and OW before looking them up.
            avatarConfig = new JSONObject("{ \"AA\":{\"mouthShape\":\"AA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AE\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AH\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AO\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EH\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"ER\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EY\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IH\":{\"mouthShape\":\"I\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IY\":{\"mouthShape\":\"IY\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"OW\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UH\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UV\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"B\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"CH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"D\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DX\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"F\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"G\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"HH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"JH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"K\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"L\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"M\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"N\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"NG\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"P\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"R\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"S\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"SH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"T\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"TH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"V\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"W\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Y\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Z\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"forward\"},\"ZH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"} }");
            // The sample mappings are used only when nothing earlier set these arrays.
            if (avatarList == null)
                avatarList = new JSONArray("[[{\"start\":\"400\",\"phone\":\"HH\"},{\"start\":\"523\",\"phone\":\"AY\"},{\"start\":\"780\",\"phone\":\"AY\"},{\"start\":\"1080\",\"phone\":\"AE\"},{\"start\":\"1232\",\"phone\":\"M\"},{\"start\":\"1320\",\"phone\":\"R\"},{\"start\":\"1401\",\"phone\":\"EY\"},{\"start\":\"1563\",\"phone\":\"K\"},{\"start\":\"1644\",\"phone\":\"HH\"},{\"start\":\"1725\",\"phone\":\"AA\"}],[{\"start\":\"590\",\"phone\":\"M\"},{\"start\":\"643\",\"phone\":\"EY\"},{\"start\":\"760\",\"phone\":\"AY\"},{\"start\":\"810\",\"phone\":\"N\"},{\"start\":\"860\",\"phone\":\"OW\"},{\"start\":\"970\",\"phone\":\"Y\"},{\"start\":\"1047\",\"phone\":\"UH\"},{\"start\":\"1201\",\"phone\":\"R\"},{\"start\":\"1290\",\"phone\":\"N\"},{\"start\":\"1360\",\"phone\":\"EY\"},{\"start\":\"1500\",\"phone\":\"M\"},{\"start\":\"1580\",\"phone\":\"P\"},{\"start\":\"1682\",\"phone\":\"L\"},{\"start\":\"1784\",\"phone\":\"IY\"},{\"start\":\"1988\",\"phone\":\"Z\"}],[{\"start\":\"420\",\"phone\":\"N\"},{\"start\":\"505\",\"phone\":\"AY\"},{\"start\":\"675\",\"phone\":\"S\"},{\"start\":\"770\",\"phone\":\"T\"},{\"start\":\"816\",\"phone\":\"UW\"},{\"start\":\"920\",\"phone\":\"M\"},{\"start\":\"990\",\"phone\":\"IY\"},{\"start\":\"1130\",\"phone\":\"T\"},{\"start\":\"1210\",\"phone\":\"Y\"},{\"start\":\"1256\",\"phone\":\"UW\"},{\"start\":\"1360\",\"phone\":\"R\"},{\"start\":\"1440\",\"phone\":\"AA\"},{\"start\":\"1600\",\"phone\":\"V\"},{\"start\":\"1680\",\"phone\":\"IY\"}],[{\"start\":\"360\",\"phone\":\"ER\"},{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"436\",\"phone\":\"UW\"},{\"start\":\"520\",\"phone\":\"F\"},{\"start\":\"580\",\"phone\":\"R\"},{\"start\":\"640\",\"phone\":\"AH\"},{\"start\":\"760\",\"phone\":\"M\"},{\"start\":\"830\",\"phone\":\"D\"},{\"start\":\"920\",\"phone\":\"EH\"},{\"start\":\"1100\",\"phone\":\"L\"},{\"start\":\"1190\",\"phone\":\"IY\"}],[{\"start\":\"500\",\"phone\":\"S\"},{\"start\":\"756\",\"phone\":\"OW\"},{\"start\":\"1320\",\"phone\":\"W\"},{\"start\":\"1385\",\"phone\":\"EH\"},{\"start\":\"1515\",\"phone\":\"R\"},{\"start\":\"1590\",\"phone\":\"AA\"},{\"start\":\"1642\",\"phone\":\"R\"},{\"start\":\"1680\",\"phone\":\"Y\"},{\"start\":\"1730\",\"phone\":\"UW\"},{\"start\":\"1840\",\"phone\":\"F\"},{\"start\":\"1932\",\"phone\":\"R\"},{\"start\":\"2024\",\"phone\":\"AH\"},{\"start\":\"2208\",\"phone\":\"M\"}],[{\"start\":\"320\",\"phone\":\"AY\"},{\"start\":\"480\",\"phone\":\"AE\"},{\"start\":\"540\",\"phone\":\"M\"},{\"start\":\"580\",\"phone\":\"F\"},{\"start\":\"642\",\"phone\":\"R\"},{\"start\":\"704\",\"phone\":\"AH\"},{\"start\":\"828\",\"phone\":\"M\"},{\"start\":\"900\",\"phone\":\"AH\"},{\"start\":\"980\",\"phone\":\"T\"},{\"start\":\"1082\",\"phone\":\"AW\"},{\"start\":\"1286\",\"phone\":\"N\"},{\"start\":\"1400\",\"phone\":\"IH\"},{\"start\":\"1500\",\"phone\":\"N\"},{\"start\":\"1560\",\"phone\":\"R\"},{\"start\":\"1648\",\"phone\":\"AA\"},{\"start\":\"1824\",\"phone\":\"JH\"},{\"start\":\"1912\",\"phone\":\"AH\"},{\"start\":\"2088\",\"phone\":\"S\"},{\"start\":\"2176\",\"phone\":\"TH\"},{\"start\":\"2264\",\"phone\":\"AA\"},{\"start\":\"2440\",\"phone\":\"N\"}],[{\"start\":\"630\",\"phone\":\"AH\"},{\"start\":\"744\",\"phone\":\"L\"},{\"start\":\"801\",\"phone\":\"W\"},{\"start\":\"858\",\"phone\":\"AH\"},{\"start\":\"972\",\"phone\":\"R\"}],[{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"500\",\"phone\":\"EH\"},{\"start\":\"700\",\"phone\":\"S\"},{\"start\":\"810\",\"phone\":\"IH\"},{\"start\":\"922\",\"phone\":\"T\"},{\"start\":\"990\",\"phone\":\"IH\"},{\"start\":\"1390\",\"phone\":\"Z\"}],[{\"start\":\"450\",\"phone\":\"SH\"},{\"start\":\"582\",\"phone\":\"UH\"},{\"start\":\"846\",\"phone\":\"R\"},{\"start\":\"990\",\"phone\":\"G\"},{\"start\":\"1066\",\"phone\":\"R\"},{\"start\":\"1142\",\"phone\":\"EY\"},{\"start\":\"1294\",\"phone\":\"T\"},{\"start\":\"1380\",\"phone\":\"T\"},{\"start\":\"1435\",\"phone\":\"AO\"},{\"start\":\"1545\",\"phone\":\"K\"},{\"start\":\"1600\",\"phone\":\"IH\"},{\"start\":\"1710\",\"phone\":\"NG\"},{\"start\":\"1780\",\"phone\":\"T\"},{\"start\":\"1833\",\"phone\":\"IH\"},{\"start\":\"1950\",\"phone\":\"Y\"},{\"start\":\"2056\",\"phone\":\"UW\"}]]");
            if (audioSegments == null)
                audioSegments = new JSONArray("[ [{ \"start\": \"100\", \"end\": \"2000\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }] ]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Binds the second view set, the hair views and the accessory containers from the inflated
        // conv_avatar2 layout.
        avatarContainer2 = (FrameLayout) outerCont.findViewById(R.id.avatarContainer2);
        hairBG2 = (ImageView) outerCont.findViewById(R.id.hairBG2);
        faceElements2 = (FrameLayout) outerCont.findViewById(R.id.faceElements2);
        faceContainer2 = (FrameLayout) outerCont.findViewById(R.id.faceContainer2);
        faceShadow2 = (ImageView) outerCont.findViewById(R.id.faceShadow2);
        faceCutOutTop2 = (ImageView) outerCont.findViewById(R.id.faceCutOutTop2);
        hairLayers2 = (FrameLayout) outerCont.findViewById(R.id.hairLayers2);
        faceBase2 = (ImageView) outerCont.findViewById(R.id.faceBase2);
        chinContainer2 = (FrameLayout) outerCont.findViewById(R.id.chinContainer2);
        chin2 = (ImageView) outerCont.findViewById(R.id.chin2);
        neck2 = (ImageView) outerCont.findViewById(R.id.neck2);
        chinShadow2 = (ImageView) outerCont.findViewById(R.id.chinShadow2);
        eyeSocket2 = (ImageView) outerCont.findViewById(R.id.eyeSocket2);
        eyeSocketWiden2 = (ImageView) outerCont.findViewById(R.id.eyeSocketWiden2);
        leftEye2 = (ImageView) outerCont.findViewById(R.id.leftEye2);
        rightEye2 = (ImageView) outerCont.findViewById(R.id.rightEye2);
        leftBrow2 = (ImageView) outerCont.findViewById(R.id.leftBrow2);
        rightBrow2 = (ImageView) outerCont.findViewById(R.id.rightBrow2);
        closedEyes2 = (ImageView) outerCont.findViewById(R.id.closedEyes2);
        aaLips2 = (ImageView) outerCont.findViewById(R.id.aaLips2);
        smileLipsContainer = (FrameLayout) outerCont.findViewById(R.id.smileLipsContainer);
        smileLips2 = (ImageView) outerCont.findViewById(R.id.smileLips2);
        openLipContainer = (FrameLayout) outerCont.findViewById(R.id.openLipContainer);
        openLips2 = (ImageView) outerCont.findViewById(R.id.openLips2);
        topTeeth2 = (ImageView) outerCont.findViewById(R.id.topTeeth2);
        bottomTeeth2 = (ImageView) outerCont.findViewById(R.id.bottomTeeth2);
        upperteethShadow2 = (ImageView) outerCont.findViewById(R.id.upperteethShadow2);
        tongue2 = (ImageView) outerCont.findViewById(R.id.tongue2);
        beard2 = (ImageView) outerCont.findViewById(R.id.beard2);
        extendedChin2 = (ImageView) outerCont.findViewById(R.id.extendedChin2);
        wrinkleDisturbed2 = (ImageView) outerCont.findViewById(R.id.wrinkleDisturbed2);
        nose2 = (ImageView) outerCont.findViewById(R.id.nose2);
        clothesContainer = (FrameLayout) outerCont.findViewById(R.id.clothesContainer);
        kurta2 = (ImageView) outerCont.findViewById(R.id.kurta2);
        openLipCutOutShadow2 = (ImageView) outerCont.findViewById(R.id.openLipCutOutShadow2);
        openLipCutOut2 = (ImageView) outerCont.findViewById(R.id.openLipCutOut2);
        eyeContianer = (FrameLayout) outerCont.findViewById(R.id.eyeContianer);
        eyeWhite2 = (ImageView) outerCont.findViewById(R.id.eyeWhite2);
        hairForeground = (ImageView) outerCont.findViewById(R.id.hairForeground);
        hairTop = (ImageView) outerCont.findViewById(R.id.hairTop);
        aboveHairContainer = (FrameLayout) outerCont.findViewById(R.id.aboveHairContainer);
        aboveFaceContainer = (FrameLayout) outerCont.findViewById(R.id.aboveFaceContainer);
        aboveNeckContainer = (FrameLayout) outerCont.findViewById(R.id.aboveNeckContainer);
        aboveClothesContainer = (FrameLayout) outerCont.findViewById(R.id.aboveClothesContainer);

        // Only the friend avatar starts loading from this method.
        if (avatarStage == 0) {
            loadAvatarLayout();
        }
        return rootView;
    }

    /**
     * Frees the avatar's bitmaps and stops its timers when the view goes. Setting the caches to
     * null is also the signal that the loader and setAvatarLayout2 check before touching them;
     * onCreateView makes new ones if the view is created again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(bitmapCache!=null)
        {
            Set<Map.Entry<String,Bitmap> >set=bitmapCache.entrySet();
            for(Map.Entry<String,Bitmap> map:set)
            {
                Bitmap bitmap=map.getValue();
                // The isRecycled test keeps a bitmap stored under two names from being recycled
                // twice.
                if(bitmap!=null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
            bitmapCache=null;
        }
        for(int i=0;i<avatarBitmapCaches.size();i++)
        {
            if(avatarBitmapCaches.get(i)!=null)
            {
                Set<Map.Entry<String,Bitmap> >avatarSet=avatarBitmapCaches.get(i).entrySet();
                for(Map.Entry<String,Bitmap> map:avatarSet)
                {
                    Bitmap bitmap=map.getValue();
                    if(bitmap!=null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
            }
        }
        avatarBitmapCaches=null;
        if(intervalTimer!=null)
        {
            //Canceling timer before exiting
            intervalTimer.cancel();
        }
        // Blinking and the random head movement stop with the view too.
        stopBlinking();
        stopRandomMovement();
    }

    @Override
    public void pageScrollStateChanged() {

    }

    /**
     * Plays expression line position, counted from 1: clears the isCompleted flag on every segment
     * of line position - 1 so they can fire again, then starts the mouth with that index. A
     * position with no line is passed over by the empty catch; random movement is stopped first.
     */
    public void playCustomAudio(int position)
    {
        stopRandomMovement();
        try {
            JSONArray array = audioSegments.getJSONArray(position-1);
            for (int i = array.length()-1; i >=0; i--) {
                if(array.getJSONObject(i).has("isCompleted"))
                {
                    array.getJSONObject(i).remove("isCompleted");
                }
            }
        } catch (JSONException e) {

        }
        onAudioPlaying(position-1);
    }

    /**
     * Hides the top teeth; normalUpperTeeth shows them again.
     */
    public void raiseUpperTeeth()
    {
            mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (avatarNumber == 1) {
                        topTeeth.setVisibility(View.GONE);

                    } else if (avatarNumber == 2) {
                        topTeeth2.setVisibility(View.GONE);
                    }
            }
        });
    }

    /**
     * Lowers the right brow from its configured angle to level; the pivot and angle come from the
     * same entry rightBrowRaise uses.
     */
    public void rightBrowDown(int ms)
    {
        float x=0;
        float y=0.5f;
        float degree=-7;
        // Pivot and angle come from the "rightBrow" rotate entry. x and y are fractions of the
        // brow's own size, so the default 0, 0.5 pivots on its left edge at mid-height.
        try {
            x=Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            y=Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Animation browAnimation = new RotateAnimation(degree, 0,Animation.RELATIVE_TO_SELF ,x,Animation.RELATIVE_TO_SELF,y);
        browAnimation.setDuration(ms);
        browAnimation.setFillAfter(true);
        if (avatarNumber == 1) {
            rightBrow.startAnimation(browAnimation);
        } else if (avatarNumber == 2) {
            rightBrow2.startAnimation(browAnimation);
        }
        isrightBrowRaise=false;
    }

    /**
     * Raises the right brow from level to the configured angle. The literal 7 is only the
     * fallback: the built-in data gives -7, which turns the brow counter-clockwise about its left
     * edge, mirroring the left brow's 7 about its right edge.
     */
    public void rightBrowRaise(int ms)
    {
        float x=0;
        float y=0.5f;
        float degree=7;
        try {
            x=Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            y=Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Animation browAnimation = new RotateAnimation(0,degree,Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, y);
        browAnimation.setDuration(ms);
        browAnimation.setFillAfter(true);
        if (avatarNumber == 1) {
            rightBrow.startAnimation(browAnimation);
        } else if (avatarNumber == 2) {
            rightBrow2.startAnimation(browAnimation);
        }
        isrightBrowRaise=true;
    }

  /**
   * Turns the head layers from the last rotate angle back to level: the face, face base, face
   * cut-out and hair from rotation_center, the hair background from half of it, then resets
   * rotation_center. With the built-in data rotateLeft turns the hair background to -1.5 for -3,
   * so half of -3 matches. Rotations are filled animations only; no layout values change.
   */
  public void rotateCenter(int ms)
  {
      float currentRotation=rotation_center;
      View faceElementsClone=faceElements;
      View faceCutOutTopClone=faceCutOutTop;
      View hairLayersClone=hairLayers;
      View hairBGClone=hairBG;
      View faceBaseClone=faceBase;
      if(avatarNumber==2)
      {
          faceElementsClone=faceElements2;
          faceCutOutTopClone=faceContainer2;
          hairLayersClone=hairLayers2;
          hairBGClone=hairBG2;
          faceBaseClone=faceBase2;
      }
      // Clearing drops any filled animation on the face layer so the rotation is drawn from its
      // laid-out spot.
      faceElementsClone.clearAnimation();
      CASystemLog.logPrintln("rotation value"+faceElementsClone.getRotation());
       Animation rotate = new RotateAnimation(currentRotation, 0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
       rotate.setInterpolator(new AccelerateDecelerateInterpolator());
       rotate.setDuration(ms);
       rotate.setFillAfter(true);
        faceElementsClone.startAnimation(rotate);

        Animation rotate2 = new RotateAnimation(currentRotation, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate2.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate2.setDuration(ms);
        rotate2.setFillAfter(true);
        hairLayersClone.startAnimation(rotate2);

        Animation rotate3 = new RotateAnimation(currentRotation/2, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate3.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate3.setDuration(ms);
        rotate3.setFillAfter(true);
        hairBGClone.startAnimation(rotate3);

      faceBaseClone.clearAnimation();
      Animation rotate5 = new RotateAnimation(currentRotation, 0,
              Animation.RELATIVE_TO_SELF, 0.5f,
              Animation.RELATIVE_TO_SELF, 0.5f);
      rotate5.setInterpolator(new AccelerateDecelerateInterpolator());
      rotate5.setDuration(ms);
      rotate5.setFillAfter(true);
      faceBaseClone.startAnimation(rotate5);

        faceCutOutTopClone.clearAnimation();
      Animation rotate6 = new RotateAnimation(currentRotation, 0,
              Animation.RELATIVE_TO_SELF, 0.5f,
              Animation.RELATIVE_TO_SELF, 0.5f);
      rotate6.setInterpolator(new AccelerateDecelerateInterpolator());
      rotate6.setDuration(ms);
      rotate6.setFillAfter(true);
      faceCutOutTopClone.startAnimation(rotate6);

      rotateFlocks();

      rotation_center=0;
  }

    /**
     * Tilts the head by turning the face, hair, face base and face cut-out to allLayer_degree (-3
     * by default) and the hair background to hairLayer_degree (-1.5), each about its centre. The
     * angle is stored in rotation_center so rotateCenter can undo it.
     */
    public void rotateLeft(int ms)
    {
        CASystemLog.logPrintln("typearr rotate left function called");

        View faceElementsClone=faceElements;
        View faceCutOutTopClone=faceCutOutTop;
        View hairLayersClone=hairLayers;
        View hairBGClone=hairBG;
        View faceBaseClone=faceBase;
        if(avatarNumber==2)
        {
            faceElementsClone=faceElements2;
            faceCutOutTopClone=faceContainer2;
            hairLayersClone=hairLayers2;
            hairBGClone=hairBG2;
            faceBaseClone=faceBase2;
        }
        float all_layer_degree=-3;
        float hair_layer_degree=-1.5f;
        try {
            all_layer_degree=Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("allLayer_degree"));
            hair_layer_degree=Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("hairLayer_degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        faceElementsClone.clearAnimation();
        Animation rotate = new RotateAnimation(0, all_layer_degree,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setDuration(ms);
        rotate.setFillAfter(true);
        faceElementsClone.startAnimation(rotate);

        Animation rotate2 = new RotateAnimation(0, all_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate2.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate2.setDuration(ms);
        rotate2.setFillAfter(true);
        hairLayersClone.startAnimation(rotate2);

        Animation rotate3 = new RotateAnimation(0, hair_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate3.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate3.setDuration(ms);
        rotate3.setFillAfter(true);
        hairBGClone.startAnimation(rotate3);

        faceBaseClone.clearAnimation();
        Animation rotate5 = new RotateAnimation(0, all_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate5.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate5.setDuration(ms);
        rotate5.setFillAfter(true);
        faceBaseClone.startAnimation(rotate5);

        faceCutOutTopClone.clearAnimation();
        Animation rotate6 = new RotateAnimation(0, all_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate6.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate6.setDuration(ms);
        rotate6.setFillAfter(true);
        faceCutOutTopClone.startAnimation(rotate6);
        rotation_center=all_layer_degree;
        rotateFlocks();

    }

    /**
     * Same as rotateLeft with the rotateRight entry: 3 and 1.5 degrees by default, and the angle
     * stored in rotation_center.
     */
    public void rotateRight(int ms)
    {
       CASystemLog.logPrintln("typearr rotateRight function called");
        View faceElementsClone=faceElements;
        View faceCutOutTopClone=faceCutOutTop;
        View hairLayersClone=hairLayers;
        View hairBGClone=hairBG;
        View faceBaseClone=faceBase;
        if(avatarNumber==2)
        {
            faceElementsClone=faceElements2;
            faceCutOutTopClone=faceContainer2;
            hairLayersClone=hairLayers2;
            hairBGClone=hairBG2;
            faceBaseClone=faceBase2;
        }
        float all_layer_degree=3;
        float hair_layer_degree=1.5f;
        try {
            all_layer_degree=Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("allLayer_degree"));
            hair_layer_degree=Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("hairLayer_degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        faceElementsClone.clearAnimation();
        Animation rotate = new RotateAnimation(0, all_layer_degree,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate.setDuration(ms);
        rotate.setFillAfter(true);
        faceElementsClone.startAnimation(rotate);

        Animation rotate2 = new RotateAnimation(0, all_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate2.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate2.setDuration(ms);
        rotate2.setFillAfter(true);
        hairLayersClone.startAnimation(rotate2);

        Animation rotate3 = new RotateAnimation(0, hair_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate3.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate3.setDuration(ms);
        rotate3.setFillAfter(true);
        hairBGClone.startAnimation(rotate3);

        faceBaseClone.clearAnimation();
        Animation rotate5 = new RotateAnimation(0, all_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate5.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate5.setDuration(ms);
        rotate5.setFillAfter(true);
        faceBaseClone.startAnimation(rotate5);

        faceCutOutTopClone.clearAnimation();
        Animation rotate6 = new RotateAnimation(0, all_layer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate6.setInterpolator(new AccelerateDecelerateInterpolator());
        rotate6.setDuration(ms);
        rotate6.setFillAfter(true);
        faceCutOutTopClone.startAnimation(rotate6);
        CASystemLog.logPrintln("typearr rotate right function ended");
        rotation_center=all_layer_degree;

    }

    public void rotateFlocks()
    {
    }


	/**
	 * Lays out the second avatar once its bitmaps are set, then reveals it and starts idling. It
	 * sizes every layer to the square, places each named layer from its percent box, loads each
	 * line's replacement images and extra views, and attaches a mouth mapping to each phone.
	 */
	public void setAvatarLayout2() {
		// Null caches mean the view was destroyed, so nothing is laid out.
		if(avatarBitmapCaches == null)
			return;
		// Every image directly in the container, or one level down in a RelativeLayout or
		// FrameLayout, is first sized to the full square; the boxes below then resize the named
		// ones. Deeper views are not touched.
		for (int i = 0; i < avatarContainer2.getChildCount(); i++) {
			if (avatarContainer2.getChildAt(i) instanceof ImageView) {
				FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) avatarContainer2
						.getChildAt(i).getLayoutParams();
				lps.width = (int) (image_width * density_global);
				lps.height = (int) (image_width * density_global);
				avatarContainer2.getChildAt(i).setLayoutParams(lps);
						((ImageView) avatarContainer2.getChildAt(i)).setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else if (avatarContainer2.getChildAt(i) instanceof RelativeLayout) {
				for (int j = 0; j < ((RelativeLayout) avatarContainer2
						.getChildAt(i)).getChildCount(); j++) {
					if (((RelativeLayout) avatarContainer2.getChildAt(i))
							.getChildAt(j) instanceof ImageView) {
						RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) ((RelativeLayout) avatarContainer2
								.getChildAt(i)).getChildAt(j).getLayoutParams();
						lps.width = (int) (image_width * density_global);
						lps.height = (int) (image_width * density_global);
						((RelativeLayout) avatarContainer2
								.getChildAt(i)).getChildAt(j).setLayoutParams(lps);
						((RelativeLayout) avatarContainer2
								.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			} else if (avatarContainer2.getChildAt(i) instanceof FrameLayout) {
				for (int j = 0; j < ((FrameLayout) avatarContainer2
						.getChildAt(i)).getChildCount(); j++) {
					if (((FrameLayout) avatarContainer2.getChildAt(i))
							.getChildAt(j) instanceof ImageView) {
						FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) ((FrameLayout) avatarContainer2
								.getChildAt(i)).getChildAt(j).getLayoutParams();
						lps.width = (int) (image_width * density_global);
						lps.height = (int) (image_width * density_global);
						((FrameLayout) avatarContainer2
								.getChildAt(i)).getChildAt(j).setLayoutParams(lps);
						((FrameLayout) avatarContainer2
								.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
		}

		
		// The container itself becomes the square; its parent is a RelativeLayout, hence the cast.
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) avatarContainer2
				.getLayoutParams();
		lps.width = (int) (image_width * density_global);
		lps.height = (int) (image_width * density_global);
		avatarContainer2.setLayoutParams(lps);


		float referenceWidth = 400;
		float screenWidth = image_width * density_global;
		// Pixels per unit of the 400-unit reference width: a 1080 px layer gives 2.7.
		float scaler = (screenWidth / referenceWidth);

		// Names not matched below leave view null and are skipped.
		Iterator<String> itr = imageDataObject.keys();
		while (itr.hasNext()) {
			String name = itr.next();
			try {
				JSONObject data = (JSONObject) imageDataObject.get(name);
				View view = null;
				if (name.equalsIgnoreCase("hairBG"))
					view = hairBG2;
				else if (name.equalsIgnoreCase("neck"))
					view = neck2;
				else if (name.equalsIgnoreCase("eyeSocketWiden"))
					view = eyeSocketWiden2;
				else if (name.equalsIgnoreCase("frown"))
					view = wrinkleDisturbed2;
				else if (name.equalsIgnoreCase("clothes")) {
					// The first failing item stops the layout of the remaining ones
					try {
						// Every extra clothes layer gets the clothes entry's box, since the layers
						// are drawn over each other.
						for (int i = 0; i < clothesContainer.getChildCount(); i++) {
							RelativeLayout.LayoutParams lps1 = (RelativeLayout.LayoutParams) ((ImageView) clothesContainer
									.getChildAt(i).findViewById(R.id.imageItem))
									.getLayoutParams();
							double topFactor = data.getDouble("top");
							lps1.topMargin = ((int) ((topFactor * 800 / 100)
									* 0.5f * scaler));
							double leftFactor = data.getDouble("left");
							lps1.leftMargin = ((int) ((leftFactor * 800 / 100)
									* 0.5f * scaler));
							double widthFactor = data.getDouble("width") / 100;
							lps1.width = ((int) (widthFactor * image_width * density_global));
							double heightFactor = data.getDouble("height") / 100;
							lps1.height = ((int) (heightFactor * image_width * density_global));
							((ImageView) clothesContainer.getChildAt(i)
									.findViewById(R.id.imageItem))
									.setLayoutParams(lps1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (kurta2 == null)
						continue;
					view = kurta2;
				} else if (name.equalsIgnoreCase("nose"))
					view = nose2;
				else if (name.equalsIgnoreCase("openLipCutOutShadow"))
					view = openLipCutOutShadow2;
				else if (name.equalsIgnoreCase("openLipCutOut"))
					view = openLipCutOut2;
				else if (name.equalsIgnoreCase("faceCutOutTop")) {
					// The face shadow shares the cut-out's box, so it is positioned here too.
					view = faceCutOutTop2;
					FrameLayout.LayoutParams lps1 = (FrameLayout.LayoutParams) faceShadow2
							.getLayoutParams();
					double topFactor = data.getDouble("top");
					lps1.topMargin = ((int) ((topFactor * 800 / 100)
							* 0.5f * scaler));
					double leftFactor = data.getDouble("left");
					lps1.leftMargin = ((int) ((leftFactor * 800 / 100)
							* 0.5f * scaler));
					double widthFactor = data.getDouble("width") / 100;
					lps1.width = ((int) (widthFactor * image_width * density_global));
					double heightFactor = data.getDouble("height") / 100;
					lps1.height = ((int) (heightFactor * image_width * density_global));
					faceShadow2.setLayoutParams(lps1);
				}

				else if (name.equalsIgnoreCase("chin"))
					view = chin2;
				else if (name.equalsIgnoreCase("chinShadow"))
					view = chinShadow2;
				else if (name.equalsIgnoreCase("leftEye"))
					view = leftEye2;
				else if (name.equalsIgnoreCase("rightEye"))
					view = rightEye2;
				else if (name.equalsIgnoreCase("eyeSocket"))
					view = eyeSocket2;
				else if (name.equalsIgnoreCase("closedEyes"))
					view = closedEyes2;
				else if (name.equalsIgnoreCase("leftBrow"))
					view = leftBrow2;
				else if (name.equalsIgnoreCase("rightBrow"))
					view = rightBrow2;
				else if (name.equalsIgnoreCase("tongue"))
					view = tongue2;
				else if (name.equalsIgnoreCase("bottomTeeth"))
					view = bottomTeeth2;
				else if (name.equalsIgnoreCase("upperteethShadow"))
					view = upperteethShadow2;
				else if (name.equalsIgnoreCase("topTeeth"))
					view = topTeeth2;
				else if (name.equalsIgnoreCase("openLips"))
					view = openLips2;
				else if (name.equalsIgnoreCase("smileLips")) {
					// The first failing item stops the layout of the remaining ones
					try {
						for (int i = 0; i < smileLipsContainer.getChildCount(); i++) {
							RelativeLayout.LayoutParams lps1 = (RelativeLayout.LayoutParams) ((ImageView) smileLipsContainer
									.getChildAt(i).findViewById(R.id.imageItem))
									.getLayoutParams();
							double topFactor = data.getDouble("top");
							lps1.topMargin = ((int) ((topFactor * 800 / 100)
									* 0.5f * scaler));
							double leftFactor = data.getDouble("left");
							lps1.leftMargin = ((int) ((leftFactor * 800 / 100)
									* 0.5f * scaler));
							double widthFactor = data.getDouble("width") / 100;
							lps1.width = ((int) (widthFactor * image_width * density_global));
							double heightFactor = data.getDouble("height") / 100;
							lps1.height = ((int) (heightFactor * image_width * density_global));
							((ImageView) smileLipsContainer.getChildAt(i)
									.findViewById(R.id.imageItem))
									.setLayoutParams(lps1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (smileLips2 == null)
						continue;
					view = smileLips2;

				} else if (name.equalsIgnoreCase("aaLips"))
					view = aaLips2;
				else if (name.equalsIgnoreCase("extendedChin"))
					view = extendedChin2;
				else if (name.equalsIgnoreCase("eyeWhite"))
					view = eyeWhite2;
				else if (name.equalsIgnoreCase("hairForeground"))
					view = hairForeground;

				if (view == null)
					continue;
				FrameLayout.LayoutParams lps1 = (FrameLayout.LayoutParams) view
						.getLayoutParams();

				// A percent times 800 / 100 * 0.5 is that percent of 400 units. For the built-in
				// leftBrow box (top 33, left 35, width 11.5, height 4.25) at 2.7 and 1080 px:
				// margins 356 and 378 px, size 124 by 45 px.
				double topFactor = data.getDouble("top");
				lps1.topMargin = ((int) ((topFactor * 800 / 100)
						* 0.5f * scaler));
				double leftFactor = data.getDouble("left");
				lps1.leftMargin = ((int) ((leftFactor * 800 / 100)
						* 0.5f * scaler));
				double widthFactor = data.getDouble("width") / 100;
				lps1.width = ((int) (widthFactor * image_width * density_global));
				double heightFactor = data.getDouble("height") / 100;
				lps1.height = ((int) (heightFactor * image_width * density_global));
				view.setLayoutParams(lps1);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		
		
		// The moving containers are made square as well, so their children line up with the static
		// layers.
		FrameLayout.LayoutParams lps1 = (FrameLayout.LayoutParams) hairLayers2
				.getLayoutParams();
		lps1.width = (int) (image_width * density_global);
		lps1.height = (int) (image_width * density_global);
		hairLayers2.setLayoutParams(lps1);
		lps1 = (FrameLayout.LayoutParams) chinContainer2
				.getLayoutParams();
		lps1.width = (int) (image_width * density_global);
		lps1.height = (int) (image_width * density_global);
		chinContainer2.setLayoutParams(lps1);

		lps1 = (FrameLayout.LayoutParams) faceElements2
				.getLayoutParams();
		lps1.width = (int) (image_width * density_global);
		lps1.height = (int) (image_width * density_global);
		faceElements2.setLayoutParams(lps1);

		
		lps1 = (FrameLayout.LayoutParams) faceContainer2
				.getLayoutParams();
		lps1.width = (int) (image_width * density_global);
		lps1.height = (int) (image_width * density_global);
		faceContainer2.setLayoutParams(lps1);

		lps1 = (FrameLayout.LayoutParams) openLipContainer
				.getLayoutParams();
		lps1.width = (int) (image_width * density_global);
		lps1.height = (int) (image_width * density_global);
		openLipContainer.setLayoutParams(lps1);
		
		
		try {
			// The container for extra elements is looked up and sized here; the views below go
			// into it.
			lps1 = (FrameLayout.LayoutParams) (	customElementsContainer = (FrameLayout) outerCont.findViewById(R.id.customElementsContainer)).getLayoutParams();
			lps1.width = (int) (image_width * density_global);
			lps1.height = (int) (image_width * density_global);
			customElementsContainer.setLayoutParams(lps1);

			// Extract Images from JSON Data	
			if(avatarBitmapCaches == null)return;
			
			// One map per line, added before the line's elements are read, so a line's replacement
			// bitmaps sit at the same index as the line.
			for (int i = 0; i < audioSegments.length(); i++)
			{
				if(avatarBitmapCaches == null)return; avatarBitmapCaches.add(new HashMap<String, Bitmap>());
				for (int j = 0; j < audioSegments.getJSONArray(i).length(); j++) {

					JSONObject components=audioSegments.getJSONArray(i).getJSONObject(j);
					if(components.has("replace"))
					{
						JSONArray replacableElements=components.getJSONArray("replace");
						for(int k=0;k<replacableElements.length();k++)
						{
							Bitmap bmp;
							try
							{
								// By default the image is image2 plus ".png" from the shared
								// images folder.
								String imagePath=""+mActivity.getFilesDir()+"/Advance Conversation Game/images/"+replacableElements.getJSONObject(k).getString("image2")+".png";
								if(replacableElements.getJSONObject(k).has("expressions"))
								{
									// With "expressions", the path comes from the "image" name
									// stored for image1 in imageDataObject, with the expression
									// inserted before ".png". For example, "eye.png" and "_sad"
									// give "eye_sad.png". image1 must be a key of imageDataObject.
									imagePath=""+mActivity.getFilesDir()+"/Advance Conversation Game/images/"+imageDataObject.getJSONObject(replacableElements.getJSONObject(k).getString("image1")).getString("image").replaceAll(".png",replacableElements.getJSONObject(k).getString("expressions")+".png");
								}
								// If reading or decoding fails, bmp is null and nothing is stored
								// for that layer; a new element still gets its view, without an
								// image.
								File f =new File(imagePath);
								FileInputStream imageStream = new FileInputStream(f);
								try {
									bmp= BitmapFactory.decodeStream(imageStream);
								} finally {
									imageStream.close();
								}
								try {
									
									// Stored under the layer name it replaces (image1), so the
									// line's expressions can swap that layer's image.
									avatarBitmapCaches.get(i).put(replacableElements.getJSONObject(k).getString("image1"), bmp);
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
							catch(Exception ex)
							{
								bmp = null;
								ex.printStackTrace();
							}
							// A "newElement" gets its own view. Its index is the number of extra
							// views before it, which equals its position in customImageViews: the
							// third one gets 2. The index is written into the element itself,
							// where applyImageElements reads it later.
							if(replacableElements.getJSONObject(k).getString("image1").equalsIgnoreCase("newElement"))
							{
								replacableElements.getJSONObject(k).put("index", customElementIndices.size());
								ImageView custom = (ImageView) LayoutInflater.from(mActivity).inflate(R.layout.conv_avatar_custom_image, customElementsContainer, false).findViewById(com.razorpay.R.id.image);
								custom.setImageBitmap(bmp);
								custom.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								customElementsContainer.addView(custom);
								
								lps1 = (FrameLayout.LayoutParams)custom.getLayoutParams();
								// Without a width, top and left are taken as 800-unit values: top
								// 80 at 2.7 gives 80 * 0.5 * 2.7 = 108 px.
								lps1.topMargin = ((int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("top")) 
										* 0.5f * scaler)));
								lps1.leftMargin = ((int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("left")) 
										* 0.5f * scaler)));
								
								int widthFactor = (int) ((image_width * density_global));
								int heightFactor = (int) ((image_width * density_global));
								// With a width all four are percents: top 10 gives 10 * 800 / 100
								// = 80 in integer maths, then 108 px at 2.7; width 20 gives 20% of
								// 1080 = 216 px.
								if(replacableElements.getJSONObject(k).has("width")) {
									 lps1.topMargin = ((int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("top"))*800/100
											 * 0.5f * scaler)));
									 lps1.leftMargin = (int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("left"))*800/100 
											 * 0.5f * scaler));
									 widthFactor = (int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("width"))/100f*image_width* density_global));
									 heightFactor = ((int) (Integer.parseInt(replacableElements.getJSONObject(k).getString("height"))/100f*image_width*density_global)); 
								}
								
								// A size that works out to 0 or less keeps the size from the
								// inflated layout.
								if(widthFactor > 0)
									lps1.width = widthFactor;
								if(heightFactor > 0)
									lps1.height = heightFactor;
								
								
								custom.setLayoutParams(lps1);
								customImageViews.add(custom);
								customElementIndices.add(customElementIndices.size());
							}
							animationFrames.add(replacableElements.getJSONObject(k));
						}
						components.put("replace", replacableElements);
						audioSegments.getJSONArray(i).put(j, components);
					}
				}
			}
			CASystemLog.logPrintln("devlog extraAssetsArray:"+animationFrames.size());
			CASystemLog.logPrintln("devlog FriendExpressionMappings:"+audioSegments.toString());
			CASystemLog.logPrintln("devlog FriendPhoneMappings;"+avatarList.toString());
			// Fold similar phonemes together, then attach each phoneme's mapping
			for (int i = 0; i < avatarList.length(); i++)
			{
				for (int j = 0; j < avatarList.getJSONArray(i).length(); j++)
				{
					// An entry [start, "AY"] becomes [start, "EY"]; the rules run in order, each
					// once per entry.
					if(avatarList.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AY"))
					{
						avatarList.getJSONArray(i).getJSONArray(j).put(1, "EY");
					}
					
					if(avatarList.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("UW"))
					{
						avatarList.getJSONArray(i).getJSONArray(j).put(1, "UH");
					}
					
					if(avatarList.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AX"))
					{
						avatarList.getJSONArray(i).getJSONArray(j).put(1, "AH");
					}
					
					if(avatarList.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AW"))
					{
						avatarList.getJSONArray(i).getJSONArray(j).put(1, "AH");
					}
					
					if(avatarList.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("OY"))
					{
						avatarList.getJSONArray(i).getJSONArray(j).put(1, "OW");
					}
					// Element 2 becomes the avatarConfig mapping for the upper-cased code. A code
					// missing from the table throws JSONException, which ends the whole pass and
					// leaves later entries and lines without a mapping.
					avatarList.getJSONArray(i).getJSONArray(j).put(2,avatarConfig.getJSONObject(avatarList.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase()));
					try
					{
						CASystemLog.logPrintln("devlog phonesMappingJSON:"+i+"/"+j+"/ "+avatarConfig.has(avatarList.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase())+"/"+avatarConfig.getJSONObject(avatarList.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase())+" / "+avatarList.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The user's avatar is shown a second later and the host, cast to
		// ConversationGameAvatarNew, is told it has loaded; the friend's is shown at once.
		if(avatarStage==1)
		{
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					outerCont.setVisibility(RelativeLayout.VISIBLE);
					((ConversationGameAvatarNew)mActivity).secondAvatarLoaded();
				}
			}, 1000);
		}
		else
		{
			outerCont.setVisibility(RelativeLayout.VISIBLE);
		}
		
		// Starts idling: a resting smile, blinking and random head movement.
		neutralSmile();
		startBlinking();
		startRandomMovement();
	}

	/**
	 * Replaces the phone mappings with a copy made by a string round trip, so the folding and
	 * mapping later done in setAvatarLayout2 do not change the caller's array.
	 */
	public void setPhonesMappingJSON(JSONArray avatarJSONArray)
	{
		try {
			avatarList = new JSONArray(avatarJSONArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVisibility(boolean visible)
	{
		// add code here if you want to set the visibility of avatarFragment as per boolean input.
	}

	/**
	 * Opens the mouth for "I": clears the other shapes, shows the open mouth with tongue and
	 * teeth, scales it by the shapeI entry (1.05 wide and 0.7 tall by default) and keeps the
	 * extended chin hidden. All view work is posted to the UI thread.
	 */
	public void shapeI()
	{
		
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					View lipsView = openLips;
					View chinView = extendedChin;

					// For avatar 2, openLips2 is always made visible; on a custom avatar the whole
					// openLipContainer is what gets scaled.
					if(avatarNumber == 2){
						lipsView = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							lipsView = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						chinView = extendedChin2;
					}
					// Runs at once because this is already the UI thread, so the layers shown
					// after it stay shown.
					clearMouthShapes();
					lipsView.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					float x_scale = 1.05f;
					float y_scale = 0.7f;
					float pivotX = 0.5f;
					float pivotY = 0.5f;
					try {
						x_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale").getString("x"));
						y_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale_pivot").getString("x"));
						pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale_pivot").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lipsView.setPivotX(pivotX);
					lipsView.setPivotY(pivotY);
					lipsView.setScaleX(x_scale);
					lipsView.setScaleY(y_scale);

					// Same corner-pivot correction as in neutralSmile: a 1080 px wide container at
					// 1.05 and pivot 0.5 moves -27 px.
					if(avatarNumber == 2){
						float transX = lipsView.getWidth() * (1-x_scale ) * pivotX ;
						float transY = lipsView.getHeight() * (1-y_scale ) * pivotY;
						lipsView.setTranslationX(transX);
						lipsView.setTranslationY(transY);
					}

					// The chin stays hidden, with a 1 dp offset already in place for when a later
					// shape shows it.
					chinView.setVisibility(View.INVISIBLE);
					chinView.setTranslationY(1.0f * density_global);
				}
			});
	}

	/**
	 * Opens the mouth for "U": scale from the shapeU entry (0.75 by 0.9 by default), the extended
	 * chin shown 2 dp lower unless the data gives an offset, and the bottom teeth hidden.
	 */
	public void shapeU()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					View lipsView = openLips;
					View chinView = extendedChin;

					if(avatarNumber == 2){
						lipsView = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							lipsView = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						chinView = extendedChin2;
					}

					clearMouthShapes();
					lipsView.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					float x_scale = 0.75f;
					float y_scale = 0.9f;
					float pivotX = 0.5f;
					float pivotY = 0.5f;
					try {
						x_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale").getString("x"));
						y_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale_pivot").getString("x"));
						pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale_pivot").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lipsView.setPivotX(pivotX);
					lipsView.setPivotY(pivotY);
					lipsView.setScaleX(x_scale);
					lipsView.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = lipsView.getWidth() * (1-x_scale ) * pivotX ;
						float transY = lipsView.getHeight() * (1-y_scale ) * pivotY;
						lipsView.setTranslationX(transX);
						lipsView.setTranslationY(transY);
					}

					chinView.setVisibility(View.VISIBLE);
					chinView.setTranslationY(2.0f * density_global);
					try {
						// A data offset replaces the 2 dp default. The built-in entry gives y 0,
						// so the chin shows with no drop; defaultAvatarConfig gives 2 dp.
						if(animationDataObject.getJSONObject("shapeU").has("extendedChin")){
							chinView.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("x")) * density_global);
							chinView.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("y"))* density_global);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs at once on this thread, after showAssestsOnOpenLips turned the bottom
					// teeth on.
					lowerdownLowerTeeth();
				}
			});
	}

	/**
	 * Opens the mouth for "O": scale from the shapeO entry (0.75 by 1 by default) and the extended
	 * chin shown 3 dp lower unless the data gives an offset; the built-in entry gives 1 dp.
	 */
	public void shapeO()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					View lipsView = openLips;
					View chinView = extendedChin;

					if(avatarNumber == 2){
						lipsView = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							lipsView = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						chinView = extendedChin2;
					}

					clearMouthShapes();
					lipsView.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					float x_scale = 0.75f;
					float y_scale = 1.0f;
					float pivotX = 0.5f;
					float pivotY = 0.5f;
					try {
						x_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale").getString("x"));
						y_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale_pivot").getString("x"));
						pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale_pivot").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lipsView.setPivotX(pivotX);
					lipsView.setPivotY(pivotY);
					lipsView.setScaleX(x_scale);
					lipsView.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = lipsView.getWidth() * (1-x_scale ) * pivotX ;
						float transY = lipsView.getHeight() * (1-y_scale ) * pivotY;
						lipsView.setTranslationX(transX);
						lipsView.setTranslationY(transY);
					}
					
					chinView.setVisibility(View.VISIBLE);
					chinView.setTranslationY(3.0f * density_global);
					try {
						if(animationDataObject.getJSONObject("shapeO").has("extendedChin")){
							chinView.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("x")) * density_global);
							chinView.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("y"))* density_global);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}

	/**
	 * Opens the mouth for "A" like shapeI, with the shapeA entry (1 by 0.8 by default).
	 * clearMouthShapes runs before the views are picked here, which ends the same because it
	 * leaves the open lips alone.
	 */
	public void shapeA()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					clearMouthShapes();

					View lipsView = openLips;
					View chinView = extendedChin;

					if(avatarNumber == 2){
						lipsView = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							lipsView = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						chinView = extendedChin2;
					}

					lipsView.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					float x_scale = 1.0f;
					float y_scale = 0.8f;
					float pivotX= 0.5f;
					float pivotY = 0.5f;
					try {
						x_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("x"));
						y_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale_pivot").getString("x"));
						pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale_pivot").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lipsView.setPivotX(pivotX);
					lipsView.setPivotY(pivotY);
					lipsView.setScaleX(x_scale);
					lipsView.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = lipsView.getWidth() * (1-x_scale ) * pivotX ;
						float transY = lipsView.getHeight() * (1-y_scale ) * pivotY;
						lipsView.setTranslationX(transX);
						lipsView.setTranslationY(transY);
					}

					chinView.setVisibility(View.INVISIBLE);
					chinView.setTranslationY(1.0f * density_global);
				}
			});


	}

	/**
	 * Opens the widest mouth: hides the open-lips image, shows openLipContainer with teeth and
	 * tongue, shows the aa lips and drops the extended chin, then hides the bottom teeth.
	 */
	public void shapeAA()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					View openLipsView = openLips;
					View lipsView = aaLips;
					View chinView = extendedChin;

					if(avatarNumber == 2){
						openLipsView = openLips2;
						lipsView = aaLips2;
						chinView = extendedChin2;
					}

					clearMouthShapes();
					openLipsView.setVisibility(View.GONE);
					// openLipContainer is shown whatever avatarNumber is.
					openLipContainer.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					lipsView.setVisibility(View.VISIBLE);
					chinView.setVisibility(View.VISIBLE);

					// Avatar 1's chin drops a fixed 7 dp; avatar 2 reads the shapeAA chin offset,
					// 6 dp if missing. The built-in entry gives 2 dp, so at density 3 the chin
					// moves 6 px.
					if(avatarNumber == 1) {
						chinView.setTranslationY(7.0f * density_global);
					}else if(avatarNumber == 2){
						float y_translation = 6.0f * density_global;
						float x_translation = 0.0f ;
						try {
							y_translation = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("y")) * density_global;
							x_translation = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("x")) * density_global;
						} catch (JSONException e) {
							e.printStackTrace();
						}

						chinView.setTranslationY(y_translation);
						chinView.setTranslationX(x_translation);
					}

					lowerdownLowerTeeth();
				}
			});
	}

	/**
	 * Opens the mouth for "E" like shapeI, with the shapeE entry (1.05 by 0.7 by default).
	 */
	public void shapeE()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					View lipsView = openLips;
					View chinView = extendedChin;

					if(avatarNumber == 2){
						lipsView = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							lipsView = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						chinView = extendedChin2;
					}

					clearMouthShapes();
					lipsView.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					float x_scale = 1.05f;
					float y_scale = 0.7f;
					float pivotX = 0.5f;
					float pivotY = 0.5f;
					try {
						x_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale").getString("x"));
						y_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale_pivot").getString("x"));
						pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale_pivot").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lipsView.setPivotX(pivotX);
					lipsView.setPivotY(pivotY);
					lipsView.setScaleX(x_scale);
					lipsView.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = lipsView.getWidth() * (1-x_scale ) * pivotX ;
						float transY = lipsView.getHeight() * (1-y_scale ) * pivotY;
						lipsView.setTranslationX(transX);
						lipsView.setTranslationY(transY);
					}

					chinView.setVisibility(View.INVISIBLE);
					chinView.setTranslationY(1.0f * density_global);
				}
			});
	}

	/**
	 * Opens the mouth for "IY" (1.05 by 0.75 by default); the chin is left as clearMouthShapes set
	 * it, hidden and unshifted.
	 */
	public void shapeIY()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					View lipsView = openLips;

					if(avatarNumber == 2){
						lipsView = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							lipsView = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
					}

					clearMouthShapes();
					lipsView.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					float x_scale = 1.05f;
					float y_scale = 0.75f;
					float pivotX = 0.5f;
					float pivotY = 0.5f;
					try {
						x_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale").getString("x"));
						y_scale = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale_pivot").getString("x"));
						pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale_pivot").getString("y"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lipsView.setPivotX(pivotX);
					lipsView.setPivotY(pivotY);
					lipsView.setScaleX(x_scale);
					lipsView.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = lipsView.getWidth() * (1-x_scale ) * pivotX ;
						float transY = lipsView.getHeight() * (1-y_scale ) * pivotY;
						lipsView.setTranslationX(transX);
						lipsView.setTranslationY(transY);
					}
				}
			});
	}

	public void showFrown()
	{
		if(avatarNumber == 1) {
			wrinkleDisturbed.setVisibility(View.VISIBLE);
		}else if(avatarNumber ==2){
			wrinkleDisturbed2.setVisibility(View.VISIBLE);

		}
	}

	public void showupperteethShadow()
	{
		if(avatarNumber == 1) {
			upperteethShadow.setVisibility(View.VISIBLE);
		}else if(avatarNumber ==2){
			upperteethShadow2.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Shows the second avatar's tongue, both teeth and the teeth shadow whatever avatarNumber is;
	 * the open shapes call it and the smiles undo it through hideAssestsOnOpenLips.
	 */
	public void showAssestsOnOpenLips()
	{
		tongue2.setVisibility(View.VISIBLE);
		topTeeth2.setVisibility(View.VISIBLE);
		bottomTeeth2.setVisibility(View.VISIBLE);
		upperteethShadow2.setVisibility(View.VISIBLE);
	}

    /**
     * Closes the mouth into a full smile: like neutralSmile but with the smile entry (1 by 1 by
     * default, so no scale and no move) and with smileLips2 made visible.
     */
    public void smile() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View openLipsInner = openLips;
                View smileLipsInner = smileLips;

                if (avatarNumber == 2){
                    openLipsInner = openLips2;
                    if (usesOpenLipContainer(CAFragmentAvatar.this)) {
                        openLipsInner = openLipContainer;
                    }
                    smileLipsInner = smileLipsContainer;
                }

                clearMouthShapes();

                float scaleX = 1.0f;
                float scaleY = 1.0f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                float scalePivotX = 0.5f;
                float scalePivotY = 0.5f;
                try {
                    scalePivotX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("x"));
                    scalePivotY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // smileLips2 is shown whatever avatarNumber is; smileLipsInner is the view that
                // gets scaled.
                smileLips2.setVisibility(View.VISIBLE);

                smileLipsInner.setVisibility(View.VISIBLE);
                smileLipsInner.setScaleX(scaleX);
                smileLipsInner.setScaleY(scaleY);
                smileLipsInner.setTranslationX(0);


                if(avatarNumber == 2) {
                    float translateX = (smileLipsInner.getWidth() * (1 - scaleX)) * (scalePivotX);
                    smileLipsInner.setTranslationX(translateX);

                    float translateY = (smileLipsInner.getHeight() * (1 - scaleY)) * (scalePivotY);
                    smileLipsInner.setTranslationY(translateY);
                }

                openLipsInner.clearAnimation();
                openLipsInner.setVisibility(View.GONE);
                hideAssestsOnOpenLips();
            }
        });

    }

    /**
     * Toggles closed eyes periodically; a closed state reopens after 100 ms.
     */
    public void startBlinking() {
        // Ticks every 3 s, or every 2.5 s for the user's avatar. The first tick runs at once, so
        // the eyes blink as soon as blinking starts.
        int delay = 3000;

        if(avatarStage == 1) {
            delay = 2500;
        }

        // Cancelling the old timer keeps two blink cycles from running together.
        if (blinkingTimer != null) {
            blinkingTimer.cancel();
        }
        blinkingTimer = new Timer();
        blinkingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer ticks run on a background thread; the visibility changes go to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarNumber == 1) {
                            // If the eyes are still shown closed, the tick only opens them;
                            // otherwise it closes them and opens them again 100 ms later.
                            if (closedEyes.getVisibility() == View.VISIBLE) {
                                closedEyes.setVisibility(View.GONE);
                                // eyeContianer is the one eye container used for both avatars.
                                eyeContianer.setVisibility(View.VISIBLE);
                            } else {
                                closedEyes.setVisibility(View.VISIBLE);
                                eyeContianer.setVisibility(View.GONE);

                                // The Handler is made on the UI thread, so the reopen runs there
                                // 100 ms later.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closedEyes.setVisibility(View.GONE);
                                        eyeContianer.setVisibility(View.VISIBLE);
                                    }
                                }, 100);
                            }
                        } else if (avatarNumber == 2) {

                            if (closedEyes2.getVisibility() == View.VISIBLE) {
                                closedEyes2.setVisibility(View.GONE);
                                eyeContianer.setVisibility(View.VISIBLE);
                            } else {
                                closedEyes2.setVisibility(View.VISIBLE);
                                eyeContianer.setVisibility(View.GONE);

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closedEyes2.setVisibility(View.GONE);
                                        eyeContianer.setVisibility(View.VISIBLE);
                                    }
                                }, 100);
                            }
                        }
                    }
                });
            }
        }, 0, delay);
    }

    /**
     * Starts a random head movement and schedules the follow-up after 4 seconds.
     */
    public void startRandomMovement() {
        isBlinkOn = false;
        isReturningToCenter = false;
        isRandomMovementOn = true;
        // Math.random() * 3 + 1 lies in [1, 4), so the cast gives 1, 2 or 3 with equal chance:
        // look left, look up or rotate right, each over 300 ms.
        final int random = (int) (Math.random() * (3 - 1 + 1) + 1);
        if (random == 1) {
            lookLeft(300);
        } else if (random == 2) {
            lookUp(300);
        } else if (random == 3) {
            rotateRight(300);
        }

        // Cancels the old chain before a new one starts; a timer still null throws, which stops
        // the cancels after it, and the exception is ignored.
        if (randomTimer1 != null) {
            try {
                randomTimer1.cancel();
                randomTimer2.cancel();
                randomTimer3.cancel();
                randomTimer4.cancel();
                randomTimer5.cancel();
                randomTimer6.cancel();
            } catch (Exception ignored) {
            }
        }

        randomTimer1 = new Timer();
        // The follow-up runs once, 4 s from now, and is told which movement was chosen.
        randomTimer1.schedule(new RandomMovementTask(this, random), 4000);
    }

    /**
     * Stops the blinking animation.
     */
    public void stopBlinking() {
        if (blinkingTimer != null) {
            blinkingTimer.cancel();
            blinkingTimer = null;
        }
        // Leaves the second avatar's eyes open; a reopen still pending from the last tick does the
        // same thing when it runs.
        closedEyes2.setVisibility(View.GONE);
        eyeContianer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the random movements of avatar.
     */
    public void stopRandomMovement() {
        // Clears the flag first, then cancels the timers as far as they exist and eases the head
        // back to centre over 300 ms.
        isRandomMovementOn = false;
        try {
            randomTimer1.cancel();
            randomTimer2.cancel();
            randomTimer3.cancel();
            randomTimer4.cancel();
            randomTimer5.cancel();
            randomTimer6.cancel();
        } catch (Exception e) {
        }
        lookCenter(300);
    }

    /**
     * Shows the tongue of the current avatar; tongueBackward hides it. Both post to the UI thread.
     */
    public void tongueForward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarNumber == 1) {
                    tongue.setVisibility(View.VISIBLE);
                } else if (avatarNumber == 2) {
                    tongue2.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void tongueBackward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarNumber == 1) {
                    tongue.setVisibility(View.GONE);
                } else if (avatarNumber == 2) {
                    tongue2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads a custom-avatar image through Glide, requested as a square 60% of the screen width. It
     * blocks on get(), so it must run off the UI thread, and it returns null when the load is
     * interrupted or fails. IS_TESTING switches to the images_test folder.
     */
    public final Bitmap loadGlideBitmap(String imageName) {
        Bitmap myBitmap = null;
        try {
            String filePath = mActivity.getFilesDir() + "/CustomAvatar/images/" + imageName;
            if (ChooseCustomAvatar.IS_TESTING) {
                filePath = mActivity.getFilesDir() + "/CustomAvatar/images_test/" + imageName;
            }

            // Disk caching is off; submit asks for the target size and get() waits for the result.
            myBitmap = Glide.with(this).asBitmap().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).load(filePath).submit((int) (dpWidth_global * density_global * 0.6), (int) (dpWidth_global * density_global * 0.6)).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return myBitmap;
    }

    /**
     * Decodes a custom-avatar image from its file and scales it to a square 60% of the screen
     * width, without keeping its aspect ratio. A missing file gives null.
     */
    public final Bitmap decodeBitmapFromFile(String imageName) {
        String filePath = mActivity.getFilesDir() + "/CustomAvatar/images/" + imageName;
        if (ChooseCustomAvatar.IS_TESTING) {
            filePath = mActivity.getFilesDir() + "/CustomAvatar/images_test/" + imageName;
        }
        File imagefile = new File(filePath);
        Bitmap myBitmap = null;

        try {
            FileInputStream imageStream = new FileInputStream(imagefile);
            try {
                myBitmap = BitmapFactory.decodeStream(imageStream);
            } finally {
                try {
                    imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // With filter false no bilinear filtering is done; a 1080 px wide screen gives 648 by
            // 648.
            myBitmap = Bitmap.createScaledBitmap(myBitmap, (int) (dpWidth_global * density_global * 0.6), (int) (dpWidth_global * density_global * 0.6), false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return myBitmap;
    }

    /**
     * Puts the avatar's own bitmaps back on the layers named by each element's image1, and hides
     * the extra views the elements added, found by their stored index. Unknown names are ignored
     * and a failing element is only logged, so the rest are still handled.
     */
    public final void applyImageElements(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("newElement")) { // hide the new element
                    // The index was written into the element by setAvatarLayout2 when it created
                    // the view.
                    customImageViews.get(jsonArray.getJSONObject(i).getInt("index")).setVisibility(View.GONE);
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("leftEye")) {
                    // The bitmaps come from bitmapCache, the avatar's own set, not from the
                    // per-line maps.
                    leftEye2.setImageBitmap(bitmapCache.get("leftEye"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("rightEye")) {
                    rightEye2.setImageBitmap(bitmapCache.get("rightEye"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("leftBrow")) {
                    leftBrow2.setImageBitmap(bitmapCache.get("leftBrow"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("rightBrow")) {
                    rightBrow2.setImageBitmap(bitmapCache.get("rightBrow"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("hairBG")) {
                    hairBG2.setImageBitmap(bitmapCache.get("hairBG"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("neck")) {
                    neck2.setImageBitmap(bitmapCache.get("neck"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("chinShadow")) {
                    chinShadow2.setImageBitmap(bitmapCache.get("chinShadow"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("chin")) {
                    chin2.setImageBitmap(bitmapCache.get("chin"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("extendedChin")) {
                    extendedChin2.setImageBitmap(bitmapCache.get("extendedChin"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("faceBase")) {
                    faceBase2.setImageBitmap(bitmapCache.get("faceBase"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                    faceCutOutTop2.setImageBitmap(bitmapCache.get("faceCutOutTop"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("frown")) {
                    wrinkleDisturbed2.setImageBitmap(bitmapCache.get("frown"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeWhite")) {
                    eyeWhite2.setImageBitmap(bitmapCache.get("eyeWhite"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocket")) {
                    eyeSocket2.setImageBitmap(bitmapCache.get("eyeSocket"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                    eyeSocketWiden2.setImageBitmap(bitmapCache.get("eyeSocketWiden"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("closedEyes")) {
                    closedEyes2.setImageBitmap(bitmapCache.get("closedEyes"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("nose")) {
                    nose2.setImageBitmap(bitmapCache.get("nose"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("tongue")) {
                    tongue2.setImageBitmap(bitmapCache.get("tongue"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                    bottomTeeth2.setImageBitmap(bitmapCache.get("bottomTeeth"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                    upperteethShadow2.setImageBitmap(bitmapCache.get("upperteethShadow"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("topTeeth")) {
                    topTeeth2.setImageBitmap(bitmapCache.get("topTeeth"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                    openLipCutOutShadow2.setImageBitmap(bitmapCache.get("openLipCutOutShadow"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                    openLipCutOut2.setImageBitmap(bitmapCache.get("openLipCutOut"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips")) {
                    openLips2.setImageBitmap(bitmapCache.get("openLips"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("smileLips")) {
                    smileLips2.setImageBitmap(bitmapCache.get("smileLips"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("aaLips")) {
                    aaLips2.setImageBitmap(bitmapCache.get("aaLips"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("hairForeground")) {
                    hairForeground.setImageBitmap(bitmapCache.get("hairForeground"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips")) {
                    openLips2.setImageBitmap(bitmapCache.get("openLips"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("clothes")) {
                    kurta2.setImageBitmap(bitmapCache.get("clothes"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells whether a custom-avatar image file exists, in images or, under IS_TESTING,
     * images_test.
     */
    public final boolean checkImageFileExists(String imageName) {
        String filePath = mActivity.getFilesDir() + "/CustomAvatar/images/" + imageName;

        if (ChooseCustomAvatar.IS_TESTING) {
            filePath = mActivity.getFilesDir() + "/CustomAvatar/images_test/" + imageName;
        }
        CASystemLog.logPrintln("jordan filePath1:" + avatarStage + "/" + filePath);
        File imagefile1 = new File(filePath);

        return imagefile1.exists();
    }

    // Multiplies each RGB channel by the factor, clamped to 255; alpha is kept.
    public final int scaleColor(int color, float factor){
        // For #ecac92 at 0.9, 236, 172 and 146 become 212, 155 and 131. A factor above 1 can pass
        // 255 and is capped: 200 * 1.5 = 300 gives 255.
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);

        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }

    /**
     * Returns a new ARGB_8888 copy in which every pixel takes the colour and keeps the source
     * alpha (SRC_IN), so shading inside the shape is replaced by flat colour. The source is
     * neither changed nor recycled. If anything fails, for example on a null bitmap, the input
     * itself is returned.
     */
    public final Bitmap tintBitmap(Bitmap bitmap, int color) {

        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = null;
        try {
            bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvasResult = new Canvas(bitmapResult);
            canvasResult.drawBitmap(bitmap, 0, 0, paint);

        } catch (Exception e){
            e.printStackTrace();
            bitmapResult = bitmap;
        }

        return bitmapResult;
    }

    /**
     * Returns whether the avatar is built from custom layers (avatar type "2"); the mouth shapes
     * then move the whole open-lip container instead of the open-lips image.
     */
    static boolean isAvatarReady(CAFragmentAvatar avatar) {
        return avatar.isAvatarReady;
    }

    /**
     * Returns whether the open mouth is shown through openLipContainer rather than openLips2,
     * which is the case for an avatar built from custom layers.
     */
    static boolean usesOpenLipContainer(CAFragmentAvatar avatar) {
        return avatar.isAvatarReady;
    }

    /**
     * Returns the avatar's layer bitmaps keyed by layer name; null once the view is destroyed.
     */
    static HashMap<String, Bitmap> getBitmapCache(CAFragmentAvatar avatar) {
        return avatar.bitmapCache;
    }

    /**
     * Returns the name of the avatar's folder under "Advance Conversation Game".
     */
    static String getAvatarId(CAFragmentAvatar avatar) {
        return avatar.avatarFolderName;
    }

    /**
     * Returns which avatar the fragment shows: 0 the friend's, 1 the user's own.
     */
    static int getCurrentIndex(CAFragmentAvatar avatar) {
        return avatar.avatarStage;
    }

    /**
     * Returns the conversation data the fragment was given.
     */
    static JSONObject getAvatarConfigObject(CAFragmentAvatar avatar) {
        return avatar.avatarConfigObject2;
    }

    /**
     * Returns the custom-avatar image of that name, loaded through Glide. Blocks, so it is called
     * off the main thread.
     */
    static Bitmap loadBitmap(CAFragmentAvatar avatar, String imageName) {
        return avatar.loadGlideBitmap(imageName);
    }

    /**
     * Returns the custom-avatar image of that name decoded from its file, or null when missing.
     */
    static Bitmap loadBitmapFromPath(CAFragmentAvatar avatar, String imageName) {
        return avatar.decodeBitmapFromFile(imageName);
    }

    /**
     * Returns the bitmap with every visible pixel in the colour.
     */
    static Bitmap applyBitmapFilter(CAFragmentAvatar avatar, Bitmap bitmap, int color) {
        return avatar.tintBitmap(bitmap, color);
    }

    /**
     * Returns the colour with its RGB channels scaled by the factor.
     */
    static int computeOffset(CAFragmentAvatar avatar, int color, float factor) {
        return avatar.scaleColor(color, factor);
    }

    /**
     * Returns whether the custom-avatar image of that name exists.
     */
    static boolean hasAsset(CAFragmentAvatar avatar, String imageName) {
        return avatar.checkImageFileExists(imageName);
    }

    /**
     * Returns the container of the accessories drawn above the hair.
     */
    static ViewGroup getFaceContainer(CAFragmentAvatar avatar) {
        return avatar.aboveHairContainer;
    }

    /**
     * Returns the container of the accessories drawn above the neck.
     */
    static ViewGroup getBodyContainer(CAFragmentAvatar avatar) {
        return avatar.aboveNeckContainer;
    }

    /**
     * Returns the container of the accessories drawn above the clothes.
     */
    static ViewGroup getKurtaContainer(CAFragmentAvatar avatar) {
        return avatar.aboveClothesContainer;
    }

    /**
     * Returns the container of the accessories drawn above the face, the default layer.
     */
    static ViewGroup getChinContainer(CAFragmentAvatar avatar) {
        return avatar.aboveFaceContainer;
    }

    /**
     * Returns the host as its listener, or null when the host is not one.
     */
    static ActivityListener getActivityListener(CAFragmentAvatar avatar) {
        return avatar.activityListener;
    }

    /**
     * Returns the milliseconds of the current line played so far, as counted by the mouth timer.
     */
    static int getScrollOffset(CAFragmentAvatar avatar) {
        return avatar.idleStateIndex;
    }

    /**
     * Moves the played time of the current line on by that many milliseconds.
     */
    static void addToScrollOffset(CAFragmentAvatar avatar, int milliseconds) {
        avatar.idleStateIndex += milliseconds;
    }

    /**
     * Returns the extra element views ("newElement") that the lines' expressions show.
     */
    static ArrayList<ImageView> getFlockViews(CAFragmentAvatar avatar) {
        return avatar.customImageViews;
    }

    /**
     * Returns, for each line, its replacement bitmaps keyed by the layer they replace.
     */
    static ArrayList<HashMap<String, Bitmap>> getLayerBitmapMaps(CAFragmentAvatar avatar) {
        return avatar.avatarBitmapCaches;
    }

    /**
     * Puts the avatar's own bitmaps back on the layers the elements replaced, and hides the extra
     * element views they showed.
     */
    static void loadElements(CAFragmentAvatar avatar, JSONArray elements) {
        avatar.applyImageElements(elements);
    }

    /**
     * Implemented by the host activity; onAttach casts the activity to it.
     */
    public interface ActivityListener {

        /**
         * Called with true once loadAvatarLayout has set the second avatar's images.
         */
        void playButtonEnable(boolean enable);

    }
}
