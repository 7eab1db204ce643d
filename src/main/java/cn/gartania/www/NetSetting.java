/*
 * Settings screen whose checkbox mirrors the service's mobile-network permission. A click writes
 * the new state to the service, closes the screen and shows a tip.
 */
package cn.gartania.www;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.brilaTra.www.R;

public class NetSetting extends Activity {
	
	private static final String TAG = "Setting";
	private CheckBox setting_net;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.net_setting);
		setting_net = (CheckBox)findViewById(R.id.setting_net);
		// Without a bound service, the checkbox keeps the state the layout gives it.
		if ( TabFrame.serviceBinder!=null ) {
			boolean b = TabFrame.serviceBinder.getUseMobileNetwork();
			setting_net.setChecked(b);
		}
		setting_net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean b = setting_net.isChecked();
				// With no bound service the click only toggles the box; nothing is saved and the
				// screen stays open.
				if ( TabFrame.serviceBinder!=null ) {
					TabFrame.serviceBinder.canUseMobileNetwork(b);
					NetSetting.this.finish();
					Toast.makeText(NetSetting.this, R.string.use_tip4, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
