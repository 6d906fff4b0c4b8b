/*
 * Fetches system notices and shows them as text rows under a header line, inside a
 * LoadingFramelayout that displays loading, failed and done states. init binds the back controls
 * and the list, then getData sends a GET. On success the "data" array is stored in lookArr, and
 * message 0 makes handler build the rows from it. On failure the layout switches to its failed
 * state, and its reload listener restarts loading and calls getData again, so retries repeat until
 * a request succeeds.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.view.ListViewForScrollView;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统通知界面
 */
public class SystemNotiActivity extends Activity implements View.OnClickListener {
    private ImageView img_title_left;
    private TextView txt_title_left;
    private ListViewForScrollView list_look;
    private LoadingFramelayout mLoadingFramelayout;
    /**
     * Set only by a successful response and read by handler, which relies on it being assigned
     * before message 0 is sent.
     */
    private JSONArray lookArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is passed to LoadingFramelayout, which becomes the content view; init then
        // finds its controls through the activity.
        mLoadingFramelayout = new LoadingFramelayout(this, R.layout.activity_systemnoti);
        setContentView(mLoadingFramelayout);
        init();
    }

    // 初始化布局、绑定控件
    private void init() {
		/* 获取控件 */
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        txt_title_left = (TextView) findViewById(R.id.txt_title_left);
        txt_title_left.setOnClickListener(this);

        list_look = (ListViewForScrollView) findViewById(R.id.list_look);

        getData();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mLoadingFramelayout.completeLoading();
                    try {
                        List<String> list_review = new ArrayList<String>();
                        // The loop runs length plus one times: index 0 adds the header and index i
                        // reads entry i - 1. With two notices there are three rows, the header
                        // followed by one "time content" row per notice; with none there is a
                        // single row whose header carries the 暂无 text.
                        for (int i = 0; i < lookArr.length() + 1; i++) {
                            if (i == 0) {
                                if (lookArr.length() == 0) {
                                    list_review.add("审核意见:\n暂无");
                                } else {
                                    list_review.add("审核意见:");
                                }
                            } else {
                                JSONObject jsonObj = lookArr.getJSONObject(i - 1);
                                // Each entry needs "time" and "content"; a missing key throws, the
                                // empty catch drops the rows built so far, and no adapter is set.
                                list_review.add(jsonObj.getString("time") + " " + jsonObj.getString("content"));
                            }
                        }
                        list_look.setAdapter(new ArrayAdapter<String>(SystemNotiActivity.this, R.layout.listitem_text, list_review));
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    // 返回
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_left:
            case R.id.txt_title_left:
                finish();
                break;
        }
    }

    private void getData() {
        // 发送异步网络请求
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/?m=app&c=app_my_data&a=app_sys_notice", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Loading is completed here before parsing and again in handler, so a response
                // that fails to parse still leaves the loading state dismissed.
                mLoadingFramelayout.completeLoading();
                try {
                    String str = responseInfo.result;
                    if (str != null) {
                        JSONObject jsonObject = new JSONObject(str);
                        lookArr = jsonObject.getJSONArray("data");
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mLoadingFramelayout.loadingFailed();
                // A new listener is set on each failure; a reload shows the loading state again
                // and repeats the same request with the same callbacks.
                mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
                    @Override
                    public void onReload() {
                        mLoadingFramelayout.startLoading();
                        getData();
                    }
                });
            }
        });
    }
}
