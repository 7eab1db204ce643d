package cn.gartania.www;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import cn.gartania.www.cache.CacheManager;
import cn.gartania.www.service.BusinessService;

import contentserver.ContentServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the phone's and the tab host's part for the start and the tests: the content-server
 * stand-in behind the JVM's HTTP proxy setting, a mounted SD card with free space, a network,
 * BusinessService bound when asked for, and TabFrame's pages started as its TabHost would.
 */
public class AppHost {

	public static ContentServer server;

	public final Application app = RuntimeEnvironment.getApplication();
	public final BusinessService service;
	public TabFrame tabs;

	private final Map<String, ActivityController<? extends Activity>> pages = new HashMap<>();
	private ActivityController<? extends Activity> shown;

	public AppHost() throws Exception {
		if (server == null) {
			server = ContentServer.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		VuclipApp.param.clear();
		VuclipApp.playVideoList.clear();
		Utils.rt = null;
		TabFrame.serviceBinder = null;
		CacheManager.getInstance().clearCache();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		network(ConnectivityManager.TYPE_WIFI);

		service = Robolectric.buildService(BusinessService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BusinessService.class), service.onBind(null));
	}

	public void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** TabFrame started and the service bound, showing the home tab's page. */
	public Activity startTabs() {
		tabs = Robolectric.buildActivity(TabFrame.class).setup().get();
		waitFor(() -> TabFrame.serviceBinder != null);
		return show();
	}

	/** Starts, or brings back, the page of TabFrame's current tab; the page shown before pauses. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T show() {
		TabHost.TabSpec spec = shadowOf(tabs.th).getCurrentTabSpec();
		ActivityController<? extends Activity> page = pages.get(spec.getTag());
		if (page == shown && page != null) {
			return (T) page.get();
		}
		if (shown != null) {
			shown.pause();
		}
		if (page == null) {
			Intent intent = shadowOf(spec).getContentAsIntent();
			try {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				page = Robolectric.buildActivity(type, intent).setup();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			pages.put(spec.getTag(), page);
		} else {
			page.resume();
		}
		shown = page;
		idle();
		return (T) page.get();
	}

	/** Checks a radio tab and shows its page. */
	public <T extends Activity> T tab(int radioId) {
		tabs.rgtab.check(radioId);
		return show();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until cond holds, at most about 30 s. */
	public static void waitFor(BooleanSupplier cond) {
		for (int i = 0; i < 1500 && !cond.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("condition not met in time", cond.getAsBoolean());
	}
}
