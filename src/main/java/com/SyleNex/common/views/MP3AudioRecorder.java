/*
 * Encodes the 16-bit mono samples that PCMAudioRecorder reads into MP3 frames and streams them to
 * the file at path. open() wires the jump3r modules together, sets mono at the recorder's sample
 * rate and 32 kbit/s, and only then opens the file. write() runs on the recording thread once per
 * buffer: it widens the samples and appends whatever frames the encoder hands back. close()
 * flushes the encoder's held samples before releasing it and the file. The pcm and mp3 buffers are
 * reused across write calls and only ever grow.
 */
package com.SyleNex.common.views;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into an MP3 file: mono, 32 kbit/s, encoded in Java by the LAME port
 * jump3r.
 */
public class MP3AudioRecorder extends PCMAudioRecorder {

    /**
     * In kbit/s, as flags.brate takes it.
     */
    private static final int BIT_RATE = 32;

    private Lame lame;
    private LameGlobalFlags flags;
    private FileOutputStream out;
    /**
     * Empty at first, so the first write sizes both buffers; mp3 starts at 7200 so that close()
     * still has room to flush when write never ran.
     */
    private int[] pcm = new int[0];
    private byte[] mp3 = new byte[7200];

    public MP3AudioRecorder(String path, int sampleRate) {
        super(path, sampleRate);
    }

    /**
     * Joins the encoder's parts as the LAME port needs them and sets up a mono encoding of the
     * sample rate.
     */
    @Override
    protected void open() throws IOException {
        // Every module is constructed before any setModules call, because those calls hand the
        // modules to one another; quantizePVT needs lame.enc.psy, so lame must already exist.
        lame = new Lame();
        GainAnalysis gainAnalysis = new GainAnalysis();
        BitStream bitStream = new BitStream();
        Presets presets = new Presets();
        QuantizePVT quantizePVT = new QuantizePVT();
        Quantize quantize = new Quantize();
        VBRTag vbrTag = new VBRTag();
        Version version = new Version();
        ID3Tag id3Tag = new ID3Tag();
        Reservoir reservoir = new Reservoir();
        Takehiro takehiro = new Takehiro();
        MPGLib mpgLib = new MPGLib();
        Interface mpgInterface = new Interface();
        Common common = new Common();
        lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
        bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
        id3Tag.setModules(bitStream, version);
        presets.setModules(lame);
        quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
        quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
        reservoir.setModules(bitStream);
        takehiro.setModules(quantizePVT);
        vbrTag.setModules(lame, bitStream, version);
        mpgLib.setModules(mpgInterface, common);
        mpgInterface.setModules(vbrTag, common);

        // lame_init gives the flags that the following lines adjust; lame_init_params must run
        // after all of them are set, because it checks the whole combination.
        flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = sampleRate;
        flags.mode = MPEGMode.MONO;
        flags.brate = BIT_RATE;
        flags.quality = 5;
        id3Tag.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        // A negative result means the encoder refused the settings; throwing here happens before
        // the file is opened, so start() only has the microphone to release.
        if (lame.lame_init_params(flags) < 0) {
            throw new IOException("The MP3 encoder does not take " + sampleRate + " Hz");
        }
        out = new FileOutputStream(path);
    }

    @Override
    protected void write(short[] samples, int count) throws IOException {
        // Both buffers are reallocated only when a larger count arrives; for example, 1600 samples
        // make mp3 1600 * 5 / 4 + 7200 = 9200 bytes.
        if (pcm.length < count) {
            pcm = new int[count];
            // LAME's worst case for a buffer: 1.25 bytes a sample plus 7200.
            mp3 = new byte[count * 5 / 4 + 7200];
        }
        // For example, sample 1 becomes 65536 and -1 becomes -65536, so the sign and the relative
        // loudness are kept.
        for (int i = 0; i < count; i++) {
            // The encoder takes samples at the full range of an int.
            pcm[i] = samples[i] << 16;
        }
        // The same array is passed for both channel arguments. A result of zero means the encoder
        // is holding the samples until it has a full frame, so nothing is written.
        int length = lame.lame_encode_buffer_int(flags, pcm, pcm, count, mp3, 0, mp3.length);
        if (length > 0) {
            out.write(mp3, 0, length);
        }
    }

    /**
     * Writes the encoder's last frames and closes the file.
     */
    @Override
    protected void close() throws IOException {
        // Flushing must come before lame_close, or the samples the encoder is still holding never
        // reach the file.
        int length = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
        if (length > 0) {
            out.write(mp3, 0, length);
        }
        lame.lame_close(flags);
        out.close();
    }
}
