/*
 * Row holder for one episode; setIcon writes into icon, which must be assigned before use, and
 * height reports a fixed 80.
 */
package cn.gartania.www;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for video_item views: one episode.
 */
class VideoCell extends CellHolder {

	ImageView icon;
	TextView caption;
	TextView duration;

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
		return 80;
	}
}
