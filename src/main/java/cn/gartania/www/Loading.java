/*
 * Splash screen that starts and binds the background service, then runs start-up checks once the
 * binding is connected. Those checks warn about missing network or storage, apply the stored
 * mobile-network choice and record the app version. They also load a saved token or fetch a new
 * one on a worker thread, saving it to preferences. Four seconds after the checks start, a timer
 * opens TabFrame and closes this screen. onDestroy cancels the timer, unbinds and stops the
 * service.
 */
package cn.gartania.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.gartania.www.getimage.VuclipSystemUtil;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.Timer;
import java.util.TimerTask;

public class Loading extends Activity {
	protected BusinessService serviceBinder = null;
	private static final String TAG = "Loading";
	
	/**
	 * Daemon timer, so its thread does not keep the process alive.
	 */
	private Timer mTimer = new Timer(true);
	private TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {

			Intent i = new Intent(Loading.this, TabFrame.class);
			startActivity(i);
			finish();
		}
	};


	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);

		Intent bi = new Intent(this, BusinessService.class);
		// Started as well as bound, so the service keeps running beyond this binding while it
		// stays in the started state.
		startService(bi);
		// Bound through the application context; the unbind in onDestroy must use the same
		// context.
		getApplicationContext().bindService(new Intent(this, BusinessService.class),
				connection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			serviceBinder = ((BusinessService.BusinessServiceBinder) service)
					.getService();
			if (null != serviceBinder) {
				// init needs serviceBinder, so it runs only after the connection callback, never
				// from onCreate.
				init();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "onServiceDisconnected");
			serviceBinder = null;
		}

	};

	private void init() {

		if (!serviceBinder.isNetActive()) {
			showDialog(1);
			// Shared static flag is set so other code can tell start-up found no network.
			Utils.nonetwork = true;
		}
		
		// Reads the stored mobile-network choice and hands it straight back to the service so its
		// current state matches the preference.
		boolean netWorking = serviceBinder.getUseMobileNetwork();
		serviceBinder.canUseMobileNetwork(netWorking);
		
		// 0 shows the no-storage dialog, any value from 1 to 199 shows the low-space dialog, and
		// 200 or more shows nothing.
		int space = VuclipSystemUtil.getSDcardAvailableSpace();
		if ( space == 0 ) {
			showDialog(2);
		} else if ( space < 200 ) {
			showDialog(3);
		}
		
		PackageManager pm = getPackageManager();
		try {
			PackageInfo pinfo = pm.getPackageInfo("cn.brilaTra.www", PackageManager.GET_ACTIVITIES);
			// Version name and code joined by a dash, e.g. name "1.2" and code 5 give "1.2-5".
			ParamSetting.appVer = String.format("%s-%d", pinfo.versionName,pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 
		String token = serviceBinder.token();
		if ( token.length() > 0 ) {
			ParamSetting.TOKEN = token;
		} else {  // I don't have token ,I have to apply it
			Log.d(TAG, "create token in pref file");
			final String url = String.format("http://203.0.113.10:8088/HDCinemaCms/getClientToken?HardwareType=%s&HardwareVersion=%s&OSVersion=%s&token=%s&SoftwareVersion=%s&version=%s",
					ParamSetting.getHardwareType(), ParamSetting.getHardwareVersion(), ParamSetting.getOSVersion(),
					serviceBinder.getImei(),ParamSetting.ClientSoftwareVersion(),ParamSetting.ClientSoftwareVersion());
			Log.d(TAG, "Token Url : " + url );
			// 网络请求不能在主线程上做
			new Thread() {
				public void run() {
					String value = VuclipSystemUtil.getUrlText(url);
					// A reply containing "ok" carries the token as its second dash-separated
					// field, so "ok-abc" stores "abc"; any other reply leaves the token unset.
					if (value.indexOf("ok") >= 0) {
						String[] parts = value.split("-");
						// Create / Open a information file
						SharedPreferences pre = Loading.this.getSharedPreferences("brilaTra", MODE_PRIVATE);
						SharedPreferences.Editor edit = pre.edit();
						// Saved under "token" for later launches and copied to ParamSetting.TOKEN
						// for the current run.
						edit.putString("token", parts[1]);
						edit.commit();
						ParamSetting.TOKEN = parts[1];
					}
				}
			}.start();
		}

		// The 4000 ms delay starts here and does not wait for the token thread, so TabFrame can
		// open before a new token arrives.
		mTimer.schedule(mTimerTask, 4000);
	}

	/**
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

		
		// Both are cancelled so the pending task cannot open TabFrame after this activity is gone.
		mTimerTask.cancel();
		mTimer.cancel();

		// 服务尚未连上时也要解除绑定
		try {
			getApplicationContext().unbindService(connection);
			// Ends the started state from onCreate; the service keeps running only while some
			// other component remains bound to it.
			stopService(new Intent(this, BusinessService.class));
		} catch (Exception e) {
		}

	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog");
		Dialog dialog = null;
		switch (id) {
		case 1: 
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.check_net)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}).create();
			break;
		case 2: 
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.alert_dialog_no_sdcard)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}).create();
			break;
		case 3: 
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.alert_dialog_nomorespace)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			}).create();
			break;
		}
		return dialog;
	}


}
