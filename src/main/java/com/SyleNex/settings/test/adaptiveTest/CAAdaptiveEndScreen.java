package com.SyleNex.settings.test.adaptiveTest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.helloenglish.b2b.R;

/**
 * The end of the adaptive test: the lesson level that the test placed the user at, and the score
 * band ("score", e.g. "32 - 48") when "isScoreVisible" is 1.
 */
public class CAAdaptiveEndScreen extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adaptive_end, container, false);
        Bundle arguments = getArguments();
        TextView scoreText = rootView.findViewById(R.id.scoreText);
        scoreText.setText(getString(R.string.adaptive_test_score, arguments.getString("score")));
        scoreText.setVisibility(arguments.getInt("isScoreVisible") == 1 ? View.VISIBLE : View.GONE);
        TextView levelText = rootView.findViewById(R.id.levelText);
        levelText.setText(getString(R.string.adaptive_test_level, arguments.getInt("level")));
        return rootView;
    }
}
