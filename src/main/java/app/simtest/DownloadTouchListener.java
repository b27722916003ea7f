/*
 * On finger down it swaps the manager's exit button background to a drawable resource; on finger
 * up it finishes the manager activity.
 */
package app.simtest;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

class DownloadTouchListener implements View.OnTouchListener {
	final DownloadManager manager;

	DownloadTouchListener(DownloadManager manager) {
		this.manager = manager;
	}

	public boolean onTouch(View view, MotionEvent event) {
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			Drawable drawable = manager.getResources().getDrawable(R.drawable.k000_001);
			manager.exitButton.setBackgroundDrawable(drawable);
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			manager.finish();
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
