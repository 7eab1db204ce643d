package cn.gartania.www;

import android.graphics.drawable.Drawable;

/**
 * Base of the row holders that the adapters keep as a row's tag. A row without an icon keeps the
 * empty setIcon bodies.
 */
class CellHolder {

	public void setIcon(Drawable image) {
	}

	public void setIcon(int id) {
	}

	public int height() {
		return 0;
	}
}
