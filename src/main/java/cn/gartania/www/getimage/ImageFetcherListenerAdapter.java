/*
 * Empty ImageFetcherListener; subclasses override only the callbacks they need.
 */
package cn.gartania.www.getimage;

public class ImageFetcherListenerAdapter implements ImageFetcherListener {

	@Override
	public void onFetched(String imageUrl, int pos) {
	}

	@Override
	public void onFaild() {
	}
}
