/*
 * Shows audio lessons read from the local Audios table, lets the user reorder them by date or
 * difficulty or show a single difficulty level, and opens a detail screen for a tapped row. Each
 * load runs in an AudioLoadTask that picks its query from the shared sortType and sortValue
 * fields. Its onPostExecute parses the JSON rows into the audioItems maps and hands them to
 * AudioListAdapter. Pull-to-refresh, the refresh icon and the first local load enqueue
 * AudioDownloadService work. A SyncReceiver, registered between onResume and onStop, reloads the
 * table when a SYNC_AUDIO_ACTION broadcast reports Success. Only one task is held in loadTask, and
 * a new load cancels or replaces the one held before it.
 */
package com.SyleNex.practice.audios;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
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

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CAImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.b2b.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to initiate the features of various filter, it's display of various filtered items in the page and it's internal functions according to the chosen filter.
 */
public class AudioList extends CAActivity {
    public static final String SAVE_PATH = "/Audio List/";
    public static final String SYNC_AUDIO_ACTION = "com.syleNex.audio.sync";
    public static final int AUDIO_DETAIL_REQUEST	= 2;
    public static final String EXTRA_CONVERSATIONS = "conversations";
    public SwipeRefreshLayout pullToRefresh;
    public SwipeRefreshLayout pullToRefreshInLoading;
    public ListView audioListView;
    public ImageView refreshIcon;
    public RelativeLayout backIcon;
    public RelativeLayout settingLayout;
    public ImageView settingIcon;
    public TextView sortByButton;
    public TextView filterByButton;
    public LinearLayout sortByList;
    public LinearLayout filterByList;
    public RelativeLayout dialogBox;
    public RelativeLayout loadingLayout;
    public TextView cancelDialog;
    public TextView submitDialog;
    public float density = 0;
    public float screenWidthDp = 0;
    public ArrayList<LinearLayout> sortOptionViews;
    public ArrayList<LinearLayout> filterOptionViews;
    public int sortType = -1; // 0 after a sort option is chosen, 1 after a filter option is chosen
    /**
     * Index into sortOptions when sortType is 0 and into filterOptions when sortType is 1; stays
     * -1 until the user taps an option in the dialog.
     */
    public int sortValue = -1;
    public String[] sortOptions = {"Date", "Difficulty"};
    public String[] filterOptions = {"Easy", "Moderate", "Difficult"};
    /**
     * Set before the first local load so that its completion starts a server sync. It is cleared
     * only when that sync is started, so an offline first load leaves it set and a later load
     * starts the sync instead.
     */
    public boolean refreshPending = false;
    public AudioLoadTask loadTask;
    public SyncReceiver syncReceiver;
    /**
     * Rebuilt as a new list by parseAudioJson on each successful load; the adapter receives this
     * same list reference through updateAdapter.
     */
    public ArrayList<HashMap<String, String>> audioItems;
    public DatabaseInterface databaseInterface;

