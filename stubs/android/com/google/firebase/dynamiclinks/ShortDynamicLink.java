package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for a Firebase short dynamic link (see FirebaseDynamicLinks).
 */
public interface ShortDynamicLink {
    Uri getShortLink();
}
