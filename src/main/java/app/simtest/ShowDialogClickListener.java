/*
 * Opens ImageDialog full-screen when MadPlayer.instance.extraLines is not empty and no dialog is
 * open. enabled stays false until ShowDialogDismissListener restores it when the dialog is
 * dismissed.
 */
package app.simtest;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final p001 activity;

    ShowDialogClickListener(p001 activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (MadPlayer.instance.extraLines.size() != 0 && this.activity.enabled) {
            this.activity.enabled = false;
            ImageDialog dlg = new ImageDialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dlg.setOnDismissListener(new ShowDialogDismissListener(this));
            dlg.show();
        }
    }
}
