/*
 * Shows a pull-to-refresh list of videos read from a local database table and opens a detail
 * screen for the tapped one. Loads run in VideoLoadTask: doInBackground queries the table for the
 * current sort or filter choice, and onPostExecute parses the rows into videoData with
 * parseVideoJson and hands them to VideoListAdapter through refreshAdapter. Server syncs are
 * queued on VideoDownloadService from the refresh gesture, from the refresh icon, or once after
 * the first load completes, and VideoSyncReceiver starts a new load when a "Success" broadcast
 * arrives. dataTask holds the one tracked load; each new load cancels the previous one, and
 * lifecycle callbacks cancel or restart it.
 */
package com.SyleNex.practice.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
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

public class VideoList extends CAActivity {
    /**
     * Video images not taken from YouTube are fetched from this path plus "images/" plus the row's
     * imageName.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH+"English-App/Videos/";

    /**
     * The broadcast action VideoSyncReceiver is registered for in onResume through
     * LocalBroadcastManager.
     */
    public static final String SYNC_VIDEO_ACTION = "com.syleNex.video.sync";
    public SwipeRefreshLayout refreshLayout;
    public ImageView refreshIcon;
    public RelativeLayout backIcon;

    /**
     * Created in setupListeners and queried by VideoLoadTask on a background thread, so
     * setupListeners must run before any load starts.
     */
    public DatabaseInterface database;

    /**
     * Non-null only between onResume and onStop; the null check in onResume keeps it from being
     * registered twice.
     */
    public VideoSyncReceiver syncReceiver;

    /**
     * Replaced as a whole by each parseVideoJson; the adapter sees the new list only after
     * refreshAdapter.
     */
    public ArrayList<HashMap<String, String>> videoData;
    public ListView videoListView;

    public static final String SAVE_PATH = "/Video List/";
    /**
     * Request code for both detail screens; onActivityResult reloads the list when a RESULT_OK
     * result comes back under it.
     */
    public static final int VIDEO_DETAIL_REQUEST = 2;

    /**
     * The single load the activity tracks. Every place that starts a load cancels the previous one
     * before assigning the new task here.
     */
    public VideoLoadTask dataTask;

    public RelativeLayout settingLayout, loadingLayout;
    public ImageView settingIcon;
    public RelativeLayout dialogBox;
    public TextView sortByButton, filterByButton, cancelDialog, submitDialog;
    public LinearLayout sortByList, filterByList;
    /**
     * Rows are inflated in onCreate in the same order as sortOptions and filterOptions, so a list
     * index equals the option index stored by setSortOption and setFilterOption and used by the
     * load query.
     */
    public ArrayList<LinearLayout> sortOptionViews, filterOptionViews;

    public SwipeRefreshLayout loadingRefreshLayout;

    public float density = 0;
    public float screenWidthDp = 0;

    // 0 = sort option chosen, 1 = filter option chosen, -1 = none
    public int selectedGroup = -1;
    /**
     * Index into sortOptions or filterOptions, depending on selectedGroup; stays -1 until the user
     * taps a row.
     */
    public int selectedOption = -1;

    /**
     * Each entry becomes one row in the dialog, and its array index is the value stored in
     * selectedOption.
     */
    public String sortOptions[] = {"Date", "Difficulty"};
    public String filterOptions[] = {"Easy", "Moderate", "Difficult"};

    /**
     * Set true in setupListeners. The first load that either succeeds, or fails while online,
     * calls requestVideoSync and clears it. A load that fails while offline leaves it set, so a
     * later load can still trigger the sync.
     */
    public boolean refreshPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        videoListView = (ListView) findViewById(R.id.video_list);

