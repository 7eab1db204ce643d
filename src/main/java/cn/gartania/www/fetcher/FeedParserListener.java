/*
 * Callbacks that receive what a feed parse yields: items one at a time, a token, feature flags, a
 * version and update text.
 */
package cn.gartania.www.fetcher;

import cn.gartania.www.datastruct.BaseItem;

public interface FeedParserListener {
	public void onItemLoad(BaseItem feed);
	public void onTokenLoad(String token);
	public void onDownload(boolean usedownload);
	public void onStreaming(boolean usestreaming);
	public void onVersion(int version);
	public void onUpdateInfo(String info);
}
