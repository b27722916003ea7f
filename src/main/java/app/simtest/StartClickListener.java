/*
 * On click, when no load is running, sets sCount to 1 so that SqlTask loads textbooks, starts the
 * refresh button's loading animation and launches the worker thread.
 */
package app.simtest;

import android.view.View;

class StartClickListener implements View.OnClickListener 
{
  final p012 activity;
  
  StartClickListener(p012 activity )
  {
  	this.activity = activity;
  }
  public void onClick(View view) 
  {
			if( p012.sCount == 0	)
			{
				p012.sCount = 1;
				activity.refreshButton.setBackgroundDrawable(activity.loadingAnimation);
				activity.loadingAnimation.start();
				activity.worker = new Thread( new SqlTask(activity) );
				activity.worker.start();
			}
  }
}
