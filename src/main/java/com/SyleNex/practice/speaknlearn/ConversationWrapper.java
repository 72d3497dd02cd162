package com.SyleNex.practice.speaknlearn;

import com.SyleNex.app.CAActivity;

/**
 * The conversation of a level; the task launcher opens it.
 */
public class ConversationWrapper extends CAActivity {
}
