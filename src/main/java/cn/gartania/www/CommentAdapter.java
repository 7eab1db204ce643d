/*
 * Feeds comment rows to a list view from a list of items that the caller owns and refills. Each
 * new row is inflated from the comment_item layout, and its views are cached in a CommentCell
 * stored as the row's tag, so recycled rows skip the lookups. getView splits each item's joined
 * comment string into nickname and content and fills the four views.
 */
package cn.gartania.www;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CommentItem;
import cn.brilaTra.www.R;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
	public static final String TAG = "CommentAdapter";
	private LayoutInflater mInflater;
	/**
	 * The caller's own list, kept by reference, so the caller refills it and calls
	 * notifyDataSetChanged to redraw.
	 */
	private ArrayList<BaseItem> messageList;
	private Context context;
	
	public CommentAdapter(Context context, ArrayList<BaseItem> messageList) {
		this.context = context;
		this.messageList = messageList;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	/**
	 * Pairs a freshly inflated row with its view holder.
	 */
	class TmpParam {
		View convertView;
		CommentCell lc;
	}

	/**
	 * cellType is only logged; every call inflates the same comment row layout.
	 */
	private TmpParam getCellByType(int cellType) {
		Log.d(TAG, "getCellByType:" + cellType);
		
		TmpParam tp = new TmpParam();
		
		// 评论
		tp.convertView = mInflater.inflate(R.layout.comment_item, null);
		tp.lc = new CommentCell();
		tp.lc.nickname = (TextView) tp.convertView
				.findViewById(R.id.tvCommentNickname);
		tp.lc.date = (TextView) tp.convertView
				.findViewById(R.id.tvCommentDate);
		tp.lc.rate = (RatingBar) tp.convertView
				.findViewById(R.id.rtCommentRate);
		tp.lc.content = (TextView) tp.convertView
				.findViewById(R.id.tvCommentContent);
		
		return tp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView,position=" + position);
		CellHolder lc = null;
		CommentItem item = (CommentItem) getItem(position);
		if (convertView == null) {
			Log.d(TAG, "convertView == null,item type is " + item.type);
			TmpParam tp = getCellByType(item.type);
			lc = tp.lc;
			convertView = tp.convertView;
			convertView.setTag(lc);
		} else {
			Log.d(TAG, "convertView != null");
			// A recycled row already carries its holder as its tag from the branch above.
			lc = (CommentCell) convertView.getTag();
		}

		convertView.setMinimumHeight(lc.height());

		String s = item.comment;
		// "Ann|****|Nice" gives indexOf 3, so nickname "Ann", and lastIndexOf 8, so content from
		// index 9, "Nice"; a "|" inside the text moves these cut points.
		String nickname = s.substring(0, s.indexOf("|"));
		String content = s.substring(s.lastIndexOf("|") + 1, s.length());

		((CommentCell) lc).nickname.setText(nickname);
		((CommentCell) lc).date.setText(item.date);
		((CommentCell) lc).rate.setRating(item.rate);
		((CommentCell) lc).content.setText(content);

		return convertView;
	}

}
