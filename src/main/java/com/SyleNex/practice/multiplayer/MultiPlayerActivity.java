package com.SyleNex.practice.multiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.helloenglish.b2b.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The multiplayer match, opened by MultiPlayerInitiateActivity with the game data (mainJson): its
 * questions one at a time, each with its options and a countdown of its time, against the
 * opponent's recorded answers. A right answer in time earns the question's coins; a wrong answer
 * or a timeout earns none. After the last question the play is saved and the results screen
 * opens over this one; their back sends "com.game.finish", which closes the match.
 */
public class MultiPlayerActivity extends CAActivity implements View.OnClickListener {
    private static final String TAG = "MultiPlayerActivity";

    public Bundle extras;
    public JSONArray questions = new JSONArray();
    /**
     * The opponent's answers: per question_id, {time, response}. Empty when they have not played.
     */
    public JSONObject opponentTimes = new JSONObject();
    /**
     * My answers as the results screen's summary reads them: {question, your, opponent, right, coins}.
     */
    public JSONArray responseArray = new JSONArray();
    /**
     * My answers as they are saved: per question_id, {time, response}.
     */
    public JSONObject playData = new JSONObject();
    public int questionIndex = -1;
    public int secondsLeft;
    public long questionStart;
    public long myCoins;
    public long playerCoins;
    public int totalCoins;
    public boolean isSinglePlayer;
    public TextView[] optionViews;
    public Handler handler;

    public Runnable countdown = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            ((TextView) findViewById(R.id.gameTimer)).setText(String.valueOf(Math.max(secondsLeft, 0)));
            if (secondsLeft <= 0) {
                answer(null);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer);
        handler = new Handler(getMainLooper());
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        isSinglePlayer = extras.getBoolean("isSinglePlayer");

