/*
 * Shows the practice article list. An ArticleLoadTask reads article rows from DatabaseInterface on
 * a background thread, applyParsedArticles turns each JSON row into a map of strings, and
 * ArticleListAdapter draws those maps and opens ArticleMeaning when a row is tapped. Network
 * refreshes are queued on ArticleDownloadService, and the outcome returns as a local broadcast on
 * SYNC_ARTICLE_ACTION to ArticleSyncReceiver, which reloads from the database on "Success". The
 * sort and filter dialogs store the user's choice in sortIndex and filterIndex, and each load
 * reads those fields to pick its query. Starting a load first cancels any earlier task, so
 * loadTask is the only one that can deliver rows.
 */
package com.SyleNex.practice.articemeaning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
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
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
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

/**
 * Lifecycle order matters here. onCreate looks up the views and calls setupListeners, which
 * creates DatabaseInterface and starts the first ArticleLoadTask. onResume registers the sync
 * receiver and restarts a load that onStop cancelled, onStop unregisters the receiver, and
 * onDestroy cancels the task.
 */
public class ChooseArticle extends CAFragmentActivity {


    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Display density factor and screen width in dp, both filled in onCreate.
     */
    private float			density					= 0;
    private float			screenWidthDp			= 0;
    private ListView articleList;
    private ArticleSyncReceiver	syncReceiver;
    private SwipeRefreshLayout refreshLayout;
    private ImageView refreshIcon;
    private DatabaseInterface database;

    /**
     * The current load. Every path that starts a load replaces this field. onStop leaves a
     * cancelled task here on purpose, so that onResume can see isCancelled and start a fresh one.
     */
    private ArticleLoadTask loadTask;
    /**
     * Rows for the list. applyParsedArticles rebuilds this as a new list on each successful load,
     * and it is then handed to the adapter. Each map holds string values under the keys that
     * getView and onItemClick read.
     */
    private ArrayList<HashMap<String, String>> articleItems;
    /**
     * setupListeners sets this before the first load. It is cleared right after a load calls
     * refreshFromNetwork, so the automatic network sync is attempted at most once per activity
     * instance.
     */
    private boolean refreshPending = false;
    private RelativeLayout backIcon;
    private RelativeLayout settingLayout;
    private RelativeLayout loadingLayout;
    private ImageView settingIcon;
    private RelativeLayout dialogBox;

    private TextView sortByButton, filterByButton;
    private LinearLayout sortByList, filterByList;
    private TextView cancelDialog, submitDialog;

    private ArrayList<LinearLayout> sortOptionViews, filterOptionViews;

    /**
     * Both start at -1, which sends doInBackground to the plain table query. selectSortOption and
     * selectFilterOption change them. They keep their values across dialog openings, cancellations
     * and reloads.
     */
    private int sortIndex = -1, filterIndex = -1;
    private SwipeRefreshLayout loadingRefreshLayout;
    /**
     * Labels for the dialog rows. Each label's array position is the index passed to
     * selectSortOption or selectFilterOption, so reordering these changes which query runs.
     */
    private String[] sortOptions = new String[]{"Date", "Difficulty"};
    private String[] filterOptions = new String[]{"Easy", "Moderate","Difficult"};


    public static final String SAVE_PATH = "/Article Meaning/";
    /**
     * Action of the local broadcast that ArticleSyncReceiver is registered for. Its "message"
     * extra decides whether the list reloads.
     */
    public static final String SYNC_ARTICLE_ACTION = "com.syleNex.article.sync";
    public static final String EXTRA_CONVERSATIONS = "conversations";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        articleList = (ListView) findViewById(R.id.choose_article_list);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = getResources().getDisplayMetrics().density;
        // Width in dp is pixels divided by density. For example, 1080 pixels at density 3.0 gives
        // 360 dp.
        screenWidthDp = (float)metrics.widthPixels / density;
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        dialogBox = (RelativeLayout) findViewById(R.id.dialogBox);

        sortByButton = (TextView) findViewById(R.id.sortByButton);
        filterByButton = (TextView) findViewById(R.id.filterByButton);
        sortByList = (LinearLayout) findViewById(R.id.sortByList);
        filterByList = (LinearLayout) findViewById(R.id.filterByList);

