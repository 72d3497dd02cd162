package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that animates a layered avatar face. avatarNumber chooses which view set is used: 1
 * uses the unsuffixed views, 2 uses the "2"-suffixed views and the containers.
 */
public class CAFragmentAvatar extends CAFragment {
    public int idleStateIndex = 0;
    public int defaultStateIndex = 1;

    public ImageView closedEyes;

    public ImageView closedEyes2;

    public ImageView openLips;
    public ImageView smileLips;
    public ImageView tongue;

    public ImageView neck2;
    public ImageView hairForeground;
    public ImageView faceBase2;
    public ImageView hairBG2;
    public ImageView eyeSocket2;
    public ImageView eyeSocketWiden2;
    public ImageView eyeWhite2;
    public ImageView leftEye2;
    public ImageView rightEye2;
    public ImageView leftBrow2;
    public ImageView rightBrow2;
    public ImageView nose2;
    public ImageView tongue2;
    public ImageView openLipCutOutShadow2;
    public ImageView openLipCutOut2;
    public ImageView bottomTeeth2;
    public ImageView topTeeth2;
    public ImageView upperteethShadow2;
    public ImageView wrinkleDisturbed2;
    public ImageView kurta2;
    public ImageView chin2;
    public ImageView chinShadow2;
    public ImageView extendedChin2;
    public ImageView openLips2;
    public ImageView smileLips2;
    public ImageView aaLips2;
    public ImageView faceCutOutTop2;

    public Activity mActivity;
    public float dpWidth_global;
    public float density_global;
    public ArrayList<ImageView> customImageViews = new ArrayList<>();

    public FrameLayout eyeContianer;
    public FrameLayout openLipContainer;
    public FrameLayout smileLipsContainer;


    public boolean isRandomMovementOn = false;
    public boolean isBlinkOn = false;
    public boolean isReturningToCenter = false;
    public Timer blinkingTimer, randomTimer1, randomTimer2, randomTimer3, randomTimer4, randomTimer5, randomTimer6;
    public JSONObject animationDataObject = new JSONObject();
    /**
     * Bitmaps keyed by element name, read by applyImageElements.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Only 1 and 2 are handled. Any other value makes blinking and the tongue methods do nothing.
     */
    public int avatarNumber = 2;
    public JSONObject avatarConfigObject2;
    public String avatarFolderName = "avatar_2";
    public int avatarStage = 0;
    public boolean isAvatarReady = false;


