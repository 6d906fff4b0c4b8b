/*
 * Shows a paged news list fetched from the expo server, with pull-to-refresh, load-more, a search
 * button and tap-to-open details. onCreateView wraps the layout in a LoadingFramelayout, and init
 * wires up the list, adapter and listeners, then requests page 1. Each request appends the parsed
 * rows to the shared list that backs the adapter, then posts message 1 to the handler. The handler
 * refreshes the adapter and ends any refresh or load-more animation. The pageNum field tracks the
 * last requested page: refresh and reload reset it to 1, and load-more increments it before
 * fetching.
 */
package com.quarevan.zhanetong.fragment.find;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarevan.zhanetong.R;
import com.quarevan.zhanetong.activity.SearchActivity;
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
 * “发现”页：新闻列表
 */
public class Fragment_find extends Fragment implements View.OnClickListener{

	/**
	 * Reused for every navigation; holds the last Intent built by a row tap or by the search
	 * button.
	 */
	private Intent intent;
	private ImageView img_search;
	private XListView list_newsinfo;  //新闻列表
	private List<HashMap<String, Object>> list;
	private RecommendedAdapter adapter;
	private LoadingFramelayout mLoadingFramelayout;
	private int pageNum=1;  //初始页码
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLoadingFramelayout = new LoadingFramelayout(getActivity(), R.layout.fragment_find);
		init();
		return mLoadingFramelayout;
	}

	private void init() {
		img_search = (ImageView) mLoadingFramelayout.findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		list_newsinfo=(XListView) mLoadingFramelayout.findViewById(R.id.list_newsinfo);
		list_newsinfo.setPullLoadEnable(true);
		// The adapter keeps this same list instance, so later additions and clears in the
		// callbacks appear after notifyDataSetChanged.
		list = new ArrayList<HashMap<String, Object>>();
		adapter = new RecommendedAdapter(getActivity(), list);
		list_newsinfo.setAdapter(adapter);
		list_newsinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				intent = new Intent(getActivity(), WebViewActivity.class);
				// The row id is used as an index into list, so it must equal the item's position
				// there; each key read here must be present, or toString throws.
				intent.putExtra("url", list.get((int) id).get("link").toString());
				intent.putExtra("id", list.get((int) id).get("id").toString());
				intent.putExtra("title", "新闻详情");
				intent.putExtra("img_url", list.get((int) id).get("thumb").toString());
				intent.putExtra("sharetitle", list.get((int) id).get("title").toString());
				startActivity(intent);
			}

		});
		list_newsinfo.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing and notifying first empties the screen, so the fresh page 1 does not
				// get appended after stale rows.
				list.clear();
				adapter.notifyDataSetChanged();
				pageNum=1;
				getListData(pageNum);
			}
			@Override
			public void onLoadMore() {
				// Incremented before the request; for example, after pages 1 and 2 have loaded,
				// this asks for page 3.
				pageNum++;
				getListData(pageNum);
			}
		});
		getListData(pageNum);
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.img_search){
			intent = new Intent(getActivity(), SearchActivity.class);
			// Tells SearchActivity to search news rather than another content type.
			intent.putExtra("pageType", "news");
			startActivity(intent);
		}
	}
	
	private void getListData(int pageNum) {
		String path = null;
		if (pageNum > 1) {
			// For pageNum 3 the URL ends in page=3; any value of 1 or below requests page 1.
			path = "http://expo-app.example/?m=app&c=app_news_data&a=app_news_list&page="+pageNum;
		} else {
			path = "http://expo-app.example/?m=app&c=app_news_data&a=app_news_list&page=1";
		}
		new HttpUtils().send(HttpRequest.HttpMethod.GET, path, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				  // Switches the frame to its failed state and installs a reload action that
				  // restarts from page 1.
				  mLoadingFramelayout.loadingFailed();
				  mLoadingFramelayout.setOnReloadListener(new LoadingFramelayout.OnReloadListener() {
	                @Override
	                public void onReload() {
	                	mLoadingFramelayout.startLoading();
	                	Fragment_find.this.pageNum=1;
	                	getListData(Fragment_find.this.pageNum);
	                }
	            });
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mLoadingFramelayout.completeLoading();
				try {
					// A null body is ignored. A body without a "data" array, or with an item
					// missing any of the seven keys, throws and is only logged, keeping the rows
					// already added from this response.
					String result=responseInfo.result;
					if(result!=null){
						JSONObject json=new JSONObject(result);
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object=array.getJSONObject(i);
							HashMap<String, Object> item = new HashMap<String, Object>();
							item.put("id", object.getString("id"));
							item.put("desc", object.getString("desc"));
							item.put("from", object.getString("from"));
							item.put("thumb", "http://expo-app.example"+object.getString("thumb"));
							item.put("title", object.getString("title"));
							item.put("date", object.getString("date"));
							item.put("link", object.getString("link"));
							list.add(item);
						}
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
	
	}
	
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				list_newsinfo.setVisibility(View.VISIBLE);
				// Disabling transcript mode stops the list from scrolling itself to the bottom
				// when rows are appended.
				list_newsinfo.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.notifyDataSetChanged();
				list_newsinfo.stopRefresh();
				list_newsinfo.stopLoadMore();
			}
		};
	};
}
