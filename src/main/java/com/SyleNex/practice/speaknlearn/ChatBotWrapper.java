package com.SyleNex.practice.speaknlearn;

import com.SyleNex.app.CAActivity;

/**
 * The chat bot of a level; the task launcher opens it.
 */
public class ChatBotWrapper extends CAActivity {
}
