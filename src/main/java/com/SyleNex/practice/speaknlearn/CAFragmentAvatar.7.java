package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.b2b.R;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that builds a layered avatar face, either a friend's (stage 0) or the user's own (stage
 * 1). Data comes from the "conversation" argument, from avatar.json in a per-avatar folder, and
 * from built-in JSON. Later sources override earlier ones.
 */
public class CAFragmentAvatar extends CAFragment {
    public float density_global;
    public float dpHeight_global;
    public float dpWidth_global;
    public View rootView;
    /**
     * Default folder when no "conversation" argument is given.
     */
    public String avatarFolderName = "avatar_2";
    /**
     * Set only when the avatar type in the conversation data is "2". Stage 1 also sets it by
     * default.
     */
    public boolean isAvatarReady = false;

    public int avatarStage = 0; //0 - friend avatar, 1 - my avatar
    public Activity mActivity;


    public JSONObject avatarConfigObject = new JSONObject();
    public JSONObject imageDataObject = new JSONObject();

    public JSONArray avatarList;
    public JSONArray audioSegments;
    public JSONObject avatarConfig;
    public JSONObject animationDataObject = new JSONObject();
    public JSONObject defaultAvatarConfig = new JSONObject();
    public JSONObject browDataObject = new JSONObject();
    public JSONObject femaleAvatarData = new JSONObject();
    public RelativeLayout outerCont;
    public ImageView hairBG2;
    public FrameLayout faceElements2, faceContainer2, hairLayers2, chinContainer2, eyeContianer, clothesContainer, smileLipsContainer, openLipContainer;
    public ImageView faceBase2, eyeSocket2, eyeSocketWiden2, faceShadow2, neck2, chin2, chinShadow2;
    public ImageView leftEye2, rightEye2, leftBrow2, rightBrow2;
    public ImageView closedEyes2, aaLips2, smileLips2, openLips2, bottomTeeth2, topTeeth2, upperteethShadow2, tongue2;
    public ImageView beard2, extendedChin2, wrinkleDisturbed2, nose2, kurta2, openLipCutOutShadow2, openLipCutOut2, eyeWhite2;
    public ImageView hairForeground, hairTop;
    public FrameLayout avatarContainer2;
    /**
     * Width in dp, computed as the smaller of the screen width and half the screen height.
     */
    public float image_width;
    public FrameLayout aboveHairContainer, aboveFaceContainer, aboveNeckContainer, aboveClothesContainer;
    public TextView avatarSpeakingText;
    public ImageView faceCutOutTop2;
    public JSONObject avatarConfigObject2;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the container's context. container must be non-null here even though it is
        // marked @Nullable.
        LayoutInflater localInflater = LayoutInflater.from(container.getContext());
        rootView = localInflater.inflate(R.layout.fragment_conversation_avatar, container, false);
        mActivity = getActivity();

