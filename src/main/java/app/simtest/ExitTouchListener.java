/*
 * Drives the image dialog's exit button: finger down swaps its background to drawable k000_001,
 * and finger up dismisses the dialog.
 */
package app.simtest;

import android.view.MotionEvent;
import android.view.View;

class ExitTouchListener implements View.OnTouchListener 
{
	final ImageDialog dialog;
	
	ExitTouchListener( ImageDialog dialog )
	{
		this.dialog = dialog;
	}	
    public boolean onTouch (View v, MotionEvent event )
    {
    	if( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN  )
    	{
    		dialog.exitButton.setBackgroundDrawable(dialog.context.getResources().
    				getDrawable(R.drawable.k000_001) );
    	}
    	else if( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP )
    	{
    		dialog.dismiss();
    	}
    	// Returning false leaves the touch to the button's own handling.
    	return false;
    }
}
