/*
 * Shows the detail page for one program picked in one of five tabs, lists its video segments on a
 * wheel, and lets the user play, download, share, favourite or comment on it. On each resume the
 * page reads its ListItem from the shared param map, using the key of the tab that is checked. If
 * the service binder exists, it then loads segments. The download tab reads them from disk at
 * once, while every other tab sends a request broadcast whose reply arrives in
 * serviceMessageReceiver. Both paths fill the shared messageList in place and rebuild the wheel
 * labels, where wheel position 0 means all segments and position n means messageList entry n-1.
 * Play and download actions read that wheel position. Page moves push or pop the application's
 * per-tab page stacks and switch the tab host by tag.
 */
package cn.gartania.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.CategoryItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.datastruct.VideoItem;
import cn.gartania.www.getimage.VuclipSystemUtil;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.gartania.www.wheel.AbstractWheelTextAdapter;
import cn.gartania.www.wheel.OnWheelChangedListener;
import cn.gartania.www.wheel.OnWheelScrollListener;
import cn.gartania.www.wheel.WheelView;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.List;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Detail page for one program; its state lives in fields so that lifecycle callbacks, click
 * handlers and the broadcast receiver can share it.
 */
public class PlayBack extends Activity implements View.OnClickListener {
	private static final String TAG = "PlayBack";

	private LinearLayout llProgressDialog;
	private ListView lvPlayBack;
	public VuclipApp application;
	public TabFrame tabs;
	private ImageView ivIcon, ivPlay, ivDownload, ivShare, ivFav;
	private TextView tvGotoComment;
	private Button btnBack, btnRefresh;
	private ListAdapter adapter;

	private ListItem listItem;
	private ImageView btnBigPlay;

	private int checkedId;

	/**
	 * Segments of the current program, shared by the list adapter, getData, the receiver, play and
	 * download; it is cleared and refilled in place, never replaced, so the adapter keeps pointing
	 * at the live list.
	 */
	protected ArrayList<BaseItem> messageList = new ArrayList<BaseItem>();

	/**
	 * Message identities compared against the identity extra of service broadcasts; PLAYBACK and
	 * FETCHER_FAILED are also sent in the request so the reply carries them back.
	 */
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = -7;

	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = -8;

	public static final int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;

	public static final int NOTIFY_SERVICE_MESSAGE_PLAYBACK = -60;

	/**
	 * Wheel labels; slot 0 is never filled because CountryAdapter shows the "all" string there, so
	 * slot i+1 labels messageList entry i. The first array is replaced as soon as data arrives.
	 */
	String countries[] = new String[128];
	private CountryAdapter cadapter;
	/**
	 * True between the wheel's scroll start and scroll finish; change events seen while it is true
	 * are not logged.
	 */
	private boolean scrolling = false;

	private WheelView country;
	private CategoryItem categoryItem;

	/**
	 * Last wheel position where scrolling stopped: 0 selects every segment and n selects
	 * messageList entry n-1. onPause resets it to 0.
	 */
	private int currentWheelItem = 0;

	boolean effect = false;

	/**
	 * Play record found by doPlayVideo, kept in a field so the resume dialog's callback can read
	 * it later.
	 */
	private VideoItem videoItemInDB = null;

	/**
	 * Scratch list that both playVideoList overloads rebuild before copying it into the shared
	 * play list.
	 */
	private List<BaseItem> itemlist = new ArrayList<BaseItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// dm.widthPixels获得宽度，dm.heightPixels获得屏幕高度
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Picks a layout by screen height in pixels: 1280 uses playback, exactly 800 uses
		// playback_m, and 480 uses playback_s.
		if (screenHeight > 800) {
			setContentView(R.layout.playback);
		} else if (screenHeight == 800) {
			setContentView(R.layout.playback_m);
		} else {
			setContentView(R.layout.playback_s);
		}

