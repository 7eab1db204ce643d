/*
 * Holds process-wide state that screens share: static maps, the playVideoList that
 * VideoViewKeeping.setParameters reads, five navigation stacks and a reference to the tab
 * activity. The static members belong to the class, not to the Application instance, so whatever
 * is stored in them stays until it is replaced or the process ends.
 */
package cn.gartania.www;

import android.app.Application;
import android.app.TabActivity;

import cn.gartania.www.datastruct.BaseItem;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class VuclipApp extends Application {
	
	private static final String TAG = "VuclipApp";

    public static Map<Integer, BaseItem> param = new HashMap<Integer, BaseItem>();
    
    public static Map<Integer, ArrayList<BaseItem>> param2 = new HashMap<Integer, ArrayList<BaseItem>>();
    
    /**
     * VideoViewKeeping.setParameters takes this list by reference and reads its first item's size
     * as the start position, so the list must be filled before that activity plays.
     */
    public static List<BaseItem> playVideoList = new ArrayList<BaseItem>();

    private Stack<PageDomain> stack1 = new Stack<PageDomain>();
    private Stack<PageDomain> stack2 = new Stack<PageDomain>();
    private Stack<PageDomain> stack3 = new Stack<PageDomain>();
    private Stack<PageDomain> stack4 = new Stack<PageDomain>();
    private Stack<PageDomain> stack5 = new Stack<PageDomain>();

    /**
     * Each stack starts with one entry built from a string resource id and a one-letter key, so a
     * stack stays non-empty until a caller pops that base entry.
     */
    public VuclipApp(){
    	stack1.push(new PageDomain(R.string.first_page, "a"));
    	stack2.push(new PageDomain(R.string.category, "b"));
    	stack3.push(new PageDomain(R.string.search, "c"));
    	stack4.push(new PageDomain(R.string.download, "d"));
    	stack5.push(new PageDomain(R.string.collect, "e"));
    }

    private TabActivity tabActivity;

    public TabActivity getTabActivity() {
        return tabActivity;
    }

    public void setTabActivity(TabActivity tabActivity) {
        this.tabActivity = tabActivity;
        
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * The getters hand out the live stacks, not copies, so pushes and pops by callers change the
     * state held here.
     */
    public Stack<PageDomain> getStack1() {
        return stack1;
    }

    public Stack<PageDomain> getStack2() {
        return stack2;
    }

    public Stack<PageDomain> getStack3() {
        return stack3;
    }

    public Stack<PageDomain> getStack4() {
        return stack4;
    }

    public Stack<PageDomain> getStack5() {
        return stack5;
    }
}
