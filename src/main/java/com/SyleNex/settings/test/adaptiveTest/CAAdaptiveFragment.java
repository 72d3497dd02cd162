/*
 * Shows one adaptive-test question and reports the user's first choice to the host activity.
 * onAttach takes the host as ResponseListener, and onCreateView builds one tappable view per entry
 * of "options". A tap sends the option text and whether it equals "answer". The answered flag lets
 * only one tap get through.
 */
package com.SyleNex.settings.test.adaptiveTest;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question of the adaptive test, from its "questionObject" argument ({question, options,
 * answer}). The option that the user taps is reported once to the host's ResponseListener.
 */
public class CAAdaptiveFragment extends Fragment {

    private static final String TAG = "CAAdaptiveFragment";

    /**
     * Told the option the user chose and whether it is the question's answer.
     */
    public interface ResponseListener {
        void nextQuestionId(String selectedOption, String nextQuestionId, boolean isCorrect);
    }

    /**
     * This is set only in onAttach and stays null when the host does not implement
     * ResponseListener. In that case choose ignores every tap.
     */
    private ResponseListener listener;
    /**
     * This starts false and is never reset, so each fragment instance reports at most one choice.
     */
    private boolean answered;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ResponseListener) {
            listener = (ResponseListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_adaptive_question, container, false);
        TextView questionText = rootView.findViewById(R.id.questionText);
        LinearLayout optionList = rootView.findViewById(R.id.optionList);
        // A missing argument or malformed JSON jumps to the catch. The view is still returned,
        // keeping only what was filled in before the failure.
        try {
            JSONObject question = new JSONObject(getArguments().getString("questionObject"));
            questionText.setText(question.optString("question"));
            final String answer = question.optString("answer");
            JSONArray options = question.optJSONArray("options");
            // A missing "options" array shows no options, and the question can then never be
            // answered.
            for (int i = 0; options != null && i < options.length(); i++) {
                final String option = options.getString(i);
                TextView optionView = (TextView) inflater.inflate(R.layout.adaptive_option, optionList, false);
                optionView.setText(option);
                optionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The comparison is exact and case-sensitive. For answer "went", the
                        // options "Went" and "went " both count as wrong.
                        choose(option, option.equals(answer));
                    }
                });
                optionList.addView(optionView);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return rootView;
    }

    /**
     * Reports the first option chosen; the host picks the next question itself from its graph.
     */
    private void choose(String option, boolean isCorrect) {
        if (answered || listener == null) {
            return;
        }
        answered = true;
        CALogUtility.d(TAG, "Chose " + option + " correct " + isCorrect);
        // The next-question id is always null here, because the host walks its own graph.
        listener.nextQuestionId(option, null, isCorrect);
    }
}
