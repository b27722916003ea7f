/*
 * Spinner adapter that inflates list2 rows with text sized from p000.screenHeight: 31/480 of it in
 * the drop-down list and 24/480 in the closed view. ArrayAdapter then binds the item into the
 * inflated or recycled view.
 */
package app.simtest;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter2 extends ArrayAdapter  
{
	final p012 activity;
	
	public ListItemAdapter2( p012 activity, Context context, int textViewResourceId, List objects  ) 
	{
		super(context, textViewResourceId, objects);
		this.activity = activity;
	}
	
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) 
	{
		// Text size is set only when a row is inflated, and a recycled row keeps the size it was
		// given; an 800 px screen gives 31 * 800 / 480 = 51 px here.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity.getApplicationContext()).
							inflate(R.layout.list2, null);
            TextView textView = (TextView)convertView.findViewById(R.id.text1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 31 / 480);
		}			
		// Binding goes through super.getView with the prepared view.
		return super.getView(position, convertView, parent);
	}
	
	public View getView(int position, View convertView,
			ViewGroup parent) 
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity.getApplicationContext()).
							inflate(R.layout.list2, null);
            TextView textView = (TextView)convertView.findViewById(R.id.text1);
            // On an 800 px screen this gives 24 * 800 / 480 = 40 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenHeight * 24 / 480);
		}			
		return super.getView(position, convertView, parent);
	}
}
