package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.b2b.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that draws an avatar from separately loaded and tinted face, hair, lip and clothes
 * layers.
 */
public class CAFragmentAvatar extends CAFragment {
    /**
     * Their product is the screen width in pixels used to size decoded images.
     */
    public float density_global, dpWidth_global;
    /**
     * Layer size in dp, multiplied by density_global wherever it becomes pixels.
     */
    public float image_width;
    public FrameLayout avatarContainer;

    public FrameLayout avatarContainer2;
    public ImageView hairBG2, neck2, eyeSocketWiden2, wrinkleDisturbed2, kurta2, nose2, openLipCutOutShadow2, openLipCutOut2, faceCutOutTop2, faceShadow2, chin2, chinShadow2;
    public ImageView leftEye2,  beard2, eyeSocket2, leftBrow2, rightBrow2, rightEye2, closedEyes2, tongue2, topTeeth2,upperteethShadow2, bottomTeeth2, openLips2, smileLips2,aaLips2,  extendedChin2, hairTop;
    public ImageView  hairForeground;
    public ImageView eyeWhite2;

    public Activity mActivity;

    public FrameLayout aboveHairContainer, clothesContainer,smileLipsContainer;

    public JSONObject dataObject;
    public JSONArray firstDataArray;
    public JSONArray secondDataArray;

    public int avatarNumber = 2;
    public JSONObject imageDataObject = new JSONObject();

    public JSONObject initialCustomAvatarDataObject = new JSONObject();

    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();

    public ArrayList<HashMap<String, Bitmap>> avatarBitmapCaches = new ArrayList<>();
    public ArrayList<ImageView> customImageViews = new ArrayList<>();
    public ArrayList<Integer> customElementIndices = new ArrayList<>();
    public ArrayList<JSONObject> dataObjectList = new ArrayList<>();

    // default custom avatar data for male and other users
    public JSONObject browDataObject = new JSONObject();
    public JSONObject femaleAvatarData = new JSONObject();



