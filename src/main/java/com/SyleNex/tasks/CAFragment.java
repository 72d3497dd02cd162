package com.SyleNex.tasks;

import androidx.fragment.app.Fragment;

/**
 * The base of the app's fragments that live in a paged screen: the screen tells each page when
 * the pager's scroll state changes and when the page is shown or hidden.
 */
public class CAFragment extends Fragment {

    /**
     * Called by the host when the pager's scroll state changes. Does nothing here.
     */
    public void pageScrollStateChanged() {
    }

    /**
     * Called by the host when the page is shown (true) or hidden (false). Does nothing here.
     */
    public void setVisibility(boolean visible) {
    }
}
