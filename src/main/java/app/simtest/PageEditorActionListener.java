/*
 * Moves p001 to the page number typed in pageEditText when the keyboard's Go action or an Enter or
 * center key event arrives. It then hides the soft keyboard.
 */
package app.simtest;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PageEditorActionListener implements TextView.OnEditorActionListener {
    final p001 activity;

    PageEditorActionListener(p001 activity) {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_GO || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))) {
            int oldIndex = MadPlayer.pageIndex;
            try {
                // The typed number is 1-based, but 0 is kept as 0, so both 0 and 1 open the first
                // page and 5 opens index 4.
                int newIndex = Integer.parseInt(this.activity.pageEditText.getText().toString());
                if (newIndex != 0) {
                    newIndex--;
                }
                // Out-of-range numbers and the current page are ignored, leaving the index
                // unchanged.
                if (newIndex >= 0 && newIndex < MadPlayer.instance.header.itemCount && newIndex != MadPlayer.pageIndex) {
                    MadPlayer.pageIndex = newIndex;
                    this.activity.loadPage(MadPlayer.pageIndex);
                }
            } catch (Exception e) {
                // a page that did not load leaves the shown page's index
                MadPlayer.pageIndex = oldIndex;
            }
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.pageEditText.getWindowToken(), 0);
            // Only an Enter key event is reported as handled. The Go action and the center key
            // return false, so default handling still runs.
            handled = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
        return handled;
    }
}
