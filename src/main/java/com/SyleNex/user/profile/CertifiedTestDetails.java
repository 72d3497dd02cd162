/*
 * Shows the user's certified-test history as formatted text. onCreate binds the views and calls
 * loadCertificationData, which wires the back button and starts a FetchCertificationTask on the
 * thread pool. The task's background step calls getCertificationData for a server request and
 * stores the raw reply in certificationData, a field written on the worker thread and read on the
 * UI thread. onPostExecute turns the task's three-way result into either the rendered text or one
 * of two toasts.
 */
package com.SyleNex.user.profile;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.io.IOException;
import java.util.ArrayList;

public class CertifiedTestDetails extends Activity {

    public TextView certificationTextView;
    public RelativeLayout backIcon;
    /**
     * Only the latest task is kept; each new load cancels and drops the previous one.
     */
    public FetchCertificationTask fetchTask;
    /**
     * Starts as the empty string and is overwritten by each background run before it returns.
     */
    public String certificationData= "";

    public final void loadCertificationData() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Cancelling first keeps a second call from leaving two requests that both write
        // certificationData.
        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        fetchTask = new FetchCertificationTask();
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getCertificationData() {
        String response = "";
        // The extra parameter is added only when a non-empty value is stored under
        // USER_HELLO_CODE.
        String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        params.add(new CAServerParameter("pref", "true"));
        if (!TextUtils.isEmpty(helloCode)) {
            params.add(new CAServerParameter("helloCode", helloCode));
        }

        // The call runs on whichever thread calls this method; here that is
        // FetchCertificationTask's worker thread.
        try {
            response = CAServerInterface.callPHPActionSync(getApplicationContext(), "fetchCertifiedTestHistory", params);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    public class FetchCertificationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // A destroyed activity yields false without any request, which leads to the no-details
            // toast.
            if (isCancelled() || CAUtility.isActivityDestroyed(CertifiedTestDetails.this)) {
                return false;
            }

            String response = getCertificationData();
            CALogUtility.d("CertifiedTest", "response: " + response);
            certificationData = response;
            // A failed request answers "error".
            if ("error".equals(response)) {
                // Three outcomes reach onPostExecute: "error" gives null and the retry toast, ""
                // gives false and the no-details toast, and any other reply gives true and is
                // rendered.
                return null;
            }
            if (TextUtils.isEmpty(response)) {
                return false;
            }

            return true;
        }

        @Override
        public void onCancelled(Boolean aVoid) {
        }

        @Override
        public void onPostExecute(final Boolean result) {
            CALogUtility.d("CertifiedTest", "result: " + result);
            // Null must be tested before `if (result)`, because unboxing a null Boolean throws a
            // NullPointerException.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Unable to load test details. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result) {
                // onPostExecute already runs on the UI thread, so runOnUiThread executes this
                // runnable at once rather than queuing it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the conversion or from setText is caught and ignored,
                        // leaving the view's previous text.
                        try {
                            CALogUtility.d("CertifiedTest", "str is "+certificationData);
                            CharSequence texttoDisplay = CAUtility.htmlToText(certificationData);
                            CALogUtility.d("CertifiedTest", "texttoDisplay is "+texttoDisplay);
                            certificationTextView.setText(texttoDisplay);
                        } catch (Exception e) {
                        }
                    }
                });

            } else {
                // Reached for an empty reply, including the empty string returned after an
                // IOException.
                Toast toast = Toast.makeText(getApplicationContext(), "You don't have any test details.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface defaultTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (defaultTypeface != null) {
                    CAUtility.setFontToAllTextView(CertifiedTestDetails.this, toast.getView(), defaultTypeface);
                }
                toast.show();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certified_test_details);
        certificationTextView = (TextView) findViewById(R.id.certifiedTestString);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        // The views must be bound first, because loadCertificationData sets the back listener
        // straight away.
        loadCertificationData();
    }
}
