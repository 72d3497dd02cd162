package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.SyleNex.tasks.CAFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base fragment for avatars. Mouth shapes are shown by scaling and moving the
 * lip, teeth and chin views, with values read from animationDataObject.
 */

public class CAFragmentAvatar extends CAFragment{

	/**
	 * Shape methods treat 2 as the second avatar and any other value as the first. showFrown and
	 * showupperteethShadow act only on 1 or 2.
	 */
	public int avatarNumber = 2;
	public Activity mActivity;
	public ImageView tongue2,topTeeth2,upperteethShadow,upperteethShadow2,extendedChin,extendedChin2,openLips,openLips2,aaLips,aaLips2,bottomTeeth2,wrinkleDisturbed2,wrinkleDisturbed;
	public FrameLayout openLipContainer;
	public JSONArray avatarList;
	/**
	 * Chin offsets in the data are in dp and are multiplied by this value. While it is 0, every
	 * chin offset is 0.
	 */
	public float density_global;

	/**
	 * Empty until filled, so every shape uses its hard-coded defaults. Each shape looks up its own
	 * key, such as "shapeU", with "scale", "scale_pivot" and, for some shapes, "extendedChin"
	 * objects holding string numbers.
	 */
	public JSONObject animationDataObject = new JSONObject();

	/**
	 * Copies the array by serializing and reparsing it, so later edits to the caller's array do
	 * not reach avatarList. On a JSONException, avatarList keeps its previous value.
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

	public void shapeI()
	{
		
			// View changes must run on the UI thread, so this posts the work. mActivity must
			// already be set, or the call fails with a NullPointerException.
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					View tempView2 = openLips;
					View tempView3 = extendedChin;

					if(avatarNumber == 2){
						tempView2 = openLips2;
						// When isAvatarReady returns true, the container is scaled instead of
						// openLips2. openLips2 is still made visible below.
						if(isAvatarReady(CAFragmentAvatar.this)){
							tempView2 = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						tempView3 = extendedChin2;
					}
					clearMouthShapes();
					tempView2.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					float x_scale = 1.05f;
					float y_scale = 0.7f;
					float pivotX = 0.5f;
					float pivotY = 0.5f;
					// Scale and pivot are read in separate try blocks so that a missing pivot
					// keeps the scale values read from the data. Within one block, if y is missing
					// after x has parsed, x keeps its read value and y keeps its default.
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

					tempView2.setPivotX(pivotX);
					tempView2.setPivotY(pivotY);
					tempView2.setScaleX(x_scale);
					tempView2.setScaleY(y_scale);

					if(avatarNumber == 2){
						// On avatar 2 the view is shifted by the part of its size lost to scaling
						// times the pivot. For example, width 100, x_scale 0.75 and pivotX 0.5
						// give 100 * 0.25 * 0.5 = 12.5 px. A scale of 1 gives no shift, and a view
						// not yet laid out has width 0, so it gets no shift either.
						float transX = tempView2.getWidth() * (1-x_scale ) * pivotX ;
						float transY = tempView2.getHeight() * (1-y_scale ) * pivotY;
						tempView2.setTranslationX(transX);
						tempView2.setTranslationY(transY);
					}

					tempView3.setVisibility(View.INVISIBLE);
					tempView3.setTranslationY(1.0f * density_global);
				}
			});
	}

	public void shapeU()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {

					View tempView2 = openLips;
					View tempView3 = extendedChin;

					if(avatarNumber == 2){
						tempView2 = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							tempView2 = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						tempView3 = extendedChin2;
					}

					clearMouthShapes();
					tempView2.setVisibility(View.VISIBLE);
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

					tempView2.setPivotX(pivotX);
					tempView2.setPivotY(pivotY);
					tempView2.setScaleX(x_scale);
					tempView2.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = tempView2.getWidth() * (1-x_scale ) * pivotX ;
						float transY = tempView2.getHeight() * (1-y_scale ) * pivotY;
						tempView2.setTranslationX(transX);
						tempView2.setTranslationY(transY);
					}

					tempView3.setVisibility(View.VISIBLE);
					tempView3.setTranslationY(2.0f * density_global);
					// The 2 dp default is overridden only when "extendedChin" exists. X is applied
					// before y is read, so if only y is missing, the view gets the data's x and
					// keeps the 2 dp y.
					try {
						if(animationDataObject.getJSONObject("shapeU").has("extendedChin")){
							tempView3.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("x")) * density_global);
							tempView3.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("y"))* density_global);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					lowerdownLowerTeeth();
				}
			});
	}

	public void shapeO()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					View tempView2 = openLips;
					View tempView3 = extendedChin;

					if(avatarNumber == 2){
						tempView2 = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							tempView2 = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						tempView3 = extendedChin2;
					}

					clearMouthShapes();
					tempView2.setVisibility(View.VISIBLE);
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

					tempView2.setPivotX(pivotX);
					tempView2.setPivotY(pivotY);
					tempView2.setScaleX(x_scale);
					tempView2.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = tempView2.getWidth() * (1-x_scale ) * pivotX ;
						float transY = tempView2.getHeight() * (1-y_scale ) * pivotY;
						tempView2.setTranslationX(transX);
						tempView2.setTranslationY(transY);
					}
					
					tempView3.setVisibility(View.VISIBLE);
					tempView3.setTranslationY(3.0f * density_global);
					try {
						if(animationDataObject.getJSONObject("shapeO").has("extendedChin")){
							tempView3.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("x")) * density_global);
							tempView3.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("y"))* density_global);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	}

	public void shapeA()
	{
			mActivity.runOnUiThread(new Runnable() {
				// Unlike the other shapes, this one clears before picking its views. Any view made
				// visible after this call stays visible.
				public void run() {

					clearMouthShapes();

					View tempView2 = openLips;
					View tempView3 = extendedChin;

					if(avatarNumber == 2){
						tempView2 = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							tempView2 = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						tempView3 = extendedChin2;
					}

					tempView2.setVisibility(View.VISIBLE);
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

					tempView2.setPivotX(pivotX);
					tempView2.setPivotY(pivotY);
					tempView2.setScaleX(x_scale);
					tempView2.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = tempView2.getWidth() * (1-x_scale ) * pivotX ;
						float transY = tempView2.getHeight() * (1-y_scale ) * pivotY;
						tempView2.setTranslationX(transX);
						tempView2.setTranslationY(transY);
					}

					tempView3.setVisibility(View.INVISIBLE);
					tempView3.setTranslationY(1.0f * density_global);
				}
			});


	}

	public void shapeAA()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					View tempView1 = openLips;
					View tempView2 = aaLips;
					View tempView3 = extendedChin;

					if(avatarNumber == 2){
						tempView1 = openLips2;
						tempView2 = aaLips2;
						tempView3 = extendedChin2;
					}

					clearMouthShapes();
					tempView1.setVisibility(View.GONE);
					// This always uses openLipContainer, whichever avatar is chosen.
					openLipContainer.setVisibility(View.VISIBLE);
					showAssestsOnOpenLips();

					tempView2.setVisibility(View.VISIBLE);
					tempView3.setVisibility(View.VISIBLE);

					// Avatar 1 always uses a fixed 7 dp drop and keeps any earlier x translation.
					if(avatarNumber == 1) {
						tempView3.setTranslationY(7.0f * density_global);
					}else if(avatarNumber == 2){
						// Defaults are 6 dp down and no x shift. If y parses but x is missing, the
						// parsed y is kept with x at 0.
						float y_translation = 6.0f * density_global;
						float x_translation = 0.0f ;
						try {
							y_translation = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("y")) * density_global;
							x_translation = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("x")) * density_global;
						} catch (JSONException e) {
							e.printStackTrace();
						}

						tempView3.setTranslationY(y_translation);
						tempView3.setTranslationX(x_translation);
					}

					lowerdownLowerTeeth();
				}
			});
	}

	public void shapeE()
	{
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					View tempView2 = openLips;
					View tempView3 = extendedChin;

					if(avatarNumber == 2){
						tempView2 = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							tempView2 = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
						tempView3 = extendedChin2;
					}

					clearMouthShapes();
					tempView2.setVisibility(View.VISIBLE);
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

					tempView2.setPivotX(pivotX);
					tempView2.setPivotY(pivotY);
					tempView2.setScaleX(x_scale);
					tempView2.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = tempView2.getWidth() * (1-x_scale ) * pivotX ;
						float transY = tempView2.getHeight() * (1-y_scale ) * pivotY;
						tempView2.setTranslationX(transX);
						tempView2.setTranslationY(transY);
					}

					tempView3.setVisibility(View.INVISIBLE);
					tempView3.setTranslationY(1.0f * density_global);
				}
			});
	}

	public void shapeIY()
	{
			mActivity.runOnUiThread(new Runnable() {
				// This shape leaves the chin view as the previous shape set it.
				public void run() {
					
					View tempView2 = openLips;

					if(avatarNumber == 2){
						tempView2 = openLips2;
						if(isAvatarReady(CAFragmentAvatar.this)){
							tempView2 = openLipContainer;
						}
						openLips2.setVisibility(View.VISIBLE);
					}

					clearMouthShapes();
					tempView2.setVisibility(View.VISIBLE);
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

					tempView2.setPivotX(pivotX);
					tempView2.setPivotY(pivotY);
					tempView2.setScaleX(x_scale);
					tempView2.setScaleY(y_scale);

					if(avatarNumber == 2){
						float transX = tempView2.getWidth() * (1-x_scale ) * pivotX ;
						float transY = tempView2.getHeight() * (1-y_scale ) * pivotY;
						tempView2.setTranslationX(transX);
						tempView2.setTranslationY(transY);
					}
				}
			});
	}

	/**
	 * Not posted to the UI thread, so it must be called from it.
	 */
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
	 * This always shows the avatar-2 teeth, tongue and shadow views, even when avatarNumber is 1.
	 * It is not posted to the UI thread, so callers must already be on it.
	 */
	public void showAssestsOnOpenLips()
	{
		tongue2.setVisibility(View.VISIBLE);
		topTeeth2.setVisibility(View.VISIBLE);
		bottomTeeth2.setVisibility(View.VISIBLE);
		upperteethShadow2.setVisibility(View.VISIBLE);
	}

}
