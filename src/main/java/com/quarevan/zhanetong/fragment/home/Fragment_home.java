/*
 * Builds a home screen from one index request and shows it inside a loading frame. onCreateView
 * measures the screen width, inflates a list header and calls getShowData, whose callback parses
 * the JSON into the fields and then sends message 0 to handler. That message rebuilds the list
 * footer and pull handler, two auto-advancing banners, the ad row and the function grid, then
 * starts the countdown to the start date. A failed request or parse switches the frame to its
 * failure view, whose reload action calls getShowData again. Pull-to-refresh reruns the same
 * request, and the isRefreshing flag blocks a second pull until message 0 clears it.
 */
package com.quarevan.zhanetong.fragment.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.DealerListActivity;
import com.quarevan.zhanetong.activity.EnrollActivity;
import com.quarevan.zhanetong.activity.NewsInfoListActivity;
import com.quarevan.zhanetong.activity.SearchActivity;
import com.quarevan.zhanetong.activity.ServiceGuideActivity;
import com.quarevan.zhanetong.activity.ShowSelectActivity;
import com.quarevan.zhanetong.activity.VideoListActivity;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.adapter.ImageAdapter;
import com.quarevan.zhanetong.adapter.RecommendedAdapter;
import com.quarevan.zhanetong.application.MyApplication;
import com.quarevan.zhanetong.refresh.LoadingFooter;
import com.quarevan.zhanetong.refresh.PtrClassicFrameLayout;
import com.quarevan.zhanetong.refresh.PtrDefaultHandler;
import com.quarevan.zhanetong.refresh.PtrFrameLayout;
import com.quarevan.zhanetong.refresh.PtrHandler;
import com.quarevan.zhanetong.utils.ProgressBarUtils;
import com.quarevan.zhanetong.utils.SharedPreferencesUtils;
import com.quarevan.zhanetong.utils.TextToolUtils;
import com.quarevan.zhanetong.view.ChildViewPager;
import com.quarevan.zhanetong.view.FlowLayout;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.TextViewChannel;
import com.quarevan.zhanetong.view.popmenu.DropPopMenu;
import com.quarevan.zhanetong.view.popmenu.MenuItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the three views that initView registers with this: the video
 * image, the left title icon and the search text.
 */
public class Fragment_home extends Fragment implements View.OnClickListener {
    /**
     * Shared by every click handler in the class, and each one builds a new Intent here before it
     * starts an activity.
     */
    private Intent intent;

    /**
     * Delay in milliseconds between automatic page turns, used by both banners. A manual swipe
     * restarts this wait.
     */
    private int autoChangeTime = 3000;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView listView;
    /**
     * Created in onCreateView and used only to post the delayed page request in loadingNext.
     */
    private Handler mHandler;

    private DropPopMenu mDropPopMenu;

    private LoadingFramelayout mLoadingFramelayout;
    private LoadingFooter mLoadingFooter;

    /**
     * Set by firstLoading and loadingNext and cleared when message 0 is handled. While true, a new
     * pull gets refreshComplete at once and starts no request.
     */
    private boolean isRefreshing = false;
    /**
     * Starts at 1, and loadingNext increments it before requesting, so the first page it asks for
     * is 2.
     */
    private int pageNum = 1;

    private TextView txt_countdown_day, txt_countdown_hour, txt_countdown_minute, txt_countdown_second, txt_news_head;
    private ImageView img_title_left, img;

    private View head_home, view_line, view_line1;
    private TextView txt_search;
    private RelativeLayout rl_title;

    private ChildViewPager viewPager;
    private LinearLayout dotGroup;
    /**
     * One dot per page of the main banner, rebuilt on every call to initViewPager, and indexed by
     * page position in setCurDot.
     */
    private ImageView[] dots;
    private ImageView dot;
    private ImageAdapter viewPagerAdapter;
    private List<RelativeLayout> viewlist;
    /**
     * Filled from focus_list with the keys id, thumb, link and title. thumb already carries the
     * host prefix.
     */
    private List<HashMap<String, Object>> pagerList;

    private ChildViewPager viewPager_pavilion;
    private LinearLayout dotGroupPavilion;
    private ImageView[] dotsPavilion;
    private ImageView dotPavilion;
    private ImageAdapter viewPagerAdapter_pavilion;
    private List<RelativeLayout> viewlist_pavilion;
    /**
     * Filled from hall_list with the keys flag, thumb, link, title and click. Only its first nine
     * entries become pages.
     */
    private List<HashMap<String, Object>> pagerListPavilion;

