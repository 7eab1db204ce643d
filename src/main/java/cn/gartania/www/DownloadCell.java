/*
 * Row holder whose view fields the adapter assigns after inflating a row; both setIcon overloads
 * write into icon, so it must be set first, and height reports a fixed 80.
 */
package cn.gartania.www;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holder for download_video_item views: one queued episode with its progress.
 */
class DownloadCell extends CellHolder {

	ImageView icon;
	TextView text;
	Button deleteicon;
	Button statusicon;
	TextView des;
	ProgressBar progress;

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
