package app.simtest;

class StateWatcher implements Runnable
{
	final p001 activity;
	
	StateWatcher( p001 activity )
	{
		this.activity = activity;
	}
	@Override
	public void run() 
	{

		// This loop polls continuously until running turns false, and it only acts once playback
		// has stopped.
		while(activity.running)
		{
			switch (activity.stage) 
			{
			case 3:
				if( AppState.playing==0 )
				{	

					activity.pageViews[	activity.pendingCell /8 ].result = 
						(((PointGroup)AppState.instance.frameList.get(activity.pendingCell / 8)).count >> 4)&15;
						// The stage is advanced before messaging, so each stage sends its message
						// only once.
						activity.stage = activity.stage + 1;
						
						activity.handler.sendMessage( activity.handler.obtainMessage(0) );

				}
				break;
			case 5:
				if( AppState.playing==0 )
				{	
					activity.stage = activity.stage + 1;
					activity.handler.sendMessage( activity.handler.obtainMessage(1) );
				}
				break;
			default:
				break;
			}
		}
	
		
	}

}
