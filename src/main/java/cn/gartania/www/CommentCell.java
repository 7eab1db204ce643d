/*
 * Holds the four views of one comment row, cached as the row's tag by CommentAdapter.
 */
package cn.gartania.www;

import android.widget.RatingBar;
import android.widget.TextView;

class CommentCell extends CellHolder {
	TextView nickname;
	TextView date;
	RatingBar rate;
	TextView content;
}
