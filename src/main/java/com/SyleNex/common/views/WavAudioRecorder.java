/*
 * Writes the samples as little-endian 16-bit bytes after a blank 44-byte header, and fills in the
 * RIFF header in close() once the data length is known. open() truncates the file and reserves the
 * header, and write() appends each buffer that the recording thread reads.
 */
package com.SyleNex.common.views;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file: 16-bit mono PCM at the given sample rate.
 */
public class WavAudioRecorder extends PCMAudioRecorder {

    private static final int HEADER_SIZE = 44;

    private RandomAccessFile file;
    private byte[] bytes = new byte[0];

    public WavAudioRecorder(String path, int sampleRate) {
        super(path, sampleRate);
    }

    @Override
    protected void open() throws IOException {
        file = new RandomAccessFile(path, "rw");
        // Truncating first keeps bytes from an earlier, longer recording from trailing after the
        // new data.
        file.setLength(0);
        file.write(new byte[HEADER_SIZE]);
    }

    @Override
    protected void write(short[] samples, int count) throws IOException {
        if (bytes.length < count * 2) {
            bytes = new byte[count * 2];
        }
        for (int i = 0; i < count; i++) {
            // Low byte first: sample 0x1234 is written as 0x34, then 0x12.
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        file.write(bytes, 0, count * 2);
    }

    /**
     * Writes the RIFF header, now that the length of the samples is known, and closes the file.
     */
    @Override
    protected void close() throws IOException {
        // For example, a 32044-byte file has 32000 data bytes, and the RIFF size is 36 + 32000 =
        // 32036, the file length minus 8.
        int dataSize = (int) file.length() - HEADER_SIZE;
        file.seek(0);
        file.writeBytes("RIFF");
        file.writeInt(Integer.reverseBytes(36 + dataSize));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeInt(Integer.reverseBytes(sampleRate));
        // For mono 16-bit audio the byte rate is the sample rate times 2, and each sample frame is
        // 2 bytes, the block align written next.
        file.writeInt(Integer.reverseBytes(sampleRate * 2));
        file.writeShort(Short.reverseBytes((short) 2));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes(dataSize));
        file.close();
    }
}
