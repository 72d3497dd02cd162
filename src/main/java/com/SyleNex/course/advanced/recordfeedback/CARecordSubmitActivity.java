package com.SyleNex.course.advanced.recordfeedback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to record audio
 */

public class CARecordSubmitActivity extends CAActivity {
    /**
     * Remote folder for stored recordings; checkforAudioFiles appends the user id, the recordId
     * and the file name to build the download URL.
     */
    public static final String DOWNLOAD_PATH    = Defaults.RESOURCES_BASE_PATH + "Interview/RecordFeedBack/";
    private SwipeRefreshLayout      refreshLayout;
    private RelativeLayout          backIconLayout;
    private TextView                titleText;
    private TextView                subtitleText1;
    private TextView                subtitleText2;
    private ImageView               speakerIcon;
    private TextView                noQuitText;
    private TextView                yesQuitText;
    private TextView                popupText;
    private Button                  submitButton;
    private TextView                tryAgainText;
    private TextView                playAgainText;
    private TextView                micText;
    private RelativeLayout          micLayout;
    private RelativeLayout          speakerLayout;
    private RelativeLayout          exitPopupLayout;
    private TextView 	            submitStatusText;
    private ProgressBar	            progressRing;
    private ProgressBar	            speakerProgressBar;
    /**
     * Each of the three HandlerThreads has its own Handler; the tasks read that Handler field on
     * every tick and stop rescheduling once it is null, so nulling it is how a loop is ended.
     */
    private HandlerThread           testTimeThread;
    private Handler                 testTimeHandler;
    private HandlerThread           ringThread;
    private Handler                 ringHandler;
    private HandlerThread           speakerThread;
    private Handler                 speakerHandler;
    /**
     * Length of the fetched recording in milliseconds, set in preparedListener in submitted mode
     * and used as the speaker bar maximum.
     */
    private int                     audioDuration;
    private DailyTask dailyTask;
    private RelativeLayout audioControls;
    private SeekBar                 seekBar;
    private ImageView               playButton;
    private TextView 	            progressTimeText;
    /**
     * Recording limit in seconds; progressRing is sized to this value times 1000, so 120 gives a
     * ring maximum of 120000 ms.
     */
    private int             maxRecordSeconds = 120;
    /**
     * Milliseconds counted in 50 ms steps by ringTask while recording and by speakerTask while
     * playing back; it is reset to 0 before each run because both tasks share it.
     */
    private int             elapsedMillis = 0;
    /**
     * Divisor that turns recorder amplitude into a bar height in pixels; it is set in onCreate
     * from the screen density.
     */
    private float           scaleFactor;
    private MediaRecorder   recorder = null;
    /**
     * Wall-clock start of the current recording in ms, set just before the timers start;
     * countdownTask subtracts it from the current time.
     */
    private long            startTime;
    private String          recordId;
    private String          questionId;
    private String          questionDescription;
    private MediaPlayer     player;
    /**
     * Full path of the file the recorder writes, built step by step in audioParameters.
     */
    private String          outputPath = null;
    /**
     * Path of the last recorded take found on disk; prepareAudioFile sets it and startPlayer reads
     * it.
     */
    private String          audioPath;
    /**
     * Set in onCreate to audio_<questionId>.mp3; the empty default makes the file checks return
     * early before onCreate runs.
     */
    private String          audioFileName = "";
    private LinearLayout    rmsLevelLayout;
    /**
     * True when the question was already submitted, either from the extras or after a successful
     * upload; it selects the speaker behaviour in the player listeners.
     */
    private boolean         submitted = false;
    /**
     * While true, the next submit tap starts recording instead of uploading.
     */
    private boolean         readyToRecord = false;
    /**
     * Set on the worker thread during upload so onResume can restore the "Submitting ..." button.
     */
    private boolean         submitting = false;
    private String          submitDate = "";
    private float           displayDensity;
    private RelativeLayout  loadingLayout;
    private boolean         audioFileExists = false;
    /**
     * Tells the yes button what the shared popup was opened for: true means leave the screen,
     * false means record again.
     */
    private boolean         exitConfirmed = false;
    /**
     * Set once any recording has started; from then on back asks for confirmation before leaving.
     */
    private boolean         recordingStarted = false;
    /**
     * Set by the yes button so the following onBackPressed call leaves without showing the popup
     * again.
     */
    private boolean         exitRequested = false;
    /**
     * True while the recorder is running; the stop/try-again text uses it to decide between
     * stopping and asking to re-record.
     */
    private boolean         recording = false;
    private boolean         playing = false;
    /**
     * Organization from the extras; 0 when absent, and saveCompletedTask uses it to decide whether
     * the course is an advanced one.
     */
    private int             organizationId = 0;

    /**
     * Latest download; a new download cancels the one held here before replacing it.
     */
    private DownloadAudioTask                  downloadTask;

    /**
     * Quits any previous countdown thread, then starts a fresh one and posts countdownTask at
     * once, so the timer text updates without waiting a second.
     */
    private void startTestTimeThread() {
        if (testTimeThread != null) {
            testTimeThread.quit();
        }
        testTimeThread = new HandlerThread("testTimeHandlerThread");
        testTimeThread.start();
        testTimeHandler = new Handler(testTimeThread.getLooper());
        testTimeHandler.post(countdownTask);
    }

