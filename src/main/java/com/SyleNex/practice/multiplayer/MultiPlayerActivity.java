package com.SyleNex.practice.multiplayer;

import com.SyleNex.app.CAActivity;

/**
 * The multiplayer match itself, opened by MultiPlayerInitiateActivity with the game's data.
 * Nothing in the project describes its content, so it is the smallest screen.
 */
public class MultiPlayerActivity extends CAActivity {
}