    private FlowLayout layout_function;
    /**
     * Kept as the same list object for the fragment's life: each load clears and refills it with
     * the keys flag, title, thumb and link taken from menu_top.
     */
    private List<LinkedHashMap<String, Object>> functionList;

    private FlowLayout layout_ad;
    /**
     * Same list object for the fragment's life. It is cleared and refilled only when the response
     * code is "200".
     */
    private List<HashMap<String, String>> adList;

    /**
     * startDate is the raw zstart text, which getCountDown parses as yyyy-MM-dd HH:mm:ss.
     * video_thumb and video_link come from the first video_list entry and are used by the video
     * image and its click.
     */
    private String startDate, video_thumb, video_link;
    private List<HashMap<String, Object>> newsList;
    private RecommendedAdapter newsListAdapter;

    /**
     * day to second are recomputed by TimeCount.onTick on each tick. leftTime holds the full span
     * in milliseconds that getCountDown computed.
     */
    private long day, hour, minute, second, leftTime;

    /**
     * Each is rebuilt by its banner's init method and reposts itself through its Handler, which
     * makes the auto-advance loop.
     */
    private Runnable runnable, runnablePavilion;

    /**
     * Screen width in pixels, read once in onCreateView. Every banner and video image size is
     * derived from it.
     */
    private int width;

    /**
     * Set while adv_list is parsed. An entry whose flag is neither top nor bottom resets both
     * flags, so their final values depend on the order of the entries.
     */
    private boolean isTongLanTop = false;
    private boolean isTongLanBottom = false;
    private boolean isHaveAd = false;


