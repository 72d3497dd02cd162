/*
 * Shows the practice games as a grid of tiles; tapping a tile opens that game's screen. onCreate
 * works out the screen width and density, then loadGameList fills the games list and attaches
 * GameAdapter, which both draws the tiles and handles clicks. The grid has two columns in portrait
 * and three otherwise, set again in onConfigurationChanged, and getView sizes each tile from the
 * same shared width and density. onDestroy empties the list and sets it to null, after which the
 * adapter reports zero items.
 */
package com.SyleNex.practice;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.practice.wordofthedaygame.ChooseWordOfTheDayGame;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity that owns the game list and the width figures; the inner adapter reads both directly.
 */
public class GamesListNew extends CAActivity {
    public RelativeLayout backIcon;
    public GridView gameGridView;
    /**
     * Each map holds the four KEY_ entries, and list order is tile order.
     */
    public ArrayList<HashMap<String, Object>> games;
    /**
     * Width in dp, kept with density so getView can turn it back into pixels; both start at 0
     * until onCreate measures the screen.
     */
    public float screenWidthDp = 0;
    public float density = 0;

    private static final String KEY_TITLE = "title";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_GAME = "game";
    private static final String KEY_DIFFICULTY = "difficulty";

    /**
     * Shown as-is on the tile's difficulty label.
     */
    private static final String EASY = "EASY";
    private static final String DIFFICULT = "DIFFICULT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_games_list_new);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;
        // For example, 1080 px at density 2.625 gives about 411.4 dp.
        screenWidthDp = outMetrics.widthPixels / density;

        gameGridView = (GridView) findViewById(R.id.gameGridView);
        backIcon = findViewById(R.id.backIcon);

        CAMixPanel.track("Practice: Games list opened", "", "");

        // Must run after gameGridView is assigned, since loadGameList reads and sets its adapter.
        loadGameList();

