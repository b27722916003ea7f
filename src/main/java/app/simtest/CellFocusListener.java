/*
 * Reacts to focus changes on a text cell of p001. Gaining focus asks the handler to scroll to the
 * cell. Losing focus may refill the cell from the page's stored text.
 */
package app.simtest;

import android.view.View;
import android.widget.TextView;

import java.io.IOException;

class CellFocusListener implements View.OnFocusChangeListener {
    final p001 activity;

    CellFocusListener(p001 activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        // This runs before any check because everything below reads
        // MadPlayer.instance.selectedCell. In that index, dividing by 8 gives the page and the low
        // three bits give the slot.
        this.activity.indexOfView((TextView) view);
        if (hasFocus) {
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(4));
            return;
        }
        int state;
        // Each slot has a 4-bit field in the page's state: slot 0 uses bits 0-3, slot 1 bits 4-7,
        // slot 2 bits 8-11, and every higher slot bits 12-15. For state 0x0520, slot 1 reads 2 and
        // slot 2 reads 5.
        if ((MadPlayer.instance.selectedCell & 7) == 0) {
            state = this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state & 15;
        } else if ((MadPlayer.instance.selectedCell & 7) == 1) {
            state = (this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state >> 4) & 15;
        } else if ((MadPlayer.instance.selectedCell & 7) == 2) {
            state = (this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state >> 8) & 15;
        } else {
            state = (this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state >> 12) & 15;
        }
        // Only a field above 3 reloads the page text. If reading fails, the cell keeps its current
        // text.
        if (state > 3) {
            try {
                MadPlayer.instance.readText(MadPlayer.instance.selectedCell / 8);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            ((TextView) view).setText(MadPlayer.instance.textLines.get(MadPlayer.instance.selectedCell & 7).toString());
        }
    }
}
