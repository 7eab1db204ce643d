/*
 * Shows a bound download service's movie downloads in two lists, in progress (currentTag 1) and
 * finished (currentTag 2), switched with two buttons. Both adapters read the shared messageList,
 * which is refilled through TabFrame.serviceBinder on resume and on each tab click, while
 * downloadQueue holds the queued segments used to match rows to the segment being downloaded. The
 * service reports status, byte counts and tip text by broadcast, and serviceMessageReceiver writes
 * these into the progress bar and tip of the row drawn as current. Icons not yet on disk are
 * requested by broadcast through addToQueue, and a toggle switches delete mode for new rows.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.LibraryItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the two tab buttons, the delete-mode toggle and row clicks, so each
 * handler must branch on currentTag or the view it is given.
 */
public class Download extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener{
	
	private static final String TAG="Download";
	/**
	 * Key under which a clicked row's item is stored in VuclipApp.param before another tab is
	 * shown.
	 */
	public static final int channelID = 4;
	/**
	 * Sent with every image request and matched in serviceMessageReceiver, so the service's reply
	 * and this switch must agree on the value.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = 52;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = 51;
	/**
	 * Maps an image file name to the icon URL already requested for it; entries are only added
	 * here, so each file name is requested at most once per activity instance.
	 */
	private Map<String, String> queue                   = new HashMap<String, String>();
	/**
	 * Rows of whichever tab is shown; both adapters count and index this same list, so it must be
	 * refilled whenever currentTag changes.
	 */
	private List<BaseItem> messageList 					= new ArrayList<BaseItem>();
	public  static final int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED =  -4;
	
	private Button btnDoing;
	private Button btnDone;
	private ToggleButton tbtnSet;
	private ListView lvDownload;
	/**
	 * Points at the progress bar of the last row drawn whose movie owns the service's current
	 * segment; null until such a row has been drawn.
	 */
	private ProgressBar progressBar;
	private TextView tvTip;
	private FrameLayout container;
	
	private ListAdapter doingAdapter;
	private ListAdapter2 doneAdapter;
	
	/**
	 * Segments queued in the service as LibraryItem objects; one movie can have several, linked by
	 * movieID and told apart by segmentID.
	 */
	private ArrayList<BaseItem> downloadQueue 			= new ArrayList<BaseItem>();
	public VuclipApp application;
	public TabFrame tabs;
	/**
	 * 1 selects the downloading tab and 2 the downloaded tab; it decides the adapter, the list
	 * kind passed to getDownloadList (0 or 1), which delete path runs and the page frontPage
	 * opens.
	 */
	private int currentTag=1;
	/**
	 * Read only when a row view is inflated in getCellByType, which sets the delete icon's
	 * visibility once for that view.
	 */
	private boolean delete = false;
	/**
	 * True between onResume and onPause; image-ready broadcasts refresh the list only while it is
	 * set.
	 */
	private boolean show = false;
	
	/**
	 * Position of the row whose status icon was last tapped; reset to 0 when a finished movie's
	 * row is removed.
	 */
	private int curPos = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		
		// The application supplies the tab host, whose ad layout and tab widget are used in
		// onResume, onPause and frontPage.
		application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();
		
		container = (FrameLayout) findViewById(R.id.containerss);
		
		// Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
		// activity is paused.
		registerReceiver(serviceMessageReceiver,
				 new IntentFilter(BusinessService.NOTIFY_SERVICE_MESSAGE));
		
		btnDoing = (Button) findViewById(R.id.btnMid1);
		btnDoing.setText(R.string.downloading);
		// Starts with the downloading tab selected and unclickable to match the initial currentTag
		// of 1.
		btnDoing.setClickable(false);
		btnDoing.setSelected(true);
		btnDoing.setOnClickListener(this);
		btnDone = (Button) findViewById(R.id.btnMid2);
		btnDone.setText(R.string.downloaded);
		btnDone.setOnClickListener(this);
		tbtnSet = (ToggleButton) findViewById(R.id.tbtnTitleRight);
		tbtnSet.setOnCheckedChangeListener(this);
		
