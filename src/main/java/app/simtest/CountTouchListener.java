/*
 * Starts a filter load from any touch while the grade spinner has exactly one entry, and consumes
 * that touch; with any other count the touch passes on unhandled.
 */
package app.simtest;

import android.view.MotionEvent;
import android.view.View;

class CountTouchListener implements View.OnTouchListener 
{
	final p012 activity;
	
	CountTouchListener(p012 activity )
	{
		this.activity = activity;
	}
    public boolean onTouch (View view, MotionEvent event)
    {
    	boolean bln = true;
    	if(activity.gradeSpinner.getCount()!=1)
    		bln = false;
    	else
    	{
    		// Every event of a gesture arrives here, so this guard keeps later events from
    		// starting a second worker.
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
