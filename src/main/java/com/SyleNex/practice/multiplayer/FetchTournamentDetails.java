package com.SyleNex.practice.multiplayer;

import com.SyleNex.app.CAActivity;

/**
 * The tournament of a task; the task launcher opens it with the task's type.
 */
public class FetchTournamentDetails extends CAActivity {
}
