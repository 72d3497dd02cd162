package com.SyleNex.practice.pronunciation;

import com.SyleNex.app.CAActivity;

/**
 * Downloads a pronunciation level that is not on the device yet; the task launcher opens it.
 */
public class DownloadPronunciationActivity extends CAActivity {
}
