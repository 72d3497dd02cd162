package com.SyleNex.chat.support;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.app.CAActivity;
import com.SyleNex.practice.multiplayer.FollowerList;
import com.helloenglish.b2b.R;

import java.util.HashMap;

/**
 * Picks one of the user's friends. With the extra isBackResult the pick goes back to the caller
 * (helloCode, name, image, city, country) and the screen closes.
 */
public class SelectFriendActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);
        new FollowerList(this).loadFriendList();
    }

    public void challengeFriend(HashMap<String, String> friend) {
        if (getIntent().getBooleanExtra("isBackResult", false)) {
            Intent data = new Intent();
            for (String key : friend.keySet()) {
                data.putExtra(key, friend.get(key));
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
