/*
 * Builds a share intent for the chosen channel and starts it through share, which turns a missing
 * target app into a toast and a false result. WhatsApp and Messenger get a send intent pinned to
 * their package. Mail goes through a chooser, and SMS uses an smsto intent.
 */
package com.SyleNex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a text (and an optional image) through one app with Android's share intents. Each
 * method returns false when no app takes the intent.
 */
public class CALinkShareUtility {

    public static boolean onShareViaWhatsappClicked(Activity activity, String text, Uri image) {
        return share(activity, send(text, image).setPackage("com.whatsapp"));
    }

    public static boolean onShareViaMessengerClicked(Activity activity, String text, Uri image) {
        return share(activity, send(text, image).setPackage("com.facebook.orca"));
    }

    public static boolean onShareViaSMSClicked(Activity activity, String text, Uri image) {
        return share(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", text));
    }

    public static boolean onShareViaMailClicked(Activity activity, String text, Uri image, String subject) {
        Intent intent = send(text, image).putExtra(Intent.EXTRA_SUBJECT, subject);
        // This replaces the type set by send; without an image, message/rfc822 steers the chooser
        // toward mail apps.
        intent.setType(image == null ? "message/rfc822" : "image/*");
        return share(activity, Intent.createChooser(intent, subject));
    }

    private static Intent send(String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text);
        intent.setType(image == null ? "text/plain" : "image/*");
        if (image != null) {
            // The read grant lets the receiving app open the content URI without holding a
            // permission of its own.
            intent.putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    private static boolean share(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            CAUtility.showToast(activity, "No app to share with");
            return false;
        }
    }
}
