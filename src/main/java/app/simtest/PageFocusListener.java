package app.simtest;

import android.view.View;

class PageFocusListener implements View.OnFocusChangeListener {
    final p001 activity;

    PageFocusListener(p001 activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.pageEditText.setText(String.format("%d", Integer.valueOf(MadPlayer.boxIndex + 1)));
            this.activity.pageEditText.setSelection(String.format("%d", Integer.valueOf(MadPlayer.boxIndex + 1)).length());
            return;
        }
        this.activity.pageEditText.setText(String.format("%d/%d", Integer.valueOf(MadPlayer.boxIndex + 1),
                Integer.valueOf(MadPlayer.instance.header.itemCount)));
    }
}
