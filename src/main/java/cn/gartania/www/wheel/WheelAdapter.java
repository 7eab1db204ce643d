package cn.gartania.www.wheel;

/**
 * Text-based item source; WheelViewAdapter supplies Views instead of Strings.
 */
public interface WheelAdapter {
	/**
	 * Returns the number of items in the wheel adapter.
	 * @return Returns the number of items in wheel adapter
	 */
	int getItemsCount();
	
	/**
	 * 根据索引获取数据项
	 */
	String getItem(int index);
	
	/**
	 * 返回最大的数据项的长度
	 * @return Returns the length of the maximum item.
	 */
	int getMaximumLength();
}
