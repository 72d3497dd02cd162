/*
 * Shows the user's incoming friend requests as a list and sends an accept or reject decision for
 * each to the server. onCreate takes the requests as a JSON string extra or, when the notification
 * flag is true, from the local Friends store, then starts PendingListLoadTask, which flattens the
 * JSON array into friendList on a background thread and builds or refreshes the adapter. A row's
 * accept or reject button records that row in selectedPosition, sets acceptFlag and starts
 * AcceptRequestTask, which posts the decision and, on success, drops the row from friendList and
 * shows a toast. Profile pictures load through BitmapWorkerTask, reading a cached file first and
 * downloading as a fallback, with AsyncDrawable tying each ImageView to its latest task so
 * recycled rows ignore stale results.
 */
package com.SyleNex.friends;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.database.entity.Friends;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.b2b.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequestActivity extends CAActivity {
	/**
	 * Display density factor, used with screenWidthDp when image files are decoded.
	 */
	public float density = 0;
	/**
	 * Screen width in density-independent units; for example 1080 pixels at density 3.0 gives 360.
	 */
	public float screenWidthDp = 0;
	/**
	 * Raw request array that parsePendingList reads, so it has to be set before the load task
	 * runs.
	 */
	public JSONArray pendingList;
	public ListView pendingListView;
	public PendingListLoadTask loadTask;
	public AcceptRequestTask acceptTask;
	/**
	 * Index into friendList of the row whose accept or reject button was tapped last;
	 * AcceptRequestTask.onPostExecute removes that index on success.
	 */
	public int selectedPosition = -1;
	/**
	 * 1 for accept, 0 for reject, -1 until a button is tapped; each AcceptRequestTask copies it
	 * when it is constructed.
	 */
	public int acceptFlag = -1;
	public RelativeLayout noPendingLayout;
	public RelativeLayout loadingLayout;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * One map per request with the keys email, name, designation, city, country, image and
	 * helloCode; it backs FriendsListAdapter.
	 */
	public ArrayList<HashMap<String,String>> friendList;
	public boolean openedFromNotification = false;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in,R.anim.right_out);
	}

	@Override
	public void onCreate(Bundle it) {
		super.onCreate(it);
		setContentView(R.layout.activity_pending_requests);
		pendingListView = ((ListView) findViewById(R.id.pending_list));
		loadingLayout = ((RelativeLayout) findViewById(R.id.loading_layout));
		swipeRefresh = ((SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading));

		// Posted so the spinner is started from the view's message queue after onCreate returns,
		// not during layout setup.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
			}
		});

		noPendingLayout = ((RelativeLayout) findViewById(R.id.no_pending_layout));
		
		if (CAUtility.isTablet(this)) {
            TextView headerText = (TextView) findViewById(R.id.title);
            headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Density comes from the resources, while the pixel width comes from the display metrics
		// above.
		density  = getResources().getDisplayMetrics().density;
		screenWidthDp = outMetrics.widthPixels / density;
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// Malformed JSON in the extra only prints a stack trace, leaving pendingList as it
			// was.
			if(extras.containsKey("pendingList")) {
				try {
					pendingList = new JSONArray(extras.getString("pendingList"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Checked after the JSON extra, so when the flag is true the locally stored pending
			// list replaces whatever the extra supplied.
			if(extras.containsKey("openfromNotification")) {
				openedFromNotification = extras.getBoolean("openfromNotification");
				if(openedFromNotification) {
					pendingList = Friends.getPendingFriendList(Defaults.getInstance(this).fromLanguage);
				}
			}
		}
		
		// Lets focusable children of a row, such as the accept and reject buttons, take focus and
		// touches instead of the list itself.
		pendingListView.setItemsCanFocus(true);
		pendingListView.setFocusable(false);
		pendingListView.setFocusableInTouchMode(false);
		pendingListView.setClickable(false);
		
		setupClickListeners();
		
		// Cancels any earlier load task before starting a new one, so at most one load runs at a
		// time.
		if(this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		this.loadTask = new PendingListLoadTask();
		this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Clears the pending-request notification identified by this tag and id, since the list is
		// now on screen.
		CAUtility.cancelNotification(this, "pendingList", 525);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling keeps AsyncTask from calling onPostExecute, so no view of the destroyed
		// activity is touched afterwards.
		if(this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		
		if(this.acceptTask != null) {
			this.acceptTask.cancel(true);
			this.acceptTask = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a fresh friendList on each call instead of appending; absent keys become empty
	 * strings through optString, and an entry that is not a JSON object is skipped after its stack
	 * trace is printed.
	 */
	public final void parsePendingList() {
		
		friendList = new ArrayList<HashMap<String,String>>();

		for(int i=0; i<pendingList.length(); i++) {
			try {
				JSONObject temp = pendingList.getJSONObject(i);
				CALogUtility.d("pending",i+" Object is : "+temp);
				HashMap<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("email", temp.optString("email"));
				tempMap.put("name", temp.optString("name"));
				tempMap.put("designation", temp.optString("designation"));
				tempMap.put("city", temp.optString("city"));
				tempMap.put("country", temp.optString("country"));
				tempMap.put("image", temp.optString("image"));
				tempMap.put("helloCode", temp.optString("helloCode"));
				friendList.add(tempMap);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * The previous task is cancelled but not awaited, and the new task captures acceptFlag as it
	 * is constructed, so callers set acceptFlag before calling, as both button handlers do.
	 */
	public final void startAcceptRequest(String friend) {
		if(this.acceptTask != null) {
			this.acceptTask.cancel(true);
		}
		this.acceptTask = new AcceptRequestTask();

		final String stringArray[] = {friend};

		this.acceptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringArray);
	}
	
	public final void setupClickListeners() {
		
		findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Swallows clicks while the loading overlay is shown, so taps do not reach the rows
		// underneath it.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Do nothing, just to prevent click from other layouts
			}
		});
	}
	
	/**
	 * The first call creates the adapter and also registers it as the item click listener; later
	 * calls only notify it that friendList changed.
	 */
	public final void refreshAdapter() {
		if(pendingListView.getAdapter() != null) {
			((FriendsListAdapter)pendingListView.getAdapter()).refreshList();
		} else {
			FriendsListAdapter allFriendsListAdapter = new FriendsListAdapter();
			pendingListView.setAdapter(allFriendsListAdapter);
			pendingListView.setOnItemClickListener(allFriendsListAdapter);
		}
	}
	
	public class FriendsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		@Override
		public int getCount() {
			return friendList.size();
		}
		
		@Override
		public long getItemId(int position) {
			// The id is the hash of the row's map contents, not its position.
			return getItem(position).hashCode();
		}
		
		
		@Override
		public HashMap<String, String> getItem(int position) {
			return friendList.get(position);
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final ViewHolder viewHolder;
			View viewRow = convertView;
			// Inflates a row only when no recycled view is given, caching its child views in a
			// ViewHolder stored as the tag for reuse.
			if(viewRow == null) {
				viewRow = getLayoutInflater().inflate(R.layout.listitem_friend_request_row, parent, false);
				if (CAUtility.isTablet(getApplicationContext()))
					CAUtility.setFontSizeToAllTextView(getApplicationContext(), viewRow);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) viewRow.findViewById(R.id.name);
				viewHolder.designationView = (TextView) viewRow.findViewById(R.id.designation);
				viewHolder.cityView = (TextView) viewRow.findViewById(R.id.city);
				viewHolder.acceptButton = (LinearLayout) viewRow.findViewById(R.id.accept);
				viewHolder.rejectButton = (LinearLayout) viewRow.findViewById(R.id.reject);
				viewHolder.profileImage = (RoundedImageView) viewRow.findViewById(R.id.friendImage);
				viewHolder.initialsView = (TextView) viewRow.findViewById(R.id.friendImageName);
				viewHolder.imageLayout = (RelativeLayout) viewRow.findViewById(R.id.imageLayout);
				viewRow.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder)viewRow.getTag();
			}
			
			final HashMap<String, String> item = getItem(position);
			if(item == null) {
				return viewRow;
			}
			
			// Set when the city is shown, not the designation; it decides whether the country is
			// appended to the city or shown alone.
			boolean isAnyDesignationPresent = false;
			String designation = item.get("designation");
			// The literal text "null" counts as missing too, as optString returns that text for a
			// JSON null.
			if(designation == null || designation.isEmpty() || "".equals(designation) || "null".equalsIgnoreCase(designation)) {
				viewHolder.designationView.setVisibility(View.GONE);
			} else {
				viewHolder.designationView.setVisibility(View.VISIBLE);
				viewHolder.designationView.setText(designation);
			}
			String city = item.get("city");
			if(city == null || city.isEmpty() || "".equals(city) || "null".equalsIgnoreCase(city)) {
				viewHolder.cityView.setVisibility(View.GONE);
			} else {
				viewHolder.cityView.setVisibility(View.VISIBLE);
				viewHolder.cityView.setText(city);
				isAnyDesignationPresent = true;
			}
			// Examples: city "Lyon" and country "France" show "Lyon, France"; an empty city with
			// "France" shows "France"; both empty hide the line.
			String country = item.get("country");
			if(country == null || country.isEmpty() || "".equals(country) || "null".equalsIgnoreCase(country)) {
				if(!isAnyDesignationPresent) {
					viewHolder.cityView.setVisibility(View.GONE);
				}
			} else {
				if(!isAnyDesignationPresent) {
					viewHolder.cityView.setVisibility(View.VISIBLE);
					viewHolder.cityView.setText(country);
				} else {
					viewHolder.cityView.setText(city+", "+country);
				}
			}
			String name = item.get("name");
			viewHolder.nameView.setText(name);

			// Initial is the first character upper-cased with the US locale, for example "maria"
			// gives "M".
			if (name != null && name.length() > 0)
				viewHolder.initialsView.setText(String.valueOf(name.charAt(0)).toUpperCase(Locale.US));

			// Records the row, schedules the loading overlay to appear 500 ms later, then starts
			// the request with flag 1.
			viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPosition = position;

					loadingLayout.postDelayed(new Runnable() {
			            @Override
			            public void run() {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										loadingLayout.setVisibility(View.VISIBLE);
									} catch (Exception e) {

									}
								}
							});
			            }
			        }, 500);

					acceptFlag = 1;
					startAcceptRequest(item.get("email"));
				}
			});

			// Dims the button to 80% opacity while pressed or moved and restores it on any other
			// action; returning false lets the click listener still fire.
			viewHolder.acceptButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)
						viewHolder.acceptButton.setAlpha(1f);
					else
						viewHolder.acceptButton.setAlpha(.80f);
					return false;
				}
			});

			viewHolder.rejectButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)
						viewHolder.rejectButton.setAlpha(1f);
					else
						viewHolder.rejectButton.setAlpha(.80f);

					return false;
				}
			});
			
			// Same flow as accept but with flag 0, which makes AcceptRequestTask remove the friend
			// from the local store on success.
			viewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					selectedPosition = position;
					loadingLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										loadingLayout.setVisibility(View.VISIBLE);
									} catch (Exception e) {

									}
								}
							});
						}
					}, 500);

					acceptFlag = 0;
					startAcceptRequest(item.get("email"));
				}
			});
			
			if(viewHolder.profileImage!=null){

				// Once a picture lands in the view, the coloured circle behind it is made
				// transparent.
				viewHolder.profileImage.setImageChangeListiner(new RoundedImageView.OnImageChangeListiner() {
					@Override
					public void imageChangedinView() {
                        viewHolder.imageLayout.setBackgroundColor(ContextCompat.getColor(PendingRequestActivity.this,R.color.transparent));
					}
				});

				// Placeholder colour cycles by position: 0 green, 1 purple, 2 red, 3 light blue,
				// then 4 green again.
				if (position%4 == 0) {
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_green);
                }else if (position%4 == 1){
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_purple);
                }else if (position%4 == 2){
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_red);
                }else if (position%4 == 3){
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
                }

                String imagePath = item.get("image");
                CALogUtility.i("PendingList","ImagePath = "+imagePath);
                // Without a usable path the view gets a transparent drawable, clearing any picture
                // left over from a recycled row.
                if(CAUtility.isValidString(imagePath)) {
                    loadBitmap(imagePath, viewHolder.profileImage);
                } else {
                    viewHolder.profileImage.setImageDrawable(new ColorDrawable(ContextCompat.getColor(PendingRequestActivity.this, R.color.transparent)));
                }
            }
			
			return viewRow;
		}
		
		public void refreshList() {
			notifyDataSetChanged();
		}
		
		/**
		 * Opens the requester's public profile with request code 2, passing email, name and
		 * helloCode plus the two boolean extras.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap<String,String> temp = friendList.get(position);
			CALogUtility.d("pendingFriend", "temp 1 is "+temp);
			String friend =temp.get("email");
			String friendHelloId =temp.get("helloCode");
			String friendName =temp.get("name");
			
			Bundle bundle = new Bundle();
			bundle.putString("emailId", friend);
			bundle.putString("friendName", friendName);
			bundle.putBoolean("isCalledFromSearch", true);
			bundle.putBoolean("isFriend", true);
			bundle.putString("helloCode", friendHelloId);
			Intent profileActivity = new Intent(PendingRequestActivity.this, UserPublicProfile.class);
			profileActivity.putExtras(bundle);
			startActivityForResult(profileActivity, 2);
			overridePendingTransition(R.anim.right_in,R.anim.left_out);
			
		}
		
		/**
		 * Caches a row's child views so getView does not look them up again on reuse.
		 */
		public class ViewHolder {
			public TextView nameView;
			public TextView designationView;
			public TextView cityView;
			public TextView initialsView;
			public LinearLayout acceptButton;
			public LinearLayout rejectButton;
			public RoundedImageView profileImage;
			public RelativeLayout imageLayout;
		}
	}
	
	/**
	 * Parses pendingList on a background thread, then shows the list or the empty layout on the UI
	 * thread.
	 */
	public class PendingListLoadTask extends AsyncTask<Void, Void, Boolean> {
		
		@Override
		public Boolean doInBackground(Void... params) {
			if (isCancelled() || CAUtility.isActivityDestroyed(PendingRequestActivity.this)) {
				return false;
			}
			parsePendingList();
			return true;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			pendingListView.setOverscrollHeader(null);

			refreshAdapter();
			// The empty layout is shown exactly when parsing produced no rows.
			noPendingLayout.setVisibility(friendList.isEmpty() ? View.VISIBLE : View.GONE);
			// Hides the loading overlay 500 ms after the list is shown.
			loadingLayout.postDelayed(new Runnable() {
	            @Override
	            public void run() {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								loadingLayout.setVisibility(View.GONE);
							} catch (Exception e) {

							}
						}
					});
	            }
	        }, 500);


		}
	}
	
	/**
	 * Posts one accept or reject decision; args[0] is the friend's email.
	 */
	public class AcceptRequestTask extends AsyncTask<String, Void, Boolean> {
		private final int flag = acceptFlag;

		@Override
		public Boolean doInBackground(String... args) {
			try {
				if (isCancelled() || CAUtility.isActivityDestroyed(PendingRequestActivity.this)) {
					return false;
				}
				
				String friendId = args[0];
				String myId = UserEarning.getUserId(getApplicationContext());
				
				// Returns false without contacting the server when the stored user id equals this
				// fixed value.
				if("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(myId)) {
					return false;
				}
				
				ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
				postParameters.add(new CAServerParameter("user_code", "true"));
				postParameters.add(new CAServerParameter("email", myId));
				postParameters.add(new CAServerParameter("friend_email", friendId));
				// acceptFlag is copied when the task is created, so it must be set before the task
				// starts. 1 accepts the request and 0 rejects it.
				postParameters.add(new CAServerParameter("flag", String.valueOf(flag)));
				
				String url = "acceptFriendRequest";
				
				// Runs synchronously on the background thread; a malformed response makes the
				// JSONObject constructor throw, which the catch below turns into false.
				String response = CAServerInterface.callPHPActionSync(PendingRequestActivity.this, url, postParameters);
				JSONObject jObj = new JSONObject(response);
				// Success needs status to be exactly "true"; a reject then removes the friend
				// locally, and an accept stores coins only when the response carries a non-empty
				// value.
				if(jObj.has("status")) {
					String status = jObj.getString("status");
					String coins = jObj.optString("coins");
					if("true".equals(status)) {
						if(flag == 0)
							Friends.removeFriend(friendId);
						else if(coins != null && !coins.isEmpty()) {
							Friends.updateFriendCoins(friendId, coins);
						}
						return true;
					}
				} 
				return false;
			} catch (Throwable e) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(e);
				}
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean result) {
			// The overlay is hidden 500 ms after the task finishes, whatever the result.
			loadingLayout.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	try {
	            		loadingLayout.setVisibility(View.GONE);
					} catch (Exception e) {

					}
                }
	        }, 500);
			
			// Default failure text, replaced by the accept or remove message on success.
			String showText = "Unable to connect to Speakwise server.";
			if(result) {
				CALogUtility.d("pendinggg", "mFriendList 1 is "+friendList);
				// The name is read before the row is removed, because the toast needs it after
				// friendList has changed.
				String name = friendList.get(selectedPosition).get("name");
				friendList.remove(selectedPosition);
				CALogUtility.d("pendinggg", "mFriendList 2 is "+friendList);
				if(friendList.size() > 0) {
					noPendingLayout.setVisibility(View.GONE);
					pendingListView.setVisibility(View.VISIBLE);
				} else {
					noPendingLayout.setVisibility(View.VISIBLE);
					pendingListView.setVisibility(View.GONE);
				}
				refreshAdapter();
				// RESULT_OK tells the calling screen that the pending list changed.
				setResult(RESULT_OK);
				showText = flag == 1 ? String.format(Locale.US, getString(R.string.accept_friend), name) : String.format(Locale.US, getString(R.string.remove_friend), name);
			}
			CALogUtility.i("AddFriend", "showtext = " + showText);
			Toast toast = Toast.makeText(PendingRequestActivity.this.getApplicationContext(), showText, Toast.LENGTH_SHORT);
			CAUtility.setToastStyling(toast, getApplicationContext());
			// The special language typeface is applied to the toast only when Defaults returns
			// one.
			Typeface temp = Defaults.getSpecialLanguageTypeface(getApplicationContext());
			if(temp != null)
				CAUtility.setFontToAllTextView(PendingRequestActivity.this, toast.getView(), temp);
			toast.show();
		}
	}


	// ********************************Load BackGround Image IN View*************************************************

	public void loadBitmap(String imageUrl, ImageView imageView) {
		// Starts a load only when no task is already fetching this URL for the view; the
		// placeholder AsyncDrawable, with no bitmap, carries the task so later calls can find it.
		if (cancelPotentialWork(imageUrl, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(), null, task);
			imageView.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
		}
	}

	/**
	 * Returns false when the view's current task already loads the same URL, compared ignoring
	 * case; otherwise it cancels a task loading a different URL and returns true, for example a
	 * row recycled from "a.png" to "b.png".
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = findWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String oldTaskUrl = bitmapWorkerTask.getTaskUrl();
			if (oldTaskUrl == null || !oldTaskUrl.equalsIgnoreCase(url)) {
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null when the view is null or its drawable is not an AsyncDrawable, meaning no load
	 * is attached.
	 */
	public static BitmapWorkerTask findWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getTask();
			}
		}
		return null;
	}

	/**
	 * Holds its task weakly, so the placeholder drawable does not keep a finished or cancelled
	 * task alive.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		public final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		public final WeakReference<ImageView> imageViewReference;
		/**
		 * Stays "null" until doInBackground stores the real URL, so a check made before the task
		 * runs compares against that text.
		 */
		public String url = "null";

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		public String getTaskUrl() {
			return url;
		}

		@Override
		public Bitmap doInBackground(String... params) {
			url = params[0];
			if (!isCancelled() && !CAUtility.isActivityDestroyed(PendingRequestActivity.this)) {
				return downloadFriendImage(url);
			}
			return null;
		}

		@Override
		public void onPostExecute(Bitmap bitmap) {
			// A cancelled task discards its bitmap rather than setting it.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = findWorkerTask(imageView);
				// Sets the bitmap only if this task is still the one attached to the view, since a
				// recycled row may have started a newer load.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * The cache path is the files directory plus "Friend Images" plus the URL's last segment, for
	 * example ".../pics/a1.png" becomes "Friend Images/a1.png"; the cached file is tried first and
	 * the server only when it is absent and the device is online.
	 */
	public final Bitmap downloadFriendImage(String url) {
		Bitmap bitmap = null;
		if (!"null".equals(url) && url != null && !url.isEmpty()) {
			File file = new File(url);
			String filename = file.getName();
			String localUrl = getFilesDir() + "/" + "Friend Images" + "/" + filename;

			if (CAUtility.isActivityDestroyed(PendingRequestActivity.this))
				return null;

			bitmap = CAUtility.downloadIconFromFiles(localUrl, screenWidthDp, density);

			if (bitmap == null && CAUtility.isConnectedToInternet(this)) {
				if (CAUtility.isActivityDestroyed(PendingRequestActivity.this)) {
					return bitmap;
				}
				bitmap = CAUtility.downloadIconFromServer(url, localUrl, screenWidthDp, density);
			}
		}
		return bitmap;
	}
}
