/*
 * Switches pageEditText between an editable page number and a position label. With pageIndex 4 and
 * itemCount 12, it shows 5 while focused, with the cursor at the end, and 5/12 once focus leaves.
 */
package app.simtest;

import android.view.View;

class PageFocusListener implements View.OnFocusChangeListener {
    final p001 activity;

    PageFocusListener(p001 activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.pageEditText.setText(String.format("%d", MadPlayer.pageIndex + 1));
            this.activity.pageEditText.setSelection(String.format("%d", MadPlayer.pageIndex + 1).length());
            return;
        }
        this.activity.pageEditText.setText(String.format("%d/%d", MadPlayer.pageIndex + 1,
                MadPlayer.instance.header.itemCount));
    }
}