    /**
     * Only message 0 is acted on. It moves the parsed data into the views, and getShowData sends
     * it only after the whole response has parsed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The video image keeps a 300:184 ratio at full screen width. For example, a
                    // width of 1080 gives 1080 * 184 / 300 = 662 pixels high.
                    Glide.with(MyApplication.context).load(video_thumb).override(width, width * 184 / 300).into(img);
                    // Runs before the views are built. It swaps in a fresh footer and reinstalls
                    // the pull and scroll handlers for this load.
                    initRefresh();
                    mLoadingFramelayout.completeLoading();
                    // The title bar and the list header are made visible here, once data has
                    // arrived.
                    rl_title.setVisibility(View.VISIBLE);
                    head_home.setVisibility(View.VISIBLE);

                    // Both banners read the lists filled by the callback, so they must be built
                    // after parsing and not in initView.
                    initViewPager();

                    initViewPagerPavilion();

                    initAd();

                    createFunction();

                    // Puts the footer back to Idle, the state the scroll listener checks before it
                    // acts on reaching the bottom.
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    // Clearing isRefreshing here, after the views are rebuilt, is what lets the next
                    // pull-to-refresh start a reload.
                    isRefreshing = false;
                    ProgressBarUtils.cancel();

                    // Comes last, once startDate holds the value from this response. Each
                    // successful load creates and starts a new TimeCount.
                    getCountDown(startDate);
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            setCurView(msg.what);
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler viewHandlerPavilion = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            setCurViewPavilion(msg.what);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame wraps fragment_home and is the view this fragment returns, so the rest of the
        // layout is looked up through it.
        mLoadingFramelayout = new LoadingFramelayout(getActivity(), R.layout.fragment_home);
        mHandler = new Handler();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Read before initView and getShowData, since the banner and image sizes computed later
        // depend on it.
        width = displayMetrics.widthPixels;
        initView(mLoadingFramelayout);
        // Starts the index request at once. Everything past the static views is built only when it
        // succeeds.
        getShowData();
        return mLoadingFramelayout;
    }


    private void initView(View loadingView) {
        // The header is inflated with no parent and added to the list as its header view, so it
        // scrolls with the news items.
        head_home = LayoutInflater.from(getActivity()).inflate(R.layout.head_home, null);
        txt_countdown_day = (TextView) head_home.findViewById(R.id.txt_countdown_day);
        txt_countdown_hour = (TextView) head_home.findViewById(R.id.txt_countdown_hour);
        txt_countdown_minute = (TextView) head_home.findViewById(R.id.txt_countdown_minute);
        txt_countdown_second = (TextView) head_home.findViewById(R.id.txt_countdown_second);

        layout_function = (FlowLayout) head_home.findViewById(R.id.layout_function);
        functionList = new ArrayList<>();
        img = (ImageView) head_home.findViewById(R.id.img_video);
        img.setOnClickListener(this);

        layout_ad = (FlowLayout) head_home.findViewById(R.id.layout_ad);
        adList = new ArrayList<>();

        view_line = head_home.findViewById(R.id.view_line);
        view_line1 = head_home.findViewById(R.id.view_line1);

        txt_news_head = (TextView) head_home.findViewById(R.id.txt_news_head);
        txt_news_head.setVisibility(View.GONE);

        rl_title = (RelativeLayout) loadingView.findViewById(R.id.rl_title);

        img_title_left = (ImageView) loadingView.findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);

        txt_search = (TextView) loadingView.findViewById(R.id.txt_search);
        // Fixed hint text for the search bar. A tap opens the search screen, so no text is typed
        // here.
        txt_search.setText("请输入关键字");
        txt_search.setOnClickListener(this);

        mPtrFrame = (PtrClassicFrameLayout) loadingView.findViewById(R.id.rotate_header_list_view_frame);

        listView = (ListView) loadingView.findViewById(R.id.list_newcar);
        // The header is added before setAdapter, the order that ListView requires on older Android
        // releases.
        listView.addHeaderView(head_home);

        newsList = new ArrayList<>();
        // The adapter keeps the newsList object, so getNetData appends items to this same list.
        newsListAdapter = new RecommendedAdapter(getActivity(), newsList);
        listView.setAdapter(newsListAdapter);
    }

    private void getShowData() {
        // pagerListPavilion is replaced on every call, and pagerList, functionList and adList are
        // replaced or cleared in the callback, so the banner shown meanwhile keeps its entries.
        // This keeps a reload from stacking a second copy of each list.
        pagerListPavilion = new ArrayList<>();
        // Connect and socket timeouts are 2000 ms each, with up to 10 retries. A new HttpUtils is
        // built on every call.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(2000);
        httpUtils.configCurrentHttpCacheExpiry(10);
        httpUtils.configSoTimeout(2000);
        httpUtils.configRequestRetryCount(10);
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://app-host.example/?m=app&c=app_zhanetong_index&a=app_index_data",
                new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // Reached on a network error, and also from the catch in onSuccess. The reload
                // listener is set again each time and replaces the one set before.
                mLoadingFramelayout.loadingFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                    @Override
                    public void onReload() {
                        // The reload restarts the frame's loading state and reruns the whole index
                        // request, so a retry can fail and come back here again.
                        mLoadingFramelayout.startLoading();
                        getShowData();
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {

                // Any missing key or type mismatch anywhere in this block lands in the catch
                // below. Then handler message 0 is never sent, and the catch shows the failure
                // view with its reload action, as onFailure does.
                try {
                    String result = info.result;
                    // Logs the full response body before it is parsed.
                    Log.e("1233xzc", result);
                    // With a null body nothing is parsed and message 0 is not sent, so the screen
                    // stays as it was.
                    if (result != null) {
                        JSONObject data = new JSONObject(result);
                        JSONObject jsonData = data.getJSONObject("data");
                        startDate = jsonData.getJSONObject("zhanhui").getString("zstart");
                        // The value is removed and then written again under the key startDate.
                        SharedPreferencesUtils.remove(getActivity(), "startDate");
                        SharedPreferencesUtils.put(getActivity(), "startDate", startDate);
                        JSONArray json_arr_pager = jsonData.getJSONArray("focus_list");
                        pagerList = new ArrayList<>();
                        for (int i = 0; i < json_arr_pager.length(); i++) {
                            HashMap<String, Object> item = new HashMap<>();
                            JSONObject ja = json_arr_pager.getJSONObject(i);
                            item.put("id", ja.getString("id"));
                            // Stored thumbs are the relative path from the response with the host
                            // prefix added, so the banner loads them as they stand.
                            item.put("thumb", "http://app-host.example/" + ja.getString("thumb"));
                            item.put("link", ja.getString("link"));
                            item.put("title", ja.getString("title"));
                            pagerList.add(item);
                        }
                        JSONArray json_arr_function = jsonData.getJSONArray("menu_top");
                        // Cleared in place, not replaced, because the function grid's click
                        // listeners read this same list object.
                        functionList.clear();
                        for (int i = 0; i < json_arr_function.length(); i++) {
                            LinkedHashMap<String, Object> item = new LinkedHashMap<>();
                            JSONObject ja = json_arr_function.getJSONObject(i);
                            item.put("flag", ja.getString("flag"));
                            item.put("title", ja.getString("title"));
                            item.put("thumb", ja.getString("thumb"));
                            item.put("link", ja.getString("link"));
                            functionList.add(item);
                        }
                        JSONArray json_arr_video = jsonData.getJSONArray("video_list");
                        // Only the first entry of video_list is used. An empty array throws here,
                        // which skips the rest of the parse and shows the failure view.
                        JSONObject json_object_video = (JSONObject) json_arr_video.get(0);
                        video_thumb = json_object_video.getString("thumb");
                        video_link = json_object_video.getString("video_link");

                        JSONArray json_arr_pavilion = jsonData.getJSONArray("hall_list");
                        // Appends to the list that getShowData created at its start, so only the
                        // halls of this response are held.
                        for (int i = 0; i < json_arr_pavilion.length(); i++) {
                            HashMap<String, Object> item = new HashMap<>();
                            JSONObject ja = json_arr_pavilion.getJSONObject(i);
                            item.put("flag", ja.getString("flag"));
                            item.put("thumb", "http://app-host.example/" + ja.getString("thumb"));
                            item.put("link", ja.getString("link"));
                            item.put("title", ja.getString("title"));
                            item.put("click", ja.getString("click"));
                            pagerListPavilion.add(item);
                        }


                        // The top-level code is read only after all other sections have parsed. It
                        // decides only whether adv_list is read.
                        String code = data.getString("code");
                        // A code of "200" marks ads as present and rebuilds adList. Any other code
                        // leaves adList as it was, so initAd draws the ads of the last load that
                        // had code "200".
                        if (!TextUtils.isEmpty(code) && "200".equals(code)) {
                            isHaveAd = true;
                            JSONArray json_arr_ad = jsonData.getJSONArray("adv_list");
                            adList.clear();
                            for (int i = 0; i < json_arr_ad.length(); i++) {
                                HashMap<String, String> item = new HashMap<>();
                                JSONObject ja = json_arr_ad.getJSONObject(i);
                                item.put("title", ja.getString("title"));
                                item.put("flag", ja.getString("flag"));
                                item.put("thumb", "http://app-host.example" + ja.getString("thumb"));
                                item.put("link", ja.getString("link"));
                                item.put("click", ja.getString("click"));
                                item.put("visible", ja.getString("visible"));
                                // A top entry sets isTongLanTop, and a bottom entry sets
                                // isTongLanBottom. For example, entries top then bottom leave both
                                // flags true, but top then a third flag leaves both false.
                                if (ja.getString("flag").equals("top")) {
                                    isTongLanTop = true;
                                } else if (ja.getString("flag").equals("bottom")) {
                                    isTongLanBottom = true;
                                } else {
                                    isTongLanTop = false;
                                    isTongLanBottom = false;
                                }
                                adList.add(item);
                            }
                        } else {
                            isHaveAd = false;
                        }

                        // Sent only after every section above has parsed without error, so handler
                        // never sees a half-filled set of fields.
                        handler.sendEmptyMessage(0);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reuses the failure path, so a parse error shows the same failure view and
                    // reload action as a network error.
                    onFailure(null, e.getMessage());
                }
            }

        });
    }

    /**
     * Requests one page of news and appends its entries to newsList.
     */
    private void getNetData(int pageNum) {
        String url = "";
        // Any pageNum of 1 or less asks for page 1. Larger values are put straight into the page
        // parameter.
        if (pageNum > 1) {
            url = "http://news-host.example/?m=app&c=app_news_data&a=app_latest_news2&page=" + pageNum;
        } else {
            url = "http://news-host.example/?m=app&c=app_news_data&a=app_latest_news2&page=1";
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(2000);
        httpUtils.configCurrentHttpCacheExpiry(10);
        httpUtils.configSoTimeout(2000);
        httpUtils.configRequestRetryCount(10);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {

                try {
                    String result = info.result;
                    if (result != null) {
                        JSONObject data = new JSONObject(result);
                        // The response's data key holds the entries. Each response key is stored
                        // under a name the adapter reads, for example thumb as imgUrl and desc as
                        // introduce.
                        JSONArray jsonArray = data.getJSONArray("data");

                        for (int j = 0; j < jsonArray.length(); j++) {
                            HashMap<String, Object> item = new HashMap<>();
                            JSONObject ja = jsonArray.getJSONObject(j);
                            item.put("id", ja.getString("id"));
                            item.put("n_id", ja.getString("n_id"));
                            item.put("v_id", ja.getString("v_id"));
                            item.put("imgUrl", ja.getString("thumb"));
                            item.put("imgUrl2", ja.getString("thumb2"));
                            item.put("imgUrl3", ja.getString("thumb3"));
                            item.put("type", ja.getString("c_type"));
                            item.put("title", ja.getString("title"));
                            item.put("date", ja.getString("date"));
                            item.put("link", ja.getString("link"));
                            item.put("vuid", ja.getString("vu"));
                            item.put("nickname", ja.getString("nickname"));
                            item.put("time_long", ja.getString("time_long"));
                            item.put("introduce", ja.getString("desc"));
                            item.put("tag", ja.getString("tag"));
                            // Items are appended and never cleared here, so pages add up in the
                            // order they arrive.
                            newsList.add(item);
                        }

                        handler.sendEmptyMessage(3);

                    }
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                    e.printStackTrace();
                }
            }

        });
    }

    private void initRefresh() {
        // Each load of the index comes here: the footer of the load before is taken off first.
        if (mLoadingFooter != null) {
            listView.removeFooterView(mLoadingFooter.getView());
        }
        // Each load creates a new footer and starts it as Idle. The old one is removed first, so
        // the list holds at most one footer from this method.
        mLoadingFooter = new LoadingFooter(getActivity());
        listView.addFooterView(mLoadingFooter.getView());
        mLoadingFooter.setState(LoadingFooter.State.Idle);

        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull while a load is running is closed at once and starts no second request.
                if (!isRefreshing) {
                    firstLoading();
                } else {
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the default check finds the content can be pulled down,
                // which means the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastIndex;
            int totalItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 下拉到底部判断
                if (!isRefreshing && mLoadingFooter.getState() == LoadingFooter.State.Idle) {
                    if (lastIndex >= totalItemCount && totalItemCount != 0) {
                        newsListAdapter.getCount();
                    }
                } else if (mLoadingFooter.getState() == LoadingFooter.State.InvalidateNet && !mLoadingFooter.getView().isShown()) {
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index one past the last visible row, headers and footer included. For example,
                // first 10 with 5 visible gives 15, which equals a total of 15 at the bottom.
                this.lastIndex = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

    }

    /**
     * Marks a load as running, shows the footer as Loading and asks for the next page after a 2000
     * ms delay. The page number is raised before the delay, so the request uses the new value.
     */
    private void loadingNext() {
        isRefreshing = true;
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        pageNum = pageNum + 1;
        // loading more
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNetData(pageNum);
            }
        }, 2000);
    }

    /**
     * 初始化加载
     */
    private void firstLoading() {
        // Blocks further pulls until message 0 is handled. The pull header is closed right after
        // the request starts, so it does not wait for the data.
        isRefreshing = true;
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        getShowData();
        mPtrFrame.refreshComplete();
    }


    /**
     * viewpager相关数据配置
     */

    private void initViewPager() {
        viewPager = (ChildViewPager) head_home.findViewById(R.id.viewpager);


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.width = width;
        // The banner keeps a 64:29 ratio at full width. For example, a width of 1080 gives 1080 *
        // 29 / 64 = 489 pixels high.
        params.height = width * 29 / 64;

        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        viewlist = new ArrayList<>();
        // One page per pagerList entry. An empty list gives an adapter with no pages and no dots.
        RelativeLayout[] imageViews = new RelativeLayout[pagerList.size()];
        for (int i = 0; i < pagerList.size(); i++) {
            RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_viewpager, null);
            inflate.setLayoutParams(params);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.img_viewpager);
            Glide.with(getActivity()).load(pagerList.get(i).get("thumb").toString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_pic_banner)
                    .override(width, width * 29 / 64)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
            // The entry id is kept on the image as its tag.
            imageView.setTag(pagerList.get(i).get("id").toString());
            imageViews[i] = inflate;
            viewlist.add(imageViews[i]);
        }

        viewPagerAdapter = new ImageAdapter(viewlist);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            public void onSingleTouch() {
                // The current page index picks the entry, since pages were built in pagerList
                // order.
                String link = pagerList.get(viewPager.getCurrentItem()).get("link").toString();
                String img = pagerList.get(viewPager.getCurrentItem()).get("thumb").toString();
                String id = pagerList.get(viewPager.getCurrentItem()).get("id").toString();
                String shareTitle = pagerList.get(viewPager.getCurrentItem()).get("title").toString();
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "新闻详情");
                intent.putExtra("url", link);
                intent.putExtra("img_url", img);
                // The id extra is added only when the entry's id is not empty. title and
                // sharetitle are always sent.
                if (id != null && !id.equals("")) {
                    intent.putExtra("id", id);
                }
                intent.putExtra("sharetitle", shareTitle);
                startActivity(intent);
            }

        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                setCurDot(position);
                // Each selected page removes the pending auto-advance and posts a new one, so
                // there is at most one pending runnable and a manual swipe restarts the 3000 ms
                // wait.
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

        dotGroup = (LinearLayout) head_home.findViewById(R.id.dotGroup);

        // Clears the dots of the load before, so a reload does not stack a second row.
        dotGroup.removeAllViews(); // 清除所有子标签

        LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(TextToolUtils.dip2px(getActivity(), 8),
                TextToolUtils.dip2px(getActivity(), 8));
        dotsParams.setMargins(TextToolUtils.dip2px(getActivity(), 5), TextToolUtils.dip2px(getActivity(), 5),
                TextToolUtils.dip2px(getActivity(), 5), TextToolUtils.dip2px(getActivity(), 5));

        // Sized from the adapter count, which matches pagerList, so dots[i] lines up with page i.
        dots = new ImageView[viewPagerAdapter.getCount()];
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {

            dot = new ImageView(getActivity());
            dot.setLayoutParams(dotsParams);
            dots[i] = dot;
            dots[i].setTag(i);
            dots[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    setCurView(pos);
                }
            });
            // Page 0 is the one shown after setAdapter, so its dot starts white.
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dots[i].setBackgroundResource(R.drawable.point);
            }
            // 将所有dots添加到容器中
            dotGroup.addView(dots[i]);
        }

        // Computes the page after the current one and wraps past the end. For example, with 3
        // pages and page 2 shown, next is 3, which is reset to 0. The result goes through
        // viewHandler.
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

        // Starts the loop: the first turn comes after autoChangeTime, then onPageSelected reposts
        // runnable on every page change.
        viewHandler.postDelayed(runnable, autoChangeTime);
    }


    /**
     * Marks only the dot at position as white and sets the rest to the normal drawable.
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
     * runnable always sends an index from 0 to count - 1, and a negative index is mapped to the
     * last page.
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
     * viewpager相关数据配置end
     */


    /**
     * viewpagerpavilion相关数据配置
     */

    private void initViewPagerPavilion() {
        viewPager_pavilion = (ChildViewPager) head_home.findViewById(R.id.viewpager_pavilion);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager_pavilion.getLayoutParams();
        params.width = width;
        params.height = width * 29 / 64;

        viewPager_pavilion.setFocusable(true);
        viewPager_pavilion.setFocusableInTouchMode(true);
        viewPager_pavilion.requestFocus();
        viewlist_pavilion = new ArrayList<>();
        // The pavilion pager builds one page for each hall, at most nine. Any beyond the ninth
        // are never shown.
        RelativeLayout[] imageViews = new RelativeLayout[Math.min(9, pagerListPavilion.size())];
        for (int i = 0; i < imageViews.length; i++) {
            RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_viewpager, null);
            inflate.setLayoutParams(params);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.img_viewpager);
            Glide.with(getActivity()).load(pagerListPavilion.get(i).get("thumb").toString())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.default_pic_banner)
                    .override(width, width * 29 / 64)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            imageViews[i] = inflate;
            viewlist_pavilion.add(imageViews[i]);
        }

        viewPagerAdapter_pavilion = new ImageAdapter(viewlist_pavilion);
        viewPager_pavilion.setAdapter(viewPagerAdapter_pavilion);
        viewPager_pavilion.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                setCurDotPavilion(position);
                // Same reset as the main banner: one pending runnablePavilion at a time, restarted
                // on each page change.
                viewHandlerPavilion.removeCallbacks(runnablePavilion);
                viewHandlerPavilion.postDelayed(runnablePavilion, autoChangeTime);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        dotGroupPavilion = (LinearLayout) head_home.findViewById(R.id.dotGroup_pavilion);

        dotGroupPavilion.removeAllViews(); // 清除所有子标签

        LinearLayout.LayoutParams dotsParams = new LinearLayout.LayoutParams(TextToolUtils.dip2px(getActivity(), 8),
                TextToolUtils.dip2px(getActivity(), 8));
        dotsParams.setMargins(TextToolUtils.dip2px(getActivity(), 5), TextToolUtils.dip2px(getActivity(), 5),
                TextToolUtils.dip2px(getActivity(), 5), TextToolUtils.dip2px(getActivity(), 5));

        // Sized from the capped adapter count, so a response with twelve halls still gets nine
        // dots.
        dotsPavilion = new ImageView[viewPagerAdapter_pavilion.getCount()];
        for (int i = 0; i < viewPagerAdapter_pavilion.getCount(); i++) {

            dotPavilion = new ImageView(getActivity());
            dotPavilion.setLayoutParams(dotsParams);
            dotsPavilion[i] = dotPavilion;
            dotsPavilion[i].setTag(i);
            dotsPavilion[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    setCurViewPavilion(pos);
                }
            });
            if (i == 0) {
                dotsPavilion[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dotsPavilion[i].setBackgroundResource(R.drawable.point);
            }
            // 将所有dots添加到容器中
            dotGroupPavilion.addView(dotsPavilion[i]);
        }

        // Wraps to page 0 past the last page, the same as runnable, but against the pavilion
        // adapter.
        runnablePavilion = new Runnable() {
            @Override
            public void run() {
                int next = viewPager_pavilion.getCurrentItem() + 1;
                if (next >= viewPagerAdapter_pavilion.getCount()) {
                    next = 0;
                }
                viewHandlerPavilion.sendEmptyMessage(next);
            }
        };

        viewHandlerPavilion.postDelayed(runnablePavilion, autoChangeTime);
    }


    /**
     * Same marking as setCurDot, applied to the pavilion dots.
     */
    private void setCurDotPavilion(int position) {
        for (int i = 0; i < dotsPavilion.length; i++) {
            if (position == i) {
                dotsPavilion[i].setBackgroundResource(R.drawable.point_white);
            } else {
                dotsPavilion[i].setBackgroundResource(R.drawable.point);
            }
        }
    }

    /**
     * Negative positions map to the last pavilion page. The auto-advance only sends indexes within
     * the adapter's range.
     */
    private void setCurViewPavilion(int position) {
        if (position < 0) {
            position = viewPagerAdapter_pavilion.getCount() - 1;
        }

        if (position > viewPagerAdapter_pavilion.getCount()) {
            position = 0;
        }
        viewPager_pavilion.setCurrentItem(position);
    }

    /**
     * viewpagerpavilion相关数据配置end
     */


    private void createFunction() {
        // Logs the parsed menu entries before the grid is rebuilt.
        Log.e("1233", functionList.toString());
        // Clears the previous grid, so a reload shows each function only once.
        layout_function.removeAllViews();
        for (int i = 0; i < functionList.size(); i++) {
            final String title = functionList.get(i).get("title").toString();
            // Link and thumb paths from the response are made absolute with the host prefix. The
            // captured values stay fixed for this view's click listener.
            final String linkurl = "http://app-host.example/" + functionList.get(i).get("link").toString();
            final String imgurl = "http://app-host.example/" + functionList.get(i).get("thumb").toString();

            View view = TextViewChannel.createHotView(getActivity(), imgurl, title);

            // The tag records the item's position in functionList.
            view.setTag(i);
            view.setClickable(true);
            layout_function.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String img = functionList.get(0).get("thumb").toString();
                    // Dispatch is by the item's title text. Some titles open a web page with the
                    // item's link, others open a fixed screen, and a title matching none of the
                    // cases does nothing.
                    if (title.equals("展会概况")) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("id", "");
                        intent.putExtra("img_url", img);
                        intent.putExtra("url", linkurl);
                        intent.putExtra("title", title);
                        intent.putExtra("sharetitle", title);
                        startActivity(intent);
                    } else if (title.equals("新闻资讯")) {
                        intent = new Intent(getActivity(), NewsInfoListActivity.class);
                        startActivity(intent);
                    } else if (title.equals("企业展示")) {
                        intent = new Intent(getActivity(), DealerListActivity.class);
                        startActivity(intent);
                    } else if (title.equals("会议论坛")) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("id", "");
                        intent.putExtra("img_url", img);
                        intent.putExtra("url", linkurl);
                        intent.putExtra("title", title);
                        intent.putExtra("sharetitle", title);
                        startActivity(intent);
                    } else if (title.equals("视频直播")) {
                        intent = new Intent(getActivity(), VideoListActivity.class);
                        startActivity(intent);
                    } else if (title.equals("参展参会")) {
                        intent = new Intent(getActivity(), EnrollActivity.class);
                        intent.putExtra("uid", "");
                        // The enroll screen gets the start date parsed from the last successful
                        // load.
                        intent.putExtra("startDate", startDate);
                        startActivity(intent);
                    } else if (title.equals("智能导航")) {
                        // Only checks the coarse location permission. When it is not granted, a
                        // toast tells the user to allow it in settings, and the navigation screen
                        // is not opened.
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Toast.makeText(getActivity(), "请去往设置允许使用位置，否则无法使用智能导航功能", Toast.LENGTH_SHORT).show();
                        } else {
                            intent = new Intent(getActivity(), ServiceGuideActivity.class);
                            startActivity(intent);
                        }
                    } else if (title.equals("服务指南")) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("id", "");
                        intent.putExtra("img_url", img);
                        intent.putExtra("url", linkurl);
                        intent.putExtra("title", title);
                        intent.putExtra("sharetitle", title);
                        startActivity(intent);
                    } else if (title.equals("展馆分布")) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("id", "");
                        intent.putExtra("img_url", img);
                        intent.putExtra("url", linkurl);
                        intent.putExtra("title", title);
                        intent.putExtra("sharetitle", title);
                        startActivity(intent);
                    } else if (title.equals("联系我们")) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("id", "");
                        intent.putExtra("img_url", img);
                        intent.putExtra("url", linkurl);
                        intent.putExtra("title", title);
                        intent.putExtra("sharetitle", title);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void initAd() {
        // Removes the views of the last load before adding the current adList entries.
        layout_ad.removeAllViews();
        for (int i = 0; i < adList.size(); i++) {
            final String imgUrl = adList.get(i).get("thumb");
            final String link = adList.get(i).get("link");
            final String title = adList.get(i).get("title");
            // Entries flagged top or bottom get the tonglan style view with 5 pixel padding. Any
            // other flag gets the ad style. Both open the entry's link in the web view.
            if (adList.get(i).get("flag").equals("top") || adList.get(i).get("flag").equals("bottom")) {
                View view = TextViewChannel.createAdView(getActivity(), imgUrl, width, "tonglan");
                view.setPadding(5, 5, 5, 5);

                view.setTag(i);
                view.setClickable(true);
                layout_ad.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("img_url", imgUrl);
                        intent.putExtra("url", link);
                        intent.putExtra("title", "新闻详情");
                        intent.putExtra("id", "");
                        intent.putExtra("sharetitle", title);
                        startActivity(intent);
                    }
                });
            } else {
                View view = TextViewChannel.createAdView(getActivity(), imgUrl, width, "ad");

                view.setTag(i);
                view.setClickable(true);
                layout_ad.addView(view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("img_url", imgUrl);
                        intent.putExtra("url", link);
                        intent.putExtra("title", "新闻详情");
                        intent.putExtra("id", "");
                        intent.putExtra("sharetitle", title);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the three views that initView registered with this listener.
        switch (view.getId()) {
            case R.id.img_video:
                intent = new Intent(getActivity(), WebViewActivity.class);
                // Opens the link of the first video_list entry, with id "video" and an empty
                // title.
                intent.putExtra("img_url", video_thumb);
                intent.putExtra("url", video_link);
                intent.putExtra("id", "video");
                intent.putExtra("title", "");
                intent.putExtra("sharetitle", "视频直播");
                startActivity(intent);
                break;
            case R.id.img_title_left:
                intent = new Intent(getActivity(), ShowSelectActivity.class);
                intent.putExtra("source", "search");
                // Opened for a result with request code 0, which onActivityResult receives.
                startActivityForResult(intent, 0);
                break;
            case R.id.txt_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("pageType", "news");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            data.getStringExtra("show");
        }
    }


    /**
     * Turns the start date text into milliseconds left from now and runs a one-second timer over
     * that span.
     */
    private void getCountDown(String startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        Date futureDate = null;
        try {
            // A null or unparsable date is caught here and leaves futureDate null, so no timer
            // starts.
            futureDate = sdf.parse(startDate);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (futureDate == null) {
            return;
        }

        // Milliseconds from now to the start. If the start is already past, this is zero or less
        // and the timer finishes without a tick, so the text fields keep their previous values.
        long l = futureDate.getTime() - curDate.getTime();
        leftTime = l;
        TimeCount timeCount = new TimeCount(l, 1000);
        timeCount.start();
    }

    private List<MenuItem> getIconMenuList() {
        List<MenuItem> iconMenuList = new ArrayList<>();
        iconMenuList.add(new MenuItem(R.drawable.ic_honor_level1, 1, "选项1"));
        iconMenuList.add(new MenuItem(R.drawable.ic_honor_level2, 2, "选项2"));
        iconMenuList.add(new MenuItem(R.drawable.ic_honor_level3, 3, "选项3"));
        return iconMenuList;
    }

    /**
     * Countdown timer that shows the time left as days, hours, minutes and seconds in the four
     * header text views. Nothing is done when it finishes.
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
            // Splits the remaining time into units by removing the larger units. For example,
            // 90061000 ms gives 1 day, 25 - 24 = 1 hour, 1501 - 1440 - 60 = 1 minute and 1 second.
            day = millisUntilFinished / (24 * 60 * 60 * 1000);
            hour = millisUntilFinished / (60 * 60 * 1000) - day * 24;
            minute = millisUntilFinished / (60 * 1000) - day * 24 * 60 - hour * 60;
            second = millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60;

            txt_countdown_day.setText(day + "天");
            txt_countdown_hour.setText(hour + "时");
            txt_countdown_minute.setText(minute + "分");
            txt_countdown_second.setText(second + "秒");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only leftTime is reset when the fragment is destroyed.
        leftTime = 0;
    }


}
