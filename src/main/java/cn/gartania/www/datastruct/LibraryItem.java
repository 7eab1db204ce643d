/*
 * Adds download state to a VideoItem and builds the SQL text for it: insert, update and delete on
 * download_segment keyed by segmentID, plus insert and delete on record_segment. The local image
 * and video file names come from segmentID alone.
 */
package cn.gartania.www.datastruct;

/**
 * A video segment kept locally. Rows go into download_segment, and through insertRecordSql and
 * deleteRecordSql into record_segment.
 */
public class LibraryItem extends VideoItem {
    /**
     * Set to DOWNLOAD_STATUS_READY by the copy constructor and written as a bare number into both
     * tables.
     */
    public int downloadStatus;
    /**
     * Written by updateSql. It starts at 0 when the item is copied from a VideoItem.
     */
    public int downloadFinish;
    
    public static final int DOWNLOAD_STATUS_STOP = 0;
    public static final int DOWNLOAD_STATUS_READY = 1;

    public LibraryItem(){
    	super();
    }
    
    /**
     * Copies the VideoItem fields one by one and sets the inherited type to ITEM_DOWNLOAD.
     * parentId is not copied and stays 0.
     */
    public LibraryItem(VideoItem item) {
        super();
        this.downloadStatus = DOWNLOAD_STATUS_READY;
        this.movieID = item.movieID;
        this.icon = item.icon;
        this.duration = item.duration;
        this.streamUrl = item.streamUrl ;
        this.segmentID = item.segmentID;
        this.downloadUrl = item.downloadUrl;
        this.caption = item.caption;
        this.videoType = item.videoType;
        this.size = item.size;
        this.desc = item.desc;
        this.downloadFinish = 0;
        this.type = ITEM_DOWNLOAD;
    }

    /**
     * Values line up with the column list by position: id takes movieID in quotes, text goes
     * through escapeSql, and videoType and duration go through sqlNumber. A null text field comes
     * out as 'null', a quoted string, not SQL NULL.
     */
    @Override
    public String insertSql(){
        String sqlFormat = "insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)"+
                " values ('%s','%s','%s','%s',%s,%s,'%s','%s',%s,%s,%s,'%s');";
        String sql = String.format(sqlFormat
                , "download_segment"
                , "id"
                , "segmentID"
                , "imgUrl"
                , "caption"
                , "videoType"
                , "duration"
                , "downloadUrl"
                , "streamUrl"
                , "downloadFinish"
                , "downloadStatus"
                , "size"
                , "desc"
                , movieID
                , segmentID
                , escapeSql(icon)
                , escapeSql(caption)
                , sqlNumber(videoType)
                , sqlNumber(duration)
                , escapeSql(downloadUrl)
                , escapeSql(streamUrl)
                , downloadFinish
                , downloadStatus
                , size
                , escapeSql(desc));
        return sql;
    }
    
    /**
     * Uses the same columns and values as insertSql, with only the table name changed, so an edit
     * to one statement must be copied to the other.
     */
    public String insertRecordSql(){
                String sqlFormat = "insert into %s (%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)"+
                        " values ('%s','%s','%s','%s',%s,%s,'%s','%s',%s,%s,%s,'%s');";
                String sql = String.format(sqlFormat
                        , "record_segment"
                        , "id"
                        , "segmentID"
                        , "imgUrl"
                        , "caption"
                        , "videoType"
                        , "duration"
                        , "downloadUrl"
                        , "streamUrl"
                        , "downloadFinish"
                        , "downloadStatus"
                        , "size"
                        , "desc"
                        , movieID
                        , segmentID
                        , escapeSql(icon)
                        , escapeSql(caption)
                        , sqlNumber(videoType)
                        , sqlNumber(duration)
                        , escapeSql(downloadUrl)
                        , escapeSql(streamUrl)
                        , downloadFinish
                        , downloadStatus
                        , size
                        , escapeSql(desc));
                return sql;
            }
    
    /**
     * segmentID is written inside a quoted literal, so the row is matched on its text form, as in
     * where segmentID = '37'.
     */
    public String updateSql(){
        String sqlFormat = "update %s set %s = %d where %s = '%s' ;";
        String sql = String.format(sqlFormat
                , "download_segment"
                , "downloadFinish"
                , downloadFinish
                , "segmentID"
                , segmentID);
        
        return sql;
    }
    
    /**
     * Rewrites the type, duration, URLs and image of the row with this segmentID. downloadFinish,
     * downloadStatus, size, caption and desc keep their stored values.
     */
    public String updateDetailsSql(){
        String sqlFormat = "update %s set %s = %s ," +
        		"%s = %s, %s = '%s' , %s = '%s' ,%s = '%s' where %s = '%s' ;";
        String sql = String.format(sqlFormat
                , "download_segment"
                , "videoType"
                , sqlNumber(videoType)
                , "duration"
                , sqlNumber(duration)
                , "downloadUrl"
                , escapeSql(downloadUrl)
                , "streamUrl"
                , escapeSql(streamUrl)
                , "imgUrl"
                , escapeSql(icon)
                , "segmentID"
                , segmentID);
        
        return sql;
    }
    
    /**
     * Keyed by id, which insertRecordSql fills from movieID, so every record_segment row with that
     * movieID is removed.
     */
    public String deleteRecordSql(){
        String sqlFormat = "delete from %s where %s = '%s' ;";
        String sql = String.format(sqlFormat
                , "record_segment"
                , "id"
                , movieID);
        
        return sql;
    }
    
    /**
     * Removes the download_segment rows whose segmentID matches this item's.
     */
    public String deleteSql(){
        String sqlFormat = "delete from %s where %s = '%s' ;";
        String sql = String.format(sqlFormat
                , "download_segment"
                , "segmentID"
                , segmentID);
        
        return sql;
    }

    public String imgPath(){
    	// Integer.parseInt throws NumberFormatException when videoType is null or not an integer.
    	// With segmentID 37, videoType "0" gives "37.jpg" and any other number gives
    	// "37_temp.jpg".
    	if(Integer.parseInt(videoType) == 0){
    		return String.format("%s.jpg", segmentID);
    	} else {
    		return String.format("%s_temp.jpg", segmentID);
    	}
    }

    /**
     * segmentID 37 gives "37.mov". The name holds no directory.
     */
    public String videoPath(){
        return String.format("%s.mov", segmentID);
    }
}
