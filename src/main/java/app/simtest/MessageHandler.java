/*
 * Runs p001's screen updates on the handler's thread, chosen by message code. Code 0 only
 * refreshes. Code 1 copies the loaded text line into the selected editor. Codes 2 and 3 switch to
 * mode 1 or 0 while removing or adding the unfocused views. Codes 4 and 5 scroll to the selected
 * cell's editor or box. Every code ends by refreshing the views and reapplying imageMatrix to
 * pageImageView so the page image redraws; other codes do nothing.
 */
package app.simtest;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final p001 activity;

    MessageHandler(p001 activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.activity.refreshViews();
                p001.pageImageView.setImageMatrix(this.activity.imageMatrix);
                p001.pageImageView.invalidate();
                break;
            case 1:
                // selectedIndex divided by 8 picks the page, and its low three bits pick both the
                // editor and the textLines entry, so textLines must hold that page's lines.
                this.activity.pageViews[this.activity.selectedIndex / 8].editors[this.activity.selectedIndex & 7].setText(MadPlayer.instance.textLines.get(this.activity.selectedIndex & 7).toString());
                this.activity.refreshViews();
                p001.pageImageView.setImageMatrix(this.activity.imageMatrix);
                p001.pageImageView.invalidate();
                break;
            case 2:
                this.activity.mode = 1;
                this.activity.removeUnfocusedViews();
                this.activity.refreshViews();
                p001.pageImageView.setImageMatrix(this.activity.imageMatrix);
                p001.pageImageView.invalidate();
                break;
            case 3:
                this.activity.mode = 0;
                this.activity.addUnfocusedViews();
                this.activity.refreshViews();
                p001.pageImageView.setImageMatrix(this.activity.imageMatrix);
                p001.pageImageView.invalidate();
                break;
            case 4:
                this.activity.mode = 0;
                // Codes 4 and 5 read MadPlayer.instance.selectedCell rather than selectedIndex;
                // the focus listeners update selectedCell just before sending these codes.
                this.activity.scrollToEdit(MadPlayer.instance.selectedCell / 8, MadPlayer.instance.selectedCell & 7);
                this.activity.refreshViews();
                p001.pageImageView.setImageMatrix(this.activity.imageMatrix);
                p001.pageImageView.invalidate();
                break;
            case 5:
                this.activity.mode = 0;
                this.activity.scrollToBox(MadPlayer.instance.selectedCell / 8, MadPlayer.instance.selectedCell & 7);
                this.activity.refreshViews();
                p001.pageImageView.setImageMatrix(this.activity.imageMatrix);
                p001.pageImageView.invalidate();
                break;
        }
    }
}
