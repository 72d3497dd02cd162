/*
 * Shows the user's past teacher chat sessions from the local store and refreshes them from the
 * server in the background. onCreate finds the views and calls setupListeners, which marks a
 * server refresh as pending and starts a SessionLoadTask. When that task finishes it swaps its
 * rows into sessions and rebinds the list, and on the first pass it calls fetchSessions to enqueue
 * FetchOldSessionsHistory. Sync outcomes come back as local broadcasts on SYNC_CHATSESSION_ACTION
 * to SessionSyncReceiver, which is registered in onResume and unregistered in onStop; a "Success"
 * message triggers another local load. Tapping a row opens CAChatWithTeachers for that session.
 */
package com.SyleNex.teachers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.ChatTeacherTopicsDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * CATeacherChatSessionHistory.java
 * Teacher Chat old teacher session history list.
 */
public class CATeacherChatSessionHistory extends CAActivity {

	public RelativeLayout backIconLayout, loadingLayout;
	public SwipeRefreshLayout swipeRefreshLayout;
	public ListView sessionListView;
	public ImageView refreshIcon;
	/**
	 * Non-null only while registered; onResume checks it so the receiver is never registered
	 * twice, and onStop clears it after unregistering.
	 */
	public SessionSyncReceiver syncReceiver;
	/**
	 * Every place that starts a load first cancels the previous task, so only the newest task's
	 * onPostExecute replaces sessions.
	 */
	public SessionLoadTask loadTask;
	/**
	 * Set in setupListeners and consumed by the first completed load, which calls fetchSessions
	 * and clears it; a first load that finds no rows while offline leaves it set for the next
	 * load.
	 */
	public boolean refreshPending = false;
	/**
	 * Broadcasts reach SessionSyncReceiver only if their action matches this string exactly.
	 */
	public static final String SYNC_CHATSESSION_ACTION = "com.syleNex.chatSessionHistory.sync";

