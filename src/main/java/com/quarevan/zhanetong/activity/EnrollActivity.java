/*
 * Shows a two-tab enrollment screen and, when the passed uid is empty, adds a banner carousel and
 * a countdown to the passed start date. onCreate sizes views from the screen width, builds the tab
 * strip and both fragments in init, then starts a worker thread that posts the uid as JSON, parses
 * the returned focus_list into pagerList and sends message 0 to handler, or reports loading
 * failure on the UI thread. The handler finishes the loading layout and, only for an empty uid,
 * builds the carousel and starts TimeCount. MyOnPageChangeListener moves the tab underline through
 * the shared beginPosition, endPosition and currentFragmentIndex fields, while viewHandler and
 * runnable drive carousel auto-advance until onDestroy clears them.
 */
package com.quarevan.zhanetong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.adapter.FragmentAdapter;
import com.quarevan.zhanetong.adapter.ImageAdapter;
import com.quarevan.zhanetong.fragment.enroll.Fragment_exhibitors;
import com.quarevan.zhanetong.fragment.enroll.Fragment_participants;
import com.quarevan.zhanetong.utils.TextToolUtils;
import com.quarevan.zhanetong.view.ChildViewPager;
import com.quarevan.zhanetong.view.CustomPager;
import com.quarevan.zhanetong.view.LoadingFramelayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the exhibitor and participant enrollment fragments in a pager with a sliding underline. It
 * implements the click listener for the back controls and the language toggles.
 */
public class EnrollActivity extends FragmentActivity implements View.OnClickListener {
    private Intent intent;
    private LoadingFramelayout mLoadingFramelayout;
    private TextView txt_title_left, txt_chinese, txt_english, txt_countdown_day, txt_countdown_hour,
            txt_countdown_minute, txt_countdown_second;
    private ImageView img_title_left, dot;
    private RelativeLayout relay_language;
    /**
     * Both come from the launching intent; an empty uid switches on the carousel, countdown and
     * language views.
     */
    private String uid, startDate;

