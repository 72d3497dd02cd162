/*
 * Plays the review audio for one recorded answer and steps through the reviewer's timed text
 * comments as playback reaches them. onCreate reads the question and record ids.
 * checkforAudioFiles then either finds a non-empty local copy under external storage or starts
 * AudioDownloadTask to fetch one. Both paths end in loadFeedback, which parses the stored comment
 * JSON into parallel time and text lists and builds the MediaPlayer through preparePlayer;
 * onPrepared then sizes the seek bar and draws one dot per comment. While playing,
 * progressRunnable polls the position and pauses at each comment time, and the next and previous
 * buttons and seek-bar drags move the same currentIndex and seek the player.
 */
package com.SyleNex.course.advanced.recordfeedback;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity-level onTouch and onBufferingUpdate do nothing; touches are handled by the
 * anonymous listeners set in setupListeners.
 */
public class CARecordReviewedActivity extends CAActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, View.OnTouchListener, MediaPlayer.OnCompletionListener{

    public RelativeLayout backIcon;
    public SeekBar seekBar;
    public ImageView playButton;
    public TextView titleText, progressTimeText;
    public LinearLayout commentsArea;
    public TextView commentTitle, commentText;
    public ImageView previousButton, nextButton;

    /**
     * Comment texts in the order of the stored JSON array; comments.get(n - 1) pairs with
     * commentTimes.get(n - 1).
     */
    public ArrayList<String> comments;
    /**
     * Millisecond offsets into the audio where playback stops to show a comment; also used as seek
     * targets and marker positions.
     */
    public ArrayList<Integer> commentTimes;
    public String recordId;
    public String questionId;
    public MediaPlayer mediaPlayer;
    /**
     * True between onPause and onResume; progressRunnable stops reposting itself while it is set.
     */
    public boolean paused;
    /**
     * Mirrors the play button's toggle: set true when a click starts the player, false when a
     * click pauses it or preparePlayer resets it.
     */
    public boolean playing = false;
    /**
     * Number of the comment on screen, counted from 1, or 0 before any is shown; being one ahead
     * of the shown comment's list index, commentTimes.get(currentIndex) is the next stop for
     * progressRunnable.
     */
    public int currentIndex = 0;
    /**
     * Each comment time as a percentage of the track duration, used as the x position of its dot.
     */
    public float[] markerPositions;
    /**
     * Color resource ids parallel to markerPositions, resolved to colors only when
     * progressDrawable draws them.
     */
    public int[] markerColors;
    /**
     * Text of the JSON entry carrying a feedback key; if several entries carry one, the last wins.
     */
    public String feedback;

    /**
     * Absolute path of the local audio copy, set by loadFeedback only when that file exists;
     * preparePlayer uses it as the data source.
     */
    public String audioPath;
    public String audioFileName = "";
    public ProgressDialog progressDialog;
    /**
     * Decides what a play tap does: false re-runs checkforAudioFiles, true toggles playback.
     */
    public boolean audioFileExists = false;
    /**
     * Set by the progress dialog's cancel listener and polled by the download loop before each
     * chunk.
     */
    public boolean downloadCancelled = false;
    /**
     * Base of the remote audio location; checkforAudioFiles appends the user id, the record id and
     * the file name.
     */
    public static final String DOWNLOAD_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/RecordFeedBack/";
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Kept so a new download can cancel one still running.
     */
    public AudioDownloadTask downloadTask;

