package com.SyleNex.japanese.english;

import com.SyleNex.app.CAActivity;

/**
 * Opens the screen that a deep link names; other screens only open it.
 */
public class NewDeeplinkUtility extends CAActivity {
}
