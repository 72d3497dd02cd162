/*
 * Displays the list of Read N Repeat games and keeps it in step with the server. onCreate
 * registers a local broadcast receiver, then readLocalGames loads the bundled JSON, or the copy
 * saved in preferences by the sync service. It tags each game object with its key as "ID", and
 * sortByKey orders them and hands them to populateGames, which builds the row maps that the inner
 * adapter shows. Syncing is triggered at start, by a swipe or by the refresh icon; the service's
 * result broadcast makes SyncReceiver reload the data and stop the indicators. Tapping a row opens
 * ReadNRepeatGame with that game's number. loadImage and downloadImages cache images as PNG files
 * in app storage.
 */
package com.SyleNex.practice.readnrepeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing a Read N Repeat game.
 */
public class ChooseReadNRepeatGame extends CAActivity {

    /**
     * Subfolder under getFilesDir() where images are cached as "<name>.png".
     */
    public static final String SAVE_PATH = "/ReadNListen/images/";
    /**
     * Action shared by the receiver registered in onCreate and the service's result broadcast, so
     * both must use this exact string.
     */
    public static final String SYNC_BOOK_DETAILS_ACTION = "com.syleNex.practice.readnlisten.sync";
    /**
     * Remote root; downloadImages appends "images/" and the encoded image name to it.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/ReadNListen/";
    
    public ListView listView;
    /**
     * Rows for the adapter; each map holds "gameNumber", "title" and "data" (the whole game object
     * as JSON text), rebuilt by populateGames.
     */
    public ArrayList<HashMap<String, String>> gameList;
    public SwipeRefreshLayout refreshLayout;
    public ImageView refreshIcon;
    public JSONArray games = new JSONArray();
    public RelativeLayout backIcon, settingLayout;
    public ImageView settingIcon;

    public boolean initialized = false;
    public SyncReceiver syncReceiver;

    /**
     * Number of game objects parsed by the last readLocalGames; sortByKey copies exactly this many
     * sorted entries and then resets it to zero.
     */
    public int parsedCount = 0;
    
    public DailyTask dailyTask;
    
