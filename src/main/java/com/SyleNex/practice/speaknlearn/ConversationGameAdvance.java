package com.SyleNex.practice.speaknlearn;

import com.SyleNex.app.CAActivity;

/**
 * The advanced conversation game of a chat game message; the chat only opens it.
 */
public class ConversationGameAdvance extends CAActivity {
}
