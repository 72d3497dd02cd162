package com.SyleNex.chat.support;

import androidx.fragment.app.Fragment;

/**
 * A page of the helpline chat window. The window tells the page when it is shown or hidden, and
 * when the row highlight of a copy action is to be cleared.
 */
public class CAChatFragment extends Fragment {

    /**
     * Called when the page becomes the one shown.
     */
    public void onVisible() {
    }

    /**
     * Called when the page stops being the one shown.
     */
    public void onInvisible() {
    }

    /**
     * Clears the highlight that a copy action left on a row.
     */
    public void resetCopiedText() {
    }
}
