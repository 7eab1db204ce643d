/*
 * Holds the table names, column names and projection arrays that the open helper uses to build its
 * CREATE TABLE statements and that the provider uses to choose which columns a query returns. The
 * constants are grouped by kind of row, and the groups reuse the same strings, so "id", "caption",
 * "imgUrl", "duration", "desc" and others each name a column in several tables at once. _ID comes
 * from BaseColumns. Each projection array fixes the column order, and so the indexes, of the
 * cursors the provider returns. URI is the base the provider appends inserted row ids to.
 */
package cn.gartania.www.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 业务逻辑系统表
 * 
 */
public interface BisinessColumns extends BaseColumns {
	
	/*
	 * 菜单&列表 关联表名
	 */
	static final String LIST_TABLE_NAME = "list";
	
	/*
	 * 视频 表名
	 */
	static final String VIDEO_TABLE_NAME = "video";
	
	/*
	 * 下载 segment 表名
	 */
	static final String DOWNLOAD_SEGMENT_TABLE_NAME = "download_segment";
	
	/*
	 * 收藏 表名
	 */
	static final String FAVOURITE_TABLE_NAME = "favourite";
	
	/*
	 * 播放记录表名
	 */
	static final String RECORD_TABLE_NAME = "record";
	
	/*
	 * 下载完成表名
	 */
	static final String DOWNLOAD_TABLE_NAME = "download";
	
	/*
	 * 播放记录 segment 表名
	 */
	static final String RECORD_SEGMENT_TABLE_NAME = "record_segment";
	
	/*
	 * 视频库 表名
	 */
	static final String LIBRARY_TABLE_NAME = "library";
	
	/*
	 * URI定义
	 */
	final static Uri URI = Uri
			.parse("content://" + BusinessProvider.AUTHORITY + "/items");

	/**
	 * 类型
	 */
	final static String ITEM_BASE_TYPE = "itemType";
	
	/**
	 * ParentID
	 */
	final static String ITEM_BASE_PARENT_ID = "parentID";

	/*
	 ****************************单个独立列表content Start********************************
	 */
	/**
	 * 独立列表 ID
	 */
	final static String ITEM_LIST_ID = "id";
	/**
	 * 独立列表 类目
	 */
	final static String ITEM_LIST_CAPTION = "caption";
	/**
	 * 独立列表 说明
	 */
	final static String ITEM_LIST_DESC = "desc";
	/**
	 * 独立列表 link url
	 */
	final static String ITEM_LIST_LINKURL = "link";
	/*
	 ****************************单个独立列表content end********************************
	 */

	/*
	 ****************************单个视频content Start********************************
	 */
	/**
	 * 视频 ID
	 */
	final static String ITEM_VIDEO_ID = "id";
	/**
	 * 视频图像url
	 */
	final static String ITEM_IMAGE_URL = "imgUrl";
	/**
	 * 视频 类目
	 */
	final static String ITEM_VIDEO_CAPTION = "caption";
	/**
	 * 视频 type
	 */
	final static String ITEM_VIDEO_TYPE = "videoType";
	/**
	 * 视频 时长
	 */
	final static String ITEM_VIDEO_DURATION = "duration";
	/**
	 * 视频 downloadUrl
	 */
	final static String ITEM_VIDEO_DOWNLOADURL = "downloadUrl";
	/**
	 * 视频 streamUrl
	 */
	final static String ITEM_VIDEO_STREAMURL = "streamUrl";
	/*
	 * SQL语句 *
	 */
	final static String ITEM_INSERT_SQL = "insert_sql";
	final static String ITEM_UPDATE_SQL = "update_sql";
	/*
	 ****************************单个视频content end********************************
	 */

	/*
	 ****************************单个segmentcontent Start********************************
	 */
	/**
	 * segment id
	 */
	final static String ITEM_SEGMENT_SEGMENT_ID = "segmentID";
	/**
	 * segment ID
	 */
	final static String ITEM_SEGMENT_ID = "id";

	/**
	 * segment 图像url
	 */
	final static String ITEM_SEGMENT_IMGURL = "imgUrl";
	/**
	 * segment 类目
	 */
	final static String ITEM_SEGMENT_CAPTION = "caption";
	/**
	 * segment type
	 */
	final static String ITEM_SEGMENT_TYPE = "videoType";
	/**
	 * segment 时长
	 */
	final static String ITEM_SEGMENT_DURATION = "duration";
	/**
	 * segment downloadUrl
	 */
	final static String ITEM_SEGMENT_DOWNLOADURL = "downloadUrl";
	/**
	 * segment streamUrl
	 */
	final static String ITEM_SEGMENT_STREAMURL = "streamUrl";

