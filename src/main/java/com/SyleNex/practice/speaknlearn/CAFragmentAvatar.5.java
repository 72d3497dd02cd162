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

/**
 * Fragment that animates a layered avatar face. Fields ending in 2 belong to the second avatar
 * layout and are used only when avatarNumber is 2. Every other value uses the first set of views.
 */
public class CAFragmentAvatar extends CAFragment {
	public RelativeLayout faceElements;
	public FrameLayout faceElements2;
	public ImageView faceCutOutTop;
	public ImageView leftEye, leftEye2;
	public ImageView rightEye, rightEye2;
	public RelativeLayout hairLayers;
	public FrameLayout faceContainer2, chinContainer2, hairLayers2;
	public ImageView hairBG, hairBG2;
	public JSONObject imageDataObject = new JSONObject();
	public JSONObject animationDataObject = new JSONObject();
	/**
	 * 1 and 2 are the only values the look methods handle. Any other value moves the first view
	 * set and leaves the eye margins as they are.
	 */
	public int avatarNumber = 2;

	/**
	 * Multiplier from dp to pixels. Every shift read from animationDataObject is in dp and is
	 * multiplied by this.
	 */
	public float density_global;
	/**
	 * Multiplied by density_global to give the drawn width, which the eye code divides by 400 to
	 * get its scale.
	 */
	public float image_width;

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

		// The second layout uses faceContainer2 in place of faceCutOutTop. hairBG2 is picked but
		// never animated, because the hair background moves only for avatar 1.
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

		// Defaults in dp used when "lookLeft" or a key is missing. If the first key parses and the
		// second is missing, only the hair shift keeps its default. A value that is not a number
		// throws NumberFormatException, which this catch does not cover.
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
		// The target is absolute: subtracting getX() means the layer ends with its left edge at
		// allLayerX inside its parent and its top at 0. Example: density 2 and allLayer_translateX
		// "-5" give -10 px. With getX() at 4, the delta is -14.
		TranslateAnim translate = new TranslateAnim(
				0f,					//Float fromXDelta,
				allLayerX - faceElementsView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - faceElementsView.getY()                        //Float toYDelta
		);
		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after holds the end frame only until the listener below replaces it with real
		// margins.
		translate.setFillAfter(true);
		translate.setDuration(duration);
		// Only this animation has a listener. It settles every layer, including the eyes, because
		// all the animations share the same duration and end together.
		translate.setAnimationListener(new CAAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Keep the layer at its shifted position
				faceElementsView.clearAnimation();
				// Each layer's parent must be a FrameLayout, or this cast throws
				// ClassCastException.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElementsView.getLayoutParams();
				// The cast truncates toward zero, so -10.5 px becomes -10.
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

				// Matches the animation below, which moves the hair background only for avatar 1.
				if(avatarNumber == 1) {
					// Keep the layer at its shifted position
					hairBGView.clearAnimation();
					FrameLayout.LayoutParams params4b = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
					params4b.leftMargin = (int) hairLayerX;
					params4b.topMargin = 0;
					hairBGView.setLayoutParams(params4b);
				}

				// Eye positions are given for a 400-unit-wide reference image. Example:
				// image_width 200 and density 2 give scale 1.
				float scale = image_width * density_global / 400;
				// Reset positioning of eyes
				leftEyeView.clearAnimation();
				FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
				// Fixed reference coordinates for the first avatar's left eye. At scale 1, top is
				// 154 px.
				if(avatarNumber == 1) {
					leftEyeParams.topMargin = (int) (154 * scale);
					leftEyeParams.leftMargin = (int) (161 * scale);
				} else if(avatarNumber == 2) {
					float leftEyeLayerX = -2 * density_global;
					try {
						leftEyeLayerX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX")) * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Defaults, in percent of the image, used when imageDataObject has no
					// "leftEye" entry.
					float left = 39;
					float top = 37;
					try {
						left = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
						top = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The percentage is applied to an 800-unit image, halved, then scaled.
					// Example: top 37 gives 296, then 148, then 148 px at scale 1.
					leftEyeParams.topMargin = (int) (800 * top / 100 * 0.5f * scale);
					// The eye shift is already in pixels but is added before the 0.5 * scale
					// factor, so it is scaled as well. Example: density 2 and "-2" give -4, which
					// adds -2 px at scale 1.
					leftEyeParams.leftMargin = (int) ((800 * left / 100 + leftEyeLayerX) * 0.5f * scale);

				}
				// Set even when avatarNumber is neither 1 nor 2, and then the margins are
				// unchanged.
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
		// Started first so the listener is attached before the other layers begin. All layers then
		// run in step.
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

		// No interpolator is set here, so this animation uses Animation's default easing.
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

		// Read again for the eye animations. The listener re-reads the same keys when the
		// animation ends, so both reflect animationDataObject at the time of each read.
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
		// Unlike the face and hair layers, the eye deltas are relative to the current position.
		// They ignore getX() and never move vertically. The listener then replaces the offset with
		// computed margins.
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
	 * Mirror of lookLeft that reads the "lookRight" entry, with positive defaults of 5 dp for all
	 * layers, 4 dp for hair and 2 dp for each eye. The layer order, the single end listener and
	 * the margin rules are the same.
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

		// Defaults in dp used when "lookRight" or a key is missing. A value that is not a number
		// throws NumberFormatException, which this catch does not cover.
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
		// Absolute target, as in lookLeft: the layer ends at allLayerX and top 0, whatever its
		// current offset.
		TranslateAnim translate = new TranslateAnim(
				0f,					//Float fromXDelta,
				allLayerX - faceElementsView.getX(),          //toXDelta,
				0f,                       //Float fromYDelta,
				0 - faceElementsView.getY()                        //Float toYDelta
		);

		translate.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setFillAfter(true);
		translate.setDuration(duration);
		// The only listener. It settles the face, head, chin, hair and eye layers once the shared
		// duration ends.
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
					params4b.leftMargin = (int) (4 * density_global);
					params4b.topMargin = 0;
					hairBGView.setLayoutParams(params4b);
				}

				// Same 400-unit reference scale as in lookLeft.
				float scale = image_width * density_global / 400;
				// Reset positioning of eyes
				leftEyeView.clearAnimation();
				FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
				// Reference coordinates for the first avatar's eyes when looking right, scaled
				// like those in lookLeft.
				if(avatarNumber == 1) {
					leftEyeParams.topMargin = (int) (154 * scale);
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
					// The pixel eye shift is added before the 0.5 * scale factor, as in lookLeft.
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
		// Started first so the listener is attached before the other layers begin.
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

		// No interpolator is set here, so this animation uses Animation's default easing.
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

		// Read again for the eye animations. The listener re-reads these keys when the animation
		// ends.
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

}
