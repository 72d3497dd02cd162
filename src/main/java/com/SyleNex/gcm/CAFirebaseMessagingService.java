package com.SyleNex.gcm;

/**
 * The app's push messages: the notification channels that the notifications of pushes are posted
 * on.
 */
public class CAFirebaseMessagingService {

    /**
     * The channel of the helpline chat's messages.
     */
    public static final String HELPLINE_CHANNEL = "helpline";

    /**
     * The channel of the other notifications.
     */
    public static final String OTHER_CHANNEL = "other";
}