    /**
     * Shows the container for avatarNumber. For avatar 2 it decodes the layers on a worker thread,
     * then assigns them to the views on the UI thread and schedules setAvatarLayout2.
     */
    public void loadAvatarLayout(){

      // Avatar 1 hides the second container, while avatar 2 only shows its own. Only avatar 2
      // loads any layers below.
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

                // Screen width in pixels: 360 dp at density 3 gives 1080.
                int width = (int) (dpWidth_global * density_global);

                // When the avatar is not ready, the images listed in imageDataObject are loaded
                // from files. Otherwise the custom layers are built from the chosen avatar data.
                if (!CAFragmentAvatar.isAvatarReady(CAFragmentAvatar.this)) {

                    try {
                        // The final UI step reads the clothes layer under "clothes", so a "kurta"
                        // entry is copied there first. The copy is made before keys() is taken, so
                        // both keys are loaded.
                        if (imageDataObject.has("kurta")) {
                            imageDataObject.put("clothes", imageDataObject.getJSONObject("kurta"));
                        }
                        Iterator<String> keys = imageDataObject.keys();

                        while (keys.hasNext()) {
                            String key = keys.next();
                            HashMap<String, Bitmap> bitmapHashMap;
                            RequestBuilder<Bitmap> imageRequest;
                            try {
                                JSONObject imageObject = (JSONObject) imageDataObject.get(key);
                                String imageAssetName = imageObject.getString("image");
                                bitmapHashMap = CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this);
                                // Disk caching is off, so each file is decoded from its current
                                // contents. Files are read from "Advance Conversation Game/<avatar
                                // id>/" under the app's files directory.
                                imageRequest = Glide.with(CAFragmentAvatar.this)
                                        .asBitmap()
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .load(mActivity.getFilesDir()+"/Advance Conversation Game/"+CAFragmentAvatar.getAvatarId(CAFragmentAvatar.this)+"/"+imageAssetName);
                            } catch (JSONException e) {
                                // a broken entry only skips that image
                                e.printStackTrace();
                                continue;
                            }
                            // get() blocks until Glide delivers the bitmap, so this loop has to
                            // stay on the worker thread, and Glide refuses this call on the main
                            // thread. Each image is decoded into a square 60% of the screen width:
                            // a 1080 px screen gives 648 by 648. An exception here is not handled
                            // per entry. It leaves the loop through the outer catch, and every
                            // image after it stays unloaded.
                            Bitmap imageBitmap = imageRequest
                                    .into((int) (width * 0.6), (int) (width * 0.60))
                                    .get();

                            bitmapHashMap.put(key, imageBitmap);

                        }
                    } catch (Exception e) {
                        // Glide failures and interruptions also end up here and stop the whole
                        // loop. Only debug builds print them.
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Missing gender counts as male, and any other value takes the female set.
                        // The source can then be overridden, in this order: saved custom details,
                        // then the per-index config below. The last match wins.
                        if (Preferences.get(mActivity, "USER_GENDER", "male").equalsIgnoreCase("male")) {
                            initialCustomAvatarDataObject = browDataObject;
                        } else {
                            initialCustomAvatarDataObject = femaleAvatarData;
                        }
                        // An empty preference means no saved avatar. Saved text that fails to
                        // parse is printed, and the gender default stays.
                        if (!Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", "").equalsIgnoreCase("")) {
                            try {
                                initialCustomAvatarDataObject = new JSONObject(Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Index 0 uses the friend's avatar and index 1 the user's own, each only
                        // when its type is "2". The layer data sits under "attribute" inside a
                        // JSON string, not inside a nested object. A parse failure keeps the
                        // earlier choice.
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

                        // Hair images named with "front" have matching "back" and "top" files. The
                        // back layer is tinted with the same hair color as the front.
                        if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairBG", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "back")));
                            try {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairBG", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairBG"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An explicit null makes the final step clear the back-hair view.
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairBG", null);
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("neck", loadBitmap(CAFragmentAvatar.this, "Neck.png"));
                        // Tinting replaces the cached bitmap. If the color is missing, the
                        // untinted image loaded above stays in the cache.
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("neck", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("neck"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Derived names insert a suffix before the extension, so "eye_2.png"
                        // becomes "eye_2_widesocket.png". The same rule gives the frown, chin,
                        // eye, brow and lip variants below.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("eyeSocketWiden", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_widesocket.png")));
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("frown", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_frown.png")));
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("clothes", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer1.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("clothes", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("clothes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("clothes").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Clothes layer 1 is the tinted bitmap shown by kurta2. Layers 2 and 3 are
                        // added untinted as extra views in clothesContainer. The cast below
                        // requires the item layout to hold imageItem inside a RelativeLayout.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Scale against a 400 px reference: image_width 200 dp at
                                    // density 2 gives 1.0. Every layer is an image_width dp
                                    // square, 400 px in that case, with zero margins.
                                    float SCREEN_ZOOM_LEVEL = image_width * density_global / 400;
                                    int startLayer = 2;
                                    int endLayer = 3;


                                    for (int n = startLayer; n <= endLayer; n++) {
                                        View addedView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, clothesContainer, false);
                                        ((ImageView) addedView.findViewById(R.id.imageItem)).setImageBitmap(loadBitmapFromPath(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer" + n + ".png")));
                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) addedView.findViewById(R.id.imageItem)).getLayoutParams();
                                        lp.topMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                        lp.leftMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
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


                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("nose", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("nose").getString("image")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("nose", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("nose"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("nose").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLipCutOutShadow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_openshadow.png")));
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLipCutOut", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_opencutout.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLipCutOut", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLipCutOut"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("faceCutOutTop", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("faceCutOutTop", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("faceCutOutTop"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The face shadow goes straight onto its view, without the cache and
                        // without a tint. faceShadow2 must sit in a FrameLayout for this cast.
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
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("chin", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chin.png")));


                        // From here on, catching Exception also covers color strings that
                        // parseColor rejects. In either case the untinted layer stays.
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("chin", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("chin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("chinShadow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chinshadow.png")));
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftEye", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_left.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftEye", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightEye", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_right.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightEye", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("eyeSocket", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_socket.png")));

                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("closedEyes", loadBitmap(CAFragmentAvatar.this, "Closed eyes.png"));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("closedEyes", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("closedEyes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftBrow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_left.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("leftBrow", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightBrow", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_right.png")));

                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("rightBrow", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Lip styles that ship their own tongue asset also supply their own teeth
                        // and teeth shadow. Otherwise all four come from the generic set.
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

                        // Open lips take the lips color, then the face color, then a fixed
                        // fallback color. Whichever is used goes through computeOffset with 0.9.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_open.png")));
                        try {
                            if (initialCustomAvatarDataObject.getJSONObject("lips").has("color")) {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"), computeOffset(CAFragmentAvatar.this, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color")), 0.9f)));
                            } else if (initialCustomAvatarDataObject.getJSONObject("face").has("color")) {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"), computeOffset(CAFragmentAvatar.this, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color")), 0.9f)));
                            } else {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("openLips", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"), computeOffset(CAFragmentAvatar.this, Color.parseColor("#ecac92"), 0.9f)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Smile lips follow the clothes scheme. Layer 1 is tinted and cached, and
                        // layers 2 and 3 are added untinted to smileLipsContainer.
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("smileLips", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer1.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("smileLips", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("smileLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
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
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("aaLips", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_aalips.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("aaLips", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("aaLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("extendedChin", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_extendedchin.png")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("extendedChin", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("extendedChin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("eyeWhite", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_eyewhite.png")));

                        CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairForeground", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image")));
                        try {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairForeground", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairForeground"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only front hair styles have a top layer.
                        if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("hairTop", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "top")));
                        }
                        // The beard layer is optional and is loaded only when the avatar data
                        // names one.
                        if (initialCustomAvatarDataObject.has("beard")) {
                            CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("beard", loadBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("beard").getString("image")));
                            try {
                                CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).put("beard", applyBitmapFilter(CAFragmentAvatar.this, (Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("beard"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("beard").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Accessories are built on the UI thread because they add new views rather
                        // than filling existing ones.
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

                                            // Entries that are not JSON objects are skipped. The
                                            // layer picks the parent: "abovehair", "aboveneck" and
                                            // "aboveclothes" map to their own containers, and
                                            // anything else goes to the chin container.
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
                                                // The accessory color is applied as a view color
                                                // filter, not baked into the bitmap like the face
                                                // layers.
                                                if (accessoryDetailsJsonObject.has("color")) {
                                                    ((ImageView) addedView.findViewById(R.id.imageItem)).setColorFilter(Color.parseColor((accessoryDetailsJsonObject.getString("color"))));
                                                }
                                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((ImageView) addedView.findViewById(R.id.imageItem)).getLayoutParams();
                                                lp.topMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                                lp.leftMargin = (int) (SCREEN_ZOOM_LEVEL * 0);
                                                lp.height = (int) (image_width * 1f * density_global);
                                                lp.width = (int) (image_width * 1f * density_global);

                                                // When placement data exists, every accessory name
                                                // must have an entry in it. A missing one throws and
                                                // stops the remaining accessories. Example with
                                                // image_width 200 dp at density 2 (zoom 1): top 25
                                                // gives 25 * 800 / 100 * 0.5 = 100 px, and width 50
                                                // gives 50 / 100 * 400 = 200 px.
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
                        // Any required part missing from the avatar data lands here and skips
                        // every layer after it: hair, face, eye, clothes, nose, lips or eye_brows.
                        // The layers cached before the failure are still shown by the final step.
                        e.printStackTrace();
                    }

                }
                // This final step runs in both branches. It is posted after every cache write
                // above, so the UI tasks queued earlier run first and every bitmap the views read
                // is already cached. Keys that were never filled read as null and clear that
                // view's image.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null cache leaves every view as it was and skips the play button.
                            if (CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this) == null) {
                                return;
                            }
                            hairBG2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairBG"));
                            neck2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("neck"));
                            eyeSocketWiden2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("eyeSocketWiden"));
                            wrinkleDisturbed2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("frown"));
                            kurta2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("clothes"));
                            nose2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("nose"));
                            openLipCutOutShadow2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLipCutOutShadow"));
                            openLipCutOut2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLipCutOut"));
                            faceCutOutTop2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("faceCutOutTop"));
                            chin2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("chin"));
                            chinShadow2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("chinShadow"));
                            leftEye2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftEye"));
                            rightEye2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightEye"));
                            eyeSocket2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("eyeSocket"));
                            closedEyes2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("closedEyes"));
                            leftBrow2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("leftBrow"));
                            rightBrow2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("rightBrow"));
                            tongue2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("tongue"));
                            beard2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("beard"));
                            bottomTeeth2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("bottomTeeth"));
                            upperteethShadow2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("upperteethShadow"));
                            topTeeth2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("topTeeth"));
                            openLips2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("openLips"));
                            smileLips2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("smileLips"));
                            aaLips2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("aaLips"));
                            extendedChin2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("extendedChin"));
                            eyeWhite2.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("eyeWhite"));
                            hairForeground.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairForeground"));
                            hairTop.setImageBitmap((Bitmap) CAFragmentAvatar.getBitmapCache(CAFragmentAvatar.this).get("hairTop"));

                            // The play button is enabled only after every layer is assigned. An
                            // exception above skips it.
                            if (CAFragmentAvatar.getActivityListener(CAFragmentAvatar.this) != null) {
                                CAFragmentAvatar.getActivityListener(CAFragmentAvatar.this).playButtonEnable(true);
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                        // Handler() binds to the current looper, which is the UI thread here. The
                        // layout pass runs one second later even when the assignment above failed.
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
}
