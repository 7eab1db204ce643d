/*
 * Sets a blank View as its content and listens for service broadcasts. When a search-result
 * message arrives, it has the bound service add the results to messageList. getData shows the
 * progress panel and scrolls the list to its end. onResume refreshes the adapter only when one has
 * been set.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.service.BusinessService;

import java.util.ArrayList;

public class ListActivity extends Activity {
	private static final String TAG = "Search";
	private VuclipApp application;
	private TabFrame tabs;
	private ListView lvSearch;
	private LinearLayout llProgressDialog;
	private ListAdapter adapter;

	/**
	 * Search-result rows that the service binder appends to.
	 */
	private int page;

	protected ArrayList<BaseItem> messageList = new ArrayList<BaseItem>();
	public final static int channelID = 3;

	/**
	 * Identities compared with the broadcast's identity extra; -4 has the same value as
	 * DownloadVideoList's fetcher-failure identity.
	 */
	public final static int NOTIFY_SERVICE_MESSAGE_SEARCH = -30;
	public final static int NOTIFY_SERVICE_MESSAGE_IMAGE = -7;
	public final static int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = -8;
	public final static int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
		application = (VuclipApp) this.getApplication();
		tabs = (TabFrame) application.getTabActivity();

		// 注册下载中服务消息接收
		this.registerReceiver(serviceMessageReceiver, new IntentFilter(
				BusinessService.NOTIFY_SERVICE_MESSAGE));

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only logs.
	 */
	private void initRequest() {
		Log.d(TAG, "initRequest");
	}

	protected void getData(String url, boolean addToHistory) {
		Log.d(TAG, "getData");
		llProgressDialog.setVisibility(View.VISIBLE);
		// Selecting the position just past the last row scrolls the list to its end.
		lvSearch.setSelection(messageList.size());
		lvSearch.setSelected(false);
	}

	public final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int type = intent.getIntExtra(
					BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);

			// Uses TabFrame.serviceBinder without a null check, so a search message must only
			// arrive while the service is bound.
			if (type == NOTIFY_SERVICE_MESSAGE_SEARCH) {
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_SEARCH,
						messageList);
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED");

			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
				String imageName = intent
						.getStringExtra("PREF_IMAGE_NAME");

				Log.d(TAG, imageName + " finish");
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so each key is reported as unhandled
		// and the Activity's own Back handling does not run here.
		return false;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Pairs with the registration in onCreate.
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
	}

}
