package com.SyleNex.practice.speaknlearn;

import com.SyleNex.app.CAActivity;

/**
 * The speaking game of a chat game message; the chat only opens it.
 */
public class ConversationGameBroadcast extends CAActivity {
}
