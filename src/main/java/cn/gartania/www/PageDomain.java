package cn.gartania.www;

/**
 * One page on a tab's stack: its title and the TabFrame tab tag that shows it.
 */
public class PageDomain {

	private int titleResId;
	private String pageName;

	public PageDomain(int titleResId, String pageName) {
		this.titleResId = titleResId;
		this.pageName = pageName;
	}

	public String getPageName() {
		return pageName;
	}
}
