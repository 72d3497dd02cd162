package com.SyleNex.practice.videos;

import com.SyleNex.app.CAActivity;

/**
 * Downloads a video that is not on the device yet, by its id; the task launcher opens it.
 */
public class DownloadVideoForId extends CAActivity {
}
