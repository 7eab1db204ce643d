/*
 * Holds one movie's fields and turns them into SQL text: a single insert builder shared by the
 * favourite, record and download tables, deletes by id for the same three tables, and a delete of
 * download_segment rows by id and downloadFinish flag. Every string value goes through escapeSql
 * before being quoted into the statement. The statements are only built here; running them is left
 * to the caller.
 */
package cn.gartania.www.datastruct;

import cn.gartania.www.service.ParamSetting;

/**
 * 一部影片。收藏(favourite)、播放记录(record)、下载(download)三表的列顺序相同，
 * 与 BusinessService.mappingToFavourite 读回的顺序一致。
 */
public class ListItem extends BaseItem {
	public int movieID;
	public String caption;
	public String source;
	public String duration;
	public String createDate;
	public String desc;
	public String link;
	public String downurl;
	public String streamurl;
	public String icon;
	public String iconBig;
	public String purchase;
	public String price;
	public String menuname;
	public String menuurl;
	public String menuid;
	public String hightlight;
	public int rate;
	public String keywork;
	public String director;
	public String actor;
	public String date;
	public String style;

	public ListItem() {
		super();
	}

	/**
	 * 参数顺序与 FeedParser 一致：type 在 actor 之后，rate 在 duration 之后，source 最后。
	 */
	public ListItem(int movieID, String icon, String desc, String link, String createDate, String caption,
			String actor, int type, String director, String date,
			String duration, int rate, String iconBig, String style, String source) {
		super();
		this.movieID = movieID;
		this.icon = icon;
		this.desc = desc;
		this.link = link;
		this.createDate = createDate;
		this.caption = caption;
		this.actor = actor;
		this.type = type;
		this.director = director;
		this.date = date;
		this.duration = duration;
		this.rate = rate;
		this.iconBig = iconBig;
		this.style = style;
		this.source = source;
	}

	@Override
	public String imgPath() {
		return ParamSetting.getFileLastName(icon);
	}

	// 收藏
	@Override
	public String insertSql() {
		return insertInto("favourite");
	}

	// 播放记录
	public String insertRecordSql() {
		return insertInto("record");
	}

	// 下载
	public String insertDownloadSql() {
		return insertInto("download");
	}

	/**
	 * Writes 22 columns; iconBig and the inherited type are not among them, so they are not stored
	 * by any of the three inserts.
	 */
	private String insertInto(String table) {
		// 22 个列名与 22 个值顺序一致；rate 为整数不加引号，其余为带引号的字符串。
		String sqlFormat = "insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)"+
				" values ('%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%d,'%s','%s','%s','%s','%s');";
		// movieID fills the first quoted %s, so it is stored as text such as '42', while rate
		// alone is written unquoted through %d.
		String sql = String.format(sqlFormat
				, table
				, "id"
				, "caption"
				, "source"
				, "duration"
				, "createdate"
				, "desc"
				, "link"
				, "downurl"
				, "streamurl"
				, "icon"
				, "purchase"
				, "price"
				, "menuname"
				, "menuurl"
				, "menuid"
				, "hightlight"
				, "rate"
				, "keywork"
				, "director"
				, "actor"
				, "date"
				, "style"
				, movieID
				, escapeSql(caption)
				, escapeSql(source)
				, escapeSql(duration)
				, escapeSql(createDate)
				, escapeSql(desc)
				, escapeSql(link)
				, escapeSql(downurl)
				, escapeSql(streamurl)
				, escapeSql(icon)
				, escapeSql(purchase)
				, escapeSql(price)
				, escapeSql(menuname)
				, escapeSql(menuurl)
				, escapeSql(menuid)
				, escapeSql(hightlight)
				, rate
				, escapeSql(keywork)
				, escapeSql(director)
				, escapeSql(actor)
				, escapeSql(date)
				, escapeSql(style));
		return sql;
	}

	/**
	 * The row to delete is chosen by the id argument, not by this item's movieID, and the same
	 * holds for the other deletes.
	 */
	public String deleteFavSql(String id) {
		return deleteById("favourite", id);
	}

	public String deleteRecSql(String id) {
		return deleteById("record", id);
	}

	// 删除 download 表中的影片
	public String deleteDownloadSql(String id) {
		return deleteById("download", id);
	}

	/**
	 * 删除该影片在 download_segment 中 downloadFinish 为 flag 的分段。
	 */
	public String deleteSegmentsSql(String id, int flag) {
		// flag is formatted unquoted with %d, so flag 1 ends the statement with "downloadFinish =
		// 1 ;", while id is quoted like the other deletes.
		String sqlFormat = "delete from %s where %s = '%s' and %s = %d ;";
		String sql = String.format(sqlFormat
				, "download_segment"
				, "id"
				, escapeSql(id)
				, "downloadFinish"
				, flag);
		return sql;
	}

	private String deleteById(String table, String id) {
		String sqlFormat = "delete from %s where %s = '%s' ;";
		String sql = String.format(sqlFormat
				, table
				, "id"
				, escapeSql(id));
		return sql;
	}
}