    /**
     * Stops and frees the recorder; stop can throw, for example when no audio was captured yet, so
     * the exception is caught and the finally block still releases it and clears the field. The
     * null check makes a second call do nothing.
     */
    private void stopRecorder() {
        if(recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } finally {
                recorder.release();
                recorder = null;
            }
        }
    }

    /**
     * Adds the bonus to a running total kept in preferences and logs the same coins in the
     * database against this record; recordId must be numeric text or Integer.valueOf throws.
     */
    private void addHomeworkBonusCoins(int coins)
    {
        String 		    user	= UserEarning.getUserId(this);
        DatabaseInterface db	= new DatabaseInterface(getApplicationContext());
        // A missing key reads as "0"; for example a stored "10" plus 5 coins is written back as
        // "15".
        int earnedCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
        earnedCoins += coins;
        Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(earnedCoins));
        db.updateUserCoins(user, UserEarning.EarnedVia.RECORD_REVIEW_BONUS, Integer.valueOf(recordId), coins, organizationId);
    }

    /**
     * Looks through the daily homework JSON for a record-and-feedback task whose taskNumber
     * matches recordId and marks it done; with the default "{}" there is no HW array and nothing
     * happens.
     */
    private void markDailyHomeworkCompleted() {
        try {
            String dailyHomeworkData = Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}");
            JSONObject hw = new JSONObject(dailyHomeworkData);
            JSONArray hwArray = hw.optJSONArray("HW");
            if (hwArray != null) {
                for (int i = 0; i < hwArray.length(); i++) {
                    // taskType is stored as text and parsed here, while bonusCoins is read as a
                    // number; a missing key throws JSONException, which ends the whole loop in the
                    // catch below.
                    int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                    int coins = hwArray.getJSONObject(i).getInt("bonusCoins");
                    // task type 17 is a record-and-feedback task
                    if ((taskType == 17) && recordId.equals(String.valueOf(hwArray.getJSONObject(i).getInt("taskNumber")))) {
                        // Only a task not yet completed is updated, so submitting the same record
                        // again pays no second bonus; the updated JSON is saved before the coins
                        // are added.
                        if (!hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                            hwArray.getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK", hw.toString());
                            addHomeworkBonusCoins(coins);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the output path one folder level at a time, creating each missing folder so the next
     * mkdir has a parent, deletes any earlier take so the new one replaces it, and attaches the
     * recorder listeners. It needs recorder to be non-null, so startRecording creates the recorder
     * before calling this and before setOutputFile reads outputPath.
     */
    public void audioParameters(){
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File path = new File(outputPath, "/HelloEnglish/");
        if(!path.exists()){
            path.mkdir();
        }
        outputPath = path.getAbsolutePath();
        File path2 = new File(outputPath, "/RecordFeedback/");
        if(!path2.exists()){
            path2.mkdir();
        }
        outputPath = path2.getAbsolutePath();
        File path3 = new File(outputPath, "/"+recordId+"/");
        if(!path3.exists()){
            path3.mkdir();
        }
        outputPath = path3.getAbsolutePath();

        // Example: recordId "42" and questionId "3" give a path ending in
        // RecordFeedback/42/audio_3.mp3.
        outputPath += "/"+ audioFileName;
        File file = new File(outputPath);
        if(file.exists()){
            file.delete();
        }
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener()
        {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra)
            {
                // 800 is the platform's max-duration-reached info code; when it arrives the
                // recorder is stopped and released.
                if(what == 800)
                {
                    stopRecorder();
                }
            }
        });
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener()
        {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // Returns the recorder to its idle state after an error.
                recorder.reset();
            }
        });
    }

    /**
     * Used in submitted mode to find the stored recording; a local file counts as present only if
     * it exists and is not empty, otherwise an empty target file or its folders are created and
     * the file is downloaded. When a download starts, DownloadAudioTask hides the loading view;
     * otherwise it is hidden here after 500 ms.
     */
    public void checkforAudioFiles(){
        try{
            if(audioFileName == null || "null".equals(audioFileName) || audioFileName.isEmpty()){
                return;
            }
            File audioFile = null;
            String audioFilePath = "";
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            audioFile = new File(path, "/HelloEnglish/RecordFeedback/"+recordId+"/");
            // Download URL: DOWNLOAD_PATH, then the user id, recordId and file name.
            audioFilePath = DOWNLOAD_PATH + UserEarning.getUserId(getApplicationContext()) + "/" + recordId + "/" + audioFileName;
            String filePath = "";
            if(audioFile.exists()){
                filePath = audioFile.getAbsolutePath()+"/"+ audioFileName;
                audioFile = new File(filePath);
                if(audioFile.exists() && audioFile.length() > 0){
                    audioFileExists = true;
                }else{
                    audioFileExists = false;
                    // The empty file gives the download a target; since its length stays 0 until
                    // data arrives, a later check still treats it as missing.
                    audioFile.createNewFile();
                }
            }else{
                audioFileExists = false;
                // mkdirs creates the whole folder chain; if it still fails, audioFile becomes
                // null, no download starts and the else branch below only hides the loading view.
                audioFile.mkdirs();
                if (audioFile.exists()) {
                    filePath = audioFile.getAbsolutePath()+"/"+ audioFileName;
                    audioFile = new File(filePath);
                } else {
                    audioFile = null;
                    CALogUtility.i("Feedback", "failed to create dir");
                }
            }

            CALogUtility.i("Feedback", "audiopath = "+ audioFilePath+" audioFile = "+audioFile);

            if(!audioFileExists && audioFile != null) {
                downloadAudioFiles(audioFilePath, audioFile);
            }else{
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Starts a background download of the recording into the given file when online, cancelling
     * any earlier download first; offline, it only shows the styled network-error toast.
     */
    public void downloadAudioFiles(String audioPath, File audioFile) {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            if(downloadTask != null) {
                downloadTask.cancel(true);
            }
            downloadTask = new DownloadAudioTask();
            // The thread-pool executor lets this download run alongside other AsyncTasks instead
            // of waiting in the serial queue.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioPath, audioFile);
        } else {
            String toastString 	= getString(R.string.network_error_1);
            Toast toast 		= Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());

            Typeface face		= Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if(face != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), face);
            }

            toast.show();
        }
    }

    /**
     * Takes a URL string and a target File as its two parameters and returns 1 when the whole body
     * was written, 0 otherwise.
     */
    public class DownloadAudioTask extends AsyncTask<Object, Integer, Integer> {

        @Override
        public Integer doInBackground(Object... params) {
            // A task cancelled before it starts returns the failure code without opening a
            // connection.
            if(isCancelled() ) {
                return 0;
            }
            String urlstr = (String) params[0];
            File file = (File) params[1];
            HttpURLConnection urlConnection = null;
            FileOutputStream fos = null;
            InputStream inputStream = null;

            try {
                URL url = new URL(urlstr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                CALogUtility.i("AudioOnline", "file = "+file);
                fos = new FileOutputStream(file);
                inputStream = urlConnection.getInputStream();
                // The content length can be -1 when the server does not send it; it is used only
                // in the log line.
                int totalSize = urlConnection.getContentLength();
                int downloadedSize = 0;
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
                // bytes is written straight to the file.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, bufferLength);
                    downloadedSize += bufferLength;
                    CALogUtility.i("AudioOnline", downloadedSize+" : "+totalSize);
                }
                fos.close();
                inputStream.close();
                return 1;

            } catch (MalformedURLException e) {
                CALogUtility.i("AudioOnline", "failed 1");
                // A failed download deletes the partial file so the next check sees it as missing
                // and tries again.
                if(file != null){
                    file.delete();
                }
                e.printStackTrace();
            } catch (IOException e) {
                if(file != null){
                    file.delete();
                }
                CALogUtility.i("AudioOnline", "failed 2");
                e.printStackTrace();
            } finally {
                // The streams are closed again here for the failure paths; closing a stream that
                // is already closed has no effect.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return 0;
        }

        /**
         * Runs on the UI thread: hides the loading view after 500 ms and records the result, which
         * the play-again button uses to choose between downloading again and playing.
         */
        @Override
        public void onPostExecute(Integer result) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            if (result == 1) {
                audioFileExists = true;
            }else{
                audioFileExists = false;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Leaves the screen at once after exit was confirmed or when the question is already
     * submitted. Otherwise back opens the exit popup if a recording was ever started, closes the
     * popup if it is already shown, and simply leaves if nothing was recorded.
     */
    @Override
    public void onBackPressed() {
        if(exitRequested || submitted){
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }else{
            if(exitPopupLayout.getVisibility() == View.GONE){
                if(recordingStarted) {
                    // Marks the popup as an exit question so the yes button leaves instead of
                    // recording again.
                    exitConfirmed = true;
                    popupText.setText(getResources().getString(R.string.recording_confirm_text2));
                    exitPopupLayout.setVisibility(View.VISIBLE);
                }else{
                    super.onBackPressed();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }else{
                exitConfirmed = false;
                exitPopupLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the views, shows the loading spinner, reads the intent extras, then sets up the screen
     * for recording or for replaying a submitted answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_status);

        backIconLayout = (RelativeLayout) findViewById(R.id.backIcon);
        titleText = (TextView) findViewById(com.razorpay.R.id.title);
        subtitleText1 = (TextView) findViewById(R.id.subtitleText1);
        subtitleText2 = (TextView) findViewById(R.id.subtitleText2);
        speakerIcon = (ImageView) findViewById(R.id.speakerIcon);
        micLayout = (RelativeLayout) findViewById(R.id.micLayout);
        speakerLayout = (RelativeLayout) findViewById(R.id.speakerLayout);
        micText = (TextView) findViewById(R.id.mic_text);
        rmsLevelLayout = (LinearLayout) findViewById(R.id.rmsLevel);
        progressRing = (ProgressBar) findViewById(R.id.progressRing);
        speakerProgressBar = (ProgressBar) findViewById(R.id.speaker_progressRing);
        tryAgainText = (TextView) findViewById(R.id.try_again);
        playAgainText = (TextView) findViewById(R.id.play_again);
        submitButton = (Button) findViewById(R.id.submit);
        submitStatusText = (TextView) findViewById(R.id.submitStatus);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        noQuitText = (TextView) findViewById(R.id.noInQuitPopup);
        yesQuitText = (TextView) findViewById(R.id.yesInQuitPopup);
        popupText = (TextView) findViewById(R.id.recordingpopup_text);
        audioControls = (RelativeLayout) findViewById(R.id.audiocontrols);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playButton = (ImageView) findViewById(R.id.playButton);
        progressTimeText = (TextView) findViewById(R.id.progressTime);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        dailyTask = new DailyTask(this);
        // Posted to the view's queue so the spinner is turned on after the layout is attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        tryAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        playAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        displayDensity = getResources().getDisplayMetrics().density;
        // Maps the maximum amplitude near 32762 to about 130 dp; at density 2 the factor is
        // 32762/260, about 126, so a full-scale reading gives a bar of about 260 px.
        scaleFactor = 32762 / (130 * displayDensity);

        // Rotating the ring by -90 degrees makes its progress start at the top.
        progressRing.setRotation(-90f);
        speakerProgressBar.setRotation(-90f);
        Bundle bundle = getIntent().getExtras();
        // Each key is read only when present, so missing extras leave the defaults: not submitted,
        // null ids and organization 0.
        if(bundle != null){
            if(bundle.containsKey("questionId")){
                questionId = bundle.getString("questionId");
            }
            if(bundle.containsKey("questionDescription")){
                questionDescription = bundle.getString("questionDescription");
            }
            if(bundle.containsKey("isSubmitted")){
                submitted = bundle.getBoolean("isSubmitted");
            }
            if(bundle.containsKey("submit_date")){
                submitDate = bundle.getString("submit_date");
            }
            if(bundle.containsKey("recordId")){
                recordId = bundle.getString("recordId");
            }
            if (bundle.containsKey("organization")) {
                organizationId = bundle.getInt("organization");
            }
        }
        // The subtitle and title both format questionId into a string resource with the US locale.
        subtitleText1.setText(String.format(Locale.US, getResources().getString(R.string.record_subtitle_text1), questionId));
        subtitleText2.setText(questionDescription);
        // For questionId "5" this gives "audio_5.mp3"; the recorder, the upload and the download
        // all use this name.
        audioFileName = "audio_"+questionId+".mp3";
        // Not submitted: show the mic controls and hide the loading view after 500 ms. Submitted:
        // show the speaker view and look for or download the stored audio.
        if(!submitted){
            titleText.setText(String.format(Locale.US, getResources().getString(R.string.record_status_title1), questionId));
            micLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.GONE);
            speakerIcon.setVisibility(View.GONE);
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
        }else{
            submitStatusText.setText(String.format(Locale.US, getResources().getString(R.string.submitted_status), submitDate));
            titleText.setText(String.format(Locale.US, getResources().getString(R.string.record_status_title2), questionId));
            micLayout.setVisibility(View.GONE);
            speakerLayout.setVisibility(View.VISIBLE);
            speakerIcon.setVisibility(View.GONE);
            audioControls.setVisibility(View.INVISIBLE);
            checkforAudioFiles();
        }
        // Set in both modes, so the first submit tap starts a recording.
        readyToRecord = true;
        tryAgainText.setVisibility(View.GONE);
        setupListeners();
    }

    /**
     * Wires every button of the screen; the touch listeners only dim the view while pressed and
     * return false so the click still fires.
     */
    private void setupListeners() {
        backIconLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIconLayout.setAlpha(0.7f);
                } else {
                    backIconLayout.setAlpha(1.0f);
                }
                return false;
            }
        });
        backIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Replays the local recording; if the name is unset or the file is missing it returns
        // without any sound. A new player replaces and releases the old one, and in submitted mode
        // preparedListener is the code that starts playback.
        speakerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String audioFilePath = "";
                if(audioFileName == null || "null".equals(audioFileName) || audioFileName.isEmpty()){
                    audioFilePath = "";
                }else {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File audioFile = new File(path, "/HelloEnglish/RecordFeedback/" + recordId + "/");

                    if (audioFile.exists()) {
                        String filePath = audioFile.getAbsolutePath() + "/" + audioFileName;
                        audioFile = new File(filePath);
                        if (audioFile.exists()) {
                            audioFilePath = audioFile.getAbsolutePath();
                        } else {
                            audioFilePath = "";
                        }
                    } else {
                        audioFilePath = "";
                    }
                }
                if(audioFilePath == null || "null".equals(audioFilePath) || audioFilePath.isEmpty()){
                    return;
                }
                speakerIcon.setImageResource(R.drawable.speaker_icon);
                if(player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                try {
                    player.setDataSource(audioFilePath);
                    player.prepare();
                    player.setOnCompletionListener(completionListener);
                    player.setOnBufferingUpdateListener(bufferingListener);
                    player.setOnPreparedListener(preparedListener);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();

                } catch (SecurityException e) {
                    e.printStackTrace();

                } catch (IllegalStateException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // The button does two jobs. While readyToRecord is set, a tap starts recording and
        // relabels it for submitting; after that, each tap uploads the file when online,
        // cancelling any upload still running.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(readyToRecord) {
                    setRecordingState(true);
                    startRecording();
                    // Cleared after the first recording starts, so every later tap is an upload.
                    readyToRecord = false;
                    submitButton.setText(getResources().getString(R.string.record_feedback_submit));
                    tryAgainText.setVisibility(View.VISIBLE);
                } else {
                    if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                        if(submitTask != null) {
                            submitTask.cancel(true);
                        }
                        submitTask = new SubmitFeedbackTask();
                        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        String toastString 	= getString(R.string.network_error_1);
                        Toast toast 		= Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());

                        Typeface face		= Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if(face != null) {
                            CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast.getView(), face);
                        }

                        toast.show();
                    }
                }
            }
        });

        // An empty click listener makes the loading view consume taps so the controls beneath it
        // do not react while it is shown.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // While recording, this text acts as stop: it cancels both timers, resets the ring and
        // labels, stops the recorder and loads the new take for review. When not recording, it
        // opens the popup to ask whether to record again.
        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(recording){
                    recording = false;
                    setRecordingState(false);
                    if (testTimeHandler != null) {
                        testTimeHandler.removeCallbacks(countdownTask);
                        testTimeHandler = null;
                    }
                    if (ringHandler != null) {
                        ringHandler.removeCallbacks(ringTask);
                        ringHandler = null;
                    }
                    // Resets the timer text to 00:00.
                    String timerString = String.format("%02d", 0) + ":" + String.format("%02d", 0);
                    micText.setText(timerString);
                    submitButton.setAlpha(1.0f);
                    submitButton.setEnabled(true);
                    speakerIcon.setEnabled(true);
                    submitButton.setText(getResources().getString(R.string.record_feedback_submit));
                    stopRecorder();
                    elapsedMillis = 0;
                    progressRing.setProgressDrawable(ContextCompat.getDrawable(CARecordSubmitActivity.this , R.drawable.green_ring));
                    micText.setTextColor(ContextCompat.getColor(CARecordSubmitActivity.this , R.color.white));
                    progressRing.setMax(maxRecordSeconds*1000);
                    progressRing.setProgress(0);
                    // Called after stopRecorder so the file is finished before the player opens
                    // it.
                    prepareAudioFile();
                }else{
                    // False marks the popup as a re-record question, so yes starts a new
                    // recording.
                    exitConfirmed = false;
                    popupText.setText(getResources().getString(R.string.recording_confirm_text1));
                    exitPopupLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        tryAgainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    tryAgainText.setAlpha(0.7f);
                } else {
                    tryAgainText.setAlpha(1.0f);
                }
                return false;
            }
        });

        // Stops any current playback and timers first, then downloads the audio again if the last
        // attempt failed, or replays it through the speaker icon's click handler.
        playAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseResources();
                if(!audioFileExists){
                    checkforAudioFiles();
                }else {
                    // callOnClick needs API 15; earlier versions fall back to performClick.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                        speakerIcon.callOnClick();
                    }else{
                        speakerIcon.performClick();
                    }
                }
            }
        });

        playAgainText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    playAgainText.setAlpha(0.7f);
                } else {
                    playAgainText.setAlpha(1.0f);
                }
                return false;
            }
        });

        noQuitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });
        // Closes the popup, then either leaves the screen or starts a fresh recording, depending
        // on what the popup was opened for. Before re-recording, any running recorder is stopped;
        // audioParameters then deletes the old file.
        yesQuitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
                if(exitConfirmed){
                    exitRequested = true;
                    onBackPressed();
                }else{
                    stopRecorder();
                    setRecordingState(true);
                    startRecording();
                }
            }
        });
        // Consumes taps on the popup's backdrop so views behind it stay inert.
        exitPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Toggles play and pause of the review player; the progress updater runs on the UI queue
        // only while playing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!playing) {
                    if(player != null) {
                        player.start();
                    }
                    playButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                    playing = true;
                    progressTimeText.post(playbackUpdateTask);
                } else {
                    if(player != null) {
                        player.pause();
                    }
                    playButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                    playing = false;
                    progressTimeText.removeCallbacks(playbackUpdateTask);
                }
            }
        });
        playButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    playButton.setAlpha(0.3f);
                } else {
                    // 0.54 is the resting alpha of the play button and 0.3 its pressed alpha.
                    playButton.setAlpha(0.54f);
                }
                return false;
            }
        });
    }

    /**
     * Keeps the recording flag and the stop/try-again label together: red stop text while
     * recording, green record-again text otherwise.
     */
    private void setRecordingState(boolean state) {
        if(state) {
            recording = true;
            tryAgainText.setText(getResources().getString(R.string.record_stop));
            tryAgainText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
        }else {
            recording = false;
            tryAgainText.setText(getResources().getString(R.string.record_again));
            tryAgainText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
        }
    }

    /**
     * Prepares a new player on the last take for review without starting it; the play button stays
     * dimmed and disabled until preparedListener enables it.
     */
    private void startPlayer() {
        playButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        playing = false;
        playButton.setAlpha(0.2f);
        playButton.setEnabled(false);
        if(player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(audioPath);
            player.prepare();
            player.setOnPreparedListener(preparedListener);
            player.setOnCompletionListener(completionListener);
        } catch (IllegalArgumentException e) {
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
     * Only logs buffering progress.
     */
    MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            CALogUtility.i("AudioOnline", "onBufferingUpdate");
        }
    };

    /**
     * In submitted mode playback starts at once and the speaker ring counts up to the file's
     * duration. In record mode the player is only made ready: the play button, seek bar and time
     * text are set up and the user starts playback.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            CALogUtility.i("AudioOnline", "onPrepared");
            if (submitted) {
                // The duration is in milliseconds, matching the 50 ms steps that speakerTask adds
                // to elapsedMillis.
                audioDuration = player.getDuration();
                speakerProgressBar.setVisibility(View.VISIBLE);
                speakerProgressBar.setMax(audioDuration);
                speakerProgressBar.setProgress(0);
                elapsedMillis = 0;
                startSpeakerThread();
                player.start();
            } else {
                playButton.setAlpha(0.54f);
                playButton.setEnabled(true);
                setupSeekBar();
                setProgressText();
            }
        }
    };
    /**
     * In submitted mode this fills and hides the speaker ring. In record mode it resets the player
     * and builds a new one through startPlayer, because a reset player is idle and cannot play
     * again until it is set up afresh.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (submitted) {
                speakerProgressBar.setProgress(audioDuration);
                speakerProgressBar.setVisibility(View.GONE);
            } else {
                speakerIcon.setImageResource(R.drawable.ic_volume_up_black_24dp);
                if(player != null) {
                    player.reset();
                    progressTimeText.removeCallbacks(playbackUpdateTask);
                    if (audioPath != null && !"null".equals(audioPath) && !audioPath.isEmpty()) {
                        startPlayer();
                    }
                }
            }
            CALogUtility.i("AudioOnline", "onCompletion");
        }
    };
    /**
     * Frees the recorder and player, removes pending tasks and nulls the handlers so running tasks
     * stop rescheduling, quits the three threads and stops the UI progress updater. Each step
     * checks for null, so the second call made by onStop followed by onDestroy does nothing more.
     */
    public void releaseResources() {
        stopRecorder();
        if(player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (testTimeHandler != null) {
            testTimeHandler.removeCallbacks(countdownTask);
            testTimeHandler = null;
        }
        if(ringHandler != null){
            ringHandler.removeCallbacks(ringTask);
            ringHandler = null;
        }
        if(speakerHandler != null){
            speakerHandler.removeCallbacks(speakerTask);
            speakerHandler = null;
        }
        if (testTimeThread != null) {
            testTimeThread.quit();
            testTimeThread = null;
        }
        if (ringThread != null) {
            ringThread.quit();
            ringThread = null;
        }
        if (speakerThread != null) {
            speakerThread.quit();
            speakerThread = null;
        }
        progressTimeText.removeCallbacks(playbackUpdateTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after the platform's teardown; the null checks cope with work onStop already
        // released.
        releaseResources();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the microphone and player whenever the screen is no longer visible.
        releaseResources();
    }

    /**
     * The recorder and timers were released in onStop, so the ring, its colour and the 00:00 timer
     * text are reset before the screen returns.
     */
    @Override
    public void onRestart() {
        progressRing.setProgress(0);
        elapsedMillis = 0;
        progressRing.setProgressDrawable(ContextCompat.getDrawable(CARecordSubmitActivity.this , R.drawable.green_ring));
        micText.setTextColor(ContextCompat.getColor(CARecordSubmitActivity.this , R.color.white));
        int seconds = 0;
        int minutes = 0;
        String timerString = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        micText.setText(timerString);
        super.onRestart();
    }
    /**
     * Restores the submit button from the flags: disabled with "Submitting ..." during an upload,
     * the start-recording label before any recording, and the submit label after one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(submitting){
            tryAgainText.setEnabled(false);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.7f);
            submitButton.setText("Submitting ...");
        }else if(readyToRecord){
            tryAgainText.setEnabled(true);
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            submitButton.setText(getResources().getString(R.string.start_recording));
        }else{
            tryAgainText.setEnabled(true);
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
            submitButton.setText(getResources().getString(R.string.record_feedback_submit));
        }
    }

    /**
     * Sets the level bar height in pixels from the recorder amplitude; at density 2 (factor about
     * 126), an amplitude of 6300 gives 50.0 + 0.5, cast to 50 px.
     */
    public void onRmsChanged(long rmsdB) {
        rmsLevelLayout.setVisibility(View.VISIBLE);
        rmsLevelLayout.getLayoutParams().height = (int) (rmsdB / scaleFactor + 0.5); // add 0.5 for rounding
        rmsLevelLayout.requestLayout();
    }
    /**
     * Runs every 50 ms on the ring thread while recording. It reads the handler into a local and
     * stops once the field is null, schedules the next tick before doing work, then updates the
     * ring and level bar on the UI thread.
     */
    private Runnable ringTask  = new Runnable() {
        @Override
        public void run() {
            Handler handler = ringHandler;
            if(handler == null)
                return;

            handler.postDelayed(ringTask, 50);
            elapsedMillis+=50;

            runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // With a 120 s limit the ring and timer turn red once fewer than 1000 ms are
                    // left, for example at 119050 ms elapsed (950 ms left).
                    int remainingMillis = maxRecordSeconds * 1000 - elapsedMillis;
                    if(remainingMillis < 1000) {
                        progressRing.setProgressDrawable(ContextCompat.getDrawable(CARecordSubmitActivity.this , R.drawable.red_ring));
                        micText.setTextColor(ContextCompat.getColor(CARecordSubmitActivity.this , R.color.ca_red));
                    }
                    progressRing.setProgress(elapsedMillis);
                    if(recorder != null) {
                        // getMaxAmplitude returns the peak since its previous call, so each
                        // reading covers about one 50 ms tick.
                        long value = recorder.getMaxAmplitude();
                        CALogUtility.i("RMS", "value = "+value);
                        onRmsChanged(value);
                    }
                }
            });
        }
    };

    /**
     * Runs every 50 ms on the speaker thread during submitted playback, stops once the handler is
     * null, and advances the speaker ring in milliseconds to match its maximum, the audio
     * duration.
     */
    private Runnable speakerTask  = new Runnable() {
        @Override
        public void run() {
            Handler handler = speakerHandler;
            if(handler == null)
                return;

            handler.postDelayed(speakerTask, 50);
            elapsedMillis+=50;

            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                     speakerProgressBar.setProgress(elapsedMillis);
                }
            });
        }
    };
    /**
     * Runs once a second on the countdown thread. It works out the seconds left from the
     * wall-clock startTime rather than by counting ticks, so late ticks do not add up; at zero it
     * cancels both timers and, on the UI thread, stops the recorder, loads the take and restores
     * the buttons.
     */
    private Runnable  countdownTask  = new Runnable() {
        @Override
        public void run() {
            // Example: 30500 ms after start, timeTaken is 30 and secondsElapsed is 120 - 30 = 90
            // seconds left.
            int timeTaken = (int)(Calendar.getInstance().getTimeInMillis() - startTime) / 1000;
            final Integer secondsElapsed = maxRecordSeconds - timeTaken;
            if(secondsElapsed <=0) {
                if (testTimeHandler != null) {
                    testTimeHandler.removeCallbacks(countdownTask);
                    testTimeHandler = null;
                }
                if (ringHandler != null) {
                    ringHandler.removeCallbacks(ringTask);
                    ringHandler = null;
                    // The ring is filled to its maximum so it ends full even if the last 50 ms
                    // tick was not reached.
                    progressRing.setProgress(maxRecordSeconds*1000);
                }
                final Integer seconds = 0;
                final Integer minutes = 0;
                final String timerString = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        stopRecorder();
                        prepareAudioFile();
                        setRecordingState(false);
                        micText.setText(timerString);
                        submitButton.setAlpha(1.0f);
                        submitButton.setEnabled(true);
                        speakerIcon.setEnabled(true);
                        submitButton.setText(getResources().getString(R.string.record_feedback_submit));
                    }
                });
                return;
            }else{
                // The handler is read into a local so the null check and the reschedule use the
                // same value.
                Handler handler = testTimeHandler;
                if(handler == null)
                    return;
                handler.postDelayed(countdownTask, 1000);
                // 90 seconds left gives (90 % 3600) / 60 = 1 and 90 % 60 = 30, shown as "01:30".
                final String timerString = String.format("%02d", (secondsElapsed % 3600) / 60) + ":" + String.format("%02d", secondsElapsed % 60);
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        micText.setText(timerString);
                    }
                });
            }

        }
    };

    /**
     * Runs on the UI thread every 10 ms while playing, moving the seek bar to the player's
     * position in ms; it keeps rescheduling until its callbacks are removed.
     */
    private Runnable playbackUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                int currentPosition = player.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                setProgressText();
            }
            progressTimeText.postDelayed(playbackUpdateTask, 10);
        }
    };

    /**
     * Splits the duration and position, both in ms, into hours, minutes and seconds and shows them
     * as current/total, adding hours only when the total reaches an hour. Example: total 95000 and
     * position 12345 give "00:12/01:35". It needs a non-null player.
     */
    public void setProgressText(){
        int totalDuration = player.getDuration();
        int currentDuration = player.getCurrentPosition();

        int totalHours = totalDuration / (1000 * 60 * 60);
        int totalMinutes = (totalDuration % (1000 * 60 * 60)) / (1000 * 60);
        int totalSeconds = (totalDuration % (1000 * 60)) / 1000;

        int currentHours = currentDuration / (1000 * 60 * 60);
        int currentMinutes = (currentDuration % (1000 * 60 * 60)) / (1000 * 60);
        int currentSeconds = (currentDuration % (1000 * 60)) / 1000;
        if(totalHours > 0) {
            progressTimeText.setText(String.format("%02d:%02d:%02d/%02d:%02d:%02d", currentHours, currentMinutes, currentSeconds, totalHours, totalMinutes, totalSeconds));
        }else{
            progressTimeText.setText(String.format("%02d:%02d/%02d:%02d", currentMinutes, currentSeconds, totalMinutes, totalSeconds));
        }
    }
    /**
     * Uploads the take, then records the submission on the server. It returns 1 when the server
     * answers "inserted", 2 when offline before the save call, 3 when the upload fails or the
     * server gives another answer, and 0 when there is no local file or an exception occurs.
     */
    public class SubmitFeedbackTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        public Integer doInBackground(Void... params) {
            try {
                // Without a file name there is nothing to upload, so it returns code 0.
                if(audioFileName == null || "null".equals(audioFileName) || audioFileName.isEmpty()){
                    return 0;
                }
                String audioPath = "";
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File audioFile = new File(path, "/HelloEnglish/RecordFeedback/"+recordId+"/");
                if(audioFile.exists()){
                    String filePath = audioFile.getAbsolutePath()+"/"+ audioFileName;
                    audioFile = new File(filePath);
                    if(audioFile.exists()){
                        audioPath = audioFile.getAbsolutePath();
                    }else{
                        audioPath = "";
                    }
                }else{
                    audioPath = "";
                }
                CALogUtility.i("Record","path = "+audioPath);
                if(audioPath == null || audioPath.isEmpty()){
                    return 0;
                }else{
                    // Set on the worker thread so onResume can show the submitting state if the
                    // user comes back during the upload.
                    submitting = true;
                    // Uploads the file under the "RecordFeedBack" folder keyed by recordId; the
                    // save call below is only made when this returns true.
                    boolean success = CAServerInterface.uploadMediaFile(audioPath, Defaults.serverUrl("https://mail.app-server.example/english-app/utility/uploadResumeToS3.php"), "RecordFeedBack", recordId);
                    if(!success){
                        return 3;
                    }else{
                        JSONObject responseObject = null;
                        ArrayList<CAServerParameter> params1 = new ArrayList<>();
                        params1.add(new CAServerParameter("record_and_feedback", "true"));
                        params1.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                        params1.add(new CAServerParameter("status", "submitted"));
                        params1.add(new CAServerParameter("question", questionId));
                        params1.add(new CAServerParameter("id", recordId));
                        // The connection is checked again because time may have passed during the
                        // upload.
                        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                            String response = CAServerInterface.callPHPActionSync(CARecordSubmitActivity.this, "saveRecordAndFeedbackData", params1);
                            // A reply that is not JSON throws here and ends up as code 0 through
                            // the catch below.
                            responseObject = new JSONObject(response);
                            CARecordSubmitActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } else {
                            return 2;
                        }
                        if (responseObject != null && responseObject.has("success")) {
                            String status = responseObject.getString("success");
                            if ("inserted".equals(status)) {
                                return 1;
                            } else {
                                return 3;
                            }
                        }
                        return 3;
                    }
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Runs on the UI thread before the upload and disables both buttons so no second upload or
         * re-record can start.
         */
        @Override
        public void onPreExecute() {
            tryAgainText.setEnabled(false);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.7f);
            submitButton.setText("Submitting ...");
        }

        /**
         * On success it marks the question submitted, records the daily task and homework bonus,
         * switches to the speaker layout, stores today's date on the local record, and sets
         * RESULT_OK for the caller. On codes 3 and 0 it shows a toast and enables the buttons
         * again; code 2 only shows the network toast.
         */
        @Override
        public void onPostExecute(Integer result) {
            submitting = false;
            if (result == 1) {
                submitted = true;
                saveCompletedTask();
                markDailyHomeworkCompleted();
                micLayout.setVisibility(View.GONE);
                speakerLayout.setVisibility(View.VISIBLE);
                Calendar c = Calendar.getInstance();
                // Formats today as the day number, the full month name and a four-digit year, in
                // US English.
                SimpleDateFormat df = new SimpleDateFormat("d MMMM yyyy", Locale.US);
                String formattedDate = df.format(c.getTime());

                RecordFeedback record = RecordFeedback.get(recordId, questionId);
                // Status 1 is stored on the local record together with the submission date.
                record.setStatus(1);
                record.setDate(formattedDate);
                RecordFeedback.update(record);
                submitStatusText.setText(String.format(Locale.US, getResources().getString(R.string.submitted_status), formattedDate));
                titleText.setText(String.format(Locale.US, getResources().getString(R.string.record_status_title2), questionId));
                speakerIcon.setVisibility(View.GONE);
                audioControls.setVisibility(View.GONE);
                setResult(Activity.RESULT_OK);
            }else if(result == 2){
                String toastString 	= getString(R.string.network_error_1);
                Toast toast 		= Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());

                Typeface face		= Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if(face != null) {
                    CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast.getView(), face);
                }

                toast.show();
            }else if(result == 3) {
                String toastString = "Failed to submit please try again";
                Toast toast = Toast.makeText(getApplicationContext(), toastString, Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());

                Typeface face = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (face != null) {
                    CAUtility.setFontToAllTextView(CARecordSubmitActivity.this, toast.getView(), face);
                }

                toast.show();
                tryAgainText.setEnabled(true);
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);
                submitButton.setText(getResources().getString(R.string.record_feedback_submit));
            }else if(result == 0){
                String toastString = "Unable to connect to Hello-English server.";
                Toast toast = Toast
                        .makeText(getApplicationContext(), toastString,
                                Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());

                Typeface face = Defaults
                        .getSpecialLanguageTypeface(getApplicationContext());
                if (face != null) {
                    CAUtility.setFontToAllTextView(CARecordSubmitActivity.this,
                            toast.getView(), face);
                }

                toast.show();
                tryAgainText.setEnabled(true);
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);
                submitButton.setText(getResources().getString(R.string.record_feedback_submit));
            }
        }
    }
    /**
     * Latest upload task; a new submit tap cancels it before starting another.
     */
    private SubmitFeedbackTask submitTask;

    /**
     * Logs completion only for organizations that are advanced courses: the course id comes from
     * the organization, the language names and ids come from that course, and the entry key is
     * "SN-" plus recordId. Other organizations record nothing.
     */
    private void saveCompletedTask() {
        CALogUtility.d("SaveTaskLog", "Inside saveCompletedTask is called ");
        String courseFromLanguage;
        String courseToLanguage;
        int courseFromLanguage_id;
        int courseToLanguage_id;
        String resumeId = recordId;
        if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            CALogUtility.d("SaveTaskLog", "Is AdvancedCourses saveCompletedTask is called ");
            int tempCourseId = CAAdvancedCourses.getCourseId(organizationId);
            courseFromLanguage = CAAdvancedCourses.getFromLanguage(tempCourseId);
            courseToLanguage = CAAdvancedCourses.getToLanguage(tempCourseId);

            courseFromLanguage_id = CAAdvancedCourses.getFromLanguageId(tempCourseId);
            courseToLanguage_id = CAAdvancedCourses.getToLanguageId(tempCourseId);


            CALogUtility.d("SaveTaskLog", "resumeId in resume sample is : " + resumeId);

            dailyTask.updateCompletedTask(courseFromLanguage, courseToLanguage, courseFromLanguage_id, courseToLanguage_id, "SN-" + resumeId);
        }
    }

    /**
     * Shows the review controls and loads the take from disk into a new player. audioPath is
     * changed only when the file exists, so a missing file keeps any earlier path, and the method
     * returns early when no path was ever set.
     */
    private void prepareAudioFile(){
        audioControls.setVisibility(View.VISIBLE);
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File audioFile = new File(path, "/HelloEnglish/RecordFeedback/"+recordId+"/");
        if(audioFile.exists()) {
            String filePath = audioFile.getAbsolutePath()+"/"+ audioFileName;
            audioFile = new File(filePath);
            if(audioFile.exists()){
                audioPath = audioFile.getAbsolutePath();
            }
        }
        if(audioPath == null || "null".equals(audioPath) || audioPath.isEmpty()){
            return;
        }
        startPlayer();
    }
    /**
     * Sets the bar range to the duration in ms so that progress values and seekTo share units.
     * Only changes made by the user seek, so the progress updates made by playbackUpdateTask do
     * not feed back into the player.
     */
    private void setupSeekBar(){
        int totalDuration = player.getDuration();
        int currentDuration = player.getCurrentPosition();
        seekBar.setMax(totalDuration);
        seekBar.setProgress(currentDuration);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser) {
                    player.seekTo(progress);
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
     * Nulls both handlers first so any ring or countdown task still running stops rescheduling,
     * then starts new ring and countdown threads.
     */
    private void restartTimers(){
        if (testTimeHandler != null) {
            testTimeHandler.removeCallbacks(countdownTask);
            testTimeHandler = null;
        }
        if(ringHandler != null){
            ringHandler.removeCallbacks(ringTask);
            ringHandler = null;
        }
        startRingThread();
        startTestTimeThread();
    }

    /**
     * Disables the submit, play and speaker controls, resets the ring, and configures a mono AAC
     * recorder in an MPEG-4 container at 48000 Hz. The source is set before the format, and the
     * format before the output file and encoder, as the recorder requires.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startRecording() {
        recordingStarted = true;
        submitButton.setAlpha(0.7f);
        submitButton.setEnabled(false);
        playButton.setAlpha(0.2f);
        playButton.setEnabled(false);
        speakerIcon.setEnabled(false);
        elapsedMillis = 0;
        progressRing.setProgressDrawable(ContextCompat.getDrawable(this , R.drawable.green_ring));
        micText.setTextColor(ContextCompat.getColor(this , R.color.white));
        progressRing.setMax(maxRecordSeconds*1000);
        progressRing.setProgress(0);
        recorder = new MediaRecorder();
        // Must come before setOutputFile because it computes outputPath and deletes the previous
        // take.
        audioParameters();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioChannels(1);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(48000);
        try {
            recorder.prepare();
        } catch (IOException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            recorder.release();
            recorder = null;
            setRecordingState(false);
            return;
        }
        try {
            // startTime is set before the timers start, so the first countdown tick shows the full
            // 02:00.
            startTime = System.currentTimeMillis();
            restartTimers();
            recorder.start();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Quits any earlier ring thread, then starts a new one and posts ringTask immediately.
     */
    private void startRingThread() {
        if (ringThread != null) {
            ringThread.quit();
        }
        ringThread = new HandlerThread("ringHandlerThread");
        ringThread.start();
        ringHandler = new Handler(ringThread.getLooper());
        ringHandler.post(ringTask);
    }

    /**
     * Quits any earlier speaker thread, then starts a new one and posts speakerTask immediately;
     * preparedListener calls it after resetting elapsedMillis to 0.
     */
    private void startSpeakerThread() {
        if (speakerThread != null) {
            speakerThread.quit();
        }
        speakerThread = new HandlerThread("speakerHandlerThread");
        speakerThread.start();
        speakerHandler = new Handler(speakerThread.getLooper());
        speakerHandler.post(speakerTask);
    }

}
