package com.SyleNex.common.tts;

import android.speech.tts.TextToSpeech;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.settings.defaults.Defaults;

import java.util.Locale;

/**
 * Speaks words of the learning language through Android's text-to-speech engine, which is bound
 * on the first word. A word asked for before the engine is ready is spoken once it is.
 */
public class CATTSUtility {

    private static final String TAG = "CATTSUtility";

    private static TextToSpeech textToSpeech;
    private static boolean ready;
    private static String pendingWord;
    private static CAUtteranceProgressListener progressListener;
    private static int utteranceCount;
    private static boolean engineFailed;

    /**
     * Speaks the word in the learning language, flushing what is being spoken; its utterance
     * reports to the listener set with setOnUtteranceProgressListener.
     */
    public static synchronized void speakLearningLanguageWord(String word) {
        if (textToSpeech == null) {
            bindEngine();
        }
        if (!ready) {
            pendingWord = word;
            return;
        }
        speak(word);
    }

    /**
     * Stops the word being spoken and forgets one waiting for the engine.
     */
    public static synchronized void stopSpeakingLearningLanguageWords() {
        pendingWord = null;
        if (textToSpeech != null && ready) {
            textToSpeech.stop();
        }
    }

    /**
     * Sets the listener told of the progress of the words spoken from now on.
     */
    public static synchronized void setOnUtteranceProgressListener(CAUtteranceProgressListener listener) {
        progressListener = listener;
        if (textToSpeech != null) {
            textToSpeech.setOnUtteranceProgressListener(listener);
        }
    }

    private static void bindEngine() {
        engineFailed = false;
        textToSpeech = new TextToSpeech(CAApplication.getApplication(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineReady(status);
            }
        });
        // With no engine to connect to, the failure is reported before the constructor returns.
        if (engineFailed) {
            textToSpeech.shutdown();
            textToSpeech = null;
            return;
        }
        if (progressListener != null) {
            textToSpeech.setOnUtteranceProgressListener(progressListener);
        }
    }

    private static synchronized void onEngineReady(int status) {
        CALogUtility.d(TAG, "engine status " + status);
        if (status != TextToSpeech.SUCCESS || textToSpeech == null) {
            engineFailed = status != TextToSpeech.SUCCESS;
            if (textToSpeech != null) {
                textToSpeech.shutdown();
                textToSpeech = null;
            }
            return;
        }
        textToSpeech.setLanguage(getLearningLocale());
        ready = true;
        if (pendingWord != null) {
            speak(pendingWord);
            pendingWord = null;
        }
    }

    private static void speak(String word) {
        utteranceCount++;
        textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, null, TAG + utteranceCount);
    }

    /**
     * Returns the locale whose language has the learning language's English name, e.g.
     * "english"; English when there is none.
     */
    private static Locale getLearningLocale() {
        String language = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(language)) {
                return new Locale(locale.getLanguage());
            }
        }
        return Locale.ENGLISH;
    }
}
