/*
 * Home-screen entry carrying movie details. imgPath and imgBigPath pass icon and iconBig through
 * ParamSetting.getFileLastName.
 */
package cn.gartania.www.datastruct;

import cn.gartania.www.service.ParamSetting;

public class HomeItem extends BaseItem {
    public String style;
    /**
     * Hides BaseItem.type. The constructor writes this field, not the inherited one, so a read
     * through a BaseItem reference sees 0.
     */
    public int type;
    public int movieID;
    public String iconBig;
    public String icon;
    public String caption;
    public String duration;
    public String source;
    public String date;
    public String createDate;
    public String desc;
    public String link;
    public String director;
    public String actor;
    public int rate;

    public HomeItem() {
        super();
    }

    /**
     * The parameter order differs from the field order, and many String parameters sit side by
     * side, so match each argument to its parameter by name when calling this.
     */
    public HomeItem(int movieID, String icon, String desc, String link, String createDate, String caption,
                    String actor, int type, String director, String date,
                    String duration, String iconBig, int rate, String source, String style) {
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
        this.iconBig = iconBig;
        this.rate = rate;
        this.source = source;
        this.style = style;
    }
    
    @Override
    public String imgPath() {
        return ParamSetting.getFileLastName(icon);
	}
    
    public String imgBigPath() {
        return ParamSetting.getFileLastName(iconBig);
	}
}
