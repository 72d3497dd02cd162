package com.SyleNex.landingpage;

import com.SyleNex.settings.defaults.Defaults;

/**
 * The practice section of the home screen.
 */
public class Practice {

    /**
     * Where the practice items' files (e.g. the audio images) are served.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Practice/";
}
