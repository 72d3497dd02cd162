package com.SyleNex.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's screens that hold fragments.
 */
public class CAFragmentActivity extends AppCompatActivity {
}
