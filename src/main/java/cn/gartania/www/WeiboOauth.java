/*
 * The starting address comes from the launching intent's data, which must be set. Returning true
 * for a callback URL keeps the WebView from loading it and hands it as an ACTION_VIEW intent to
 * LogoActivity; returning false lets the WebView load every other page itself.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brilaTra.www.R;

/**
 * 微博登录页: 打开传入的地址, 到回调地址时交给 LogoActivity.
 */
public class WeiboOauth extends Activity {
	private static final String CALLBACK = "weibo4andriod://OAuthActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_oauth);
		WebView wv = (WebView) findViewById(R.id.wvWeiboOauth);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), WeiboOauth.this,
							LogoActivity.class));
					finish();
					return true;
				}
				return false;
			}
		});
		wv.loadUrl(getIntent().getData().toString());
	}
}
