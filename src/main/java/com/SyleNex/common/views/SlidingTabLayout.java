/*
 * Shows a scrolling row of TextView tabs built from a ViewPager's adapter, with a coloured line
 * drawn under the selected tab. setViewPager fills tabStrip and registers internalPageListener on
 * the pager. That listener stores selectedPosition and selectionOffset as the pager moves, and
 * onDraw reads them to slide the line from one tab toward the next. Each page event goes on to the
 * listener from setOnPageChangeListener after the tabs have followed it. textColor and
 * distributeEvenly are read only while tabs are built, so set them before calling setViewPager.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. A click on a
 * tab shows its page, and a line under the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The colour resource of the tabs' titles.
     */
    public int textColor;

    /**
     * The only child of this scroll view; the tab at index i stands for page i.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private boolean distributeEvenly;
    /**
     * Tab i's line takes colors[i % n]; for example, with two colours tabs 0, 2 and 4 share the
     * first.
     */
    private int[] indicatorColors = new int[]{0xFF33B5E5};
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Kept as one instance so that setViewPager can take it off a previous pager.
     */
    private final InternalPageListener internalPageListener = new InternalPageListener();
    private int selectedPosition;
    /**
     * Fraction from 0 to 1 of the way from selectedPosition's tab to the next, as the pager
     * reports it while scrolling.
     */
    private float selectionOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the full width so that equal weights can fill the
        // row. setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw, where
        // the line is drawn.
        setFillViewport(true);
        setWillNotDraw(false);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * With true, the tabs share the row's width equally.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Sets the colours of the selected tab's line, one per tab in turn.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    /**
     * Is told the pager's page changes, after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager and follows it.
     */
    public void setViewPager(ViewPager viewPager) {
        // Clearing the old tabs and unhooking the old pager first means a second call neither
        // doubles the tabs nor leaves the old pager moving the line; a null pager leaves the row
        // empty.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(internalPageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        // A pager without an adapter gets no tabs.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            int padding = (int) (12 * density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // Zero keeps the TextView's default colour; any other value is looked up as a colour
            // resource.
            if (textColor != 0) {
                tab.setTextColor(ContextCompat.getColor(getContext(), textColor));
            }
            // Evenly distributed tabs get width 0 and weight 1, so n tabs each take 1/n of the
            // row; otherwise each tab is as wide as its title.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read when the click happens, so the click turns the pager that
                    // is set at that moment.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, params);
        }
        selectedPosition = viewPager.getCurrentItem();
        updateSelection();
    }

    /**
     * Marks the tab of the current page as selected.
     */
    private void updateSelection() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == selectedPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for a position with no tab, so an empty row draws no line.
        View selected = tabStrip.getChildAt(selectedPosition);
        if (selected == null) {
            return;
        }
        float left = selected.getLeft();
        float right = selected.getRight();
        View next = tabStrip.getChildAt(selectedPosition + 1);
        // Example: tab 0 spans 0–100 and tab 1 spans 100–250; at offset 0.5 the line spans 50–175.
        if (next != null && selectionOffset > 0) {
            left += (next.getLeft() - left) * selectionOffset;
            right += (next.getRight() - right) * selectionOffset;
        }
        indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
        float thickness = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - thickness, right, getHeight(), indicatorPaint);
    }

    /**
     * Moves the selection with the pager and passes the changes on.
     */
    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The tabs' selected state is left alone here; it changes only in onPageSelected,
            // while the line follows the drag.
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // Resetting the offset makes the line come to rest fully under the chosen tab.
            selectionOffset = 0;
            updateSelection();
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
