package app.simtest;

import android.view.View;

import java.io.IOException;

class PrevPageClickListener implements View.OnClickListener {
    final ExamActivity activity;

    PrevPageClickListener(ExamActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (MadPlayer.pageIndex != 0 && (this.activity.pageState == 0 || this.activity.pageState == 1)) {
            MadPlayer.pageIndex--;
            try {
                this.activity.loadPage(MadPlayer.pageIndex);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