		application = (VuclipApp) this.getApplication();
		// The tab host activity; its radio group tells which tab this page is showing in, and its
		// tab host is switched by tag for page moves.
		tabs = (TabFrame) application.getTabActivity();

		// Registered once here and unregistered in onDestroy, so replies to getData's broadcasts
		// are received for the whole life of the activity, even while paused.
		registerReceiver(serviceMessageReceiver, new IntentFilter(BusinessService.NOTIFY_SERVICE_MESSAGE));

		llProgressDialog = (LinearLayout) findViewById(R.id.progressDialog);
		
		lvPlayBack = (ListView) findViewById(R.id.lvPlayBack);
		// The adapter wraps messageList itself, so filling that list is enough for the list view
		// to see new segments.
		adapter = new ListAdapter(this, messageList);
		lvPlayBack.setAdapter(adapter);

		btnBack = (Button) findViewById(R.id.btnTitleLeft);
		btnBack.setBackgroundResource(R.drawable.title_btn_back);
		btnBack.setOnClickListener(this);

		btnRefresh = (Button) findViewById(R.id.btnTitleRight);
		btnRefresh.setOnClickListener(this);

		btnBigPlay = (ImageView) findViewById(R.id.btnPlay2);
		btnBigPlay.setOnClickListener(this);
		tvGotoComment = (TextView) findViewById(R.id.tvComment);
		tvGotoComment.setOnClickListener(this);

		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		ivPlay.setOnClickListener(this);
		ivDownload = (ImageView) findViewById(R.id.ivDownload);
		ivDownload.setOnClickListener(this);
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivShare.setOnClickListener(this);
		ivFav = (ImageView) findViewById(R.id.ivFav);
		ivFav.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		// Share, download and comment are switched back on here because
		// getData() may have turned them off on an earlier visit.
		tvGotoComment.setVisibility(View.VISIBLE);

		ivDownload.setClickable(true);
		ivDownload.setAlpha(255);

		ivShare.setClickable(true);
		ivShare.setAlpha(255);

		// The checked tab is read again on every resume. It picks the param key for listItem and
		// the back label, and getData, onClick and backPage branch on it later.
		checkedId = tabs.rgtab.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.radio_button1:
			// The opening page must already have stored a ListItem under its channelID; listItem
			// is dereferenced further down with no null check.
			listItem = (ListItem) VuclipApp.param.get(Recommand.channelID);

			btnBack.setText(R.string.first_page);
			break;
		case R.id.radio_button2:
			listItem = (ListItem) VuclipApp.param.get(CategoryList.channelID);
			categoryItem = (CategoryItem) VuclipApp.param.get(Category.channelID);
			if (categoryItem != null) {
				btnBack.setText(categoryItem.caption);
			}
			break;
		case R.id.radio_button3:
			listItem = (ListItem) VuclipApp.param.get(Search.channelID);
			btnBack.setText(R.string.search);
			break;
		case R.id.radio_button4:
			// In the download tab, getData reads the segments from disk, and the download button
			// is dimmed and made unclickable.
			listItem = (ListItem) VuclipApp.param.get(Download.channelID);
			btnBack.setText(R.string.download);

			ivDownload.setClickable(false);
			ivDownload.setAlpha(125);

