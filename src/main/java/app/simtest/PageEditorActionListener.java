package app.simtest;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PageEditorActionListener implements TextView.OnEditorActionListener {
    final p001 activity;

    PageEditorActionListener(p001 activity) {
        this.activity = activity;
    }

    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == 2 || (event != null && (event.getKeyCode() == 66 || event.getKeyCode() == 23))) {
            int oldIndex = MadPlayer.boxIndex;
            try {
                int newIndex = Integer.parseInt(this.activity.pageEditText.getText().toString());
                if (newIndex != 0) {
                    newIndex--;
                }
                if (newIndex >= 0 && newIndex < MadPlayer.instance.header.itemCount && newIndex != MadPlayer.boxIndex) {
                    MadPlayer.boxIndex = newIndex;
                    this.activity.loadPage(MadPlayer.boxIndex);
                }
            } catch (Exception e) {
                // a page that did not load leaves the shown page's index
                MadPlayer.boxIndex = oldIndex;
            }
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.pageEditText.getWindowToken(), 0);
            handled = event != null && event.getKeyCode() == 66;
        }
        return handled;
    }
}
