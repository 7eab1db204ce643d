/*
 * Backs a list view whose rows can be film entries, videos or comments, all drawn from one shared
 * list of BaseItem objects. When the list holds a positive multiple of 20 items, one extra
 * trailing row shows a "more" image instead of data. getView reuses a recycled row only if its
 * tagged holder matches the item's type; otherwise getCellByType inflates a new one. After filling
 * the text, loadPicture shows a cached image or a placeholder. On a cache miss it broadcasts one
 * download request per file path, and queue remembers which paths were already requested.
 */
package cn.gartania.www;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CategoryItem;
import cn.gartania.www.datastruct.CommentItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.datastruct.VideoItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Same list object the caller passed in, not a copy, so the caller's later changes show up
	 * here.
	 */
	private ArrayList<BaseItem> baseClientItem;
	private LayoutInflater mInflater;
	public static final String TAG = "ListAdapter";
	private boolean mBusy = false;
	/**
	 * Maps each local image file path already requested to the icon URL it was requested from;
	 * keyed by path so the same row scrolling by again does not broadcast twice.
	 */
	private Map<String, String> queue = new HashMap<String, String>();
	
	public ListAdapter(Context c, ArrayList<BaseItem> base) {
		Log.d(TAG, "ListAdapter init");
		context = c;
		baseClientItem = base;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		Log.d(TAG, "getCount");
		// Adds one footer row when the size is a non-zero multiple of 20: 40 items give 41 rows,
		// 35 give 35, and an empty list gives 0.
		return baseClientItem.size() > 0 && baseClientItem.size() % 20 == 0 ? baseClientItem.size() + 1
				: baseClientItem.size();
	}

	public Object getItem(int position) {
		Log.d(TAG, "getItem");
		// The footer position has no backing item, so it returns null; with 40 items, position 40
		// yields null.
		return (baseClientItem.size() % 20 == 0 && position == getCount() - 1) ? null
				: baseClientItem.get(position);
	}

	/**
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		Log.d(TAG, "getItemId");
		// Footer gets id -1; every other row uses its position as its id.
		return (baseClientItem.size() % 20 == 0 && position == getCount() - 1) ? -1 : position;
	}

	/**
	 * Inflates the layout for the given row kind and looks up its child views once, returning the
	 * view and its filled holder together so getView can tag one with the other.
	 */
	private TmpParam getCellByType(int cellType) {
		Log.d(TAG, "getCellByType:" + cellType);
		TmpParam tp = new TmpParam();
		switch (cellType) {
		case BaseItem.ITEM_LIST:
			tp.convertView = mInflater.inflate(R.layout.list_item, null);
			tp.lc = new ListCell();
			((ListCell) tp.lc).icon = (ImageView) tp.convertView.findViewById(R.id.ivItemIcon);
			((ListCell) tp.lc).caption = (TextView) tp.convertView.findViewById(R.id.tvItemCaption);
			((ListCell) tp.lc).director = (TextView) tp.convertView.findViewById(R.id.tvItemDirector);
			((ListCell) tp.lc).actor = (TextView) tp.convertView.findViewById(R.id.tvItemActor);
			((ListCell) tp.lc).date = (TextView) tp.convertView.findViewById(R.id.tvItemDate);
			((ListCell) tp.lc).style = (TextView) tp.convertView.findViewById(R.id.tvItemStyle);
			((ListCell) tp.lc).rate = (RatingBar) tp.convertView.findViewById(R.id.rtItemRate);
			((ListCell) tp.lc).createDate = (TextView) tp.convertView.findViewById(R.id.tvItemCreateDate);
			break;
		case BaseItem.ITEM_VIDEO:
			tp.convertView = mInflater.inflate(R.layout.video_item, null);
			tp.lc = new VideoCell();
			((VideoCell) tp.lc).icon = (ImageView) tp.convertView.findViewById(R.id.ivVideoIcon);
			((VideoCell) tp.lc).caption = (TextView) tp.convertView.findViewById(R.id.tvVideoCaption);
			((VideoCell) tp.lc).duration = (TextView) tp.convertView.findViewById(R.id.tvVideoDuration);
			break;
		case BaseItem.ITEM_COMMENT:
			tp.convertView = mInflater.inflate(R.layout.comment_item, null);
			tp.lc = new CommentCell();
			((CommentCell) tp.lc).nickname = (TextView) tp.convertView.findViewById(R.id.tvCommentNickname);
			((CommentCell) tp.lc).date = (TextView) tp.convertView.findViewById(R.id.tvCommentDate);
			((CommentCell) tp.lc).rate = (RatingBar) tp.convertView.findViewById(R.id.rtCommentRate);
			((CommentCell) tp.lc).content = (TextView) tp.convertView.findViewById(R.id.tvCommentContent);
			break;
		default:
			break;
		}
		return tp;
	}

	
	/**
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView,position=" + position);
		View cv = convertView;
		CellHolder lc = null;
		// Same footer test as getItem: a bare ImageView with the "more" picture is built each time
		// and carries no holder tag.
		if (baseClientItem.size() % 20 == 0 && position == getCount() - 1) {
			ImageView iv = new ImageView(context);
			cv = iv;
			iv.setImageDrawable(context.getResources().getDrawable(R.drawable.more));
			iv.setPadding(0, 20, 0, 20);
		} else {
			BaseItem item = (BaseItem) getItem(position);
			if (cv == null) {
				Log.d(TAG, "convertView == null,item type is " + item.type);
				TmpParam tp = getCellByType(item.type);
				
				lc = tp.lc;
				cv = tp.convertView;
				cv.setTag(lc);
			} else {
				Log.d(TAG, "convertView != null");
				int cellType = 0;
				Object obj = cv.getTag();
				// The default view-type count of 1 lets the list hand back a recycled row of any
				// kind, including a footer with no tag, so the holder class decides what the view
				// actually is.
				if (obj instanceof ListCell) {
					cellType = BaseItem.ITEM_LIST;
					lc = (ListCell) obj;
				} else if (obj instanceof MoreCell) {
					cellType = BaseItem.ITEM_NEXTPAGE;
					lc = (MoreCell) obj;
				} else if (obj instanceof VideoCell) {
					cellType = BaseItem.ITEM_VIDEO;
					lc = (VideoCell) obj;
				} else if (obj instanceof CommentCell) {
					cellType = BaseItem.ITEM_COMMENT;
					lc = (CommentCell) obj;
				}
				
				
				// A recycled row whose holder kind differs from this item's type cannot be
				// refilled, so a fresh one is inflated and the recycled view is dropped.
				if (cellType != item.type) {
					Log.d(TAG, "cellType is" + cellType + ",item.type is" + item.type + "need rebuild");
					TmpParam tp = getCellByType(item.type);
					lc = tp.lc;
					cv = tp.convertView;
					cv.setTag(lc);
				}
			}
			// Row height comes from the holder kind, e.g. 105 for film rows.
			cv.setMinimumHeight(lc.height());
			String imgFilePage = null;
			if ( item instanceof ListItem ) {
				((ListCell) lc).caption.setText(((ListItem) item).caption);
				((ListCell) lc).director.setText("导演：" + ((ListItem) item).director);
				((ListCell) lc).actor.setText("主演：" + ((ListItem) item).actor);
				((ListCell) lc).date.setText("发行时间：" + ((ListItem) item).date + "年");
				((ListCell) lc).style.setText("类型：" + ((ListItem) item).style);
				((ListCell) lc).rate.setRating(((ListItem) item).rate);
				((ListCell) lc).createDate.setText("" + ((ListItem) item).createDate);
				imgFilePage = item.imgPath();
			}
			else if ( item instanceof VideoItem) {
				((VideoCell) lc).caption.setText(((VideoItem) item).caption);
				// Duration is a whole number of seconds as text; Integer.parseInt throws on
				// anything else. 3725 gives h=1, m=2, s=5 and "01:02:05"; 125 gives "02:05"
				// because the hour part is left out when zero.
				int time = Integer.parseInt(((VideoItem) item).duration);
				int h = time / 60 / 60;
				int m = time / 60 % 60;
				int s = time % 60;
				String str = "";
				if ( h>0 )
					str = String.format("%02d:%02d:%02d", h,m,s);
				else
					str = String.format("%02d:%02d", m,s);
				((VideoCell) lc).duration.setText(str);
				imgFilePage = item.imgPath();
			}
			else if ( item instanceof CommentItem) {
				((CommentCell) lc).nickname.setText(((CommentItem) item).nickname);
				((CommentCell) lc).date.setText(((CommentItem) item).date);
				((CommentCell) lc).rate.setRating(((CommentItem) item).rate);
				((CommentCell) lc).content.setText(((CommentItem) item).comment);
			}
		
			// Comment rows leave imgFilePage null, so loadPicture does nothing for them.
			loadPicture(position, lc, item, imgFilePage);
		}

		return cv;
	}

	/**
	 * Called after the text is set, so the holder already matches the item. A null or empty path
	 * skips image handling entirely.
	 */
	private void loadPicture(int position, CellHolder lc, BaseItem item, String imgFilePage) {
		if (imgFilePage != null && imgFilePage.length() > 0) {
			Drawable dr = ParamSetting.loadImage(imgFilePage);
			if (dr != null) {
				lc.setIcon(dr);
			} else {
				// The placeholder replaces whatever image a recycled row still showed from its
				// previous item until the download arrives.
				lc.setIcon(R.drawable.placeholderimage);
				if (!mBusy)
					addToQueue(position, imgFilePage, item);
			}
		}
	}

	/**
	 * Request is made only once per file path; the URL is taken from the item's icon field, and
	 * stays null for item classes not listed here.
	 */
	private void addToQueue(int position, String filePath, BaseItem item) {
		Log.d(TAG, "addToQueue");
		if (!queue.containsKey(filePath)) {
			String url = null;
			if ( item instanceof ListItem) {
				url = ((ListItem)item).icon;
			} else if ( item instanceof CategoryItem ) {
				url = ((CategoryItem)item).icon;
			} else if ( item instanceof VideoItem ) {
				url = ((VideoItem) item).icon;
			}
			queue.put(filePath, url);
			
			// ask the service to download the icon for this cell
 			Intent i = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
			i.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_IMAGE);
			// The receiver gets the source URL, the row position and the target file name, plus
			// two fixed integer extras.
			i.putExtra("PREF_GET_IMAGE", url);
			i.putExtra("PREF_CELL_POSITION", position);
			i.putExtra("PREF_IMAGE_NAME", filePath);
			i.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE", -7);
			i.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED", -8);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Pairs a newly inflated row view with its holder so getCellByType can return both.
	 */
	class TmpParam {
		View convertView;
		CellHolder lc;
	}

}
