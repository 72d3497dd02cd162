/*
 * Shows a scrollable list of people parsed from a JSON array passed in the launching intent, and
 * lets the user open a person's profile or follow them. The array in friendList is the single data
 * source: the adapter reads it on every call, a search replaces it, and a follow request updates
 * one of its row objects. FriendSearchTask is started from the list footer. It asks the server for
 * a larger page of matches and swaps the array in. AddFriendTask posts a follow request, records
 * the result in the local followers table, and marks the row. The background tasks pass results
 * through instance fields (followStatus, errorMessage, friendName) and the static accessors at the
 * end of the class, so each field is written in doInBackground before onPostExecute reads it on
 * the main thread.
 */
package com.SyleNex.friends;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBFriendsList extends CAActivity {

	/**
	 * Request code for the profile screen opened from onItemClick; onActivityResult only acts on
	 * results carrying this code.
	 */
	public static final int PROFILE_REQUEST = 5555;
	/**
	 * Backing array for FriendsListAdapter. It stays null when the extra is missing or fails to
	 * parse, and in that case onCreate installs no adapter.
	 */
	public JSONArray friendList;
	public FriendSearchTask searchTask;
	public ListView listView;
	public ViewGroup footerView;
	/**
	 * Boxed flag from the last follow response. AddFriendTask sets it before anything in that task
	 * reads it.
	 */
	public Boolean followStatus;
	/**
	 * Reset to "" at the start of each follow request. Afterwards it holds either server error
	 * text or one of the markers "error" or "Crashed"; onPostExecute shows only the server text.
	 */
	public String errorMessage;
	public String friendName;
	public RelativeLayout loadingLayout;
	public float density = 0;
	/**
	 * Null means the screen is not showing search results, so the default title is used and no
	 * footer is added.
	 */
	public String searchWord = null;
	/**
	 * Page size sent with each search. It grows by 50 after every full page: 50, 100, 150, 200.
	 * Once a 200 request comes back, the footer is removed whatever the count, so no request ever
	 * asks for more than 200.
	 */
	public int searchLimit = 50;

    public AddFriendTask addFriendTask;
    public SwipeRefreshLayout refreshLayout;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Runs when the profile screen returns OK. The row position comes back in the same
		// "position" extra that onItemClick put in, and -1 means it was absent.
		if(requestCode == PROFILE_REQUEST && resultCode == RESULT_OK) {

			if(data == null) {
				return;
			}

			int position = data.getIntExtra("position", -1);
			if(position == -1) {
				return;
			}

			try {
				// An index outside the array throws JSONException here, which is caught and
				// printed below, so the list is not redrawn in that case.
				JSONObject friendObject = friendList.getJSONObject(position);
				friendList.put(position, friendObject);
				refreshAdapter(); // Immediately refresh the following button.
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		// Reports the screen name each time the window attaches, before the superclass handler
		// runs.
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides the screen out the opposite way to the right_in/left_out animation used when the
		// profile opens.
		this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fb_friendslist);

		// initialize class attributes
		listView = (ListView) findViewById(R.id.friends_list);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		TextView headerView = (TextView) findViewById(R.id.title);

		// for swipe layout
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
		// Posted so that setRefreshing runs after the layout has been attached and measured, not
		// during onCreate.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				getRefreshLayout(FBFriendsList.this).setRefreshing(true);
			}
		});

        // Screen density, used later to request avatars at 60 dp in physical pixels.
        density = getResources().getDisplayMetrics().density;

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			if(extras.containsKey("friendList")) {
				try {
					// The list arrives as a JSON string extra. A parse error leaves friendList
					// null, so no adapter or footer is set up.
					friendList = new JSONArray(extras.getString("friendList"));
					CALogUtility.d("newFriends", "friendLsist izz : "+friendList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if(extras.containsKey("searchWord")) {
				searchWord = extras.getString("searchWord");
			}
		}

		if(searchWord == null) {
			// The default title is only applied when this is not a search screen; search screens
			// keep the title set in the layout.
			headerView.setText(getString(R.string.facebook_friends_search_title));
		}

		findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// The empty listener makes the loading overlay clickable, so taps on it are consumed
		// instead of reaching the list underneath.
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		// create list view if we have friends list
		if(friendList != null) {

			// for search list, add footer view
			if(searchWord != null) {
				footerView = (ViewGroup) getLayoutInflater().inflate(R.layout.footer, listView, false);
				// The footer is inflated for every search but only attached when there are at
				// least 10 results. It is added as non-selectable, so it does not produce item
				// clicks.
				if(friendList.length() >= 10) {
					listView.addFooterView(footerView, null, false);
					footerView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Any running search is cancelled first so only one result can replace
							// the list. Only params[0], the search word, is read by
							// doInBackground.
							if (CAUtility.isConnectedToInternet(FBFriendsList.this)) {

								// Search
								if(searchTask != null) {
									searchTask.cancel(true);
								}
								String params[] = new String[2];
								params[0] = getSearchWord(FBFriendsList.this);
								params[1] = "email";
								searchTask = new FriendSearchTask();
								searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
							} else {
								// When offline, shows a styled toast, using the special-language
								// typeface only when one is configured.
								Toast toast = Toast.makeText(FBFriendsList.this.getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
								CAUtility.setToastStyling(toast, FBFriendsList.this.getApplicationContext());
								Typeface tf = Defaults.getSpecialLanguageTypeface(FBFriendsList.this.getApplicationContext());
								if(tf != null) {
									CAUtility.setFontToAllTextView(FBFriendsList.this, toast.getView(),tf);
								}
								toast.show();
							}
						}
					});
				}
			}

			// set adapter
			FriendsListAdapter friendsAdapter = new FriendsListAdapter();
			// Adding the footer before setAdapter makes the ListView wrap this adapter in a
			// HeaderViewListAdapter, which is why refreshAdapter unwraps it.
			listView.setAdapter(friendsAdapter);

			listView.setOnItemClickListener(friendsAdapter);

			// The loading overlay is hidden half a second after the adapter is set. Any failure is
			// swallowed, and only printed in debug mode.
			loadingLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						getLoadingLayout(FBFriendsList.this).setVisibility(View.GONE);
					} catch(Exception e) {
						if(CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}
				}
			}, 500);
		}
	}

	@Override
	public void onDestroy() {
		// Both tasks are cancelled and dropped. Their doInBackground checks isCancelled on entry,
		// and AsyncTask skips onPostExecute for a cancelled task.
		super.onDestroy();
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}

		// Cancel the add friend task.
		if(addFriendTask != null) {
			addFriendTask.cancel(true);
			addFriendTask = null;
		}
	}

	/**
	 * Finds the adapter in use and notifies it. When a footer is attached, getAdapter returns the
	 * HeaderViewListAdapter wrapper and the first cast unwraps it. Without a footer that cast
	 * throws, and the fallback casts the adapter directly.
	 */
	public final void refreshAdapter() {
		FriendsListAdapter adapter = null;

		try {
			adapter = ((FriendsListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
		} catch(Throwable e) {
			try {
				adapter = (FriendsListAdapter) listView.getAdapter();
				if(adapter == null) {
					adapter = new FriendsListAdapter();
				}
			} catch(Throwable t) {
				if(CAUtility.isDebugModeOn) {
					e.printStackTrace();
				}
				adapter = new FriendsListAdapter();
			}
		}

		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds no copy of the data. Every count, item and row is read from the activity's current
	 * friendList, so replacing the array and notifying is enough to change what is shown.
	 */
	public class FriendsListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		@Override
		public int getCount() {
			// This stays non-null once the adapter exists, because the adapter is only installed
			// for a non-null list and setFriendList is only called with non-empty responses.
			return getFriendList(FBFriendsList.this).length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null when the index is past the end of the array, since the JSONException is
			// caught and printed.
			JSONObject friendObject = null;
			try {
				friendObject = getFriendList(FBFriendsList.this).getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return friendObject;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick works from the position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard row recycling: a new row view is inflated and its child views are cached in
			// a ViewHolder kept in the tag, while a recycled view reuses the holder.
			View view = convertView;
			final ViewHolder viewHolder;
			if(view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(R.layout.listitem_fb_friends_item, parent, false);

				// Tablet font scaling is applied once, when the row is inflated, so recycled rows
				// keep it.
				if(CAUtility.isTablet(getApplicationContext())) {
					CAUtility.setFontSizeToAllTextView(getApplicationContext(), view);
				}

				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) view.findViewById(R.id.name);
				viewHolder.avatarView = (ImageView) view.findViewById(R.id.friendImage);
				viewHolder.followButton = (TextView) view.findViewById(R.id.followButton);
				viewHolder.followingView = (TextView) view.findViewById(R.id.followingTV);
				viewHolder.designationView = (TextView) view.findViewById(R.id.designationTV);
                viewHolder.cityView = (TextView) view.findViewById(R.id.cityTV);
                viewHolder.helloCodeView = (TextView) view.findViewById(R.id.helloCodeTV);
                viewHolder.firstLetterView = (TextView) view.findViewById(R.id.friendFirstLetterTextView);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			final JSONObject friendObject = getItem(position);
			String emailId = friendObject.optString("email");
			// Prefers "email" and falls back to "friend_email". onItemClick checks the same two
			// keys in the opposite order. The literal text "null" counts as absent.
			if(emailId == null || "".equals(emailId) || "null".equalsIgnoreCase(emailId) || emailId.isEmpty()) {
				emailId = friendObject.optString("friend_email");
			}
			final String email_id = emailId;
			final String designation = friendObject.optString("designation");
            final String city = friendObject.optString("city");
            final String country = friendObject.optString("country");
            final String imageName = friendObject.optString("imageName");
			final String facebookId = friendObject.optString("facebookId");
            String facebookNameNew = friendObject.optString("facebookName");
            CALogUtility.i("FBFriendsList", "facebookName = "+facebookNameNew);
			final String helloCode = friendObject.optString("helloCode");

			// Missing flags default to false, which shows the plain follow button.
			final boolean isFollowing = friendObject.optBoolean("isFollowing", false);
			final boolean isFollower = friendObject.optBoolean("isFollower", false);

            // Uses "facebookName" when it is valid, otherwise "name". onItemClick applies the same
            // rule when opening the profile.
            if(CAUtility.isValidString(facebookNameNew)) {
                // Do nothing.
            } else {
                facebookNameNew = friendObject.optString("name");
            }
            final String friendName = facebookNameNew;
			viewHolder.nameView.setText(friendName);
            // Every optional field is set to VISIBLE or GONE explicitly on each bind, because a
            // recycled row may still show the previous person's value.
            if(!TextUtils.isEmpty(helloCode)) {
                viewHolder.helloCodeView.setVisibility(View.VISIBLE);
                viewHolder.helloCodeView.setText(helloCode);
            } else {
                viewHolder.helloCodeView.setVisibility(View.GONE);
            }

			// Designation and city are hidden when empty or the text "null"; otherwise the text is
			// shown.
			if(designation != null && !"".equals(designation) && !"null".equalsIgnoreCase(designation) && !designation.isEmpty()) {
				viewHolder.designationView.setText(designation);
				viewHolder.designationView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.designationView.setVisibility(View.GONE);
			}

			if(city != null && !"".equals(city) && !"null".equalsIgnoreCase(city) && !city.isEmpty()) {
				viewHolder.cityView.setText(city);
				viewHolder.cityView.setVisibility(View.VISIBLE);
			} else {
                viewHolder.cityView.setVisibility(View.GONE);
            }

            // if friend hello code is user's hello code.
            if(helloCode.equals(Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")))  {
                viewHolder.followButton.setVisibility(View.GONE);
                viewHolder.followingView.setVisibility(View.GONE);

            } else if(isFollowing) {
                viewHolder.followButton.setVisibility(View.GONE);
                viewHolder.followingView.setVisibility(View.VISIBLE);

            } else {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.followingView.setVisibility(View.GONE);

                if(isFollower) {
                    viewHolder.followButton.setText(R.string.friend_follow_back);
                } else {
                    viewHolder.followButton.setText(R.string.friend_follow);
                }
            }

			// The listener is rebound on every bind so it captures this row's data and position,
			// not those of an earlier row that used the same view.
			viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					requestAddFriend(FBFriendsList.this, friendName, email_id, helloCode, designation, city, country, imageName, position);
				}
			});

            // Change the background.
            int index = position % 4;
            if(index == 0) {
                viewHolder.firstLetterView.setBackgroundResource(R.drawable.circle_green);
            } else if(index == 1) {
                viewHolder.firstLetterView.setBackgroundResource(R.drawable.circle_purple);
            } else if(index == 2) {
                viewHolder.firstLetterView.setBackgroundResource(R.drawable.circle_red);
            } else if(index == 3) {
                viewHolder.firstLetterView.setBackgroundResource(R.drawable.circle_light_blue);
            }
            viewHolder.firstLetterView.setVisibility(View.VISIBLE);

            // Uses the first character of the name, uppercased with the US locale, as the
            // placeholder letter. It is only set when the name is non-empty.
            if(friendName.length() > 0) {
                char first = friendName.toUpperCase(Locale.US).charAt(0);
                CALogUtility.d("ImageText", "The first is "+first);
                viewHolder.firstLetterView.setText(first+"");
            }

			String imageUrl = "";
			// Builds the avatar URL from facebookId at 60 dp. With density 2.0 this requests
			// width=120 and height=120.
			if(facebookId!= null && !"".equals(facebookId) && !"null".equalsIgnoreCase(facebookId) && !facebookId.isEmpty()) {
				String pictureUrl = "https://graph.facebook.com/"+facebookId+"/picture";
				pictureUrl += "?type=large&redirect=true&width="+((int)(60*getDensity(FBFriendsList.this)))+"&height="+((int)(60*getDensity(FBFriendsList.this))); // create larger image
				imageUrl = pictureUrl;
			}

			if(!"".equals(imageUrl)) {
				// Glide.with rejects a destroyed activity, so binding is skipped once the screen
				// is gone.
				if (!CAUtility.isActivityDestroyed(FBFriendsList.this)) {
					Glide.with(FBFriendsList.this).load(imageUrl).apply(RequestOptions.circleCropTransform()).listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							// Once the picture arrives, the letter's coloured circle is made
							// transparent so the avatar shows. Both callbacks return false, so
							// Glide still handles the failure or sets the image itself.
							viewHolder.firstLetterView.setBackgroundColor(ContextCompat.getColor(FBFriendsList.this, R.color.transparent));
							return false;
						}
					}).into(viewHolder.avatarView);
				}
			} else if (!CAUtility.isActivityDestroyed(FBFriendsList.this)){
				// Clears any pending or previous load so a recycled row without an id does not
				// keep showing someone else's avatar.
				Glide.with(FBFriendsList.this).clear(viewHolder.avatarView);
			}

			return view;
		}

		public class ViewHolder {
			public TextView nameView;
			public ImageView avatarView;
			public TextView followButton;
			public TextView followingView;
			public TextView designationView;
            public TextView cityView;
            public TextView helloCodeView;
            public TextView firstLetterView;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// Opens the tapped person's profile for a result. The position is passed along so
			// onActivityResult can find the same row again.
			JSONObject friendObject = getItem(position);
			CALogUtility.d("FriendClick", position + " object si : " + friendObject);

			try {
				String emailId = friendObject.optString("friend_email");
				// Prefers "friend_email" here and falls back to "email".
				if(emailId == null || "".equals(emailId)  || emailId.isEmpty() || "null".equalsIgnoreCase(emailId)) {
					emailId = friendObject.optString("email");
				}
				Bundle bundle = new Bundle();
				bundle.putString("emailId", emailId);
                String facebookNameNew = friendObject.optString("facebookName");
                if(CAUtility.isValidString(facebookNameNew)) {
                    // Write the new name
                    bundle.putString("friendName", facebookNameNew);
                } else {
                    bundle.putString("friendName", friendObject.optString("name"));
                }

				bundle.putBoolean("isCalledFromSearch", true);
				bundle.putString("helloCode", friendObject.optString("helloCode"));
				bundle.putInt("position", position);

				CALogUtility.d("newFriend", "helloCode 1 is "+friendObject.optString("helloCode"));

				Intent i = new Intent(FBFriendsList.this, UserPublicProfile.class);
				i.putExtras(bundle);
				// Started for a result with PROFILE_REQUEST so the returned position reaches
				// onActivityResult.
				startActivityForResult(i, PROFILE_REQUEST);
				FBFriendsList.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		public void refreshList() {
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches a larger page of search matches on the thread pool and, on the main thread, swaps
	 * them in as the new list.
	 */
	public class FriendSearchTask extends AsyncTask<String, Void, JSONArray> {
		@Override
		public void onPreExecute() {
			// Show wait screen
			getLoadingLayout(FBFriendsList.this).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						CALogUtility.d("!23", "3");
						getLoadingLayout(FBFriendsList.this).setVisibility(View.VISIBLE);
					} catch(Exception e) {

					}
				}
			}, 500);
		}

		@Override
		public JSONArray doInBackground(String... params) {
			// Cancellation is only checked here, on entry; a request already sent is not
			// interrupted.
			if(isCancelled() || CAUtility.isActivityDestroyed(FBFriendsList.this)) {
				return null;
			}

			try {
				String searchWord = params[0];
				// The server is only queried when the stored user id differs from this fixed
				// value; otherwise the task returns null.
				if(!"VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(UserEarning.getUserId(getApplicationContext()))) {
					ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
					postParameters.add(new CAServerParameter("user_profile", "true"));
					postParameters.add(new CAServerParameter("email", UserEarning.getUserId(FBFriendsList.this.getApplicationContext())));
					postParameters.add(new CAServerParameter("searchWord", searchWord));
					postParameters.add(new CAServerParameter("limit", String.valueOf(searchLimit)));
					// City filtering is sent only when a city is stored, meaning neither the "NA"
					// default nor empty.
					String city = Preferences.get(getApplicationContext(), "LOCATION_CITY", "NA");
					if (!city.equals("NA") && !city.equals("")) {
						postParameters.add(new CAServerParameter("city", city));
					}

					// A blocking call made on this background thread. Only a reply with a
					// "success" array yields results; any other reply or exception gives null.
					String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "searchUserProfile", postParameters);
					JSONObject serverResponseJson = new JSONObject(serverResponse);
					if (serverResponseJson.has("success")) {
						return serverResponseJson.getJSONArray("success");
					}
				}
			} catch (Throwable t) {
				if (CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(t);
				}
			}

			return null;
		}

		@Override
		public void onPostExecute(JSONArray response) {
			// Hide wait screen
			getLoadingLayout(FBFriendsList.this).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						CALogUtility.d("!23", "4");
						getLoadingLayout(FBFriendsList.this).setVisibility(View.GONE);
					} catch(Exception e) {

					}
				}
			}, 500);

			if(response != null) {
				// A null result, meaning a failure, leaves the limit and footer unchanged. A full
				// page raises the limit by 50 so the next tap fetches more. For example, 50
				// results at limit 50 gives limit 100. A short page, or any page at limit 200,
				// removes the footer.
				if(getSearchLimit(FBFriendsList.this) < 200 && response.length() == getSearchLimit(FBFriendsList.this)) {
					setSearchLimit(FBFriendsList.this, getSearchLimit(FBFriendsList.this) + 50);
				} else {
					getListView(FBFriendsList.this).removeFooterView(footerView);
				}
			}

			// An empty result keeps the current list, but the adapter is still notified.
			if(response != null && response.length() > 0) {
				setFriendList(FBFriendsList.this, response);
			}
			refreshFriendsAdapter(FBFriendsList.this);
		}
	}

	/**
	 * Static entry point used by the row listeners to start a follow request on the given
	 * activity.
	 */
	public static void requestAddFriend(FBFriendsList obj, String name, String email, String helloCode, String designation, String city, String country, String imageName, int position) {
		obj.startAddFriendTask(name, email, helloCode, designation, city, country, imageName, position);
	}

	public final void startAddFriendTask(String name, String email, String helloCode, String designation, String city, String country, String imageName, int position) {
		// When offline nothing happens and no message is shown. Otherwise the overlay appears
		// after 500 ms and any earlier follow request is cancelled.
		if(CAUtility.isConnectedToInternet(this)) {
			getLoadingLayout(this).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						getLoadingLayout(FBFriendsList.this).setVisibility(View.VISIBLE);
					} catch(Exception e) { }
				}
			}, 500);

			if(addFriendTask != null) {
				addFriendTask.cancel(true);
			}

			addFriendTask = new AddFriendTask();
			// All arguments travel as strings. The position is turned into text here and parsed
			// back in doInBackground.
			addFriendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{name, email, helloCode, designation, city, country, imageName, String.valueOf(position)});
		}
	}

	public class AddFriendTask extends AsyncTask<String, Void, JSONObject> {
		/**
		 * Captured when the task is created, so the result marks the row in the array that was on
		 * screen when the button was pressed, even if a search later replaces friendList.
		 */
		private final JSONArray taskList = getFriendList(FBFriendsList.this);

		@Override
		public JSONObject doInBackground(String... strings) {
			// The result carries "status", plus "name", "position" and "isFollowing" when set, for
			// onPostExecute to read on the main thread.
			JSONObject object = new JSONObject();

			if(isCancelled() || CAUtility.isActivityDestroyed(FBFriendsList.this)) {
				try {
					object.put("status", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return object;
			}

			try {
				String email, helloCode, designation, city, country, imageName;
				int position;

				// Shared fields are written here, on the background thread, and read back in
				// onPostExecute.
				setErrorMessage(FBFriendsList.this, "");
				setFriendName(FBFriendsList.this, strings[0]);
				object.put("name", getFriendName(FBFriendsList.this));

				email = strings[1];
				helloCode = strings[2];
				designation = strings[3];
				city = strings[4];
				country = strings[5];
				imageName = strings[6];
				// A position that is not a number throws, and that ends in the "Crashed" path
				// below.
				position = Integer.valueOf(strings[7]);

				String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
				// Without the user's own code no request is sent. errorMessage stays "", so the
				// default message is shown.
				if(TextUtils.isEmpty(userHelloCode)) {
					object.put("status", false);
					return object;
				}

				// Call the add friend ......
				ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
				postParameters.add(new CAServerParameter("user_code", "true"));
				postParameters.add(new CAServerParameter("hellocode", userHelloCode));
				postParameters.add(new CAServerParameter("friend_hellocode", helloCode));

				String response = CAServerInterface.callPHPActionSync(FBFriendsList.this, "addFriendByHellocode", postParameters);
				JSONObject responseJson = new JSONObject(response);
				// On "success", the server's boolean "status" becomes the follow status. Missing
				// means false.
				if(responseJson.has("success")) {
					responseJson = responseJson.getJSONObject("success");
					setFollowStatus(FBFriendsList.this, responseJson.optBoolean("status", false));

					String fromLanguage = Defaults.getInstance(getApplicationContext()).fromLanguage;
					if(getFollowStatus(FBFriendsList.this)) {
                        // Save to friends followers table
                        FriendsFollowers friend = FriendsFollowers.get(helloCode, fromLanguage);
                        if(friend == null) {
                            friend = new FriendsFollowers();
                            friend.setFriendId(helloCode);
                            friend.setName(getFriendName(FBFriendsList.this));
                            friend.setCoins(0);
                            friend.setRank(0);
                            friend.setImage(imageName);
                            friend.setDesignation("");
                            friend.setCity(city);
                            friend.setCountry(country);
                            friend.setIsFollower("false");
                            friend.setIsFollowing("true");
                            friend.setLanguage(fromLanguage);
                            friend.setHelloCode(helloCode);
                            friend.setCreatedAt(System.currentTimeMillis());
                            CALogUtility.d("FriendFollow", "AddFr Updates add : ");
                            FriendsFollowers.add(friend);
                        } else {
                            friend.setFriendId(helloCode);
                            friend.setName(getFriendName(FBFriendsList.this));
                            friend.setCoins(0);
                            friend.setRank(0);
                            friend.setImage(imageName);
                            friend.setDesignation("");
                            friend.setCity(city);
                            friend.setCountry(country);
                            friend.setIsFollowing("true");
                            friend.setLanguage(fromLanguage);
                            friend.setHelloCode(helloCode);
                            CALogUtility.d("FriendFollow", "AddFr Updates frirnd : ");
                            FriendsFollowers.update(friend);
                        }
					}

					// The row is marked with the server's follow status in onPostExecute, where
					// the list is also redrawn.
					object.put("position", position);
					object.put("isFollowing", getFollowStatus(FBFriendsList.this));

					object.put("status", getFollowStatus(FBFriendsList.this));
					return object;
				}

				// An "error" object carrying an "error" text makes that text the message.
				// Otherwise the marker "error" is stored, and execution falls through to a false
				// status.
				if(responseJson.has("error")) {
					responseJson = responseJson.getJSONObject("error");
					if(responseJson.has("error")) {
						setErrorMessage(FBFriendsList.this, responseJson.getString("error"));
					} else {
						setErrorMessage(FBFriendsList.this, "error");
					}
				}
			} catch (Throwable t) {
				if(CAUtility.isDebugModeOn) {
					CAUtility.printStackTrace(t);
				}
				// Any exception is turned into the "Crashed" marker with a false status.
				setErrorMessage(FBFriendsList.this, "Crashed");
				try {
					object.put("status", "false");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return object;
			}

			try {
				// Reached for an "error" reply or a reply with neither key.
				object.put("status", "false");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return object;
		}

		@Override
		public void onPostExecute(JSONObject jsonObject) {
			// optBoolean reads both a real false and the string "false" as false, so every failure
			// path lands here as false.
			Boolean status = jsonObject.optBoolean("status", false);
			String message = "Unable to connect to Hello-English server.";
			String name = jsonObject.optString("name", "");

			getLoadingLayout(FBFriendsList.this).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						getLoadingLayout(FBFriendsList.this).setVisibility(View.GONE);
					} catch(Exception e) {

					}
				}
			}, 500);

			// The row's "isFollowing" is updated whenever the server answered "success", even with
			// false. The list is only redrawn below when the follow succeeded.
			int position = jsonObject.optInt("position", -1);
			if(position >= 0 && jsonObject.has("isFollowing")) {
				JSONObject userObject = taskList.optJSONObject(position);
				if(userObject != null) {
					try {
						userObject.put("isFollowing", jsonObject.optBoolean("isFollowing", false));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Picks the toast text. A success shows the follow message with the name. A
			// server-supplied error is shown as is. The markers "error", "Crashed" and "" keep the
			// default connection message.
			if(status) {
				if(getFollowStatus(FBFriendsList.this)) {
					message = String.format(Locale.US, getString(R.string.follwing_user), name);
					refreshFriendsAdapter(FBFriendsList.this);
				}
			} else if("error".equals(getErrorMessage(FBFriendsList.this)) || "Crashed".equals(getErrorMessage(FBFriendsList.this)) || "".equals(getErrorMessage(FBFriendsList.this))) {
				// Taking the default message
			} else {
				message = getErrorMessage(FBFriendsList.this);
			}

			if(!TextUtils.isEmpty(message)) {
				Toast toast = Toast.makeText(FBFriendsList.this.getApplicationContext(), message, Toast.LENGTH_SHORT);
				CAUtility.setToastStyling(toast, FBFriendsList.this.getApplicationContext());
				Typeface tf = Defaults.getSpecialLanguageTypeface(FBFriendsList.this.getApplicationContext());
				if (tf != null) {
					CAUtility.setFontToAllTextView(FBFriendsList.this, toast.getView(), tf);
				}
				toast.show();
			}
		}
	}

    /**
     * Static accessors over the activity's fields, used by the inner classes and tasks to read and
     * write shared state. The setters return the value they stored.
     */
    public static SwipeRefreshLayout getRefreshLayout(FBFriendsList obj) {
        return obj.refreshLayout;
    }

    public static FriendSearchTask getSearchTask(FBFriendsList obj) {
        return obj.searchTask;
    }

    public static void refreshFriendsAdapter(FBFriendsList obj) {
        obj.refreshAdapter();
    }

    public static FriendSearchTask setSearchTask(FBFriendsList obj, FriendSearchTask task) {
        obj.searchTask = task;
        return task;
    }

    public static int getSearchLimit(FBFriendsList obj) {
        return obj.searchLimit;
    }

    public static int setSearchLimit(FBFriendsList obj, int limit) {
        obj.searchLimit = limit;
        return limit;
    }

    public static ListView getListView(FBFriendsList obj) {
        return obj.listView;
    }

    public static String getSearchWord(FBFriendsList obj) {
        return obj.searchWord;
    }

    public static RelativeLayout getLoadingLayout(FBFriendsList obj) {
        return obj.loadingLayout;
    }

    /**
     * Returns the live array the adapter reads, not a copy, so changes to its row objects appear
     * on the next redraw.
     */
    public static JSONArray getFriendList(FBFriendsList obj) {
        return obj.friendList;
    }

    /**
     * Replaces the adapter's data source. Callers must call refreshFriendsAdapter afterwards for
     * the list to redraw.
     */
    public static JSONArray setFriendList(FBFriendsList obj, JSONArray list) {
        obj.friendList = list;
        return list;
    }

    public static float getDensity(FBFriendsList obj) {
        return obj.density;
    }

    public static String getFriendName(FBFriendsList obj) {
        return obj.friendName;
    }

    public static String setFriendName(FBFriendsList obj, String friendName) {
        obj.friendName = friendName;
        return  friendName;
    }

    /**
     * Returns the boxed value as stored; it is unboxed wherever it is used as a condition.
     */
    public static Boolean getFollowStatus(FBFriendsList obj) {
        return obj.followStatus;
    }

    public static Boolean setFollowStatus(FBFriendsList obj, Boolean followStatus) {
        obj.followStatus = followStatus;
        return followStatus;
    }

    public static String getErrorMessage(FBFriendsList obj) {
        return obj.errorMessage;
    }

    public static String setErrorMessage(FBFriendsList obj, String errorMessage) {
        obj.errorMessage = errorMessage;
        return errorMessage;
    }

}
