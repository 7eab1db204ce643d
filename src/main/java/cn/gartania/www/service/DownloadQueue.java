/*
 * Callers construct the queue, Load the unfinished segments from the provider, then call
 * StartQueue. The item list and the current task change only under the queue's monitor, and a
 * task's stopped flag lets pause and delete end its thread without a callback. After onFinish,
 * delete(segmentID) followed by startQueue(false) is needed to move on; a failed segment is set to
 * stopped and the next ready one starts.
 */
package cn.gartania.www.service;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.LibraryItem;
import cn.gartania.www.download.DownloadingListenerAdapter;
import cn.gartania.www.provider.BisinessColumns;
import cn.gartania.www.provider.BusinessProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频下载队列，以 segmentID 为键。一次只下载一个片段，每个片段在自己的线程里下载到
 * ParamSetting.LibraryVideoPath() + videoPath()。回调来自下载线程，调用时不持有锁。
 */
public class DownloadQueue {
	final String TAG = "DownloadQueue";

	private Context context;
	/**
	 * One listener receives the callbacks of every task in the queue.
	 */
	private DownloadingListenerAdapter listener;
	/**
	 * 未完成的片段，按加入顺序
	 */
	private ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
	/**
	 * 当前的下载任务，没有时为 null。下载完成后，直到 startQueue(false) 之前仍保留，
	 * 这样 onFinish 里 getCurItem() 还能得到刚完成的片段。
	 */
	private Task task = null;

