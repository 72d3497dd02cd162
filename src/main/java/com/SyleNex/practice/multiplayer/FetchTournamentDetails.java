package com.SyleNex.practice.multiplayer;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAActivity;

/**
 * The multiplayer task of the day; the task launcher opens it with the task's type (45 the
 * quizathon, 46 the spellathon, as the results screen credits their homework bonus). It opens
 * the challenge hub of that game, where its matches and tournaments are played.
 */
public class FetchTournamentDetails extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ChallengesDetailActivity.class);
        intent.putExtra("gameType", getIntent().getIntExtra("type", 45) == 46 ? "spellathon" : "quizathon");
        startActivity(intent);
        finish();
    }
}
