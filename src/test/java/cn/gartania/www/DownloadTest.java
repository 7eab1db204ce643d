/*
 * Tests the download queue of BusinessService through its screens: the detail page's wheel and
 * download button queue segments, the Download tab and each film's own list show progress and
 * offer pause and delete, and finished films move to the downloaded list and play from their
 * files. Gate takes over the JVM's proxy port from AppHost and holds every episode-file request
 * until open(), so segments stay in progress while the screens are checked. A Gate must therefore
 * exist before the download it should hold, and tearDown closes it. queued() reads the queue as
 * segment IDs and video() maps a segment ID to its file under the library path.
 */
package cn.gartania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import cn.brilaTra.www.R;
import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.LibraryItem;
import cn.gartania.www.datastruct.VideoItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.gartania.www.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Download (issue 4): queue from the detail page, progress, pause/resume, delete, the downloaded
 * list with offline play, and the queue read back after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private AppHost host;
	/**
	 * Stays null in tests where downloads may run through at once; tearDown closes it only when
	 * set.
	 */
	private Gate gate;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.startTabs();
	}

	@After
	public void tearDown() throws IOException {
		if (gate != null) {
			gate.close();
		}
	}

	@Test
	public void detailPageQueuesOnceAndTheFileArrivesWithProgress() throws Exception {
		PlayBack page = openFilm(0); // 1001, three episodes
		// Created before download() so the file requests hit the held proxy.
		gate = new Gate();
		download(page, 2);
		assertEquals(host.app.getString(R.string.success_to_download), ShadowToast.getTextOfLatestToast());
		// Queuing the same episode again is refused with video_is_exist.
		download(page, 2);
		assertEquals(host.app.getString(R.string.video_is_exist), ShadowToast.getTextOfLatestToast());
		download(page, 0); // 全部: the other two join, the chosen one is not queued twice
		// The chosen episode comes first, the others follow in episode order, and the first in the
		// queue is the running one.
		assertEquals(List.of(10012, 10011, 10013), queued(host.service));
		assertEquals(10012, host.service.getCurItem());

		Download tab = host.tab(R.id.radio_button4);
		ListView rows = tab.findViewById(R.id.lvDownload);
		// The Download tab shows one row per film, with a progress bar while its segments load.
		View film = rows.getChildAt(0);
		assertEquals("龙城往事", text(film, R.id.tvItemCaption));
		assertEquals(View.VISIBLE, film.findViewById(R.id.progress_horizontal).getVisibility());
		rows.performItemClick(film, 0, 1001);
		DownloadVideoList own = host.show();
		ListView episodes = own.findViewById(R.id.lvDownload);
		assertEquals(3, episodes.getAdapter().getCount());
		View current = episodes.getChildAt(0);
		assertEquals(View.VISIBLE, current.findViewById(R.id.progress_horizontal).getVisibility());
		// In the film's own list only the running segment shows a progress bar.
		assertEquals(View.INVISIBLE, episodes.getChildAt(1).findViewById(R.id.progress_horizontal).getVisibility());

		// Releasing the gate lets all three held file requests through.
		gate.open();
		drained(); // the screens hear of all three finishing only afterwards
		AppHost.waitFor(() -> episodes.getAdapter().getCount() == 0);
		for (int seg : new int[] { 10011, 10012, 10013 }) {
			// The content server sends 200000 bytes for each episode file.
			assertEquals(200000, video(seg).length());
		}
		assertTrue(queued(host.service).isEmpty());
		// 200000 bytes are about 195.3 KB, shown as 195KB of 195KB.
		assertEquals("195KB/195KB", text(film, R.id.tvTip));
	}

	@Test
	public void pauseStopsTheRunningSegmentAndResumeFinishesIt() throws Exception {
		PlayBack page = openFilm(0);
		gate = new Gate();
		download(page, 0);
		DownloadVideoList own = ownList(0);
		ListView episodes = own.findViewById(R.id.lvDownload);
		assertEquals(10011, host.service.getCurItem());

		// Pausing the running row leaves nothing running (getCurItem is -1) and hides its bar.
		episodes.getChildAt(0).findViewById(R.id.btnPause).performClick();
		AppHost.idle();
		assertEquals(-1, host.service.getCurItem());
		assertEquals(View.INVISIBLE, episodes.getChildAt(0).findViewById(R.id.progress_horizontal).getVisibility());
		assertEquals("暂停", text(episodes.getChildAt(0), R.id.listdetail));

		gate.open();
		// The gate is already open, so the second tap resumes and the queue runs to the end.
		episodes.getChildAt(0).findViewById(R.id.btnPause).performClick();
		drained();
		AppHost.waitFor(() -> episodes.getAdapter().getCount() == 0);
		for (int seg : new int[] { 10011, 10012, 10013 }) {
			assertEquals(200000, video(seg).length());
		}
	}

	@Test
	public void deletingQueuedSegmentsRemovesThemAndTheirFiles() throws Exception {
		PlayBack page = openFilm(0);
		gate = new Gate();
		download(page, 0);
		// After the back button, show() brings back the page the tab now shows, so openFilm can
		// use the gallery again.
		page.findViewById(R.id.btnTitleLeft).performClick();
		host.show();
		page = openFilm(1); // 1018, three episodes
		download(page, 0);
		// Both films' segments stay queued, in the order they were added.
		assertEquals(List.of(10011, 10012, 10013, 10181, 10182, 10183), queued(host.service));

		// Download's edit mode: the row of 1018 takes its segments out of the queue and the store
		Download tab = host.tab(R.id.radio_button4);
		ListView rows = tab.findViewById(R.id.lvDownload);
		((ToggleButton) tab.findViewById(R.id.tbtnTitleRight)).setChecked(true);
		AppHost.idle();
		View row = rows.getChildAt(0);
		// Row order is not assumed; the row of 1018 is found by its caption.
		if (!text(row, R.id.tvItemCaption).equals("南方的雨")) {
			row = rows.getChildAt(1);
		}
		row.findViewById(R.id.btnDelete).performClick();
		AppHost.idle();
		assertEquals(List.of(10011, 10012, 10013), queued(host.service));
		assertFalse(host.service.hasVideoByMovieID(1018, 0));
		assertEquals(1, rows.getAdapter().getCount());

		// the film's own list: a paused part-file goes with its segment; the running one is cancelled
		File part = video(10012);
		try (FileOutputStream out = new FileOutputStream(part)) {
			out.write(new byte[1000]);
		}
		DownloadVideoList own = ownList(0);
		ListView episodes = own.findViewById(R.id.lvDownload);
		// Row 1 is 10012, which is queued but not running.
		episodes.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		AppHost.idle();
		assertFalse(part.exists());
		assertEquals(List.of(10011, 10013), queued(host.service));
		// Row 0 is the running 10011; deleting it cancels it and 10013 takes over.
		episodes.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		AppHost.idle();
		assertEquals(List.of(10013), queued(host.service));
		assertEquals(10013, host.service.getCurItem());

		gate.open();
		AppHost.waitFor(() -> queued(host.service).isEmpty());
		assertEquals(200000, video(10013).length());
		assertFalse(video(10011).exists());
		assertFalse(video(10012).exists());
		AppHost.waitFor(() -> !host.service.hasVideoByMovieID(1001, 0));
	}

	@Test
	public void doneFilmMovesToDownloadedListAndPlaysFromTheFile() throws Exception {
		PlayBack page = openFilm(0);
		download(page, 0);
		// Without a gate the download runs at once; the test waits until the service no longer
		// reports film 1001 for argument 0.
		AppHost.waitFor(() -> !host.service.hasVideoByMovieID(1001, 0));

		Download tab = host.tab(R.id.radio_button4);
		ListView rows = tab.findViewById(R.id.lvDownload);
		assertEquals(0, rows.getAdapter().getCount());
		// 服务还没连上时点"已下载"：页面不出错，列表空着
		TabFrame.serviceBinder = null;
		tab.findViewById(R.id.btnMid2).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		TabFrame.serviceBinder = host.service;
		// Once the binder is back, the same button fills the downloaded list.
		tab.findViewById(R.id.btnMid2).performClick();
		AppHost.idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("龙城往事", text(rows.getChildAt(0), R.id.tvItemCaption));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		page = host.show();
		page.findViewById(R.id.ivPlay).performClick();

		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoViewKeeping.class.getName(), play.getComponent().getClassName());
		List<String> files = new ArrayList<>();
		for (BaseItem item : VuclipApp.playVideoList) {
			files.add(((VideoItem) item).streamUrl);
		}
		// Offline play uses the local file paths as stream URLs, in episode order.
		assertEquals(List.of(video(10011).getPath(), video(10012).getPath(), video(10013).getPath()), files);
		VideoViewKeeping player = Robolectric.buildActivity(VideoViewKeeping.class, play).setup().get();
		VideoView view = player.findViewById(R.id.surface_view);
		assertEquals(video(10011).getPath(), shadowOf(view).getVideoURIString());
	}

	@Test
	public void restartReadsBackOnlyUnfinishedSegments() throws Exception {
		PlayBack page = openFilm(0);
		// Only episode 1 is downloaded first and allowed to finish.
		download(page, 1);
		AppHost.waitFor(() -> !host.service.hasVideoByMovieID(1001, 0));
		// The gate holds the rest, so they stay unfinished in the queue.
		gate = new Gate();
		download(page, 0);
		assertEquals(List.of(10012, 10013), queued(host.service));

		// A new service instance reads the queue back from storage: the finished 10011 is gone and
		// the first unfinished segment runs.
		BusinessService restarted = Robolectric.buildService(BusinessService.class).create().get();
		assertEquals(List.of(10012, 10013), queued(restarted));
		assertEquals(10012, restarted.getCurItem());
	}

	/** Taps a film in the home page's top gallery and waits for its episodes on the detail page. */
	private PlayBack openFilm(int pos) {
		Recommand home = host.show();
		AppHost.waitFor(() -> home.g.getAdapter().getCount() > pos);
		// Calls the gallery's listener directly, with the gallery as parent and no row view.
		home.g.getOnItemClickListener().onItemClick(home.g, null, pos, pos);
		PlayBack page = host.show();
		ListView episodes = page.findViewById(R.id.lvPlayBack);
		// The episode list fills once the detail page has fetched the film's episodes.
		AppHost.waitFor(() -> episodes.getAdapter().getCount() > 0);
		return page;
	}

	/** Turns the wheel to entry (0 = 全部) and taps download. */
	private void download(PlayBack page, int entry) {
		WheelView wheel = page.findViewById(R.id.country);
		// setCurrentItem alone does not make the page act on the wheel; the short drag below does
		// that.
		wheel.setCurrentItem(entry);
		// a drag shorter than one entry and back: the wheel stays on entry and reports the scroll's end
		int d = ViewConfiguration.get(page).getScaledTouchSlop() + 2;
		long t = SystemClock.uptimeMillis();
		touch(wheel, t, MotionEvent.ACTION_DOWN, 20);
		touch(wheel, t + 500, MotionEvent.ACTION_MOVE, 20 - d);
		touch(wheel, t + 1000, MotionEvent.ACTION_MOVE, 20);
		touch(wheel, t + 1500, MotionEvent.ACTION_UP, 20);
		assertEquals(entry, wheel.getCurrentItem());
		page.findViewById(R.id.ivDownload).performClick();
		// idle() lets the queuing and its toast go through before the test reads them.
		AppHost.idle();
	}

	private static void touch(View v, long downTime, int action, float y) {
		MotionEvent e = MotionEvent.obtain(downTime, downTime, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		// Recycling returns the event to MotionEvent's pool once the view has handled it.
		e.recycle();
	}

	/** From the Download tab, taps the film's row and shows its own list (page "j"). */
	private DownloadVideoList ownList(int row) {
		Download tab = host.tab(R.id.radio_button4);
		ListView rows = tab.findViewById(R.id.lvDownload);
		// The row's position is also passed as its id.
		rows.performItemClick(rows.getChildAt(row), row, row);
		return host.show();
	}

	/** Waits, without running the main looper, until the queue has nothing left. */
	private void drained() throws InterruptedException {
		// Only sleeps, so the download threads make progress while the main looper's messages
		// wait, at most 1500 times 20 ms, about 30 s.
		for (int i = 0; i < 1500 && !queued(host.service).isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertTrue(queued(host.service).isEmpty());
	}

	private static List<Integer> queued(BusinessService service) {
		List<BaseItem> list = new ArrayList<>();
		// The service fills the list; every entry is cast to LibraryItem to read its segment ID.
		service.getQueueList(list);
		List<Integer> ids = new ArrayList<>();
		for (BaseItem item : list) {
			ids.add(((LibraryItem) item).segmentID);
		}
		return ids;
	}

	private static File video(int segmentID) {
		// Downloaded segments are stored under the library path as the segment ID plus ".mov".
		return new File(ParamSetting.LibraryVideoPath() + segmentID + ".mov");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The proxy port for the app's HTTP while downloads must stay "in progress": requests for
	 * episode files wait until open(), the rest pass at once; each goes to the content-server
	 * stand-in on its own connection.
	 */
	private static class Gate {
		/**
		 * Port 0 takes a free loopback port, and 50 is the accept backlog.
		 */
		private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		private final CountDownLatch opened = new CountDownLatch(1);
		/**
		 * The accept and relay threads add sockets while close() walks the list from the test
		 * thread, hence a copy-on-write list.
		 */
		private final List<Socket> sockets = new CopyOnWriteArrayList<>();

		Gate() throws IOException {
			// Accepts connections until close() shuts the socket, which ends accept with an
			// IOException.
			daemon(() -> {
				try {
					while (true) {
						Socket client = socket.accept();
						sockets.add(client);
						daemon(() -> relay(client));
					}
				} catch (IOException e) {
					// closed
				}
			});
			// Later app requests now go to this gate instead of the port AppHost set.
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}

		void open() {
			opened.countDown();
		}

		void close() throws IOException {
			socket.close();
			for (Socket s : sockets) {
				s.close();
			}
		}

		private void relay(Socket client) {
			try {
				StringBuilder line = new StringBuilder();
				// Reads the request line byte by byte up to '\n', keeping its '\r'.
				for (int c; (c = client.getInputStream().read()) != -1 && c != '\n';) {
					line.append((char) c);
				}
				// Only requests whose line contains "/video/" wait for open(); all others pass at
				// once.
				if (line.indexOf("/video/") >= 0) {
					opened.await();
				}
				Socket server = new Socket(InetAddress.getLoopbackAddress(), AppHost.server.port());
				sockets.add(server);
				// The request line goes on with a Connection: close header, and the client's own
				// headers follow through pipe; the server closes after one response, which ends
				// both pipes.
				server.getOutputStream().write((line + "\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
				daemon(() -> pipe(server, client));
				// The server's answer is copied on a new thread while this thread copies the
				// client's request.
				pipe(client, server);
			} catch (Exception e) {
				// closed
			}
		}

		/**
		 * When either direction ends, both sockets are closed so the other pipe ends too.
		 */
		private static void pipe(Socket from, Socket to) {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
				// closed
			}
			try {
				from.close();
				to.close();
			} catch (IOException e) {
			}
		}

		private static void daemon(Runnable r) {
			Thread t = new Thread(r, "gate");
			// Daemon threads do not keep the JVM alive when a test leaves a connection open.
			t.setDaemon(true);
			t.start();
		}
	}
}
