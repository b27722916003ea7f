/*
 * Moves p001 forward one page when it is not on the last page and interactionMode is 0 or 1. With
 * itemCount 10, a tap at index 9 does nothing. If the new page fails to load, the index is put
 * back.
 */
package app.simtest;

import android.view.View;

import java.io.IOException;

class NextPageClickListener implements View.OnClickListener {
    final p001 activity;

    NextPageClickListener(p001 activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (MadPlayer.pageIndex < MadPlayer.instance.header.itemCount - 1 && (this.activity.interactionMode == 0 || this.activity.interactionMode == 1)) {
            MadPlayer.pageIndex++;
            try {
                this.activity.loadPage(MadPlayer.pageIndex);
            } catch (IOException e) {
                e.printStackTrace();
                MadPlayer.pageIndex--;
            }
        }
    }
}