        Display  display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        density  = getResources().getDisplayMetrics().density;
        // Screen width in density-independent pixels; for example, 1080 px at density 3.0 gives
        // 360 dp.
        screenWidthDp = outMetrics.widthPixels / density;

        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        dialogBox = (RelativeLayout) findViewById(R.id.dialogBox);
        sortByButton = (TextView) findViewById(R.id.sortByButton);
        filterByButton = (TextView) findViewById(R.id.filterByButton);
        sortByList = (LinearLayout) findViewById(R.id.sortByList);
        filterByList = (LinearLayout) findViewById(R.id.filterByList);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        loadingRefreshLayout =  findViewById(R.id.pullToRefreshInLoading);
        // Posted to the view's queue so the loading spinner is switched on once the view is
        // attached, rather than during onCreate.
        loadingRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingRefreshLayout.setRefreshing(true);
            }
        });

        // Tablets get a 20 sp title.
        if(CAUtility.isTablet(this)){
            TextView tv = (TextView) findViewById(R.id.title);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }

        cancelDialog = (TextView) findViewById(R.id.cancelDialog);
        submitDialog = (TextView) findViewById(R.id.submitDialog);

        sortOptionViews = new ArrayList<LinearLayout>();
        filterOptionViews = new ArrayList<LinearLayout>();

        // Each option row is inflated without attaching, added at position i, and given a listener
        // that captures its own index through the final copy, so tapping row i calls
        // setSortOption(i).
        for(int i = 0; i < sortOptions.length; i++){
            LinearLayout temp = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, sortByList, false);
            ((TextView) temp.findViewById(R.id.optionText)).setText(sortOptions[i]);
            sortByList.addView(temp, i);
            sortOptionViews.add(temp);
            final int index = i;
            sortOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSortOption(index);
                }
            });
        }

        // Filter rows are built the same way; tapping row i calls setFilterOption(i), and the load
        // passes that index on as the difficulty.
        for(int i = 0; i < filterOptions.length; i++){
            LinearLayout temp = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, filterByList, false);
            ((TextView) temp.findViewById(R.id.optionText)).setText(filterOptions[i]);
            filterByList.addView(temp, i);
            filterOptionViews.add(temp);
            final int index = i;
            filterOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFilterOption(index);
                }
            });
        }
        // Runs last because setupListeners also creates the database and starts the first load,
        // and both rely on the views looked up above.
        setupListeners();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }


    /**
     * Wires every control on the screen and also starts the initial load. It sets refreshPending,
     * creates the DatabaseInterface used by VideoLoadTask, and replaces any existing dataTask.
     */
    public final void setupListeners(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on after 500 ms. When offline, the other branch turns it
                // off after the same delay; the "on" step is queued first, so "off" wins.
                getRefreshLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRefreshLayout().setRefreshing(true);
                    }
                }, 500);
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    // Only queues the server sync; the list itself reloads when VideoSyncReceiver
                    // receives a "Success" broadcast.
                    VideoDownloadService.enqueueWork(getApplicationContext(), new Intent());
                }
                else{
                    getRefreshLayout().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getRefreshLayout().setRefreshing(false);
                        }
                    }, 500);
                    getVideoListView().setOverscrollHeader(null);

                    // Offline toast, styled and, when a special language typeface exists, set in
                    // that font. The same block is repeated for the other toasts in this class.
                    Toast infoToast = Toast.makeText(VideoList.this.getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(infoToast, VideoList.this.getApplicationContext());
                    Typeface controlTypeFace = Defaults.getSpecialLanguageTypeface(VideoList.this.getApplicationContext());
                    if(controlTypeFace!=null)
                        CAUtility.setFontToAllTextView(VideoList.this, infoToast.getView(), controlTypeFace);
                    infoToast.show();
                }
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    // The icon keeps spinning until the receiver, the load callbacks or
                    // onItemClick call setAnimation(null) on it.
                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    getRefreshIcon().startAnimation(anim);
                    Intent service = new Intent();
                    VideoDownloadService.enqueueWork(getApplicationContext(), service);
                } else {
                    Toast infoToast = Toast.makeText(VideoList.this.getApplicationContext(),R.string.network_error_1,Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(infoToast, VideoList.this.getApplicationContext());
                    Typeface controlTypeFace = Defaults.getSpecialLanguageTypeface(VideoList.this.getApplicationContext());
                    if(controlTypeFace!=null)
                        CAUtility.setFontToAllTextView(VideoList.this, infoToast.getView(), controlTypeFace);
                    infoToast.show();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout touchScreen = (LinearLayout) findViewById(R.id.touchScreen);

        // Any touch on this area hides the settings popup; returning false lets the touch carry on
        // to the other handlers.
        touchScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                getSettingLayout().setVisibility(View.GONE);
                return false;
            }
        });
        // The first load starts here, not in onResume; onResume only restarts a task that has been
        // cancelled.
        refreshPending = true;
        database = new DatabaseInterface(this);
        // dataTask is null on a fresh activity, so this cancel matters only if setupListeners runs
        // again.
        if(dataTask != null){
            dataTask.cancel(true);
            dataTask = null;
        }
        dataTask = new VideoLoadTask();
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // An empty listener still makes the layout clickable, so taps on the popup are consumed
        // instead of reaching the list behind it.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSettingLayout().setVisibility(View.VISIBLE);
            }
        });

        // Opens the dialog with only the sort list visible. All radio images are reset to
        // unchecked, but selectedGroup and selectedOption keep their old values, so submitting
        // without a new pick reloads with the previous choice.
        sortByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSettingLayout().setVisibility(View.GONE);
                getSortByList().setVisibility(View.VISIBLE);
                getFilterByList().setVisibility(View.GONE);
                for(int i = 0; i < getSortOptionViews().size(); i++){
                    ((ImageView) ((LinearLayout) getSortOptionViews().get(i)).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for(int i = 0; i < getFilterOptionViews().size(); i++){
                    ((ImageView) ((LinearLayout) getFilterOptionViews().get(i)).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                getDialogBox().setVisibility(View.VISIBLE);
            }
        });

        // Same as the sort button, but with only the filter list visible.
        filterByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSettingLayout().setVisibility(View.GONE);
                getSortByList().setVisibility(View.GONE);
                getFilterByList().setVisibility(View.VISIBLE);
                for(int i = 0; i < getSortOptionViews().size(); i++){
                    ((ImageView) ((LinearLayout) getSortOptionViews().get(i)).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for(int i = 0; i < getFilterOptionViews().size(); i++){
                    ((ImageView) ((LinearLayout) getFilterOptionViews().get(i)).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                getDialogBox().setVisibility(View.VISIBLE);
            }
        });

        // Consumes taps on the dialog's own area, as the empty settingLayout listener does.
        dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialogBox().setVisibility(View.GONE);
            }
        });

        submitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The load started by reloadVideos reads selectedGroup and selectedOption itself.
                // While both are still -1, it runs the unsorted query.
                getDialogBox().setVisibility(View.GONE);
                reloadVideos(getSelectedGroup(), getSelectedOption());
            }
        });
    }


    @SuppressLint("UseSparseArrays")
    public final void parseVideoJson(JSONArray jsonArray){
        CALogUtility.d("NVFB", "jsonArray is " + jsonArray);
        // A new list is built on every parse, on the UI thread. The adapter keeps the old list
        // until refreshAdapter hands it this one.
        videoData = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++){
            HashMap<String, String> datum = new HashMap<>();
            try {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                CALogUtility.d("VideoAnalytics", "jsonObj is " + jsonObj);
                datum.put("id", jsonObj.getString("id"));
                datum.put("title", jsonObj.getString("title"));
                String category = jsonObj.optString("category");
                datum.put("category", category);
                datum.put("imageName", jsonObj.getString("imageName"));
                // Dates are read as yyyy-MM-dd HH:mm:ss in GMT. A value that does not parse leaves
                // d null, so the row gets an empty time string instead of being dropped.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date d = null;
                try {
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    d = format.parse(jsonObj.getString("date"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Locale systemLocale = Locale.getDefault();
                // The default locale is switched to US only around getRelativeTimeSpanString, so
                // the relative time text is produced under the US locale; the user's locale is
                // restored right after.
                Locale.setDefault(Locale.US);

                CharSequence timeString = d == null ? "" : DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                Locale.setDefault(systemLocale);

                datum.put("time", String.valueOf(timeString));
                datum.put("language", jsonObj.getString("language"));
                datum.put("coins", jsonObj.getString("coins"));
                // Stored as the text of the int; getView parses it back and treats 1 as completed.
                datum.put("status", String.valueOf(jsonObj.getInt("status")));
                datum.put("difficulty", jsonObj.getString("difficulty"));
                datum.put("path", jsonObj.getString("path"));
                datum.put("questionCount", jsonObj.getString("questionCount"));
                datum.put("wordCount", jsonObj.getString("wordCount"));
                datum.put("isYoutubeLink", jsonObj.getString("isYoutubeLink"));
                datum.put("source", jsonObj.getString("source"));
                datum.put("subTitle", jsonObj.getString("content"));
                datum.put("shouldTrack", jsonObj.optString("shouldTrack"));

                videoData.add(datum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts to broadcasts on SYNC_VIDEO_ACTION, with the outcome in the "message" extra.
     * "Success" replaces any current load with a fresh one; "failed" shows a toast and stops the
     * refresh indicators; any other value, including a missing extra, only stops the indicators.
     */
    public class VideoSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("message");
            // The constant is on the left, so a null extra compares false instead of throwing.
            if("Success".equals(status)) {
                if(getDataTask() != null) {
                    getDataTask().cancel(true);
                    setDataTask(null);
                }
                setDataTask(new VideoLoadTask());
                getDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else if("failed".equals(status)){
                Toast infoToast = Toast.makeText(VideoList.this.getApplicationContext(),"Unable to connect to Hello-English server.",Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(infoToast, VideoList.this.getApplicationContext());
                Typeface controlTypeFace = Defaults.getSpecialLanguageTypeface(VideoList.this.getApplicationContext());
                if(controlTypeFace!=null)
                    CAUtility.setFontToAllTextView(VideoList.this, infoToast.getView(), controlTypeFace);
                infoToast.show();
                getRefreshLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRefreshLayout().setRefreshing(false);
                    }
                }, 500);
                getVideoListView().setOverscrollHeader(null);
                getRefreshIcon().setAnimation(null);
            }else{
                getRefreshLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRefreshLayout().setRefreshing(false);
                    }
                }, 500);
                getVideoListView().setOverscrollHeader(null);
                getRefreshIcon().setAnimation(null);
            }
        }
    }

    /**
     * The first call creates the adapter and registers it as the item click listener. Later calls
     * only hand the new videoData to the existing adapter and notify it.
     */
    public final void refreshAdapter(){
        VideoListAdapter v = (VideoListAdapter) videoListView.getAdapter();
        if(v != null){
            v.refreshList(videoData);
        }else{
            v = new VideoListAdapter(videoData);
            videoListView.setAdapter(v);
            videoListView.setOnItemClickListener(v);
        }
    }

    /**
     * Reads the video table for the current sort or filter selection off the UI thread, then
     * fills videoData on it.
     */
    public class VideoLoadTask extends AsyncTask<Void, Void, Boolean>{

        /**
         * Filled in doInBackground and read in onPostExecute after the background step has
         * finished.
         */
        private JSONArray jsonArray;

        @Override
        public void onPreExecute() {
            // The refresh gesture and icon stay disabled while the load runs; onCancelled and
            // onPostExecute both enable them again.
            getRefreshLayout().setEnabled(false);
            getRefreshIcon().setEnabled(false);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // A load cancelled before it ran, or whose activity is already destroyed, reports no
            // data.
            if(isCancelled() || CAUtility.isActivityDestroyed(VideoList.this)){
                return false;
            }
            jsonArray = new JSONArray();
            try {
                // Group 0 is a sort and group 1 a filter. Sort option 0 (Date) uses the date query
                // and option 1 (Difficulty) the difficulty query. For a filter, the option
                // index is passed straight through in filterOptions order: 0 Easy, 1 Moderate, 2
                // Difficult.
                if(getSelectedGroup() == 0){
                    if(getSelectedOption() == 0)
                        jsonArray = database.getVideoDataFilterByDateFromTable();
                    else
                        jsonArray = database.getContentRowsByDifficulty(DatabaseInterface.VIDEOS_TABLE);
                }else if(getSelectedGroup() == 1){
                    jsonArray = database.getVideoDataSortByDifficultyFromTable(getSelectedOption());
                }else{
                    // With no choice made yet (group -1), the unsorted query is used.
                    jsonArray = database.getVideoDataFromTable();
                }

            }catch (Exception e){
                // Any query failure leaves the empty array created above, so the load ends with a
                // false result.
                e.printStackTrace();
            }

            // For a false result, onPostExecute leaves the existing list as it is.
            if(jsonArray.length() == 0){
                return false;
            }

            return true;
        }

        @Override
        public void onCancelled(Boolean result) {
            getRefreshLayout().setEnabled(true);
            getRefreshIcon().setEnabled(true);
            getRefreshLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRefreshLayout().setRefreshing(false);
                }
            }, 500);
            getRefreshIcon().setAnimation(null);
        }

        @Override
        public void onPostExecute(Boolean result) {
            getRefreshLayout().setEnabled(true);
            getRefreshIcon().setEnabled(true);
            if(result){
                getRefreshLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRefreshLayout().setRefreshing(false);
                    }
                }, 500);
                getVideoListView().setOverscrollHeader(null);
                getRefreshIcon().setAnimation(null);

                // Parsed here on the UI thread, so a cancelled load never touches videoData.
                parseVideoJson(jsonArray);
                refreshAdapter();
                // The loading overlay is hidden 500 ms later; reloadVideos shows it after the same
                // delay.
                getLoadingLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getLoadingLayout().setVisibility(View.GONE);
                                }catch (Exception e){
                                }
                            }
                        });
                    }
                }, 500);

                // Triggers the one-time sync described at refreshPending.
                if(isRefreshPending()){
                    requestVideoSync();
                    setRefreshPending(false);
                }

            }else{
                // An empty result while offline shows a toast and keeps refreshPending set. While
                // online, an empty table triggers the pending sync, whose "Success" broadcast
                // leads to another load.
                if(!CAUtility.isConnectedToInternet(VideoList.this.getApplicationContext())){
                    Toast infoToast = Toast.makeText(VideoList.this.getApplicationContext(), "Check your internet connection and refresh this list.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(infoToast, VideoList.this.getApplicationContext());
                    Typeface controlTypeFace = Defaults.getSpecialLanguageTypeface(VideoList.this.getApplicationContext());
                    if(controlTypeFace!=null)
                        CAUtility.setFontToAllTextView(VideoList.this, infoToast.getView(), controlTypeFace);
                    infoToast.show();
                }
                else{
                    if(isRefreshPending()){
                        requestVideoSync();
                        setRefreshPending(false);
                    }
                }
                getLoadingLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getLoadingLayout().setVisibility(View.GONE);
                                }catch (Exception e){
                                }
                            }
                        });
                    }
                }, 500);
            }
        }
    }


    /**
     * Binds videoData maps to rows and opens the detail screen on a tap. The items field points at
     * the same list the activity built, until refreshList replaces it.
     */
    public class VideoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        public ArrayList<HashMap<String, String>> items;
        public VideoListAdapter(ArrayList<HashMap<String, String>> items){
            this.items = items;
        }

        @Override
        public HashMap<String, String> getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Row ids come from the map's content hash, so two rows with equal maps share an id.
            return items.get(index).hashCode();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A null view means a fresh row: inflate it, style it and cache its child views in a
            // ViewHolder tag. A recycled row reuses the cached views.
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.listview_video_selector_row, viewGroup, false);
                if(CAUtility.isTablet(VideoList.this.getApplicationContext()))
                    CAUtility.setFontSizeToAllTextView(VideoList.this.getApplicationContext(), view);
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.videoTitle);
                holder.categoryView = (TextView) view.findViewById(R.id.category);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.coinsView = (TextView) view.findViewById(R.id.coins);
                holder.difficultyView = (TextView) view.findViewById(R.id.difficultyLevel);
                holder.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
                holder.videoImage = (ImageView) view.findViewById(R.id.videoImage);
                holder.completedScreen = (RelativeLayout) view.findViewById(R.id.completedScreen);
                holder.circleDotImage = (ImageView)view.findViewById(R.id.circle_dot);
                holder.subsStatusView = (TextView) view.findViewById(R.id.subs_status);

                {
                    Typeface typeFace = Defaults.getSpecialLanguageTypeface(VideoList.this);
                    if(typeFace!=null)
                        CAUtility.setFontToAllTextView(VideoList.this, view, typeFace);
                    if(CAUtility.isTablet(VideoList.this))
                        CAUtility.setFontSizeToAllTextView(VideoList.this, view);
                }

                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            // Completed videos (status 1) show the completed overlay. Others get a background
            // colour that cycles by position: row 5 gives 5 % 4 = 1, red; row 8 gives 0, yellow.
            if(Integer.valueOf(items.get(i).get("status")) == 1){
                holder.completedScreen.setVisibility(View.VISIBLE);
            }else{
                holder.completedScreen.setVisibility(View.GONE);
                int index = i%4;
                if(index == 0){
                    holder.imageLayout.setBackgroundResource(R.color.ca_yellow);
                }else if(index == 1){
                    holder.imageLayout.setBackgroundResource(R.color.ca_red);
                }else if(index == 2){
                    holder.imageLayout.setBackgroundResource(R.color.ca_purple);
                }else if(index == 3){
                    holder.imageLayout.setBackgroundResource(R.color.ca_light_blue);
                }
            }

            holder.titleView.setText(items.get(i).get("title"));

            String category = items.get(i).get("category");
            // A missing value, empty text, or the literal text "null" in any case hides both the
            // category label and its dot.
            if(category != null && !category.isEmpty() && !"".equals(category) && !"null".equalsIgnoreCase(category)) {
                holder.categoryView.setText(category);
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.circleDotImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.categoryView.setVisibility(View.GONE);
                holder.circleDotImage.setVisibility(View.GONE);

            }
            holder.timeView.setText(items.get(i).get("time"));
            // The displayed amount is three times the stored coins value, so a stored "5" shows
            // "15 coins". The value must parse as an integer.
            String coins = String.valueOf(Integer.valueOf(items.get(i).get("coins"))*3);
            holder.coinsView.setText(coins + " coins");

            String difficulty = items.get(i).get("difficulty");
            // The difficulty colour is matched case-insensitively against the three filter names.
            if("Easy".equalsIgnoreCase(difficulty)){
                holder.difficultyView.setTextColor(ContextCompat.getColor(VideoList.this, R.color.ca_green));
            }else if("Moderate".equalsIgnoreCase(difficulty)){
                holder.difficultyView.setTextColor(ContextCompat.getColor(VideoList.this, R.color.ca_yellow));
            }else if("Difficult".equalsIgnoreCase(difficulty)){
                holder.difficultyView.setTextColor(ContextCompat.getColor(VideoList.this, R.color.ca_red));
            }
            holder.difficultyView.setText(difficulty);
            String subtitle = items.get(i).get("subTitle");
            // The subtitle badge shows only when the row has content text that is non-empty and
            // not the literal "null".
            if(subtitle != null && !"".equals(subtitle) && !"null".equalsIgnoreCase(subtitle) && !subtitle.isEmpty()){
                holder.subsStatusView.setVisibility(View.VISIBLE);
            }
            else{
                holder.subsStatusView.setVisibility(View.GONE);
            }
            // For YouTube rows, path is treated as the video id: "/0.jpg" is appended to it, and
            // the result is prefixed with the YouTube image host.
            if("1".equals(getItem(i).get("isYoutubeLink"))){
                String url = getItem(i).get("path");
                url +="/0.jpg";
                url = "https://img.youtube.com/vi/"+url;
                // Glide.with needs a live activity, so a destroyed one returns the row without
                // starting a load.
                if (CAUtility.isActivityDestroyed(VideoList.this)) {
                    return view;
                }

                Glide.with (VideoList.this).load(url)
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder_videos)).into (holder.videoImage);
            }else{
                String url = items.get(i).get("imageName");
                if(holder.videoImage != null) {
                    // Other rows load BASE_PATH + "images/" + imageName when
                    // CAUtility.isValidString accepts the name.
                    if(CAUtility.isValidString(url)) {
                        url = BASE_PATH + "images/" + url;
                        if (CAUtility.isActivityDestroyed(VideoList.this)) {
                            return view;
                        }

                        Glide.with (VideoList.this).load(url)
                                .apply(RequestOptions.placeholderOf(R.drawable.placeholder_videos)).into (holder.videoImage);
                    }else{
                        if (CAUtility.isActivityDestroyed(VideoList.this)) {
                            return view;
                        }

                        // Clearing the Glide request and setting a transparent drawable keeps a
                        // recycled row from showing the image of the row it held before.
                        Glide.with (VideoList.this).clear(holder.videoImage);
                        holder.videoImage.setImageDrawable(new ColorDrawable(ContextCompat.getColor(VideoList.this, R.color.transparent)));
                    }
                }
            }
            return view;
        }

        /**
         * Swaps the backing list and redraws; refreshAdapter calls it after each parse.
         */
        public void refreshList(ArrayList<HashMap<String, String>> list){
            this.items = list;
            notifyDataSetChanged();
        }

        public class ViewHolder{

            public TextView titleView;
            public TextView categoryView;
            public TextView timeView;
            public TextView coinsView;
            public TextView difficultyView;
            public RelativeLayout imageLayout;
            public RelativeLayout completedScreen;
            public ImageView videoImage,circleDotImage;
            public TextView subsStatusView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(getDataTask() != null) {
                getDataTask().cancel(true);
                setDataTask(null);
            }
            getRefreshLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRefreshLayout().setRefreshing(false);
                }
            }, 500);
            getVideoListView().setOverscrollHeader(null);
            getRefreshIcon().setAnimation(null);

            CALogUtility.d("VideoAnalytics", "from VideoList: " + getItem(position).get("shouldTrack"));
            Bundle b = new Bundle();
            b.putString("KEY", getItem(position).get("id"));
            b.putString("title", getItem(position).get("title"));
            b.putString("category", getItem(position).get("category"));
            b.putString("subTitle", getItem(position).get("subTitle"));
            b.putString("coins", getItem(position).get("coins"));
            b.putString("language", getItem(position).get("language"));
            b.putString("path", getItem(position).get("path"));
            b.putString("source",getItem(position).get("source"));
                // parseVideoJson always stores shouldTrack, so parsed rows take the first branch;
                // the else branch keeps the extra non-null for any other map.
                if (getItem(position).containsKey("shouldTrack")) {
                    b.putString("shouldTrack", getItem(position).get("shouldTrack"));
                } else {
                    b.putString("shouldTrack", "");
                }


            Intent i;

            if("1".equals(getItem(position).get("isYoutubeLink")))
            {
                 i = new Intent(VideoList.this, VideoDetails.class);
            }
            else
             {
                 i = new Intent(VideoList.this, VideoDetailsNew.class);
             }
             i.putExtras(b);
             startActivityForResult(i, VIDEO_DETAIL_REQUEST);
            // Slide-in transition; onBackPressed uses the mirror pair.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means onPostExecute will not run for this load after the activity is
        // gone.
        if(dataTask != null){
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    @Override
    public void onBackPressed(){
        try {
            super.onBackPressed();
        }catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
        }
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == VIDEO_DETAIL_REQUEST){
            // Any RESULT_OK from the detail screen reloads the table, so the rows match it as it
            // now stands; other results keep the current list.
            if(resultCode == Activity.RESULT_OK){
                if(dataTask != null){
                    dataTask.cancel(true);
                    dataTask = null;
                }
                dataTask = new VideoLoadTask();
                dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    @Override
    public void onResume(){
        // The receiver is registered here and unregistered in onStop. A task that onStop cancelled
        // is replaced here, so leaving and coming back restarts an interrupted load; a finished
        // task is not rerun.
        super.onResume();
        if(syncReceiver == null){
            syncReceiver = new VideoSyncReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(SYNC_VIDEO_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, filter);
        }
        if(dataTask != null && dataTask.isCancelled()){
            dataTask = new VideoLoadTask();
            dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if(syncReceiver != null){
            LocalBroadcastManager.getInstance(VideoList.this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        // Only a running task is cancelled here. A finished task is left in place, and the
        // receiver, onActivityResult or onResume start fresh ones.
        if(dataTask != null && dataTask.getStatus() == AsyncTask.Status.RUNNING){
            dataTask.cancel(true);
        }
    }

    /**
     * Unchecks every sort radio, records group 0 and the index, then checks the tapped row. This
     * only records the choice; the load runs when submit is tapped.
     */
    public final void setSortOption(int index){
        for(int i = 0; i < sortOptionViews.size(); i++){
            ((ImageView)sortOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        selectedGroup = 0;
        selectedOption = index;
        ((ImageView)sortOptionViews.get(index).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_checked_green_24dp);

    }

    /**
     * Does the same for the filter rows, recording group 1.
     */
    public final void setFilterOption(int index){
        for(int i = 0; i < filterOptionViews.size(); i++){
            ((ImageView)filterOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        selectedGroup = 1;
        selectedOption = index;
        ((ImageView)filterOptionViews.get(index).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_checked_green_24dp);

    }

    /**
     * The loading overlay appears after a 500 ms delay. The current load is cancelled and replaced
     * by one that reads selectedGroup and selectedOption.
     */
    public final void reloadVideos(int group, int option){
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getLoadingLayout().setVisibility(View.VISIBLE);
                        }catch (Exception e){
                        }
                    }
                });
            }
        }, 500);
        if(dataTask != null){
            dataTask.cancel(true);
            dataTask = null;
        }
        dataTask = new VideoLoadTask();
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    public SwipeRefreshLayout getLoadingRefreshLayout() {
        return loadingRefreshLayout;
    }

    public void selectSortOption(int index) {
        setSortOption(index);
    }

    /**
     * Returns a raw list; callers cast each element to LinearLayout.
     */
    public ArrayList getFilterOptionViews() {
        return filterOptionViews;
    }

    public RelativeLayout getDialogBox() {
        return dialogBox;
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public int getSelectedOption() {
        return selectedOption;
    }


    public VideoLoadTask getDataTask() {
        return dataTask;
    }

    public VideoLoadTask setDataTask(VideoLoadTask dataTask) {
        this.dataTask = dataTask;
        return dataTask;
    }

    public void parseVideos(JSONArray jsonArray) {
        parseVideoJson(jsonArray);
    }

    public void refreshVideoAdapter() {
        refreshAdapter();
    }


    public RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public boolean setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
        return refreshPending;
    }

    public void selectFilterOption(int index) {
        setFilterOption(index);
    }

    /**
     * Delegates to startVideoSync; onPostExecute calls it while refreshPending is set.
     */
    public void requestVideoSync(){
        startVideoSync();
    }


    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public ListView getVideoListView() {
        return videoListView;
    }

    public ImageView getRefreshIcon() {
        return refreshIcon;
    }

    public RelativeLayout getSettingLayout() {
        return settingLayout;
    }

    public LinearLayout getSortByList() {
        return sortByList;
    }

    public LinearLayout getFilterByList() {
        return filterByList;
    }

    public ArrayList getSortOptionViews() {
        return sortOptionViews;
    }

    /**
     * Queues the sync and shows the spinner after 500 ms only when online. When offline it does
     * nothing, although onPostExecute still clears refreshPending after calling it.
     */
    public final void startVideoSync() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            Intent service = new Intent();
            VideoDownloadService.enqueueWork(getApplicationContext(), service);
            getRefreshLayout().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRefreshLayout().setRefreshing(true);
                }
            }, 500);
        }
    }

}
