/*
 * Extends SimpleAdapter to style each row of p000's list before the base class binds the row's
 * data. Text size scales with screen width, and the row at p000's boxIndex is highlighted.
 */
package app.simtest;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter extends SimpleAdapter {

	final p000 activity;
	public ListItemAdapter(p000 activity, Context context,
			List data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from,
				to);
		this.activity = activity;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
			// A row is inflated only when no recycled view is passed in; SimpleAdapter then fills
			// this view instead of creating its own.
			LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
			convertView = layoutInflater.inflate(R.layout.list1, null);
    	}
    	TextView txtView = (TextView) convertView.findViewById(R.id.listitem_name);
    	// Text is 28 px on a 640-wide screen, so 56 px at width 1280.
    	txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, p000.screenWidth * 28 / 640);
    	if (activity.boxIndex == position) {
	    	// The highlight is blue with white text once p000.ready is set, and grey with black
	    	// text before that.
	    	if (p000.ready) {
				txtView.setBackgroundColor(Color.BLUE);
				txtView.setTextColor(Color.WHITE);
	    	} else {
	    		txtView.setBackgroundColor(0xffc0c0c0);
				txtView.setTextColor(Color.BLACK);
	    	}
    	}
    	else {
    		// Colors are reset here because a recycled row may still carry the highlight from
    		// another position.
    		txtView.setTextColor(Color.BLACK);
    		txtView.setBackgroundColor(Color.TRANSPARENT);
    	}
    	
		return super.getView(position, convertView, parent);

	}

}
