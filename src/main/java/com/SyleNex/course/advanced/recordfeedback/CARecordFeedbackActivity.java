/*
 * Shows the recording-feedback questions of one record and routes a tapped question to the submit
 * or reviewed screen. Until the stored "IS_RECORD_FEEDBACK_INSERT" flag is true, FetchTaskListTask
 * seeds local RecordFeedback rows from a bundled zipped JSON file, merges per-question status from
 * the server, and fills the lists. Once the flag is set, LoadRecordsTask reads the local rows and
 * asks the server whether submitted ones were reviewed. Both tasks append to the parallel
 * descriptions and statuses lists, indexed by question position. updateViews then shows either a
 * list or a single-question panel, and openQuestion checks runtime permissions before opening a
 * question.
 */
package com.SyleNex.course.advanced.recordfeedback;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CARecordFeedbackActivity extends CAActivity {
    /**
     * Request code for the submit screen; onActivityResult reloads statuses only for results
     * carrying this code.
     */
    public static final int LIST_ITEM_STATUS = 525;
    public static final int RECORD_STATUS = 526;
    /**
     * Permission request codes; onRequestPermissionsResult switches on them to continue or explain
     * each step of the permission chain.
     */
    public static final int REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS = 19883;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 19884;
    public static final int REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS = 19885;

    private ListView questionList;
    private LoadRecordsTask loadTask;
    private FeedbackListAdapter adapter;
    /**
     * Record key from the launching intent, used to query local RecordFeedback rows and sent to
     * the server as "id"; it stays null when the extra is absent.
     */
    private String recordId;
    /**
     * Becomes true only when write-storage access is already held or was just granted;
     * openQuestion resets it and reads it straight after starting the permission chain.
     */
    private boolean storagePermissionGranted = false;
    /**
     * Question texts, in the same order as statuses; index i is the list position and question
     * number i + 1.
     */
    private ArrayList<String> descriptions;
    /**
     * Per-question state: 1 means submitted, 2 means reviewed, anything else means not yet
     * recorded.
     */
    private ArrayList<Integer> statuses;
    private LinearLayout singleQuestionLayout;
    private Button startButton;
    private String title;
    private RelativeLayout loadingLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout refreshLayout;
    private FetchTaskListTask fetchTask;
    /**
     * Forwarded to the submit screen; stays 0 when the intent carries no "organization" extra.
     */
    private int organization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_feedback);
        refreshLayout = (RelativeLayout) findViewById(R.id.backIcon);
        questionList = (ListView) findViewById(R.id.questionList);
        singleQuestionLayout = (LinearLayout) findViewById(R.id.singleQuestionLayout);
        startButton = (Button) findViewById(R.id.startButton);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted to the view's queue so the spinner is switched on after the view is attached, not
        // during inflation.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                    }
                                }
        );

        // Dims the back control to 0.7 alpha while it is pressed or dragged. Returning false
        // leaves the event unconsumed, so the click listener below still fires.
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                    refreshLayout.setAlpha(0.7f);
                } else {
                    refreshLayout.setAlpha(1f);
                }
                return false;
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CARecordFeedbackActivity.this.onBackPressed();
            }
        });

        // An empty click listener makes the loading overlay clickable, so taps on it are consumed
        // and do not reach the list underneath.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The single-question panel only appears when there is exactly one question, so it always
        // opens position 0, which is question number "1".
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestion(0);
            }
        });
        // The button stays dimmed and disabled until updateViews finds exactly one question.
        startButton.setAlpha(0.7f);
        startButton.setEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("recordId")) {
                recordId = extras.getString("recordId");
            }
            if (extras.containsKey("title")) {
                title = extras.getString("title");
                TextView textView = (TextView) findViewById(R.id.title);
                textView.setText(title);
            }
            if (extras.containsKey("organization")) {
                organization = extras.getInt("organization");
            }
        }
        descriptions = new ArrayList<>();
        statuses = new ArrayList<>();
        // The flag is written only after a FetchTaskListTask run returns true. Until then, every
        // launch goes through the full seed-and-sync path.
        if (!Preferences.get(this, "IS_RECORD_FEEDBACK_INSERT", false)) {
            loadTaskList();
        } else {
            // Cancels any earlier load so that two tasks do not append into the same lists.
            if(loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadRecordsTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadPermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS);
            } else {
                requestStoragePermission();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
            } else {
                storagePermissionGranted = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the reverse of the right-in/left-out slide used when this screen opens its question
        // screens.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the sync task so a run that checks isCancelled stops before it finishes its
        // loops.
        if(fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }
    }

    private void loadTaskList() {
        CALogUtility.i("Feedback", "getAllTaskList");
        // Fresh lists, so a reload started from openQuestion does not append to rows already
        // shown. The list is detached while the new ones are filled in the background.
        questionList.setAdapter(null);
        descriptions = new ArrayList<>();
        statuses = new ArrayList<>();
        // The overlay is shown only after 500 ms, so a load that ends first is followed by a hide
        // with the same 500 ms delay.
        loadingLayout.postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          loadingLayout.setVisibility(View.VISIBLE);
                                      }
                                  }, 500
        );
        // Cancels the previous fetch before starting a new one, so only the newest task's results
        // reach the lists.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        fetchTask = new FetchTaskListTask();
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Takes a zero-based list position and opens question number position + 1; for example,
     * position 2 looks up and sends questionId "3". When local rows have not been seeded yet, it
     * starts a reload instead of opening anything.
     */
    private void openQuestion(int question) {
        if (!Preferences.get(this, "IS_RECORD_FEEDBACK_INSERT", false)) {
            loadTaskList();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reset first so a true left from an earlier tap cannot skip this round's
                // permission check.
                storagePermissionGranted = false;
                // If a permission dialog is shown, the flag stays false and nothing opens on this
                // call; a later tap, with both permissions held, goes through.
                requestAudioPermission();
                // Only proceeds when both permissions were already granted; otherwise a request is shown
                if (storagePermissionGranted) {
                    RecordFeedback record = RecordFeedback.get(recordId, String.valueOf(question + 1));
                    // Status 1 (submitted) opens the submit screen in read mode with the stored
                    // date; status 2 opens the reviewed screen; any other status opens the submit
                    // screen for a new recording.
                    if (record.getStatus() == 1) {
                        Intent data = new Intent(this, CARecordSubmitActivity.class);
                        data.putExtra("questionId", String.valueOf(question + 1));
                        data.putExtra("isSubmitted", true);
                        data.putExtra("recordId", recordId);
                        data.putExtra("submit_date", record.getDate());
                        data.putExtra("organization", organization);
                        data.putExtra("questionDescription", record.getDescription());
                        // Started for a result so that, on RESULT_OK, onActivityResult re-reads
                        // statuses and the list badges update.
                        startActivityForResult(data, LIST_ITEM_STATUS);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else if (record.getStatus() == 2) {
                        Intent data = new Intent(this, CARecordReviewedActivity.class);
                        data.putExtra("questionId", String.valueOf(question + 1));
                        data.putExtra("recordId", recordId);
                        // Started without a result code, so returning from the reviewed screen
                        // does not refresh statuses.
                        startActivity(data);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        Intent data = new Intent(this, CARecordSubmitActivity.class);
                        data.putExtra("questionId", String.valueOf(question + 1));
                        data.putExtra("isSubmitted", false);
                        data.putExtra("organization", organization);
                        data.putExtra("questionDescription", record.getDescription());
                        data.putExtra("recordId", recordId);
                        startActivityForResult(data, LIST_ITEM_STATUS);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            } else {
                RecordFeedback record = RecordFeedback.get(recordId, String.valueOf(question + 1));
                if (record.getStatus() == 1) {
                    Intent data = new Intent(this, CARecordSubmitActivity.class);
                    data.putExtra("questionId", String.valueOf(question + 1));
                    data.putExtra("isSubmitted", true);
                    data.putExtra("organization", organization);
                    data.putExtra("submit_date", record.getDate());
                    data.putExtra("questionDescription", record.getDescription());
                    data.putExtra("recordId", recordId);
                    startActivityForResult(data, LIST_ITEM_STATUS);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (record.getStatus() == 2) {
                    Intent data = new Intent(this, CARecordReviewedActivity.class);
                    data.putExtra("questionId", String.valueOf(question + 1));
                    data.putExtra("recordId", recordId);
                    startActivity(data);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    Intent data = new Intent(this,CARecordSubmitActivity.class);
                    data.putExtra("questionId", String.valueOf(question + 1));
                    data.putExtra("isSubmitted", false);
                    data.putExtra("organization", organization);
                    data.putExtra("questionDescription", record.getDescription());
                    data.putExtra("recordId", recordId);
                    startActivityForResult(data, LIST_ITEM_STATUS);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MICROPHONE_PERMISSIONS:
                // An empty result array comes back when the request was interrupted; the chain
                // stops and the user must tap again.
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Microphone granted, so the chain moves on to the storage permission.
                    requestStoragePermission();
                } else {
                    // The rationale call returns false once the user has chosen not to be asked
                    // again, so that case goes to the settings dialog instead.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO))
                        showRationaleDialog(R.string.perm_microphone_why_we_need_message);
                    else {
                        showSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                    }
                }
                break;
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS:
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only records the grant; nothing is opened here, so the next tap on a
                    // question proceeds.
                    storagePermissionGranted = true;
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                    } else {
                        showSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                    }
                }
                break;
            case REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS:
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A read-storage grant also leads on to the write-storage check.
                    requestStoragePermission();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showRationaleDialog(R.string.perm_readexternal_why_we_need_message);
                    } else {
                        showSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
                    }
                }
                break;
            default:
                // Request codes not handled here go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showSettingsDialog(int text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Opens the app's details settings, falling back to the application list
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                finish();
            }
        });
        builder.create();
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showRationaleDialog(int text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Chooses the layout by question count: more than one shows the list, exactly one shows the
     * single-question panel, and zero changes nothing. In the single case, the button label
     * follows statuses[0]: 1 gives "NEXT", 2 gives "VIEW COMMENTS", and anything else gives
     * "START".
     */
    private void updateViews() {
        if (descriptions.size() > 1) {
            // loadTaskList detaches the adapter before reloading, so after a reload this is null
            // and a fresh adapter is created; otherwise the existing one is just notified.
            adapter = (FeedbackListAdapter) questionList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new FeedbackListAdapter();
                questionList.setAdapter(adapter);
                questionList.setOnItemClickListener(adapter);
            }
            questionList.setVisibility(View.VISIBLE);
            singleQuestionLayout.setVisibility(View.GONE);
        } else if (descriptions.size() == 1) {
            startButton.setAlpha(1.0f);
            startButton.setEnabled(true);
            questionList.setVisibility(View.GONE);
            singleQuestionLayout.setVisibility(View.VISIBLE);
            TextView questionText = (TextView) findViewById(R.id.questionText);
            questionText.setText(descriptions.get(0));
            if (statuses.get(0) == 1) {
                startButton.setText("NEXT");
            } else if (statuses.get(0) == 2) {
                startButton.setText("VIEW COMMENTS");
            } else {
                startButton.setText("START");
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only results from the submit screen, and only when it reports RESULT_OK.
        if (requestCode == LIST_ITEM_STATUS) {
            if (resultCode == RESULT_OK) {
                // Relies on RecordFeedback.get(recordId) returning the same rows in the same order
                // as when the lists were filled, because statuses is overwritten by index.
                ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
                for (int i = 0; i < recordList.size(); i++) {
                    statuses.set(i, recordList.get(i).getStatus());
                }
                updateViews();
            }
        }
    }

    /**
     * Reads straight from the activity's descriptions and statuses lists, so it shows whatever
     * they hold when notified; a tap on row n hands position n to openQuestion.
     */
    private class FeedbackListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            CALogUtility.i("ListAdapter", "getcount = " + descriptions.size());
            return descriptions.size();
        }

        @Override
        public Object getItem(int i) {
            return descriptions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            CALogUtility.i("ListAdapter", "getView = " + position);
            // Inflates and caches child views in a ViewHolder tag only for new rows; recycled rows
            // reuse the tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_record_feedback_selector, viewGroup, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
                viewHolder.imageText = (TextView) view.findViewById(R.id.imagetext);
                viewHolder.titleText = (TextView) view.findViewById(R.id.title);
                viewHolder.descriptionText = (TextView) view.findViewById(R.id.description);
                view.setTag(viewHolder);

            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Cycles five background colours by position; for example, position 7 gives 7 % 5 = 2,
            // which is yellow.
            switch (position % 5) {
                case 0:
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_red);
                    break;
                case 1:
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_green);
                    break;
                case 2:
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_yellow);
                    break;
                case 3:
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_purple);
                    break;
                case 4:
                    viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_grey);
                    break;
            }
            // Submitted rows show "S" and unrecorded rows show "?". Reviewed rows swap the letter
            // for a tick image and force a green background over the cycled colour.
            if (statuses.get(position) == 1) {
                viewHolder.imageText.setText("S");
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.imageText.setVisibility(View.VISIBLE);
            } else if (statuses.get(position) == 2) {
                viewHolder.imageText.setVisibility(View.GONE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.imageLayout.setBackgroundResource(R.drawable.circle_green);
                viewHolder.imageView.setImageResource(R.drawable.ic_done_white_24dp);
            } else {
                viewHolder.imageText.setText("?");
                viewHolder.imageView.setVisibility(View.GONE);
                viewHolder.imageText.setVisibility(View.VISIBLE);
            }
            // Numbers are shown one-based with no space; for example, position 0 shows
            // "Question1".
            viewHolder.titleText.setText("Question" + (position + 1));
            viewHolder.descriptionText.setText(descriptions.get(position));
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            openQuestion(position);
        }
    }

    private class ViewHolder {
        RelativeLayout imageLayout;
        ImageView imageView;
        TextView imageText;
        TextView titleText;
        TextView descriptionText;
    }

    /**
     * Runs on the thread pool and appends to the shared lists off the main thread; updateViews
     * reads them only after onPostExecute.
     */
    private class LoadRecordsTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
            for (int i = 0; i < recordList.size(); i++) {
                RecordFeedback record = recordList.get(i);
                // For rows that are submitted or reviewed, a blocking server call may raise the
                // row to status 2 before its status is read below, so a review that has just
                // arrived shows at once.
                if (record.getStatus() == 1 || record.getStatus() == 2) {
                    fetchReviewedFeedback(record);
                }
                descriptions.add(record.getDescription());
                statuses.add(record.getStatus());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            // Builds or refreshes the list, or the single-question panel, from the lists filled in
            // doInBackground.
            updateViews();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen's name to analytics each time the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Blocking network call, so it must run off the main thread; LoadRecordsTask calls it from
     * doInBackground. It sends the record key, question number and user id and changes the row
     * only when the reply has status 1 and its "success" object has STATUS "reviewed". In that
     * case it copies COMMENTS if present, sets status 2 and saves the row. When offline, or on an
     * I/O or JSON error, the row is left as it was.
     */
    private void fetchReviewedFeedback(RecordFeedback record) {
        ArrayList<CAServerParameter> data = new ArrayList<>();
        data.add(new CAServerParameter("record_and_feedback", "true"));
        data.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        data.add(new CAServerParameter("question", String.valueOf(record.getQuestionNumber())));
        data.add(new CAServerParameter("id", recordId));
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            try {
                String responseStr = CAServerInterface.callPHPActionSync(this, "getRecordAndFeedbackData", data);
                JSONObject jsonObject = new JSONObject(responseStr);
                if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
                    jsonObject = jsonObject.getJSONObject("success");
                    if (jsonObject.has("STATUS") && "reviewed".equals(jsonObject.getString("STATUS"))) {
                        if (jsonObject.has("COMMENTS")) {
                            record.setComments(jsonObject.getString("COMMENTS"));
                        }
                        record.setStatus(2);
                        RecordFeedback.update(record);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Seeds, syncs, then fills the lists. It returns true only after a server reply with a
     * "status" key, and returns false when cancelled, offline, or on an I/O or JSON error.
     */
    private class FetchTaskListTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // A task cancelled before it starts returns at once; AsyncTask then calls onCancelled
            // instead of onPostExecute.
            if(isCancelled()) return false;
            try {
                AssetManager assets = getAssets();
                InputStream inputStream = assets.open("record_and_feedback_json.zip");
                String filePath = getFilesDir() + "/RecordFeedBack/";
                String fileName = filePath + "record_and_feedback_json.json";
                // Seeding runs only while the extracted JSON file is absent, so later runs skip
                // straight to the server sync.
                if (!new File(fileName).exists()) {
                    FileUnzipper fileUnzipper = new FileUnzipper(inputStream, filePath, false);
                    fileUnzipper.unzip();
                    // Defaults to an empty array, so a failed read seeds no rows instead of
                    // throwing.
                    String res = "[]";
                    try {
                        res = CAUtility.readFile(fileName);
                        CALogUtility.i("Feedback", "get task res = " + res);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    try {
                        // Each entry holds an "id" and an "items" array of question texts; item j
                        // becomes question number j + 1 of that id. For example, id 4 with two
                        // items saves rows (4, 1) and (4, 2). An entry without "id" uses 0, and
                        // one without "items" adds nothing.
                        JSONArray recordArray = new JSONArray(res);
                        CALogUtility.d("Feedback", "recordArray = " + recordArray);
                        String lang = Defaults.getInstance(getApplicationContext()).fromLanguage;
                        for (int i = 0; i < recordArray.length(); i++) {
                            if(isCancelled()) return false;
                            int id = 0;
                            JSONObject jsonObject = recordArray.getJSONObject(i);
                            if (jsonObject.has("id")) {
                                id = jsonObject.getInt("id");
                            }
                            CALogUtility.i("Feedback", "get task id = " + id);
                            if (jsonObject.has("items")) {
                                JSONArray items = jsonObject.getJSONArray("items");
                                for (int j = 0; j < items.length(); j++) {
                                    String description = items.getString(j);
                                    RecordFeedback record = new RecordFeedback();
                                    record.setQuestionId(String.valueOf(id));
                                    record.setQuestionNumber(j + 1);
                                    record.setDescription(description);
                                    record.setLanguage(lang);
                                    // New rows get today's date, formatted as day, full month name
                                    // and year in US English, and status 0.
                                    Calendar calendar = Calendar.getInstance();
                                    DateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.US);
                                    String date = dateFormat.format(calendar.getTime());
                                    record.setDate(date);
                                    record.setStatus(0);
                                    RecordFeedback.update(record);
                                    CALogUtility.i("Feedback", "get task des = " + description + " j+1= " + j + "1");
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                inputStream.close();
                // When offline, a styled toast is shown on the main thread and the task returns
                // false, so onPostExecute fills the lists from local rows only.
                if(!CAUtility.isConnectedToInternet(CARecordFeedbackActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = getString(R.string.network_error_1);
                            Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                            CAUtility.setToastStyling(toast, getApplicationContext());
                            Typeface newTypeFace = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                            if (newTypeFace != null) {
                                CAUtility.setFontToAllTextView(CARecordFeedbackActivity.this, toast.getView(), newTypeFace);
                            }
                            toast.show();
                        }
                    });
                    return false;
                }
                ArrayList<CAServerParameter> data = new ArrayList<>();
                data.add(new CAServerParameter("record_and_feedback", "true"));
                data.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                // Blocking request for every server-side entry of this user.
                String responseStr = CAServerInterface.callPHPActionSync(CARecordFeedbackActivity.this, "getUserAllData", data);
                JSONObject jsonObject = new JSONObject(responseStr);
                CALogUtility.i("Feedback", "get task json = " + jsonObject);
                if (jsonObject.has("status")) {
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray recordArray = jsonObject.getJSONArray("success");
                        for (int i = 0; i < recordArray.length(); i++) {
                            if(isCancelled()) return false;
                            String id = "";
                            String questionNumber = "0";
                            String date = "";
                            String status = "";
                            String path = "";

                            JSONObject recordObject = recordArray.getJSONObject(i);
                            // CREATED_AT is parsed as GMT and reformatted in the device's default
                            // time zone to the same day-month-year form used when seeding.
                            if (recordObject.has("CREATED_AT")) {
                                String dateString = recordObject.getString("CREATED_AT");
                                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                Date date1 = null;
                                try {
                                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    date1 = sdf.parse(dateString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                long epoch = date1.getTime();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.US);
                                date = dateFormat.format(epoch);
                            }
                            if (recordObject.has("ID")) {
                                id = recordObject.getString("ID");
                            }
                            if (recordObject.has("QUESTION_NUMBER")) {
                                questionNumber = recordObject.getString("QUESTION_NUMBER");
                            }
                            if (recordObject.has("STATUS")) {
                                status = recordObject.getString("STATUS");
                            }
                            if(recordObject.has("PATH")) {
                                path = recordObject.getString("PATH");
                            }
                            CALogUtility.i("Feedback", "get task id = " + id + " questionnumber = " + questionNumber);
                            // Server entries are matched to local rows by ID and QUESTION_NUMBER;
                            // entries with no local row are skipped.
                            RecordFeedback record = RecordFeedback.get(id, questionNumber);
                            if (record != null) {
                                // PATH is written even when absent, which stores an empty string.
                                // The date is replaced only when CREATED_AT was present.
                                record.setPath(path);
                                if (!"".equals(date)) {
                                    record.setDate(date);
                                }
                                // STATUS maps to local state: "reviewed" gives 2 and copies
                                // COMMENTS if present, "submitted" gives 1, and anything else,
                                // including a missing STATUS, gives 0.
                                if ("reviewed".equals(status)) {
                                    record.setStatus(2);
                                    if (recordObject.has("COMMENTS")) {
                                        record.setComments(recordObject.getString("COMMENTS"));
                                    }
                                } else if ("submitted".equals(status)) {
                                    record.setStatus(1);
                                } else {
                                    record.setStatus(0);
                                }
                                RecordFeedback.update(record);
                            }
                        }
                    }

                    // Reached whenever the reply has a "status" key, even when it is not 1. The
                    // lists are then filled from local rows and the task returns true, which sets
                    // the stored flag.
                    ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
                    CALogUtility.i("Feedback", "get task recordList.size = " + recordList.size());
                    for (int i = 0; i < recordList.size(); i++) {
                        if(isCancelled()) return false;
                        RecordFeedback record = recordList.get(i);
                        descriptions.add(record.getDescription());
                        statuses.add(record.getStatus());
                        CALogUtility.i("Feedback", "get task record.getDescription() = " + record.getDescription());
                        CALogUtility.i("Feedback", "get task record.getStatus() = " + record.getStatus());
                        CALogUtility.i("Feedback", "des array = " + descriptions);
                        CALogUtility.i("Feedback", "status array = " + statuses);
                    }
                    return true;
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            }, 500);
            // True sets the stored flag, so later launches take the LoadRecordsTask path. False
            // means the background pass never reached its fill loop, so the local rows are read
            // into the lists here instead.
            if (result) {
                Preferences.put(CARecordFeedbackActivity.this, "IS_RECORD_FEEDBACK_INSERT", true);
            } else {
                ArrayList<RecordFeedback> recordList = RecordFeedback.get(recordId);
                for (int i = 0; i < recordList.size(); i++) {
                    RecordFeedback record = recordList.get(i);
                    descriptions.add(record.getDescription());
                    statuses.add(record.getStatus());
                }
            }
            CALogUtility.i("Feedback", "onpostexecute = " + descriptions);
            CALogUtility.i("Feedback", "onpostexecute status array = " + statuses);
            updateViews();
        }
    }

}
