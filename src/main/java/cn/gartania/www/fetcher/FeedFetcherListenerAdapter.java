/*
 * No-op FeedFetcherListener; its onProgress returns true, so unless overridden it lets the fetch
 * continue.
 */
package cn.gartania.www.fetcher;

public class FeedFetcherListenerAdapter implements FeedFetcherListener {

	@Override
	public boolean onProgress(int percent) {
		return true;
	}

	@Override
	public void onFetched(String feedUrl, String charset, byte[] content) {
	}

	@Override
	public void onFaild() {
	}
}
