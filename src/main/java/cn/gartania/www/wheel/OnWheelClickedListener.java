package cn.gartania.www.wheel;

/**
 * Implemented by code that reacts to a tap on a WheelView item.
 */
public interface OnWheelClickedListener {
	/**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
