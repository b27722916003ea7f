package app.simtest;

import android.content.Intent;
import android.view.View;

class FinishClickListener implements View.OnClickListener
{
	final p012 activity;
	FinishClickListener( p012 activity )
	{
		this.activity = activity;
	}
	public void onClick(View arg0) 
	{
		activity.finish();
		Intent intent = new Intent();
		intent.setClass(activity, p000.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// The slide transition applies to this exit only because it is called right after
		// finish() and startActivity().
		activity.overridePendingTransition(android.R.anim.slide_in_left, 
							android.R.anim.slide_out_right);
	}
}