        cancelDialog = (TextView) findViewById(R.id.cancelDialog);
        submitDialog = (TextView) findViewById(R.id.submitDialog);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);

        if (CAUtility.isTablet(this)) {
            //increase font size
            TextView heading = (TextView) findViewById(R.id.title);
            heading.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        }

        sortOptionViews = new ArrayList<>();
        filterOptionViews = new ArrayList<>();
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        if (CAUtility.isTablet(this)) {
            //increase font size
            TextView heading = (TextView) findViewById(R.id.title);
            heading.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

        }

        // One row per sort label is inflated into sortByList and kept in sortOptionViews, so view
        // i matches label i. The click handler captures a final copy of i, because the loop
        // variable itself cannot be captured by the anonymous class.
        for (int i = 0; i<sortOptions.length;i++) {
            LinearLayout optionLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, sortByList, false);
            ((TextView)optionLayout.findViewById(R.id.optionText)).setText(sortOptions[i]);
            sortByList.addView(optionLayout);
            sortOptionViews.add(optionLayout);
            final int index = i;
            sortOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSortOption(index);
                }
            });
        }
        // The same is done for the filter labels, so filter indexes 0 to 2 follow the
        // filterOptions order.
        for (int i = 0; i<filterOptions.length;i++) {
            LinearLayout optionLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, filterByList, false);
            ((TextView)optionLayout.findViewById(R.id.optionText)).setText(filterOptions[i]);
            filterByList.addView(optionLayout);
            filterOptionViews.add(optionLayout);
            final int index = i;
            filterOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilterOption(index);
                }
            });
        }
        CAMixPanel.track(
                "Practice: Article list opened",
                "",
                ""
        );
        // The Firebase event is wrapped in a try block so that an analytics exception cannot stop
        // the screen from opening.
        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent("ArticleListDiscovered", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The funnel event is recorded only when the FRESH_INSTALLS_NEW_LANG_NEW preference is
        // true. Its value joins "Yes" and the current time in milliseconds with a comma. The
        // analytics service is started even if adding the event threw.
        boolean isLogThisEvent = Preferences.get(this, "FRESH_INSTALLS_NEW_LANG_NEW", false);
        if(isLogThisEvent){
            String userId = UserEarning.getUserId(this);
            String dayCountV = "Yes" + "," + System.currentTimeMillis();
            try {
                CAAnalyticsUtility.addFunnelEvents(this, userId, "ArticleListDiscovered", dayCountV);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CAAnalyticsUtility.startServiceForAnalyticsEvents(this);
        }
        // This must come last in onCreate, because setupListeners uses every view looked up above
        // and starts the first load.
        setupListeners();
    }

    private void setupListeners() {
        // On a swipe, the spinner is set on after 500 ms. When online, a sync is queued, and the
        // spinner is later cleared by ArticleSyncReceiver or by the reload it starts.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                }, 500);
                if(CAUtility.isConnectedToInternet(getApplicationContext())){
                    Intent articleSyncIntent = new Intent();
                    ArticleDownloadService.enqueueWork(getApplicationContext(), articleSyncIntent);
                }else{

                    // Offline, this second post is queued after the first on the same main thread
                    // with the same delay, so it runs after it and the spinner ends off.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 500);
                    articleList.setOverscrollHeader(null);
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(ChooseArticle.this, toast.getView(), tf);
                    }
                    toast.show();

                }
            }
        });

        // The refresh icon queues the same sync but uses a rotation instead of the swipe spinner.
        // The rotation is cleared with setAnimation(null) in ArticleSyncReceiver, onPostExecute,
        // onCancelled or onItemClick.
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CAUtility.isConnectedToInternet(getApplicationContext())){
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(animation);
                    Intent articleSyncIntent = new Intent();
                    ArticleDownloadService.enqueueWork(getApplicationContext(), articleSyncIntent);
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(ChooseArticle.this, toast.getView(), tf);
                    }
                    toast.show();
                }
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAMixPanel.track(
                        "Article: Back Press",
                        "",
                        ""
                );
                onBackPressed();
            }
        });

        // Refresh from the network once the first local load has finished
        refreshPending = true;

        ((LinearLayout) findViewById(R.id.touchScreen)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on this layout closes the settings menu. Returning false leaves the
                // touch unconsumed, so normal handling of it still goes on.
                settingLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // The empty listener makes the menu clickable, so taps on it are consumed instead of
        // passing to the views behind it.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        // Opening either dialog shows only its own list and clears every radio image in both
        // lists. sortIndex and filterIndex keep their last values, so submitting without tapping
        // an option reloads with the previous choice.
        sortByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                sortByList.setVisibility(View.VISIBLE);
                filterByList.setVisibility(View.GONE);
                for (int i = 0;i<sortOptionViews.size();i++) {
                    ImageView radioImage = (ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for (int i = 0;i<filterOptionViews.size();i++) {
                    ImageView radioImage = (ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                dialogBox.setVisibility(View.VISIBLE);
            }
        });
        filterByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                sortByList.setVisibility(View.GONE);
                filterByList.setVisibility(View.VISIBLE);
                for (int i = 0;i<sortOptionViews.size();i++) {
                    ImageView radioImage = (ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for (int i = 0;i<filterOptionViews.size();i++) {
                    ImageView radioImage = (ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage);
                    radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                dialogBox.setVisibility(View.VISIBLE);
            }
        });
        // As with settingLayout, this empty listener keeps taps on the dialog from reaching the
        // list behind it.
        dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Cancelling only hides the dialog. An option tapped before cancelling stays in sortIndex
        // and filterIndex and applies to the next load from any path.
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.setVisibility(View.GONE);
            }
        });
        submitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox.setVisibility(View.GONE);
                // Dialog choices take effect only here, when a new load reads the current field
                // values.
                showLoadingAndReload(sortIndex, filterIndex);
            }
        });
        // Starting the loading spinner through post lets it run after the current layout pass.
        loadingRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                        loadingRefreshLayout.setRefreshing(true);
            }
        });
        // The database must exist before the first ArticleLoadTask runs, because doInBackground
        // queries it.
        database = new DatabaseInterface(ChooseArticle.this);
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;

        }
        loadTask = new ArticleLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Once an adapter exists, it is reused: the new articleItems list is swapped in and the list
     * redraws. The first call creates the adapter and also registers it as the item click
     * listener.
     */
    private void updateArticleAdapter() {
        ArticleListAdapter adapter = (ArticleListAdapter) articleList.getAdapter();

        if (adapter != null) {
            adapter.refreshList(articleItems);
        } else {
            adapter = new ArticleListAdapter(articleItems);
            articleList.setAdapter(adapter);
            articleList.setOnItemClickListener(adapter);
        }
    }

    /**
     * Clears every sort radio image and then checks only the tapped one. The filter list's radios
     * are not touched here.
     */
    private void selectSortOption(int index) {
        for (int i = 0;i<sortOptionViews.size();i++) {
            ImageView radioImage = (ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage);
            radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        // Choosing a sort option stores sortIndex 0 and puts the option's position in filterIndex.
        // doInBackground reads that pair: "Date" (0) sorts by date, and "Difficulty" (1) by
        // difficulty.
        sortIndex = 0;
        filterIndex=index;
        ImageView radioImage = (ImageView) sortOptionViews.get(index).findViewById(R.id.radioImage);
        radioImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
    }

    /**
     * A filter choice sets sortIndex to 1 and stores the tapped position. For example, "Difficult"
     * stores 2, which doInBackground passes to the difficulty filter query. Only the filter radios
     * are redrawn.
     */
    private void selectFilterOption(int index) {
        for (int i = 0;i<filterOptionViews.size();i++) {
            ImageView radioImage = (ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage);
            radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        sortIndex = 1;
        filterIndex=index;
        ImageView radioImage = (ImageView) filterOptionViews.get(index).findViewById(R.id.radioImage);
        radioImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
    }

    /**
     * Shows the loading overlay after 500 ms and starts a new load that reads sortIndex and
     * filterIndex. onPostExecute hides the overlay again 500 ms after the load finishes.
     */
    private void showLoadingAndReload(int sortIndex, int filterIndex) {
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            loadingLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }

        }, 500);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ArticleLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onItemClick uses to open ArticleMeaning. Only a RESULT_OK
        // result reloads the list from the database; any other result leaves it as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                loadTask = new ArticleLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * An exception from super.onBackPressed is swallowed, and only in debug mode does the activity
     * then finish itself. The slide transition is applied in every case.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                finish();
            }
        }

        overridePendingTransition(R.anim.left_in, R.anim.right_out);

    }

    /**
     * Adapter over the article maps that also handles row taps. Its items field is the same list
     * object as articleItems until refreshList swaps in a newer one.
     */
    public class ArticleListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<HashMap<String, String>> items;


        public ArticleListAdapter(ArrayList<HashMap<String, String>> items) {
            super();

            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row map's hashCode, so it depends on the row's contents, not on its
            // position.
            return this.items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // View lookups and font setup run only when a row view is first inflated. A recycled
            // view reuses the ViewHolder stored as its tag.
            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.listview_article_selector_row, parent, false);
                if(CAUtility.isTablet(getApplicationContext())){
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), view);
                }
                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(R.id.articleTitle);
                holder.categoryView = (TextView) view.findViewById(R.id.category);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.coinsView = (TextView) view.findViewById(R.id.coins);
                holder.difficultyView = (TextView) view.findViewById(R.id.difficultyLevel);
                holder.wordCountView = (TextView) view.findViewById(R.id.wordCount);
                holder.imageLayout = (RelativeLayout)view.findViewById(R.id.imageLayout);
                holder.imageView = (ImageView)view.findViewById(R.id.articleImage);
                holder.completedView = (RelativeLayout) view.findViewById(R.id.completedScreen);

                Typeface tf = Defaults.getSpecialLanguageTypeface(ChooseArticle.this);
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(ChooseArticle.this, view, tf);
                    }
                    if (CAUtility.isTablet(ChooseArticle.this)) {
                        //increase font size
                        CAUtility.setFontSizeToAllTextView(ChooseArticle.this, view);
                    }

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A "status" of 1 shows the completed overlay. Any other value hides it and colours
            // the image area by position modulo 4; for example, position 6 gives 2 and the purple
            // background. onItemClick uses the same cycle for titleColor.
            if(Integer.valueOf(items.get(position).get("status")) == 1) {
                holder.completedView.setVisibility(View.VISIBLE);
            } else {
                holder.completedView.setVisibility(View.GONE);
                int finalPosition = position%4;
                if(finalPosition == 0) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_yellow);
                } else if(finalPosition == 1) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_red);
                } else if(finalPosition == 2) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_purple);
                } else if(finalPosition == 3) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_light_blue);
                }
            }
            if(holder.imageView != null) {
                holder.imageView.setVisibility(View.VISIBLE);
                String imageName = items.get(position).get("smallImageName");

                // With a valid name, the image URL is ArticleMeaning.BASE_PATH plus "images/" plus
                // the name, and the placeholder shows until the image loads. Without a valid name,
                // only the placeholder drawable is loaded, with disk caching off.
                if(CAUtility.isValidString(imageName)) {
                    String articleImageURL = ArticleMeaning.BASE_PATH + "images/" + imageName;

                    // Glide.with throws for a destroyed activity, so the row is returned at once,
                    // before its texts are set.
                    if(CAUtility.isActivityDestroyed(ChooseArticle.this)){
                        return view;
                    }

                    Glide.with(ChooseArticle.this)
                            .load(articleImageURL)
                            .apply(RequestOptions.placeholderOf(R.drawable.placeholder_articles))
                            .into(holder.imageView);
                } else {
                    if(CAUtility.isActivityDestroyed(ChooseArticle.this)){
                        return view;
                    }
                    Glide.with(ChooseArticle.this)
                            .load(R.drawable.placeholder_articles)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .into(holder.imageView);
                }
            }
            holder.titleView.setText(items.get(position).get("title"));
            String category = items.get(position).get("category");
            // The stored category becomes a string resource key by trimming, turning spaces into
            // underscores and lowering the case, so "Science Fact" gives
            // article_category_science_fact. If no resource matches, getIdentifier returns 0,
            // getString throws Resources.NotFoundException, and the raw category is shown.
            try {
                String categoryKey = "article_category_" + category.trim().replaceAll(" ", "_").toLowerCase(Locale.US);
                category = getString(getResources().getIdentifier(categoryKey, "string", ChooseArticle.this.getPackageName()));
            } catch (Resources.NotFoundException ne) {

            }
            holder.categoryView.setText(category);
            holder.timeView.setText(items.get(position).get("time"));
            // The shown coins are three times the stored value, so a stored "5" displays "15
            // coins". onItemClick puts the unmultiplied value into the bundle.
            String coins = String.valueOf(3*(Integer.valueOf(items.get(position).get("coins"))));
            holder.coinsView.setText(coins + " coins");
            String difficulty = items.get(position).get("difficulty");

            // Difficulty goes through the same lookup with the key article_difficulty_ plus the
            // lower-case text. The localized result is compared with the three difficulty strings
            // to pick green, yellow or red; any other text leaves the view's current colour.
            try {
                String difficultyKey = "article_difficulty_" + difficulty.trim().toLowerCase(Locale.US);
                difficulty = getString(getResources().getIdentifier(difficultyKey, "string", ChooseArticle.this.getPackageName()));
            } catch (Resources.NotFoundException ne) {

            }
            if(getString(R.string.article_difficulty_easy).equalsIgnoreCase(difficulty)) {
                holder.difficultyView.setTextColor( ContextCompat.getColor(ChooseArticle.this, R.color.ca_green));
            } else if(getString(R.string.article_difficulty_moderate).equalsIgnoreCase(difficulty)) {
                holder.difficultyView.setTextColor( ContextCompat.getColor(ChooseArticle.this, R.color.ca_yellow));
            } else if(getString(R.string.article_difficulty_difficult).equalsIgnoreCase(difficulty)) {
                holder.difficultyView.setTextColor( ContextCompat.getColor(ChooseArticle.this, R.color.ca_red));
            }
            holder.difficultyView.setText(difficulty);
            // The word count is shown as the stored number followed by " WORDS", for example "350
            // WORDS".
            holder.wordCountView.setText( items.get(position).get("wordCount") + " WORDS");


            return view;
        }

        /**
         * Only the list reference is replaced before the redraw. The caller passes the
         * articleItems list that applyParsedArticles just built.
         */
        public void refreshList(ArrayList<HashMap<String, String>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long itemId) {
            Bundle bundle = new Bundle();

            if(loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;

            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
            articleList.setOverscrollHeader(null);
            refreshIcon.setAnimation(null);
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                loadingLayout.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    });
                }

            }, 500);

            // Every string ArticleMeaning receives is copied from the tapped row's map.
            // "callingfrom" is always 1 from this screen.
            bundle.putString("articleId", getItem(itemPosition).get("id"));
            bundle.putString("language", getItem(itemPosition).get("language"));
            bundle.putString("category", getItem(itemPosition).get("category"));
            bundle.putString("smallImageName", getItem(itemPosition).get("smallImageName"));
            bundle.putString("title", getItem(itemPosition).get("title"));
            bundle.putString("coins", getItem(itemPosition).get("coins"));
            bundle.putString("source", getItem(itemPosition).get("source"));
            bundle.putString("articleLink", getItem(itemPosition).get("articleLink"));
            bundle.putString("articleLinkText", getItem(itemPosition).get("articleLinkText"));
            bundle.putString("articlePhoneNumber", getItem(itemPosition).get("articlePhoneNumber"));
            bundle.putString("articlePhoneNumberText", getItem(itemPosition).get("articlePhoneNumberText"));
            bundle.putInt("callingfrom", 1);
            // titleColor repeats the row's position-modulo-4 background colour; for example,
            // position 5 sends the red resource id.
            int finalPosition = itemPosition%4;

            if(finalPosition == 0) {
                bundle.putInt("titleColor", R.color.ca_yellow);
            } else if(finalPosition == 1) {
                bundle.putInt("titleColor", R.color.ca_red);
            } else if(finalPosition == 2) {
                bundle.putInt("titleColor", R.color.ca_purple);
            } else if(finalPosition == 3) {
                bundle.putInt("titleColor", R.color.ca_light_blue);
            }
            Intent articleMeaningIntent = new Intent(ChooseArticle.this, ArticleMeaning.class);
            articleMeaningIntent.putExtras(bundle);

            CAMixPanel.track(
                    "Article opened",
                    "",
                    ""
            );
            // The result for request code 1 comes back to onActivityResult, which reloads the
            // list.
            startActivityForResult(articleMeaningIntent, 1);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        /**
         * Holds the row's views once per inflated row, so getView avoids repeated findViewById
         * calls on recycled rows.
         */
        private class ViewHolder {
            TextView
                    titleView, categoryView, timeView, coinsView, difficultyView, wordCountView;
            protected ImageView imageView;
            protected RelativeLayout completedView, imageLayout;
        }
    }
    /**
     * The sync outcome is read from the "message" extra. "Success" must match exactly and starts a
     * fresh load from the database. "empty" is matched ignoring case and only stops the spinner
     * and icon. Any other value, including a missing extra, shows an error toast and stops them
     * too.
     */
    public class ArticleSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if ("Success".equals(message)) {
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                loadTask = new ArticleLoadTask();
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if("empty".equalsIgnoreCase(message)){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                articleList.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);

            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Acme server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (tf != null) {
                    CAUtility.setFontToAllTextView(ChooseArticle.this, toast.getView(), tf);
                }
                toast.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                articleList.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a finished task from calling onPostExecute against views of a
        // destroyed screen.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume unless already registered, and unregistered in onStop, so sync
        // results are only handled while the screen is visible.
        if (syncReceiver == null) {
            syncReceiver = new ArticleSyncReceiver();
            IntentFilter intentFilter = new IntentFilter(SYNC_ARTICLE_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
        }
        // A load cancelled in onStop is started again here.
        if (loadTask != null && loadTask.isCancelled()) {
            loadTask = new ArticleLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        // Only a RUNNING task is cancelled. The field keeps that task, so onResume's isCancelled
        // check can restart the load.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    /**
     * onPreExecute disables the swipe and icon refresh controls, and only onPostExecute or
     * onCancelled turns them back on, so no sync can start while rows are being read.
     */
    public class ArticleLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Written in doInBackground on a worker thread and read in onPostExecute on the main
         * thread. AsyncTask runs these two steps in that order.
         */
        private JSONArray articles	= null;

        @Override
        public void onPreExecute() {
            refreshLayout.setEnabled(false);
            refreshIcon.setEnabled(false);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Returning false here skips the query. A task cancelled at this point gets
            // onCancelled, not onPostExecute.
            if (isCancelled() || CAUtility.isActivityDestroyed(ChooseArticle.this)) {
                return false;
            }
            // articles starts empty and is then replaced by the result of exactly one of the four
            // queries below.
            articles = new JSONArray();
            // Index mapping. sortIndex 0 with filterIndex 0 gives the date-sorted query, and
            // sortIndex 0 with any other filterIndex sorts by difficulty. sortIndex 1 filters by
            // difficulty using filterIndex (0..2, in filterOptions order). The initial -1 gives
            // the plain table.
            if(sortIndex == 0) {
                CALogUtility.d("rtrt","selrectedindex= "+0);
                if(filterIndex == 0) {
                    CALogUtility.d("rtrt", "selrectedindex= "+0);
                    articles = database.getArticleDataSortyByDateFromTable();
                } else {
                    CALogUtility.d("rtrt","selrectedindex!= "+0);
                    articles = database.getContentRowsByDifficulty(DatabaseInterface.ARTICLES_TABLE);
                }
            } else if(sortIndex == 1) {
                CALogUtility.d("rtrt", "selrectedindex= "+1);
                articles = database.getArticleDataFilterByDifficultyFromTable(filterIndex);

            } else {
                CALogUtility.d("rtrt","selrectedindex ytytyt");
                articles = database.getArticleDataFromTable();

            }

            // An empty result returns false. onPostExecute treats that as the cue for the offline
            // toast or the first network sync.
            if (articles.length() == 0) {
                return false;
            }

            // The rows are built and bound to the adapter later in onPostExecute on the UI thread,
            // so a cancelled load never touches the shown list.
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            refreshLayout.setEnabled(true);
            refreshIcon.setEnabled(true);
            // Order matters here: articleItems must be rebuilt by applyParsedArticles before
            // updateArticleAdapter hands it to the adapter.
            if (result) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                articleList.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);

                applyParsedArticles(articles);
                updateArticleAdapter();
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }

                }, 500);
                // The first successful load also attempts one network sync. The flag is cleared
                // whether or not refreshFromNetwork was online.
                if (refreshPending) {
                    refreshFromNetwork();
                    refreshPending = false;
                }
            } else {
                Toast toast;
                // On a failed load, an offline device gets a toast and keeps refreshPending set
                // for a later load. Online, the pending first sync is started instead. With no
                // pending sync, only the overlay is hidden.
                if(!CAUtility.isConnectedToInternet(getApplicationContext())){
                    toast = Toast.makeText(getApplicationContext(), "Check your internet connection and refresh this list.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(ChooseArticle.this, toast.getView(), tf);
                    }
                    toast.show();
                }else if (refreshPending) {
                    refreshFromNetwork();
                    refreshPending = false;
                }
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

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

        @Override
        public void onCancelled(Boolean result) {
            refreshLayout.setEnabled(true);
            refreshIcon.setEnabled(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
            refreshIcon.setAnimation(null);

        }

    }

    /**
     * Each JSON object becomes one map. A missing field or wrong type throws JSONException, which
     * drops that whole row and moves on to the next. Dates are parsed as yyyy-MM-dd HH:mm:ss in
     * GMT, and an unparsable date leaves "time" empty.
     */
    private void applyParsedArticles(JSONArray articles) {
        articleItems = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < articles.length(); i++) {
            HashMap<String, String> article = new HashMap<String, String>();
            try {
                CALogUtility.d("NNBS", "jso is " + articles.getJSONObject(i));
                String articleId = articles.getJSONObject(i).getString("id");
                article.put("id", articleId);
                article.put("title", articles.getJSONObject(i).getString("title"));
                article.put("category", articles.getJSONObject(i).getString("category"));
                CharSequence timeAgo;

                SimpleDateFormat articleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date createdOnDate = null;
                try {
                    articleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    createdOnDate = articleDateFormat.parse(articles.getJSONObject(i).getString("date"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The default locale is switched to US only around the relative-time call and then
                // restored. With minute resolution, a date 30 minutes old gives "30 minutes ago".
                Locale defaultLocale = Locale.getDefault();
                Locale.setDefault(Locale.US);
                timeAgo = createdOnDate == null ? "" : DateUtils.getRelativeTimeSpanString(createdOnDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                Locale.setDefault(defaultLocale);
                // Each listed article's id is passed with the tag "Article" to
                // CAUtility.cancelNotification.
                CAUtility.cancelNotification(ChooseArticle.this, "Article", Integer.valueOf(articleId));
                article.put("bigImageName", articles.getJSONObject(i).getString("bigImageName"));
                article.put("smallImageName", articles.getJSONObject(i).getString("smallImageName"));
                article.put("time", String.valueOf(timeAgo));
                article.put("language", articles.getJSONObject(i).getString("language"));
                article.put("coins", articles.getJSONObject(i).getString("coins"));
                // status and wordCount are read as ints but stored as strings, because every map
                // value is a string; getView parses "status" back with Integer.valueOf.
                article.put("status", String.valueOf(articles.getJSONObject(i).getInt("status")));
                article.put("difficulty", articles.getJSONObject(i).getString("difficulty"));
                article.put("source", articles.getJSONObject(i).getString("source"));
                article.put("wordCount", String.valueOf(articles.getJSONObject(i).getInt("wordCount")));
                article.put("articleLink", articles.getJSONObject(i).getString("articleLink"));
                article.put("articleLinkText", articles.getJSONObject(i).getString("articleLinkText"));
                article.put("articlePhoneNumber", articles.getJSONObject(i).getString("articlePhoneNumber"));
                article.put("articlePhoneNumberText", articles.getJSONObject(i).getString("articlePhoneNumberText"));
                articleItems.add(article);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a sync and turns the swipe spinner on after 500 ms. Offline, it does nothing, so the
     * spinner is not shown.
     */
    private void refreshFromNetwork() {
        if(CAUtility.isConnectedToInternet(getApplicationContext())){
            Intent articleSyncIntent = new Intent();
            ArticleDownloadService.enqueueWork(getApplicationContext(), articleSyncIntent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }, 500);

        }
    }

}
