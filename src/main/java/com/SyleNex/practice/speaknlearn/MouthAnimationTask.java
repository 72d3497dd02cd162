/*
 * Timer task that sets the avatar's mouth shape, teeth and tongue for the current scroll offset,
 * reading them from the list in avatarList chosen by index. Each run applies the latest entry
 * whose start has been reached. It then queues an ExpressionRunnable on the UI thread and advances
 * the shared scroll offset by 20, so repeated runs step forward through the list.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class MouthAnimationTask extends TimerTask
{
    public final CAFragmentAvatar avatar;
    public final int index;

    public MouthAnimationTask(CAFragmentAvatar avatar2, int i)
    {
        this.avatar = avatar2;
        this.index = i;
    }


    @Override
    public void run()
    {
        try
        {
            // Each element is an array: element 0 holds the start as a numeric string, and element
            // 2 holds an object with mouthShape, lowerTeeth, upperTeeth and tongue keys.
            JSONArray arr = this.avatar.avatarList.getJSONArray(this.index);

            // Apply the mouth state of the latest entry that has already started
            for (int i = (arr.length() - 1) ; i >= 0 ; i --)
            {
                // The threshold is the parsed start times defaultStateIndex. Example: starts "0",
                // "5" and "10" with defaultStateIndex 20 give thresholds 0, 100 and 200. At offset
                // 120 the backward scan skips 200 and applies entry 1. A non-numeric start throws
                // NumberFormatException, which the catch below does not handle.
                if (CAFragmentAvatar.getScrollOffset(this.avatar) >= Integer.parseInt(arr.getJSONArray(i).getString(0)) * this.avatar.defaultStateIndex * 1)
                {
                    // The clear is only queued for the UI thread, while the shape calls below run
                    // directly on this timer thread.
                    this.avatar.mActivity.runOnUiThread(new ClearLipAnimationRunnable(this));

                    // Matching ignores case, and NEUTRAL, NA and any unrecognised shape all fall
                    // back to neutralSmile.
                    if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("A"))
                        this.avatar.shapeA();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("AA"))
                        this.avatar.shapeAA();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("E"))
                        this.avatar.shapeE();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("I"))
                        this.avatar.shapeI();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("IY"))
                        this.avatar.shapeIY();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("O"))
                        this.avatar.shapeO();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("U"))
                        this.avatar.shapeU();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NEUTRAL"))
                        this.avatar.neutralSmile();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NA"))
                        this.avatar.neutralSmile();
                    else
                        this.avatar.neutralSmile();

                    // Here "lower" calls lowerdownLowerTeeth and "upper" calls normalLowerTeeth;
                    // any other value changes nothing.
                    if (arr.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("lower"))
                        this.avatar.lowerdownLowerTeeth();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("upper"))
                        this.avatar.normalLowerTeeth();
                    else
                        arr.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("na");

                    if (arr.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("lower"))
                        this.avatar.raiseUpperTeeth();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("upper"))
                        this.avatar.normalUpperTeeth();
                    else
                        arr.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("na");

                    // Only "backward" and "forward" change the tongue; "invisible" and any other
                    // value leave it as it is.
                    if (arr.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("backward"))
                        this.avatar.tongueBackward();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("forward"))
                        this.avatar.tongueForward();
                    else if (arr.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("invisible"))
                    {
                        // nothing to change for an invisible tongue
                    }
                    else
                        arr.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("na");
                    break;
                }
            }

            // This step runs even when no entry has started. A JSONException thrown above skips it
            // and the offset increment, so the offset does not advance on that run.
            this.avatar.mActivity.runOnUiThread(new ExpressionRunnable(this));
            CAFragmentAvatar.addToScrollOffset(this.avatar, 20);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
