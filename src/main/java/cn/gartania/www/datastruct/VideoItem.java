/*
 * Holds a streamable video segment with its URLs, duration and type text. It can be copied or
 * turned into an insert statement for the video table. LibraryItem extends it and reuses these
 * fields.
 */
package cn.gartania.www.datastruct;

import cn.gartania.www.service.ParamSetting;

public class VideoItem extends BaseItem {
    public String icon;
    public String duration;
    public String streamUrl ;
    public int segmentID;
    public String downloadUrl;
    public String caption;
    public String videoType;
    /**
     * The player also uses this field as a saved position: VideoViewKeeping.onStop writes _curSeek
     * into it, and setParameters reads it back from the first list item.
     */
    public int size;
    public String desc;
    public int movieID;

    public VideoItem() {
        super();
    }

    public VideoItem(int movieID, String icon, String duration, String streamUrl, int segmentID, String downloadUrl, String caption, String videoType) {
        super();
        this.movieID = movieID;
        this.icon = icon;
        this.duration = duration;
        this.streamUrl = streamUrl;
        this.segmentID = segmentID;
        this.downloadUrl = downloadUrl;
        this.caption = caption;
        this.videoType = videoType;
    }

    /**
     * Copies every field declared here. type and parentId from BaseItem are not copied and stay 0.
     */
    public VideoItem(VideoItem item) {
        super();
        this.movieID = item.movieID;
        this.icon = item.icon;
        this.duration = item.duration;
        this.streamUrl = item.streamUrl ;
        this.segmentID = item.segmentID;
        this.downloadUrl = item.downloadUrl;
        this.caption = item.caption;
        this.size = item.size;
        this.desc = item.desc;

        this.videoType = item.videoType;
    }

    @Override
    public String imgPath() {
        return ParamSetting.getFileLastName(icon);
    }

    /**
     * Column order and value order must match. itemType and parentID take the inherited type and
     * parentId as %d, id takes movieID in quotes, text passes through escapeSql, and videoType and
     * duration go through sqlNumber, so "30" is written bare and "n/a" as 'n/a'.
     */
    @Override
    public String insertSql(){
        String sqlFormat = "insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s)"+
                " values (%d,%d,'%s','%s','%s',%s,%s,'%s','%s');";
        String sql = String.format(sqlFormat
                , "video"
                , "itemType"
                , "parentID"
                , "imgUrl"
                , "id"
                , "caption"
                , "videoType"
                , "duration"
                , "downloadUrl"
                , "streamUrl"
                , type
                , parentId
                , escapeSql(icon)
                , movieID
                , escapeSql(caption)
                , sqlNumber(videoType)
                , sqlNumber(duration)
                , escapeSql(downloadUrl)
                , escapeSql(streamUrl));
        return sql;
    }
}
