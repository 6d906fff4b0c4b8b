/*
 * Shows one dealer's detail screen. It reads "spid" from the launching intent, fetches the
 * dealer's JSON with an HTTP GET and, on success, posts message 0 to handler, which reveals the
 * phone row, builds an auto-rotating image banner, fills name, address and a tappable hotline, and
 * builds a two-tab pager. The banner's pages, dots and timer share viewHandler and runnable: each
 * page selection restarts the timer, and the runnable sends the next page index as a message that
 * setCurView turns into a page change. The tab pager's listener moves an indicator image with
 * zero-length TranslateAnimations, using the shared beginPosition, endPosition,
 * currentFragmentIndex and isEnd fields. A failed or unparseable response switches the loading
 * layout to its failure state, and its reload listener repeats the request.
 */
package com.quarevan.zhanetong.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.FragmentAdapter;
import com.quarevan.zhanetong.adapter.ImageAdapter;
import com.quarevan.zhanetong.fragment.home.Fragment_car;
import com.quarevan.zhanetong.fragment.home.Fragment_introduce;
import com.quarevan.zhanetong.utils.GlideLoadUtils;
import com.quarevan.zhanetong.utils.ScreenUtils;
import com.quarevan.zhanetong.utils.TextToolUtils;
import com.quarevan.zhanetong.view.ChildViewPager;
import com.quarevan.zhanetong.view.CustomPager;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class DealerActivity extends FragmentActivity implements OnClickListener {

	/**
	 * One map per banner image, each holding a "thumb" key whose value is an absolute URL;
	 * getDealerData replaces the list on every request, including reloads.
	 */
	private List<HashMap<String, Object>> pagerList;
	private List<RelativeLayout> viewlist;
	/**
	 * One dot per banner page, indexed like the pages; dot only holds the most recently created
	 * one.
	 */
	private ImageView[] dots;
	private ImageView dot;

	private ImageView img_title_left;
	private TextView exit;
	private TextView txt_dealername, txt_dealeraddress, txt_salecar,
			txt_dealerphone;
	private ChildViewPager viewPager;
	private LinearLayout llayout_dealerphone;

	private ImageAdapter viewPagerAdapter;
	private int pageNum;

	/**
	 * Milliseconds between automatic banner turns; the countdown restarts whenever a page is
	 * selected.
	 */
	private int autoChangeTime = 3000;

	/**
	 * The response's "data" object. initDealerData, initViewPagerDetail and the hotline dialog all
	 * read it, so they must run only after a successful parse.
	 */
	private JSONObject dealerData;
	private String spid, introduce;
	private String navStr[];
	/**
	 * width is the screen width and item_width is half of it, the width of each tab and of the
	 * indicator; e.g. a 1080 px screen gives 540.
	 */
	private int width, item_width;
	private Intent intent;

	private View view_line, view_line1;
	private LinearLayout mLinearLayout;
	private HorizontalScrollView mHorizontalScrollView;
	/**
	 * Index of the last selected tab, set in onPageSelected and read while scrolling.
	 */
	private int currentFragmentIndex;
	/**
	 * beginPosition and endPosition are the indicator's x offsets in pixels; each animation starts
	 * from the previous end so the image appears to move continuously.
	 */
	private int beginPosition;
	private int endPosition;
	/**
	 * True while the tab pager is settling, which stops onPageScrolled from moving the indicator.
	 */
	private boolean isEnd;
	private List<Fragment> fragments;
	private CustomPager pager;
	private ImageView mImageView;

	/**
	 * Wraps activity_dealer and switches between loading, failed and loaded states.
	 */
	LoadingFramelayout mLoadingFramelayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this,
				R.layout.activity_dealer);
		setContentView(mLoadingFramelayout);
		// The dealer id is appended to the request URL and passed on to the goods fragment.
		spid = getIntent().getStringExtra("spid");
		Log.e("1233", spid);
		pageNum = 1;
	
		width = ScreenUtils.getWidth(this);
		item_width = width / 2;
		initView();
		getDealerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.exit:
		case R.id.img_title_left:
			finish();
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner stops turning: a pending page turn is dropped.
		viewHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		exit = (TextView) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_dealername = (TextView) findViewById(R.id.txt_dealername);
		txt_dealeraddress = (TextView) findViewById(R.id.txt_dealeraddress);
		txt_dealerphone = (TextView) findViewById(R.id.txt_dealerphone);
		view_line = findViewById(R.id.view_line);
		llayout_dealerphone = (LinearLayout) findViewById(R.id.llayout_dealerphone);
		view_line1 = findViewById(R.id.view_line1);
		

		// 导航
		
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		// The tab strip spans the screen width and is one eighth of it tall, e.g. 1080 becomes 135
		// px; the cast relies on the strip sitting in a RelativeLayout.
		RelativeLayout.LayoutParams layPs = (RelativeLayout.LayoutParams) mHorizontalScrollView
				.getLayoutParams();
		layPs.width = width;
		layPs.height = width / 8;
		mHorizontalScrollView.setLayoutParams(layPs);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);

		pager = (CustomPager) findViewById(R.id.viewpager_detail);
	}

	/**
	 * Starts a fresh request; success hands control to handler, failure leaves the loading layout
	 * waiting for a reload tap.
	 */
	private void getDealerData() {
		pagerList = new ArrayList<HashMap<String, Object>>();
		String request_url = "http://api.example/?m=app&c=app_shops_data"
				+ "&a=app_shops_content&sid=" + spid;
		HttpUtils client = new HttpUtils(); // xutils框架封装访问客户端
		client.configTimeout(2000);// 设计网络超时时间
		client.configCurrentHttpCacheExpiry(10);
		client.configSoTimeout(2000);
		client.configRequestRetryCount(10);// 设置网络连接异常重新连接次数
		client.send(HttpRequest.HttpMethod.GET, request_url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

				mLoadingFramelayout.loadingFailed();
				// Each reload shows the spinner again and calls this method anew, which also
				// rebuilds pagerList from scratch.
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
					
					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						getDealerData();
					}
				});

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String result = null;
				HashMap<String, Object> map;
				try {
					result = info.result;
					// A null body posts no message, so the screen stays in its loading state.
					if(result != null){

						JSONObject obj = new JSONObject(result);
						dealerData = obj.getJSONObject("data");

						JSONArray array = dealerData.getJSONArray("thumb");
						for (int i = 0; i < array.length(); i++) {
							map = new HashMap<String, Object>();
							// Thumb paths arrive relative and are prefixed with the API host.
							map.put("thumb", "http://api.example/"
									+ array.getString(i));

							pagerList.add(map);
						}

						// Message 0 is posted only after data and thumb have parsed. A parse error
						// takes the failure path below, as a failed request does.
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					// The failure path ignores the error argument, so passing null here is enough
					// to show the failed state.
					onFailure(null, e1.toString());
				}
			}
		});
	}

	/**
	 * Sizes the banner to the full width with a 41:25 aspect ratio, e.g. 1080 gives 1080*25/41 =
	 * 658 px high. Creates one page per thumb, or a single placeholder page when there are none,
	 * so the adapter always has at least one page.
	 */
	@SuppressWarnings({ "deprecation" })
	private void initViewPager() {
		viewPager = (ChildViewPager) findViewById(R.id.viewpager);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = (width * 25) / 41;
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		viewlist = new ArrayList<RelativeLayout>();

		if (pagerList.size() == 0) {
			RelativeLayout[] rootViews = new RelativeLayout[1];
			rootViews[0] = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.item_viewpager, null);

			rootViews[0].setLayoutParams(layoutParams);
			ImageView imageView = (ImageView) rootViews[0]
					.findViewById(R.id.img_viewpager);
			imageView.setImageResource(R.drawable.default_pic);
			viewlist.add(rootViews[0]);
		} else {
			RelativeLayout[] rootViews = new RelativeLayout[pagerList.size()];
			for (int i = 0; i < pagerList.size(); i++) {

				rootViews[i] = (RelativeLayout) LayoutInflater.from(this)
						.inflate(R.layout.item_viewpager, null);

				// All pages share the single layoutParams object taken from the banner.
				rootViews[i].setLayoutParams(layoutParams);

				ImageView imageView = (ImageView) rootViews[i]
						.findViewById(R.id.img_viewpager);
				new GlideLoadUtils().glideLoad(DealerActivity.this, pagerList
						.get(i).get("thumb").toString(), imageView,
						R.drawable.default_pic);
				viewlist.add(rootViews[i]);
			}
		}

		viewPagerAdapter = new ImageAdapter(viewlist);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {

			}

		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Removing the pending runnable before posting it again keeps only one turn queued, so
			// rotation continues from the chosen page after a full interval.
			@Override
			public void onPageSelected(int position) {
				setCurDot(position);
				viewHandler.removeCallbacks(runnable);
				viewHandler.postDelayed(runnable, autoChangeTime);
			}

		});
		// 绑定小图标
		dotGroup = (LinearLayout) findViewById(R.id.dotGroup);
		dotGroup.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TextToolUtils.dip2px(this, 8),
				TextToolUtils.dip2px(this, 8));
		params.setMargins(TextToolUtils.dip2px(this, 5),
				TextToolUtils.dip2px(this, 5), TextToolUtils.dip2px(this, 5),
				TextToolUtils.dip2px(this, 5));

		// The dot count follows the adapter count; dot 0 starts highlighted because the banner
		// opens on page 0.
		dots = new ImageView[viewPagerAdapter.getCount()];
		for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
			dot = new ImageView(this);
			dot.setLayoutParams(params);
			dots[i] = dot;

			// The tag carries the page index that the dot's click listener reads back.
			dots[i].setTag(i);
			dots[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					setCurView(position);
				}
			});

			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.point_white);
			} else {
				dots[i].setBackgroundResource(R.drawable.point);
			}

			dotGroup.addView(dots[i]);

		}
		// 自动轮播任务
		runnable = new Runnable() {
			@Override
			public void run() {
				int next = viewPager.getCurrentItem() + 1;
				if (next >= viewPagerAdapter.getCount()) {
					next = 0;
				}
				viewHandler.sendEmptyMessage(next);
			}
		};
		viewHandler.postDelayed(runnable, autoChangeTime);
	}

	// viewPager小图标
	private LinearLayout dotGroup;

	@SuppressWarnings("deprecation")
	private void setCurDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			if (position == i) {
				dots[i].setBackgroundResource(R.drawable.point_white);
			} else {
				dots[i].setBackgroundResource(R.drawable.point);
			}
		}
	}

	private Runnable runnable;
	@SuppressLint("HandlerLeak")
	private final Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setCurView(msg.what);
		}
	};

	/**
	 * A negative index wraps to the last page and one above the count wraps to 0; the runnable and
	 * dot taps already pass in-range values.
	 */
	private void setCurView(int position) {
		if (position < 0) {
			position = viewPagerAdapter.getCount() - 1;
		}
		if (position > viewPagerAdapter.getCount()) {
			position = 0;
		}

		viewPager.setCurrentItem(position);
	}

	/**
	 * Message 0 builds the loaded screen; any other what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				mLoadingFramelayout.completeLoading();
				view_line.setVisibility(View.VISIBLE);
				llayout_dealerphone.setVisibility(View.VISIBLE);
				view_line1.setVisibility(View.VISIBLE);

				// The banner is built before the dealer text and the tab pager, and both read the
				// data parsed in onSuccess.
				initViewPager();
				initDealerData();

				break;

			default:
				break;
			}
		};
	};

	// 数据处理
	private void initDealerData() {
		try {
			txt_dealername.setText(dealerData.getString("name"));
			txt_dealeraddress.setText("展商地址: "
					+ dealerData.getString("address"));
			String string = "任何问题请拨打: " + dealerData.getString("tel4");
			SpannableStringBuilder style = new SpannableStringBuilder(string);
			// The label up to the first space stays black, and from that space to the end the text
			// is clickable and blue; the first space is the one after the colon, so spaces inside
			// the number don't move the split.
			style.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					string.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					
					final LinearLayout layout = (LinearLayout) LayoutInflater.from(
			                DealerActivity.this).inflate(R.layout.isquit, null);
					// setContentView follows show() because the dialog installs its own layout
					// when first shown, which would replace a layout set earlier.
					final Dialog dialog = new AlertDialog.Builder(DealerActivity.this).create();
					dialog.show();
					dialog.setContentView(layout);
					TextView tv_message = (TextView) layout.findViewById(R.id.txt_title);													
					try {
						tv_message.setText("确定拨打客服热线?"+dealerData.getString("tel4"));
					} catch (JSONException e) {
						e.printStackTrace();
					}												
					Button btn_confirm = (Button) layout.findViewById(R.id.btn_confirm);													
					Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);												
					btn_cancel.setOnClickListener(new OnClickListener() {													
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});										
					btn_confirm.setOnClickListener(new OnClickListener() {														
						@Override
						public void onClick(View v) {
							dialog.dismiss();		
							// phone stays empty if "tel4" can't be read. ACTION_CALL needs the
							// call permission, and a SecurityException is only printed.
							String phone="";
							try {
									phone=dealerData.getString("tel4");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								try {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (SecurityException e) {
									e.printStackTrace();
								}											
						}
					});													
				
					
				}

				}, string.indexOf(" "), string.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(
					new ForegroundColorSpan(Color.parseColor("#0096E0")),
					string.indexOf(" "), string.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			txt_dealerphone.setText(style);
			txt_dealerphone
					.setMovementMethod(LinkMovementMethod.getInstance());

			// The tab titles' order must match the fragment order in initViewPagerDetail.
			navStr = new String[] { "展品展示", "展商简介" };

			// 设置每个图标的宽度
			mImageView.getLayoutParams().width = item_width;

			introduce = dealerData.getString("content");
			// 添加按钮布局文字到主布局
			for (int i = 0; i < navStr.length; i++) {
				RelativeLayout relativeLayout = new RelativeLayout(this);
				TextView textView = new TextView(this);

				textView.setText(navStr[i]);
				textView.setTextColor(getResources().getColorStateList(
						R.drawable.main_nav_txt_color));

				textView.setTextSize(17);
				textView.setGravity(Gravity.CENTER);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, width / 9 + 5);

				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				relativeLayout.addView(textView, lp);
				mLinearLayout.addView(relativeLayout, width / 2, width / 9 + 5);
				relativeLayout.setTag(i);
				relativeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pager.setCurrentItem((Integer) v.getTag());
					}

				});
			}
			((TextView) ((RelativeLayout) mLinearLayout.getChildAt(0))
					.getChildAt(0)).setTextColor(getResources()
					.getColorStateList(R.color.theme_color));

			initViewPagerDetail();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fragment 0 gets spid and the goods_list array as a JSON string, and fragment 1 gets the
	 * introduction text; both receive the pager so they can work with it directly.
	 */
	private void initViewPagerDetail() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < navStr.length; i++) {
			if (i == 0) {
				try {
					Fragment_car fragment_car = new Fragment_car();
					fragment_car.setPager(pager);
					Bundle data_classify = new Bundle();
					data_classify.putString("spid", spid);
					data_classify.putString("goodsList",
							dealerData.getJSONArray("goods_list").toString());
					fragment_car.setArguments(data_classify);
					fragments.add(fragment_car);
				} catch (JSONException e) {
				}
			} else if (i == 1) {
				Fragment_introduce fragment_introduce = new Fragment_introduce();
				fragment_introduce.setPager(pager);
				Bundle data_introduce = new Bundle();
				data_introduce.putString("introduce", introduce);
				fragment_introduce.setArguments(data_introduce);
				fragments.add(fragment_introduce);
			}
		}

		FragmentAdapter fragmentAdapter = new FragmentAdapter(
				getSupportFragmentManager(), fragments);
		fragmentAdapter.setFragments(fragments);
		pager.setAdapter(fragmentAdapter);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 2 keeps both tab fragments alive while switching.
		pager.setOffscreenPageLimit(2);
		pager.setCurrentItem(0);
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			Log.e("1233", String.valueOf(position));

			// 动态更改高度
			if (position == 0) {
				mLinearLayout.post(new Runnable() {
					public void run() {
						pager.resetHeight(0);
					}
				});
			} else {
				mLinearLayout.post(new Runnable() {
					public void run() {
						pager.resetHeight(1);
					}
				});
			}

			// Jumps the indicator from its last drawn offset to the chosen tab's slot, e.g. tab 1
			// with item_width 540 lands at 540; fillAfter keeps it there.
			Animation animation = new TranslateAnimation(endPosition, item_width
					* position, 0, 0);
			
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(0);
			mImageView.startAnimation(animation);

			// Tab 0 asks for -item_width, which smoothScrollTo clamps to 0.
			mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1)
					* item_width, 0);

			for (int i = 0; i < mLinearLayout.getChildCount(); i++) {

				TextView tv = (TextView) ((RelativeLayout) mLinearLayout
						.getChildAt(i)).getChildAt(0);

				if (currentFragmentIndex == i) {
					tv.setTextColor(getResources().getColorStateList(
							R.color.theme_color));

				} else {
					tv.setTextColor(getResources().getColorStateList(
							R.color.txt_nav_uncheck));
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			if (!isEnd) {

				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}

				Animation animation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(0);
				mImageView.startAnimation(animation);
				mHorizontalScrollView.invalidate();
				beginPosition = endPosition;
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();

					Animation animation = new TranslateAnimation(
							endPosition,
							currentFragmentIndex
									* item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex
							* item_width;
				}
			}
		}

	}

}
