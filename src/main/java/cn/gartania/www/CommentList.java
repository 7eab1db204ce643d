/*
 * Shows the comments on the item chosen on the current tab. onResume picks that tab's ListItem,
 * labels the back button with it and asks the business service for comments by broadcast. The
 * receiver registered in onCreate handles the reply: it pulls the list from TabFrame.serviceBinder
 * into messageList, which CommentAdapter shares, and refreshes the view. Refresh sends the request
 * again, and the go-to-comment text pushes a page onto the tab's stack. The receiver is removed in
 * onDestroy.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 评论列表界面
 */
public class CommentList extends Activity implements View.OnClickListener {

	private static final String TAG = "CommentList";

	/**
	 * Sent to the service with each request and compared against the type of every reply
	 * broadcast.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_COMMENT_LIST = -71;
	/**
	 * Passed to the service as the failure reply code; the receiver has no branch for it, but
	 * still hides the progress view.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = -7;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = -8;

	private Button btnBack;
	private Button btnRefresh;
	private TabFrame tabs;
	private VuclipApp application;

	private int checkedId;

	private LinearLayout llProgressDialog;

	private ListView lvCommentList;

	private TextView tvNoComment;
	private TextView tvGotoComment;

	private CommentAdapter adapter;

	/**
	 * Shared with the adapter by reference; the receiver clears and refills it in place.
	 */
	protected ArrayList<BaseItem> messageList = new ArrayList<BaseItem>();

	private FrameLayout container;
	private ListItem item;

	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Hidden for every broadcast on this action, whatever its type, before the type is
			// checked.
			llProgressDialog.setVisibility(View.GONE);
			// Missing type yields -1, which matches no code and changes only the progress view.
			int type = intent.getIntExtra(BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);
			Log.d(TAG, "type == " + type);
			if (type == NOTIFY_SERVICE_MESSAGE_COMMENT_LIST) {
				// Cleared first so each reply replaces the list instead of adding to it.
				messageList.clear();
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_COMMENT_LIST, messageList);
				// Reverses the order the service returned, e.g. a, b, c is shown as c, b, a.
				Collections.reverse(messageList);
				// An empty reply shows the no-comment text, any other hides it.
				if (messageList.size() == 0) {
					tvNoComment.setVisibility(View.VISIBLE);
				} else {
					tvNoComment.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);

		application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();

		llProgressDialog = (LinearLayout) findViewById(R.id.progressDialog);

		// 广告模块
		container = (FrameLayout) findViewById(R.id.containerss);

		// The title is hidden; the back button shows the item caption set in onResume.
		findViewById(R.id.tvTitle).setVisibility(View.INVISIBLE);
		btnBack = (Button) findViewById(R.id.btnTitleLeft);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(this);

		btnRefresh = (Button) findViewById(R.id.btnTitleRight);
		btnRefresh.setOnClickListener(this);

		tvNoComment = (TextView) findViewById(R.id.tvNoComment);
		tvGotoComment = (TextView) findViewById(R.id.tvGotoComment);
		tvGotoComment.setOnClickListener(this);

		lvCommentList = (ListView) findViewById(R.id.lvCommentList);
		lvCommentList.setFadingEdgeLength(0);

		// 信息接收回调
		registerReceiver(serviceMessageReceiver, new IntentFilter(BusinessService.NOTIFY_SERVICE_MESSAGE));
		
