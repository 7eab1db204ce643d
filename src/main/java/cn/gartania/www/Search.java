/*
 * Provides a keyword search screen inside a tab: the user picks a preset keyword from a grid or
 * types one, and the query goes to a background service as a broadcast instead of being fetched
 * here. getData builds the request URL from keyword and page and broadcasts it. The registered
 * receiver later hands messageList to TabFrame.serviceBinder to be filled, then refreshes the list
 * adapter. doSearch resets paging and the list before each new query, while tapping a row whose id
 * is -1 advances page and requests more. Choosing a result stores it in VuclipApp.param under
 * channelID and switches the tab to the playback page.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class Search extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "Search";
	/**
	 * Shared by the adapter and the receiver; the service binder fills it in place, so the adapter
	 * must be notified after each change.
	 */
	protected ArrayList<BaseItem> messageList = new ArrayList<BaseItem>();
	private Button btnSubmit;
	private EditText etContent;
	private GridView gridView;
	private String keyword;
	private VuclipApp application;
	private FrameLayout container;
	private TabFrame tabs;
	private TextView tvTip;
	private ListView lvSearch;
	private ListAdapter adapter;
	private LinearLayout llProgressDialog;
	/**
	 * One-based page number sent as the p parameter; doSearch resets it to 1 and each load-more
	 * tap increments it.
	 */
	private int page = 1;
	/**
	 * Identities the service puts under NOTIFY_SERVICE_MESSAGE_IDENTITY; the receiver switches on
	 * them, and getData passes the search and fetch-failed ones along with each request.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = -7;
	public static final int NOTIFY_SERVICE_MESSAGE_SEARCH = -30;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = -8;
	public static final int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;
	/**
	 * Key under which the chosen result is placed in VuclipApp.param; StatusActivity reads it back
	 * with this key when the third tab button is checked.
	 */
	public static final int channelID = 3;
	/**
	 * True only between onResume and onPause; image-finished broadcasts redraw the list only while
	 * it is set.
	 */
	private boolean show = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();
		container = (FrameLayout) this.findViewById(R.id.containerss);
		// Registered here and unregistered only in onDestroy, so results still arrive while the
		// activity is paused.
		registerReceiver(serviceMessageReceiver, new IntentFilter(
				BusinessService.NOTIFY_SERVICE_MESSAGE));
		llProgressDialog = (LinearLayout) findViewById(R.id.progressDialog);
		etContent = (EditText) findViewById(R.id.etContent);
		// Every touch empties the field; returning false lets the EditText still handle the touch,
		// take focus and open the keyboard.
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				etContent.getText().clear();
				return false;
			}
		});
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setText(R.string.alert_dialog_ok);
		btnSubmit.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gvKeyword);
		gridView.setAdapter(new StringAdapter(this));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Grid cells are the TextViews built by StringAdapter, so the cast holds and the
				// cell's text becomes the query.
				TextView text = (TextView) v;
				etContent.setText(text.getText().toString());
				doSearch();
			}
		});

		tvTip = (TextView) findViewById(R.id.tvTip);
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		lvSearch.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lvSearch.setCacheColorHint(R.color.transparent);
		lvSearch.setCacheColorHint(0);
		adapter = new ListAdapter(this, messageList);
		lvSearch.setAdapter(adapter);
		lvSearch.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		show=true;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The shared view from tabs is added on every resume and removed in onPause, keeping one
		// add per remove since a view can have only one parent.
		container.addView(tabs.adMogoLayoutCode, tabs.params);
	}

	/**
	 * Only shows the progress bar and broadcasts the request; the receiver hides the bar again on
	 * success or on fetch failure.
	 */
	protected void getData() {
		Log.d(TAG, "getData");
		llProgressDialog.setVisibility(View.VISIBLE);
		// The keyword is URL-encoded so spaces and non-ASCII text survive as a query value;
		// keyword "a b" on page 2 gives q=a+b and p=2.
		String url = String
				.format("http://203.0.113.1:8088/HDCinemaCms/search2?token=%s&q=%s&p=%s&devicetype=%s&version=%s",
						ParamSetting.TOKEN, URLEncoder.encode(keyword),
						page, "iphone", "1_9");
		// Scrolling to the current end keeps the view where rows of a further page will appear.
		lvSearch.setSelection(messageList.size());
		lvSearch.setSelected(false);
		final Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra("URL", url);
		intent.putExtra("ITEM_TYPE", BaseItem.ITEM_LIST);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_SEARCH);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_SEARCH",
				NOTIFY_SERVICE_MESSAGE_SEARCH);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
				NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			doSearch();
		}
	}

	private void doSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

		// Trimming makes a keyword of only spaces count as empty, which shows the toast instead of
		// searching.
		keyword = etContent.getText().toString().trim();
		if (keyword.length() > 0) {
			gridView.setVisibility(View.INVISIBLE);
			lvSearch.setVisibility(View.VISIBLE);
			// Clearing before getData keeps rows of an earlier query from mixing with the new
			// first page.
			messageList.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			getData();
		} else {
			Toast.makeText(this, R.string.enter_keyword, Toast.LENGTH_LONG)
					.show();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// An id of -1 is taken as a request for the next page of the same keyword; any other row
		// is treated as a result.
		if (id == -1) {
			page++;
			getData();
		} else {
			BaseItem item = (BaseItem) adapter.getItem(position);
			// Only ListItem results open playback; other BaseItem kinds are ignored.
			if (item instanceof ListItem){
				VuclipApp.param.remove(channelID);
				VuclipApp.param.put(channelID, item);
				frontPage();
			}
		}
	}

	public void frontPage() {
		// Pushing onto stack3 before switching lets StatusActivity's backPage pop back to the
		// previous page of this tab.
		application.getStack3().push(new PageDomain(R.string.playback, "f"));
		tabs.th.setCurrentTabByTag("f");
	}

	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra(
					BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);
			if (type == NOTIFY_SERVICE_MESSAGE_SEARCH) {
				llProgressDialog.setVisibility(View.GONE);
				// Passes messageList to the service binder to be filled with the results held for
				// the search identity.
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_SEARCH,
						messageList);
				// An empty list after the fetch shows the no-result tip instead of redrawing the
				// list.
				if (messageList.size() == 0) {
					tvTip.setVisibility(View.VISIBLE);
				} else {
					tvTip.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED) {
				String fileName = intent
						.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED "
						+ fileName);
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
				String fileName = intent
						.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, fileName + " finish");
				// Image arrivals redraw rows only while visible; onResume notifies the adapter
				// anyway, covering images that came in while paused.
				if(show){
					adapter.notifyDataSetChanged();
				}
			} else if (type == NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED) {
				llProgressDialog.setVisibility(View.GONE);
				Toast.makeText(Search.this, R.string.get_data_error,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns from the results list to the keyword grid
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gridView.setVisibility(View.VISIBLE);
			lvSearch.setVisibility(View.GONE);
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			doSearch();
		}
		// Returning true for every key, back included, keeps the system's default back handling
		// from finishing the activity.
		return true;
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		show=false;
		container.removeView(tabs.adMogoLayoutCode);
		// Broadcasts the STOPLIST identity to the service each time the screen leaves the
		// foreground.
		final Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_STOPLIST);
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Pairs with the registration in onCreate.
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
	}

	public class StringAdapter extends BaseAdapter {
		/**
		 * The field initializer runs when the adapter is built in onCreate, reading the keyword
		 * array from resources.
		 */
		private String[] keywords = getResources().getStringArray(
				R.array.keywords);

		public StringAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return keywords.length;
		}

		public Object getItem(int position) {
			return keywords[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A TextView is built only when no recycled view is given; a recycled one just gets
			// new text.
			if (convertView == null) {
				TextView textView = new TextView(mContext);
				textView.setTextColor(0xFFFFFFFF);
				textView.setSingleLine(true);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(16);
				textView.setPadding(0, 10, 0, 10);
				convertView = textView;
			}
			((TextView) convertView).setText(keywords[position]);
			return convertView;
		}

		private Context mContext;
	}
}
