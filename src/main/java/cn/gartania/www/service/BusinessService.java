/*
 * An Android bound service that carries out data requests the UI sends as broadcasts and answers
 * them with broadcasts of its own. The receiver reads a request code and passes client-chosen
 * reply identities to getFeeds or getImage. getFeeds parses a cached or fetched feed on its own
 * thread, stores the items in dataHolder under the success identity, and then broadcasts that
 * identity so the client can drain the items with getList. Image requests are queued as unstarted
 * threads, and a Handler timer starts them one at a time. Bound clients also call the public
 * methods to manage the download queue, favourites, play records and preferences, and
 * DownloadQueue events come back as download-notify broadcasts.
 */
package cn.gartania.www.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.gartania.www.cache.CacheManager;
import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.LibraryItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.datastruct.VideoItem;
import cn.gartania.www.download.DownloadingListenerAdapter;
import cn.gartania.www.fetcher.FeedFetcher;
import cn.gartania.www.fetcher.FeedFetcherListenerAdapter;
import cn.gartania.www.fetcher.FeedParser;
import cn.gartania.www.fetcher.FeedParserListenerAdapter;
import cn.gartania.www.getimage.ImageFetcher;
import cn.gartania.www.getimage.ImageFetcherListenerAdapter;
import cn.gartania.www.provider.BisinessColumns;
import cn.gartania.www.provider.BusinessProvider;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BusinessService extends Service {
	final String TAG = "BusinessService";
	
	/**
	 * Request codes carried in the NOTIFY_CLIENT_MESSAGE_IDENTITY extra of an incoming broadcast.
	 * Only the codes that the receiver's switch lists start any work; a code without a case is
	 * received and dropped.
	 */
	public static final int NOTIFY_CLIENT_MESSAGE_IMAGE = 2; // 请求获取图片
	public static final int NOTIFY_CLIENT_MESSAGE_HOME = 10;//请求首页
	public static final int NOTIFY_CLIENT_MESSAGE_CATEGORY = 20; // 请求分类
	public static final int NOTIFY_CLIENT_MESSAGE_CATEGORY_LIST = 21;// 请求内容列表
	public static final int NOTIFY_CLIENT_MESSAGE_CHILD_CATEGORY = 22;// 子分类
	public static final int NOTIFY_CLIENT_MESSAGE_RECOMMEND = 0; // 热门推荐
	public static final int NOTIFY_CLIENT_MESSAGE_VIDEO_DETAIL = 7; // 详情
	public static final int NOTIFY_CLIENT_MESSAGE_STOPLIST = 4;
	public static final int NOTIFY_CLIENT_MESSAGE_SEARCH = 30;// 搜索
	public static final int NOTIFY_CLIENT_MESSAGE_FAVORITE = 50;// 收藏
	public static final int NOTIFY_CLIENT_MESSAGE_PLAYBACK = 60;// 回看
	public static final int NOTIFY_CLIENT_MESSAGE_COMMENT_LIST  = 70;//评论列表
	
	public static final int NOTIFY_CLIENT_MESSAGE_VIDEO_SEGMENT = 12; // 分段
	public static final int NOTIFY_CLIENT_MESSAGE_DOWNLOAD = 40;// 下载
	/**
	 * Identity put on every outgoing broadcast from the download listener, so the UI can tell
	 * download events apart from feed and image replies.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY = 3;
	

	/**
	 * 发送broadcast来唤起service中操作,-->ui
	 */
	public static final String NOTIFY_SERVICE_MESSAGE = BusinessService.class.getName()+".NOTIFY_SERVICE_MESSAGE"+ParamSetting.getAppName();
	/**
	 * 检测broadcast的类别
	 */
	public static final String NOTIFY_CLIENT_MESSAGE_IDENTITY = "NOTIFY_CLIENT_MESSAGE_IDENTITY"+ParamSetting.getAppName();
	/**
	 * 检测broadcast的类别
	 */
	public static final String NOTIFY_SERVICE_MESSAGE_IDENTITY = "NOTIFY_SERVICE_MESSAGE_IDENTITY"+ParamSetting.getAppName();
	/**
	 * Action that the receiver is registered for; the suffix from ParamSetting.getAppName() makes
	 * the action differ for each app name.
	 */
	public static final String NOTIFY_CLIENT_MESSAGE = BusinessService.class.getName()+".NOTIFY_CLIENT_MESSAGE"+ParamSetting.getAppName();
	/**
	 * Static holder of the last value read by token(); each token() call overwrites it from
	 * preferences.
	 */
	public static String token = "";

	/**
	 * Holds the most recent parse result only between the parse and updateFeed; both run inside
	 * the same synchronized(BusinessService.this) block, and updateFeed sets it back to null.
	 */
	private ArrayList<BaseItem> feedItems;
	/**
	 * Results waiting for clients, keyed by the success flag the client chose; getFeeds fills an
	 * entry, and getList copies and then empties it, with both holding the service monitor.
	 */
	private Map<Integer, List<BaseItem>> dataHolder = new HashMap<Integer, List<BaseItem>>();

	/**
	 * Runs on the main thread. A missing identity extra yields -1, which matches no case. For each
	 * request the client also supplies the int values to broadcast on success and on failure, so
	 * the reply identity is entirely the client's choice.
	 */
	private final BroadcastReceiver clientMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"BroadcastReceive");
			int flg = intent.getIntExtra(NOTIFY_CLIENT_MESSAGE_IDENTITY, -1);
			switch (flg) {
			case NOTIFY_CLIENT_MESSAGE_IMAGE:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_IMAGE");
				// The cell position and image file name are echoed back in every reply, which lets
				// the UI match an image to its list cell.
				int posIMG = intent.getIntExtra("PREF_CELL_POSITION", 0);
				String imgUrl = intent.getStringExtra("PREF_GET_IMAGE");
				String fileName = intent.getStringExtra("PREF_IMAGE_NAME");
				// Hands over the extra names for success and failure together with the
				// client-chosen flags; getImage only runs the fetch after the timer task starts
				// its queued thread.
				getImage(imgUrl, fileName, posIMG, "NOTIFY_SERVICE_MESSAGE_IMAGE", 
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_IMAGE", -1),
						"NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED", 
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED", -1));
				break;
			case NOTIFY_CLIENT_MESSAGE_HOME:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_HOME");
				String homeURL = intent.getStringExtra("URL");
				Log.d(TAG,"getFeeds succflg:" + intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY", -1));		
				// succStr selects the branch in updateFeed, succFlg is both the dataHolder key and
				// the reply identity, and ITEM_TYPE defaults to -1 when absent and is passed
				// straight to the parser.
				getFeeds(homeURL, intent.getIntExtra("ITEM_TYPE", -1), 
						"NOTIFY_SERVICE_MESSAGE_HOME",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_HOME", -1),
						"NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -1));
				break;
			case NOTIFY_CLIENT_MESSAGE_CATEGORY:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_CATEGORY");
				String cateFeedURL = intent.getStringExtra("URL");
				Log.d(TAG,"getFeeds succflg:" + intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY", -1));
				// Same path as the home request; only the success name differs, which decides the
				// updateFeed branch.
				getFeeds(cateFeedURL, intent.getIntExtra("ITEM_TYPE", -1), 
						"NOTIFY_SERVICE_MESSAGE_CATEGORY",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY", -1),
						"NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -1));
				break;
				
			case NOTIFY_CLIENT_MESSAGE_SEARCH:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_SEARCH");
				String searchUrl = intent.getStringExtra("URL");
				Log.d(TAG,"getFeeds succflg:" + intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_SEARCH", -1));
				// Search results go through the same flow; a new search under the same flag
				// replaces the previous items rather than adding to them.
				getFeeds(searchUrl, intent.getIntExtra("ITEM_TYPE", -1), 
						"NOTIFY_SERVICE_MESSAGE_SEARCH",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_SEARCH", -1),
						"NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -1));
				break;
				
			case NOTIFY_CLIENT_MESSAGE_CATEGORY_LIST:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_CATEGORY_LIST");
				String cateListUrl = intent.getStringExtra("URL");
				Log.d(TAG,"getFeeds succflg:" + intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST", -1));
				// Content-list request; the success name matches an updateFeed branch, so the
				// items are stored under the given flag.
				getFeeds(cateListUrl, intent.getIntExtra("ITEM_TYPE", -1), 
						"NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST", -1),
						"NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -1));
				break;
			case NOTIFY_CLIENT_MESSAGE_COMMENT_LIST:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_COMMENT_LIST");
				String commentUrl  = intent.getStringExtra("URL");
				Log.d(TAG,"getFeeds succflg:" + intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST", -1));
				// Comment lists use the shared fetcher-failed name, so a failure here looks the
				// same to the client as any other feed failure, apart from the flag value.
				getFeeds(commentUrl, intent.getIntExtra("ITEM_TYPE", -1), 
						"NOTIFY_SERVICE_MESSAGE_COMMENT_LIST",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_COMMENT_LIST", -1),
						"NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -1));
				break;
			case NOTIFY_CLIENT_MESSAGE_CHILD_CATEGORY:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_CATEGORY_LIST");
				String childCateURL = intent.getStringExtra("URL");
				Log.d(TAG,"getFeeds succflg:" + intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST", -1));
				// Child categories are stored under their own success name and flag, separate from
				// the parent category entry.
				getFeeds(childCateURL, intent.getIntExtra("ITEM_TYPE", -1), 
						"NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY", -1),
						"NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -1));
				break;
			case NOTIFY_CLIENT_MESSAGE_PLAYBACK:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_PLAYBACK");
				String playBackUrl = intent.getStringExtra("URL");
				Log.d(TAG,"getFeeds succflg:" + intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_PLAYBACK", -1));
				// Playback list request; like the others, it needs a URL extra, and getFeeds
				// receives null if the extra is missing.
				getFeeds(playBackUrl, intent.getIntExtra("ITEM_TYPE", -1), 
						"NOTIFY_SERVICE_MESSAGE_PLAYBACK",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_PLAYBACK", -1),
						"NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
						intent.getIntExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -1));
				break;
			
			
			case NOTIFY_CLIENT_MESSAGE_STOPLIST:
				Log.d(TAG,"serviceMessageReceiver NOTIFY_CLIENT_MESSAGE_STOPLIST");
				// Drops image threads that are still waiting; a thread already started is not
				// stopped.
				stopList();
				break;
			}
		}
	};

	/******************* Video **************************/
	private ListItem listItem = null;
	/**
	 * listItem and videoItem are written by addVideoListToQueue and read later in the download
	 * listener's onFinish, so they always reflect the most recent enqueue call.
	 */
	private VideoItem videoItem = null;
	/**
	 * Created in doInit and used by every queue-related public method, so those methods rely on
	 * onCreate having run.
	 */
	private DownloadQueue queue = null;

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class BusinessServiceBinder extends Binder {
		/**
		 * Returns the live service object, so a bound client calls its public methods directly on
		 * the calling thread, without marshalling.
		 */
		public BusinessService getService() {
			return BusinessService.this;
		}
	}

	// This is the object that receives interactions from clients.
	private final IBinder binder = new BusinessServiceBinder();

	@Override
	public void onCreate() {
		// doInit runs before the receiver is registered, so the directories, timer and queue
		// already exist when the first request can arrive.
		super.onCreate();
		Log.d(TAG,"onCreate");
		// Initialize if necessary
		doInit();

		// Registers the ServiceMessageReceiver and its intent filters; only senders holding this app's
		// signature permission are heard
		registerReceiver(clientMessageReceiver, new IntentFilter(NOTIFY_CLIENT_MESSAGE),
				"cn.brilaTra.www.permission.CLIENT_MESSAGE", null);
	}

	/**
	 * 初始下载组件
	 */
	private void doInit() {
		// CacheManager.getInstance() is called first so the cache singleton exists before any
		// getFeeds thread asks it for file names.
		Log.d(TAG,"doInit");
		// 判断应用程序所放置的目录是否存在，不存在建立一个
		CacheManager.getInstance();
		// Check the images directory
		File imagesDir = new File(ParamSetting.ImagePath());
		// mkdirs creates any missing parent directories too, and its result is ignored, so an
		// existing directory needs no special case.
		imagesDir.mkdirs();

		// Check the library image directory
		File libImagesDir = new File(ParamSetting.LibraryImagePath());
		libImagesDir.mkdirs();

		// Check the library video directory
		File libVideosDir = new File(ParamSetting.LibraryVideoPath());
		libVideosDir.mkdirs();

		// 下载视频队列初始化
		timerHandler.postDelayed(mPostTimeTask, 10);

		// The listener passed here is the one that turns queue events into broadcasts; Load is
		// called before StartQueue so that StartQueue sees the loaded entries.
		queue = new DownloadQueue(this, listener);
		queue.Load();
		queue.StartQueue();
	}

	/**
	 * 使用FeedFetcher来获取xml的内容，得到列表，按种类存在dataHolder中
	 * 
	 * @param url
	 *            :解析的地址 itemType:parsing的类型
	 */

	private void getFeeds(final String url, final int itemType, final String succStr, final int succFlg, final String failedStr,
			final int failedFlg) {
		// All work happens on a new thread. There are three outcomes: no network and no cache
		// gives the failure broadcast, a cache hit is parsed, and otherwise the URL is fetched,
		// parsed and then cached.
		Log.d(TAG,"getFeeds invoke url is:" + url + "itemType:" + itemType);
		Thread thread = new Thread() {
			@Override
			public void run() {

				// The cache file name is derived from the URL alone, so two requests for the same
				// URL with different item types share one cache file.
				final String cachedFile = CacheManager.getInstance().getFileName(url);
				// Stays "" if getFile throws, so an unreadable cache file is treated the same as a
				// missing one.
				String cachedContent = "";
				try {
					cachedContent = CacheManager.getInstance().getFile(cachedFile);
				} catch (Exception e) {

				}

				// Only the case of no network and no cache fails at once; with a cache present,
				// the network state is not checked at all.
				if (!isNetActive() && cachedContent == "") {
					Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
					// Puts the status into the Intent
					intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, failedFlg);
					// Broadcasts the Intent to receivers in this app.
					Log.d(TAG,"sendBroadcast!isNetActive() && cachedContent == ");
					sendBroadcast(intent);
					return;
				} else if (cachedContent != "") {// 有缓存读缓存
					// Whenever cached content exists, this branch parses it and returns, and the
					// network is not consulted for this URL again while the cache file holds
					// content.
					Log.d(TAG,"cachedContent != '' " + url);

					FeedParserListenerAdapter feedParser = new FeedParserListenerAdapter();

					try {
						// Holding the service monitor keeps the write to the shared feedItems and
						// the update of dataHolder atomic against other getFeeds threads and
						// against the synchronized getList.
						synchronized (BusinessService.this) {
							feedItems = FeedParser.getDefault().parse(cachedContent.getBytes(), itemType, feedParser);
							// The first argument is succFlg as well, so the dataHolder key always
							// equals the identity on the success broadcast.
							updateFeed(succFlg, feedParser, succStr, succFlg);
						}
						return;
					} catch (Exception e) {
						// Any parse exception, including one raised inside updateFeed, turns into
						// a failure broadcast with the client's failure flag.
						Log.d(TAG,"Parse XML failed", e);
						// Generate the error notification
						Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
						// Puts the status into the Intent
						intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, failedFlg);
						// Broadcasts the Intent to receivers in this app.
						Log.d(TAG,"cachedContent !='' --> sendBroadcast");
						sendBroadcast(intent);
						return;
					}
				} else
				{
					Log.d(TAG,"cachedContent == '' " + url);
					// Reached only when the cache is empty and the network looks available; the
					// result arrives through the listener callbacks.
					FeedFetcher feedFetcher = new FeedFetcher();
					feedFetcher.fetch(url, new FeedFetcherListenerAdapter() {
						@Override
						public void onFetched(String feedUrl, String charset, byte[] content) {
							Log.d(TAG,"onFetched:" + url);
							FeedParserListenerAdapter feedParser = new FeedParserListenerAdapter();
							try {
								synchronized (BusinessService.this) {
									// The fetched bytes are parsed directly; the charset reported
									// to the callback is not passed on.
									feedItems = FeedParser.getDefault().parse(content, itemType, feedParser);
									updateFeed(succFlg, feedParser, succStr, succFlg);
								}

								// Returning here skips the cache save below; the receiver always
								// passes the fetcher-failed name, so its requests continue to the
								// save.
								if ("NOTIFY_SERVICE_MESSAGE_VIDEO_TRANSCODE_FAILED" == failedStr)
									return;

							} catch (Exception e) {
								Log.d(TAG,"Parse XML failed", e);

								// Generate the error notification
								Intent intent = new Intent(
										NOTIFY_SERVICE_MESSAGE);
								// Puts the status into the Intent
								intent.putExtra(
										NOTIFY_SERVICE_MESSAGE_IDENTITY,
										failedFlg);
								// Broadcasts the Intent to receivers in this
								// app.
								Log.d(TAG,"sendBroadcast == '' --> sendBroadcast");
								// A failed parse returns before saving, so unparsable responses
								// are never cached and the next request fetches again.
								sendBroadcast(intent);
								return;
							}

							try {
								// The cache is written only after a successful parse and
								// broadcast; if the save throws, the result is already delivered
								// and the next request simply fetches again.
								CacheManager.getInstance().saveFile(cachedFile, content);
							} catch (Exception e) {

							}
						}

						@Override
						public void onFaild() {
							// A fetch failure sends only the failure identity, with no URL or
							// reason attached.
							Log.d(TAG,"onFaild");
							Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
							// Puts the status into the Intent
							intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, failedFlg);
							// Broadcasts the Intent to receivers in this app.
							Log.d(TAG,"onFaild-->sendBroadcast");
							sendBroadcast(intent);
						}
					});
				}
			}
		};

		thread.start();
	}

	/**
	 * In every call in this class flg and succFlg carry the same value. Each known success name
	 * replaces the list under key flg with the parsed items. An unknown name stores nothing but
	 * still sends the success broadcast. For example, a search with flag 31 that parses 5 items
	 * leaves dataHolder[31] holding exactly those 5 and broadcasts identity 31.
	 */
	void updateFeed(int flg, FeedParserListenerAdapter feedParser, String succStr, int succFlg) {
		Log.d(TAG,"updateFeed");

		Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);

		/**
		 * dataHolder.get(identity)用来获取目标地址缓存的list的数据
		 */
		if (succStr.equalsIgnoreCase("NOTIFY_SERVICE_MESSAGE_SEARCH")) {
			// Names are compared ignoring case; the existing list object is cleared and refilled
			// rather than replaced, so any reference to it sees the new items.
			Log.d(TAG,"NOTIFY_SERVICE_MESSAGE_SEARCH");
			Integer identity = flg;
			List<BaseItem> data = new ArrayList<BaseItem>();
			if (!dataHolder.containsKey(identity)) {
				dataHolder.put(identity, data);
			} else {
				data = dataHolder.get(identity);
				data.clear();
			}

			// If the parser returned null, this loop throws, and the caller's catch turns that
			// into a failure broadcast.
			for (BaseItem item : feedItems)
				data.add(item);

		} else if (succStr.equalsIgnoreCase("NOTIFY_SERVICE_MESSAGE_PLAYBACK")) {
			// Same replace-in-place rule as the search branch, for playback lists.
			Integer identity = flg;
			List<BaseItem> data;
			if (!dataHolder.containsKey(identity)) {
				data = new ArrayList<BaseItem>();
				dataHolder.put(identity, data);
			} else {
				data = dataHolder.get(identity);
				data.clear();
			}

			for (BaseItem item : feedItems)
				data.add(item);

		}

		else if (succStr.equalsIgnoreCase("NOTIFY_SERVICE_MESSAGE_CATEGORY")) {
			// Category items replace whatever an earlier category request left under the same
			// flag.
			Integer identity = flg;
			List<BaseItem> data;
			if (!dataHolder.containsKey(identity)) {
				data = new ArrayList<BaseItem>();
				dataHolder.put(identity, data);
			} else {
				data = dataHolder.get(identity);
				data.clear();
			}

			for (BaseItem item : feedItems)
				data.add(item);

		} else if (succStr.equalsIgnoreCase("NOTIFY_SERVICE_MESSAGE_HOME")) {

			// Home items follow the same replace rule; a client using one flag for home and for
			// categories would see them overwrite each other.
			Integer identity = flg;
			List<BaseItem> data;
			if (!dataHolder.containsKey(identity)) {
				data = new ArrayList<BaseItem>();
				dataHolder.put(identity, data);
			} else {
				data = dataHolder.get(identity);
				data.clear();
			}
			for (BaseItem item : feedItems)
				data.add(item);

		}

		else if (succStr.equalsIgnoreCase("NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST")) {
			// Content-list items replace the earlier entry under this flag.
			Integer identity = flg;
			List<BaseItem> data;
			if (!dataHolder.containsKey(identity)) {
				data = new ArrayList<BaseItem>();
				dataHolder.put(identity, data);
			} else {
				data = dataHolder.get(identity);
				data.clear();
			}

			for (BaseItem item : feedItems)
				data.add(item);

		} else if (succStr.equalsIgnoreCase("NOTIFY_SERVICE_MESSAGE_COMMENT_LIST")){
			// Comment-list items replace the earlier entry; pages are not added to one another
			// here.
			Integer identity = flg;
			List<BaseItem> data;
			if (!dataHolder.containsKey(identity)) {
				data = new ArrayList<BaseItem>();
				dataHolder.put(identity, data);
			} else {
				data = dataHolder.get(identity);
				data.clear();
			}

			for (BaseItem item : feedItems)
				data.add(item);
		}
		else if (succStr.equalsIgnoreCase("NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY")) {
			// Child-category items replace the earlier entry under this flag.
			Integer identity = flg;
			List<BaseItem> data;
			if (!dataHolder.containsKey(identity)) {
				data = new ArrayList<BaseItem>();
				dataHolder.put(identity, data);
			} else {
				data = dataHolder.get(identity);
				data.clear();
			}

			for (BaseItem item : feedItems)
				data.add(item);

		}

		// The broadcast is sent while the service monitor is still held, so a client that reacts
		// by calling getList waits until the items are fully stored.
		intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, succFlg);
		Log.d(TAG,"sendBroadcast:" + succFlg);
		sendBroadcast(intent);

		// Cleared so that a later parse cannot be mistaken for this one's leftovers.
		feedItems = null;
	}

	/**
	 * 从Database来取下载视频列表
	 */
	public void getVideoListFromDisk(int movieID, int flag, List<BaseItem> list) {
		// movieID -1 reads the library table through the older column layout; any other value
		// reads that movie's segment rows with the given downloadFinish flag. An exception is only
		// logged, so the list may come back partly filled.
		Log.d(TAG,"getVideoListFromDisk");
		Cursor cursor = null;
		try {
			if (movieID == -1) {
				// The provider URI's appended id selects which table the query runs against.
				cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_LIBRARY), null, "downloadFinish=?",
						new String[] { String.valueOf(flag) }, null);
				if (cursor.moveToFirst())
					while (cursor.isAfterLast() == false) {
						list.add(mappingToOldVersionLibrary(cursor));
						cursor.moveToNext();
					}
			} else {
				// Both conditions are bound as string arguments, for example movie 12 with flag 1
				// gives {"12", "1"}.
				cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT), null, "id=? AND downloadFinish=?",
						new String[] { String.valueOf(movieID), String.valueOf(flag) }, null);
				if (cursor.moveToFirst())
					while (cursor.isAfterLast() == false) {
						list.add(mappingToLocalLibrary(cursor));
						cursor.moveToNext();
					}
			}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			close(cursor);
		}
	}

	/**
	 * Reads columns 1 to 11 by position, skipping column 0 and column 7, and forces movieID to -1.
	 * Integer.valueOf throws on a null or non-numeric column, which ends the caller's loop through
	 * its catch.
	 */
	LibraryItem mappingToOldVersionLibrary(Cursor cursor) {
		Log.d(TAG,"mappingToOldVersionLibrary");
		LibraryItem item = new LibraryItem();

		item.movieID = -1;
		item.segmentID = Integer.valueOf(cursor.getString(1));
		item.icon = cursor.getString(2);
		item.caption = cursor.getString(3);
		item.videoType = cursor.getString(4);
		item.duration = cursor.getString(5);
		item.downloadUrl = cursor.getString(6);
		// The stream URL is rebuilt from the library video directory instead of being read, and it
		// is computed after the fields above are set, so whatever videoPath() reads from them is
		// already filled in.
		item.streamUrl = String.format("%s%s", ParamSetting.LibraryVideoPath(), item.videoPath());
		item.downloadFinish = Integer.valueOf(cursor.getString(8));
		item.downloadStatus = Integer.valueOf(cursor.getString(9));
		item.size = Integer.valueOf(cursor.getString(10));
		item.desc = cursor.getString(11);
		item.type = BaseItem.ITEM_LIBRARY;

		return item;
	}

	/**
	 * Layout is shifted by one compared with the older mapping because movieID sits in column 1;
	 * column 8 is skipped and the stream URL is rebuilt from the library path.
	 */
	LibraryItem mappingToLocalLibrary(Cursor cursor) {
		Log.d(TAG,"mappingToLibrary2");
		LibraryItem item = new LibraryItem();
		item.movieID = Integer.valueOf(cursor.getString(1));
		item.segmentID = Integer.valueOf(cursor.getString(2));
		item.icon = cursor.getString(3);
		item.caption = cursor.getString(4);
		item.videoType = cursor.getString(5);
		item.duration = cursor.getString(6);
		item.downloadUrl = cursor.getString(7);
		item.streamUrl = String.format("%s%s", ParamSetting.LibraryVideoPath(), item.videoPath());
		item.downloadFinish = Integer.valueOf(cursor.getString(9));
		item.downloadStatus = Integer.valueOf(cursor.getString(10));
		item.size = Integer.valueOf(cursor.getString(11));
		item.desc = cursor.getString(12);
		item.type = BaseItem.ITEM_LIBRARY;
		return item;
	}

	// 获取数据
	public synchronized void getList(int identity, List<BaseItem> ls) {
		Log.d(TAG,"getList");
		List<BaseItem> data;
		if (!dataHolder.containsKey(identity)) {
			data = new ArrayList<BaseItem>();
			dataHolder.put(identity, data);
		} else {
			data = dataHolder.get(identity);
		}
		// 有数据才处理
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++)
				ls.add(data.get(i));
			data.clear();
		}
	}

	/**
	 * The work is wrapped in a thread that is only added to _list; mPostTimeTask starts it later.
	 * Every exit path calls removeObject, which reposts the timer so that the next queued image
	 * starts.
	 */
	private void getImage(final String url, final String fileName, final int pos, final String succStr, final int succFlg,
			final String failedStr, final int failedFlg) {
		Log.d(TAG,"getImage");

		addToList(new Thread() {

			@Override
			public void run() {
				// When offline, the failure broadcast still carries the position and name, so the
				// UI can mark the right cell.
				if (!isNetActive()) {
					Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
					// Puts the status into the Intent
					intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, failedFlg);
					// Broadcasts the Intent to receivers in this app.
					intent.putExtra("PREF_CELL_POSITION", pos);
					intent.putExtra("PREF_IMAGE_NAME", fileName);
					Log.d(TAG,"getImage-->!isNetActive-->sendBroadcast");
					sendBroadcast(intent);
					// Removing this thread and reposting the timer is what lets the next queued
					// image start; without it the queue would stall.
					removeObject(Thread.currentThread());
					return;
				}
				ImageFetcher imageFetcher = new ImageFetcher();
				// ImageFetcher reports the position back through the callback, and the reply uses
				// that value rather than the captured pos.
				imageFetcher.fetch(url, fileName, pos, new ImageFetcherListenerAdapter() {
					@Override
					public void onFetched(String feedUrl, int pos) {
						Log.d(TAG,"getImage onFetched" + url);

						Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
						// Puts the status into the Intent
						intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, succFlg);
						// Broadcasts the Intent to receivers in this app.
						intent.putExtra("PREF_CELL_POSITION", pos);
						intent.putExtra("PREF_IMAGE_NAME", fileName);
						Log.d(TAG,"ImageFetcher-->onFetched-->sendBroadcast" + url);
						sendBroadcast(intent);
						// Called on success too, for the same reason as on the offline path.
						removeObject(Thread.currentThread());
					}

					@Override
					public void onFaild() {
						Log.d(TAG,"getImage faild" + url);
						// Generate the error notification
						Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
						// Puts the status into the Intent
						intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, failedFlg);
						// Broadcasts the Intent to receivers in this app.
						intent.putExtra("PREF_CELL_POSITION", pos);
						intent.putExtra("PREF_IMAGE_NAME", fileName);
						Log.d(TAG,"ImageFetcher-->onFaild-->sendBroadcast" + url);
						sendBroadcast(intent);
						removeObject(Thread.currentThread());
					}
				});
			}
		});
	}

	/**
	 * Passes straight through to the queue, which fills the caller's list.
	 */
	public void getQueueList(List<BaseItem> list) {
		Log.d(TAG,"getQueueList");
		queue.getQueueList(list);
	}

	public void changeStatus(int ID) {
		Log.d(TAG,"changeStatus");
		queue.changeStatus(ID);
	}

	/**
	 * The provider row is deleted only when the queue reports that it removed the item; sql is the
	 * where clause, URI id 1 selects the target, and provider errors are swallowed.
	 */
	public void deleteItem(int position, String sql) {
		if (queue.deleteItem(position)) {
			try {
				ContentResolver contentResolve = getContentResolver();

				contentResolve.delete(ContentUris.withAppendedId(BisinessColumns.URI, 1), sql, null);
				Log.d(TAG,"deleteItem   --->   " + sql);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The returned value is also used by onFinish as a segment ID when looking up the finished
	 * item.
	 */
	public int getCurItem() {
		Log.d(TAG,"getCurItem");
		return queue.getCurItem();
	}

	/********************** Timer for video download ******************************/
	private Handler timerHandler = new Handler();
	/**
	 * When threads are waiting, it starts the head thread and does not reschedule itself; polling
	 * resumes only when removeObject posts it again. When the list is empty, it checks again every
	 * 10 ms. Because the head stays in _list while it runs, at most one image thread is started
	 * per removeObject call.
	 */
	private Runnable mPostTimeTask = new Runnable() {
		public void run() {
			// 有待执行的线程则启动第一个，否则稍后再检查
			if (getListSize() > 0) {
				Thread thread = getObject();
				// A non-null head is started directly; the thread stays in the list until its own
				// callback removes it.
				if (thread != null)
					thread.start();
			} else
				timerHandler.postDelayed(mPostTimeTask, 10);
		}
	};
	/**
	 * Image threads waiting to run; index 0 is the one the timer starts. Every access goes through
	 * _lock because worker threads and the main thread both touch it.
	 */
	private ArrayList<Thread> _list = new ArrayList<Thread>();
	/**
	 * Guards _list only; the timer scheduling is outside the lock.
	 */
	private final Lock _lock = new ReentrantLock();
	
	
	
	/**
	 * Clears pending threads; a thread that is already running still calls removeObject later,
	 * which finds nothing to remove but still reposts the timer.
	 */
	protected void stopList() {
		Log.d(TAG,"   ***===   stopList()   ===***   ");
		_lock.lock();
		_list.clear();
		_lock.unlock();
	}

	/**
	 * Reads the head without removing it, so the started thread keeps its place at index 0.
	 */
	protected Thread getObject() {
		Log.d(TAG,"getObject");
		_lock.lock();
		Thread thread = _list.get(0);
		_lock.unlock();
		return thread;
	}

	/**
	 * The zero-delay post restarts polling that mPostTimeTask stopped when it started a thread.
	 */
	protected void removeObject(Thread t) {
		Log.d(TAG,"removeObject");
		_lock.lock();
		if (!_list.isEmpty()) {
			_list.remove(t);
		}
		_lock.unlock();

		timerHandler.postDelayed(mPostTimeTask, 0);
	}

	/**
	 * Read under the lock, but the size can change before the caller acts on it.
	 */
	protected int getListSize() {
		_lock.lock();
		int index = _list.size();
		_lock.unlock();
		return index;
	}

	/**
	 * Adding does not start anything; the timer task does.
	 */
	protected void addToList(Thread thread) {
		Log.d(TAG,"addToList");
		_lock.lock();
		_list.add(thread);
		_lock.unlock();
	}

	/**
	 * Same effect as removeObject, including the timer repost.
	 */
	protected void threadFinish(Thread thread) {
		Log.d(TAG,"threadFinish");
		removeObject(thread);
	}

	/************************ Download Listenter ******************************/
	private DownloadingListenerAdapter listener = new DownloadingListenerAdapter() {
		// All download broadcasts share one identity and use PREF_DOWNLOAD_TYPE to tell them
		// apart: 0 is status text, 1 is a state change, 2 is progress with sizes and 3 is an
		// exception. For type 1, PREF_DOWNLOAD_STATUS is 0 for finish, 1 for failed, 2 for pause,
		// 3 for cancel and 4 for start.
		@Override
		public void onProgress(int downloadDoneSize, int downloadTotalSize) {
			Log.d(TAG,"onProgress");
			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			intent.putExtra("PREF_DOWNLOAD_TOTAL_SIZE", downloadTotalSize);
			intent.putExtra("PREF_DOWNLOAD_DONE_SIZE", downloadDoneSize);
			intent.putExtra("PREF_DOWNLOAD_TYPE", 2);
			sendBroadcast(intent);

		}

		// Removes the finished entry from the queue, then records it in the provider in three
		// steps, and finally starts the next download. Database errors are swallowed, so the queue
		// moves on and the finish broadcast is sent either way.
		@Override
		public void onFinish() {
			Log.d(TAG,"onFinish");
			// Save record to Database
			int curSegmentID = queue.getCurItem();
			LibraryItem curItem = queue.getItem(curSegmentID);
			if (curItem != null) {
				queue.delete(curSegmentID);
			}

			try {
				ContentResolver contentResolve = getContentResolver();
				ContentValues values = null;
				// 第一步：将此LibraryItem插入到第二部分的主表中面去
				if (videoItem != null) {
					boolean insert = true;
					Cursor cursor = contentResolve.query(
							ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT),
							null, "segmentID=?",
							new String[] { String.valueOf(videoItem.segmentID)},
							null);
					if (cursor != null && cursor.moveToFirst())
						insert = false;
					// Closed at once because the cursor is only needed for the existence check.
					close(cursor);
					if(insert){
						LibraryItem libraryItem = new LibraryItem(videoItem);
						values = new ContentValues();
						String sql = libraryItem.insertSql();
						Log.d(TAG,sql);
						values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
						// 插入到数据库中
						Uri uri = contentResolve.insert(ContentUris.withAppendedId(BisinessColumns.URI, 0),values);
					    Log.d(TAG,"Inserted new item: " + uri.toString());
					}
				}

				// 第二步：更新此LibraryItem的下载完成状态
				if (curItem != null) {
					// The finish flag is set on the item before building the update statement, so
					// the SQL carries downloadFinish 1.
					curItem.downloadFinish = 1;
					String sql = curItem.updateSql();
					values = new ContentValues();
					Log.d(TAG,sql);
					values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
					contentResolve.update(ContentUris.withAppendedId(BisinessColumns.URI, 0), values, null, null);
				}

				// 第三步，将新的list插入本地数据库,先要判断此list是否已经插入到数据库中.
				if (listItem != null) {
					boolean insert = true;
					Cursor c = null;
					try {
						ContentResolver cr = getContentResolver();
						String id = String.valueOf(listItem.movieID);
						c = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_DOWNLOAD), null, "id=?",
								new String[] { id }, null);
						if (c != null && c.moveToFirst())
							insert = false;
						if (insert) {
							values = new ContentValues();
							String sql = listItem.insertDownloadSql();
							Log.d(TAG,sql);
							values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
							// 插入到数据库中
							Uri uri = cr.insert(ContentUris.withAppendedId(BisinessColumns.URI, 0), values);
							Log.d(TAG,"Inserted new item: " + uri.toString());
						}
					} catch (Exception e) {
						Log.d(TAG,e.toString());
					} finally {
						BusinessService.this.close(c);
					}
				}
			} catch (Exception e) {

			}

			// 下载下一个视频
			queue.startQueue(false);
			// The finish broadcast carries the finished segment ID as the position, so the UI can
			// update that row.
			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			intent.putExtra("PREF_DOWNLOAD_STATUS", 0);
			intent.putExtra("PREF_DOWNLOAD_TYPE", 1);
			intent.putExtra("PREF_DOWNLOAD_POSITION", curSegmentID);
			sendBroadcast(intent);
		}

		@Override
		public void onCancel() {
			Log.d(TAG,"onCancel");

			// 下载已经取消，则下载下一个视频
			queue.startQueue(false);

			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			intent.putExtra("PREF_DOWNLOAD_STATUS", 3);
			intent.putExtra("PREF_DOWNLOAD_TYPE", 1);
			sendBroadcast(intent);
		}

		@Override
		public void onPause() {
			Log.d(TAG,"onPause");
			// A pause does not advance the queue.
			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			intent.putExtra("PREF_DOWNLOAD_STATUS", 2);
			intent.putExtra("PREF_DOWNLOAD_TYPE", 1);
			sendBroadcast(intent);
		}

		@Override
		public void onFailed() {
			Log.d(TAG,"onFailed");
			// A failure does not advance the queue either; only finish and cancel do.
			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			intent.putExtra("PREF_DOWNLOAD_STATUS", 1);
			intent.putExtra("PREF_DOWNLOAD_TYPE", 1);
			sendBroadcast(intent);
		}

		@Override
		public void onStart() {
			Log.d(TAG,"onStart");
			// 开始下载
			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			intent.putExtra("PREF_DOWNLOAD_STATUS", 4);// 开始下载
			intent.putExtra("PREF_DOWNLOAD_TYPE", 1);
			sendBroadcast(intent);
		}

		@Override
		public void onStatus(String status) {
			Log.d(TAG,"onStatus");
			// 设置文字描述显示框
			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			// Free status text from the downloader is passed on as is, under type 0.
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			intent.putExtra("PREF_DOWNLOAD_DONE_TEXT", status);
			intent.putExtra("PREF_DOWNLOAD_TYPE", 0);
			sendBroadcast(intent);
		}

		@Override
		public void onException(Exception ex) {
			Log.d(TAG,"onException");
			Intent intent = new Intent(NOTIFY_SERVICE_MESSAGE);
			intent.putExtra(NOTIFY_SERVICE_MESSAGE_IDENTITY, NOTIFY_SERVICE_MESSAGE_DOWNLOAD_NOTIFY);
			// Only the localized message is sent, and it may be null.
			intent.putExtra("PREF_DOWNLOAD_EXCEPTION", ex.getLocalizedMessage());
			intent.putExtra("PREF_DOWNLOAD_TYPE", 3);
			sendBroadcast(intent);
		}

		@Override
		public void onPercent(int percent) {
			// Percent events are only logged; the UI gets byte counts through onProgress.
			Log.d(TAG,"onPercent : " + percent);
		}
	};

	/**************** Add item to local video. *****************/
	// 是否已经下载过此视频，如果没有则加入下载队列
	public boolean addVideoListToQueue(ListItem item, VideoItem v) {
		// Stores the list and video for onFinish, makes sure the movie has a download-table row,
		// and enqueues the segment only when no segment row with its segmentID exists. Returns
		// true when it was enqueued, and false when the segment was already known.
		Log.d(TAG,"addToQueue");
		listItem = item;
		videoItem = v;
		boolean insert = true; // 节目列表是否需要插入
		boolean insertVideo = true; // 默认加入到队列中去
		Cursor cursor = null;
		try {
			// 第一步：先要判断此list是否已经插入到数据库中.
			insert = true;
			ContentResolver cr = getContentResolver();
			String id = String.valueOf(listItem.movieID);
			// An existing row for this movie ID means the movie was recorded before, so only a
			// missing one is inserted.
			cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_DOWNLOAD), null, "id=?", new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst())
				insert = false;
			if (insert) {
				ContentValues values = new ContentValues();
				String sql = listItem.insertDownloadSql();
				Log.d(TAG,sql);
				values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
				// 插入到数据库中
				Uri uri = cr.insert(ContentUris.withAppendedId(BisinessColumns.URI, 0), values);
				Log.d(TAG,"Inserted new item: " + uri.toString());
			}

			// 判断此LibraryVideo是否存在
			ContentResolver contentResolve = getContentResolver();
			// The first cursor is closed before the variable is reused; the finally block closes
			// only the second.
			close(cursor);
			cursor = contentResolve.query(
					ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT),
					null, "segmentID=?", new String[] { String.valueOf(videoItem.segmentID) }, null);
			if (cursor != null && cursor.moveToFirst())
				insertVideo = false;

			// 第二步：将视频取回，并将此LibraryItem加入到队列来
			if (insertVideo) {
				// The segment is inserted into the provider before it is queued, so later
				// existence checks see it even while it downloads.
				LibraryItem value = new LibraryItem(videoItem);
				ContentValues values = new ContentValues();
				String sql = value.insertSql();
				Log.d(TAG,sql);
				values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
				// 插入到数据库中
				Uri uri = contentResolve.insert(ContentUris.withAppendedId(BisinessColumns.URI, 0), values);
				Log.d(TAG,"Inserted new item: " + uri.toString());
				// The same LibraryItem object goes into both the provider insert SQL and the
				// queue.
				queue.addToQueue(value);
				queue.startQueue(true);
			}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			BusinessService.this.close(cursor);
		}
		return insertVideo;
	}

	/**
	 * True when at least one segment row of that movie has the given downloadFinish flag; any
	 * exception gives false.
	 */
	public boolean hasVideoByMovieID(int id, int flg) {
		Log.d(TAG,"getDownloadListByMovieID   flg : " + flg);
		Cursor cursor = null;
		boolean hasData = false;
		try {
			ContentResolver cr = getContentResolver();
			cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT), null, "id=? AND downloadFinish=?",
					new String[] { String.valueOf(id), String.valueOf(flg) }, null);
			if (cursor.moveToFirst()) {
				hasData = true;
			}
		} catch (Exception e) {

		} finally {
			close(cursor);
		}
		return hasData;
	}

	/**
	 * 从数据库获取下载列表(收藏视频的集合)，这样才能显示在下载中
	 * 这里还要从之前版本的下载数据库读出数据
	 * 
	 * @param data
	 * @param flg
	 */
	public void getDownloadList(List<BaseItem> data, int flg) {
		// Works in two phases: it collects the distinct movie IDs of segment rows with finish flag
		// flg, then adds each movie's download-table row. For example, segments of movies 7, 7 and
		// 9 give IDs [7, 9] and two lookups, in first-seen order.
		Log.d(TAG,"getDownloadList   flg : " + flg);
		Cursor cursor = null;
		try {
			// 这里要做两次查询
			// 第一次查询所有的下载信息
			cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT), null,
					"downloadFinish=?", new String[] { String.valueOf(flg) }, null);
			ArrayList<Integer> movieIDList = null;
			if (cursor.moveToFirst()) {
				movieIDList = new ArrayList<Integer>();
				while (cursor.isAfterLast() == false) {
					// 映射并获取movieID
					int movieID = mappingToLibrary(cursor).movieID;
					// 去掉相同id的下载视频，防止取重复的list数据
					if (!movieIDList.contains(movieID))
						movieIDList.add(Integer.valueOf(movieID));
					cursor.moveToNext();
				}
			}
			// 按movieID读取对应的节目信息
			if (movieIDList != null && movieIDList.size() > 0) {
				for (Integer id : movieIDList) {
					// Closes the previous cursor before each new query; the last one is closed in
					// finally.
					close(cursor);
					cursor = getContentResolver().query(
							ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_DOWNLOAD), null, "id=?",
							new String[] { String.valueOf(id) }, null);
					if (cursor.moveToFirst())
						while (cursor.isAfterLast() == false) {
							data.add(mappingToFavourite(cursor));
							cursor.moveToNext();
						}
				}
			}

			// Only for finished downloads, rows from the older library table are represented by
			// one extra grouping item appended at the end.
			if (flg == 1) {
				/************ 读取旧版本上的视频数据 ************/
				// 查询所有的已下载内容，每一个内容都是一个root视频条目
				close(cursor);
				cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_LIBRARY),
						null, "downloadFinish=?",
						new String[] { String.valueOf(1) }, null);
				if (cursor.moveToFirst()) {
						// 创建一个代表旧版本视频合集的ListItem
						ListItem oldVersionItem = new ListItem(-1, "", "1.7以前版本的视频合集", "", "2011-01-10", "1.7以前版本的视频合集",
								"Vuclip", 0, "Vuclip", "2011", "11", 5, "", "合集", "Vuclip");
						data.add(oldVersionItem);
				}
				/************ 读取旧版本上的视频数据 ************/
			}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			close(cursor);
		}
	}

	/**
	 * Returns segment rows with the given finish flag, mapped with the stored stream URL.
	 */
	public void getLibraryList(List<BaseItem> data, int type) {
		Log.d(TAG,"getLibraryList");
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT), null,
					"downloadFinish=?", new String[] { String.valueOf(type) }, null);
			if (cursor.moveToFirst())
				while (cursor.isAfterLast() == false) {
					data.add(mappingToLibrary(cursor));
					cursor.moveToNext();
				}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			close(cursor);
		}
	}

	/**
	 * Runs the same query and mapping as getLibraryList; only the parameter type differs.
	 */
	public void getLoadingList(ArrayList<BaseItem> data, int type) {
		Log.d(TAG,"getLoadingList");
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT), null,
					"downloadFinish=?", new String[] { String.valueOf(type) }, null);
			if (cursor.moveToFirst())
				while (cursor.isAfterLast() == false) {
					data.add(mappingToLibrary(cursor));
					cursor.moveToNext();
				}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			close(cursor);
		}
	}

	/**
	 * Unlike mappingToLocalLibrary, this reads the stored stream URL from column 8 instead of
	 * rebuilding it.
	 */
	LibraryItem mappingToLibrary(Cursor cursor) {
		Log.d(TAG,"mappingToLibrary");
		LibraryItem item = new LibraryItem();
		item.movieID = Integer.valueOf(cursor.getString(1));
		item.segmentID = Integer.valueOf(cursor.getString(2));
		item.icon = cursor.getString(3);
		item.caption = cursor.getString(4);
		item.videoType = cursor.getString(5);
		item.duration = cursor.getString(6);
		item.downloadUrl = cursor.getString(7);
		item.streamUrl = cursor.getString(8);
		item.downloadFinish = Integer.valueOf(cursor.getString(9));
		item.downloadStatus = Integer.valueOf(cursor.getString(10));
		item.size = Integer.valueOf(cursor.getString(11));
		item.desc = cursor.getString(12);
		item.type = BaseItem.ITEM_LIBRARY;
		return item;
	}

	// 收藏节目
	public boolean addToFav(ListItem vItem) {
		// Returns true only when a new favourite row was inserted; an existing entry or any
		// exception gives false.
		Log.d(TAG,"addToFav");
		// 判断是否存在，不存在时则插入
		Cursor cursor = null;
		boolean insert = true;
		String id = String.valueOf(vItem.movieID);
		try {
			ContentResolver cr = getContentResolver();
			cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_FAVOURITE), null, "id=?",
					new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst())
				insert = false;
			//********************** 将列表插入到收藏夹数据库中 **********************//
			if (insert) {
				ContentValues values = new ContentValues();
				String sql = vItem.insertSql();
				Log.d(TAG,sql);
				// The row travels as a complete SQL statement under ITEM_INSERT_SQL, not as column
				// values, so the provider receives the statement itself.
				values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
				// 插入到数据库中
				Uri uri = cr.insert(ContentUris.withAppendedId(BisinessColumns.URI, 0), values);
				Log.d(TAG,"Inserted new item: " + uri.toString());
			}
		} catch (Exception e) {
			Log.d(TAG,"!!!!e=" + e);
			insert = false;
		} finally {
			close(cursor);
		}
		return insert; // 成功加入已收藏列表
	}

	// 判断数据是否已经收藏
	public boolean checkFavItem(ListItem vItem) {
		Log.d(TAG,"checkFavItem");
		Cursor cursor = null;
		boolean exist = false;
		String id = String.valueOf(vItem.movieID);
		try {
			ContentResolver cr = getContentResolver();
			cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_FAVOURITE), null, "id=?",
					new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst())
				exist = true;
		} catch (Exception e) {
			Log.d(TAG,"e=" + e);
		} finally {
			close(cursor);
		}
		return exist; // 存在
	}

	public void getFavouriteList(List<BaseItem> data, int type) {
		Log.d(TAG,"getFavouriteList");
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_FAVOURITE), null, null,
					null, null);
			// Walks from the last row back to the first, so the list comes out in reverse of the
			// cursor order.
			if (cursor.moveToLast())
				while (cursor.isBeforeFirst() == false) {
					data.add(mappingToFavourite(cursor));
					cursor.moveToPrevious();
				}

		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			close(cursor);
		}
	}

	/**
	 * The loop keeps overwriting item, so the last matching row is returned. If there is none, or
	 * on error, it returns null. A LibraryItem is returned through the VideoItem type.
	 */
	public VideoItem getPlayRecord(ListItem listItem) {
		Log.d(TAG,"checkPlayRecord");
		Cursor cursor = null;
		VideoItem item = null;
		String id = String.valueOf(listItem.movieID);
		try {
			ContentResolver cr = getContentResolver();
			cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_RECORD_SEGMENT), null, "id=?",
					new String[] { id }, null);
			if (cursor.moveToFirst())
				while (cursor.isAfterLast() == false) {
					item = mappingToLibrary(cursor);
					cursor.moveToNext();
				}
		} catch (Exception e) {
			Log.d(TAG,"e=" + e);
		} finally {
			close(cursor);
		}
		return item;
	}

	/**
	 * An existing record for the movie is deleted first and a new one is inserted, so a replayed
	 * movie moves to the end of the record table.
	 */
	public void addPlayRecord(VideoItem item) {
		Log.d(TAG,"addPlayRecord");
		Cursor cursor = null;
		try {
			ContentResolver cr = getContentResolver();
			cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_RECORD_SEGMENT), null, "id=?", new String[] { String
					.valueOf(item.movieID) }, null);
			LibraryItem value = new LibraryItem(item);
			String sql = "";
			ContentValues values = new ContentValues();
			if (cursor != null && cursor.moveToFirst()) {
				// 查询是否已经存在，如果存在删除之
				sql = value.deleteRecordSql();
				Log.d(TAG,"Delete record : " + sql);
				cr.delete(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_RECORD_SEGMENT), sql, null);
			}
			// 默认做插入数据库操作，插入到末尾
			sql = value.insertRecordSql();
			values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
			Uri uri = cr.insert(ContentUris.withAppendedId(BisinessColumns.URI, 0), values);
			Log.d(TAG,"Inserted new item: " + uri.toString());
			Log.d(TAG,sql);
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			close(cursor);
		}
	}

	/************** 播放回看操作 *************/
	public boolean addToRecord(ListItem item) {
		// Inserts the movie into the record table only if absent; returns false when it already
		// existed.
		Log.d(TAG,"addToRecQueue");
		Cursor cursor = null;
		boolean insert = true; // 默认加入到队列中去
		String id = String.valueOf(item.movieID);
		try {
			ContentResolver cr = getContentResolver();
			cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_RECORD), null, "id=?",
					new String[] { id }, null);
			if (cursor != null && cursor.moveToFirst())
				insert = false;
			if (insert) {
				ContentValues values = new ContentValues();
				String sql = item.insertRecordSql();
				Log.d(TAG,sql);
				values.put(BisinessColumns.ITEM_INSERT_SQL, sql);
				// 插入到数据库中
				Uri uri = cr.insert(ContentUris.withAppendedId(BisinessColumns.URI, 0), values);
				Log.d(TAG,"Inserted new item: " + uri.toString());
			}
		} catch (Exception e) {
			Log.d(TAG,"!!!!e=" + e);
		} finally {
			close(cursor);
		}
		return insert;
	}

	public void getRecordList(List<BaseItem> data, int type) {
		Log.d(TAG,"getRecordList");
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_RECORD), null, null,
					null, null);
			// Reverse walk, as in getFavouriteList.
			if (cursor.moveToLast())
				while (cursor.isBeforeFirst() == false) {
					data.add(mappingToFavourite(cursor));
					cursor.moveToPrevious();
				}
		} catch (Exception e) {
			Log.d(TAG,e.toString());
		} finally {
			close(cursor);
		}
	}

	/**
	 * Reads 22 columns by position, from 1 to 22; columns 1 and 17 go through parseInt, so a null
	 * or non-numeric value there throws to the caller's catch.
	 */
	ListItem mappingToFavourite(Cursor cursor) {
		Log.d(TAG,"mappingToLibrary");
		ListItem item = new ListItem();
		item.movieID = Integer.parseInt(cursor.getString(1));
		item.caption = cursor.getString(2);
		item.source = cursor.getString(3);
		item.duration = cursor.getString(4);
		item.createDate = cursor.getString(5);
		item.desc = cursor.getString(6);

		item.link = cursor.getString(7);
		item.downurl = cursor.getString(8);
		item.streamurl = cursor.getString(9);
		item.icon = cursor.getString(10);
		item.purchase = cursor.getString(11);
		item.price = cursor.getString(12);
		item.menuname = cursor.getString(13);
		item.menuurl = cursor.getString(14);

		item.menuid = cursor.getString(15);
		item.hightlight = cursor.getString(16);
		item.rate = Integer.parseInt(cursor.getString(17));
		item.keywork = cursor.getString(18);
		item.director = cursor.getString(19);
		item.actor = cursor.getString(20);
		item.date = cursor.getString(21);
		item.style = cursor.getString(22);
		item.type = BaseItem.ITEM_LIST;
		return item;
	}

	/**
	 * Unlike the two-argument overload, this deletes without checking the download queue first.
	 */
	public void deleteItem(String sql) {
		try {
			ContentResolver contentResolve = getContentResolver();
			contentResolve.delete(ContentUris.withAppendedId(BisinessColumns.URI, 1), sql, null);
			Log.d(TAG,"deleteItem  --->   " + sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts null, so callers can pass a cursor whose query never ran.
	 */
	private void close(Cursor cursor) {
		Log.d(TAG,"close");
		if (cursor != null)
			cursor.close();
	}

	/**
	 * 已经下载完成或队列中没有，对应的某一集的视频
	 * 
	 * @param curItem
	 * @param flag
	 * @return
	 */
	public boolean hasData(ListItem curItem, int flag) {
		// Same query as hasVideoByMovieID but with no try block, so provider exceptions reach the
		// caller and the cursor is then left open.
		boolean exist = false;
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT), null,
				"id=? AND downloadFinish=?", new String[] { String.valueOf(curItem.movieID),
						String.valueOf(flag) }, null);
		if (cursor != null && cursor.moveToFirst())
			exist = true;
		close(cursor);
		return exist;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG,"onBind");
		// The same binder instance is returned for every bind.
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG,"onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.d(TAG,"onRebind");
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		// Unregisters the receiver and drops pending timer runs; image threads that have already
		// started keep running.
		unregisterReceiver(clientMessageReceiver);
		timerHandler.removeCallbacks(mPostTimeTask);
		super.onDestroy();
	}

	/**
	 * Indices of data: 0 is the movie ID, 1 the user ID, 2 the comment, 3 the keyword and 4 the
	 * rate. Only the comment and keyword are URL-encoded. The rate is parsed as a float and
	 * truncated, for example "4.5" gives 4. Any exception is printed and leads to false unless the
	 * body was already read.
	 */
	public boolean postComment(String[] data) {
		URL postUrl;
		StringBuffer sb = null;
		HttpURLConnection connection = null;
		try {
			postUrl = new URL("http://203.0.113.10:8088/cms/movieComment");
			connection = (HttpURLConnection) postUrl.openConnection();

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			connection.connect();

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());

			int rate = (int) Float.parseFloat(data[4]);
			String content = String.format("token=%s&movieID=%s&uid=%s&comment=%s&keyword=%s&rate=%s&version=%s", token(),
					data[0], data[1], URLEncoder.encode(data[2], "utf-8"), URLEncoder.encode(data[3], "utf-8"), String
							.valueOf(rate), "1_9");

			// writeBytes sends one byte per char, so the URL-encoded fields go out as ASCII.
			out.writeBytes(content);
			out.flush();
			out.close();

			String line;

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			sb = new StringBuffer();
			while ((line = reader.readLine()) != null)
				sb.append(line);

			reader.close();
			// 断开连接
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 出错时也断开连接，释放其流
			if (connection != null)
				connection.disconnect();
		}
		// Success means the response body contains the ok marker.
		return sb != null && sb.indexOf("<xml>ok</xml>") != -1;
	}

	/**
	 * Indices of data: 0 is the name, 1 the email and 2 the content, each encoded with the
	 * one-argument URLEncoder.encode, which uses the platform default charset.
	 */
	public boolean postFeedback(String[] data) {
		URL postUrl;
		StringBuffer sb = null;
		HttpURLConnection connection = null;
		try {
			postUrl = new URL("http://203.0.113.10:8088/cms/saveUserMessage");
			connection = (HttpURLConnection) postUrl.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			connection.connect();

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			String content = String.format("token=%s&devicetype=%s&name=%s&email=%s&content=%s", token(), "iphone",
					URLEncoder.encode(data[0]), URLEncoder.encode(data[1]), URLEncoder.encode(data[2]));

			out.writeBytes(content);
			out.flush();
			out.close();

			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			sb = new StringBuffer();
			while ((line = reader.readLine()) != null)
				sb.append(line);

			reader.close();
			// 断开连接
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 出错时也断开连接，释放其流
			if (connection != null)
				connection.disconnect();
		}
		// Any body containing "ok" anywhere counts as success, which is a looser test than
		// postComment's.
		return sb != null && sb.indexOf("ok") != -1;
	}

	/**
	 * Reads the token from the private preferences file on every call and also caches it in the
	 * static field; it returns "" when none is stored.
	 */
	public String token() {
		Log.d(TAG,"token");
		// Restore preferences
		SharedPreferences settings = getSharedPreferences("brilaTra", Context.MODE_PRIVATE);
		token = settings.getString("token", "");

		return token;
	}

	/**
	 * commit writes synchronously and blocks the calling thread until the value is stored.
	 */
	public void setOnlyUseWIFI(boolean data) {
		Log.d(TAG,"setOnlyUseWIFI");
		SharedPreferences pref = getSharedPreferences("brilaTra", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("PREF_ONLY_WIFI", data);
		editor.commit();
	}

	/**
	 * Defaults to false when the preference has never been set.
	 */
	public boolean getOnlyUseWIFI() {
		Log.d(TAG,"getOnlyUseWIFI");
		SharedPreferences pref = getSharedPreferences("brilaTra", MODE_PRIVATE);
		return pref.getBoolean("PREF_ONLY_WIFI", false);
	}

	/**
	 * Stored under a separate key from the Wi-Fi-only flag; the two are independent.
	 */
	public void canUseMobileNetwork(boolean data) {
		Log.d(TAG,"canMobileNetwork");
		SharedPreferences pref = getSharedPreferences("brilaTra", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("USE_MOBILE_NETWORK", data);
		editor.commit();
	}

	public boolean getUseMobileNetwork() {
		Log.d(TAG,"getUseMobileNetwork");
		SharedPreferences pref = getSharedPreferences("brilaTra", MODE_PRIVATE);
		return pref.getBoolean("USE_MOBILE_NETWORK", false);
	}

	/**
	 * Returns "WIFI" or "MOBILE" for a connected network, and "" when nothing is connected or for
	 * any other network type.
	 */
	public String getConnectedType() {
		String network = "";
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				network = "WIFI";
			else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				network = "MOBILE";
		}

		return network;
	}

	/**
	 * Uses isAvailable rather than isConnected, so a network that is available but not yet
	 * connected counts as active; getFeeds and getImage both gate on this.
	 */
	public boolean isNetActive() {
		Log.d(TAG,"isNetActive");
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable())
			flag = false;
		else
			flag = true;

		return flag;
	}

	/**
	 * Returns whatever TelephonyManager.getDeviceId reports for this device.
	 */
	public String getImei() {
		TelephonyManager telephony;
		telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.getDeviceId();
	}
}
