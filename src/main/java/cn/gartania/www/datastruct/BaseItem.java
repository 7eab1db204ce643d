package cn.gartania.www.datastruct;

/**
 * Base for list entries. type holds one of the ITEM_ constants; subclasses that declare their own
 * type field hide this one.
 */
public class BaseItem {
    public int type;

    public int parentId;

    public static final int ITEM_LIST = 1;
    public static final int ITEM_VIDEO = 4;
    public static final int ITEM_LIBRARY = 5;
    public static final int ITEM_AD = 8;
    public static final int ITEM_COMMENT = 9;
    public static final int ITEM_HOME = 10;
    public static final int ITEM_DOWNLOAD = 11;
    public static final int ITEM_DOWNLOAD_LIST = 12;
    public static final int ITEM_CATEGORY = 21;
    public static final int ITEM_CHILD_CATEGORY = 22;
    public static final int ITEM_NEXTPAGE = 3;

    /**
     * Default is ""; item types that have an image override this.
     */
    public String imgPath(){
    	return "";
    }

    public String insertSql(){
        return "";
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    protected static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }

    // Renders a numeric value for an unquoted SQL position; anything else becomes a quoted literal.
    protected static String sqlNumber(String value){
        if (value == null) return "NULL";
        String v = value.trim();
        // Examples: " 42 " gives "42" and "1.5" gives "1.5", while "abc" or "1e3" become quoted
        // literals.
        if (v.matches("-?\\d+(\\.\\d+)?")) return v;
        return "'" + escapeSql(value) + "'";
    }
}
