package com.SyleNex.settings.rateapp;

import com.SyleNex.app.CAActivity;

/**
 * The rate-the-app screen; the home screen opens it as a popup.
 */
public class RateApp extends CAActivity {
}
