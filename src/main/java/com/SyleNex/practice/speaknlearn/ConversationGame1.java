package com.SyleNex.practice.speaknlearn;

import com.SyleNex.app.CAActivity;

/**
 * A conversation game; the task launcher opens it with the conversation.
 */
public class ConversationGame1 extends CAActivity {
}
