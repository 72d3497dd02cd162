package com.SyleNex.avatar;

/**
 * The custom avatar's images: whether they are read from the test image set
 * ("CustomAvatar/images_test") instead of the released one ("CustomAvatar/images").
 */
public class ChooseCustomAvatar {

    /**
     * True while the test image set is in use.
     */
    public static boolean IS_TESTING = false;
}