	/**
	 * 是否下载完成 Flg
	 */
	final static String ITEM_SEGMENT_FLG = "downloadFinish";

	/**
	 * 是否下载状态
	 */
	final static String ITEM_SEGMENT_STATUS = "downloadStatus";

	/**
	 * SIZE
	 */
	final static String ITEM_SEGMENT_SIZE = "size";
	/**
	 * 说明
	 */
	final static String ITEM_SEGMENT_DESC = "desc";
	/*
	 ****************************单个segmentcontent end********************************
	 */

	/*
	 ****************************收藏 content Start********************************
	 */
	/**
	 * 收藏 ID
	 */
	final static String ITEM_FAVOURITE_ID = "id";
	/**
	 * 收藏 类目
	 */
	final static String ITEM_FAVOURITE_CAPTION = "caption";
	/**
	 * 收藏 类型[movie,tv]
	 */
	final static String ITEM_FAVOURITE_SOURCE = "source";
	/**
	 * 收藏 时长
	 */
	final static String ITEM_FAVOURITE_DURATION = "duration";
	/**
	 * 收藏 创建时间
	 */
	final static String ITEM_FAVOURITE_CREATEDATE = "createdate";
	/**
	 * 说明
	 */
	final static String ITEM_FAVOURITE_DESC = "desc";
	/**
	 * 收藏 SegmentsUrl
	 */
	final static String ITEM_FAVOURITE_LINK = "link";
	/**
	 * 收藏 DownUrl
	 */
	final static String ITEM_FAVOURITE_DOWNURL = "downurl";
	/**
	 * 收藏 StreamUrl
	 */
	final static String ITEM_FAVOURITE_STREAMURL = "streamurl";
	/**
	 * 收藏 图像url
	 */
	final static String ITEM_FAVOURITE_ICON = "icon";
	/**
	 * 购买标识
	 */
	final static String ITEM_FAVOURITE_PURCHASE = "purchase";
	/**
	 * 价格
	 */
	final static String ITEM_FAVOURITE_PRICE = "price";
	/**
	 * 列表类目
	 */
	final static String ITEM_FAVOURITE_MENUNAME = "menuname";
	/**
	 * 列表动态链接
	 */
	final static String ITEM_FAVOURITE_MENUURL = "menuurl";
	/**
	 * 列表ID
	 */
	final static String ITEM_FAVOURITE_MENUID = "menuid";
	/**
	 * 高光区域
	 */
	final static String ITEM_FAVOURITE_HIGHTLIGHT = "hightlight";
	/**
	 * 评分
	 */
	final static String ITEM_FAVOURITE_RATE = "rate";
	/**
	 * 关键字
	 */
	final static String ITEM_FAVOURITE_KEYWORK = "keywork";
	/**
	 * 导演
	 */
	final static String ITEM_FAVOURITE_DIRECTOR = "director";
	/**
	 * 演员
	 */
	final static String ITEM_FAVOURITE_ACTOR = "actor";
	/**
	 * 上映时间
	 */
	final static String ITEM_FAVOURITE_DATE = "date";
	/**
	 * 风格
	 */
	final static String ITEM_FAVOURITE_STYLE = "style";
	/*
	 ****************************收藏 content end********************************
	 */

	String[] ALL_COLUMNS_LIST = new String[] { _ID, ITEM_BASE_TYPE,
			ITEM_BASE_PARENT_ID, ITEM_IMAGE_URL, ITEM_LIST_ID,
			ITEM_LIST_CAPTION, ITEM_LIST_DESC, ITEM_LIST_LINKURL };

	/**
	 * Video rows take their image column from ITEM_IMAGE_URL, so imgUrl sits at index 3 here, the
	 * same index as in ALL_COLUMNS_LIST. The video's own fields follow, from id at index 4 to
	 * streamUrl at index 9.
	 */
	String[] ALL_COLUMNS_VIDEO = new String[] { _ID, ITEM_BASE_TYPE,
			ITEM_BASE_PARENT_ID, ITEM_IMAGE_URL, ITEM_VIDEO_ID,
			ITEM_VIDEO_CAPTION, ITEM_VIDEO_TYPE, ITEM_VIDEO_DURATION,
			ITEM_VIDEO_DOWNLOADURL, ITEM_VIDEO_STREAMURL };
	
