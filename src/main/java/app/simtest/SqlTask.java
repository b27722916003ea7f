/*
 * Worker body for load threads. An sCount above 1 loads filters, and any other value loads
 * textbooks. Message 3 then restores the refresh button, and sCount returns to 0 so a new load can
 * start.
 */
package app.simtest;

import android.util.Log;

class SqlTask implements Runnable
{
	final p012 activity;
	
	SqlTask(p012 activity )
	{
		this.activity = activity;
	}
	public void run() 
	{
		if( p012.sCount > 1 )
			this.activity.loadFilters();
		else
			this.activity.loadTextbooks();
        this.activity.uiHandler.sendMessage( this.activity.uiHandler.obtainMessage(3));
        p012.sCount = 0;
		Log.d("mb", "sql exit");
	}
}