        try {
            // Built-in layer and animation config, used when avatar.json cannot be read. Layer
            // boxes use a 0–100 scale, and full-size layers are 0/0/100/100. Only the eyes and
            // brows have smaller boxes. Animation values are strings and must be parsed as numbers
            // by readers.
            avatarConfigObject = new JSONObject("{ \"images\": { \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 37.25, \"left\": 39.5, \"width\": 2.875, \"height\": 2.875 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 36.875, \"left\": 52.5, \"width\": 2.875, \"height\": 2.875 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 33, \"left\": 35, \"width\": 11.5, \"height\": 4.25 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 32.5, \"left\": 49.375, \"width\": 11.5, \"height\": 4.875 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"1\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"0\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"leftBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-1\", \"rightEyeLayer_translateY\": \"-1\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            // Fallback for avatars whose type is "2" but whose data lacks "images" or "animation".
            // Every layer here is full-size 0/0/100/100. Mouth shapes scale around pivot y .705
            // instead of .5, the extendedChin offsets are larger, and the brows rotate around
            // .47/.53.
            defaultAvatarConfig = new JSONObject("{ \"images\": {  \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"4\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"3\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"leftBrow\": { \"rotate\": { \"x\": \".47\", \"y\": \".47\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \".53\", \"y\": \".47\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-2\", \"rightEyeLayer_translateY\": \"-2\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            // These two fields point into avatarConfigObject. Later assignments replace them
            // without touching avatarConfigObject.
            imageDataObject = avatarConfigObject.getJSONObject("images");
            animationDataObject = avatarConfigObject.getJSONObject("animation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Parsed in a separate try so that bad data here cannot undo the avatar config parsed
            // above.
            browDataObject = new JSONObject("{\"face\":{\"image\":\"Face Shape 1.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"Hair 2.png\",\"show_title\":\"hair\",\"color\":\"#000000\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 1.png\",\"show_title\":\"eye\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"gender\":\"male\",\"age\":36.7,\"clothes\":{\"image\":\"Cloth2.png\",\"show_title\":\"clothes\"},\"image\":\"https://storage.example/app/UserData/avatar_reference_image/SAMPLE01.jpeg\"}");
            femaleAvatarData = new JSONObject("{\"gender\":\"female\",\"face\":{\"image\":\"Face Shape 3.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"6_front.png\",\"show_title\":\"hair\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 3.png\",\"show_title\":\"eye_brows\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"clothes\":{\"image\":\"Cloth7.png\",\"show_title\":\"clothes\",\"color\":\"#f3805f\"}}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Arguments are required: getArguments() is used without a null check.
        Bundle arg = getArguments();
        // Without "index" the stage stays 0, the friend avatar.
        if (arg.containsKey("index"))
            avatarStage = arg.getInt("index");
        if (arg.containsKey("conversation")) {
            try {
                avatarConfigObject2 = new JSONObject(arg.getString("conversation"));
                // optString yields "" when "avatar" is missing, which replaces the "avatar_2"
                // default with an empty folder name.
                avatarFolderName = avatarConfigObject2.optString("avatar");
                if (avatarConfigObject2 != null) {
                    // Both arrays are reset to empty before parsing. A missing or malformed
                    // mapping then leaves an empty array rather than null. The built-in sample
                    // timings further down are used only when no "conversation" argument exists or
                    // its JSON fails to parse.
                    avatarList = new JSONArray();
                    audioSegments = new JSONArray();
                    if (avatarStage == 0) {
                        // For the friend stage both mapping keys are required. optString gives ""
                        // for a missing key, and new JSONArray("") throws. The catch below then
                        // leaves avatarList and/or audioSegments as the empty arrays set just
                        // above.
                        avatarList = new JSONArray(avatarConfigObject2.optString("FriendPhoneMappings"));
                        audioSegments = new JSONArray(avatarConfigObject2.optString("FriendExpressionMappings"));
                        if (avatarConfigObject2.has("avatar"))
                            avatarFolderName = avatarConfigObject2.optString("avatar");
                    } else if (avatarStage == 1) {
                        // For the own-avatar stage each key is optional. A missing key leaves the
                        // empty array from above.
                        if (avatarConfigObject2.has("MyPhoneMappings"))
                            avatarList = new JSONArray(avatarConfigObject2.optString("MyPhoneMappings"));
                        if (avatarConfigObject2.has("MyExpressionMappings"))
                            audioSegments = new JSONArray(avatarConfigObject2.optString("MyExpressionMappings"));
                        // Overrides the folder name chosen from "avatar" only for stage 1.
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
            // Reads avatar.json from the chosen folder under the app files dir; it replaces the
            // built-in config. On any failure the earlier values stay. If "images" parses but
            // "animation" is absent, imageDataObject comes from the file while animationDataObject
            // keeps the built-in value.
            avatarConfigObject = new JSONObject(CAUtility.readFile(mActivity.getFilesDir() + "/Advance Conversation Game/" + avatarFolderName + "/avatar.json"));
            imageDataObject = avatarConfigObject.getJSONObject("images");
            animationDataObject = avatarConfigObject.getJSONObject("animation");
        } catch (Exception e) {
            e.printStackTrace();
        }

        avatarSpeakingText = (TextView)rootView.findViewById(R.id.avatarSpeakingText);
        outerCont = (RelativeLayout) rootView.findViewById(R.id.avatarOuterContainer);
        // Kept invisible here; nothing in this method makes it visible.
        outerCont.setVisibility(View.INVISIBLE);
        final View defaultBG = rootView.findViewById(R.id.avatarBG);
        defaultBG.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Inflated with attachToRoot false and then added, so outerCont generates the layout
        // params and the child is added exactly once.
        View required_view = LayoutInflater.from(mActivity).inflate(R.layout.conv_avatar2, outerCont, false);
        outerCont.addView(required_view);
        density_global = getResources().getDisplayMetrics().density;
        Display display = null;
        display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Screen size converted from pixels to dp by dividing by the display density.
        float heightDP = outMetrics.heightPixels / density_global;
        float widthDP = outMetrics.widthPixels / density_global;
        dpHeight_global = heightDP;
        dpWidth_global = widthDP;
        // Avatar size in dp: no wider than the screen and no taller than half its height. Example:
        // 1080x2400 px at density 3 gives 360x800 dp, so image_width = min(360, 400) = 360.
        image_width = Math.min(widthDP, heightDP / 2);
        if(avatarStage == 0) {
            // avatarConfigObject2 is dereferenced without a null check, so a "conversation"
            // argument that parsed is required from here on.
            if(avatarConfigObject2.has("friend_avatar_type")) {
                try {
                    // Compared as a string, case-insensitively. Only "2" marks the friend avatar
                    // ready and takes images/animation from the "avatar" value parsed as JSON. Any
                    // other type leaves isAvatarReady false and keeps the avatar.json or built-in
                    // data.
                    if(avatarConfigObject2.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                        isAvatarReady = true;
                        if(avatarConfigObject2.has("avatar")) {
                            // Each section falls back to defaultAvatarConfig on its own. A value
                            // holding only "images" still gets the default animation, and the
                            // reverse holds too.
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
                // Only background_type "2" replaces the default background. Other values leave the
                // layout's own background.
                if (avatarConfigObject2.has("background_type") && avatarConfigObject2.getString("background_type").equalsIgnoreCase("2")) {
                    Bitmap originalBg = null;
                    try {
                        // Despite the name, this is the screen width in pixels: dp width times
                        // density. 360 dp at density 3 gives 1080, truncated by the int cast.
                        int dp = (int) (dpWidth_global * density_global);
                        // A missing file leaves originalBg null. setImageBitmap(null) below then
                        // shows no background image.
                        originalBg = CAUtility.getBitmap(mActivity.getFilesDir() + "/Advance Conversation Game/images/" + avatarConfigObject2.getString("background") + ".png", null, dp, dp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(originalBg);
                    if(avatarConfigObject2.has("background_blur")) {
                        try {
                            // background_blur must be a whole-number string in dp, scaled to
                            // pixels: "5" at density 3 gives radius 15. A non-integer value or a
                            // failed blur is caught, and the unblurred bitmap stays shown.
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
            // The own-avatar stage counts as ready by default. Only a "my_avatar_type" other than
            // "2" turns it off.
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
            // When not ready, the avatar.json or built-in images and animation loaded above stay
            // in use.
            if(isAvatarReady) {
                try {
                    // The same "my_avatar_data" value also chose avatarFolderName above. Here it
                    // is parsed as a JSON object with optional "images" and "animation" sections.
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
                // The own-avatar background comes from "my_background" and, unlike the friend
                // stage, is never blurred.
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
            // Maps each phone code to mouth shape, teeth and tongue states. Codes found in the
            // sample timings, such as AY, UW and AW, have no entry here, so lookups must handle
            // absent keys. Tongue values appear as both "Forward" and "forward".
            avatarConfig = new JSONObject("{ \"AA\":{\"mouthShape\":\"AA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AE\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AH\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AO\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EH\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"ER\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EY\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IH\":{\"mouthShape\":\"I\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IY\":{\"mouthShape\":\"IY\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"OW\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UH\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UV\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"B\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"CH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"D\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DX\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"F\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"G\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"HH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"JH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"K\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"L\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"M\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"N\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"NG\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"P\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"R\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"S\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"SH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"T\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"TH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"V\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"W\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Y\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Z\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"forward\"},\"ZH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"} }");
            // Sample timings, one inner array per utterance. Each entry holds a string "start" and
            // a phone code, and starts increase within each inner array.
            if (avatarList == null)
                avatarList = new JSONArray("[[{\"start\":\"400\",\"phone\":\"HH\"},{\"start\":\"523\",\"phone\":\"AY\"},{\"start\":\"780\",\"phone\":\"AY\"},{\"start\":\"1080\",\"phone\":\"AE\"},{\"start\":\"1232\",\"phone\":\"M\"},{\"start\":\"1320\",\"phone\":\"R\"},{\"start\":\"1401\",\"phone\":\"EY\"},{\"start\":\"1563\",\"phone\":\"K\"},{\"start\":\"1644\",\"phone\":\"HH\"},{\"start\":\"1725\",\"phone\":\"AA\"}],[{\"start\":\"590\",\"phone\":\"M\"},{\"start\":\"643\",\"phone\":\"EY\"},{\"start\":\"760\",\"phone\":\"AY\"},{\"start\":\"810\",\"phone\":\"N\"},{\"start\":\"860\",\"phone\":\"OW\"},{\"start\":\"970\",\"phone\":\"Y\"},{\"start\":\"1047\",\"phone\":\"UH\"},{\"start\":\"1201\",\"phone\":\"R\"},{\"start\":\"1290\",\"phone\":\"N\"},{\"start\":\"1360\",\"phone\":\"EY\"},{\"start\":\"1500\",\"phone\":\"M\"},{\"start\":\"1580\",\"phone\":\"P\"},{\"start\":\"1682\",\"phone\":\"L\"},{\"start\":\"1784\",\"phone\":\"IY\"},{\"start\":\"1988\",\"phone\":\"Z\"}],[{\"start\":\"420\",\"phone\":\"N\"},{\"start\":\"505\",\"phone\":\"AY\"},{\"start\":\"675\",\"phone\":\"S\"},{\"start\":\"770\",\"phone\":\"T\"},{\"start\":\"816\",\"phone\":\"UW\"},{\"start\":\"920\",\"phone\":\"M\"},{\"start\":\"990\",\"phone\":\"IY\"},{\"start\":\"1130\",\"phone\":\"T\"},{\"start\":\"1210\",\"phone\":\"Y\"},{\"start\":\"1256\",\"phone\":\"UW\"},{\"start\":\"1360\",\"phone\":\"R\"},{\"start\":\"1440\",\"phone\":\"AA\"},{\"start\":\"1600\",\"phone\":\"V\"},{\"start\":\"1680\",\"phone\":\"IY\"}],[{\"start\":\"360\",\"phone\":\"ER\"},{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"436\",\"phone\":\"UW\"},{\"start\":\"520\",\"phone\":\"F\"},{\"start\":\"580\",\"phone\":\"R\"},{\"start\":\"640\",\"phone\":\"AH\"},{\"start\":\"760\",\"phone\":\"M\"},{\"start\":\"830\",\"phone\":\"D\"},{\"start\":\"920\",\"phone\":\"EH\"},{\"start\":\"1100\",\"phone\":\"L\"},{\"start\":\"1190\",\"phone\":\"IY\"}],[{\"start\":\"500\",\"phone\":\"S\"},{\"start\":\"756\",\"phone\":\"OW\"},{\"start\":\"1320\",\"phone\":\"W\"},{\"start\":\"1385\",\"phone\":\"EH\"},{\"start\":\"1515\",\"phone\":\"R\"},{\"start\":\"1590\",\"phone\":\"AA\"},{\"start\":\"1642\",\"phone\":\"R\"},{\"start\":\"1680\",\"phone\":\"Y\"},{\"start\":\"1730\",\"phone\":\"UW\"},{\"start\":\"1840\",\"phone\":\"F\"},{\"start\":\"1932\",\"phone\":\"R\"},{\"start\":\"2024\",\"phone\":\"AH\"},{\"start\":\"2208\",\"phone\":\"M\"}],[{\"start\":\"320\",\"phone\":\"AY\"},{\"start\":\"480\",\"phone\":\"AE\"},{\"start\":\"540\",\"phone\":\"M\"},{\"start\":\"580\",\"phone\":\"F\"},{\"start\":\"642\",\"phone\":\"R\"},{\"start\":\"704\",\"phone\":\"AH\"},{\"start\":\"828\",\"phone\":\"M\"},{\"start\":\"900\",\"phone\":\"AH\"},{\"start\":\"980\",\"phone\":\"T\"},{\"start\":\"1082\",\"phone\":\"AW\"},{\"start\":\"1286\",\"phone\":\"N\"},{\"start\":\"1400\",\"phone\":\"IH\"},{\"start\":\"1500\",\"phone\":\"N\"},{\"start\":\"1560\",\"phone\":\"R\"},{\"start\":\"1648\",\"phone\":\"AA\"},{\"start\":\"1824\",\"phone\":\"JH\"},{\"start\":\"1912\",\"phone\":\"AH\"},{\"start\":\"2088\",\"phone\":\"S\"},{\"start\":\"2176\",\"phone\":\"TH\"},{\"start\":\"2264\",\"phone\":\"AA\"},{\"start\":\"2440\",\"phone\":\"N\"}],[{\"start\":\"630\",\"phone\":\"AH\"},{\"start\":\"744\",\"phone\":\"L\"},{\"start\":\"801\",\"phone\":\"W\"},{\"start\":\"858\",\"phone\":\"AH\"},{\"start\":\"972\",\"phone\":\"R\"}],[{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"500\",\"phone\":\"EH\"},{\"start\":\"700\",\"phone\":\"S\"},{\"start\":\"810\",\"phone\":\"IH\"},{\"start\":\"922\",\"phone\":\"T\"},{\"start\":\"990\",\"phone\":\"IH\"},{\"start\":\"1390\",\"phone\":\"Z\"}],[{\"start\":\"450\",\"phone\":\"SH\"},{\"start\":\"582\",\"phone\":\"UH\"},{\"start\":\"846\",\"phone\":\"R\"},{\"start\":\"990\",\"phone\":\"G\"},{\"start\":\"1066\",\"phone\":\"R\"},{\"start\":\"1142\",\"phone\":\"EY\"},{\"start\":\"1294\",\"phone\":\"T\"},{\"start\":\"1380\",\"phone\":\"T\"},{\"start\":\"1435\",\"phone\":\"AO\"},{\"start\":\"1545\",\"phone\":\"K\"},{\"start\":\"1600\",\"phone\":\"IH\"},{\"start\":\"1710\",\"phone\":\"NG\"},{\"start\":\"1780\",\"phone\":\"T\"},{\"start\":\"1833\",\"phone\":\"IH\"},{\"start\":\"1950\",\"phone\":\"Y\"},{\"start\":\"2056\",\"phone\":\"UW\"}]]");
            // Sample expression segments. Each has string start/end values and a list of
            // expression types ("emph", "frown", "lbr", "rbr").
            if (audioSegments == null)
                audioSegments = new JSONArray("[ [{ \"start\": \"100\", \"end\": \"2000\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }] ]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All lookups search the conv_avatar2 child added to outerCont. An id missing from that
        // layout yields null for the field.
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

        // Only the friend stage loads the layout from this method.
        if (avatarStage == 0) {
            loadAvatarLayout();
        }
        return rootView;
    }

}
