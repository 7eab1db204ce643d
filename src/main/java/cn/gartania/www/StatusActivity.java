/*
 * Lets the user share the selected film as a Weibo status update from within a tab. onResume reads
 * which tab button is checked, takes the ListItem that tab's screen stored in VuclipApp.param
 * under its channelID, and fills the editor with text built from its caption, description and a
 * timestamp. afterTextChanged keeps a 140-character countdown colored by the room left. Sending
 * runs PostToTwitter off the UI thread; on success, as with the back key, backPage pops the
 * current tab's page stack and shows the page below.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartania.www.datastruct.ListItem;
import cn.brilaTra.www.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;

public class StatusActivity extends Activity implements View.OnClickListener,
		TextWatcher {
	private Button btnBack;
	private Button btnSend;
	private int checkedId;
	public VuclipApp application;
	public TabFrame tabs;
	private ListItem listItem;
	EditText editText;
	Button updateButton;
	TextView tvCount;
	Weibo weibo;
	private static final String TAG = "StatusActivity";

	/**
	 * Returns null when nothing is saved under _tk; only _tk decides, so a missing _tks still
	 * yields a token built with a null secret.
	 */
	public static AccessToken readAccessToken(Context con) {
		AccessToken at = null;
		SharedPreferences sp = con.getSharedPreferences("token",
				Context.MODE_PRIVATE);
		String tk = sp.getString("_tk", null);
		String tks = sp.getString("_tks", null);
		if (tk != null) {
			at = new AccessToken(tk, tks);
		}
		return at;
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status);
		editText = (EditText) findViewById(R.id.editText);
		tvCount = (TextView) findViewById(R.id.textCount);
		tvCount.setText(Integer.toString(140));
		tvCount.setTextColor(Color.GREEN);
		editText.addTextChangedListener(this);
		application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.share_to_weibo);
		// Without a saved token weibo stays null, and PostToTwitter then reports failure without
		// calling the service; the token only gates taking Utils.weibo.
		AccessToken token = readAccessToken(this);
		if (token != null) {
			weibo = Utils.weibo;
		}
		btnSend = (Button) findViewById(R.id.btnTitleRight);
		btnSend.setText(R.string.send);
		btnSend.setBackgroundResource(R.drawable.title_btn_left);
		btnSend.setSelected(true);
		btnSend.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnTitleLeft);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setText(R.string.more_content);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				backPage();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checked button shows which tab this page was opened from, and so which screen's
		// channelID holds the item.
		checkedId = tabs.rgtab.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.radio_button1:
			listItem = (ListItem) VuclipApp.param.get(Recommand.channelID);
			break;
		case R.id.radio_button2:
			listItem = (ListItem) VuclipApp.param.get(CategoryList.channelID);
			break;
		case R.id.radio_button3:
			listItem = (ListItem) VuclipApp.param.get(Search.channelID);
			break;
		case R.id.radio_button4:
			listItem = (ListItem) VuclipApp.param.get(Download.channelID);
			break;
		case R.id.radio_button5:
			listItem = (ListItem) VuclipApp.param.get(Collect.channelID);
			break;
		}
		// Produces a fourteen-digit stamp with no separators, appended in parentheses at the end
		// of the text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTime = sdf.format(new Date());
		String content = "我从华语影院看了一部电影："+listItem.caption + "，感觉不错，讲的是" + listItem.desc+" ("+currentTime+")";
		editText.setText(content);
	}

	@Override
	public void onClick(View v) {
		String status = editText.getText().toString();
		// Posting runs on a background thread through AsyncTask; the keyboard is hidden right
		// after starting, without waiting for the result.
		new PostToTwitter().execute(status);
		Log.d(TAG, "onClicked");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void afterTextChanged(Editable statusText) {
		// Characters left of 140: with 135 typed the count is 5 and turns yellow; with 145 typed
		// it is -5, both checks apply and red, set last, wins.
		int count = 140 - statusText.length();
		tvCount.setText(Integer.toString(count));
		tvCount.setTextColor(Color.GREEN);
		if (count < 10)
			tvCount.setTextColor(Color.YELLOW);
		if (count < 0)
			tvCount.setTextColor(Color.RED);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Each tab keeps its own stack of PageDomain entries; popping this page and peeking the new
	 * top gives the tag of the page to show.
	 */
	private void backPage() {
		checkedId = tabs.rgtab.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.radio_button1:
			application.getStack1().pop();
			PageDomain pageDomain = application.getStack1()
					.peek();
			tabs.th.setCurrentTabByTag(pageDomain.getPageName());
			break;
		case R.id.radio_button2:
			application.getStack2().pop();
			pageDomain = application.getStack2().peek();
			tabs.th.setCurrentTabByTag(pageDomain.getPageName());
			break;
		case R.id.radio_button3:
			application.getStack3().pop();
			pageDomain = application.getStack3().peek();
			tabs.th.setCurrentTabByTag(pageDomain.getPageName());
			break;
		case R.id.radio_button4:
			application.getStack4().pop();
			pageDomain = application.getStack4().peek();
			tabs.th.setCurrentTabByTag(pageDomain.getPageName());
			break;
		case R.id.radio_button5:
			application.getStack5().pop();
			pageDomain = application.getStack5().peek();
			tabs.th.setCurrentTabByTag(pageDomain.getPageName());
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page of the current tab
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
		}
		// Returning true for every key keeps the system from finishing the activity on back.
		return true;
	}

	/**
	 * Returns a message instead of throwing: the failure text is the default and is replaced only
	 * when updateStatus completes without WeiboException.
	 */
	class PostToTwitter extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... statuses) {
			String res = "发送失败";
			if (weibo == null) {
				return res;
			} else {
				try {
					weibo.updateStatus(statuses[0]);
					res = "发送成功!";
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
			return res;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(StatusActivity.this, result, Toast.LENGTH_SHORT)
					.show();
			// The result string doubles as the success flag, so this literal must match the one
			// set in doInBackground.
			if (result.equals("发送成功!"))
				backPage();
		}
	}
}
