package com.SyleNex.tasks;

import com.SyleNex.app.CAActivity;

/**
 * Asks to update the app; the task launcher opens it for a task type this version doesn't know.
 */
public class UpdateAppActivity extends CAActivity {
}