        // Any orientation other than portrait, including undefined, gets three columns.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Do portrait stuff
            gameGridView.setNumColumns(2);
        } else {
            //Do landscape stuff
            gameGridView.setNumColumns(3);
        }

        // Relies on backIcon having been found above; otherwise setting the listener would throw.
        setupBackButton();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    public final void setupBackButton() {
        // Logs the tap, then goes through onBackPressed so the same exit animation is used as for
        // the system back key.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CAMixPanel.track("Game List: Back Press", "", "");
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard lets this run safely if the list was never built or was already cleared.
        if (games != null) {
            games.clear();
            games = null;
        }
    }

    @Override
    public void onBackPressed() {
        // If the default back handling throws, the activity is finished directly; the stack trace
        // is printed only in debug mode.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            finish();
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Runs on both paths, so the exit always slides the same way.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the figures from onCreate so tiles bound after the change use the new width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        screenWidthDp = outMetrics.widthPixels / density;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Do portrait stuff
            gameGridView.setNumColumns(2);
        } else {
            //Do landscape stuff
            gameGridView.setNumColumns(3);
        }

    }

    /**
     * Builds nine entries, the four EASY games first and the five DIFFICULT ones after, replacing
     * any earlier list.
     */
    public final void loadGameList() {
        games = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> gameDetails;

        gameDetails = new HashMap<String, Object>();
        // The "\n" in titles forces line breaks inside the tile label.
        gameDetails.put(KEY_TITLE, "Vocab\ngame");
        gameDetails.put(KEY_DIFFICULTY, EASY);
        gameDetails.put(KEY_IMAGE, R.drawable.word_of_the_day_game_icon);
        // Stores the Class itself; onItemClick turns it into an Intent target.
        gameDetails.put(KEY_GAME, ChooseWordOfTheDayGame.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        gameDetails.put(KEY_TITLE, "Spelling\nbee");
        gameDetails.put(KEY_DIFFICULTY, EASY);
        gameDetails.put(KEY_IMAGE, R.drawable.spelling_bee);
        gameDetails.put(KEY_GAME, JumbleBeeNative.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        // This title alone comes from a string resource instead of a literal.
        gameDetails.put(KEY_TITLE, getString(R.string.games_list_tea_game));
        gameDetails.put(KEY_DIFFICULTY, EASY);
        gameDetails.put(KEY_IMAGE, R.drawable.cutting_chai);
        gameDetails.put(KEY_GAME, SangriaGameNative.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        gameDetails.put(KEY_TITLE, "Reading\ngame");
        gameDetails.put(KEY_DIFFICULTY, EASY);
        gameDetails.put(KEY_IMAGE, R.drawable.fast_reading);
        gameDetails.put(KEY_GAME, ChooseFastReadingGame.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        gameDetails.put(KEY_TITLE, "Emphasis\ngame");
        gameDetails.put(KEY_DIFFICULTY, DIFFICULT);
        gameDetails.put(KEY_IMAGE, R.drawable.emphasis_game);
        gameDetails.put(KEY_GAME, ChooseEmphasisGame.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        gameDetails.put(KEY_TITLE, "Flip\ngame");
        gameDetails.put(KEY_DIFFICULTY, DIFFICULT);
        gameDetails.put(KEY_IMAGE, R.drawable.flip_card);
        gameDetails.put(KEY_GAME, ChooseFlipGame.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        gameDetails.put(KEY_TITLE, "Succinct\ngame");
        gameDetails.put(KEY_DIFFICULTY, DIFFICULT);
        gameDetails.put(KEY_IMAGE, R.drawable.succinct_card);
        gameDetails.put(KEY_GAME, ChooseSuccinctGame.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        gameDetails.put(KEY_TITLE, "Synonym\ngame");
        gameDetails.put(KEY_DIFFICULTY, DIFFICULT);
        gameDetails.put(KEY_IMAGE, R.drawable.comprehension_reading1);
        gameDetails.put(KEY_GAME, ChooseAdjectiveGame.class);
        games.add(gameDetails);

        gameDetails = new HashMap<String, Object>();
        gameDetails.put(KEY_TITLE, "Pro-nun-\ncia-tion\ngame");
        gameDetails.put(KEY_DIFFICULTY, DIFFICULT);
        gameDetails.put(KEY_IMAGE, R.drawable.pronunciation_game);
        gameDetails.put(KEY_GAME, ChoosePronunciationGame.class);
        games.add(gameDetails);

        // The cast assumes the only adapter ever set is a GameAdapter; when one is attached it is
        // just told the data changed, so the click listener is registered only once.
        GameAdapter adapter = (GameAdapter) gameGridView.getAdapter();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new GameAdapter();
            gameGridView.setAdapter(adapter);
            gameGridView.setOnItemClickListener(adapter);
        }
    }

    /**
     * Positions map straight onto indices in the outer games list, which is read on every call
     * rather than copied.
     */
    public class GameAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            // Reports no items once onDestroy has nulled the list.
            return games != null ? games.size() : 0;
        }

        @Override
        public HashMap<String, Object> getItem(int i) {
            // No bounds check; the grid only passes positions below getCount.
            return games.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; onItemClick finds items by position, so the id is not used
            // here.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CAUtility.memotryInfo("1 : " + i);
            GameViewHolder holder = null;
            // Child views are looked up once per inflated view and kept in its tag, so recycled
            // views skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.gamelist_item, viewGroup, false);
                holder = new GameViewHolder();
                holder.titleView = (TextView) view.findViewById(com.razorpay.R.id.title);
                holder.difficultyView = (TextView) view.findViewById(R.id.difficulty);
                holder.backgroundImage = (ImageView) view.findViewById(R.id.backgroundImage);
                holder.rootView = (RelativeLayout) view.findViewById(R.id.rootView);
                view.setTag(holder);
            } else {
                holder = (GameViewHolder) view.getTag();
            }

            // Tile height is the screen width in pixels divided by the column count, which
            // gives square-ish tiles. For example, 1080 px at density 3 is 360 dp, and 360 * 3
            // / 2 = 540 px in portrait. It is set on every bind, so recycled views follow the
            // current orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Do portrait stuff
                holder.rootView.getLayoutParams().height = (int) (screenWidthDp * density / 2);
            } else {
                //Do landscape stuff
                holder.rootView.getLayoutParams().height = (int) (screenWidthDp * density / 3);

            }

            // The casts match what loadGameList stored: Strings for title and difficulty.
            HashMap<String, Object> gameDetails = getItem(i);
            String pushTitle = (String) gameDetails.get(KEY_TITLE);
            String difficulty = (String) gameDetails.get(KEY_DIFFICULTY);
            holder.titleView.setText(pushTitle);
            holder.difficultyView.setText(difficulty);

            // Glide refuses to start a load for a destroyed activity, so the text is still bound
            // but the image is skipped.
            if (CAUtility.isActivityDestroyed(GamesListNew.this)) {
                return view;
            }

            // The image is a drawable resource id stored as an Integer; with disk caching off it
            // is decoded from resources each time, and loading into a recycled ImageView replaces
            // its earlier request.
            Glide.with(GamesListNew.this)
                    .load((Integer) gameDetails.get(KEY_IMAGE))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(holder.backgroundImage);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Looks up the tapped entry by position and launches its stored activity class.
            HashMap<String, Object> gameDetails = getItem(i);
            Class<?> cls = (Class<?>) gameDetails.get(KEY_GAME);
            Intent intent = new Intent(GamesListNew.this, cls);
            // If that game activity is already in the task, the activities above it are cleared
            // instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Slides in the opposite direction to the left_in/right_out used on back.
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Holds one tile's child views so getView can rebind a recycled tile without searching again.
     */
    public class GameViewHolder {
        public TextView titleView;
        public TextView difficultyView;
        public ImageView backgroundImage;
        public RelativeLayout rootView;
    }
}
