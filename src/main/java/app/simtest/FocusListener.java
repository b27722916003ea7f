/*
 * When one of p001's buttons gains focus, this records it as the selected cell and sends message
 * 5. MessageHandler then scrolls to that box and redraws.
 */
package app.simtest;

import android.view.View;

class FocusListener implements View.OnFocusChangeListener {
    final p001 activity;

    FocusListener(p001 activity) {
        this.activity = activity;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.indexOfButton(view);
            this.activity.handler.sendMessage(this.activity.handler.obtainMessage(5));
        }
    }
}
