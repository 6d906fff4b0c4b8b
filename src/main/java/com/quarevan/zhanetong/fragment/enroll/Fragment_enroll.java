/*
 * Builds a two-tab registration screen topped by an image banner and a countdown to a start date
 * read from shared preferences. onCreateView builds the layout once and calls init to create the
 * tab row and a pager holding two child fragments. It then starts a background thread that posts a
 * JSON request and fills pagerList with banner entries. That thread signals handler with message 0
 * both on success and on any exception. The handler ends the loading state and, when uid is empty
 * and the fragment is still attached, builds the banner and starts the countdown. The banner
 * advances itself through a loop of runnable, viewHandler and the banner's page listener, and
 * onDestroy stops that loop and the countdown.
 */
package com.quarevan.zhanetong.fragment.enroll;

import static com.quarevan.zhanetong.application.PathConfig.HTTPURL;
import static com.quarevan.zhanetong.application.PathConfig.TESTURL;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.adapter.EnrollAdapter;
import com.quarevan.zhanetong.adapter.FragmentAdapter;
import com.quarevan.zhanetong.adapter.GridImgAdapter;
import com.quarevan.zhanetong.adapter.ImageAdapter;
import com.quarevan.zhanetong.model.EditModel;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.utils.TextToolUtils;
import com.quarevan.zhanetong.view.ChildViewPager;
import com.quarevan.zhanetong.view.CustomPager;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_enroll extends Fragment{


    private View head_home;
    private ChildViewPager viewPager;
    private CustomPager pager;
    private ImageView dot;
    private ImageView[] dots;
    private LinearLayout dotGroup;
    private List<RelativeLayout> viewlist;
    private LinearLayout mLinearLayout;
    private ImageAdapter viewPagerAdapter;
    /**
     * Index of the tab last reported by onPageSelected; the indicator position and the tab colours
     * follow it.
     */
    private int currentFragmentIndex;
    private HorizontalScrollView mHorizontalScrollView;
    private ImageView mImageView;
    /**
     * Indicator offsets in pixels: beginPosition is where the last zero-length animation left it,
     * and endPosition is where the next one should put it.
     */
    private int beginPosition;
    private int endPosition;
    private String[] navStr;
    private ArrayList<Fragment> fragments;
    /**
     * True while the detail pager settles after a release, which stops onPageScrolled from moving
     * the indicator.
     */
    private boolean isEnd;
    /**
     * Width of one tab and of the indicator, half the screen width because there are two tabs.
     */
    private int item_width;
    private int width;
    /**
     * Milliseconds between automatic banner page changes; the wait restarts after every page
     * change.
     */
    private int autoChangeTime = 3000;
    private Runnable runnable;
    private Intent intent;
    private ListView listView;
    private View foot_enroll;
    private Button btn_submit;
    private ImageView img_title_left;
    private TextView txt_title_left;
    private NoScrollGridView gridView;
    private static String path = "/sdcard/myHead/";
    private ArrayList<Bitmap> mPicList = new ArrayList<Bitmap>();
    private GridImgAdapter mGridViewAddImgAdapter;
    private EnrollAdapter enrollAdapter;
    private LoadingFramelayout mLoadingFramelayout;
    private List<EditModel> mListModel;
    private Bitmap zizhi_images1;
    /**
     * Banner entries filled by the network thread; each map holds id, thumb, link and title as
     * strings.
     */
    private List<HashMap<String,Object>> pagerList;
    /**
     * startDate is the countdown target, parsed as yyyy-MM-dd HH:mm:ss.
     */
    private String startDate,introduce,sexs,pavilions;
    private List<String> enrollList;
    private TextView txt_countdown_day,txt_countdown_hour,txt_countdown_minute,txt_countdown_second,txt_introduce;
    private long leftTime;
    private CountDownTimer timeCount;
    /**
     * Remaining time split into units for display by TimeCount.onTick.
     */
    private long day;
    private long hour;
    private long minute;
    private long second;
    private String recode = "";
    private String message = "";
    /**
     * Sent as the request id and passed to both child pages; onCreateView sets it to the empty
     * string, the case in which countdown views and banner are set up.
     */
    private String uid;



    /**
     * Runs on the main thread; message 0 comes from getEnrollData after the request finishes or
     * fails.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
                Log.e("1233","sssss");
                // Called before any banner work, whether or not the banner ends up being built.
                mLoadingFramelayout.completeLoading();
                // 已离开本页(不再依附于界面)时不再建轮播图和倒计时
                if (uid.equals("") && getActivity() != null){
                    initViewPager();
                    getCountDown(startDate);
                }
            }
        }
    };

    /**
     * Runs on a worker thread started from onCreateView, so it touches no views and hands its
     * result back through handler.
     */
    Runnable getEnrollData = new Runnable() {
        @Override
        public void run() {
            // A fresh list on each run; if parsing fails midway, the entries added before the
            // failure are what the banner shows.
            pagerList = new ArrayList<HashMap<String,Object>>();
            HttpPost httpRequest = new HttpPost(TESTURL+"/?m=app&c=app_my_data&a=app_baoming_info");
            // The request body is a JSON object carrying only the id, encoded as UTF-8.
            JSONObject params = new JSONObject();
            try {
                params.put("id", uid);
                httpRequest.setEntity(new StringEntity(params.toString(), "UTF-8"));
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                String strresult = EntityUtils.toString(httpResponse
                        .getEntity());
                JSONObject json = new JSONObject(strresult);
                // Expected shape is data.focus_list as an array of objects with id, thumb, link
                // and title; a missing key throws and lands in the catch.
                JSONArray ja = json.getJSONObject("data").getJSONArray("focus_list");
                for(int i=0;i<ja.length();i++){
                    HashMap<String,Object> map = new HashMap<String, Object>();
                    JSONObject jo = ja.getJSONObject(i);
                    map.put("id", jo.getString("id"));
                    // The thumb value is joined onto HTTPURL to form the image address Glide later
                    // loads.
                    map.put("thumb", HTTPURL+jo.getString("thumb"));
                    map.put("link", jo.getString("link"));
                    map.put("title", jo.getString("title"));
                    pagerList.add(map);
                }
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                // Still signals the main thread, so the loading state ends even when the request
                // or parsing fails.
                handler.sendEmptyMessage(0);
            }

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        // 再次切回本页时沿用已建好的页面,不再重复添加标签和加载
        if(mLoadingFramelayout!=null){
            return mLoadingFramelayout;
        }
        // Wraps the fragment_enroll layout; its loading state lasts until handler calls
        // completeLoading.
        mLoadingFramelayout = new LoadingFramelayout(getActivity(),R.layout.fragment_enroll);
        // Screen width in pixels drives every size below; e.g. width 1080 gives item_width 540 for
        // each of the two tabs.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        item_width = width / 2;

        uid = "";


        // Empty when no start date was stored, in which case getCountDown cannot parse it and no
        // timer starts.
        startDate = (String) SharedPreferencesUtils.get(getActivity(),"startDate","");

        // init runs before the thread starts, so the pager, tabs and countdown labels exist by the
        // time handler builds the banner.
        init();
        try {
            new Thread(getEnrollData).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLoadingFramelayout;
    }

    private void init() {

        // The countdown labels are looked up only for an empty uid, the same case in which handler
        // starts the countdown.
        if (uid.equals("")){
            txt_countdown_day = (TextView) mLoadingFramelayout.findViewById(R.id.txt_countdown_day);
            txt_countdown_hour = (TextView) mLoadingFramelayout.findViewById(R.id.txt_countdown_hour);
            txt_countdown_minute = (TextView) mLoadingFramelayout.findViewById(R.id.txt_countdown_minute);
            txt_countdown_second  = (TextView) mLoadingFramelayout.findViewById(R.id.txt_countdown_second);
        }
        mHorizontalScrollView = (HorizontalScrollView) mLoadingFramelayout.findViewById(R.id.hsv_view);
        // The tab strip spans the screen and is one eighth of its width tall, e.g. 135 px for
        // width 1080.
        RelativeLayout.LayoutParams projectParams = (RelativeLayout.LayoutParams) mHorizontalScrollView.getLayoutParams();
        projectParams.width = width;
        projectParams.height = width / 8;
        mHorizontalScrollView.setLayoutParams(projectParams);

        mLinearLayout = (LinearLayout) mLoadingFramelayout.findViewById(R.id.hsv_content);

        mImageView = (ImageView) mLoadingFramelayout.findViewById(R.id.img1);


        pager = (CustomPager) mLoadingFramelayout.findViewById(R.id.viewpager_detail);

        navStr = new String[]{"参展报名", "参会报名"};
        // The indicator is as wide as one tab, so translating it by item_width times the index
        // lines it up under that tab.
        mImageView.getLayoutParams().width = item_width;


        for (int i = 0; i < navStr.length; i++) {
            RelativeLayout rl = new RelativeLayout(getActivity());
            TextView txt = new TextView(getActivity());
            txt.setText(navStr[i]);
            txt.setTextColor(getResources().getColorStateList(
                    R.drawable.main_nav_txt_color));
            txt.setTextSize(17);
            txt.setGravity(Gravity.CENTER);

            // Each tab cell is half the screen wide and width/9+5 tall (125 px for width 1080),
            // with its label centred.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,width/9+5);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(txt,rlp);



            mLinearLayout.addView(rl, width / 2, width/9+5);
            // The tag holds the tab index, which the click listener reads back to pick the
            // matching page.
            rl.setTag(i);
            rl.setOnClickListener(new View.OnClickListener() {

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
    }

    private void initViewPagerDetail() {

        // Index 0 holds Fragment_exhibitors and index 1 Fragment_participants, matching navStr
        // order; both get the pager and the same uid and type arguments.
        fragments = new ArrayList<>();
        for (int i = 0; i < navStr.length; i++) {
            if (i == 0){
                Fragment_exhibitors fragment_exhibitors = new Fragment_exhibitors();
                fragment_exhibitors.setPager(pager);
                Bundle bundle = new Bundle();
                bundle.putString("uid",uid);
                bundle.putString("type","fragment");
                fragment_exhibitors.setArguments(bundle);
                fragments.add(fragment_exhibitors);

            }
            else if(i == 1){
                Fragment_participants fragment_participants = new Fragment_participants();
                fragment_participants.setPager(pager);
                Bundle bundle = new Bundle();
                bundle.putString("uid",uid);
                bundle.putString("type","fragment");
                fragment_participants.setArguments(bundle);
                fragments.add(fragment_participants);
            }


        }
        Log.e("1233",fragments.toString());
        // Uses the child fragment manager because these pages are nested inside this fragment.
        FragmentAdapter mAdapter = new FragmentAdapter(
                getChildFragmentManager(), fragments);
        mAdapter.setFragments(fragments);
        pager.setAdapter(mAdapter);

        pager.setOnPageChangeListener(new MyOnPageChangeListener());

        // A limit of 2 keeps both pages alive, so switching tabs does not recreate either
        // fragment.
        pager.setOffscreenPageLimit(2);

        pager.setCurrentItem(0);
    }

    /**
     * Keeps the tab strip in step with the detail pager: onPageScrolled drags the indicator with
     * the finger, onPageScrollStateChanged decides when tracking stops, and onPageSelected snaps
     * the indicator and recolours the labels.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        public MyOnPageChangeListener() {

        }

        @Override
        public void onPageSelected(int position) {
            Log.e("1233", String.valueOf(position));
            if (position == 0){
                // resetHeight is posted so it runs after this callback returns; page 0 resets with
                // 0 and any other page with 1.
                mLinearLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.resetHeight(0);
                    }
                });

            }else {
                mLinearLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pager.resetHeight(1);
                    }
                });
            }

            // A zero-duration animation with fillAfter moves the indicator at once from its last
            // drawn spot to the selected tab, e.g. to 540 px for position 1 at width 1080.
            Animation mAnimation = new TranslateAnimation(endPosition, item_width * position, 0, 0);
            // Reset so the next drag starts from the selected tab.
            beginPosition = item_width * position;
            currentFragmentIndex = position;
            mAnimation.setFillAfter(true);
            mAnimation.setDuration(0);
            mImageView.startAnimation(mAnimation);

            // Scrolls the strip so the tab left of the selected one sits at its left edge; for
            // index 0 this asks for -item_width.
            mHorizontalScrollView.smoothScrollTo(
                    (currentFragmentIndex - 1) * item_width, 0);

            // The selected tab's label gets the theme colour and every other label the unchecked
            // colour.
            for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                TextView mTextView = (TextView) ((RelativeLayout) mLinearLayout
                        .getChildAt(i)).getChildAt(0);
                if (currentFragmentIndex == i) {
                    mTextView.setTextColor(getResources().getColorStateList(
                            R.color.theme_color));
                } else {
                    mTextView.setTextColor(getResources().getColorStateList(
                            R.color.txt_nav_uncheck));
                }
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Tracks only while the user drags; after release isEnd is set and the pager's settle
            // scroll is ignored here.
            if (!isEnd) {
                // Dragging toward the next page: position equals the current index and the offset
                // grows from 0, so the indicator moves right by that fraction of a tab.
                if (currentFragmentIndex == position) {
                    endPosition = item_width * currentFragmentIndex + (int) (item_width * positionOffset);
                }
                // Dragging back: position is one below the current index, so the indicator sits
                // left by (1 - offset) of a tab, e.g. index 1, offset 0.25 and item_width 540 give
                // 540 - 405 = 135.
                if (currentFragmentIndex == position + 1) {
                    endPosition = item_width * currentFragmentIndex - (int) (item_width * (1 - positionOffset));
                }

                Animation mAnimation = new TranslateAnimation(beginPosition, endPosition, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(0);
                mImageView.startAnimation(mAnimation);

                mHorizontalScrollView.invalidate();

                // The next frame animates from where this one ended.
                beginPosition = endPosition;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A new drag turns tracking in onPageScrolled back on.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isEnd = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                isEnd = true;
                beginPosition = currentFragmentIndex * item_width;
                // When the pager's current item still matches the tracked index, the drag did not
                // change page, so the indicator is animated over 1 ms from where the drag left it
                // back to that tab.
                if (pager.getCurrentItem() == currentFragmentIndex) {
                    mImageView.clearAnimation();
                    Animation mAnimation = new TranslateAnimation(endPosition, currentFragmentIndex * item_width, 0, 0);


                    mAnimation.setFillAfter(true);

                    mAnimation.setDuration(1);
                    mImageView.startAnimation(mAnimation);

                    mHorizontalScrollView.invalidate();

                    endPosition = currentFragmentIndex * item_width;
                }
            }
        }
    }


    /**
     * Builds the banner from pagerList and starts its auto-advance; runs on the main thread after
     * the network thread signals.
     */
    private void initViewPager() {
        viewPager =  (ChildViewPager) mLoadingFramelayout.findViewById(R.id.viewpager);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
        params.width = width;
        // Banner height is 29/64 of the screen width, e.g. 1080 * 29 / 64 = 489 px with integer
        // division.
        params.height = width * 29 / 64;
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();

        viewlist = new ArrayList<>();
        // Inflates one page per entry; an empty list gives a banner with no pages and no dots.
        RelativeLayout[] views = new RelativeLayout[pagerList.size()];
        for (int i = 0; i < pagerList.size(); i++) {
            RelativeLayout view  = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_viewpager, null);
            view.setLayoutParams(params);
            ImageView img_viewpager = (ImageView) view.findViewById(R.id.img_viewpager);
            // The image is sized to the banner and centre-cropped, with a placeholder shown while
            // it loads.
            Glide.with(this).load(pagerList.get(i).get("thumb").toString()).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.default_pic_banner).override(width,width*29/64).diskCacheStrategy(DiskCacheStrategy.ALL) .centerCrop().into(img_viewpager );
            img_viewpager.setTag(pagerList.get(i).get("id").toString());
            views[i] = view;
            viewlist.add(views[i]);

        }
        viewPagerAdapter = new ImageAdapter(viewlist);
        viewPager.setAdapter(viewPagerAdapter);
        // A single tap opens the current entry's link in WebViewActivity, passing its thumb and,
        // when present, its id.
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                String url = pagerList.get(viewPager.getCurrentItem()).get("link").toString();
                String img = pagerList.get(viewPager.getCurrentItem()).get("thumb").toString();
                String id = pagerList.get(viewPager.getCurrentItem()).get("id").toString();
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "新闻详情");
                intent.putExtra("url", url);
                intent.putExtra("img_url", img);

                if (null != id && !id.equals("")){
                    intent.putExtra("id", id);
                }

                startActivity(intent);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurDot(position);
                viewHandler.removeCallbacks(runnable);
                viewHandler.postDelayed(runnable, autoChangeTime);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        dotGroup = (LinearLayout) mLoadingFramelayout.findViewById(R.id.dotGroup);
        dotGroup.removeAllViews();
        // Dots are 8 dp squares with 5 dp margins, converted to pixels by TextToolUtils.dip2px.
        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(TextToolUtils.dip2px(getActivity(), 8), TextToolUtils.dip2px(getActivity(), 8));
        dotParams.setMargins(TextToolUtils.dip2px(getActivity(), 5), TextToolUtils.dip2px(getActivity(), 5), TextToolUtils.dip2px(getActivity(), 5), TextToolUtils.dip2px(getActivity(), 5));
        // One dot per banner page; the first starts white to match page 0, and tapping a dot jumps
        // to its page.
        dots = new ImageView[viewPagerAdapter.getCount()];
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            dot = new ImageView(getActivity());
            dot.setLayoutParams(dotParams);
            dots[i] = dot;
            dots[i].setTag(i);
            dots[i].setOnClickListener(new View.OnClickListener() {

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

        // Auto-advance the banner, wrapping back to the first page
        runnable = new Runnable() {
            @Override
            public void run() {
                // e.g. with 3 pages, item 2 gives 3, which is reset to 0.
                int next = viewPager.getCurrentItem() + 1;
                if (next >= viewPagerAdapter.getCount()) {
                    next = 0;
                }
                // The page index travels as the message's what value; viewHandler passes it to
                // setCurView, whose page change fires onPageSelected and schedules this runnable
                // again.
                viewHandler.sendEmptyMessage(next);
            }
        };
        // First step of the loop; onPageSelected schedules each later step.
        viewHandler.postDelayed(runnable, autoChangeTime);
    }

    /**
     * Carries banner page indices from runnable; onDestroy clears it, which ends the auto-advance.
     */
    @SuppressLint("HandlerLeak")
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setCurView(msg.what);
        }
    };

    /**
     * Marks the dot at position white and every other dot plain; a position outside the array
     * leaves all dots plain.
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
     * Adjusts the index before paging: a negative value becomes the last page (e.g. -1 with 3
     * pages gives 2), and a value above the page count becomes 0.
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
     * Starts a one-second countdown to startDate; an empty or unparseable string leaves start null
     * and no timer runs.
     */
    private void getCountDown(String startDate)  {
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate =new Date(System.currentTimeMillis());

        Date start=null;
        try {
            start = sdf.parse(startDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (start == null) {
            return;
        }
        // Milliseconds from now to the start; a start already past gives zero or less, for which
        // CountDownTimer calls onFinish at once and never ticks.
        leftTime =start.getTime()-curDate.getTime();
        timeCount = new TimeCount(leftTime, 1000).start();

    }

    /**
     * Cancels the countdown and removes every pending banner step and message, so neither fires
     * after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        leftTime = 0;
        if (timeCount != null) {
            timeCount.cancel();
        }
        viewHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Ticks arrive on the main thread, where getCountDown creates the timer, and each one rewrites
     * the four labels; onFinish leaves the last values shown.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into whole days, hours, minutes and seconds by
            // subtracting the larger units, e.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
            // second.
            day = millisUntilFinished / (1000 * 24 * 60 * 60);
            hour = millisUntilFinished / (1000 * 60 * 60) - day * 24;

            minute = millisUntilFinished / (1000 * 60) - day * 24 * 60- hour*60;

            second = millisUntilFinished / 1000 - day * 24 * 60 * 60- hour * 60 * 60 - minute * 60;

            txt_countdown_day.setText(day+"天");
            txt_countdown_hour.setText(hour+"时");
            txt_countdown_minute.setText(minute+"分");
            txt_countdown_second.setText(second+"秒");
        }
    }

}
