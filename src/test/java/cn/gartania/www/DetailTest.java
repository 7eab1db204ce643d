/*
 * Drives the detail page end to end through AppHost: each test starts the tab frame, waits for the
 * home gallery to fill, opens a film from it, then taps views and checks what the page starts,
 * shows or toasts and what the service binder records. Helpers act out the user's gestures
 * (gallery clicks, menu items, wheel drags, delete mode) and read results back as plain lists of
 * captions, stream URLs or segment IDs, so each assert compares a whole sequence. The app keeps
 * its state in statics (VuclipApp.playVideoList and param, TabFrame.serviceBinder, the cache), and
 * AppHost's constructor resets them before each test.
 */
package cn.gartania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;
import android.webkit.WebView;

import cn.gartania.www.cache.CacheManager;
import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.datastruct.VideoItem;
import cn.gartania.www.service.ParamSetting;
import cn.gartania.www.wheel.WheelView;
import cn.gartania.www.wheel.WheelViewAdapter;
import cn.brilaTra.www.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** 详情页：播放、续播与播放记录、网络提示、剧集滚轮、评论、收藏与记录、设置菜单 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private AppHost host;
	/**
	 * The first tab's page; openDetail clicks its gallery and menu opens its settings dialog from
	 * its title button.
	 */
	private Recommand home;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		home = (Recommand) host.startTabs();
		// openDetail clicks gallery positions 0 to 2, so every test needs the gallery loaded
		// before it starts.
		AppHost.waitFor(() -> home.g.getAdapter().getCount() > 0);
	}

	@Test
	public void playGoesInOrderKeepsPositionAndResumes() {
		PlayBack page = openDetail(0); // 1001, 3 集
		// btnPlay2 plays the whole film, so the playlist should hold every episode's segment,
		// starting with the first.
		page.findViewById(R.id.btnPlay2).performClick();
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoViewKeeping.class.getName(), play.getComponent().getClassName());
		assertEquals(List.of(10011, 10012, 10013), segments(VuclipApp.playVideoList));

		// Robolectric only records the started intent, so the test builds the player itself from
		// that intent.
		ActivityController<VideoViewKeeping> player = Robolectric.buildActivity(VideoViewKeeping.class, play).setup();
		VideoView video = player.get().findViewById(R.id.surface_view);
		ShadowVideoView sv = shadowOf(video);
		assertEquals(stream(page, 0), sv.getVideoURIString());
		// Calling the completion listener by hand ends episode one; the player should move
		// straight on to the second stream.
		sv.getOnCompletionListener().onCompletion(null);
		assertEquals(stream(page, 1), sv.getVideoURIString());
		// Seeking to 60000 ms and then tearing the player down makes it save a play record, whose
		// size field holds that position.
		video.seekTo(60000);
		player.pause().stop().destroy();
		// VuclipApp.param at index 1 holds the opened film's ListItem, which the service uses to
		// look up the record.
		VideoItem record = TabFrame.serviceBinder.getPlayRecord((ListItem) VuclipApp.param.get(1));
		assertEquals(10012, record.segmentID);
		assertEquals(60000, record.size);

		// 再次播放：提示续播，选继续则从第 2 集的位置开始
		page.findViewById(R.id.btnPlay2).performClick();
		// With a saved record, playing first asks whether to continue.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.alert_tip_message), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		play = shadowOf(page).getNextStartedActivity();
		// Continuing drops the episodes before the recorded one, so the list starts at the second
		// segment.
		assertEquals(List.of(10012, 10013), segments(VuclipApp.playVideoList));
		player = Robolectric.buildActivity(VideoViewKeeping.class, play).setup();
		video = player.get().findViewById(R.id.surface_view);
		assertEquals(stream(page, 1), shadowOf(video).getVideoURIString());
		// The new player seeks to the saved 60000 ms itself.
		assertEquals(60000, video.getCurrentPosition());
		player.pause().stop().destroy();

		// 空的播放列表：只提示，离开时不出错
		VuclipApp.playVideoList.clear();
		Robolectric.buildActivity(VideoViewKeeping.class).setup().pause().stop().destroy();

		// Playing also left a record, so the records view of the collect tab (btnMid2) lists the
		// film once.
		Collect collect = host.tab(R.id.radio_button5);
		collect.findViewById(R.id.btnMid2).performClick();
		assertEquals(List.of("龙城往事"), captions(collect));
	}

	@Test
	public void networkGateAsksOnMobileAndFailsWithoutNetwork() {
		PlayBack page = openDetail(1); // 1018
		// On a mobile network playing waits for consent, so no activity may start before the
		// dialog is answered.
		host.network(ConnectivityManager.TYPE_MOBILE);
		page.findViewById(R.id.btnPlay2).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(page.getString(R.string.use_tip), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Accepting stores the consent in the service and then starts the player.
		assertTrue(TabFrame.serviceBinder.getUseMobileNetwork());
		assertEquals(VideoViewKeeping.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection; ivPlay must then show a new net_error dialog
		// and start nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		page.findViewById(R.id.ivPlay).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error != ask && error.isShowing());
		assertEquals(page.getString(R.string.net_error), shadowOf(error).getTitle().toString());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void wheelPicksTheEpisodeToPlayAndDownload() throws Exception {
		PlayBack page = openDetail(0); // 1001
		WheelView wheel = page.findViewById(R.id.country);
		// Row 0 is the "all" entry, followed by one row per episode with its title and duration.
		assertEquals(List.of(page.getString(R.string.all), "第1集_龙城往事 (30:00)", "第2集_龙城往事 (29:10)",
				"第3集_龙城往事 (27:00)"), wheelRows(wheel));

		// Selecting row 2 picks only the second episode.
		drag(wheel, 2);
		assertEquals(2, wheel.getCurrentItem());
		page.findViewById(R.id.ivDownload).performClick();
		assertEquals(page.getString(R.string.success_to_download), ShadowToast.getTextOfLatestToast());
		List<BaseItem> done = new ArrayList<BaseItem>();
		// Polls the library list with argument 1 until it holds an entry, then reads it with
		// argument 0 to check that only the second episode's segment was stored.
		AppHost.waitFor(() -> {
			done.clear();
			TabFrame.serviceBinder.getLibraryList(done, 1);
			return done.size() > 0;
		});
		TabFrame.serviceBinder.getLibraryList(done, 0);
		assertEquals(List.of(10012), segments(done));

		// With the wheel still on row 2, play starts from the second episode and skips the first.
		page.findViewById(R.id.ivPlay).performClick();
		assertTrue(shadowOf(page).getNextStartedActivity() != null);
		assertEquals(List.of(10012, 10013), segments(VuclipApp.playVideoList));
	}

	@Test
	public void commentsListAndPostingOne() {
		PlayBack page = openDetail(2); // 1026
		page.findViewById(R.id.tvComment).performClick();
		// tvComment switches the current tab to the comment list, which show() then starts.
		CommentList list = host.show();
		// The progress view is hidden once the first comment answer has arrived.
		AppHost.waitFor(() -> list.findViewById(R.id.progressDialog).getVisibility() == View.GONE);
		// 服务在回复之后才把这页存进缓存：等它存好，下面清缓存才清得掉
		CacheManager cm = CacheManager.getInstance();
		String cached = cm.getFileName("http://203.0.113.10:8088/HDCinemaCms/getMovieComment2?token="
				+ ParamSetting.TOKEN + "&movieID=1026&devicetype=iphone&version=1_9");
		// An empty file means the service has not yet written the answer to the cache.
		AppHost.waitFor(() -> !cm.getFile(cached).isEmpty());
		list.findViewById(R.id.tvGotoComment).performClick();
		Comment comment = host.show();

		// An empty nickname is refused with the enter_name toast.
		comment.findViewById(R.id.btnTitleRight).performClick();
		assertEquals(comment.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
		// nanoTime makes the content unique, so the row checked later can only come from this
		// post.
		String text = "好看 " + System.nanoTime();
		((TextView) comment.findViewById(R.id.etNickname)).setText("小李");
		((TextView) comment.findViewById(R.id.etContent)).setText(text);
		comment.findViewById(R.id.btnTitleRight).performClick();
		assertEquals(comment.getString(R.string.send_comment_success), ShadowToast.getTextOfLatestToast());

		// Posting sends the tab back to the comment list, and show() resumes that same page
		// instead of building a new one.
		assertTrue(host.show() == list);
		// The service answers a page it has fetched from its cache until a new process clears it.
		cm.clearCache();
		// Switching to another tab and back pauses and resumes the list page, and resuming fetches
		// the comments again.
		host.tab(R.id.radio_button2);
		host.tab(R.id.radio_button1);
		ListView lv = list.findViewById(R.id.lvCommentList);
		AppHost.waitFor(() -> lv.getAdapter().getCount() > 0);
		// getView with a null convert view builds a fresh row from the adapter's data.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("小李", ((TextView) row.findViewById(R.id.tvCommentNickname)).getText().toString());
		assertEquals(text, ((TextView) row.findViewById(R.id.tvCommentContent)).getText().toString());
		// 有了评论，"暂无评论"随之隐去
		assertEquals(View.GONE, list.findViewById(R.id.tvNoComment).getVisibility());
	}

	@Test
	public void favouritesAndRecordsWithDeleteMode() {
		PlayBack page = openDetail(1); // 1018
		// Marking the film as a favourite; ivPlay below also leaves a play record for the records
		// view.
		page.findViewById(R.id.ivFav).performClick();
		assertEquals(page.getString(R.string.fav_success), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.ivPlay).performClick();

		Collect collect = host.tab(R.id.radio_button5);
		// The collect tab opens on favourites.
		assertEquals(List.of("南方的雨"), captions(collect));
		deleteFirstRow(collect);
		assertEquals(List.of(), captions(collect));
		// Deleting the row also removes the favourite from the service.
		assertFalse(TabFrame.serviceBinder.checkFavItem((ListItem) VuclipApp.param.get(1)));

		// btnMid2 switches to the play records, where the same delete flow applies.
		collect.findViewById(R.id.btnMid2).performClick();
		assertEquals(List.of("南方的雨"), captions(collect));
		deleteFirstRow(collect);
		assertEquals(List.of(), captions(collect));
		List<BaseItem> records = new ArrayList<BaseItem>();
		TabFrame.serviceBinder.getRecordList(records, 1);
		assertTrue(records.isEmpty());
	}

	@Test
	public void settingsMenuOpensAboutFeedbackHelpAndNetSetting() {
		// Menu item 0 opens About; building it only checks that it starts.
		Intent about = menu(0);
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		Robolectric.buildActivity(About.class, about).setup();

		MessageActivity msg = Robolectric.buildActivity(MessageActivity.class, menu(1)).setup().get();
		// An empty feedback form is refused with the enter_name toast.
		msg.findViewById(R.id.btnTitleRight).performClick();
		assertEquals(msg.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
		String text = "feedback " + System.nanoTime();
		((TextView) msg.findViewById(R.id.mailname)).setText("li");
		((TextView) msg.findViewById(R.id.mail)).setText("li@example.com");
		((TextView) msg.findViewById(R.id.mailtext)).setText(text);
		msg.findViewById(R.id.btnTitleRight).performClick();
		assertEquals(msg.getString(R.string.message_update_success), ShadowToast.getTextOfLatestToast());
		assertTrue(msg.isFinishing());
		boolean sent = false;
		// The content server keeps each posted form as a map; one of them must carry this content
		// and email.
		for (Map<String, String> m : AppHost.server.messages()) {
			sent |= text.equals(m.get("content")) && "li@example.com".equals(m.get("email"));
		}
		assertTrue(sent);

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, menu(2)).setup().get();
		WebView web = help.findViewById(R.id.webview);
		// The help page loads its fixed help URL into its WebView.
		assertEquals("http://help.app.example/appinfo/help_426.html", shadowOf(web).getLastLoadedUrl());

		NetSetting net = Robolectric.buildActivity(NetSetting.class, menu(3)).setup().get();
		CheckBox box = net.findViewById(R.id.setting_net);
		// Mobile consent starts off, as AppHost begins each test with a fresh service.
		assertFalse(box.isChecked());
		// Ticking the box stores mobile consent in the service and closes the page.
		box.performClick();
		assertTrue(TabFrame.serviceBinder.getUseMobileNetwork());
		assertTrue(net.isFinishing());
	}

	/** 点首页上方画廊的第 pos 部影片，等详情页取回剧集 */
	private PlayBack openDetail(int pos) {
		home.g.performItemClick(null, pos, pos);
		PlayBack page = host.show();
		// messageList fills once the detail page has fetched the film's episodes.
		AppHost.waitFor(() -> page.messageList.size() > 0);
		return page;
	}

	/** 设置菜单的第 item 项打开的页面 */
	private Intent menu(int item) {
		home.findViewById(R.id.btnTitleLeft).performClick();
		// clickOnItem picks an entry of the settings dialog; idle() lets the resulting start go
		// through before the intent is read.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AppHost.idle();
		return shadowOf(home).getNextStartedActivity();
	}

	/** 像手指一样上拖滚轮，直到 item 停在中间再松手 */
	private static void drag(WheelView wheel, int item) {
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		// The drag starts 200 px below the centre to leave room for upward moves.
		float y = wheel.getHeight() / 2f + 200;
		// 行高为项布局的高，滚轮按 3 行高量出；每次移动约四分之一行
		int step = Math.max(4, wheel.getHeight() / 3 / 4);
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The current item is checked after every move, and 200 moves at most stop the loop if the
		// wheel never gets there.
		for (int i = 0; i < 200 && wheel.getCurrentItem() < item; i++) {
			// Spacing the events 300 ms apart and waiting 1000 ms before lifting keeps the drag
			// slow and ends it on a still finger.
			t += 300;
			y -= step;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
			AppHost.idle();
		}
		t += 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idle();
	}

	/** 滚轮各行显示的文字 */
	private static List<String> wheelRows(WheelView wheel) throws Exception {
		// The wheel's adapter is private, so it is read by reflection.
		Field f = WheelView.class.getDeclaredField("viewAdapter");
		f.setAccessible(true);
		WheelViewAdapter adapter = (WheelViewAdapter) f.get(wheel);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			// getItem with null views builds each row fresh, so rows count even when they are off
			// screen.
			rows.add(((TextView) adapter.getItem(i, null, null).findViewById(R.id.flag)).getText().toString());
		}
		return rows;
	}

	/** 进入删除模式（已按下时先退出再进入），点第一行的删除图标 */
	private static void deleteFirstRow(Collect collect) {
		ToggleButton edit = collect.findViewById(R.id.tbtnTitleRight);
		// Clicking twice when the toggle is already on leaves delete mode switched on freshly.
		if (edit.isChecked()) {
			edit.performClick();
		}
		edit.performClick();
		ListView lv = collect.findViewById(R.id.lvCollect);
		// A fresh row for position 0; its delete button must be visible in delete mode before it
		// is clicked.
		View delete = lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnDelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
	}

	private static List<String> captions(Collect collect) {
		ListView lv = collect.findViewById(R.id.lvCollect);
		List<String> out = new ArrayList<String>();
		// Builds every row through the adapter, so captions do not depend on what the list has
		// laid out.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.tvItemCaption)).getText().toString());
		}
		return out;
	}

	private static String stream(PlayBack page, int i) {
		return ((VideoItem) page.messageList.get(i)).streamUrl;
	}

	/**
	 * Every item is cast to VideoItem; any other BaseItem in the list throws ClassCastException.
	 */
	private static List<Integer> segments(List<BaseItem> list) {
		List<Integer> out = new ArrayList<Integer>();
		for (BaseItem item : list) {
			out.add(((VideoItem) item).segmentID);
		}
		return out;
	}
}
