package com.SyleNex.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens.
 */
public class CAActivity extends AppCompatActivity {
}
