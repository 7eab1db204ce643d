/*
 * Holds the views of one category grid cell; setIcon fills the icon from a drawable or a resource
 * id, and height returns 80.
 */
package cn.gartania.www;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

 class  CategoryCell extends CellHolder{

		TextView channelID;
		TextView link;
		TextView caption;
		ImageView icon;
		TextView desc;
		TextView type;
		public void setIcon(Drawable image) {
			icon.setImageDrawable(image);
		}

		public void setIcon(int id) {
			icon.setImageResource(id);
		}

		@Override
		public int height() {
			return 80;
		}
	};
