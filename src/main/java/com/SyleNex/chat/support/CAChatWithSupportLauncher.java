package com.SyleNex.chat.support;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;

/**
 * Opened from a chat notification: opens the chat window with the notification's extras.
 */
public class CAChatWithSupportLauncher extends CAFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CAChatWithSupport.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
