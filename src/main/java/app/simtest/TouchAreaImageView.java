/*
 * A plain ImageView with an added public Rect, empty until other code sets it.
 */
package app.simtest;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;

public class TouchAreaImageView extends ImageView {
    public Rect bounds = new Rect();

    public TouchAreaImageView(Context context) {
        super(context);
    }

}
