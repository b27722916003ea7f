/*
 * Polls the activity's loadState while running is true and acts only once MadPlayer.playing is 0.
 * State 3 records a row result, moves to 4 and sends message 0; state 5 moves to 6 and sends
 * message 1.
 */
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

		while(activity.running)
		{
			switch (activity.loadState) 
			{
			case 3:
				if( MadPlayer.playing==0 )
				{	

					// The row is selectedIndex / 8, and the result is bits 4 to 7 of its frame
					// count; for example, count 0x1234 gives 3.
					activity.pageViews[	activity.selectedIndex /8 ].result = 
						(MadPlayer.instance.frameList.get(activity.selectedIndex / 8).count >> 4)&15;
						activity.loadState = activity.loadState + 1;
						
						activity.handler.sendMessage( activity.handler.obtainMessage(0) );

				}
				break;
			case 5:
				if( MadPlayer.playing==0 )
				{	
					activity.loadState = activity.loadState + 1;
					activity.handler.sendMessage( activity.handler.obtainMessage(1) );
				}
				break;
			default:
				break;
			}
		}
	
		
	}

}
