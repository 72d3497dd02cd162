/*
 * Starts the avatar's facial expressions and layer-image swaps for the audio segment currently
 * playing. run reads the entry list for task.index from the avatar and walks it from the end. It
 * picks the first entry whose scaled start time the scroll offset has reached and that has no
 * isCompleted key, marks it, starts each expression it lists, and posts a matching step class to
 * run after the entry's duration. For that same entry it then applies any "replace" list, showing
 * flock views or setting layer bitmaps, and posts LookRotateCenterJsonStep with that list after
 * the same duration. The isCompleted mark is what keeps an entry from playing again on later runs
 * of this runnable.
 */
package com.SyleNex.practice.speaknlearn;

import android.os.Handler;
import android.view.View;

import com.SyleNex.common.CASystemLog;
import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpressionRunnable implements Runnable
{
    /**
     * Shared with every step object posted below, since each one receives this runnable and
     * reaches the avatar and index through it.
     */
    public final MouthAnimationTask task;

    public ExpressionRunnable(MouthAnimationTask task)
    {
        this.task = task;
    }

    /**
     * Any JSONException from reading the entry list or its fields ends the run silently. Effects
     * already started or posted before the exception stay in place.
     */
    @Override
    public void run()
    {
        try
        {
            // The entry list for the current segment index. A missing or non-array element throws
            // JSONException, which skips everything below.
            JSONArray arr = task.avatar.audioSegments.getJSONArray(task.index);
            // Stays -1 when no entry qualifies. The method then returns before the replace step.
            int matched = -1;
            // Kept outside the loop because it is reused as the delay for the replace step. The
            // loop breaks right after it is computed for the chosen entry, so it always holds that
            // entry's duration when used.
            int duration = 0;
            // Play the expressions of the latest segment that has started and was not played yet
            for (int i = (arr.length() - 1) ; i >= 0; i --)
            {
                JSONArray arr2;
                // Both times are scaled by the same factor, so duration is the scaled gap. For
                // example, start "12", end "20" and defaultStateIndex 50 give 600 and 1000, so
                // postDelayed gets 400 milliseconds.
                int startTime = Integer.parseInt(arr.getJSONObject(i).getString("start")) * task.avatar.defaultStateIndex;
                int endTime = Integer.parseInt(arr.getJSONObject(i).getString("end")) * task.avatar.defaultStateIndex;
                duration = endTime - startTime;

                // Walking from the last index down picks the highest-index entry that has started
                // and is not yet marked. Earlier pending entries are only reached on later runs,
                // and only if no higher one still qualifies.
                if(CAFragmentAvatar.getScrollOffset(task.avatar) >= startTime && !arr.getJSONObject(i).has("isCompleted")) {
                    // The mark is written before the type array is read. If reading "type" throws,
                    // the entry is still flagged and will not be retried.
                    arr.getJSONObject(i).put("isCompleted",true);
                    arr2 = arr.getJSONObject(i).getJSONArray("type");


                    // Every listed type starts at once, and each posts its own step with the same
                    // delay. Strings are compared case-insensitively, and unknown ones are only
                    // logged. Two matching strings start the effect twice and post two steps.
                    for (int j = 0; j < arr2.length(); j++) {
                        CASystemLog.logPrintln("typearr"+arr2.getString(j));
                        if (arr2.getString(j).equalsIgnoreCase("frown")) {
                            task.avatar.showFrown();
                            // A Handler created with no Looper argument binds to the current
                            // thread's Looper. run must therefore execute on a thread that has
                            // one, such as the main thread.
                            new Handler().postDelayed(new HideFrownStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("lbr")) {
                            task.avatar.leftBrowRaise(10);
                            new Handler().postDelayed(new LeftBrowDownStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("rbr")) {
                            task.avatar.rightBrowRaise(10);
                            new Handler().postDelayed(new RightBrowDownStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("emph")) {
                            task.avatar.emphasis(10);
                            new Handler().postDelayed(new EmphasisStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("look up")) {
                            task.avatar.lookUp(300);
                            new Handler().postDelayed(new LookCenter300Step(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("look down")) {
                            task.avatar.lookDown(300);
                            new Handler().postDelayed(new LookDownCenterStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("look left")) {
                            task.avatar.lookLeft(300);
                            new Handler().postDelayed(new LookLeftCenterStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("look right")) {
                            task.avatar.lookRight(300);
                            new Handler().postDelayed(new LookRightCenterStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("rotate left")) {
                            task.avatar.rotateLeft(300);
                            new Handler().postDelayed(new RotateLeftCenterStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("rotate right")) {
                            task.avatar.rotateRight(300);
                            new Handler().postDelayed(new RotateRightCenterStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("face up")) {
                            task.avatar.faceUp(150);
                            new Handler().postDelayed(new FaceUpCenterStep(this), duration);
                        }
                        else if (arr2.getString(j).equalsIgnoreCase("face down")) {
                            task.avatar.faceDown(150);
                            new Handler().postDelayed(new FaceDownCenterStep(this), duration);
                        }
                    }
                    // Recording the index and breaking means at most one entry is started per run.
                    matched = i;
                    break;

                }

            }

            if (matched < 0) {
                return;
            }

            // Failures in the replace step are caught here, so an expression already started above
            // is not affected. Errors such as a bad index or a missing JSON field only print a
            // stack trace when debug mode is on.
            try{
                JSONArray arr1;
                // Only the entry chosen above is checked. An entry without a "replace" key ends
                // the run after its expressions.
                if(arr.getJSONObject(matched).has("replace")) {
                    arr1 = arr.getJSONObject(matched).getJSONArray("replace");
                    CASystemLog.logPrintln("tester replaceArr:" + arr1.toString());
                    for (int i = 0; i < arr1.length(); i++) {
                        CASystemLog.logPrintln("tester replaceArr:" + arr1.getJSONObject(i).toString());
                        // Each item's "image1" selects the action, compared case-insensitively.
                        // "newElement" makes the flock view at the item's "index" visible. Every
                        // other known name loads the bitmap stored under that key in the layer map
                        // for task.index into a view of the avatar. Names with no branch are
                        // skipped without effect.
                        if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("newElement")) {
                            // The list position comes from the item's own "index" field, not from
                            // task.index.
                            CAFragmentAvatar.getFlockViews(task.avatar).get(arr1.getJSONObject(i).getInt("index")).setVisibility(View.VISIBLE);
                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("leftEye")) {
                            task.avatar.leftEye2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("leftEye"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("rightEye")) {
                            task.avatar.rightEye2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("rightEye"));
                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("leftBrow")) {
                            task.avatar.leftBrow2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("leftBrow"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("rightBrow")) {
                            task.avatar.rightBrow2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("rightBrow"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("hairBG")) {
                            task.avatar.hairBG2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("hairBG"));
                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("neck")) {
                            task.avatar.neck2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("neck"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("chinShadow")) {
                            task.avatar.chinShadow2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("chinShadow"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("chin")) {
                            task.avatar.chin2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("chin"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("extendedChin")) {
                            task.avatar.extendedChin2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("extendedChin"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("faceBase")) {
                            task.avatar.faceBase2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("faceBase"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                            task.avatar.faceCutOutTop2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("faceCutOutTop"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("frown")) {
                            // The "frown" key feeds wrinkleDisturbed2 rather than a view named
                            // after the key.
                            task.avatar.wrinkleDisturbed2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("frown"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeWhite")) {
                            task.avatar.eyeWhite2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("eyeWhite"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocket")) {
                            task.avatar.eyeSocket2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("eyeSocket"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                            task.avatar.eyeSocketWiden2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("eyeSocketWiden"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("closedEyes")) {
                            task.avatar.closedEyes2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("closedEyes"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("nose")) {
                            task.avatar.nose2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("nose"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("tongue")) {
                            task.avatar.tongue2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("tongue"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                            task.avatar.bottomTeeth2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("bottomTeeth"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                            task.avatar.upperteethShadow2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("upperteethShadow"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("topTeeth")) {
                            task.avatar.topTeeth2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("topTeeth"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                            task.avatar.openLipCutOutShadow2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("openLipCutOutShadow"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                            task.avatar.openLipCutOut2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("openLipCutOut"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips")) {
                            task.avatar.openLips2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("openLips"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("smileLips")) {
                            task.avatar.smileLips2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("smileLips"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("aaLips")) {
                            task.avatar.aaLips2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("aaLips"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("hairForeground")) {
                            // Unlike the other names, this one sets hairForeground itself, not a
                            // second view.
                            task.avatar.hairForeground.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("hairForeground"));

                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips")) {
                            task.avatar.openLips2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("openLips"));
                        } else if (arr1.getJSONObject(i).getString("image1").equalsIgnoreCase("clothes")) {
                            // The "clothes" key loads into kurta2.
                            task.avatar.kurta2.setImageBitmap(CAFragmentAvatar.getLayerBitmapMaps(task.avatar).get(task.index).get("clothes"));
                        }
                    }

                    // The step is posted only when the list has items. It gets the same list so it
                    // can act on each replaced layer, and it runs after the chosen entry's
                    // duration, for example 400 milliseconds in the case above.
                    if (arr1.length() > 0) {
                        new Handler().postDelayed(new LookRotateCenterJsonStep(this, arr1), duration);
                    }
                }
            }catch (Exception e){
                // Outside debug mode the exception is dropped with no log.
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
        catch (JSONException e)
        {
        }
    }
}