        try {
            JSONObject mainJson = new JSONObject(extras.getString("mainJson", "{}"));
            questions = mainJson.optJSONArray("questions") == null ? questions : mainJson.getJSONArray("questions");
            JSONObject player = mainJson.optJSONObject("player");
            if (player != null && player.optJSONObject("time") != null) {
                opponentTimes = player.getJSONObject("time");
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        for (int i = 0; i < questions.length(); i++) {
            totalCoins += questions.optJSONObject(i).optInt("coins");
        }

        ((TextView) findViewById(R.id.gameMyName)).setText(extras.getString("myName"));
        ((TextView) findViewById(R.id.gamePlayerName)).setText(extras.getString("playerName"));
        optionViews = new TextView[]{findViewById(R.id.gameOption1), findViewById(R.id.gameOption2), findViewById(R.id.gameOption3), findViewById(R.id.gameOption4)};
        for (TextView optionView : optionViews) {
            optionView.setOnClickListener(this);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("com.game.finish"));
        showScores();
        showQuestion(0);
    }

    /**
     * Shows the question at the index with its right answer and options in a random order, and
     * starts its countdown; past the last question, the match ends.
     */
    public final void showQuestion(int index) {
        questionIndex = index;
        if (index >= questions.length()) {
            endMatch();
            return;
        }
        JSONObject question = questions.optJSONObject(index);
        ArrayList<String> options = new ArrayList<>();
        options.add(question.optString("right_answer"));
        for (int i = 1; i <= 3; i++) {
            if (CAUtility.isValidString(question.optString("option_" + i))) {
                options.add(question.optString("option_" + i));
            }
        }
        Collections.shuffle(options);
        for (int i = 0; i < optionViews.length; i++) {
            optionViews[i].setText(i < options.size() ? options.get(i) : "");
            optionViews[i].setVisibility(i < options.size() ? View.VISIBLE : View.GONE);
        }
        ((TextView) findViewById(R.id.gameQuestion)).setText(question.optString("question"));
        secondsLeft = question.optInt("time");
        ((TextView) findViewById(R.id.gameTimer)).setText(String.valueOf(secondsLeft));
        questionStart = SystemClock.uptimeMillis();
        handler.postDelayed(countdown, 1000);
    }

    @Override
    public void onClick(View view) {
        answer(((TextView) view).getText().toString());
    }

    /**
     * Scores my response to the current question (null when its time ran out) and the opponent's
     * recorded one, keeps both, and shows the next question.
     */
    public final void answer(String response) {
        handler.removeCallbacks(countdown);
        JSONObject question = questions.optJSONObject(questionIndex);
        if (question == null) {
            return;
        }
        String questionId = question.optString("question_id");
        String rightAnswer = question.optString("right_answer");
        int coins = question.optInt("coins");
        int myQuestionCoins = rightAnswer.equals(response) ? coins : 0;

        // The opponent earns the coins when their recorded response is right within the time.
        JSONObject theirs = isSinglePlayer ? null : opponentTimes.optJSONObject(questionId);
        String theirResponse = theirs == null ? "" : theirs.optString("response");
        if (theirs != null && rightAnswer.equals(theirResponse) && theirs.optInt("time") <= question.optInt("time")) {
            playerCoins += coins;
        }
        myCoins += myQuestionCoins;

        try {
            responseArray.put(new JSONObject().put("question", question.optString("question")).put("your", response == null ? "" : response)
                    .put("opponent", theirResponse).put("right", rightAnswer).put("coins", String.valueOf(myQuestionCoins)));
            playData.put(questionId, new JSONObject().put("time", (SystemClock.uptimeMillis() - questionStart) / 1000)
                    .put("response", response == null ? "" : response));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        showScores();
        showQuestion(questionIndex + 1);
    }

    /**
     * Shows both players' coins so far.
     */
    public final void showScores() {
        ((TextView) findViewById(R.id.gameMyCoins)).setText(String.valueOf(myCoins));
        ((TextView) findViewById(R.id.gamePlayerCoins)).setText(String.valueOf(playerCoins));
    }

    /**
     * Saves the play (a tournament's through the tournament action) and then opens the results.
     */
    public final void endMatch() {
        for (TextView optionView : optionViews) {
            optionView.setEnabled(false);
        }
        final boolean isTournament = extras.getBoolean("isTournament");
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = MultiplayerServer.answer(MultiPlayerActivity.this,
                        isTournament ? CAServerInterface.PHP_ACTION_SAVE_TOURNAMENT_GAME_DATA : CAServerInterface.PHP_ACTION_SAVE_MULTIPLAYER_GAME_DATA,
                        extras.getString("gameType"), "id", extras.getString("id"), "content_id", extras.getString("contentId"),
                        "opponent_helloCode", extras.getString("toHelloCode"), "challengeId", extras.getString("challengeId"),
                        "tournamentId", extras.getString("tournamentId"), "name", extras.getString("myName"),
                        "score", String.valueOf(myCoins), "data", playData.toString());
                CALogUtility.d(TAG, "saved play: " + answer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CAUtility.isActivityDestroyed(MultiPlayerActivity.this)) {
                            openResults(answer == null ? null : answer.optJSONObject("success"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the results of this play. A saved challenge's answer gives its status and, once the
     * other side has played, their score.
     */
    public final void openResults(JSONObject saved) {
        String status = extras.getString("status");
        if (saved != null && saved.has("status")) {
            status = saved.optString("status");
            playerCoins = saved.has("opponent_score") ? saved.optLong("opponent_score") : playerCoins;
        }
        Intent intent = new Intent(this, MultiPlayerEndActivity.class);
        intent.putExtras(extras);
        intent.removeExtra("mainJson");
        intent.putExtra("myCoins", myCoins);
        intent.putExtra("playerCoins", playerCoins);
        intent.putExtra("responseArray", responseArray.toString());
        intent.putExtra("coinsMaxValue", String.valueOf(totalCoins));
        intent.putExtra("totalCoins", totalCoins);
        intent.putExtra("status", status);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(countdown);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdown);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
