/*
 * Drives the app's activities under Robolectric to check launch and navigation. Each test gets a
 * new AppHost, starts either Loading or the tab frame, then clicks adapter items, title buttons
 * and back keys and reads back the page the host reports as shown. Replies from the service are
 * awaited with AppHost.waitFor on adapter counts, visibility or the bound service field; a fixed
 * sleep is used only where a timed auto-advance must pass. The private helpers at the end build
 * item clicks, upward drags and text reads, so each test is written in terms of what a user does.
 * ParamSetting.TOKEN, Utils.nonetwork and the default ResponseCache are static, so the tests that
 * change them reset them first or in a finally block.
 */
package cn.gartania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilaTra.www.R;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Launch, the tabs and their page stacks, home, categories and search, through the app's own
 * screens, the service and the content-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Recreated in setUp before every test; the tests reach the application, the tab frame and the
	 * page on top only through it.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@Test
	public void loadingGetsTokenOnceAndHandsOverToTabs() {
		// Clearing both the static token and the stored preference sends Loading down the path
		// that asks the server for a new token.
		ParamSetting.TOKEN = "";
		SharedPreferences pref = host.app.getSharedPreferences("brilaTra", Context.MODE_PRIVATE);
		pref.edit().clear().commit();

		// 记下申请令牌的线程：不能是主线程
		List<Thread> askedOn = new CopyOnWriteArrayList<>();
		// The JVM-wide default ResponseCache is consulted by each URLConnection request, so the
		// get hook can record the thread of each getClientToken call; returning null from get and
		// put leaves every request going to the network as before.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				if (uri.getPath().endsWith("getClientToken"))
					askedOn.add(Thread.currentThread());
				return null;
			}

			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		Loading loading;
		try {
			// setup runs create, start and resume; the test then waits until Loading finishes
			// itself, after it has started the next activity.
			loading = Robolectric.buildActivity(Loading.class).setup().get();
			AppHost.waitFor(() -> loading.isFinishing());
		} finally {
			// Reset in finally so the hook cannot reach later tests even when the wait fails.
			ResponseCache.setDefault(null);
		}
		// Exactly one request shows the token is fetched once, and a thread other than the main
		// looper's shows it is not fetched on the UI thread.
		assertEquals(1, askedOn.size());
		assertNotSame(Looper.getMainLooper().getThread(), askedOn.get(0));
		assertEquals(TabFrame.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		String token = pref.getString("token", "");
		// The stored token must be 32 lowercase hex characters, and the same value must be in
		// ParamSetting.TOKEN for the URLs built later.
		assertTrue(token, token.matches("[0-9a-f]{32}"));
		assertEquals(token, ParamSetting.TOKEN);

		// 再次启动：用已存的令牌，不再申请
		ParamSetting.TOKEN = "";
		// Only the static token is cleared this time, so the preference still holds it; waiting
		// for the bound service gives Loading time to read it back, and the unchanged preference
		// shows nothing new was stored.
		ActivityController<Loading> again = Robolectric.buildActivity(Loading.class).setup();
		AppHost.waitFor(() -> again.get().serviceBinder != null);
		assertEquals(token, ParamSetting.TOKEN);
		assertEquals(token, pref.getString("token", ""));
		// Destroyed so its service binding does not outlive the test.
		again.destroy();
	}

	@Test
	public void loadingWarnsOfNoNetworkNoCardAndLittleSpace() {
		// With the default environment no warning dialog is shown; each block below breaks one
		// condition at a time and expects only that dialog id.
		assertEquals(List.of(), dialogsAtLaunch());

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is expected to show dialog 1.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(List.of(1), dialogsAtLaunch());
		// Wi-Fi is restored and the static Utils.nonetwork flag is reset by hand too, so the next
		// launch is not still treated as offline and only the storage problem counts.
		host.network(ConnectivityManager.TYPE_WIFI);
		Utils.nonetwork = false;

		// An unmounted card is expected to show dialog 2.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(List.of(2), dialogsAtLaunch());

		// 100 MB 可用
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts 4096-byte blocks, so 25600 available blocks are 25600 × 4096 =
		// 104,857,600 bytes, the 100 MB noted above, out of 1 << 20 blocks in total; that amount
		// must show dialog 3.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 25600, 25600);
		assertEquals(List.of(3), dialogsAtLaunch());
	}

	@Test
	public void eachRadioTabShowsItsPage() {
		// startTabs returns the first tab's page; tab(id) both switches tabs and returns the page
		// then shown, and switching back to the first tab must give the same Recommand instance,
		// not a new one.
		Recommand home = (Recommand) host.startTabs();
		assertTrue(host.tab(R.id.radio_button2) instanceof Category);
		assertTrue(host.tab(R.id.radio_button3) instanceof Search);
		assertTrue(host.tab(R.id.radio_button4) instanceof Download);
		assertTrue(host.tab(R.id.radio_button5) instanceof Collect);
		assertSame(home, host.tab(R.id.radio_button1));
	}

	@Test
	public void pageOpensNextInItsTabAndBackReturns() {
		host.startTabs();
		Category category = host.tab(R.id.radio_button2);
		GridView grid = category.findViewById(R.id.gvCategory);
		// The category grid fills only when the service replies, so nine cells mean the reply has
		// arrived.
		AppHost.waitFor(() -> grid.getAdapter().getCount() == 9);
		// Position 1 opens a CategoryList inside the category tab's own stack, titled with the
		// chosen category's name.
		click(grid, 1);
		CategoryList list = host.show();
		assertEquals("电视剧", text(list, R.id.tvTitle));

		// 换到别的标签再回来，仍是该标签栈顶的页面
		host.tab(R.id.radio_button1);
		assertSame(list, host.tab(R.id.radio_button2));

		// The title bar's left button acts as back: it pops the list so the category page shows
		// again.
		list.findViewById(R.id.btnTitleLeft).performClick();
		assertSame(category, host.show());
		VuclipApp app = (VuclipApp) host.app;
		// The second tab's stack is down to its single root entry, named "b".
		assertEquals(1, app.getStack2().size());
		assertEquals("b", app.getStack2().peek().getPageName());
	}

	@Test
	public void homeShowsBothGalleriesAndOpensDetail() throws Exception {
		Recommand home = (Recommand) host.startTabs();
		// Waits for the home reply before counting: three entries in home.g and one child in
		// llPointContainer per entry.
		AppHost.waitFor(() -> home.g.getAdapter().getCount() > 0);
		assertEquals(3, home.g.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.llPointContainer)).getChildCount());
		List<String> second = new ArrayList<>();
		// Cells of home.g2 are built straight from its adapter, so captions are read in adapter
		// order whatever is laid out on screen.
		for (int i = 0; i < home.g2.getAdapter().getCount(); i++) {
			View cell = home.g2.getAdapter().getView(i, null, home.g2);
			second.add(((TextView) cell.findViewById(R.id.check_tableTextView01)).getText().toString());
		}
		assertEquals(List.of("开心满堂", "小龙历险记", "长江之源", "绿茵风云", "龙宫奇遇"), second);

		// 两个画廊的 8 张图各向服务器要一次，存下后从文件显示
		AppHost.waitFor(() -> imagesAsked().size() >= 8
				&& imagesAsked().stream().allMatch(name -> ParamSetting.loadImage(name) != null));
		// After all eight requested names load from file, a new cell's drawable has no resource id
		// (-1), so it comes from the file rather than a resource; eight requests with eight
		// distinct names show no image was asked for twice.
		ImageView cover = (ImageView) home.g.getAdapter().getView(0, null, home.g);
		assertEquals(-1, shadowOf(cover.getDrawable()).getCreatedFromResId());
		assertEquals(8, imagesAsked().size());
		assertEquals(8, new HashSet<>(imagesAsked()).size());

		// 刷新：等数据时上方画廊的自动翻页（每 8 秒）不再翻到已清空的列表
		home.findViewById(R.id.btnTitleRight).performClick();
		// Sleeping 8.5 s lets one full 8-second auto-advance period pass while the refreshed data
		// is pending; idle then runs the main-looper tasks queued meanwhile, before the three
		// entries come back.
		Thread.sleep(8500);
		AppHost.idle();
		AppHost.waitFor(() -> home.g.getAdapter().getCount() == 3);

		// Entry 1 of home.g opens a PlayBack page; the back key returns home, and entry 4 of
		// home.g2 then shows the same PlayBack instance with the new title.
		click(home.g, 1);
		PlayBack detail = host.show();
		assertEquals("南方的雨", text(detail, R.id.tvTitle));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(home, host.show());
		click(home.g2, 4);
		assertSame(detail, host.show());
		assertEquals("龙宫奇遇", text(detail, R.id.tvTitle));
	}

	@Test
	public void categoryListPagesChildrenAndDetail() {
		host.startTabs();
		Category category = host.tab(R.id.radio_button2);
		GridView grid = category.findViewById(R.id.gvCategory);
		AppHost.waitFor(() -> grid.getAdapter().getCount() == 9);
		// The captions of the first and last of the nine cells confirm the categories keep the
		// reply's order.
		assertEquals("电影", caption(grid, 0, R.id.tvCategoryCaption));
		assertEquals("少儿", caption(grid, 8, R.id.tvCategoryCaption));

		click(grid, 0);
		CategoryList list = host.show();
		ListView lv = list.findViewById(R.id.lvCategoryList);
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 21);	// 20 部 + "更多"
		assertEquals("龙城往事", caption(lv, 0, R.id.tvItemCaption));
		// The last row, the "more" row, loads page two: the 20 films plus 5 more give 25 rows and
		// no "more" row.
		click(lv, 20);
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 25);
		assertEquals("月光小巷", caption(lv, 24, R.id.tvItemCaption));

		// 刷新：列表先清空（等待时仍可拖动），再回到第一页
		list.findViewById(R.id.btnTitleRight).performClick();
		// The drag is sent while the list is empty and waiting, so touch handling must cope with
		// no rows before the first page returns as 21 rows.
		drag(lv);
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 21);

		// 子类别：动作、喜剧、爱情（+ "全部子类别"格），选爱情从第一页列出其 8 部
		list.findViewById(R.id.tvCategorySearch).performClick();
		GridView children = list.findViewById(R.id.gvCategoryChild);
		AppHost.waitFor(() -> children.getVisibility() == View.VISIBLE && children.getAdapter().getCount() == 4);
		assertEquals("喜剧", caption(children, 1, R.id.tvCategoryCaption));
		// Picking a subcategory restarts the list at page one; exactly 8 rows means its films fit
		// on one page, so no "more" row is added.
		click(children, 2);
		drag(lv);
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 8);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals("南方的雨", caption(lv, 0, R.id.tvItemCaption));

		// Row 1 opens the detail page; after back the same list is on top again and ends at 21
		// rows, the size of an unfiltered first page.
		click(lv, 1);
		PlayBack detail = host.show();
		assertEquals("等你到天亮", text(detail, R.id.tvTitle));
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertSame(list, host.show());
		AppHost.waitFor(() -> lv.getAdapter().getCount() == 21);
	}

	@Test
	public void searchByWordPresetAndEmpty() {
		host.startTabs();
		Search search = host.tab(R.id.radio_button3);
		GridView keywords = search.findViewById(R.id.gvKeyword);
		ListView results = search.findViewById(R.id.lvSearch);
		EditText word = search.findViewById(R.id.etContent);
		View tip = search.findViewById(R.id.tvTip);

		// 预设关键字“功夫”：没有片名含它，显示无结果提示
		click(keywords, 0);
		assertEquals("功夫", word.getText().toString());
		AppHost.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		// The results list stays visible next to the tip even when nothing matches.
		assertEquals(View.VISIBLE, results.getVisibility());

		word.setText("龙");
		search.findViewById(R.id.btnSubmit).performClick();
		// Six rows are what the server returns for this one-character query.
		AppHost.waitFor(() -> results.getAdapter().getCount() == 6);
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals("龙城往事", caption(results, 0, R.id.tvItemCaption));

		// 有结果之后再搜一个没有结果的词：列表清空（等待时仍可拖动），显示提示
		click(keywords, 0);
		// The drag lands while the earlier results are cleared and the new search is pending; no
		// child views afterwards confirms no stale row is left.
		drag(results);
		AppHost.waitFor(() -> tip.getVisibility() == View.VISIBLE);
		assertEquals(0, results.getChildCount());

		// Back on the search page switches from the results list to the keyword grid rather than
		// leaving the tab.
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, keywords.getVisibility());
		assertEquals(View.GONE, results.getVisibility());

		// A whitespace-only word is rejected before any request: a toast asks for a keyword and
		// the keyword grid stays shown.
		word.setText("  ");
		search.findViewById(R.id.btnSubmit).performClick();
		assertEquals(search.getString(R.string.enter_keyword), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, keywords.getVisibility());
	}

	@Test
	public void destroyedPagesAndServiceStopListening() {
		host.startTabs();
		// Taken after the tab frame is running, so only receivers the pages below register and
		// leave behind would change the list.
		List<BroadcastReceiver> before = receivers();
		Robolectric.buildActivity(PlayBack.class).create().destroy();
		Robolectric.buildActivity(DownloadVideoList.class).create().destroy();
		Robolectric.buildActivity(ListActivity.class).create().destroy();
		Robolectric.buildService(BusinessService.class).create().destroy();
		// Comparing the whole list in order shows each created page and the service unregistered
		// everything it registered.
		assertEquals(before, receivers());
	}

	/**
	 * The application's registered receivers in registration order, unwrapped from Robolectric's
	 * wrappers.
	 */
	private List<BroadcastReceiver> receivers() {
		List<BroadcastReceiver> list = new ArrayList<>();
		for (ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers())
			list.add(w.getBroadcastReceiver());
		return list;
	}

	/** The file names of the images the pages asked the service to download, in order. */
	private List<String> imagesAsked() {
		List<String> names = new ArrayList<>();
		// Reads every broadcast ever sent through the application, so the list grows during a test
		// and would show a repeated request for one name twice.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			if (sent.hasExtra("PREF_GET_IMAGE")) {
				names.add(sent.getStringExtra("PREF_IMAGE_NAME"));
			}
		}
		return names;
	}

	/** Launches Loading and returns the ids of the warning dialogs it shows. */
	private List<Integer> dialogsAtLaunch() {
		ActivityController<Loading> c = Robolectric.buildActivity(Loading.class).setup();
		// Waiting for the bound service gives the launch checks time to run; an id from 1 to 3
		// counts only if its dialog exists and is showing.
		AppHost.waitFor(() -> c.get().serviceBinder != null);
		List<Integer> shown = new ArrayList<>();
		for (int id = 1; id <= 3; id++) {
			Dialog d = shadowOf(c.get()).getDialogById(id);
			if (d != null && d.isShowing()) {
				shown.add(id);
			}
		}
		// Destroyed so each call starts from a new Loading and the previous one's dialogs and
		// binding are gone.
		c.destroy();
		return shown;
	}

	/** A finger dragging the list upwards. */
	private static void drag(ListView lv) {
		// Starts 5 px above the bottom edge at the horizontal centre and moves up 30 px every 20
		// ms for ten moves, ending 300 px higher at 220 ms.
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f;
		float y = lv.getHeight() - 5;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	private static void click(AdapterView<?> v, int pos) {
		// performItemClick needs a view, so a new cell is built from the adapter; the listener
		// gets the same position and item id a real tap would give.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, v.getAdapter().getItemId(pos));
	}

	private static String caption(AdapterView<?> v, int pos, int id) {
		// Builds the cell at pos from the adapter, so rows not laid out on screen can be read too.
		return ((TextView) v.getAdapter().getView(pos, null, v).findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
