/*
 * PlaybackTask calls onCompletion with 0, on the thread running it, after the track has stopped.
 */
package com.teltanix.libmad;

/**
 * Called by the playback task when a clip has played to its end.
 */
public interface PlayerListener {
    void onCompletion(int state);
}
