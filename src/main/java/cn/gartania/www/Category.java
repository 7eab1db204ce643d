/*
 * Activity listing top-level categories in a grid, fed by broadcasts exchanged with
 * BusinessService. getData clears messageList and broadcasts a request carrying the URL and the
 * codes that replies will use. The receiver registered in onCreate matches reply identities: a
 * category reply fills messageList, which the adapter shares, and image replies trigger a redraw
 * while the screen is shown. Tapping a category stores it in VuclipApp.param under channelID,
 * pushes a page onto the application's second stack and switches to tab "g". onResume and onPause
 * attach and detach the shared ad view and toggle show.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CategoryItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;

public class Category extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * These negative codes are sent with requests and then matched against the identity extra of
	 * incoming replies.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = -8;
	/**
	 * Key in VuclipApp.param under which the tapped category is stored.
	 */
	public static final int channelID = 2;

	private final static String TAG = "Category";
	private VuclipApp application;
	private GridView gvCategory;
	private Button btnRefresh;
	public static final int NOTIFY_SERVICE_MESSAGE_CATEGORY = -20;
	/**
	 * The same list object is handed to CategoryAdapter, so filling it here changes the grid once
	 * notifyDataSetChanged runs.
	 */
	protected ArrayList<BaseItem> messageList = new ArrayList<BaseItem>();

	private CategoryAdapter adapter;
	public static final int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = -7;
	private LinearLayout llProgressDialog;
	private FrameLayout container;
	private TabFrame tabs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.category);

		application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();
		container = (FrameLayout) findViewById(R.id.containerss);

		// Registered before getData is called so the reply has a receiver; unregistered in
		// onDestroy.
		registerReceiver(serviceMessageReceiver, new IntentFilter(
				BusinessService.NOTIFY_SERVICE_MESSAGE));
		llProgressDialog = (LinearLayout) findViewById(R.id.progressDialog);

		findViewById(R.id.btnTitleLeft).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.category);
		btnRefresh = ((Button) findViewById(R.id.btnTitleRight));
		btnRefresh.setOnClickListener(this);

		gvCategory = (GridView) findViewById(R.id.gvCategory);
		gvCategory.setVisibility(View.VISIBLE);
		gvCategory.setFadingEdgeLength(0);
		adapter = new CategoryAdapter(this, messageList);
		gvCategory.setAdapter(adapter);
		gvCategory.setOnItemClickListener(this);

		getData();

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		show = true;
		// The ad view belongs to TabFrame and is shared; onPause removes it again, because a view
		// that still has a parent cannot be added to another container.
		container.addView(tabs.adMogoLayoutCode, tabs.params);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	protected void getData() {
		Log.d(TAG, "getData");
		llProgressDialog.setVisibility(View.VISIBLE);
		// The list is emptied now and refilled only when the category reply arrives.
		messageList.clear();
		String url;
		// The token comes from ParamSetting.TOKEN; the device type and version are fixed strings.
		url = String
				.format("http://203.0.113.10:8088/HDCinemaCms/initSortListAction2?token=%s&devicetype=%s&version=%s",
						ParamSetting.TOKEN, "iphone", "1_9");

		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra("URL", url);
		// The item type for which CategoryAdapter builds a CategoryCell.
		intent.putExtra("ITEM_TYPE", BaseItem.ITEM_CATEGORY);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_CATEGORY);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY",
				NOTIFY_SERVICE_MESSAGE_CATEGORY);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
				NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED);
		sendBroadcast(intent);

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BaseItem item = (BaseItem) adapter.getItem(position);
		if (item instanceof CategoryItem) {
			// Leaves only the tapped item under channelID; other item types, such as the adapter's
			// null "more" cell, are ignored.
			VuclipApp.param.remove(Integer.valueOf(channelID));
			VuclipApp.param.put(channelID, item);
			frontPage();
		}
	}

	public void frontPage() {
		// Pushes a page with the category_list title and tag "g", then switches the tab host to
		// that tag.
		application.getStack2().push(
				new PageDomain(R.string.category_list, "g"));
		tabs.th.setCurrentTabByTag("g");
	}

	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra(
					BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);
			if (type == NOTIFY_SERVICE_MESSAGE_CATEGORY) {
				llProgressDialog.setVisibility(View.GONE);
				// Hands messageList to the service binder with the category code, then redraws the
				// grid from it.
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_CATEGORY,
						messageList);
				adapter.notifyDataSetChanged();
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED) {
				String fileName = intent
						.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED "
						+ fileName);
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
				String fileName = intent
						.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, "" + fileName + " finish");
				// Image replies redraw only while show is true, that is, between onResume and
				// onPause.
				if (show) {
					adapter.notifyDataSetChanged();
				}
			}

		}

	};

	public void onClick(View v) {
		if (v == btnRefresh) {
			getData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so this method handles no key.
		return false;
	}

	/**
	 * Set true in onResume and false in onPause; it gates redraws on image replies.
	 */
	private boolean show = false;

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		show = false;
		container.removeView(tabs.adMogoLayoutCode);
		// Broadcasts the STOPLIST identity to the service when the screen leaves the foreground.
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_STOPLIST);
		sendBroadcast(intent);

	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();

	}
}
