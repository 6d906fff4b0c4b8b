/*
 * Builds a bottom tab bar twice: first with a single placeholder tab taken from built-in arrays,
 * then again after a GET to the backend returns the tab list. The network callback fills four
 * lists, one entry per server item: titles, selected icon paths, unselected icon paths and
 * fragment classes. Handler message 1 then copies the titles and classes into the arrays that
 * initView reads and calls initView again. On a tab change, each tab's icon is reloaded from the
 * server, using the selected or unselected path depending on whether its title matches the chosen
 * tab. Separately, onCreate starts a high-accuracy location request; the first successful fix
 * stores latitude and longitude in shared preferences as strings and stops locating.
 */
package com.quarevan.zhanetong.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.fragment.Fragment_blank;
import com.quarevan.zhanetong.fragment.enroll.Fragment_enroll;
import com.quarevan.zhanetong.fragment.find.Fragment_find;
import com.quarevan.zhanetong.fragment.home.Fragment_home;
import com.quarevan.zhanetong.fragment.my.Fragment_my;
import com.quarevan.zhanetong.fragment.video.Fragment_video;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AMapLocationListener{

	private LayoutInflater layoutInflater;

	// 定义FragmentTabHost
	private FragmentTabHost fragmentTabHost;

	/**
	 * Filled together with the three string lists while parsing the server response, and read back
	 * by the same index when tabs are built and icons are swapped.
	 */
	private ArrayList<Class> tabFragmentArrayList;
	private ArrayList<String> tabNoSelectedImageViewArrayList;
	private ArrayList<String> tabSelectedImageViewArrayList;
	private ArrayList<String> tabTextViewArrayList;
	private List<HashMap<String,Object>> list;
	/**
	 * Starts with one placeholder fragment so the first initView(1) draws a single tab; the
	 * handler replaces it with the server-driven classes.
	 */
	private Class fragmentArray[] = { Fragment_blank.class};

	// 定义数组来存放按钮图片
	private int mImageViewArray[] = { R.drawable.mainactivity_select_set, };

	// Tab选项卡的文字
	private String mTextviewArray[] = {"" };
	/**
	 * Started in onCreate and stopped in onLocationChanged after the first successful fix.
	 */
	public AMapLocationClient mlocationClient;
	// 初始化AMapLocationClientOption对象
	public AMapLocationClientOption mLocationOption = null;
	
	private int current;
	private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
	private NotificationManager notificationManager = null;
	boolean isCreateChannel = false;

	// 后台下载数据用的handler
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is sent only by getTabData after a response is parsed. The lists are
			// turned into arrays sized to match, so toArray fills the given arrays in place.
			if (msg.what == 1) {
				ProgressBarUtils.cancel();
				fragmentArray = null;
				mTextviewArray=null;
				fragmentArray = new Class[tabFragmentArrayList.size()];
				mTextviewArray = new String[tabTextViewArrayList.size()];
				fragmentArray = tabFragmentArrayList.toArray(fragmentArray);
				mTextviewArray=tabTextViewArrayList.toArray(mTextviewArray);
				
				// The argument is not read by initView; the rebuild works because initView clears
				// all existing tabs before adding the new ones.
				initView( 2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Draws the placeholder tab and sets up the tab host before any network data exists, so
		// the screen has a tab bar while the request runs.
		initView(1);
		getTabData();
		
		//--------------------------获取定位信息----》》》》》》》》》》》》》》》》》》》》》》》》
		//初始化定位
		mlocationClient = new AMapLocationClient(this);
		//初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		//设置定位回调监听
		mlocationClient.setLocationListener(this);
		//设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		//启动定位
		mlocationClient.startLocation();
		//定位权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// Requested after startLocation has already been called; the result callback below
			// only forwards to super, so request code 100 gets no handling of its own.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 100);

		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 is the success case; any other code is only logged, along with its info
			// text.
			if (amapLocation.getErrorCode() == 0) {
				//定位成功回调信息，设置相关消息
				amapLocation.getLocationType();//获取当前定位结果来源
				amapLocation.getLatitude();//获取纬度
				amapLocation.getLongitude();//获取经度
				amapLocation.getAccuracy();//获取精度信息

				// Stopping here means only the first successful fix is stored, not a stream of
				// updates.
				mlocationClient.stopLocation();
				try {
					// Each key is removed and then put again as a string. The three catches cover
					// the reflection exceptions that the helper's methods declare.
					SharedPreferencesUtils.remove(MainActivity.this,"latitude");
					SharedPreferencesUtils.put(MainActivity.this,"latitude",String.valueOf(amapLocation.getLatitude()));
					SharedPreferencesUtils.remove(MainActivity.this,"longitude");
					SharedPreferencesUtils.put(MainActivity.this,"longitude",String.valueOf(amapLocation.getLongitude()));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息
				Log.e("AmapError","location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	}

	public void getTabData() {
		// The progress dialog opened here is closed by handler message 1 after a successful parse,
		// or by onFailure.
		ProgressBarUtils.create(MainActivity.this, "加载中……", true);
		HttpUtils httpUtils = new HttpUtils();
		// Connect and read timeouts are 2000 ms each, a failed request is retried up to 10 times,
		// and the cache expiry is set to 10.
		httpUtils.configTimeout(2000);// 设置连接超时时间
		httpUtils.configCurrentHttpCacheExpiry(10);//设置缓存时间
		httpUtils.configSoTimeout(2000);//设置读取超时时间
		httpUtils.configRequestRetryCount(10);//设置重试次数
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://app-backend.example/?m=app&c=app_zhanetong_index&a=app_nav_bottom", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String dataString = responseInfo.result;
					if (dataString != null) {
						JSONObject jsonParser = new JSONObject(dataString);
						// 获取数据
						JSONArray tabDataArray = jsonParser.getJSONArray("data");
						// Fresh lists are created on each success, so the fields are replaced
						// rather than appended to; getTabItemView uses the non-null unselected
						// list to pick server icons.
						tabTextViewArrayList = new ArrayList<String>();
						tabSelectedImageViewArrayList = new ArrayList<String>();
						tabNoSelectedImageViewArrayList = new ArrayList<String>();
						tabFragmentArrayList = new ArrayList<Class>();
						for (int i = 0; i < tabDataArray.length(); i++) {

							tabTextViewArrayList.add(tabDataArray.getJSONObject(i).getString("title"));
							tabSelectedImageViewArrayList.add(tabDataArray.getJSONObject(i).getString("selected"));
							tabNoSelectedImageViewArrayList.add(tabDataArray.getJSONObject(i).getString("noselected"));

							// Flags 1 to 5 map to home, find, video, enroll and my in turn; any
							// other flag adds no class. An instance is created only to read its
							// class, because FragmentTabHost builds its own fragment from the
							// class.
							if (tabDataArray.getJSONObject(i).getString("flag").equals("1")) {
								Fragment_home fragment_home = new Fragment_home();
								tabFragmentArrayList.add(fragment_home.getClass());

							} else if (tabDataArray.getJSONObject(i).getString("flag").equals("2")) {
								Fragment_find fragment_find = new Fragment_find();
								tabFragmentArrayList.add(fragment_find.getClass());

							} else if (tabDataArray.getJSONObject(i).getString("flag").equals("3")) {
								Fragment_video fragment_video = new Fragment_video();
								tabFragmentArrayList.add(fragment_video.getClass());

							} else if (tabDataArray.getJSONObject(i).getString("flag").equals("4")) {
								Fragment_enroll fragment_enroll = new Fragment_enroll();
								tabFragmentArrayList.add(fragment_enroll.getClass());

							} else if (tabDataArray.getJSONObject(i).getString("flag").equals("5")) {
								Fragment_my fragment_my = new Fragment_my();
								tabFragmentArrayList.add(fragment_my.getClass());
							}

						}
						// Hands the rebuild to the handler, which was created on the activity's
						// main thread, so the view work runs there.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					Log.e("TAG", e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Closes the progress dialog and shows a toast; the placeholder tab from the first
				// pass stays in place.
				ProgressBarUtils.cancel();
				Toast.makeText(MainActivity.this, "当前网络不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void initView(int num) {
		layoutInflater = LayoutInflater.from(this);

		// 实例化TabHost对象，得到TabHost
		fragmentTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		// Binds the host to the support fragment manager and the frame layout that shows each
		// tab's fragment.
		fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.main_content_framelayout);


		// Removes the placeholder tab on the second pass, so the count below matches the server
		// list.
		fragmentTabHost.clearAllTabs();
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			View tabItemView = getTabItemView(i);
			// The tab id is the title text; onTabChanged matches these ids against the five known
			// titles.
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(mTextviewArray[i]).setIndicator(tabItemView);
			// 将Tab按钮添加进Tab选项卡中
			fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// 当前tab改变的时候调用
			@Override
			public void onTabChanged(String tabId) {
				// Only the five known titles trigger an icon refresh; a tab with any other title
				// leaves every icon as it is.
				switch (tabId) {
				case "首页":
					imgChanged("首页");
					break;
				case "报名":
					imgChanged("报名");
					break;
				case "视频":
					imgChanged("视频");
					break;
				case "资讯":
					imgChanged("资讯");
					break;
				case "我的":
					imgChanged("我的");
					break;
				default:
					break;
				}
			}
		});
	}

	// 设置图片改变
	private void imgChanged(String selectedTab) {
		// Walks every tab by index. For example, with titles [A, B, C] and B selected, index 1
		// loads its selected path while 0 and 2 load their unselected paths.
		for (int i = 0; i < mTextviewArray.length; i++) {
			View view = fragmentTabHost.getTabWidget().getChildTabViewAt(i);
			if (view != null) {
				ImageView mImage = (ImageView) view.findViewById(R.id.imageview);
				if (mTextviewArray[i].equals(selectedTab)) {
					// Server paths are relative and appended to the backend host.
					// DiskCacheStrategy.SOURCE keeps the downloaded original on disk, so switching
					// tabs repeatedly does not download again.
					Glide.with(this).load("http://app-backend.example/"+tabSelectedImageViewArrayList.get(i)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImage);
				}else {
					Glide.with(this).load("http://app-backend.example/"+tabNoSelectedImageViewArrayList.get(i)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImage);
				}
				
			}
		}
	}

	/**
	 * 给Tab按钮设置图标和文字
	 */
	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		// Inflated with no parent, which the SuppressLint above allows; the tab host attaches the
		// view as an indicator.
		View view = layoutInflater.inflate(R.layout.tab_item, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		// This list is null until the first response is parsed, so the placeholder pass uses the
		// local drawable at the same index instead.
		if (tabNoSelectedImageViewArrayList != null) {
			Glide.with(this).load("http://app-backend.example/"+tabNoSelectedImageViewArrayList.get(index)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
		} else {
			imageView.setImageResource(mImageViewArray[index]);
		}
		TextView textView = (TextView) view.findViewById(R.id.foot_tab);
		textView.setText(mTextviewArray[index]);
		
		// A color state list, so the label color follows the tab's selected state without code in
		// onTabChanged.
		textView.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
		
		return view;
	}
}
