/*
 * Adapter for the category grid, reading the list it shares with Category. When the list does not
 * hold exactly 9 items, it adds a last "more" cell: a plain TextView whose item is null and whose
 * id is -11. getView reuses a recycled view only if its holder tag matches the item's type;
 * otherwise getCellByType inflates a new one. Icons come from ParamSetting.loadImage; on a miss a
 * placeholder is shown and one broadcast asks the service to fetch the image, and Category's
 * receiver later redraws the grid.
 */
package cn.gartania.www;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CategoryItem;
import cn.gartania.www.datastruct.ChildCategoryItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {


    private ArrayList<BaseItem> messageList;

    public static final String TAG = "CategoryAdapter";

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Maps a file path to its icon URL. Entries are added and never removed here, so each path is
     * requested at most once per adapter, even if that fetch fails.
     */
    private Map<String,String> queue = new HashMap<String,String>();

    public CategoryAdapter(Context context, ArrayList<BaseItem> messageList) {
        Log.d(TAG, "CategoryAdapter init");
        this.context = context;
        this.messageList = messageList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Example: 9 items give 9 cells; 5 items give 6, the sixth being the "more" cell; an empty
     * list gives 1.
     */
    public int getCount() {
        return messageList.size() == 9 ? messageList.size() : messageList
                .size() + 1;
    }

    public Object getItem(int position) {
        Log.d(TAG, "getItem");
        // With 5 items, position 5 is the "more" cell and yields null.
        return messageList.size() == 9 ? messageList.get(position) : ((position == getCount() - 1) ? null : messageList.get(position));
    }

    public long getItemId(int position) {
        Log.d(TAG, "getItemId");
        // -11 marks the "more" cell; every other cell uses its position as its id.
        return messageList.size() == 9 ? position :((position == getCount() - 1) ? -11 : position);
    }

    /**
     * Pairs an inflated view with its holder so getCellByType can return both.
     */
    class TmpParam {
        View convertView;
        CellHolder lc;
    }

    /**
     * Builds a cell only for ITEM_CATEGORY and ITEM_CHILD_CATEGORY; only the category layout shows
     * and binds an icon view. Views are inflated without a parent.
     */
    private TmpParam getCellByType(int cellType) {
        Log.d(TAG, "getCellByType:"+cellType);
        TmpParam tp = new TmpParam();
        switch (cellType) {
            case BaseItem.ITEM_CATEGORY:
                tp.convertView = mInflater.inflate(R.layout.category_item, null);
                tp.lc = new CategoryCell();
                tp.convertView.findViewById(R.id.ivCategoryIcon)
                        .setVisibility(View.VISIBLE);
                ((CategoryCell) tp.lc).icon = (ImageView) tp.convertView.findViewById(R.id.ivCategoryIcon);
                ((CategoryCell) tp.lc).caption = (TextView) tp.convertView.findViewById(R.id.tvCategoryCaption);
                break;
            case BaseItem.ITEM_CHILD_CATEGORY:
                tp.convertView = mInflater.inflate(R.layout.child_category_item,
                        null);
                tp.lc = new ChildCategoryCell();
                ((ChildCategoryCell) tp.lc).caption = (TextView) tp.convertView.findViewById(R.id.tvCategoryCaption);
                break;
        }
        return tp;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView,position=" + position);
        View view;

        // The "more" cell is built afresh on every call and never reuses convertView.
        if (messageList.size() != 9 && (position == getCount() - 1)) {
            TextView tvMore = new TextView(context);
            view = tvMore;
            tvMore.setText(R.string.all_child_category);
            tvMore.setTextSize(12);
            tvMore.setGravity(Gravity.CENTER);
            tvMore.setBackgroundResource(R.color.blue3);
            tvMore.setPadding(0, 11, 0, 11);
        } else {
            BaseItem item = (BaseItem) getItem(position);
            CellHolder lc = null;
            if (convertView == null) {
                Log.d(TAG, "ConvertView == null,item type is " + item.type);
                TmpParam tp = getCellByType(item.type);
                lc = tp.lc;
                convertView = tp.convertView;
                convertView.setTag(lc);
            } else {
                Log.d(TAG, "ConvertView != null");
                // cellType stays 0 when the tag is not a known holder, e.g. a recycled "more"
                // TextView whose tag is null; the view is then rebuilt unless item.type is 0.
                int cellType = 0;
                Object obj = convertView.getTag();
                if (obj instanceof CategoryCell) {
                    cellType = BaseItem.ITEM_CATEGORY;
                    lc = (CategoryCell) obj;
                } else if (obj instanceof ChildCategoryCell) {
                    cellType = BaseItem.ITEM_CHILD_CATEGORY;
                    lc = (ChildCategoryCell) obj;
                }

                if (cellType != item.type) {
                    // Build new cell view
                    Log.d(TAG, "CellType is " + cellType + ",item.type is " + item.type + " need rebuild");
                    TmpParam tp = getCellByType(item.type);
                    lc = tp.lc;
                    convertView = tp.convertView;
                    convertView.setTag(lc);
                }
            }

            String imgFilePage = null;
            // Only CategoryItem yields an image path; child categories leave it null, so
            // loadPicture does nothing for them.
            if (item instanceof CategoryItem) {
                ((CategoryCell) lc).caption.setText(((CategoryItem) item).caption);
                imgFilePage = item.imgPath();
            } else if (item instanceof ChildCategoryItem) {
                ((ChildCategoryCell) lc).caption
                        .setText(((ChildCategoryItem) item).caption);
            }
            loadPicture(position, lc, item, imgFilePage);
            view = convertView;

        }
        return view;
    }

    private void loadPicture(int position, CellHolder lc, BaseItem item,
                             String imgFilePage) {
        // A null or empty path skips image loading and leaves the icon view as it is.
        if (imgFilePage != null && imgFilePage.length() > 0) {
            Drawable image = ParamSetting.loadImage(imgFilePage);
            if (image != null) {
                lc.setIcon(image);
            } else {
                // A placeholder is shown until the image reply makes Category redraw the grid and
                // loadImage finds the file.
                lc.setIcon(R.drawable.placeholderimage);
                addToQueue(position, imgFilePage, item);
            }
        }
    }

    private void addToQueue(int position, String filePath, BaseItem item) {
        Log.d(TAG, "addToQueue");
        if (!queue.containsKey(filePath)) {
            String url = null;
            // Only CategoryItem carries an icon URL; for other items the request carries null.
            if (item instanceof CategoryItem) {
                url = ((CategoryItem) item).icon;
            }
            queue.put(filePath, url);
            Log.d(TAG, filePath);
            Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
            intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_IMAGE);
            intent.putExtra("PREF_GET_IMAGE", url);
            // The reply codes come from Category so that its receiver recognises the image
            // replies.
            intent.putExtra("PREF_CELL_POSITION", position);
            intent.putExtra("PREF_IMAGE_NAME", filePath);
            intent.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE",
                    Category.NOTIFY_SERVICE_MESSAGE_IMAGE);
            intent.putExtra("NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED",
                    Category.NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED);
            context.sendBroadcast(intent);
        }
    }
}