    /**
     * Polls playback every 10 ms and stops at the next comment time. Example: with commentTimes
     * [5000, 12000] and currentIndex 0, a position of 5004 pauses playback, sets currentIndex to 1
     * and shows comment 1; after the user resumes, the next stop is 12000.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // mediaPlayer is null after onCompletion releases it until preparePlayer replaces it.
            if(mediaPlayer != null) {
                int position = mediaPlayer.getCurrentPosition();
                seekBar.setProgress(position);
                setProgressText();
                CALogUtility.i("AudioRecord", "position = "+position);
                // Once every comment time has passed, currentIndex equals the list size and the
                // runnable only updates the position display.
                if(currentIndex < commentTimes.size() && currentIndex >= 0) {
                    if(position >= commentTimes.get(currentIndex)) {

                        if (currentIndex == 0) {
                            //previous button is disabled for first comment
                            previousButton.setAlpha(0.3f);
                            previousButton.setEnabled(false);
                            nextButton.setAlpha(0.54f);
                            nextButton.setEnabled(true);
                        } else if (currentIndex == commentTimes.size() - 1) {
                            //next button is disabled for last comment, previous is enabled
                            nextButton.setAlpha(0.3f);
                            nextButton.setEnabled(false);
                            previousButton.setAlpha(0.54f);
                            previousButton.setEnabled(true);
                        } else {
                            //no button is disabled otherwise
                            nextButton.setAlpha(0.54f);
                            nextButton.setEnabled(true);
                            previousButton.setAlpha(0.54f);
                            previousButton.setEnabled(true);
                        }
                        // A click while playing pauses the player, swaps the icon and removes this
                        // runnable from the queue, so playback halts at the comment.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            playButton.callOnClick();
                        } else {
                            playButton.performClick();
                        }
                        commentsArea.setVisibility(View.VISIBLE);
                        currentIndex++;
                        showComment(currentIndex);
                        // Returns without reposting; the next play click posts the runnable again.
                        return;
                    }
                }
            }
            // Reposts on the text view's handler; onPause sets paused, so the loop ends when the
            // activity leaves the foreground.
            if(!paused) {
                progressTimeText.postDelayed(progressRunnable, 10);
            }
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Runs once the audio is on disk, either directly from checkforAudioFiles or from the
     * download's onPostExecute. Each call appends to comments and commentTimes without clearing
     * them first.
     */
    public final void loadFeedback() {
        //use the local audio file as path if it exists
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Same folder and file name that checkforAudioFiles builds, so a finished download is
        // found here.
        File folder = new File(dir, "/HelloEnglish/RecordFeedback/"+recordId+"/");
        if(folder.exists()) {
            String path = folder.getAbsolutePath() + "/" + audioFileName;
            File audioFile = new File(path);
            if(audioFile.exists()) {
                audioPath = audioFile.getAbsolutePath();
            }
        }
        // The comments arrive as a JSON array string; an entry with a feedback key fills feedback,
        // and any other entry may carry a time in milliseconds and a comment text.
        String comentsRawSTr = RecordFeedback.get(recordId, questionId).getComments();
        try {
            JSONArray commentsJsonArray = new JSONArray(comentsRawSTr);
            for (int i = 0; i < commentsJsonArray.length(); i++) {
                JSONObject commentObj = commentsJsonArray.getJSONObject(i);
                if(commentObj.has("feedback")) {
                    feedback = commentObj.getString("feedback");
                } else {
                    if(commentObj.has("time")) {
                        // Time and text go into separate lists, so they stay paired by index only
                        // while each non-feedback entry has both keys.
                        commentTimes.add(commentObj.getInt("time"));
                    }
                    if(commentObj.has("comment")) {
                        comments.add(commentObj.getString("comment"));
                    }
                }

            }
        } catch (Throwable e) {
            // A parse failure keeps the entries read before it, and the player is still prepared
            // below.
            e.printStackTrace();
        }
        // The string "null" is treated the same as a missing path.
        if(!(audioPath == null || ("null").equals(audioPath) || audioPath.isEmpty())) {
            preparePlayer();
        }
    }

