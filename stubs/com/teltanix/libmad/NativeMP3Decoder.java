/*
 * SetDataFile only stores the path. initAudioPlayer reads length bytes at offset, decodes the
 * first frame with jlayer and keeps its sample rate. getAudioBuf then hands out the buffered frame
 * and decodes further frames on demand, averaging all channels into one. closeAduioFile drops the
 * stream and any buffered samples.
 */
package com.teltanix.libmad;

import java.io.ByteArrayInputStream;
import java.io.RandomAccessFile;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Stand-in for the native libmad binding (a JNI library that cannot be built here). It decodes
 * with javazoom:jlayer: a clip is the MP3 bytes at an absolute offset of the data file, and the
 * samples come out as 16-bit mono, as the player's audio track takes them.
 */
public class NativeMP3Decoder {
    private String dataFile;
    private Bitstream bitstream;
    private Decoder decoder;
    private int sampleRate;
    private short[] frame = new short[0];
    private int framePos;

    public int SetDataFile(String file) {
        dataFile = file;
        return 0;
    }

    // -1 when the bytes hold no MP3 frame
    public int initAudioPlayer(int offset, int length) {
        closeAduioFile();
        try (RandomAccessFile file = new RandomAccessFile(dataFile, "r")) {
            byte[] clip = new byte[length];
            file.seek(offset);
            file.readFully(clip);
            bitstream = new Bitstream(new ByteArrayInputStream(clip));
            decoder = new Decoder();
            Header header = bitstream.readFrame();
            if (header == null || !decodeFrame(header)) {
                closeAduioFile();
                return -1;
            }
            sampleRate = header.frequency();
            return 0;
        } catch (Exception e) {
            closeAduioFile();
            return -1;
        }
    }

    public int getAudioSamplerate() {
        return sampleRate;
    }

    // Fills buf with up to size samples; 0 at the end of the clip.
    public int getAudioBuf(short[] buf, int size) {
        int count = 0;
        while (count < size && bitstream != null) {
            if (framePos == frame.length) {
                try {
                    Header header = bitstream.readFrame();
                    if (header == null || !decodeFrame(header))
                        break;
                } catch (Exception e) {
                    break;
                }
                continue;
            }
            int n = Math.min(size - count, frame.length - framePos);
            System.arraycopy(frame, framePos, buf, count, n);
            framePos += n;
            count += n;
        }
        return count;
    }

    public void closeAduioFile() {
        try {
            if (bitstream != null)
                bitstream.close();
        } catch (Exception e) {
        }
        bitstream = null;
        decoder = null;
        frame = new short[0];
        framePos = 0;
    }

    private boolean decodeFrame(Header header) {
        try {
            SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            short[] samples = out.getBuffer();
            int channels = out.getChannelCount();
            frame = new short[out.getBufferLength() / channels];
            for (int i = 0; i < frame.length; i++) {
                int sum = 0;
                for (int c = 0; c < channels; c++)
                    sum += samples[i * channels + c];
                frame[i] = (short) (sum / channels);
            }
            framePos = 0;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            bitstream.closeFrame();
        }
    }
}
