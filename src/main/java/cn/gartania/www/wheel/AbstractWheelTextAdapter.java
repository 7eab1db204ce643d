/*
 * getItem inflates itemResource only when WheelView offers no reusable view, then writes the
 * subclass's getItemText into the view that getTextView finds. Empty rows use the same layout,
 * only hidden, so they keep a normal row's height in the wheel. Subclasses supply the item count
 * and the text for each index.
 */
package cn.gartania.www.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字项的滚轮适配器：子类给出项数和每项的文字
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;
	protected LayoutInflater inflater;

	// 每项的布局
	protected int itemResource;
	// 布局中文字控件的 id，0 表示布局本身就是 TextView
	protected int itemTextResource;

	private List<DataSetObserver> datasetObservers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 返回索引处的文字
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent to pick up its layout parameters but not attached; WheelView
			// adds the view itself.
			convertView = inflater.inflate(itemResource, parent, false);
		}
		// A reused view keeps its old text until it is replaced here; when no text view is found,
		// the view is returned unchanged.
		TextView text = getTextView(convertView);
		if (text != null) {
			text.setText(getItemText(index));
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// 与普通项同高，但不显示
		if (convertView == null) {
			convertView = inflater.inflate(itemResource, parent, false);
		}
		convertView.setVisibility(View.INVISIBLE);
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		datasetObservers.remove(observer);
	}

	private TextView getTextView(View view) {
		// With id 0 the row itself must be a TextView, or no text is set; a nonzero id that names
		// a view of another type throws ClassCastException.
		if (itemTextResource == 0) {
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(itemTextResource);
	}
}
