/*
 * While the player is paused, the task checks its shared fields every 10 ms. Otherwise it decodes
 * a block into sampleBuffer, writes it to audioTrack and advances samplePos. When a decode yields
 * nothing, it marks the clip finished, stops the track and calls the listener.
 */
package com.teltanix.libmad;

import android.media.AudioTrack;

/**
 * Decodes the open clip into the player's sample buffer and writes it to the audio track, until
 * the clip ends or the player stops or starts another clip.
 */
class PlaybackTask implements Runnable {
    final Mp3Player player;

    PlaybackTask(Mp3Player player) {
        this.player = player;
    }

    public void run() {
        // Replacing player.playTask makes this task leave the loop on its next pass; clearing
        // threadActive ends any task, and an interrupt during the pause sleep ends it too.
        while (player.threadActive && player.playTask == this) {
            if (!player.playing) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            player.busy = true;
            // Track and decoder are read once into locals, so a swap on the player cannot change
            // them mid-step; if either is null, count stays 0, which ends the clip.
            AudioTrack track = player.audioTrack;
            NativeMP3Decoder decoder = player.decoder;
            int count = 0;
            if (track != null && decoder != null)
                count = decoder.getAudioBuf(player.sampleBuffer, Math.max(player.minBufferSize / 2, 1152));
            if (count > 0) {
                track.write(player.sampleBuffer, 0, count);
                player.samplePos += count;
                player.busy = false;
                continue;
            }
            // end of the clip: stop, then let the listener start the next one
            player.playing = false;
            player.finished = true;
            if (track != null)
                track.stop();
            player.busy = false;
            if (player.listener != null)
                player.listener.onCompletion(0);
            return;
        }
    }
}
