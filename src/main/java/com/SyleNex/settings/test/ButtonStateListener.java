package com.SyleNex.settings.test;

import java.util.HashMap;

/**
 * Implemented by the screen that hosts a test page: told the answers (option text by question
 * id) once every question of the page has one.
 */
public interface ButtonStateListener {
    void enableNextButton(HashMap<String, String> answerMap);
}
