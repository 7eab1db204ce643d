/*
 * Lets the user post a comment and rating for the item chosen on the current tab. onResume reads
 * which tab radio button is checked and loads that tab's ListItem from the shared VuclipApp.param
 * map, keyed by the matching page's channelID. onClick checks the nickname and content and posts
 * them through TabFrame.serviceBinder. backPage then uses the same checkedId to pop this page off
 * that tab's page stack. onResume must therefore run before any click or back key, since both read
 * state it sets.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartania.www.datastruct.ListItem;
import cn.brilaTra.www.R;

/**
 * 发表评论界面
 */
public class Comment extends Activity implements View.OnClickListener {

	private static final String TAG = "Comment";
	/**
	 * Hosting tab activity; its radio group tells which tab is active and its tab host switches
	 * pages.
	 */
	private TabFrame tabs;
	private VuclipApp application;
	/**
	 * Item being commented on; only its movieID is read, when sending.
	 */
	private ListItem item;
	
	/**
	 * Radio button id read in onResume; an id matching none of the five cases leaves item
	 * unchanged and makes backPage do nothing.
	 */
	private int checkedId;
	private Button btnBack;
	private Button btnSend;
	private TextView tvCommentNickname;
	private TextView tvCommentContent;
	private RatingBar rtRate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment); 
		
		application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();
		
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.add_comment);
		
		btnBack = (Button) findViewById(R.id.btnTitleLeft);
		btnBack.setText(R.string.back);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.btnTitleRight);
		btnSend.setText(R.string.done);
		btnSend.setBackgroundResource(R.drawable.title_btn_left);
		btnSend.setSelected(true);
		btnSend.setOnClickListener(this);
		
		tvCommentNickname = (TextView) findViewById(R.id.etNickname);
		tvCommentContent = (TextView) findViewById(R.id.etContent);
		rtRate = (RatingBar) findViewById(R.id.rtRate);
	}
	
	/**
	 * Runs on every resume, so item follows whichever tab is checked each time this page comes to
	 * the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// 当前选项
		checkedId = tabs.rgtab.getCheckedRadioButtonId();
		
		// For example, with radio_button2 checked, item is the entry stored under
		// CategoryList.channelID.
		switch (checkedId) {
		case R.id.radio_button1:
			item = (ListItem) VuclipApp.param.get(Recommand.channelID);
			break;
		case R.id.radio_button2:
			item = (ListItem) VuclipApp.param.get(CategoryList.channelID);
			break;	
		case R.id.radio_button3:
			item = (ListItem) VuclipApp.param.get(Search.channelID);
			break;
		case R.id.radio_button4:
			item = (ListItem) VuclipApp.param.get(Download.channelID);
			break;
		case R.id.radio_button5:
			item = (ListItem) VuclipApp.param.get(Collect.channelID);
			break;
		}
	}

	/**
	 * Back returns to the previous page; send hides the keyboard, checks input, then posts the
	 * comment.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			backPage();
		} else if (v == btnSend) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the checks, so it stays hidden even when a check fails
			// and focus moves to a field.
			imm.hideSoftInputFromWindow(tvCommentContent.getWindowToken(), 0);  //强制隐藏键盘
			
			String name = tvCommentNickname.getText().toString();
			String content = tvCommentContent.getText().toString();
			// The float rating is sent as its string form, so 3.5 stars becomes "3.5".
			String rate = String.valueOf(rtRate.getRating());
			
			// 检测昵称不允许为空
			if (name == null || name.trim().length() == 0) {
				Toast.makeText(this, R.string.enter_name, Toast.LENGTH_LONG).show();
				tvCommentNickname.requestFocus();
				return ;
			}
			
			// 检测评论内容不允许为空
			if (content == null || content.trim().length() == 0) {
				Toast.makeText(this, R.string.enter_content, Toast.LENGTH_LONG).show();
				tvCommentContent.requestFocus();
				return ;
			}
			
			// Nickname and content are joined with "|****|", so "Ann" and "Nice" become
			// "Ann|****|Nice"; CommentAdapter splits this at the first and last "|".
			StringBuilder sb = new StringBuilder(name);
			sb.append("|****|").append(content);
			
			String movieid = String.valueOf(item.movieID);
			
			if (TabFrame.serviceBinder != null) {
				// The fields go in this order: movie id, "0", joined text, empty string, rating.
				// The page stays open when the binder is null or postComment returns false; a failed post
				// says so.
				boolean b = TabFrame.serviceBinder.postComment(new String[]{movieid, "0", sb.toString(), "", rate});
				if (b) {
					Toast.makeText(this, R.string.send_comment_success, Toast.LENGTH_LONG).show();
					backPage();
				} else {
					Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Pops the top entry of the checked tab's stack, then shows the tab whose tag is the page name
	 * of the new top, e.g. a stack of list, detail, comment pops comment and shows detail's tag.
	 */
	private void backPage() {
		switch (checkedId) {
		case R.id.radio_button1:
			application.getStack1().pop();
			tabs.th.setCurrentTabByTag(application.getStack1().peek().getPageName());
			break;
		case R.id.radio_button2:	
			application.getStack2().pop();
			tabs.th.setCurrentTabByTag(application.getStack2().peek().getPageName());
			break;
		case R.id.radio_button3:
			application.getStack3().pop();
			tabs.th.setCurrentTabByTag(application.getStack3().peek().getPageName());
			break;	
		case R.id.radio_button4:
			application.getStack4().pop();
			tabs.th.setCurrentTabByTag(application.getStack4().peek().getPageName());
			break;
		case R.id.radio_button5:
			application.getStack5().pop();
			tabs.th.setCurrentTabByTag(application.getStack5().peek().getPageName());
			break;
		}
	}
	
	/**
	 * Returns true for every key, so the activity never finishes on back; back navigates through
	 * the tab's page stack instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}
}
