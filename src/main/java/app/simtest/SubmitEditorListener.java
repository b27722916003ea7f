/*
 * Grades a typed answer when an editor is submitted, then hides the soft keyboard. The cell comes
 * from MadPlayer.instance.selectedCell and the expected lines from readText. The row's state int
 * holds a 4-bit counter per slot, and that counter picks between grading, sounds, the hint button
 * and handing the cell to StateWatcher. A cell answered correctly or missed three times is not
 * graded again; later submits just fill in the expected text.
 */
package app.simtest;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.IOException;

class SubmitEditorListener implements TextView.OnEditorActionListener
{
	final p001 activity;
	SubmitEditorListener(p001 activity) 
	{
		this.activity = activity;
	}
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) 
	{
		// A hardware Enter or D-pad centre submits just like the IME Go action.
		if (actionId == EditorInfo.IME_ACTION_GO
				|| (keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)   ))
		{
			// The hint button is hidden on each submit and shown again below only after an early
			// miss while extraLines has entries.
			activity.topLeftButton.setVisibility(View.INVISIBLE);
			activity.indexOfView(view);
			try 
			{
				// selectedCell holds the row in the bits above 3 and the slot in the low 3 bits.
				// For example, 19 is row 2, slot 3. textLines then holds that row's expected
				// lines.
				MadPlayer.instance.readText(MadPlayer.instance.selectedCell/8);
			} catch (IOException e1) 
			{
				// Without the row's expected lines nothing is graded or recorded.
				e1.printStackTrace();
				// Returns before the keyboard is hidden, using the same Enter rule as the final
				// return.
				return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
			
			// Slot 0 reads bits 0-3 of the row state, slot 1 bits 4-7, slot 2 bits 8-11, and every
			// other slot bits 12-15. For example, state 0x0210 gives slot 1 a count of 1 and slot
			// 2 a count of 2.
			int attempts = 0;
			if((MadPlayer.instance.selectedCell & 7)==0)
				attempts = activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state & 15;
			else if((MadPlayer.instance.selectedCell & 7)==1)
				attempts = (activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state >> 4) & 15;
			else if((MadPlayer.instance.selectedCell & 7)==2)
				attempts = (activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state >> 8) & 15;
			else
				attempts = (activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state >> 12) & 15;
			// Counts 0 to 2 are misses so far and get graded. A hit stores attempts + 3, and a
			// third miss stores 3, so any later submit takes the else branch and writes the
			// expected line into the editor.
			if(attempts < 3)
			{
				// Bits 8-11 of the row's frame count pick the check: 1 compares ignoring case, 2
				// compares exactly, and any other value grades nothing. For example, count 0x0130
				// gives 1. textLines is indexed by the slot, selectedCell & 7.
				if(((MadPlayer.instance.frameList.get( MadPlayer.instance.selectedCell/8 ).count >> 8) & 0xf)   ==1)
				{
					if(view.getText().toString().compareToIgnoreCase(
							MadPlayer.instance.textLines.get( MadPlayer.instance.selectedCell & 7 ).toString()   ) == 0)
					{
						view.setTextColor(Color.BLUE);
						
						if((MadPlayer.instance.selectedCell & 7)==0)
						{
							// Each update clears the slot's four bits with a mask and then ORs in
							// the new count; a hit on the second try stores 1 + 3 = 4.
							activity.pageViews[ MadPlayer.instance.selectedCell / 8 ].state &= 0xfff0;
							activity.pageViews[ MadPlayer.instance.selectedCell / 8 ].state |= (attempts + 3);
						}
						else if((MadPlayer.instance.selectedCell & 7)==1)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state &= 0xff0f;
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state |= ((attempts + 3)<<4);
						}
						else if((MadPlayer.instance.selectedCell & 7)==2)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state &= 0xf0ff;
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state |= ((attempts + 3)<<8);
						}
						else
						{
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state &= 0xfff;
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state |= ((attempts + 3)<<12);
						}
						
						// Running playback is stopped before the answer sound; yesSounds[0] plays
						// for a first-try hit and yesSounds[1] for a later one.
						MadPlayer.instance.stopPlayback();
						if(attempts==0)
							MadPlayer.instance.playSound(activity, MadPlayer.instance.yesSounds[0], null);
						else
							MadPlayer.instance.playSound(activity, MadPlayer.instance.yesSounds[1], null);
					}
					else
					{
						// playing is set to 1 before loadState can become 5, so StateWatcher waits
						// instead of advancing at once. The miss sound is noSounds[attempts], with
						// an index of 0 to 2.
						MadPlayer.playing = 1;
						MadPlayer.instance.stopPlayback();
						MadPlayer.instance.playSound(activity, MadPlayer.instance.noSounds[attempts], 
								activity);
						// The first two misses mark the text red and offer the hint button when
						// extraLines has entries. The third miss hands the cell to StateWatcher
						// through selectedIndex and loadState 5.
						if(attempts<2)
						{
							view.setTextColor( Color.RED );
							if(MadPlayer.instance.extraLines.size() != 0)
								activity.topLeftButton.setVisibility(View.VISIBLE);
						}
						else
						{
							activity.selectedIndex = MadPlayer.instance.selectedCell;
							activity.loadState = 5;
						}
						// The miss count becomes attempts + 1, so a first miss stores 1 and a
						// third stores 3.
						if((MadPlayer.instance.selectedCell & 7)==0)
						{
							activity.pageViews[	MadPlayer.instance.selectedCell
							      	                 					/ 8 ].state &= 0xfff0;
							activity.pageViews[	MadPlayer.instance.selectedCell/  8].state |= (attempts + 1);
						}
						else if ((MadPlayer.instance.selectedCell & 7) == 1) 
						{
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state &= 0xff0f;
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state |= ((attempts + 1) << 4);
						} else if ((MadPlayer.instance.selectedCell & 7) == 2) 
						{
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state &= 0xf0ff;
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state |= ((attempts + 1) << 8);
						} else 
						{
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state &= 0xfff;
							activity.pageViews[ MadPlayer.instance.selectedCell / 8].state |= (((attempts + 1) << 12));
						}
					}
				}
				else if(((MadPlayer.instance.frameList.get( MadPlayer.instance.selectedCell/8 ).count >> 8) & 0xf)   ==2)
				{
					// Mode 2 needs an exact, case-sensitive match; the state updates and sounds
					// below follow mode 1.
					if(view.getText().toString().compareTo( 
							MadPlayer.instance.textLines.get( MadPlayer.instance.selectedCell & 7 ).toString()   ) == 0)
					{
						view.setTextColor( Color.BLUE );
	
						if((MadPlayer.instance.selectedCell & 7)==0)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xfff0;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= (attempts + 3);
						}
						else if((MadPlayer.instance.selectedCell & 7)==1)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xff0f;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= ((attempts + 3)<<4);
						}
						else if((MadPlayer.instance.selectedCell & 7)==2)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xf0ff;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= ((attempts + 3)<<8);
						}
						else
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xfff;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= ((attempts + 3)<<12);
						}
						
						view.setTextColor(Color.BLUE);
						MadPlayer.instance.stopPlayback();
						if(attempts==0)
							MadPlayer.instance.playSound(activity, MadPlayer.instance.yesSounds[0], null);
						else
							MadPlayer.instance.playSound(activity, MadPlayer.instance.yesSounds[1], null);
					}					
					else
					{
						MadPlayer.playing = 1;
						MadPlayer.instance.stopPlayback();
						MadPlayer.instance.playSound(activity, MadPlayer.instance.noSounds[attempts], 
								activity);

						if(attempts<2) // wrong
						{
							view.setTextColor( Color.RED );
							if(MadPlayer.instance.extraLines.size() != 0)
								activity.topLeftButton.setVisibility(View.VISIBLE);
						}
						else
						{
							activity.selectedIndex = MadPlayer.instance.selectedCell;
							activity.loadState = 5;
						}
						if((MadPlayer.instance.selectedCell & 7)==0)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xfff0;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= (attempts + 1);
						}
						else if((MadPlayer.instance.selectedCell & 7)==1)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xff0f;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= ((attempts + 1)<<4);
						}						
						else if((MadPlayer.instance.selectedCell & 7)==2)
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xf0ff;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= ((attempts + 1)<<8);
						}
						else
						{
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state &= 0xfff;
							activity.pageViews[ MadPlayer.instance.selectedCell/8   ].state |= ((attempts + 1)<<12);
						}
					}
				}
				
			}
			else
				view.setText( MadPlayer.instance.textLines.get( MadPlayer.instance.selectedCell & 7 ).toString() );
		}
		// The keyboard is hidden after every editor action that reaches this point, graded or not.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		// Only a key event with Enter is reported as consumed; an action delivered without a key
		// event returns false.
		return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;

	}
}
