package com.SyleNex.practice.speaknlearn;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CALogUtility;

/**
 * The conversation game's screen with its talking avatar: it shows the friend's avatar of the
 * conversation in its intent and has it speak the conversation's first line once the avatar is
 * ready and shown.
 */
public class ConversationGameAvatarNew extends CAFragmentActivity implements CAFragmentAvatar.ActivityListener {

    private static final String TAG = "ConversationGameAvatarNew";

    /**
     * The intent extra holding the conversation, a JSON string with the avatar and its lines'
     * phone and expression timings.
     */
    public static final String EXTRA_CONVERSATION = "conversation";

    /**
     * The line the avatar speaks once it is ready (lines count from 1).
     */
    public static final int FIRST_LINE = 1;

    public CAFragmentAvatar avatarFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String conversation = getIntent().getStringExtra(EXTRA_CONVERSATION);
        if (conversation == null) {
            CALogUtility.d(TAG, "No conversation to show");
            finish();
            return;
        }
        if (savedInstanceState != null) {
            avatarFragment = (CAFragmentAvatar) getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        // The friend's avatar (index 0) of this conversation.
        Bundle arguments = new Bundle();
        arguments.putInt("index", 0);
        arguments.putString("conversation", conversation);
        avatarFragment = new CAFragmentAvatar();
        avatarFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, avatarFragment).commit();
    }

    /**
     * Called by the avatar when its layers are loaded (true). The avatar is laid out and shown a
     * moment later; once it is shown, it speaks the first line.
     */
    @Override
    public void playButtonEnable(boolean enable) {
        CALogUtility.d(TAG, "Avatar ready: " + enable);
        if (!enable || avatarFragment == null || avatarFragment.outerCont == null) {
            return;
        }
        final View avatarView = avatarFragment.outerCont;
        avatarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (avatarView.getVisibility() == View.VISIBLE) {
                    avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    avatarFragment.playCustomAudio(FIRST_LINE);
                }
            }
        });
    }

    /**
     * Called by the user's own avatar (index 1) once it is shown.
     */
    public void secondAvatarLoaded() {
        CALogUtility.d(TAG, "Own avatar shown");
    }
}
