/*
 * Shows a bare screen built from the settings layout with no window title. The title text and
 * right title button are hidden, and the left title button becomes a back button that closes the
 * activity.
 */
package cn.gartania.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.brilaTra.www.R;

public class About extends Activity {
	private static final String TAG = "Setting";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.settings);

		findViewById(R.id.tvTitle).setVisibility(View.GONE);
		// INVISIBLE, unlike GONE, keeps the button's space in the title bar.
		findViewById(R.id.btnTitleRight)
				.setVisibility(View.INVISIBLE);

		Button btnTitleLeft = (Button) findViewById(R.id.btnTitleLeft);
		btnTitleLeft.setBackgroundResource(R.drawable.title_btn_back);
		btnTitleLeft.setText("返回");
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}
}
