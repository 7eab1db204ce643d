/*
 * Walks the Weibo share flow through the app's activities: openFilm starts TabFrame, waits for the
 * bound service and home data, opens the first film and waits for its episodes, and openStatus
 * stores a token pair in the "token" preferences before that. Without a token the share button
 * starts WeiboOauth, whose callback URL is passed through LogoActivity back to the same TabFrame,
 * and resuming that frame stores the token pair. With a token the status page sits on the first
 * tab's stack as "k"; a successful send returns to "f", a failed one stays.
 */
package cn.gartania.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.brilaTra.www.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;

/**
 * Sharing a film to Weibo: PlayBack's share button, the sign-in (WeiboOauth -> callback ->
 * LogoActivity -> TabFrame keeps the token) and StatusActivity (text, counter, send).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private static final String FILM = "龙城往事";
	private static final String DESC = "旧城里一位退隐的武师为守护街坊重出江湖。";

	private AppHost host;
	/**
	 * Kept so callbackStoresToken can pause and resume the same TabFrame instance.
	 */
	private ActivityController<TabFrame> frame;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@Test
	public void shareWithoutTokenOpensSignIn() {
		PlayBack film = openFilm();
		film.findViewById(R.id.ivShare).performClick();

		Intent next = shadowOf(film).getNextStartedActivity();
		assertEquals(WeiboOauth.class.getName(), next.getComponent().getClassName());
		assertEquals(Utils.rt.getAuthenticationURL() + "&from=xweibo", next.getDataString());
	}

	@Test
	public void callbackStoresToken() throws Exception {
		PlayBack film = openFilm();
		film.findViewById(R.id.ivShare).performClick();
		Intent signIn = shadowOf(film).getNextStartedActivity();
		// The frame is paused as it would be behind the sign-in page, so the later resume is where
		// the verifier gets traded.
		frame.pause();

		// the sign-in page reaches the callback
		WeiboOauth oauth = Robolectric.buildActivity(WeiboOauth.class, signIn).setup().get();
		WebView wv = (WebView) oauth.findViewById(R.id.wvWeiboOauth);
		String callback = "weibo4andriod://OAuthActivity?oauth_verifier=v7";
		// Returning true means the page takes over the callback URL itself: it finishes and
		// forwards the URL unchanged to LogoActivity.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, callback));
		assertTrue(oauth.isFinishing());
		Intent logo = shadowOf(oauth).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
		assertEquals(callback, logo.getDataString());

		// LogoActivity hands the verifier back to the same TabFrame, which trades it on resume
		LogoActivity la = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
		assertTrue(la.isFinishing());
		assertEquals(TabFrame.class.getName(),
				shadowOf(la).getNextStartedActivity().getComponent().getClassName());
		frame.resume();

		// The expected pair comes from trading the same verifier v7 and must match the _tk and
		// _tks entries TabFrame wrote.
		AccessToken expected = Utils.rt.getAccessToken("v7");
		SharedPreferences sp = host.app.getSharedPreferences("token", Context.MODE_PRIVATE);
		assertEquals(expected.getToken(), sp.getString("_tk", null));
		assertEquals(expected.getTokenSecret(), sp.getString("_tks", null));
	}

	@Test
	public void shareWithTokenOpensStatus() {
		StatusActivity status = openStatus();

		assertEquals("k", app().getStack1().peek().getPageName());
		String text = ((EditText) status.findViewById(R.id.editText)).getText().toString();
		// The prefilled text embeds the film's title and description and then an opening bracket;
		// what follows it is not checked.
		assertTrue(text, text.startsWith("我从华语影院看了一部电影：" + FILM + "，感觉不错，讲的是" + DESC + " ("));
	}

	@Test
	public void counterTurnsYellowThenRed() {
		StatusActivity status = openStatus();
		EditText et = (EditText) status.findViewById(R.id.editText);
		TextView count = (TextView) status.findViewById(R.id.textCount);

		// The counter shows 140 minus the length: 130 characters leave 10 in green, 131 leave 9 in
		// yellow, 140 leave 0 still in yellow, and 141 give -1 in red.
		et.setText("字".repeat(130));
		assertEquals("10", count.getText().toString());
		assertEquals(Color.GREEN, count.getCurrentTextColor());
		et.setText("字".repeat(131));
		assertEquals("9", count.getText().toString());
		assertEquals(Color.YELLOW, count.getCurrentTextColor());
		et.setText("字".repeat(140));
		assertEquals(Color.YELLOW, count.getCurrentTextColor());
		et.setText("字".repeat(141));
		assertEquals("-1", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
	}

	@Test
	public void sendPostsTextAndGoesBack() {
		StatusActivity status = openStatus();
		String text = ((EditText) status.findViewById(R.id.editText)).getText().toString();

		status.findViewById(R.id.btnTitleRight).performClick();
		AppHost.waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Weibo.posted().contains(text));
		// After a successful send the first tab's stack is back to "f", the film page.
		assertEquals("f", app().getStack1().peek().getPageName());
		PlayBack film = host.show();
		// back on the film, it asks for its episodes again; wait for them, so no reply outlives the test
		AppHost.waitFor(() -> film.messageList.size() > 0);
	}

	@Test
	public void sendWithoutTokenFails() {
		openFilm();
		// the page opened while no token is stored
		app().getStack1().push(new PageDomain(R.string.weibo, "k"));
		// Pushing entry "k" and selecting that tag opens StatusActivity directly, since the share
		// button would go to sign-in when no token is stored.
		host.tabs.th.setCurrentTabByTag("k");
		StatusActivity status = host.show();
		int posted = Weibo.posted().size();

		status.findViewById(R.id.btnTitleRight).performClick();
		AppHost.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// The post count is unchanged and the status page stays on top after the failure.
		assertEquals(posted, Weibo.posted().size());
		assertEquals("k", app().getStack1().peek().getPageName());
	}

	private VuclipApp app() {
		return (VuclipApp) host.app;
	}

	/** TabFrame as AppHost.startTabs builds it, keeping its controller; then the first home film. */
	private PlayBack openFilm() {
		frame = Robolectric.buildActivity(TabFrame.class).setup();
		host.tabs = frame.get();
		AppHost.waitFor(() -> TabFrame.serviceBinder != null);
		Recommand home = host.show();
		AppHost.waitFor(() -> home.g.getAdapter().getCount() > 0);
		// The listener is called directly with a null view, position 0 and id 0, so no cell has to
		// be built.
		home.g.getOnItemClickListener().onItemClick(home.g, null, 0, 0);
		// its episodes arrive before the test goes on
		PlayBack film = host.show();
		AppHost.waitFor(() -> film.messageList.size() > 0);
		return film;
	}

	/** With a stored token, share opens the status page. */
	private StatusActivity openStatus() {
		// Stored before the frame starts, so the share button finds a token and opens the status
		// page instead of sign-in.
		host.app.getSharedPreferences("token", Context.MODE_PRIVATE).edit()
				.putString("_tk", "tk").putString("_tks", "tks").commit();
		PlayBack film = openFilm();
		film.findViewById(R.id.ivShare).performClick();
		return host.show();
	}
}
