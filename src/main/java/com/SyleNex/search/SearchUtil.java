package com.SyleNex.search;

import java.util.HashMap;

/**
 * One row of the search results: its view type (see SearchIndexAdapter) and its fields by name.
 */
public class SearchUtil {

    /**
     * The row's view type, 0 to 26; getType returns the same value.
     */
    public int Type;

    /**
     * The row's fields, e.g. "questionText", "meaning", "level_text" or "more lesson".
     */
    public HashMap<String, String> listItem = new HashMap<>();

    /**
     * Returns the row's view type.
     */
    public int getType() {
        return Type;
    }
}
