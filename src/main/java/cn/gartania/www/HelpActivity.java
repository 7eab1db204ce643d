/*
 * Shows the help page in a WebView beneath a custom title bar whose left button finishes the
 * activity and whose right button is hidden.
 */
package cn.gartania.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.brilaTra.www.R;

public class HelpActivity extends Activity {
	private static final String TAG = "Setting";

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		

		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.help);
		
	
		// 标题
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("使用帮助");

		Button btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleRight.setVisibility(View.INVISIBLE);

		Button btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setBackgroundResource(R.drawable.title_btn_back);
		btnTitleLeft.setText("返回");
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.webview);  
		WebSettings webSettings = mWebView.getSettings();
		// Turns on JavaScript so that scripts on the loaded help page can run.
		webSettings.setJavaScriptEnabled(true);
	    mWebView.loadUrl("http://help.app.example/appinfo/help_426.html");
	}

}
