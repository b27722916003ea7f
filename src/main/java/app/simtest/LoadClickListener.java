/*
 * Click handler that opens p012 from the given p000 activity, clearing activities above an
 * existing p012 and sliding the new screen in from the left.
 */
package app.simtest;

import android.content.Intent;
import android.view.View;

class LoadClickListener implements View.OnClickListener
{
	final p000 activity;
	
	LoadClickListener (p000 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick (View v)
	{
	    Intent intent = new Intent ();
	    intent.setClass (activity, p012.class);
	    intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    activity.startActivity (intent); 
	    activity.overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);				 
	}
}
