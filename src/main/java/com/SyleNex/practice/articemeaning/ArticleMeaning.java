package com.SyleNex.practice.articemeaning;

import com.SyleNex.app.CAActivity;
import com.SyleNex.settings.defaults.Defaults;

/**
 * The screen of one article; the list only opens it.
 */
public class ArticleMeaning extends CAActivity {

    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Articles/";
}
