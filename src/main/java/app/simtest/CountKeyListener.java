/*
 * Handles Enter on the grade control: when the grade spinner has exactly one entry, it starts
 * SqlTask on a worker thread and consumes the key; other keys pass through.
 */
package app.simtest;

import android.view.KeyEvent;
import android.view.View;

class CountKeyListener implements View.OnKeyListener 
{
	final p012 activity;
	
	CountKeyListener(p012 activity )
	{
		this.activity = activity;
	}
	public boolean onKey(View view, int i,  KeyEvent event) 
	{
		boolean bln = true;
    	if(  event.getKeyCode() != KeyEvent.KEYCODE_ENTER || activity.gradeSpinner.getCount()!=1)
    		bln = false;
    	else
    	{
	    	// Zero means no load is running; 2 makes SqlTask call loadFilters, and SqlTask sets it
	    	// back to 0 when done.
	    	if(p012.sCount == 0	)
	    	{
	    		p012.sCount = 2;
	    		activity.refreshButton.setBackgroundDrawable(activity.loadingAnimation);
	    		activity.loadingAnimation.start();
	    		activity.worker = new Thread( new SqlTask(activity) );
	    		activity.worker.start();
	    	}      		
    	}

    	return bln;
	}
}
