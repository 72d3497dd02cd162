package com.SyleNex.chat.support;

import com.SyleNex.app.CAFragmentActivity;

/**
 * The helpline chat window.
 */
public class CAChatWithSupport extends CAFragmentActivity {
}
