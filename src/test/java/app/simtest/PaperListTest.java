package app.simtest;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperListTest {

	@Test
	public void withoutRegistrationOnlyTheNotRegisteredRowShows() {
		p000 activity = Robolectric.buildActivity(p000.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(1, list.getCount());
		assertEquals("  **********软件没有注册***********", ((Map) list.getItemAtPosition(0)).get("name"));
	}
}
