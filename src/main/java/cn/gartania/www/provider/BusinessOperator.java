/*
 * Owns one BusinessOpenHelper; each getCurrentDb call asks it for the writable database, which the
 * helper opens once and then reuses.
 */
package cn.gartania.www.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 为 BusinessProvider 提供数据库
 */
public class BusinessOperator {
	private BusinessOpenHelper helper;

	public BusinessOperator(Context context) {
		helper = new BusinessOpenHelper(context);
	}

	public SQLiteDatabase getCurrentDb() {
		return helper.getWritableDatabase();
	}
}
