/*
 * Makes a TextView behave as an editable field. It always keeps an editable buffer, moves the
 * cursor with arrow keys, and rejects marquee ellipsizing.
 */
package app.simtest;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyEditText extends TextView {
	public Rect bounds = new Rect();

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public Editable getEditable() {
        return (Editable) super.getText();
    }

    /**
     * Returning true makes TextView set up editing support by default.
     */
    protected boolean getDefaultEditable() {
        return true;
    }

    protected MovementMethod getDefaultMovementMethod() {
        return ArrowKeyMovementMethod.getInstance();
    }

    /**
     * Returns the buffer through getEditable. Its cast holds because setText below always stores
     * an editable buffer.
     */
    public CharSequence getText() {
        return getEditable();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        if (where == TextUtils.TruncateAt.MARQUEE)
            throw new IllegalArgumentException(
                    "EditText cannot use the ellipsize mode TextUtils.TruncateAt.MARQUEE");
        super.setEllipsize(where);
    }

    public void setText(CharSequence text,
            TextView.BufferType type) {
        // Any requested buffer type is replaced by EDITABLE, including for text set from XML.
        super.setText(text, TextView.BufferType.EDITABLE);
    }
}
