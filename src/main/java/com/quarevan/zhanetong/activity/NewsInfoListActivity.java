/*
 * Shows a paged list of news items with pull-to-refresh and load-more. getListData GETs one page,
 * parses each item into a map, appends it to the adapter's list, then sends message 1 so the
 * handler refreshes the adapter and stops both XListView indicators. Refresh, and reload after a
 * failure, clear the list and restart at page 1; load-more increments pageNum and appends. Tapping
 * a row opens WebViewActivity with that item's link, id, thumbnail and title, and the search icon
 * opens SearchActivity with pageType "news".
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.webview.WebViewActivity;
import com.quarevan.zhanetong.adapter.RecommendedAdapter;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.XListView;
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
 * 描述: 展会资讯列表
 */
public class NewsInfoListActivity extends Activity implements View.OnClickListener {

	private LoadingFramelayout mLoadingFramelayout;
	/**
	 * The 1-based number of the last requested page. Load-more increments it before the request,
	 * and refresh or reload set it back to 1.
	 */
	private int pageNum = 1;
	/**
	 * Holds the launching intent first, then is reused for each outgoing intent built in the click
	 * handlers.
	 */
	private Intent intent;
	private ImageView img_title_left, img_search;
	private TextView txt_title_left;
	private XListView list_newsinfo;
	private RecommendedAdapter adapter;
	private List<HashMap<String, Object>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout= new LoadingFramelayout(this, R.layout.activity_newsinfolist);
		setContentView(mLoadingFramelayout);
		intent = getIntent();
		init();

	}

	private void init() {
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title_left = (TextView) findViewById(R.id.txt_title_left);
		txt_title_left.setOnClickListener(this);
		img_search=(ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		list_newsinfo = (XListView) findViewById(R.id.list_newsinfo);
		// Turns on the footer so onLoadMore fires when the user pulls up at the bottom.
		list_newsinfo.setPullLoadEnable(true);
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new RecommendedAdapter(this, list);

		list_newsinfo.setAdapter(adapter);
		list_newsinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(NewsInfoListActivity.this, WebViewActivity.class);
				// The row id, not the position, is cast and used as the index into list for every
				// extra.
				intent.putExtra("url", list.get((int) id).get("link").toString());
				intent.putExtra("id", list.get((int) id).get("id").toString());
				intent.putExtra("title", "新闻详情");
				intent.putExtra("img_url", list.get((int) id).get("thumb").toString());
				intent.putExtra("sharetitle", list.get((int) id).get("title").toString());
				startActivity(intent);
			}
		});
		// 设置上下滑动刷新事件
		list_newsinfo.setXListViewListener(new XListView.IXListViewListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				// Clearing before requesting page 1 keeps a refresh from showing the old rows
				// alongside the new ones.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum=1;
				getListData(pageNum);
			}
			// 上划加载新数据
			@Override
			public void onLoadMore() {
				// 加载数据
				// 获取更多的数据
				pageNum++;
				// The next page's items are appended after the existing ones in onSuccess.
				getListData(pageNum);

			}
		});
		// First load of page 1 while the loading frame shows its progress state.
		getListData(pageNum);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_left:
			finish();
			break;
		case R.id.txt_title_left:
			finish();
			break;
		case R.id.img_search:
			intent=new Intent(this, SearchActivity.class);
			intent.putExtra("pageType", "news");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	private void getListData(int page) {
		
		String url = null;
		// Any page above 1 is appended to the query; for example, page 3 ends the URL with
		// "&page=3". Page 1 and below use the fixed first-page URL.
		if (page>1) {
			url = "http://app-backend.example/?m=app&c=app_news_data&a=app_news_list"+"&page="+page;
		} else {
			url = "http://app-backend.example/?m=app&c=app_news_data&a=app_news_list&page=1";
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Leaves the loading state on any successful response, before parsing, so a parse
				// error still shows the empty list rather than the spinner.
				mLoadingFramelayout.completeLoading();
				try {

					String dataString = responseInfo.result;
					if (dataString != null) {
						JSONObject jsonParser = new JSONObject(dataString);
						// 获取数据
						JSONArray datasArray = jsonParser.getJSONArray("data");
						for (int i = 0; i < datasArray.length(); i++) {
							JSONObject object = datasArray.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("id", object.getString("id"));
							map.put("desc", object.getString("desc"));
							map.put("from", object.getString("from"));
							// The thumbnail field holds a path that is joined to the backend host
							// here, so the adapter and WebViewActivity receive a full URL.
							map.put("thumb", "http://app-backend.example" + object.getString("thumb"));
							map.put("title", object.getString("title"));
							map.put("date", object.getString("date"));
							map.put("link", object.getString("link"));
							// Rows are only appended here; the adapter is not notified until the
							// handler runs.
							list.add(map);

						}
						// Sent only when the body was non-null and every item parsed; a parse
						// error stops the loop and leaves the refresh indicators running.
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				mLoadingFramelayout.loadingFailed();
				// A new reload listener is set on each failure. It restarts the loading state and,
				// like a pull-to-refresh, reloads from page 1.
				mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {

					@Override
					public void onReload() {
						mLoadingFramelayout.startLoading();
						list.clear();
						adapter.notifyDataSetChanged();
						pageNum=1;
						getListData(pageNum);
					}
				});
			}
		});

	}
	// UI线程更新数据
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Runs on the main thread that created the handler, so touching the views and
				// notifying the adapter here is allowed.
				list_newsinfo.setVisibility(View.VISIBLE);
				list_newsinfo.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				// Both indicators are stopped because the message does not say whether a refresh
				// or a load-more started the request.
				list_newsinfo.stopRefresh();
				list_newsinfo.stopLoadMore();
				break;
			}
		};
	};
}
