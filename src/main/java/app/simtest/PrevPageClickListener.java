/*
 * Moves p001 back one page unless it is at page index 0 or interactionMode is not 0 or 1. If the
 * earlier page fails to load, the index is moved forward again.
 */
package app.simtest;

import android.view.View;

import java.io.IOException;

class PrevPageClickListener implements View.OnClickListener {
    final p001 activity;

    PrevPageClickListener(p001 activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (MadPlayer.pageIndex != 0 && (this.activity.interactionMode == 0 || this.activity.interactionMode == 1)) {
            MadPlayer.pageIndex--;
            try {
                this.activity.loadPage(MadPlayer.pageIndex);
            } catch (IOException e) {
                e.printStackTrace();
                MadPlayer.pageIndex++;
            }
        }
    }
}
