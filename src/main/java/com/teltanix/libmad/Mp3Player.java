/*
 * Plays MP3 audio by pairing a NativeMP3Decoder with a streaming AudioTrack and a PlaybackTask
 * thread. Calls go in order: setDataFile creates the decoder; openPlayer stops earlier playback,
 * starts a new playback thread, initialises the decoder over an offset and length and builds the
 * track at the decoder's sample rate; play then starts the track. The busy and releasing flags are
 * spun on as simple handshakes between callers and the playback thread.
 */
package com.teltanix.libmad;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class Mp3Player {

    PlayerListener listener;
    NativeMP3Decoder decoder;
    int samplePos = 0;

    AudioTrack audioTrack;

    int minBufferSize;
    boolean playing;
    /**
     * Holds 1,048,576 samples, 2 MB of 16-bit PCM.
     */
    short[] sampleBuffer = new short[1024 * 1024];
    PlaybackTask playTask;
    private Thread playThread;
    boolean threadActive;
    private boolean ready = false;
    boolean busy = false;
    boolean finished = false;
    boolean releasing = false;
    private int sampleRate;
    private boolean keepDecoder;
    private boolean dataReady = false;
    private int initResult;


    private void createAudioTrack() {
        sampleRate = decoder.getAudioSamplerate();
        System.out.println("samplerate = " + sampleRate);
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);


        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

    }


    /**
     * keepDecoder is set so stopPlayback keeps the decoder opened by setDataFile, and the listener
     * is cleared, so setListener belongs after this call. A result of -1 leaves no track, and play
     * then returns false.
     */
    public synchronized int openPlayer(int offset, int length) {

        finished = false;
        keepDecoder = true;
        stopPlayback();

        startPlaybackThread();
        initResult = decoder.initAudioPlayer(offset, length);

        if (initResult != -1) {

            createAudioTrack();

            playing = false;
            samplePos = 0;
        }

        listener = null;
        return initResult;
    }


    public int setDataFile(String file) {
        // Closes the previous decoder's file before replacing it; releasing is reset so
        // stopPlayback's wait cannot stall on a stale flag.
        if (decoder != null)
            decoder.closeAduioFile();
        decoder = new NativeMP3Decoder();
        keepDecoder = true;
        releasing = false;
        dataReady = false;

        return decoder.SetDataFile(file);
    }


    public void startPlaybackThread() {

        // wait until the playback task has finished its current decode step
        while (busy) {

        }

        threadActive = true;
        playing = false;
        playTask = new PlaybackTask(this);
        playThread = new Thread(playTask);
        playThread.start();
    }


    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when this call started the track; an already playing track sets playing
     * but returns false.
     */
    public boolean play() {
        boolean started = true;
        if (initResult == -1) {
            started = false;
        } else {
            try {
                if (audioTrack == null) {
                    started = false;
                } else if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    playing = true;
                    started = false;
                } else {
                    playing = true;
                    audioTrack.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
                started = false;

            }
        }

        return started;

    }

    public boolean stopPlayback() {

        // Clears the run flags of the current playback thread before its track is released and set
        // to null.
        if (playThread != null) {
            playing = false;
            threadActive = false;
        }


        while (releasing) {
        }

        releasing = true;
        if (audioTrack != null) {

            audioTrack.release();
            audioTrack = null;
        }

        // Only with keepDecoder false is the decoder's file closed and the decoder dropped; the
        // method always returns false.
        if (!keepDecoder) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            if (decoder != null) {

                decoder.closeAduioFile();


                decoder = null;
            }
        }
        releasing = false;
        return false;
    }

}
