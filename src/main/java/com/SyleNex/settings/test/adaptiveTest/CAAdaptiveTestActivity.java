/*
 * Runs an adaptive placement test as a walk over a node graph fetched from the server, where each
 * node names a question, the next node for a correct or incorrect answer, and low/high/mid score
 * bounds. onCreate either resumes a walk held in CATestViewModel, fetches the test JSON with
 * TestJsonTask, or opens the standard quiz flow when offline. loadNextQuestion shows each question
 * in a CAAdaptiveFragment, which reports the answer back through nextQuestionId; that method
 * appends to responseArray, saves it, and picks the next node. A node id or question id of "-1"
 * leads to endScreen, and onSaveInstanceState copies progress into the view model so a recreated
 * activity resumes at the current node.
 */
package com.SyleNex.settings.test.adaptiveTest;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.quiz.CAQuizConfirmStart;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.b2b.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CAAdaptiveTestActivity extends CAFragmentActivity implements CAAdaptiveFragment.ResponseListener {
    public FragmentManager fragmentManager;
    public TestJsonTask testJsonTask;
    /**
     * mainJson is the server payload; questionJson (question objects keyed by question id) and
     * nodeJson (nodes keyed by node id) are taken from it in startTest.
     */
    public JSONObject mainJson, questionJson, nodeJson;
    public CATestViewModel viewModel;
    public RelativeLayout loadingLayout;
    /**
     * correctNode and incorrectNode are the branch targets of the node currently on screen, read
     * in loadNextQuestion and consumed in nextQuestionId.
     */
    public String currentNode, correctNode, incorrectNode, questionId;
    /**
     * Score bounds are kept as strings; a node without an L, H or M key keeps the previous node's
     * value.
     */
    public String lowScore,highScore,midScore;

    public String type;

    public JSONArray responseArray;

    /**
     * Once true, back navigation goes straight to the main screen instead of asking to quit.
     */
    public boolean testEnded = false;

    public int questionCounter;

    public long questionStartTime;

    /**
     * True only while onCreate re-shows a restored node, so that node is not counted or logged a
     * second time.
     */
    private boolean reloadingNode;


    public final void setLoadingVisibility(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    /**
     * lowScore and highScore must hold numeric strings here, or Float.valueOf throws before the
     * end screen is shown.
     */
    public void endScreen() {
        findViewById(R.id.backIcon).setVisibility(View.GONE);
        testEnded = true;
        // Queues the upload before the score screen, so the responses go out even if the screen is
        // never seen.
        submitResponse();
        float low = Float.valueOf(lowScore);
        float high = Float.valueOf(highScore);
        String finalLowScore = "" + low +"";
        // Drops a zero fraction for display: "45.0" becomes "45", while "45.5" stays "45.5".
        if(low % 1 == 0){
            finalLowScore = String.valueOf ((int) low);
        }
        String finalHighScore = "" +high +"";
        if(high % 1 == 0){
            finalHighScore = String.valueOf ((int) high);
        }
        // The analytics events get the lesson level plus one, and the end screen gets the
        // unchanged level: a low score of 50 maps to 126, sends "127;50", and puts 126 in the
        // bundle.
        int level = getLessonLevel(low);
        HashMap<String, String> testOutData = new HashMap<>();
        testOutData.put("finalScore",finalLowScore);
        level += 1;
        testOutData.put("testOutLevel", String.valueOf( level));
        CAAnalyticsUtility.sendEvent("InitialTestout", "TestFinished", level+ ";" + finalLowScore);
        CAUtility.event(getApplicationContext(), "TestFinished", testOutData);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Bundle endScreenBundle = new Bundle();
        endScreenBundle.putString("score", finalLowScore + " - " + finalHighScore);
        endScreenBundle.putInt("level", level-1);
        endScreenBundle.putInt("isScoreVisible", mainJson.optInt("isScoreVisible", 0));
        Fragment endScreenFragment = new CAAdaptiveEndScreen();
        endScreenFragment.setArguments(endScreenBundle);
        fragmentTransaction.replace(R.id.container, endScreenFragment);
        if(!isFinishing()) {
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Maps a score band to a starting lesson number: [0,32) gives 1, [32,48) 51, [48,63) 126,
     * [63,70) 176, [70,79) 251, and 79 or more 326. A negative score or NaN fails every test and
     * keeps the default 1.
     */
    public int getLessonLevel(float lowerScore){
        int lessonLevel = 1;

        if (lowerScore>=0 && lowerScore<32) {
            lessonLevel = 1;
        }

        else if (lowerScore>=32 && lowerScore<48) {
            lessonLevel = 51;
        }

        else if (lowerScore>=48 && lowerScore<63) {
            lessonLevel = 126;
        }

        else if (lowerScore>=63 && lowerScore<70) {
            lessonLevel = 176;
        }

        else if (lowerScore>=70 && lowerScore<79) {
            lessonLevel = 251;
        }

        else if (lowerScore>=79) {
            lessonLevel = 326;
        }

        return lessonLevel;
    }

    /**
     * Leaves the adaptive test for the quiz confirmation screen with a Testout built for the
     * current course id, and finishes this activity. Used when the server reports type "0", when
     * the fetch fails, and when there is no connection.
     */
    public final void startQuiz(){
        CAQuizUtility.initQuizUtility(CAAdaptiveTestActivity.this);

        Bundle extras = new Bundle();
        extras.putBoolean("IS_STARTING_QUIZ", true);

        Testout quiz = new Testout(0,0, -1, Defaults.getInstance(CAAdaptiveTestActivity.this).courseId.intValue(), 0);
        extras.putParcelable("quiz", quiz);

        Intent intent = new Intent(CAAdaptiveTestActivity.this, CAQuizConfirmStart.class);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the adaptive test definition off the main thread; its callbacks hide and show the
     * loading overlay and choose between startTest and startQuiz.
     */
    public class TestJsonTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }


        @Override
        public Boolean doInBackground(Void... voids) {
            String userCode = CAUtility.getUserHelloCode(CAAdaptiveTestActivity.this.getApplicationContext());
            ArrayList<CAServerParameter> requestParams = new ArrayList<>();
            requestParams.add(new CAServerParameter("test", "true"));

            requestParams.add(new CAServerParameter("helloCode", userCode));
            try {
                // Synchronous request, valid only because doInBackground runs on a worker thread.
                String response = CAServerInterface.callPHPActionSync(CAAdaptiveTestActivity.this.getApplicationContext(), "getInitialTestJSON", requestParams);
                // Handle response
                JSONObject responseJSON = new JSONObject(response);
                // Success means only that the response has a "success" key. Any network or JSON
                // exception falls through to return false.
                if (responseJSON.has("success")) {
                    JSONObject success = responseJSON.optJSONObject("success");
                    // Store server data locally
                    type = success.optString("type");
                    // Type "0" means no adaptive test, so mainJson is left unset and onPostExecute
                    // takes the quiz path.
                    if (!"0".equalsIgnoreCase(type)) {
                        mainJson = success.optJSONObject("json");
                    }
                    return true;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            loadingLayout.setVisibility(View.GONE);
            // Only success with a type other than "0" starts the test; every other outcome opens
            // the quiz.
            if (success) {
                if ("0".equalsIgnoreCase(type)) {
                    startQuiz();
                } else {
                    startTest();
                }
            } else {
                startQuiz();
            }

        }

    }



    /**
     * Asks for confirmation before leaving mid-test. Confirming queues the upload of the answers
     * so far, clears the task back to the main screen, sends a refresh broadcast and logs how many
     * questions were shown. Cancelling only closes the dialog.
     */
    public final void showQuitDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.alert_dialog, null);
            final TextView negativeButton = (TextView) promptView.findViewById(R.id.negativeButton);
            final TextView positiveButton = (TextView) promptView.findViewById(R.id.positiveButton);
            TextView titleTextView = (TextView) promptView.findViewById(R.id.titleText);
            titleTextView.setText(getString(R.string.test_end_warning));
            builder.setView(promptView);
            builder.setInverseBackgroundForced(true);
            final AlertDialog dialog = builder.create();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    submitResponse();
                    Preferences.put(getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
                    Intent i = new Intent(getApplicationContext(), NewMainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    CAAdaptiveTestActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    Intent refreshIntent = new Intent(getApplicationContext(), RegistrationBroadcast.class);
                    sendBroadcast(refreshIntent.putExtra("CallFrom", "CAQuizQuitPopup"));
                    HashMap<String, String> testOutData = new HashMap<>();
                    testOutData.put("NumberOfQuestionsShown", "" + questionCounter);
                    CAAnalyticsUtility.sendEvent("InitialTestout", "TestQuitinBetween", "" + questionCounter);
                    CAUtility.event(getApplicationContext(), "TestQuitinBetween", testOutData);

                }
            });


            // The dialog is shown only while the activity is alive, and any failure while building
            // it is swallowed.
            if(!CAUtility.isActivityDestroyed(CAAdaptiveTestActivity.this)) {
                dialog.show();
            }
        } catch (Throwable e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Resets the upload flag, splits mainJson into its question and node maps, and starts from
     * "startNode" unless the view model holds a saved node, which takes precedence after
     * recreation.
     */
    public final void startTest() {
        try {
            Preferences.put(getApplicationContext(), "IS_INITIAL_TEST_DATA_UPLOADED", false);
            questionJson = mainJson.optJSONObject("questionJson");
            nodeJson = mainJson.optJSONObject("nodeJson");
            currentNode = mainJson.optString("startNode");
            if(viewModel != null && viewModel.nextNode != null){
                currentNode = viewModel.nextNode;
            }
            loadNextQuestion(currentNode);

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the node's question id and branch targets, then either ends the test (question id
     * "-1") or shows the question. A question id missing from questionJson makes getJSONObject
     * throw, and the exception is only printed.
     */
    public void loadNextQuestion(String nodeId) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Bundle bundle = new Bundle();
        try {
            JSONObject nodeObject = nodeJson.optJSONObject(nodeId);
            String questionId = nodeObject.optString("QID");
            correctNode = nodeObject.optString("CNID");
            incorrectNode = nodeObject.optString("INID");
            // These overwrite the bounds of the node just answered, so nextQuestionId must record
            // them before calling this method.
            lowScore = nodeObject.optString("L",lowScore);
            highScore = nodeObject.optString("H",highScore);
            midScore = nodeObject.optString("M",midScore);
            if ("-1".equalsIgnoreCase(questionId)) {
                endScreen();
            } else {
                // Marks when the question appears; nextQuestionId measures answer time from this
                // value.
                questionStartTime = System.currentTimeMillis();
                String json = questionJson.getJSONObject(questionId).toString();
                bundle.putString("questionObject", json);
                this.questionId = questionId;
                Fragment fragment = new CAAdaptiveFragment();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.container, fragment);
                // The commit is skipped while finishing, and commitAllowingStateLoss lets a
                // transaction run after state has been saved without throwing.
                if(!isFinishing()) {
                    fragmentTransaction.commitAllowingStateLoss();
                }
                // A fresh question increments the counter, marks the initial test-out status as 3
                // and logs the count; a restored question does none of this.
                if (!reloadingNode) {
                    questionCounter++;
                    Preferences.put(getApplicationContext(), "NORMAL_USER_INITIAL_TESTOUT_STATUS", 3);
                    HashMap<String, String> testOutData = new HashMap<>();
                    testOutData.put("QuestionSeen", "" + questionCounter);
                    CAAnalyticsUtility.sendEvent("InitialTestout", "InitalTestOutQuestionSeen", "" + questionCounter);
                    CAUtility.event(getApplicationContext(), "InitalTestOutQuestionSeen", testOutData);
                }

            }
        } catch (Exception e) {
             e.printStackTrace();
        }

    }

    /**
     * Callback from the question fragment; its nextQuestionId argument is not read, and the branch
     * comes only from isCorrect.
     */
    @Override
    public void nextQuestionId(String selectedOption, String nextQuestionId, boolean isCorrect) {
        if(isCorrect){
            currentNode = correctNode;
        } else {
            currentNode = incorrectNode;
        }
        // The response is built before loadNextQuestion runs, while questionId and the score
        // bounds still describe the answered node.
        try {
            JSONObject questionResponseJson = new JSONObject();
            questionResponseJson.put("questionId", questionId);
            questionResponseJson.put("userResponse", selectedOption);
            questionResponseJson.put("isCorrect", isCorrect ? "1" : "0");
            questionResponseJson.put("low", lowScore);
            questionResponseJson.put("high", highScore);
            questionResponseJson.put("mid", midScore);
            long questionAnswerTime = System.currentTimeMillis() - this.questionStartTime;
            // Time is truncated to whole seconds: 12,900 ms is stored as "12".
            String timeTaken = "" + TimeUnit.MILLISECONDS.toSeconds(questionAnswerTime);
            questionResponseJson.put("time", timeTaken);
            responseArray.put(questionResponseJson);
            // The whole array is saved again after every answer, so the stored copy always holds
            // all answers given so far.
            CAUtility.saveObject(getApplicationContext(), responseArray.toString(), "responseArray");
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // A branch target of "-1" ends the test directly without reading a node.
        if ("-1".equalsIgnoreCase(currentNode)) {
            endScreen();
        } else {
            loadNextQuestion(currentNode);
        }
    }

    /**
     * super is never called, so back never simply pops this activity: it either leaves for the
     * main screen after the test or asks for confirmation during it.
     */
    @Override
    public void onBackPressed() {
        if(testEnded){
            Preferences.put(getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
            Intent i = new Intent(getApplicationContext(), NewMainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            CAAdaptiveTestActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            showQuitDialog();
        }
    }

    /**
     * Three start paths: resume from a view model that still holds a non-empty mainJson, fetch
     * from the server when online, or fall back to the quiz.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adaptive_test);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        setLoadingVisibility(View.GONE);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fragmentManager = getSupportFragmentManager();

        try {
            responseArray = new JSONArray();
            viewModel = ViewModelProviders.of(this).get(CATestViewModel.class);
            if (viewModel != null && viewModel.mainJson!= null  && viewModel.mainJson.length()>0){
                this.mainJson = this.viewModel.mainJson;
                this.responseArray = this.viewModel.responseArray;
                this.questionCounter = this.viewModel.questionCounter;
                this.lowScore = this.viewModel.lowerScore;
                this.highScore = this.viewModel.upperScore;
                this.midScore = this.viewModel.midScore;
                this.currentNode = this.viewModel.nextNode;
                // The flag brackets startTest so the resumed question is shown again without
                // counting it twice; it is reset right after.
                reloadingNode = true;
                startTest();
                reloadingNode = false;

            } else if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                // Any earlier fetch is cancelled so only one task can deliver a result.
                if(testJsonTask != null){
                    testJsonTask.cancel(true);
                }
                testJsonTask = new TestJsonTask();
                // Runs on the shared thread pool rather than the default serial executor.
                testJsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                startQuiz();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so a fetch that finishes late cannot start a
        // test or quiz on a destroyed activity.
        if (testJsonTask != null) {
            testJsonTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Writes progress into the view model, which outlives configuration changes, and onCreate
     * reads it back. The fields mirror the restore block in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewModel !=null) {
            viewModel.questionCounter = questionCounter;
            viewModel.nextNode = currentNode;
            viewModel.mainJson = mainJson;
            viewModel.responseArray = responseArray;
            viewModel.lowerScore = lowScore;
            viewModel.upperScore = highScore;
            viewModel.midScore = midScore;
        }
    }

    /**
     * Queues work on the upload service with an empty intent. Called both at test end and when
     * quitting midway.
     */
    public void submitResponse(){
        Intent intent = new Intent();
        CAAdaptiveTestUploadService.enqueueWork(getApplicationContext(), intent);
    }

}
