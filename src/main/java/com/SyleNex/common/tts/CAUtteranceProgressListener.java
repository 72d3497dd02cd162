package com.SyleNex.common.tts;

import android.speech.tts.UtteranceProgressListener;

/**
 * Hears when an utterance of CATTSUtility is done; its start and errors are of no interest.
 */
public abstract class CAUtteranceProgressListener extends UtteranceProgressListener {

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId) {
    }
}