		lvDownload = (ListView) findViewById(R.id.lvDownload);
		// A cache colour hint of 0 (transparent) keeps the list background visible while
		// scrolling.
		lvDownload.setCacheColorHint(0);
		lvDownload.setOnItemClickListener(this);
		// Adapters are created here but attached only in onResume or a tab click, after the lists
		// have been filled.
		doingAdapter = new ListAdapter(this);
		doneAdapter = new ListAdapter2(this);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		show = true;
		// Delete mode is cleared on every return; setChecked(false) calls onCheckedChanged only if
		// the toggle was checked.
		delete = false;
		tbtnSet.setChecked(false);
		// Without a bound service the lists keep whatever they held before.
		if (TabFrame.serviceBinder != null) {
			downloadQueue.clear();
			// The queue is reloaded before the list so getView can match each movie's segments
			// against it.
			TabFrame.serviceBinder.getQueueList(downloadQueue);
			messageList.clear();
			if(currentTag==1){
				TabFrame.serviceBinder.getDownloadList(messageList,0);
				lvDownload.setAdapter(doingAdapter);
				doingAdapter.notifyDataSetChanged();
			}else if(currentTag==2){
				TabFrame.serviceBinder.getDownloadList(messageList,1);
				lvDownload.setAdapter(doneAdapter);
				doneAdapter.notifyDataSetChanged();
			}
		}
		// The tab host's ad layout is added here and removed in onPause, since a view can have
		// only one parent and the layout is shared with other tabs.
		container.addView(tabs.adMogoLayoutCode,tabs.params);
	}
	
	/**
	 * 处理service端消息
	 */
	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String suffix;
			
			// A missing identity gives -1, which matches no case and is ignored.
			int type = intent.getIntExtra(BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);

			switch (type) {				
				case BusinessService.NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY:
					// Sub-kind of a download notice: 1 is a status change, 2 a byte count and 0 a
					// text tip.
					int statusDownload = intent.getIntExtra("PREF_DOWNLOAD_TYPE", -1);
					switch(statusDownload){
						case 1: // status
							switch(intent.getIntExtra("PREF_DOWNLOAD_STATUS", -1)){
								case 0:
									Log.d(TAG, "DOWNLOAD_STATUS_SUCESS");
									// Despite its name this is compared with segmentID, not with a
									// row position.
									int pos = intent.getIntExtra("PREF_DOWNLOAD_POSITION", -1);
									for(int i = 0; i < downloadQueue.size(); i ++) {
										LibraryItem libraryItem = (LibraryItem)downloadQueue.get(i);
										// On success, the queued segment whose segmentID equals
										// the reported position is dropped. If hasVideoByMovieID
										// returns false for its movie, the movie's row is also
										// removed and curPos goes back to 0.
										if(libraryItem.segmentID == pos){
											boolean queued = TabFrame.serviceBinder.hasVideoByMovieID(libraryItem.movieID, 0);
											if(!queued){
												for(int j = 0; j < messageList.size(); j ++){
													if(((ListItem)messageList.get(j)).movieID == libraryItem.movieID){
														messageList.remove(j);
														break;
													}
												}
												curPos = 0;
											}
											downloadQueue.remove(i);	
										}
									}
									// Refreshes the downloading list so changed rows and
									// remaining-segment counts are redrawn.
									doingAdapter.notifyDataSetChanged();
									break;
								case 1:	
									Log.d(TAG, "DOWNLOAD_STATUS_FAILED");
									break;
								case 2:
									Log.d(TAG, "DOWNLOAD_STATUS_PAUSE");
									// tvTip stays null until a row for the current segment has
									// been drawn.
									if(tvTip != null) {
										tvTip.setText(R.string.pause);
									}
									break;
								case 3:
									Log.d(TAG, "DOWNLOAD_STATUS_CANCEL");
									break;
							}
							break;
						case 2: // size
							int totalSize = intent.getIntExtra("PREF_DOWNLOAD_TOTAL_SIZE", -1);
							int doneSize = intent.getIntExtra("PREF_DOWNLOAD_DONE_SIZE", -1);
							
							Log.d(TAG, String.format("%d/%d",  doneSize, totalSize));
							
							// Bytes become whole kilobytes by integer division; for 3500000 of
							// 10000000 bytes this gives 3417 and 9765 KB, f about 0.3499, so
							// progress 34. A total under 1024 bytes becomes 0, and the float
							// division then yields Infinity or NaN before the int cast.
							doneSize = doneSize / 1024;
							totalSize = totalSize / 1024;
							suffix = "KB";
							if(progressBar != null) {
								float f = (float)doneSize/totalSize;
								int pro = (int) (f * 100);
								progressBar.setProgress(pro);
							}
							if(tvTip != null) {
								tvTip.setText(doneSize + suffix + "/" + totalSize + suffix);
							}
							break;
						case 0: // tip message
							// The service's text is shown as sent, replacing any size or pause
							// text in the tip.
							String doneText = intent.getStringExtra("PREF_DOWNLOAD_DONE_TEXT");
							Log.d(TAG, doneText);
							if(tvTip != null) {
								tvTip.setText(doneText);
							}
							break;
					}
					break;
					// 处理service端返回的图片消息
				case NOTIFY_SERVICE_MESSAGE_IMAGE:
					Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
					String picName = intent.getStringExtra("PREF_IMAGE_NAME");
					Log.d(TAG, picName + " finish");
					// Rows are rebound only while the activity is in front, so they pick up icons
					// that ParamSetting.loadImage can now find.
					if(show) {
						doingAdapter.notifyDataSetChanged();
					}
					break;
				case NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED:
					Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED");
					break;
				case NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED:
					// A failed data fetch is only reported to the user; the lists are left
					// unchanged.
					Toast.makeText(Download.this, R.string.get_data_error,
								Toast.LENGTH_LONG).show();
						break;	
			}
		}
	};
	
	// 将图片加入队列
	private void addToQueue(int position, String imgfile, BaseItem item) {
		// A file name already requested returns at once, so rebinding a row does not send a second
		// request.
		if (queue.containsKey(imgfile)) {
			return;
		}
		
		// The URL stays null when the item is neither a LibraryItem nor a ListItem; the request is
		// still recorded and sent.
		String url = null;
		if (item instanceof LibraryItem) {
			url = ((LibraryItem)item).icon;
		} else if(item  instanceof ListItem) {
			url = ((ListItem)item).icon;
		}
		queue.put(imgfile, url);
		
		Log.d(TAG, imgfile);

		// The request goes out as a broadcast; the two type codes tell the service which
		// identities to use in its reply, which serviceMessageReceiver then handles.
		Intent service = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		service.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_IMAGE);
		service.putExtra("PREF_GET_IMAGE", url);
		service.putExtra("PREF_CELL_POSITION", position);
		service.putExtra("PREF_IMAGE_NAME", imgfile);
		service.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE",
				NOTIFY_SERVICE_MESSAGE_IMAGE);
		service.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED",
				NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED);
		sendBroadcast(service);
	}
	
	/**
	 * List适配器
	 * 
	 */
	private class ListAdapter extends BaseAdapter {
		/**
		 * Adapter for the downloading tab; each row shows a movie with pause or resume and delete
		 * icons, and the row of the current segment also shows progress.
		 */
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Returns the movie ID rather than the position, which getView uses to collect the
			// movie's queued segments.
			return ((ListItem)getItem(position)).movieID;
			}

			/********* 根据cellType获取相应cell实例 **********/
			private TmpParam getCellByType(int cellType) {
				// Only BaseItem.ITEM_LIST is handled; any other type returns a TmpParam whose view
				// and holder are null.
				TmpParam tp = new TmpParam();

				switch (cellType) {
				case BaseItem.ITEM_LIST:
					tp.convertView = mInflater.inflate(R.layout.download_item,
							null);
					tp.lc = new ListCell();
					((ListCell) tp.lc).icon = (ImageView) tp.convertView
							.findViewById(R.id.ivItemIcon);
					((ListCell) tp.lc).caption = (TextView) tp.convertView
							.findViewById(R.id.tvItemCaption);
					((ListCell) tp.lc).director = (TextView) tp.convertView
							.findViewById(R.id.tvItemDirector);
					((ListCell) tp.lc).actor = (TextView) tp.convertView
							.findViewById(R.id.tvItemActor);
					((ListCell) tp.lc).date = (TextView) tp.convertView
							.findViewById(R.id.tvItemDate);
					((ListCell) tp.lc).style = (TextView) tp.convertView
							.findViewById(R.id.tvItemStyle);
					((ListCell) tp.lc).rate = (RatingBar) tp.convertView
							.findViewById(R.id.rtItemRate);
					((ListCell) tp.lc).createDate = (TextView) tp.convertView
							.findViewById(R.id.tvItemCreateDate);
					((ListCell) tp.lc).deleteicon = (ImageView) tp.convertView
							.findViewById(R.id.btnDelete);
					((ListCell) tp.lc).statusicon = (ImageView) tp.convertView
							.findViewById(R.id.btnPause);
					((ListCell) tp.lc).tip = (TextView) tp.convertView
							.findViewById(R.id.tvTip);
					((ListCell) tp.lc).progress = (ProgressBar) tp.convertView
							.findViewById(R.id.progress_horizontal);
					// Delete visibility is fixed when the view is inflated, so only rows built
					// after the toggle changes show the new state.
					if(delete){
						((ListCell) tp.lc).deleteicon.setVisibility(View.VISIBLE);
					}else{
						((ListCell) tp.lc).deleteicon.setVisibility(View.GONE);
					}
					((ListCell) tp.lc).deleteicon.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							deleteItem(v);
						}
					});
					((ListCell) tp.lc).statusicon.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							changeStatus(v);
						}
					});
					
					break;
				}
				return tp;
			}

			/**
			 * Carries a new row view together with its holder out of getCellByType.
			 */
			class TmpParam {
				View convertView;
				CellHolder lc;
			}
			
			private void changeStatus(View v){
				// The tag holds the row position written by getView.
				Integer position = (Integer)v.getTag();
				if(position != null) {
					curPos = position;
					if (TabFrame.serviceBinder != null) {
						ListItem curItem = (ListItem)getItem(curPos);
						int movieID = curItem.movieID;
						// Only the first queued segment of the movie is passed to the service's
						// changeStatus.
						for(int i = 0; i < downloadQueue.size(); i ++) {
							LibraryItem libraryItem = (LibraryItem)downloadQueue.get(i);
							if(libraryItem.movieID == movieID){
								TabFrame.serviceBinder.changeStatus(libraryItem.segmentID);
								break;
							}
						}
						doingAdapter.notifyDataSetChanged();
					}
				}
			}
			
			private void deleteItem(View v){
				Log.d(TAG, "deleteItem");
				// Reads the row position that getView stored on the delete icon.
				Integer position = (Integer)v.getTag();
				if(position != null) {
					int pos = position.intValue();
					if (TabFrame.serviceBinder != null) {
						ListItem curItem = (ListItem)getItem(pos);
						ArrayList<Integer> ids = new ArrayList<Integer>();	
						// This adapter deletes only while the downloading tab is shown; otherwise
						// the tap does nothing.
						if(currentTag==1){
							int movieID = curItem.movieID;
							// All segments of the movie are deleted through the service by their
							// segment ids. The indices are collected so they can be removed
							// from downloadQueue afterwards.
							for(int i = 0; i < downloadQueue.size(); i ++){
								LibraryItem libraryItem = (LibraryItem)downloadQueue.get(i);
								if(libraryItem.movieID == movieID){
									TabFrame.serviceBinder.deleteItem(libraryItem.segmentID, libraryItem.deleteSql());
									ids.add(i);
								}
							}
							// remove by index, last first so earlier indices stay valid
							for(int j = ids.size() - 1; j >= 0; j --){
								downloadQueue.remove(ids.get(j).intValue());		
							}
							ids.clear();
							// After the segments are removed, the movie record is deleted with
							// flag 0. The deleteDownloadSql statement runs only when hasData(curItem, 1)
							// reports nothing left.
							TabFrame.serviceBinder.deleteItem(curItem.deleteSegmentsSql(String.valueOf(curItem.movieID), 0));

							// Flag 1 asks whether the movie still has finished data, which decides
							// whether its download record is kept.
							boolean downloaded = TabFrame.serviceBinder.hasData(curItem, 1);
							if(!downloaded){
								TabFrame.serviceBinder.deleteItem(curItem.deleteDownloadSql(String.valueOf(curItem.movieID)));
							}
							// The row is removed from the shared list only after the service
							// calls, since getItem(pos) read it first.
							messageList.remove(pos);
							doingAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			/********* TextView检查并更新数据 **********/
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Log.d(TAG, "getView");
				CellHolder lc = null;
				TmpParam tp;
				BaseItem item = (BaseItem) getItem(position);

				// A new view stores its holder as the tag so later reuse can skip findViewById; a
				// reused view gets the holder back from that tag.
				if (convertView == null) {
					tp = getCellByType(BaseItem.ITEM_LIST);
					lc = tp.lc;
					convertView = tp.convertView;
					convertView.setTag(lc);
				} else {
					if(convertView.getTag() instanceof ListCell) {
						lc = (ListCell) convertView.getTag();
					}
				}

				convertView.setMinimumHeight(lc.height());

				if (item instanceof ListItem) {
					((ListCell) lc).caption.setText(((ListItem) item).caption);
					((ListCell) lc).director.setText("导演："
							+ ((ListItem) item).director);
					((ListCell) lc).actor
							.setText("主演：" + ((ListItem) item).actor);
					((ListCell) lc).date.setText("发行时间："
							+ ((ListItem) item).date);
					((ListCell) lc).style
							.setText("类型：" + ((ListItem) item).style);
					((ListCell) lc).rate.setRating(((ListItem) item).rate);
					((ListCell) lc).createDate.setText(""
							+ ((ListItem) item).createDate);
					((ListCell) lc).statusicon.setBackgroundResource(R.drawable.edit_start);
					((ListCell) lc).deleteicon.setTag(Integer.valueOf(position));
					((ListCell) lc).deleteicon.setBackgroundResource(R.drawable.edit_delete);
					// Counts this movie's queued segments; if one of them is the segment the
					// service reports as current, the row shows the pause icon, tip and progress,
					// otherwise the start icon and the remaining-segment count, e.g. two queued
					// segments gives a count of 2.
					if(TabFrame.serviceBinder!=null){
						int movieID=(int)getItemId(position);
						ArrayList<Integer> segmentIDs = new ArrayList<Integer>();
						for(int i = 0; i < downloadQueue.size(); i ++){
							LibraryItem libraryItem = (LibraryItem)downloadQueue.get(i);
							if(libraryItem.movieID == movieID){
								segmentIDs.add(Integer.valueOf(libraryItem.segmentID));
							}
						}
						int segmentID = TabFrame.serviceBinder.getCurItem();
						if(segmentIDs.contains(Integer.valueOf(segmentID))){
							((ListCell) lc).statusicon.setBackgroundResource(R.drawable.edit_pause);
							((ListCell) lc).tip.setVisibility(View.VISIBLE);
							((ListCell) lc).progress.setVisibility(View.VISIBLE);
							// These fields are moved to this row's views so later size and tip
							// broadcasts update it; the last current row drawn wins.
							progressBar = ((ListCell) lc).progress;
							tvTip = ((ListCell) lc).tip;
							((ListCell) lc).style.setVisibility(View.GONE);
							((ListCell) lc).rate.setVisibility(View.GONE);
							((ListCell) lc).createDate.setVisibility(View.GONE);
						}else{
							((ListCell) lc).statusicon.setBackgroundResource(R.drawable.edit_start);
							((ListCell) lc).progress.setVisibility(View.INVISIBLE);
							((ListCell) lc).style.setVisibility(View.VISIBLE);
							((ListCell) lc).rate.setVisibility(View.VISIBLE);
							((ListCell) lc).tip.setVisibility(View.INVISIBLE);	
							((ListCell) lc).createDate.setVisibility(View.VISIBLE);
							((ListCell) lc).createDate.setText("剩余" + segmentIDs.size() + "个片段");
						}
					}
					((ListCell) lc).statusicon.setTag(Integer.valueOf(position));
				}
				
				String imgFilePage = item.imgPath();

				loadPicture(position, lc, item, imgFilePage);

				return convertView;
			}

			private void loadPicture(int position, CellHolder lc, BaseItem item,
					String imgFilePage) {
				// A null or empty path leaves the icon as it was; a file not yet loadable shows
				// the placeholder and is requested through addToQueue.
				if (imgFilePage != null && imgFilePage.length() > 0) {
				    Drawable image = ParamSetting.loadImage(imgFilePage);
				    if (image != null) {
				    	lc.setIcon(image);
				    } else {
				    	// 显示logo图片
				    	lc.setIcon(R.drawable.placeholderimage);
				    	addToQueue(position, imgFilePage, item);
				    }
				}
			}
	}
	
	/**
	 * List适配器
	 * 
	 */
	private class ListAdapter2 extends BaseAdapter {
		/**
		 * Adapter for the downloaded tab; its layout has no status icon, tip or progress views,
		 * and it reads no service state while binding.
		 */
		private Context mContext;
		private LayoutInflater mInflater;

		public ListAdapter2(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
				// Returns the position itself, unlike the downloading adapter, which returns the
				// movie ID.
				return position;
			}

			/********* 根据cellType获取相应cell实例 **********/
			private TmpParam getCellByType(int cellType) {
				// As in the other adapter, types other than ITEM_LIST produce an empty TmpParam.
				TmpParam tp = new TmpParam();

				switch (cellType) {
				case BaseItem.ITEM_LIST:
					tp.convertView = mInflater.inflate(R.layout.download_item2,
							null);
					tp.lc = new ListCell();
					((ListCell) tp.lc).icon = (ImageView) tp.convertView
							.findViewById(R.id.ivItemIcon);
					((ListCell) tp.lc).caption = (TextView) tp.convertView
							.findViewById(R.id.tvItemCaption);
					((ListCell) tp.lc).director = (TextView) tp.convertView
							.findViewById(R.id.tvItemDirector);
					((ListCell) tp.lc).actor = (TextView) tp.convertView
							.findViewById(R.id.tvItemActor);
					((ListCell) tp.lc).date = (TextView) tp.convertView
							.findViewById(R.id.tvItemDate);
					((ListCell) tp.lc).style = (TextView) tp.convertView
							.findViewById(R.id.tvItemStyle);
					((ListCell) tp.lc).rate = (RatingBar) tp.convertView
							.findViewById(R.id.rtItemRate);
					((ListCell) tp.lc).createDate = (TextView) tp.convertView
							.findViewById(R.id.tvItemCreateDate);
					((ListCell) tp.lc).deleteicon = (ImageView) tp.convertView
							.findViewById(R.id.btnDelete);
					if(delete){
						((ListCell) tp.lc).deleteicon.setVisibility(View.VISIBLE);
					}else{
						((ListCell) tp.lc).deleteicon.setVisibility(View.GONE);
					}
					((ListCell) tp.lc).deleteicon.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							deleteItem(v);
						}
					});
					
					break;
				}
				return tp;
			}

			class TmpParam {
				View convertView;
				CellHolder lc;
			}
			

			private void deleteItem(View v){
				Log.d(TAG, "deleteItem");
				Integer position = (Integer)v.getTag();
				if(position != null) {
					int pos = position.intValue();
					if (TabFrame.serviceBinder != null) {
						ListItem item = (ListItem)getItem(pos);
						// Deletes only while the downloaded tab is shown; flag 1 removes the
						// finished segment records of that movie before the row is dropped.
						if(currentTag==2){
							TabFrame.serviceBinder.deleteItem(item.deleteSegmentsSql(String.valueOf(item.movieID),1));
							messageList.remove(pos);
							doneAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			/********* TextView检查并更新数据 **********/
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Log.d(TAG, "getView");
				CellHolder lc = null;
				TmpParam tp;
				BaseItem item = (BaseItem) getItem(position);

				// Same view reuse as the downloading adapter: the holder travels as the view's
				// tag.
				if (convertView == null) {
					tp = getCellByType(BaseItem.ITEM_LIST);
					lc = tp.lc;
					convertView = tp.convertView;
					convertView.setTag(lc);
				} else {
					if(convertView.getTag() instanceof ListCell) {
						lc = (ListCell) convertView.getTag();
					}
				}

				convertView.setMinimumHeight(lc.height());

				if (item instanceof ListItem) {
					((ListCell) lc).caption.setText(((ListItem) item).caption);
					((ListCell) lc).director.setText("导演："
							+ ((ListItem) item).director);
					((ListCell) lc).actor
							.setText("主演：" + ((ListItem) item).actor);
					((ListCell) lc).date.setText("发行时间："
							+ ((ListItem) item).date);
					((ListCell) lc).style
							.setText("类型：" + ((ListItem) item).style);
					((ListCell) lc).rate.setRating(((ListItem) item).rate);
					((ListCell) lc).createDate.setText(""
							+ ((ListItem) item).createDate);
					((ListCell) lc).deleteicon.setTag(Integer.valueOf(position));
					((ListCell) lc).deleteicon.setBackgroundResource(R.drawable.edit_delete);
				}
				
				String imgFilePage = item.imgPath();

				loadPicture(position, lc, item, imgFilePage);

				return convertView;
			}

			private void loadPicture(int position, CellHolder lc, BaseItem item,
					String imgFilePage) {
				// Same loading rule as the downloading adapter: a cached image if found, else the
				// placeholder and a request.
				if (imgFilePage != null && imgFilePage.length() > 0) {
				    Drawable image = ParamSetting.loadImage(imgFilePage);
				    if (image != null) {
					lc.setIcon(image);
				    } else {
					// 显示logo图片
					lc.setIcon(R.drawable.placeholderimage);
					// 发送消息加入队列
					addToQueue(position, imgFilePage, item);
				    }
				}
			}
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every listed key only breaks out of the switch; false is returned for all keys without
		// calling the superclass method.
		switch(keyCode) {
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:
				break;
			case KeyEvent.KEYCODE_SEARCH:
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Leaving either tab clears delete mode and the shared list before it is refilled for the
		// chosen tab.
		delete = false;
		tbtnSet.setChecked(false);
		messageList.clear();
		if(v==btnDoing){
			currentTag=1;
			btnDoing.setClickable(false);
			btnDoing.setSelected(true);
			btnDone.setClickable(true);
			btnDone.setSelected(false);
			// Without a bound service the newly selected tab shows an empty list.
			if (TabFrame.serviceBinder != null)
				TabFrame.serviceBinder.getDownloadList(messageList,0);
			lvDownload.setAdapter(doingAdapter);
			doingAdapter.notifyDataSetChanged();
		}else if(v==btnDone){
			currentTag=2;
			btnDone.setClickable(false);
			btnDone.setSelected(true);	
			btnDoing.setClickable(true);
			btnDoing.setSelected(false);
			if (TabFrame.serviceBinder != null)
				TabFrame.serviceBinder.getDownloadList(messageList,1);
			lvDownload.setAdapter(doneAdapter);
			doneAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// With an empty list the toggle changes nothing but its own checked state.
		if(messageList!=null&&messageList.size()>0){
			if(isChecked){
				delete=true;
			}else{
				delete=false;
			}
			// Setting the adapter again makes the list build its rows anew, so getCellByType
			// applies the new delete flag to each row.
			if(currentTag==1){
				lvDownload.setAdapter(doingAdapter);
				doingAdapter	.notifyDataSetChanged();
			}else if(currentTag==2){
				lvDownload.setAdapter(doneAdapter);
				doneAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Read through doingAdapter on both tabs; both adapters index the same messageList, so the
		// item is the same.
		BaseItem curItem = (BaseItem)doingAdapter.getItem(position);
		
		if(curItem instanceof ListItem) {
			// Replaces any item stored earlier under this channel before the next page reads it.
			VuclipApp.param.remove(Integer.valueOf(channelID));
			VuclipApp.param.put(channelID, curItem);
			frontPage();

		}
	}
	
	private void frontPage() {
		// Pushes a page record on the application's fourth stack and switches the tab host to tag
		// "j" or "f", depending on which list the row came from.
		if(currentTag == 1) {
			application.getStack4().push(new PageDomain(R.string.download, "j"));
			tabs.th.setCurrentTabByTag("j");
		} else if(currentTag == 2) {
			application.getStack4().push(new PageDomain(R.string.playback, "f"));
			tabs.th.setCurrentTabByTag("f");
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		// Stops image replies from rebinding rows while the activity is not in front.
		show = false;
		doingAdapter.notifyDataSetChanged();
		container.removeView(tabs.adMogoLayoutCode);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// Pairs with the registration in onCreate.
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
		finish();
	}

	
	
}