    private HorizontalScrollView mHorizontalScrollView;// 上方viewpager标签栏
    private LinearLayout mLinearLayout;// 上方viewpager标签栏内容
    private ImageView mImageView;// 动画图片
    private int width;// 屏幕宽度
    private int currentFragmentIndex;// 当前fragment的索引
    /**
     * Underline x offsets in pixels; when no scroll is in progress they equal currentFragmentIndex
     * * item_width.
     */
    private int beginPosition;// 动画图片的偏移量
    private int endPosition;
    private int item_width;// 单个viewpager标签的宽度
    private String[] navStr;
    /**
     * Set while the pager settles so onPageScrolled stops moving the underline until the next
     * drag.
     */
    private boolean isEnd;
    private ArrayList<Fragment> fragments;
    private CustomPager pager;
    /**
     * Filled on the worker thread and read on the UI thread only after message 0 arrives.
     */
    private List<HashMap<String, Object>> pagerList;
    private ChildViewPager viewPager;
    private ImageView[] dots;
    private LinearLayout dotGroup;
    private ImageAdapter viewPagerAdapter;
    private List<RelativeLayout> viewlist;
    private Runnable runnable;
    /**
     * Delay in milliseconds before the carousel advances, restarted after every page change.
     */
    private int autoChangeTime = 3000;
    private long leftTime, day, hour, minute, second;
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is wrapped so the network callbacks can later call completeLoading or
        // loadingFailed on it.
        mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_enroll);
        setContentView(mLoadingFramelayout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // Two tabs share the screen, so a 1080 px wide screen gives 540 px per tab and per
        // underline.
        item_width = width / 2;
        intent = getIntent();
        uid = intent.getStringExtra("uid");
        startDate = intent.getStringExtra("startDate");
        // init must run first, because the handler that the worker thread triggers uses the views
        // found there.
        init();
        try {
            // The network request runs off the main thread; its result reaches the UI only through
            // handler.
            Thread thread = new Thread(getEnrollData);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        // These views are looked up only in empty-uid mode; otherwise the fields stay null, and
        // the countdown and language handlers are not reached.
        if (uid.equals("")) {
            txt_countdown_day = (TextView) findViewById(R.id.txt_countdown_day);
            txt_countdown_hour = (TextView) findViewById(R.id.txt_countdown_hour);
            txt_countdown_minute = (TextView) findViewById(R.id.txt_countdown_minute);
            txt_countdown_second = (TextView) findViewById(R.id.txt_countdown_second);
            relay_language = (RelativeLayout) findViewById(R.id.relay_language);
            txt_chinese = (TextView) findViewById(R.id.txt_chinese);
            txt_chinese.setOnClickListener(this);
            txt_english = (TextView) findViewById(R.id.txt_english);
            txt_english.setOnClickListener(this);
        }

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        LayoutParams para = (LayoutParams) mHorizontalScrollView.getLayoutParams();
        para.width = width;
        // The strip is one eighth of the screen width tall, e.g. 135 px on a 1080 px screen.
        para.height = width / 8;
        mHorizontalScrollView.setLayoutParams(para);
        mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);

        mImageView = (ImageView) findViewById(R.id.img1);
        pager = (CustomPager) findViewById(R.id.viewpager_detail);
        navStr = new String[]{"参展报名", "参会报名"};
        mImageView.getLayoutParams().width = item_width;
        for (int i = 0; i < navStr.length; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            TextView txt = new TextView(this);
            txt.setText(navStr[i]);
            txt.setTextColor(getResources().getColorStateList(R.drawable.main_nav_txt_color));
            txt.setTextSize(17);
            txt.setGravity(Gravity.CENTER);
            // Each label is width/9 + 5 pixels tall, e.g. 125 px on a 1080 px screen.
            LayoutParams txtPara = new LayoutParams(LayoutParams.MATCH_PARENT, width / 9 + 5);
            txtPara.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(txt, txtPara);
            mLinearLayout.addView(relativeLayout, width / 2, width / 9 + 5);
            // The tag holds the tab index, so a click selects the matching pager page.
            relativeLayout.setTag(i);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem((int) v.getTag());
                }
            });
        }
        ((TextView) ((RelativeLayout) mLinearLayout.getChildAt(0)).getChildAt(0))
                .setTextColor(getResources().getColorStateList(R.color.theme_color));

        // The fragments are built after the strip exists, because the page listener recolors the
        // strip's children.
        initViewPagerDetail();
    }

    /**
     * Builds one fragment per label: index 0 is the exhibitor form and index 1 the participant
     * form, each given the uid, the "activity" type and a reference to the pager.
     */
    private void initViewPagerDetail() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < navStr.length; i++) {
            if (i == 0) {
                Fragment_exhibitors fragment_exhibitors = new Fragment_exhibitors();
                fragment_exhibitors.setPager(pager);
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                bundle.putString("type", "activity");
                fragment_exhibitors.setArguments(bundle);
                fragments.add(fragment_exhibitors);
            } else if (i == 1) {
                Fragment_participants fragment_participants = new Fragment_participants();
                fragment_participants.setPager(pager);
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                bundle.putString("type", "activity");
                fragment_participants.setArguments(bundle);
                fragments.add(fragment_participants);
            }
        }
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        fragmentAdapter.setFragments(fragments);
        pager.setAdapter(fragmentAdapter);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
        // A limit of 2 covers both pages, so neither fragment is torn down when the user switches
        // tabs.
        pager.setOffscreenPageLimit(2);
        pager.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // Back and title taps close the screen; the language taps only swap the colors of the two
        // toggles.
        switch (v.getId()) {
            case R.id.img_title_left:
            case R.id.txt_title_left:
                finish();
                break;
            case R.id.txt_chinese:
                txt_chinese.setTextColor(getResources().getColor(R.color.white));
                txt_chinese.setBackgroundColor(getResources().getColor(R.color.theme_color));
                txt_english.setTextColor(getResources().getColor(R.color.black));
                txt_english.setBackgroundColor(getResources().getColor(R.color.gray_txt));
                break;
            case R.id.txt_english:
                txt_chinese.setTextColor(getResources().getColor(R.color.black));
                txt_chinese.setBackgroundColor(getResources().getColor(R.color.gray_txt));
                txt_english.setTextColor(getResources().getColor(R.color.white));
                txt_english.setBackgroundColor(getResources().getColor(R.color.theme_color));
                break;
        }
    }


    /**
     * Runs only from handler after pagerList is filled, and only in empty-uid mode. It builds one
     * banner page per item, a dot row and the auto-advance timer.
     */
    private void initViewPager() {
        viewPager = (ChildViewPager) findViewById(R.id.viewpager);
        LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
        lp.width = width;
        // The banner keeps a 64:29 ratio, e.g. 1080 * 29 / 64 = 489 px tall on a 1080 px screen.
        lp.height = width * 29 / 64;
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        viewlist = new ArrayList<RelativeLayout>();
        RelativeLayout[] list = new RelativeLayout[pagerList.size()];
        for (int i = 0; i < pagerList.size(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_viewpager,
                    null);
            relativeLayout.setLayoutParams(lp);
            ImageView img_viewpager = (ImageView) relativeLayout.findViewById(R.id.img_viewpager);
            // Loads each thumb URL scaled to the banner size, with a placeholder shown until the
            // image arrives.
            Glide.with(this).load(pagerList.get(i).get("thumb").toString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_pic_banner)
                    .override(width, width * 29 / 64).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .into(img_viewpager);
            img_viewpager.setTag(pagerList.get(i).get("id").toString());
            list[i] = relativeLayout;
            viewlist.add(list[i]);
        }
        viewPagerAdapter = new ImageAdapter(viewlist);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                // A tap opens the current banner's link in the web view, passing the image URL as
                // well.
                String link = pagerList.get(viewPager.getCurrentItem()).get("link").toString();
                String img_url = pagerList.get(viewPager.getCurrentItem()).get("thumb").toString();
                String id = pagerList.get(viewPager.getCurrentItem()).get("id").toString();
                intent = new Intent(EnrollActivity.this, WebViewActivity.class);
                intent.putExtra("title", "新闻详情");
                intent.putExtra("url", link);
                intent.putExtra("img_url", img_url);
                // The id extra is added only when the item's id is non-empty.
                if (id != null && !id.equals("")) {
                    intent.putExtra("id", id);
                }
                startActivity(intent);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
                /*
                 * 切换停止后继续倒数自动切换开始
                 */
                viewHandler.removeCallbacks(runnable);
                // Each page change, whether manual or automatic, restarts the 3000 ms wait, so a
                // swipe delays the next auto-advance.
                viewHandler.postDelayed(runnable, autoChangeTime);
                /*
                 * 切换停止后继续倒数自动切换
                 */
            }
        });
        dotGroup = (LinearLayout) findViewById(R.id.dotGroup);
        dotGroup.removeAllViews();
        LinearLayout.LayoutParams dotLayout = new LinearLayout.LayoutParams(
                TextToolUtils.dip2px(EnrollActivity.this, 8), TextToolUtils.dip2px(EnrollActivity.this, 8));
        dotLayout.setMargins(TextToolUtils.dip2px(EnrollActivity.this, 5), TextToolUtils.dip2px(EnrollActivity.this, 5),
                TextToolUtils.dip2px(EnrollActivity.this, 5), TextToolUtils.dip2px(EnrollActivity.this, 5));
        // One dot per banner page; the first starts highlighted to match page 0.
        dots = new ImageView[viewPagerAdapter.getCount()];
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            dot = new ImageView(EnrollActivity.this);
            dot.setLayoutParams(dotLayout);
            dots[i] = dot;
            dots[i].setTag(i);
            dots[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // A tapped dot jumps to the page stored in its tag.
                    setCurView(pos);
                }
            });

            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dots[i].setBackgroundResource(R.drawable.point);
            }

            dotGroup.addView(dots[i]);
        }
        /*
         * 定时器（自动切换页面开始）
         */
        runnable = new Runnable() {
            @Override
            public void run() {
                // Computes the next index with wrap-around: with 3 pages and page 2 showing, pos
                // becomes 3 and resets to 0. The runnable does not repost itself; the loop
                // continues because the page change fires onPageSelected, which posts it again.
                int pos = viewPager.getCurrentItem();
                int count = viewPagerAdapter.getCount();
                ++pos;
                if (pos >= count)
                    pos = 0;
                viewHandler.sendEmptyMessage(pos);
            }
        };
        // Starts the first auto-advance cycle.
        viewHandler.postDelayed(runnable, autoChangeTime);
        /*
         * 定时器（自动切换页面结束）
         */
    }

    /**
     * Highlights only the dot at the given position and resets every other dot.
     */
    private void setCurDot(int position) {
        for (int i = 0; i < dots.length; i++) {
            if (position == i) {
                dots[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dots[i].setBackgroundResource(R.drawable.point);
            }
        }
    }

    /**
     * A negative position wraps to the last page; positions sent by runnable are already in range.
     */
    private void setCurView(int position) {
        if (position < 0) {
            position = viewPagerAdapter.getCount() - 1 ;
        }
        if (position > viewPagerAdapter.getCount()) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * * 根据系统时间和开会时间差，得到倒数信息
     *
     * @param getFinishTime 倒数的目标时间
     */
    private void getCountDown(String getFinishTime) {
        // The start date must match this pattern; if parsing fails the method returns without
        // starting a timer.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        Date endDate = null;
        try {
            endDate = sdf.parse(getFinishTime);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 得到现在与目标时间的时间差
        leftTime = endDate.getTime() - curDate.getTime();

        // Ticks once per second, refreshing the four countdown fields.
        time = new TimeCount(leftTime, 1000);
        time.start();
    }

    /**
     * Runs on the main thread; message 0 means pagerList is ready.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The isDestroyed check stops views from being touched if the screen closed while the
            // request was running.
            if (msg.what == 0 && !isDestroyed()) {
                mLoadingFramelayout.completeLoading();

                if (uid.equals("")) {
                    initViewPager();
                    //倒计时
                    getCountDown(startDate);
                }
            }
        }

    };
    Runnable getEnrollData = new Runnable() {

        @Override
        public void run() {
            // A fresh list is created on the worker thread for each run.
            pagerList = new ArrayList<HashMap<String, Object>>();
            HttpPost httpPost = new HttpPost("http://expo.example/?m=app&c=app_my_data&a=app_baoming_info");
            JSONObject jsonObject = new JSONObject();
            try {
                // The request body is a JSON object whose only key is id, holding the uid.
                jsonObject.put("id", uid);
                httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpResponse netResponse = defaultHttpClient.execute(httpPost);
                HttpEntity httpEntity = netResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);
                JSONObject jsonObject_all = new JSONObject(result);
                // Expects data.focus_list in the response; a missing key or malformed JSON throws,
                // and the catch block shows the failure state.
                JSONObject data_object = jsonObject_all.getJSONObject("data");
                Log.e("1233", data_object.toString());
                JSONArray focus_list = data_object.getJSONArray("focus_list");
                for (int i = 0; i < focus_list.length(); i++) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    JSONObject focus_object = focus_list.getJSONObject(i);
                    String id = focus_object.getString("id");
                    hashMap.put("id", id);
                    // The thumb value is a relative path, so it is prefixed with the server's base
                    // address before loading.
                    String thumb = "http://expo.example" + focus_object.getString("thumb");
                    hashMap.put("thumb", thumb);
                    String link = focus_object.getString("link");
                    hashMap.put("link", link);
                    String title = focus_object.getString("title");
                    hashMap.put("title", title);
                    pagerList.add(hashMap);
                }
                // Signals the main thread only after every item has parsed.
                handler.sendEmptyMessage(0);

            } catch (Exception e) {
                e.printStackTrace();
                // The failure is posted to the main thread, because view methods must run there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingFramelayout.loadingFailed();
                    }
                });
            }
        }
    };

    /**
     * Counts down to the start date and writes days, hours, minutes and seconds into the countdown
     * views.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each unit subtracts the larger units, e.g. 90,061,000 ms gives 1 day, 25 - 24 = 1
            // hour, 1501 - 1440 - 60 = 1 minute and 90061 - 86400 - 3600 - 60 = 1 second.
            day = millisUntilFinished / (1000 * 60 * 60 * 24);
            hour = (millisUntilFinished / (1000 * 60 * 60) - day * 24);
            minute = ((millisUntilFinished / (1000 * 60)) - day * 24 * 60 - hour * 60);
            second = (millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
            txt_countdown_day.setText(day + "天");
            txt_countdown_hour.setText(hour + "时");
            txt_countdown_minute.setText(minute + "分");
            txt_countdown_second.setText(second + "秒");
        }

    }

    /**
     * Moves the underline image under the active tab and recolors the labels as the pager is
     * dragged, settles or selects a page.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // A new drag re-enables underline tracking in onPageScrolled.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 手指开始拖动
                isEnd = false;

            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {// 手指离开屏幕,页面自动滑向目标位置
                /**
                 * 手指离开屏幕, 像素清零
                 */

                isEnd = true;
                // When settling back onto the same tab, the underline snaps from wherever the drag
                // left it to that tab's x offset.
                beginPosition = currentFragmentIndex * item_width;
                if (pager.getCurrentItem() == currentFragmentIndex) {
                    // 仍停留在当前标签下
                    mImageView.clearAnimation();
                    Animation animation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    mImageView.startAnimation(animation);
                    mHorizontalScrollView.invalidate();
                    endPosition = currentFragmentIndex * item_width;
                }
            }
        }

        // 当前页面被滑动时调用
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Tracks the finger: with item_width 540 on tab 0, an offset of 0.25 moves the
            // underline to 135; from tab 1, position 0 with offset 0.75 gives 540 - 135 = 405.
            if (!isEnd) {
                if (currentFragmentIndex == position) {
                    // position+positionOffset(0~1)为当前的滑动位置
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
                }
                if (currentFragmentIndex == position + 1) {
                    endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
                }
                Animation animation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
                // 实现下划线滑动
                animation.setFillAfter(true);// 停留在动画结束位置
                animation.setDuration(0);
                mImageView.startAnimation(animation);// 条状图滑动
                mHorizontalScrollView.invalidate();
                // The next frame animates from here, so the underline moves continuously instead
                // of jumping back to the start.
                beginPosition = endPosition;
            }
        }

        // 此方法是页面跳转完后得到调用
        @Override
        public void onPageSelected(int position) {

            Log.e("1233", String.valueOf(position));
            // resetHeight gets the selected page index; the call is posted to run after the
            // current callback returns.
            if (position == 0) {
                mLinearLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.resetHeight(0);
                    }
                });
            } else {
                mLinearLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.resetHeight(1);
                    }
                });
            }

            // Final move of the underline to the selected tab, e.g. page 1 with item_width 540
            // ends at 540.
            Animation animation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
            // 实现下划线滑动
            beginPosition = item_width * position;
            currentFragmentIndex = position;
            animation.setFillAfter(true);// 停留在动画结束位置
            animation.setDuration(0);
            mImageView.startAnimation(animation);
            // Scrolls the strip to one tab left of the current tab: index 1 gives 0 and index 0
            // gives -540.
            mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1) * item_width, 0);
            // 通过判断当前fragment的index，将相应的标签设为主题色
            for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                TextView txt_title = (TextView) ((RelativeLayout) mLinearLayout.getChildAt(i)).getChildAt(0);
                if (currentFragmentIndex == i) {
                    txt_title.setTextColor(getResources().getColorStateList(R.color.theme_color));
                } else {
                    txt_title.setTextColor(getResources().getColorStateList(R.color.txt_nav_uncheck));
                }
            }
        }

    }


    /**
     * The message's what field is the target banner index, which is passed straight to setCurView.
     */
    @SuppressLint("HandlerLeak")
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            setCurView(msg.what);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        leftTime =0;
        // Clearing pending posts and cancelling the countdown stops callbacks from touching views
        // after the screen is gone.
        viewHandler.removeCallbacksAndMessages(null);
        if (time != null) {
            time.cancel();
        }
    }


}
