package com.google.firebase.dynamiclinks;

/**
 * Stand-in for Firebase Dynamic Links, which the registry does not serve: it builds the long link
 * from its parts; a short link comes back as the same link.
 */
public final class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
