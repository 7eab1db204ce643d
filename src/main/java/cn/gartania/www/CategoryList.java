/*
 * Shows the movies of one category page by page in a list, and can swap to a grid of that
 * category's child categories. Requests go out as package-local broadcasts to the business
 * service. Replies come back through serviceMessageReceiver, which asks TabFrame.serviceBinder to
 * fill messageList and then redraws the matching adapter. Both adapters share messageList, so each
 * switch between the list and the grid clears it first. onResume must run before any request,
 * because it reads the chosen category from the shared param map and builds the adapters; picking
 * a movie stores it and moves to the playback tab.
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
import android.widget.ListView;
import android.widget.TextView;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CategoryItem;
import cn.gartania.www.datastruct.ChildCategoryItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;

//列表

public class CategoryList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "CategoryList";
	
	/**
	 * Sent with each list and child request as the failure reply code; the receiver has no branch
	 * for this value, so such a reply only hides the progress view.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;
	
	public static final int NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST = -21;
	
	public static final int NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY = -22;
	
	/**
	 * Image reply codes: an image-ready reply redraws the list, but only while the activity is
	 * shown.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = -7;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = -8;
	
	
	/**
	 * Identity of list requests, and also the key under which a picked movie is stored in the
	 * shared param map for the playback page.
	 */
	public static final int channelID = 21;
	
	private FrameLayout container;	
	
	private CategoryItem item;
	
	private LinearLayout llProgressDialog;
	private ListView lvCategoryList; //列表
	
	/**
	 * Page index starting at 1; the next-page row increments it, while onResume, a refresh and a
	 * child pick reset it to 1.
	 */
	private int page = 1;
	/**
	 * Category id sent in list requests: -1 until onResume copies the selected category's
	 * channelID, then replaced by a child's id when one is picked.
	 */
	private int sortid = -1;
	
	//Adapter
	protected ArrayList<BaseItem> messageList;
	/**
	 * adapter and childAdapter are both built over messageList in onResume, so the list and the
	 * grid hold the same items; which one is visible decides how they are drawn.
	 */
	private ListAdapter adapter;
	private CategoryAdapter childAdapter;
	
	private Button btnBack;
	private Button btnRefresh;
	private TextView tvCategorySearch;
	private GridView gvCategoryChild;
	
	private VuclipApp application;
	private TabFrame tabs;
	
	//状态
	private boolean show = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		
		application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();
		
		container = (FrameLayout) findViewById(R.id.containerss);
		
		// Receiver
		registerReceiver(serviceMessageReceiver, new IntentFilter(
				BusinessService.NOTIFY_SERVICE_MESSAGE));
		
		btnBack = (Button) findViewById(R.id.btnTitleLeft);
		btnBack.setText(R.string.category);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(this);		
		btnRefresh = (Button) this.findViewById(R.id.btnTitleRight);
		btnRefresh.setOnClickListener(this);
		
		tvCategorySearch = (TextView) findViewById(R.id.tvCategorySearch);
		tvCategorySearch.setVisibility(View.VISIBLE);
		tvCategorySearch.setOnClickListener(this);
		
		llProgressDialog = (LinearLayout) findViewById(R.id.progressDialog);
		
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		show = true;
		
	    // The shared view from tabs is added only when the container is empty, so repeated
	    // resumes, including the refresh path through onResume, don't add it twice; onPause
	    // removes it.
	    if(container.getChildCount() == 0){
			container.addView(tabs.adMogoLayoutCode, tabs.params);
		}
		
		// The category to show is the item stored under Category.channelID; sortid is reset to it,
		// dropping any child id picked before.
		item = (CategoryItem) VuclipApp.param.get(Category.channelID);
		sortid = item.channelID;
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(item.caption);
		
		lvCategoryList = (ListView)this.findViewById(R.id.lvCategoryList);
		lvCategoryList.setVisibility(View.VISIBLE);
		lvCategoryList.setFadingEdgeLength(0); 
		lvCategoryList.setCacheColorHint(0);   
		// A new list and new adapters are built on each resume, so earlier pages are dropped and
		// the grid starts hidden.
		messageList = new ArrayList<BaseItem>();
		adapter = new ListAdapter(this, messageList);
		lvCategoryList.setAdapter(adapter);
		
		lvCategoryList.setOnItemClickListener(this);
		
		gvCategoryChild = (GridView) findViewById(R.id.gvCategoryChild);
		gvCategoryChild.setVisibility(View.GONE);
		childAdapter = new CategoryAdapter(this, messageList);
		gvCategoryChild.setAdapter(childAdapter);
		gvCategoryChild.setOnItemClickListener(this);
		
		page = 1;
		getData();
	}
	
	protected void getData() {
		Log.d(TAG, "getData");
		// The progress view stays up until any service reply reaches the receiver.
		llProgressDialog.setVisibility(View.VISIBLE);
		
		// Example: sortid 7 on page 2 formats to sortid=7&page=2, followed by the token and a
		// fixed device type.
		String url = String.format("http://203.0.113.10:8088/HDCinemaCms/getMovieListBySort?sortid=%s&page=%s&token=%s&devicetype=%s",
				sortid, page, ParamSetting.TOKEN, "iphone");
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra("URL", url);
		intent.putExtra("ITEM_TYPE", BaseItem.ITEM_LIST);
		// The identity 21 and the reply codes travel with the request; setPackage keeps the
		// broadcast inside this app.
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, channelID);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST", NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "Item   id = " + id + "selected");
		
		// Id -1 is the next-page row and -11 the refresh row; next page does not clear messageList
		// before requesting, while refresh calls onResume directly, which rebuilds everything and
		// fetches page 1.
		if (id == -1L){
			// next page
			page ++;
			getData();
			
		}else if(id == -11L) {
			// refresh
			onResume();
			
		}else {
			// The item is always looked up through adapter, also for grid clicks, which relies on
			// both adapters being built over messageList.
			BaseItem item = (BaseItem) adapter.getItem(position);
			
			if (item instanceof ListItem){
				// The picked movie replaces whatever was stored under key 21 before playback
				// opens.
				VuclipApp.param.remove(channelID);
				VuclipApp.param.put(channelID, item);
				frontPage();
			}else if(item instanceof ChildCategoryItem) {
				// Picking a child category replaces sortid with the child's id and returns to the
				// list view at its first page.
				messageList.clear();
				adapter.notifyDataSetChanged();
				gvCategoryChild.setVisibility(View.GONE);
				lvCategoryList.setVisibility(View.VISIBLE);
				sortid = ((ChildCategoryItem) item).channelID;
				page = 1;
				getData();
			}
		}
	}
	
	/**
	 * Pushes a playback page onto the second page stack and switches to tab "f"; backPage undoes
	 * this by popping and switching to tab "b".
	 */
	public void frontPage() {
		application.getStack2().push(new PageDomain(R.string.playback, "f"));
		tabs.th.setCurrentTabByTag("f");
	}
	
	public void backPage() {
		application.getStack2().pop();
		tabs.th.setCurrentTabByTag("b");
	}

	
	@Override
	public void onClick(View v) {
		if (v == btnRefresh) {
			messageList.clear();
			adapter.notifyDataSetChanged();
			// Refresh reloads whichever view is showing: the child grid if it is visible,
			// otherwise the list from page 1.
			if(gvCategoryChild.getVisibility() == View.VISIBLE){
				getChildCategory();
			}else {
				page = 1;
				getData();
			}
		}else if(v == btnBack){
			backPage();
		}else if(v == tvCategorySearch) {
			//子类别
			messageList.clear();
			// The list is hidden here, but the grid appears only when the child reply arrives, so
			// until then only the progress view shows.
			llProgressDialog.setVisibility(View.VISIBLE);
			lvCategoryList.setVisibility(View.GONE);
			getChildCategory();
		}
	}
	
	private void getChildCategory() {
		Log.d(TAG, "initRequest");
		llProgressDialog.setVisibility(View.VISIBLE);
		
		// Children are always requested for item.channelID, the top category from onResume, not
		// for sortid, so opening the grid again after picking a child still lists the top
		// category's children.
		String url = String.format("http://203.0.113.10:8088/HDCinemaCms/getChildSort?sortid=%s&token=%s&devicetype=%s&version=%s",
				item.channelID, ParamSetting.TOKEN, "iphone", "1_9");
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra("URL", url);
		intent.putExtra("ITEM_TYPE", BaseItem.ITEM_CHILD_CATEGORY);
		// Uses the service's child-category identity and the -22 reply code, which the receiver
		// matches to show the grid.
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_CHILD_CATEGORY);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY", NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it also receives replies while
	 * paused; show guards only the image redraws.
	 */
	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			llProgressDialog.setVisibility(View.GONE);
			// A missing identity gives -1, which matches no branch, so such a message only hides
			// the progress view.
			int type = intent.getIntExtra(BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);
			Log.d(TAG, "type == " + type);
			if (type == NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST) {
				// The binder fills messageList for this reply code, then the list adapter redraws.
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST, messageList);
				adapter.notifyDataSetChanged();
			}else if(type == NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY){
				// The grid becomes visible only here, once child data has arrived.
				gvCategoryChild.setVisibility(View.VISIBLE);
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY, messageList);
				childAdapter.notifyDataSetChanged();
			}else if(type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED) {
				String fileName = intent.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED " + fileName);
				
			}else if(type == NOTIFY_SERVICE_MESSAGE_IMAGE) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
				String fileName = intent.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, fileName + " finish");
				// show is false between onPause and the next onResume, so image replies in that
				// span are only logged.
				if(show) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops the page stack instead of finishing the activity; any other key returns false
		// without calling super.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backPage();
			result = true;
			break;
		}
		return result;
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		show = false;
		
		// Removed only when present, matching the guarded add in onResume.
		if(container.getChildCount() > 0) {
			container.removeView(tabs.adMogoLayoutCode);
		}
		
		// cancel all pending service tasks
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_STOPLIST);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
	}

}