	/**
	 * Replaced as a whole by SessionLoadTask.onPostExecute rather than edited in place; the
	 * adapter receives this reference through updateListAdapter.
	 */
	public ArrayList<TeacherSessionInfo> sessions = new ArrayList<TeacherSessionInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_teacher_chat_session);

		backIconLayout = findViewById(R.id.backIcon);
		loadingLayout = findViewById(R.id.loading_layout);
		refreshIcon = findViewById(R.id.refreshIcon);
		sessionListView = findViewById(R.id.sessionHistoryList);
		swipeRefreshLayout = findViewById(R.id.pullToRefresh);
		setupListeners();
	}


	/**
	 * Offline this does nothing, with no toast; online it enqueues the server sync with an empty
	 * intent and shows the swipe spinner after 500 ms.
	 */
	public final void fetchSessions() {
		if (CAUtility.isConnectedToInternet(getApplicationContext())) {
			Intent fetchHistoryFromServerIntent = new Intent();
			FetchOldSessionsHistory.enqueueWork(getApplicationContext(), fetchHistoryFromServerIntent);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			}, 500);
		}
	}

	/**
	 * Must run after onCreate has found the views, because every listener and the initial
	 * SessionLoadTask use them.
	 */
	public final void setupListeners() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Both this runnable and the offline one below use the same 500 ms delay on the
				// main thread, so they run in the order they were posted, and offline the spinner
				// ends up switched off.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(true);
					}
				}, 500);

				if (CAUtility.isConnectedToInternet(getApplicationContext())) {
					Intent fetchHistoryFromServerIntent = new Intent();
					FetchOldSessionsHistory.enqueueWork(getApplicationContext(), fetchHistoryFromServerIntent);

				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
						}
					}, 500);
					// Offline path: nothing is enqueued, so no broadcast will stop the spinner; it
					// is turned off here and a styled network-error toast is shown.
					sessionListView.setOverscrollHeader(null);
					Toast networkErrorToast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
					CAUtility.setToastStyling(networkErrorToast, getApplicationContext());
					Typeface face = Defaults.getSpecialLanguageTypeface(getApplicationContext());
					if (face != null) {
						CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, networkErrorToast.getView(), face);
					}
					networkErrorToast.show();
				}
			}
		});

		// Here the rotating icon is the progress indicator, so the swipe spinner is cleared; the
		// animation is removed later by SessionSyncReceiver, onPostExecute or onCancelled.
		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CAUtility.isConnectedToInternet(getApplicationContext())) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setRefreshing(false);
						}
					}, 500);

					Animation clockwiseRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
					refreshIcon.startAnimation(clockwiseRotation);

					Intent fetchHistoryFromServerIntent = new Intent();
					FetchOldSessionsHistory.enqueueWork(getApplicationContext(), fetchHistoryFromServerIntent);
				} else {
					Toast networkErrorToast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
					CAUtility.setToastStyling(networkErrorToast, getApplicationContext());
					Typeface face = Defaults.getSpecialLanguageTypeface(getApplicationContext());
					if (face != null) {
						CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, networkErrorToast.getView(), face);
					}
					networkErrorToast.show();
				}
			}
		});
		refreshIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The icon is dimmed to half alpha while pressed or dragged and restored on any
				// other action; returning false lets the click listener still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE) {
					refreshIcon.setAlpha((float) 0.5);
				} else {
					refreshIcon.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		backIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Analytics event sent before leaving; the name is kept as the string shown.
				CAMixPanel.track(
						"Article: Back Press",
						"",
						""
				);
				onBackPressed();
			}
		});
		backIconLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
						event.getAction() == MotionEvent.ACTION_MOVE) {
					backIconLayout.setAlpha((float) 0.5);
				} else {
					backIconLayout.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		// Set before the first load so that this load's onPostExecute starts exactly one server
		// fetch.
		refreshPending = true;
		LinearLayout loading = (LinearLayout) findViewById(R.id.touchScreen);
		loading.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});


		// On the first call loadTask is still null, so nothing is cancelled.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new SessionLoadTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Handles three outcomes from the "message" extra: "Success" (case-sensitive) reloads the
	 * local list; "empty" (any case) only stops the progress UI; anything else, including a
	 * missing extra, shows an error toast and stops the progress UI.
	 */
	public class SessionSyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			// The reload is what refreshes the rows; its onPostExecute also clears the spinner and
			// the icon animation.
			if ("Success".equals(message)) {
				if (loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new SessionLoadTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if ("empty".equalsIgnoreCase(message)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 500);

				refreshIcon.setAnimation(null);
			} else {
				Toast networkErrorToast = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server.", Toast.LENGTH_SHORT);
				CAUtility.setToastStyling(networkErrorToast, getApplicationContext());
				Typeface face = Defaults.getSpecialLanguageTypeface(getApplicationContext());
				if (face != null) {
					CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, networkErrorToast.getView(), face);
				}
				networkErrorToast.show();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 500);
				refreshIcon.setAnimation(null);
			}
		}
	}

	/**
	 * The first call creates the adapter and makes it the item-click listener; later calls only
	 * give the existing adapter the new list, so the scroll position is kept.
	 */
	public final void updateListAdapter() {
		OldHistoryListAdapter listAdapter = (OldHistoryListAdapter) sessionListView.getAdapter();
		if (listAdapter != null) {

			listAdapter.refreshList(sessions);
		} else {
			listAdapter = new OldHistoryListAdapter(sessions);
			sessionListView.setAdapter(listAdapter);
			sessionListView.setOnItemClickListener(listAdapter);
		}
	}

	public class OldHistoryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		public ArrayList<TeacherSessionInfo> items;


		public OldHistoryListAdapter(ArrayList<TeacherSessionInfo> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			CALogUtility.d("SessionHist", "Size: " + items.size());
			return items.size();
		}

		@Override
		public TeacherSessionInfo getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the session object's hashCode, not from its position.
			return items.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ItemViewHolder holder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_teachersession_history, parent, false);
				if (CAUtility.isTablet(getApplicationContext())) {
					CAUtility.setFontSizeToAllTextView(getApplicationContext(), view);
				}
				holder = new ItemViewHolder();

				holder.nameView = (TextView) view.findViewById(R.id.sessionName);
				holder.dateView = (TextView) view.findViewById(R.id.sessionDate);
				Typeface face = Defaults.getSpecialLanguageTypeface(CATeacherChatSessionHistory.this);
				if (face != null) {
					CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, view, face);
				}
				if (CAUtility.isTablet(CATeacherChatSessionHistory.this)) {
					CAUtility.setFontSizeToAllTextView(CATeacherChatSessionHistory.this, view);
				}
				view.setTag(holder);
			} else {
				holder = (ItemViewHolder) view.getTag();
			}

			final TeacherSessionInfo info = getItem(position);
			CALogUtility.d("SessionHist", "info is " + info.toString());
			int topicId = info.topicId;
			try {
				String topicName = "Teacher Session";
				// The title falls back to "Teacher Session" when no topic row exists for topicId.
				ChatTeacherTopicsDB db = ChatTeacherTopicsDB.get(null, topicId);
				if (db != null)
					topicName = db.topicName;
				// The stored time is read as GMT and shown in the device zone; for example,
				// 10:30:00 shown on a device at GMT+5:30 becomes 16:00:00. If parsing fails, the
				// date text is not set for this row.
				String time = info.sessionStartTime;
				try {

					/** Session start time is stored in GMT */
					SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

					Date timeDate = gmtFormat.parse(time);
					/** Format date in local timezone */
					SimpleDateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					localFormat.setTimeZone(TimeZone.getDefault());
					String localTime = localFormat.format(timeDate);

					CALogUtility.d("SessionTimeLOCAL", " 1: " + localTime + " ; " + timeDate.getTime());
					holder.dateView.setText(localTime);

				} catch (ParseException e) {
					e.printStackTrace();
				}


				holder.nameView.setText(topicName);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stops any running load and its progress UI before leaving, so a late onPostExecute
			// does not rebind the list behind the chat screen.
			final Bundle data = new Bundle();
			final TeacherSessionInfo info = getItem(position);
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 500);
			sessionListView.setOverscrollHeader(null);

			refreshIcon.setAnimation(null);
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

			// The extras tell CAChatWithTeachers which teacher and session to open; isOldSession
			// marks it as a past session.
			data.putInt("sessionId", info.sessionId);
			Intent intent = new Intent(CATeacherChatSessionHistory.this, CAChatWithTeachers.class);
			CALogUtility.d("SessionHist", "ing is " + info.toString());
			intent.putExtra("teacherId", info.teacherId);
			intent.putExtra("teacherEmail", info.teacherEmail);
			intent.putExtra("sessionId", info.sessionId);
			intent.putExtra("avatar", info.teacherAvatar);
			intent.putExtra("name", info.teacherName);
			intent.putExtra("isOldSession", true);
			intent.putExtra("sessionStartTime", info.sessionStartTime);
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}


		/**
		 * Takes the caller's list by reference rather than copying it, then redraws the visible
		 * rows.
		 */
		public void refreshList(ArrayList<TeacherSessionInfo> newList) {
			this.items = newList;
			notifyDataSetChanged();
		}

		public class ItemViewHolder {
			public TextView nameView;
			public TextView dateView;
		}
	}

	/**
	 * Reads sessions from the local store on the thread pool and applies them on the main thread;
	 * the Boolean result is true only when at least one row was read.
	 */
	public class SessionLoadTask extends AsyncTask<Void, Void, Boolean> {

		public ArrayList<TeacherSessionInfo> loadedSessions;

		@Override
		public void onPreExecute() {
			// The refresh controls stay disabled until onPostExecute or onCancelled, so the user
			// cannot start an overlapping refresh while a load is running.
			swipeRefreshLayout.setEnabled(false);
			refreshIcon.setEnabled(false);
			// The current list is the fallback result if the background read throws or the task
			// exits early.
			loadedSessions = sessions;
		}

		@Override
		public Boolean doInBackground(Void... args) {
			// A cancelled task, or one whose activity is gone, returns false without reading
			// anything.
			if (isCancelled() || CAUtility.isActivityDestroyed(CATeacherChatSessionHistory.this)) {
				return false;
			} else {
				try {
					// Reads into this task's own reference; onPostExecute swaps it into sessions
					// and updateListAdapter passes it on. If the read throws, the
					// previous list stays in place.
					loadedSessions = TeacherSessionInfo.get(null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < loadedSessions.size(); i++)
					CALogUtility.d("SessionHist", "1: " + loadedSessions.get(i).toString());
				// An empty store gives false, which sends onPostExecute to the no-rows branch,
				// where the adapter is not rebound.
				if (loadedSessions.size() == 0) {
					return false;
				} else {
					return true;
				}
			}
		}

		@Override
		public void onPostExecute(final Boolean result) {
			// Assigned whether or not rows were found; onCancelled never reaches this line, so a
			// cancelled load leaves sessions unchanged.
			sessions = loadedSessions;

			swipeRefreshLayout.setEnabled(true);
			refreshIcon.setEnabled(true);

			if (result) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 500);

				sessionListView.setOverscrollHeader(null);

				refreshIcon.setAnimation(null);

				updateListAdapter();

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

				// The first non-empty load shows the local rows right away and then asks the
				// server for newer ones.
				if (refreshPending) {
					fetchSessions();
					refreshPending = false;
				}

			} else {
				// No rows: offline, the user is told to reconnect; online, the pending first fetch
				// is started so the server can fill the empty store.
				if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
					Toast networkErrorToast = Toast.makeText(getApplicationContext(), "Check your internet connection and refresh this list.", Toast.LENGTH_SHORT);
					CAUtility.setToastStyling(networkErrorToast, getApplicationContext());
					Typeface face = Defaults.getSpecialLanguageTypeface(getApplicationContext());
					if (face != null) {
						CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, networkErrorToast.getView(), face);
					}
					networkErrorToast.show();
				} else {
					if (refreshPending) {
						fetchSessions();
						refreshPending = false;
					}
				}


				// The loading overlay is hidden 500 ms later in both branches.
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
		 * Runs in place of onPostExecute after cancel; it re-enables the controls and clears the
		 * progress UI but leaves sessions and the adapter untouched.
		 */
		@Override
		public void onCancelled(Boolean result) {

			swipeRefreshLayout.setEnabled(true);
			refreshIcon.setEnabled(true);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 500);

			refreshIcon.setAnimation(null);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the transition used when opening a session.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onResume() {
		super.onResume();

		/** Register the local sync receiver */
		if (syncReceiver == null) {
			syncReceiver = new SessionSyncReceiver();

			IntentFilter intentFilter = new IntentFilter(SYNC_CHATSESSION_ACTION);
			LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reloads from the local store on return, picking up a load cancelled in onStop or
		// a broadcast sent while stopped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new SessionLoadTask();
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (syncReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
			syncReceiver = null;
		}

		// Only a load that is already running is cancelled; the reference is kept, and onRestart
		// cancels and replaces it.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
		}
	}
}
