/*
 * Collects each callback's value into fields so a caller can read them once parsing is done. Items
 * accumulate in arrival order, while the other callbacks keep only their latest value.
 */
package cn.gartania.www.fetcher;

import cn.gartania.www.datastruct.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class FeedParserListenerAdapter implements FeedParserListener {
	
	private List<BaseItem> items=new ArrayList<BaseItem>();
	private String token;
	private boolean usestreaming=false;
	private boolean usedownload=false;
	/**
	 * Stays -1 until onVersion is called.
	 */
	private int serverVersion = -1;
	private String updateInfo = "";
	
	/**
	 * Builds a new array on each call, so changes to it do not touch the stored list.
	 */
	public BaseItem[] getFeedItems() {
		return items.toArray(new BaseItem[items.size()]);
	}

	@Override
	public void onStreaming(boolean receivestreaming) {
		usestreaming=receivestreaming;
	}

	@Override
	public void onDownload(boolean receivedownload) {
		usedownload=receivedownload;
	}

	@Override
	public void onItemLoad(BaseItem feed) {
		items.add(feed);
	}

	@Override
	public void onTokenLoad(String token) {
		setToken(token);
	}
	
	public void setToken(String token){
		this.token=token;
	}
	
	public String getToken(){
		return token;
	}
	
	public boolean getStreaming(){
		return usestreaming;
	}
	
	public boolean getDownload(){
		return usedownload;
	}

	@Override
	public void onVersion(int version) {
		serverVersion = version;
	}
	
	@Override
	public void onUpdateInfo(String info){
		updateInfo = info;
	}
	
	public int getVersion(){
		return serverVersion;
	}
	
	public String getUpdateInfo(){
		return updateInfo;
	}

}