    /**
     * Resets the comment state and builds a new player for audioPath; called from loadFeedback and
     * again from onCompletion so the track can be replayed from the start.
     */
    public final void preparePlayer() {
        CALogUtility.i("playIntialize", "path = "+audioPath);
        commentsArea.setVisibility(View.GONE);
        currentIndex = 0;
        playButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        playing = false;
        // The play button stays dimmed and disabled until onPrepared enables it.
        playButton.setAlpha(0.20f);
        playButton.setEnabled(false);
        mediaPlayer = new MediaPlayer();
        //set the data source path
        try {
            // prepare() is synchronous and blocks the main thread until the source is ready; the
            // listeners are set only if it succeeds.
            mediaPlayer.setDataSource(audioPath);
            // Prepare the media player for playback
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            // Failures are only logged; with no prepared listener set, the play button stays
            // disabled.
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every control; called once from onCreate after checkforAudioFiles.
     */
    public final void setupListeners() {
        // Dims the icon while pressed; returning false lets the click listener still receive the
        // tap, and the other touch listeners below work the same way.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //action down or action move
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no local audio yet, a tap retries the lookup and download instead of
                // playing.
                if(!audioFileExists) {
                    checkforAudioFiles();
                } else {
                    if(!playing) {
                        if(mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        playButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                        playing = true;
                        // Posting the runnable starts position polling; the pause branch removes
                        // it so no stale callback keeps running.
                        progressTimeText.post(progressRunnable);
                    } else {
                        if(mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        playButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                        playing = false;
                        progressTimeText.removeCallbacks(progressRunnable);
                    }
                }
            }
        });

        // 0.54 is the buttons' normal alpha and 0.3 the pressed or disabled look.
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //action down or action move
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    playButton.setAlpha(0.3f);
                } else {
                    playButton.setAlpha(0.54f);
                }
                return false;
            }
        });

        // Moves to the following comment and seeks to its time. Example: with times [5000, 12000,
        // 20000] and currentIndex 1, the index becomes 2, comment 2 is shown and the player seeks
        // to 12000; reaching 3 disables the button.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(currentIndex - 1 >= 0 && (currentIndex - 1) < commentTimes.size()) {
                    currentIndex++;
                    if(currentIndex >= commentTimes.size()) {
                        nextButton.setAlpha(0.3f);
                        nextButton.setEnabled(false);
                    }
                    previousButton.setAlpha(0.54f);
                    previousButton.setEnabled(true);
                    showComment(currentIndex);
                    if(mediaPlayer != null && (currentIndex - 1) >= 0 && (currentIndex - 1) < commentTimes.size()) {
                        mediaPlayer.seekTo(commentTimes.get(currentIndex - 1));
                        seekBar.setProgress(commentTimes.get(currentIndex - 1));
                    }
                } else {
                    // With no comment shown yet (index 0), the index is set to the list size and
                    // nothing is shown.
                    currentIndex = commentTimes.size();
                }
            }
        });

        nextButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //action down or action move
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    nextButton.setAlpha(0.3f);
                } else {
                    nextButton.setAlpha(0.54f);
                }
                return false;
            }
        });

        // Moves back one comment and seeks to its time; from comment 1 the index drops to 0, the
        // button is disabled, and showComment and the seek both skip index 0, leaving the current
        // text on screen.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentIndex - 1 >= 0) {
                    nextButton.setAlpha(0.54f);
                    nextButton.setEnabled(true);
                    currentIndex--;
                    if(currentIndex <= 0) {
                        previousButton.setAlpha(0.3f);
                        previousButton.setEnabled(false);
                    }
                    showComment(currentIndex);
                    if(mediaPlayer != null && (currentIndex - 1) >= 0 && (currentIndex - 1) < commentTimes.size()) {
                        mediaPlayer.seekTo(commentTimes.get(currentIndex - 1));
                        seekBar.setProgress(commentTimes.get(currentIndex - 1));
                    }
                } else {
                    // From index 0 the index is set to 1, as if the first comment were shown.
                    currentIndex = 1;
                }
            }
        });

        previousButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //action down or action move
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    previousButton.setAlpha(0.3f);
                } else {
                    previousButton.setAlpha(0.54f);
                }
                return false;
            }
        });

        // The click listener makes the overlay consume taps, so the controls beneath it cannot be
        // used while it is visible.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_reviewed);

        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playButton = (ImageView) findViewById(R.id.playButton);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        titleText = (TextView) findViewById(R.id.title);
        progressTimeText = (TextView) findViewById(R.id.progressTime);
        commentsArea = (LinearLayout) findViewById(R.id.commentsArea);
        commentTitle = (TextView) findViewById(R.id.commentTitle);
        commentText = (TextView) findViewById(R.id.commentText);
        previousButton = (ImageView) findViewById(R.id.previous);
        nextButton = (ImageView) findViewById(R.id.next);

        comments = new ArrayList<>();
        commentTimes = new ArrayList<>();

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.pullToRefreshInLoading);
        // Posted to the view's queue instead of called directly, so the spinner is set after the
        // current creation pass.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        //get questionid
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            if(extras.containsKey("questionId")) {
                questionId = extras.getString("questionId");
            }
            if(extras.containsKey("recordId")) {
                recordId = extras.getString("recordId");
            }
        }

        titleText.setText(String.format(Locale.US, getResources().getString(R.string.record_status_title3), questionId));

        // Same name for the local copy and the remote file.
        audioFileName = "audio_"+questionId+".mp3";
        //download gile and then load feedbck
        checkforAudioFiles();

        setupListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onDestroy() {
        // Releases the player and stops polling so no queued callback touches a released player.
        super.onDestroy();
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        progressTimeText.removeCallbacks(progressRunnable);
    }

    /**
     * Releases the finished player and, if a path is known, builds a fresh one; that resets
     * currentIndex to 0 and disables play until the new player is prepared.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        CALogUtility.i("AudioPlay", "onCompletion");
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            //remove callback
            progressTimeText.removeCallbacks(progressRunnable);
            //re double check path & reintialise player
            if(!(audioPath == null || ("null").equals(audioPath) || audioPath.isEmpty())) {
                preparePlayer();
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Runs once the player can report its duration, which the seek-bar range and markers need.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        playButton.setAlpha(0.54f);
        playButton.setEnabled(true);
        setupProgressMarkers();
        setProgressText();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Returns a copy of the bitmap with a filled circle of radius 10 pixels per comment, centered
     * on the bottom edge. Example: a marker at 25 percent on a 400-pixel-wide image lands at x =
     * 100.
     */
    public Bitmap progressDrawable(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // A decoded resource bitmap may be immutable, so the markers are drawn onto a fresh bitmap
        // of the same size and config.
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, bmp.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(bmp, new Matrix(), null);
        Paint p = new Paint();
        p.setTextAlign(Paint.Align.CENTER);
        for(int i = 0; i < markerPositions.length; i++) {
            p.setColor(ContextCompat.getColor(this, markerColors[i]));
            canvas.drawCircle(((markerPositions[i] * width) / 100), height, 10, p);
        }
        return finalBitmap;
    }

    /**
     * Rebuilds the progress image from the plain line image each time, so only the current marker
     * colors appear.
     */
    public void setProgressImage() {
        //get original image
        Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.progress_line);
        //draw on it new things
        Bitmap bmp = progressDrawable(original);
        // Convert bitmap to drawable and set it as the progress drawable
        BitmapDrawable thumb = new BitmapDrawable(getResources(), bmp);
        // The old drawable's bounds are copied to the new one so it keeps the same area on screen.
        Rect bounds = seekBar.getProgressDrawable().getBounds();
        seekBar.setProgressDrawable(thumb);
        seekBar.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Splits milliseconds into clock fields. Example: a duration of 3,725,000 ms gives 1 h, 2 min,
     * 5 s, so both times use the hh:mm:ss form; under an hour both sides drop the hours.
     */
    public void setProgressText() {

        // Reads mediaPlayer without a null check; its callers run after preparation or inside the
        // runnable's null check.
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();

        int totHrs = duration/(1000 * 60 * 60);
        int totMins = (duration%(1000 * 60 * 60)/(1000 * 60));
        int totSecs = (duration%(1000 * 60)/1000);

        int hrs = position/(1000 * 60 * 60);
        int mins = (position%(1000 * 60 * 60)/(1000 * 60));
        int secs = (position%(1000 * 60)/1000);

        if(totHrs > 0) {
            progressTimeText.setText(String.format("%02d:%02d:%02d/%02d:%02d:%02d", hrs, mins, secs, totHrs, totMins, totSecs));
        } else {
            progressTimeText.setText(String.format("%02d:%02d/%02d:%02d", mins, secs, totMins, totSecs));
        }

    }
    /**
     * Sets the seek bar's scale to milliseconds so its progress compares directly with
     * commentTimes, then places the markers. Example: a comment at 15000 ms in a 60000 ms track
     * sits at 25 percent.
     */
    public final void setupProgressMarkers() {
        int duration = mediaPlayer.getDuration();
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        markerPositions = new float[commentTimes.size()];
        markerColors = new int[commentTimes.size()];
        for(int i = 0; i < commentTimes.size(); i++) {
            markerPositions[i] = (float) (commentTimes.get(i) * 100) / duration;
            // The first marker starts red, matching the highlight showComment later moves to
            // whichever comment is shown.
            if(i == 0) {
                markerColors[i] = R.color.ca_red;
            } else {
                markerColors[i] = R.color.ca_green;
            }
        }
        setProgressImage();
        // Only drags re-sync the comments; the setProgress calls from polling and the buttons
        // arrive with fromUser false.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //if seekBar changed by user action then seek mediaplayer
                if(fromUser) {
                    mediaPlayer.seekTo(progress);
                    currentIndex = 0;
                    // Picks the last comment whose time the new position has passed. Example: with
                    // times [5000, 12000, 20000], a drag to 13000 gives index 1, which becomes 2
                    // and shows comment 2; a drag to 3000 leaves index 0 and shows comment 1.
                    for(int i = 0; i < commentTimes.size(); i++) {
                        if(progress >= commentTimes.get(i)) {
                            currentIndex = i;
                        }
                    }
                    if(currentIndex < commentTimes.size() && currentIndex >= 0) {

                        if (currentIndex == 0) {
                            //previous button is disabled for first comment
                            previousButton.setAlpha(0.3f);
                            previousButton.setEnabled(false);
                            nextButton.setAlpha(0.54f);
                            nextButton.setEnabled(true);
                        } else if (currentIndex == commentTimes.size() - 1) {
                            //next button is disabled for last comment, previous is enabled
                            nextButton.setAlpha(0.3f);
                            nextButton.setEnabled(false);
                            previousButton.setAlpha(0.54f);
                            previousButton.setEnabled(true);
                        } else {
                            //no button is disabled otherwise
                            nextButton.setAlpha(0.54f);
                            nextButton.setEnabled(true);
                            previousButton.setAlpha(0.54f);
                            previousButton.setEnabled(true);
                        }
                        // Clicks only while playing, since a click on a paused player would start
                        // it.
                        if (playing) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                playButton.callOnClick();
                            } else {
                                playButton.performClick();
                            }
                        }
                        commentsArea.setVisibility(View.VISIBLE);
                        currentIndex++;
                        showComment(currentIndex);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows comment number updatedIndex, counted from 1, turning its marker red and all others
     * green; numbers outside 1 to comments.size() change nothing.
     */
    public final void showComment(int updatedIndex) {
        if((updatedIndex - 1) < comments.size() && (updatedIndex - 1) >= 0) {
            commentTitle.setText(String.format(Locale.US, getResources().getString(R.string.resume_comments_title), updatedIndex));
            commentText.setText(comments.get(updatedIndex - 1));
            // markerColors is created in setupProgressMarkers, so this step needs a prepared
            // player.
            for(int i = 0; i < comments.size(); i++) {
                if(i == updatedIndex - 1) {
                    markerColors[i] = R.color.ca_red;
                } else {
                    markerColors[i] = R.color.ca_green;
                }
            }
            setProgressImage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only clears the flag; playback stays paused until the user taps play.
        if(paused) {
            paused = false;
        }
    }

    /**
     * Pauses through the play button so the icon, the playing flag and the polling stay in step
     * with the player.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(playing) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                playButton.callOnClick();
            } else {
                playButton.performClick();
            }
        }
        paused = true;
    }

    /**
     * Decides whether the audio must be downloaded; a local file counts only if it exists and is
     * non-empty.
     */
    public void checkforAudioFiles() {
        try {
            // Holds the remote location and shadows the field of the same name, which holds the
            // local path.
            String audioPath;
            if(audioFileName!=null&&!"null".equals(audioFileName)&&!audioFileName.isEmpty()) {
                File storageDir = Environment.getExternalStorageDirectory();
                File audioFile = null;
                File audioFolder = new File(storageDir.getAbsolutePath(), "/HelloEnglish/RecordFeedback/" + recordId + "/");
                audioPath = DOWNLOAD_PATH + UserEarning.getUserId(getApplicationContext()) + "/" + recordId + "/" + audioFileName;
                if (audioFolder.exists()) {
                    String path = audioFolder.getAbsolutePath() + "/" + audioFileName;
                    audioFile = new File(path);
                    if (audioFile.exists() && audioFile.length() > 0) {
                        audioFileExists = true;
                    } else {
                        audioFileExists = false;
                        // Creates an empty file that the download then writes into.
                        audioFile.createNewFile();
                    }
                } else {
                    audioFileExists = false;
                    // If the folder cannot be created, audioFile stays null and the else branch
                    // below calls loadFeedback without downloading.
                    audioFolder.mkdirs();
                    if (audioFolder.exists()) {
                        String path = audioFolder.getAbsolutePath() + "/" + audioFileName;
                        audioFile = new File(path);
                    } else {
                        CALogUtility.i("Feedback", "failed to create dir");
                    }
                }
                CALogUtility.i("Feedback", "audiopath = " + audioPath + " audioFile = " + audioFile);
                if (!audioFileExists && audioFile != null) {
                    // Both branches hide the loading overlay after 500 ms; during a download the
                    // progress dialog takes its place.
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }, 500);
                    downloadAudioFiles(audioPath, audioFile);
                } else {
                    loadFeedback();
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }, 500);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline, only a toast is shown and audioFileExists stays false, so the next play tap tries
     * again.
     */
    public void downloadAudioFiles(String fileUrl, File audioFile) {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            // cancel(true) interrupts the earlier task's thread; its read loop itself checks only
            // downloadCancelled and the activity state.
            if (downloadTask != null) {
                downloadTask.cancel(true);
            }
            // An AsyncTask runs only once, so each download needs a new one; the thread pool
            // executor runs it beside other tasks instead of on the serial default.
            downloadTask = new AudioDownloadTask();
            //Asyctask to download files
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl, audioFile);
        } else {
            String message = getString(R.string.network_error_1);
            Toast toastView = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toastView, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if(typeface != null) {
                CAUtility.setFontToAllTextView(this, toastView.getView(), typeface);
            }
            toastView.show();
        }
    }

    /**
     * Copies the remote audio into the given file behind a percentage dialog; returns 1 for a
     * complete copy and 0 otherwise, deleting the file when the copy stops midway or an I/O error
     * occurs.
     */
    public class AudioDownloadTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        public Integer doInBackground(Object... args) {
            // args are the remote location string and the target File, in that order.
            if (isCancelled()) return 0;
            String audioPath = (String) args[0];
            File audioFitle = (File) args[1];
            HttpURLConnection urlConnection = null;
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(audioPath);
                Integer fileSize;
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                CALogUtility.i("AudioOnline", "file = " + audioFitle);
                fileOutput = new FileOutputStream(audioFitle);
                inputStream = urlConnection.getInputStream();
                // getContentLength returns -1 when no length is sent, and the progress check below
                // then skips publishing.
                int totalSize = urlConnection.getContentLength();
                int downloadedSize = 0;
                byte[] buffer = new byte[1024];

                int bufferLength = 0;

                // Reads up to 1024 bytes per pass; read returns -1 at end of stream, which ends
                // the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    try {
                        // Checked before each chunk, so closing the dialog or leaving the screen
                        // stops the copy and removes the partial file.
                        if (CAUtility.isActivityDestroyed(CARecordReviewedActivity.this) || downloadCancelled) {
                            fileOutput.close();
                            inputStream.close();
                            if (audioFitle != null) {
                                audioFitle.delete();
                            }
                            return 0;
                        }
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                    fileOutput.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                    CALogUtility.i("AudioOnline", downloadedSize + " : " + totalSize);
                    if (totalSize > 0) {
                        // Percentage of bytes received. Example: 51,200 of 204,800 bytes gives 25.
                        fileSize = (downloadedSize * 100 / totalSize);
                        publishProgress(fileSize);
                    }
                }
                fileOutput.close();
                inputStream.close();
                // The finally block below still runs, repeating the closes and disconnecting.
                return 1;
            } catch (MalformedURLException e) {
                CALogUtility.i("AudioOnline", "failed 1");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (audioFitle != null) {
                    audioFitle.delete();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (audioFitle != null) {
                    audioFitle.delete();
                }
                CALogUtility.i("AudioOnline", "failed 2");
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early cancel return, so the opened connection
                // is disconnected on each path.
                if (fileOutput != null) {
                    try {
                        fileOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return 0;
        }

        /**
         * Runs on the main thread; status 1 marks the audio present and loads the comments and
         * player, while 0 leaves audioFileExists false so the next play tap retries.
         */
        @Override
        public void onPostExecute(Integer status) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (status == 1) {
                audioFileExists = true;
                loadFeedback();
            } else {
                audioFileExists = false;
            }
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // The value is the percentage published by doInBackground.
            int progress = values[0];
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onPreExecute() {
            // Created before the work starts so onProgressUpdate and the cancel listener have a
            // dialog to act on; downloadCancelled is reset so an earlier cancel cannot stop this
            // download.
            progressDialog = new ProgressDialog(CARecordReviewedActivity.this, 5);
            progressDialog.setMessage("Downloading audio file...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            downloadCancelled = false;
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    downloadCancelled = true;
                }
            });
            // Showing is skipped once the activity is destroyed, though the task still runs.
            if (!CAUtility.isActivityDestroyed(CARecordReviewedActivity.this))
                progressDialog.show();
        }
    }
}
