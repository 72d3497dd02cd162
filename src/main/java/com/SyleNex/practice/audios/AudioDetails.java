package com.SyleNex.practice.audios;

import com.SyleNex.app.CAActivity;

/**
 * The screen of one audio; the list only opens it.
 */
public class AudioDetails extends CAActivity {
}
