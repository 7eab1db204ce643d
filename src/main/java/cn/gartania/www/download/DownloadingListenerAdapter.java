package cn.gartania.www.download;

/**
 * 下载队列的回调，默认什么也不做，按需覆盖。
 * 回调来自下载线程。
 */
public class DownloadingListenerAdapter {

	// 已下载字节数 / 总字节数(未知时为 -1)
	public void onProgress(int downloadDoneSize, int downloadTotalSize) {
	}

	// 当前片段下载完成
	public void onFinish() {
	}

	// 当前片段被删除而取消
	public void onCancel() {
	}

	// 当前片段被暂停
	public void onPause() {
	}

	// 服务器返回非200或读写出错
	public void onFailed() {
	}

	// 开始(或恢复)下载
	public void onStart() {
	}

	// 文字描述
	public void onStatus(String status) {
	}

	// 意外异常
	public void onException(Exception ex) {
	}

	public void onPercent(int percent) {
	}
}
