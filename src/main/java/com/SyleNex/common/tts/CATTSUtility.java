package com.SyleNex.common.tts;

import android.speech.tts.TextToSpeech;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;

import java.util.Locale;

/**
 * Speaks words of the language the user learns (English) with the device's text-to-speech.
 */
public class CATTSUtility {

    private static final String TAG = "CATTSUtility";

    private static TextToSpeech textToSpeech;
    private static boolean ready = false;
    private static String pendingWord;

    /**
     * Speaks the word, dropping what was being spoken; the first call starts the engine and
     * speaks the word once the engine is ready.
     */
    public static synchronized void speakLearningLanguageWord(String word) {
        if (textToSpeech == null) {
            pendingWord = word;
            textToSpeech = new TextToSpeech(CAApplication.getApplication(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    onEngineReady(status);
                }
            });
            return;
        }
        if (ready) {
            textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null, word);
        } else {
            pendingWord = word;
        }
    }

    private static synchronized void onEngineReady(int status) {
        ready = status == TextToSpeech.SUCCESS;
        CALogUtility.d(TAG, "text-to-speech ready: " + ready);
        if (ready) {
            textToSpeech.setLanguage(Locale.US);
            if (pendingWord != null) {
                textToSpeech.speak(pendingWord, TextToSpeech.QUEUE_FLUSH, null, pendingWord);
            }
        }
        pendingWord = null;
    }
}
