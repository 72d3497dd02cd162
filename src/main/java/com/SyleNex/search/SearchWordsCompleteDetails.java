/*
 * Shows a swipeable pager of word-detail pages built from the static NewMainActivity.mWordList,
 * one WordFragment per entry, and marks each page by whether its meaning appears in the user word
 * list loaded from the database. For type 10 it first looks up entry 0's "meaning": locally when
 * the text is not plain ASCII letters, digits and spaces, otherwise through the "getWordDataNew"
 * server action. It then writes the result into that entry's "word" and only after that attaches
 * the adapter. For other types the adapter is attached in onCreate. In both cases the pager jumps
 * once to the requested position, guarded by firstFocus. The adapter keeps live fragments in an
 * array so that only the selected page is told it is visible.
 */
package com.SyleNex.search;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWordsCompleteDetails extends CAFragmentActivity {

    /**
     * The ViewPager from R.id.pager, returned by getPager.
     */
    public ViewPager refreshLayout;
    /**
     * Page to open, read from the "position" extra (0 when absent); it is applied only once,
     * guarded by firstFocus.
     */
    public int position = 0;
    /**
     * Static and reloaded from the database on every onCreate; getItem scans it to decide the flag
     * each page receives.
     */
    public static JSONArray userWordList;
    public boolean isUserWords = false;
    /**
     * From the "type" extra; 10 selects the lookup-first path, and the value is also forwarded to
     * every fragment.
     */
    public int type = 0;
    public CASoundPlayer soundPlayer;
    public Bundle soundIds;
    public RelativeLayout headerLayout;
    public RelativeLayout loadingLayout;

    public MeaningLookupTask lookupTask;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * JSON text of the server's "data" object, set by doInBackground; null until then, and handed
     * to each fragment created later.
     */
    public String data;
    /**
     * Cleared the first time the pager is moved to position, so later focus changes do not jump
     * again.
     */
    public boolean firstFocus = true;
    /**
     * Snapshot of the list size taken in onCreate; getCount returns this value rather than the
     * live list size.
     */
    public int wordCount=0;

    /**
     * These static accessors take the activity explicitly and are the routes the inner task and
     * adapter use to reach its fields.
     */
    public static SwipeRefreshLayout getRefreshLayout(SearchWordsCompleteDetails context){
        return context.swipeRefreshLayout;
    }

    public static boolean getIsUserWords(SearchWordsCompleteDetails context){
        return context.isUserWords;
    }

    public static int getType(SearchWordsCompleteDetails context){
        return context.type;
    }

    public static String getData(SearchWordsCompleteDetails context){
        return context.data;
    }

    public static String setData(SearchWordsCompleteDetails context, String data){
        return context.data = data;
    }

    public static int getWordCount(SearchWordsCompleteDetails context){
        return context.wordCount;
    }

    public static RelativeLayout getLoadingLayout(SearchWordsCompleteDetails context){
        return context.loadingLayout;
    }

    public static ViewPager getPager(SearchWordsCompleteDetails context){
        return context.refreshLayout;
    }

    public static boolean isFirstFocus(SearchWordsCompleteDetails context){
        return context.firstFocus;
    }

    public static boolean setFirstFocus(SearchWordsCompleteDetails context, boolean value){
        return context.firstFocus = value;
    }

    public static int getPosition(SearchWordsCompleteDetails context){
        return context.position;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    public void headerIconsAppersSound() {
        // Uses the id stored by initSoundPlayer, so it needs onCreate to have reached
        // initSoundPlayer.
        soundPlayer.play(soundIds.getInt("slide_transition"));
    }

    @Override
    public void onBackPressed() {
        try // normal case
        {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } catch (Exception e) // if onBackPressed fails, finish the activity
        {
            finish();
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public boolean isAlpha(String name) {
        // Matches only ASCII letters, digits and spaces, the empty string included: "hello world"
        // gives true, "café" gives false.
        if (name.matches("^[a-zA-Z0-9 ]*$")) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_complete_details);
        refreshLayout = (ViewPager) findViewById(R.id.pager);
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoadingSearch);
        // Reloaded on every create, so pages built here reflect the database at that moment.
        userWordList = new DatabaseInterface(this).getUserWords();

        Bundle bundle = getIntent().getExtras();
        // Without extras, position and type stay 0 and isUserWords stays false.
        if (bundle != null) {
            position = bundle.getInt("position");
            isUserWords = bundle.getBoolean("isUserWords");
            type = bundle.getInt("type");
        }

        try {
            // If the shared list is null this throws, and the screen leaves before the sound
            // player and header click are set up.
            wordCount = NewMainActivity.mWordList.size();
        } catch (Exception e) {
            e.printStackTrace();
            onBackPressed();
            return;
        }
        // type 10: look up the meaning first, then show the pager
        if (type == 10) {
            ((TextView) findViewById(R.id.title)).setText("Hello Meanings");
            // Stays visible until onPostExecute hides it.
            loadingLayout.setVisibility(View.VISIBLE);
            // Posted to the view's queue, so the spinner starts after onCreate has finished.
            swipeRefreshLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getRefreshLayout(SearchWordsCompleteDetails.this).setRefreshing(true);
                                        }
                                    }
            );

            if (lookupTask != null) {
                lookupTask.cancel(true);
            }
            lookupTask = new MeaningLookupTask();
            // Looks up entry 0's "meaning", so the list must have at least one entry here.
            lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NewMainActivity.mWordList.get(0).get("meaning"));
        } else {
            // Other types get their adapter now, but the jump to position waits for
            // onWindowFocusChanged.
            if(refreshLayout.getAdapter() == null) {
                TaskPagerAdapter taskPagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
                refreshLayout.setAdapter(taskPagerAdapter);
                refreshLayout.setOnPageChangeListener(taskPagerAdapter);
            }
        }

        initSoundPlayer();
        // Tapping the header acts like the back button, including its slide animation.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchWordsCompleteDetails.this.onBackPressed();
            }
        });
    }
    public final void initSoundPlayer() {
        soundPlayer = new CASoundPlayer(this, 1);

        soundIds = new Bundle();
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Type 10 is skipped because its adapter may not exist yet; onPostExecute does the jump
        // instead.
        if(type != 10 && firstFocus){
            firstFocus = false;
            int currentItem = refreshLayout.getCurrentItem();
            // setCurrentItem fires onPageSelected only when the page actually changes; for
            // example, with position 0 and the pager already on 0, nothing fires, so
            // setVisibleSlide is called directly.
            refreshLayout.setCurrentItem(position, true);
            if(refreshLayout.getCurrentItem() == currentItem){
                ((TaskPagerAdapter)refreshLayout.getAdapter()).setVisibleSlide(refreshLayout.getCurrentItem());
            }
        }
    }

    /**
     * Looks up a meaning for one word off the UI thread, then builds the pager with the result on
     * the UI thread.
     */
    public class MeaningLookupTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            // A cancelled task returns at once, and AsyncTask then skips onPostExecute.
            if (isCancelled())
                return null;
            String word = params[0];

            try {

                boolean result = isAlpha(word);

                String meaningAlpha = null;

                // Only text that is not plain ASCII is tried in the local table, passing
                // toLanguage and then fromLanguage.
                if (!result) {
                    meaningAlpha = new DatabaseInterface(getApplicationContext()).getDictionaryMeaningFromTable(word, Defaults.getInstance(getApplicationContext()).toLanguage, Defaults.getInstance(getApplicationContext()).fromLanguage);
                }

                CALogUtility.i("ReverseDictionary", " result = " + result + " word = " + word + " meaning = " + meaningAlpha);

                // A non-empty local result is returned directly, so the server is not called and
                // data stays null.
                if (meaningAlpha != null && !meaningAlpha.isEmpty()) {
                    return meaningAlpha;
                }

                ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
                parameterList.add(new CAServerParameter("word", word));
                parameterList.add(new CAServerParameter("dictionary", "true"));
                parameterList.add(new CAServerParameter("search_category", "DICTIONARY"));
                parameterList.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
                // Plain ASCII text is also flagged as a reverse lookup for the server.
                if (result) {
                    parameterList.add(new CAServerParameter("isReverse", "true"));
                }

                // Blocking network call, acceptable here because doInBackground runs on a worker
                // thread.
                String userWords = CAServerInterface.callPHPActionSync(SearchWordsCompleteDetails.this, "getWordDataNew", parameterList);
                JSONObject userWordJson = new JSONObject(userWords);
                // Only a "success" value that is a JSON object yields a meaning; any other
                // response falls through to null.
                if (userWordJson.has("success") && userWordJson.get("success") instanceof JSONObject) {
                    String response = userWordJson.getJSONObject("success").getString("meaning");
                    try {
                        URLDecoder.decode(word, "UTF-8");
                        // The meaning arrives URL-encoded, for example "good+morning" decodes to
                        // "good morning".
                        response = URLDecoder.decode(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Stored before onPostExecute creates the adapter, so getItem can pass it to
                    // the fragments.
                    if (userWordJson.getJSONObject("success").optJSONObject("data") != null) {
                        data = userWordJson.getJSONObject("success").optJSONObject("data").toString();
                    }

                    if (isCancelled()) {
                        return null;
                    }

                    return response;
                }


            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }

            // Parse errors, I/O errors and non-success responses all end here, which sends
            // onPostExecute down its fallback branch.
            return null;
        }

        @Override
        public void onPostExecute(String word) {
            try {
                getLoadingLayout(SearchWordsCompleteDetails.this).setVisibility(View.GONE);
                // A non-empty result counts as success only while the shared list still has
                // entries.
                if (word != null && word.length() > 0 && NewMainActivity.mWordList != null && NewMainActivity.mWordList.size() > 0) {
                    if (NewMainActivity.mWordList != null && NewMainActivity.mWordList.size() > 0) {
                        HashMap<String, String> map = NewMainActivity.mWordList.get(0);
                        // The map is changed in place, so entry 0's page shows the looked-up text
                        // as its "word".
                        map.put("word", word);
                        NewMainActivity.mWordList.set(0, map);
                    }

                    // The adapter is created once only, even if this method runs again.
                    if(getPager(SearchWordsCompleteDetails.this).getAdapter() == null) {
                        TaskPagerAdapter taskPagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
                        getPager(SearchWordsCompleteDetails.this).setAdapter(taskPagerAdapter);
                        getPager(SearchWordsCompleteDetails.this).setOnPageChangeListener(taskPagerAdapter);
                    }
                    if(isFirstFocus(SearchWordsCompleteDetails.this)){
                        setFirstFocus(SearchWordsCompleteDetails.this, false);
                        int currentItem = getPager(SearchWordsCompleteDetails.this).getCurrentItem();
                        // Same one-time jump as onWindowFocusChanged, including the direct
                        // setVisibleSlide call when the page does not change.
                        getPager(SearchWordsCompleteDetails.this).setCurrentItem(getPosition(SearchWordsCompleteDetails.this), true);
                        if(getPager(SearchWordsCompleteDetails.this).getCurrentItem() == currentItem){
                            ((TaskPagerAdapter)getPager(SearchWordsCompleteDetails.this).getAdapter()).setVisibleSlide(getPager(SearchWordsCompleteDetails.this).getCurrentItem());
                        }
                    }
                } else {
                    // Without a result, entry 0's "word" falls back to its own "meaning", so the
                    // page still has text to show.
                    if (NewMainActivity.mWordList != null && NewMainActivity.mWordList.size() > 0) {
                        HashMap<String, String> map = NewMainActivity.mWordList.get(0);
                        map.put("word", NewMainActivity.mWordList.get(0).get("meaning"));
                        NewMainActivity.mWordList.set(0, map);
                    }

                    if(getPager(SearchWordsCompleteDetails.this).getAdapter() == null) {
                        TaskPagerAdapter taskPagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
                        getPager(SearchWordsCompleteDetails.this).setAdapter(taskPagerAdapter);
                        getPager(SearchWordsCompleteDetails.this).setOnPageChangeListener(taskPagerAdapter);
                    }
                    if(isFirstFocus(SearchWordsCompleteDetails.this)){
                        setFirstFocus(SearchWordsCompleteDetails.this, false);
                        int currentItem = getPager(SearchWordsCompleteDetails.this).getCurrentItem();
                        getPager(SearchWordsCompleteDetails.this).setCurrentItem(getPosition(SearchWordsCompleteDetails.this), true);
                        if(getPager(SearchWordsCompleteDetails.this).getCurrentItem() == currentItem){
                            ((TaskPagerAdapter)getPager(SearchWordsCompleteDetails.this).getAdapter()).setVisibleSlide(getPager(SearchWordsCompleteDetails.this).getCurrentItem());
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Builds a WordFragment per list entry and tracks the live ones by page index so that only the
     * selected page is marked visible.
     */
    public class TaskPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        /**
         * Sized from the list when the adapter is constructed; slots are indexed by page and hold
         * null for pages not currently created.
         */
        public WordFragment[] fragments = new WordFragment[NewMainActivity.mWordList.size()];
        public TaskPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            HashMap<String, String> map = NewMainActivity.mWordList.get(arg0);
            boolean isWordMeaningPresent = false;
            // The loop stops at the first user-word meaning that, after URL decoding, equals this
            // entry's meaning ignoring case; an entry that fails to decode is compared as "".
            for (int counter = 0; counter < userWordList.length(); counter++) {
                String meaning = "";
                try {
                    meaning = URLDecoder.decode(userWordList.getJSONObject(counter).getString("meaning"), "UTF-8");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (meaning.equalsIgnoreCase(map.get("meaning"))) {
                    isWordMeaningPresent = true;
                    break;
                }
            }
            // The page receives the entry's word and meaning plus the match flag; the remaining
            // settings go in through the arguments bundle.
            Fragment fragment = new WordFragment(map.get("word"), map.get("meaning"), isWordMeaningPresent);
            Bundle args = new Bundle();
            args.putString("title", "title");
            args.putBoolean("isUserWord", getIsUserWords(SearchWordsCompleteDetails.this));
            args.putInt("type", getType(SearchWordsCompleteDetails.this));
            // At this point data holds whatever the lookup stored, or null if it did not set it.
            args.putString("data", getData(SearchWordsCompleteDetails.this));
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            // Returns the count captured in onCreate.
            return getWordCount(SearchWordsCompleteDetails.this) ;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            try {
                // Page titles are the upper-cased meaning; a missing entry or meaning gives an
                // empty title.
                return NewMainActivity.mWordList.get(position).get("meaning").toUpperCase(Locale.US);
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int page) {
            // Each newly selected page becomes the only one marked visible.
            setVisibleSlide(page);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no fragment state is saved when the pager's state is saved.
            return null;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            try {
                // Records the fragment under its page so that setVisibleSlide and onPause can
                // reach it.
                fragments[position] = (WordFragment) obj;
            } catch (ClassCastException e) {
                CAUtility.printStackTrace(e);
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is cleared when the pager drops the page, so the loops skip it.
            fragments[position] = null;
            super.destroyItem(container, position, object);
        }

        /**
         * Marks every live page as not visible.
         */
        public void onPause() {
            try {
                for (int i = 0; i < fragments.length; i++) {
                    WordFragment fragment = fragments[i];
                    if (fragment != null) {
                        fragment.setVisibility(false);
                    }
                }
            } catch (Throwable e) {
            }
        }

        /**
         * Hides every live page except visibleSlide, then shows that one.
         */
        public void setVisibleSlide(int visibleSlide) {
            try {
                for (int i = 0; i < fragments.length; i++) {
                    WordFragment fragment = fragments[i];
                    if (fragment != null && i != visibleSlide) {
                        fragment.setVisibility(false);
                    }
                }
                // If that slot is empty or out of range, the error is caught and every other page
                // stays hidden.
                fragments[visibleSlide].setVisibility(true);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }
}
