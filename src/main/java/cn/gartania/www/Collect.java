/*
 * Lists either favourites or watch records, both read from TabFrame.serviceBinder into
 * messageList, and lets the user delete rows or open a movie for playback. currentTag picks the
 * source (1 favourites, 2 records) for both loading and the delete SQL. The title toggle switches
 * delete mode. Because a row's delete icon visibility is set only when the row is inflated, the
 * redraw flag makes getView inflate fresh rows. Missing thumbnails show a placeholder and are
 * requested from the service by broadcast, and queue keeps one request per image path until
 * onPause clears it.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 收藏

public class Collect extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "Collect";
	
	/**
	 * Key under which a picked item is stored in the shared param map before playback opens.
	 */
	public static final int channelID = 5;
	
	/**
	 * Reply codes attached to each image request that addToQueue sends.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = 67;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = 66;
	
	private FrameLayout container;	
	
	// === data
	private List<BaseItem> messageList = new ArrayList<BaseItem>();
	
	private Button btnFav;
	private Button btnRec;
	
	private ListView lvCollect;
	
	public VuclipApp application;
	private TabFrame tabs;
		
	private ToggleButton tbtnTitleRight;
	
	/**
	 * Maps an image file path to its download url; a path already present is not requested again.
	 */
	private Map<String, String> queue = new HashMap<String, String>();
	
	/**
	 * delete decides whether rows show their delete icon. Once redraw is set it stays true, so
	 * every getView after the first toggle inflates a new row.
	 */
	private boolean delete = false;
	private boolean redraw = false;
	/**
	 * 1 shows favourites, 2 shows records; set by the two title buttons and read by reload and
	 * deleteItem.
	 */
	private int currentTag = 1;
	
	//Adapter
	private ListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		
		application = (VuclipApp) getApplication();
		
		container = (FrameLayout) findViewById(R.id.containerss);
		tabs = (TabFrame) application.getTabActivity();
				
		btnFav = (Button) findViewById(R.id.btnMid1);
		btnFav.setText(R.string.collect);
		btnFav.setClickable(false);
		btnFav.setSelected(true);
		btnFav.setOnClickListener(this);
		
		btnRec = (Button) findViewById(R.id.btnMid2);
		btnRec.setText(R.string.record);
		btnRec.setOnClickListener(this);
		
		
		tbtnTitleRight = (ToggleButton) findViewById(R.id.tbtnTitleRight);
		tbtnTitleRight.setOnCheckedChangeListener(this);
		
		lvCollect = (ListView) findViewById(R.id.lvCollect);
		lvCollect.setCacheColorHint(0);
		adapter = new ListAdapter(this);
		lvCollect.setAdapter(adapter);
		
		lvCollect.setOnItemClickListener(this);
		
		
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		
		// setChecked(false) fires onCheckedChanged only if the toggle was checked, which turns
		// delete mode off before the list reloads.
		tbtnTitleRight.setChecked(false);
		reload();
		
		// Added on every resume and removed in onPause, so these two calls must stay paired.
		container.addView(tabs.adMogoLayoutCode, tabs.params);
	}
		
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		
		// cancel all pending service tasks
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_STOPLIST);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		// The downloads just cancelled are asked for again once the list redraws.
		queue.clear();
		
		container.removeView(tabs.adMogoLayoutCode);
	}

	private void reload() {
		// Without a binder nothing is cleared or loaded, and the list keeps its previous rows.
		if (TabFrame.serviceBinder != null) {
			messageList.clear();
			if (currentTag == 1){
				TabFrame.serviceBinder.getFavouriteList(messageList, 1);
			}else if(currentTag == 2){
				TabFrame.serviceBinder.getRecordList(messageList, 1);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// The pressed tab becomes unclickable and selected while the other becomes clickable, so
		// only switching to the other source triggers a reload.
		if (v == btnFav) {
			currentTag = 1;
			messageList.clear();
			TabFrame.serviceBinder.getFavouriteList(messageList, 1);
			adapter.notifyDataSetChanged();
			btnFav.setClickable(false);
			btnFav.setSelected(true);
			btnRec.setClickable(true);
			btnRec.setSelected(false);
		}else if(v == btnRec) {
			currentTag = 2;
			messageList.clear();
			TabFrame.serviceBinder.getRecordList(messageList, 1);
			adapter.notifyDataSetChanged();
			btnFav.setClickable(true);
			btnFav.setSelected(false);
			btnRec.setClickable(false);
			btnRec.setSelected(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(TAG, "ButtonView : " + buttonView + "   isChecked : " + isChecked);
		// With an empty list the toggle still changes, but delete and redraw stay as they were;
		// both branches set redraw so existing rows are inflated again with the icon shown or
		// hidden.
		if (messageList != null && messageList.size() > 0){
			if (isChecked) {
				delete = true;
				redraw = true;
				adapter.notifyDataSetChanged();
			}else {
				delete = false;
				redraw = true;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BaseItem item = (BaseItem) adapter.getItem(position);
		
		// Only ListItem rows open playback; the item goes under key 5 and a playback page is
		// pushed on the stack from getStack5.
		if (item instanceof ListItem){
			VuclipApp.param.remove(channelID);
			VuclipApp.param.put(channelID, item);
			frontPage();
		}
	}
	
	public void frontPage() {
		application.getStack5().push(new PageDomain(R.string.playback, "f"));
		tabs.th.setCurrentTabByTag("f");
	}

	/**
	 * The row position travels with the request. If the item is not a ListItem, the url is null
	 * but the path is still queued and requested. Example: two rows sharing one imgPath send only
	 * one request.
	 */
	private void addToQueue(int position, String filePath, BaseItem item) {
		Log.d(TAG, "addToQueue");
		if (!queue.containsKey(filePath)) {
			String url = null;
			if (item instanceof ListItem) {
				url = ((ListItem) item).icon;
			}
			queue.put(filePath, url);
			Log.d(TAG, filePath);
			Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
			intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_IMAGE);
			intent.putExtra("PREF_GET_IMAGE", url);
			intent.putExtra("PREF_CELL_POSITION", position);
			intent.putExtra("PREF_IMAGE_NAME", filePath);
			intent.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE", NOTIFY_SERVICE_MESSAGE_IMAGE);
			intent.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED", NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		// Reports the key as unhandled and skips super, so this activity takes no action of its
		// own on any key.
		return false;
	}

	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Reads messageList directly; each item's id is its position.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			Log.d(TAG, "getCount");
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Carries the inflated row and its holder back from getCellByType together.
		 */
		class TmpParam {
			View convertView;
			CellHolder lc;
		}

		/**
		 * Only cellType ITEM_LIST is handled. Any other value returns a TmpParam with null fields.
		 */
		private TmpParam getCellByType(int cellType) {
			
			TmpParam tp = new TmpParam();
			
			switch (cellType) {
			
			case BaseItem.ITEM_LIST:
				
				tp.convertView = mInflater.inflate(R.layout.list_item_with_delete, null);
				tp.lc = new ListCell();
				
				((ListCell) tp.lc).icon = (ImageView) tp.convertView.findViewById(R.id.ivItemIcon);
				((ListCell) tp.lc).caption = (TextView) tp.convertView.findViewById(R.id.tvItemCaption);
				((ListCell) tp.lc).director = (TextView) tp.convertView.findViewById(R.id.tvItemDirector);
				((ListCell) tp.lc).actor = (TextView) tp.convertView.findViewById(R.id.tvItemActor);
				((ListCell) tp.lc).date = (TextView) tp.convertView.findViewById(R.id.tvItemDate);
				((ListCell) tp.lc).style = (TextView) tp.convertView.findViewById(R.id.tvItemStyle);
				((ListCell) tp.lc).rate = (RatingBar) tp.convertView.findViewById(R.id.rtItemRate);
				((ListCell) tp.lc).createDate = (TextView) tp.convertView.findViewById(R.id.tvItemCreateDate);
				((ListCell) tp.lc).deleteicon = (ImageView) tp.convertView.findViewById(R.id.btnDelete);
				
				// Icon visibility is fixed here, at inflation; a reused row keeps the state it was
				// built with, which is why the toggle sets redraw.
				if (!delete){
					((ListCell) tp.lc).deleteicon.setVisibility(View.GONE);
				}else{
					((ListCell) tp.lc).deleteicon.setVisibility(View.VISIBLE);
				}
									
				((ListCell) tp.lc).deleteicon.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
						deleteItem(v);//处理删除按钮
				    }
				});
								
				break;
			
			}
			return tp;
		}
		
		protected void deleteItem(View v) {
			Log.d(TAG, "deleteItem");
			// The tag is the row position set in getView, so it indexes messageList as it stood
			// when the row was drawn.
			Integer position = (Integer) v.getTag();
			
			if (position != null) {
				int pos = position.intValue();
				// Without a binder nothing is deleted, from storage or from the list.
				if (TabFrame.serviceBinder != null) {
					ListItem item = (ListItem)this.getItem(pos);
					if (currentTag == 1){
						// The stored row is removed by movieID using the favourites or records SQL
						// that matches currentTag, and only then does the item leave messageList.
						TabFrame.serviceBinder.deleteItem(item.deleteFavSql(String.valueOf(item.movieID)));
					}else if (currentTag == 2){
						TabFrame.serviceBinder.deleteItem(item.deleteRecSql(String.valueOf(item.movieID)));
					}

					messageList.remove(pos);
					
					// Deleting the last row ends delete mode for rows inflated later; the toggle
					// itself stays checked.
					if (messageList.size() == 0){
						delete = false;
					}
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Log.d(TAG, "getView");
			
			CellHolder lc = null;
			BaseItem item = (BaseItem) getItem(position);
			String imgFilePage = null;
			
			// With redraw set, convertView is ignored and a new row is inflated, so after one
			// toggle every scroll step inflates again.
			if (redraw) {
				TmpParam tp = getCellByType(BaseItem.ITEM_LIST);
				lc = tp.lc;
				convertView = tp.convertView;
				convertView.setTag(lc);
			} else {
				if (convertView == null) {
					TmpParam tp = getCellByType(BaseItem.ITEM_LIST);
					lc = tp.lc;
					convertView = tp.convertView;
					convertView.setTag(lc);
				} else {
					// Without redraw, a recycled row reuses the holder stored in its tag.
					Object obj = convertView.getTag();
					if (obj instanceof ListCell) {
						lc = (ListCell) obj;
					}
				}
			}
			// The row's minimum height comes from the holder's height().
			convertView.setMinimumHeight(lc.height());
						
			if (item instanceof ListItem) {
				((ListCell) lc).caption.setText(((ListItem) item).caption);
				((ListCell) lc).director.setText("导演：" + ((ListItem) item).director);
				((ListCell) lc).actor.setText("主演：" + ((ListItem) item).actor);
				((ListCell) lc).date.setText("发行时间：" + ((ListItem) item).date);
				((ListCell) lc).style.setText("类型：" + ((ListItem) item).style);
				((ListCell) lc).rate.setRating(((ListItem) item).rate);
				((ListCell) lc).createDate.setText("" + ((ListItem) item).createDate);
				((ListCell) lc).deleteicon.setTag(position);
				((ListCell) lc).deleteicon.setBackgroundResource(R.drawable.edit_delete);

				// Only ListItem rows take an image path; any other item passes null and gets no
				// picture.
				imgFilePage = item.imgPath();
						
			} 
			loadPicture(position, lc, item, imgFilePage);
			
			return convertView;
		}

		private void loadPicture(int position, CellHolder lc, BaseItem item, String imgFilePage) {
			// A null or empty path leaves the icon as it was. A cached image is shown at once;
			// otherwise the placeholder is shown and a download is queued.
			if (imgFilePage != null && imgFilePage.length() > 0) {
				Drawable image = ParamSetting.loadImage(imgFilePage);
				if (image != null) {
					lc.setIcon(image);
				} else {
					lc.setIcon(R.drawable.placeholderimage);
					addToQueue(position, imgFilePage, item);
				}
			}
		}

	}

}