    /**
     * Handles the download service's result broadcast.
     */
    public class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent data) {
            // The list is reloaded only on success; on failure the current rows stay, but the
            // indicators below are stopped either way.
            if(data != null && data.getBooleanExtra("success", false)){
                readLocalGames();
            }

            // To show data on proper UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshIcon.clearAnimation();
                }
            });

        }
    }

    /**
     * Downloads "<imageName>.png" and stores it in the cache, with spaces encoded for the URL,
     * e.g. "Red Car" is fetched as ".../images/Red%20Car.png" and saved as
     * ".../ReadNListen/images/Red Car.png". It does network I/O, so loadImage runs it on a
     * background thread.
     */
    public void downloadImages(final String imageName, final ImageView imageView) {
        String filePath = getFilesDir() + SAVE_PATH + imageName + ".png";
        String url = BASE_PATH + "images/" + imageName.replace(" ", "%20") + ".png";
        try {
            File file = new File(filePath);
            // Any cached copy is removed first, so the image is always fetched again.
            file.delete();
            if (!file.exists()) {
                URL path = new URL(url);
                URLConnection ucon = null;

                ucon = (HttpURLConnection) path.openConnection();

                ucon.connect();

                BufferedInputStream is = null;
                FileOutputStream fOut = null;
                // Set only after the copy is flushed and closed; otherwise the finally block
                // deletes the partial file so loadImage never decodes a broken image.
                boolean completed = false;
                try {
                    is = new BufferedInputStream(ucon.getInputStream());

                    // Creates the cache folders on the first download.
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fOut = new FileOutputStream(file);
                    int ch;
                    byte[] buffer = new byte[4096];

                    // read returns -1 at end of stream; the data is copied in 4096-byte chunks.
                    while ((ch = is.read(buffer)) > 0) {
                        fOut.write(buffer, 0, ch);
                    }

                    fOut.flush();
                    fOut.close();
                    // Nulled after the explicit close so closeQuietly in the finally block does
                    // not close it again.
                    fOut = null;
                    completed = true;
                } finally {
                    closeQuietly(fOut);
                    closeQuietly(is);
                    ((HttpURLConnection) ucon).disconnect();
                    if (!completed) {
                        file.delete();
                    }
                }

                // Reached only when the copy finished without an exception; the file now exists,
                // so loadImage decodes it on the UI thread instead of starting another download.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(imageName, imageView);
                    }
                });
            }
        } catch (Throwable t) {
            // Any failure (bad URL, network, I/O) is swallowed and the view keeps whatever image
            // it had.
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
    }

    /**
     * Ignores null and logs close errors, so cleanup in a finally block cannot replace the
     * exception that is already in flight.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Cache-first: decodes the stored file if it exists, otherwise starts a background download
     * that calls back here once the file is written.
     */
    public final void loadImage(final String imageName, final ImageView imageView) {
        String filePath = getFilesDir() + SAVE_PATH + imageName + ".png";
        File file = new File(filePath);
        if (!file.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadImages(imageName, imageView);
                }
            }).start();
        } else {
            Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
            imageView.setImageBitmap(imageBitmap);
        }
    }
    
    /**
     * If entry i lacks "ID" or "Title", the JSONException ends the loop; rows built before it are
     * kept and still shown, because refreshAdapter runs after the catch.
     */
    public final void populateGames(JSONArray games) {
        gameList = new ArrayList<HashMap<String, String>>();

        try {
            for (int i = 0; i < games.length(); i++) {
                HashMap<String, String> group = new HashMap<String, String>();

                group.put("gameNumber", games.getJSONObject(i).getString("ID"));
                group.put("title", games.getJSONObject(i).getString("Title"));
                group.put("data", games.getJSONObject(i).toString());
                gameList.add(group);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        refreshAdapter();
    }
    
    /**
     * To read local content json file
     */
    public final void readLocalGames(){
        // Starts from the bundled data; a non-empty copy saved in preferences by the sync service
        // replaces it.
        String data = new FetchDataLocally().getLocalReadNListenData(getApplicationContext());

        if (!Preferences.get(this, "READNLISTEN_JSON_DATA", "").equalsIgnoreCase("")) {
            data = Preferences.get(this, "READNLISTEN_JSON_DATA", "");
        }
        // With null data nothing is parsed and the list is left as it was.
        if(data != null){
            JSONObject games = new JSONObject();
            try {
                // Expects {"data": {"<id>": {game}, ...}}; each key is written into its game as
                // "ID", e.g. {"data":{"3":{"Title":"A"}}} yields {"Title":"A","ID":"3"}.
                games = new JSONObject(data).getJSONObject("data");
                Iterator<String> dataIterator = games.keys();
                List<JSONObject> gameList = new ArrayList<>();
                while (dataIterator.hasNext()){
                    String key = dataIterator.next();
                    // A key whose value is not an object is skipped here and not counted in
                    // parsedCount.
                    try {
                        games.getJSONObject(key).put("ID",key);
                        gameList.add(games.getJSONObject(key));
                        parsedCount ++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Sorting also triggers populateGames; if the outer parse fails, nothing is sorted
                // or shown.
                sortByKey(gameList, "ID");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
    
    /**
     * Only when online, after 500 ms on the calling thread's looper, it shows the spinner and
     * enqueues the download; SyncReceiver hides the spinner when the result arrives.
     */
    public final void requestSync() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    Intent data = new Intent();
                    ReadNRepeatGameDownloadService.enqueueWork(getApplicationContext(),data);
                }
            }, 500);
        }
    }

    /**
     * Needs the views looked up in onCreate, and starts the first sync itself.
     */
    public final void setupListeners() {
        // sync at game opening
        requestSync();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, the spinner stays until SyncReceiver handles the broadcast; when
                // offline it is cleared at once and a styled network-error toast is shown.
                refreshLayout.setRefreshing(true);
                if (CAUtility.isConnectedToInternet(getApplicationContext())){
                    ReadNRepeatGameDownloadService.enqueueWork(getApplicationContext(), new Intent());
                }
                else {
                    refreshLayout.setRefreshing(false);
                    listView.setOverscrollHeader(null);
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    // The special typeface is applied to the toast text only when one is defined
                    // for the current language.
                    Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(specialTypeface != null){
                        CAUtility.setFontToAllTextView(ChooseReadNRepeatGame.this, toast.getView(), specialTypeface);
                    }
                    toast.show();
                }            	
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CAUtility.isConnectedToInternet(getApplicationContext())){
                    // The rotation is stopped by SyncReceiver through clearAnimation.
                    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(rotation);
                    Intent data = new Intent();
                    ReadNRepeatGameDownloadService.enqueueWork(getApplicationContext(), data);                    
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(specialTypeface != null){
                        CAUtility.setFontToAllTextView(ChooseReadNRepeatGame.this, toast.getView(), specialTypeface);
                    }
                    toast.show();
                }
            }
        });

        refreshIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dims the icon while it is pressed; returning false lets the click listener still
                // fire.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE){
                    refreshIcon.setAlpha(0.5f);
                }
                else {
                    refreshIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        initialized = true;
    }

    /**
     * The adapter is created once and also serves as the item click listener; later calls only
     * notify, and the adapter reads gameList at that time.
     */
    public final void refreshAdapter() {
        if (listView.getAdapter() == null) {
            ContentListAdapter adapter = new ContentListAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        }
        ((ContentListAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    // sort a json array by key
    public final void sortByKey(List<JSONObject> list, final String key){

        // Values are compared as numbers when both are integers, so "10" sorts after "9";
        // otherwise as strings, so "10" sorts before "9a". If a value cannot be read, an empty
        // string is used.
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
                try {
                    if (CAUtility.isInteger(jsonObjectA.getString(key)) && CAUtility.isInteger(jsonObjectB.getString(key))) {
                        int keyValueA = Integer.valueOf(jsonObjectA.getString(key));
                        int keyValueB = Integer.valueOf(jsonObjectB.getString(key));

                        return (keyValueA>keyValueB) ? 1 :
                                (keyValueA<keyValueB) ? -1 : 0;
                    } else {
                        String keyValueA = new String();
                        String keyValueB = new String();
                        try {
                            keyValueA = (String) jsonObjectA.get(key);
                            keyValueB = (String) jsonObjectB.get(key);
                        } catch (JSONException e) {
                        }

                        return keyValueA.compareTo(keyValueB);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    return 0;
                }
            }
        });

        JSONArray array = new JSONArray();
        // Takes the first parsedCount sorted entries; resetting the count lets the next
        // readLocalGames start counting from zero.
        for( int i = 0; i < parsedCount; i++ ) {
            array.put(list.get(i));
        }
        parsedCount = 0;
        populateGames(array);
    }
    
    @Override
    public void onAttachedToWindow()
    {
        // The screen name is reported each time the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This transition mirrors the right_in/left_out transition used when a game is opened.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_readnrepeat_game);

        // Used by the adapter to mark completed games.
        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        listView = (ListView) findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);

        // settings icon section
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        
        // Starts empty so the adapter can report zero rows before any data is loaded.
        gameList = new ArrayList<HashMap<String, String>>();

        // register sync listener
        if (syncReceiver == null) {
            syncReceiver = new SyncReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(SYNC_BOOK_DETAILS_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(syncReceiver, intentFilter);

        // read local games file
        readLocalGames();
        
        // Runs after every view is looked up, because the listeners and requestSync use
        // refreshLayout, refreshIcon, listView and backIcon.
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rebinds the rows when the user returns, so games just completed show their tick; any
            // exception here is ignored.
            refreshAdapter();
        } catch (Exception e) {
        }
    }

    /**
     * Reads the outer gameList directly, so when populateGames replaces the list and then
     * notifies, the rows switch to the new list.
     */
    public class ContentListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
        
        public ContentListAdapter() {
        }

        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return gameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the map's hash, so rows with equal contents get equal ids.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused; both branches below set the icon and background, so no
            // state from a previous row is left behind.
            if (view == null) {
                view = ChooseReadNRepeatGame.this.getLayoutInflater().inflate(R.layout.listview_conversation_selector_row_new, parent, false);
            }

            LinearLayout taskLayout = (LinearLayout)view.findViewById(R.id.task_layout);
            ImageView tickImage = (ImageView)view.findViewById(R.id.task_image);
            RelativeLayout imageLayout = (RelativeLayout)view.findViewById(R.id.imageLayout);

            ((TextView) view.findViewById(R.id.text)).setText(getItem(position).get("title"));
            ((TextView) view.findViewById(R.id.difficultyLevel)).setVisibility(View.GONE);
            
            //Check if task is done or not: the game marks "URNRG-<level ID>"
            if(dailyTask.isTaskCompleted("URNRG-"+getItem(position).get("gameNumber"))){
                tickImage.setImageResource(R.drawable.ic_done_white_24dp);
                imageLayout.setBackgroundResource(R.color.ca_green);
            }
            else {
                tickImage.setImageResource(R.drawable.ic_pronunciation_icon);
                // Unfinished rows cycle yellow, red, purple and light blue by position, e.g.
                // position 5 gives 5 % 4 = 1, which is red.
                if (position % 4 == 0)
                    imageLayout.setBackgroundResource(R.color.ca_yellow);
                else if (position % 4 == 1)
                    imageLayout.setBackgroundResource(R.color.ca_red);
                else if (position % 4 == 2)
                    imageLayout.setBackgroundResource(R.color.ca_purple);
                else if (position % 4 == 3)
                    imageLayout.setBackgroundResource(R.color.ca_light_blue);
            }


            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // sending the gameNumber of the item on which the user has clicked.
            bundle.putInt("gameNumber", Integer.parseInt(getItem(position).get("gameNumber").toString()));
            bundle.putInt("isPracticeGame", 0);
            Intent launchIntent = new Intent(ChooseReadNRepeatGame.this, ReadNRepeatGame.class);
            launchIntent.putExtras(bundle);
            startActivity(launchIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
