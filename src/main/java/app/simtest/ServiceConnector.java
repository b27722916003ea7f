/*
 * Binds the download service to the activity: on connect it wraps the binder with
 * DownloadBinderInterface.asInterface, stores it as downloadService and registers the activity's
 * downloadCallback.
 */
package app.simtest;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.draredor.serivce.DownloadBinderInterface;

class ServiceConnector implements ServiceConnection 
{
	final p012 activity;
	
	ServiceConnector( p012 activity )
	{
		this.activity = activity;
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) 
	{
		this.activity.downloadService = DownloadBinderInterface.asInterface(service);

		try 
		{
			// If registration throws, the trace is printed and downloadService stays set.
			this.activity.downloadService.registerCallback( this.activity.downloadCallback );
			Log.d( "p012", "registerCallback");
		} catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only logs; downloadService keeps its last value.
	 */
	public void onServiceDisconnected(ComponentName name) 
	{
		Log.d( "p012", "onServiceDisconnected");
	}
}
