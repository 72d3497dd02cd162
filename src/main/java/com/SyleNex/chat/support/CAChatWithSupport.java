package com.SyleNex.chat.support;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.database.entity.HelplineCategory;
import com.helloenglish.b2b.R;

/**
 * The helpline chat window: shows the chat of one helpline category with CAChatGeneral. The
 * category comes as the "category" extra; without it, the "type" and "title" extras name it
 * (regular when absent).
 */
public class CAChatWithSupport extends CAFragmentActivity {

    private static CAChatWithSupport currentChatWindow;

    private CASoundPlayer soundPlayer;
    private int sendSoundId;

    /**
     * Returns the chat window while one is open, else null.
     */
    public static CAChatWithSupport getCurrentChatWindow() {
        return currentChatWindow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        currentChatWindow = this;

        soundPlayer = new CASoundPlayer(this, 1);
        sendSoundId = soundPlayer.load(R.raw.notification_sound, 1);

        HelplineCategory category = getIntent().getParcelableExtra("category");
        if (category == null) {
            category = new HelplineCategory();
            String type = getIntent().getStringExtra("type");
            category.categoryName = type != null ? type : "regular";
            category.categoryTitle = getIntent().getStringExtra("title");
        }
        Bundle arguments = new Bundle();
        arguments.putParcelable("category", category);
        CAChatGeneral fragment = new CAChatGeneral();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
    }

    /**
     * Plays the short sound of a sent or received message.
     */
    public void playQuestionSendSound() {
        soundPlayer.play(sendSoundId);
    }

    @Override
    protected void onDestroy() {
        if (currentChatWindow == this) {
            currentChatWindow = null;
        }
        soundPlayer.release();
        super.onDestroy();
    }
}
