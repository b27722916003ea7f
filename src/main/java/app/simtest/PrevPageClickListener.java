package app.simtest;

import android.view.View;

import java.io.IOException;

class PrevPageClickListener implements View.OnClickListener {
    final p001 activity;

    PrevPageClickListener(p001 activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        if (MadPlayer.boxIndex != 0 && (this.activity.interactionMode == 0 || this.activity.interactionMode == 1)) {
            MadPlayer.boxIndex--;
            try {
                this.activity.loadPage(MadPlayer.boxIndex);
            } catch (IOException e) {
                e.printStackTrace();
                MadPlayer.boxIndex++;
            }
        }
    }
}
