/*
 * Touch listener that, on finger down, swaps the activity's exit button background to drawable
 * k000_001 and never consumes the touch.
 */
package app.simtest;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener 
{
	final p012 activity;
	
	ButtonTouchListener( p012 activity )
	{
		this.activity = activity;
	}
	
	public boolean onTouch( View v,  MotionEvent evt)
	{
		if((evt.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			activity.exitButton.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.k000_001) );
		}
		return false;
	}

}
