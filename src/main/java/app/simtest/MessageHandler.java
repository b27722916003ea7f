package app.simtest;

import android.os.Handler;
import android.os.Message;

class MessageHandler extends Handler {
    final ExamActivity activity;

    MessageHandler(ExamActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.activity.refreshViews();
                ExamActivity.pageImageView.setImageMatrix(this.activity.imageMatrix);
                ExamActivity.pageImageView.invalidate();
                break;
            case 1:
                this.activity.pageViews[this.activity.cellIndex / 8].cells[this.activity.cellIndex & 7].setText(MadPlayer.instance.textLines.get(this.activity.cellIndex & 7).toString());
                this.activity.refreshViews();
                ExamActivity.pageImageView.setImageMatrix(this.activity.imageMatrix);
                ExamActivity.pageImageView.invalidate();
                break;
            case 2:
                this.activity.mode = 1;
                this.activity.removeUnfocusedViews();
                this.activity.refreshViews();
                ExamActivity.pageImageView.setImageMatrix(this.activity.imageMatrix);
                ExamActivity.pageImageView.invalidate();
                break;
            case 3:
                this.activity.mode = 0;
                this.activity.addUnfocusedViews();
                this.activity.refreshViews();
                ExamActivity.pageImageView.setImageMatrix(this.activity.imageMatrix);
                ExamActivity.pageImageView.invalidate();
                break;
            case 4:
                this.activity.mode = 0;
                this.activity.scrollToEdit(MadPlayer.instance.selectedCell / 8, MadPlayer.instance.selectedCell & 7);
                this.activity.refreshViews();
                ExamActivity.pageImageView.setImageMatrix(this.activity.imageMatrix);
                ExamActivity.pageImageView.invalidate();
                break;
            case 5:
                this.activity.mode = 0;
                this.activity.scrollToBox(MadPlayer.instance.selectedCell / 8, MadPlayer.instance.selectedCell & 7);
                this.activity.refreshViews();
                ExamActivity.pageImageView.setImageMatrix(this.activity.imageMatrix);
                ExamActivity.pageImageView.invalidate();
                break;
        }
    }
}
