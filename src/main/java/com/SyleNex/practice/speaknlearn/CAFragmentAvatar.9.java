package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CASystemLog;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAFragmentAvatar extends CAFragment {
	public Activity mActivity;
	public float density_global;
	public float image_width;
	public JSONArray audioSegments;
	public JSONArray avatarList;
	public JSONObject avatarConfig;

	public int avatarStage = 0;
	public RelativeLayout outerCont;

	public FrameLayout openLipContainer;

	public JSONObject imageDataObject = new JSONObject();
	public ArrayList<HashMap<String, Bitmap>> avatarBitmapCaches = new ArrayList<HashMap<String, Bitmap>>();
	public FrameLayout customElementsContainer;
	public ArrayList<ImageView> customImageViews = new ArrayList<>();
	public ArrayList<Integer> customElementIndices = new ArrayList<>();
	public ArrayList<JSONObject> animationFrames= new ArrayList<>();
	
	public FrameLayout avatarContainer2;
	public FrameLayout hairLayers2, chinContainer2, faceElements2, faceContainer2, clothesContainer, smileLipsContainer;
	

	public ImageView hairBG2, neck2, eyeSocketWiden2, kurta2, nose2, openLipCutOutShadow2, openLipCutOut2, faceCutOutTop2, chin2, chinShadow2,
		leftEye2, rightEye2, eyeSocket2, closedEyes2, leftBrow2, rightBrow2, tongue2, bottomTeeth2, upperteethShadow2, 
		topTeeth2, openLips2, smileLips2, aaLips2, extendedChin2, eyeWhite2, hairForeground, faceShadow2, wrinkleDisturbed2; 

	/**
	 * Sizes every avatar layer to a square of image_width * density_global pixels and positions
	 * each named part from imageDataObject. It then loads per-segment replacement bitmaps and
	 * attaches config to phonemes. It does nothing if avatarBitmapCaches is null.
	 */
	public void setAvatarLayout2() {
		if(avatarBitmapCaches == null)
			return;
		// Only ImageViews that are direct children, or one level inside a RelativeLayout or
		// FrameLayout, are resized to the square. The params cast follows the parent type.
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

		
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) avatarContainer2
				.getLayoutParams();
		lps.width = (int) (image_width * density_global);
		lps.height = (int) (image_width * density_global);
		avatarContainer2.setLayoutParams(lps);


		// Positions in the data are authored for a 400-unit-wide avatar, and scaler maps them to
		// the real side. Example: image_width 300 at density 2 gives 600 / 400 = 1.5.
		float referenceWidth = 400;
		float screenWidth = image_width * density_global;
		float scaler = (screenWidth / referenceWidth);

		// Each key is laid out on its own, so a missing "top", "left", "width" or "height" skips
		// only that key. Keys with no matching view are ignored.
		Iterator<String> itr = imageDataObject.keys();
		while (itr.hasNext()) {
			String name = itr.next();
			try {
				JSONObject data = (JSONObject) imageDataObject.get(name);
				View view = null;
				// Names match case-insensitively. The key "frown" drives wrinkleDisturbed2.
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
						for (int i = 0; i < clothesContainer.getChildCount(); i++) {
							RelativeLayout.LayoutParams lps1 = (RelativeLayout.LayoutParams) ((ImageView) clothesContainer
									.getChildAt(i).findViewById(R.id.imageItem))
									.getLayoutParams();
							// Every clothes item gets the same box, read from the clothes entry
							// and applied to the child's imageItem.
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
					// Without kurta2, the common layout below is skipped for this key.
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
					// faceShadow2 takes the same box as faceCutOutTop2, which is then laid out by
					// the common code below.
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

				// Margins are percentages of the 400-unit reference width (800 * 0.5 = 400), then
				// scaled to the screen. Example: top 10 gives 10 * 800 / 100 * 0.5 = 40, and with
				// scaler 1.5 a 60 px margin.
				double topFactor = data.getDouble("top");
				lps1.topMargin = ((int) ((topFactor * 800 / 100)
						* 0.5f * scaler));
				double leftFactor = data.getDouble("left");
				lps1.leftMargin = ((int) ((leftFactor * 800 / 100)
						* 0.5f * scaler));
				// Width and height are percentages of the full square side, not of the reference.
				// Example: width 50 with image_width 200 and density 2 gives 0.5 * 400 = 200 px.
				double widthFactor = data.getDouble("width") / 100;
				lps1.width = ((int) (widthFactor * image_width * density_global));
				double heightFactor = data.getDouble("height") / 100;
				lps1.height = ((int) (heightFactor * image_width * density_global));
				view.setLayoutParams(lps1);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
		
		
		// The layer containers span the whole square, so every child's margins share one origin.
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
			// This also assigns customElementsContainer, which the newElement views are added to
			// below.
			lps1 = (FrameLayout.LayoutParams) (	customElementsContainer = (FrameLayout) outerCont.findViewById(R.id.customElementsContainer)).getLayoutParams();
			lps1.width = (int) (image_width * density_global);
			lps1.height = (int) (image_width * density_global);
			customElementsContainer.setLayoutParams(lps1);

			// Extract Images from JSON Data	
			if(avatarBitmapCaches == null)return;
			
			// One bitmap map is appended per audio segment. get(i) below relies on the list being
			// empty before this loop, so that map i belongs to segment i.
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
								String imagePath=""+mActivity.getFilesDir()+"/Advance Conversation Game/images/"+replacableElements.getJSONObject(k).getString("image2")+".png";
								if(replacableElements.getJSONObject(k).has("expressions"))
								{
									// With "expressions", the path comes from the "images" name
									// stored for image1 in imageDataObject, with the expression
									// inserted before ".png". For example, "eye.png" and "_sad"
									// give "eye_sad.png". image1 must be a key of imageDataObject.
									imagePath=""+mActivity.getFilesDir()+"/Advance Conversation Game/images/"+imageDataObject.getJSONObject(replacableElements.getJSONObject(k).getString("image1")).getString("images").replaceAll(".png",replacableElements.getJSONObject(k).getString("expressions")+".png");
								}
								File f =new File(imagePath);
								// If the file is missing or reading fails, bmp is null. The
								// element is still added to animationFrames, and a newElement
								// still gets a view.
								bmp= BitmapFactory.decodeStream(new FileInputStream(f));
								try {
									
									// The cache is keyed by image1, so when a segment names the
									// same image1 twice the later bitmap wins.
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
							if(replacableElements.getJSONObject(k).getString("image1").equalsIgnoreCase("newElement"))
							{
								// The stored index equals this view's position in
								// customImageViews, since both lists grow together in this block.
								replacableElements.getJSONObject(k).put("index", customElementIndices.size());
								ImageView custom = (ImageView) LayoutInflater.from(mActivity).inflate(R.layout.conv_avatar_custom_image, customElementsContainer, false).findViewById(com.razorpay.R.id.image);
								custom.setImageBitmap(bmp);
								custom.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								customElementsContainer.addView(custom);
								
								lps1 = (FrameLayout.LayoutParams)custom.getLayoutParams();
								// Without "width", top and left are raw reference units, halved
								// and scaled. With "width" they are reread as percentages like the
								// other parts. Both must be integer strings.
								lps1.topMargin = ((int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("top")) 
										* 0.5f * scaler)));
								lps1.leftMargin = ((int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("left")) 
										* 0.5f * scaler)));
								
								int widthFactor = (int) ((image_width * density_global));
								int heightFactor = (int) ((image_width * density_global));
								if(replacableElements.getJSONObject(k).has("width")) {
									 lps1.topMargin = ((int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("top"))*800/100
											 * 0.5f * scaler)));
									 lps1.leftMargin = (int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("left"))*800/100 
											 * 0.5f * scaler));
									 widthFactor = (int) ((Integer.parseInt(replacableElements.getJSONObject(k).getString("width"))/100*image_width* density_global));
									 heightFactor = ((int) (Integer.parseInt(replacableElements.getJSONObject(k).getString("height"))/100*image_width*density_global)); 
								}
								
								// Zero or negative sizes leave the inflated layout size in place.
								if(widthFactor > 0)
									lps1.width = (int) (widthFactor);
								if(heightFactor > 0)
									lps1.height = (int) (heightFactor);
								
								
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
					// These rewrites fold similar phonemes: AY to EY, UW to UH, AX and AW to AH,
					// OY to OW. No target is itself a source, so one pass is enough.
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
					// Slot 1 holds the phoneme and slot 2 receives its config. avatarConfig needs
					// an entry for every folded, upper-cased phoneme. A missing one throws and
					// stops all remaining mappings.
					avatarList.getJSONArray(i).getJSONArray(j).put(2,avatarConfig.getJSONObject(avatarList.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase()));
					try
					{
						// Logging is wrapped separately so a logging failure does not stop the
						// mapping.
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
		
		// Stage 1 is revealed after one second and reported to the activity, which must then be a
		// ConversationGameAvatarNew.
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
		
		// Animations start even when stage 1 is still waiting on its one-second reveal.
		neutralSmile();
		startBlinking();
		startRandomMovement();
	}

}
