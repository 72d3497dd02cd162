package com.SyleNex.settings.test;

import android.os.Bundle;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paid test: gets the test of the user's language from the server, downloads the audio of
 * its audio section into "<files>/HelloEnglish/AudioTest/", shows the section's page
 * (CATestAudioFragment) and takes the answers that the page hands over.
 */
public class PaidTestStartActivity extends CAActivity implements ButtonStateListener {

    private static final String TAG = "PaidTestStartActivity";

    /**
     * The answers of the audio section (option text by question id), null until all are given.
     */
    public HashMap<String, String> answers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_test_start);
        if (savedInstanceState == null) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    loadAudioSection();
                }
            });
        }
    }

    /**
     * Fetches the test's audio section and its audio, then shows the section's page.
     */
    private void loadAudioSection() {
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("language", Defaults.getInstance(this).fromLanguage));
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), CAServerInterface.PHP_ACTION_GET_TEST, parameters);
            final JSONObject audioSection = new JSONObject(response).getJSONObject("success").getJSONObject("audio");
            String audioPath = audioSection.getString("audio_path");
            String localPath = getFilesDir() + "/HelloEnglish/AudioTest/" + new File(audioPath).getName();
            if (!new File(localPath).isFile()) {
                CAUtility.downloadFileFromServer(Defaults.RESOURCES_BASE_PATH + audioPath, localPath);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CAUtility.isActivityDestroyed(PaidTestStartActivity.this)) {
                        return;
                    }
                    Bundle arguments = new Bundle();
                    arguments.putString("audioQuestionObject", audioSection.toString());
                    CATestAudioFragment fragment = new CATestAudioFragment();
                    fragment.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
                }
            });
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public void enableNextButton(HashMap<String, String> answerMap) {
        CALogUtility.d(TAG, "Answers: " + answerMap);
        answers = new HashMap<>(answerMap);
    }
}
