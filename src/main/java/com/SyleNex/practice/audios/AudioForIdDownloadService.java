package com.SyleNex.practice.audios;

import com.SyleNex.app.CAActivity;

/**
 * Downloads an audio that is not on the device yet, by its id; the task launcher opens it.
 */
public class AudioForIdDownloadService extends CAActivity {
}