    /**
     * Wires every control on the screen and starts the first local load. onCreate calls it last
     * because the listeners and the load task dereference the view fields that onCreate looks up.
     */
    public final void setupListeners() {

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is forced on after 500 ms whether or not a sync can start; the
                // offline branch below posts a second 500 ms runnable that turns it off again.
                pullToRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    pullToRefresh.setRefreshing(true);

                    }
                }, 500);
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    // An empty Intent is enqueued. The list itself reloads only when SyncReceiver
                    // later receives a Success message.
                    Intent intent = new Intent();
                    AudioDownloadService.enqueueWork(getApplicationContext(), intent);
                } else {
                    pullToRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefresh.setRefreshing(false);
                        }
                    }, 500);
                    // Clears the list's overscroll header, as every path that ends a refresh here
                    // does.
                    audioListView.setOverscrollHeader(null);
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    // The toast switches to the special-language typeface only when Defaults
                    // returns one; null keeps the default font.
                    Typeface quikhand = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (quikhand != null) {
                        CAUtility.setFontToAllTextView(AudioList.this, toast.getView(), quikhand);
                    }
                    toast.show();
                }
            }
        });
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    // The spinning icon is stopped by setAnimation(null) when a sync broadcast
                    // arrives, a load is cancelled or a successful load finishes.
                    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(rotation);
                    Intent intent = new Intent();
                    AudioDownloadService.enqueueWork(getApplicationContext(), intent);
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface quikhand = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (quikhand != null) {
                        CAUtility.setFontToAllTextView(AudioList.this, toast.getView(), quikhand);
                    }
                    toast.show();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        LinearLayout mainLayout = findViewById(R.id.touchScreen);
        // Any touch that reaches the main layout hides the settings popup. Returning false lets
        // the same touch carry on to other handlers.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                settingLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Start initial async task for filling audio list with locally available data
        refreshPending = true;

        databaseInterface = new DatabaseInterface(this);
        // Cancels any task still held, so two loads never fill audioItems at once from this entry
        // point.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new AudioLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The empty listener makes the popup clickable, so taps on it are consumed instead of
        // passing to the views behind it.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });
        // All radio marks are cleared, but sortType and sortValue keep their last values, so
        // pressing submit without a new pick reloads with the previous choice.
        sortByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.GONE);
                sortByList.setVisibility(View.VISIBLE);
                filterByList.setVisibility(View.GONE);
                for (int i=0;i<sortOptionViews.size();i++){
                    ImageView radioImage = sortOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for (int i=0;i<filterOptionViews.size();i++){
                    ImageView radioImage = filterOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                dialogBox.setVisibility(View.VISIBLE);
            }
        });
        // Same as the sort button, but shows the filter list instead of the sort list.
        filterByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.GONE);
                sortByList.setVisibility(View.GONE);
                filterByList.setVisibility(View.VISIBLE);
                for (int i=0;i<sortOptionViews.size();i++){
                    ImageView radioImage = sortOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for (int i=0;i<filterOptionViews.size();i++){
                    ImageView radioImage = filterOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                dialogBox.setVisibility(View.VISIBLE);
            }
        });
        // Consumes taps on the dialog background so they do not reach the list underneath.
        dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.setVisibility(View.GONE);
            }
        });
        submitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.setVisibility(View.GONE);
                // The load task reads sortType and sortValue from the activity fields that
                // selectSortOption or selectFilterOption last set.
                restartLoading(sortType,sortValue);
            }
        });
    }

    /**
     * The first call creates the adapter and also registers it as the item click listener. Later
     * calls give the existing adapter the newly parsed list and notify it.
     */
    public final void updateAdapter() {
        AudioListAdapter adapter = (AudioListAdapter) audioListView.getAdapter();
        if(adapter != null) {
            adapter.refreshList(audioItems);
        } else {
            adapter = new AudioListAdapter(audioItems);
            audioListView.setAdapter(adapter);
            audioListView.setOnItemClickListener(adapter);
        }
    }
/**
 * Marks only the chosen sort row as checked and records the choice; nothing reloads until submit.
 * Sort and filter share sortType and sortValue, so the last tap wins. For example, tapping
 * Difficulty (1) and then Moderate (1) leaves sortType 1 and sortValue 1, which is a Moderate
 * filter.
 */
