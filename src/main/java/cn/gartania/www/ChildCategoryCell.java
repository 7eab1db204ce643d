/*
 * Holds the views of one child-category cell, reports a fixed height of 80, and forwards both
 * setIcon forms to the icon view.
 */
package cn.gartania.www;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

class ChildCategoryCell extends CellHolder {
	
	TextView type;
	TextView channelID;
	TextView caption;
	ImageView icon;
	TextView desc;
	TextView link;
	
	@Override
	public int height() {
		return 80;
	}

	@Override
	public void setIcon(Drawable image) {
		icon.setImageDrawable(image);
	}
	
	@Override
	public void setIcon(int id) {
		icon.setImageResource(id);
	}

}
