/*
 * Lists the queued download segments of one movie, with pause/start and delete buttons on each row
 * and live progress on the row the service is downloading. onResume reads the selected ListItem
 * from the application's param map. When TabFrame.serviceBinder is bound, it copies the matching
 * LibraryItems from the service queue into messageList, which ListAdapter renders. A receiver
 * registered in onCreate handles service broadcasts: progress updates go to the progressBar and
 * textView that getView pointed at the active row, a success removes the finished segment, and a
 * finished image triggers a redraw. Missing icons are requested from the service by broadcast
 * through addToQueue.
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
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.LibraryItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Of the three listener methods, only onClick does any work; the checked-change and item-click
 * handlers are empty.
 */
public class DownloadVideoList extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "DownloadVideoList";

	/**
	 * Hidden in onCreate, so the user never toggles it.
	 */
	private ToggleButton tbtnSet;
	private Button btnSet; // 设置
	private Button btnBack; // 返回
	private ListAdapter listAdapter;
	private ListView lvDownload;

	/**
	 * Point at the progress bar and detail text of the row showing the service's current item.
	 * getView sets them and clears them when that row is rebound to another item, and they stay
	 * null until such a row is drawn, so the receiver checks them before use.
	 */
	private ProgressBar progressBar = null;
	private TextView textView = null;
	/**
	 * Movie chosen on the previous page; its movieID filters the service queue and its caption
	 * becomes the title.
	 */
	private ListItem listItem;
	/**
	 * Rows shown by the adapter. getData appends to it, the receiver and deleteItem remove from
	 * it, and onPause clears it.
	 */
	private List<BaseItem> messageList = new ArrayList<BaseItem>();
	/**
	 * Icon file paths already requested from the service, mapped to their URL. Entries are only
	 * added, never removed here, so each path is requested at most once per activity instance.
	 */
	private Map<String, String> queue = new HashMap<String, String>();
	/**
	 * Scratch list that the binder fills with its whole queue before getData filters it.
	 */
	private ArrayList<BaseItem> downloadQueue = new ArrayList<BaseItem>();

	public final static int channelID = 41;
	/** 下载过程处理的message id **/
	public final static int NOTIFY_SERVICE_MESSAGE_IMAGE = 52;
	/**
	 * Sent with each image request in addToQueue; the receiver only logs a message with this
	 * identity.
	 */
	public final static int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = 51;
	/**
	 * Identity for which the receiver shows a data-error toast.
	 */
	public final static int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;

	public TabFrame tabs;
	public VuclipApp application;
	private FrameLayout container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.download_video_list);

		application = (VuclipApp) this.getApplication();

		// The tab host supplies the shared layout view attached in onResume and the tab widget
		// that backPage switches.
		tabs = (TabFrame) application.getTabActivity();

		// 注册下载服务消息接收
		this.registerReceiver(serviceMessageReceiver, new IntentFilter(
				BusinessService.NOTIFY_SERVICE_MESSAGE));

		container = (FrameLayout) findViewById(R.id.containerss);
		// 标题
		btnBack = (Button) findViewById(R.id.btnTitleLeft);
		btnBack.setText(R.string.download);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(this);

		tbtnSet = (ToggleButton) findViewById(R.id.tbtnTitleRight);
		// The right title button is hidden, so no checked changes come from the user.
		tbtnSet.setVisibility(View.GONE);
		tbtnSet.setOnCheckedChangeListener(this);

		lvDownload = (ListView) findViewById(R.id.lvDownload);
		// A transparent cache color hint keeps the list background from turning solid while it
		// scrolls.
		lvDownload.setCacheColorHint(0);
		lvDownload.setOnItemClickListener(this);
		listAdapter = new ListAdapter(this);
		lvDownload.setAdapter(listAdapter);

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();
		// Requires the previous page to have stored a ListItem under Download.channelID; the cast
		// and the caption access depend on it.
		listItem = (ListItem) VuclipApp.param.get(Download.channelID);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(listItem.caption);

		// Without a bound service the list stays empty until a later resume.
		if (TabFrame.serviceBinder != null) {
			getData();
		}
		// Added on every resume and removed in onPause, because a view can have only one parent
		// and the same view is shared by the tab pages.
		container.addView(tabs.adMogoLayoutCode, tabs.params);
	}

	/**
	 * Asks the binder to fill downloadQueue, then keeps each entry whose movieID equals the
	 * selected movie's. For example, queue movieIDs 7, 9, 7 with movie 7 selected yield two rows.
	 * Every entry is cast to LibraryItem, and messageList is appended to rather than replaced, so
	 * it relies on onPause having emptied it.
	 */
	private void getData() {
	
		downloadQueue.clear();
		TabFrame.serviceBinder.getQueueList(downloadQueue);
		for (int i = 0; i < downloadQueue.size(); i++) {
			LibraryItem libraryItem = (LibraryItem) downloadQueue.get(i);
			if (libraryItem.movieID == listItem.movieID)
				messageList.add(libraryItem);
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks the service to download an item's icon into filePath. The URL is the icon field of a
	 * LibraryItem or ListItem and stays null for any other type. The broadcast carries the URL,
	 * row position, file name and the two identities the service replies with. After an image
	 * message the redraw lets getView find the file on disk.
	 */
	private void addToQueue(int position, String filePath, BaseItem item) {
		if (!queue.containsKey(filePath)) {
			String url = null;
			if (item instanceof LibraryItem)
				url = ((LibraryItem) item).icon;
			else if (item instanceof ListItem)
				url = ((ListItem) item).icon;
			// Recorded before sending, so repeated getView calls for the same row during the
			// download send no further requests.
			queue.put(filePath, url);
			Log.d(TAG, filePath);
			// 通知服务加入image队列
			Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
			intent.putExtra(
					BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY,
					BusinessService.NOTIFY_CLIENT_MESSAGE_IMAGE);
			intent.putExtra("PREF_GET_IMAGE",
					url);
			intent.putExtra("PREF_CELL_POSITION",
					position);
			intent.putExtra("PREF_IMAGE_NAME",
					filePath);
			intent.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE",
					NOTIFY_SERVICE_MESSAGE_IMAGE);
			intent.putExtra(
					"NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED",
					NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED);
			this.sendBroadcast(intent);
		}
	}

	/**
	 * Dispatches on the identity extra, whose default of -1 matches no case. Download
	 * notifications are split again by PREF_DOWNLOAD_TYPE: 1 carries a status, 0 a ready-made text
	 * and 2 byte counts.
	 */
	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int type = intent.getIntExtra(
					BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);
			switch (type) {

			case BusinessService.NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY:
				int downloadType = intent.getIntExtra("PREF_DOWNLOAD_TYPE", -1);
				switch (downloadType) {
				case 1:
					int status = intent.getIntExtra("PREF_DOWNLOAD_STATUS", -1);
					switch (status) {
					case 0:
						Log.d(TAG, "DOWNLOAD_STATUS_SUCESS");
						// The position extra is compared with segmentID, so it identifies the
						// finished segment rather than a list index; only the first match is
						// removed.
						int pos = intent
								.getIntExtra(
										"PREF_DOWNLOAD_POSITION",
										-1);
						for (int i = 0; i < messageList.size(); i++) {
							LibraryItem libraryItem = (LibraryItem) messageList
									.get(i);
							if (libraryItem.segmentID == pos) {
								messageList.remove(i);
								break;
							}
						}
						listAdapter.notifyDataSetChanged();
						break;
					case 2:
						Log.d(TAG, "DOWNLOAD_STATUS_PAUSE");
						// Only the active row's text changes here; its button image changes on the
						// next getView.
						if (textView != null)
							textView.setText("暂停");
						break;
					case 1:
						Log.d(TAG, "DOWNLOAD_STATUS_FAILED");
						break;
					case 3:
						Log.d(TAG, "DOWNLOAD_STATUS_CANCEL");
						break;
					default:
						break;
					}
					break;
				case 0:
					String s = intent
							.getStringExtra("PREF_DOWNLOAD_DONE_TEXT");
					Log.d(TAG, s);
					// Text built by the service is shown as given.
					if (textView != null)
						textView.setText(s);
					
					break;
				case 2:
					int totalLen = intent
							.getIntExtra("PREF_DOWNLOAD_TOTAL_SIZE",
									-1);
					int doneLen = intent
							.getIntExtra("PREF_DOWNLOAD_DONE_SIZE",
									-1);

					Log.d(TAG, String.format("%d/%d", doneLen, totalLen));
					String stxt = "KB";
					// Sizes are cut to whole KB before the ratio. For example, 512000 of 2048000
					// bytes become 500 of 2000 KB, giving ratio 0.25, progress 25 and the text
					// 500KB/2000KB.
					doneLen = doneLen / 1024;
					totalLen = totalLen / 1024;
					if (progressBar != null) {
						float ratio = (float) doneLen / totalLen;
						int percent = (int) (100 * ratio);
						progressBar.setProgress(percent);
					}
					stxt = doneLen + stxt + "/" + totalLen + stxt;
					if (textView != null)
						textView.setText(stxt);
					break;
				default:
					break;
				}
				break;
			// The row keeps its placeholder, and because the path stays in queue it is not
			// requested again.
			case NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED:
				// do nothing
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED");
				break;

			case NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED:
				Toast.makeText(DownloadVideoList.this,
						R.string.get_data_error, Toast.LENGTH_LONG).show();
				break;

			// The redraw makes getView load the now-present file instead of the placeholder.
			case NOTIFY_SERVICE_MESSAGE_IMAGE:
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
				String imageName = intent
						.getStringExtra("PREF_IMAGE_NAME");

				Log.d(TAG, imageName + " finish");
				listAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is consumed and handled the same way as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack)
			backPage();
	}

	/**
	 * Pops the top entry of the application's fourth page stack and switches the tab host to tab
	 * d; frontPage pushes onto the same stack for tab f.
	 */
	public void backPage() {
		application.getStack4().pop();
		tabs.th.setCurrentTabByTag("d");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Pushes a playback page entry and shows tab f, the reverse of backPage.
	 */
	private void frontPage() {
		application.getStack4().push(new PageDomain(R.string.playback, "f"));
		tabs.th.setCurrentTabByTag("f");
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		// Emptied here so that onResume rebuilds the rows fresh from the service; broadcasts
		// arriving while paused see an empty list.
		messageList.clear();
		downloadQueue.clear();
		listAdapter.notifyDataSetChanged();
		super.onPause();
		container.removeView(tabs.adMogoLayoutCode);

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver stays active while the activity
		// is paused.
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
		finish();
	}

	/**
	 * Renders messageList and treats every row as a LibraryItem, using its segmentID as the row
	 * id.
	 */
	private class ListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public ListAdapter(Context context) {
			super();
			this.mContext = context;
			this.mInflater = (LayoutInflater) context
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
			
			// The id is the segmentID, which getView compares with the binder's current item to
			// find the active row.
			BaseItem item = (BaseItem) getItem(position);
			int segmentId = ((LibraryItem) item).segmentID;
			Log.d(TAG, "getItemId ---> segmentID : " + segmentId);
			return segmentId;
		}

		/**
		 * Returns a newly inflated row together with its holder from getCellByType.
		 */
		class TmpParam {
			View convertView;
			CellHolder lc;

		}

		/**
		 * Only BaseItem.ITEM_DOWNLOAD builds a row; any other type returns a TmpParam whose fields
		 * are both null. The button listeners read the row position from the tag that getView
		 * sets.
		 */
		private TmpParam getCellByType(int cellType) {
			TmpParam tp = new TmpParam();
			switch (cellType) {
			case BaseItem.ITEM_DOWNLOAD:
				tp.convertView = mInflater.inflate(
						R.layout.download_video_item, null);
				tp.lc = new DownloadCell();
				((DownloadCell) tp.lc).icon = (ImageView) tp.convertView
						.findViewById(R.id.ivIcon);
				((DownloadCell) tp.lc).text = (TextView) tp.convertView
						.findViewById(R.id.tvCaption);
				((DownloadCell) tp.lc).deleteicon = (Button) tp.convertView
						.findViewById(R.id.btnDelete);
				((DownloadCell) tp.lc).statusicon = (Button) tp.convertView
						.findViewById(R.id.btnPause);
				((DownloadCell) tp.lc).des = (TextView) tp.convertView
						.findViewById(R.id.listdetail);
				((DownloadCell) tp.lc).progress = (ProgressBar) tp.convertView
						.findViewById(R.id.progress_horizontal);
				((DownloadCell) tp.lc).statusicon
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								changeStatus(v);
							}
						});
				((DownloadCell) tp.lc).deleteicon
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteItem(v);
							}
						});
				break;
			default:
				break;
			}

			return tp;
		}

		/**
		 * Uses the position tag set by getView to find the segment and asks the service to toggle
		 * it. It then redraws so that the active row and the paused rows swap looks. Nothing
		 * happens while the service is unbound.
		 */
		protected void changeStatus(View v) {
			Integer position = (Integer) v.getTag();
			if (position != null) {
				int pos = position.intValue();
				if (TabFrame.serviceBinder != null) {
					LibraryItem item = (LibraryItem) messageList.get(pos);
					TabFrame.serviceBinder.changeStatus(item.segmentID);
					listAdapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Removes the segment from the service using the item's own delete statement and drops the
		 * row. It deletes the file at ParamSetting.LibraryVideoPath() followed by the item's
		 * videoPath, but only if that file exists as a regular file. The redraw then re-tags the
		 * remaining buttons, whose positions have shifted by one.
		 */
		protected void deleteItem(View v) {
			Integer position = (Integer) v.getTag();
			if (position != null) {
				int pos = position.intValue();
				if (TabFrame.serviceBinder != null) {
					LibraryItem item = (LibraryItem) getItem(pos);
					TabFrame.serviceBinder.deleteItem(item.segmentID,
							item.deleteSql());
					messageList.remove(pos);
					String filePath = String.format("%s%s",
							ParamSetting.LibraryVideoPath(), item.videoPath());
					File file = new File(filePath);
					if (file.exists() && file.isFile())
						file.delete();
					
					listAdapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Reuses a recycled row only when its tag is a DownloadCell; otherwise it inflates a new
		 * row and stores the holder as the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder lc = null;
			BaseItem item = (BaseItem) getItem(position);

			if (convertView == null) {
				TmpParam tp = getCellByType(BaseItem.ITEM_DOWNLOAD);
				lc = tp.lc;
				convertView = tp.convertView;
				convertView.setTag(lc);
			} else {
				if (convertView.getTag() instanceof DownloadCell)
					lc = (DownloadCell) convertView.getTag();
			}

			convertView.setMinimumHeight(lc.height());

	
			if (item instanceof LibraryItem) {
				((DownloadCell) lc).text
						.setText(((LibraryItem) item).caption);
				DownloadCell cell = (DownloadCell) lc;
				if (TabFrame.serviceBinder != null) {
					int nItem = (int) getItemId(position);
					
					// Only the row whose segmentID equals the service's current item shows the
					// pause image and a visible bar and becomes the receiver's target. Every other
					// row gets the start image, the paused text and a hidden bar reset to zero.
					if (TabFrame.serviceBinder.getCurItem() == nItem) {
						cell.statusicon
								.setBackgroundResource(R.drawable.edit_pause);
						cell.des.setVisibility(View.VISIBLE);
						cell.progress.setVisibility(View.VISIBLE);
						progressBar = cell.progress;
						textView = cell.des;
					
					} else {
						// A recycled row of the current download no longer shows its progress.
						if (progressBar == cell.progress) {
							progressBar = null;
							textView = null;
						}
						cell.statusicon
								.setBackgroundResource(R.drawable.edit_start);
						cell.progress.setVisibility(View.INVISIBLE);
						cell.des.setVisibility(View.VISIBLE);
						cell.des.setText("暂停");
						cell.progress.setProgress(0);
					}
				}
				((DownloadCell) lc).statusicon.setTag(position);
				((DownloadCell) lc).deleteicon.setTag(position);
				((DownloadCell) lc).deleteicon
						.setBackgroundResource(R.drawable.edit_delete);
			}

			// An icon already on disk is shown. Otherwise the placeholder is shown and a download
			// is requested, which addToQueue skips if the path is already pending. A null or empty
			// path sets no icon.
			String imgFilePage = item.imgPath();
			if (imgFilePage != null && imgFilePage.length() > 0) {
				Drawable image = ParamSetting.loadImage(imgFilePage);
				if (image != null)
					lc.setIcon(image);
				else {
					lc.setIcon(R.drawable.placeholderimage);
					addToQueue(position, imgFilePage, item);
				}
			}

			return convertView;
		}
	}

}
