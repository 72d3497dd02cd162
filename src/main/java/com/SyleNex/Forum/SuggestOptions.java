package com.SyleNex.Forum;

import com.SyleNex.app.CAFragmentActivity;

/**
 * The full-screen suggestions for a chat question.
 */
public class SuggestOptions extends CAFragmentActivity {
}
