/*
 * Shows a paged list of exhibitors fetched from a web endpoint, with pull-to-refresh, load-more
 * and a search shortcut. onCreate wraps the layout in a LoadingFramelayout, and initView wires the
 * views and requests page 1. getListData sends a GET request. On success it appends the parsed
 * rows to the shared list and posts message 1 or 2 to the handler, which then updates the list
 * view, the empty notice and the pull indicators. On failure the loading frame offers a reload
 * that starts over at page 1. The refresh, load-more and reload paths all share pageNum and list.
 */
package com.quarevan.zhanetong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.adapter.DealerAdapter;
import com.quarevan.zhanetong.view.LoadingFramelayout;
import com.quarevan.zhanetong.view.XListView;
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

public class DealerListActivity extends Activity implements View.OnClickListener {
	private TextView exit, txt_notice,txt_title;
	private ImageView img_title_left,img_search;
	private XListView listView;
	/**
	 * Backing list handed to DealerAdapter; each fetched page is appended to it, and only refresh
	 * or reload clear it.
	 */
	private List<LinkedHashMap<String, Object>> list;
	private DealerAdapter adapter;
	/**
	 * Last page requested; load-more increments it before fetching, while refresh and reload reset
	 * it to 1.
	 */
	private int pageNum = 1;
	private Intent intent;
	private String city,factory;
	private LoadingFramelayout mLoadingFramelayout;

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 means rows were parsed. If the list is still empty after the append (for
			// example, page 1 returned zero rows), the list is hidden and the notice is shown.
			// Otherwise the adapter is told the list changed and both pull indicators are stopped.
			case 1:
				mLoadingFramelayout.completeLoading();
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
					txt_notice.setVisibility(View.VISIBLE);
					txt_notice.setText("暂无展商");

				} else {
					txt_notice.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					listView.setTranscriptMode(XListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
					listView.stopRefresh();
					listView.stopLoadMore();

				}

				break;

			// Message 2 means the response code was not "200": the indicators stop and a
			// no-more-data toast appears, while rows already loaded stay in place.
			case 2:
				mLoadingFramelayout.completeLoading();
				listView.stopRefresh();
				listView.stopLoadMore();
				Toast.makeText(DealerListActivity.this, "已无更多数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingFramelayout = new LoadingFramelayout(this,
				R.layout.activity_dealerlist);
		setContentView(mLoadingFramelayout);
		pageNum = 1;
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
		case R.id.img_title_left:
			finish();
			break;
		case R.id.img_search:
			intent = new Intent(DealerListActivity.this, SearchActivity.class);
			intent.putExtra("pageType", "dealer");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void initView() {
		exit = (TextView) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		img_title_left.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("企业展示");
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.list_dealer);
		// Enables the footer so that onLoadMore can fire.
		listView.setPullLoadEnable(true);
		list = new ArrayList<LinkedHashMap<String, Object>>();
		adapter = new DealerAdapter(list, DealerListActivity.this, listView);
		listView.setAdapter(adapter);
		getListData(pageNum);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing and notifying before the request empties the view at once, so fresh
				// page 1 rows do not stack on top of old ones.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum = 1;
				getListData(pageNum);

			}

			@Override
			public void onLoadMore() {
				// Advances before the fetch, so a load-more after page 3 requests page 4.
				pageNum++;
				getListData(pageNum);

			}
		});

		txt_notice = (TextView) findViewById(R.id.txt_notice);
	}

	// 列表数据
	private void getListData(int pagenum) {
		String url;
		// Any pagenum of 1 or less, including 0 or a negative number, requests page=1.
		if (pagenum > 1) {
			url = "http://expo.example/?m=app&c=app_shops_data&a=app_shops_list&page=" + pagenum;
		} else {
			url = "http://expo.example/?m=app&c=app_shops_data&a=app_shops_list&page=1";
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mLoadingFramelayout.loadingFailed();
				mLoadingFramelayout
						.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {

							@Override
							public void onReload() {
								mLoadingFramelayout.startLoading();
								// Starts over at page 1, as a refresh does
								list.clear();
								adapter.notifyDataSetChanged();
								pageNum = 1;
								getListData(1);
							}
						});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					if (result != null) {
						JSONObject json = new JSONObject(result);
						String responseCode = json.getString("code");
						if (responseCode.equals("200")) {
							String responseCont = json.getString("message");
							// Only these two exact server messages are shown as a toast; the rows
							// are parsed whatever the message says.
							if (responseCont
									.equals("您未开启定位，已为您自动推荐长春地区经销商等相关信息")||responseCont.equals("您所定位城市暂时没有相关数据，已为您自动推荐长春地区经销商相关信息")) {
								Toast.makeText(DealerListActivity.this, responseCont, Toast.LENGTH_SHORT).show();
							}
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
								JSONObject item = array.getJSONObject(i);
								// Each field is read with getString, so an item missing any of
								// these keys throws and the rest of the response goes to the
								// catch.
								map.put("id", item.getString("id"));
								map.put("name", item.getString("name"));
								map.put("tel", item.getString("tel"));
								map.put("address", item.getString("address"));
								map.put("image", item.getString("image"));
								list.add(map);
							}
							// Sent even when the data array is empty, which on page 1 leads the
							// handler to show the empty notice.
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors are routed to onFailure with a null HttpException, which shows
					// the reload option; rows appended before the error stay in list.
					onFailure(null, e.toString());
				}

			}
		});
	}
}
