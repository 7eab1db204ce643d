/*
 * Base for fullscreen video activities that keep the screen on; subclasses supply setParameters,
 * onPlay, onWaiting and the completion callback. onCreate binds the views and then calls
 * setParameters, reads the "stream" extra (true when absent), and calls onPlay, in that order.
 * onPause saves whether the VideoView was playing and its position, and onResume seeks back and
 * resumes or pauses to match. Posting mWaitingTimeTask to waitingHandler triggers onWaiting. The
 * static helpers swap or strip the play and download query suffixes on a URL.
 */
package cn.gartania.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import cn.brilaTra.www.R;

public abstract class AbsVideoView extends Activity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "AbsVideoView";
	protected ProgressBar probar = null;
	protected boolean stream = false;
	protected Handler waitingHandler = new Handler();
	/**
	 * Written by onPause and read by onResume to restore playback; before any pause they hold
	 * false and 0.
	 */
	protected boolean _playStatus = false;
	protected int _curSeek = 0;
	protected VideoView mVideoView;
	protected boolean readyToPlay = false;
	protected ImageView waittingView = null;
	protected ProgressDialog myDialog = null;

	/**
	 * Removing pending copies of itself first means that if the task was posted more than once,
	 * only this run calls onWaiting.
	 */
	protected Runnable mWaitingTimeTask = new Runnable() {
		public void run() {
			waitingHandler.removeCallbacks(mWaitingTimeTask);
			onWaiting();
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// This has to be called before setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window flags must be set before setContentView; FULLSCREEN hides the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.videoview);

		probar = (ProgressBar) findViewById(R.id.progress);
		waittingView = (ImageView) findViewById(R.id.waittingView);
		waittingView.setTag(this);
		waittingView.setVisibility(android.view.View.INVISIBLE);
		waittingView.setImageResource(R.drawable.play_waiting);
		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);

		probar.setVisibility(android.view.View.INVISIBLE);
		setParameters();

		stream = getIntent().getBooleanExtra("stream", true);

		onPlay();

	}

	protected abstract void onPlay();

	protected abstract void onWaiting();

	protected abstract void setParameters();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(TAG, "onCreateOptionsMenu");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d(TAG, "onOptionsItemSelected");
		switch (item.getItemId()) {

		}
		return false;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "onBufferingUpdate");

	}

	protected void onPause() {
		Log.d(TAG, "onPause");
		// Captured before super.onPause so the VideoView still reports the live state and
		// position.
		_playStatus = mVideoView.isPlaying();
		_curSeek = mVideoView.getCurrentPosition();
		super.onPause();
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();

	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();

	}

	@Override
	protected void onRestart() {
		Log.d(TAG, "onRestart");
		super.onRestart();

	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		// Seek happens before start or pause, so playback resumes from the saved position, e.g.
		// 12000 ms.
		mVideoView.seekTo(_curSeek);
		if (_playStatus)
			mVideoView.start();
		else
			mVideoView.pause();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Drops any pending waiting task so onWaiting cannot run after the activity is gone.
		waitingHandler.removeCallbacks(mWaitingTimeTask);
		mVideoView = null;

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "onPrepared called");
		mp.setScreenOnWhilePlaying(true);
		// readyToPlay becomes true only here, once the player has prepared the media.
		readyToPlay = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Closes the progress dialog if it is up; returning false marks the error as unhandled, so
		// MediaPlayer goes on to call the completion listener.
		if (myDialog != null && myDialog.isShowing())
			myDialog.dismiss();
		Log.d(TAG, "onError");
		return false;
	}

	/**
	 * Returns null for null input and leaves an existing play suffix alone. Example:
	 * "v?id=1&d=android&t=download" loses the download suffix and becomes
	 * "v?id=1&d=android&t=play"; "v?id=1" just gets the suffix appended.
	 */
	public static String addPlayParameter(String path) {
		if (path != null) {
			if (path.indexOf("&d=android&t=play") != -1)
				return path;
			else if (path.indexOf("&d=android&t=download") != -1) {
				path = path.replace("&d=android&t=download", "");
			}
			path = path + "&d=android&t=play";
		}
		return path;
	}

	/**
	 * Mirror of addPlayParameter: an existing download suffix is kept, a play suffix is replaced,
	 * and any other URL gets the download suffix appended.
	 */
	public static String addDownLoadParameter(String path) {
		if (path != null) {
			if (path.indexOf("&d=android&t=download") != -1)
				return path;
			else if (path.indexOf("&d=android&t=play") != -1) {
				path = path.replace("&d=android&t=play", "");
			}
			path = path + "&d=android&t=download";
		}
		return path;
	}

	/**
	 * Strips only one kind of suffix: when the play suffix is present, the download suffix is not
	 * checked.
	 */
	public static String clearParameter(String path) {
		if (path != null) {
			if (path.indexOf("&d=android&t=play") != -1) {
				path = path.replace("&d=android&t=play", "");
			} else if (path.indexOf("&d=android&t=download") != -1) {
				path = path.replace("&d=android&t=download", "");
			}
		}
		return path;
	}

}
