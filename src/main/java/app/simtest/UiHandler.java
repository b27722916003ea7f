/*
 * Runs view updates for the list screen on the handler's thread. Message 0 redraws the list rows,
 * 1 also invalidates the list adapter's data, and 2 refreshes the grade, subject and publisher
 * adapters. Message 3 ends a load by stopping the animation and restoring the refresh button's
 * background.
 */
package app.simtest;

import android.os.Handler;
import android.os.Message;

class UiHandler extends Handler 
{
	final p012 activity;

	UiHandler(p012 activity) 
	{
		this.activity = activity;
	}

	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
		case 0:
			activity.listView.invalidateViews();
			break;
		case 1:
			activity.listView.invalidateViews();
			activity.listAdapter.notifyDataSetInvalidated();
			break;
		case 2:
			activity.gradeAdapter.notifyDataSetChanged();
			activity.subjectAdapter.notifyDataSetChanged();
			activity.publisherAdapter.notifyDataSetChanged();
			break;
		case 3:
			activity.loadingAnimation.stop();
			activity.refreshButton.setBackgroundDrawable(activity.buttonBackground);
			break;
		default:
			break;
		}
	}
}
