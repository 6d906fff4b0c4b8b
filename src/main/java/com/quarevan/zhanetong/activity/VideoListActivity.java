/*
 * Shows a featured live video, as a thumbnail and theme text, above a grid of related videos, all
 * loaded by one GET. init binds the controls, starts getVideoData, then attaches a GridAdapter
 * over list_introduce. The callback fills list_introduce and the three video_* fields, and message
 * 0 makes handler drop the loading state, draw the thumbnail and theme and refresh the grid.
 * Tapping the thumbnail opens WebViewActivity with the featured link, and the search icon opens
 * SearchActivity in video mode. A failed request or a parse error shows the failed state, whose
 * reload clears the grid and repeats the request.
 */
package com.quarevan.zhanetong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.adapter.GridAdapter;
import com.quarevan.zhanetong.application.MyApplication;
import com.quarevan.zhanetong.utils.ScreenUtils;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.NoScrollGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频直播界面
 */
public class VideoListActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView img_title_left, img, img_search;
    private GridAdapter grid_adapter;
    /**
     * One map per grid item holding id, title, v_date, time_long, thumb and video_link as strings.
     * The same list object is given to grid_adapter, so changes appear only after
     * notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> list_introduce;
    private NoScrollGridView video_content;
    private TextView txt_title_left, txt_theme;
    /**
     * Holds the launching intent at first, then is replaced by each navigation intent that onClick
     * builds.
     */
    private Intent intent;
    private LoadingFramelayout mLoadingFramelayout;
    private ScrollView scl_video;
    /**
     * Set from the response's data object and null until the first successful load. They are read
     * by onClick and handler.
     */
    private String video_link, video_theme, video_thumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_videolist);
        setContentView(mLoadingFramelayout);
        intent = getIntent();
        init();
    }

    // 获取布局上控件
    private void init() {
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);
        img_search = (ImageView) findViewById(R.id.img_search);
        img_search.setOnClickListener(this);
        scl_video = (ScrollView) findViewById(R.id.scl_video);
        img = (ImageView) findViewById(R.id.img_video);
        img.setOnClickListener(this);
        txt_theme = (TextView) findViewById(R.id.txt_theme);
        video_content = (NoScrollGridView) findViewById(R.id.video_content);
        list_introduce = new ArrayList<HashMap<String, Object>>();
        getVideoData();
        // HttpUtils.send returns before the response arrives, so grid_adapter is assigned here
        // before handler can call notifyDataSetChanged on it.
        grid_adapter = new GridAdapter(list_introduce, VideoListActivity.this);
        video_content.setAdapter(grid_adapter);
    }

    // 获取视频直播数据
    private void getVideoData() {
        Log.e("1233", "http://api.example/?m=app&c=app_video&a=app_video_list");
        HttpUtils httpUtils = new HttpUtils();

        //设置请求超时时间， 这儿设置的是2000毫秒。
        httpUtils.configTimeout(2000);
        //设定请求结果缓存时间。
        httpUtils.configCurrentHttpCacheExpiry(10L);
        //请求超时时间。
        httpUtils.configSoTimeout(2000);
        //设定请求失败重新尝试的次数。
        httpUtils.configRequestRetryCount(10);



        // The response is expected to be a JSON object whose "data" object holds the featured
        // video's fields and a "list" array of grid items.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/?m=app&c=app_video&a=app_video_list", new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mLoadingFramelayout.loadingFailed();
                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.startLoading();
                        // Emptying the list and notifying the adapter before the new request keeps
                        // reloaded items from being appended after the old ones.
                        list_introduce.clear();
                        grid_adapter.notifyDataSetChanged();
                        getVideoData();
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String result = responseInfo.result;
                    if (result != null) {
                        JSONObject obj = new JSONObject(result);
                        JSONObject dataobj = obj.getJSONObject("data");

                        // Every field is read with getString or getJSONArray, so a missing key
                        // throws and skips handler. The catch then shows the failed state with its
                        // reload action, as onFailure does.
                        video_link = dataobj.getString("video_link");
                        video_theme = dataobj.getString("video_theme");
                        video_thumb = dataobj.getString("video_thumb");
                        JSONArray jsonarray = dataobj.getJSONArray("list");
                        // Items are appended rather than replacing the list; if parsing fails
                        // partway, the items already added stay until onReload clears them.
                        for (int i = 0; i < jsonarray.length(); ++i) {
                            JSONObject object = jsonarray.getJSONObject(i);
                            HashMap<String, Object> introduce = new HashMap<String, Object>();
                            introduce.put("id", object.getString("id"));
                            introduce.put("title", object.getString("title"));
                            introduce.put("v_date", object.getString("v_date"));
                            introduce.put("time_long", object.getString("time_long"));
                            introduce.put("thumb", object.getString("thumb"));
                            introduce.put("video_link", object.getString("video_link"));
                            list_introduce.add(introduce);
                        }
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                    e.printStackTrace();
                    // Passing a null error reuses the failed state and its reload listener;
                    // onFailure reads neither argument.
                    onFailure(null, e.getMessage());
                }
            }
        });
    }

    // 点击跳转至视频播放界面
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_title_left:
            case R.id.img_title_left:
                finish();
                break;
            case R.id.img_search:
                intent = new Intent(this, SearchActivity.class);
                intent.putExtra("pageType", "video");
                startActivity(intent);
                break;
            case R.id.img_video:
                // 跳转至WebViewActivity
                intent = new Intent(this, WebViewActivity.class);
                // The featured video's thumbnail and link are passed as img_url and url; id is the
                // fixed string "video" and title is empty.
                intent.putExtra("img_url", video_thumb);
                intent.putExtra("url", video_link);
                intent.putExtra("id", "video");
                intent.putExtra("title", "");
                intent.putExtra("sharetitle", "视频直播");
                startActivity(intent);
                break;
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mLoadingFramelayout.completeLoading();
                    // Returns the scroll view to its top once the new content is shown.
                    scl_video.smoothScrollTo(0, 0);
                    int width = ScreenUtils.getWidth(VideoListActivity.this);
                    // The thumbnail is sized to the full screen width and 184/300 of that height;
                    // on a 1080 px wide screen, 1080 * 184 / 300 gives 662 after integer division.
                    // Multiplying before dividing keeps the result from truncating early.
                    Glide.with(MyApplication.context).load(video_thumb).override(width, width * 184 / 300).into(img);
                    txt_theme.setText(video_theme);
                    // The grid shares list_introduce with the callback, so this refresh is what
                    // makes the newly parsed items visible.
                    grid_adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
