package app.simtest;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final ExamActivity activity;

    ShowDialogClickListener(ExamActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (MadPlayer.instance.extraLines.size() != 0 && this.activity.dialogReady) {
            this.activity.dialogReady = false;
            ImageDialog dlg = new ImageDialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dlg.setOnDismissListener(new ShowDialogDismissListener(this));
            dlg.show();
        }
    }
}
