/*
 * Shows a list of exhibition titles fetched from the server and, when the activity was started
 * with a "source" extra of "search", returns the tapped title to the caller. initView binds the
 * two back controls and the list and installs the item listener, then starts the GET in
 * getShowList. The callback parses the "data" array into two parallel lists and only then sets the
 * adapter. The item listener indexes the titles list by row id, so rows and titles stay aligned
 * because the adapter is built from that same list.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowSelectActivity extends Activity implements View.OnClickListener {

    // 选择展会界面
    private TextView exit;
    private ImageView img_title_left;
    private ListView showListView;
    /**
     * One map per exhibition holding id, title, address, start_date and end_date as strings, in
     * insertion order; it is filled in step with listShow.
     */
    private List<LinkedHashMap<String, Object>> showList;
    /**
     * Titles only, in the same order as showList; it backs the adapter, so entry i here is row i
     * in the list view.
     */
    private List<String> listShow;
    private Intent intent;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
            }

        }

    };

    // 初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showselect);
        initView();
    }

    // 点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back controls close the screen without calling setResult, so the starting
            // activity receives the default cancelled result.
            case R.id.exit: // 返回按钮的监听
            case R.id.img_title_left:
                finish();
                break;

            default:
                break;
        }
    }

    // 初始化布局
    private void initView() {
        exit = (TextView) findViewById(R.id.exit);
        exit.setOnClickListener(this);
        img_title_left = (ImageView) findViewById(R.id.img_title_left);
        img_title_left.setOnClickListener(this);
        showListView = (ListView) findViewById(R.id.list_city);
        showList = new ArrayList<>();
        listShow = new ArrayList<>();

        showListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the "search" source returns a result; for any other source value a tap does
                // nothing. An ArrayAdapter reports each row's position as its id, so tapping the
                // third row returns listShow.get(2).
                if (getIntent().getStringExtra("source").equals("search")) {
                    String title = listShow.get((int) id).toString();
                    intent = new Intent();
                    intent.putExtra("show", title);
                    // RESULT_OK together with the "show" extra carries the chosen title back to
                    // the activity that started this one for a result.
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        getShowList();
    }

    // 获取展会列表数据
    private void getShowList() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/?m=app&c=app_zhanetong_index&a=app_zhanhui_data", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String str = responseInfo.result;
                    if (str != null) {
                        JSONObject obj = new JSONObject(str);
                        JSONArray jsonarray = obj.getJSONArray("data");
                        // Every record must have all five keys; getString throws on a missing key,
                        // which jumps to the catch before the adapter is set, so no rows are
                        // shown.
                        showList.clear();
                        for (int i = 0; i < jsonarray.length(); ++i) {
                            LinkedHashMap<String, Object> show = new LinkedHashMap<String, Object>();
                            JSONObject object = jsonarray.getJSONObject(i);
                            show.put("id", object.getString("id"));
                            show.put("title", object.getString("title"));
                            show.put("address", object.getString("address"));
                            show.put("start_date", object.getString("start_date"));
                            show.put("end_date", object.getString("end_date"));
                            showList.add(show);
                            listShow.add(object.getString("title"));
                        }
                        showListView.setAdapter(new ArrayAdapter<>(ShowSelectActivity.this, R.layout.listitem_city, listShow));
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request leaves the list without an adapter and offers no retry.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
