package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.tasks.CAFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAFragmentAvatar extends CAFragment {
    public Activity mActivity;
    public Timer intervalTimer;
    public boolean isrightBrowRaise = false;
    public RelativeLayout faceElements;
    public ImageView faceCutOutTop;
    public RelativeLayout hairLayers;
    public ImageView hairBG;
    public ImageView faceBase;
    public FrameLayout faceElements2;
    public FrameLayout faceContainer2;
    public FrameLayout hairLayers2;
    public ImageView hairBG2;
    public ImageView faceBase2;
    public JSONArray audioSegments;

    public ImageView topTeeth;
    public ImageView topTeeth2;

    public ImageView rightBrow;
    public ImageView rightBrow2;
    public int avatarNumber=2;


    public JSONObject animationDataObject=new JSONObject();
    public float rotation_center=0;

    public HashMap<String,Bitmap> bitmapCache=new HashMap<>();
    public ArrayList<HashMap<String,Bitmap>> avatarBitmapCaches=new ArrayList<>();
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every cached bitmap is recycled once the view is gone. Null entries and already recycled
        // bitmaps are skipped.
        if(bitmapCache!=null)
        {
            Set<Map.Entry<String,Bitmap> >set=bitmapCache.entrySet();
            for(Map.Entry<String,Bitmap> map:set)
            {
                Bitmap bitmap=map.getValue();
                if(bitmap!=null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
            // After this the cache is null, so any later access throws instead of getting a
            // recycled bitmap.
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
        // Cancelling stops any pending timer tasks from running after the view is destroyed.
        if(intervalTimer!=null)
        {
            //Canceling timer before exiting
            intervalTimer.cancel();
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }

    public void playCustomAudio(int position)
    {
        stopRandomMovement();
        try {
            // position is 1-based: position 1 reads segment 0, and onAudioPlaying below gets the
            // same 0-based index. Only JSONException is caught, so a missing segment still reaches
            // onAudioPlaying.
            JSONArray array = audioSegments.getJSONArray(position-1);
            // Clearing every "isCompleted" flag in the segment means none of its entries count as
            // done, so it plays through from the start again.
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
    public void raiseUpperTeeth()
    {
            // The visibility change is posted with runOnUiThread, so callers need not be on the UI
            // thread.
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

    public void rightBrowDown(int ms)
    {
        float x=0;
        float y=0.5f;
        float degree=-7;
        // Pivot and angle come from the "leftBrow" rotate entry. x and y are fractions of the
        // brow's own size, so the default 0, 0.5 pivots on its left edge at mid-height.
        try {
            x=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            y=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs from degree back to 0, so it returns the brow from a raise made with the same
        // degree. setFillAfter keeps the final pose after the animation ends.
        Animation browAnimation = new RotateAnimation(degree, 0,Animation.RELATIVE_TO_SELF ,x,Animation.RELATIVE_TO_SELF,y);
        browAnimation.setDuration(ms);
        browAnimation.setFillAfter(true);
        // Values of avatarNumber other than 1 or 2 start no animation, but the flag below is still
        // updated.
        if (avatarNumber == 1) {
            rightBrow.startAnimation(browAnimation);
        } else if (avatarNumber == 2) {
            rightBrow2.startAnimation(browAnimation);
        }
        // Tracks the pose that was just started. The animation itself may still be running.
        isrightBrowRaise=false;
    }
    public void rightBrowRaise(int ms)
    {
        float x=0;
        float y=0.5f;
        float degree=7;
        try {
            x=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            y=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setFillAfter holds the raised angle until rightBrowDown or another animation replaces
        // it.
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


  public void rotateCenter(int ms)
  {
      // rotation_center is the angle the last rotateLeft or rotateRight left the layers at, held
      // there by setFillAfter. The animation runs from that angle back to 0.
      float currentRotation=rotation_center;
      View faceElementsClone=faceElements;
      View faceCutOutTopClone=faceCutOutTop;
      View hairLayersClone=hairLayers;
      View hairBGClone=hairBG;
      View faceBaseClone=faceBase;
      // Avatar 2 uses its own view set, and any other avatarNumber falls back to the first set.
      // faceContainer2 stands in for the cut-out, so the locals are typed as View.
      if(avatarNumber==2)
      {
          faceElementsClone=faceElements2;
          faceCutOutTopClone=faceContainer2;
          hairLayersClone=hairLayers2;
          hairBGClone=hairBG2;
          faceBaseClone=faceBase2;
      }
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

        // The hair background turns back by half the stored angle. With the default left turn of
        // -3, it runs from -1.5 to 0 while the other layers run from -3 to 0. This matches the 1.5
        // hair default only when the JSON keeps that half ratio.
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

      // Reset to 0 so that a second rotateCenter call, or a later left/right turn, starts from the
      // upright pose.
      rotation_center=0;
  }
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
        // The JSON values are numeric strings parsed with parseFloat. A missing key keeps the
        // default for that value only. A non-numeric string throws NumberFormatException, which is
        // not caught here.
        try {
            all_layer_degree=Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("allLayer_degree"));
            hair_layer_degree=Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("hairLayer_degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // clearAnimation drops the held pose, and each turn starts from 0, not from the current
        // rotation_center.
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
        // Stored so rotateCenter can animate back from this angle.
        rotation_center=all_layer_degree;
        rotateFlocks();

    }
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
        // Stored so rotateCenter can animate back from this angle.
        rotation_center=all_layer_degree;

    }

    public void rotateFlocks()
    {
    }
}
