package com.SyleNex.common.views;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;

import java.io.IOException;

/**
 * Records 16-bit mono samples from the microphone on a thread of its own and hands them to the
 * file format of the subclass, keeping the loudest sample for getAmplitude.
 */
abstract class PCMAudioRecorder {

    private static final String TAG = "PCMAudioRecorder";

    protected final String path;
    protected final int sampleRate;
    private AudioRecord audioRecord;
    private Thread recordingThread;
    private volatile boolean recording;
    private volatile int loudestSample;

    PCMAudioRecorder(String path, int sampleRate) {
        this.path = path;
        this.sampleRate = sampleRate;
    }

    /**
     * Opens the output file for the recording.
     */
    protected abstract void open() throws IOException;

    /**
     * Writes the first count samples of the buffer.
     */
    protected abstract void write(short[] samples, int count) throws IOException;

    /**
     * Finishes and closes the output file.
     */
    protected abstract void close() throws IOException;

    /**
     * Starts recording into the file. Throws IllegalStateException when the microphone can't be
     * had.
     */
    public void start() {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A tenth of a second of samples per read, or the device's minimum when that is larger.
        int bufferSize = Math.max(minBufferSize, sampleRate / 10 * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("The microphone could not be opened");
        }
        try {
            open();
        } catch (IOException e) {
            audioRecord.release();
            audioRecord = null;
            throw new IllegalStateException("Cannot write " + path, e);
        }
        audioRecord.startRecording();
        recording = true;
        final short[] buffer = new short[bufferSize / 2];
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readSamples(buffer);
            }
        }, TAG);
        recordingThread.start();
    }

    /**
     * Stops recording and closes the file; a recorder that was not started does nothing.
     */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        try {
            recordingThread.join();
        } catch (InterruptedException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    /**
     * Returns the loudest sample (0 to 32768) heard since the last call, and starts over.
     */
    public synchronized long getAmplitude() {
        int amplitude = loudestSample;
        loudestSample = 0;
        return amplitude;
    }

    private void readSamples(short[] buffer) {
        try {
            while (recording) {
                int count = audioRecord.read(buffer, 0, buffer.length);
                if (count < 0) {
                    CALogUtility.d(TAG, "read error " + count);
                    break;
                }
                synchronized (this) {
                    for (int i = 0; i < count; i++) {
                        loudestSample = Math.max(loudestSample, Math.abs(buffer[i]));
                    }
                }
                write(buffer, count);
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        } finally {
            try {
                close();
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }
}
