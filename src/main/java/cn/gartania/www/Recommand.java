/*
 * Shows a start screen with two galleries and a settings menu, fed by broadcasts to and from a
 * service in the same package. initRequest clears state and asks for the home list.
 * serviceMessageReceiver takes the reply, counts the type-0 entries, builds the indicator dots and
 * starts a Timer. The Handler then runs both the first display and each timer tick on the UI
 * thread. Both galleries index one shared messageList: the top one reads positions 0 to
 * firstGaSize-1 and the lower one reads from firstGaSize on. Tapping an entry stores it in
 * VuclipApp.param and switches to the playback tab.
 */
package cn.gartania.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gartania.www.datastruct.BaseItem;
import cn.gartania.www.datastruct.HomeItem;
import cn.gartania.www.datastruct.ListItem;
import cn.gartania.www.service.BusinessService;
import cn.gartania.www.service.ParamSetting;
import cn.brilaTra.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class Recommand extends Activity implements View.OnClickListener {

	public TabFrame tabs;
	public VuclipApp application;
	/**
	 * Filled by the service reply and emptied by initRequest; both adapters and all click handlers
	 * read it by position.
	 */
	private ArrayList<BaseItem> messageList = new ArrayList<BaseItem>();
	public TextView tv;
	private Button btnRefresh, btnSet;
	private Timer timer;
	/**
	 * These negative codes are sent to the service as extras and compared against the identity it
	 * sends back, so each must stay distinct.
	 */
	public final static int NOTIFY_SERVICE_MESSAGE_HOME = -10;
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE = -7;
	
	public static final int NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED = -8;
	public static final int NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED = -4;
	private LinearLayout llProgressDialog;
	private LinearLayout llPointContainer; //游标显示布局  

	private static final String TAG = "Recommand";
	
	public static final int channelID=1;
	public View framelayout;
	
	private int screenWidth;
	private int screenHeight;
	
	private FrameLayout container;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight= dm.heightPixels;
        
        // The layout is picked by pixel height: 854 gives recommand, exactly 800 gives
        // recommand_m, and 480 gives recommand_s.
        if(screenHeight>800){
        	setContentView(R.layout.recommand); 
        }else if(screenHeight==800){
        	setContentView(R.layout.recommand_m);
        }else{
        	setContentView(R.layout.recommand_s);
        }
        // The receiver is registered before initRequest sends its broadcast, so the service reply
        // cannot arrive unheard.
        registerReceiver(serviceMessageReceiver, new IntentFilter(
				BusinessService.NOTIFY_SERVICE_MESSAGE));
        container = (FrameLayout) this.findViewById(R.id.containerss);
        application = (VuclipApp) getApplication();
		tabs = (TabFrame) application.getTabActivity();
		tv = (TextView) findViewById(R.id.editText);
		llProgressDialog = (LinearLayout) findViewById(R.id.progressDialog);
        llPointContainer = (LinearLayout) findViewById(R.id.llPointContainer);
        framelayout=findViewById(R.id.framelayout);
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.first_page);
		btnRefresh = (Button) findViewById(R.id.btnTitleRight);
		btnRefresh.setOnClickListener(this);
		btnSet = (Button) findViewById(R.id.btnTitleLeft);
		btnSet.setOnClickListener(this);
		
		initRequest();
		g = (Gallery) findViewById(R.id.gallery);
		g.setFadingEdgeLength(0);
		imageAdapter = new ImageAdapter();
		g.setAdapter(imageAdapter);
		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The top gallery position equals the messageList index, so the entry is read
				// directly.
				HomeItem hi = (HomeItem) messageList.get(position);
				ListItem item = new ListItem(hi.movieID, hi.icon, hi.desc,
						hi.link, hi.createDate, hi.caption, hi.actor, hi.type,
						hi.director, hi.date, hi.duration, hi.rate,hi.iconBig,hi.style,hi.source);
				// The entry is stored under channelID 1 before the tab switch, so the playback
				// page can find it there.
				VuclipApp.param.put(channelID, item);
				application.getStack1().push(new PageDomain(R.string.playback, "f"));
				tabs.th.setCurrentTabByTag("f");
			}
		});
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText( "导演:"+((HomeItem) messageList.get(position)).director +"\n类型:"
							+((HomeItem) messageList.get(position)).style+"\n主演:"
							+((HomeItem) messageList.get(position)).actor
						);
				// highlight the indicator point of the selected item
				for (int i = 0; i < firstGaSize; i++) {
                    ImageView iv = (ImageView) llPointContainer.findViewById(i);  
                    if (i == position)  
                    {  
                        iv.setAlpha(188);
                    }else  
                    {  
                        iv.setAlpha(100);
                    }  
                } 
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		g2 = (Gallery) findViewById(R.id.gallery2);
		g2.setFadingEdgeLength(0);
		imageAdapter2 = new ImageAdapter2();
		g2.setAdapter(imageAdapter2);
		g2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,  View v, int position,long id) {
				// keep the selection away from the first and last item
				if (position == 0) {
					g2.setSelection(1);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (position == messageList.size() - firstGaSize - 1) {
					g2.setSelection(messageList.size() - firstGaSize - 2);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		g2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// The lower gallery starts after the top-gallery entries, so firstGaSize is added
				// to its position.
				HomeItem hi = (HomeItem) messageList.get(firstGaSize + position);
				ListItem item = new ListItem(hi.movieID, hi.icon, hi.desc,
						hi.link, hi.createDate, hi.caption, hi.actor, hi.type,
						hi.director, hi.date, hi.duration, hi.rate,hi.iconBig,hi.style,hi.source);
				VuclipApp.param.put(channelID, item);
				application.getStack1().push(new PageDomain(R.string.playback, "f"));
				tabs.th.setCurrentTabByTag("f");
			}
		});
	}

	/**
	 * Adapter for the top gallery; it shows one full-width image for each of the first firstGaSize
	 * entries.
	 */
	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return firstGaSize;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(Recommand.this);

				imageView.setScaleType(ImageView.ScaleType.FIT_XY);

				// Each image is as wide as the screen and a 3.2th of its height, for example 800 /
				// 3.2 = 250 pixels tall.
				imageView.setLayoutParams(new Gallery.LayoutParams(screenWidth,(int)(screenHeight/3.2)));

			} else {
				imageView = (ImageView) convertView;
			}
			// The large image path and iconBig are used here, while the lower gallery uses the
			// small path and icon.
			addloadPicture(((HomeItem) messageList.get(position)).imgBigPath(),((HomeItem) messageList.get(position)).iconBig, imageView);
			return imageView;
		}
	}
	
	

	/**
	 * Clears the list and the indicator points, and stops the gallery timer that moved over them,
	 * then asks the service for the home data. The reply comes back to serviceMessageReceiver
	 * tagged NOTIFY_SERVICE_MESSAGE_HOME, which starts a new timer, or tagged
	 * NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED.
	 */
	public void initRequest() {
		llProgressDialog.setVisibility(View.VISIBLE);
		llPointContainer.removeAllViews();
		framelayout.setVisibility(View.GONE);
		this.messageList.clear();
		// Resetting firstGaSize to zero makes both adapters report zero or the list size until the
		// next reply arrives.
		firstGaSize = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		String CONNECT_URL = String
				.format("http://203.0.113.10:8088/HDCinemaCms/outRecommend?token=%s&devicetype=%s&version=%s",
						ParamSetting.TOKEN,"iphone","1_9");
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		// Limiting the broadcast to this package means only the app's own service receives the
		// request.
		intent.setPackage(getPackageName());
		intent.putExtra("URL", CONNECT_URL);
		intent.putExtra("ITEM_TYPE", BaseItem.ITEM_HOME);
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY,
				BusinessService.NOTIFY_CLIENT_MESSAGE_HOME);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_HOME",
				NOTIFY_SERVICE_MESSAGE_HOME);
		intent.putExtra("NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED",
				NOTIFY_SERVICE_MESSAGE_FETCHER_FAILED);
		sendBroadcast(intent);
	}

	/**
	 * Returns false when there is no active network or when the active one reports itself
	 * unavailable; otherwise it returns true.
	 */
	private boolean isNetActive() {
		boolean netstatus = true;
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();

		if ((networkinfo == null) || (!networkinfo.isAvailable())) {
			netstatus = false;
		}
		return netstatus;

	}

	/**
	 * Image names already requested from the service, so redraws while a download is pending do
	 * not send the same request again.
	 */
	private Map<String, String> queue = new HashMap<String, String>();
	/**
	 * Count of type-0 entries, taken from the last home reply; it is the top gallery size and the
	 * offset into messageList for the lower gallery.
	 */
	private int firstGaSize;
	public ImageAdapter imageAdapter;
	public ImageAdapter2 imageAdapter2;
	public Gallery g;
	public Gallery g2;

	/**
	 * Shows the cached image if ParamSetting.loadImage returns one. Otherwise it sets a
	 * placeholder and asks the service for the file once. On a null or empty path nothing is set,
	 * so a recycled view keeps its previous picture.
	 */
	public void addloadPicture(String imgFilePage, String icon, ImageView iv) {
		if (imgFilePage != null && imgFilePage.length() > 0) {
				Drawable image = ParamSetting.loadImage(imgFilePage);
				if (image != null) {
					iv.setImageDrawable(image);
				} else {
					// The placeholder is chosen by whether the icon string contains "cover".
					if (icon.contains("cover")) {
						iv.setImageResource(R.drawable.placeholderimage);
					} else {
						iv.setImageResource(R.drawable.placeholderimage2);
					}
					if (!queue.containsKey(imgFilePage)) 
					{
						queue.put(imgFilePage, icon);
						Log.d(TAG, imgFilePage);
						// ask the service to download the image
						Intent intent = new Intent(
								BusinessService.NOTIFY_CLIENT_MESSAGE);
						intent.setPackage(getPackageName());
						intent.putExtra(
								BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY,
								BusinessService.NOTIFY_CLIENT_MESSAGE_IMAGE);
						intent.putExtra("PREF_GET_IMAGE", icon);
						intent.putExtra("PREF_CELL_POSITION",
								2);
						intent.putExtra("PREF_IMAGE_NAME",
								imgFilePage);
						intent.putExtra(
								"NOTIFY_SERVICE_MESSAGE_IMAGE",
								NOTIFY_SERVICE_MESSAGE_IMAGE);
						intent
								.putExtra(
										"NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED",
										NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED);
						sendBroadcast(intent);
					}
				}
		}
	}

	/**
	 * Adapter for the lower gallery; position p maps to messageList index firstGaSize + p, and
	 * each cell gets a caption and a small image.
	 */
	public class ImageAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
			return messageList.size() - firstGaSize;
		}

		public Object getItem(int position) {
			return firstGaSize + position;
		}

		public long getItemId(int position) {
			return firstGaSize + position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			int j = position + firstGaSize; 
			View view = null;
			if (convertView == null) {
				view = LayoutInflater.from(Recommand.this).inflate(
						R.layout.recommand_item, null);
			} else {
				view = convertView;
			}
			ImageView imageView = (ImageView) view
					.findViewById(R.id.check_table_ImageView01);
			TextView tv = (TextView) view
					.findViewById(R.id.check_tableTextView01);
			// This check guards against a redraw reaching a cell after initRequest has emptied the
			// list.
			if (messageList.size() > 0) {
				tv.setText(((HomeItem) messageList.get(j)).caption);
				addloadPicture(((HomeItem) messageList.get(j)).imgPath(), ((HomeItem) messageList.get(j)).icon, imageView);
			}
			return view;
		}
	}

	
	
	private final BroadcastReceiver serviceMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra(
					BusinessService.NOTIFY_SERVICE_MESSAGE_IDENTITY, -1);
			
			if (type == NOTIFY_SERVICE_MESSAGE_HOME) {
				// getList is given messageList, which is then read as HomeItem entries.
				TabFrame.serviceBinder.getList(NOTIFY_SERVICE_MESSAGE_HOME,
						messageList);
				// items of type 0 go to the top gallery
				int size=0;
				for (int i = 0; i < messageList.size(); i++) {
					if(((HomeItem) messageList.get(i)).type==0){
						size=size+1;
					}
				}
				firstGaSize = size;
				for (int i = 0; i < firstGaSize; i++) 
				{
                   ImageView ivPoint = new ImageView(Recommand.this);  
                   ivPoint.setImageResource(R.drawable.point);  
                   ivPoint.setAlpha(100);
                   // Each dot's id is its gallery position, which lets the top gallery's selection
                   // listener find it with findViewById(i).
                   ivPoint.setId(i);  
                   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
                   layoutParams.leftMargin = 7;  
                   layoutParams.rightMargin = 7;  
                   llPointContainer.addView(ivPoint, layoutParams); 
               } 
				// Any earlier timer is cancelled so that repeated replies never leave two timers
				// advancing the gallery.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				// advance the top gallery every 8 seconds
				timer = new Timer();
				TimerTask task = new TimerTask() {
					// The tick runs on the Timer's own thread, so it only posts what=1 to the
					// Handler, which changes the gallery on the UI thread.
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				timer.schedule(task, 8000, 8000); 
				// What 0 makes the Handler hide the progress view and attach the new data to both
				// galleries.
				handler.sendEmptyMessage(0);
				String mode=TabFrame.serviceBinder.getConnectedType();

				// A mobile connection opens NetSetting straight after the list is shown.
				if("MOBILE".equals(mode)){
					Intent netSetting = new Intent(Recommand.this, NetSetting.class);
					startActivity(netSetting);
				}
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED) {
				String name = intent.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE_FAILED name=" + name);
			} else if (type == NOTIFY_SERVICE_MESSAGE_IMAGE) {
				Log.d(TAG, "type == NOTIFY_SERVICE_MESSAGE_IMAGE");
				String name = intent.getStringExtra("PREF_IMAGE_NAME");
				Log.d(TAG, name + " finish");
				// Redrawing both galleries calls addloadPicture again, and loadImage then finds
				// the downloaded file.
				imageAdapter.notifyDataSetChanged();
				imageAdapter2.notifyDataSetChanged();
			}

		}
	};

	public void onClick(View v) {
		if (v == btnRefresh) {

			initRequest();
		} else if (v == btnSet) {
			// Index 4 has no case below, so choosing it only closes the dialog.
			final CharSequence[] items = { "关于", "留言反馈","使用帮助", "网络连接方式设置", "返回" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("设 置");
			builder.setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								Intent about = new Intent(Recommand.this,
										About.class);
								startActivity(about);
								break;
							case 1:
								Intent feedback = new Intent(Recommand.this,
										MessageActivity.class);
								startActivity(feedback);
								break;
							case 2:
								Intent help = new Intent(Recommand.this,
								HelpActivity.class);
								startActivity(help);
								break;
							case 3:
								Intent netsetting = new Intent(Recommand.this,
										NetSetting.class);
								startActivity(netsetting);
								break;
							}
						}
					});
			builder.show();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as unhandled, and Activity's default onKeyDown handling is
		// skipped.
		return false;
	}
	
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		Intent intent = new Intent(BusinessService.NOTIFY_CLIENT_MESSAGE);
		intent.setPackage(getPackageName());
		// Tells the service to stop its pending list work while this screen is hidden.
		intent.putExtra(BusinessService.NOTIFY_CLIENT_MESSAGE_IDENTITY,
				BusinessService.NOTIFY_CLIENT_MESSAGE_STOPLIST);
		sendBroadcast(intent);
		// The downloads just cancelled are asked for again once the galleries redraw.
		queue.clear();
		// A view can have only one parent, so removing tabs.adMogoLayoutCode here lets onResume
		// add it again without failing.
		container.removeView(tabs.adMogoLayoutCode);
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Redrawing both galleries on resume requests again any images whose downloads were
		// dropped during pause.
		imageAdapter.notifyDataSetChanged();
		imageAdapter2.notifyDataSetChanged();
		container.addView(tabs.adMogoLayoutCode, tabs.params);
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		unregisterReceiver(serviceMessageReceiver);
		super.onDestroy();
		finish();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Example: with firstGaSize 4, a selection at 3 wraps to 0 with no animation, and
				// a selection at 1 moves to 2 with a slide-in animation.
				int currentPosition = g.getSelectedItemPosition();
				if (currentPosition == firstGaSize - 1) {
					g.setSelection(0);
				} else {
					g.setSelection(currentPosition + 1);
					g.setAnimation(AnimationUtils.makeInAnimation(Recommand.this, true));
				}
			}else{
				// Any message other than 1 is the first-display signal from the receiver.
				llProgressDialog.setVisibility(View.GONE);
				if(messageList!= null && messageList.size() > 0){
					framelayout.setVisibility(View.VISIBLE);
					// The adapters are set again rather than notified, so both galleries take the
					// new item counts and the top one starts at position 0.
					g2.setAdapter(imageAdapter2);
					g.setAdapter(imageAdapter);
					g.setSelection(0);
				}else{
					// An empty reply leaves the galleries hidden and shows only a short toast.
					Toast.makeText(Recommand.this,R.string.none_data,Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	};
}
