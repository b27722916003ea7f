/*
 * Re-enables the activity reached through ClickListener when the image dialog closes, so a type 4
 * cell can open it again.
 */
package app.simtest;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final ClickListener clickListener;

    DismissListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onDismiss(DialogInterface dialog) {
        this.clickListener.activity.enabled = true;
    }
}
