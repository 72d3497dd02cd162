package com.SyleNex.practice.listening;

import com.SyleNex.app.CAActivity;

/**
 * The listening game of a chat game message; the chat only opens it.
 */
public class RetentionListeningGameBroadcast extends CAActivity {
}
