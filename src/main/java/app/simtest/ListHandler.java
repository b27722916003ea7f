/*
 * Handles list messages for p000: message 0 redraws the list, and message 1 clears p000.ready,
 * redraws, then queues message 2, which sets ready again and opens the selected test.
 */
package app.simtest;

import android.os.Handler;
import android.os.Message;

class ListHandler extends Handler
{
	final p000 activity;

	ListHandler (p000 activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage (Message msg)
	{
		switch (msg.what)
		{
		case 0:
			activity.listView.invalidateViews ();
			break;

		case 1:
			p000.ready = false;
			activity.listView.invalidateViews ();
			// Sending message 2 puts openSelectedTest behind the messages already queued, rather
			// than running it inside this one.
			activity.handler.sendMessage (activity.handler.obtainMessage (2));
			break;

		case 2:
			p000.ready = true;
			activity.openSelectedTest ();
			break;
		}
	}
}
