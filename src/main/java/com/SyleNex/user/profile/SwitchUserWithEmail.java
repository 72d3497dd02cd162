/*
 * Lets the user switch the app to another account by entering an e-mail and password. A single
 * TextWatcher shows the login button only while both fields are non-empty, and a tap checks the
 * e-mail against a pattern before starting a SwitchUserTask. The task makes no request: its
 * background step returns 1 unless cancelled. For 1, onPostExecute asks the system to kill the
 * package's background processes and, five seconds later, stores the typed e-mail, reinitialises
 * defaults and the database handler, and restarts at LauncherActivity in a cleared task. The
 * password text is used only to decide whether the button is shown.
 */
package com.SyleNex.user.profile;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

public class SwitchUserWithEmail extends CAActivity{

    public EditText emailField;
    public EditText passwordField;
    public TextView forgotPasswordView;
    public Button loginButton;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout backIcon;
    public RelativeLayout loadingLayout;
    public SwitchUserTask switchTask;

    /**
     * One watcher is attached to both fields, so editing either of them re-evaluates the button.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if(charSequence.length() == 0){
                loginButton.setVisibility(View.INVISIBLE);
            } else {
                if(emailField.getText().toString().length() > 0 && passwordField.getText().length() > 0){
                    loginButton.setVisibility(View.VISIBLE);
                } else {
                    loginButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_email);
        emailField = (EditText) findViewById(R.id.userEmail);
        passwordField = (EditText) findViewById(R.id.password);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        loginButton = (Button) findViewById(R.id.login);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted so that it runs on the next pass of the UI queue, after onCreate returns.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        // The loading overlay is hidden 500 ms after creation.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 500);

        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValidEmail(emailField.getText().toString())){
                    // After a valid tap the overlay reappears 500 ms later, not immediately.
                    loadingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }, 500);

                    // The keyboard is dismissed through each field's window token in turn.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

                    // Any earlier task is cancelled before switchTask is pointed at the new one.
                    if(switchTask != null) {
                        switchTask.cancel(true);
                    }
                    switchTask = new SwitchUserTask();
                    switchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // An invalid e-mail only shows a styled toast, and no task is started.
                    String message = getString(R.string.invalid_email);
                    Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface defaultTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if(defaultTypeface != null){
                        CAUtility.setFontToAllTextView(SwitchUserWithEmail.this, toast.getView(), defaultTypeface);
                    }
                    toast.show();
                }
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        forgotPasswordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The link is dimmed to 0.54 alpha while pressed or moved and restored on any
                // other action. Returning false lets the click listener still receive the event.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    forgotPasswordView.setAlpha(0.54f);
                } else {
                    forgotPasswordView.setAlpha(1.0f);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same press feedback as the forgot-password link, again without consuming the
                // event.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.54f);
                } else {
                    backIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        // Setting a click listener makes the overlay clickable, so it consumes taps instead of
        // passing them to the views beneath.
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * The whole string must match Android's EMAIL_ADDRESS pattern, so "" and "user@" both return
     * false.
     */
    public final boolean isValidEmail(String email) {
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is applied after super.onBackPressed finishes the activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public class SwitchUserTask extends AsyncTask<Void, Void, Integer> {

        @Override
        public Integer doInBackground(Void... arg0) {
            // Returns 3 when cancelled before work starts, and 1 in every other case.
            if (isCancelled()) {
                return 3;
            }

            int result = 1;
            return result;
        }

        @Override
        public void onPostExecute(Integer result) {
            // Only result 1 is handled; any other value leaves the screen unchanged.
            switch (result) {
                case 1:
                    ActivityManager amanager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Only this app's own package name is passed to the system.
                    amanager.killBackgroundProcesses(getPackageName());
                    // After a delay, store the entered e-mail as the user and restart from the launcher
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Preferences.resetEmailPref(getApplicationContext(), emailField.getText().toString());
                            Defaults.initInstance(getApplicationContext());
                            DatabaseInterface db = new DatabaseInterface(getApplicationContext());
                            db.forceReloadDatabaseHandler();

                            Intent mIntent = new Intent(SwitchUserWithEmail.this, LauncherActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes the task's existing
                            // activities, so LauncherActivity starts as the new root; finish()
                            // ends this screen as well.
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                            finish();
                        }
                    }, 5000);

                    break;
            }
        }
    }
}
