/*
 * Starts the app's launcher activity under Robolectric and prints its simple class name followed
 * by the text of each row in its listView1 list.
 */
package app.simtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric, the Android host on this machine, creates the launcher activity
 * named by the manifest and prints the rows that its list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, and its component names the
		// activity class to build.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		System.out.println(launcher.getSimpleName() + ":");
		// getView with a null convertView builds each row afresh, and a row view that is not a
		// TextView fails the cast.
		for (int i = 0; i < list.getCount(); i++)
			System.out.println(((TextView) list.getAdapter().getView(i, null, list)).getText());
	}
}
