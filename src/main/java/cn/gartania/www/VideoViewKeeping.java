package cn.gartania.www;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.VideoItem;
import cn.brilaTra.www.R;

import java.util.List;

/**
 * Plays the shared list VuclipApp.playVideoList in order, moving to the next item on each
 * completion and finishing the activity after the last one.
 */
public class VideoViewKeeping extends AbsVideoView {

    private static final String TAG = "VideoViewKeeping";
    
	private VideoItem currentVideo = null;

	private int currentPos = 0;
	private List<BaseItem> videoList = null;
	private boolean ad = false;

	protected void onPlay() {
		Log.d(TAG,"onPlay");
		// An empty list shows a toast and returns without touching the player.
		if (videoList.size() == 0) {
			Toast
					.makeText(
							this,
							"Please edit VideoViewDemo Activity, and set path"
									+ " variable to your media file URL/path",
							Toast.LENGTH_LONG).show();
			return;
		} else {
			
			setCurrentPath();
			
			if (ad) {
				mVideoView.setVideoURI(Uri
						.parse(currentVideo.streamUrl));
				ad = !ad;
			} else {
				mVideoView.setVideoURI(Uri.parse(currentVideo.streamUrl));
			}

			mVideoView.setMediaController(new MediaController(this));
			mVideoView.requestFocus();
			// The player is held paused here; playback starts only in onWaiting once readyToPlay
			// is set.
			mVideoView.pause();
			waittingView.setVisibility(View.VISIBLE);
			waittingView.bringToFront();
			waittingView.setImageResource(R.drawable.play_waiting);
			waitingHandler.postDelayed(mWaitingTimeTask, 50);
			probar.setVisibility(View.VISIBLE);
			probar.bringToFront();
		}

	}
	
	public void setParameters(){
		if(VuclipApp.playVideoList != null){
			videoList = VuclipApp.playVideoList;
			// The first item's size carries the saved position; onStop writes _curSeek back into
			// the current item's size. An empty list is left to onPlay's toast.
			if (videoList.size() > 0)
				_curSeek = ((VideoItem)videoList.get(0)).size ;
		}
	}
	
	private void setCurrentPath(){
		currentVideo = (VideoItem)videoList.get(currentPos);
	}
	
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG,"onCompletion");
		myDialog = ProgressDialog
		.show(
				this,
				getString(R.string.app_name),
				getString(R.string.deal_with_data),
				true);
		onPlayNext();
	}
	
	/**
	 * currentPos advances before the bounds check, so finishing the last item finishes the
	 * activity; a null entry starts nothing. Either way the progress dialog is dismissed.
	 */
	private void onPlayNext(){
		currentPos ++ ;
		if(currentPos < videoList.size()){
			if(videoList.get(currentPos) != null){							
					onPlayNextItem();			
			} else {
				myDialog.dismiss();
			}
		} else {
			myDialog.dismiss();
			finish();
		}
		
	}
	
	protected void onPlayNextItem() {
		Log.d(TAG,"onPlayNext");
		if (videoList.size() == 0) {
			Toast
					.makeText(
							this,
							"Please edit VideoViewDemo Activity, and set path"
									+ " variable to your media file URL/path",
							Toast.LENGTH_LONG).show();
			return;
		} else {
			
			setCurrentPath();
			
			if (myDialog != null && myDialog.isShowing())
				myDialog.dismiss();
			if (ad) {
				mVideoView.setVideoURI(Uri
						.parse(currentVideo.streamUrl));
				ad = !ad;
			} else {
				mVideoView.setVideoURI(Uri.parse(currentVideo.streamUrl));
			}

			mVideoView.setMediaController(new MediaController(this));
			mVideoView.requestFocus();
			mVideoView.pause();
			waitingHandler.postDelayed(mWaitingTimeTask, 50);
		}

	}
	
	protected void onWaiting() {
		Log.d(TAG,"onWaiting");
		if (readyToPlay) {
			probar.setVisibility(View.INVISIBLE);
			waittingView.setVisibility(View.INVISIBLE);
			if (myDialog != null && myDialog.isShowing())
				myDialog.dismiss();
			
			if (mVideoView != null)
				mVideoView.start();
			readyToPlay = false;
		} else {
			// Polls every 500 ms until ready. The flag is cleared after starting, so each new item
			// waits again.
			waitingHandler.postDelayed(mWaitingTimeTask, 500);
		}
	}

	protected void onPause() {
		super.onPause();
		// Resets to the first item, so the list replays from the start.
		currentPos = 0;
	}

	protected void onStop() {
		Log.d(TAG,"onStop");
		super.onStop();
		// Nothing was played from an empty list, so there is nothing to record.
		if (currentVideo == null)
			return;
		currentVideo.size = _curSeek;//pos
		// The duration is read in seconds; "120" gives (120 - 5) * 1000 = 115000 ms. A play record
		// is added unless this is the last item and the position has passed that mark. onPause has
		// reset currentPos, so the last item is told by the video itself.
		int durTmp = (Integer.parseInt(currentVideo.duration) - 5) * 1000;
		if (currentVideo != videoList.get(videoList.size() - 1) || _curSeek <= durTmp) {
			TabFrame.serviceBinder.addPlayRecord(currentVideo);
		}
	}

}