		adapter = new CommentAdapter(this, messageList);
		lvCommentList.setAdapter(adapter);
	}

	/**
	 * Resolves the item the same way as Comment, then requests fresh comments and attaches the ad
	 * view each time the page is resumed.
	 */
	protected void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();

		// 当前选项
		checkedId = tabs.rgtab.getCheckedRadioButtonId();

		switch (checkedId) {
		case R.id.radio_button1:
			item = (ListItem) VuclipApp.param.get(Recommand.channelID);
			break;
		case R.id.radio_button2:
			item = (ListItem) VuclipApp.param.get(CategoryList.channelID);
			break;
		case R.id.radio_button3:
			item = (ListItem) VuclipApp.param.get(Search.channelID);
			break;
		case R.id.radio_button4:
			item = (ListItem) VuclipApp.param.get(Download.channelID);
			break;
		case R.id.radio_button5:
			item = (ListItem) VuclipApp.param.get(Collect.channelID);
			break;
		}

		btnBack.setText(item.caption);

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		initRequest();

		// 加载广告
		container.addView(tabs.adMogoLayoutCode, tabs.params);
	}

	protected void onPause() {
		Log.d(TAG, "onPause");

		super.onPause();

		container.removeView(tabs.adMogoLayoutCode);
	}

	// 初始化
	private void initRequest() {
		// Builds the request from the token and the item's movieID plus fixed device type and
		// version values, so item must be set by onResume first.
		Log.d(TAG, "initRequest");
		String url = String
				.format("http://203.0.113.10:8088/HDCinemaCms/getMovieComment2?token=%s&movieID=%s&devicetype=%s&version=%s",
						ParamSetting.TOKEN, item.movieID, "iphone", "1_9");
		getData(url, true);
	}

	/**
	 * 通过Service获取评论列表数据
	 */
	protected void getData(String url, boolean addToHistory) {
		Log.d(TAG, "getData");
		// Stays visible until the receiver gets any reply broadcast.
		llProgressDialog.setVisibility(View.VISIBLE);

		// scroll to top
		lvCommentList.setSelection(0);
		lvCommentList.setSelected(false);

		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		// Restricts delivery of the request to receivers inside this app's package.
		intent.setPackage(getPackageName());
		intent.putExtra("URL", url);
		intent.putExtra("ITEM_TYPE", BaseItem.ITEM_COMMENT);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_COMMENT_LIST);
		// The reply codes ride along with the request, so the service can tag its answer with the
		// ids this page checks.
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_COMMENT_LIST", NOTIFY_SERVICE_MESSAGE_COMMENT_LIST);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == tvGotoComment) {
			frontPage();
		} else if (v == btnBack) {
			backPage();
		}else if(v == btnRefresh){
			initRequest();
		}
	}

	/**
	 * Same stack pop and tab switch as Comment.backPage, driven by the checkedId set in onResume.
	 */
	public void backPage() {
		switch (checkedId) {
		case R.id.radio_button1:
			application.getStack1().pop();
			tabs.th.setCurrentTabByTag(application.getStack1().peek().getPageName());
			break;
		case R.id.radio_button2:
			application.getStack2().pop();
			tabs.th.setCurrentTabByTag(application.getStack2().peek().getPageName());
			break;
		case R.id.radio_button3:
			application.getStack3().pop();
			tabs.th.setCurrentTabByTag(application.getStack3().peek().getPageName());
			break;
		case R.id.radio_button4:
			application.getStack4().pop();
			tabs.th.setCurrentTabByTag(application.getStack4().peek().getPageName());
			break;
		case R.id.radio_button5:
			application.getStack5().pop();
			tabs.th.setCurrentTabByTag(application.getStack5().peek().getPageName());
			break;
		}
	}

	/**
	 * Pushes a page with tag "i" onto the checked tab's stack and shows that tab, so its own back
	 * action can pop it and return here.
	 */
	public void frontPage() {
		switch (checkedId) {
		case R.id.radio_button1:
			application.getStack1().push(new PageDomain(R.string.search, "i"));
			tabs.th.setCurrentTabByTag("i");
			break;
		case R.id.radio_button2:
			application.getStack2().push(new PageDomain(R.string.search, "i"));
			tabs.th.setCurrentTabByTag("i");
			break;
		case R.id.radio_button3:
			application.getStack3().push(new PageDomain(R.string.search, "i"));
			tabs.th.setCurrentTabByTag("i");
			break;
		case R.id.radio_button4:
			application.getStack4().push(new PageDomain(R.string.search, "i"));
			tabs.th.setCurrentTabByTag("i");
			break;
		case R.id.radio_button5:
			application.getStack5().push(new PageDomain(R.string.search, "i"));
			tabs.th.setCurrentTabByTag("i");
			break;
		}
	}

	/**
	 * Consumes every key; back goes through the page stack instead of finishing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
	}
}
