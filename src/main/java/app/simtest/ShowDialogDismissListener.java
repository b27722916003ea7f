/*
 * Sets the activity's enabled flag back to true when the dialog closes, reaching the activity
 * through the click listener that opened the dialog.
 */
package app.simtest;

import android.content.DialogInterface;

class ShowDialogDismissListener implements DialogInterface.OnDismissListener {
    final ShowDialogClickListener clickListener;

    ShowDialogDismissListener(ShowDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onDismiss(DialogInterface dialog) {
        this.clickListener.activity.enabled = true;
    }
}
