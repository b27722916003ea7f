/*
 * Scores a tap on an answer cell of p001 against the flags in the page's frame, whose count above
 * bit 8 selects the cell type. For type 0 (a choice question), correct picks build up in the
 * page's result bits. Wrong picks play a penalty sound, advance the page's state and ask the
 * handler to redraw. Type 3 reloads the page text and plays the next item. Type 4 opens
 * ImageDialog, only one at a time, and DismissListener re-enables it.
 */
package app.simtest;

import android.view.View;

import java.io.IOException;

class ClickListener implements View.OnClickListener {
    final p001 activity;

    ClickListener(p001 activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.indexOfButton(view);
        // In type 0 frames, count bits 4-7 flag which of slots 0-3 are correct answers.
        if ((MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count >> 8) == 0) {
            // State counts wrong tries from 0 to 3 and becomes 4 once solved, so a page at 3 or 4
            // ignores further taps.
            if (this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state < 3) {
                // Bits for slots that are not correct answers are cleared from result. This drops
                // any wrong pick recorded by an earlier tap before the comparison below.
                if ((MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count & 16) == 0) {
                    this.activity.pageViews[MadPlayer.instance.selectedCell / 8].result &= 14;
                }
                if ((MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count & 32) == 0) {
                    this.activity.pageViews[MadPlayer.instance.selectedCell / 8].result &= 13;
                }
                if ((MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count & 64) == 0) {
                    this.activity.pageViews[MadPlayer.instance.selectedCell / 8].result &= 11;
                }
                if ((MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count & 128) == 0) {
                    this.activity.pageViews[MadPlayer.instance.selectedCell / 8].result &= 7;
                }
                // Shifting 16 left by the slot number tests that slot's answer flag.
                if ((MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count & (16 << (MadPlayer.instance.selectedCell & 7))) != 0) {
                    this.activity.pageViews[MadPlayer.instance.selectedCell / 8].result |= 1 << (MadPlayer.instance.selectedCell & 7);
                    // The question is solved once every flagged slot is picked. With count 0x0050
                    // the target is 5: tapping slot 0 gives result 1, then tapping slot 2 gives 5
                    // and sets state 4.
                    if (this.activity.pageViews[MadPlayer.instance.selectedCell / 8].result == ((MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count >> 4) & 15)) {
                        MadPlayer.instance.stopPlayback();
                        // A first-try solve plays yesSounds[0]; a solve after misses plays
                        // yesSounds[1].
                        if (this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state == 0) {
                            MadPlayer.instance.playSound(this.activity, MadPlayer.instance.yesSounds[0], this.activity);
                        } else {
                            MadPlayer.instance.playSound(this.activity, MadPlayer.instance.yesSounds[1], this.activity);
                        }
                        this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state = 4;
                    }
                } else {
                    MadPlayer.instance.stopPlayback();
                    try {
                        MadPlayer.instance.readText(MadPlayer.instance.selectedCell / 8);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    MadPlayer.playing = 1;
                    // The penalty sound is picked by the number of earlier wrong tries, which the
                    // state gate above keeps between 0 and 2.
                    MadPlayer.instance.playSound(this.activity, MadPlayer.instance.noSounds[this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state], this.activity);
                    // On the first or second wrong try, the top-left button appears if the page
                    // has extra lines. The third wrong try records the cell in selectedIndex and
                    // sets loadState 3.
                    if (this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state < 2) {
                        if (MadPlayer.instance.extraLines.size() != 0) {
                            this.activity.topLeftButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.activity.selectedIndex = MadPlayer.instance.selectedCell;
                        this.activity.loadState = 3;
                    }
                    // The wrong slot's bit is recorded here but masked off on the next tap, so
                    // only state carries the miss forward.
                    this.activity.pageViews[MadPlayer.instance.selectedCell / 8].result |= 1 << (MadPlayer.instance.selectedCell & 7);
                    this.activity.pageViews[MadPlayer.instance.selectedCell / 8].state++;
                }
                // Message 0 makes MessageHandler refresh the views and the page image.
                this.activity.handler.sendMessage(this.activity.handler.obtainMessage(0));
            }
        } else if (MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count >> 8 == 3) {
            MadPlayer.instance.stopPlayback();
            try {
                MadPlayer.instance.readText(MadPlayer.instance.selectedCell / 8);
                MadPlayer.instance.playNext();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } else if (MadPlayer.instance.frameList.get(MadPlayer.instance.selectedCell / 8).count >> 8 == 4 && this.activity.enabled) {
            this.activity.enabled = false;
            MadPlayer.instance.stopPlayback();
            try {
                MadPlayer.instance.readText(MadPlayer.instance.selectedCell / 8);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (MadPlayer.instance.extraLines.size() == 0) {
                this.activity.enabled = true;
            } else {
                ImageDialog dlg = new ImageDialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dlg.setOnDismissListener(new DismissListener(this));
                dlg.show();
            }
        }
    }
}
