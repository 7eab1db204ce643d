/*
 * Serves the database tables through a ContentProvider that accepts two URI shapes, items and
 * items/<number>. Most work uses the numbered shape. For query, the number picks the table and
 * projection. insert and update run a complete SQL statement taken from the ContentValues key
 * ITEM_INSERT_SQL, and delete runs its selection as a statement. The plain items shape is accepted
 * only by getType and delete. Every call reaches the database through getCurrentDb() on the
 * BusinessOperator made in onCreate.
 */
package cn.gartania.www.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import cn.gartania.www.service.ParamSetting;

/**
 * ContentProvider
 * 
 */
public class BusinessProvider extends ContentProvider {
	/**
	 * The lowercased class name followed directly by ParamSetting.getAppName(), with no separator.
	 * It is computed once when the class loads and is also used to build BisinessColumns.URI.
	 */
	public static final String AUTHORITY = BusinessProvider.class.getName()
			.toLowerCase()+ ParamSetting.getAppName();

	/**
	 * Codes 0 and 1 are TYPE_ALL_ITEMS and TYPE_SINGLE_ITEM. "#" matches only a numeric segment,
	 * so a path such as items/abc gives NO_MATCH (-1), and getType, delete, insert, query and
	 * update then throw IllegalArgumentException.
	 */
	private static final UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		// 全部content
		matcher.addURI(AUTHORITY, "items", 0);
		// 单个content
		matcher.addURI(AUTHORITY, "items/#", 1);
	}
	
	/**
	 * 列表 
	 */
	public static final int QUERY_LIST = 0;
	/**
	 * 视频
	 */
	public static final int QUERY_VIDEO = 1;
	/**
	 * segment
	 */
	public static final int QUERY_SEGMENT = 2;
	/**
	 * 收藏
	 */
	public static final int QUERY_FAVOURITE = 3;
	/**
	 * 播放记录
	 */
	public static final int QUERY_RECORD = 4;
	/**
	 * 下载
	 */
	public static final int QUERY_DOWNLOAD = 5;
	/**
	 * 播放记录 segment
	 */
	public static final int QUERY_RECORD_SEGMENT = 6;
	/**
	 * 视频库
	 */
	public static final int QUERY_LIBRARY = 7;

	/**
	 * These must equal the codes registered with the matcher above. They are separate from the
	 * QUERY_* numbers, even though 0 and 1 coincide.
	 */
	private static final int TYPE_ALL_ITEMS = 0;
	private static final int TYPE_SINGLE_ITEM = 1;

	final String TAG = "BusinessProvider";
	private BusinessOperator operator = null;

	@Override
	public String getType(Uri uri) {
		switch (matcher.match(uri)) {
		case TYPE_ALL_ITEMS:
			return "vnd.expressme.wireless.reader.items/readingprovidercontent";
		case TYPE_SINGLE_ITEM:
			return "vnd.expressme.wireless.reader.item/readingprovidercontent";
		}
		throw new IllegalArgumentException("Unsupported URI: " + uri);
	}

	@Override
	public boolean onCreate() {
		operator = new BusinessOperator(getContext());
		return true;
	}

	/**
	 * For items, the same selection is applied to both the list and video tables and the two
	 * deleted-row counts are added; a null selection empties both tables.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (matcher.match(uri)) {
		case TYPE_ALL_ITEMS:
			int count = operator.getCurrentDb().delete(
					BisinessColumns.LIST_TABLE_NAME, selection,
					selectionArgs);
			count += operator.getCurrentDb().delete(
					BisinessColumns.VIDEO_TABLE_NAME, selection,
					selectionArgs);
			return count;
		// Here the number in the URI is ignored and selectionArgs are not used. 1 is returned
		// whatever the statement did.
		case TYPE_SINGLE_ITEM:
			// selection 为完整的 SQL 语句
			operator.getCurrentDb().execSQL(selection);
			return 1;
		}
		throw new IllegalArgumentException("Unsupported URI: " + uri);
	}

	/**
	 * Inserts one value at a time through insert. If one insert throws, the exception leaves this
	 * method and the rows already written remain. The return value is values.length, not a count
	 * of rows actually written.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		for (ContentValues v : values) {
			insert(uri, v);
		}

		return values.length;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (matcher.match(uri)) {
		case TYPE_SINGLE_ITEM:
			long id = 0;
			String insertSql = values
					.getAsString(BisinessColumns.ITEM_INSERT_SQL);
			operator.getCurrentDb().execSQL(insertSql);
			// last_insert_rowid() is read on the same connection right after the statement, so the
			// URI ends in that row's id. If the statement inserted nothing, SQLite returns the
			// previous insert's rowid on that connection, or 0 if there was none.
			id = DatabaseUtils.longForQuery(operator.getCurrentDb(), "SELECT last_insert_rowid()", null);
			return ContentUris.withAppendedId(BisinessColumns.URI, id);
		}
		throw new IllegalArgumentException("Illegal Uri: " + uri.toString());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		switch (matcher.match(uri)) {
		case TYPE_SINGLE_ITEM:
			// Segment 1 is the number after items; for example, .../items/3 gives segments
			// ["items", "3"], which selects the favourite table. A number too large for int makes
			// Integer.valueOf throw NumberFormatException.
			Integer typeId = Integer.valueOf(uri.getPathSegments().get(1));
			if (typeId == QUERY_LIST) { // 独立列表
				cursor = operator.getCurrentDb().query(
						BisinessColumns.LIST_TABLE_NAME,
						BisinessColumns.ALL_COLUMNS_LIST, selection,
						selectionArgs, null, null, sortOrder);
			} else if (typeId == QUERY_SEGMENT) { // segment
				cursor = operator.getCurrentDb().query(
						BisinessColumns.DOWNLOAD_SEGMENT_TABLE_NAME, 
						BisinessColumns.ALL_COLUMNS_SEGMENT,
						selection, selectionArgs, null, null, sortOrder);
			} else if (typeId == QUERY_DOWNLOAD) { // 下载完成
				cursor = operator.getCurrentDb().query(
						BisinessColumns.DOWNLOAD_TABLE_NAME, 
						BisinessColumns.ALL_COLUMNS_DOWNLOAD,
						selection, selectionArgs, null, null, sortOrder);
			} else if (typeId == QUERY_VIDEO) { // 视频
				cursor = operator.getCurrentDb().query(
						BisinessColumns.VIDEO_TABLE_NAME, 
						BisinessColumns.ALL_COLUMNS_VIDEO,
						selection, selectionArgs, null, null, sortOrder);
			} else if (typeId == QUERY_FAVOURITE) { // 收藏
				cursor = operator.getCurrentDb().query(
						BisinessColumns.FAVOURITE_TABLE_NAME, 
						BisinessColumns.ALL_COLUMNS_FAVOURITE,
						selection, selectionArgs, null, null, sortOrder);
			} else if (typeId == QUERY_RECORD) { // 播放记录
				cursor = operator.getCurrentDb().query(
						BisinessColumns.RECORD_TABLE_NAME, 
						BisinessColumns.ALL_COLUMNS_FAVOURITE,
						selection, selectionArgs, null, null, sortOrder);
			} else if (typeId == QUERY_RECORD_SEGMENT) { // 播放记录 segment
				cursor = operator.getCurrentDb().query(
						BisinessColumns.RECORD_SEGMENT_TABLE_NAME, 
						BisinessColumns.ALL_COLUMNS_SEGMENT,
						selection, selectionArgs, null, null, sortOrder);
			} else if (typeId == QUERY_LIBRARY) { // 视频库
				cursor = operator.getCurrentDb().query(
						BisinessColumns.LIBRARY_TABLE_NAME, 
						BisinessColumns.ALL_COLUMNS_LIBRARY,
						selection, selectionArgs, null, null, sortOrder);
			} else {
				// Numbers outside 0 to 7 leave the switch here and reach the
				// IllegalArgumentException below.
				break;
			}
			return cursor;
		}
		throw new IllegalArgumentException("Illegal Uri: " + uri.toString());
	}

	/**
	 * Reads the same ITEM_INSERT_SQL key that insert reads. selection and selectionArgs are
	 * ignored, and 1 is returned however many rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		switch (matcher.match(uri)) {
		case TYPE_SINGLE_ITEM:
			String insertSql = values
					.getAsString(BisinessColumns.ITEM_INSERT_SQL);
			operator.getCurrentDb().execSQL(insertSql);
			return 1;
		}
		throw new IllegalArgumentException("Illegal Uri: " + uri.toString());
	}

}
