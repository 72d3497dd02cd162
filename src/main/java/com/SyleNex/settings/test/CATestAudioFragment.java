/*
 * A fragment that plays one audio clip and shows the multiple-choice questions about it, passing
 * the picked answers to its host activity. Its arguments carry a JSON object, which onCreateView
 * parses into the clip's file name and a questions array. initializePlayer then prepares a
 * MediaPlayer asynchronously, and populateQuestions inflates one block of shuffled options per
 * question. Once onPrepared fires, playback starts and a 100 ms timer keeps the seek bar and
 * elapsed time in step. Each tapped option is stored by question id, and when every question has
 * an answer the listener's enableNextButton receives the whole map.
 */
package com.SyleNex.settings.test;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.SyleNex.common.CAUtility;
import com.helloenglish.b2b.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for every player callback, for the seek bar and for the play control,
 * so all playback state lives in the fields below and is changed from these callbacks on the main
 * thread, apart from the timer task.
 */
public class CATestAudioFragment extends Fragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener,
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener,
        View.OnClickListener {
    /**
     * Replaced on each initializePlayer call and set to null by releasePlayer. Every use checks it
     * for null first.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Becomes true only in onPrepared and false again in onError and releasePlayer. resumePlayback
     * refuses to start while it is false, because start on an unprepared player is an illegal
     * state.
     */
    public boolean prepared;
    public SeekBar seekBar;
    public TextView currentTimeText;
    public TextView totalTimeText;
    public View playLayout;
    public ImageView playButton;
    public TextView beforeReadText;
    public TextView afterReadText;
    /**
     * Playback position in milliseconds. It is saved on pause and reset to 0 on completion, and
     * resumePlayback seeks back to it when it is greater than zero.
     */
    public int currentPosition;
    /**
     * Clip length in milliseconds, or -1 when the player reports no duration. In that case the
     * seek bar works in percent (max 100) and user seeks are ignored.
     */
    public int duration;
    /**
     * Set in onPause so that the next onResume only clears it and does not restart the audio
     * automatically.
     */
    public boolean paused = false;
    /**
     * A timer used by updating seekbar and current time
     */
    public Timer timer;
    /**
     * Holds the current ProgressTimerTask. cancelProgressTimer stops the timer but leaves this
     * reference as it is.
     */
    public TimerTask timerTask;
    /**
     * Host activity cast in onAttach. It is told through enableNextButton once every question has
     * an answer.
     */
    public ButtonStateListener listener;
    /**
     * Bare file name of the clip, taken from the JSON path. When it is left empty,
     * initializePlayer uses a fixed remote stream instead.
     */
    public String audioFileName = "";
    public LinearLayout questionList;
    /**
     * The JSON "question" array. Each element needs question, right_answer, option_1, option_2 and
     * question_id, and may have further optional option keys.
     */
    public JSONArray questions;
    public JSONObject questionObject;
    /**
     * Maps question_id to the text of the chosen option. Because the key is the id, choosing again
     * replaces the earlier answer and does not add to the count.
     */
    public HashMap<String, String> answerMap;
    public View rootView;

    /**
     * Uses the Activity overload of onAttach to take the host as the listener.
     */
    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement ButtonStateListener, the exception is only logged in
            // debug mode and the listener stays null.
            listener = (ButtonStateListener) activity;
        } catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Called once prepareAsync from initializePlayer has finished. It fills in the total and
     * current time labels, starts playback and only then wires up the seek bar and play control,
     * so those controls do nothing before preparation.
     */
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        prepared = true;
        // Get the media item duration
        duration = mediaPlayer.getDuration();
        currentPosition = mediaPlayer.getCurrentPosition();
        // A duration of -1 means the length is unknown. The bar then gets a 0–100 range so that
        // buffering percentages can be shown directly.
        if (duration == -1) {
            totalTimeText.setText("00:00");
            seekBar.setMax(100);
        } else {
            // For a known duration the bar range is in milliseconds, which lets seekTo take the
            // progress value unchanged in onProgressChanged.
            seekBar.setMax(duration);
            // Splits milliseconds into h:mm:ss. For example, 3,725,000 ms gives 3725 s, then 62
            // min and 5 s, then 1 h and 2 min, which shows as "01:02:05". For 95,000 ms the hour
            // is 0, so the hour part is left out and the text is "01:35".
            int seconds = duration / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            String timeText = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);

            totalTimeText.setText(timeText);
        }
        // Usually 0 right after preparation. The same formatting is applied so that both labels
        // use one style.
        if (currentPosition == -1) {
            currentTimeText.setText("00:00");
        } else {
            int seconds = currentPosition / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            String timeText = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);

            currentTimeText.setText(timeText);
        }
        try {
            // Starts playing at once. This works because prepared was set above; if the two steps
            // were swapped, the start would be refused.
            resumePlayback();
            // Attached only after preparation, so that drags and taps before then cannot call
            // seekTo or start on a player that isn't ready.
            seekBar.setOnSeekBarChangeListener(this);
            playLayout.setOnClickListener(this);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The second argument is the buffered percentage from 0 to 100. It is scaled to the bar's
     * range so that the secondary progress lines up with playback progress.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        if (duration == -1) {
            seekBar.setSecondaryProgress(i);
        } else {
            // Converts percent to milliseconds. For example, a duration of 200,000 ms buffered to
            // 40 gives 40 × 200,000 / 100 = 80,000.
            seekBar.setSecondaryProgress(i * duration / 100);
        }
    }

    /**
     * Moves playback to the dragged position. The progress value is already in milliseconds
     * because the bar's max equals the duration.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The fromUser flag leaves out the timer's own setProgress calls. Without it, every tick
        // would seek the player to where it already is. Seeking is also skipped while the duration
        // is unknown, since the bar is then in percent.
        if (duration > -1 && b) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * At the end of the clip the position is reset to 0, so the next resumePlayback starts from
     * the beginning without a seek. The icon goes back to play and the ticking timer stops.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        currentPosition = 0;
        playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        cancelProgressTimer();
    }

    /**
     * Marks the player as unprepared and detaches the controls, so that taps cannot reach a player
     * after reset. Once reset, the player must get a new data source and be prepared again before
     * it can play.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        prepared = false;
        seekBar.setOnSeekBarChangeListener(null);
        playLayout.setOnClickListener(null);
        mediaPlayer.reset();
        // Returning true reports the error as handled, so the player does not go on to call
        // onCompletion for this failure.
        return true;
    }

    /**
     * Runs after a user drag or after the seekTo in resumePlayback. It moves the bar to the exact
     * position the player reached and shows it as mm:ss, or h:mm:ss when there are hours, using
     * the same arithmetic as onPrepared.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        currentPosition = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(currentPosition);

        if (currentPosition == -1) {
            currentTimeText.setText("00:00");
        } else {
            int seconds = currentPosition / 1000;
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int hours = minutes / 60;
            minutes = minutes % 60;
            String timeText = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") + String.format(Locale.US, "%02d", minutes) + ":" + String.format(Locale.US, "%02d", seconds);
            currentTimeText.setText(timeText);
        }
    }

    /**
     * Toggles playback from the play area. A playing player is paused; in every other case
     * resumePlayback is tried, and it does nothing until the player is prepared.
     */
    @Override
    public void onClick(View view) {
        // Only the play area registers this fragment as its click listener, so any other view is
        // ignored.
        if (view == playLayout) {
            if (mediaPlayer != null && mediaPlayer.isPlaying())
                try {
                    pausePlayback();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            else
                try {
                    resumePlayback();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Builds the view, reads the question payload from the arguments, starts preparing the player
     * and then adds the question blocks. Preparation is asynchronous, so the questions appear
     * before the audio is ready.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_test_audio, viewGroup, false);
        // When the fragment is not attached there is no activity to take the display or files
        // directory from, so the bare layout is returned and nothing is loaded.
        if (!isAdded()) {
            return rootView;
        }
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        seekBar = rootView.findViewById(R.id.seekBar);
        currentTimeText = (TextView) rootView.findViewById(R.id.current_time);
        totalTimeText = (TextView) rootView.findViewById(R.id.total_time);
        playLayout = rootView.findViewById(R.id.play_layout);
        playButton = rootView.findViewById(R.id.play);
        beforeReadText = rootView.findViewById(R.id.articleBeforeReadText);
        // The text shown before reading is made visible and the text shown after reading is hidden
        // each time the view is created.
        beforeReadText.setVisibility(View.VISIBLE);
        afterReadText = rootView.findViewById(R.id.articleAfterReadText);
        afterReadText.setVisibility(View.GONE);

        questionList = rootView.findViewById(R.id.questionList);
        // The payload arrives as a JSON string under "audioQuestionObject". If it is absent or
        // fails to parse, audioFileName stays empty and questions stays null.
        Bundle bundle1 = getArguments();
        if (bundle1 != null) {
            if (bundle1.containsKey("audioQuestionObject")) {
                try {
                    questionObject = new JSONObject(bundle1.getString("audioQuestionObject"));
                    if (questionObject.has("audio_path")) {
                        String path = questionObject.getString("audio_path");
                        // Only the last path segment is kept, for example "a/b/clip.mp3" becomes
                        // "clip.mp3". initializePlayer looks for that name inside the app's own
                        // files directory.
                        String s = new File(path).getName();
                        audioFileName = s;
                    }
                    if (questionObject.has("question")) {
                        questions = questionObject.getJSONArray("question");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Checked again before the player and question views are created, since both need the
        // attached activity.
        if (!isAdded()) {
            return rootView;
        }
        // A new empty map is made here, so answers never carry over from an earlier view.
        answerMap = new HashMap<>();
        try {
            // A failure here, such as a missing source, is only logged in debug mode, so the
            // questions are still built.
            initializePlayer();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // No question blocks are added when the payload had no "question" array or the array was
        // empty.
        if (questions != null && questions.length() > 0) {
            populateQuestions();
        }
        return rootView;
    }

    /**
     * Adds a view with the shuffled answer options for every question.
     */
    public final void populateQuestions() {
        // For each question it collects the answer texts, shuffles them, inflates a block with ten
        // option rows and fills as many rows as there are texts. Every row gets a click handler
        // that marks the row as selected and records its text under the question's id. A
        // JSONException from a required key stops the loop, so earlier questions stay on screen
        // and later ones are never added.
        try {
            for (int i = 0; i < questions.length(); i++) {
                // A new list for each question. The right answer is always at index 0 and option_1
                // at index 1 before shuffling, so every block has at least two choices.
                ArrayList<String> stringArrayList = new ArrayList<>();
                JSONObject jsonObject = questions.getJSONObject(i);
                String question = jsonObject.getString("question");
                final String rightOption = jsonObject.getString("right_answer");
                String option1 = jsonObject.getString("option_1");
                String option2 = jsonObject.getString("option_2");
                // Keys from option_3 onward are read with optString, so a missing key gives an
                // empty string. option_1, option_2 and question_id use getString and throw when
                // absent.
                String option3 = jsonObject.optString("option_3");
                String option4 = jsonObject.optString("option_4");
                String option5 = jsonObject.optString("option_5");
                String option6 = jsonObject.optString("option_6");
                String option7 = jsonObject.optString("option_7");
                String option8 = jsonObject.optString("option_8");
                String option10 = jsonObject.optString("option_10");
                stringArrayList.add(rightOption);
                stringArrayList.add(option1);
                // Options are added in key order and adding stops at the first empty one. For
                // example, with option_2 and option_3 filled and option_4 empty, the list is right
                // answer, option_1, option_2, option_3, and everything from option_5 on is
                // ignored. The key after option_8 that is read is option_10.
                if (option2 != null && !"".equals(option2) && !option2.isEmpty()) {
                    stringArrayList.add(option2);
                    if (option3 != null && !"".equals(option3) && !option3.isEmpty()) {
                        stringArrayList.add(option3);
                        if (option4 != null && !"".equals(option4) && !option4.isEmpty()) {
                            stringArrayList.add(option4);
                            if (option5 != null && !"".equals(option5) && !option5.isEmpty()) {
                                stringArrayList.add(option5);
                                if (option6 != null && !"".equals(option6) && !option6.isEmpty()) {
                                    stringArrayList.add(option6);
                                    if (option7 != null && !"".equals(option7) && !option7.isEmpty()) {
                                        stringArrayList.add(option7);
                                        if (option8 != null && !"".equals(option8) && !option8.isEmpty()) {
                                            stringArrayList.add(option8);
                                            if (option10 != null && !"".equals(option10) && !option10.isEmpty()) {
                                                stringArrayList.add(option10);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Shuffling means a choice's row position says nothing about whether it is
                // correct, so the handlers below record the displayed text and not a row number.
                Collections.shuffle(stringArrayList);
                // Read after the options. A question without an id throws here, before its block
                // is inflated.
                final String questionId = jsonObject.getString("question_id");

                // Inflated with questionList as parent for layout parameters but not attached yet.
                // It is added only at the end of the loop body, after every handler is set.
                View questionListView = LayoutInflater.from(getActivity()).inflate(R.layout.question_layout, questionList, false);
                TextView questionText = questionListView.findViewById(R.id.questionText);
                final TextView listText_1 = questionListView.findViewById(R.id.listtext1);
                final TextView listText_2 = questionListView.findViewById(R.id.listtext2);
                TextView listText_3 = questionListView.findViewById(R.id.listtext3);
                TextView listText_4 = questionListView.findViewById(R.id.listtext4);
                TextView listText_5 = questionListView.findViewById(R.id.listtext5);
                TextView listText_6 = questionListView.findViewById(R.id.listtext6);
                TextView listText_7 = questionListView.findViewById(R.id.listtext7);
                TextView listText_8 = questionListView.findViewById(R.id.listtext8);
                TextView listText_9 = questionListView.findViewById(R.id.listtext9);
                TextView listText_10 = questionListView.findViewById(R.id.listtext10);
                final LinearLayout option_1 = questionListView.findViewById(R.id.option1);
                final LinearLayout option_2 = questionListView.findViewById(R.id.option2);
                final LinearLayout option_3 = questionListView.findViewById(R.id.option3);
                final LinearLayout option_4 = questionListView.findViewById(R.id.option4);
                final LinearLayout option_5 = questionListView.findViewById(R.id.option5);
                final LinearLayout option_6 = questionListView.findViewById(R.id.option6);
                final LinearLayout option_7 = questionListView.findViewById(R.id.option7);
                final LinearLayout option_8 = questionListView.findViewById(R.id.option8);
                final LinearLayout option_9 = questionListView.findViewById(R.id.option9);
                final LinearLayout option_10 = questionListView.findViewById(R.id.option10);
                final ImageView radio_button_1 = (ImageView) questionListView.findViewById(R.id.test_radio_button1);
                final ImageView radio_button_2 = (ImageView) questionListView.findViewById(R.id.test_radio_button2);
                final ImageView radio_button_3 = (ImageView) questionListView.findViewById(R.id.test_radio_button3);
                final ImageView radio_button_4 = (ImageView) questionListView.findViewById(R.id.test_radio_button4);
                final ImageView radio_button_5 = (ImageView) questionListView.findViewById(R.id.test_radio_button5);
                final ImageView radio_button_6 = (ImageView) questionListView.findViewById(R.id.test_radio_button6);
                final ImageView radio_button_7 = (ImageView) questionListView.findViewById(R.id.test_radio_button7);
                final ImageView radio_button_8 = (ImageView) questionListView.findViewById(R.id.test_radio_button8);
                final ImageView radio_button_9 = (ImageView) questionListView.findViewById(R.id.test_radio_button9);
                final ImageView radio_button_10 = (ImageView) questionListView.findViewById(R.id.test_radio_button10);
                // Numbering is 1-based, so the first question reads "1. " followed by its text.
                questionText.setText((i + 1) + ". " + question);
                // Rows 1 and 2 are always filled, because the list has at least two entries.
                listText_1.setText(stringArrayList.get(0));
                listText_2.setText(stringArrayList.get(1));
                // Rows 3 to 10 are made visible one after another, each only when the option that
                // made the list longer is filled and the list has an entry at that index. In the
                // four-entry example, rows 3 and 4 are shown and the chain stops when option_4
                // turns out to be empty. This code never hides a row.
                if (option2 != null && !"".equals(option2) && !option2.isEmpty()) {
                    if ((0 + 2) < stringArrayList.size()) {
                        option_3.setVisibility(View.VISIBLE);
                        listText_3.setText(stringArrayList.get(2));
                        if (option3 != null && !"".equals(option3) && !option3.isEmpty()) {
                            if ((0 + 3) < stringArrayList.size()) {
                                option_4.setVisibility(View.VISIBLE);
                                listText_4.setText(stringArrayList.get(3));
                                if (option4 != null && !"".equals(option4) && !option4.isEmpty()) {
                                    if ((0 + 4) < stringArrayList.size()) {
                                        option_5.setVisibility(View.VISIBLE);
                                        listText_5.setText(stringArrayList.get(4));
                                        if (option5 != null && !"".equals(option5) && !option5.isEmpty()) {
                                            if ((0 + 5) < stringArrayList.size()) {
                                                option_6.setVisibility(View.VISIBLE);
                                                listText_6.setText(stringArrayList.get(5));
                                                if (option6 != null && !"".equals(option6) && !option6.isEmpty()) {
                                                    if ((0 + 6) < stringArrayList.size()) {
                                                        option_7.setVisibility(View.VISIBLE);
                                                        listText_7.setText(stringArrayList.get(6));
                                                        if (option7 != null && !"".equals(option7) && !option7.isEmpty()) {
                                                            if ((0 + 7) < stringArrayList.size()) {
                                                                option_8.setVisibility(View.VISIBLE);
                                                                listText_8.setText(stringArrayList.get(7));
                                                                if (option8 != null && !"".equals(option8) && !option8.isEmpty()) {
                                                                    if ((0 + 8) < stringArrayList.size()) {
                                                                        option_9.setVisibility(View.VISIBLE);
                                                                        listText_9.setText(stringArrayList.get(8));
                                                                        if (option10 != null && !"".equals(option10) && !option10.isEmpty()) {
                                                                            if ((0 + 9) < stringArrayList.size()) {
                                                                                option_10.setVisibility(View.VISIBLE);
                                                                                listText_10.setText(stringArrayList.get(9));
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Tapping a radio icon sends the tap to its row, so the icon and the row share one
                // selection path.
                radio_button_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // callOnClick runs only the row's listener and exists from API 15. Older
                        // versions fall back to performClick.
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_1.callOnClick();
                        } else {
                            option_1.performClick();
                        }
                    }
                });

                radio_button_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_2.callOnClick();
                        } else {
                            option_2.performClick();
                        }
                    }
                });

                radio_button_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_3.callOnClick();
                        } else {
                            option_3.performClick();
                        }
                    }
                });

                radio_button_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_4.callOnClick();
                        } else {
                            option_4.performClick();
                        }
                    }
                });

                radio_button_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_5.callOnClick();
                        } else {
                            option_5.performClick();
                        }
                    }
                });

                radio_button_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_6.callOnClick();
                        } else {
                            option_6.performClick();
                        }
                    }
                });

                radio_button_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_7.callOnClick();
                        } else {
                            option_7.performClick();
                        }
                    }
                });

                radio_button_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_8.callOnClick();
                        } else {
                            option_8.performClick();
                        }
                    }
                });

                radio_button_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_9.callOnClick();
                        } else {
                            option_9.performClick();
                        }
                    }
                });

                radio_button_10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            option_10.callOnClick();
                        } else {
                            option_10.performClick();
                        }
                    }
                });
                // Selects row 1. It checks and fully shows its radio icon, unchecks and dims the
                // other nine to 0.54 alpha, highlights its background and clears the rest, then
                // stores the row's displayed text for this question.
                option_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_1.setAlpha((float) 1);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        // Colours are resolved through getActivity() on every tap, so this assumes
                        // the fragment is still attached when an option is chosen.
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        // The stored value is the row's displayed text after the shuffle, so it is
                        // the option text itself and not its position.
                        answerMap.put(questionId, listText_1.getText().toString());
                        // The count reaches the number of questions only when every question id
                        // has an entry. It is checked on every tap, so later changes of answer
                        // call the listener again with the updated map. If two questions share an
                        // id they fill one entry, and the size stays below the array length.
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });
                // Same selection path as row 1, but for row 2, which is also always filled.
                option_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setAlpha((float) 1);
                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_2.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });
                // Selects row 3. The row can only be tapped when it was made visible, which needs
                // a list of at least three entries.
                option_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setAlpha((float) 1);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_3.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });

                // Selects row 4, unchecking and dimming the others and saving the fourth shuffled
                // text as the answer.
                option_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 1);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_4.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });
                // Selects row 5, with the same reset of the other nine rows before the answer is
                // saved.
                option_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 1);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_5.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });

                // Selects row 6. Like each other handler, it resets all ten rows, hidden ones
                // included, so exactly one radio icon is checked.
                option_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 1);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_6.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });

                // Selects row 7 and saves its text under the question id.
                option_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 1);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_7.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });
                // Selects row 8 and saves its text under the question id.
                option_8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 1);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_8.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });

                // Selects row 9. It can hold text only when the list reached nine entries, which
                // needs every option through option_8 to be filled.
                option_9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 1);
                        radio_button_10.setAlpha((float) 0.54);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        answerMap.put(questionId, listText_9.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });
                // Selects row 10. It is shown only when option_10 is also filled, which is the
                // largest possible list of ten entries.
                option_10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        radio_button_1.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_2.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_3.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_4.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_5.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_6.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_7.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_8.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_9.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                        radio_button_10.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);

                        radio_button_1.setAlpha((float) 0.54);
                        radio_button_2.setAlpha((float) 0.54);
                        radio_button_3.setAlpha((float) 0.54);
                        radio_button_4.setAlpha((float) 0.54);
                        radio_button_5.setAlpha((float) 0.54);
                        radio_button_6.setAlpha((float) 0.54);
                        radio_button_7.setAlpha((float) 0.54);
                        radio_button_8.setAlpha((float) 0.54);
                        radio_button_9.setAlpha((float) 0.54);
                        radio_button_10.setAlpha((float) 1);
                        option_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_6.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_7.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_8.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_9.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        option_10.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ca_yellow_hover));
                        answerMap.put(questionId, listText_10.getText().toString());
                        if (answerMap.size() == questions.length()) {
                            listener.enableNextButton(answerMap);
                        }
                        Log.i("TestDemo", "answerList = " + answerMap);
                    }
                });

                // The block is attached only after all of its handlers are set, so no row can be
                // tapped while half wired.
                questionList.addView(questionListView);
            }
        } catch (JSONException e) {
            // A malformed question ends the whole loop here, and the blocks already added stay on
            // screen.
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the media player.
     */
    public final void releasePlayer()
            throws Exception {
        Log.i("AudioB2B", "destroyPlayer");
        // Cleared before release, so that resumePlayback called during teardown does nothing.
        prepared = false;
        if (mediaPlayer != null) {
            // stop is called only while playing. Reset and release then run in all cases, and
            // clearing the field lets later null checks see that no player exists.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Creates the media player for the downloaded audio file, or the sample URL if no file name is known.
     */
    public final void initializePlayer() throws Exception {
        Log.i("AudioB2B", "initializePlayer");
        // Any earlier player is released first, so the fragment never holds two players at once.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The fixed remote sample stream is used when no file name came from the payload,
        // including when the name is the literal text "null".
        if (audioFileName == null || "".equals(audioFileName) || "null".equals(audioFileName) || audioFileName.isEmpty()) {
            mediaPlayer.setDataSource("https://s3.amazonaws.com/vid-and/sample.mp4");
        } else {
            // Returns before the listeners are set and before prepareAsync, because the files
            // directory needs an attached activity.
            if (!isAdded()) {
                return;
            }
            // The clip is expected in an app-specific subfolder of the internal files directory,
            // under the name taken from the payload path.
            String path = getActivity().getFilesDir() + "/HelloEnglish/AudioTest/" + audioFileName;
            File audioFile = new File(path);
            if (audioFile.exists()) {
                if (audioFile.exists()) {
                    mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                }
            }
        }

        // The listeners are set before prepareAsync, so onPrepared or onError is sure to be
        // registered when preparation ends.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Returns at once. The player reports back later through onPrepared, which starts
        // playback, or through onError.
        mediaPlayer.prepareAsync();
    }

    /**
     * Pauses only a player that is actually playing, and saves the position first so that
     * resumePlayback can seek back to it.
     */
    public final void pausePlayback()
            throws Exception {
        Log.i("AudioB2B", "pausePlaying");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The position is read before pause, so it is the point where playback stopped.
            currentPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            // The timer would stop itself on its next tick anyway, but cancelling it here stops
            // the label updates at once.
            cancelProgressTimer();
        }
    }

    /**
     * Starts playback only for a prepared player that is not already playing, so repeated calls,
     * or calls before onPrepared, do nothing.
     */
    public final void resumePlayback()
            throws Exception {
        Log.i("AudioB2B", "resumeOrStartPlaying: " + (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()));
        if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // The seek comes after start. A saved position such as 42,000 ms makes playback jump
            // there, and onSeekComplete then updates the bar and label. A position of 0 after
            // completion needs no seek.
            if (currentPosition > 0) {
                mediaPlayer.seekTo(currentPosition);
            }
            // The icon shows the action the next tap will take, here stopping, while the timer
            // starts updating progress.
            playButton.setImageResource(R.drawable.ic_stop_white_24dp);
            startProgressTimer();
        }
    }

    /**
     * Audio always pauses when the fragment leaves the foreground. The flag records this for
     * onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        try {
            pausePlayback();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause the audio is not restarted automatically; the user resumes it from the
        // play control. Only a resume without an earlier pause, such as the first one, tries to
        // start playback, and that does nothing until the player is prepared.
        if (paused) {
            paused = false;
        } else {
            try {
                resumePlayback();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Start the timer to update the seek bar and time
     */
    public final void startProgressTimer() {
        // Any running timer is cancelled first, so repeated starts never leave two tasks updating
        // the bar.
        cancelProgressTimer();
        timer = new Timer();
        timerTask = new ProgressTimerTask();
        // Runs on the Timer's own background thread, first after 100 ms and then every 100 ms,
        // which is why the task posts its view updates to the UI thread.
        timer.schedule(timerTask, 100, 100);
    }

    /**
     * Cancel the timer
     */
    public final void cancelProgressTimer() {
        // A cancelled Timer cannot be scheduled again, so the field is cleared and
        // startProgressTimer makes a new one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Releases the player when the fragment is destroyed, which makes the player unusable from
     * then on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            releasePlayer();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds nothing to the saved state, so position and answers are not kept. A recreated fragment
     * reads its arguments again and starts with empty answers.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Only writes a debug log entry. Together with logHidden it is driven by setVisibility.
     */
    public final void logVisible() {
        Log.d("ViewPager", "Inside Visibe");
    }

    public final void logHidden() {
        Log.d("ViewPager", "Inside Hidden");
    }

    /**
     * Only logs whether the fragment became visible or hidden. It changes no playback or view
     * state.
     */
    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            logVisible();
        } else {
            logHidden();
        }

    }

    /**
     * A timer task to update the seek bar and time
     */
    public class ProgressTimerTask extends TimerTask {
        /**
         * Reads the position on the timer thread and hands the text and bar updates to the UI
         * thread, since views may only be changed there.
         */
        @Override
        public void run() {
            try {
                // When the player is gone or no longer playing, the task cancels its own timer.
                // This stops updates after completion or an outside pause.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                    // Same h:mm:ss arithmetic as onPrepared. For example, 61,500 ms gives 61 s,
                    // which shows as "01:01".
                    int seconds = currentPosition / 1000;
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;
                    final String timeText = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "") + String.format(Locale.US, "%02d", minutes) + ":" +
                            String.format(Locale.US, "%02d", seconds);
                    // The text is built before posting, but the bar reads the currentPosition
                    // field when the Runnable runs, so a later tick may already have changed it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentTimeText.setText(timeText);
                            seekBar.setProgress(currentPosition);
                        }
                    });
                } else {
                    cancelProgressTimer();
                }
            } catch (IllegalStateException e) {
                // getCurrentPosition and isPlaying throw IllegalStateException on a player in a
                // bad state. The timer is cancelled so that the error does not repeat every 100
                // ms.
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
                cancelProgressTimer();
            }
        }
    }
}