public final void selectSortOption(int option){
    for (int i=0;i<sortOptionViews.size();i++){
            ImageView radioImage = sortOptionViews.get(i).findViewById(R.id.radioImage);
            radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        sortType = 0;
        sortValue = option;
        // option must be a valid index into sortOptionViews; the click listeners pass their own
        // loop index, 0 or 1.
        final ImageView radioImage = sortOptionViews.get(option).findViewById(R.id.radioImage);
        radioImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
}
/**
 * Works like selectSortOption for the filter rows but sets sortType 1; option 2, for example,
 * selects Difficult.
 */
public final void selectFilterOption(int option){
    for (int i=0;i<filterOptionViews.size();i++){
            ImageView radioImage = filterOptionViews.get(i).findViewById(R.id.radioImage);
            radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        sortType = 1;
        sortValue = option;
        final ImageView radioImage = filterOptionViews.get(option).findViewById(R.id.radioImage);
        radioImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
}
    /**
     * Shows the loading overlay after 500 ms and starts a fresh load at once. The task takes its
     * query from the sortType and sortValue fields, and onPostExecute hides the overlay again 500
     * ms after it finishes.
     */
    public final void restartLoading(int sortType1, int sortValue1) {
    loadingLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingLayout.setVisibility(View.VISIBLE);
                    } catch(Exception e) {}
                }
            });
        }
    }, 500);

        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new AudioLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the AudioDetails screen reloads the table; any other result
        // keeps the current list.
        if(requestCode == AUDIO_DETAIL_REQUEST && resultCode == RESULT_OK) {
            if(loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            loadTask = new AudioLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        /*
            Send screen name to analytics
         */

        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly. The slide
        // transition is applied in both cases.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
            finish();
        }
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_list);

        pullToRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        refreshIcon = (ImageView)findViewById(R.id.refreshIcon);
        backIcon = (RelativeLayout)findViewById(R.id.backIcon);
        audioListView = (ListView) findViewById(R.id.audio_list);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        density = getResources().getDisplayMetrics().density;
        // Screen width in dp is pixels divided by density; for example, 1080 px at density 2.75
        // gives about 392.7 dp.
        screenWidthDp = metrics.widthPixels / density;

        // On tablets the header title is enlarged to 20 sp.
        if(CAUtility.isTablet(this)) {
            TextView title = (TextView) findViewById(com.razorpay.R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        backIcon = (RelativeLayout)findViewById(R.id.backIcon);
        settingLayout = (RelativeLayout)findViewById(R.id.settingLayout);
        settingIcon = (ImageView)findViewById(R.id.settingIcon);
        dialogBox = (RelativeLayout)findViewById(R.id.dialogBox);
        sortByButton = (TextView)findViewById(R.id.sortByButton);
        filterByButton = (TextView)findViewById(R.id.filterByButton);
        sortByList = (LinearLayout)findViewById(R.id.sortByList);
        filterByList = (LinearLayout)findViewById(R.id.filterByList);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        pullToRefreshInLoading = (SwipeRefreshLayout)findViewById(R.id.pullToRefreshInLoading);
         // Posting defers the call until the layout is attached, so the loading spinner is already
         // turning while the first load runs.
         pullToRefreshInLoading.post(new Runnable() {
                                   @Override
                                   public void run() {
                                       pullToRefreshInLoading.setRefreshing(true);
                                   }
                               }
        );
        cancelDialog = (TextView)findViewById(R.id.cancelDialog);
        submitDialog = (TextView)findViewById(R.id.submitDialog);
        sortOptionViews = new ArrayList<>();
        filterOptionViews = new ArrayList<>();

        // For checkboxes in dialog box
        for(int i = 0; i < sortOptions.length; i++) {
            // Inflating against sortByList supplies its layout params without attaching. addView
            // at index i then keeps the rows in sortOptions order.
            LinearLayout sortOption = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, sortByList, false);
            TextView optionTitle = (TextView)sortOption.findViewById(R.id.optionText);
            optionTitle.setText(sortOptions[i]);
            sortByList.addView(sortOption, i);
            sortOptionViews.add(sortOption);
            // The loop index is copied into a final local so each click listener keeps its own row
            // number.
            final int index = i;
            sortOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSortOption(index);
                }
            });
        }
        // The filter rows are built the same way from filterOptions, in order Easy, Moderate,
        // Difficult.
        for(int i = 0; i < filterOptions.length; i++) {
            LinearLayout filterOption = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, filterByList, false);
            TextView optionTitle = (TextView)filterOption.findViewById(R.id.optionText);
            optionTitle.setText(filterOptions[i]);
            filterByList.addView(filterOption, i);
            filterOptionViews.add(filterOption);
            final int index = i;
            filterOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFilterOption(index);
                }
            });
        }
        // Must run after every findViewById above, because setupListeners uses all the view fields
        // and starts the first load.
        setupListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the held load so no AudioLoadTask callback touches this activity's views after
        // destruction.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        /*
            Register receiver for audio sync broadcasts
         */
        if(syncReceiver == null) {
            // The null check keeps repeated onResume calls from registering a second receiver;
            // onStop unregisters it and sets it back to null.
            syncReceiver = new SyncReceiver();
            IntentFilter intentFilter = new IntentFilter(SYNC_AUDIO_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
        }
        // A load cancelled in onStop is started again here.
        if(loadTask != null && loadTask.isCancelled()) {
            loadTask = new AudioLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister receiver
        if(syncReceiver != null) {
            // While the activity is stopped no receiver is registered, so a sync broadcast sent in
            // that time does not reload the list.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }

        // Stop current load operation, if in progress
        if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Only a RUNNING task is cancelled, and the reference is kept so onResume can see
            // isCancelled and start a new load. A finished task is left alone.
            loadTask.cancel(true);
        }
    }
    /**
     * Replaces audioItems with one string map per JSON row, storing the content key as subTitle
     * and turning date into relative text. A missing or wrongly typed key throws JSONException,
     * which drops only that row, because the map is added to the list as its last step.
     */
    @SuppressLint("UseSparseArrays")
    public final void parseAudioJson(JSONArray jsonArray) {
        audioItems = new ArrayList<>();

        // Read each audio item and parse it
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, String> audioItem = new HashMap<>();
            try {
                JSONObject audioItemObj = jsonArray.getJSONObject(i);
                audioItem.put("id", audioItemObj.getString("id"));
                audioItem.put("title", audioItemObj.getString("title"));
                audioItem.put("category", audioItemObj.getString("category"));
                audioItem.put("imageName", audioItemObj.getString("imageName"));
                Date date = null;
                // The date text is parsed as GMT in the pattern yyyy-MM-dd HH:mm:ss. A parse
                // failure leaves date null, and the time field becomes an empty string.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    date = df.parse(audioItemObj.getString("date"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Locale current = Locale.getDefault(); //store the current user locale
                // The default locale is switched to US only around the getRelativeTimeSpanString
                // call, so the relative text is in English. For example, a date five minutes
                // before now gives "5 minutes ago".
                Locale.setDefault(Locale.US); //set locale to en_US
                CharSequence timeAgo = date != null ? DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS) : "";
                Locale.setDefault(current); //reset to user locale
                audioItem.put("time", String.valueOf(timeAgo));
                audioItem.put("language", audioItemObj.getString("language"));
                audioItem.put("coins", audioItemObj.getString("coins"));
                // status is read as an int and stored as its decimal string, which getView parses
                // back to compare with 1.
                audioItem.put("status", String.valueOf(audioItemObj.getInt("status")));
                audioItem.put("difficulty", audioItemObj.getString("difficulty"));
                audioItem.put("path", audioItemObj.getString("path"));
                audioItem.put("questionCount", audioItemObj.getString("questionCount"));
                audioItem.put("wordCount", audioItemObj.getString("wordCount"));
                // The JSON key content is stored as subTitle; getView shows the subtitle indicator
                // when it is non-empty.
                audioItem.put("subTitle", audioItemObj.getString("content"));
                audioItem.put("source", audioItemObj.getString("source"));

                audioItems.add(audioItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Enqueues a server sync and turns the spinner on after 500 ms, but only when online. Offline
     * it does nothing at all. The Handler is created on the calling thread, which is the UI thread
     * when called from onPostExecute.
     */
    public final void startSyncRefresh() {

        // Check for connectivity
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {

            Intent intent = new Intent();
            AudioDownloadService.enqueueWork(getApplicationContext(), intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                pullToRefresh.setRefreshing(true);

                }
            }, 500);
        }
    }

    /**
     * Receiver for audio sync broadcasts
     */
    public class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null; comparing from the string literals keeps the checks
            // below from throwing.
            String status = intent.getStringExtra("message");
            // Success reloads the local table, cancelling any load still held so the new data is
            // what gets shown.
            if ("Success".equals(status)) {
                // Load audio Detail data in background
                if(loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }

                loadTask = new AudioLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if("failed".equals(status)){
                // A failed sync shows a toast and ends the refresh indicators without reloading
                // the list.
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Lingo-Sample server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface quikhand = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (quikhand != null) {
                    CAUtility.setFontToAllTextView(AudioList.this, toast.getView(), quikhand);
                }
                toast.show();
                pullToRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefresh.setRefreshing(false);

                    }
                }, 500);
                audioListView.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
          } else {
                // Any other message, including none, only ends the refresh indicators.
                pullToRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                   pullToRefresh.setRefreshing(false);

                    }
                }, 500);
                audioListView.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
          }
        }
    }


    /**
     * Async Task class to populate AudioList using local data
     */
    public class AudioLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Filled on the worker thread in doInBackground and read on the UI thread in
         * onPostExecute.
         */
        private JSONArray audioDetails;

        @Override
        public void onPreExecute() {

            // Disables pull-to-refresh and the refresh icon so no sync can be started while a load
            // runs; onCancelled and onPostExecute enable them again.
            pullToRefresh.setEnabled(false);
            refreshIcon.setEnabled(false);

        }

        @Override
        public Boolean doInBackground(Void... voids) {
            boolean success = false;
            // Returns false at once when the task was already cancelled or the activity is gone,
            // so the table is not queried.
            if(isCancelled() || CAUtility.isActivityDestroyed(AudioList.this)) {
                return success;
            }

            // Get audio Data from Audio Table
            audioDetails = new JSONArray();
            // audioDetails is already an empty array before the query. An exception here therefore
            // yields length 0 and a false result.
            try {
                // sortType 0 with sortValue 0 ("Date") reads by date, and any other sort index
                // ("Difficulty") reads by difficulty. sortType 1 passes the filter index (0
                // Easy, 1 Moderate, 2 Difficult). The initial -1 reads the plain table.
                if(sortType == 0){
                    if(sortValue == 0){
                        audioDetails = Audios.getAudioDataFilterByDateFromTable();
                        }
                    else { audioDetails = new DatabaseInterface(AudioList.this).getContentRowsByDifficulty(Audios.TABLE_NAME);}
                }
                else if(sortType == 1){
                    audioDetails = Audios.getAudioDataSortByDifficultyFromTable(sortValue);
                }
                else {
                    audioDetails = Audios.getAudioDataFromTable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty result, whether from an empty table or a failed query, reports false.
            if(audioDetails.length() == 0) {
                return success;
            } else {
                success = true;
            }
            return success;
        }

        /**
         * AsyncTask calls this on the UI thread instead of onPostExecute once cancel was called.
         * It restores the controls and stops the indicators, and leaves audioItems and the adapter
         * untouched.
         */
        @Override
        public void onCancelled(Boolean result) {
            pullToRefresh.setEnabled(true);
            refreshIcon.setEnabled(true);
            pullToRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.setRefreshing(false);
                }
            }, 500);
            refreshIcon.setAnimation(null);
        }

        /**
         * On true, ends the indicators, parses the rows, updates the adapter, hides the overlay
         * and may start the first sync. On false, the adapter is not updated, so rows from an
         * earlier load stay visible.
         */
        @Override
        public void onPostExecute(Boolean result) {
            pullToRefresh.setEnabled(true);
            refreshIcon.setEnabled(true);
            if(result) {
                // Fill AudioList using audio data from table
                pullToRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    pullToRefresh.setRefreshing(false);

                    }
                }, 500);
                audioListView.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);

                // Parsed here on the UI thread, so a cancelled load never touches audioItems.
                parseAudioJson(audioDetails);
                updateAdapter();
                // Hides the loading overlay after the same 500 ms delay that restartLoading uses
                // to show it.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch(Exception e) {}
                            }
                        });
                    }
                }, 500);

                // Starting refresh
                if(refreshPending) {
                    // Starts the automatic sync after the first local load. Clearing the flag
                    // keeps later loads from starting another one.
                    startSyncRefresh();
                    refreshPending = false;
                }
            } else {
                // Offline with no local rows, the user is asked to connect. Online, a pending
                // first sync is started so the empty table can be filled.
                if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Check your internet connection and refresh this list.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface quikhand = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (quikhand != null) {
                        CAUtility.setFontToAllTextView(AudioList.this, toast.getView(), quikhand);
                    }
                    toast.show();
                } else if (refreshPending) {
                    startSyncRefresh();
                    refreshPending = false;
                }
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch(Exception e) {}
                            }
                        });
                    }
                }, 500);
            }
        }
    }



    /**
     * Adapter class to populate the audio ListView
     */
    public class AudioListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Points at the activity's audioItems list as passed in; refreshList swaps it for the
         * newer list.
         */
        public ArrayList<HashMap<String, String>> audioItems;

        public AudioListAdapter(ArrayList<HashMap<String, String>> items){
            this.audioItems = items;
        }

        @Override
        public int getCount() {
            return audioItems.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return audioItems.get(position);
        }

        @Override
        public long getItemId(int index) {
            // The id is the map's content hash, so two rows with identical fields get the same id.
            return audioItems.get(index).hashCode();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View rowView = convertView;
            ViewHolder v;

            // A new row view is inflated and its ViewHolder is built only when there is no
            // recycled view. Recycled views get their holder back from the tag.
            if(rowView == null) {
                rowView = getLayoutInflater().inflate(R.layout.listview_audio_selector_row, viewGroup, false);

                // Text size change if it's tablet
                if(CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), rowView);
                }

                v = new ViewHolder();
                v.titleView = rowView.findViewById(R.id.audioTitle);
                v.categoryView = rowView.findViewById(R.id.category);
                v.timeView = rowView.findViewById(com.razorpay.R.id.time);
                v.coinsView = rowView.findViewById(R.id.coins);
                v.difficultyView = rowView.findViewById(R.id.difficultyLevel);
                v.imageLayout = rowView.findViewById(R.id.imageLayout);
                v.audioImage = rowView.findViewById(R.id.audioImage);
                v.completedScreen = rowView.findViewById(R.id.completedScreen);
                v.circleDot = rowView.findViewById(R.id.circle_dot);
                v.subsStatusView = rowView.findViewById(R.id.subs_status);

                Typeface plain = Defaults.getSpecialLanguageTypeface(AudioList.this);
                if (plain != null) {
                    CAUtility.setFontToAllTextView(AudioList.this, rowView, plain);
                }

                if(CAUtility.isTablet(AudioList.this)) {
                    CAUtility.setFontSizeToAllTextView(AudioList.this, rowView);
                }
                rowView.setTag(v);
            } else {
                v = (ViewHolder) rowView.getTag();
            }

            // Set backgroundImage and TextView
            if(Integer.valueOf(audioItems.get(i).get("status")) == 1){
                // status holds the decimal string written by parseAudioJson. Value 1 shows the
                // completed overlay, and any other value hides it and colours the image area by
                // row position.
                v.completedScreen.setVisibility(View.VISIBLE);}
            else{
                // Colours cycle every four rows: row 0 is yellow, 1 red, 2 purple and 3 light
                // blue. Row 5 gives 5 % 4 = 1, so it is red again.
                v.completedScreen.setVisibility(View.GONE);
                 if(i%4 == 0) {
                    v.imageLayout.setBackgroundResource(R.color.ca_yellow);
                }
                else if (i%4 == 1){
                    v.imageLayout.setBackgroundResource(R.color.ca_red);
                }
                else if(i%4 == 2){
                    v.imageLayout.setBackgroundResource(R.color.ca_purple);
                }
                else if(i%4 == 3){
                    v.imageLayout.setBackgroundResource(R.color.ca_light_blue);
                }
            }

            v.titleView.setText(audioItems.get(i).get("title"));

            String categoryText = audioItems.get(i).get("category");
            // A null, empty or literal "null" category, in any case, hides both the category text
            // and the dot before it.
            if(categoryText != null && categoryText.isEmpty() == false && !"".equals(categoryText) && !"null".equalsIgnoreCase(categoryText)) {
                v.categoryView.setText(categoryText);
                v.categoryView.setVisibility(View.VISIBLE);
                v.circleDot.setVisibility(View.VISIBLE);
            } else {
                v.categoryView.setVisibility(View.GONE);
                v.circleDot.setVisibility(View.GONE);
            }


                v.timeView.setText(audioItems.get(i).get("time"));
                // coins must hold a decimal integer string, or Integer.valueOf throws. The shown
                // value is three times the stored one, so "10" displays as "30 coins".
                int coins = Integer.valueOf(audioItems.get(i).get("coins")) * 3;
                v.coinsView.setText(coins + " coins");

            // Matching ignores case: Easy is shown in green, Moderate in yellow and Difficult in
            // red.
            String difficulty = audioItems.get(i).get("difficulty");
                     if("Easy".equalsIgnoreCase(difficulty)) {
                         v.difficultyView.setTextColor(ContextCompat.getColor(AudioList.this, R.color.ca_green));
                     } else if("Moderate".equalsIgnoreCase(difficulty)) {
                         v.difficultyView.setTextColor(ContextCompat.getColor(AudioList.this, R.color.ca_yellow));
                     } else if("Difficult".equalsIgnoreCase(difficulty)) {
                         v.difficultyView.setTextColor(ContextCompat.getColor(AudioList.this, R.color.ca_red));
                     }
                     v.difficultyView.setText(difficulty);

            String subTitle = audioItems.get(i).get("subTitle");
            // The subtitle indicator is shown only for a non-null, non-empty subTitle that is not
            // the literal text "null".
            if(subTitle != null && "".equals(subTitle)==false && "null".equalsIgnoreCase(subTitle)==false&& subTitle.isEmpty()==false) {
                v.subsStatusView.setVisibility(View.VISIBLE);
            } else {
                v.subsStatusView.setVisibility(View.GONE);
            }


            // Set banner image
            String imageName = "audio_" + audioItems.get(i).get("id") + ".webp";
            // The banner file is named from the row id; id 42, for example, loads audio_42.webp
            // from the audio folder under Practice.BASE_PATH.
            String imagePath = Practice.BASE_PATH + "audio/" + imageName;
            // Glide.with rejects a destroyed activity, so the image load is skipped and the row is
            // returned without a banner.
            if(CAUtility.isActivityDestroyed(AudioList.this)) {
                return rowView;
            }
            Glide.with(AudioList.this)
                    .load(imagePath)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder_audios))
                    .into(v.audioImage);

            return rowView;
        }

        /**
         * Cancels any running load and ends the refresh indicators, then opens AudioDetails with
         * the row's fields. The screen waits for its result, which onActivityResult uses to reload
         * on RESULT_OK.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Stop current load operation, if in progress
            if(loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            pullToRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                pullToRefresh.setRefreshing(false);

                }
            }, 500);
            audioListView.setOverscrollHeader(null);
            refreshIcon.setAnimation(null);
            Bundle mBundle = new Bundle();
            // The row id is passed under the key KEY; the other extras use the same names as the
            // map keys.
            mBundle.putString("KEY", getItem(position).get("id"));
            mBundle.putString("title", getItem(position).get("title"));
            mBundle.putString("subTitle", getItem(position).get("subTitle"));
            mBundle.putString("coins", getItem(position).get("coins"));
            mBundle.putString("language", getItem(position).get("language"));
            mBundle.putString("path", getItem(position).get("path"));
            mBundle.putString("source", getItem(position).get("source"));
            mBundle.putBoolean("isMainAudio", true);

            // Launch AudioDetails
            Intent intent = new Intent(AudioList.this, AudioDetails.class);
            intent.putExtras(mBundle);
            startActivityForResult(intent, AUDIO_DETAIL_REQUEST);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        /**
         * Function to refresh ListView
         */
        public void refreshList(ArrayList<HashMap<String, String>> items) {
            // Replaces the list reference instead of copying, then asks the ListView to redraw
            // every visible row.
            audioItems = items;
            notifyDataSetChanged();
        }

        /**
         * View Holder class for List View
         */
        public class ViewHolder {
            public TextView titleView;
            public TextView categoryView;
            public TextView timeView;
            public TextView coinsView;
            public TextView difficultyView;
            public CAImageView audioImage;
            public ImageView	circleDot;
            public RelativeLayout completedScreen;
            public RelativeLayout imageLayout;
            public TextView subsStatusView;
        }
    }

}
