/*
 * View holder for film rows: setIcon in both forms writes to the icon view, and height gives the
 * minimum row height that ListAdapter.getView applies.
 */
package cn.gartania.www;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

class ListCell extends CellHolder {
	
	TextView caption;
	TextView style;
	TextView actor;
	TextView date;
	ImageView icon;
	TextView director;
	RatingBar rate;
	TextView createDate;
	
	TextView tip;
	ProgressBar progress ;
	ImageView statusicon;
	ImageView deleteicon;
	/**
	 * 
	 * @see cn.gartania.www.CellHolder#setIcon(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setIcon(Drawable image) {
		icon.setImageDrawable(image);
	}
	
	@Override
	public void setIcon(int id) {
		icon.setImageResource(id);
	}

	@Override
	public int height() {
		return 105;
	}
}