    public void smile() {
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Avatar 1 animates the lip image views directly. Avatar 2 animates their
                // containers.
                View openLipsInner = openLips;
                View smileLipsInner = smileLips;

                if (avatarNumber == 2){
                    openLipsInner = openLips2;
                    if (usesOpenLipContainer(CAFragmentAvatar.this)) {
                        openLipsInner = openLipContainer;
                    }
                    smileLipsInner = smileLipsContainer;
                }

                // Runs before the smile views are set, so any visibility it changes on them is
                // overridden below.
                clearMouthShapes();

                float scaleX = 1.0f;
                float scaleY = 1.0f;
                // A missing "smile" or "scale" key keeps the default of 1.0. If only "y" is
                // missing, the parsed X is kept and Y stays 1.0.
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                float scalePivotX = 0.5f;
                float scalePivotY = 0.5f;
                // Missing pivot data falls back to 0.5, the centre.
                try {
                    scalePivotX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("x"));
                    scalePivotY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shown for every avatar number, in addition to smileLipsInner.
                smileLips2.setVisibility(View.VISIBLE);

                smileLipsInner.setVisibility(View.VISIBLE);
                smileLipsInner.setScaleX(scaleX);
                smileLipsInner.setScaleY(scaleY);
                // Only X is reset for every avatar. Y is set only in the avatar 2 branch below.
                smileLipsInner.setTranslationX(0);


                if(avatarNumber == 2) {
                    // Shifts the scaled view back toward its pivot, since View scales around its
                    // own centre by default. For example, width 200, scaleX 0.8 and pivot 0.5 give
                    // 200 × 0.2 × 0.5 = 20 px. Before layout getWidth() is 0, so no shift is
                    // applied.
                    float translateX = (smileLipsInner.getWidth() * (1 - scaleX)) * (scalePivotX);
                    smileLipsInner.setTranslationX(translateX);

                    float translateY = (smileLipsInner.getHeight() * (1 - scaleY)) * (scalePivotY);
                    smileLipsInner.setTranslationY(translateY);
                }

                // Stops any running animation first, so it can't keep drawing the view after it is
                // hidden.
                openLipsInner.clearAnimation();
                openLipsInner.setVisibility(View.GONE);
                hideAssestsOnOpenLips();
            }
        });

    }

    public interface ActivityListener {
        void playButtonEnable(boolean isEnable);
    }


    /**
     * Toggles closed eyes periodically; a closed state reopens after 100 ms.
     */
    public void startBlinking() {
        // Blink period in ms, shorter when avatarStage is 1. The first tick fires immediately.
        int delay = 3000;

        if(avatarStage == 1) {
            delay = 2500;
        }

        // Cancels the previous timer so repeated calls don't stack blink schedules.
        if (blinkingTimer != null) {
            blinkingTimer.cancel();
        }
        blinkingTimer = new Timer();
        blinkingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so view changes are posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarNumber == 1) {
                            // Each tick toggles the eyes. If the eyes are still closed when a tick
                            // lands, that tick opens them instead of closing them.
                            if (closedEyes.getVisibility() == View.VISIBLE) {
                                closedEyes.setVisibility(View.GONE);
                                eyeContianer.setVisibility(View.VISIBLE);
                            } else {
                                closedEyes.setVisibility(View.VISIBLE);
                                eyeContianer.setVisibility(View.GONE);

                                // Created inside the UI-thread runnable, so the handler posts the
                                // reopen to the main looper.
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
        // Both flags are cleared before each new movement starts.
        isBlinkOn = false;
        isReturningToCenter = false;
        // Math.random() is in [0,1), so this yields 1, 2 or 3 with equal chance.
        final int random = (int) (Math.random() * (3 - 1 + 1) + 1);
        if (random == 1) {
            lookLeft(300);
        } else if (random == 2) {
            lookUp(300);
        } else if (random == 3) {
            rotateRight(300);
        }

        // Stops any earlier follow-up chain before a new one is scheduled. Exceptions from these
        // calls are ignored.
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
        // Runs once after 4000 ms with the direction chosen above.
        randomTimer1.schedule(new RandomMovementTask(this, random), 4000);
    }

    /**
     * Stops the blinking animation.
     */
    public void stopBlinking() {
        if (blinkingTimer != null) {
            blinkingTimer.cancel();
            // Null marks that no blink timer is active.
            blinkingTimer = null;
        }
        // Always resets closedEyes2, whatever avatarNumber is.
        closedEyes2.setVisibility(View.GONE);
        eyeContianer.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the random movements of avatar.
     */
    public void stopRandomMovement() {
        // The flag is cleared before the timers are cancelled. The head then returns to centre
        // with the same 300 used to start movements.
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

    public void tongueForward() {
        ((Activity) mActivity).runOnUiThread(new Runnable() {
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
        ((Activity) mActivity).runOnUiThread(new Runnable() {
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

    public final Bitmap loadGlideBitmap(String imageName) {
        Bitmap myBitmap = null;
        try {
            // ChooseCustomAvatar.IS_TESTING switches every image lookup to the images_test folder.
            String filePath = mActivity.getFilesDir() + "/CustomAvatar/images/" + imageName;
            if (ChooseCustomAvatar.IS_TESTING) {
                filePath = mActivity.getFilesDir() + "/CustomAvatar/images_test/" + imageName;
            }

            // submit().get() blocks until Glide finishes, so this must run off the main thread.
            // The disk cache is off, so a changed file is re-read. The target is square, for
            // example 360 dp × 3.0 × 0.6 = 648 px. Returns null if the load is interrupted or
            // fails.
            myBitmap = Glide.with(this).asBitmap().apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).load(filePath).submit((int) (dpWidth_global * density_global * 0.6), (int) (dpWidth_global * density_global * 0.6)).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return myBitmap;
    }

    public final Bitmap decodeBitmapFromFile(String imageName) {
        String filePath = mActivity.getFilesDir() + "/CustomAvatar/images/" + imageName;
        if (ChooseCustomAvatar.IS_TESTING) {
            filePath = mActivity.getFilesDir() + "/CustomAvatar/images_test/" + imageName;
        }
        File imagefile = new File(filePath);
        Bitmap myBitmap = null;

        try {
            myBitmap = BitmapFactory.decodeStream(new FileInputStream(imagefile));
            // Scales to a square of width × density × 0.6 px, so the aspect ratio is not kept.
            // Returns null when the file is missing.
            myBitmap = Bitmap.createScaledBitmap(myBitmap, (int) (dpWidth_global * density_global * 0.6), (int) (dpWidth_global * density_global * 0.6), false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return myBitmap;
    }

    public final void applyImageElements(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // Matching is case-insensitive. "newElement" hides the customImageViews entry at
                // "index". Names with no branch are ignored.
                if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("newElement")) { // hide the new element
                    customImageViews.get(jsonArray.getJSONObject(i).getInt("index")).setVisibility(View.GONE);
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("leftEye")) {
                    // A name absent from bitmapCache passes null, which clears the view's image.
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
                    // "frown" maps to wrinkleDisturbed2 and "clothes" to kurta2. The cache keys
                    // differ from the view names.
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

    public final boolean checkImageFileExists(String imageName) {
        String filePath = mActivity.getFilesDir() + "/CustomAvatar/images/" + imageName;

        if (ChooseCustomAvatar.IS_TESTING) {
            filePath = mActivity.getFilesDir() + "/CustomAvatar/images_test/" + imageName;
        }
        // Logs the resolved path together with avatarStage.
        CASystemLog.logPrintln("jordan filePath1:" + avatarStage + "/" + filePath);
        File imagefile1 = new File(filePath);

        return imagefile1.exists();
    }

    // Multiplies each RGB channel by the factor, clamped to 255; alpha is kept.
    public final int scaleColor(int color, float factor){
        int a = Color.alpha(color);
        // Example: red 200 × 1.5 = 300, clamped to 255. With 0.5 it becomes 100.
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);

        return Color.argb(a,
                Math.min(r,255),
                Math.min(g,255),
                Math.min(b,255));
    }

    public final Bitmap tintBitmap(Bitmap bitmap, int color) {

        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so the shape stays and
        // every visible pixel becomes the tint.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap bitmapResult = null;
        try {
            // The result is a new ARGB_8888 bitmap of the same size as the input.
            bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvasResult = new Canvas(bitmapResult);
            canvasResult.drawBitmap(bitmap, 0, 0, paint);

        } catch (Exception e){
            e.printStackTrace();
            // On failure the input bitmap itself is returned, not a copy.
            bitmapResult = bitmap;
        }

        return bitmapResult;
    }


}
