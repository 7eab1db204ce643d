/*
 * Exercises BusinessService over broadcasts in the order the screens use it: ask sends a
 * NOTIFY_CLIENT_MESSAGE carrying the URL, item type, identity and the reply code under the
 * screen's key, waits for that code in a NOTIFY_SERVICE_MESSAGE, then reads the parsed items with
 * getList. Two receivers registered in setUp record each reply identity and each image request in
 * lists that ask and the image test clear before a request. offline points http.proxyPort at a
 * closed port, so a repeated request has to be answered from CacheManager, and restores the port
 * in finally. Favourites, records, comments and feedback are checked through the service's methods
 * called directly.
 */
package cn.gartania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.brilaTra.www.R;
import cn.gartania.www.cache.CacheManager;
import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CategoryItem;
import cn.gartania.www.datastruct.ChildCategoryItem;
import cn.gartania.www.datastruct.CommentItem;
import cn.gartania.www.datastruct.HomeItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.datastruct.VideoItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feeds, images, favourites/records and posts through BusinessService, asked the way the screens
 * ask: a NOTIFY_CLIENT_MESSAGE broadcast, the NOTIFY_SERVICE_MESSAGE reply, then getList.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * Base address of the content server; the search feed uses a different host.
	 */
	static final String CMS = "http://203.0.113.10:8088/HDCinemaCms/";

	AppHost host;
	// 服务回复的 NOTIFY_SERVICE_MESSAGE_IDENTITY
	final List<Integer> replies = new CopyOnWriteArrayList<>();
	// 发给服务的图片请求
	final List<String> imageAsks = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Records the identity of each service reply, 0 when the extra is absent.
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				replies.add(intent.getIntExtra(BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, 0));
			}
		}, new IntentFilter(BusinessService.NOTIFY_SERVICE_MESSAGE));
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only client messages with identity 2 are image requests; the default -1 keeps
				// messages without the extra out.
				if (intent.getIntExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, -1) == 2)
					imageAsks.add(intent.getStringExtra("PREF_IMAGE_NAME"));
			}
		}, new IntentFilter(BusinessService.NOTIFY_CLIENT_MESSAGE));
	}

	/** One screen's request: URL, ITEM_TYPE, identity and reply code as the screen sends them. */
	record Feed(String url, int itemType, int identity, String replyKey, int replyCode, String ids) {
	}

	@Test
	public void everyFeedReachesItsListAndComesFromTheCacheTheSecondTime() throws Exception {
		String t = ParamSetting.TOKEN;
		// Each entry pairs the URL a screen builds with the identity and reply code it uses and
		// the ids expected in the parsed list, joined by commas as ids() does.
		List<Feed> feeds = List.of(
				// Recommand
				new Feed(CMS + "outRecommend?token=" + t + "&devicetype=iphone&version=1_9", 10, 10,
						"NOTIFY_SERVICE_MESSAGE_HOME", Recommand.NOTIFY_SERVICE_MESSAGE_HOME,
						"1001,1018,1026,1010,1028,1032,1036,1041"),
				// Category
				new Feed(CMS + "initSortListAction2?token=" + t + "&devicetype=iphone&version=1_9", 21, 20,
						"NOTIFY_SERVICE_MESSAGE_CATEGORY", Category.NOTIFY_SERVICE_MESSAGE_CATEGORY,
						"1,2,3,4,5,6,7,8,9"),
				// CategoryList: child categories, page 1 and the next page
				new Feed(CMS + "getChildSort?sortid=1&token=" + t + "&devicetype=iphone&version=1_9", 22, 22,
						"NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY", CategoryList.NOTIFY_SERVICE_MESSAGE_CHILD_CATEGORY,
						"11,12,13"),
				new Feed(CMS + "getMovieListBySort?sortid=1&page=1&token=" + t + "&devicetype=iphone", 1,
						CategoryList.channelID, "NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST",
						CategoryList.NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST, range(1001, 1020)),
				new Feed(CMS + "getMovieListBySort?sortid=1&page=2&token=" + t + "&devicetype=iphone", 1,
						CategoryList.channelID, "NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST",
						CategoryList.NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST, range(1021, 1025)),
				// Search
				new Feed("http://203.0.113.1:8088/HDCinemaCms/search2?token=" + t + "&q=" + URLEncoder.encode("龙", "UTF-8")
						+ "&p=1&devicetype=iphone&version=1_9", 1, 30,
						"NOTIFY_SERVICE_MESSAGE_SEARCH", Search.NOTIFY_SERVICE_MESSAGE_SEARCH,
						"1001,1003,1007,1012,1028,1041"),
				// PlayBack: the film's episodes
				new Feed(CMS + "getAllVideoListAction3?movieid=1001&devicetype=iphone&token=" + t, 4, 60,
						"NOTIFY_SERVICE_MESSAGE_PLAYBACK", PlayBack.NOTIFY_SERVICE_MESSAGE_PLAYBACK,
						"10011,10012,10013"));
		// The first ask reaches the server; waitForCache then waits for the saved file, because
		// saving happens after the reply, and the offline ask must give the same ids.
		for (Feed f : feeds) {
			assertEquals(f.url(), f.ids(), ids(ask(f)));
			// 第二次：服务器不可达，只能从缓存得到
			waitForCache(f.url());
			offline(() -> assertEquals("cached " + f.url(), f.ids(), ids(ask(f))));
		}
	}

	@Test
	public void imageIsFetchedOnceSavedAndThenShownFromTheFile() throws Exception {
		// Page two of the category list is used because its first image name is known.
		ArrayList<BaseItem> list = new ArrayList<>(ask(new Feed(
				CMS + "getMovieListBySort?sortid=1&page=2&token=" + ParamSetting.TOKEN + "&devicetype=iphone", 1,
				CategoryList.channelID, "NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST",
				CategoryList.NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST, null)));
		String name = list.get(0).imgPath();
		assertEquals("m1021.png", name);
		// Deleting the file first keeps the test independent of earlier runs that saved it.
		new File(ParamSetting.getImagePath(name)).delete();
		assertNull(ParamSetting.loadImage(name));

		// 列表第一次显示：占位图，并向服务要图
		replies.clear();
		// A new ListAdapter with no saved image shows the placeholder resource and asks the
		// service for the picture; the wait needs both the image reply and a loadable file.
		ImageView icon = icon(new ListAdapter(host.app, list).getView(0, null, null));
		assertEquals(R.drawable.placeholderimage, shadowOf(icon.getDrawable()).getCreatedFromResId());
		AppHost.waitFor(() -> replies.contains(Recommand.NOTIFY_SERVICE_MESSAGE_IMAGE) && ParamSetting.loadImage(name) != null);
		// Exactly one request for this name so far.
		assertEquals(1, Collections.frequency(imageAsks, name));
		assertTrue(new File(ParamSetting.getImagePath(name)).length() > 0);
		assertNotNull(ParamSetting.loadImage(name));

		// 再次显示（新的列表）：从文件显示，不再请求
		icon = icon(new ListAdapter(host.app, list).getView(0, null, null));
		// Idling the main looper runs queued work; a 120-pixel-wide bitmap is the saved image read
		// from file, and the count staying at 1 shows no second fetch.
		AppHost.idle();
		assertEquals(120, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals(1, Collections.frequency(imageAsks, name));

		// 图存不进文件（该处是个目录）：报取图失败，而不是已取得
		File blocked = new File(ParamSetting.getImagePath(list.get(1).imgPath()));
		// A directory at the image path makes writing the file fail; the wait ends on either
		// outcome, and the list must hold only the failure reply.
		blocked.delete();
		assertTrue(blocked.mkdirs());
		try {
			replies.clear();
			new ListAdapter(host.app, list).getView(1, null, null);
			AppHost.waitFor(() -> replies.contains(Recommand.NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED)
					|| replies.contains(Recommand.NOTIFY_SERVICE_MESSAGE_IMAGE));
			assertEquals(List.of(Recommand.NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED), replies);
		} finally {
			// Removed in finally so later runs can save the image there; the directory made above
			// is empty, so delete succeeds.
			blocked.delete();
		}
	}

	@Test
	public void favouritesAndRecordsAreSavedListedNewestFirstAndDeleted() throws Exception {
		List<BaseItem> films = ask(new Feed(
				CMS + "getMovieListBySort?sortid=1&page=2&token=" + ParamSetting.TOKEN + "&devicetype=iphone", 1,
				CategoryList.channelID, "NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST",
				CategoryList.NOTIFY_SERVICE_MESSAGE_CATEGORY_LIST, null));
		// The first two films of page two, ids 1021 and 1022.
		ListItem a = (ListItem) films.get(0), b = (ListItem) films.get(1);
		// 片名带单引号也要存得进去
		b.caption = "It's " + b.caption;
		BusinessService s = host.service;

		// Adding an item already present returns false, for favourites and records alike; records
		// get b before a.
		assertTrue(s.addToFav(a));
		assertTrue(s.addToFav(b));
		assertFalse(s.addToFav(a));
		assertTrue(s.addToRecord(b));
		assertTrue(s.addToRecord(a));
		assertFalse(s.addToRecord(b));

		List<BaseItem> favs = new ArrayList<>();
		// Both lists come newest first: favourites added a then b read back 1022,1021, with b's
		// quoted caption and a's director and rate intact, and records added b then a read back
		// 1021,1022.
		s.getFavouriteList(favs, 1);
		assertEquals("1022,1021", ids(favs));
		assertEquals(b.caption, ((ListItem) favs.get(0)).caption);
		assertEquals(a.director, ((ListItem) favs.get(1)).director);
		assertEquals(a.rate, ((ListItem) favs.get(1)).rate);
		assertEquals("1021,1022", ids(records()));

		// 删除：Collect 的做法，由 ListItem 生成 SQL 交给服务
		s.deleteItem(a.deleteFavSql(String.valueOf(a.movieID)));
		// Deleting a's favourite leaves its record, which only the separate deleteRecSql statement
		// removes.
		favs.clear();
		s.getFavouriteList(favs, 1);
		assertEquals("1022", ids(favs));
		assertEquals("1021,1022", ids(records()));
		s.deleteItem(a.deleteRecSql(String.valueOf(a.movieID)));
		assertEquals("1022", ids(records()));
	}

	@Test
	public void commentAndFeedbackReachTheServerWhoseAnswerDecidesSuccess() throws Exception {
		BusinessService s = host.service;
		// Comment 的数组：影片id、"0"、"昵称|****|内容"、""、评分
		assertTrue(s.postComment(new String[] { "1037", "0", "小林|****|画面很美", "", "4.0" }));
		// The comment feed for the same film lists the posted entry first, with nickname matching
		// the part before the |****| separator, the full text kept as given and the "4.0" rating
		// read as 4.
		Feed comments = new Feed(CMS + "getMovieComment2?token=" + ParamSetting.TOKEN
				+ "&movieID=1037&devicetype=iphone&version=1_9", 9, 70, "NOTIFY_SERVICE_MESSAGE_COMMENT_LIST",
				CommentList.NOTIFY_SERVICE_MESSAGE_COMMENT_LIST, null);
		CommentItem c = (CommentItem) ask(comments).get(0);
		assertEquals("小林", c.nickname);
		assertEquals("小林|****|画面很美", c.comment);
		assertEquals(4, c.rate);

		// MessageActivity 的数组：名字、邮箱、内容
		int before = AppHost.server.messages().size();
		// The newest message on the server must hold the three array entries as name, email and
		// content, in that order.
		assertTrue(s.postFeedback(new String[] { "小林", "lin@example.com", "希望多些纪录片" }));
		List<Map<String, String>> msgs = AppHost.server.messages();
		Map<String, String> m = msgs.get(msgs.size() - 1);
		assertEquals(before + 1, msgs.size());
		assertEquals("小林", m.get("name"));
		assertEquals("lin@example.com", m.get("email"));
		assertEquals("希望多些纪录片", m.get("content"));

		// 服务器不可达：两者都失败；评论列表仍从缓存得到
		waitForCache(comments.url());
		// Offline, both posts return false rather than throwing, while the comment feed still
		// answers from the cache; the unchanged message count afterwards confirms the feedback
		// never arrived.
		offline(() -> {
			assertFalse(s.postComment(new String[] { "1037", "0", "小林|****|再来一条", "", "3.0" }));
			assertFalse(s.postFeedback(new String[] { "小林", "lin@example.com", "再来一条" }));
			assertEquals("小林", ((CommentItem) ask(comments).get(0)).nickname);
		});
		assertEquals(before + 1, AppHost.server.messages().size());
	}

	/** Sends the screen's request, waits for its reply and reads the list as the screen does. */
	private List<BaseItem> ask(Feed f) {
		// Cleared first so the wait below sees only replies to this request.
		replies.clear();
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.putExtra("URL", f.url());
		intent.putExtra("ITEM_TYPE", f.itemType());
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, f.identity());
		intent.putExtra(f.replyKey(), f.replyCode());
		// -4 is given as the fetcher-failed code, so a failure reply also ends the wait and the
		// assert then reports the URL instead of timing out.
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED", -4);
		host.app.sendBroadcast(intent);
		AppHost.waitFor(() -> replies.contains(f.replyCode()) || replies.contains(-4));
		// image replies of an earlier test's threads may come too; only this feed's count
		assertEquals(f.url(), List.of(f.replyCode()), feedReplies());
		List<BaseItem> list = new ArrayList<>();
		// getList fills the list for the given reply code.
		host.service.getList(f.replyCode(), list);
		return list;
	}

	private List<Integer> feedReplies() {
		List<Integer> list = new ArrayList<>(replies);
		// Image replies are removed because image downloads started earlier can reply at any time.
		list.removeAll(List.of(Recommand.NOTIFY_SERVICE_MESSAGE_IMAGE, Recommand.NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED));
		return list;
	}

	/** The network path saves the feed after replying; wait until it is in the cache. */
	private static void waitForCache(String url) {
		CacheManager cm = CacheManager.getInstance();
		// An empty result from getFile for the name derived from the URL is taken as not saved
		// yet.
		AppHost.waitFor(() -> !cm.getFile(cm.getFileName(url)).isEmpty());
	}

	private List<BaseItem> records() {
		List<BaseItem> list = new ArrayList<>();
		host.service.getRecordList(list, 2);
		return list;
	}

	/** Runs body with the HTTP proxy pointed at a port nothing listens on. */
	private static void offline(ThrowingRunnable body) throws Exception {
		int port;
		// Binding port 0 gets a free port from the system, and closing it at once leaves that port
		// with no listener, so proxied connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			body.run();
		} finally {
			// Restored to the test server's port, which the proxy setting points at at all other
			// times.
			System.setProperty("http.proxyPort", String.valueOf(AppHost.server.port()));
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static ImageView icon(View row) {
		return (ImageView) row.findViewById(R.id.ivItemIcon);
	}

	private static String range(int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i <= to; i++)
			sb.append(i > from ? "," : "").append(i);
		return sb.toString();
	}

	private static String ids(List<BaseItem> list) {
		StringBuilder sb = new StringBuilder();
		for (BaseItem it : list) {
			// Picks the id field of each item type: movieID for home and list items, channelID for
			// categories and child categories, and segmentID otherwise, so any other item must be
			// a VideoItem or the cast throws.
			int id = it instanceof HomeItem ? ((HomeItem) it).movieID
					: it instanceof ListItem ? ((ListItem) it).movieID
					: it instanceof CategoryItem ? ((CategoryItem) it).channelID
					: it instanceof ChildCategoryItem ? ((ChildCategoryItem) it).channelID
					: ((VideoItem) it).segmentID;
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		return sb.toString();
	}
}
