/*
 * Fills the booking screen from the launching intent's extras and keeps the webinar id. Confirm
 * disables itself, shows the progress bar and runs BookWebinarTask off the main thread. The task's
 * onPostExecute hides the progress bar and re-enables confirm. On success it finishes with the
 * server's url as the result; otherwise it shows a toast and stays open. number formats the price
 * and credit figures.
 */
package com.SyleNex.teachers.teacherchathead;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.b2b.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shows a webinar's booking details as TeacherChatHeadActivity passes them (price, totalCredits,
 * currency, id, startTime, credits, duration). Confirm books the seat with the server's
 * bookWebinar and returns RESULT_OK with the "url" the server gives; back cancels.
 */
public class WebinarDetailsActivity extends CAActivity {

    private static final String TAG = "WebinarDetailsActivity";

    /**
     * This comes from the "id" extra and is null when the extra is absent. BookWebinarTask sends
     * it as is.
     */
    public String webinarId;
    public View confirmButton;
    public View progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinar_details);
        Intent intent = getIntent();
        webinarId = intent.getStringExtra("id");
        String currency = intent.getStringExtra("currency");
        ((TextView) findViewById(R.id.price)).setText(getString(R.string.webinar_price, currency, number(intent.getFloatExtra("price", 0))));
        ((TextView) findViewById(R.id.credits)).setText(getString(R.string.webinar_credits, intent.getStringExtra("credits")));
        ((TextView) findViewById(R.id.totalCredits)).setText(getString(R.string.webinar_user_credits, number(intent.getFloatExtra("totalCredits", 0))));
        // The "startTime" extra is read as epoch milliseconds. A missing extra gives 0, which
        // shows the epoch formatted in the device's time zone. Locale.US keeps English month and
        // AM/PM names.
        String startTime = new SimpleDateFormat("dd MMM, hh:mm a", Locale.US).format(new Date(intent.getLongExtra("startTime", 0)));
        ((TextView) findViewById(R.id.startTime)).setText(getString(R.string.webinar_start_time, startTime));
        ((TextView) findViewById(R.id.duration)).setText(getString(R.string.webinar_duration, intent.getStringExtra("duration")));
        progressBar = findViewById(R.id.progressBar);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling confirm before the task starts keeps a second tap from sending a
                // second booking while one is pending.
                confirmButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // The thread-pool executor lets the request run even while other AsyncTasks hold
                // the serial executor.
                new BookWebinarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns the number without its ".0" when it is whole, else with two decimals: 500 gives
     * "500", 7.6923 gives "7.69".
     */
    public static String number(float value) {
        // For 500f, 500 % 1 is 0, so the result is "500". For 7.6923f the remainder is nonzero,
        // and %.2f rounds to "7.69".
        return value % 1 == 0 ? String.valueOf((int) value) : String.format(Locale.US, "%.2f", value);
    }

    /**
     * Books the seat with bookWebinar, as TeacherChatHeadActivity's BookWebinarTask does. On
     * success it returns RESULT_OK with the server's url and closes; otherwise it shows the
     * server's error text, or the network message, and confirm can be tapped again.
     */
    public class BookWebinarTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        public JSONObject doInBackground(Void... voids) {
            // The request sends "teacher" as "true", the webinar id and the user's email.
            ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
            postParams.add(new CAServerParameter("teacher", "true"));
            postParams.add(new CAServerParameter("id", webinarId));
            postParams.add(new CAServerParameter("email", UserEarning.getUserId(WebinarDetailsActivity.this)));
            try {
                String response = CAServerInterface.callPHPActionSync(WebinarDetailsActivity.this, "bookWebinar", postParams);
                CALogUtility.d(TAG, "bookWebinar " + webinarId + ": " + response);
                return new JSONObject(response);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            // A failed call returns an empty object instead of null, so onPostExecute falls
            // through to the network-error toast.
            return new JSONObject();
        }

        @Override
        public void onPostExecute(JSONObject result) {
            progressBar.setVisibility(View.GONE);
            // Confirm is re-enabled on every outcome, so a failed booking can be retried.
            confirmButton.setEnabled(true);
            // Success requires "success" to be a JSON object. Any other value counts as failure.
            JSONObject data = result.optJSONObject("success");
            if (data != null) {
                // A missing "url" is passed on as an empty string.
                setResult(RESULT_OK, new Intent().putExtra("url", data.optString("url")));
                finish();
            } else if (CAUtility.isValidString(result.optString("error"))) {
                CAUtility.showToast(result.optString("error"));
            } else {
                // This is the fallback when the reply has neither a usable "success" object nor a
                // valid error text.
                CAUtility.showToast(getString(R.string.network_error_1));
            }
        }
    }
}
