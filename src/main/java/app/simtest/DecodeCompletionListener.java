package app.simtest;

import java.io.IOException;

/**
 * Each finished clip starts the next queued one.
 */
class DecodeCompletionListener implements com.teltanix.libmad.PlayerListener {
	final MadPlayer madPlayer;

	DecodeCompletionListener(MadPlayer madPlayer) {
		this.madPlayer = madPlayer;
	}

	@Override
	public void onCompletion(int state) {
		try {
			madPlayer.playNext();
		} catch (IOException e) {
			e.printStackTrace();
			// a clip that can't be read ends the queue
			madPlayer.pendingFrames.clear();
			MadPlayer.playing = 0;
		}
	}
}
