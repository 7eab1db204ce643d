/*
 * Creates and upgrades the SQLite database behind the provider. onCreate builds seven CREATE TABLE
 * IF NOT EXISTS statements by joining column constants from BisinessColumns with cat, then runs
 * them in a fixed order. onUpgrade calls onCreate again, so after a version change any absent
 * table is created, while tables that already exist keep their old columns and rows. list and
 * video share one base layout, the two segment tables share another, and favourite, record and
 * download share a third.
 */
package cn.gartania.www.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 创建 || 升级数据库逻辑
 * 
 */
public class BusinessOpenHelper extends SQLiteOpenHelper {
	final String TAG = "BusinessOpenHelper";

	/**
	 * Opens "brilaTra.db" with the default cursor factory (null) at schema version 3. On the first
	 * getWritableDatabase or getReadableDatabase call, SQLiteOpenHelper compares 3 with the
	 * version stored in the file. A new file gets onCreate, a lower stored version gets onUpgrade,
	 * and a higher one goes to the base class onDowngrade, which throws by default.
	 */
	public BusinessOpenHelper(Context context) {
		super(context, "brilaTra.db", null, 3);
	}

	/**
	 * Runs once for a file that has no schema yet, and again from onUpgrade. Each statement is a
	 * single string built by cat, such as "CREATE TABLE IF NOT EXISTS list (_id INTEGER PRIMARY
	 * KEY AUTOINCREMENT, itemType INTEGER, ...);".
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id columns are INTEGER in list and video but VARCHAR(100) in the segment and
		// favourite-style tables, so ids written to the latter are stored with text affinity.
		// SQLite does not enforce the length in VARCHAR(n), so the 20, 50 or 1024 limits below do
		// not cut off longer values.
		Log.d(TAG, "onCreate");
		// 列表
		String sql_create_list = cat("CREATE TABLE IF NOT EXISTS ",
				BisinessColumns.LIST_TABLE_NAME, " (", BisinessColumns._ID,
				" INTEGER PRIMARY KEY AUTOINCREMENT, ",
				BisinessColumns.ITEM_BASE_TYPE, " INTEGER, ",
				BisinessColumns.ITEM_BASE_PARENT_ID, " INTEGER, ",
				BisinessColumns.ITEM_IMAGE_URL, " VARCHAR(1024), ",
				BisinessColumns.ITEM_LIST_ID, " INTEGER, ",
				BisinessColumns.ITEM_LIST_CAPTION, " VARCHAR(256), ",
				BisinessColumns.ITEM_LIST_DESC, " TEXT ,",
				BisinessColumns.ITEM_LIST_LINKURL, " VARCHAR(1024)", ");");

		// 视频
		String sql_create_video = cat("CREATE TABLE IF NOT EXISTS ",
				BisinessColumns.VIDEO_TABLE_NAME, " (", BisinessColumns._ID,
				" INTEGER PRIMARY KEY AUTOINCREMENT, ",
				BisinessColumns.ITEM_BASE_TYPE, " INTEGER, ",
				BisinessColumns.ITEM_BASE_PARENT_ID, " INTEGER, ",
				BisinessColumns.ITEM_IMAGE_URL, " VARCHAR(1024), ",
				BisinessColumns.ITEM_VIDEO_ID, " INTEGER, ",
				BisinessColumns.ITEM_VIDEO_CAPTION, " VARCHAR(256), ",
				BisinessColumns.ITEM_VIDEO_TYPE, " INTEGER, ",
				BisinessColumns.ITEM_VIDEO_DURATION, " INTEGER, ",
				BisinessColumns.ITEM_VIDEO_DOWNLOADURL, " VARCHAR(1024), ",
				BisinessColumns.ITEM_VIDEO_STREAMURL, " VARCHAR(1024)", ");");
		
		// 下载 segment
		String sql_create_download_segment = cat("CREATE TABLE IF NOT EXISTS ",
				BisinessColumns.DOWNLOAD_SEGMENT_TABLE_NAME, " (",
				BisinessColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
				BisinessColumns.ITEM_SEGMENT_ID, " VARCHAR(100), ",
				BisinessColumns.ITEM_SEGMENT_SEGMENT_ID,
				" VARCHAR(100), ",
				BisinessColumns.ITEM_SEGMENT_IMGURL, " VARCHAR(1024), ",
				BisinessColumns.ITEM_SEGMENT_CAPTION, " VARCHAR(256), ",
				BisinessColumns.ITEM_SEGMENT_TYPE, " INTEGER, ",
				BisinessColumns.ITEM_SEGMENT_DURATION, " INTEGER, ",
				BisinessColumns.ITEM_SEGMENT_DOWNLOADURL,
				" VARCHAR(1024), ",
				BisinessColumns.ITEM_SEGMENT_STREAMURL,
				" VARCHAR(1024),",
				BisinessColumns.ITEM_SEGMENT_FLG, " INTEGER ,",
				BisinessColumns.ITEM_SEGMENT_STATUS, " INTEGER ,",
				BisinessColumns.ITEM_SEGMENT_SIZE, " INTEGER ,",
				BisinessColumns.ITEM_SEGMENT_DESC, " TEXT ", ");");

		// 收藏
		String sql_create_favourite = cat(
				"CREATE TABLE IF NOT EXISTS ",
				BisinessColumns.FAVOURITE_TABLE_NAME,
				" (",
				BisinessColumns._ID,
				" INTEGER PRIMARY KEY AUTOINCREMENT, ",
				BisinessColumns.ITEM_FAVOURITE_ID,
				" VARCHAR(100), ",
				BisinessColumns.ITEM_FAVOURITE_CAPTION,
				" VARCHAR(256), ",
				BisinessColumns.ITEM_FAVOURITE_SOURCE,
				" VARCHAR(50), ",
				BisinessColumns.ITEM_FAVOURITE_DURATION,
				" VARCHAR(30), ",
				BisinessColumns.ITEM_FAVOURITE_CREATEDATE,
				" VARCHAR(30), ",
				BisinessColumns.ITEM_FAVOURITE_DESC,
				" VARCHAR(1024), ",
				BisinessColumns.ITEM_FAVOURITE_LINK,
				" VARCHAR(50),",
				BisinessColumns.ITEM_FAVOURITE_DOWNURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_STREAMURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_ICON,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_PURCHASE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_PRICE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUNAME,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUID,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_HIGHTLIGHT,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_RATE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_KEYWORK,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_DIRECTOR,
				" VARCHAR(40) ,",
				BisinessColumns.ITEM_FAVOURITE_ACTOR,
				" VARCHAR(40) ,",
				BisinessColumns.ITEM_FAVOURITE_DATE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_STYLE,
				" VARCHAR(20) ",
				");");

		// 记录
		String sql_create_record = cat(
				"CREATE TABLE IF NOT EXISTS ",
				BisinessColumns.RECORD_TABLE_NAME,
				" (",
				BisinessColumns._ID,
				" INTEGER PRIMARY KEY AUTOINCREMENT, ",
				BisinessColumns.ITEM_FAVOURITE_ID,
				" VARCHAR(100), ",
				BisinessColumns.ITEM_FAVOURITE_CAPTION,
				" VARCHAR(256), ",
				BisinessColumns.ITEM_FAVOURITE_SOURCE,
				" VARCHAR(50), ",
				BisinessColumns.ITEM_FAVOURITE_DURATION,
				" VARCHAR(30), ",
				BisinessColumns.ITEM_FAVOURITE_CREATEDATE,
				" VARCHAR(30), ",
				BisinessColumns.ITEM_FAVOURITE_DESC,
				" VARCHAR(1024), ",
				BisinessColumns.ITEM_FAVOURITE_LINK,
				" VARCHAR(50),",
				BisinessColumns.ITEM_FAVOURITE_DOWNURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_STREAMURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_ICON,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_PURCHASE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_PRICE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUNAME,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUID,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_HIGHTLIGHT,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_RATE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_KEYWORK,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_DIRECTOR,
				" VARCHAR(40) ,",
				BisinessColumns.ITEM_FAVOURITE_ACTOR,
				" VARCHAR(40) ,",
				BisinessColumns.ITEM_FAVOURITE_DATE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_STYLE,
				" VARCHAR(20) ",
				");");

		// 下载
		String sql_create_download = cat(
				"CREATE TABLE IF NOT EXISTS ",
				BisinessColumns.DOWNLOAD_TABLE_NAME,
				" (",
				BisinessColumns._ID,
				" INTEGER PRIMARY KEY AUTOINCREMENT, ",
				BisinessColumns.ITEM_FAVOURITE_ID,
				" VARCHAR(100), ",
				BisinessColumns.ITEM_FAVOURITE_CAPTION,
				" VARCHAR(256), ",
				BisinessColumns.ITEM_FAVOURITE_SOURCE,
				" VARCHAR(50), ",
				BisinessColumns.ITEM_FAVOURITE_DURATION,
				" VARCHAR(30), ",
				BisinessColumns.ITEM_FAVOURITE_CREATEDATE,
				" VARCHAR(30), ",
				BisinessColumns.ITEM_FAVOURITE_DESC,
				" VARCHAR(1024), ",
				BisinessColumns.ITEM_FAVOURITE_LINK,
				" VARCHAR(50),",
				BisinessColumns.ITEM_FAVOURITE_DOWNURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_STREAMURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_ICON,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_PURCHASE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_PRICE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUNAME,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUURL,
				" VARCHAR(50) ,",
				BisinessColumns.ITEM_FAVOURITE_MENUID,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_HIGHTLIGHT,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_RATE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_KEYWORK,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_DIRECTOR,
				" VARCHAR(40) ,",
				BisinessColumns.ITEM_FAVOURITE_ACTOR,
				" VARCHAR(40) ,",
				BisinessColumns.ITEM_FAVOURITE_DATE,
				" VARCHAR(20) ,",
				BisinessColumns.ITEM_FAVOURITE_STYLE,
				" VARCHAR(20) ",
				");");

		// 记录 segment
		String sql_create_record_segment = cat("CREATE TABLE IF NOT EXISTS ",
				BisinessColumns.RECORD_SEGMENT_TABLE_NAME, " (",
				BisinessColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
				BisinessColumns.ITEM_SEGMENT_ID, " VARCHAR(100), ",
				BisinessColumns.ITEM_SEGMENT_SEGMENT_ID,
				" VARCHAR(100), ",
				BisinessColumns.ITEM_SEGMENT_IMGURL, " VARCHAR(1024), ",
				BisinessColumns.ITEM_SEGMENT_CAPTION, " VARCHAR(256), ",
				BisinessColumns.ITEM_SEGMENT_TYPE, " INTEGER, ",
				BisinessColumns.ITEM_SEGMENT_DURATION, " INTEGER, ",
				BisinessColumns.ITEM_SEGMENT_DOWNLOADURL,
				" VARCHAR(1024), ",
				BisinessColumns.ITEM_SEGMENT_STREAMURL,
				" VARCHAR(1024),",
				BisinessColumns.ITEM_SEGMENT_FLG, " INTEGER ,",
				BisinessColumns.ITEM_SEGMENT_STATUS, " INTEGER ,",
				BisinessColumns.ITEM_SEGMENT_SIZE, " INTEGER ,",
				BisinessColumns.ITEM_SEGMENT_DESC, " TEXT ", ");");

		// All seven statements run inside one try. If one throws, the statements after it are
		// skipped and the error is only printed. onCreate then returns normally, so the helper
		// still commits its transaction and stamps version 3, and it will not call onCreate again
		// for that file.
		try {
			// IF NOT EXISTS lets onUpgrade rerun this block on a database that already holds some
			// of these tables without failing on each table that is present.
			db.execSQL(sql_create_list);
			db.execSQL(sql_create_video);
			db.execSQL(sql_create_download_segment);
			db.execSQL(sql_create_favourite);
			db.execSQL(sql_create_record);
			db.execSQL(sql_create_download);
			db.execSQL(sql_create_record_segment);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The helper calls this inside its own transaction when the stored version is below 3. For
	 * example, a file at version 2 reaches onCreate, which adds only the tables it lacks; a
	 * favourite table created earlier keeps its old column set.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade");
		// The helper calls onUpgrade only when the two versions differ, so this test passes on
		// every call the helper makes.
		if(oldVersion != newVersion){
			onCreate(db);
		}
	}

	/**
	 * Joins its arguments in order with no separator; for example, cat("a", " (", "b") gives "a
	 * (b". The builder starts with room for 16 characters per argument (args.length << 4, which is
	 * 48 for three arguments) and grows as needed. A null argument is appended as the text "null",
	 * and no arguments give "".
	 */
	String cat(String... args) {
		StringBuilder sb = new StringBuilder(args.length << 4);
		for (String s : args)
			sb.append(s);
		return sb.toString();
	}

}
