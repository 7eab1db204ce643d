/*
 * onCreate registers this activity with the application, binds BusinessService into the static
 * serviceBinder, prepares the shared ad view, adds eleven page tabs and only then checks the first
 * radio button. Page switching reads five page stacks owned by the application, so those stacks
 * must already hold pages when a button is checked. onResume completes a Weibo sign-in once
 * LogoActivity has left a verifier in oauth, and onDestroy unbinds the service.
 */
package cn.gartania.www;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.gartania.www.service.BusinessService;
import cn.brilaTra.www.R;

import java.util.Stack;

import weibo4android.http.AccessToken;

/**
 * The tab shell: five radio tabs over one TabHost whose tabs are the pages, tagged a..k.
 * Checking a radio button shows the page on top of that tab's stack.
 */
public class TabFrame extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "TabFrame";

	/**
	 * Set when the service connects and cleared when it disconnects, so it is null until binding
	 * completes some time after onCreate; callers must check for null before use.
	 */
	public static BusinessService serviceBinder = null;

	public TabHost th;
	public RadioGroup rgtab;

	// 广告位：各页面加到自己的 containerss 中
	public View adMogoLayoutCode;
	/**
	 * Full-width, wrap-content layout parameters anchored at the bottom edge, built once alongside
	 * the ad view.
	 */
	public FrameLayout.LayoutParams params;

	// 微博登录回调带回的 oauth_verifier，由 LogoActivity 设置
	public String oauth;

	private VuclipApp application;

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// The cast holds only for the binder that BusinessService returns to a local bind; a
			// binder of any other class would throw here.
			serviceBinder = ((BusinessService.BusinessServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			serviceBinder = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabframe);

		application = (VuclipApp) getApplication();
		// Registered before any tab is added, so the application already refers to this activity
		// when the page activities are created.
		application.setTabActivity(this);
		// Bound through the application context, so onDestroy must unbind with that same context,
		// as Android requires; BIND_AUTO_CREATE starts the service if it is not running.
		getApplicationContext().bindService(new Intent(this, BusinessService.class), connection,
				Context.BIND_AUTO_CREATE);

		adMogoLayoutCode = getLayoutInflater().inflate(R.layout.ad_container, null);
		params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

		th = getTabHost();
		// Each tag is also its tab's indicator text; onCheckedChanged selects tabs by the page
		// names on the stacks, so every PageDomain must name one of these tags.
		addPage("a", Recommand.class);
		addPage("b", Category.class);
		addPage("c", Search.class);
		addPage("d", Download.class);
		addPage("e", Collect.class);
		addPage("f", PlayBack.class);
		addPage("g", CategoryList.class);
		addPage("h", CommentList.class);
		addPage("i", Comment.class);
		addPage("j", DownloadVideoList.class);
		addPage("k", StatusActivity.class);

		rgtab = (RadioGroup) findViewById(R.id.main_radio);
		rgtab.setOnCheckedChangeListener(this);
		// The listener is set first so that this check runs onCheckedChanged and shows the top
		// page of the first stack.
		rgtab.check(R.id.radio_button1);
	}

	private void addPage(String tag, Class<?> page) {
		th.addTab(th.newTabSpec(tag).setIndicator(tag)
				.setContent(new Intent(this, page)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stays null for an id outside the five buttons, and then no tab changes.
		Stack<PageDomain> stack = null;
		switch (checkedId) {
		case R.id.radio_button1:
			stack = application.getStack1();
			break;
		case R.id.radio_button2:
			stack = application.getStack2();
			break;
		case R.id.radio_button3:
			stack = application.getStack3();
			break;
		case R.id.radio_button4:
			stack = application.getStack4();
			break;
		case R.id.radio_button5:
			stack = application.getStack5();
			break;
		}
		// peek throws EmptyStackException on an empty stack, so each of the five stacks must hold
		// at least one page by the time its button is checked.
		if (stack != null)
			th.setCurrentTabByTag(stack.peek().getPageName());
	}

	/**
	 * Back from the Weibo sign-in: trades the request token and the verifier for an access token
	 * and keeps it where PlayBack and StatusActivity read it.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// The verifier from the callback and the request token kept from the start of the sign-in
		// are both needed to ask for the access token.
		if (oauth != null && Utils.rt != null) {
			try {
				AccessToken at = Utils.rt.getAccessToken(oauth);
				// Stored under _tk and _tks in the private "token" preferences; commit writes
				// synchronously before the Weibo client receives the same pair.
				SharedPreferences.Editor editor = getSharedPreferences("token", Context.MODE_PRIVATE).edit();
				editor.putString("_tk", at.getToken());
				editor.putString("_tks", at.getTokenSecret());
				editor.commit();
				Utils.weibo.setToken(at.getToken(), at.getTokenSecret());
			} catch (Exception e) {
				Log.d(TAG, "access token", e);
			}
			// Cleared whether or not the exchange succeeded, so each verifier is tried only once
			// and later resumes skip this block.
			oauth = null;
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// unbindService throws IllegalArgumentException when the connection is not bound, and the
		// empty catch absorbs it.
		try {
			getApplicationContext().unbindService(connection);
		} catch (Exception e) {
		}
	}
}
