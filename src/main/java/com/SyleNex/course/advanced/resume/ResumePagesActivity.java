/*
 * Builds one fragment per page image from the intent extras and shows them in a ResumePager that
 * is the whole content view. It tells every fragment whether it is the selected page and passes on
 * each scroll-state change. A page with a non-empty comment becomes a ResumeCommentPageFragment;
 * any other page becomes a ResumePageFragment. The adapter and the page listener share the pages
 * list, and the adapter swaps in the fragment it actually attaches at each position. Pages call
 * swipeState to lock or unlock the swiping.
 */
package com.SyleNex.course.advanced.resume;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.b2b.R;

import java.util.ArrayList;

/**
 * Pages through the pages of a resume: extras "imagePaths" (the page images, in order),
 * "comments" (per page, the reviewer's comment JSON; a page with comments shows them with
 * ResumeCommentPageFragment, one without is a plain ResumePageFragment), "isSampleResume" and
 * "organization" (for the sample resume's pages). A zoomed page locks the paging through
 * swipeState.
 */
public class ResumePagesActivity extends CAFragmentActivity implements SwipeListener {
    private static final String TAG = "ResumePagesActivity";

    public ResumePager pager;
    private ArrayList<String> imagePaths;
    private ArrayList<String> comments;
    private final ArrayList<CAFragment> pages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePaths = getIntent().getStringArrayListExtra("imagePaths");
        comments = getIntent().getStringArrayListExtra("comments");
        // Without the extra, the pager gets no pages.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        // True only when there is exactly one image.
        boolean isSingle = imagePaths.size() == 1;
        for (int i = 0; i < imagePaths.size(); i++) {
            // The comment list may be missing or shorter than the images; a page past its end gets
            // no comment and is shown plainly.
            String comment = comments != null && i < comments.size() ? comments.get(i) : null;
            Bundle args = new Bundle();
            args.putString("imagePath", imagePaths.get(i));
            args.putBoolean("isSinglePage", isSingle);
            CAFragment page;
            if (comment != null && !comment.isEmpty()) {
                // The comment JSON reaches the fragment under the key "alpha".
                args.putString("alpha", comment);
                page = new ResumeCommentPageFragment();
            } else {
                args.putBoolean("isSampleResume", getIntent().getBooleanExtra("isSampleResume", false));
                args.putString("organization", getIntent().getStringExtra("organization"));
                page = new ResumePageFragment();
            }
            page.setArguments(args);
            pages.add(page);
        }
        pager = new ResumePager(this);
        // The fragment manager needs a container id to attach the pages, and a pager made in code
        // has none until one is set.
        pager.setId(R.id.resumePager);
        setContentView(pager);
        pager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < pages.size(); i++) {
                    // Only the page at the selected position gets true; every other page gets
                    // false.
                    pages.get(i).setVisibility(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (CAFragment page : pages) {
                    page.pageScrollStateChanged();
                }
            }
        });
    }

    /**
     * Locks (false) or unlocks (true) the paging, as a page is zoomed or reset.
     */
    @Override
    public void swipeState(boolean enable) {
        CALogUtility.d(TAG, "swipeState " + enable);
        // The flag is checked on every touch event, so the change applies from the next touch.
        pager.pagingEnabled = enable;
    }

    /**
     * A pager whose paging can be locked.
     */
    public static class ResumePager extends ViewPager {
        public boolean pagingEnabled = true;

        public ResumePager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While locked, the pager neither intercepts nor handles touches, so a zoomed page
            // gets the gestures.
            return pagingEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return pagingEnabled && super.onTouchEvent(event);
        }
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {
        PagesAdapter(FragmentManager manager) {
            // Only the page on screen is resumed; the others are kept at most started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment that the fragment manager restored instead of the one
            // from getItem; storing it keeps setVisibility and pageScrollStateChanged reaching the
            // fragment actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pages.set(position, (CAFragment) fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
