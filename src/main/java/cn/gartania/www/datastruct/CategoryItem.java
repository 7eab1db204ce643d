/*
 * Category entry whose constructor rewrites the icon name to a _new variant, with imgPath taken
 * from ParamSetting.getFileLastName on that rewritten icon.
 */
package cn.gartania.www.datastruct;

import cn.gartania.www.service.ParamSetting;

public class CategoryItem extends BaseItem {
    public String icon;
    public String desc;
    public String link;
    public int channelID;
    public String caption;
    /**
     * Hides BaseItem.type. The constructor sets this field, and code reading type through a
     * BaseItem reference sees the inherited one.
     */
    public int type ;

    /**
     * String.replace changes every match, not just the suffix: "pic.png" becomes "pic_new.png". A
     * null icon throws at endsWith.
     */
    public CategoryItem(String icon, String desc, String link, int channelID, String caption, int type) {
    	if(icon.endsWith(".jpg")){
    		icon = icon.replace(".jpg", "_new.jpg");
    	} else if(icon.endsWith(".png")){
    		icon = icon.replace(".png", "_new.png");
    	}
        this.icon = icon;
        this.desc = desc;
        this.link = link;
        this.channelID = channelID;
        this.caption = caption;
        this.type = type;
    }
    
    public CategoryItem() {
        super();
    }

    @Override
    public String imgPath() {
        return ParamSetting.getFileLastName(icon);
	}
}
