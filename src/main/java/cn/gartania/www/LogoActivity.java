/*
 * Receives a launch whose data URI carries an oauth_verifier query parameter and stores that value
 * on the TabFrame held by the application. It then finishes and brings TabFrame back.
 */
package cn.gartania.www;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class LogoActivity extends Activity {

	private static final String TAG = "LogoActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		Uri u = getIntent().getData();
		// Without a data URI, the activity only finishes and reopens TabFrame.
		if (u != null) {
			((TabFrame) ((VuclipApp) getApplication()).getTabActivity()).oauth = u
					.getQueryParameter("oauth_verifier");
		}
		finish();
		Intent i = new Intent(this, TabFrame.class);
		startActivity(i);
	}
}
