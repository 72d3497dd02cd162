package com.SyleNex.lessons.quiz;

import com.SyleNex.app.CAActivity;

/**
 * The quiz screen, opened with the test-out to ask under the "quiz" extra.
 */
public class CAQuiz extends CAActivity {
}
