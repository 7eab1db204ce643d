/*
 * Turns a JSON feed body into a list of item objects, chosen by the type code. The body must be a
 * JSON object whose "feed" array holds one object per item. Each case reads a fixed set of keys
 * from every element and tags the new item's type field. The shared instance keeps the last list
 * in a field, so a type no case matches returns the previous call's list, or null before any call.
 * Missing keys or values of the wrong kind throw JSONException.
 */
package cn.gartania.www.fetcher;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CategoryItem;
import cn.gartania.www.datastruct.ChildCategoryItem;
import cn.gartania.www.datastruct.CommentItem;
import cn.gartania.www.datastruct.HomeItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.datastruct.VideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser {
	/**
	 * Eagerly created singleton returned by getDefault; the implicit public constructor still lets
	 * other instances be made.
	 */
	static final FeedParser instance = new FeedParser();
	private ArrayList<BaseItem> baseItemList;

	public static FeedParser getDefault() {
		return instance;
	}

	public ArrayList<BaseItem> parse(byte[] content, int type,
			FeedParserListener feedParserListener) throws JSONException {
		JSONArray jsonFeeds;
		// Bytes are decoded with the platform default charset; the charset FeedFetcher reports is
		// not applied here.
		JSONObject jsonObject = new JSONObject(new String(content));
		switch (type) {
		case BaseItem.ITEM_LIST:
			jsonFeeds = jsonObject.getJSONArray("feed");
			baseItemList = new ArrayList<BaseItem>();

			for (int i = 0; i < jsonFeeds.length(); i++) {
				// Within this loop bound opt never runs past the end; an element that is not a
				// JSON object fails the cast.
				JSONObject feedsL = (JSONObject) jsonFeeds.opt(i);
				// "type" arrives as a string and goes through Integer.parseInt, so a non-numeric
				// value throws NumberFormatException, which the throws clause does not name.
				BaseItem baseItem = new ListItem(feedsL.getInt("movieID"),
						feedsL.getString("icon"), feedsL.getString("desc"),
						feedsL.getString("link"), feedsL
								.getString("createdate"), feedsL.getString("caption"),
						feedsL.getString("actor"),
						Integer.parseInt(feedsL.getString("type")), feedsL
								.getString("director"), feedsL
								.getString("date"), feedsL
								.getString("duration"), feedsL.getInt("rate"), feedsL
								.getString("iconBig"), feedsL
								.getString("style"), feedsL.getString("source")); 
				 baseItem.type = BaseItem.ITEM_LIST; 
				 baseItemList.add(baseItem);
			}
			break;
		case BaseItem.ITEM_VIDEO:
			jsonFeeds = jsonObject.getJSONArray("feed");
			baseItemList = new ArrayList<BaseItem>();
			for (int i = 0; i < jsonFeeds.length(); i++) {
				JSONObject feeds = (JSONObject) jsonFeeds.opt(i);
				// Only this case trims duration, and the item's own "type" key stays a string
				// rather than being parsed.
				BaseItem videoItem = new VideoItem(
						feeds.getInt("movieID"),
						feeds.getString("icon"),
						feeds.getString("duration").trim(),
						feeds.getString("stream"),
						feeds.getInt("segmentID"),
						feeds.getString("download"), feeds.getString("caption"),
						feeds.getString("type"));
				videoItem.type = BaseItem.ITEM_VIDEO;
				baseItemList.add(videoItem);
				
			}
			break;
		case BaseItem.ITEM_COMMENT:
			jsonFeeds = jsonObject.getJSONArray("feed");
			baseItemList = new ArrayList<BaseItem>();
			for (int i = 0; i < jsonFeeds.length(); i++) {
				JSONObject commentFeedsL = (JSONObject) jsonFeeds.opt(i);
				// Comment entries carry only rate, name, date and comment.
				BaseItem commentItem = new CommentItem(
						commentFeedsL.getInt("rate"),
						commentFeedsL.getString("name"),
						commentFeedsL.getString("date"),
						commentFeedsL.getString("comment"));
				commentItem.type = BaseItem.ITEM_COMMENT;
				baseItemList.add(commentItem);
			}
			break;
		case BaseItem.ITEM_HOME:
			jsonFeeds = jsonObject.getJSONArray("feed");
			baseItemList = new ArrayList<BaseItem>();
			for (int i = 0; i < jsonFeeds.length(); i++) {
				JSONObject feedsL = (JSONObject) jsonFeeds.opt(i);
				// Same keys as the list case, but HomeItem takes iconBig before rate and source
				// before style, so keep that argument order when editing.
				BaseItem baseItem = new HomeItem(feedsL.getInt("movieID"),
						feedsL.getString("icon"), feedsL.getString("desc"),
						feedsL.getString("link"), feedsL
								.getString("createdate"), feedsL.getString("caption"),
						feedsL.getString("actor"),
						Integer.parseInt(feedsL.getString("type")), feedsL
								.getString("director"), feedsL
								.getString("date"), feedsL
								.getString("duration"), 
								feedsL.getString("iconBig"), 
								feedsL.getInt("rate"),
								feedsL.getString("source"),feedsL
								.getString("style"));
				 // HomeItem entries are tagged ITEM_LIST, not ITEM_HOME.
				 baseItem.type = BaseItem.ITEM_LIST; 
				 baseItemList.add(baseItem);

			}
			break;
		case BaseItem.ITEM_CATEGORY:
			jsonFeeds = jsonObject.getJSONArray("feed");
			baseItemList = new ArrayList<BaseItem>();
			for (int i = 0; i < jsonFeeds.length(); i++) {
				JSONObject categoryFeeds = (JSONObject) jsonFeeds.opt(i);
				// Category and child category read the same key set; "channelID" must hold an
				// integer value.
				BaseItem categoryItem = new CategoryItem(
						categoryFeeds.getString("icon"),
						categoryFeeds.getString("desc"),
						categoryFeeds.getString("link"),
						categoryFeeds.getInt("channelID"),
						categoryFeeds.getString("caption"),
						Integer.parseInt(categoryFeeds.getString("type")));
				categoryItem.type = BaseItem.ITEM_CATEGORY;
				baseItemList.add(categoryItem);
			}
			break;
		case BaseItem.ITEM_CHILD_CATEGORY:
			jsonFeeds = jsonObject.getJSONArray("feed");
			baseItemList = new ArrayList<BaseItem>();
			for (int i = 0; i < jsonFeeds.length(); i++) {
				JSONObject childFeeds = (JSONObject) jsonFeeds.opt(i);
				BaseItem childCategoryItem = new ChildCategoryItem(
						childFeeds.getString("icon"),
						childFeeds.getString("desc"),
						childFeeds.getString("link"),
						childFeeds.getInt("channelID"),
						childFeeds.getString("caption"),
						Integer.parseInt(childFeeds.getString("type")));
				childCategoryItem.type = BaseItem.ITEM_CHILD_CATEGORY;
				baseItemList.add(childCategoryItem);
			}
			break;

		}
		return baseItemList;
	}

}