	public DownloadQueue(Context context, DownloadingListenerAdapter listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 从 download_segment 读回未下载完成的片段
	 */
	public void Load() {
		Log.d(TAG, "Load");
		Cursor cursor = null;
		try {
			// Asks the provider for segment rows with downloadFinish 0; the context must be a
			// BusinessService, since each row is mapped through its mappingToLibrary.
			cursor = context.getContentResolver().query(ContentUris.withAppendedId(BisinessColumns.URI, BusinessProvider.QUERY_SEGMENT), null,
					"downloadFinish=?", new String[] { String.valueOf(0) }, null);
			if (cursor != null && cursor.moveToFirst())
				while (cursor.isAfterLast() == false) {
					addToQueue(((BusinessService) context).mappingToLibrary(cursor));
					cursor.moveToNext();
				}
		} catch (Exception e) {
			// A failure partway through, such as a bad cast, is only logged; rows added before it
			// stay queued, and nothing is started here.
			Log.d(TAG, e.toString());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	public void StartQueue() {
		startQueue(true);
	}

	/**
	 * 没有片段在下载时，开始队列里第一个就绪的片段。
	 * start 为 false：当前片段已结束（onFinish、onCancel 里调用），先放开已下载完的任务再开始下一个。
	 */
	public synchronized void startQueue(boolean start) {
		Log.d(TAG, "startQueue " + start);
		// A finished task stays held so getCurItem keeps reporting it during onFinish; only a
		// false call releases it, and a true call with that task still present returns without
		// starting anything.
		if (!start && task != null && task.finished)
			task = null;
		if (task != null)
			return;
		// Takes the first ready item in insertion order. Tasks never change an item's status on
		// start or finish, so a finished segment still reads as ready and must be removed with
		// delete before startQueue(false), or it is downloaded again.
		for (LibraryItem item : items) {
			if (item.downloadStatus == LibraryItem.DOWNLOAD_STATUS_READY) {
				begin(item);
				return;
			}
		}
	}

	// 持有锁时调用
	private void begin(LibraryItem item) {
		task = new Task(item);
		task.start();
	}

	public synchronized void addToQueue(LibraryItem item) {
		Log.d(TAG, "addToQueue " + item.segmentID);
		items.add(item);
	}

	/**
	 * 正在下载的 segmentID，没有时 -1
	 */
	public synchronized int getCurItem() {
		// Includes a finished task that has not been released, so during onFinish it returns the
		// segment that just completed.
		return task == null ? -1 : task.item.segmentID;
	}

	public synchronized LibraryItem getItem(int segmentID) {
		// Linear search by segmentID; Java monitors are reentrant, so delete, changeStatus and
		// deleteItem call it while already holding the lock.
		for (LibraryItem item : items) {
			if (item.segmentID == segmentID)
				return item;
		}
		return null;
	}

	/**
	 * 从队列中去掉（下载完成后调用）
	 */
	public synchronized void delete(int segmentID) {
		// Only drops the item from the list; it neither stops a running task nor deletes the file.
		LibraryItem item = getItem(segmentID);
		if (item != null)
			items.remove(item);
	}

	public synchronized void getQueueList(List<BaseItem> list) {
		// Appends without clearing, so the caller passes an empty list to receive just the queue.
		list.addAll(items);
	}

	/**
	 * 暂停正在下载的片段（onPause），或继续一个暂停的片段（没有别的在下载时马上开始，onStart）
	 */
	public void changeStatus(int segmentID) {
		Log.d(TAG, "changeStatus " + segmentID);
		boolean paused = false;
		synchronized (this) {
			LibraryItem item = getItem(segmentID);
			if (item == null)
				return;
			if (task != null && task.item == item) {
				// A segment whose download already finished cannot be paused; the call is ignored.
				if (task.finished)
					return;
				// stopped makes the thread quit at its next check, and clearing task makes failed
				// ignore that thread from now on.
				task.stopped = true;
				task = null;
				// STOP keeps startQueue from picking the item again; pausing does not start
				// another queued segment.
				item.downloadStatus = LibraryItem.DOWNLOAD_STATUS_STOP;
				paused = true;
			} else if (item.downloadStatus == LibraryItem.DOWNLOAD_STATUS_STOP) {
				item.downloadStatus = LibraryItem.DOWNLOAD_STATUS_READY;
				if (task == null)
					begin(item);
			}
		}
		if (paused)
			listener.onPause();
	}

	/**
	 * 从队列中删除片段和它未下完的文件，正在下载的先取消（onCancel）。返回是否在队列中。
	 */
	public boolean deleteItem(int segmentID) {
		Log.d(TAG, "deleteItem " + segmentID);
		LibraryItem item;
		boolean cancel = false;
		synchronized (this) {
			item = getItem(segmentID);
			if (item == null)
				return false;
			items.remove(item);
			// A finished task is left in place, so getCurItem still reports it until
			// startQueue(false).
			if (task != null && task.item == item && !task.finished) {
				task.stopped = true;
				task = null;
				cancel = true;
			}
		}
		// Runs for any segment that was found, including one already finished but still queued.
		new File(ParamSetting.LibraryVideoPath() + item.videoPath()).delete();
		if (cancel)
			listener.onCancel();
		return true;
	}

	/**
	 * 下载一个片段的线程
	 */
	private class Task extends Thread {
		final LibraryItem item;
		// 暂停或删除后为 true，线程安静退出
		volatile boolean stopped = false;
		// 下载完成，持有锁时读写
		boolean finished = false;

		Task(LibraryItem item) {
			this.item = item;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				// A pause or delete can arrive before the thread runs; the thread then ends before
				// any callback.
				if (stopped)
					return;
				listener.onStart();
				listener.onStatus("正在连接...");
				conn = (HttpURLConnection) new URL(item.downloadUrl).openConnection();
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				int code = conn.getResponseCode();
				// Any status other than 200 counts as failure, and failed sets the segment to
				// stopped.
				if (code != HttpURLConnection.HTTP_OK) {
					Log.d(TAG, "response " + code + " " + item.downloadUrl);
					failed(null);
					return;
				}
				// -1 when the server sends no length; the progress and completeness checks below
				// treat any value up to 0 as unknown.
				int total = conn.getContentLength();
				in = conn.getInputStream();
				File file = new File(ParamSetting.LibraryVideoPath() + item.videoPath());
				// The file is created under the monitor that deleteItem holds while setting
				// stopped, so either the file exists before deleteItem removes it, or the thread
				// sees stopped and never creates it.
				synchronized (DownloadQueue.this) {
					// 已暂停或删除，就不再建文件
					if (stopped)
						return;
					// FileOutputStream truncates an existing file, so a resumed segment downloads
					// again from byte 0.
					out = new FileOutputStream(file);
				}
				byte[] buffer = new byte[8192];
				int done = 0;
				int last = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					// After a pause or delete the thread returns quietly while finally closes the
					// streams; on a pause the partial file stays on disk.
					if (stopped)
						return;
					out.write(buffer, 0, len);
					done += len;
					// 百分比变化时报告；不知道总长时每 64KB 报告一次
					int step = total > 0 ? (int) (done * 100L / total) : done >> 16;
					if (step != last && !stopped) {
						last = step;
						listener.onProgress(done, total);
						// The first read always reports, since last starts at -1; onPercent fires
						// only when the length is known.
						if (total > 0)
							listener.onPercent(step);
					}
				}
				out.close();
				out = null;
				// A body shorter than the announced length takes the IOException path to failed,
				// like a network error.
				if (total > 0 && done < total)
					throw new IOException("incomplete: " + done + "/" + total);
				// Checked again under the monitor so a pause or delete that raced with the last
				// write wins over completion.
				synchronized (DownloadQueue.this) {
					if (stopped)
						return;
					finished = true;
				}
				// The task stays held, so inside onFinish getCurItem returns this segment.
				listener.onFinish();
			} catch (IOException e) {
				Log.d(TAG, "download failed " + e);
				// IO failures report onFailed; any other exception reports onException with the
				// cause.
				failed(null);
			} catch (Exception e) {
				Log.d(TAG, "download exception " + e);
				failed(e);
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
				try {
					if (in != null)
						in.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
		}

		/**
		 * 下载失败：片段改为暂停（可以再继续），接着下载下一个
		 */
		private void failed(Exception e) {
			synchronized (DownloadQueue.this) {
				// A task already stopped, or no longer the current one, ends without a status
				// change or callback.
				if (stopped || task != this)
					return;
				// STOP keeps the loop from retrying the segment right away; changeStatus makes it
				// ready again.
				item.downloadStatus = LibraryItem.DOWNLOAD_STATUS_STOP;
				task = null;
			}
			if (e == null)
				listener.onFailed();
			else
				listener.onException(e);
			// Starts the next ready segment after the listener has been told of the failure.
			startQueue(true);
		}
	}
}
