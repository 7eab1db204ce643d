/*
 * Image fetch callbacks: the image URL with a position index, or failure.
 */
package cn.gartania.www.getimage;

public interface ImageFetcherListener {
	public void onFetched(String imageUrl, int pos);
	public void onFaild();
}
