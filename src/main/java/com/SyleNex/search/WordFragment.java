package com.SyleNex.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

/**
 * One word card of SearchWordsCompleteDetails: the word and its meaning, marked when the user
 * has saved it. The pager shows the card of the page on show and hides the others.
 */
public class WordFragment extends Fragment {

    private static final String TAG = "WordFragment";

    private String word;
    private String meaning;
    private boolean isSaved;
    private boolean isShown = true;
    private View cardView;

    /**
     * For the system, which makes the card again from its saved state.
     */
    public WordFragment() {
    }

    public WordFragment(String word, String meaning, boolean isSaved) {
        this.word = word;
        this.meaning = meaning;
        this.isSaved = isSaved;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            word = savedInstanceState.getString("word");
            meaning = savedInstanceState.getString("meaning");
            isSaved = savedInstanceState.getBoolean("isSaved");
        }
    }

    /**
     * Returns the card: the word, its meaning and the saved mark, shown or hidden as the pager
     * last asked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cardView = inflater.inflate(R.layout.fragment_word, container, false);
        ((TextView) cardView.findViewById(R.id.word)).setText(word);
        ((TextView) cardView.findViewById(R.id.meaning)).setText(meaning);
        cardView.findViewById(R.id.savedWord).setVisibility(isSaved ? View.VISIBLE : View.GONE);
        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
        if (typeface != null) {
            CAUtility.setFontToAllTextView(getActivity(), cardView, typeface);
        }
        cardView.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
        return cardView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cardView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("word", word);
        outState.putString("meaning", meaning);
        outState.putBoolean("isSaved", isSaved);
    }

    /**
     * Shows the card when it is the page on show, and hides it otherwise.
     */
    public void setVisibility(boolean visible) {
        CALogUtility.d(TAG, word + (visible ? " shown" : " hidden"));
        isShown = visible;
        if (cardView != null) {
            cardView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
