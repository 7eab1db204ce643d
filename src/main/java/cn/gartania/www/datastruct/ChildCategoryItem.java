/*
 * Child category entry with the same fields as CategoryItem, but its constructor stores the icon
 * unchanged, with no _new rewrite.
 */
package cn.gartania.www.datastruct;

import cn.gartania.www.service.ParamSetting;

public class ChildCategoryItem extends BaseItem {
    public String icon;
    public String desc;
    public String link;
    public int channelID;
    public String caption;
    /**
     * Hides BaseItem.type in the same way as CategoryItem.
     */
    public int type ;

    public ChildCategoryItem(String icon, String desc, String link, int channelID, String caption, int type) {
        this.icon = icon;
        this.desc = desc;
        this.link = link;
        this.channelID = channelID;
        this.caption = caption;
        this.type = type;
    }
    
    public ChildCategoryItem() {
        super();
    }

    @Override
    public String imgPath() {
        return ParamSetting.getFileLastName(icon);
	}
}
