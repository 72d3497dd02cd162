package com.SyleNex.chat.support;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The messages of one helpline category of the signed-in user (pref USER_EMAIL), loaded from and
 * kept through HelplineData, oldest first.
 */
public class CAChatMessageList {

    private static int localIdCount;

    private final ArrayList<CAChatMessage> messages = new ArrayList<>();
    private final String userId;
    private final String messageId;

    /**
     * Loads the stored messages of the category; messageId names the message to scroll to.
     */
    public CAChatMessageList(CAChatWithSupport window, String category, String messageId) {
        this.userId = Preferences.get(window, "USER_EMAIL", "unknown");
        this.messageId = messageId;
        JSONArray stored = HelplineData.getChatMessages(category, userId);
        for (int i = 0; i < stored.length(); i++) {
            try {
                messages.add(new CAChatMessage(stored.getJSONObject(i)));
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    public synchronized int size() {
        return messages.size();
    }

    public synchronized CAChatMessage getMessage(int index) {
        return messages.get(index);
    }

    /**
     * Appends the message to the list and stores it.
     */
    public synchronized void add(CAChatMessage message) {
        messages.add(message);
        addtoDataBaseOnly(message);
    }

    /**
     * Stores the message without showing it; a message without an id gets a local one.
     */
    public synchronized void addtoDataBaseOnly(CAChatMessage message) {
        if (!CAUtility.isValidString(message.getMessageId())) {
            message.setMessageId("local-" + System.currentTimeMillis() + "-" + (++localIdCount));
        }
        HelplineData.storeChatMessage(message.getJSONFormat(), userId);
    }

    /**
     * Puts the message in place of the listed message of its id, and stores it.
     */
    public synchronized void updateMessage(CAChatMessage message) {
        for (int i = 0; i < messages.size(); i++) {
            if (message.getMessageId().equals(messages.get(i).getMessageId())) {
                messages.set(i, message);
            }
        }
        HelplineData.updateChatMessage(message.getJSONFormat(), userId);
    }

    /**
     * Marks the listed and stored messages of the category read.
     */
    public synchronized void setAllMessagesRead(String category) {
        for (CAChatMessage message : messages) {
            message.setReadStatus(true);
        }
        HelplineData.setAllMessagesRead(category, userId);
    }

    /**
     * Returns the index of the message to scroll to, or -1 when none is listed.
     */
    public synchronized int indexOfId() {
        if (!CAUtility.isValidString(messageId)) {
            return -1;
        }
        for (int i = 0; i < messages.size(); i++) {
            if (messageId.equals(messages.get(i).getMessageId())) {
                return i;
            }
        }
        return -1;
    }
}
