/*
 * Shows a dialog with a thumbnail image and an exit button, and keeps the screen on while the
 * dialog is open. Margins are scaled from a 640 by 480 reference using p001.screenWidth and
 * p001.screenHeight. The exit button closes the dialog through ExitTouchListener.
 */
package app.simtest;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.IOException;

public class ImageDialog extends Dialog 
{
	/**
	 * Kept for ExitTouchListener, which loads drawable k000_001 through it.
	 */
	Context context;
	ImageButton exitButton;
	
	/**
	 * Scratch rectangle reused for three views; each setMargins call reads it before the next
	 * block overwrites it.
	 */
	Rect margins = new Rect();
	
	public ImageDialog( Context context, int theme) 
	{
		super(context, theme);
		this.context = context;
	}

	public void dismiss()
	{
		super.dismiss();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.p011);
		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ImageView imageView1 = (ImageView)findViewById(R.id.imageView1);
		// Integer scaling against the reference size; for example, a 1280 px wide screen gives 64
		// * 1280 / 640 = 128 px.
		margins.left = ( p001.screenWidth * 64 ) / 640;
		margins.right = ( p001.screenWidth * 64 ) / 640;
		margins.top = ( p001.screenHeight * 48 )/ 480;
		margins.bottom = ( p001.screenHeight * 48 )/ 480;
		((ViewGroup.MarginLayoutParams)imageView1.getLayoutParams()).setMargins(margins.left,	margins.top, margins.right, margins.bottom);
		
		ScrollView scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
		ImageView imageView2 = (ImageView)findViewById(R.id.imageView2);
		margins.left = ( p001.screenWidth * 96 ) / 640;
		margins.right = ( p001.screenWidth * 96 ) / 640;
		margins.top = ( p001.screenHeight * 120 )/ 480;
		margins.bottom = ( p001.screenHeight * 90 )/ 480;
		
		((ViewGroup.MarginLayoutParams)scrollView1.getLayoutParams()).setMargins(margins.left,	
				margins.top, margins.right, margins.bottom);
		try 
		{
			// The thumbnail index is the first entry of extraLines, so the list must hold at least
			// one Integer; an IOException leaves imageView2 without an image.
			Bitmap bitmap = MadPlayer.instance.readThumbnail( 
				((Integer) MadPlayer.instance.extraLines.get(0)).intValue() );
			
			imageView2.setImageBitmap(  bitmap );
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		
		
		exitButton = (ImageButton)findViewById(R.id.imageButton_exit);
		// These margins leave 48 of 640 width units and 48 of 480 height units for the button,
		// placing it toward the upper right.
		margins.left = ( p001.screenWidth * 512 ) / 640;
		margins.right = ( p001.screenWidth * 80 ) / 640;
		margins.top = ( p001.screenHeight * 70 )/ 480;
		margins.bottom = ( p001.screenHeight * 362 )/ 480;
		((ViewGroup.MarginLayoutParams)exitButton.getLayoutParams()).setMargins(margins.left,	
								margins.top, margins.right, margins.bottom);

  	    
	  	exitButton.setOnTouchListener( new ExitTouchListener( this ) );

	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back dismisses the dialog, and the key is still passed on to Dialog's own handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}



}
