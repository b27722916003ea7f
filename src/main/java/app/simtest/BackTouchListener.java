/*
 * Handles touches on p001's exit button. Pressing down swaps the button's background to k000_001.
 * Releasing closes p001 and returns to p000 with a slide animation.
 */
package app.simtest;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class BackTouchListener implements View.OnTouchListener {
    final p001 activity;

    BackTouchListener(p001 activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so multi-touch variants of down and up still
        // match these two cases.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            this.activity.exitButton.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.k000_001));
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            this.activity.finish();
            Intent intent = new Intent();
            intent.setClass(this.activity, p000.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
            this.activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still run.
        return false;
    }
}