	/**
	 * Lists the same 23 columns in the same order as ALL_COLUMNS_FAVOURITE: _ID, then the 22
	 * favourite columns from id to style. The download, favourite and record tables are all
	 * created with this one layout, so a cursor from any of them has, for example, caption at
	 * index 2 and style at index 22.
	 */
	String[] ALL_COLUMNS_DOWNLOAD = new String[] {_ID, ITEM_FAVOURITE_ID, 
			ITEM_FAVOURITE_CAPTION, ITEM_FAVOURITE_SOURCE, ITEM_FAVOURITE_DURATION, 
			ITEM_FAVOURITE_CREATEDATE, ITEM_FAVOURITE_DESC, ITEM_FAVOURITE_LINK, 
			ITEM_FAVOURITE_DOWNURL, ITEM_FAVOURITE_STREAMURL, ITEM_FAVOURITE_ICON, 
			ITEM_FAVOURITE_PURCHASE, ITEM_FAVOURITE_PRICE, ITEM_FAVOURITE_MENUNAME, 
			ITEM_FAVOURITE_MENUURL, ITEM_FAVOURITE_MENUID, ITEM_FAVOURITE_HIGHTLIGHT, 
			ITEM_FAVOURITE_RATE, ITEM_FAVOURITE_KEYWORK, ITEM_FAVOURITE_DIRECTOR, 
			ITEM_FAVOURITE_ACTOR, ITEM_FAVOURITE_DATE, ITEM_FAVOURITE_STYLE };

	/**
	 * Used for both the download_segment and record_segment tables. Index 1 is id and index 2 is
	 * segmentID, the reverse of the order in which the two constants are declared above, so code
	 * that reads by index must follow this array. Its 13 columns run up to desc at index 12, and
	 * the type column is the same "videoType" string the video table uses.
	 */
	String[] ALL_COLUMNS_SEGMENT = new String[] { _ID, ITEM_SEGMENT_ID,
			ITEM_SEGMENT_SEGMENT_ID, ITEM_SEGMENT_IMGURL, ITEM_SEGMENT_CAPTION,
			ITEM_SEGMENT_TYPE, ITEM_SEGMENT_DURATION, ITEM_SEGMENT_DOWNLOADURL,
			ITEM_SEGMENT_STREAMURL, ITEM_SEGMENT_FLG, ITEM_SEGMENT_STATUS,
			ITEM_SEGMENT_SIZE, ITEM_SEGMENT_DESC };
	
	/**
	 * Has the same columns as ALL_COLUMNS_SEGMENT without segmentID, so every column after id sits
	 * one index lower here: imgUrl is at 2 instead of 3, and desc is at 11 instead of 12.
	 */
	String[] ALL_COLUMNS_LIBRARY = new String[] { _ID, ITEM_SEGMENT_ID,
		ITEM_SEGMENT_IMGURL, ITEM_SEGMENT_CAPTION, ITEM_SEGMENT_TYPE, 
		ITEM_SEGMENT_DURATION, ITEM_SEGMENT_DOWNLOADURL, ITEM_SEGMENT_STREAMURL, 
		ITEM_SEGMENT_FLG, ITEM_SEGMENT_STATUS, ITEM_SEGMENT_SIZE, ITEM_SEGMENT_DESC };

	/**
	 * The provider also uses this projection for record-table queries, because record is created
	 * with the favourite layout.
	 */
	String[] ALL_COLUMNS_FAVOURITE = new String[] { _ID, ITEM_FAVOURITE_ID,
			ITEM_FAVOURITE_CAPTION, ITEM_FAVOURITE_SOURCE,
			ITEM_FAVOURITE_DURATION, ITEM_FAVOURITE_CREATEDATE,
			ITEM_FAVOURITE_DESC, ITEM_FAVOURITE_LINK, ITEM_FAVOURITE_DOWNURL,
			ITEM_FAVOURITE_STREAMURL, ITEM_FAVOURITE_ICON,
			ITEM_FAVOURITE_PURCHASE, ITEM_FAVOURITE_PRICE,
			ITEM_FAVOURITE_MENUNAME, ITEM_FAVOURITE_MENUURL,
			ITEM_FAVOURITE_MENUID, ITEM_FAVOURITE_HIGHTLIGHT,
			ITEM_FAVOURITE_RATE, ITEM_FAVOURITE_KEYWORK,
			ITEM_FAVOURITE_DIRECTOR, ITEM_FAVOURITE_ACTOR, ITEM_FAVOURITE_DATE,
			ITEM_FAVOURITE_STYLE };	
}
