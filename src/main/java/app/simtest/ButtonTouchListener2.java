/*
 * Swaps p000's exit button to the k000_001 drawable while it is pressed, and finishes the activity
 * when the finger lifts.
 */
package app.simtest;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener2 implements View.OnTouchListener
{
	final p000 activity;
	
	ButtonTouchListener2 (p000 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch (View v, MotionEvent event)
  	{
      	// Masking with ACTION_MASK strips the pointer-index bits, so only the plain action code is
      	// compared.
      	switch (event.getAction() & MotionEvent.ACTION_MASK)
      	{
      		case MotionEvent.ACTION_DOWN:
      			activity.exitButton.setBackgroundDrawable (activity.getResources().getDrawable(R.drawable.k000_001));
      			break;
      			
      		case MotionEvent.ACTION_UP:
      			activity.finish();
      			break;
      					
      		default:
      			break;        		
      	}

      	// Returning false leaves the event to the view's own onTouchEvent, so its usual press and
      	// click handling still runs.
      	return (false);
  	}
}
