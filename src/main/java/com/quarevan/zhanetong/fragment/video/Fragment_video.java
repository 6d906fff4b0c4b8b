/*
 * Shows a video page: a lead thumbnail with a theme line above a grid of video entries, all loaded
 * from one JSON GET request. onCreateView wraps the layout in a LoadingFramelayout, and init binds
 * the views, starts getVideoData and attaches the grid adapter. On success the parsed fields and
 * rows are stored in the fragment's fields, and message 0 is posted to the handler, which ends the
 * loading state and fills the views. On failure or a parse error, the loading layout shows its
 * failed state, and its reload action clears the rows and requests again. Taps open search or a
 * web view of the lead video.
 */
package com.quarevan.zhanetong.fragment.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.SearchActivity;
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

public class Fragment_video extends Fragment implements View.OnClickListener{
    private TextView txt_title_left, txt_theme;
    private ImageView img_search,img;
    private Intent intent;
    private ImageView img_title_left;
    private ScrollView scl_video;
    /**
     * Rows for the grid, one map per video with the keys id, title, v_date, time_long, thumb and
     * video_link. The adapter is built on this list, and each change here is followed by
     * notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> list_introduce;
    private NoScrollGridView video_content;
    private GridAdapter grid_adapter;
    /**
     * Filled from the data object of the last successful answer and read by the handler and by
     * onClick. They stay null until such an answer arrives.
     */
    private String video_link, video_theme,video_thumb;
    private LoadingFramelayout mLoadingFramelayout;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment, and
     * the view updates below run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    mLoadingFramelayout.completeLoading();
                    // Returns to the top so that after a reload the lead thumbnail is seen first.
                    scl_video.smoothScrollTo(0, 0);
                    // Keeps a 300:184 ratio with integer maths, dropping any fraction; a 1080 px
                    // wide screen gives 1080*184/300 = 662 px of height.
                    int width = ScreenUtils.getWidth(MyApplication.context);
                    Glide.with(MyApplication.context)
                            .load(video_thumb)
                            .override(width,width*184/300)
                            .into(img);
                    txt_theme.setText(video_theme);

                    grid_adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The loading layout inflates the page itself, so every view is looked up through it
        // rather than through inflater.
        mLoadingFramelayout = new LoadingFramelayout(getActivity(),
                R.layout.fragment_video);
        init();
        return mLoadingFramelayout;
    }

    private void init() {
        img_search = (ImageView) mLoadingFramelayout.findViewById(R.id.img_search);
        img_search.setOnClickListener(this);
        scl_video=(ScrollView) mLoadingFramelayout.findViewById(R.id.scl_video);
        img=(ImageView) mLoadingFramelayout.findViewById(R.id.img_video);
        img.setOnClickListener(this);
        txt_theme=(TextView) mLoadingFramelayout.findViewById(R.id.txt_theme);
        video_content=(NoScrollGridView) mLoadingFramelayout.findViewById(R.id.video_content);
        list_introduce = new ArrayList<HashMap<String, Object>>();
        // The request starts before grid_adapter exists; the answer reaches the adapter only
        // through the handler message.
        getVideoData();
        grid_adapter = new GridAdapter(list_introduce, getActivity());
        video_content.setAdapter(grid_adapter);
    }

    private void getVideoData() {
        String url = "http://video-service.example/?m=app&c=app_video&a=app_video_list";
        Log.e("1233", url);
        HttpUtils http = new HttpUtils();
        // 设置超时时间
        http.configTimeout(2000);
        // 设置缓存过期时间
        http.configCurrentHttpCacheExpiry(10);
        // 设置超时时间
        http.configSoTimeout(2000);
        // 设置最大重试次数
        http.configRequestRetryCount(10);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                mLoadingFramelayout.loadingFailed();
                // A new listener is set on each failure. Its reload shows the loading state again
                // before sending the same request.
                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.startLoading();
                        list_introduce.clear();
                        grid_adapter.notifyDataSetChanged();
                        getVideoData();
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String response=responseInfo.result;
                    // When the result is null, nothing is posted and no failed state is shown, so
                    // the layout stays in its loading state.
                    if(response!=null){
                        // Any missing key throws. The catch then shows the failed state with its
                        // reload action, as onFailure does.
                        JSONObject data=new JSONObject(responseInfo.result);
                        JSONObject info=data.getJSONObject("data");
                        video_link=info.getString("video_link");
                        video_theme=info.getString("video_theme");
                        video_thumb=info.getString("video_thumb");
                        JSONArray video_list=info.getJSONArray("list");
                        // Items are appended, not replaced; a reload empties list_introduce first,
                        // so rows read before a failed answer are not added twice.
                        for (int i = 0; i < video_list.length(); i++) {
                            JSONObject video=video_list.getJSONObject(i);
                            HashMap<String, Object> item=new HashMap<String,Object>();
                            item.put("id",video.getString("id"));
                            item.put("title", video.getString("title"));
                            item.put("v_date",video.getString("v_date"));
                            item.put("time_long",video.getString("time_long"));
                            item.put("thumb", video.getString("thumb"));
                            item.put("video_link", video.getString("video_link"));
                            list_introduce.add(item);
                        }
                        // Posted only after every row has parsed, so the views update once per
                        // answer.
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    Log.e("TAG", e.getMessage());
                    e.printStackTrace();
                    onFailure(null, e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only img_search and img get this listener, both in init.
        switch (v.getId()) {
            // 点击搜索
            case R.id.img_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("pageType", "video");
                startActivity(intent);
                break;

            case R.id.img_video:
                intent=new Intent(getActivity(),WebViewActivity.class);
                // Before a first successful answer, these extras carry null values.
                intent.putExtra("img_url",video_thumb);
                intent.putExtra("url",video_link);
                intent.putExtra("id","video");
                intent.putExtra("title","");
                intent.putExtra("sharetitle","视频直播");
                startActivity(intent);
            default:
                break;
        }
    }
}
