/*
 * Feed fetch callbacks: progress (can abort), fetched bytes with charset, failure.
 */
package cn.gartania.www.fetcher;

public interface FeedFetcherListener {
	/**
	 * 返回 false 时中止获取
	 */
	public boolean onProgress(int percent);
	public void onFetched(String feedUrl, String charset, byte[] content);
	public void onFaild();
}
