package com.SyleNex.chat.support;

/**
 * The state of the helpline chats' sync with the server.
 */
public class CAChatSyncer {

    private static volatile boolean syncingChats;

    /**
     * Returns true while the chats are being synced; the chat screen then waits for the sync.
     */
    public static boolean isSyncingChats() {
        return syncingChats;
    }
}
