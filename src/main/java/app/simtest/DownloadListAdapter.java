/*
 * Draws each download list row. It sizes the name text, then either shows a progress bar for files
 * present in the activity's seekMap or highlights the selected row. Finally it lets SimpleAdapter
 * bind the row data into the same view. Sizes scale from p000.screenHeight against a 480-pixel
 * reference.
 */
package app.simtest;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class DownloadListAdapter extends SimpleAdapter
{
	final p012 activity;

	public DownloadListAdapter( p012 activity, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to )
	{
		super(context, data, resource, from, to);
		this.activity = activity;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		// A recycled row comes back with its old styling, so both branches below set the text
		// colors and the bar's visibility again.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(activity.getApplicationContext()).
							inflate(R.layout.list3, null);
		}
        
      TextView textView1 = (TextView)convertView.findViewById(R.id.listitem_name);
      // Text size is 31/480 of screen height; for example, an 800 px screen gives 24800 / 480 = 51
      // px after integer division.
      textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 31 / 480);
            
      ProgressBar progressBar1 = 	(ProgressBar)convertView.findViewById(R.id.progressBar1);
            
      // The row map's src entry is turned into the seekMap key through activity.fileName.
      Map<String, String> map = 	(Map<String, String>)	activity.listView.getItemAtPosition( position );
      String file = activity.fileName( map.get("src"));
            
      if (activity.seekMap.containsKey(file) ) 
      {
          // The bar's height is 42/480 of screen height, which gives 70 px on an 800 px screen.
          RelativeLayout.LayoutParams layoutParams = 	new RelativeLayout.LayoutParams
        		  										(RelativeLayout.LayoutParams.MATCH_PARENT,  (p000.screenHeight * 42)/480);
          progressBar1.setLayoutParams(layoutParams);
          progressBar1.setVisibility(View.VISIBLE);
          // A value of 202 draws a full bar; any other value is used as progress out of 100, so 37
          // fills 37 percent.
          if ( ((Integer) activity.seekMap.get( file )).intValue() == 202)
          {
        	  progressBar1.setMax( 100 );
        	  progressBar1.setProgress( 100 );
          }
          else
          {
        	  progressBar1.setIndeterminate(false);
        	  progressBar1.setMax( 100 );
        	  progressBar1.setProgress( ((Integer) activity.seekMap.get( file )).intValue() );
          }
          textView1.setTextColor(Color.BLACK);
          textView1.setBackgroundColor(Color.TRANSPARENT);
        }
        else 
        {
          progressBar1.setVisibility(View.INVISIBLE);
          if (activity.selectedPosition == position)
          {
            // The selected row is drawn white on blue.
            textView1.setTextColor(Color.WHITE);
            textView1.setBackgroundColor(Color.BLUE);
          }
          else
          {
            textView1.setTextColor(Color.BLACK);
            textView1.setBackgroundColor(Color.TRANSPARENT);
          }     

          progressBar1.setVisibility(View.INVISIBLE);
      }

	        
	// SimpleAdapter reuses the non-null convertView and binds the from/to fields into it, keeping
	// the styling set above.
	return super.getView(position, convertView, parent);
	}
}
