/*
 * bindDownloadService has to run before any activity binds; deliverStartedIntents then feeds the
 * startService intents, which Robolectric only records, to that same service instance.
 */
package app.simtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.draredor.serivce.DownloadFileService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper, the host's part under Robolectric: the real DownloadFileService, bound and started
 * as Android would do it.
 */
final class Host {
	static ServiceController<DownloadFileService> service;

	static DownloadFileService bindDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent(app, DownloadFileService.class)
				.putExtra("sdpath", Environment.getExternalStorageDirectory().getPath());
		// create() runs only onCreate, so the service receives starts solely through
		// deliverStartedIntents.
		service = Robolectric.buildService(DownloadFileService.class, bind).create();
		// From here on, the app's bindService for this component is answered with the binder that
		// onBind returned.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadFileService.class),
				service.get().onBind(bind));
		return service.get();
	}

	/** Hands the intents that the app started on to the service's onStartCommand. */
	static void deliverStartedIntents() {
		Intent started;
		// Drains the recorded starts in order, delivering each with flags 0 and start id 1.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			service.get().onStartCommand(started, 0, 1);
	}
}
