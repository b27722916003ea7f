/*
 * A plain Button with an added public Rect, empty until other code sets it.
 */
package app.simtest;

import android.content.Context;
import android.graphics.Rect;
import android.widget.Button;

public class TouchAreaButton extends Button {
	public Rect bounds = new Rect();

	public TouchAreaButton(Context context) {
		super(context);
	}
}
