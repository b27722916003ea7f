/*
 * Connects DownloadManager to the download service. On connection it stores the remote interface,
 * registers the manager's progress callback and asks the service to refresh its state.
 * Disconnection only logs.
 */
package app.simtest;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.draredor.serivce.DownloadBinderInterface;

class DownloadConnection implements ServiceConnection {
    final DownloadManager manager;

    DownloadConnection(DownloadManager manager) {
        this.manager = manager;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // downloadService stays null until this runs, and DownloadManager checks for null before
        // each of its own calls.
        this.manager.downloadService = DownloadBinderInterface.asInterface(service);
        try {
            this.manager.downloadService.registerCallback(this.manager.serviceCallback);
            this.manager.downloadService.refreshState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("DownloadManager", "onServiceConnected");
    }

    public void onServiceDisconnected(ComponentName name) {
        Log.d("DownloadManager", "onServiceDisconnected");
    }
}
