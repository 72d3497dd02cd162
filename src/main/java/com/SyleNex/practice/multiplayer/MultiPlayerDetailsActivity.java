/*
 * Shows a swipeable pager of opponent detail pages built from a cached opponent list, which is
 * keyed by the caller and the game type, and closes at once if that list is missing or empty.
 * onCreate reads the starting position and keys from the intent, loads the list, and on Lollipop
 * and later postpones the enter transition and registers a shared-element callback. It then wires
 * a pager adapter that builds one detail fragment per opponent. The adapter records the selected
 * page and the primary fragment, which the callback uses on exit. finishAfterTransition reports
 * both the starting and the final position back to the caller.
 */
package com.SyleNex.practice.multiplayer;

import android.app.SharedElementCallback;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPlayerDetailsActivity extends CAFragmentActivity {

    public ViewPager viewPager;
    public DetailsPagerAdapter pagerAdapter;
    public int currentPosition;
    public int initialPosition;
    public String callFrom;
    // Set once the fragment for the starting position has been flagged as the first one.
    public boolean firstFragmentSent;
    /**
     * Default used when the intent has no "gameType". It also forms part of the cache key and
     * decides whether the spellathon theme is applied.
     */
    public String gameType = "quizathon";
    public ArrayList<HashMap<String, String>> mFriends;

    /**
     * Set only in finishAfterTransition, so the shared-element callback changes the mapping only
     * on the way out and never on entry.
     */
    public boolean isExiting;
    public float density;
    public RelativeLayout rootLayout;

    @Override
    public void finishAfterTransition() {
        isExiting = true;
        Intent data = new Intent();
        // The caller gets the position it opened with and the page the user ended on. For example,
        // opened at 2 and swiped to 4 gives old 2 and current 4.
        data.putExtra("extra_old_item_position", getIntent().getExtras().getInt("extra_current_item_position"));
        data.putExtra("extra_current_item_position", currentPosition);
        setResult(RESULT_OK, data);
        super.finishAfterTransition();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiplayer_details);
        rootLayout = (RelativeLayout)findViewById(R.id.parentView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentPosition = extras.getInt("extra_current_item_position");
            initialPosition = currentPosition;
            callFrom = extras.getString("callFrom");
            gameType = extras.getString("gameType", gameType);
        }

        try {
            // The key joins the prefix, callFrom and gameType with underscores; a missing callFrom
            // concatenates as "null". Any exception is swallowed and leaves mFriends null, which
            // the check below turns into finish().
            mFriends = (ArrayList<HashMap<String, String>>) CAUtility.getObject(this, "opponentRecentList" + "_" + callFrom + "_" + gameType);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        if (mFriends == null || mFriends.size() == 0) {
            // The return stops the adapter setup, whose getCount and getItem read mFriends.
            finish();
            return;
        }

        // Matched case-insensitively; it swaps the background gradient and hides the background
        // image.
        if ("spellathon".equalsIgnoreCase(gameType)) {
            findViewById(R.id.parentView).setBackgroundResource(R.drawable.gradient_challenge_theme_2);
            findViewById(R.id.bgImage).setVisibility(View.GONE);
        }

        if (CAUtility.isLollipop()) {
            SharedElementCallback callback = new SharedElementCallback() {

                @Override
                public void onMapSharedElements(List<String> names,
                                                Map<String, View> sharedElements) {
                    // On exit, a current page with no shared view clears the mapping, so nothing
                    // animates back. If the user swiped away from the starting page, the mapping
                    // is replaced by that page's view under its own transition name. Otherwise the
                    // default mapping stays.
                    if (isExiting) {
                        RelativeLayout sharedView = pagerAdapter.getCurrentDetailsFragment().getSharedElement();
                        if (sharedView == null) {
                            names.clear();
                            sharedElements.clear();
                        } else if (currentPosition != initialPosition) {
                            names.clear();
                            sharedElements.clear();
                            names.add(sharedView.getTransitionName());
                            sharedElements.put(sharedView.getTransitionName(), sharedView);
                        }
                    }
                }
            };
            postponeEnterTransition();
            // The enter callback also runs when this activity finishes, which is why it can remap
            // the return transition.
            setEnterSharedElementCallback(callback);
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        density = CAUtility.getDensity(this);
        viewPager.setClipToPadding(false);
        // The 16 dp gap is scaled to pixels, e.g. a density of 2 gives 32 px.
        viewPager.setPageMargin((int) (16 * density));

        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter doubles as the page listener so onPageSelected keeps currentPosition in step
        // with swipes.
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, rootLayout, typeface);
    }

    public class DetailsPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public FragmentMultiPlayerDetails currentFragment;

        public DetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set is reported
            // as changed.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {

            FragmentMultiPlayerDetails f = new FragmentMultiPlayerDetails();
            Bundle args = new Bundle();

            // A null entry still yields a fragment, but with empty arguments.
            HashMap<String, String> friendInfo = mFriends.get(position);
            if (friendInfo != null) {
                args.putString("name", friendInfo.get("name"));
                args.putString("image", friendInfo.get("image"));
                args.putString("helloCode", friendInfo.get("helloCode"));
                // The stored key "averageScore" is passed on as "avgScore".
                args.putString("avgScore", friendInfo.get("averageScore"));
                args.putString("totalScore", friendInfo.get("totalScore"));
                args.putString("city", friendInfo.get("city"));
                args.putString("country", friendInfo.get("country"));
                args.putInt("position", position);
                args.putString("gameType", gameType);
                String wonPerStr = friendInfo.get("wonPer");
                if (CAUtility.isValidString(wonPerStr)) {
                    // The percentage is parsed as a float and truncated, e.g. "66.7" gives 66.
                    // Text that is not a number makes Float.valueOf throw.
                    args.putInt("wonPer", (int) Float.valueOf(wonPerStr).floatValue());
                }
                args.putString("callFrom", callFrom);
                // Only the first fragment built for the current position gets the flag. Pages
                // rebuilt later at that position, e.g. after swiping away and back, do not.
                if (currentPosition == position && !firstFragmentSent) {
                    firstFragmentSent = true;
                    args.putBoolean("isFirstFragment", firstFragmentSent);
                }
            }
            f.setArguments(args);

            return f;
        }

        @Override
        public int getCount() {
            return mFriends.size();
        }

        public FragmentMultiPlayerDetails getCurrentDetailsFragment() {
            return currentFragment;
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes the full pager width.
            return 1f;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager passes the fragment now on screen. The cast holds because getItem only
            // creates FragmentMultiPlayerDetails, and the exit callback reads the value stored
            // here.
            currentFragment = (FragmentMultiPlayerDetails)object;
        }
    }

}