			break;
		case R.id.radio_button5:
			listItem = (ListItem) VuclipApp.param.get(Collect.channelID);
			btnBack.setText(R.string.collect);
			break;
		}

		// The listeners record the position where scrolling stops into currentWheelItem, which the
		// play and download actions read.
		country = (WheelView) findViewById(R.id.country);
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					Log.i("Change", newValue + "");
				}
			}
		});
		country.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				Log.i("onScrollingFinished", wheel.getCurrentItem() + "");
				currentWheelItem = wheel.getCurrentItem();
			}
		});
		// Restores the saved position; after a pause this is always 0, the "all" entry.
		country.setCurrentItem(currentWheelItem);

		Resources res = getResources();

		((TextView) findViewById(R.id.tvTitle)).setText(listItem.caption);

		ivIcon = (ImageView) findViewById(R.id.ivIcon);

		// Prefers the big icon when its name is non-empty and a local image loads for it;
		// otherwise uses the small icon. For example, a big icon with no cached file gives a null
		// drawable, so the small icon's file name is used.
		String imagePath = null;
		if (listItem.iconBig != null && listItem.iconBig.length() > 0) {
			imagePath = ParamSetting.getFileLastName(listItem.iconBig);
			Drawable image = ParamSetting.loadImage(imagePath);
			if (image == null) {
				imagePath = ParamSetting.getFileLastName(listItem.icon);
			}
		} else {
			imagePath = ParamSetting.getFileLastName(listItem.icon);
		}
		ivIcon.setImageDrawable(ParamSetting.loadImage(imagePath));

		((TextView) findViewById(R.id.tvDirector)).setText(res.getText(R.string.director)
				+ listItem.director);
		((TextView) findViewById(R.id.tvActor)).setText(res.getText(R.string.actor)
				+ listItem.actor);
		((TextView) findViewById(R.id.tvStyle)).setText(res.getText(R.string.style)
				+ listItem.style);
		((RatingBar) findViewById(R.id.rtRate)).setRating(listItem.rate);
		((TextView) findViewById(R.id.tvDesc)).setText(listItem.desc);

		// With no service binder yet, neither the favourite state nor the segment list is loaded
		// on this resume.
		if (TabFrame.serviceBinder != null) {
			// check favList,if this item exist,disable this button
			favBtnToggle();
			getData();
		}
	}

	/**
	 * Dims the favourite button (alpha 125) when the item is already a favourite and effect is
	 * false; otherwise it is enabled at full alpha.
	 */
	private void favBtnToggle() {
		if (this.checkFavItem(listItem) && !effect) {
			ivFav.setClickable(false);
			ivFav.setAlpha(125);
		} else {
			ivFav.setClickable(true);
			ivFav.setAlpha(255);
		}
	}

	/**
	 * Loads the segments for listItem. The download tab reads them from disk synchronously and
	 * hides the spinner right away. Every other tab sends an asynchronous request, and the spinner
	 * is hidden when serviceMessageReceiver gets a reply.
	 */
	protected void getData() {
		Log.d(TAG, "getData");
		llProgressDialog.setVisibility(View.VISIBLE);
		// The list is emptied first so both paths start from nothing; list and wheel stay empty
		// until new data arrives.
		messageList.clear();
		lvPlayBack.setSelection(0);
		lvPlayBack.setSelected(false);
		if (checkedId == R.id.radio_button4) {
			TabFrame.serviceBinder.getVideoListFromDisk(listItem.movieID, 1, messageList);

			llProgressDialog.setVisibility(View.GONE);
			// A movieID of -1 turns off share, favourite and comment.
			if (listItem.movieID == -1) {
				ivShare.setClickable(false);
				ivShare.setAlpha(115);
				ivFav.setClickable(false);
				ivFav.setAlpha(115);
				tvGotoComment.setVisibility(View.INVISIBLE);
			}

			// Builds one wheel label per segment. For caption "M_3_Part", the text after the first
			// underscore is "3_Part". That text still has an underscore, so it is split into "3"
			// and "Part", and the fixed text is wrapped around the "3". Duration "125" is then
			// appended as "(02:05)". A caption with no underscore is used whole, because indexOf
			// returns -1 and substring starts at 0.
			if (messageList != null && messageList.size() > 0) {
				countries = new String[messageList.size() + 1];
				for (int i = 0; i < messageList.size(); i++) {
					VideoItem video = (VideoItem) messageList.get(i);
					String strTmp = video.caption;
					String str = strTmp.substring(strTmp.indexOf("_") + 1, strTmp.length());
					if (str.contains("_")) {
						String[] s = str.split("_");
						str = "第" + s[0] + "集_" + s[1];
					}
					countries[i + 1] = str + " (" + formatDuration(video.duration) + ")";
				}

				cadapter = new CountryAdapter(this, countries);
				country.setViewAdapter(cadapter);
			} else {
				Toast.makeText(this, R.string.none_data, Toast.LENGTH_SHORT).show();
			}
		} else {
			// Requests the segment list for this movie ID with device type and token. The service
			// is reached through a broadcast that names the item type and the identities to answer
			// with, rather than through a direct call.
			String url = String
					.format("http://203.0.113.10:8088/HDCinemaCms/getAllVideoListAction3?movieid=%s&devicetype=%s&token=%s",
							listItem.movieID, "iphone", ParamSetting.TOKEN);
			Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
			intent.putExtra("URL", url);
			intent.putExtra("ITEM_TYPE", BaseItem.ITEM_VIDEO);
			intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY, BusinessService.NOTIFY_CLIENT_MESSAGE_PLAYBACK);
			intent.putExtra("NOTIFY_SERVICE_MESSAGE_PLAYBACK", NOTIFY_SERVICE_MESSAGE_PLAYBACK);
			intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
					NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED);
			sendBroadcast(intent);
		}
	}

	/**
	 * Each action is chosen by comparing the clicked view with the stored view fields.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			backPage();
		} else if (v == btnRefresh) {
			getData();
		} else if (v == tvGotoComment) {
			// Opens the comment page by pushing a page tagged "h" onto the checked tab's stack and
			// switching to that tag; backPage pops it again.
			switch (checkedId) {
			case R.id.radio_button1:
				application.getStack1().push(new PageDomain(R.string.playback, "h"));
				tabs.th.setCurrentTabByTag("h");
				break;
			case R.id.radio_button2:
				application.getStack2().push(new PageDomain(R.string.playback, "h"));
				tabs.th.setCurrentTabByTag("h");
				break;
			case R.id.radio_button3:
				application.getStack3().push(new PageDomain(R.string.playback, "h"));
				tabs.th.setCurrentTabByTag("h");
				break;
			case R.id.radio_button4:
				application.getStack4().push(new PageDomain(R.string.playback, "h"));
				tabs.th.setCurrentTabByTag("h");
				break;
			case R.id.radio_button5:
				application.getStack5().push(new PageDomain(R.string.playback, "h"));
				tabs.th.setCurrentTabByTag("h");
				break;
			}
		} else if (v == btnBigPlay) {
			// Network gate, repeated for play, list play and download. WIFI goes ahead. MOBILE
			// goes ahead only if mobile use was allowed before; otherwise a dialog stores the
			// user's choice through canUseMobileNetwork and continues only on confirm. Any other
			// value, null included, shows the network error dialog.
			String connType = TabFrame.serviceBinder.getConnectedType();
			if ("WIFI".equals(connType)) {
				doPlayVideo();
			} else if ("MOBILE".equals(connType)) {
				boolean b = TabFrame.serviceBinder.getUseMobileNetwork();
				if (b) {
					doPlayVideo();
				} else {
					AlertDialog.Builder ab = new AlertDialog.Builder(PlayBack.this);
					ab.setTitle(R.string.alert_tip_title);
					ab.setMessage(R.string.use_tip);
					ab.setPositiveButton(getString(R.string.go_on),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TabFrame.serviceBinder.canUseMobileNetwork(true);
									doPlayVideo();
								}
							});
					ab.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TabFrame.serviceBinder.canUseMobileNetwork(false);
								}
							});
					ab.create().show();
				}
			} else {
				alertNetError(this);
			}
		} else if (v == ivPlay) {
			String connType = TabFrame.serviceBinder.getConnectedType();
			if ("WIFI".equals(connType)) {
				playVideoList();
			} else if ("MOBILE".equals(connType)) {
				boolean b = TabFrame.serviceBinder.getUseMobileNetwork();
				if (b) {
					playVideoList();
				} else {
					AlertDialog.Builder ab = new AlertDialog.Builder(PlayBack.this);
					ab.setTitle(R.string.alert_tip_title);
					ab.setMessage(R.string.use_tip);
					ab.setPositiveButton(getString(R.string.go_on),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TabFrame.serviceBinder.canUseMobileNetwork(true);
									playVideoList();
								}
							});
					ab.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TabFrame.serviceBinder.canUseMobileNetwork(false);
								}
							});
					ab.create().show();
				}
			} else {
				alertNetError(this);
			}
		} else if (v == ivDownload) {
			String connType = TabFrame.serviceBinder.getConnectedType();
			if ("WIFI".equals(connType)) {
				doDownload();
			} else if ("MOBILE".equals(connType)) {
				boolean b = TabFrame.serviceBinder.getUseMobileNetwork();
				if (b) {
					doDownload();
				} else {
					AlertDialog.Builder ab = new AlertDialog.Builder(PlayBack.this);
					ab.setTitle(R.string.alert_tip_title);
					ab.setMessage(R.string.use_tip);
					ab.setPositiveButton(getString(R.string.go_on),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TabFrame.serviceBinder.canUseMobileNetwork(true);
									doDownload();
								}
							});
					ab.setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									TabFrame.serviceBinder.canUseMobileNetwork(false);
								}
							});
					ab.create().show();
				}
			} else {
				alertNetError(this);
			}
		} else if (v == ivShare) {
			// Sharing needs a connected network and a stored access token. With no token, a
			// request token is fetched once into Utils.rt, and the authorization URL is opened in
			// WeiboOauth. If that request returned null, getAuthenticationURL throws, and the
			// catch shows a network error toast.
			boolean connected = this.checkNet(this);
			if (connected) {
				AccessToken token = readAccessToken(this);
				if (token == null) {
					if (Utils.rt == null) {
						Utils.rt = request("weibo4andriod://OAuthActivity");
					}
					try {
						String rtt = Utils.rt.getAuthenticationURL() + "&from=xweibo";
						Uri uri = Uri.parse(rtt);
						startActivity(new Intent(Intent.ACTION_VIEW, uri, this, WeiboOauth.class));
					} catch (Exception e) {
						Toast.makeText(this, R.string.net_error, Toast.LENGTH_LONG).show();
					}
				} else {
					// With a saved token, the shared client gets its credentials and the share
					// page tagged "k" is pushed onto the checked tab's stack.
					Utils.weibo.setToken(token.getToken(), token.getTokenSecret());
					checkedId = tabs.rgtab.getCheckedRadioButtonId();
					switch (checkedId) {
					case R.id.radio_button1:
						application.getStack1().push(new PageDomain(R.string.weibo, "k"));
						tabs.th.setCurrentTabByTag("k");
						break;
					case R.id.radio_button2:
						application.getStack2().push(new PageDomain(R.string.weibo, "k"));
						tabs.th.setCurrentTabByTag("k");
						break;
					case R.id.radio_button3:
						application.getStack3().push(new PageDomain(R.string.weibo, "k"));
						tabs.th.setCurrentTabByTag("k");
						break;
					case R.id.radio_button4:
						application.getStack4().push(new PageDomain(R.string.weibo, "k"));
						tabs.th.setCurrentTabByTag("k");
						break;
					case R.id.radio_button5:
						application.getStack5().push(new PageDomain(R.string.weibo, "k"));
						tabs.th.setCurrentTabByTag("k");
						break;
					}
				}
			} else {
				alertNetError(this);
			}
		} else if (v == ivFav) {
			// addItemToFav returns false when there is no service binder; the button is disabled
			// only after a successful add.
			boolean succ = this.addItemToFav(listItem);
			if (succ) {
				Toast.makeText(this, R.string.fav_success, Toast.LENGTH_SHORT).show();

				ivFav.setClickable(false);
				ivFav.setAlpha(125);

				effect = false;
			}
		}
	}

	/**
	 * If the service has a play record for this program, the user chooses between resume and
	 * restart; otherwise play starts from the wheel position.
	 */
	private void doPlayVideo() {
		videoItemInDB = TabFrame.serviceBinder.getPlayRecord(listItem);
		if (videoItemInDB != null) {

			AlertDialog.Builder ab = new AlertDialog.Builder(PlayBack.this);
			ab.setTitle(R.string.alert_tip_title);
			ab.setMessage(R.string.alert_tip_message);
			ab.setPositiveButton(getString(R.string.alert_tip_go),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Resume finds the segment whose segmentID matches the record and
							// copies the record's size onto it. If no segment matches, startPos
							// stays 0 and play covers the whole list.
							int startPos = 0;
							for (int j = 0; j < messageList.size(); j++) {
								VideoItem video = (VideoItem) messageList.get(j);
								if (video.segmentID == videoItemInDB.segmentID) {
									video.size = videoItemInDB.size;
									startPos = j;
									break;
								}
							}
							playVideoList(startPos, messageList.size());
						}
					});
			ab.setNegativeButton(getString(R.string.alert_tip_restart),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playVideoList();
						}
					});
			ab.create().show();

		} else {
			playVideoList();
		}
	}

	/**
	 * Zero free SD card space shows dialog 3. Wheel position 0 queues every adapter item and
	 * reports success whatever each call returns. Any other position queues only adapter item
	 * position-1; for example, wheel 2 queues item 1.
	 */
	private void doDownload() {
		int space = VuclipSystemUtil.getSDcardAvailableSpace();

		if (space == 0) {
			showDialog(3);
		} else {
			if (currentWheelItem == 0) {
				for (int i = 0; i < adapter.getCount(); i++) {
					VideoItem videoItem = (VideoItem) adapter.getItem(i);
					downloadItem(listItem, videoItem);
				}
				Toast.makeText(this, R.string.success_to_download, Toast.LENGTH_SHORT).show();
			} else {
				BaseItem selItem = (BaseItem) adapter.getItem(currentWheelItem - 1);
				if (selItem instanceof VideoItem) {
					VideoItem videoItem = (VideoItem) selItem;
					if (downloadItem(listItem, videoItem)) {
						Toast.makeText(this, R.string.success_to_download, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, R.string.video_is_exist, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Plays from the wheel position to the end. Wheel 3 gives startPos 2 and copies entries 2
	 * through size-1; wheel 0 gives -1, which is clamped to 0, so every segment is copied.
	 */
	private void playVideoList() {
		int startPos = currentWheelItem - 1;
		if (startPos < 0) {
			startPos = 0;
		}

		itemlist.clear();

		for (int i = startPos; i < messageList.size(); i++) {
			itemlist.add(messageList.get(i));
		}

		// The shared static play list is emptied and refilled in place before the player activity
		// starts, and the program is then added to the play record.
		if (VuclipApp.playVideoList != null) {
			VuclipApp.playVideoList.clear();
		}
		VuclipApp.playVideoList.addAll(itemlist);

		Intent videoIntent = new Intent(this, VideoViewKeeping.class);
		startActivity(videoIntent);

		TabFrame.serviceBinder.addToRecord(listItem);
	}

	/**
	 * Copies the half-open range startPos to endPos-1; doPlayVideo passes messageList.size() as
	 * endPos so play runs to the end.
	 */
	private void playVideoList(int startPos, int endPos) {

		itemlist.clear();

		for (int i = startPos; i < endPos; i++) {
			itemlist.add(messageList.get(i));
		}

		if (VuclipApp.playVideoList != null) {
			VuclipApp.playVideoList.clear();
		}
		VuclipApp.playVideoList.addAll(itemlist);

		Intent videoIntent = new Intent(this, VideoViewKeeping.class);
		startActivity(videoIntent);

		TabFrame.serviceBinder.addToRecord(listItem);
	}

	/**
	 * Every message hides the spinner first. The identity extra defaults to -1, which matches no
	 * branch, so such messages only hide the spinner.
	 */
	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			llProgressDialog.setVisibility(View.GONE);
			int type = intent.getIntExtra(BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);
			if (type == NOTIFY_SERVICE_MESSAGE_PLAYBACK) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_PLAYBACK");
				// The binder fills messageList in place with the fetched segments. Labels are then
				// built the same way as on getData's disk path.
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_PLAYBACK, messageList);

				if (messageList != null && messageList.size() > 0) {
					countries = new String[messageList.size() + 1];
					for (int i = 0; i < messageList.size(); i++) {
						VideoItem video = (VideoItem) messageList.get(i);

						String strTmp = video.caption;

						String str = strTmp.substring(strTmp.indexOf("_") + 1, strTmp.length());

						if (str.contains("_")) {
							String[] s = str.split("_");
							str = "第" + s[0] + "集_" + s[1];
						}

						countries[i + 1] = str + " (" + formatDuration(video.duration) + ")";
					}

					cadapter = new CountryAdapter(PlayBack.this, countries);
					country.setViewAdapter(cadapter);
				} else {
					Toast.makeText(PlayBack.this, R.string.none_data, Toast.LENGTH_SHORT).show();
				}
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED) {
				String fileName = intent.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED " + fileName);
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
				String fileName = intent.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, fileName + " finish");
				// A finished image download only needs a redraw of the list rows, so the adapter
				// is told its data changed.
				adapter.notifyDataSetChanged();
			} else if (type == NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED) {
				llProgressDialog.setVisibility(View.GONE);
				Toast.makeText(PlayBack.this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Returns a request token for the given callback URL, or null when the client call throws any
	 * exception.
	 */
	public static RequestToken request(String backUrl) {
		RequestToken requestToken = null;
		try {
			requestToken = Utils.weibo.getOAuthRequestToken(backUrl);
			System.out.println("Got request token.");
			System.out.println("Request token: " + requestToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
			requestToken = null;
		}
		return requestToken;
	}

	/**
	 * Reads the saved credentials from private preferences. A token is returned whenever _tk is
	 * present, even if _tks is missing; otherwise the result is null.
	 */
	public static AccessToken readAccessToken(Context con) {
		AccessToken at = null;
		SharedPreferences sp = con.getSharedPreferences("token", Context.MODE_PRIVATE);
		String tk = sp.getString("_tk", null);
		String tks = sp.getString("_tks", null);
		if (tk != null) {
			at = new AccessToken(tk, tks);
		}
		return at;
	}

	/**
	 * True only when an active network exists, reports connected, and is in state CONNECTED; a
	 * missing manager, a missing network or any exception gives false.
	 */
	public boolean checkNet(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					if (info.isConnected()) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Offers two ways out: open the system wireless settings, or finish the given activity and end
	 * the whole process.
	 */
	public void alertNetError(final Activity activity) {
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(R.string.net_error);
		ab.setMessage(R.string.check_error);
		ab.setPositiveButton(R.string.set_net, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent(Settings.ACTION_WIRELESS_SETTINGS); // 进入无线网络配置界面
				activity.startActivity(it);
			}
		});
		ab.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		ab.create().show();

	}

	/**
	 * Applies the same free-space check as doDownload to one segment, then chooses the toast from
	 * downloadItem's result.
	 */
	private void downloadVideo(ListItem listItem, VideoItem videoItem) {
		Log.d(TAG, "DownloadVideo");

		int space = VuclipSystemUtil.getSDcardAvailableSpace();

		if (space == 0) {
			showDialog(3);
		} else {
			if (!downloadItem(listItem, videoItem)) {
				Toast.makeText(this, R.string.video_is_exist, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.success_to_download, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the managed dialog for id 3, the no-space message, whose buttons only close it; any
	 * other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.d(TAG, "onCreateDialog");

		Dialog dialog = null;
		switch (id) {
		case 3:

			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon).setTitle(R.string.no_available_space)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					}).create();
			break;

		}
		return dialog;
	}

	/**
	 * Wheel adapter over the label array; its count is the array length, which is
	 * messageList.size()+1 once data arrives.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		private String countries[];

		/**
		 * Constructor
		 */
		protected CountryAdapter(Context context, String countries[]) {
			super(context, R.layout.country_layout, 0);
			this.countries = countries;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView label = (TextView) view.findViewById(R.id.flag);

			// Position 0 shows the "all" string instead of the array entry, so the unfilled slot 0
			// is never displayed by this method.
			if (index == 0) {
				label.setText(R.string.all);
			} else {
				label.setText(countries[index]);
			}

			return view;
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		/**
		 * Returns the raw array entry; slot 0 is never filled by the label loops.
		 */
		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	/**
	 * Returns whatever addVideoListToQueue returns, or false with no service binder; callers treat
	 * true as queued and false as already present.
	 */
	protected boolean downloadItem(ListItem listItem, VideoItem videoItem) {
		Log.d(TAG, "downloadItem");
		boolean exist = false;
		if (TabFrame.serviceBinder != null) {
			exist = TabFrame.serviceBinder.addVideoListToQueue(listItem, videoItem);
		}
		return exist;
	}

	/**
	 * Returns false when no service binder is set; otherwise returns the service's answer.
	 */
	protected boolean addItemToFav(ListItem item) {
		Log.d(TAG, "addItemToFav");
		boolean succ = false;
		if (TabFrame.serviceBinder != null) {
			succ = TabFrame.serviceBinder.addToFav(item);
		}
		return succ;
	}

	protected boolean checkFavItem(ListItem item) {
		Log.d(TAG, "checkItem");
		boolean succ = false;
		if (TabFrame.serviceBinder != null) {
			succ = TabFrame.serviceBinder.checkFavItem(item);
		}
		return succ;
	}

	/**
	 * Pops this page off the checked tab's stack and shows the tab whose tag is the new top page's
	 * name. The stack must hold a page below this one, because peek is called right after pop.
	 */
	private void backPage() {
		switch (checkedId) {
		case R.id.radio_button1:
			application.getStack1().pop();
			tabs.th.setCurrentTabByTag(application.getStack1().peek().getPageName());
			break;
		case R.id.radio_button2:
			application.getStack2().pop();
			tabs.th.setCurrentTabByTag(application.getStack2().peek().getPageName());
			break;
		case R.id.radio_button3:
			application.getStack3().pop();
			tabs.th.setCurrentTabByTag(application.getStack3().peek().getPageName());
			break;
		case R.id.radio_button4:
			application.getStack4().pop();
			tabs.th.setCurrentTabByTag(application.getStack4().peek().getPageName());
			break;
		case R.id.radio_button5:
			application.getStack5().pop();
			tabs.th.setCurrentTabByTag(application.getStack5().peek().getPageName());
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it moves within the tab's page stack instead of finishing the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPage();
			return true;
		}
		// Other keys, such as volume, get their usual handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		// Resets the wheel so the next resume starts on the "all" entry.
		currentWheelItem = 0;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		// Matches the registration in onCreate; unregistering a receiver that was never registered
		// would throw.
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Turns a seconds string into mm:ss, or hh:mm:ss once there is at least an hour. "3725" gives
	 * 1 hour, 2 minutes and 5 seconds, so "01:02:05"; "125" gives "02:05". Non-numeric text makes
	 * parseInt throw NumberFormatException.
	 */
	private String formatDuration(String duration) {
		int time = Integer.parseInt(duration);
		int hour = time / 60 / 60;
		int minute = time / 60 % 60;
		int second = time % 60;
		String strTmp = null;
		if (hour > 0) {
			strTmp = String.format("%02d:%02d:%02d", hour, minute, second);
		} else {
			strTmp = String.format("%02d:%02d", minute, second);
		}

		return strTmp;
	}
}
